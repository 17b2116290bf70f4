/*
 * Records a mode's overall progress plus a per-level map; readOrDefault gives an empty StoreLevel
 * for any unplayed level.
 */
package com.fendebex.sudoku

data class StoreAll(
    var start: Int,
    var fin: Int,
    var sumSec: Int,
    var finLevel: Int, // 完成的最新一关
    var map: MutableMap<Int, StoreLevel>,
    var version: Int = 20231001,
    var minSec: Int,
) {
    fun readOrDefault(level: Int): StoreLevel {
        return map[level] ?: StoreLevel()
    }
}
