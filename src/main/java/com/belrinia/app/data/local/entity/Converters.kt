/*
 * Stores Booleans as 1 or 0 in Room columns.
 */
package com.belrinia.app.data.local.entity

import androidx.room.TypeConverter

class Converters {
    @TypeConverter
    fun fromBoolean(value: Boolean): Int = if (value) 1 else 0

    /**
     * Any stored value other than 1 reads back as false.
     */
    @TypeConverter
    fun toBoolean(value: Int): Boolean = value == 1
}
