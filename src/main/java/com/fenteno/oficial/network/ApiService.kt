/*
 * Declares the app's HTTP endpoints, from which Retrofit generates the calling code. Methods typed
 * Response<T> return any HTTP status to the caller, who checks isSuccessful and reads body().
 * Methods typed with a bare model return the decoded body and throw HttpException on a non-2xx
 * reply. In either style, network failures surface as exceptions. Paths starting with a slash
 * resolve from the host root and drop any path in the base URL, while the others resolve relative
 * to the base URL.
 */
package com.fenteno.oficial.network

import com.fenteno.oficial.model.Bilhete
import com.fenteno.oficial.model.BilheteResponse
import com.fenteno.oficial.model.CadastroResponse
import com.fenteno.oficial.model.CompraRaspadinhasRequest
import com.fenteno.oficial.model.ComprarBilheteRequest
import com.fenteno.oficial.model.ComprarBilheteResponse
import com.fenteno.oficial.model.ComprarVariasRaspadinhasResponse
import com.fenteno.oficial.model.ConfirmacaoCompraRequest
import com.fenteno.oficial.model.ContarIndicacoesResponse
import com.fenteno.oficial.model.DadosFinanceirosResponse
import com.fenteno.oficial.model.DuplicadoResponse
import com.fenteno.oficial.model.Edicao
import com.fenteno.oficial.model.GerarCobrancaPixResponse
import com.fenteno.oficial.model.GerarCobrancaRaspadinhaRequest
import com.fenteno.oficial.model.GerarCobrancaRequest
import com.fenteno.oficial.model.LiveResponse
import com.fenteno.oficial.model.LoginResponse
import com.fenteno.oficial.model.MensagemWhatsappRequest
import com.fenteno.oficial.model.PagamentoEspecieRequest
import com.fenteno.oficial.model.PagamentoEspecieResponse
import com.fenteno.oficial.model.Raspadinha
import com.fenteno.oficial.model.RaspadinhaResultado
import com.fenteno.oficial.model.RaspadinhaVisualizacaoResponse
import com.fenteno.oficial.model.RecuperarSenhaRequest
import com.fenteno.oficial.model.ResgateInfoResponse
import com.fenteno.oficial.model.ResgateResponse
import com.fenteno.oficial.model.ResultadoPremiacao
import com.fenteno.oficial.model.SaqueRequest
import com.fenteno.oficial.model.SaqueResponse
import com.fenteno.oficial.model.StatusPagamentoResponse
import com.fenteno.oficial.model.StatusResponse
import com.fenteno.oficial.model.TextoInfoResponse
import com.fenteno.oficial.model.UsuarioCadastro
import com.fenteno.oficial.model.UsuarioResponse
import com.fenteno.oficial.model.VersaoResponse

