/*
 * Builds the statistics screen: for each puzzle variant it reads one StoreData per difficulty
 * through Store.readStoreData and writes the counts and times into that variant's row view.
 * fillItem matches list positions to the easy, medium, hard and expert sub-views, and fillLevel
 * formats one sub-view. The two tool rows read a single key, so only their easy sub-view is
 * filled, and it is labelled with the row title instead of a level name. All values are read once
 * in onCreate, so the screen is not refreshed while it stays open.
 */
package com.fendebex.sudoku

import android.os.Bundle
import android.view.View
import android.widget.TextView
import kotlin.math.max

class StatisticActivity : BaseActivity() {
    /**
     * Lazy, so the Store is only built on first use in onCreate, once the activity can act as a
     * Context.
     */
    private val store by lazy { Store(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.statistic_activity)
        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }

        // Key order matters: fillItem puts index 0 under easy, 1 under medium, 2 under hard and 3
        // under expert.
        val classicData = store.readStoreData(
            StoreKey.CLASSIC_0,
            StoreKey.CLASSIC_1,
            StoreKey.CLASSIC_2,
            StoreKey.CLASSIC_3,
        )
        val classic = findViewById<View>(R.id.classic)
        fillItem(classic, classicData, R.string.classic_full)

        val jigsawData = store.readStoreData(
            StoreKey.JIGSAW_0,
            StoreKey.JIGSAW_1,
            StoreKey.JIGSAW_2,
            StoreKey.JIGSAW_3,
        )
        val jigsaw = findViewById<View>(R.id.jigsaw)
        fillItem(jigsaw, jigsawData, R.string.jigsaw_full)

        val killerData = store.readStoreData(
            StoreKey.KILLER_0,
            StoreKey.KILLER_1,
            StoreKey.KILLER_2,
            StoreKey.KILLER_3,
        )
        val killer = findViewById<View>(R.id.killer)
        fillItem(killer, killerData, R.string.killer_full)

        val kropkiData = store.readStoreData(
            StoreKey.KROPKI_0,
            StoreKey.KROPKI_1,
            StoreKey.KROPKI_2,
            StoreKey.KROPKI_3,
        )
        val kropki = findViewById<View>(R.id.kropki)
        fillItem(kropki, kropkiData, R.string.kropki)

        // Only three keys are read here, so fillItem gets a list of size 3 and leaves the expert
        // row unfilled.
        val greaterData = store.readStoreData(
            StoreKey.GREATER_0,
            StoreKey.GREATER_1,
            StoreKey.GREATER_2,
        )
        val greater = findViewById<View>(R.id.greater)
        fillItem(greater, greaterData, R.string.greater)

        val consecutiveData = store.readStoreData(
            StoreKey.CONSECUTIVE_0,
            StoreKey.CONSECUTIVE_1,
            StoreKey.CONSECUTIVE_2,
            StoreKey.CONSECUTIVE_3,
        )
        val consecutive = findViewById<View>(R.id.consecutive)
        fillItem(consecutive, consecutiveData, R.string.consecutive)

        val arrowData = store.readStoreData(
            StoreKey.ARROW_0,
            StoreKey.ARROW_1,
            StoreKey.ARROW_2,
            StoreKey.ARROW_3,
        )
        val arrow = findViewById<View>(R.id.arrow)
        fillItem(arrow, arrowData, R.string.arrow)

        val odd = store.readStoreData(
            StoreKey.ODDEVEN_0,
            StoreKey.ODDEVEN_1,
            StoreKey.ODDEVEN_2,
            StoreKey.ODDEVEN_3,
        )
        val odd_item = findViewById<View>(R.id.odd)
        fillItem(odd_item, odd, R.string.odd_even)

        val xv = store.readStoreData(
            StoreKey.XV_0,
            StoreKey.XV_1,
            StoreKey.XV_2,
            StoreKey.XV_3,
        )
        val xv_item = findViewById<View>(R.id.xv)
        fillItem(xv_item, xv, R.string.xv)

        val x = store.readStoreData(
            StoreKey.X_0,
            StoreKey.X_1,
            StoreKey.X_2,
            StoreKey.X_3,
        )
        val x_item = findViewById<View>(R.id.x)
        fillItem(x_item, x, R.string.x_sudoku)

        val w = store.readStoreData(
            StoreKey.TOOL_4W_0,
            StoreKey.TOOL_4W_1,
            StoreKey.TOOL_4W_2,
            StoreKey.TOOL_4W_3,
        )
        val w_item = findViewById<View>(R.id.tool_4w)
        fillItem(w_item, w, R.string.item1_title)

        val tool17Data = store.readStoreData(StoreKey.TOOL_17)
        val tool17 = findViewById<View>(R.id.tool_17)
        // The same title goes into the row header and the easy sub-view's level label, since this
        // row has no difficulty levels.
        tool17.findViewById<TextView>(R.id.type).text = getText(R.string.item2_title_2)
        fillLevel(tool17.findViewById(R.id.easy), tool17Data, R.string.item2_title_2)

        val top500Data = store.readStoreData(StoreKey.TOOL_TOP500)
        val top500 = findViewById<View>(R.id.tool_500)
        top500.findViewById<TextView>(R.id.type).text = getText(R.string.item4_title)
        fillLevel(top500.findViewById(R.id.easy), top500Data, R.string.item4_title)
    }

    /**
     * Needs at least three entries, or indexing throws; the expert sub-view is filled only when
     * there are exactly four, so a list of five would also leave it blank.
     */
    private fun fillItem(item: View, data: List<StoreData>, type: Int) {
        item.findViewById<TextView>(R.id.type).text = getText(type)
        fillLevel(item.findViewById(R.id.easy), data[0], R.string.level_easy)
        fillLevel(item.findViewById(R.id.medium), data[1], R.string.level_medium)
        fillLevel(item.findViewById(R.id.hard), data[2], R.string.level_hard)
        if (data.size == 4)
            fillLevel(item.findViewById(R.id.expert), data[3], R.string.level_expert)
    }

    private fun fillLevel(part: View, data: StoreData, level: Int) {
        part.findViewById<TextView>(R.id.level).text = getText(level)
        // Shows the larger of started and finished, so the started count is never below the
        // finished one; for example, start 3 and fin 5 shows 5.
        part.findViewById<TextView>(R.id.start_cnt).text = max(data.start, data.fin).toString()
        part.findViewById<TextView>(R.id.finish_cnt).text = data.fin.toString()
        // Whole-second average, with 0 when nothing is finished to avoid dividing by zero; for
        // example, sumTime 754 and fin 4 gives 188, shown as "03:08".
        val avgTime = if(data.fin == 0) 0 else data.sumTime / data.fin
        part.findViewById<TextView>(R.id.avg_time).text = String.format(
            "%02d:%02d",
            avgTime / 60, avgTime % 60
        )
        // A best time of 10 seconds or less, or one above the average, is shown as 00:00. With avg
        // 188, minTime 8 or 200 shows "00:00", while 95 shows "01:35".
        val bestTime = if(data.minTime <= 10 || data.minTime > avgTime) 0 else data.minTime
        part.findViewById<TextView>(R.id.min_time).text = String.format(
            "%02d:%02d",
            bestTime / 60, bestTime % 60
        )
    }
}
