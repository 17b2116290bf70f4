/*
 * GameLoader turns a StoreKey and its saved progress into a puzzle Config, generates the puzzle
 * off the main thread, then opens MainActivity. The public load chooses between resuming saved
 * data and starting fresh, loadWithLevel starts a chosen level for the level-based types, and
 * loadHodoku uses a default Config. All three end in the private load, passing it a StoreData
 * built by store.transfer. There, a one-second timer and the generation coroutine share a flag
 * that decides whether the progress dialog appears at all.
 */
package com.fendebex.sudoku

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import com.fendebex.common.setScreen
import com.fendebex.sudoku.core.Config
import com.fendebex.sudoku.core.GenSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameLoader(private val context: Context) {

    /**
     * The cast throws ClassCastException on first use unless the application context is
     * MyApplication.
     */
    private val application by lazy {
        context.applicationContext as MyApplication
    }

    private val store by lazy {
        Store(context = context)
    }

    //加载数独关卡
    fun load(storeKey: StoreKey, last: Boolean = false, customConfig: Config? = null) {
        //store
        val storeAllData = store.readAllData(storeKey)
        // Resuming reads the saved entry at level 0. A missing entry (null) or blank data starts a
        // new one instead, so resuming with nothing saved behaves like a new game.
        val storeLevel = if (last) {
            (store.startOld(storeKey.storeAllKey(), 0) ?: StoreLevel())
                .let {
                    if(it.data.isBlank()) {
                        store.startNew(storeKey.storeAllKey(), 0)
                    }else{
                        it
                    }
                }
        } else {
            store.startNew(storeKey.storeAllKey(), 0)
        }
        //last data
        val userData = if (last) {
            storeLevel.data
        } else {
            ""
        }
        //config
        val config = if ((storeKey == StoreKey.TOOL_CUSTOM || storeKey.type == 14) && last && userData.isNotBlank()) {
            //上次自定义数独
            Config(source = GenSource.JNI, data = userData)
        } else {
            // A resumed custom or type-14 game with saved data is rebuilt from that data as a JNI
            // config. Otherwise the type picks the source; for example, type 4 fixes level1 to 4.
            // Type 5 copies application.config with a fresh seed unless customConfig is given, and
            // throws if application.config is null.
            when (storeKey.type) {
                0 -> Config(source = GenSource.JAVA_DIFF1, diff = storeKey.level1, data = userData)
                1 -> Config(source = GenSource.JNI, jigsaw = true, diff = storeKey.level1, data = userData)
                2 -> Config(source = GenSource.JNI, killer = true, diff = storeKey.level1, data = userData)
                3 -> Config(source = GenSource.DATA, level1 = storeKey.level1, level2 = storeAllData.finLevel, data = userData)
                4 -> Config(source = GenSource.DATA, level1 = 4, level2 = storeAllData.finLevel, data = userData)
                //本次自定义数独
                5 -> if (customConfig == null) application.config!!.copy(seed = System.currentTimeMillis(), data = "") else customConfig
                // Types 8 to 13 pass level2 -1, unlike the DATA types which take level2 from
                // the stored finLevel.
                8 -> Config(source = GenSource.KROPKI, level1 = storeKey.level1, level2 = -1, data = userData)
                9 -> Config(source = GenSource.GREATER_THAN, level1 = storeKey.level1, level2 = -1, data = userData)
                10 -> Config(source = GenSource.CONSECUTIVE, level1 = storeKey.level1, level2 = -1, data = userData)
                11 -> Config(source = GenSource.ARROW, level1 = storeKey.level1, level2 = -1, data = userData)
                12 -> Config(source = GenSource.ODD_EVEN, level1 = storeKey.level1, level2 = -1, data = userData)
                13 -> Config(source = GenSource.XV, level1 = storeKey.level1, level2 = -1, data = userData)
                // Type 14 differs from the fallback only by source JNI and the x flag.
                14 -> Config(source = GenSource.JNI, x = true, diff = storeKey.level1, data = userData)
                else -> Config(source = GenSource.JAVA_DIFF1, diff = storeKey.level1, data = userData)
            }
        }
        // This path always uses level index 0 when building the StoreData.
        load(storeKey, config, store.transfer(storeLevel, storeAllData, 0))
    }

    /**
     * Starts from an empty StoreLevel, so nothing is resumed. It is the only caller that passes
     * allIndex 1 instead of the default 0.
     */
    fun loadHodoku() {
        load(
            StoreKey.TRAINING,
            Config(),
            store.transfer(
                data = StoreLevel(),
                allData = store.readAllData(StoreKey.TRAINING),
                level = 0
            ),
            1
        )
    }

    //传入level 按照level生成
    fun loadWithLevel(storeKey: StoreKey, level: Int) {
        val storeLevel = store.start(key = storeKey.storeAllKey(), level = level)
        val storeAll = store.read(key = storeKey.storeAllKey())
        // Only types 3, 4 and 6 are accepted, and any other type throws. Callers must pass a
        // level-based key.
        val config = when (storeKey.type) {
            3 -> Config(source = GenSource.DATA, level1 = storeKey.level1, level2 = level, data = storeLevel.data)
            4 -> Config(source = GenSource.DATA, level1 = 4, level2 = level, data = storeLevel.data)
            6 -> Config(source = GenSource.TOP500, level2 = level, data = storeLevel.data)
            else -> throw Exception("error StoreKey")
        }
        load(
            storeKey,
            config,
            store.transfer(storeLevel, storeAll, level)
        )
    }

    //创建game跳转
    private fun load(storeKey: StoreKey, config: Config, storeData: StoreData, allIndex: Int = 0) {
        // CLEAR_TOP removes activities above an existing MainActivity in the task. The game screen
        // reads the key back by its enum name.
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("StoreKey", storeKey.name)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val scope = CoroutineScope(Dispatchers.Default)
        val dialog = dialog()
        var flag = 0 //0无状态 1加载对话框已弹出 2已生成完毕
        scope.launch(Dispatchers.Main) {
            // The dialog is shown only if generation is still running after 1000 ms.
            delay(1000)
            if (flag == 0) {
                //加载对话框弹出
                flag = 1
                dialog.show()
            }
        }
        // Both coroutines touch flag on the main thread, so only one side acts on it.
        scope.launch(Dispatchers.Main) {
            // Generation runs on Default, and await resumes on Main, so the flag checks and the UI
            // calls stay on the main thread.
            val gen = async(Dispatchers.Default) {
                //生成数独
                application.loadNew(config, storeData, allIndex)
            }
            // Cancelling makes await throw CancellationException, which runCatching catches.
            // onSuccess is then skipped and the game does not open. A failing loadNew likewise
            // never opens the game.
            dialog.findViewById<View>(R.id.close).setOnClickListener {
                gen.cancel()
                dialog.cancel()
            }
            gen.runCatching { gen.await() }
                .onSuccess {
                    // The 1s timer then sees 2 and never shows the dialog, so a fast generation
                    // opens the game with no dialog at all.
                    if (flag != 1) {
                        //生成成功加载对话框未弹出
                        flag = 2
                    } else {
                        //生成成功且加载对话框已弹出
                        //等待1s后关闭对话框.
                        delay(1000)
                        // Once shown, the dialog stays up for another second after generation
                        // finishes, so it doesn't flash closed.
                        dialog.cancel()
                    }
                    context.startActivity(intent)
                }
        }
    }

    /**
     * Builds the progress dialog with a transparent background, half dimming, and a window filling
     * the screen both ways. Its layout must contain the close view used above.
     */
    private fun dialog(): Dialog {
        val dialog = Dialog(context).apply {
            setScreen()
            setContentView(R.layout.dialog_progress)
             window?.run {
                setDimAmount(0.5f)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }
        }
        return dialog
    }

}