import kotlin.Unit

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @POST("/usuarios/")
    suspend fun cadastrarUsuario(@Body usuario: UsuarioCadastro): Response<CadastroResponse>

    /**
     * The CPF is placed in a path segment, so Retrofit URL-encodes it before sending.
     */
    @GET("/usuarios/verificar-cpf/{cpf}")
    suspend fun verificarCPF(@Path("cpf") cpf: String): Response<DuplicadoResponse>

    /**
     * Response<Void> has no body to read, so the caller learns the outcome only from the status
     * code.
     */
    @GET("/usuarios/verificar-whatsapp/{whatsapp}")
    suspend fun verificarWhatsapp(@Path("whatsapp") whatsapp: String): Response<Void>

    @POST("/login/")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    @POST("/usuarios/recuperar-senha")
    suspend fun recuperarSenha(@Body request: RecuperarSenhaRequest): Response<Map<String, String>>

    /**
     * The caller builds the MultipartBody.Part, including its form field name and file name, and
     * the user id goes in the path.
     */
    @Multipart
    @POST("/usuarios/upload-foto/{usuarioId}")
    suspend fun uploadFotoUsuario(
        @Path("usuarioId") usuarioId: Int,
        @Part file: MultipartBody.Part
    ): Response<FotoUploadResponse>

    /**
     * Unwrapped return: a non-2xx reply throws HttpException instead of producing a null or empty
     * user.
     */
    @GET("usuarios/{id}")
    suspend fun obterUsuario(@Path("id") id: Int): UsuarioResponse

    /**
     * Like obterUsuario, it throws on an HTTP error, so a version check that calls it must catch
     * exceptions to continue.
     */
    @GET("versao")
    suspend fun obterVersao(): VersaoResponse

    // PIX
    @POST("pix/gerar_cobranca")
    suspend fun gerarCobrancaPix(@Body request: GerarCobrancaRequest): Response<GerarCobrancaPixResponse>

    /**
     * Looks up a PIX charge by its txid; because the return is unwrapped, an error status arrives
     * as an exception and not as a status object.
     */
    @GET("pix/status/{txid}")
    suspend fun verificarPagamentoPix(@Path("txid") txid: String): StatusPagamentoResponse

    /**
     * The version is sent as a query parameter, e.g. user 5 and versao "1.2" give
     * usuarios/5/versao?versao=1.2.
     */
    @PUT("usuarios/{id}/versao")
    suspend fun atualizarVersaoUsuario(
        @Path("id") usuarioId: Int,
        @Query("versao") versao: String
    ): Response<Map<String, String>>

    /**
     * The regulation text is the whole reply body, decoded as a String.
     */
    @GET("regulamento")
    suspend fun obterRegulamento(): Response<String>

    /**
     * POST with no body; the user id in the path is the only input.
     */
    @POST("resgatar_vale/{usuario_id}")
    suspend fun resgatarValeBilhete(@Path("usuario_id") id: Int): ResgateResponse

    @POST("bilhetes/comprar")
    suspend fun comprarBilhetes(@Body request: ComprarBilheteRequest): Response<ComprarBilheteResponse>

    /**
     * Both ids go in the path and the ticket numbers are sent as the serialized list body; Unit
     * carries no data, so the caller relies on the status code.
     */
    @POST("bilhetes/comprar_com_vale/{usuario_id}/{edicao_id}")
    suspend fun comprarComVale(
        @Path("usuario_id") usuarioId: Int,
        @Path("edicao_id") edicaoId: Int,
        @Body bilhetes: List<String>
    ): Response<Unit>

    @GET("indicar/quantidade/{usuario_id}")
    suspend fun contarIndicacoes(
        @Path("usuario_id") usuarioId: Int
    ): ContarIndicacoesResponse

    @GET("indicar/gerar/{usuario_id}")
    suspend fun gerarLinkIndicacao(@Path("usuario_id") usuarioId: Int): LinkIndicacaoResponse

    /**
     * Both values are query parameters on a POST, e.g. user 7 with token abc gives
     * indicar/atribuir?usuario_id=7&token=abc.
     */
    @POST("indicar/atribuir")
    suspend fun atribuirTokenIndicacao(
        @Query("usuario_id") usuarioId: Int,
        @Query("token") token: String
    ): Response<Unit>

    @GET("usuarios/financeiro/{id}")
    suspend fun obterDadosFinanceiros(@Path("id") id: Int): DadosFinanceirosResponse

    @GET("informacoes/{chave}")
    suspend fun obterTextoAjuda(@Path("chave") chave: String): TextoInfoResponse

    @GET("informacoes/resgate")
    suspend fun obterTextoResgate(): ResgateInfoResponse

    @POST("solicitar_saque")
    suspend fun solicitarSaque(
        @Body request: SaqueRequest
    ): Response<SaqueResponse>

    @POST("whatsapp/enviar")
    suspend fun enviarMensagemWhatsapp(@Body body: MensagemWhatsappRequest): Response<Unit>

    @POST("solicitar_pagamento_especie")
    suspend fun solicitarPagamentoEspecie(
        @Body request: PagamentoEspecieRequest
    ): Response<PagamentoEspecieResponse>

    /**
     * Pending cash-payment state comes back as an untyped string-to-string map, so callers pick
     * out the keys they need.
     */
    @GET("pagamento_especie/{usuario_id}/pendentes")
    suspend fun verificarStatusPagamentoEspecie(
        @Path("usuario_id") usuarioId: Int
    ): Response<Map<String, String>>

    @POST("whatsapp/enviar-confirmacao-compra")
    suspend fun enviarConfirmacaoCompra(@Body request: ConfirmacaoCompraRequest): Response<Void>

    /**
     * Same route as obterStatusSimples; keeping the Response lets verificarStatusUsuario turn
     * failures into "inativo" without catching an HTTP exception.
     */
    @GET("status/{id}")
    suspend fun obterStatus(@Path("id") usuarioId: Int): Response<StatusResponse>

    @GET("edicoes/atual")
    suspend fun obterEdicaoAtual(): Edicao

    @GET("bilhetes/disponiveis/{edicaoId}")
    suspend fun listarBilhetesDisponiveis(
        @Path("edicaoId") edicaoId: Int
    ): List<Bilhete>

    /**
     * The edition goes as a query parameter from the host root, e.g. user 3 and edition 9 give
     * /bilhetes/usuario/3?edicao=9.
     */
    @GET("/bilhetes/usuario/{usuario_id}")
    suspend fun getBilhetesDoUsuario(
        @Path("usuario_id") usuarioId: Int,
        @Query("edicao") edicaoId: Int
    ): Response<List<BilheteResponse>>

    /**
     * The leading slash resolves this from the host root, unlike the relative routes on either
     * side of it.
     */
    @GET("/live")
    suspend fun getLiveVideo(): LiveResponse

    @GET("resultados/{edicao_id}")
    suspend fun getResultadosDaEdicao(@Path("edicao_id") edicaoId: Int): List<ResultadoPremiacao>

    @GET("edicoes/passadas")
    suspend fun listarEdicoesPassadas(): List<Edicao>

    // AUDIO
    @POST("whatsapp/enviar-com-audio")
    suspend fun enviarMensagemComAudio(@Body body: MensagemWhatsappRequest): Response<Unit>

    @GET("ganhadores/")
    suspend fun listarImagensGanhadores(): List<String>

    /**
     * Same status/{id} route as obterStatus, but unwrapped, so a non-2xx reply throws instead of
     * returning a status.
     */
    @GET("status/{id}")
    suspend fun obterStatusSimples(@Path("id") usuarioId: Int): StatusResponse

    @GET("raspadinha/minhas/{usuario_id}")
    suspend fun listarMinhasRaspadinhas(
        @Path("usuario_id") usuarioId: Int
    ): List<Raspadinha>

    /**
     * POST whose only input is the id in the path; the result is returned directly, so HTTP errors
     * throw.
     */
    @POST("raspadinha/usar/{raspadinha_id}")
    suspend fun usarRaspadinha(
        @Path("raspadinha_id") raspadinhaId: Int
    ): RaspadinhaResultado

    /**
     * The card id fills the path while the user id travels as a query, e.g.
     * raspadinha/obter/4?usuario_id=7.
     */
    @GET("raspadinha/obter/{raspadinhaId}")
    suspend fun obterRaspadinhaUsada(
        @Path("raspadinhaId") raspadinhaId: Int,
        @Query("usuario_id") usuarioId: Int
    ): RaspadinhaVisualizacaoResponse

    @POST("raspadinha/comprar")
    suspend fun comprarVariasRaspadinhas(
        @Body request: CompraRaspadinhasRequest
    ): Response<ComprarVariasRaspadinhasResponse>

    /**
     * Returns the same GerarCobrancaPixResponse as gerarCobrancaPix, but takes a
     * GerarCobrancaRaspadinhaRequest body.
     */
    @POST("pix/gerar_cobranca_raspadinha")
    suspend fun gerarCobrancaPixRaspadinha(
        @Body request: GerarCobrancaRaspadinhaRequest
    ): Response<GerarCobrancaPixResponse>

}
