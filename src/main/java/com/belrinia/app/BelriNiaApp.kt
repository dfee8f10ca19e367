/*
 * Builds the app's shared objects once, when the process starts. It opens the local database,
 * takes the Retrofit services and creates the session manager, then passes the matching DAOs, API
 * clients and session to each repository. Other code reads these objects through read-only
 * lateinit properties that are assigned only in onCreate, so reading one before onCreate throws.
 * It also registers a session-expiry callback on RetrofitClient that clears the local session in
 * the background.
 */
package com.belrinia.app

import android.app.Application
import com.belrinia.app.data.local.AppDatabase
import com.belrinia.app.data.remote.RetrofitClient
import com.belrinia.app.data.repository.AuthRepository
import com.belrinia.app.data.repository.CardapioRepository
import com.belrinia.app.data.repository.CashbackRepository
import com.belrinia.app.data.repository.CategoriaRepository
import com.belrinia.app.data.repository.ChatRepository
import com.belrinia.app.data.repository.ClienteRepository
import com.belrinia.app.data.repository.PedidoRepository
import com.belrinia.app.data.repository.ProdutoRepository
import com.belrinia.app.data.repository.PromocaoRepository
import com.belrinia.app.data.repository.SuporteRepository
import com.belrinia.app.util.SessaoManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BelriNiaApp : Application() {

    lateinit var authRepository:     AuthRepository
        private set
    lateinit var produtoRepository:  ProdutoRepository
        private set
    lateinit var categoriaRepository: CategoriaRepository
        private set
    lateinit var promocaoRepository: PromocaoRepository
        private set
    lateinit var cashbackRepository: CashbackRepository
        private set
    lateinit var clienteRepository:  ClienteRepository
        private set
    lateinit var cardapioRepository: CardapioRepository
        private set

    /**
     * Created before the repositories because AuthRepository receives it and the expiry callback
     * reads its current token.
     */
    lateinit var sessaoManager: SessaoManager
        private set

    lateinit var pedidoRepository: PedidoRepository
        private set
    lateinit var chatRepository:   ChatRepository
        private set
    lateinit var suporteRepository: SuporteRepository
        private set

    // Escopo do app para tarefas que não dependem de uma activity
    private val escopoApp = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()

        val db       = AppDatabase.getInstance(this)
        val api      = RetrofitClient.api
        // A second Retrofit service, handed only to PromocaoRepository alongside the regular one.
        val uploadApi = RetrofitClient.apiUploadLongo

        sessaoManager = SessaoManager(this)

        authRepository      = AuthRepository(api, db.vendedorDao(), sessaoManager)
        produtoRepository   = ProdutoRepository(db.produtoDao(), api)
        // Gets the same product DAO that ProdutoRepository uses, so both repositories share one
        // product DAO.
        categoriaRepository = CategoriaRepository(api, db.produtoDao())
        promocaoRepository  = PromocaoRepository(api, uploadApi)
        cashbackRepository  = CashbackRepository(api)
        clienteRepository   = ClienteRepository(db.clienteDao(), api)
        cardapioRepository  = CardapioRepository(api)
        pedidoRepository    = PedidoRepository(db.pedidoDao(), api)
        chatRepository      = ChatRepository(db.chatDao(), api)
        suporteRepository   = SuporteRepository(api)

        // Quando a sessão expira, encerra a sessão local só se o token que
        // falhou ainda for o token atual; um login mais novo é preservado.
        RetrofitClient.aoSessaoExpirar = { tokenUsado ->
            escopoApp.launch {
                // Example: a request sent with token A fails after the user has logged in again
                // and now holds token B. Since A is not B, the newer session is kept.
                if (sessaoManager.tokenAtual() == tokenUsado) {
                    // Runs on the IO dispatcher inside the supervised app scope, so a failure here
                    // does not cancel other jobs in that scope.
                    authRepository.encerrarSessaoLocal()
                }
            }
        }
    }
}
