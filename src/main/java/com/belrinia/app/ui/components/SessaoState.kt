package com.belrinia.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.belrinia.app.BelriNiaApp
import com.belrinia.app.util.SessaoAtual

/** Observa a `SessaoAtual` do gerenciador de sessão. Emite null enquanto carrega pela 1ª vez. */
@Composable
fun rememberSessaoAtual(app: BelriNiaApp): State<SessaoAtual?> {
    // Holds null until the flow's first emission, so a null here may just mean nothing has been
    // read yet.
    return app.sessaoManager.sessaoFlow.collectAsState(initial = null)
}

/** Loading simples mostrado enquanto a sessão ainda não foi carregada. */
@Composable
fun CarregandoSessao() {
    // Fills the available space so the spinner stays centered.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
