/*
 * Defines the app palette, light and dark Material 3 colour schemes, rounded corner shapes and a
 * partial type scale, and BelriNiaTheme, which applies them through MaterialTheme. The dark flag
 * chooses between the two schemes, while shapes and typography are shared by both. Composables
 * inside the theme read these values from MaterialTheme instead of using the constants directly.
 */
package com.belrinia.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Paleta do BelriNia.
val LaranjaPrimario = Color(0xFFFF5A1F)
val LaranjaEscuro = Color(0xFFD9440F)
val VermelhoAcento = Color(0xFFE4002B)
val VerdePix = Color(0xFF00A868)
val AmareloAviso = Color(0xFFFFB020)
val AzulInfo = Color(0xFF2F6FED)
val RoxoRota = Color(0xFF7B4DFF)
val CinzaFundo = Color(0xFFF6F6F6)
val CinzaBorda = Color(0xFFE7E7EA)
val TextoEscuro = Color(0xFF202124)
val TextoSuave = Color(0xFF6B6F76)

/**
 * Roles not set here, such as onTertiary or tertiaryContainer, keep the defaults of
 * lightColorScheme.
 */
private val ClaroColorScheme = lightColorScheme(
    primary = LaranjaPrimario,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFFFE8DE),
    onPrimaryContainer = LaranjaEscuro,
    secondary = VerdePix,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFDDF5E8),
    onSecondaryContainer = Color(0xFF00724A),
    tertiary = AzulInfo,
    background = CinzaFundo,
    onBackground = TextoEscuro,
    surface = Color.White,
    onSurface = TextoEscuro,
    surfaceVariant = Color(0xFFF1F1F3),
    onSurfaceVariant = TextoSuave,
    error = VermelhoAcento,
    outline = CinzaBorda,
)

/**
 * Uses its own hex values rather than the palette constants and sets no tertiary, so tertiary
 * falls back to the darkColorScheme default instead of AzulInfo.
 */
private val EscuroColorScheme = darkColorScheme(
    primary = Color(0xFFFF8A5C),
    onPrimary = Color(0xFF431100),
    primaryContainer = Color(0xFF6B2200),
    onPrimaryContainer = Color(0xFFFFDCCF),
    secondary = Color(0xFF5BDB9B),
    onSecondary = Color(0xFF003822),
    background = Color(0xFF15171A),
    onBackground = Color(0xFFE4E2E0),
    surface = Color(0xFF1C1F23),
    onSurface = Color(0xFFE4E2E0),
    surfaceVariant = Color(0xFF2A2E33),
    onSurfaceVariant = Color(0xFFC4C7CC),
    error = Color(0xFFFFB4AB),
    outline = Color(0xFF3A3F45),
)

// Formas arredondadas.
private val Formas = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(24.dp),
    extraLarge = RoundedCornerShape(32.dp),
)

/**
 * Only these five styles are overridden, and none sets a font family, so the body and the other
 * styles keep the Typography defaults.
 */
private val Tipografia = Typography(
    headlineMedium = TextStyle(fontWeight = FontWeight.Bold, fontSize = 26.sp),
    headlineSmall = TextStyle(fontWeight = FontWeight.Bold, fontSize = 22.sp),
    titleLarge = TextStyle(fontWeight = FontWeight.Bold, fontSize = 20.sp),
    titleMedium = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 16.sp),
    labelLarge = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 14.sp),
)

/**
 * The default reads the system dark setting, so callers that pass nothing follow the device.
 */
@Composable
fun BelriNiaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Example: with darkTheme true, primary becomes 0xFFFF8A5C instead of LaranjaPrimario.
    val esquema = if (darkTheme) EscuroColorScheme else ClaroColorScheme
    MaterialTheme(colorScheme = esquema, shapes = Formas, typography = Tipografia, content = content)
}
