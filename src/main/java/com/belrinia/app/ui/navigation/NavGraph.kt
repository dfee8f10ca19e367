/*
 * Builds the app's Compose navigation graph and controls which screen the user sees based on the
 * session kept by app.sessaoManager. Composition happens in a fixed order: a loading view is shown
 * until the start route is resolved. Only after that do the session-loss watcher, the external
 * destination handler and the NavHost come into composition. All three share navController, so
 * redirects and deep opens operate on the same back stack the NavHost renders.
 */
package com.belrinia.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.belrinia.app.BelriNiaApp
import com.belrinia.app.ui.auth.BuscarEmailScreen
import com.belrinia.app.ui.auth.CadastroScreen
import com.belrinia.app.ui.auth.EsqueciSenhaScreen
import com.belrinia.app.ui.auth.LoginScreen
import com.belrinia.app.ui.auth.RedefinirSenhaScreen
import com.belrinia.app.ui.auth.SuporteVisitanteScreen
import com.belrinia.app.ui.cardapio.CardapioScreen
import com.belrinia.app.ui.cashback.CashbackScreen
import com.belrinia.app.ui.chat.ChatScreen
import com.belrinia.app.ui.clientes.ClientesScreen
import com.belrinia.app.ui.components.CarregandoSessao
import com.belrinia.app.ui.components.HomeScreen
import com.belrinia.app.ui.comprar.ComprarScreen
import com.belrinia.app.ui.configuracoes.ConfiguracoesScreen
import com.belrinia.app.ui.pedidos.PedidoDetalheScreen
import com.belrinia.app.ui.pedidos.PedidosScreen
import com.belrinia.app.ui.produtos.ListasScreen
import com.belrinia.app.ui.produtos.ProdutoFormScreen
import com.belrinia.app.ui.produtos.ProdutosScreen
import com.belrinia.app.ui.promocoes.CupomFormScreen
import com.belrinia.app.ui.promocoes.PromocoesScreen
import com.belrinia.app.ui.suporte.SuporteScreen

/**
 * Routes that stay open after the session becomes null; any new authentication screen must be
 * added here or the session watcher will bounce it to Login.
 */
private val rotasSemLogin = setOf(
    Screen.Login.route,
    Screen.Cadastro.route,
    Screen.EsqueciSenha.route,
    Screen.BuscarEmail.route,
    Screen.RedefinirSenha.route,
    Screen.SuporteVisitante.route,
)

/**
 * destinoAbrir is an optional "tipo:id" string; aoAbrirDestino is invoked once it has been handled
 * or discarded, so the caller can clear it.
 */
