/*
 * Runs one puzzle game screen. It takes the puzzle and its saved progress (time, errors, tips
 * used, level) from the application object, picks a layout, and binds the grid, the number
 * selector and the optional combination panel to the same Sudoku instance. The title and
 * difficulty labels come from the StoreKey named in the intent. Buttons and the Sudoku success and
 * error callbacks open dialogs whose next action loads another game through GameLoader. All timing
 * goes through timeCtrl, progress is written to the Store on every onPause, and later steps read
 * storeKey, so the intent must carry a StoreKey extra.
 */
package com.fendebex.sudoku

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.TextViewCompat
import com.fendebex.common.setScreen
import com.fendebex.common.toPx
import com.fendebex.sudoku.compose.LinkComposable
import com.fendebex.sudoku.compose.LinkViewModel
import com.fendebex.sudoku.compose.MyApplicationTheme
import com.fendebex.sudoku.core.Hodoku
import com.fendebex.sudoku.core.Sudoku
import com.fendebex.sudoku.core.Sukaku
import org.json.JSONObject

class MainActivity : BaseActivity() {
    private val app by lazy {
        application as MyApplication
    }

    /**
     * Set in onCreate from app.sudoku.first; the grid, number selector and comb panel all read and
     * change this one object.
     */
    private lateinit var sudoku: Sudoku
    /**
     * Lazy because it looks up R.id.timer, which exists only after setContentView; onDestroy
     * checks for that view before touching the timer.
     */
    private val timer by lazy {
        Timer(findViewById(R.id.timer), 0, false)
    }
    private val store by lazy {
        Store(this)
    }
    private val options by lazy {
        PlayOptions(this)
    }
    private val ad by lazy {
        Ad(this)
    }
    private val shareDialog by lazy {
        DialogShare2(this)
    }
    /**
     * The vertical offset is measured once, on the first tip or eye dialog, from the number
     * selector's top on screen minus 50.toPx; later layout changes do not move it.
     */
    private val tipDialog by lazy {
        val tmp = IntArray(2)
        findViewById<View>(R.id.numSelectorView).getLocationOnScreen(tmp)
        DialogTip(this, tmp[1] - 50.toPx.toInt())
    }

    private lateinit var gridView: GridView
    private lateinit var numView: NumSelectorView
    /**
     * Stays null when the chosen layout has no R.id.comb view, so every use goes through ?.
     */
    private var combView: CombView? = null
    lateinit var storeKey: StoreKey
    var errCnt = 0
    var curLevel = 0
    private var tipCnt = 0
    /**
     * Counts presses of the eye button in training; 0 means the next view is the free first one.
     */
    var eyeCnt: Int = 0
    private val viewModel: LinkViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a puzzle nothing below can run, since the lateinit sudoku would stay unset; the
        // return stops onCreate right after finish().
        if (app.readSudoku() == null) {
            val msg = "ERROR" + (intent.getStringExtra("StoreKey") ?: "unknown")
            Log.e("MainActivity", "sudoku null:$msg")
            ad.trackEvent("#MainActivity", JSONObject().put("#StoreKey", msg))
            finish()
            return
        }
        sudoku = app.sudoku.first

        // The layout with the combination panel is used only for killer puzzles whose c and r are
        // both 3, and only when the option is on.
        if (options.killerComb() && sudoku.killer && sudoku.c == 3 && sudoku.r == 3) {
            setContentView(R.layout.activity_main_2)
        } else {
            setContentView(R.layout.activity_main)
        }

