/*
 * Reads a picked image URI into bytes, derives a MIME type and file extension, and uploads it
 * through the product repository. Success stores the public URL in imagemUrl, and failure sets
 * erroImagem. enviandoImagem is cleared on every path.
 */
package com.belrinia.app.ui.produtos

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belrinia.app.BelriNiaApp

suspend fun enviarImagemProduto(
    contexto: Context,
    uri: Uri,
    app: BelriNiaApp,
    token: String,
    erroImagem: MutableState<String?>,
    enviandoImagem: MutableState<Boolean>,
    imagemUrl: MutableState<String?>,
) {
    val bytes = runCatching {
        contexto.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    }.getOrNull() ?: run {
        erroImagem.value = "Não foi possível ler a imagem selecionada"
        enviandoImagem.value = false
        return
    }
    val mime = contexto.contentResolver.getType(uri) ?: "image/jpeg"
    // Matched by substring: image/png gives produto.png, and image/webp gives produto.webp.
    // Anything else, including the image/jpeg fallback for an unknown type, gives jpg.
    val extensao = when {
        mime.contains("png") -> "png"
        mime.contains("webp") -> "webp"
        else -> "jpg"
    }
    val resultado = app.produtoRepository.uploadImagem(bytes, "produto.$extensao", mime, token)
    enviandoImagem.value = false
    resultado
        .onSuccess { publicUrl ->
            imagemUrl.value = publicUrl
        }
        .onFailure { erro ->
            erroImagem.value = erro.message ?: "Falha ao enviar imagem"
        }
}
