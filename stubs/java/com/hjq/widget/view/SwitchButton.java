/* Stand-in for com.hjq.widget (not served): an on/off switch drawn as a track and a knob; a click flips it and tells the listener. */
package com.hjq.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class SwitchButton extends View implements Checkable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mChecked;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (50 * density));
        setMinimumHeight((int) (30 * density));
        setOnClickListener(view -> toggle());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The knob is drawn straight at its end position when the state changes, while the public
        // SwitchButton animates it across the track.
        float radius = getHeight() / 2f;
        mPaint.setColor(mChecked ? 0xFF8F86FF : 0xFFDDDDDD);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mChecked ? getWidth() - radius : radius, radius, radius * 0.8f, mPaint);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    /** Sets the state without telling the listener. */
    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean callback) {
        mChecked = checked;
        invalidate();
        if (callback && mListener != null) {
            mListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked, true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean checked);
    }
}
