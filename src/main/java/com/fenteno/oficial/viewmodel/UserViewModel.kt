/*
 * Holds the signed-in user's session, profile, balance, raspadinhas and current edition for
 * Compose screens, backed by a UserPreferences store and the Retrofit ApiService. On construction
 * it mirrors the stored local photo path and restores the saved session. Most public methods read
 * usuarioId and return early when it is null, then launch a viewModelScope coroutine. That
 * coroutine either calls the API and writes the result into state, or hands off to a same-named
 * package function imported with a "Remoto" alias. Results reach the UI through Compose state and
 * StateFlows; failures surface through callbacks, log lines or fixed message strings.
 */
package com.fenteno.oficial.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.fenteno.oficial.datastore.UserPreferences
import com.fenteno.oficial.model.ConfirmacaoCompraRequest
import com.fenteno.oficial.model.Edicao
import com.fenteno.oficial.model.GerarCobrancaPixResponse
import com.fenteno.oficial.model.MensagemWhatsappRequest
import com.fenteno.oficial.model.Raspadinha
import com.fenteno.oficial.model.SaqueRequest
import com.fenteno.oficial.network.ApiService
import com.fenteno.oficial.network.RetrofitInstance
import com.fenteno.oficial.utils.ConnectionStatus
import com.fenteno.oficial.utils.ConnectivityObserver
import com.fenteno.oficial.utils.Constants
import com.fenteno.oficial.utils.PingObserver
import com.ixnovel.ui.components.TipoChavePix
import com.fenteno.oficial.viewmodel.atribuirTokenIndicacaoSeExistir as atribuirTokenIndicacaoRemoto
import com.fenteno.oficial.viewmodel.atualizarDadosUsuario as atualizarDadosUsuarioRemoto
import com.fenteno.oficial.viewmodel.atualizarSaldo as atualizarSaldoRemoto
import com.fenteno.oficial.viewmodel.atualizarValeBilhetes as atualizarValeBilhetesRemoto
import com.fenteno.oficial.viewmodel.buscarUsuarioPorId as buscarUsuarioPorIdRemoto
import com.fenteno.oficial.viewmodel.carregarDadosUsuarioForcado as carregarDadosUsuarioForcadoRemoto
import com.fenteno.oficial.viewmodel.carregarIndicacoesSemana as carregarIndicacoesSemanaRemoto
import com.fenteno.oficial.viewmodel.comprarVariasRaspadinhas as comprarVariasRaspadinhasRemoto
import com.fenteno.oficial.viewmodel.enviarMensagemComAudio as enviarMensagemComAudioRemoto
import com.fenteno.oficial.viewmodel.enviarMensagemConfirmacaoCompra as enviarMensagemConfirmacaoCompraRemoto
import com.fenteno.oficial.viewmodel.enviarMensagemWhatsapp as enviarMensagemWhatsappRemoto
import com.fenteno.oficial.viewmodel.gerarCobrancaPixRaspadinha as gerarCobrancaPixRaspadinhaRemoto
import com.fenteno.oficial.viewmodel.gerarLinkIndicacao as gerarLinkIndicacaoRemoto
import com.fenteno.oficial.viewmodel.observarConexao as observarConexaoRemoto
import com.fenteno.oficial.viewmodel.observarPing as observarPingRemoto
import com.fenteno.oficial.viewmodel.recuperarSenha as recuperarSenhaRemoto
import com.fenteno.oficial.viewmodel.registrarVersaoAtual as registrarVersaoAtualRemoto
import com.fenteno.oficial.viewmodel.testarPingDireto as testarPingDiretoRemoto
import com.fenteno.oficial.viewmodel.uploadFotoLocal as uploadFotoLocalRemoto
import com.fenteno.oficial.viewmodel.verificarNovaVersao as verificarNovaVersaoRemoto
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Extends AndroidViewModel so getApplication can reach SharedPreferences without a screen Context,
 * as atribuirTokenIndicacaoSeExistir does.
 */
class UserViewModel(application: Application) : AndroidViewModel(application) {


    /**
     * Only salvarTokenIndicacao writes this field, and it lives in memory only;
     * atribuirTokenIndicacaoSeExistir reads its token from SharedPreferences, not from here.
     */
    var tokenIndicacao: String? = null

    /**
     * Only coroutines launched with this handler get their uncaught exceptions logged under this
     * tag; plain launch calls in this class do not pass it.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, e ->
        Log.e("UserViewModelCrash", "🧨 Exceção crítica capturada: ${e.message}", e)
    }

    /**
     * resgatarValeBilhete switches this between "coelho_parabens" on success and "coelho_duvida"
     * on any failure; nothing here resets it to the default.
     */
    val imagemMascote = mutableStateOf("coelho_padrao")
    var usandoVale = mutableStateOf(false)

