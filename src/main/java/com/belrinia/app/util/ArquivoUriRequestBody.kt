package com.belrinia.app.util

import android.content.ContentResolver
import android.net.Uri
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * Corpo de requisição que LÊ o conteúdo de uma `content://` (o vídeo escolhido)
 * durante o envio, sem copiar para o armazenamento interno antes.
 *
 * Ele informa o [contentLength] a partir do tamanho recebido.
 */
class ArquivoUriRequestBody(
    private val resolver: ContentResolver,
    private val uri: Uri,
    private val tipo: String,
    private val tamanho: Long,
    /** Chamado em 0.0–1.0 conforme o corpo vai sendo escrito para a rede. */
    private val aoProgredir: (Float) -> Unit = {},
) : RequestBody() {

    // Unparseable or unknown types yield null, so the request goes out without a Content-Type.
    override fun contentType(): MediaType? = tipo.toMediaTypeOrNull()

    override fun contentLength(): Long = tamanho

    override fun writeTo(sink: BufferedSink) {
        // A null stream, such as from a missing or revoked URI, skips the block and reaches the
        // IOException below.
        resolver.openInputStream(uri)?.use { entrada ->
            val buffer = ByteArray(64 * 1024)
            var enviado = 0L
            var percentualAnterior = -1
            var lido: Int
            while (entrada.read(buffer).also { lido = it } != -1) {
                sink.write(buffer, 0, lido)
                enviado += lido

                // A size of zero or less skips progress, which also avoids division by zero.
                if (tamanho > 0) {
                    // For example, 5 MB sent of 10 MB gives 50, reported as 0.5. The cap holds if
                    // the stream yields more than tamanho.
                    val percentual = ((enviado * 100 / tamanho).toInt()).coerceIn(0, 100)
                    // Reports once per whole-percent change, not once per 64 KB chunk.
                    if (percentual != percentualAnterior) {
                        aoProgredir(percentual / 100f)
                        percentualAnterior = percentual
                    }
                }
            }
        } ?: throw IOException("Não foi possível abrir o vídeo escolhido.")
    }
}
