/*
 * Lists the constraint kinds that constraint classes pass to their base type.
 */
package com.fendebex.sudoku.core

enum class ConstraintType {
    Distinct,
    WhiteDot,
    BlackDot,
    Greater,
    Less,
    CONSECUTIVE,
    SUM,
    SUM2,
    ODD,
    EVEN,
    X,
    V
}
