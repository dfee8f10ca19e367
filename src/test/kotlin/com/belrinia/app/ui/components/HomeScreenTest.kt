/*
 * Renders the home screen on its own inside a NavHost and checks what a newly registered store
 * sees. A support reply is posted before composition so that the shortcut carries an unread badge.
 * The Cashback shortcut must navigate to its route. A separate test checks how diasRestantesTrial
 * turns an end time into whole days.
 */
package com.belrinia.app.ui.components

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.navigation.compose.*
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.ui.navigation.Screen
import com.belrinia.app.ui.theme.BelriNiaTheme
import com.belrinia.app.util.diasRestantesTrial
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1400dp")
class HomeScreenTest {
    @get:Rule val regra = createAndroidComposeRule<ComponentActivity>()
    private val app: BelriNiaApp get() = ApplicationProvider.getApplicationContext()
    companion object { @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar() }

    private fun esperar(texto: String) =
        regra.waitUntil(10_000) { regra.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty() }

    @Test fun depoisDoCadastroMostraTesteGratisAtalhosESeloDoSuporte() {
        val sessao = ServidorStub.cadastrarLoja(app)
        // O suporte responde: uma mensagem não lida para o selo do atalho.
        val resposta = """{"vendedorId":"${sessao.vendedorId}","texto":"Olá!"}""".toRequestBody("application/json".toMediaType())
        // A plain OkHttp call to the stub's reply endpoint; the status must be 201 before the
        // screen is composed.
        OkHttpClient().newCall(Request.Builder().url(RetrofitClient.baseUrl + "suporte/responder").post(resposta).build())
            .execute().use { assertEquals(201, it.code) }
        regra.setContent { BelriNiaTheme { val nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Home.route) {
                composable(Screen.Home.route) { HomeScreen(app, nav) }
                // Placeholder destination, so the Cashback shortcut has a route to navigate to and
                // the test can see that it arrived.
                composable(Screen.Cashback.route) { Text("tela cashback") } } } }

        // A store that has just registered is expected to start with five trial days.
        esperar("Faltam 5 dias de teste grátis")
        regra.onNodeWithText(sessao.nomeLoja, substring = true).assertExists()
        regra.onNodeWithText("Compre agora").assertExists()
        regra.onNodeWithText("Perfil").assertExists()
        // The 1 is the badge for the single unread support reply posted above.
        esperar("1")
        regra.onNodeWithText("Cashback").performClick()
        regra.onNodeWithText("tela cashback").assertExists()
    }

    @Test fun diasRestantesContamODiaComecado() {
        val agora = System.currentTimeMillis()
        val dia = 24L * 60 * 60 * 1000
        // A few milliseconds pass after agora, so slightly under five days remain, and that still
        // counts as 5.
        assertEquals(5, diasRestantesTrial(agora + 5 * dia))
        // A started day counts as whole: one day and one minute gives 2, one minute alone gives 1,
        // and a time in the past gives 0.
        assertEquals(2, diasRestantesTrial(agora + dia + 60_000))
        assertEquals(1, diasRestantesTrial(agora + 60_000))
        assertEquals(0, diasRestantesTrial(agora - dia))
    }
}
