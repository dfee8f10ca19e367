/*
 * Defines the app's navigation destinations as a sealed hierarchy. Each object holds the route
 * pattern to register with the navigation graph. Screens that take arguments also have a rota
 * helper, which fills in the pattern's placeholders to build the concrete route to navigate to.
 */
package com.belrinia.app.ui.navigation

import android.net.Uri

sealed class Screen(val route: String) {
    data object Login          : Screen("login")
    data object BuscarEmail    : Screen("buscar_email")
    data object RedefinirSenha : Screen("redefinir_senha/{email}") {
        fun rota(email: String) = "redefinir_senha/$email"
    }
    data object Cadastro       : Screen("cadastro")
    data object EsqueciSenha   : Screen("esqueci_senha")
    data object Home           : Screen("home")
    data object Produtos       : Screen("produtos")
    data object Pedidos        : Screen("pedidos")
    data object Configuracoes  : Screen("configuracoes")
    data object SuporteVisitante : Screen("suporte_visitante")

    data object Cardapio       : Screen("cardapio")
    data object Cashback       : Screen("cashback")
    data object Suporte        : Screen("suporte")
    data object PedidoDetalhe  : Screen("pedido_detalhe/{pedidoId}") {
        fun rota(pedidoId: String) = "pedido_detalhe/$pedidoId"
    }
    data object ProdutoForm    : Screen("produto_form?produtoId={produtoId}&categoria={categoria}") {
        /**
         * Null or blank arguments are left out. For example, rota(categoria = "Bebidas") gives
         * "produto_form?categoria=Bebidas", and rota() gives a bare "produto_form" with no query
         * parameters.
         */
        fun rota(produtoId: String? = null, categoria: String? = null): String {
            val parametros = buildList {
                // Uri.encode escapes characters such as & and = so that a value cannot split the
                // query string.
                if (!produtoId.isNullOrBlank()) add("produtoId=${Uri.encode(produtoId)}")
                if (!categoria.isNullOrBlank()) add("categoria=${Uri.encode(categoria)}")
            }
            return if (parametros.isEmpty()) "produto_form" else "produto_form?${parametros.joinToString("&")}"
        }
    }
    data object Comprar        : Screen("comprar")
    data object Listas         : Screen("listas")
    data object Chat           : Screen("chat/{pedidoId}") {
        fun rota(pedidoId: String) = "chat/$pedidoId"
    }
    data object Promocoes      : Screen("promocoes")
    data object Clientes       : Screen("clientes")
    data object CupomForm      : Screen("cupom_form?cupomId={cupomId}") {
        /**
         * Follows the same rule with one argument: "x1" gives "cupom_form?cupomId=x1", while null
         * or blank gives "cupom_form".
         */
        fun rota(cupomId: String? = null): String {
            val parametros = cupomId
                ?.takeIf { it.isNotBlank() }
                ?.let { "?cupomId=${Uri.encode(it)}" }
                .orEmpty()
            return "cupom_form$parametros"
        }
    }

}
