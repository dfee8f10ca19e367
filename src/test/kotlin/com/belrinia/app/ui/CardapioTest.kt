/*
 * Tests the menu-link screen for a freshly registered store. The link expected on screen comes
 * from linkDoCardapio with the store's slug. Tapping Compartilhar must start a chooser whose
 * wrapped intent carries the share text with that link. Tapping Gerar QR Code must open a dialog
 * holding an image described as the QR code of the same link.
 */
package com.belrinia.app.ui

import android.content.Intent
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.teste.ServidorStub
import com.belrinia.app.teste.abrirApp
import com.belrinia.app.teste.esperar
import com.belrinia.app.util.linkDoCardapio
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** Job 11: o link do cardápio, compartilhar e o QR Code do link. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class CardapioTest {

    @get:Rule val tela = createEmptyComposeRule(effectContext = StandardTestDispatcher())
    private val app: BelriNiaApp = ApplicationProvider.getApplicationContext()

    companion object {
        @BeforeClass @JvmStatic fun servidor() = ServidorStub.iniciar()
    }

    @Test
    fun linkDaLojaCompartilhaEMostraOQrCode() {
        val sessao = ServidorStub.cadastrarLoja(app)
        // The expected link comes from the same function the app uses, so the test follows any
        // change to its format.
        val link = linkDoCardapio(sessao.slug)
        val cena = abrirApp()
        tela.esperar("Cardápio / Link")
        tela.onNodeWithText("Cardápio / Link").performClick()
        tela.esperar(link)

        tela.onNodeWithText("Compartilhar").performClick()
        // onActivity runs on the activity's thread. nextStartedActivity is the intent that the
        // click started.
        cena.onActivity {
            val escolha = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, escolha.action)
            // The chooser wraps the real send intent in EXTRA_INTENT. This typed
            // getParcelableExtra overload needs API 33 or later.
            val envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals("Confira nosso cardápio e faça seu pedido: $link", envio.getStringExtra(Intent.EXTRA_TEXT))
        }

        tela.onNodeWithText("Gerar QR Code").performClick()
        // The QR code must appear inside a dialog, and its content description must contain the
        // full link.
        tela.onNode(isDialog()).assertExists()
        tela.onNodeWithContentDescription("QR Code de $link").assertExists()
    }
}
