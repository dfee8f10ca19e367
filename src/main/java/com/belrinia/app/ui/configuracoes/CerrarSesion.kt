/*
 * Logs out through the auth repository, then navigates to the login route.
 */
package com.belrinia.app.ui.configuracoes

import androidx.navigation.NavHostController
import com.belrinia.app.BelriNiaApp
import com.belrinia.app.ui.navigation.Screen

/**
 * Encerra a sessão e volta ao Login.
 */
internal suspend fun cerrarSesion(app: BelriNiaApp, navController: NavHostController) {
    app.authRepository.logout()
    navController.navigate(Screen.Login.route) {
        // Popping up to 0 clears the entire back stack before login is shown.
        popUpTo(0)
        launchSingleTop = true
    }
}
