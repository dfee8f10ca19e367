/*
 * Implements ChatDao over a RoomDatabase by binding SQLite statements directly. Writes go through
 * one prebuilt insert adapter or a prepared delete, each run by performSuspending as a write
 * inside a transaction. Reads prepare, bind, step and close a statement inside try/finally.
 * observarMensagens wraps its query in createFlow, which watches the mensagem_chat table, so the
 * list is read again whenever Room records a change to that table.
 */
package com.belrinia.app.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.belrinia.app.data.local.entity.MensagemChatEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
    "REMOVAL"])
public class ChatDao_Impl(
  __db: RoomDatabase,
) : ChatDao {
  private val __db: RoomDatabase

  /**
   * Built once in init. Its INSERT OR IGNORE drops a conflicting row without error and leaves the
   * stored copy unchanged.
   */
  private val __insertAdapterOfMensagemChatEntity: EntityInsertAdapter<MensagemChatEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMensagemChatEntity = object : EntityInsertAdapter<MensagemChatEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `mensagem_chat` (`id`,`pedidoId`,`remetente`,`texto`,`enviadoEm`) VALUES (?,?,?,?,?)"

      // Positions 1–5 must follow the column list in createQuery. All five use non-null binds, so
      // none of these fields can be null here.
      protected override fun bind(statement: SQLiteStatement, entity: MensagemChatEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.pedidoId)
        statement.bindText(3, entity.remetente)
        statement.bindText(4, entity.texto)
        statement.bindLong(5, entity.enviadoEm)
      }
    }
  }

  /**
   * The flags false, true mean a write run inside a transaction.
   */
  public override suspend fun salvar(mensagem: MensagemChatEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfMensagemChatEntity.insert(_connection, mensagem)
  }

  public override fun observarMensagens(pedidoId: String): Flow<List<MensagemChatEntity>> {
    val _sql: String = "SELECT * FROM mensagem_chat WHERE pedidoId = ? ORDER BY enviadoEm ASC"
    // The false flag runs each re-query outside a transaction. The table array is what makes the
    // flow emit again after inserts or deletes.
    return createFlow(__db, false, arrayOf("mensagem_chat")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pedidoId)
        // Each index is looked up by name once, before the row loop. The lookup throws if the
        // result has no column of that name.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPedidoId: Int = getColumnIndexOrThrow(_stmt, "pedidoId")
        val _columnIndexOfRemetente: Int = getColumnIndexOrThrow(_stmt, "remetente")
        val _columnIndexOfTexto: Int = getColumnIndexOrThrow(_stmt, "texto")
        val _columnIndexOfEnviadoEm: Int = getColumnIndexOrThrow(_stmt, "enviadoEm")
        val _result: MutableList<MensagemChatEntity> = mutableListOf()
        // step() returns false once rows run out, so an order with no messages gives an empty
        // list, never null.
        while (_stmt.step()) {
          val _item: MensagemChatEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPedidoId: String
          _tmpPedidoId = _stmt.getText(_columnIndexOfPedidoId)
          val _tmpRemetente: String
          _tmpRemetente = _stmt.getText(_columnIndexOfRemetente)
          val _tmpTexto: String
          _tmpTexto = _stmt.getText(_columnIndexOfTexto)
          val _tmpEnviadoEm: Long
          _tmpEnviadoEm = _stmt.getLong(_columnIndexOfEnviadoEm)
          _item =
              MensagemChatEntity(_tmpId,_tmpPedidoId,_tmpRemetente,_tmpTexto,_tmpEnviadoEm)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) returns one row, and the Long is narrowed to Int. For example, one stored message
   * with the id gives 1. The else branch gives 0 if no row comes back.
   */
  public override suspend fun existe(id: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM mensagem_chat WHERE id = ?"
    // The flags true, false mean a read-only call with no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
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
   * Deleting an id that is not stored changes nothing and raises no error.
   */
  public override suspend fun remover(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM mensagem_chat WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because these statements bind and read only text and long values.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
