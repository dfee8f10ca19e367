/*
 * Declares the Retrofit interface for the back-end REST API, covering seller auth and password
 * recovery, categories, clients, orders and their chat, products, Pix, coupons, cashback, the
 * window video, the logo and the support chat. Every method is a suspend call that returns a
 * Retrofit Response, so HTTP error codes arrive as values the caller must check rather than as
 * exceptions. Authenticated routes take the session token as the raw Authorization header value on
 * each call, and nothing here adds it. RetrofitClient builds this interface twice: api with
 * 20-second timeouts, and apiUploadLongo with three-minute write and read limits. Both report a
 * 401 on any request that carried a token, except logout, through aoSessaoExpirar.
 */
package com.belrinia.app.data.remote

import com.belrinia.app.data.remote.dto.AtualizarPixRequest
import com.belrinia.app.data.remote.dto.AtualizarStatusPedidoRequest
import com.belrinia.app.data.remote.dto.AuthResponse
import com.belrinia.app.data.remote.dto.BuscarEmailResponse
import com.belrinia.app.data.remote.dto.CadastroVendedorRequest
import com.belrinia.app.data.remote.dto.CashbackConfigRequest
import com.belrinia.app.data.remote.dto.CashbackResponse
import com.belrinia.app.data.remote.dto.CategoriaDto
import com.belrinia.app.data.remote.dto.CategoriaRequest
import com.belrinia.app.data.remote.dto.ClienteDto
import com.belrinia.app.data.remote.dto.ClientesCadastradosResponse
import com.belrinia.app.data.remote.dto.CupomDto
import com.belrinia.app.data.remote.dto.CupomLigaDesligaRequest
import com.belrinia.app.data.remote.dto.CupomRequest
import com.belrinia.app.data.remote.dto.EnviarMensagemRequest
import com.belrinia.app.data.remote.dto.EsqueciSenhaRequest
import com.belrinia.app.data.remote.dto.LoginRequest
import com.belrinia.app.data.remote.dto.LogoResponse
import com.belrinia.app.data.remote.dto.MensagemChatDto
import com.belrinia.app.data.remote.dto.MensagemResponse
import com.belrinia.app.data.remote.dto.NovoPedidoRequest
import com.belrinia.app.data.remote.dto.PedidoDto
import com.belrinia.app.data.remote.dto.PerfilResponse
import com.belrinia.app.data.remote.dto.ProdutoDto
import com.belrinia.app.data.remote.dto.RedefinirSenhaRequest
import com.belrinia.app.data.remote.dto.RenomearCategoriaRequest
import com.belrinia.app.data.remote.dto.SuporteEnviarRequest
import com.belrinia.app.data.remote.dto.SuporteMensagemDto
import com.belrinia.app.data.remote.dto.SuporteNaoLidasResponse
import com.belrinia.app.data.remote.dto.SuporteVisitanteEnviarRequest
import com.belrinia.app.data.remote.dto.UploadImagemResponse
import com.belrinia.app.data.remote.dto.VideoJanelaAtivoRequest
import com.belrinia.app.data.remote.dto.VideoJanelaDadosRequest
import com.belrinia.app.data.remote.dto.VideoJanelaRequest
import com.belrinia.app.data.remote.dto.VideoJanelaResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit resolves them against the path of
 * RetrofitClient.baseUrl rather than the host root.
 */
interface ApiService {

    // === AUTH ===
    @POST("auth/cadastro")
    suspend fun cadastrarVendedor(@Body body: CadastroVendedorRequest): Response<AuthResponse>