        // Restores the clock, error and tip counts and level saved by an earlier onPause, so a
        // resumed game continues where it stopped.
        val extra = app.sudoku.second
        timer.time = extra.lastTime
        timer.showTime()
        errCnt = extra.lastError
        tipCnt = extra.lastTip
        curLevel = extra.curLevel
        gridView = findViewById(R.id.gridView)
        gridView.sudoku = sudoku
        // The nullable lookup means CombView is built only when the layout actually contains
        // R.id.comb.
        findViewById<android.widget.GridView?>(R.id.comb)?.let {
            combView = CombView(this, it, gridView, sudoku)
        }
        numView = findViewById(R.id.numSelectorView)
        numView.sudoku = sudoku
        numView.gridView = gridView
        intent.getStringExtra("StoreKey")?.let { sk ->
            val key = StoreKey.valueOf(sk)
            val typeStr = resources.getString(key.titleStr())

            val type = findViewById<TextView>(R.id.type)
            // Type 3 shows the difficulty name picked by key.level1 plus the level number; types 4
            // and 6 show only the level. Levels are shown 1-based, so curLevel 0 displays as "-
            // 1".
            type.text = when {
                key.type == 3 -> {
                    "%s(%s) - %d".format(
                        typeStr,
                        resources.getStringArray(R.array.Difficulty)[key.level1],
                        curLevel + 1
                    )
                }
                key.type == 4 || key.type == 6 -> {
                    "%s - %d".format(typeStr, curLevel + 1)
                }
                key.type == 7 -> {
                    //hodoku
                    Hodoku.techDesc()
                }
                else -> {
                    typeStr
                }
            }

            val diff = findViewById<TextView>(R.id.diff)
            // A positive score is shown with its number through difficulty2; zero or less shows
            // only the label.
            sudoku.calDiff().let { score ->
                val diffStr = calDiffStr(sudoku, key, score)
                diff.text = if (score > 0) {
                    diff.resources.getString(R.string.difficulty2, diffStr, score)
                } else {
                    diff.resources.getString(R.string.difficulty1, diffStr)
                }
            }

            storeKey = key
        }

        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }

        // Dismissing this dialog, by any path, sends "userResume" so the clock runs again.
        val pauseDialog = object : BaseDialog(this, R.layout.common_dialog_pause) {
            override fun restart() {
                dismiss()
                newStart()
            }

            override fun next() {
                // Training loads a new Hodoku game; TOOL_TOP500 and types 3 and 4 move on to level
                // curLevel + 1; every other key loads a new game of the same kind. The success and
                // fail dialogs repeat this choice, so all three must change together.
                dismiss()
                if (storeKey === StoreKey.TRAINING) {
                    GameLoader(this@MainActivity).loadHodoku()
                } else if (
                    storeKey !== StoreKey.TOOL_TOP500
                    && storeKey.type != 3
                    && storeKey.type != 4
                ) {
                    GameLoader(this@MainActivity).load(storeKey)
                } else {
                    GameLoader(this@MainActivity)
                        .loadWithLevel(
                            storeKey,
                            curLevel + 1
                        )
                }
            }
        }
        pauseDialog.setOnDismissListener {
            timeCtrl("userResume")
        }
        val sucDialog = object : BaseDialog(this, R.layout.common_dialog_success) {
            override fun restart() {
                dismiss()
                newStart()
            }

            override fun next() {
                dismiss()
                if (storeKey === StoreKey.TRAINING) {
                    GameLoader(this@MainActivity).loadHodoku()
                } else if (
                    storeKey !== StoreKey.TOOL_TOP500
                    && storeKey.type != 3
                    && storeKey.type != 4
                ) {
                    GameLoader(this@MainActivity).load(storeKey)
                } else {
                    GameLoader(this@MainActivity)
                        .loadWithLevel(
                            storeKey,
                            curLevel + 1
                        )
                }
            }
        }
        val failDialog = object : BaseDialog(this, R.layout.common_dialog_fail) {
            override fun restart() {
                dismiss()
                newStart()
            }

            override fun next() {
                dismiss()
                if (storeKey === StoreKey.TRAINING) {
                    GameLoader(this@MainActivity).loadHodoku()
                } else if (
                    storeKey !== StoreKey.TOOL_TOP500
                    && storeKey.type != 3
                    && storeKey.type != 4
                ) {
                    GameLoader(this@MainActivity).load(storeKey)
                } else {
                    GameLoader(this@MainActivity)
                        .loadWithLevel(
                            storeKey,
                            curLevel + 1
                        )
                }
            }
        }
        findViewById<View>(R.id.pause).setOnClickListener {
            // Once solved, the pause button shows the success dialog instead, and the clock stays
            // stopped.
            if (sudoku.success()) {
                sucDialog.show()
                sucDialog.setCancelable(false)
            } else {
                //暂停计时
                timeCtrl("userPause")
                pauseDialog.show()
            }
        }
        // The best-time check reads store.minTime before store.finish records this run, so the
        // order matters. With a stored minimum of 300 and 250 seconds used, 250 / 60 = 4 and 250 %
        // 60 = 10 give best_time with "04:10".
        sudoku.sucAction = {
            sucDialog.show()
            val usedTime = timer.time
            val t = "%02d:%02d".format(usedTime / 60, usedTime % 60)
            val s = if (store.minTime(storeKey) > usedTime) {
                this@MainActivity.resources.getString(R.string.best_time, t)
            } else {
                this@MainActivity.resources.getString(R.string.used_time, t)
            }
            sucDialog.findViewById<TextView>(R.id.time).let { tv ->
                tv.visibility = View.VISIBLE
                tv.text = s
            }
            sucDialog.setCancelable(false)
            timeCtrl("suc")
            store.finish(storeKey.storeAllKey(), curLevel, usedTime)
        }

        //一共三次出错机会，出错3次时给一次“看广告清零”机会
        sudoku.errorAction = {
            if (options.autoError()) {
                // Errors are counted only when the auto-error option is on.
                errCnt++
                findViewById<TextView>(R.id.error).let {
                    it.text = it.resources.getString(R.string.error, errCnt)
                }
                // From the third error on, each new error shows the fail dialog again; watching
                // the reward ad sets the count back to 0, refreshes the label and closes the
                // dialog.
                if (errCnt >= 3) {
                    failDialog.show()
                    ad.initRewardAd({
                        errCnt = 0
                        findViewById<TextView>(R.id.error).let {
                            v: TextView ->
                            v.text = v.resources.getString(R.string.error, errCnt)
                        }
                        failDialog.dismiss()
                    },
                        failDialog.findViewById<View>(R.id.ad)
                    )
                }
            }
        }
        initAdAndTips(ad)
        // Undo changes cell values, so the grid is redrawn and the remaining-number counts are
        // refreshed.
        findViewById<View>(R.id.undo).setOnClickListener {
            sudoku.undo()
            gridView.invalidate()
            numView.showLeftCnt()
        }
        // start() needs storeKey, set above from the intent.
        start()

        ad.trackEvent("#MainActivity", JSONObject().put("#StoreKey", storeKey.name))

        findViewById<View>(R.id.share).setOnClickListener {
            shareDialog.show(
                sudoku,
                gridView,
                findViewById<TextView>(R.id.diff).text.toString(),
                findViewById<TextView>(R.id.error).text.toString(),
                findViewById<TextView>(R.id.timer).text.toString()
            )
            // Sharing pauses the clock; the dismiss listener below resumes it.
            timeCtrl("userPause")
        }
        shareDialog.setOnDismissListener {
            timeCtrl("userResume")
        }

        setTextSize()
        initHelpDialog()

        initLink()
    }

    private fun initLink() {
        // Link mode is offered only for puzzles of at most 81 cells; larger ones lose the switch.
        if (sudoku.area > 81) {
            findViewById<View>(R.id.link_switch).visibility = View.GONE
            return
        }
        findViewById<View>(R.id.link_switch).setOnClickListener {
            // Flips the mode, swaps the visible controls, then redraws the grid so links appear or
            // vanish.
            viewModel.valid = !viewModel.valid
            onLinkClick()
            gridView.invalidate()
        }
    }

    private fun onLinkClick() {
        // Link mode hides the input controls, copies each cell's candidates into the view model,
        // and drops links that no longer fit the current candidates.
        if (viewModel.valid) {
            findViewById<View?>(R.id.comb)?.visibility = View.INVISIBLE
            findViewById<View>(R.id.action).visibility = View.INVISIBLE
            findViewById<View>(R.id.numSelectorView).visibility = View.INVISIBLE
            viewModel.onEvent = {
                gridView.invalidate()
            }
            for (pos in 0 until sudoku.area) {
                viewModel.potential.set(
                    pos,
                    sudoku.readIntPotential(pos)
                )
            }

            // A key "p:q:x:y" survives only if readPotential(p, x) and readPotential(q, y) are
            // both true. The loop walks a copy made by toMap(), so removing from linkInfo inside
            // it does not disturb the iteration.
            viewModel.linkInfo.toMap().forEach {
                val v = it.key.split(":")
                if (
                    !(sudoku.readPotential(v[0].toInt(), v[2].toInt())
                        && sudoku.readPotential(v[1].toInt(), v[3].toInt()))
                ) {
                    viewModel.linkInfo.remove(it.key)
                }
            }

            findViewById<ComposeView>(R.id.link).let { comp ->
                comp.visibility = View.VISIBLE
                comp.setContent {
                    MyApplicationTheme { LinkComposable(viewModel) }
                }
            }
        } else {
            findViewById<View?>(R.id.comb)?.visibility = View.VISIBLE
            findViewById<View>(R.id.action).visibility = View.VISIBLE
            //找到numSelectorView并设置
            findViewById<View>(R.id.numSelectorView).visibility = View.VISIBLE
            findViewById<ComposeView>(R.id.link).visibility = View.INVISIBLE
        }
    }

    /**
     * Passes a new selected position to the number selector and, if present, the comb panel.
     */
    fun posChange(pos: Int) {
        numView.posChanged(pos)
        combView?.posChange(pos)
    }

    /**
     * Custom puzzles use the score when it is positive, otherwise the text of sudoku.diff;
     * TOOL_17, TOOL_TOP500 and TRAINING use the score only when positive; everything else falls
     * back to the key's fixed label.
     */
    private fun calDiffStr(sudoku: Sudoku, storeKey: StoreKey, diffScore: Double): String {
        if (storeKey === StoreKey.TOOL_CUSTOM) {
            if (diffScore > 0) {
                return calDiffStrByScore(diffScore)
            }
            return when (sudoku.diff) {
                "DIFF_SIMPLE" -> resources.getString(R.string.level_easy)
                "DIFF_INTERSECT" -> resources.getString(R.string.level_medium)
                "DIFF_SET" -> resources.getString(R.string.level_hard)
                else -> resources.getString(R.string.level_expert)
            }
        } else if (diffScore > 0 && (storeKey === StoreKey.TOOL_17 || storeKey === StoreKey.TOOL_TOP500 || storeKey === StoreKey.TRAINING)) {
            return calDiffStrByScore(diffScore)
        }
        return resources.getString(storeKey.diffStr())
    }

    private fun initHelpDialog() {
        // Uses a nullable lookup, so a help layout without R.id.close simply has no close button.
        val close = fun(dialog: AlertDialog) {
            dialog.findViewById<View?>(R.id.close)?.setOnClickListener {
                dialog.dismiss()
            }
        }
        // Keyed by storeKey.type; types missing here get no help button.
        val help = mapOf(
            0 to R.string.help_mode_classic,
            1 to R.string.help_mode_jigsaw,
            2 to R.string.help_mode_killer,
            8 to R.string.help_mode_kropki,
            9 to R.string.help_mode_greater,
            10 to R.string.help_mode_consecutive,
            11 to R.string.help_mode_arrow,
            12 to R.string.help_mode_odd,
            13 to R.string.help_mode_xv,
            14 to R.string.help_mode_x,
        )
        val helpDiff = fun() {
            val dialog = AlertDialog.Builder(this@MainActivity)
                .setView(R.layout.dialog_help)
                .create()
            dialog.show()
            dialog.setScreen()
            // A transparent window background lets the layout draw its own shape.
            dialog.window?.setBackgroundDrawable(ColorDrawable(0x0))
            dialog.findViewById<TextView?>(R.id.title)?.text =
                resources.getString(storeKey.titleStr())
            // The !! holds because the button that calls this is shown only when help contains
            // storeKey.type.
            dialog.findViewById<TextView?>(R.id.desc)?.text =
                resources.getString(help[storeKey.type]!!)
            close(dialog)
        }

        findViewById<View>(R.id.help).let {
            if (help.containsKey(storeKey.type)) {
                it.visibility = View.VISIBLE
                it.setOnClickListener { helpDiff() }
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * tipCnt is not reset, so tips already used still count after a restart.
     */
    internal fun newStart() {
        sudoku.restart()
        timer.time = 0
        errCnt = 0
        eyeCnt = 0
        start()
        store.restart(storeKey.storeAllKey())
    }

    private fun start() {
        gridView.invalidate()
        timeCtrl("init")
        // Posted so that initGame runs after the current work on the UI thread has finished.
        numView.post {
            numView.initGame()
        }
        val errTxt = findViewById<TextView>(R.id.error)
        errTxt.text = errTxt.resources.getString(R.string.error, errCnt)

        // In training, the first eye view is free: the click shows showEyeDialog(0), switches the
        // label to the ad text, and raises eyeCnt to 1. The reward callback reads eyeCnt when it
        // fires, so it gets 1 or more and shows the detailed view.
        if (storeKey === StoreKey.TRAINING) {
            val eye = findViewById<View>(R.id.eye)

            val eyeCntTxt: TextView = findViewById(R.id.eyeCnt)
            findViewById<TextView>(R.id.eye_desc).setText(R.string.eye_desc)
            // The listener is set only while eyeCnt is 0, which newStart restores.
            if (eyeCnt == 0) {
                eyeCntTxt.text = "1"
                eye.setOnClickListener {
                    showEyeDialog(eyeCnt)
                    eyeCntTxt.setText(R.string.ad)
                    ad.initRewardAd({
                        showEyeDialog(eyeCnt)
                    }, eye)
                    eyeCnt++
                }
            }
        } else {
            showNoteAll(findViewById(R.id.eye))
        }
    }

    /**
     * Each click fills all notes and lowers the stored count, then re-runs this method to refresh
     * the label. With a count of 3, clicks go 3 → 2 → 1 → 0, after which a reward ad sets it back
     * to 3.
     */
    private fun showNoteAll(eye: View) {
        val eyeCntTxt: TextView = findViewById(R.id.eyeCnt)
        val cnt = options.getNoteAllCnt()
        if (cnt == 0) {
            eyeCntTxt.setText(R.string.ad)
            ad.initRewardAd({
                options.setNoteAllCnt(3)
                showNoteAll(eye)
            }, eye, 0, false)
        } else {
            eyeCntTxt.text = cnt.toString()
            eye.setOnClickListener {
                sudoku.allNote()
                gridView.invalidate()
                options.setNoteAllCnt(options.getNoteAllCnt() - 1)
                showNoteAll(eye)
            }
        }
    }

    /**
     * Needs app.hodoku set and sudoku to be a Sukaku, because of the !! and the cast. cnt 0 shows
     * text built with toString(1) plus the tech_more hint; any later view shows text built with
     * toString(2) and puts the training info on the grid until the dialog closes.
     */
    internal fun showEyeDialog(cnt: Int) {
        app.hodoku!!.let { hodoku ->
            with(FragmentTech) { (sudoku as Sukaku).initSukaku(hodoku.first, hodoku.second) }
            if (cnt > 0) {
                gridView.trainInfo = app.hodoku
            }
            // Clears the selection in both views before the grid is reset and redrawn.
            numView.posChanged(-1)
            gridView.selectedPos = -1
            gridView.invalidate()
            numView.showLeftCnt()
            val msg = if (cnt == 0)
                "%s<br>%s".format(
                    hodoku.second.toString(1),
                    resources.getString(R.string.tech_more)
                )
            else
                hodoku.second.toString(2) + "<br><br>"
            // showHint shares tipDialog and also sets this listener, so each call replaces the
            // previous caller's listener.
            tipDialog.setOnDismissListener {
                gridView.invalidate()
                numView.showLeftCnt()
                gridView.trainInfo = null
            }

            tipDialog.show(msg, resources.getString(R.string.confirm))
        }
    }

    /**
     * Scores map as follows: 1.9 is easy, 2.0 to 2.9 medium, 3.0 to 3.9 hard, and 4.0 or more
     * expert.
     */
    private fun calDiffStrByScore(diffScore: Double): String = when {
        diffScore < 2.0 -> resources.getString(R.string.level_easy)
        diffScore < 3.0 -> resources.getString(R.string.level_medium)
        diffScore < 4.0 -> resources.getString(R.string.level_hard)
        else -> resources.getString(R.string.level_expert)
    }

    override fun onPause() {
        super.onPause()
        timeCtrl("sysPause")
        // The clock is paused first, so the saved time matches what was shown when the screen
        // left.
        store.pause(storeKey, curLevel, timer.time, errCnt, tipCnt, sudoku.toJson())
    }

    override fun onResume() {
        super.onResume()
        timeCtrl("sysResume")
    }

    override fun onDestroy() {
        // The timer's loop ends with the screen; a screen closed before its layout has none.
        if (findViewById<View?>(R.id.timer) != null) timer.cancel()
        super.onDestroy()
    }

    /**
     * Remembers a pause the player asked for, so a system resume alone does not restart the clock.
     */
    private var userPause = false

    internal fun timeCtrl(from: String) {
        when (from) {
            "userPause" -> {
                userPause = true
            }
            "userResume" -> {
                userPause = false
            }
            else -> {
                //do nothing
            }
        }
        // A solved puzzle keeps the clock stopped whatever the event. If the player pauses and the
        // app then goes to the background and returns, sysResume sees userPause and keeps the
        // clock stopped; only dismissing the pause or share dialog ("userResume") restarts it.
        if (sudoku.success() || from == "userPause" || from == "sysPause") {
            timer.pause()
        } else if (from == "init") {
            timer.start()
        } else if (from == "sysResume" && !userPause) {
            timer.start()
        } else if (from == "userResume") {
            timer.start()
        }
    }

    //初始化广告和小贴士区域
    private fun initAdAndTips(ad: Ad) {
        // Training gets no free tips, so its count starts at 0 and the ad path is set up at once.
        val maxTipCnt = if (this.storeKey === StoreKey.TRAINING) 0 else 3
        ad.loadBannerAd()
        //小贴士按钮
        val showTipCnt = fun() {
            // Remaining tips are the maximum minus those used; with 3 free tips, the third click
            // shows 0 and hands showHint to ad.initTips.
            findViewById<TextView>(R.id.tipsCnt).text = (maxTipCnt - this.tipCnt).toString()
            if (this.tipCnt >= maxTipCnt) //弹出看广告的界面
                ad.initTips(this::showHint)
        }
        findViewById<View>(R.id.tips).setOnClickListener {
            showHint()
            this.tipCnt++
            showTipCnt()
        }
        showTipCnt()
    }

    /**
     * The hint is applied only when the tip dialog closes. Until then the grid is redrawn with
     * nothing selected, so the hint text can refer to it.
     */
    internal fun showHint() {
        val hint = sudoku.oneHint()
        numView.posChanged(-1)
        gridView.selectedPos = -1
        tipDialog.setOnDismissListener {
            hint.applyHint()
            gridView.invalidate()
            numView.showLeftCnt()
        }
        tipDialog.show(hint.toHtml(), resources.getString(R.string.apply))
        gridView.invalidate()
    }

    /**
     * The three labels shrink between 8 and 10 dip in 1 dip steps; the eye counter may go down to
     * 5 dip.
     */
    private fun setTextSize() {
        setTextSize(findViewById(R.id.eye_desc))
        setTextSize(findViewById(R.id.undo_desc))
        setTextSize(findViewById(R.id.tips_desc))
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(R.id.eyeCnt),
            5, 10, 1, TypedValue.COMPLEX_UNIT_DIP
        )
    }

    private fun setTextSize(view: TextView) =
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            view,
            8, 10, 1, TypedValue.COMPLEX_UNIT_DIP
        )

}
