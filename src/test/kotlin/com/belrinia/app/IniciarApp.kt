package com.belrinia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.teste.abrirApp
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A partida do app (./iniciar.sh), não um teste: sobe o servidor de stubs/, abre BelriNiaApp e
 * MainActivity sob o Robolectric, apontados para o servidor por belrinia.baseUrl, imprime os textos
 * da primeira tela e, onde os gráficos nativos do Robolectric rodam, grava target/tela-inicial.png.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class IniciarApp {

    @get:Rule val tela = createEmptyComposeRule(StandardTestDispatcher())

    @Test
    fun iniciar() {
        ServidorStub.iniciar()
        val cena = abrirApp()
        val comTexto = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        tela.waitUntil(20_000) { tela.onAllNodes(comTexto).fetchSemanticsNodes().isNotEmpty() }
        val textos = tela.onAllNodes(comTexto).fetchSemanticsNodes().flatMap { no -> no.config[SemanticsProperties.Text].map { it.text } }
        println("BelriNia em ${System.getProperty("belrinia.baseUrl")}; primeira tela:")
        textos.forEach { println("  $it") }

        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") return println("(sem PNG: os gráficos nativos do Robolectric não rodam aqui)")
        cena.onActivity {
            val raiz = it.window.decorView
            val imagem = Bitmap.createBitmap(raiz.width, raiz.height, Bitmap.Config.ARGB_8888)
            raiz.draw(Canvas(imagem))
            val arquivo = File("target/tela-inicial.png")
            arquivo.outputStream().use { saida -> imagem.compress(Bitmap.CompressFormat.PNG, 100, saida) }
            println("PNG: ${arquivo.absolutePath}")
        }
    }
}
