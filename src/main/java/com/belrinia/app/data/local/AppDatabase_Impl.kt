package com.belrinia.app.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import com.belrinia.app.data.local.dao.ChatDao
import com.belrinia.app.data.local.dao.ChatDao_Impl
import com.belrinia.app.data.local.dao.ClienteDao
import com.belrinia.app.data.local.dao.ClienteDao_Impl
import com.belrinia.app.data.local.dao.PedidoDao
import com.belrinia.app.data.local.dao.PedidoDao_Impl
import com.belrinia.app.data.local.dao.ProdutoDao
import com.belrinia.app.data.local.dao.ProdutoDao_Impl
import com.belrinia.app.data.local.dao.VendedorDao
import com.belrinia.app.data.local.dao.VendedorDao_Impl
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _vendedorDao: Lazy<VendedorDao> = lazy {
    VendedorDao_Impl(this)
  }

  private val _produtoDao: Lazy<ProdutoDao> = lazy {
    ProdutoDao_Impl(this)
  }

  private val _clienteDao: Lazy<ClienteDao> = lazy {
    ClienteDao_Impl(this)
  }

  private val _pedidoDao: Lazy<PedidoDao> = lazy {
    PedidoDao_Impl(this)
  }

  private val _chatDao: Lazy<ChatDao> = lazy {
    ChatDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "f05566d284c05a284754cb190bf1a1bd", "b48706ff7e8418df32348077f9cd4d86") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vendedor` (`id` TEXT NOT NULL, `nomeEmpresa` TEXT NOT NULL, `slug` TEXT NOT NULL, `email` TEXT NOT NULL, `telefone` TEXT NOT NULL, `chavePix` TEXT, `tipoNegocio` TEXT NOT NULL, `dataCadastro` INTEGER NOT NULL, `trialExpiraEm` INTEGER NOT NULL, `assinaturaAtiva` INTEGER NOT NULL, `tokenSessao` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `produto` (`id` TEXT NOT NULL, `vendedorId` TEXT NOT NULL, `nome` TEXT NOT NULL, `descricao` TEXT NOT NULL, `preco` REAL NOT NULL, `categoria` TEXT NOT NULL, `imagemUrl` TEXT, `disponivel` INTEGER NOT NULL, `sincronizado` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cliente` (`id` TEXT NOT NULL, `vendedorId` TEXT NOT NULL, `nome` TEXT NOT NULL, `telefone` TEXT NOT NULL, `endereco` TEXT, `observacoes` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pedido` (`id` TEXT NOT NULL, `vendedorId` TEXT NOT NULL, `clienteNome` TEXT NOT NULL, `clienteTelefone` TEXT NOT NULL, `enderecoEntrega` TEXT, `itensJson` TEXT NOT NULL, `formaPagamento` TEXT NOT NULL, `status` TEXT NOT NULL, `criadoEm` INTEGER NOT NULL, `total` REAL NOT NULL, `latitude` REAL, `longitude` REAL, `precisaoM` REAL, `localizacaoEm` INTEGER, `subtotal` REAL, `desconto` REAL NOT NULL DEFAULT 0, `cupomTitulo` TEXT, `cashbackUsado` REAL NOT NULL DEFAULT 0, `cashbackGanho` REAL NOT NULL DEFAULT 0, `cashbackCreditado` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `mensagem_chat` (`id` TEXT NOT NULL, `pedidoId` TEXT NOT NULL, `remetente` TEXT NOT NULL, `texto` TEXT NOT NULL, `enviadoEm` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f05566d284c05a284754cb190bf1a1bd')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `vendedor`")
        connection.execSQL("DROP TABLE IF EXISTS `produto`")
        connection.execSQL("DROP TABLE IF EXISTS `cliente`")
        connection.execSQL("DROP TABLE IF EXISTS `pedido`")
        connection.execSQL("DROP TABLE IF EXISTS `mensagem_chat`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsVendedor: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVendedor.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVendedor.put("nomeEmpresa", TableInfo.Column("nomeEmpresa", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVendedor.put("slug", TableInfo.Column("slug", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVendedor.put("email", TableInfo.Column("email", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVendedor.put("telefone", TableInfo.Column("telefone", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVendedor.put("chavePix", TableInfo.Column("chavePix", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVendedor.put("tipoNegocio", TableInfo.Column("tipoNegocio", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsVendedor.put("dataCadastro", TableInfo.Column("dataCadastro", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVendedor.put("trialExpiraEm", TableInfo.Column("trialExpiraEm", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVendedor.put("assinaturaAtiva", TableInfo.Column("assinaturaAtiva", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVendedor.put("tokenSessao", TableInfo.Column("tokenSessao", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVendedor: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVendedor: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVendedor: TableInfo = TableInfo("vendedor", _columnsVendedor, _foreignKeysVendedor,
            _indicesVendedor)
        val _existingVendedor: TableInfo = read(connection, "vendedor")
        if (!_infoVendedor.equals(_existingVendedor)) {
          return ValidationResult(false, """
              |vendedor(com.belrinia.app.data.local.entity.VendedorEntity).
              | Expected:
              |""".trimMargin() + _infoVendedor + """
              |
              | Found:
              |""".trimMargin() + _existingVendedor)
        }
        val _columnsProduto: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsProduto.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProduto.put("vendedorId", TableInfo.Column("vendedorId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProduto.put("nome", TableInfo.Column("nome", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProduto.put("descricao", TableInfo.Column("descricao", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProduto.put("preco", TableInfo.Column("preco", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProduto.put("categoria", TableInfo.Column("categoria", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProduto.put("imagemUrl", TableInfo.Column("imagemUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProduto.put("disponivel", TableInfo.Column("disponivel", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProduto.put("sincronizado", TableInfo.Column("sincronizado", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProduto: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProduto: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoProduto: TableInfo = TableInfo("produto", _columnsProduto, _foreignKeysProduto,
            _indicesProduto)
        val _existingProduto: TableInfo = read(connection, "produto")
        if (!_infoProduto.equals(_existingProduto)) {
          return ValidationResult(false, """
              |produto(com.belrinia.app.data.local.entity.ProdutoEntity).
              | Expected:
              |""".trimMargin() + _infoProduto + """
              |
              | Found:
              |""".trimMargin() + _existingProduto)
        }
        val _columnsCliente: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCliente.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCliente.put("vendedorId", TableInfo.Column("vendedorId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCliente.put("nome", TableInfo.Column("nome", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCliente.put("telefone", TableInfo.Column("telefone", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCliente.put("endereco", TableInfo.Column("endereco", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCliente.put("observacoes", TableInfo.Column("observacoes", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCliente: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCliente: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCliente: TableInfo = TableInfo("cliente", _columnsCliente, _foreignKeysCliente,
            _indicesCliente)
        val _existingCliente: TableInfo = read(connection, "cliente")
        if (!_infoCliente.equals(_existingCliente)) {
          return ValidationResult(false, """
              |cliente(com.belrinia.app.data.local.entity.ClienteEntity).
              | Expected:
              |""".trimMargin() + _infoCliente + """
              |
              | Found:
              |""".trimMargin() + _existingCliente)
        }
        val _columnsPedido: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPedido.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("vendedorId", TableInfo.Column("vendedorId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("clienteNome", TableInfo.Column("clienteNome", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("clienteTelefone", TableInfo.Column("clienteTelefone", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("enderecoEntrega", TableInfo.Column("enderecoEntrega", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("itensJson", TableInfo.Column("itensJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("formaPagamento", TableInfo.Column("formaPagamento", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("criadoEm", TableInfo.Column("criadoEm", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("total", TableInfo.Column("total", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("precisaoM", TableInfo.Column("precisaoM", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("localizacaoEm", TableInfo.Column("localizacaoEm", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("subtotal", TableInfo.Column("subtotal", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("desconto", TableInfo.Column("desconto", "REAL", true, 0, "0",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("cupomTitulo", TableInfo.Column("cupomTitulo", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("cashbackUsado", TableInfo.Column("cashbackUsado", "REAL", true, 0, "0",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("cashbackGanho", TableInfo.Column("cashbackGanho", "REAL", true, 0, "0",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPedido.put("cashbackCreditado", TableInfo.Column("cashbackCreditado", "INTEGER",
            true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPedido: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPedido: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPedido: TableInfo = TableInfo("pedido", _columnsPedido, _foreignKeysPedido,
            _indicesPedido)
        val _existingPedido: TableInfo = read(connection, "pedido")
        if (!_infoPedido.equals(_existingPedido)) {
          return ValidationResult(false, """
              |pedido(com.belrinia.app.data.local.entity.PedidoEntity).
              | Expected:
              |""".trimMargin() + _infoPedido + """
              |
              | Found:
              |""".trimMargin() + _existingPedido)
        }
        val _columnsMensagemChat: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsMensagemChat.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMensagemChat.put("pedidoId", TableInfo.Column("pedidoId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMensagemChat.put("remetente", TableInfo.Column("remetente", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMensagemChat.put("texto", TableInfo.Column("texto", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMensagemChat.put("enviadoEm", TableInfo.Column("enviadoEm", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMensagemChat: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMensagemChat: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMensagemChat: TableInfo = TableInfo("mensagem_chat", _columnsMensagemChat,
            _foreignKeysMensagemChat, _indicesMensagemChat)
        val _existingMensagemChat: TableInfo = read(connection, "mensagem_chat")
        if (!_infoMensagemChat.equals(_existingMensagemChat)) {
          return ValidationResult(false, """
              |mensagem_chat(com.belrinia.app.data.local.entity.MensagemChatEntity).
              | Expected:
              |""".trimMargin() + _infoMensagemChat + """
              |
              | Found:
              |""".trimMargin() + _existingMensagemChat)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "vendedor", "produto",
        "cliente", "pedido", "mensagem_chat")
  }

  public override fun clearAllTables() {
    super.performClear(false, "vendedor", "produto", "cliente", "pedido", "mensagem_chat")
  }

  protected override
      fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(VendedorDao::class, VendedorDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ProdutoDao::class, ProdutoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ClienteDao::class, ClienteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PedidoDao::class, PedidoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChatDao::class, ChatDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun vendedorDao(): VendedorDao = _vendedorDao.value

  public override fun produtoDao(): ProdutoDao = _produtoDao.value

  public override fun clienteDao(): ClienteDao = _clienteDao.value

  public override fun pedidoDao(): PedidoDao = _pedidoDao.value

  public override fun chatDao(): ChatDao = _chatDao.value
}
