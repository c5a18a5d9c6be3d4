// Stand-in for the app's backend (not the real server): a small in-memory HTTP server for tests and
// for the README's start command. PIX charges and cash requests are paid only by a test's own
// in-process call (marcarPixPago / marcarEspeciePago); WhatsApp messages are recorded, never sent.
package com.fenteno.oficial.stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class UsuarioStub(
    val id: Int, val nome: String, val apelido: String, val dataNascimento: String, val sexo: String,
    val cpf: String, val whatsapp: String, val cep: String, val rua: String, val bairro: String,
    val cidade: String, val uf: String, var senha: String
) {
    var saldo = 0.0
    var pontos = 0
    var vales = 0
    var status = "inativo"
    var chavePix: String? = null
    var fotoUrl: String? = null
    var foto: ByteArray? = null
    var fotoTipo = "image/jpeg"
    var tokenIndicacao: String? = null
    var indicadoPor: Int? = null
    var dataIndicacao: LocalDateTime? = null
    var versao: String? = null
    var accessToken = UUID.randomUUID().toString()
    val token = apelido.filter { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' }.ifEmpty { "Amigo" } + "-$id"
}

class BilheteStub(val id: Int, val numero: Int, val chance1: String, val chance2: String, val edicaoId: Int) {
    var vendido = false
    var usuarioId: Int? = null
}

class EdicaoStub(val id: Int, val numero: Int, var limiteVenda: String, val dataFim: String, val bilhetes: List<BilheteStub>) {
    val descricao get() = "Edição $numero"
    var resultados: List<Map<String, Any?>> = emptyList()
}

class CobrancaStub(
    val txid: String, val usuarioId: Int, val valor: Double, val descricao: String, val copiaecola: String,
    val qrcode: String, val bilhetes: List<Int>, val quantidadeRaspadinhas: Int, val tokenIndicacao: String?
) {
    var status = "pendente"
}

class PedidoEspecieStub(val id: Int, val usuarioId: Int, val edicaoId: Int, val bilhetesIds: List<Int>, val valorTotal: Double, val dataSolicitacao: String) {
    var status = "aguardando"
}

class RaspadinhaStub(val id: Int, val usuarioId: Int, val numero: Int, val edicaoId: Int, var premio: String) {
    var utilizada = false
    var dataUtilizacao: String? = null
    var quadrados: List<String> = emptyList()
}

data class MensagemStub(val telefone: String, val mensagem: String, val tipo: String)

private class Falha(val codigo: Int, mensagem: String) : Exception(mensagem)
private fun falhar(codigo: Int, mensagem: String): Nothing = throw Falha(codigo, mensagem)
private class Resposta(val codigo: Int, val corpo: ByteArray, val tipo: String)
private class Pedido(val grupos: List<String>, val query: Map<String, String>, val corpo: ByteArray, val tipo: String?) {
    fun json(): JsonElement = JsonParser.parseString(String(corpo, Charsets.UTF_8))
    fun obj(): JsonObject = json().asJsonObject
    fun id(i: Int = 0) = grupos[i].toInt()
}

// Reads a snake_case key, or its camelCase form when the app sends that instead.
private fun JsonObject.campo(k: String): JsonElement? =
    (get(k) ?: get(k.split('_').let { p -> p[0] + p.drop(1).joinToString("") { it.replaceFirstChar(Char::uppercaseChar) } }))
        ?.takeUnless { it.isJsonNull }
private fun JsonObject.texto(k: String) = campo(k)?.asString ?: falhar(400, "Campo $k ausente")
private fun JsonObject.inteiro(k: String) = texto(k).trim().toInt()
private fun JsonObject.decimal(k: String) = texto(k).trim().toDouble()
private fun numeros(e: JsonElement?) = e?.asJsonArray?.map { it.asString.trim().toInt() } ?: falhar(400, "Lista de bilhetes ausente")
private fun digitos(s: String) = s.filter { it.isDigit() }
private fun agora() = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)
private fun iso(t: LocalDateTime) = t.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)

class StandInBackend private constructor(private val servidor: HttpServer) {
    companion object {
        const val PRECO_BILHETE = 10.0
        const val PRECO_RASPADINHA = 3.0
        const val PONTOS_POR_BILHETE = 10
        const val PONTOS_POR_VALE = 100
        private const val BILHETES_POR_EDICAO = 30
        private val BR = Locale.forLanguageTag("pt-BR")
        private val PREMIOS_RASPADINHA = listOf("10", "20", "30", "50", "100", "vale_bilhete")

        fun start(): StandInBackend {
            val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            servidor.executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-backend").apply { isDaemon = true } }
            return StandInBackend(servidor).also { servidor.start() }
        }
    }

