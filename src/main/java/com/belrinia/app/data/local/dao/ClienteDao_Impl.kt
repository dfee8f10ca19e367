/*
 * Implements ClienteDao by binding SQLite statements directly against a RoomDatabase. salvar runs
 * the prebuilt INSERT OR REPLACE adapter in a write transaction, and remover prepares a DELETE the
 * same way. observarClientes uses createFlow on the cliente table, so the name-sorted list is read
 * again after each change to that table. endereco and observacoes are nullable on both paths and
 * are written as SQL NULL and read back as null.
 */
package com.belrinia.app.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.belrinia.app.data.local.entity.ClienteEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
    "REMOVAL"])
public class ClienteDao_Impl(
  __db: RoomDatabase,
) : ClienteDao {
  private val __db: RoomDatabase

  /**
   * Built once in init. With OR REPLACE, saving a cliente whose key already exists deletes the old
   * row and inserts this one, so null optional fields also clear the stored values.
   */
  private val __insertAdapterOfClienteEntity: EntityInsertAdapter<ClienteEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfClienteEntity = object : EntityInsertAdapter<ClienteEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `cliente` (`id`,`vendedorId`,`nome`,`telefone`,`endereco`,`observacoes`) VALUES (?,?,?,?,?,?)"

      // Positions 1–6 must follow the column order in createQuery. Only positions 5 and 6 may be
      // null.
      protected override fun bind(statement: SQLiteStatement, entity: ClienteEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.vendedorId)
        statement.bindText(3, entity.nome)
        statement.bindText(4, entity.telefone)
        // A null value goes to bindNull, because bindText takes only non-null text.
        val _tmpEndereco: String? = entity.endereco
        if (_tmpEndereco == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEndereco)
        }
        val _tmpObservacoes: String? = entity.observacoes
        if (_tmpObservacoes == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpObservacoes)
        }
      }
    }
  }

  /**
   * The flags false, true mean a write inside a transaction.
   */
  public override suspend fun salvar(cliente: ClienteEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfClienteEntity.insert(_connection, cliente)
  }

  public override fun observarClientes(vendedorId: String): Flow<List<ClienteEntity>> {
    val _sql: String = "SELECT * FROM cliente WHERE vendedorId = ? ORDER BY nome"
    // The false flag runs re-queries outside a transaction. The watched table list must name
    // cliente, or the list would not refresh after salvar or remover.
    return createFlow(__db, false, arrayOf("cliente")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, vendedorId)
        // Indexes are resolved by name once per query. The lookup throws if a column is missing
        // from SELECT *.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVendedorId: Int = getColumnIndexOrThrow(_stmt, "vendedorId")
        val _columnIndexOfNome: Int = getColumnIndexOrThrow(_stmt, "nome")
        val _columnIndexOfTelefone: Int = getColumnIndexOrThrow(_stmt, "telefone")
        val _columnIndexOfEndereco: Int = getColumnIndexOrThrow(_stmt, "endereco")
        val _columnIndexOfObservacoes: Int = getColumnIndexOrThrow(_stmt, "observacoes")
        val _result: MutableList<ClienteEntity> = mutableListOf()
        // A vendedorId with no customers gives an empty list.
        while (_stmt.step()) {
          val _item: ClienteEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVendedorId: String
          _tmpVendedorId = _stmt.getText(_columnIndexOfVendedorId)
          val _tmpNome: String
          _tmpNome = _stmt.getText(_columnIndexOfNome)
          val _tmpTelefone: String
          _tmpTelefone = _stmt.getText(_columnIndexOfTelefone)
          val _tmpEndereco: String?
          if (_stmt.isNull(_columnIndexOfEndereco)) {
            _tmpEndereco = null
          } else {
            _tmpEndereco = _stmt.getText(_columnIndexOfEndereco)
          }
          val _tmpObservacoes: String?
          if (_stmt.isNull(_columnIndexOfObservacoes)) {
            _tmpObservacoes = null
          } else {
            _tmpObservacoes = _stmt.getText(_columnIndexOfObservacoes)
          }
          _item =
              ClienteEntity(_tmpId,_tmpVendedorId,_tmpNome,_tmpTelefone,_tmpEndereco,_tmpObservacoes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An id that is not stored deletes nothing and raises no error.
   */
  public override suspend fun remover(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM cliente WHERE id = ?"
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
     * Empty because only text values are bound and read.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
