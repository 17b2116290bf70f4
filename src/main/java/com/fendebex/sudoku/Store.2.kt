package com.fendebex.sudoku

/**
 * Returns null in place of throwing when the name matches no constant, so stored text that is
 * unknown or has the wrong case gives null.
 */
inline fun <reified T : Enum<T>> safeValueOf(type: String): T? {
    return try {
        enumValueOf<T>(type)
    } catch (e: Throwable) {
        null
    }
}