    val baseUrl = "http://127.0.0.1:${servidor.address.port}/"
    val cepUrl = baseUrl + "ws/"
    private val gson = Gson()
    private val rotas = mutableListOf<Triple<String, Regex, (Pedido) -> Resposta>>()
    private val ceps: Map<String, List<String>> = (StandInBackend::class.java.getResource("/cep.csv")?.readText()
        ?: File("stubs/cep.csv").takeIf { it.exists() }?.readText() ?: "")
        .lines().map { it.split(';') }.filter { it.size == 5 && it[0].all(Char::isDigit) }.associateBy { it[0] }

    private var rnd = Random(7)
    private var proximoId = 1
    private val mapaUsuarios = linkedMapOf<Int, UsuarioStub>()
    private lateinit var edicao: EdicaoStub
    private var passadas = listOf<EdicaoStub>()
    private val listaCobrancas = mutableListOf<CobrancaStub>()
    private val listaEspecie = mutableListOf<PedidoEspecieStub>()
    private val listaRaspadinhas = mutableListOf<RaspadinhaStub>()
    private val mensagens = mutableListOf<MensagemStub>()
    private val versoes = linkedMapOf<Int, String>()
    private var versao = Triple(1, "1.0", false)
    @Volatile var pingFalha = false
    var videoAoVivo = "aovivo00001"

    val usuarios: List<UsuarioStub> get() = synchronized(this) { mapaUsuarios.values.toList() }
    val edicaoAtual: EdicaoStub get() = synchronized(this) { edicao }
    val bilhetes: List<BilheteStub> get() = synchronized(this) { edicao.bilhetes }
    val cobrancas: List<CobrancaStub> get() = synchronized(this) { listaCobrancas.toList() }
    val pedidosEspecie: List<PedidoEspecieStub> get() = synchronized(this) { listaEspecie.toList() }
    val raspadinhas: List<RaspadinhaStub> get() = synchronized(this) { listaRaspadinhas.toList() }
    val mensagensWhatsapp: List<MensagemStub> get() = synchronized(this) { mensagens.toList() }
    val versoesRegistradas: Map<Int, String> get() = synchronized(this) { versoes.toMap() }

    init {
        reset()
        registrarRotas()
        servidor.createContext("/") { tratar(it) }
    }

    fun stop() = servidor.stop(0)

    @Synchronized fun reset() {
        rnd = Random(7)
        proximoId = 1
        mapaUsuarios.clear(); versoes.clear(); listaCobrancas.clear(); listaEspecie.clear(); listaRaspadinhas.clear(); mensagens.clear()
        versao = Triple(1, "1.0", false)
        pingFalha = false
        val hoje = agora()
        passadas = listOf(2, 1).map { k ->
            novaEdicao(3 - k, 12 - k, hoje.minusDays(7L * k + 1), hoje.minusDays(7L * k)).also { sortear(it) }
        }
        edicao = novaEdicao(3, 12, hoje.plusDays(2), hoje.plusDays(3))
    }

    // ---------------- seeding / inspection for tests ----------------

    @Synchronized fun criarUsuario(
        cpf: String? = null, senha: String = "senha123", apelido: String = "Teste", whatsapp: String? = null,
        nome: String = "Usuario Teste", dataNascimento: String = "1990-01-01", saldo: Double = 0.0,
        pontos: Int = 0, vales: Int = 0, status: String = "inativo", chavePix: String? = null
    ): Int {
        val id = proximoId
        val u = novoUsuario(nome, apelido, dataNascimento, "Masculino", digitos(cpf ?: cpfDe(id)), digitos(whatsapp ?: "119%08d".format(id)),
            "01001000", "Praça da Sé", "Sé", "São Paulo", "SP", senha)
        u.saldo = saldo; u.pontos = pontos; u.vales = vales; u.status = status; u.chavePix = chavePix
        return u.id
    }

    fun usuario(id: Int): UsuarioStub? = synchronized(this) { mapaUsuarios[id] }
    fun usuarioPorCpf(cpf: String): UsuarioStub? = synchronized(this) { porCpf(cpf) }
    fun bilhete(numero: Int): BilheteStub? = synchronized(this) { edicao.bilhetes.firstOrNull { it.numero == numero } }

    @Synchronized fun marcarPixPago(txid: String) {
        val c = listaCobrancas.firstOrNull { it.txid == txid } ?: error("Cobrança $txid não existe")
        check(c.status == "pendente") { "Cobrança $txid já paga" }
        c.status = "pago"
        val u = mapaUsuarios.getValue(c.usuarioId)
        if (c.quantidadeRaspadinhas > 0) criarRaspadinhas(u, c.quantidadeRaspadinhas) else venderPagos(u, c.bilhetes, c.tokenIndicacao)
    }

    @Synchronized fun marcarEspeciePago(pedidoId: Int) {
        val p = listaEspecie.firstOrNull { it.id == pedidoId } ?: error("Pedido $pedidoId não existe")
        check(p.status == "aguardando") { "Pedido $pedidoId já pago" }
        p.status = "pago"
        venderPagos(mapaUsuarios.getValue(p.usuarioId), p.bilhetesIds, null)
    }

    @Synchronized fun marcarEspeciePagoDoUsuario(usuarioId: Int) =
        listaEspecie.filter { it.usuarioId == usuarioId && it.status == "aguardando" }.forEach { marcarEspeciePago(it.id) }

