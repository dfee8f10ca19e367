package com.belrinia.app.data.repository

import android.os.Build
import com.belrinia.app.data.local.dao.VendedorDao
import com.belrinia.app.data.local.entity.VendedorEntity
import com.belrinia.app.data.remote.ApiService
import com.belrinia.app.data.remote.dto.CadastroVendedorRequest
import com.belrinia.app.data.remote.dto.EsqueciSenhaRequest
import com.belrinia.app.data.remote.dto.LoginRequest
import com.belrinia.app.data.remote.dto.RedefinirSenhaRequest
import com.belrinia.app.util.SessaoManager
import com.belrinia.app.util.mensagemDeErro
import java.io.IOException
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

private const val MSG_RECUPERACAO_INDISPONIVEL =
    "A recuperação de senha por código ainda não está disponível. " +
    "Fale com o suporte do BelriNia para redefinir sua senha."

/**
 * Converte o resultado: se a falha for de rede (IOException), retorna mensagem clara.
 * Outros erros (401, 404...) passam intactos para a tela tratar.
 */
internal fun <T> Result<T>.amigavel(): Result<T> =
    if (exceptionOrNull() is IOException) {
        // Only IOException is replaced; any other failure keeps its own exception and message.
        Result.failure(Exception("Sem conexão com a internet."))
    } else this

// Se o servidor mandou um campo "erro", ele vira a mensagem. Sem ele, 404/405
// indicam que a recuperação por código não está disponível e mostram uma mensagem clara;
// os demais códigos viram "Erro do servidor (código)".
internal fun Response<*>.erroDeRecuperacao(): Exception {
    // Reading the error body can throw; any failure falls back to an empty string.
    val corpo = runCatching { errorBody()?.string().orEmpty() }.getOrDefault("")
    // An empty or non-JSON body yields an empty message, falling through to the status-code
    // messages below.
    val doServidor = runCatching { JSONObject(corpo).optString("erro") }.getOrNull().orEmpty()
    if (doServidor.isNotBlank()) return Exception(doServidor)
    return if (code() == 404 || code() == 405) {
        Exception(MSG_RECUPERACAO_INDISPONIVEL)
    } else {
        Exception("Erro do servidor (${code()}).")
    }
}