    /**
     * Internal rather than private, so other code in the same module can reach the store and the
     * API client.
     */
    internal val userPreferences = UserPreferences(application.applicationContext)
    internal val apiService: ApiService = RetrofitInstance.api

    /**
     * Starts as Available, so screens treat the device as online until an observer writes
     * otherwise.
     */
    internal val _connectionStatus = MutableStateFlow<ConnectionStatus>(ConnectionStatus.Available)
    val connectionStatus: StateFlow<ConnectionStatus> = _connectionStatus.asStateFlow()

    /**
     * Starts true for the same reason: the server counts as reachable until a ping result arrives.
     */
    internal val _pingStatus = MutableStateFlow(true)
    val pingStatus: StateFlow<Boolean> = _pingStatus.asStateFlow()

    // 🔹 Dados do usuário
    internal val _status = mutableStateOf("inativo")
    /**
     * Reads "inativo" until a saved or fetched status replaces it, and returns to "inativo" in
     * limparDados.
     */
    val status: State<String> = _status

    val apelido = mutableStateOf("")
    val whatsapp = mutableStateOf("")
    val token = mutableStateOf("")
    /**
     * Null means no session; most methods below check it first and then do nothing, or report an
     * error through their callback.
     */
    val usuarioId = mutableStateOf<Int?>(null)
    /**
     * Only atualizarStatus writes this, storing the edition id passed with the new status; it is
     * never persisted.
     */
    private val _edicaoStatus = mutableStateOf<Int?>(null)
    val edicaoStatus: State<Int?> = _edicaoStatus

    /**
     * Every write in this class goes through montarUrlAbsoluta, so a non-null value is a full URL.
     */
    internal val _fotoUrl = mutableStateOf<String?>(null)
    val fotoUrl: State<String?> = _fotoUrl

    /**
     * Mirrors the preferences flow collected in init; nothing else in this class writes it.
     */
    internal val _fotoLocalPath = mutableStateOf<String?>(null)
    val fotoLocalPath: State<String?> = _fotoLocalPath

    val saldo = mutableStateOf(0.0)
    val pontos = mutableStateOf(0)
    val valeBilhetes = mutableStateOf(0)

    /**
     * Set from the financial data, or after a successful saque from chaveParaSalvar; limparDados
     * empties it.
     */
    private val _chavePix = mutableStateOf("")
    val chavePix: State<String> = _chavePix

    /**
     * Defaults to TELEFONE until carregarDadosSalvos reads the stored type; tipoChaveCarregada
     * tells the UI when that read has happened.
     */
    internal val _tipoChavePixSalva = mutableStateOf(TipoChavePix.TELEFONE)
    val tipoChavePixSalva: State<TipoChavePix> = _tipoChavePixSalva

    private val _regulamento = mutableStateOf<String?>(null)
    val regulamento: State<String?> = _regulamento

    /**
     * Replaced as a whole on each successful load, so a failed or timed-out load leaves the
     * previous list in place.
     */
    private val _minhasRaspadinhas = MutableStateFlow<List<Raspadinha>>(emptyList())
    val minhasRaspadinhas: StateFlow<List<Raspadinha>> = _minhasRaspadinhas.asStateFlow()


    private val _carregandoRaspadinhas = MutableStateFlow(false)
    val carregandoRaspadinhas: StateFlow<Boolean> = _carregandoRaspadinhas.asStateFlow()

    /**
     * 0 until an edition loads. setEdicaoAtualId can change it without touching _edicaoAtual, so
     * the id and the object may disagree.
     */
    private val _edicaoAtualId = MutableStateFlow(0)
    val edicaoAtualId: StateFlow<Int> = _edicaoAtualId.asStateFlow()

    // Estado que representa a edição atual completa (pode ser null se não carregada)
    private val _edicaoAtual = MutableStateFlow<Edicao?>(null)
    val edicaoAtual: StateFlow<Edicao?> = _edicaoAtual.asStateFlow()

    // 🔹 Indicações da semana
    val indicacoesSemana = mutableStateOf(0)

    /**
     * Flips to true once the stored Pix key type has been read; nothing here sets it back to
     * false.
     */
    val tipoChaveCarregada = mutableStateOf(false)


    // ----------------- Informações pessoais -----------------
    val nome = mutableStateOf("")
    val dataNascimento = mutableStateOf("")
    val sexo = mutableStateOf("")
    val cpf = mutableStateOf("")
    val cep = mutableStateOf("")
    val rua = mutableStateOf("")
    val bairro = mutableStateOf("")
    val cidade = mutableStateOf("")
    val uf = mutableStateOf("")