    @Synchronized fun definirPremioRaspadinha(id: Int, premio: String) {
        val r = listaRaspadinhas.first { it.id == id }
        check(!r.utilizada) { "Raspadinha $id já utilizada" }
        require(premio in PREMIOS_RASPADINHA || premio == "" || premio == "0") { "Prêmio inválido: $premio" }
        r.premio = if (premio == "0") "" else premio
    }

    @Synchronized fun definirVersao(versionCode: Int, versionName: String, forcar: Boolean = true) {
        versao = Triple(versionCode, versionName, forcar)
    }

    @Synchronized fun encerrarVendas() {
        edicao.limiteVenda = iso(agora().minusHours(1))
    }

    // ---------------- state rules ----------------

    private fun novoUsuario(nome: String, apelido: String, nasc: String, sexo: String, cpf: String, whats: String, cep: String,
                            rua: String, bairro: String, cidade: String, uf: String, senha: String): UsuarioStub {
        if (porCpf(cpf) != null) falhar(409, "CPF já cadastrado")
        if (mapaUsuarios.values.any { it.whatsapp == whats }) falhar(409, "WhatsApp já cadastrado")
        return UsuarioStub(proximoId++, nome, apelido, nasc, sexo, cpf, whats, cep, rua, bairro, cidade, uf, senha).also { mapaUsuarios[it.id] = it }
    }

    private fun porCpf(cpf: String) = digitos(cpf).let { c -> mapaUsuarios.values.firstOrNull { it.cpf == c } }
    private fun usr(id: Int) = mapaUsuarios[id] ?: falhar(404, "Usuário não encontrado")

    private fun cpfDe(n: Int): String {
        val d = "%09d".format(100000000 + n * 7919).map { it - '0' }.toMutableList()
        repeat(2) { d += (d.indices.sumOf { i -> d[i] * (d.size + 1 - i) } * 10 % 11) % 10 }
        return d.joinToString("")
    }

    private fun chance() = (1..90).shuffled(rnd).take(15).sorted().joinToString(",")

    private fun novaEdicao(id: Int, numero: Int, limite: LocalDateTime, fim: LocalDateTime) =
        EdicaoStub(id, numero, iso(limite), iso(fim), (1..BILHETES_POR_EDICAO).map { BilheteStub(id * 1000 + it, it, chance(), chance(), id) })

    // Simulates a past draw: balls come out in random order; the first chance with a full row of
    // five wins "linha", the first with all fifteen numbers wins "bingo".
    private fun sortear(e: EdicaoStub) {
        val pessoas = listOf(Triple("Maria Souza", "Campinas", "Centro"), Triple("João Lima", "Santos", "Gonzaga"),
            Triple("Ana Costa", "Sorocaba", "Jardim Paulista"), Triple("Pedro Alves", "Jundiaí", "Vila Arens"))
        val bolas = (1..90).shuffled(rnd)
        e.bilhetes.forEach { it.vendido = true }
        e.resultados = listOf("linha" to "R$ 500,00", "bingo" to "R$ 5.000,00").map { (tipo, premio) ->
            val sorteadas = mutableSetOf<Int>()
            var ganhador: BilheteStub? = null
            for (bola in bolas) {
                sorteadas += bola
                ganhador = e.bilhetes.firstOrNull { b ->
                    listOf(b.chance1, b.chance2).any { c -> c.split(",").map(String::toInt).chunked(if (tipo == "linha") 5 else 15).any { sorteadas.containsAll(it) } }
                }
                if (ganhador != null) break
            }
            val (nome, cidade, bairro) = pessoas[rnd.nextInt(pessoas.size)]
            mapOf("tipo" to tipo, "titulo" to if (tipo == "linha") "1º Prêmio - Linha" else "Prêmio Principal - Bingo",
                "descricao_premio" to premio, "bolas_chamadas" to bolas.take(sorteadas.size), "nome" to nome, "cidade" to cidade,
                "bairro" to bairro, "numero_bilhete" to ganhador!!.numero.toString(), "foto_url" to baseUrl + "imagens/ganhador_${e.id}_$tipo.png")
        }
    }

    private fun abertos(edicaoId: Int, nums: List<Int>): List<BilheteStub> {
        if (edicaoId != edicao.id) falhar(400, "Edição não está à venda")
        if (!LocalDateTime.parse(edicao.limiteVenda).isAfter(LocalDateTime.now())) falhar(400, "Vendas encerradas para esta edição")
        if (nums.isEmpty()) falhar(400, "Nenhum bilhete informado")
        return nums.distinct().map { n -> edicao.bilhetes.firstOrNull { it.numero == n } ?: falhar(404, "Bilhete $n não encontrado") }
            .onEach { if (it.vendido) falhar(409, "Bilhete ${it.numero} já vendido") }
    }