class AuthRepository(
    private val api: ApiService,
    private val vendedorDao: VendedorDao,
    private val sessaoManager: SessaoManager,
) {
    suspend fun cadastrar(
        nomeEmpresa: String,
        email: String,
        senha: String,
        telefone: String,
        tipoNegocio: String,
    ): Result<Unit> = runCatching {
        val resp = api.cadastrarVendedor(
            CadastroVendedorRequest(
                nomeEmpresa = nomeEmpresa,
                email = email,
                senha = senha,
                telefone = telefone,
                tipoNegocio = tipoNegocio,
                deviceId = sessaoManager.deviceId(),
                dispositivo = nomeDoAparelho(),
                deviceIdAntigo = sessaoManager.deviceIdAntigo(),
                idEstavel = sessaoManager.deviceIdEhEstavel(),
            )
        )
        if (!resp.isSuccessful) {
            throw Exception(resp.mensagemDeErro())
        }
        // A 2xx response with no body still counts as a failure, reported with the status code.
        val body = resp.body() ?: throw Exception("Falha no cadastro (${resp.code()})")
        persistirSessao(
            token = body.token,
            vendedorId = body.vendedorId,
            slug = body.slug,
            trialExpiraEm = body.trialExpiraEm,
            assinaturaAtiva = body.assinaturaAtiva,
            nomeEmpresa = nomeEmpresa,
            email = email,
            telefone = telefone,
            tipoNegocio = tipoNegocio,
        )
    }.amigavel()

    suspend fun login(email: String, senha: String): Result<Unit> = runCatching {
        val resp = api.login(
            LoginRequest(
                email = email,
                senha = senha,
                deviceId = sessaoManager.deviceId(),
                dispositivo = nomeDoAparelho(),
                deviceIdAntigo = sessaoManager.deviceIdAntigo(),
                idEstavel = sessaoManager.deviceIdEhEstavel(),
            )
        )
        if (!resp.isSuccessful) {
            throw Exception(resp.mensagemDeErro())
        }
        val body = resp.body() ?: throw Exception("Credenciais inválidas")
        // The login response carries no phone or business type, so the local row stores empty
        // strings for them and they are not kept from an earlier sign-up.
        persistirSessao(
            token = body.token,
            vendedorId = body.vendedorId,
            slug = body.slug,
            trialExpiraEm = body.trialExpiraEm,
            assinaturaAtiva = body.assinaturaAtiva,
            nomeEmpresa = body.nomeEmpresa,
            email = email,
            telefone = "",
            tipoNegocio = "",
            logoUrl = body.logoUrl,
        )
    }.amigavel()

    private suspend fun persistirSessao(
        token: String,
        vendedorId: String,
        slug: String,
        trialExpiraEm: Long,
        assinaturaAtiva: Boolean,
        nomeEmpresa: String,
        email: String,
        telefone: String,
        tipoNegocio: String,
        logoUrl: String? = null,
    ) {
        sessaoManager.salvarSessao(
            token = token,
            vendedorId = vendedorId,
            slug = slug,
            nomeLoja = nomeEmpresa,
            trialExpiraEm = trialExpiraEm,
            assinaturaAtiva = assinaturaAtiva,
            logoUrl = logoUrl,
        )
        // The local row is written after the session, so if this save throws, the session is
        // already stored while the call still reports failure.
        vendedorDao.salvar(
            VendedorEntity(
                id = vendedorId,
                nomeEmpresa = nomeEmpresa,
                slug = slug,
                email = email,
                telefone = telefone,
                chavePix = null,
                tipoNegocio = tipoNegocio,
                dataCadastro = System.currentTimeMillis(),
                trialExpiraEm = trialExpiraEm,
                assinaturaAtiva = assinaturaAtiva,
                tokenSessao = token,
            )
        )
    }

    /**
     * Encerra a sessão de forma explícita. Avisa o servidor e limpa os dados locais.
     *
     * Resiliente: o aviso ao servidor NUNCA trava o logout — com timeout curto e erros
     * engolidos. Ainda que o servidor não responda, a sessão LOCAL é encerrada de
     * qualquer jeito.
     */
    suspend fun logout() {
        val token = sessaoManager.tokenAtual()
        if (token != null) {
            // The server notice is capped at 5 seconds and its failures are swallowed, so the
            // local cleanup below runs whether or not the server answers.
            withTimeoutOrNull(5_000) {
                runCatching { api.logout("Bearer $token") }
            }
        }
        // Runs even when no token is stored, so a partial local session is still cleared.
        encerrarSessaoLocal()
    }

    /** Apenas limpa os dados locais da sessão, sem chamar a API. */
    suspend fun encerrarSessaoLocal() {
        sessaoManager.encerrarSessao()
        vendedorDao.limpar()
    }

    /** Modelo do aparelho ("Samsung Galaxy A54"). */
    private fun nomeDoAparelho(): String =
        "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    suspend fun esqueciSenha(email: String): Result<Unit> = runCatching {
        val resp = api.esqueciSenha(EsqueciSenhaRequest(email = email))
        if (!resp.isSuccessful) {
            throw resp.erroDeRecuperacao()
        }
    }.amigavel()

    suspend fun redefinirSenha(
        email: String,
        codigo: String,
        novaSenha: String,
    ): Result<Unit> = runCatching {
        val resp = api.redefinirSenha(
            RedefinirSenhaRequest(
                email = email,
                codigo = codigo,
                novaSenha = novaSenha,
            )
        )
        if (!resp.isSuccessful) {
            throw resp.erroDeRecuperacao()
        }
    }.amigavel()

    suspend fun buscarEmailPorEmpresa(nomeEmpresa: String): Result<List<String>> =
        runCatching {
            val resp = api.buscarEmailPorEmpresa(nomeEmpresa)
            if (!resp.isSuccessful) throw resp.erroDeRecuperacao()
            // A successful response with no body is read as no matching e-mails.
            resp.body()?.emails ?: emptyList()
        }.amigavel()

    /**
     * Soft-login: atualiza a sessão local com a realidade do servidor (logo atual e status
     * de assinatura atual). Se o servidor estiver inacessível, mantém os dados atuais do
     * cache e retorna silenciosamente — nunca desloga o vendedor por falha de rede.
     */
    suspend fun sincronizarPerfil(token: String) {
        // Any failure returns early without touching the cache, including a thrown call, a non-2xx
        // status or an empty body, so the seller is never logged out here.
        val resp = runCatching { api.perfil("Bearer $token") }.getOrNull() ?: return
        if (!resp.isSuccessful) return
        val body = resp.body() ?: return
        // The logo, access status and Pix key are all taken from the same response. A null logoUrl
        // is passed straight through.
        sessaoManager.salvarLogo(body.logoUrl)
        sessaoManager.atualizarAcesso(body.trialExpiraEm, body.assinaturaAtiva)
        sessaoManager.salvarChavePix(body.chavePix)
    }

    /** Chave Pix guardada localmente (cache) — funciona offline. */
    suspend fun chavePixLocal(): String? = sessaoManager.sessaoAtual()?.chavePix

    /** Atualiza o cache local da chave Pix sem mexer no servidor. */
    suspend fun guardarChavePixLocal(chavePix: String) {
        sessaoManager.salvarChavePix(chavePix)
    }

    /**
     * Envia a imagem do logo para o servidor e atualiza o cache local.
     * Retorna a nova URL.
     */
    suspend fun enviarLogo(
        bytes: ByteArray,
        nomeArquivo: String,
        tipoMime: String,
        token: String,
    ): Result<String> = runCatching {
        // If tipoMime cannot be parsed, the part is sent with no content type.
        val corpo = bytes.toRequestBody(tipoMime.toMediaTypeOrNull())
        val parte = MultipartBody.Part.createFormData("logo", nomeArquivo, corpo)
        val resp = api.enviarLogo("Bearer $token", parte)
        if (!resp.isSuccessful) {
            // Unlike the calls wrapped in amigavel, errors here are turned into messages locally,
            // from the "erro" field or the status code.
            throw Exception(mensagemDoErro(resp.errorBody(), "Falha ao enviar a logo (${resp.code()})"))
        }
        val url = resp.body()?.logoUrl ?: throw Exception("Resposta inválida do servidor")
        sessaoManager.salvarLogo(url)
        url
    }

    /** Remove a logo no servidor e no cache local. */
    suspend fun removerLogo(token: String): Result<Unit> = runCatching {
        val resp = api.removerLogo("Bearer $token")
        if (!resp.isSuccessful) {
            throw Exception(mensagemDoErro(resp.errorBody(), "Falha ao remover a logo (${resp.code()})"))
        }
        // The cache is cleared only after the server confirms removal, so a failed call leaves the
        // local logo as it was.
        sessaoManager.salvarLogo(null)
    }

    /** Lê a mensagem de erro amigável do corpo `{ "erro": "..." }`, com fallback. */
    private fun mensagemDoErro(corpo: ResponseBody?, padrao: String): String = runCatching {
        // string() consumes the body, so it can be read only once. Example: {"erro":"E-mail em
        // uso"} gives that text, while {"erro":""}, a missing key or a non-JSON body falls back to
        // padrao.
        JSONObject(corpo?.string().orEmpty()).optString("erro")
    }.getOrNull()?.takeIf { it.isNotBlank() } ?: padrao
}
