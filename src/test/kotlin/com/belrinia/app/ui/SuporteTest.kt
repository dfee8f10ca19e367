/*
 * Checks the support chat from both sides of login under Robolectric: a seller buying a plan and a
 * visitor with no session. The first test goes from the Compre agora button to a plan and sends
 * the plan's prefilled message. It waits until the stub server lists that message, then posts a
 * support reply and expects it on screen. The second test clears the local session, writes to
 * support as a visitor and reads the history back by device id.
 */
package com.belrinia.app.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.teste.abrirApp
import com.belrinia.app.teste.esperar
import com.belrinia.app.util.Planos
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 6, 20 e 21: suporte do visitante, compra de um plano e o suporte do vendedor. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class SuporteTest {

    @get:Rule val tela = createEmptyComposeRule(effectContext = StandardTestDispatcher())
    private val app: BelriNiaApp = ApplicationProvider.getApplicationContext()

    companion object {
        @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar()
    }

    @Test
    fun escolherUmPlanoAbreOSuporteComAMensagemQueVaiAoServidorEARespostaChegaNaHora() {
        val sessao = ServidorStub.cadastrarLoja(app)
        // Uses the second plan in Planos.lista. Its name, duration text and initial message drive
        // the taps and checks below.
        val plano = Planos.lista[1]
        abrirApp()
        tela.esperar("Compre agora")
        tela.onNodeWithText("Compre agora").performClick()
        tela.esperar("Economize", substring = true)
        // The plan button's label joins the name and the duration text with a middle dot.
        tela.onNodeWithText("${plano.nome} · ${plano.descricaoDuracao()}").performClick()
        tela.esperar(plano.mensagemInicial())

        // The message box already holds the plan's initial message, so only Enviar is tapped.
        tela.onNodeWithContentDescription("Enviar").performClick()
        tela.waitUntil(20_000) {
            // Polls for up to 20 seconds until the seller's support history on the server contains
            // that exact message.
            runBlocking { RetrofitClient.api.listarMensagensSuporte("Bearer ${sessao.token}") }.body()!!.any { it.texto == plano.mensagemInicial() }
        }
        // The reply is addressed by this store's vendedorId, so it must show up in the chat that
        // is already open.
        ServidorStub.post("suporte/responder", """{"vendedorId": "${sessao.vendedorId}", "texto": "Chave Pix: loja@belrinia"}""")
        tela.esperar("Chave Pix: loja@belrinia")
    }

    @Test
    fun visitanteEscreveAoSuporteEOHistoricoVemPeloAparelho() {
        // Ending the local session makes the app start as a visitor, which is where the support
        // entry is expected.
        runBlocking { app.authRepository.encerrarSessaoLocal() }
        abrirApp()
        tela.esperar("Falar com o suporte")
        tela.onNodeWithText("Falar com o suporte").performClick()
        tela.esperar("Suporte BelriNia")
        tela.onNodeWithText("Empresa e telefone ou e-mail para contato").performTextInput("Pastelaria X, 11977776666")
        tela.onNodeWithText("Descreva seu problema...").performTextInput("Perdi meu acesso")
        tela.onNodeWithContentDescription("Enviar").performClick()
        tela.esperar("Perdi meu acesso")

        // The visitor history is looked up by the device id from sessaoManager, not by a token. It
        // must hold exactly the one message typed.
        val aparelho = runBlocking { app.sessaoManager.deviceId() }
        val historico = runBlocking { RetrofitClient.api.listarMensagensSuporteVisitante(aparelho) }.body()!!
        assertEquals(listOf("Perdi meu acesso"), historico.map { it.texto })
    }
}