    /**
     * Login sends no token, so a 401 here never reaches aoSessaoExpirar, because the interceptor
     * reacts only when an Authorization header was sent.
     */
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): Response<AuthResponse>

    /**
     * The interceptor skips session-expiry handling by checking that the encoded path ends with
     * "auth/logout", so renaming this route would make a 401 on logout fire aoSessaoExpirar.
     */
    @POST("auth/logout")
    suspend fun logout(@Header("Authorization") token: String): Response<Unit>

    /**
     * On a stale token, a 401 here invokes aoSessaoExpirar with the token stripped of a leading
     * "Bearer " and trimmed.
     */
    @GET("vendedores/perfil")
    suspend fun perfil(@Header("Authorization") token: String): Response<PerfilResponse>

    // === RECUPERACAO DE SENHA ===

    // 1a etapa: busca o e-mail da conta pelo nome da empresa
    @GET("auth/buscar-email")
    suspend fun buscarEmailPorEmpresa(@Query("nomeEmpresa") nomeEmpresa: String): Response<BuscarEmailResponse>

    // 2a etapa: solicita a recuperacao de senha
    @POST("auth/esqueci-senha")
    suspend fun esqueciSenha(@Body body: EsqueciSenhaRequest): Response<MensagemResponse>

    // 3a etapa: define a nova senha
    @POST("auth/redefinir-senha")
    suspend fun redefinirSenha(@Body body: RedefinirSenhaRequest): Response<MensagemResponse>

    // === CATEGORIAS ===

    @GET("categorias")
    suspend fun listarCategorias(@Header("Authorization") token: String): Response<List<CategoriaDto>>

    /**
     * The created CategoriaDto comes back in the response, so the caller can show it without
     * listing the categories again.
     */
    @POST("categorias")
    suspend fun criarCategoria(
        @Header("Authorization") token: String,
        @Body body: CategoriaRequest
    ): Response<CategoriaDto>

    /**
     * A PUT on the collection path carries no id in the route, so the category to rename is
     * identified only by the request body, just as removal identifies it by name in the query.
     */
    @PUT("categorias")
    suspend fun renomearCategoria(
        @Header("Authorization") token: String,
        @Body body: RenomearCategoriaRequest
    ): Response<CategoriaDto>

    // Remove uma categoria pelo nome.
    @DELETE("categorias")
    suspend fun removerCategoria(
        @Header("Authorization") token: String,
        @Query("nome") nome: String
    ): Response<Unit>

    // === CLIENTES ===
    @GET("clientes")
    suspend fun listarClientes(@Header("Authorization") token: String): Response<List<ClienteDto>>

    /**
     * Unlike listarClientes, this route returns a ClientesCadastradosResponse wrapper instead of a
     * bare list.
     */
    @GET("clientes/cadastrados")
    suspend fun listarClientesCadastrados(@Header("Authorization") token: String): Response<ClientesCadastradosResponse>

    /**
     * The same ClienteDto type is used for the request and the response, so the server's copy
     * replaces what was sent.
     */
    @POST("clientes")
    suspend fun criarCliente(
        @Header("Authorization") token: String,
        @Body cliente: ClienteDto
    ): Response<ClienteDto>

    // === PEDIDOS ===
    @POST("vendedores/{slug}/pedidos")
    suspend fun criarPedido(
        @Path("slug") slug: String,
        @Body pedido: NovoPedidoRequest
    ): Response<PedidoDto>

    /**
     * Orders are listed per seller through the token, while criarPedido creates them by slug with
     * no token.
     */
    @GET("pedidos")
    suspend fun listarPedidos(@Header("Authorization") token: String): Response<List<PedidoDto>>

    /**
     * Response<Unit> means only the status code matters here, because the updated order is not
     * returned.
     */
    @PATCH("pedidos/{id}/status")
    suspend fun atualizarStatusPedido(
        @Header("Authorization") token: String,
        @Path("id") id: String,
        @Body body: AtualizarStatusPedidoRequest
    ): Response<Unit>

    // === CHAT (mensagens por pedido) ===
    @GET("pedidos/{id}/mensagens")
    suspend fun listarMensagens(
        @Header("Authorization") token: String,
        @Path("id") pedidoId: String
    ): Response<List<MensagemChatDto>>

    /**
     * The created MensagemChatDto is returned, so the caller can append it to the conversation
     * without calling listarMensagens.
     */
    @POST("pedidos/{id}/mensagens")
    suspend fun enviarMensagem(
        @Header("Authorization") token: String,
        @Path("id") pedidoId: String,
        @Body body: EnviarMensagemRequest
    ): Response<MensagemChatDto>

    // === CARDAPIO DO VENDEDOR (publico) ===

    @GET("vendedores/{slug}/cardapio")
    suspend fun buscarCardapioPublico(@Path("slug") slug: String): Response<List<ProdutoDto>>

    // === PRODUTOS (CRUD) ===

    // Lista os produtos do proprio vendedor. Diferente do cardapio publico, que exige o slug na rota.
    @GET("produtos")
    suspend fun listarMeusProdutos(@Header("Authorization") token: String): Response<List<ProdutoDto>>

    /**
     * ProdutoDto serves as both the body and the result of creation, so the server's values, such
     * as a generated id, come back in the response.
     */
    @POST("produtos")
    suspend fun criarProduto(
        @Header("Authorization") token: String,
        @Body produto: ProdutoDto
    ): Response<ProdutoDto>

    /**
     * The target product is given by the id in the path, and the whole ProdutoDto is sent as the
     * replacement body.
     */
    @PUT("produtos/{id}")
    suspend fun atualizarProduto(
        @Header("Authorization") token: String,
        @Path("id") id: String,
        @Body produto: ProdutoDto
    ): Response<ProdutoDto>

    /**
     * Only the status code comes back, so a success carries no body to read.
     */
    @DELETE("produtos/{id}")
    suspend fun removerProduto(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Response<Unit>

    // === PIX ===
    @PUT("vendedores/pix")
    suspend fun atualizarChavePix(
        @Header("Authorization") token: String,
        @Body body: AtualizarPixRequest
    ): Response<Unit>

    // === CUPONS ===

    @GET("cupons")
    suspend fun listarCupons(@Header("Authorization") token: String): Response<List<CupomDto>>

    /**
     * The same CupomRequest shape is used for creation and for editarCupom.
     */
    @POST("cupons")
    suspend fun criarCupom(@Header("Authorization") token: String, @Body body: CupomRequest): Response<CupomDto>

    /**
     * This route sends the full CupomRequest; ligarDesligarCupom changes only the on/off state.
     */
    @PUT("cupons/{id}")
    suspend fun editarCupom(
        @Header("Authorization") token: String,
        @Path("id") id: String,
        @Body body: CupomRequest
    ): Response<CupomDto>

    /**
     * Deletion is addressed by id in the path, and the response carries no body.
     */
    @DELETE("cupons/{id}")
    suspend fun excluirCupom(@Header("Authorization") token: String, @Path("id") id: String): Response<Unit>

    // Liga/desliga o cupom sem reenviar o cupom inteiro.
    @PATCH("cupons/{id}")
    suspend fun ligarDesligarCupom(@Header("Authorization") token: String, @Path("id") id: String, @Body body: CupomLigaDesligaRequest): Response<CupomDto>

    // === CASHBACK ===
    @GET("cashback")
    suspend fun buscarCashback(@Header("Authorization") token: String): Response<CashbackResponse>

    /**
     * The call returns the same CashbackResponse type as buscarCashback, so the saved
     * configuration comes back after a save.
     */
    @PUT("cashback")
    suspend fun salvarCashback(@Header("Authorization") token: String, @Body body: CashbackConfigRequest): Response<CashbackResponse>

    // === VIDEO DA JANELA ===

    // Envia o arquivo de video junto com titulo, cupom vinculado e ativo/inativo.
    @Multipart
    @POST("janela-video/upload")
    suspend fun enviarVideoJanela(
        @Header("Authorization") token: String,
        @Part video: MultipartBody.Part,
        @Part("titulo") titulo: RequestBody?,
        @Part("cupomId") cupomId: RequestBody?,
        @Part("ativo") ativo: RequestBody
    ): Response<VideoJanelaResponse>

    // Consulta o video atual do lojista.
    @GET("janela-video")
    suspend fun buscarVideoJanela(@Header("Authorization") token: String): Response<VideoJanelaResponse?>

    /**
     * This route sends a JSON body and no file; the file itself goes only through the multipart
     * enviarVideoJanela.
     */
    @PUT("janela-video")
    suspend fun salvarVideoJanela(@Header("Authorization") token: String, @Body body: VideoJanelaRequest): Response<VideoJanelaResponse>

    // Salva os dados do video sem reenviar o arquivo.
    @PUT("janela-video/dados")
    suspend fun salvarDadosVideoJanela(@Header("Authorization") token: String, @Body body: VideoJanelaDadosRequest): Response<VideoJanelaResponse>

    // Liga/desliga o video sem reenviar titulo, cupom ou arquivo.
    @PATCH("janela-video")
    suspend fun ligarDesligarVideoJanela(@Header("Authorization") token: String, @Body body: VideoJanelaAtivoRequest): Response<VideoJanelaResponse>

    /**
     * Removal returns no body, and buscarVideoJanela declares a nullable body type, so a later
     * check may find no video.
     */
    @DELETE("janela-video")
    suspend fun removerVideoJanela(@Header("Authorization") token: String): Response<Unit>

    // === LOGO DA EMPRESA ===
    @Multipart
    @POST("vendedores/logo")
    suspend fun enviarLogo(
        @Header("Authorization") token: String,
        @Part logo: MultipartBody.Part
    ): Response<LogoResponse>

    // Remove a logo atual.
    @DELETE("vendedores/logo")
    suspend fun removerLogo(@Header("Authorization") token: String): Response<Unit>

    // === IMAGEM DE PRODUTO ===
    @Multipart
    @POST("produtos/upload-imagem")
    suspend fun uploadImagemProduto(
        @Header("Authorization") token: String,
        @Part imagem: MultipartBody.Part
    ): Response<UploadImagemResponse>

    // === CHAT DE SUPORTE (painel do lojista) ===

    @GET("suporte/mensagens")
    suspend fun listarMensagensSuporte(@Header("Authorization") token: String): Response<List<SuporteMensagemDto>>

    /**
     * The stored SuporteMensagemDto is returned for the message just sent.
     */
    @POST("suporte/mensagens")
    suspend fun enviarMensagemSuporte(@Header("Authorization") token: String, @Body body: SuporteEnviarRequest): Response<SuporteMensagemDto>

    /**
     * This is an authenticated route, so each 401 response from it invokes aoSessaoExpirar.
     */
    @GET("suporte/nao-lidas")
    suspend fun suporteNaoLidas(@Header("Authorization") token: String): Response<SuporteNaoLidasResponse>

    // === CHAT DE SUPORTE (visitante, sem login) ===
    //
    // Diferente das rotas acima, estas nao enviam o token do lojista.

    // Busca a conversa pelo deviceId do visitante em vez do token do lojista.
    @GET("suporte/visitante/mensagens")
    suspend fun listarMensagensSuporteVisitante(@Query("deviceId") deviceId: String): Response<List<SuporteMensagemDto>>

    // Envia uma mensagem nova do visitante, sem token.
    @POST("suporte/visitante/mensagens")
    suspend fun enviarMensagemSuporteVisitante(@Body body: SuporteVisitanteEnviarRequest): Response<SuporteMensagemDto>
}
