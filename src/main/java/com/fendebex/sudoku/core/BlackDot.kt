/*
 * Two cells whose values must differ by a factor of two, e.g. 3 and 6.
 */
package com.fendebex.sudoku.core

class BlackDot (
    cell: IntArray,
) : BiValue(cell, ConstraintType.BlackDot, { a, b -> a == b * 2 || a * 2 == b })
