/*
 * Pair constraint whose two cells must add up to 5.
 */
package com.fendebex.sudoku.core

class SumV(cell:IntArray) : BiValue(cell, ConstraintType.V, { a,b->a+b==5 })
