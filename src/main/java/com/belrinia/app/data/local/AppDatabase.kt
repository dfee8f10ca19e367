/*
 * Opens the app's Room database over five tables and hands out one shared instance per process,
 * built on the first getInstance call. Older files at version 1 or 2 are brought up to version 3
 * by chained ALTER TABLE steps on pedido. A file whose version has no registered path is dropped
 * and rebuilt instead of failing to open.
 */
package com.belrinia.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.belrinia.app.data.local.dao.ChatDao
import com.belrinia.app.data.local.dao.ClienteDao
import com.belrinia.app.data.local.dao.PedidoDao
import com.belrinia.app.data.local.dao.ProdutoDao
import com.belrinia.app.data.local.dao.VendedorDao
import com.belrinia.app.data.local.entity.ClienteEntity
import com.belrinia.app.data.local.entity.MensagemChatEntity
import com.belrinia.app.data.local.entity.PedidoEntity
import com.belrinia.app.data.local.entity.ProdutoEntity
import com.belrinia.app.data.local.entity.VendedorEntity

/**
 * Base Room do app.
 */
@Database(
    entities = [
        VendedorEntity::class,
        ProdutoEntity::class,
        ClienteEntity::class,
        PedidoEntity::class,
        MensagemChatEntity::class
    ],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun vendedorDao(): VendedorDao
    abstract fun produtoDao(): ProdutoDao
    abstract fun clienteDao(): ClienteDao
    abstract fun pedidoDao(): PedidoDao
    abstract fun chatDao(): ChatDao

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to threads that read it on
         * the unlocked fast path.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // v1 -> v2: acrescenta as colunas de localização do pedido.
        private val MIGRACAO_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The added columns are nullable, so orders saved before v2 read back with no
                // location.
                db.execSQL("ALTER TABLE pedido ADD COLUMN latitude REAL")
                db.execSQL("ALTER TABLE pedido ADD COLUMN longitude REAL")
                db.execSQL("ALTER TABLE pedido ADD COLUMN precisaoM REAL")
                db.execSQL("ALTER TABLE pedido ADD COLUMN localizacaoEm INTEGER")
            }
        }

        // v2 -> v3: acrescenta subtotal, desconto e cupom do pedido.
        private val MIGRACAO_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE pedido ADD COLUMN subtotal REAL")
                // SQLite only accepts a NOT NULL column in ALTER TABLE if it has a default, so
                // existing rows get 0.
                db.execSQL("ALTER TABLE pedido ADD COLUMN desconto REAL NOT NULL DEFAULT 0")
                // A v1 file runs both migrations in order, 1→2 then 2→3.
                db.execSQL("ALTER TABLE pedido ADD COLUMN cupomTitulo TEXT")
            }
        }

        fun getInstance(context: Context): AppDatabase {
            // The first check skips the lock once the database exists.
            return INSTANCE ?: synchronized(this) {
                // The second check stops two threads that both saw null from building two
                // databases. Using the application context avoids keeping a short-lived context
                // alive.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "belrinia.db"
                )
                    .addMigrations(MIGRACAO_1_2, MIGRACAO_2_3)
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
