/*
 * Guards a request against repeat taps with a busy flag. The wrapped click listener sets the flag
 * and shows the busy mark, and only reset clears it and restores the remembered text and
 * background. The colours come from setFontColors and stay zero until it is called. paint builds a
 * fresh rounded background on each call.
 */
package com.mivanix.CustomViewes;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button for a request: a tap shows it busy and runs its click listener once; doResult shows
 * the succeed or failed colour, then tells its OnResultEndListener; reset brings back its look.
 */
public class SubmitButton extends Button {
    private static final String BUSY_TEXT = "…";
    private int textColor, bgColor, succeedColor, failedColor;
    private Paint.Style style = Paint.Style.FILL;
    private CharSequence normalText;
    private boolean busy;
    private OnResultEndListener onResultEndListener;

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalText = getText();
    }

    public void setFontColors(Typeface typeface, int textColor, int bgColor, int succeedColor, int failedColor, Paint.Style style) {
        setTypeface(typeface);
        this.textColor = textColor;
        this.bgColor = bgColor;
        this.succeedColor = succeedColor;
        this.failedColor = failedColor;
        this.style = style;
        reset();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // A text set while busy is shown but not remembered, so reset brings back the text from
        // before the tap.
        if (!busy) normalText = text;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(v -> {
            if (busy) return;
            busy = true;
            // Calling super.setText skips this class's override, so the busy mark never replaces
            // normalText.
            super.setText(BUSY_TEXT, BufferType.NORMAL);
            l.onClick(v);
        });
    }

    public void setOnResultEndListener(OnResultEndListener listener) {
        onResultEndListener = listener;
    }

    public void doResult(boolean succeed) {
        paint(succeed ? succeedColor : failedColor);
        // doResult leaves busy set. The listener runs 800 ms later, after the result colour has
        // been seen, and reset must still be called before taps are accepted again.
        postDelayed(() -> {
            if (onResultEndListener != null) onResultEndListener.onResultEnd();
        }, 800);
    }

    public void isSucceed() {
        paint(succeedColor);
    }

    public void reset() {
        busy = false;
        super.setText(normalText, BufferType.NORMAL);
        paint(bgColor);
    }

    private void paint(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        // STROKE draws a 2 dp outline and gives the text the same colour; FILL fills the
        // background and keeps textColor for the text.
        if (style == Paint.Style.STROKE) {
            bg.setStroke((int) (2 * getResources().getDisplayMetrics().density), color);
            setTextColor(color);
        } else {
            bg.setColor(color);
            setTextColor(textColor);
        }
        setBackground(bg);
    }

    public interface OnResultEndListener {
        void onResultEnd();
    }
}
