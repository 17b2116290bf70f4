/*
 * Gates entry to another activity behind a privacy consent that is stored in shared preferences.
 * Two seconds after creation, `showPrivacy` reads the stored flag and either moves straight on to
 * the target or shows a consent dialog that cannot be cancelled. Agreeing saves the flag and opens
 * the target. Declining only closes this screen. The dialog's link hides the dialog and reveals
 * the web view with the policy page, and the back view hides that page again and reopens the same
 * dialog.
 */
package com.fendebex.cn

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fendebex.common.setScreen
import com.fendebex.sudoku.R

class PrivacyActivity : AppCompatActivity() {
  private lateinit var toActivity: String
  private val preferences: SharedPreferences by lazy { getSharedPreferences("privacy", Context.MODE_PRIVATE) }
  private val SP_IS_FIRST_ENTER_APP: String = "SP_IS_FIRST_ENTER_APP"
  private var privacyUrl = "https://app.example/sudoku/privacy"
  private val handler = Handler(Looper.getMainLooper())

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The caller must pass a fully qualified activity class name here, because `Class.forName`
    // resolves it later.
    toActivity = intent.getStringExtra("toActivity")!!
    privacyUrl = intent.getStringExtra("privacyUrl") ?: privacyUrl
    setScreen()
    setContentView(R.layout.activity_privacy)
    showPrivacyUrl(false)
    // Posted on the main looper; `onDestroy` removes it.
    handler.postDelayed(this::showPrivacy, 2000)
  }

  override fun onDestroy() {
    // A screen closed within the wait must not ask or move on; a recreated one waits again.
    handler.removeCallbacksAndMessages(null)
    super.onDestroy()
  }

  private fun showPrivacy() {
    val isFirstEnterApp = preferences.getBoolean(SP_IS_FIRST_ENTER_APP, true)
    if (isFirstEnterApp) {  //用户第一次进入app，弹出政策隐私弹窗提示弹窗
      val dialog = startDialog()
      findViewById<View>(R.id.game_advice).visibility = View.INVISIBLE
      // The dialog is built once and kept, so going back reshows the same instance with its
      // listeners intact.
      findViewById<View>(R.id.back).setOnClickListener {
        showPrivacyUrl(false)
        dialog.show()
      }
    } else {  //用户不是首次进入app，跳转到目标界面
      startActivity(Intent(this, Class.forName(toActivity)))
      finish()
    }
  }

  private fun showPrivacyUrl(show: Boolean) {
    val visibility = if (show) View.VISIBLE else View.INVISIBLE
    _webView.visibility = visibility
    _backView.visibility = visibility
    _titleView.visibility = visibility
  }

  private fun startDialog(): Dialog {
    val dialog = AlertDialog.Builder(this).create()
    // The dialog is shown before its content is set so that the AlertDialog's own layout,
    // installed on first show, does not replace the custom one.
    dialog.show()
    dialog.setCancelable(false)
    val window = dialog.window
    if (null != window) {
      window.setContentView(R.layout.dialog_privacy)
      window.setGravity(Gravity.CENTER)
      window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      val layoutParams = window.attributes
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
      // This assignment replaces every existing window flag with dim-behind alone; 0.5 dims the
      // screen underneath by half.
      layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
      layoutParams.dimAmount = 0.5f
      window.setAttributes(layoutParams)
      window.findViewById<View>(R.id.tv_cancel).setOnClickListener {
        val editor = preferences.edit()
        // The flag stays true, so the next launch asks again.
        editor.putBoolean(SP_IS_FIRST_ENTER_APP, true)
        editor.apply()
        dialog.cancel()
        finish()
      }
      window.findViewById<View>(R.id.tv_agree).setOnClickListener {
        val editor = preferences.edit()
        editor.putBoolean(SP_IS_FIRST_ENTER_APP, false)
        editor.apply()
        dialog.cancel()
        startActivity(Intent(this, Class.forName(toActivity)))
        finish()
      }

      val content = resources.getString(R.string.dialog_privacy_content)
      val startIndex = content.indexOf("《")
      val stringBuilder = SpannableStringBuilder().append(content)
      // The clickable range is six characters starting at the first "《" in the string.
      stringBuilder.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
          showPrivacyUrl(true)
          // Cancelling only hides the dialog; the back listener can show it again.
          dialog.cancel()
        }
      }, startIndex, startIndex + 6, 0)
      val tv = window.findViewById<TextView>(R.id.tv_1)
      // Without this movement method, taps never reach the span's `onClick`.
      tv.movementMethod = LinkMovementMethod.getInstance()
      tv.setText(stringBuilder, TextView.BufferType.SPANNABLE)
    }
    return dialog
  }

  private val _backView: View by lazy { findViewById(R.id.back) }
  private val _titleView: View by lazy { findViewById(R.id.title) }
  private val _webView: WebView by lazy {
    val webView = findViewById<WebView>(R.id.launch_WebView)
    webView.settings.apply {
      javaScriptEnabled = true
      defaultTextEncodingName = "UTF-8"
      useWideViewPort = true
      loadWithOverviewMode = true
    }
    webView.loadUrl(privacyUrl)
    webView
  }
}
