/* Stand-in for in.xiandan.countdowntimer (not served): what a countdown reports. */
package in.xiandan.countdowntimer;

public interface OnCountDownTimerListener {

    void onTick(long millisUntilFinished);

    void onFinish();

    /** The countdown was stopped before it finished. */
    void onCancel();
}
