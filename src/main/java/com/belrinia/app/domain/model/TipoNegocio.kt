/*
 * Enumerates four kinds of business as fixed constants.
 */
package com.belrinia.app.domain.model

enum class TipoNegocio {
    LANCHONETE, RESTAURANTE, DELIVERY_AUTONOMO, OUTRO
}
