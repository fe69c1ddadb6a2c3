/*
 * TextView that counts down whole seconds on the main thread. startCountDown shows prefix,
 * remaining time and suffix, then reposts a one-second tick that decrements and redraws until
 * zero; at zero it restores the normal text and calls the finish listener. The counting flag,
 * shared by tick, setNormalText and the wrapped click listener, decides whether the normal text
 * may be shown and whether clicks pass. Detaching from the window stops the countdown unless
 * setCloseKeepCountDown(true) was called.
 */
package com.dallalia.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class CountDownTextView extends TextView {
    /**
     * Handler on the main looper, so every tick runs on the UI thread, where setText is allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String normalText = "";
    private String prefix = "";
    private String suffix = "";
    private boolean closeKeepCountDown;
    private boolean countDownClickable;
    private boolean showFormatTime;
    private OnCountDownFinishListener finishListener;
    private long secondsLeft;
    private boolean counting;

    public interface OnCountDownFinishListener {
        void onFinish();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Decrements before checking: after startCountDown(3) the view shows 3, then 2, then
            // 1, and the tick that reaches 0 shows the normal text instead of 0.
            secondsLeft--;
            if (secondsLeft > 0) {
                showCountDown();
                handler.postDelayed(this, 1000);
            } else {
                counting = false;
                setText(normalText);
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        }
    };

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView setNormalText(String text) {
        normalText = text;
        // While a countdown runs, the new text is only stored; it appears when the countdown ends
        // or is stopped on detach.
        if (!counting) {
            setText(text);
        }
        return this;
    }

    public CountDownTextView setCountDownText(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
        return this;
    }

    public CountDownTextView setCloseKeepCountDown(boolean keep) {
        closeKeepCountDown = keep;
        return this;
    }

    public CountDownTextView setCountDownClickable(boolean clickable) {
        countDownClickable = clickable;
        return this;
    }

    public CountDownTextView setShowFormatTime(boolean formatTime) {
        showFormatTime = formatTime;
        return this;
    }

    public CountDownTextView setOnCountDownFinishListener(OnCountDownFinishListener listener) {
        finishListener = listener;
        return this;
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        // Wraps the caller's listener so the check happens at click time: during a countdown,
        // clicks are dropped unless setCountDownClickable(true) was called.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && (countDownClickable || !counting)) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void startCountDown(long seconds) {
        // Removing any pending tick first keeps a restart from running two ticks per second.
        handler.removeCallbacks(tick);
        secondsLeft = seconds;
        // With 0 or fewer seconds, that value is still shown for one second before the first tick
        // ends the countdown.
        counting = true;
        showCountDown();
        handler.postDelayed(tick, 1000);
    }

    private void showCountDown() {
        // Formatted mode shows minutes and seconds, for example 125 seconds as 02:05, while plain
        // mode shows 125; 6000 seconds widens to 100:00.
        String time = showFormatTime
                ? String.format(Locale.US, "%02d:%02d", secondsLeft / 60, secondsLeft % 60)
                : String.valueOf(secondsLeft);
        setText(prefix + time + suffix);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With closeKeepCountDown set, ticks keep being posted while the view is detached and go
        // on updating its text.
        if (!closeKeepCountDown) {
            handler.removeCallbacks(tick);
            counting = false;
            setText(normalText);
        }
    }
}