@Composable
fun NavGraph(
    navController: NavHostController,
    app: BelriNiaApp,
    destinoAbrir: String? = null,
    aoAbrirDestino: () -> Unit = {}
) {
    // Escolhe a tela inicial conforme a sessão antes de montar o NavHost
    val rotaInicial = remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so it runs once while this composable stays in composition; setting
    // rotaInicial triggers the recomposition that passes the null check below.
    LaunchedEffect(Unit) {
        val sessao = app.sessaoManager.sessaoAtual()
        rotaInicial.value = if (sessao != null) Screen.Home.route else Screen.Login.route
    }
    val rota = rotaInicial.value
    // The early return keeps the later LaunchedEffects and the NavHost out of composition until
    // the start route is known, since startDestination is only read when the NavHost is first
    // built.
    if (rota == null) {
        CarregandoSessao()
        return
    }

    // Centraliza a queda de sessão: se a sessão ficar nula, volta para o Login,
    // a menos que já esteja em uma tela de autenticação.
    LaunchedEffect(Unit) {
        // collect never completes on its own, so this effect lives as long as NavGraph is
        // composed; a null current route (empty back stack) skips the redirect.
        app.sessaoManager.sessaoFlow.collect { atual ->
            val destAtual = navController.currentDestination?.route
            if (atual == null && destAtual != null && destAtual !in rotasSemLogin) {
                navController.navigate(Screen.Login.route) {
                    // popUpTo(0) clears the entire back stack, so Back from Login cannot return to
                    // a protected screen; launchSingleTop prevents stacking a second Login.
                    popUpTo(0)
                    launchSingleTop = true
                }
            }
        }
    }

    // Abre o destino pedido (formato "tipo:id") assim que houver sessão
    LaunchedEffect(destinoAbrir) {
        if (destinoAbrir != null) {
            // limit = 2 keeps any further colons inside the id: "chat:a:b" gives type "chat" and
            // id "a:b".
            val partes = destinoAbrir.split(":", limit = 2)
            val id = partes.getOrNull(1).orEmpty()
            // A value without a non-blank id, such as "suporte" alone, is consumed without
            // navigating.
            if (id.isBlank()) { aoAbrirDestino(); return@LaunchedEffect }
            // Without a session nothing is opened, but aoAbrirDestino still runs below, so the
            // destination is dropped rather than retried after login.
            val sessao = app.sessaoManager.sessaoAtual()
            if (sessao != null) {
                // Only "suporte" and "chat" are matched explicitly; any other type, e.g.
                // "pedido:42", opens Pedidos and then PedidoDetalhe.rota("42").
                if (partes[0] == "suporte") {
                    navController.navigate(Screen.Suporte.route) { launchSingleTop = true }
                } else {
                    // vai para Pedidos e empilha o detalhe ou o chat
                    navController.navigate(Screen.Pedidos.route) { launchSingleTop = true }
                    // Pushed on top of Pedidos so Back from the detail or chat lands on the order
                    // list.
                    navController.navigate(
                        if (partes[0] == "chat") Screen.Chat.rota(id) else Screen.PedidoDetalhe.rota(id)
                    )
                }
            }
            aoAbrirDestino()
        }
    }

    // startDestination is the route resolved above, either Home or Login.
    NavHost(navController = navController, startDestination = rota) {
        composable(Screen.Login.route) { LoginScreen(app, navController) }
        composable(Screen.Cadastro.route) { CadastroScreen(app, navController) }
        composable(Screen.EsqueciSenha.route) { EsqueciSenhaScreen(app, navController) }
        composable(Screen.BuscarEmail.route) { BuscarEmailScreen(app, navController) }
        composable(Screen.SuporteVisitante.route) { SuporteVisitanteScreen(app, navController) }
        // The email argument is required, and a missing value reaches the screen as an empty
        // string.
        composable(
            Screen.RedefinirSenha.route,
            arguments = listOf(navArgument("email") { type = NavType.StringType })
        ) { entry ->
            RedefinirSenhaScreen(app, entry.arguments?.getString("email").orEmpty(), navController)
        }
        composable(Screen.Home.route) { HomeScreen(app, navController) }
        composable(Screen.Produtos.route) { ProdutosScreen(app, navController) }
        // Both arguments default to null, and takeIf maps a blank value to null, so the form sees
        // absent and blank ids the same way.
        composable(
            Screen.ProdutoForm.route,
            arguments = listOf(
                navArgument("produtoId") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("categoria") { type = NavType.StringType; nullable = true; defaultValue = null }
            )
        ) { entry ->
            ProdutoFormScreen(
                app,
                entry.arguments?.getString("produtoId")?.takeIf { it.isNotBlank() },
                entry.arguments?.getString("categoria")?.takeIf { it.isNotBlank() },
                navController
            )
        }
        composable(Screen.Listas.route) { ListasScreen(app, navController) }
        composable(Screen.Promocoes.route) { PromocoesScreen(app, navController) }
        // cupomId follows the same rule: a blank or missing id arrives as null.
        composable(
            Screen.CupomForm.route,
            arguments = listOf(navArgument("cupomId") { type = NavType.StringType; nullable = true; defaultValue = null })
        ) { entry ->
            CupomFormScreen(app, entry.arguments?.getString("cupomId")?.takeIf { it.isNotBlank() }, navController)
        }
        composable(Screen.Cashback.route) { CashbackScreen(app, navController) }
        composable(Screen.Clientes.route) { ClientesScreen(app, navController) }
        composable(Screen.Cardapio.route) { CardapioScreen(app, navController) }
        composable(Screen.Pedidos.route) { PedidosScreen(app, navController) }
        // Both PedidoDetalhe and Chat read the "pedidoId" argument that the deep-open handler
        // fills via rota(id).
        composable(
            Screen.PedidoDetalhe.route,
            arguments = listOf(navArgument("pedidoId") { type = NavType.StringType })
        ) { entry ->
            PedidoDetalheScreen(app, entry.arguments?.getString("pedidoId").orEmpty(), navController)
        }
        // ChatScreen is given no navController, unlike the other destinations.
        composable(
            Screen.Chat.route,
            arguments = listOf(navArgument("pedidoId") { type = NavType.StringType })
        ) { entry ->
            ChatScreen(app, entry.arguments?.getString("pedidoId").orEmpty())
        }
        composable(Screen.Configuracoes.route) { ConfiguracoesScreen(app, navController) }
        composable(Screen.Comprar.route) { ComprarScreen(app, navController) }
        composable(Screen.Suporte.route) { SuporteScreen(app, navController) }
    }
}