    private fun vender(u: UsuarioStub, bs: List<BilheteStub>, token: String?) {
        bs.forEach { it.vendido = true; it.usuarioId = u.id }
        u.pontos += PONTOS_POR_BILHETE * bs.size
        u.status = "Ativo"
        if (!token.isNullOrBlank()) runCatching { atribuir(u, token) }
    }

    // A paid charge sells the tickets still free; any taken meanwhile is credited to the balance.
    private fun venderPagos(u: UsuarioStub, nums: List<Int>, token: String?) {
        val livres = nums.mapNotNull { n -> edicao.bilhetes.firstOrNull { it.numero == n && !it.vendido } }
        u.saldo += (nums.size - livres.size) * PRECO_BILHETE
        vender(u, livres, token)
    }

    private fun atribuir(u: UsuarioStub, token: String) {
        val indicador = mapaUsuarios.values.firstOrNull { it.token == token || it.id.toString() == token } ?: falhar(404, "Token de indicação inválido")
        if (indicador.id == u.id) falhar(400, "Não é possível indicar a si mesmo")
        if (u.indicadoPor == null) {
            u.tokenIndicacao = token; u.indicadoPor = indicador.id; u.dataIndicacao = LocalDateTime.now()
        }
    }

    private fun criarRaspadinhas(u: UsuarioStub, q: Int) = (1..q).map {
        val premio = if (rnd.nextInt(10) == 0) PREMIOS_RASPADINHA[rnd.nextInt(PREMIOS_RASPADINHA.size)] else ""
        RaspadinhaStub(listaRaspadinhas.size + 1, u.id, listaRaspadinhas.count { it.usuarioId == u.id } + 1, edicao.id, premio)
            .also { listaRaspadinhas += it }.id
    }

    // Nine squares: the prize three times when there is one; every other value at most twice.
    private fun quadrados(premio: String): List<String> {
        val outros = PREMIOS_RASPADINHA.filter { it != premio }.flatMap { listOf(it, it) }.shuffled(rnd)
        return if (premio.isEmpty()) outros.take(9) else (List(3) { premio } + outros.take(6)).shuffled(rnd)
    }

    private fun novaCobranca(u: UsuarioStub, valor: Double, descricao: String, bilhetes: List<Int>, raspadinhas: Int, token: String?): CobrancaStub {
        val txid = UUID.randomUUID().toString().replace("-", "").take(32)
        val codigo = copiaECola(txid, valor)
        return CobrancaStub(txid, u.id, valor, descricao, codigo, qrBase64(codigo), bilhetes, raspadinhas, token).also { listaCobrancas += it }
    }

    // PIX "copia e cola" in the EMV BR Code layout, ending with its CRC16.
    private fun copiaECola(txid: String, valor: Double): String {
        fun emv(id: String, v: String) = id + "%02d".format(v.length) + v
        val semCrc = emv("00", "01") + emv("26", emv("00", "br.gov.bcb.pix") + emv("01", "7d9f0335-8dcc-4054-9bf9-0dbd61d36906")) +
            emv("52", "0000") + emv("53", "986") + emv("54", "%.2f".format(Locale.US, valor)) + emv("58", "BR") +
            emv("59", "FENTENO") + emv("60", "BRASILIA") + emv("62", emv("05", txid.take(25))) + "6304"
        var crc = 0xFFFF
        for (b in semCrc.toByteArray()) {
            crc = crc xor ((b.toInt() and 0xFF) shl 8)
            repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
            crc = crc and 0xFFFF
        }
        return semCrc + "%04X".format(crc)
    }