    /**
     * Property initializers and init blocks run in source order, so the fields declared below this
     * block are initialized after it.
     */
    init {
        viewModelScope.launch {
            // The collector stays active for the ViewModel's lifetime, picking up every later
            // change to the stored photo path.
            userPreferences.fotoLocalPath.collect { caminho ->
                _fotoLocalPath.value = caminho
            }
        }
        // Starts restoring the session in its own coroutine, so usuarioId may still be null for a
        // moment after construction.
        carregarDadosSalvos()
    }

    val textoInfoResgate = mutableStateOf<String?>(null)
    val textoInfoVale = mutableStateOf<String?>(null)
    val textoInfoSaldo = mutableStateOf<String?>(null)
    val textoInfoIndicados = mutableStateOf<String?>(null)

    /**
     * Does nothing without a user. Each field is overwritten with the server value, and a null
     * chave_pix becomes an empty key.
     */
    fun carregarDadosFinanceiros() {
        viewModelScope.launch(exceptionHandler) {
            try {
                // A missing user ends the coroutine quietly, with no log and no callback.
                val idUsuario = usuarioId.value ?: return@launch

                val response = apiService.obterDadosFinanceiros(idUsuario)

                // Atualiza os estados com os dados financeiros recebidos
                saldo.value = response.saldo
                pontos.value = response.pontos
                valeBilhetes.value = response.valeBilhetes
                _chavePix.value = response.chave_pix ?: ""

            } catch (e: Exception) {
                Log.e("PerfilDebug", "Erro ao carregar dados financeiros: ${e.message}")
            }

        }
    }

    // 🔹 🔄 Atualizar saldo
    fun atualizarSaldo(onErro: (String) -> Unit = {}) {
        // Without a user, onErro is never called; the request is simply skipped.
        usuarioId.value?.let { id ->
            viewModelScope.launch {
                atualizarSaldoRemoto(id, onErro)
            }
        }
    }
    fun atualizarValeBilhetes() {
        // Skipped quietly when no user is loaded, like atualizarSaldo.
        usuarioId.value?.let { id ->
            viewModelScope.launch {
                atualizarValeBilhetesRemoto(id)
            }
        }
    }

