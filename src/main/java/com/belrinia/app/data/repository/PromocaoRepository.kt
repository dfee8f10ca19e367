package com.belrinia.app.data.repository

import com.belrinia.app.data.remote.ApiService
import com.belrinia.app.data.remote.dto.CupomDto
import com.belrinia.app.data.remote.dto.CupomLigaDesligaRequest
import com.belrinia.app.data.remote.dto.CupomRequest
import com.belrinia.app.data.remote.dto.VideoJanelaAtivoRequest
import com.belrinia.app.data.remote.dto.VideoJanelaDadosRequest
import com.belrinia.app.data.remote.dto.VideoJanelaDto
import com.belrinia.app.util.chamarApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * Repositório de cupons e do vídeo da janela de cupons.
 *
 * - **Cupons**: listagem, criação, edição, liga/desliga e exclusão pelo cliente [api].
 * - **Vídeo da janela de cupons**: consulta, envio do arquivo (multipart, part `video`),
 *   atualização dos dados, liga/desliga e remoção.
 *
 * [apiUploadLongo] é um cliente separado, usado apenas no envio do arquivo de vídeo.
 */
class PromocaoRepository(
    private val api: ApiService,
    private val apiUploadLongo: ApiService,
) {

    /**
     * For example, the token abc becomes Bearer abc.
     */
    private fun bearer(token: String) = "Bearer $token"

    /**
     * A successful reply whose body is null becomes a failure carrying the falha message. A
     * failure passes through unchanged.
     */
    private fun <T> corpo(resultado: Result<Response<T>>, falha: String): Result<T> =
        resultado.fold(
            onSuccess = { it.body()?.let(Result.Companion::success) ?: Result.failure(Exception(falha)) },
            onFailure = { Result.failure(it) },
        )

    /**
     * Only the outcome is checked and any body is ignored, so a successful reply with no body
     * still counts as success. When the result is not a success it always holds an exception, so
     * the !! cannot fail.
     */
    private fun <T> semCorpo(resultado: Result<Response<T>>): Result<Unit> =
        if (resultado.isSuccess) Result.success(Unit) else Result.failure(resultado.exceptionOrNull()!!)

    suspend fun listarCupons(token: String): Result<List<CupomDto>> =
        corpo(chamarApi { api.listarCupons(bearer(token)) }, "Resposta inválida do servidor.")

    suspend fun criarCupom(token: String, dados: CupomRequest): Result<CupomDto> =
        corpo(chamarApi { api.criarCupom(bearer(token), dados) }, "Resposta inválida do servidor.")

    suspend fun editarCupom(token: String, id: String, dados: CupomRequest): Result<CupomDto> =
        corpo(chamarApi { api.editarCupom(bearer(token), id, dados) }, "Resposta inválida do servidor.")

    /**
     * Null flags are placed in the request unchanged.
     */
    suspend fun ligarDesligarCupom(
        token: String,
        id: String,
        ativo: Boolean? = null,
        mostrarJanela: Boolean? = null,
    ): Result<CupomDto> =
        corpo(
            chamarApi { api.ligarDesligarCupom(bearer(token), id, CupomLigaDesligaRequest(ativo, mostrarJanela)) },
            "Resposta inválida do servidor.",
        )

    suspend fun excluirCupom(token: String, id: String): Result<Unit> =
        semCorpo(chamarApi { api.excluirCupom(bearer(token), id) })

    /**
     * Vídeo atual da janela de cupons, ou `null` quando a resposta não traz vídeo.
     */
    suspend fun buscarVideo(token: String): Result<VideoJanelaDto?> =
        chamarApi { api.buscarVideoJanela(bearer(token)) }.fold(
            onSuccess = { it.body()?.video.let(Result.Companion::success) },
            onFailure = { Result.failure(it) },
        )

    /**
     * Envia um novo arquivo de vídeo (multipart, part `video`) pelo cliente de upload,
     * junto com título (omitido se vazio), cupom e estado ativo como texto simples.
     */
    suspend fun enviarVideo(
        token: String,
        corpo: RequestBody,
        nomeArquivo: String,
        titulo: String?,
        cupomId: String?,
        ativo: Boolean,
    ): Result<VideoJanelaDto> {
        // Text fields are sent as UTF-8 plain text. ativo becomes the string true or false, a
        // blank title is left out, and cupomId is sent even when blank.
        val textPlain = "text/plain; charset=utf-8".toMediaType()
        // The file goes under the part name video, with nomeArquivo as its filename.
        val arquivo = MultipartBody.Part.createFormData("video", nomeArquivo, corpo)
        // The this. prefix makes the call reach the member function rather than the RequestBody
        // parameter also named corpo. A reply without video is turned into a failure.
        return this.corpo(
            chamarApi {
                // Only this call uses the separate upload client.
                apiUploadLongo.enviarVideoJanela(
                    token = bearer(token),
                    video = arquivo,
                    titulo = titulo?.takeIf { it.isNotBlank() }?.toRequestBody(textPlain),
                    cupomId = cupomId?.toRequestBody(textPlain),
                    ativo = ativo.toString().toRequestBody(textPlain),
                )
            },
            "Resposta inválida do servidor.",
        ).mapCatching { it.video ?: error("Resposta inválida do servidor.") }
    }

    /**
     * Atualiza apenas título/cupom/ativo de um vídeo já enviado, sem novo upload.
     * Título vazio é enviado como `null`.
     */
    suspend fun salvarDadosVideo(
        token: String,
        titulo: String?,
        cupomId: String?,
        ativo: Boolean,
    ): Result<VideoJanelaDto> =
        corpo(
            chamarApi {
                // A blank title is sent as null, but cupomId is passed as given.
                api.salvarDadosVideoJanela(
                    bearer(token),
                    VideoJanelaDadosRequest(titulo = titulo?.takeIf { it.isNotBlank() }, cupomId = cupomId, ativo = ativo),
                )
            },
            "Resposta inválida do servidor.",
        ).mapCatching { it.video ?: error("Resposta inválida do servidor.") }


    /**
     * Liga/desliga o vídeo já carregado sem reenviar o arquivo.
     */
    suspend fun ligarDesligarVideo(token: String, ativo: Boolean): Result<VideoJanelaDto> =
        corpo(
            chamarApi { api.ligarDesligarVideoJanela(bearer(token), VideoJanelaAtivoRequest(ativo)) },
            "Resposta inválida do servidor.",
        ).mapCatching { it.video ?: error("Resposta inválida do servidor.") }

    /** Remove o vídeo. */
    suspend fun removerVideo(token: String): Result<Unit> =
        semCorpo(chamarApi { api.removerVideoJanela(bearer(token)) })
}
