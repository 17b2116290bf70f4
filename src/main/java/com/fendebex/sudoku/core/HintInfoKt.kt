package com.fendebex.sudoku.core

/**
 * Shared no-op hint: never applied and empty everywhere.
 */
val emptyHint: HintInfo = object : HintInfo {}
