/*
 * Pair constraint whose two cells must add up to 10.
 */
package com.fendebex.sudoku.core

class SumX(cell:IntArray) : BiValue(cell, ConstraintType.X, { a,b->a+b==10})
