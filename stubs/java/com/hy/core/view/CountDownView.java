// Stand-in for the base library com.hy.core (not served): the SMS code button with a 60 s countdown.
package com.hy.core.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CountDownView extends AppCompatTextView {

    private static final int SECONDS = 60;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CharSequence mText;
    private int mLeft;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mLeft--;
            if (mLeft > 0) {
                setText(mLeft + "s");
                mHandler.postDelayed(this, 1000);
            } else {
                stop();
            }
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows "60s".."1s", disabled, then its own text again, enabled. */
    public void start() {
        if (mLeft > 0) return;
        mText = getText();
        mLeft = SECONDS;
        setEnabled(false);
        setText(mLeft + "s");
        mHandler.postDelayed(mTick, 1000);
    }

    private void stop() {
        mHandler.removeCallbacks(mTick);
        mLeft = 0;
        setText(mText);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mLeft > 0) stop();
        super.onDetachedFromWindow();
    }
}