    /**
     * Each preference is read once, in sequence, with first(). The Pix key type is applied
     * whatever happens; the session fields are applied only when both a non-empty token and an id
     * were saved.
     */
    fun carregarDadosSalvos(onFinalizado: (() -> Unit)? = null) {
        viewModelScope.launch(exceptionHandler) {
            try {
                // An exception anywhere in this block is swallowed by the empty catch, so
                // onFinalizado is then never called.
                val tokenSalvo = userPreferences.token.first()
                val idSalvo = userPreferences.usuarioId.first()
                val apelidoSalvo = userPreferences.apelido.first()
                val whatsappSalvo = userPreferences.whatsapp.first()
                val statusSalvo = userPreferences.status.first()
                // The value stored as the photo URL is run through montarUrlAbsoluta below.
                val fotoLocal = userPreferences.fotoUrl.first()

                // 🔹 Carrega tipo de chave Pix salva
                val tipoSalvo = userPreferences.getTipoChavePix()
                // Any stored value other than exactly "OUTRO", including null, maps to TELEFONE.
                _tipoChavePixSalva.value = if (tipoSalvo == "OUTRO") TipoChavePix.OUTRO else TipoChavePix.TELEFONE
                tipoChaveCarregada.value = true

                if (!tokenSalvo.isNullOrEmpty() && idSalvo != null) {
                    // Atualiza os estados reativos
                    token.value = tokenSalvo
                    usuarioId.value = idSalvo
                    apelido.value = apelidoSalvo ?: ""
                    _status.value = statusSalvo ?: "inativo"
                    _fotoUrl.value = montarUrlAbsoluta(fotoLocal)
                    whatsapp.value = whatsappSalvo ?: ""
                }

                // ✅ Callback após carregamento
                onFinalizado?.invoke()
                // Placed after usuarioId is restored, because the method returns at once when the
                // id is null.
                atribuirTokenIndicacaoSeExistir()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Compression runs on the caller's thread before any coroutine starts. The file is still
     * written when no user is loaded, but is only uploaded when usuarioId is set.
     */
    fun uploadFotoLocal(uri: Uri, context: Context) {
        val fotoCompactada = compactarImagem(context, uri)
        // A null result means decoding, rotating or writing failed, and the upload is skipped
        // without notice.
        if (fotoCompactada != null) {
            val requestFile = fotoCompactada.asRequestBody("image/jpeg".toMediaTypeOrNull())
            val multipartBody =
                MultipartBody.Part.createFormData("file", "avatar_compactado.jpg", requestFile)

            usuarioId.value?.let { id ->
                viewModelScope.launch {
                    uploadFotoLocalRemoto(id, multipartBody)
                }
            }
        }
    }

    // 🔹 Salvar dados do usuário
    fun salvarDadosUsuario(
        apelido: String,
        token: String,
        usuarioId: Int?,
        status: String,
        fotoUrl: String? = null,
        whatsapp: String = "",
    ) {
        // Memory state changes at once, while persistence happens later in a coroutine, so a crash
        // in between keeps the old stored values.
        this.apelido.value = apelido
        this.token.value = token
        this.usuarioId.value = usuarioId
        _status.value = status
        // Memory gets the absolute, timestamped URL, while the raw fotoUrl argument is what gets
        // persisted below.
        _fotoUrl.value = montarUrlAbsoluta(fotoUrl)
        this.whatsapp.value = whatsapp

        viewModelScope.launch {
            // A null usuarioId is stored as -1.
            userPreferences.salvarDados(token, usuarioId ?: -1, apelido, status, fotoUrl, whatsapp)
        }
    }


    /**
     * Fetches only the status, then rewrites every session field through salvarDadosUsuario so the
     * stored copy matches.
     */
    fun atualizarStatusUsuario() {
        viewModelScope.launch {
            usuarioId.value?.let { id ->
                try {
                    val response = apiService.obterStatusSimples(id)
                    _status.value = response.status
                    // fotoUrl.value is already absolute at this point, so the persisted photo URL
                    // becomes that absolute URL, including its ?t= stamp.
                    salvarDadosUsuario(
                        apelido.value,
                        token.value,
                        usuarioId.value,
                        response.status,
                        fotoUrl.value,
                        whatsapp.value
                    )
                } catch (e: Exception) {
                    Log.e("PerfilDebug", "Erro ao atualizar status: ${e.message}")
                }
            }
        }
    }

    // 🔹 Atualizar status imediatamente
    fun atualizarStatus(novoStatus: String, edicaoId: Int) {
        // Memory only: the change is not saved to preferences and is lost on the next
        // carregarDadosSalvos.
        _status.value = novoStatus
        _edicaoStatus.value = edicaoId
    }

    // 🔹 Limpar memória
    fun limparDados() {
        // Clears memory only. Preferences, the current edition, regulamento, help texts,
        // indicacoesSemana, the Pix key type and the local photo path are left untouched.
        apelido.value = ""
        token.value = ""
        usuarioId.value = null
        _status.value = "inativo"
        _fotoUrl.value = null
        // The old account's money, key, contact and personal data go too
        whatsapp.value = ""
        saldo.value = 0.0
        pontos.value = 0
        valeBilhetes.value = 0
        _chavePix.value = ""
        listOf(nome, dataNascimento, sexo, cpf, cep, rua, bairro, cidade, uf).forEach { it.value = "" }
        _minhasRaspadinhas.value = emptyList()
    }

    // 🔹 Logout
    fun logout() {
        // Preferences are cleared before memory inside one coroutine, so screens still see the old
        // values until that write finishes.
        viewModelScope.launch {
            userPreferences.limparDados()
            limparDados()
        }
    }

    // 🔹 Utils internos
    internal fun montarUrlAbsoluta(fotoUrl: String?): String? {
        // A value starting with "http" (which also covers "https") passes through unchanged.
        // Otherwise, for example, "/uploads/a.jpg" becomes BASE_URL + "uploads/a.jpg?t=" + the
        // current millisecond time, so every call yields a different URL.
        return if (!fotoUrl.isNullOrEmpty()) {
            if (fotoUrl.startsWith("http")) fotoUrl
            else "${Constants.BASE_URL}${fotoUrl.removePrefix("/")}?t=${System.currentTimeMillis()}"
        } else null
    }


    /**
     * Decodes the image, undoes its EXIF rotation, shrinks it so the longer side is at most
     * maxLado, and writes a JPEG to one fixed cache file that each call overwrites. Any exception,
     * including an undecodable image whose null bitmap is later read, gives null.
     */
    fun compactarImagem(
        context: Context,
        imageUri: Uri,
        qualidade: Int = 70,
        maxLado: Int = 1080
    ): File? {
        return try {
            // 🔹 Abre dois inputStreams separados
            val inputStreamBitmap: InputStream? = context.contentResolver.openInputStream(imageUri)
            // A second stream is needed because decoding the bitmap consumes the first one,
            // leaving nothing for ExifInterface to read.
            val inputStreamExif: InputStream? = context.contentResolver.openInputStream(imageUri)

            var originalBitmap = BitmapFactory.decodeStream(inputStreamBitmap)
            inputStreamBitmap?.close()

            // 🔹 Corrige rotação com stream separado
            val exif = inputStreamExif?.let { ExifInterface(it) }
            // A missing tag or an unreadable EXIF block both fall back to ORIENTATION_NORMAL,
            // meaning no rotation.
            val orientation = exif?.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            ) ?: ExifInterface.ORIENTATION_NORMAL
            inputStreamExif?.close()

            // Only the three plain rotations are handled; mirrored and transposed orientations
            // fall to else and keep the decoded pixels as they are.
            val rotatedBitmap = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    val matrix = Matrix().apply { postRotate(90f) }
                    // The final true turns on filtering for the rotated copy. A 90 degree turn
                    // swaps the sides, so 4000x3000 becomes 3000x4000.
                    Bitmap.createBitmap(
                        originalBitmap,
                        0,
                        0,
                        originalBitmap.width,
                        originalBitmap.height,
                        matrix,
                        true
                    )
                }

                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    val matrix = Matrix().apply { postRotate(180f) }
                    Bitmap.createBitmap(
                        originalBitmap,
                        0,
                        0,
                        originalBitmap.width,
                        originalBitmap.height,
                        matrix,
                        true
                    )
                }

                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    val matrix = Matrix().apply { postRotate(270f) }
                    Bitmap.createBitmap(
                        originalBitmap,
                        0,
                        0,
                        originalBitmap.width,
                        originalBitmap.height,
                        matrix,
                        true
                    )
                }

                else -> originalBitmap
            }

