/*
 * Defines a two-cell constraint that holds when the first value is smaller than the second.
 */
package com.fendebex.sudoku.core

class Less(cell: IntArray) : BiValue(cell, ConstraintType.Less, { a, b -> a < b })
