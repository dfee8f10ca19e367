/*
 * Tests the first screens reached from MainActivity: login with no session, registration with a
 * free trial, login with a wrong and then a right password, finding the e-mail by company name,
 * and resetting the password with a code. Before every test, the local session is cleared without
 * calling the server, so the app opens at login. Stores created in the server during earlier tests
 * stay there. Each test therefore uses a fresh e-mail or its own store from
 * ServidorStub.cadastrarLoja. The reset code is taken from the server's own log.
 */
package com.belrinia.app.ui

import android.app.NotificationManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.teste.abrirApp
import com.belrinia.app.teste.esperar
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 1 a 5: início, cadastro, login, e-mail esquecido e nova senha, a partir da MainActivity. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class InicioTest {

    @get:Rule val tela = createEmptyComposeRule(effectContext = StandardTestDispatcher())
    private val app: BelriNiaApp = ApplicationProvider.getApplicationContext()

    companion object {
        @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar()
    }

    /**
     * Only the local session is cleared here. The server keeps every account.
     */
    @Before
    fun semSessao() = runBlocking { app.authRepository.encerrarSessaoLocal() }

    @Test
    fun semSessaoAbreNoLoginComOsCanaisDeAviso() {
        abrirApp()
        tela.esperar("Entrar")
        val canais = app.getSystemService(NotificationManager::class.java)!!
        // Each of the four channel ids must exist after launch. The assertion message is the id
        // itself.
        listOf("pedidos", "mensagens", "suporte", "servico").forEach { assertNotNull(it, canais.getNotificationChannel(it)) }
    }

    @Test
    fun cadastroComTesteGratisRecusaCampoVazioELevaAHome() {
        abrirApp()
        tela.esperar("Criar conta com teste grátis")
        tela.onNodeWithText("Criar conta com teste grátis").performClick()
        tela.esperar("Tipo de negócio")
        // Several nodes can show this text. Requiring a click action picks the button.
        tela.onNode(hasText("Criar conta") and hasClickAction()).performClick()
        // Submitting the empty form must produce this message.
        tela.esperar("Preencha todos os campos")

        tela.onNodeWithText("Nome da empresa").performTextInput("Pastelaria Nova")
        // nanoTime makes the e-mail unique, because the server keeps accounts from earlier runs in
        // the same JVM.
        tela.onNodeWithText("E-mail").performTextInput("pastel${System.nanoTime()}@teste.com")
        tela.onNodeWithText("Senha").performTextInput("segredo1")
        tela.onNodeWithText("Telefone").performTextInput("11955554444")
        tela.onNodeWithText("Restaurante").performClick()
        tela.onNode(hasText("Criar conta") and hasClickAction()).performClick()
        // A store registered a moment ago shows 5 days left in the banner.
        tela.esperar("Faltam 5 dias de teste grátis")
        assertEquals("Pastelaria Nova", runBlocking { app.sessaoManager.sessaoAtual()!!.nomeLoja })
    }

    @Test
    fun loginComSenhaErradaMostraOErroDoServidorEComACertaEntra() {
        val sessao = ServidorStub.cadastrarLoja(app)
        // Logging out after registering leaves the account on the server and opens the app at
        // login.
        runBlocking { app.authRepository.logout() }
        abrirApp()
        tela.esperar("Entrar")
        tela.onNodeWithText("E-mail").performTextInput(ServidorStub.emailDe(sessao.nomeLoja))
        tela.onNodeWithText("Senha").performTextInput("errada")
        tela.onNodeWithText("Entrar").performClick()
        tela.esperar("E-mail ou senha incorretos.")

        // Replacement swaps out "errada". Typing would append to it.
        tela.onNodeWithText("Senha").performTextReplacement("segredo1")
        tela.onNodeWithText("Entrar").performClick()
        tela.esperar("Acesso rápido")
        assertEquals(sessao.slug, runBlocking { app.sessaoManager.sessaoAtual()!!.slug })
    }

    @Test
    fun buscaOEmailPelaEmpresaERedefineASenhaComOCodigo() {
        val sessao = ServidorStub.cadastrarLoja(app)
        val email = ServidorStub.emailDe(sessao.nomeLoja)
        runBlocking { app.authRepository.logout() }
        abrirApp()
        tela.esperar("Não lembro meu e-mail")
        tela.onNodeWithText("Não lembro meu e-mail").performClick()
        tela.esperar("Nome da empresa")
        tela.onNodeWithText("Nome da empresa").performTextInput(sessao.nomeLoja)
        tela.onNodeWithText("Buscar").performClick()
        // The screen lists each e-mail found, prefixed with "• ".
        tela.esperar("• $email")
        tela.onNodeWithText("Quero redefinir a senha").performClick()
        tela.esperar("Enviar código")

        tela.onNodeWithText("E-mail").performTextInput(email)
        tela.onNodeWithText("Enviar código").performClick()
        tela.esperar("Digite o código enviado para $email.")
        // The reset code appears only in the server log. The last matching line is used, and the
        // code is the text after its final ": ".
        val codigo = ServidorStub.log().last { it.startsWith("codigo de redefinicao para $email") }.substringAfterLast(": ")
        tela.onNodeWithText("Código").performTextInput(codigo)
        // "Nova senha" may label more than one node. The set-text action picks the input field.
        tela.onNode(hasText("Nova senha") and hasSetTextAction()).performTextInput("novasenha2")
        tela.onNodeWithText("Redefinir senha").performClick()
        // A successful reset returns to the login screen.
        tela.esperar("Entrar")
        // The repository login proves the server now accepts the new password.
        assertTrue(runBlocking { app.authRepository.login(email, "novasenha2") }.isSuccess)
    }
}
