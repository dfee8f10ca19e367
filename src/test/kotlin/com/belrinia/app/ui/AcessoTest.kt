/*
 * Tests an account whose free trial has ended. A store is registered while the stub server's clock
 * runs six days in the past. MainActivity then opens with that session and must show the
 * expired-trial banner with its buy button. Next, the test tries to create a list from the
 * Produtos screen and waits for the server's refusal to appear as text.
 */
package com.belrinia.app.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.teste.abrirApp
import com.belrinia.app.teste.esperar
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 24: passado o teste grátis sem assinatura, o banner muda e o servidor recusa edições. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h2000dp")
class AcessoTest {

    /**
     * The empty rule launches no activity. abrirApp opens MainActivity, and effects run on a
     * StandardTestDispatcher.
     */
    @get:Rule val tela = createEmptyComposeRule(effectContext = StandardTestDispatcher())
    private val app: BelriNiaApp = ApplicationProvider.getApplicationContext()

    companion object {
        @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar()
    }

    @Test
    fun depoisDoTesteGratisOBannerMudaEOServidorRecusaEdicoes() {
        // This must come before abrirApp, because the app opens with whatever session is stored.
        ServidorStub.cadastrarLojaDeSeisDiasAtras(app)
        abrirApp()
        tela.esperar("Seu teste grátis terminou")
        tela.onNodeWithText("Compre agora").assertExists()

        // More than one node can carry the text "Produtos", so the first one is clicked.
        tela.onAllNodesWithText("Produtos").onFirst().performClick()
        tela.esperar("⚙️ Listas")
        tela.onNodeWithText("⚙️ Listas").performClick()
        tela.esperar("Minhas listas")
        // The unmerged tree reaches text that is merged into its parent button.
        tela.onNodeWithText("Nova lista", useUnmergedTree = true).performClick()
        // The label alone could match a non-editable node. Requiring a set-text action picks the
        // input field.
        tela.onNode(hasText("Nome da lista") and hasSetTextAction()).performTextInput("Bebidas")
        tela.onNodeWithText("Criar").performClick()
        // The creation is refused by the server, not blocked on screen.
        tela.esperar("Seu teste grátis terminou. Assine um plano para continuar editando.")
    }
}
