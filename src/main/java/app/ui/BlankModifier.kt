package app.ui

import androidx.compose.ui.Modifier

/**
 * The empty modifier under its own type.
 */
class BlankModifier private constructor() : Modifier by Modifier {
    companion object {
        val INSTANCE = BlankModifier()
    }
}