    private fun png(w: Int, h: Int, cor: (Int, Int) -> Int): ByteArray {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until w) for (y in 0 until h) img.setRGB(x, y, cor(x, y))
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun qrBase64(texto: String): String {
        val m = QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 256, 256)
        return Base64.getEncoder().encodeToString(png(m.width, m.height) { x, y -> if (m[x, y]) 0 else 0xFFFFFF })
    }

    private fun imagemSolida(nome: String): ByteArray {
        val rgb = Color.HSBtoRGB((nome.hashCode() and 0xFFFF) % 360 / 360f, 0.55f, 0.85f)
        return png(160, 90) { _, _ -> rgb }
    }

    private fun textoAjuda(chave: String) = when (chave) {
        "resgate" -> "Junte $PONTOS_POR_VALE pontos e troque por um vale bilhete. Cada bilhete comprado vale $PONTOS_POR_BILHETE pontos."
        "vale" -> "Cada vale bilhete dá direito a um bilhete da edição atual. Só quem está Ativo pode usar vales."
        "saldo" -> "O saldo vem dos prêmios das raspadinhas e pode pagar bilhetes (R$ %.2f) e raspadinhas (R$ %.2f) ou ser sacado por PIX.".format(BR, PRECO_BILHETE, PRECO_RASPADINHA)
        "indicados" -> "Compartilhe seu link de indicação. Aqui aparecem os amigos que entraram pelo seu link nesta semana."
        else -> falhar(404, "Informação não encontrada")
    }

    private fun regulamento() = """REGULAMENTO
1. Cada bilhete custa R$ %.2f e concorre com duas chances de 15 números entre 1 e 90.
2. As vendas de cada edição terminam no limite de venda; o sorteio acontece na data de fim.
3. Bilhetes podem ser pagos com saldo, vale bilhete, PIX ou em espécie.
4. Cada bilhete comprado dá $PONTOS_POR_BILHETE pontos; $PONTOS_POR_VALE pontos valem um vale bilhete.
5. Raspadinhas custam R$ %.2f; três prêmios iguais dão o prêmio, creditado na hora.""".format(BR, PRECO_BILHETE, PRECO_RASPADINHA)

    // ---------------- HTTP ----------------

    private fun json(obj: Any?, codigo: Int = 200) = Resposta(codigo, gson.toJson(obj).toByteArray(), "application/json; charset=utf-8")
    private fun mensagem(texto: String) = json(mapOf("mensagem" to texto))
    private fun rota(metodo: String, padrao: String, f: (Pedido) -> Resposta) { rotas += Triple(metodo, Regex(padrao), f) }

    private fun tratar(ex: HttpExchange) {
        val r = try {
            val caminho = ex.requestURI.path.trim('/')
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val corpo = ex.requestBody.readBytes()
            val achada = rotas.firstNotNullOfOrNull { (m, re, f) -> if (m == ex.requestMethod) re.matchEntire(caminho)?.let { it to f } else null }
                ?: falhar(404, "Rota não encontrada")
            synchronized(this) { achada.second(Pedido(achada.first.groupValues.drop(1), query, corpo, ex.requestHeaders.getFirst("Content-Type"))) }
        } catch (f: Falha) {
            json(mapOf("detail" to f.message), f.codigo)
        } catch (e: RuntimeException) {
            json(mapOf("detail" to "Requisição inválida: ${e.message}"), 400)
        }
        ex.responseHeaders.add("Content-Type", r.tipo)
        ex.sendResponseHeaders(r.codigo, if (r.corpo.isEmpty()) -1 else r.corpo.size.toLong())
        ex.responseBody.use { it.write(r.corpo) }
    }

    private fun registrarRotas() {
        rota("GET", "ping") { if (pingFalha) json(mapOf("detail" to "indisponível"), 503) else json(mapOf("status" to "ok")) }

        // The public ViaCEP service answers this path with more fields, among them complemento,
        // ibge and ddd; this stub returns only cep, logradouro, bairro, localidade and uf, which
        // are the five columns it reads from cep.csv.
        rota("GET", "ws/([^/]+)/json") { p ->
            if (!p.grupos[0].matches(Regex("\\d{8}"))) falhar(400, "CEP inválido")
            val c = ceps[p.grupos[0]] ?: return@rota json(mapOf("erro" to true), 404)
            json(mapOf("cep" to c[0].take(5) + "-" + c[0].drop(5), "logradouro" to c[1], "bairro" to c[2], "localidade" to c[3], "uf" to c[4]))
        }

        // ---- accounts
        rota("POST", "usuarios") { p ->
            val o = p.obj()
            if (digitos(o.texto("cpf")).length != 11) falhar(400, "CPF inválido")
            val u = novoUsuario(o.texto("nome"), o.texto("apelido"), o.texto("data_nascimento"), o.texto("sexo"), digitos(o.texto("cpf")), digitos(o.texto("whatsapp")),
                digitos(o.texto("cep")), o.texto("rua"), o.texto("bairro"), o.texto("cidade"), o.texto("uf"), o.texto("senha"))
            json(mapOf("id" to u.id, "apelido" to u.apelido, "status" to u.status, "access_token" to u.accessToken))
        }
        rota("GET", "usuarios/verificar-cpf/(.+)") { p -> val dup = porCpf(p.grupos[0]) != null; json(mapOf("duplicado" to dup), if (dup) 409 else 200) }
        rota("GET", "usuarios/verificar-whatsapp/(.+)") { p ->
            if (mapaUsuarios.values.any { it.whatsapp == digitos(p.grupos[0]) }) json(mapOf("detail" to "WhatsApp já cadastrado"), 409) else json(mapOf("duplicado" to false))
        }
        rota("POST", "login") { p ->
            val o = p.obj()
            val u = porCpf(o.texto("cpf")) ?: falhar(401, "CPF não cadastrado")
            if (u.senha != o.texto("senha")) falhar(401, "Senha incorreta")
            u.accessToken = UUID.randomUUID().toString()
            json(mapOf("access_token" to u.accessToken, "token_type" to "bearer", "apelido" to u.apelido, "status" to u.status,
                "usuario_id" to u.id, "foto_url" to u.fotoUrl, "whatsapp" to u.whatsapp))
        }
        // A match on CPF and birth date sets a new six-digit password and sends it by WhatsApp.
        rota("POST", "usuarios/recuperar-senha") { p ->
            val o = p.obj()
            fun dataIso(s: String) = Regex("(\\d{2})/(\\d{2})/(\\d{4})").matchEntire(s.trim())?.destructured?.let { (d, m, a) -> "$a-$m-$d" } ?: s.trim().take(10)
            val u = porCpf(o.texto("cpf"))?.takeIf { dataIso(it.dataNascimento) == dataIso(o.texto("data_nascimento")) }
                ?: falhar(404, "CPF ou data de nascimento não conferem")
            u.senha = "%06d".format(rnd.nextInt(1_000_000))
            mensagens += MensagemStub(u.whatsapp, "Olá ${u.apelido}! Sua nova senha é: ${u.senha}", "senha")
            mensagem("Uma nova senha foi enviada para o seu WhatsApp")
        }
        rota("POST", "usuarios/upload-foto/(\\d+)") { p ->
            val u = usr(p.id())
            val fronteira = p.tipo?.substringAfter("boundary=", "")?.substringBefore(';')?.trim('"')?.takeIf { it.isNotEmpty() } ?: falhar(400, "Envio não é multipart")
            val parte = String(p.corpo, Charsets.ISO_8859_1).split("--$fronteira").firstOrNull { it.contains("name=\"file\"") } ?: falhar(400, "Campo file ausente")
            u.foto = parte.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            u.fotoTipo = Regex("(?i)content-type:\\s*(\\S+)").find(parte.substringBefore("\r\n\r\n"))?.groupValues?.get(1) ?: "application/octet-stream"
            u.fotoUrl = "fotos/${u.id}"
            json(mapOf("foto_url" to u.fotoUrl))
        }
        rota("GET", "fotos/(\\d+)") { p -> usr(p.id()).let { u -> Resposta(200, u.foto ?: falhar(404, "Sem foto"), u.fotoTipo) } }
        rota("GET", "usuarios/(\\d+)") { p ->
            val u = usr(p.id())
            json(mapOf("id" to u.id, "nome" to u.nome, "apelido" to u.apelido, "data_nascimento" to u.dataNascimento, "sexo" to u.sexo,
                "cpf" to u.cpf, "whatsapp" to u.whatsapp, "cep" to u.cep, "rua" to u.rua, "bairro" to u.bairro, "cidade" to u.cidade,
                "uf" to u.uf, "foto_url" to u.fotoUrl, "status" to u.status))
        }
        rota("PUT", "usuarios/(\\d+)/versao") { p ->
            val u = usr(p.id()); u.versao = p.query["versao"] ?: falhar(400, "Versão ausente"); versoes[u.id] = u.versao!!
            mensagem("Versão registrada")
        }
        rota("GET", "status/(\\d+)") { p -> json(mapOf("status" to usr(p.id()).status)) }
        rota("GET", "versao") {
            json(mapOf("versionCode" to versao.first, "versionName" to versao.second, "apkUrl" to baseUrl + "apk/fenteno-${versao.second}.apk", "forcarAtualizacao" to versao.third))
        }
        rota("GET", "apk/(.+)") { p -> Resposta(200, "stand-in apk ${p.grupos[0]}".toByteArray(), "application/vnd.android.package-archive") }

        // ---- money
        rota("GET", "usuarios/financeiro/(\\d+)") { p ->
            val u = usr(p.id()); json(mapOf("saldo" to u.saldo, "pontos" to u.pontos, "valeBilhetes" to u.vales, "chave_pix" to u.chavePix))
        }
        rota("POST", "resgatar_vale/(\\d+)") { p ->
            val u = usr(p.id())
            val ok = u.pontos >= PONTOS_POR_VALE
            if (ok) { u.pontos -= PONTOS_POR_VALE; u.vales += 1 }
            json(mapOf("sucesso" to ok, "pontos" to u.pontos, "vale_bilhetes" to u.vales,
                "mensagem" to if (ok) "Vale bilhete resgatado com sucesso!" else "Você precisa de $PONTOS_POR_VALE pontos para resgatar um vale (tem ${u.pontos})."))
        }
        rota("POST", "solicitar_saque") { p ->
            val o = p.obj(); val u = usr(o.inteiro("usuario_id")); val valor = Math.round(o.decimal("valor") * 100) / 100.0
            if (valor <= 0) falhar(400, "Valor de saque inválido")
            if (valor > u.saldo + 1e-9) falhar(400, "Saldo insuficiente para o saque")
            if (o.texto("chave_pix").isBlank()) falhar(400, "Chave PIX ausente")
            u.saldo = Math.round((u.saldo - valor) * 100) / 100.0; u.chavePix = o.texto("chave_pix")
            json(mapOf("mensagem" to "Saque de R$ %.2f enviado para a chave PIX.".format(BR, valor), "id_envio" to UUID.randomUUID().toString(), "novo_saldo" to u.saldo))
        }

        // ---- editions and tickets
        fun edicaoJson(e: EdicaoStub) = mapOf("id" to e.id, "numero" to e.numero, "descricao" to e.descricao, "data_fim" to e.dataFim,
            "imagem_url" to "/imagens/edicao_${e.numero}.png", "limite_venda" to e.limiteVenda)
        rota("GET", "edicoes/atual") { json(edicaoJson(edicao)) }
        rota("GET", "edicoes/passadas") { json(passadas.sortedByDescending { it.numero }.map(::edicaoJson)) }
        rota("GET", "resultados/(\\d+)") { p -> json((passadas.firstOrNull { it.id == p.id() } ?: falhar(404, "Edição sem resultados")).resultados) }
        rota("GET", "ganhadores") { json(passadas.flatMap { e -> e.resultados.map { "/imagens/ganhador_${e.id}_${it["tipo"]}.png" } }) }
        rota("GET", "imagens/([\\w-]+)\\.png") { p -> Resposta(200, imagemSolida(p.grupos[0]), "image/png") }
        rota("GET", "live") { json(mapOf("videoId" to videoAoVivo)) }
        rota("GET", "bilhetes/disponiveis/(\\d+)") { p ->
            json((if (p.id() == edicao.id) edicao.bilhetes.filter { !it.vendido } else emptyList()).map {
                mapOf("id" to it.id, "numero_bilhete" to it.numero, "chance_1" to it.chance1, "chance_2" to it.chance2,
                    "edicao_id" to it.edicaoId, "vendido" to it.vendido, "usuario_id" to it.usuarioId)
            })
        }
        rota("GET", "bilhetes/usuario/(\\d+)") { p ->
            val e = (passadas + edicao).firstOrNull { it.id == p.query["edicao"]?.toIntOrNull() }
            json(e?.bilhetes.orEmpty().filter { it.usuarioId == usr(p.id()).id }.map { mapOf("numero_bilhete" to it.numero, "chance_1" to it.chance1, "chance_2" to it.chance2) })
        }
        rota("POST", "bilhetes/comprar") { p ->
            val o = p.obj(); val u = usr(o.inteiro("usuario_id"))
            if (o.texto("tipo_pagamento") != "saldo") falhar(400, "Forma de pagamento não aceita aqui")
            val bs = abertos(o.inteiro("edicao_id"), numeros(o.campo("bilhetes")))
            val total = bs.size * PRECO_BILHETE
            if (u.saldo + 1e-9 < total) falhar(400, "Saldo insuficiente")
            u.saldo = Math.round((u.saldo - total) * 100) / 100.0
            vender(u, bs, o.campo("token_indicacao")?.asString)
            json(mapOf("message" to "Compra realizada: ${bs.size} bilhete(s)", "statusAtualizado" to u.status))
        }
        rota("POST", "bilhetes/comprar_com_vale/(\\d+)/(\\d+)") { p ->
            val u = usr(p.id()); val bs = abertos(p.id(1), numeros(p.json()))
            if (u.vales < bs.size) falhar(400, "Vales insuficientes: ${u.vales} para ${bs.size} bilhete(s)")
            u.vales -= bs.size
            vender(u, bs, null)
            mensagem("Compra com vale realizada")
        }

        // ---- referrals
        rota("GET", "indicar/gerar/(\\d+)") { p -> json(mapOf("link" to baseUrl + "indicar/" + usr(p.id()).token)) }
        rota("POST", "indicar/atribuir") { p ->
            atribuir(usr(p.query["usuario_id"]?.toIntOrNull() ?: falhar(400, "usuario_id ausente")), p.query["token"] ?: falhar(400, "token ausente"))
            mensagem("Indicação registrada")
        }
        rota("GET", "indicar/quantidade/(\\d+)") { p ->
            val inicio = LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay()
            val id = usr(p.id()).id
            json(mapOf("quantidade" to mapaUsuarios.values.count { it.indicadoPor == id && it.dataIndicacao?.isBefore(inicio) == false }))
        }
        rota("GET", "informacoes/(\\w+)") { p -> json(mapOf("chave" to p.grupos[0], "texto" to textoAjuda(p.grupos[0]))) }
        rota("GET", "regulamento") { Resposta(200, regulamento().toByteArray(), "text/plain; charset=utf-8") }

        // ---- WhatsApp (recorded only)
        rota("POST", "whatsapp/enviar") { p -> p.obj().let { mensagens += MensagemStub(it.texto("telefone"), it.texto("mensagem"), "texto") }; mensagem("Mensagem registrada") }
        rota("POST", "whatsapp/enviar-com-audio") { p -> p.obj().let { mensagens += MensagemStub(it.texto("telefone"), it.texto("mensagem"), "audio") }; mensagem("Mensagem registrada") }
        rota("POST", "whatsapp/enviar-confirmacao-compra") { p ->
            val o = p.obj(); val nums = numeros(o.campo("bilhetes") ?: o.campo("numeros"))
            mensagens += MensagemStub(o.texto("telefone"), "Olá ${o.texto("apelido")}! Sua compra foi confirmada. Bilhetes: ${nums.joinToString(", ")}", "confirmacao")
            Resposta(204, ByteArray(0), "text/plain")
        }

        // ---- PIX and cash (paid only through marcarPixPago / marcarEspeciePago)
        rota("POST", "pix/gerar_cobranca") { p ->
            val o = p.obj(); val u = usr(o.inteiro("usuario_id")); val bs = abertos(o.inteiro("edicao_id"), numeros(o.campo("bilhetes")))
            val c = novaCobranca(u, bs.size * PRECO_BILHETE, "Bilhetes ${bs.joinToString(", ") { it.numero.toString() }} - ${edicao.descricao}",
                bs.map { it.numero }, 0, o.campo("token_indicacao")?.asString)
            json(mapOf("txid" to c.txid, "valor" to c.valor, "descricao" to c.descricao, "copiaecola" to c.copiaecola, "qrcode" to c.qrcode))
        }
        rota("POST", "pix/gerar_cobranca_raspadinha") { p ->
            val o = p.obj(); val u = usr(o.inteiro("usuario_id")); val q = o.inteiro("quantidade")
            if (q <= 0) falhar(400, "Quantidade inválida")
            val c = novaCobranca(u, q * PRECO_RASPADINHA, "$q raspadinha(s)", emptyList(), q, null)
            json(mapOf("txid" to c.txid, "valor" to c.valor, "descricao" to c.descricao, "copiaecola" to c.copiaecola, "qrcode" to c.qrcode))
        }
        rota("GET", "pix/status/(.+)") { p -> json(mapOf("status" to (listaCobrancas.firstOrNull { it.txid == p.grupos[0] } ?: falhar(404, "Cobrança não encontrada")).status)) }
        rota("POST", "solicitar_pagamento_especie") { p ->
            val o = p.obj(); val u = usr(o.inteiro("usuario_id")); val bs = abertos(o.inteiro("edicao_id"), numeros(o.campo("bilhetes_ids")))
            val pe = PedidoEspecieStub(listaEspecie.size + 1, u.id, edicao.id, bs.map { it.numero }, bs.size * PRECO_BILHETE, iso(agora())).also { listaEspecie += it }
            json(mapOf("id" to pe.id, "usuario_id" to pe.usuarioId, "edicao_id" to pe.edicaoId, "valor_total" to pe.valorTotal,
                "status" to pe.status, "data_solicitacao" to pe.dataSolicitacao))
        }
        // Status of the user's latest cash request: "aguardando" until paid, then "pago".
        rota("GET", "pagamento_especie/(\\d+)/pendentes") { p ->
            val id = usr(p.id()).id
            json(mapOf("status" to (listaEspecie.lastOrNull { it.usuarioId == id }?.status ?: "nenhum")))
        }

        // ---- scratch cards
        fun raspadinhaJson(r: RaspadinhaStub) = mapOf("id" to r.id, "premio" to if (r.utilizada) r.premio else "", "utilizada" to r.utilizada,
            "data_utilizacao" to r.dataUtilizacao, "edicao_id" to r.edicaoId, "numero" to r.numero)
        rota("GET", "raspadinha/minhas/(\\d+)") { p -> val id = usr(p.id()).id; json(listaRaspadinhas.filter { it.usuarioId == id }.map(::raspadinhaJson)) }
        rota("POST", "raspadinha/comprar") { p ->
            val o = p.obj(); val u = usr(o.inteiro("usuario_id")); val q = o.inteiro("quantidade")
            if (q <= 0) falhar(400, "Quantidade inválida")
            if (u.saldo + 1e-9 < q * PRECO_RASPADINHA) falhar(400, "Saldo insuficiente")
            u.saldo = Math.round((u.saldo - q * PRECO_RASPADINHA) * 100) / 100.0
            json(mapOf("message" to "$q raspadinha(s) comprada(s)", "raspadinhas_ids" to criarRaspadinhas(u, q), "novo_saldo" to u.saldo))
        }
        rota("POST", "raspadinha/usar/(\\d+)") { p ->
            val r = listaRaspadinhas.firstOrNull { it.id == p.id() } ?: falhar(404, "Raspadinha não encontrada")
            if (r.utilizada) falhar(400, "Raspadinha já utilizada")
            val u = usr(r.usuarioId)
            r.utilizada = true; r.dataUtilizacao = iso(agora()); r.quadrados = quadrados(r.premio)
            r.premio.toIntOrNull()?.let { u.saldo += it }
            if (r.premio == "vale_bilhete") u.vales += 1
            json(mapOf("ganhou" to r.premio.isNotEmpty(), "premio" to r.premio, "saldo_atual" to u.saldo,
                "vale_bilhete_adquirido" to (r.premio == "vale_bilhete"), "quadrados" to r.quadrados))
        }
        rota("GET", "raspadinha/obter/(\\d+)") { p ->
            val r = listaRaspadinhas.firstOrNull { it.id == p.id() && it.usuarioId.toString() == p.query["usuario_id"] } ?: falhar(404, "Raspadinha não encontrada")
            if (!r.utilizada) falhar(400, "Raspadinha ainda não utilizada")
            json(mapOf("quadrados" to r.quadrados))
        }
    }
}

