/*
 * Drives the app's screens end to end under Robolectric. Each test builds activities, clicks real
 * views and dialogs and moves the main looper on. It then checks the board, the store,
 * preferences, started intents, toasts and recorded TapDB events. TestSupport launches screens and
 * waits for games. The private helpers here select home tabs and play digits through the number
 * pad, so input takes the same path a player's would. setUp registers music and switches served
 * reward videos off before every test, and tests that need a reward switch it on themselves.
 */
package com.fendebex.sudoku

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.fendebex.cn.PrivacyActivity
import com.fendebex.sudoku.TestSupport.app
import com.fendebex.sudoku.TestSupport.launch
import com.fendebex.sudoku.TestSupport.loadGame
import com.fendebex.sudoku.TestSupport.nextStarted
import com.fendebex.sudoku.TestSupport.waitUntil
import com.fendebex.sudoku.core.Hodoku
import com.fendebex.sudoku.core.StrictKropki
import com.fendebex.sudoku.core.Sudoku
import com.fendebex.sudoku.core.Sukaku
import com.google.android.material.tabs.TabLayout
import com.tapsdk.tapad.TapAdNative
import com.tds.tapdb.sdk.TapDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * This runs before each test, so a reward switched on by one test is off again in the next.
     */
    @Before
    fun setUp() {
        TestSupport.registerMusic()
        TapAdNative.serveRewardVideos(false)
    }

    /**
     * Runs the tasks due now on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Moves the main looper's clock forward by the given seconds and runs each delayed task that
     * falls due, such as timer ticks and posted starts.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun home(): HomeActivity = launch(HomeActivity::class.java)

    /**
     * Selecting a tab makes HomeActivity swap the fragment in R.id.container. idle lets that
     * transaction run before the lookup, and the !! fails the test when no fragment is there.
     */
    private fun selectTab(home: HomeActivity, pos: Int): Fragment {
        home.findViewById<TabLayout>(R.id.tab_layout).getTabAt(pos)!!.select()
        idle()
        return home.supportFragmentManager.findFragmentById(R.id.container)!!
    }

    /** Fills every open cell of the board with its solution through the number pad. */
    private fun solve(main: MainActivity) {
        // The tests take the right digit of an open cell as the negative of its copyGrid entry;
        // given cells, with fixedNum above 0, are skipped.
        val sudoku = main.findViewById<GridView>(R.id.gridView).sudoku
        for (pos in 0 until sudoku.area) {
            if (sudoku.fixedNum(pos) > 0) continue
            // The cell is selected first because a pad press acts on the selected cell.
            main.posChange(pos)
            pressDigit(main, -sudoku.copyGrid()[pos])
        }
    }

    /**
     * Builds the label with Sudoku.hex and looks it up like any other pad label.
     */
    private fun pressDigit(main: MainActivity, digit: Int) = press(main, Sudoku.hex(digit))

    /** Presses the pad's button that shows label (a digit, or the word of note, erase or lock). */
    private fun press(main: MainActivity, label: String) {
        // Each pad child shows either a num text or a desc text. The first child whose text equals
        // label is clicked, and first throws when none matches.
        val pad = main.findViewById<ViewGroup>(R.id.numSelectorView)
        (0 until pad.childCount).map { pad.getChildAt(it) }.first {
            (it.findViewById<TextView?>(R.id.num) ?: it.findViewById<TextView>(R.id.desc)).text == label
        }.performClick()
    }

    @Test
    fun privacyAskedUntilAgreed() {
        val launcher = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // A fresh start goes from the launcher to PrivacyActivity, and this same intent builds
        // every later PrivacyActivity in the test.
        val toPrivacy = shadowOf(launcher).nextStartedActivity
        assertEquals(PrivacyActivity::class.java.name, toPrivacy.component!!.className)
        val first = Robolectric.buildActivity(PrivacyActivity::class.java, toPrivacy).setup().get()
        // Nothing can be clicked until the dialog is showing, so the test waits for it.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // the 《…》 link shows the policy page, back brings the dialog again
        val text = dialog.window!!.findViewById<TextView>(R.id.tv_1)
        (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java)[0].onClick(text)
        val page = first.findViewById<WebView>(R.id.launch_WebView)
        assertEquals(View.VISIBLE, page.visibility)
        assertEquals(app.getString(R.string.privacy_url), shadowOf(page).lastLoadedUrl)
        first.findViewById<View>(R.id.back).performClick()
        assertTrue(dialog.isShowing)
        // Cancel closes the screen without agreeing, so the next PrivacyActivity asks again.
        dialog.window!!.findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(first.isFinishing)
        val second = Robolectric.buildActivity(PrivacyActivity::class.java, toPrivacy).setup().get()
        // The old dialog stays the latest until a new one appears, so it is ruled out by identity.
        waitUntil { ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().window!!.findViewById<View>(R.id.tv_agree).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
        // Once the user has agreed, a new screen goes on to HomeActivity by itself.
        val again = Robolectric.buildActivity(PrivacyActivity::class.java, toPrivacy).setup().get()
        waitUntil { shadowOf(again).nextStartedActivity?.component?.className == HomeActivity::class.java.name }
        // a screen closed within the two-second wait neither asks nor moves on
        val closed = Robolectric.buildActivity(PrivacyActivity::class.java, toPrivacy).setup().destroy().get()
        // Three seconds outlast the two-second wait, so any start still pending would have fired
        // by now.
        idleFor(3)
        assertNull(shadowOf(closed).nextStartedActivity)
    }

    @Test
    fun homeTabsSwapFragmentsAndTrack() {
        val home = home()
        // There are four tabs; index 2 holds the technique page and index 3 the tool page.
        assertEquals(4, home.findViewById<TabLayout>(R.id.tab_layout).tabCount)
        assertTrue(selectTab(home, 2) is FragmentTech)
        assertTrue(selectTab(home, 3) is FragmentTool)
        assertEquals("YOUR_TAPDB_APP_ID", TapDB.appId)
    }

    @Test
    fun classicMediumStartsAMediumPuzzle() {
        val home = home()
        // start_new opens a list dialog. Item 1 starts MainActivity with key CLASSIC_1, whose
        // difficulty label reads Medium.
        home.findViewById<View>(R.id.start_new).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.list)
        shadowOf(list).performItemClick(1)
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup().get()
        assertEquals("CLASSIC_1", main.storeKey.name)
        assertTrue(main.findViewById<TextView>(R.id.diff).text.contains("Medium"))
        // the framework recreates a killer page from its arguments through the no-arg constructor
        val killer = FragmentClassic(2)
        // instantiate uses the no-arg constructor, and the arguments of FragmentClassic(2) are
        // copied over, so the page must rebuild the killer title from its arguments alone.
        val again = home.supportFragmentManager.fragmentFactory.instantiate(app.classLoader, FragmentClassic::class.java.name)
        again.arguments = killer.arguments
        home.supportFragmentManager.beginTransaction().replace(R.id.container, again).commitNow()
        assertEquals(app.getString(R.string.killer_full), again.requireView().findViewById<TextView>(R.id.type_title).text.toString())
    }

    @Test
    fun playErrorsFailAndSuccess() {
        // loadGame waits for the game screen the loader starts and hands back that MainActivity.
        val main = loadGame { GameLoader(home()).load(StoreKey.CLASSIC_0) }
        val sudoku = main.findViewById<GridView>(R.id.gridView).sudoku
        // The first open cell; its right digit is the negative of its copyGrid entry.
        val open = (0 until 81).first { sudoku.fixedNum(it) == 0 }
        val right = -sudoku.copyGrid()[open]
        main.posChange(open)
        // the reward served by the test's own call resets the error count
        TapAdNative.serveRewardVideos(true)
        // right % 9 + 1 is always a different digit (9 gives 1, 3 gives 4), so each of the three
        // presses counts as an error.
        repeat(3) { pressDigit(main, right % 9 + 1) }
        assertEquals(3, main.errCnt)
        // the reward video arrives through the main looper
        idle()
        // The dialog shown after three errors has an ad button; with rewards on, clicking it sets
        // errCnt back to 0.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ad).performClick()
        assertEquals(0, main.errCnt)
        // After newStart, solve fills every open cell. The test then waits for the success
        // dialog's time view, and the store must hold one finish for CLASSIC_0.
        main.newStart()
        solve(main)
        waitUntil { ShadowDialog.getLatestDialog().findViewById<TextView?>(R.id.time)?.visibility == View.VISIBLE }
        assertEquals(1, Store(app).readStoreData(StoreKey.CLASSIC_0).fin)
        // At least one recorded TapDB event must name #MainActivity as its first field.
        main.findViewById<View>(R.id.tips).performClick()
        assertTrue(TapDB.events.any { it[0] == "#MainActivity" })
    }

    @Test
    fun padNotesEraseUndoLockAndFillNotes() {
        // note mode 2: a tap is a candidate, a double tap an exclusion mark
        app.getSharedPreferences(PlayOptions.NAME, 0).edit().putString("noteMode", "2").commit()
        val main = loadGame { GameLoader(home()).load(StoreKey.CLASSIC_0) }
        val sudoku = main.findViewById<GridView>(R.id.gridView).sudoku
        // The destructuring needs at least three open cells; a, b and c are the first three.
        val (a, b, c) = (0 until 81).filter { sudoku.fixedNum(it) == 0 }
        main.posChange(a)
        press(main, app.getString(R.string.note))
        // 5 and 6 are tapped once and 7 twice, so 5 and 6 become candidates and 7 becomes an
        // exclusion mark.
        pressDigit(main, 5)
        pressDigit(main, 6)
        pressDigit(main, 7)
        pressDigit(main, 7)
        // One second of looper time lets any delayed tap handling run before the notes are read.
        idleFor(1)
        assertTrue(sudoku.readPotential(a, 5) && sudoku.readPotential(a, 6) && sudoku.readNonPotential(a, 7))
        // Note mode is turned off again; the eraser then clears cell a, so candidate 5 is gone
        // until undo brings it back.
        press(main, app.getString(R.string.note))
        press(main, app.getString(R.string.eraser))
        assertFalse(sudoku.readPotential(a, 5))
        main.findViewById<View>(R.id.undo).performClick()
        assertTrue(sudoku.readPotential(a, 5))
        // lock mode: the digit first, then each cell it goes to
        press(main, app.getString(R.string.lock))
        // In lock mode the digit is chosen first, here the right digit of b. Selecting b then
        // fills that digit in, so userRight(b) holds.
        pressDigit(main, -sudoku.copyGrid()[b])
        main.posChange(b)
        assertTrue(sudoku.userRight(b))
        // After the eye button, the counter reads 2 and cell c carries its right digit as a
        // candidate.
        main.findViewById<View>(R.id.eye).performClick()
        assertEquals("2", main.findViewById<TextView>(R.id.eyeCnt).text.toString())
        assertTrue(sudoku.readPotential(c, -sudoku.copyGrid()[c]))
        // The help dialog's text depends on the game mode; for a classic game it is
        // help_mode_classic.
        main.findViewById<View>(R.id.help).performClick()
        assertEquals(app.getString(R.string.help_mode_classic), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.desc).text.toString())
    }

    @Test
    fun killerCombinationPanelFillsTheCage() {
        // With killerComb on, the comb panel lists digit sets for the selected cell's cage.
        app.getSharedPreferences(PlayOptions.NAME, 0).edit().putBoolean("killerComb", true).commit()
        val main = loadGame { GameLoader(home()).load(StoreKey.KILLER_0) }
        val sudoku = main.findViewById<GridView>(R.id.gridView).sudoku
        val open = (0 until 81).first { sudoku.fixedNum(it) == 0 }
        // killerBlockInfo returns a triple whose second part is the cage sum and third part the
        // cage's cells.
        val (_, sum, cage) = sudoku.killerBlockInfo(open)
        main.posChange(open)
        val comb = main.findViewById<android.widget.GridView>(R.id.comb)
        // The adapter's first entry is one digit set: its digits add up to the cage sum, and there
        // are as many of them as cells in the cage.
        val first = comb.adapter.getView(0, null, comb)
        val digits = first.findViewById<TextView>(R.id.text).text.map { it.digitToInt() }
        assertEquals(sum to cage.size, digits.sum() to digits.size)
        // A long click writes every digit of the set as a candidate into the selected cell.
        first.performLongClick()
        assertTrue(digits.all { sudoku.readPotential(open, it) })
    }

    @Test
    fun pauseStopsTheClockRestartsAndGoesToTheNextLevel() {
        // Top 500 is loaded by level index, here level 0.
        val main = loadGame { GameLoader(home()).loadWithLevel(StoreKey.TOOL_TOP500, 0) }
        val sudoku = main.findViewById<GridView>(R.id.gridView).sudoku
        val open = (0 until 81).first { sudoku.fixedNum(it) == 0 }
        main.posChange(open)
        // One right digit is placed so that restart has something to clear.
        pressDigit(main, -sudoku.copyGrid()[open])
        val looper = shadowOf(Looper.getMainLooper())
        val clock = main.findViewById<TextView>(R.id.timer)
        // While paused, the timer text stays the same through three seconds of looper time; after
        // resume it changes.
        main.findViewById<View>(R.id.pause).performClick()
        val paused = clock.text.toString()
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(paused, clock.text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.resume).performClick()
        looper.idleFor(Duration.ofSeconds(3))
        assertNotEquals(paused, clock.text.toString())
        main.findViewById<View>(R.id.pause).performClick()
        // Restart clears the placed digit, so the cell is no longer right.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.restart).performClick()
        assertFalse(sudoku.userRight(open))
        main.findViewById<View>(R.id.pause).performClick()
        // next starts a new MainActivity one level on, with curLevel 1.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.next).performClick()
        assertEquals(1, Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup().get().curLevel)
    }

    @Test
    fun linkModeSwapsThePadForItsPanel() {
        val main = loadGame { GameLoader(home()).load(StoreKey.CLASSIC_0) }
        val link = main.findViewById<View>(R.id.link_switch)
        // The switch toggles between the link panel and the pad. The hidden one is INVISIBLE, so
        // it keeps its layout space.
        link.performClick()
        idle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.link).visibility)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.numSelectorView).visibility)
        link.performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.numSelectorView).visibility)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.link).visibility)
    }

    @Test
    fun hintShareAndContinue() {
        GameLoader(home()).load(StoreKey.CLASSIC_0)
        val game = Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup()
        val main = game.get()
        val sudoku = main.findViewById<GridView>(R.id.gridView).sudoku
        // Applying the hint fills exactly one cell; single fails the test on any other count.
        main.findViewById<View>(R.id.tips).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.apply).performClick()
        idle()
        val hinted = (0 until sudoku.area).single { sudoku.userRight(it) }
        main.findViewById<View>(R.id.share).performClick()
        // The share dialog's own share button starts a chooser, which carries the ACTION_SEND
        // intent in EXTRA_INTENT.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // Pausing saves the game, and destroy ends the screen along with its clock.
        game.pause().stop().destroy()
        // the clock's loop ends with its screen
        idleFor(3)
        // Duration.ZERO here means no task is left waiting on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
        // the Classic tab offers the paused game, and continue restores its board
        val classic = selectTab(home(), 0).requireView()
        val again = loadGame { classic.findViewById<View>(R.id.start_last).performClick() }
        // The cell filled by the hint must still be right after continue.
        assertTrue(again.findViewById<GridView>(R.id.gridView).sudoku.userRight(hinted))
    }

    @Test
    fun variantKropkiOpensAndIsSolvable() {
        val variants = selectTab(home(), 1).requireView().findViewById<ViewGroup>(R.id.list)
        // The variant tab lists nine entries. Child 2 opens a list whose item 0 starts KROPKI_0.
        assertEquals(9, variants.childCount)
        variants.getChildAt(2).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.list)
        val main = loadGame { shadowOf(list).performItemClick(0) }
        assertEquals("KROPKI_0", main.storeKey.name)
        assertTrue(main.findViewById<GridView>(R.id.gridView).sudoku is StrictKropki)
        // Solving ends in the success dialog, so the solution satisfies the StrictKropki rules.
        solve(main)
        waitUntil { ShadowDialog.getLatestDialog().findViewById<TextView?>(R.id.time)?.visibility == View.VISIBLE }
    }

    @Test
    fun trainingEyeShowsTheStep() {
        // loadHodoku starts a training game, and app.hodoku holds its step as the pair's second
        // part.
        val main = loadGame { GameLoader(home()).loadHodoku() }
        TapAdNative.serveRewardVideos(true)
        main.findViewById<View>(R.id.eye).performClick()
        val tip = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tips_text)
        // The first eye press names that step in the tips text.
        assertTrue(tip.text.contains(app.hodoku!!.second.type.stepName))
        val grid = main.findViewById<GridView>(R.id.gridView)
        assertTrue(grid.sudoku is Sukaku)
        // the second look, paid by a reward video, marks the step on the board
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        main.findViewById<View>(R.id.eye).performClick()
        idle()
        // trainInfo equal to app.hodoku means the grid now marks the step; the draw call runs the
        // marking code once on a bitmap canvas.
        assertEquals(app.hodoku, grid.trainInfo)
        grid.draw(Canvas(Bitmap.createBitmap(grid.width, grid.height, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun chooserNeedsOneTechniqueSavesItAndOpensItsPage() {
        val tech = selectTab(home(), 2).requireView()
        tech.findViewById<View>(R.id.tech_chose).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // After reset nothing is chosen, so confirm only shows tech_toast and leaves the dialog
        // open.
        dialog.findViewById<View>(R.id.reset).performClick()
        dialog.findViewById<View>(R.id.confirm).performClick()
        assertEquals(app.getString(R.string.tech_toast), ShadowToast.getTextOfLatestToast())
        val list = dialog.findViewById<ExpandableListView>(R.id.elv_01)
        // Group 0 is expanded. Row 0 is its header, whose ch_group box picks the group, and row 1
        // is its first technique, which opens TechDocActivity.
        list.expandGroup(0)
        idle()
        list.getChildAt(0).findViewById<View>(R.id.ch_group).performClick()
        idle()
        list.getChildAt(1).performClick()
        val page = Robolectric.buildActivity(TechDocActivity::class.java, nextStarted()).setup().get()
        val url = shadowOf(page.findViewById<WebView>(R.id.web)).lastLoadedUrl
        // The page's file name, without path or anchor, must exist under hodoku/en in assets.
        page.assets.open("hodoku/en/" + url.substringAfterLast("/").substringBefore("#")).close()
        dialog.findViewById<View>(R.id.confirm).performClick()
        assertFalse(dialog.isShowing)
        val desc = tech.findViewById<TextView>(R.id.tech_desc).text.toString()
        // The description lists, joined by commas, the stepName of each step in the first group
        // that formatSteps(null) returns.
        assertEquals(Hodoku().formatSteps(null)[0].second.joinToString(", ") { it.type.stepName }, desc)
    }

    @Test
    fun customDialogRefusesBigKiller() {
        val tool = selectTab(home(), 3)
        // item3's button opens the custom board dialog.
        tool.requireView().findViewById<View>(R.id.item3).findViewById<View>(R.id.btn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Killer on with row option 2 is refused with killer_error and starts nothing.
        dialog.findViewById<SwitchCompat>(R.id.killer_switch).isChecked = true
        dialog.findViewById<Spinner>(R.id.row_spinner).setSelection(2)
        dialog.findViewById<View>(R.id.confirm).performClick()
        assertEquals(app.getString(R.string.killer_error), ShadowToast.getTextOfLatestToast())
        dialog.findViewById<SwitchCompat>(R.id.killer_switch).isChecked = false
        dialog.findViewById<Spinner>(R.id.row_spinner).setSelection(0)
        // Killer off with row option 0 starts a board whose cr is 6.
        dialog.findViewById<View>(R.id.confirm).performClick()
        val custom = Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup()
        val grid = { main: MainActivity -> main.findViewById<GridView>(R.id.gridView).sudoku.copyGrid() }
        val board = grid(custom.get())
        assertEquals(6, custom.get().findViewById<GridView>(R.id.gridView).sudoku.cr)
        // Pausing saves this board so that continue can offer it.
        custom.pause()
        // reopen opens the custom dialog again, clicks the given button and returns the game
        // screen that loadGame waits for.
        val reopen = { button: Int -> loadGame {
            tool.requireView().findViewById<View>(R.id.item3).findViewById<View>(R.id.btn).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        } }
        // "continue" gives the saved board; its "next" and a new board with the same settings give others
        val continued = reopen(R.id.start_last)
        assertTrue(board.contentEquals(grid(continued)))
        continued.findViewById<View>(R.id.pause).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.next).performClick()
        // Both next and a fresh confirm with the same settings give a board other than the saved
        // one.
        assertFalse(board.contentEquals(grid(Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup().get())))
        assertFalse(board.contentEquals(grid(reopen(R.id.confirm))))
        tool.requireView().findViewById<View>(R.id.item1).findViewById<View>(R.id.btn).performClick()
        // item1 opens a list, and its item 1 brings up a dialog of levels.
        shadowOf(ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.list)).performItemClick(1)
        idle()
        val levels = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.list)
        // the second level stays locked until the first is finished
        assertFalse(levels.getChildAt(1).isClickable)
        // Level 0 opens as a Medium Sukaku game.
        val level = loadGame { levels.getChildAt(0).performClick() }
        assertTrue(level.findViewById<TextView>(R.id.type).text.contains("Medium"))
        assertTrue(level.findViewById<GridView>(R.id.gridView).sudoku is Sukaku)
    }

    @Test
    fun settingsChangePlayOptionsClearStatisticsAndOpenScreens() {
        // One finished KILLER_2 game gives the clear something to reset.
        Store(app).finish(StoreKey.KILLER_2.storeAllKey(), 0, 300)
        // the settings page comes back when the screen is recreated
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().recreate().get()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.setting) as PreferenceFragmentCompat
        // One click on showSame turns it off in PlayOptions.
        fragment.findPreference<SwitchPreferenceCompat>("showSame")!!.performClick()
        assertEquals(false, PlayOptions(app).showSame())
        // what the list's dialog does when "exclusion" is picked
        val noteMode = fragment.findPreference<ListPreference>("noteMode")!!
        // callChangeListener runs the page's listener, and the value is stored only if the
        // listener accepts it, as the list's dialog does.
        if (noteMode.callChangeListener("1")) noteMode.value = "1"
        // The summary follows the chosen entry, and PlayOptions reads mode 1.
        assertEquals(noteMode.entries[1], noteMode.summary)
        assertEquals(1, PlayOptions(app).noteMode())
        fragment.findPreference<Preference>("stat_clear")!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, Store(app).readStoreData(StoreKey.KILLER_2).fin)
        // Each of the two keys opens its own screen.
        for ((key, screen) in listOf("statistic" to StatisticActivity::class.java, "help" to HelperActivity::class.java)) {
            fragment.findPreference<Preference>(key)!!.performClick()
            assertEquals(screen.name, shadowOf(settings).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun statisticsShowFinishedGames() {
        // A finished 300-second KILLER_2 game shows as 1 in the killer panel's hard row.
        Store(app).finish(StoreKey.KILLER_2.storeAllKey(), 0, 300)
        val stats = launch(StatisticActivity::class.java)
        val hard = stats.findViewById<View>(R.id.killer).findViewById<View>(R.id.hard)
        assertEquals("1", hard.findViewById<TextView>(R.id.finish_cnt).text.toString())
    }

    @Test
    fun helpShowsCards() {
        val help = launch(HelperActivity::class.java)
        // The help screen's container holds more than ten cards.
        assertTrue(help.findViewById<ViewGroup>(R.id.container).childCount > 10)
    }

    @Test
    fun musicTogglesAndFollowsTheForeground() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // music_bg on the Classic tab starts a player.
        selectTab(controller.get(), 0).requireView().findViewById<View>(R.id.music_bg).performClick()
        // Music keeps the first test's context, so only its player tells what it did
        assertTrue(TestSupport.players.any { it.isPlaying })
        // Pause and stop silence every player, and start plays again.
        controller.pause().stop()
        assertFalse(TestSupport.players.any { it.isPlaying })
        controller.start()
        assertTrue(TestSupport.players.any { it.isPlaying })
    }

    @Test
    fun oldVariantPageFillsItsCards() {
        val home = home()
        // FragmentVariant put straight into the container fills its arrow card with the arrow
        // title.
        home.supportFragmentManager.beginTransaction().replace(R.id.container, FragmentVariant()).commitNow()
        val view = home.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        assertEquals(app.getString(R.string.arrow), view.findViewById<View>(R.id.arrow).findViewById<TextView>(R.id.type_title).text.toString())
    }
}
