/*
 * A two-state machine driven by a main-looper Handler. A click in NOMAL consults the optional
 * Conditioner, switches to COUNTING, then notifies the CodeListener. The tick Runnable lowers
 * remaining once a second and restores the original label at zero. setState is the one place that
 * cancels pending ticks and sets the enabled flag, so calling it with NOMAL from outside stops a
 * countdown early.
 */
package com.alritra.gamesdk.login.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * "Get code" button: a click that passes the conditioner asks the listener for a code and starts
 * a 60 second countdown, during which the button is disabled.
 */
public class CodeButton extends Button {
    private static final int COUNT_SECONDS = 60;

    public interface Conditioner {
        boolean condition();
    }

    public interface CodeListener {
        /** state 0 (NOMAL) means: request a code now. */
        void onGetCode(int state);
    }

    public enum State {
        NOMAL, COUNTING
    }

    /**
     * Bound to the main looper so ticks run on the UI thread, where setText and setEnabled are
     * called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The label from the layout, captured in the constructor and restored when counting ends.
     */
    private final CharSequence normalText;
    private Conditioner conditioner = null;
    private CodeListener listener = null;
    private State state = State.NOMAL;
    private int remaining = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Decrements before checking: from 60, the first tick shows 59, and the sixtieth tick
            // reaches 0 and resets the button.
            remaining--;
            if (remaining <= 0) {
                setState(State.NOMAL);
            } else {
                showCount();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalText = getText();
        // No screen wires the click, so the button handles it itself.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against clicks while counting, alongside setEnabled(false) in COUNTING.
                if (state != State.NOMAL) {
                    return;
                }
                // Without a conditioner every click proceeds; a false result leaves the button
                // untouched and sends no request.
                if (conditioner == null || conditioner.condition()) {
                    // Counting starts before the listener is called, so the button is already
                    // disabled while the code is requested.
                    setState(State.COUNTING);
                    if (listener != null) {
                        // Always passes ordinal 0, the only state value this button sends.
                        listener.onGetCode(State.NOMAL.ordinal());
                    }
                }
            }
        });
    }

    public void setConditioner(Conditioner conditioner) {
        this.conditioner = conditioner;
    }

    public void setListener(CodeListener listener) {
        this.listener = listener;
    }

    public void setState(State s) {
        // Cancelling any pending tick first keeps at most one countdown chain alive, even when
        // COUNTING is set again mid-count.
        handler.removeCallbacks(tick);
        state = s;
        if (s == State.COUNTING) {
            setEnabled(false);
            remaining = COUNT_SECONDS;
            showCount();
            handler.postDelayed(tick, 1000);
        } else {
            setEnabled(true);
            setText(normalText);
        }
    }

    private void showCount() {
        // Formats with the default locale; e.g. remaining 45 gives "45秒后重发".
        setText(String.format("%d秒后重发", remaining));
    }
}
