package com.belrinia.app.teste

import android.content.Intent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import com.belrinia.app.MainActivity

/** Abre o app como o usuário: a MainActivity, com a sessão que estiver guardada. */
fun abrirApp(intent: Intent? = null): ActivityScenario<MainActivity> =
    if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)

/** Espera [texto] aparecer na tela (o servidor responde de verdade, então há espera). */
fun ComposeTestRule.esperar(texto: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(texto, substring = substring).fetchSemanticsNodes().isNotEmpty() }