            // 🔹 Calcula resolução proporcional
            val (novaLargura, novaAltura) = calcularNovaResolucao(
                rotatedBitmap.width,
                rotatedBitmap.height,
                maxLado
            )
            // Example: a rotated 3000x4000 image with maxLado 1080 is scaled to 810x1080 before
            // compression.
            val bitmapRedimensionado =
                Bitmap.createScaledBitmap(rotatedBitmap, novaLargura, novaAltura, true)

            // 🔹 Comprime e salva
            val arquivoTemporario = File(context.cacheDir, "avatar_compactado.jpg")
            val outputStream = FileOutputStream(arquivoTemporario)

            // qualidade is the JPEG quality on the 0 to 100 scale; the default is 70.
            bitmapRedimensionado.compress(Bitmap.CompressFormat.JPEG, qualidade, outputStream)
            outputStream.flush()
            outputStream.close()

            arquivoTemporario
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Keeps the aspect ratio and never enlarges. Example: 1920x1080 with maxLado 1080 gives ratio
     * 0.5625 and result (1080, 607), the height truncated toward zero; 800x600 comes back
     * unchanged.
     */
    fun calcularNovaResolucao(
        largura: Int,
        altura: Int,
        maxLado: Int
    ): Pair<Int, Int> {
        // Whichever side is longer is clamped to maxLado; a square image takes this first branch.
        return if (largura >= altura) {
            if (largura <= maxLado) return Pair(largura, altura)
            val proporcao = altura.toFloat() / largura
            Pair(maxLado, (maxLado * proporcao).toInt())
        } else {
            if (altura <= maxLado) return Pair(largura, altura)
            val proporcao = largura.toFloat() / altura
            Pair((maxLado * proporcao).toInt(), maxLado)
        }
    }

    /**
     * With no user, onErro is called at once on the caller's thread and nothing is launched.
     */
    fun carregarMinhasRaspadinhas(context: Context, onErro: (String) -> Unit = {}) {
        val id = usuarioId.value
        if (id == null) {
            onErro("Usuário não carregado. Tente novamente.")
            return
        }

        viewModelScope.launch {
            _carregandoRaspadinhas.value = true
            try {
                // A reply slower than 5000 ms yields null, which is reported as a timeout; the
                // existing list is kept.
                val resultado = withTimeoutOrNull(5000) {
                    listarMinhasRaspadinhasResposta(id)
                }
                if (resultado != null) {
                    _minhasRaspadinhas.value = resultado
                } else {
                    onErro("Tempo de resposta esgotado ao buscar raspadinhas.")
                }
            } catch (e: Exception) {
                onErro("Erro ao carregar raspadinhas: ${e.localizedMessage ?: "falha de conexão"}")
            } finally {
                // The finally block clears the loading flag on success, timeout and error alike.
                _carregandoRaspadinhas.value = false
            }
        }
    }

    /**
     * Returns the Job so callers can wait for the edition, as carregarTudoNaHome does with join.
     */
    fun carregarEdicaoAtual(onErro: (String) -> Unit = {}): Job {
        return viewModelScope.launch {
            try {
                val edicaoAtualObj = withTimeoutOrNull(5000) {
                    carregarEdicaoAtualResposta()
                }
                // The object and its id are written together here. On timeout or error both keep
                // their previous values.
                if (edicaoAtualObj != null) {
                    _edicaoAtual.value = edicaoAtualObj
                    _edicaoAtualId.value = edicaoAtualObj.id
                } else {
                    onErro("Tempo esgotado ao buscar edição atual.")
                }
            } catch (e: Exception) {
                onErro("Erro ao carregar edição: ${e.localizedMessage ?: "falha de conexão"}")
            }
        }
    }

