package com.fendebex.sudoku

/**
 * A level that was never played reads as all zeros, so a minSec of 0 also means there is no record
 * yet.
 */
data class StoreLevel(
    var minSec: Int = 0, // 每关最小耗时
    var sec: Int = 0, // 每关最新耗时
    var error: Int = 0, // 每关最新错误数
    var tip: Int = 0, // 每关最新提示数
    var data: String = "",
)
