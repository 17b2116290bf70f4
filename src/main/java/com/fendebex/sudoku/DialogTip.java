/*
 * Shows a full-screen, lightly dimmed dialog with scrollable HTML text and one button that closes
 * it. The caller passes the text's top margin at construction, and the text and the button label
 * on each show.
 */
package com.fendebex.sudoku;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.fendebex.common.ExtensionsKt;

public class DialogTip extends Dialog {

    private TextView textView;
    /**
     * Top margin for the text, in pixels, applied to its ConstraintLayout params in onCreate.
     */
    private final int top;

    public DialogTip(Context context, int topMargin) {
        super(context);
        this.top = topMargin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.setScreen(this);

        setContentView(R.layout.dialog_tip);

        findViewById(R.id.apply).setOnClickListener(view -> dismiss());

        // set text marginTop
        textView = findViewById(R.id.tips_text);
        ((ConstraintLayout.LayoutParams) textView.getLayoutParams()).topMargin = top;
        // Lets long text scroll inside the TextView itself.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());

        getWindow().setDimAmount(0.1f);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The transparent background and MATCH_PARENT size let the layout fill the whole window.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void show(String text, String buttonText) {
        // super.show runs onCreate on the first call, so textView is assigned before the lines
        // below use it.
        super.show();

        textView.setText(Html.fromHtml(text));
        // Resets to the top because the same dialog can be shown again after it was scrolled.
        textView.scrollTo(0, 0);

        ((MaterialButton) findViewById(R.id.apply)).setText(buttonText);
    }
}