    /**
     * Changes only the id; _edicaoAtual still holds whatever edition was loaded last.
     */
    fun setEdicaoAtualId(id: Int) {
        _edicaoAtualId.value = id
    }


    fun observarConexao(connectivityObserver: ConnectivityObserver) {
        viewModelScope.launch(exceptionHandler) {
            observarConexaoRemoto(connectivityObserver)
        }
    }

    fun observarPing(pingObserver: PingObserver) {
        // Contador de tentativas compartilhado com a corrotina
        val tentativas = Ref.IntRef()
        val maxTentativas = 8

        viewModelScope.launch(exceptionHandler) {
            observarPingRemoto(pingObserver, tentativas, maxTentativas)
        }
    }

    /**
     * Runs on Dispatchers.IO and suspends the caller until the ping answer is known.
     */
    internal suspend fun testarPingDireto(): Boolean = withContext(Dispatchers.IO) {
        testarPingDiretoRemoto()
    }

    fun enviarMensagemWhatsapp(body: MensagemWhatsappRequest) {
        viewModelScope.launch {
            enviarMensagemWhatsappRemoto(body)
        }
    }

    fun enviarMensagemComAudio(body: MensagemWhatsappRequest) {
        viewModelScope.launch {
            enviarMensagemComAudioRemoto(body)
        }
    }


    fun enviarMensagemConfirmacaoCompra(telefone: String?, apelido: String?, bilhetes: List<Int>) {
        // Returns silently when the phone or apelido is blank or no bilhetes are given, so no
        // request is built.
        if (telefone.isNullOrBlank() || apelido.isNullOrBlank() || bilhetes.isEmpty()) return

        val body = ConfirmacaoCompraRequest(
            telefone = telefone,
            apelido = apelido,
            bilhetes = bilhetes
        )

        viewModelScope.launch {
            enviarMensagemConfirmacaoCompraRemoto(body)
        }
    }

