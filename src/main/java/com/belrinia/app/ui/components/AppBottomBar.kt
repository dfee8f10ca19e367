/*
 * Draws a fixed bottom navigation bar whose items come from the private abas list. Each item pairs
 * a label, an icon and a route. The current route is read as Compose state from the controller's
 * back stack, so the bar recomposes on every navigation and highlights the tab whose route matches
 * exactly. Tapping an unselected tab navigates to its route after popping back to Home.
 */
package com.belrinia.app.ui.components

import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.RestaurantMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState

import com.belrinia.app.ui.navigation.Screen

/**
 * Navegação inferior fixa — Início, Pedidos, Cardápio e Perfil — com ícone + rótulo
 * e o item ativo destacado.
 */
@Composable
fun AppBottomBar(navController: NavHostController) {

    // Observed as state, so any back-stack change recomposes the bar and the selection follows
    // back presses as well as taps.
    val entradaAtual by navController.currentBackStackEntryAsState()
    // This is null before the graph has a destination, and then no tab is highlighted. A route
    // that differs from every tab string, such as one carrying arguments, also leaves all tabs
    // unselected.
    val rotaAtual = entradaAtual?.destination?.route

    // Ao trocar de aba, o estado de cada aba é salvo e restaurado (o Início sempre abre a própria Home);
    // popUpTo(Home) limita a pilha de cada aba.
    NavigationBar(
        modifier = Modifier.height(72.dp),
        containerColor = MaterialTheme.colorScheme.surface,
        tonalElevation = 8.dp
    ) {
        abas.forEach { aba ->
            val selecionado = rotaAtual == aba.rota
            // Keyed on selection, controller and tab so the lambda is rebuilt when selection
            // flips; a stale lambda would keep the old selecionado value.
            val aoClicar = remember(selecionado, navController, aba) {
                {
                    // Tapping the active tab again does nothing, so it neither pushes a duplicate
                    // nor resets that tab's stack.
                    if (!selecionado) {
                        navController.navigate(aba.rota) {
                            popUpTo(Screen.Home.route) { saveState = true }
                            // Keeps a second copy of the destination from being pushed when that
                            // route is already on top.
                            launchSingleTop = true
                            // Home restores nothing: what the pop saved under it is the stack just left.
                            restoreState = aba.rota != Screen.Home.route
                        }
                    }
                }
            }
            NavigationBarItem(
                selected = selecionado,
                onClick = aoClicar,
                icon = { Icon(aba.icone, aba.rotulo) },
                label = { Text(aba.rotulo) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.primary,
                    selectedTextColor = MaterialTheme.colorScheme.primary,
                    indicatorColor = MaterialTheme.colorScheme.primaryContainer,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }
    }
}

/**
 * Order here is the order on screen. Routes must be distinct, since each tab is compared against
 * the current route and equal routes would all light up together.
 */
private val abas = listOf(
    AbaInferior("Início", Icons.Default.Home, Screen.Home.route),
    AbaInferior("Pedidos", Icons.AutoMirrored.Filled.ReceiptLong, Screen.Pedidos.route),
    AbaInferior("Cardápio", Icons.Default.RestaurantMenu, Screen.Produtos.route),
    AbaInferior("Perfil", Icons.Default.Person, Screen.Configuracoes.route)
)
