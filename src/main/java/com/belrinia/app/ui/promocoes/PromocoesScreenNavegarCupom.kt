package com.belrinia.app.ui.promocoes

import androidx.navigation.NavHostController
import com.belrinia.app.data.remote.dto.CupomDto
import com.belrinia.app.ui.navigation.Screen

/**
 * Ação que abre o formulário de edição do cupom.
 */
internal class PromocoesScreenNavegarCupom(
    private val navController: NavHostController,
    private val cupom: CupomDto,
) : () -> Unit {
    override fun invoke() {
        // Opens the edit form for this coupon by its id, using the route that Screen.CupomForm
        // builds.
        navController.navigate(Screen.CupomForm.rota(cupom.id))
    }
}
