/*
 * BiValue constraint of type Greater: the first value must exceed the second.
 */
package com.fendebex.sudoku.core

class Greater(cell: IntArray) :
    BiValue(
        cell,
        ConstraintType.Greater, { v1, v2 ->
            v1 > v2
        })
