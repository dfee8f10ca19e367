package com.belrinia.app.util

/** Estado de acesso do vendedor ao app. */
enum class StatusAcesso { TRIAL_ATIVO, TRIAL_EXPIRADO, ASSINANTE }
