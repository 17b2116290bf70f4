/*
 * Keeps the single game state for the whole process: the current puzzle paired with its store
 * data, the config it came from, and, for puzzles from the technique generator, an extra board
 * with a solution step. loadNew either builds a puzzle with the lazily created engine or hands off
 * to loadHodoku; both paths set config and sudoku and call calDiff on the new puzzle. A lifecycle
 * callback counts started activities to move music between foreground and background. The static
 * context can be read only after onCreate has set it.
 */
package com.fendebex.sudoku

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import com.fendebex.sudoku.core.Config
import com.fendebex.sudoku.core.Engine
import com.fendebex.sudoku.core.Sudoku

import kotlinx.coroutines.yield

import sudoku.SolutionStep
import sudoku.Sudoku2

class MyApplication : Application() {
    companion object {
        /**
         * Reading context before onCreate assigns this throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mContext: Context
        val context: Context
            get() = mContext
    }

    lateinit var sudoku: Pair<Sudoku, StoreData>
    /**
     * Returns null rather than throwing when nothing has been loaded yet.
     */
    fun readSudoku(): Pair<Sudoku, StoreData>? {
        if (::sudoku.isInitialized) return sudoku
        return null
    }

    var config: Config? = null
    private val engine: Engine by lazy { Engine(this) }

    /**
     * A type of 1 picks the technique generator; any other value uses the engine.
     */
    suspend fun loadNew(config: Config, storeData: StoreData, type: Int = 0) {
        if (type == 1) {
            loadHodoku(config, storeData)
            return
        }
        val sd = engine.genSudoku(config)
        // If the calling coroutine was cancelled during generation, yield throws here, so config,
        // sudoku and hodoku keep their old values.
        yield() // check cancelled
        this.config = config
        sudoku = Pair(sd, storeData)
        // Cleared so an engine puzzle is never paired with an earlier technique board.
        hodoku = null

        sudoku.first.calDiff()
    }

    var hodoku: Pair<Sudoku2, SolutionStep>? = null
    private fun loadHodoku(config: Config, storeData: StoreData) {
        this.config = config
        val pair = FragmentTech.genOne()
        pair.first.calDiff()
        sudoku = Pair(pair.first, storeData)
        hodoku = Pair(pair.second, pair.third)
    }

    // 当前活跃状态的ACTIVITY数量
    private var activityCnt = 0
    /**
     * Android starts the next activity before stopping the previous one, so switching screens
     * keeps the count above zero and the music state does not change.
     */
    private val lifecycleCallbacks = object : ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, b: Bundle?) {}
        override fun onActivityStarted(a: Activity) {
            activityCnt++
            if (activityCnt == 1) Music.foreground()
        }

        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {
            activityCnt--
            if (activityCnt == 0) Music.background()
        }

        override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {}
    }

    override fun onCreate() {
        super.onCreate()
        mContext = applicationContext
        // Touching the lazy property creates the engine at startup instead of at the first puzzle.
        engine // 提前启动引擎
        FragmentTech.generateBackground()

        // 管理音乐
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }
}
