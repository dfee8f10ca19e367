package com.belrinia.app.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.belrinia.app.data.local.entity.Converters
import com.belrinia.app.data.local.entity.VendedorEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class VendedorDao_Impl(
  private val __db: RoomDatabase,
) : VendedorDao {
  private val converters: Converters = Converters()

  private val __insertAdapterOfVendedorEntity: EntityInsertAdapter<VendedorEntity> = object :
      EntityInsertAdapter<VendedorEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `vendedor` (`id`,`nomeEmpresa`,`slug`,`email`,`telefone`,`chavePix`,`tipoNegocio`,`dataCadastro`,`trialExpiraEm`,`assinaturaAtiva`,`tokenSessao`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: VendedorEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.nomeEmpresa)
      statement.bindText(3, entity.slug)
      statement.bindText(4, entity.email)
      statement.bindText(5, entity.telefone)
      val _tmpChavePix: String? = entity.chavePix
      if (_tmpChavePix == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpChavePix)
      }
      statement.bindText(7, entity.tipoNegocio)
      statement.bindLong(8, entity.dataCadastro)
      statement.bindLong(9, entity.trialExpiraEm)
      val _tmp: Int = converters.fromBoolean(entity.assinaturaAtiva)
      statement.bindLong(10, _tmp.toLong())
      val _tmpTokenSessao: String? = entity.tokenSessao
      if (_tmpTokenSessao == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpTokenSessao)
      }
    }
  }

  public override suspend fun salvar(vendedor: VendedorEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfVendedorEntity.insert(_connection, vendedor)
  }

  public override fun observarVendedorLogado(): Flow<VendedorEntity?> {
    val _sql: String = "SELECT * FROM vendedor LIMIT 1"
    return createFlow(__db, false, arrayOf("vendedor")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNomeEmpresa: Int = getColumnIndexOrThrow(_stmt, "nomeEmpresa")
        val _columnIndexOfSlug: Int = getColumnIndexOrThrow(_stmt, "slug")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfTelefone: Int = getColumnIndexOrThrow(_stmt, "telefone")
        val _columnIndexOfChavePix: Int = getColumnIndexOrThrow(_stmt, "chavePix")
        val _columnIndexOfTipoNegocio: Int = getColumnIndexOrThrow(_stmt, "tipoNegocio")
        val _columnIndexOfDataCadastro: Int = getColumnIndexOrThrow(_stmt, "dataCadastro")
        val _columnIndexOfTrialExpiraEm: Int = getColumnIndexOrThrow(_stmt, "trialExpiraEm")
        val _columnIndexOfAssinaturaAtiva: Int = getColumnIndexOrThrow(_stmt, "assinaturaAtiva")
        val _columnIndexOfTokenSessao: Int = getColumnIndexOrThrow(_stmt, "tokenSessao")
        val _result: VendedorEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNomeEmpresa: String
          _tmpNomeEmpresa = _stmt.getText(_columnIndexOfNomeEmpresa)
          val _tmpSlug: String
          _tmpSlug = _stmt.getText(_columnIndexOfSlug)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpTelefone: String
          _tmpTelefone = _stmt.getText(_columnIndexOfTelefone)
          val _tmpChavePix: String?
          if (_stmt.isNull(_columnIndexOfChavePix)) {
            _tmpChavePix = null
          } else {
            _tmpChavePix = _stmt.getText(_columnIndexOfChavePix)
          }
          val _tmpTipoNegocio: String
          _tmpTipoNegocio = _stmt.getText(_columnIndexOfTipoNegocio)
          val _tmpDataCadastro: Long
          _tmpDataCadastro = _stmt.getLong(_columnIndexOfDataCadastro)
          val _tmpTrialExpiraEm: Long
          _tmpTrialExpiraEm = _stmt.getLong(_columnIndexOfTrialExpiraEm)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAssinaturaAtiva).toInt()
          val _tmpAssinaturaAtiva: Boolean
          _tmpAssinaturaAtiva = converters.toBoolean(_tmp)
          val _tmpTokenSessao: String?
          if (_stmt.isNull(_columnIndexOfTokenSessao)) {
            _tmpTokenSessao = null
          } else {
            _tmpTokenSessao = _stmt.getText(_columnIndexOfTokenSessao)
          }
          _result =
              VendedorEntity(_tmpId,_tmpNomeEmpresa,_tmpSlug,_tmpEmail,_tmpTelefone,_tmpChavePix,_tmpTipoNegocio,_tmpDataCadastro,_tmpTrialExpiraEm,_tmpAssinaturaAtiva,_tmpTokenSessao)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun buscarVendedorLogado(): VendedorEntity? {
    val _sql: String = "SELECT * FROM vendedor LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNomeEmpresa: Int = getColumnIndexOrThrow(_stmt, "nomeEmpresa")
        val _columnIndexOfSlug: Int = getColumnIndexOrThrow(_stmt, "slug")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfTelefone: Int = getColumnIndexOrThrow(_stmt, "telefone")
        val _columnIndexOfChavePix: Int = getColumnIndexOrThrow(_stmt, "chavePix")
        val _columnIndexOfTipoNegocio: Int = getColumnIndexOrThrow(_stmt, "tipoNegocio")
        val _columnIndexOfDataCadastro: Int = getColumnIndexOrThrow(_stmt, "dataCadastro")
        val _columnIndexOfTrialExpiraEm: Int = getColumnIndexOrThrow(_stmt, "trialExpiraEm")
        val _columnIndexOfAssinaturaAtiva: Int = getColumnIndexOrThrow(_stmt, "assinaturaAtiva")
        val _columnIndexOfTokenSessao: Int = getColumnIndexOrThrow(_stmt, "tokenSessao")
        val _result: VendedorEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNomeEmpresa: String
          _tmpNomeEmpresa = _stmt.getText(_columnIndexOfNomeEmpresa)
          val _tmpSlug: String
          _tmpSlug = _stmt.getText(_columnIndexOfSlug)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpTelefone: String
          _tmpTelefone = _stmt.getText(_columnIndexOfTelefone)
          val _tmpChavePix: String?
          if (_stmt.isNull(_columnIndexOfChavePix)) {
            _tmpChavePix = null
          } else {
            _tmpChavePix = _stmt.getText(_columnIndexOfChavePix)
          }
          val _tmpTipoNegocio: String
          _tmpTipoNegocio = _stmt.getText(_columnIndexOfTipoNegocio)
          val _tmpDataCadastro: Long
          _tmpDataCadastro = _stmt.getLong(_columnIndexOfDataCadastro)
          val _tmpTrialExpiraEm: Long
          _tmpTrialExpiraEm = _stmt.getLong(_columnIndexOfTrialExpiraEm)
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAssinaturaAtiva).toInt()
          val _tmpAssinaturaAtiva: Boolean
          _tmpAssinaturaAtiva = converters.toBoolean(_tmp)
          val _tmpTokenSessao: String?
          if (_stmt.isNull(_columnIndexOfTokenSessao)) {
            _tmpTokenSessao = null
          } else {
            _tmpTokenSessao = _stmt.getText(_columnIndexOfTokenSessao)
          }
          _result =
              VendedorEntity(_tmpId,_tmpNomeEmpresa,_tmpSlug,_tmpEmail,_tmpTelefone,_tmpChavePix,_tmpTipoNegocio,_tmpDataCadastro,_tmpTrialExpiraEm,_tmpAssinaturaAtiva,_tmpTokenSessao)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun atualizarChavePix(chavePix: String?): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "UPDATE vendedor SET chavePix = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      if (chavePix == null) {
        _stmt.bindNull(1)
      } else {
        _stmt.bindText(1, chavePix)
      }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun limpar(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM vendedor"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
