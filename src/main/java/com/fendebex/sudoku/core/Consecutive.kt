/*
 * Builds a BiValue constraint of type CONSECUTIVE from a test that two values differ by exactly
 * one.
 */
package com.fendebex.sudoku.core

import kotlin.math.abs

class Consecutive(cell: IntArray) :
    BiValue(
        cell,
        ConstraintType.CONSECUTIVE, { v1, v2 ->
            abs(v1 - v2) == 1
        })
