/*
 * Describes a solving hint's applied state, highlighted regions, links, cells to draw and HTML
 * text. Every member defaults to false, empty or blank, so an implementer overrides only what it
 * shows, and emptyHint overrides nothing.
 */
package com.fendebex.sudoku.core

import diuf.sudoku.Grid
import diuf.sudoku.Link

interface HintInfo {
    fun applied(): Boolean {
        return false
    }
    fun applyHint() {}
    fun regions(): Array<Grid.Region> {
        return emptyArray()
    }
    val links: Collection<Link>
        get() = emptyList()
    fun hintHighLight(): Map<Int, Int> { // key:index,  value: 最后4位有效表示: 数独基本单元类型    0,行 1,列    2,宫  3 其它 - 高亮的类型
        return emptyMap()
    }
    fun hintDrawInfo(): List<Triple<Int, Int, Int>> { // actual, predict, isGiven
        return emptyList()
    }
    fun toHtml(): String {
        return ""
    }
}

val emptyHint: HintInfo = object : HintInfo {}
