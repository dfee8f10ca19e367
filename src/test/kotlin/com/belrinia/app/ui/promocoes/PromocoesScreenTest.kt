/*
 * Runs the promotions screen end to end from MainActivity against a stub server, checking each
 * change in the UI against what the repository then reads back. One test creates a percentage
 * coupon straight through the API, then switches it off and onto the menu window from the screen,
 * and deletes it through the overflow menu and its confirmation. The other test writes a
 * 300,000-byte file into the cache and answers the gallery request with it through Robolectric's
 * shadow activity. It then uploads the video with a title, switches it off and removes it. Both
 * tests first register a store through ServidorStub and reach the screen through abrirTela, which
 * also sets cena.
 */
package com.belrinia.app.ui.promocoes

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.MainActivity
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.data.remote.dto.CupomRequest
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.teste.abrirApp
import com.belrinia.app.teste.esperar
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 12, a partir da MainActivity: Início -> "Cupons e vídeo". */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h2000dp")
class PromocoesScreenTest {
    // Effects queued and run on the main thread, as in the app (a failure's Toast needs its Looper).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val regra = createEmptyComposeRule(StandardTestDispatcher())
    /**
     * Read on each use, so each test gets the application and its repository.
     */
    private val app: BelriNiaApp get() = ApplicationProvider.getApplicationContext()
    /**
     * Set by abrirTela; the video test needs it to reach the running activity.
     */
    private lateinit var cena: ActivityScenario<MainActivity>

    companion object {
        // Starts the stub server once, before all tests in the class.
        @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar()
    }

    private fun abrirTela() {
        cena = abrirApp()
        regra.esperar("Cupons e vídeo")
        regra.onNodeWithText("Cupons e vídeo").performClick()
    }

    /**
     * Retries the assertion until it stops throwing or 10 s pass, because a toggle only flips
     * after the request completes.
     */
    private fun esperar(condicao: () -> Unit) =
        regra.waitUntil(10_000) { runCatching(condicao).isSuccess }

    /**
     * Polls for up to 10 s until some node's text contains the given text.
     */
    private fun esperarTexto(texto: String) =
        regra.waitUntil(10_000) { regra.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun cupomDoServidorLigaDesligaVaiParaAJanelaEExcluiComConfirmacao() {
        val sessao = ServidorStub.cadastrarLoja(app)
        // The coupon is created through the API before the screen opens, so the list must show it
        // as it loads.
        runBlocking {
            RetrofitClient.api.criarCupom(
                "Bearer ${sessao.token}",
                CupomRequest("Inauguração", "BEMVINDO", "PERCENTUAL", 10.0, null, false, false, true, null, null, null, null),
            )
        }
        abrirTela()
        esperarTexto("Inauguração")
        // 10.0 with type PERCENTUAL is expected to appear as "10% de desconto".
        regra.onNodeWithText("10% de desconto", substring = true).assertExists()

        regra.onNodeWithText("Cupom ligado").assertIsOn().performClick()
        esperar { regra.onNodeWithText("Cupom ligado").assertIsOff() }
        regra.onNodeWithText("Mostrar na janela do cardápio").assertIsOff().performClick()
        esperar { regra.onNodeWithText("Mostrar na janela do cardápio").assertIsOn() }
        val doServidor = runBlocking { app.promocaoRepository.listarCupons(sessao.token).getOrThrow() }.single()
        // Both toggles must have reached the server: the coupon is inactive and shown in the
        // window.
        assertEquals(false to true, doServidor.ativo to doServidor.mostrarJanela)

        regra.onNodeWithContentDescription("Mais opções de Inauguração").performClick()
        // This first "Excluir" is the item in the coupon's menu; the second click, below, is the
        // dialog's confirm button.
        regra.onNodeWithText("Excluir").performClick()
        esperarTexto("Excluir o cupom “Inauguração”?")
        // onNodeWithText fails unless exactly one node matches, so only one "Excluir" may be on
        // screen here.
        regra.onNodeWithText("Excluir").performClick()
        esperarTexto("Você ainda não criou nenhum cupom")
        // After the delete, the repository must return an empty list.
        assertEquals(0, runBlocking { app.promocaoRepository.listarCupons(sessao.token).getOrThrow() }.size)
    }

    @Test
    fun videoEscolhidoEEnviadoPelaTelaLigaDesligaERemove() {
        val sessao = ServidorStub.cadastrarLoja(app)
        // Byte values wrap modulo 256; only the size of 300,000 bytes is checked, against
        // tamanhoBytes.
        val arquivo = File(app.cacheDir, "promo.mp4").apply { writeBytes(ByteArray(300_000) { it.toByte() }) }
        abrirTela()
        esperarTexto("Escolher vídeo da galeria")
        regra.onNodeWithText("Escolher vídeo da galeria").performClick()

        // The picker is another app: answer its request with the file, as the gallery would.
        cena.onActivity {
            val atividade = shadowOf(it)
            // The intent the screen started for a result; if nothing was started, this is null and
            // the test fails on .intent.
            val pedido = atividade.nextStartedActivityForResult
            assertEquals("video/*", pedido.intent.type)
            // Replies as the gallery would, with the file's URI in the data of the result Intent.
            atividade.receiveResult(pedido.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(arquivo)))
        }
        esperarTexto("promo.mp4")
        regra.onNodeWithText("Título da janela (opcional)").performTextInput("Promo de inverno")
        regra.onNodeWithText("Enviar").performClick()
        esperar { regra.onNodeWithText("Vídeo ligado").assertIsOn() }
        regra.onNodeWithText("Promo de inverno").assertExists()
        // The !! fails the test if the server has no video after the upload.
        val enviado = runBlocking { app.promocaoRepository.buscarVideo(sessao.token).getOrThrow() }!!
        assertEquals(300_000L, enviado.tamanhoBytes)

        regra.onNodeWithText("Vídeo ligado").performClick()
        esperar { regra.onNodeWithText("Vídeo ligado").assertIsOff() }
        // Switching the video off must be saved on the server, not only shown.
        assertEquals(false, runBlocking { app.promocaoRepository.buscarVideo(sessao.token).getOrThrow() }!!.ativo)

        regra.onNodeWithText("Remover vídeo").performClick()
        // Confirms the removal; after that the screen offers the gallery button again and the
        // server returns no video.
        regra.onNodeWithText("Remover").performClick()
        esperarTexto("Escolher vídeo da galeria")
        assertNull(runBlocking { app.promocaoRepository.buscarVideo(sessao.token).getOrThrow() })
    }
}
