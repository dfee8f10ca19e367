/*
 * Stores and reads ProdutoEntity rows in the produto table of a RoomDatabase, implementing
 * ProdutoDao with explicitly bound SQLite statements. Writes go through one reusable insert
 * adapter (salvar) or prepared UPDATE and DELETE statements, each run by performSuspending on a
 * writable connection. Reads prepare a SELECT, resolve column indices once and then step through
 * the rows to build entities. A shared Converters instance turns the two Boolean fields into
 * integers on write and back on read, so the insert adapter and every read path rely on the same
 * mapping. observarProdutos instead returns a Flow that re-runs its query whenever the produto
 * table changes.
 */
package com.belrinia.app.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.belrinia.app.data.local.entity.Converters
import com.belrinia.app.data.local.entity.ProdutoEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ArrayInDataClass", "EnumEntryName", "RemoveRedundantQualifierName", "UNCHECKED_CAST")
public class ProdutoDao_Impl(
  __db: RoomDatabase,
) : ProdutoDao {
  /**
   * Database whose connections every method borrows through performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * One Converters instance shared by the insert adapter and all read paths for the disponivel and
   * sincronizado columns.
   */
  private val __converters: Converters = Converters()

  private val __insertAdapterOfProdutoEntity: EntityInsertAdapter<ProdutoEntity>
  init {
    this.__db = __db
    // Built once per DAO and reused on every salvar call; createQuery supplies the SQL and bind
    // fills its placeholders for each entity.
    this.__insertAdapterOfProdutoEntity = object : EntityInsertAdapter<ProdutoEntity>() {
      // OR REPLACE means a row that conflicts on a primary or unique key is replaced instead of
      // making the insert fail, so saving an edited product with the same key overwrites it.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `produto` (`id`,`vendedorId`,`nome`,`descricao`,`preco`,`categoria`,`imagemUrl`,`disponivel`,`sincronizado`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Placeholder positions 1 to 9 follow the column list in createQuery; changing the order on
      // one side without the other stores values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: ProdutoEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.vendedorId)
        statement.bindText(3, entity.nome)
        statement.bindText(4, entity.descricao)
        statement.bindDouble(5, entity.preco)
        statement.bindText(6, entity.categoria)
        // imagemUrl is the only nullable field, so it alone needs a bindNull branch; the other
        // fields are bound directly.
        val _tmpImagemUrl: String? = entity.imagemUrl
        if (_tmpImagemUrl == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpImagemUrl)
        }
        // Booleans are stored as the integer that Converters.fromBoolean returns, widened to Long
        // for bindLong.
        statement.bindLong(8, __converters.fromBoolean(entity.disponivel).toLong())
        statement.bindLong(9, __converters.fromBoolean(entity.sincronizado).toLong())
      }
    }
  }

  /**
   * Arguments are (readOnly = false, inTransaction = true): the insert runs on a writable
   * connection inside a transaction.
   */
  public override suspend fun salvar(produto: ProdutoEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfProdutoEntity.insert(_connection, produto)
  }

  public override fun observarProdutos(vendedorId: String): Flow<List<ProdutoEntity>> {
    // Sorts by category and then by name within it, so for one vendor the rows (Bolos, Torta) and
    // (Bolos, Brigadeiro) come out as Brigadeiro then Torta, both before any Doces row.
    val _sql: String = "SELECT * FROM produto WHERE vendedorId = ? ORDER BY categoria, nome"
    // createFlow re-runs this block each time the produto table is invalidated by a write, so a
    // save, delete or rename through this DAO emits a fresh list; false means the query runs
    // outside a transaction.
    return createFlow(__db, false, arrayOf("produto")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, vendedorId)
        // Indices are looked up by name once, before the loop; getColumnIndexOrThrow throws if a
        // column is missing from the result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVendedorId: Int = getColumnIndexOrThrow(_stmt, "vendedorId")
        val _columnIndexOfNome: Int = getColumnIndexOrThrow(_stmt, "nome")
        val _columnIndexOfDescricao: Int = getColumnIndexOrThrow(_stmt, "descricao")
        val _columnIndexOfPreco: Int = getColumnIndexOrThrow(_stmt, "preco")
        val _columnIndexOfCategoria: Int = getColumnIndexOrThrow(_stmt, "categoria")
        val _columnIndexOfImagemUrl: Int = getColumnIndexOrThrow(_stmt, "imagemUrl")
        val _columnIndexOfDisponivel: Int = getColumnIndexOrThrow(_stmt, "disponivel")
        val _columnIndexOfSincronizado: Int = getColumnIndexOrThrow(_stmt, "sincronizado")
        val _result: MutableList<ProdutoEntity> = mutableListOf()
        // step returns false after the last row, so a vendedorId with no products yields an empty
        // list, never null.
        while (_stmt.step()) {
          val _item: ProdutoEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVendedorId: String
          _tmpVendedorId = _stmt.getText(_columnIndexOfVendedorId)
          val _tmpNome: String
          _tmpNome = _stmt.getText(_columnIndexOfNome)
          val _tmpDescricao: String
          _tmpDescricao = _stmt.getText(_columnIndexOfDescricao)
          val _tmpPreco: Double
          _tmpPreco = _stmt.getDouble(_columnIndexOfPreco)
          val _tmpCategoria: String
          _tmpCategoria = _stmt.getText(_columnIndexOfCategoria)
          val _tmpImagemUrl: String?
          if (_stmt.isNull(_columnIndexOfImagemUrl)) {
            _tmpImagemUrl = null
          } else {
            _tmpImagemUrl = _stmt.getText(_columnIndexOfImagemUrl)
          }
          val _tmpDisponivel: Boolean
          val _tmp: Int
          // The stored Long is narrowed to Int and mapped back with Converters.toBoolean, the
          // counterpart of the fromBoolean call used on insert.
          _tmp = _stmt.getLong(_columnIndexOfDisponivel).toInt()
          _tmpDisponivel = __converters.toBoolean(_tmp)
          val _tmpSincronizado: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSincronizado).toInt()
          _tmpSincronizado = __converters.toBoolean(_tmp_2)
          _item =
              ProdutoEntity(_tmpId,_tmpVendedorId,_tmpNome,_tmpDescricao,_tmpPreco,_tmpCategoria,_tmpImagemUrl,_tmpDisponivel,_tmpSincronizado)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or read
        // throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun buscarPorId(id: String): ProdutoEntity? {
    val _sql: String = "SELECT * FROM produto WHERE id = ?"
    // Arguments are (readOnly = true, inTransaction = false): a plain read with no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVendedorId: Int = getColumnIndexOrThrow(_stmt, "vendedorId")
        val _columnIndexOfNome: Int = getColumnIndexOrThrow(_stmt, "nome")
        val _columnIndexOfDescricao: Int = getColumnIndexOrThrow(_stmt, "descricao")
        val _columnIndexOfPreco: Int = getColumnIndexOrThrow(_stmt, "preco")
        val _columnIndexOfCategoria: Int = getColumnIndexOrThrow(_stmt, "categoria")
        val _columnIndexOfImagemUrl: Int = getColumnIndexOrThrow(_stmt, "imagemUrl")
        val _columnIndexOfDisponivel: Int = getColumnIndexOrThrow(_stmt, "disponivel")
        val _columnIndexOfSincronizado: Int = getColumnIndexOrThrow(_stmt, "sincronizado")
        val _result: ProdutoEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVendedorId: String
          _tmpVendedorId = _stmt.getText(_columnIndexOfVendedorId)
          val _tmpNome: String
          _tmpNome = _stmt.getText(_columnIndexOfNome)
          val _tmpDescricao: String
          _tmpDescricao = _stmt.getText(_columnIndexOfDescricao)
          val _tmpPreco: Double
          _tmpPreco = _stmt.getDouble(_columnIndexOfPreco)
          val _tmpCategoria: String
          _tmpCategoria = _stmt.getText(_columnIndexOfCategoria)
          val _tmpImagemUrl: String?
          if (_stmt.isNull(_columnIndexOfImagemUrl)) {
            _tmpImagemUrl = null
          } else {
            _tmpImagemUrl = _stmt.getText(_columnIndexOfImagemUrl)
          }
          val _tmpDisponivel: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDisponivel).toInt()
          _tmpDisponivel = __converters.toBoolean(_tmp)
          val _tmpSincronizado: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSincronizado).toInt()
          _tmpSincronizado = __converters.toBoolean(_tmp_2)
          _result =
              ProdutoEntity(_tmpId,_tmpVendedorId,_tmpNome,_tmpDescricao,_tmpPreco,_tmpCategoria,_tmpImagemUrl,_tmpDisponivel,_tmpSincronizado)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun pendentesDeSincronizacao(): List<ProdutoEntity> {
    // Compares the raw stored integer, so it only matches rows whose sincronizado was written as 0
    // by Converters.fromBoolean.
    val _sql: String = "SELECT * FROM produto WHERE sincronizado = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVendedorId: Int = getColumnIndexOrThrow(_stmt, "vendedorId")
        val _columnIndexOfNome: Int = getColumnIndexOrThrow(_stmt, "nome")
        val _columnIndexOfDescricao: Int = getColumnIndexOrThrow(_stmt, "descricao")
        val _columnIndexOfPreco: Int = getColumnIndexOrThrow(_stmt, "preco")
        val _columnIndexOfCategoria: Int = getColumnIndexOrThrow(_stmt, "categoria")
        val _columnIndexOfImagemUrl: Int = getColumnIndexOrThrow(_stmt, "imagemUrl")
        val _columnIndexOfDisponivel: Int = getColumnIndexOrThrow(_stmt, "disponivel")
        val _columnIndexOfSincronizado: Int = getColumnIndexOrThrow(_stmt, "sincronizado")
        val _result: MutableList<ProdutoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProdutoEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVendedorId: String
          _tmpVendedorId = _stmt.getText(_columnIndexOfVendedorId)
          val _tmpNome: String
          _tmpNome = _stmt.getText(_columnIndexOfNome)
          val _tmpDescricao: String
          _tmpDescricao = _stmt.getText(_columnIndexOfDescricao)
          val _tmpPreco: Double
          _tmpPreco = _stmt.getDouble(_columnIndexOfPreco)
          val _tmpCategoria: String
          _tmpCategoria = _stmt.getText(_columnIndexOfCategoria)
          val _tmpImagemUrl: String?
          if (_stmt.isNull(_columnIndexOfImagemUrl)) {
            _tmpImagemUrl = null
          } else {
            _tmpImagemUrl = _stmt.getText(_columnIndexOfImagemUrl)
          }
          val _tmpDisponivel: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDisponivel).toInt()
          _tmpDisponivel = __converters.toBoolean(_tmp)
          val _tmpSincronizado: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSincronizado).toInt()
          _tmpSincronizado = __converters.toBoolean(_tmp_2)
          _item =
              ProdutoEntity(_tmpId,_tmpVendedorId,_tmpNome,_tmpDescricao,_tmpPreco,_tmpCategoria,_tmpImagemUrl,_tmpDisponivel,_tmpSincronizado)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun idsSincronizados(vendedorId: String): List<String> {
    val _sql: String = "SELECT id FROM produto WHERE vendedorId = ? AND sincronizado = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, vendedorId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The query selects only id, so the value is always in column 0.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun remover(id: String): Unit {
    val _sql: String = "DELETE FROM produto WHERE id = ?"
    // step executes the delete; an id with no matching row deletes nothing and raises no error.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun renomearCategoria(
    vendedorId: String,
    antigo: String,
    novo: String,
  ): Unit {
    // Renames a category for one vendor only: with vendedorId v1, antigo Doces and novo
    // Sobremesas, v1's Doces rows change while other vendors' Doces rows keep their category.
    val _sql: String = "UPDATE produto SET categoria = ? WHERE vendedorId = ? AND categoria = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // novo binds to placeholder 1 because SET comes before WHERE in the SQL; the bind order
        // follows the placeholders, not the parameter list.
        _stmt.bindText(_argIndex, novo)
        _argIndex = 2
        _stmt.bindText(_argIndex, vendedorId)
        _argIndex = 3
        _stmt.bindText(_argIndex, antigo)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Lists no converter classes, because the DAO creates its own Converters above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
