/*
 * A flat snapshot of one mode's saved totals, game timer, error and tip counts, and level indexes.
 */
package com.fendebex.sudoku

data class StoreData(
    val start: Int,
    val fin: Int,
    val sumTime: Int,
    val lastTime: Int,  // 游戏计时
    val lastError: Int, // 错误计数
    val lastTip: Int, // 提供技巧次数
    val lastData: String,
    val curLevel: Int,
    val finLevel: Int,
    val minTime: Int,
)
