/* Stand-in for in.xiandan.countdowntimer (not served): a countdown on the main thread that can be paused and resumed. */
package in.xiandan.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class CountDownTimerSupport {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mInterval;
    private long mRemaining;
    private long mEnd;
    private boolean mRunning;
    private OnCountDownTimerListener mListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mRemaining = mEnd - SystemClock.elapsedRealtime();
            if (mRemaining <= 0) {
                mRemaining = 0;
                mRunning = false;
                mListener.onFinish();
                return;
            }
            mListener.onTick(mRemaining);
            mHandler.postDelayed(this, Math.min(mInterval, mRemaining));
        }
    };

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        mRemaining = millisInFuture;
        mInterval = countDownInterval;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        mListener = listener;
    }

    public void start() {
        resume();
    }

    public void pause() {
        if (mRunning) {
            mHandler.removeCallbacks(mTick);
            mRemaining = mEnd - SystemClock.elapsedRealtime();
            mRunning = false;
        }
    }

    public void resume() {
        if (!mRunning && mRemaining > 0) {
            mRunning = true;
            mEnd = SystemClock.elapsedRealtime() + mRemaining;
            mHandler.post(mTick);
        }
    }

    /** Ends the countdown for good; one that had time left reports onCancel. */
    public void stop() {
        mHandler.removeCallbacks(mTick);
        mRunning = false;
        if (mRemaining > 0) {
            mRemaining = 0;
            mListener.onCancel();
        }
    }
}
