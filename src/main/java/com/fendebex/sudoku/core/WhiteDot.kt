package com.fendebex.sudoku.core

import kotlin.math.abs

// The two cells of a white dot must hold consecutive digits.
class WhiteDot(
    cell: IntArray,
) : BiValue(cell, ConstraintType.WhiteDot, { first, second -> abs(first - second) == 1 })