    /**
     * The callback gets true only when the status equals "pago" exactly. Any exception also gives
     * false, so false does not separate "not paid" from "check failed".
     */
    fun verificarStatusPagamento(txid: String, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val response = apiService.verificarPagamentoPix(txid)
                callback(response.status == "pago")
            } catch (e: Exception) {
                callback(false)
            }
        }
    }

    /**
     * Returns without calling onResultado when no user is loaded. Every other path calls it
     * exactly once, with the mascot image updated first.
     */
    fun resgatarValeBilhete(onResultado: (Boolean, String) -> Unit) {
        val id = usuarioId.value ?: return

        viewModelScope.launch {
            try {
                val response = apiService.resgatarValeBilhete(id)
                // Atualiza estados globais
                if (response.sucesso) {
                    pontos.value = response.pontos
                    valeBilhetes.value = response.vale_bilhetes
                    imagemMascote.value = "coelho_parabens"
                    onResultado(true, response.mensagem)
                } else {
                    imagemMascote.value = "coelho_duvida"
                    onResultado(false, response.mensagem)
                }

            } catch (e: HttpException) {
                try {
                    val errorJson = e.response()?.errorBody()?.string()

                    // Example: an error body of {"detail":"Sem vale"} yields "Sem vale". A body
                    // without "detail" yields "Erro de comunicação (400)" for a 400 response.
                    val mensagemErro = if (errorJson != null && errorJson.contains("detail")) {
                        try {
                            val json = JSONObject(errorJson)
                            json.optString("detail", "Erro desconhecido")
                        } catch (e: Exception) {
                            "Erro ao interpretar mensagem"
                        }
                    } else {
                        "Erro de comunicação (${e.code()})"
                    }
                    imagemMascote.value = "coelho_duvida"
                    onResultado(false, mensagemErro)

                } catch (e: Exception) {
                    onResultado(false, e.message ?: "Erro ao resgatar vale")
                }

            } catch (e: Exception) {
                try {
                    imagemMascote.value = "coelho_duvida"
                    onResultado(false, e.message ?: "Erro inesperado ao resgatar vale")
                } catch (e: Exception) {
                    onResultado(false, e.message ?: "Erro ao resgatar vale")
                }
            }
        }
    }

    /**
     * On a 2xx reply with a body, the balance, saved key and key type are updated, a fresh balance
     * fetch is started, and onSuccess receives the server message. A non-2xx reply passes the raw
     * error body text to onError.
     */
    fun solicitarSaque(
        valor: Double,
        chavePix: String,
        chaveParaSalvar: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // return onError(...) both reports the missing user and exits, since onError returns Unit.
        val userId = usuarioId.value ?: return onError("Usuário não identificado")

        viewModelScope.launch {
            try {
                val response = apiService.solicitarSaque(
                    SaqueRequest(
                        usuario_id = userId,
                        valor = valor,
                        chave_pix = chavePix
                    )
                )

                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        saldo.value = body.novo_saldo.toDouble()
                        _chavePix.value = chaveParaSalvar
                        // The type is inferred from chavePix while chaveParaSalvar is what gets
                        // stored. Example: "+5511999999999" gives TELEFONE; an e-mail key gives
                        // OUTRO.
                        _tipoChavePixSalva.value = if (chavePix.startsWith("+55"))
                            TipoChavePix.TELEFONE else TipoChavePix.OUTRO

                        // The refresh runs in its own coroutine with an empty error handler, so
                        // onSuccess fires without waiting for it.
                        viewModelScope.launch {
                            atualizarSaldoRemoto(userId) {}
                        }

                        onSuccess(body.mensagem)
                    } else {
                        onError("Resposta inesperada do servidor.")
                    }
                } else {
                    val errorMessage = response.errorBody()?.string() ?: "Erro desconhecido"
                    onError(errorMessage)
                }
            } catch (e: Exception) {
                onError(e.message ?: "Erro ao processar o saque")
            }
        }
    }

    /**
     *  Atualiza os dados do usuário logado via backend
     */
    fun atualizarDadosUsuario() {
        // Reaches the remote fetch only when apelido is empty or there is no photo URL; with both
        // present, the method returns at once.
        val id = usuarioId.value ?: run {
            Log.e("PerfilDebug", "❗ usuarioId.value está NULL — não tem como buscar dados.")
            return
        }

        if (apelido.value.isNotEmpty() && !fotoUrl.value.isNullOrEmpty()) {
            return
        }

        viewModelScope.launch(exceptionHandler) {
            atualizarDadosUsuarioRemoto(id)
        }
    }

    /**
     * Recarrega os dados do usuário pelo id mesmo quando apelido e foto já estão preenchidos.
     */
    fun atualizarUsuario(usuarioId: Int) {
        // Uses the id passed in, not usuarioId.value, so it also works before a session is
        // restored.
        viewModelScope.launch(exceptionHandler) {
            atualizarDadosUsuarioRemoto(usuarioId)
        }
    }

    fun recuperarSenha(cpf: String, dataNascimento: String, callback: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            // A null message from the remote call reaches the callback as an empty string.
            recuperarSenhaRemoto(cpf, dataNascimento) { ok, mensagem -> callback(ok, mensagem.orEmpty()) }
        }
    }


    /**
     * The user id comes from the caller rather than from usuarioId, so this runs even without a
     * loaded session.
     */
    fun comprarVariasRaspadinhas(
        usuarioId: Int,
        quantidade: Int,
        context: Context,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch(exceptionHandler) {
            comprarVariasRaspadinhasRemoto(
                usuarioId = usuarioId,
                quantidade = quantidade,
                context = context,
                onSuccess = onSuccess,
                onError = onError
            )
        }
    }

    fun gerarCobrancaPixRaspadinha(
        edicaoId: Int,
        quantidade: Int,
        context: Context,
        onSuccess: (GerarCobrancaPixResponse) -> Unit,
        onError: (String) -> Unit
    ) {
        // A missing user is reported through onError, and no coroutine is started.
        val usuarioIdAtual = usuarioId.value ?: return onError("Usuário não identificado.")

        viewModelScope.launch(exceptionHandler) {
            // The remote call takes onError before onSuccess, the reverse of this method's
            // parameter order.
            gerarCobrancaPixRaspadinhaRemoto(usuarioIdAtual, edicaoId, quantidade, onError, onSuccess)
        }
    }

    fun verificarNovaVersao(context: Context, onNovaVersao: (String, String) -> Unit) {
        viewModelScope.launch {
            verificarNovaVersaoRemoto(context, onNovaVersao)
        }
    }

    fun registrarVersaoAtual(context: Context) {
        // Skipped entirely when no user is loaded.
        val id = usuarioId.value ?: return
        val versaoAtual = try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists only from API 28 (P); older devices fall back to versionCode.
            // Example result: "code 42 - 1.4.2".
            val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
            "code $code - ${info.versionName}"
        } catch (e: Exception) {
            "indefinida"
        }
        viewModelScope.launch { registrarVersaoAtualRemoto(id, versaoAtual) }
    }

    fun gerarLinkIndicacao(context: Context, onResult: (String) -> Unit) {
        val id = usuarioId.value ?: return

        viewModelScope.launch {
            // A null link from the remote call is dropped, so onResult only ever receives a
            // non-null string.
            gerarLinkIndicacaoRemoto(id, { it?.let(onResult) }, context)
        }
    }

    fun atribuirTokenIndicacaoSeExistir() {
        // Needs a loaded user; carregarDadosSalvos calls this after restoring usuarioId for that
        // reason.
        val id = usuarioId.value ?: return
        // The token is read from the "indicacao" SharedPreferences file, and any read failure
        // counts as no token.
        val token = try {
            val prefs = getApplication<Application>()
                .getSharedPreferences("indicacao", Context.MODE_PRIVATE)
            prefs.getString("token_indicacao", null)
        } catch (e: Exception) {
            null
        }

        // The remote call gets only the user id; the token read here just decides whether to make
        // it.
        if (!token.isNullOrBlank()) {
            viewModelScope.launch {
                atribuirTokenIndicacaoRemoto(id)
            }
        }
    }

    fun salvarTokenIndicacao(token: String) {
        // Not written to the "indicacao" SharedPreferences, so atribuirTokenIndicacaoSeExistir
        // will not see it.
        tokenIndicacao = token
    }

    fun carregarRegulamento(context: Context) {
        viewModelScope.launch {
            try {
                // Goes to RetrofitInstance.api directly instead of the apiService field.
                val response = RetrofitInstance.api.obterRegulamento()
                if (response.isSuccessful) {
                    _regulamento.value = response.body()
                } else {
                    // Error text goes into the same state as the rules themselves, so the screen
                    // shows it in place of the regulamento.
                    _regulamento.value = "Erro ao carregar regulamento."
                }
            } catch (e: Exception) {
                _regulamento.value = "Erro de conexão. Tente novamente."
            }
        }
    }

    fun carregarIndicacoesSemana(usuarioId: Int) {
        viewModelScope.launch {
            carregarIndicacoesSemanaRemoto(usuarioId)
        }
    }

    fun buscarUsuarioPorId(id: Int) {
        viewModelScope.launch {
            buscarUsuarioPorIdRemoto(id)
        }
    }

    fun carregarDadosUsuarioForcado(onFinalizado: () -> Unit = {}) {
        // When no user is loaded, onFinalizado is not called.
        val idAtual = usuarioId.value ?: return

        viewModelScope.launch {
            carregarDadosUsuarioForcadoRemoto(idAtual, onFinalizado)
        }
    }

    /**
     * Each of these help-text loaders asks obterTextoAjuda for one fixed key ("resgate" here). On
     * any failure it stores a fixed fallback sentence in the matching state, so the UI never sees
     * null after a failed load.
     */
    fun carregarTextoInfoResgate(context: Context) {
        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.obterTextoAjuda("resgate")
                textoInfoResgate.value = response.texto
            } catch (e: Exception) {
                textoInfoResgate.value = "Não foi possível carregar as informações no momento."
            }
        }
    }

    /**
     * Same pattern as carregarTextoInfoResgate, with the key "vale".
     */
    fun carregarTextoInfoVale(context: Context) {
        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.obterTextoAjuda("vale")
                textoInfoVale.value = response.texto
            } catch (e: Exception) {
                textoInfoVale.value = "Não foi possível carregar as informações no momento."
            }
        }
    }

    /**
     * Same pattern, with the key "saldo".
     */
    fun carregarTextoInfoSaldo(context: Context) {
        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.obterTextoAjuda("saldo")
                textoInfoSaldo.value = response.texto
            } catch (e: Exception) {
                textoInfoSaldo.value = "Não foi possível carregar as informações no momento."
            }
        }
    }

    /**
     * Same pattern, with the key "indicados".
     */
    fun carregarTextoInfoIndicados(context: Context) {
        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.obterTextoAjuda("indicados")
                textoInfoIndicados.value = response.texto
            } catch (e: Exception) {
                textoInfoIndicados.value = "Não foi possível carregar as informações no momento."
            }
        }
    }

    /**
     * atualizarDadosUsuario and registrarVersaoAtual each launch their own coroutines and return
     * right away, so this coroutine does not wait for them.
     */
    fun carregarTudoNaHome(context: Context, edicaoViewModel: EdicaoViewModel, onFinalizado: (() -> Unit)? = null) {
        viewModelScope.launch {
            try {
                atualizarDadosUsuario()
                registrarVersaoAtual(context)

                // 🔹 Carrega edição atual e espera por ela antes de sincronizar
                carregarEdicaoAtual().join()

                // ✅ Sincronizar com o EdicaoViewModel que a Home mostra
                _edicaoAtual.value?.let { edicao ->
                    try {
                        // A failure here is only logged, so onFinalizado below still runs.
                        edicaoViewModel.setEdicaoManual(edicao)
                    } catch (e: Exception) {
                        Log.e("HomeDebug", "Não foi possível sincronizar EdicaoViewModel: ${e.message}")
                    }
                }

                // This waits for the edition only, not for the other loads started above.
                onFinalizado?.invoke()
            } catch (e: Exception) {
                // An exception that reaches this catch skips onFinalizado, leaving the caller
                // without a completion signal.
                Log.e("HomeDebug", "Erro ao carregar dados na Home: ${e.message}")
            }
        }
    }
}
