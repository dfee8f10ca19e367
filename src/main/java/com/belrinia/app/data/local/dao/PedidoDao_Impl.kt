/*
 * Maps rows of the `pedido` SQLite table to and from PedidoEntity through Room's connection API,
 * implementing PedidoDao. Writes go through performSuspending in a writable transaction. salvar
 * uses a shared insert adapter whose column list and bind indexes must stay in step, while the
 * three UPDATE methods bind their own arguments. Reads either run once inside performSuspending or
 * are wrapped by createFlow, which reruns the query whenever Room reports that `pedido` changed,
 * so a write made through this class makes the observing flows query again. Each read prepares a
 * statement, resolves column indexes by name, steps through the rows building entities, and closes
 * the statement in finally. One Converters instance is shared by the insert adapter and all
 * readers for the cashbackCreditado column.
 */
package com.belrinia.app.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.belrinia.app.data.local.entity.Converters
import com.belrinia.app.data.local.entity.PedidoEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Takes the RoomDatabase whose connections every method borrows. The annotation only silences
 * Kotlin warnings about unchecked casts, local variable naming and redundant projections.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
class PedidoDao_Impl(
  __db: RoomDatabase,
) : PedidoDao {
  /**
   * Every method hands this to performSuspending or createFlow, which lends a connection for the
   * lambda's duration. It is assigned in init from the constructor parameter of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Created here rather than supplied from outside, which matches getRequiredConverters returning
   * an empty list. fromBoolean is used when writing cashbackCreditado and toBoolean when reading
   * it, so the two must be inverses for a saved order to read back unchanged.
   */
  private val __converters: Converters = Converters()

  /**
   * Built once in init and reused by every salvar call. It pairs the INSERT text from createQuery
   * with the bind step below.
   */
  private val __insertAdapterOfPedidoEntity: EntityInsertAdapter<PedidoEntity>
  /**
   * Property initializers and this block run in textual order, so __converters is already set when
   * the adapter object that captures it is created here.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfPedidoEntity = object : EntityInsertAdapter<PedidoEntity>() {
      // There are twenty columns and twenty placeholders, and each column's position here is the
      // index bind uses. For example, `status` is the eighth name, so bind writes it to index 8.
      // Adding a column means adding a name, a `?` and a bind call at the matching index. With OR
      // REPLACE, a row that clashes on a unique or primary key is deleted and the new one
      // inserted, so the stored row takes all twenty values from the entity instead of merging
      // them.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `pedido` (`id`,`vendedorId`,`clienteNome`,`clienteTelefone`,`enderecoEntrega`,`itensJson`,`formaPagamento`,`status`,`criadoEm`,`total`,`latitude`,`longitude`,`precisaoM`,`localizacaoEm`,`subtotal`,`desconto`,`cupomTitulo`,`cashbackUsado`,`cashbackGanho`,`cashbackCreditado`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Indexes are 1-based, as in SQLite. Non-null fields bind directly. The nullable ones
      // (enderecoEntrega, latitude, longitude, precisaoM, localizacaoEm, subtotal, cupomTitulo)
      // are first copied to a local, so the null check and the bind see the same value, and bind
      // NULL when absent.
      protected override fun bind(statement: SQLiteStatement, entity: PedidoEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.vendedorId)
        statement.bindText(3, entity.clienteNome)
        statement.bindText(4, entity.clienteTelefone)
        val _tmpEnderecoEntrega: String? = entity.enderecoEntrega
        if (_tmpEnderecoEntrega == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEnderecoEntrega)
        }
        statement.bindText(6, entity.itensJson)
        statement.bindText(7, entity.formaPagamento)
        statement.bindText(8, entity.status)
        // criadoEm is stored as an integer. observarPedidos sorts on this column, so its values
        // decide the order of that list.
        statement.bindLong(9, entity.criadoEm)
        statement.bindDouble(10, entity.total)
        val _tmpLatitude: Double? = entity.latitude
        if (_tmpLatitude == null) {
          statement.bindNull(11)
        } else {
          statement.bindDouble(11, _tmpLatitude)
        }
        val _tmpLongitude: Double? = entity.longitude
        if (_tmpLongitude == null) {
          statement.bindNull(12)
        } else {
          statement.bindDouble(12, _tmpLongitude)
        }
        val _tmpPrecisaoM: Double? = entity.precisaoM
        if (_tmpPrecisaoM == null) {
          statement.bindNull(13)
        } else {
          statement.bindDouble(13, _tmpPrecisaoM)
        }
        val _tmpLocalizacaoEm: Long? = entity.localizacaoEm
        if (_tmpLocalizacaoEm == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpLocalizacaoEm)
        }
        // subtotal may be stored as NULL, while desconto and the two cashback amounts at indexes
        // 16, 18 and 19 are always written as numbers.
        val _tmpSubtotal: Double? = entity.subtotal
        if (_tmpSubtotal == null) {
          statement.bindNull(15)
        } else {
          statement.bindDouble(15, _tmpSubtotal)
        }
        statement.bindDouble(16, entity.desconto)
        val _tmpCupomTitulo: String? = entity.cupomTitulo
        if (_tmpCupomTitulo == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpCupomTitulo)
        }
        statement.bindDouble(18, entity.cashbackUsado)
        statement.bindDouble(19, entity.cashbackGanho)
        // The Boolean goes through the shared converter and is widened to Long because SQLite has
        // no boolean type. Readers reverse this with getLong, toInt and toBoolean.
        statement.bindLong(20, __converters.fromBoolean(entity.cashbackCreditado).toLong())
      }
    }
  }

  /**
   * The arguments are read-only false and in-transaction true, so the insert runs on a writer
   * connection inside a transaction. After it commits, Room marks `pedido` changed, which makes
   * the observarPedidos and observarPorId flows query again.
   */
  public override suspend fun salvar(pedido: PedidoEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfPedidoEntity.insert(_connection, pedido)
  }

  /**
   * Returns a Flow whose lambda runs when collected and again each time Room marks `pedido` as
   * changed. Each emission is a fresh list holding every order of the given vendedorId, or an
   * empty list when there is none.
   */
  public override fun observarPedidos(vendedorId: String): Flow<List<PedidoEntity>> {
    // DESC puts the largest criadoEm first. For example, rows with 300, 100 and 200 come out as
    // 300, 200, 100. Rows with equal criadoEm have no defined order relative to each other.
    val _sql: String = "SELECT * FROM pedido WHERE vendedorId = ? ORDER BY criadoEm DESC"
    // false means the query is not wrapped in a transaction. The array names the only table whose
    // changes trigger a rerun, so a query that later joins another table must list that table here
    // too.
    return createFlow(__db, false, arrayOf("pedido")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // There is only one placeholder, so the index stays at 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, vendedorId)
        // SELECT * returns columns in table order, which this code does not rely on. Each index is
        // looked up by name, and the lookup throws if the column is missing, so a schema mismatch
        // surfaces as an exception instead of a wrong field being read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVendedorId: Int = getColumnIndexOrThrow(_stmt, "vendedorId")
        val _columnIndexOfClienteNome: Int = getColumnIndexOrThrow(_stmt, "clienteNome")
        val _columnIndexOfClienteTelefone: Int = getColumnIndexOrThrow(_stmt, "clienteTelefone")
        val _columnIndexOfEnderecoEntrega: Int = getColumnIndexOrThrow(_stmt, "enderecoEntrega")
        val _columnIndexOfItensJson: Int = getColumnIndexOrThrow(_stmt, "itensJson")
        val _columnIndexOfFormaPagamento: Int = getColumnIndexOrThrow(_stmt, "formaPagamento")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCriadoEm: Int = getColumnIndexOrThrow(_stmt, "criadoEm")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfPrecisaoM: Int = getColumnIndexOrThrow(_stmt, "precisaoM")
        val _columnIndexOfLocalizacaoEm: Int = getColumnIndexOrThrow(_stmt, "localizacaoEm")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfDesconto: Int = getColumnIndexOrThrow(_stmt, "desconto")
        val _columnIndexOfCupomTitulo: Int = getColumnIndexOrThrow(_stmt, "cupomTitulo")
        val _columnIndexOfCashbackUsado: Int = getColumnIndexOrThrow(_stmt, "cashbackUsado")
        val _columnIndexOfCashbackGanho: Int = getColumnIndexOrThrow(_stmt, "cashbackGanho")
        val _columnIndexOfCashbackCreditado: Int = getColumnIndexOrThrow(_stmt, "cashbackCreditado")
        // Starts empty and is returned as is when step finds no row.
        val _result: MutableList<PedidoEntity> = mutableListOf()
        // step advances to the next row and returns false after the last one, so each pass builds
        // exactly one entity from the current row.
        while (_stmt.step()) {
          val _item: PedidoEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVendedorId: String
          _tmpVendedorId = _stmt.getText(_columnIndexOfVendedorId)
          val _tmpClienteNome: String
          _tmpClienteNome = _stmt.getText(_columnIndexOfClienteNome)
          val _tmpClienteTelefone: String
          _tmpClienteTelefone = _stmt.getText(_columnIndexOfClienteTelefone)
          val _tmpEnderecoEntrega: String?
          if (_stmt.isNull(_columnIndexOfEnderecoEntrega)) {
            _tmpEnderecoEntrega = null
          } else {
            _tmpEnderecoEntrega = _stmt.getText(_columnIndexOfEnderecoEntrega)
          }
          val _tmpItensJson: String
          _tmpItensJson = _stmt.getText(_columnIndexOfItensJson)
          val _tmpFormaPagamento: String
          _tmpFormaPagamento = _stmt.getText(_columnIndexOfFormaPagamento)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCriadoEm: Long
          _tmpCriadoEm = _stmt.getLong(_columnIndexOfCriadoEm)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpPrecisaoM: Double?
          if (_stmt.isNull(_columnIndexOfPrecisaoM)) {
            _tmpPrecisaoM = null
          } else {
            _tmpPrecisaoM = _stmt.getDouble(_columnIndexOfPrecisaoM)
          }
          val _tmpLocalizacaoEm: Long?
          if (_stmt.isNull(_columnIndexOfLocalizacaoEm)) {
            _tmpLocalizacaoEm = null
          } else {
            _tmpLocalizacaoEm = _stmt.getLong(_columnIndexOfLocalizacaoEm)
          }
          val _tmpSubtotal: Double?
          if (_stmt.isNull(_columnIndexOfSubtotal)) {
            _tmpSubtotal = null
          } else {
            _tmpSubtotal = _stmt.getDouble(_columnIndexOfSubtotal)
          }
          val _tmpDesconto: Double
          _tmpDesconto = _stmt.getDouble(_columnIndexOfDesconto)
          val _tmpCupomTitulo: String?
          if (_stmt.isNull(_columnIndexOfCupomTitulo)) {
            _tmpCupomTitulo = null
          } else {
            _tmpCupomTitulo = _stmt.getText(_columnIndexOfCupomTitulo)
          }
          val _tmpCashbackUsado: Double
          _tmpCashbackUsado = _stmt.getDouble(_columnIndexOfCashbackUsado)
          val _tmpCashbackGanho: Double
          _tmpCashbackGanho = _stmt.getDouble(_columnIndexOfCashbackGanho)
          val _tmp: Int
          // The flag is read back as Long, narrowed to Int and handed to toBoolean, mirroring the
          // write path in bind.
          _tmp = _stmt.getLong(_columnIndexOfCashbackCreditado).toInt()
          val _tmpCashbackCreditado: Boolean
          _tmpCashbackCreditado = __converters.toBoolean(_tmp)
          // Arguments are positional, so their order must follow PedidoEntity's constructor.
          // Swapping two fields of the same type, such as latitude and longitude, would compile
          // and silently exchange their values.
          _item =
              PedidoEntity(_tmpId,_tmpVendedorId,_tmpClienteNome,_tmpClienteTelefone,_tmpEnderecoEntrega,_tmpItensJson,_tmpFormaPagamento,_tmpStatus,_tmpCriadoEm,_tmpTotal,_tmpLatitude,_tmpLongitude,_tmpPrecisaoM,_tmpLocalizacaoEm,_tmpSubtotal,_tmpDesconto,_tmpCupomTitulo,_tmpCashbackUsado,_tmpCashbackGanho,_tmpCashbackCreditado)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when getColumnIndexOrThrow or a getter
        // throws. The same try/finally shape wraps every statement in this class.
        _stmt.close()
      }
    }
  }

  /**
   * Works like observarPedidos but is keyed by id and emits one entity or null. It reruns on any
   * change to `pedido`, including changes to other rows.
   */
  public override fun observarPorId(pedidoId: String): Flow<PedidoEntity?> {
    val _sql: String = "SELECT * FROM pedido WHERE id = ?"
    return createFlow(__db, false, arrayOf("pedido")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pedidoId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVendedorId: Int = getColumnIndexOrThrow(_stmt, "vendedorId")
        val _columnIndexOfClienteNome: Int = getColumnIndexOrThrow(_stmt, "clienteNome")
        val _columnIndexOfClienteTelefone: Int = getColumnIndexOrThrow(_stmt, "clienteTelefone")
        val _columnIndexOfEnderecoEntrega: Int = getColumnIndexOrThrow(_stmt, "enderecoEntrega")
        val _columnIndexOfItensJson: Int = getColumnIndexOrThrow(_stmt, "itensJson")
        val _columnIndexOfFormaPagamento: Int = getColumnIndexOrThrow(_stmt, "formaPagamento")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCriadoEm: Int = getColumnIndexOrThrow(_stmt, "criadoEm")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfPrecisaoM: Int = getColumnIndexOrThrow(_stmt, "precisaoM")
        val _columnIndexOfLocalizacaoEm: Int = getColumnIndexOrThrow(_stmt, "localizacaoEm")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfDesconto: Int = getColumnIndexOrThrow(_stmt, "desconto")
        val _columnIndexOfCupomTitulo: Int = getColumnIndexOrThrow(_stmt, "cupomTitulo")
        val _columnIndexOfCashbackUsado: Int = getColumnIndexOrThrow(_stmt, "cashbackUsado")
        val _columnIndexOfCashbackGanho: Int = getColumnIndexOrThrow(_stmt, "cashbackGanho")
        val _columnIndexOfCashbackCreditado: Int = getColumnIndexOrThrow(_stmt, "cashbackCreditado")
        // A single step reads only the first matching row, and any further matches are ignored.
        val _result: PedidoEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVendedorId: String
          _tmpVendedorId = _stmt.getText(_columnIndexOfVendedorId)
          val _tmpClienteNome: String
          _tmpClienteNome = _stmt.getText(_columnIndexOfClienteNome)
          val _tmpClienteTelefone: String
          _tmpClienteTelefone = _stmt.getText(_columnIndexOfClienteTelefone)
          val _tmpEnderecoEntrega: String?
          if (_stmt.isNull(_columnIndexOfEnderecoEntrega)) {
            _tmpEnderecoEntrega = null
          } else {
            _tmpEnderecoEntrega = _stmt.getText(_columnIndexOfEnderecoEntrega)
          }
          val _tmpItensJson: String
          _tmpItensJson = _stmt.getText(_columnIndexOfItensJson)
          val _tmpFormaPagamento: String
          _tmpFormaPagamento = _stmt.getText(_columnIndexOfFormaPagamento)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCriadoEm: Long
          _tmpCriadoEm = _stmt.getLong(_columnIndexOfCriadoEm)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpPrecisaoM: Double?
          if (_stmt.isNull(_columnIndexOfPrecisaoM)) {
            _tmpPrecisaoM = null
          } else {
            _tmpPrecisaoM = _stmt.getDouble(_columnIndexOfPrecisaoM)
          }
          val _tmpLocalizacaoEm: Long?
          if (_stmt.isNull(_columnIndexOfLocalizacaoEm)) {
            _tmpLocalizacaoEm = null
          } else {
            _tmpLocalizacaoEm = _stmt.getLong(_columnIndexOfLocalizacaoEm)
          }
          val _tmpSubtotal: Double?
          if (_stmt.isNull(_columnIndexOfSubtotal)) {
            _tmpSubtotal = null
          } else {
            _tmpSubtotal = _stmt.getDouble(_columnIndexOfSubtotal)
          }
          val _tmpDesconto: Double
          _tmpDesconto = _stmt.getDouble(_columnIndexOfDesconto)
          val _tmpCupomTitulo: String?
          if (_stmt.isNull(_columnIndexOfCupomTitulo)) {
            _tmpCupomTitulo = null
          } else {
            _tmpCupomTitulo = _stmt.getText(_columnIndexOfCupomTitulo)
          }
          val _tmpCashbackUsado: Double
          _tmpCashbackUsado = _stmt.getDouble(_columnIndexOfCashbackUsado)
          val _tmpCashbackGanho: Double
          _tmpCashbackGanho = _stmt.getDouble(_columnIndexOfCashbackGanho)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCashbackCreditado).toInt()
          val _tmpCashbackCreditado: Boolean
          _tmpCashbackCreditado = __converters.toBoolean(_tmp)
          _result =
              PedidoEntity(_tmpId,_tmpVendedorId,_tmpClienteNome,_tmpClienteTelefone,_tmpEnderecoEntrega,_tmpItensJson,_tmpFormaPagamento,_tmpStatus,_tmpCriadoEm,_tmpTotal,_tmpLatitude,_tmpLongitude,_tmpPrecisaoM,_tmpLocalizacaoEm,_tmpSubtotal,_tmpDesconto,_tmpCupomTitulo,_tmpCashbackUsado,_tmpCashbackGanho,_tmpCashbackCreditado)
        } else {
          // When no row matches, the flow emits null like any other value, so a collector sees
          // null before the row exists and the entity once salvar writes it.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same query and mapping as observarPorId, but once. read-only true and in-transaction
   * false let Room use a reader connection, and the call returns the entity, or null when no row
   * has that id.
   */
  public override suspend fun buscar(pedidoId: String): PedidoEntity? {
    val _sql: String = "SELECT * FROM pedido WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pedidoId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVendedorId: Int = getColumnIndexOrThrow(_stmt, "vendedorId")
        val _columnIndexOfClienteNome: Int = getColumnIndexOrThrow(_stmt, "clienteNome")
        val _columnIndexOfClienteTelefone: Int = getColumnIndexOrThrow(_stmt, "clienteTelefone")
        val _columnIndexOfEnderecoEntrega: Int = getColumnIndexOrThrow(_stmt, "enderecoEntrega")
        val _columnIndexOfItensJson: Int = getColumnIndexOrThrow(_stmt, "itensJson")
        val _columnIndexOfFormaPagamento: Int = getColumnIndexOrThrow(_stmt, "formaPagamento")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCriadoEm: Int = getColumnIndexOrThrow(_stmt, "criadoEm")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfPrecisaoM: Int = getColumnIndexOrThrow(_stmt, "precisaoM")
        val _columnIndexOfLocalizacaoEm: Int = getColumnIndexOrThrow(_stmt, "localizacaoEm")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfDesconto: Int = getColumnIndexOrThrow(_stmt, "desconto")
        val _columnIndexOfCupomTitulo: Int = getColumnIndexOrThrow(_stmt, "cupomTitulo")
        val _columnIndexOfCashbackUsado: Int = getColumnIndexOrThrow(_stmt, "cashbackUsado")
        val _columnIndexOfCashbackGanho: Int = getColumnIndexOrThrow(_stmt, "cashbackGanho")
        val _columnIndexOfCashbackCreditado: Int = getColumnIndexOrThrow(_stmt, "cashbackCreditado")
        val _result: PedidoEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVendedorId: String
          _tmpVendedorId = _stmt.getText(_columnIndexOfVendedorId)
          val _tmpClienteNome: String
          _tmpClienteNome = _stmt.getText(_columnIndexOfClienteNome)
          val _tmpClienteTelefone: String
          _tmpClienteTelefone = _stmt.getText(_columnIndexOfClienteTelefone)
          val _tmpEnderecoEntrega: String?
          if (_stmt.isNull(_columnIndexOfEnderecoEntrega)) {
            _tmpEnderecoEntrega = null
          } else {
            _tmpEnderecoEntrega = _stmt.getText(_columnIndexOfEnderecoEntrega)
          }
          val _tmpItensJson: String
          _tmpItensJson = _stmt.getText(_columnIndexOfItensJson)
          val _tmpFormaPagamento: String
          _tmpFormaPagamento = _stmt.getText(_columnIndexOfFormaPagamento)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCriadoEm: Long
          _tmpCriadoEm = _stmt.getLong(_columnIndexOfCriadoEm)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpPrecisaoM: Double?
          if (_stmt.isNull(_columnIndexOfPrecisaoM)) {
            _tmpPrecisaoM = null
          } else {
            _tmpPrecisaoM = _stmt.getDouble(_columnIndexOfPrecisaoM)
          }
          val _tmpLocalizacaoEm: Long?
          if (_stmt.isNull(_columnIndexOfLocalizacaoEm)) {
            _tmpLocalizacaoEm = null
          } else {
            _tmpLocalizacaoEm = _stmt.getLong(_columnIndexOfLocalizacaoEm)
          }
          val _tmpSubtotal: Double?
          if (_stmt.isNull(_columnIndexOfSubtotal)) {
            _tmpSubtotal = null
          } else {
            _tmpSubtotal = _stmt.getDouble(_columnIndexOfSubtotal)
          }
          val _tmpDesconto: Double
          _tmpDesconto = _stmt.getDouble(_columnIndexOfDesconto)
          val _tmpCupomTitulo: String?
          if (_stmt.isNull(_columnIndexOfCupomTitulo)) {
            _tmpCupomTitulo = null
          } else {
            _tmpCupomTitulo = _stmt.getText(_columnIndexOfCupomTitulo)
          }
          val _tmpCashbackUsado: Double
          _tmpCashbackUsado = _stmt.getDouble(_columnIndexOfCashbackUsado)
          val _tmpCashbackGanho: Double
          _tmpCashbackGanho = _stmt.getDouble(_columnIndexOfCashbackGanho)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCashbackCreditado).toInt()
          val _tmpCashbackCreditado: Boolean
          _tmpCashbackCreditado = __converters.toBoolean(_tmp)
          _result =
              PedidoEntity(_tmpId,_tmpVendedorId,_tmpClienteNome,_tmpClienteTelefone,_tmpEnderecoEntrega,_tmpItensJson,_tmpFormaPagamento,_tmpStatus,_tmpCriadoEm,_tmpTotal,_tmpLatitude,_tmpLongitude,_tmpPrecisaoM,_tmpLocalizacaoEm,_tmpSubtotal,_tmpDesconto,_tmpCupomTitulo,_tmpCashbackUsado,_tmpCashbackGanho,_tmpCashbackCreditado)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns how many rows have this id, as an Int; 0 means there is none.
   */
  public override suspend fun existe(pedidoId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM pedido WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pedidoId)
        val _result: Int
        // COUNT(*) yields one row even when nothing matches, so step succeeds and the row holds 0
        // in that case. The else branch is a fallback that also yields 0.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is read by position because the result has a single aggregate column.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns, in one read-only pass, the given vendedorId's orders whose status is neither of the
   * two literals. For example, three orders with statuses 'ENTREGUE', 'CANCELADO' and any other
   * text give back only the third.
   */
  public override suspend fun emAndamento(vendedorId: String): List<PedidoEntity> {
    // The excluded statuses are fixed SQL text, so they must match the status strings as written
    // by salvar and atualizarStatus. There is no ORDER BY, so the list comes back in whatever
    // order SQLite returns.
    val _sql: String =
        "SELECT * FROM pedido WHERE vendedorId = ? AND status NOT IN ('ENTREGUE', 'CANCELADO')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, vendedorId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVendedorId: Int = getColumnIndexOrThrow(_stmt, "vendedorId")
        val _columnIndexOfClienteNome: Int = getColumnIndexOrThrow(_stmt, "clienteNome")
        val _columnIndexOfClienteTelefone: Int = getColumnIndexOrThrow(_stmt, "clienteTelefone")
        val _columnIndexOfEnderecoEntrega: Int = getColumnIndexOrThrow(_stmt, "enderecoEntrega")
        val _columnIndexOfItensJson: Int = getColumnIndexOrThrow(_stmt, "itensJson")
        val _columnIndexOfFormaPagamento: Int = getColumnIndexOrThrow(_stmt, "formaPagamento")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCriadoEm: Int = getColumnIndexOrThrow(_stmt, "criadoEm")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfPrecisaoM: Int = getColumnIndexOrThrow(_stmt, "precisaoM")
        val _columnIndexOfLocalizacaoEm: Int = getColumnIndexOrThrow(_stmt, "localizacaoEm")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfDesconto: Int = getColumnIndexOrThrow(_stmt, "desconto")
        val _columnIndexOfCupomTitulo: Int = getColumnIndexOrThrow(_stmt, "cupomTitulo")
        val _columnIndexOfCashbackUsado: Int = getColumnIndexOrThrow(_stmt, "cashbackUsado")
        val _columnIndexOfCashbackGanho: Int = getColumnIndexOrThrow(_stmt, "cashbackGanho")
        val _columnIndexOfCashbackCreditado: Int = getColumnIndexOrThrow(_stmt, "cashbackCreditado")
        val _result: MutableList<PedidoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PedidoEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVendedorId: String
          _tmpVendedorId = _stmt.getText(_columnIndexOfVendedorId)
          val _tmpClienteNome: String
          _tmpClienteNome = _stmt.getText(_columnIndexOfClienteNome)
          val _tmpClienteTelefone: String
          _tmpClienteTelefone = _stmt.getText(_columnIndexOfClienteTelefone)
          val _tmpEnderecoEntrega: String?
          if (_stmt.isNull(_columnIndexOfEnderecoEntrega)) {
            _tmpEnderecoEntrega = null
          } else {
            _tmpEnderecoEntrega = _stmt.getText(_columnIndexOfEnderecoEntrega)
          }
          val _tmpItensJson: String
          _tmpItensJson = _stmt.getText(_columnIndexOfItensJson)
          val _tmpFormaPagamento: String
          _tmpFormaPagamento = _stmt.getText(_columnIndexOfFormaPagamento)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCriadoEm: Long
          _tmpCriadoEm = _stmt.getLong(_columnIndexOfCriadoEm)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpPrecisaoM: Double?
          if (_stmt.isNull(_columnIndexOfPrecisaoM)) {
            _tmpPrecisaoM = null
          } else {
            _tmpPrecisaoM = _stmt.getDouble(_columnIndexOfPrecisaoM)
          }
          val _tmpLocalizacaoEm: Long?
          if (_stmt.isNull(_columnIndexOfLocalizacaoEm)) {
            _tmpLocalizacaoEm = null
          } else {
            _tmpLocalizacaoEm = _stmt.getLong(_columnIndexOfLocalizacaoEm)
          }
          val _tmpSubtotal: Double?
          if (_stmt.isNull(_columnIndexOfSubtotal)) {
            _tmpSubtotal = null
          } else {
            _tmpSubtotal = _stmt.getDouble(_columnIndexOfSubtotal)
          }
          val _tmpDesconto: Double
          _tmpDesconto = _stmt.getDouble(_columnIndexOfDesconto)
          val _tmpCupomTitulo: String?
          if (_stmt.isNull(_columnIndexOfCupomTitulo)) {
            _tmpCupomTitulo = null
          } else {
            _tmpCupomTitulo = _stmt.getText(_columnIndexOfCupomTitulo)
          }
          val _tmpCashbackUsado: Double
          _tmpCashbackUsado = _stmt.getDouble(_columnIndexOfCashbackUsado)
          val _tmpCashbackGanho: Double
          _tmpCashbackGanho = _stmt.getDouble(_columnIndexOfCashbackGanho)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCashbackCreditado).toInt()
          val _tmpCashbackCreditado: Boolean
          _tmpCashbackCreditado = __converters.toBoolean(_tmp)
          _item =
              PedidoEntity(_tmpId,_tmpVendedorId,_tmpClienteNome,_tmpClienteTelefone,_tmpEnderecoEntrega,_tmpItensJson,_tmpFormaPagamento,_tmpStatus,_tmpCriadoEm,_tmpTotal,_tmpLatitude,_tmpLongitude,_tmpPrecisaoM,_tmpLocalizacaoEm,_tmpSubtotal,_tmpDesconto,_tmpCupomTitulo,_tmpCashbackUsado,_tmpCashbackGanho,_tmpCashbackCreditado)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes only the status column inside a write transaction, and the other nineteen columns keep
   * their values. An id with no row changes nothing and raises no error, and the Unit result gives
   * the caller no way to tell.
   */
  public override suspend fun atualizarStatus(pedidoId: String, novoStatus: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE pedido SET status = ? WHERE id = ?"
    // The statement is prepared inside the lambda, so it uses the connection performSuspending
    // lent and is closed before that lambda returns.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Placeholder 1 is the new status and placeholder 2 is the id, in the order they appear in
      // the SQL.
      _stmt.bindText(_argIndex, novoStatus)
      _argIndex = 2
      _stmt.bindText(_argIndex, pedidoId)
      // One step runs the UPDATE. Its Boolean result is not used because an UPDATE yields no rows.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets the four location columns together in one statement and transaction, with latitude,
   * longitude and em always present and precisaoM optional. For example, ("p1", -23.5, -46.6,
   * null, 42L) binds -23.5, -46.6, NULL, 42 and "p1" to placeholders 1 to 5.
   */
  public override suspend fun atualizarLocalizacao(
    pedidoId: String,
    latitude: Double,
    longitude: Double,
    precisaoM: Double?,
    em: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE pedido SET latitude = ?, longitude = ?, precisaoM = ?, localizacaoEm = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindDouble(_argIndex, latitude)
      _argIndex = 2
      _stmt.bindDouble(_argIndex, longitude)
      _argIndex = 3
      // A null precisaoM clears any earlier precision rather than keeping it, because the column
      // is always in the SET list.
      if (precisaoM == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindDouble(_argIndex, precisaoM)
      }
      _argIndex = 4
      _stmt.bindLong(_argIndex, em)
      _argIndex = 5
      _stmt.bindText(_argIndex, pedidoId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets all four location columns to NULL for one id, undoing atualizarLocalizacao. Readers then
   * get null latitude, longitude, precisaoM and localizacaoEm, and the observing flows query again
   * after the commit.
   */
  public override suspend fun limparLocalizacao(pedidoId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE pedido SET latitude = NULL, longitude = NULL, precisaoM = NULL, localizacaoEm = NULL WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, pedidoId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports no converters that must be supplied to the database from outside, because __converters
   * is constructed by this class itself.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
