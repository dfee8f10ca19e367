/*
 * Drives the coupon form screen under Robolectric against a stub server, inside a small NavHost
 * whose start destination is only a text, so leaving the form shows up as "lista de cupons". The
 * test opens the form with no coupon id and is refused twice: first for an empty keyword, then for
 * a day that does not exist. It then saves a valid coupon and reads it back through the repository
 * with the store's token. Last, it reopens the form with that coupon's id and checks that the
 * fields come back formatted for display.
 */
package com.belrinia.app.ui.promocoes

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.ui.navigation.Screen
import com.belrinia.app.ui.theme.BelriNiaTheme
import java.util.Calendar
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class CupomFormScreenTest {
    // Effects queued and run on the main thread, as in the app: the Toast after saving needs its
    // Looper. The tall screen keeps the whole form in view, with no scrolling.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val regra = createAndroidComposeRule<ComponentActivity>(StandardTestDispatcher())
    /**
     * Read on each use, and cast to the app class, so the test can reach its repository.
     */
    private val app: BelriNiaApp get() = ApplicationProvider.getApplicationContext()

    companion object {
        // Starts the stub server once, before every test in the class runs.
        @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar()
    }

    /**
     * Polls for up to 10 s until some node's text contains the given text as a substring.
     */
    private fun esperarTexto(texto: String) =
        regra.waitUntil(10_000) { regra.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Matches an editable node whose text contains the label; onNode fails if no node or more than
     * one node matches.
     */
    private fun campo(rotulo: String) = regra.onNode(hasSetTextAction() and hasText(rotulo, substring = true))

    private fun salvar() = regra.onNodeWithText("Salvar cupom").performClick()

    @Test
    fun recusaPalavraVaziaEDataRuimSalvaOCupomBomEAEdicaoOCarrega() {
        // The session's token is used later to read the saved coupon straight from the repository.
        val sessao = ServidorStub.cadastrarLoja(app)
        lateinit var nav: NavHostController
        regra.setContent {
            BelriNiaTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = "lista") {
                    composable("lista") { Text("lista de cupons") }
                    // cupomId is optional and defaults to null; with no id the screen opens as
                    // "Novo cupom", and with an id it opens as "Editar cupom".
                    composable(
                        Screen.CupomForm.route,
                        arguments = listOf(navArgument("cupomId") { type = NavType.StringType; nullable = true; defaultValue = null }),
                    ) { CupomFormScreen(app, it.arguments?.getString("cupomId"), nav) }
                }
            }
        }
        // The navigation call runs on the UI thread, through runOnUiThread.
        regra.runOnUiThread { nav.navigate(Screen.CupomForm.rota()) }
        esperarTexto("Novo cupom")
        campo("Título do cupom").performTextInput("Inauguração")
        // Typed with a decimal comma; the saved value is checked below as 12.5.
        campo("Desconto (%)").performTextInput("12,5")
        salvar()
        // The keyword is still empty here, so saving is refused with the 3 to 30 characters
        // message.
        esperarTexto("A palavra-chave precisa ter de 3 a 30 caracteres.")

        campo("Palavra-chave").performTextInput("BEM VINDO")
        // Digits only, day, month and year: 31022099 is 31/02/2099, a day that does not exist.
        campo("Válido até").performTextInput("31022099")
        salvar()
        esperarTexto("Data final inválida.")

        // Cleared first, because performTextInput adds to the text already in the field.
        campo("Válido até").performTextClearance()
        campo("Válido até").performTextInput("31122099")
        salvar()
        // A successful save leaves the form, and the list destination's text appears.
        esperarTexto("lista de cupons")
        val cupom = runBlocking { app.promocaoRepository.listarCupons(sessao.token).getOrThrow() }.single()
        // clear() zeroes every field, milliseconds included, before the date is set, so the
        // expected end is 23:59:59.000 of 31/12/2099 in the default time zone.
        val fimDoDia = Calendar.getInstance().apply { clear(); set(2099, Calendar.DECEMBER, 31, 23, 59, 59) }.timeInMillis
        assertEquals(listOf("Inauguração", "BEM VINDO", "PERCENTUAL", 12.5, fimDoDia),
            listOf(cupom.titulo, cupom.palavraChave, cupom.tipoDesconto, cupom.valorDesconto, cupom.fimEm))

        regra.runOnUiThread { nav.navigate(Screen.CupomForm.rota(cupom.id)) }
        esperarTexto("Editar cupom")
        campo("Palavra-chave").assert(hasText("BEM VINDO"))
        campo("Desconto (%)").assert(hasText("12,5"))
        // The stored end date comes back shown as dd/MM/yyyy.
        campo("Válido até").assert(hasText("31/12/2099"))
    }
}
