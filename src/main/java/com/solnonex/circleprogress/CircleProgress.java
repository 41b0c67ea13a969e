/*
 * Draws a ring gauge with a value text in its middle. The constructor reads every colour, size,
 * angle and default from XML attributes once, into final paints and fields. Later, only the value,
 * hint and unit change; each changes through a setter that calls invalidate, so the next onDraw
 * shows it. onDraw rebuilds the ring's rectangle from the current view size on every pass. It
 * draws the full background arc, then the value arc over it in the same rectangle, and then places
 * the three texts around the centre.
 */
package com.solnonex.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills from startAngle over sweepAngle in the share value / maxValue, with the value in its middle,
 * the hint above the value and the unit below it.
 */
public class CircleProgress extends View {

    private final Paint mBgArcPaint;
    private final Paint mArcPaint;
    private final Paint mValuePaint;
    private final Paint mHintPaint;
    private final Paint mUnitPaint;
    private final RectF mRect = new RectF();
    private final float mMaxValue;
    /**
     * Digits after the decimal point in the drawn value. onDraw builds the format string from it,
     * so 1 gives "%.1f" and a value of 42.46 shows as 42.5.
     */
    private final int mPrecision;
    /**
     * Degrees as Canvas measures them, clockwise from the three o'clock direction, so the default
     * of 270 starts the ring at the top.
     */
    private final float mStartAngle;
    private final float mSweepAngle;
    private float mValue;
    private CharSequence mHint;
    private CharSequence mUnit;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        mValue = a.getFloat(R.styleable.CircleProgressBar_value, 0);
        mMaxValue = a.getFloat(R.styleable.CircleProgressBar_maxValue, 100);
        mPrecision = a.getInt(R.styleable.CircleProgressBar_precision, 0);
        mStartAngle = a.getFloat(R.styleable.CircleProgressBar_startAngle, 270);
        mSweepAngle = a.getFloat(R.styleable.CircleProgressBar_sweepAngle, 360);
        mHint = a.getString(R.styleable.CircleProgressBar_hint);
        mUnit = a.getString(R.styleable.CircleProgressBar_unit);
        // Both arcs share this width, so the value arc lies exactly over the background arc.
        float arcWidth = a.getDimension(R.styleable.CircleProgressBar_arcWidth, sp(10));
        mBgArcPaint = paint(a.getColor(R.styleable.CircleProgressBar_bgArcColor, Color.LTGRAY), arcWidth);
        mArcPaint = paint(a.getColor(R.styleable.CircleProgressBar_arcColors, Color.BLUE), arcWidth);
        mValuePaint = paint(a.getColor(R.styleable.CircleProgressBar_valueColor, Color.BLACK), a.getDimension(R.styleable.CircleProgressBar_valueSize, sp(36)));
        mHintPaint = paint(a.getColor(R.styleable.CircleProgressBar_hintColor, Color.GRAY), a.getDimension(R.styleable.CircleProgressBar_hintSize, sp(18)));
        mUnitPaint = paint(a.getColor(R.styleable.CircleProgressBar_unitColor, Color.GRAY), a.getDimension(R.styleable.CircleProgressBar_unitSize, sp(18)));
        // All reads from the TypedArray happen before this recycle.
        a.recycle();
        // paint() leaves the default fill style, so the two arcs are switched to stroke here. With
        // fill, drawArc with useCenter false would paint a filled segment instead of a ring.
        mBgArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStyle(Paint.Style.STROKE);
    }

    private float sp(float value) {
        // Scales by the display's scaled density, so arc widths and text sizes follow the user's
        // font scale as well as the screen density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /** size is the stroke width of an arc paint and the text size of a text paint. */
    private Paint paint(int color, float size) {
        // One size serves both as stroke width and as text size, so a single helper builds both
        // the arc paints and the text paints.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(size);
        paint.setTextSize(size);
        // With centre alignment, the x passed to drawText is the middle of the text, so every text
        // centres on cx.
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    public void setValue(float value) {
        mValue = value;
        invalidate();
    }

    public void setHint(CharSequence hint) {
        mHint = hint;
        invalidate();
    }

    public CharSequence getUnit() {
        return mUnit;
    }

    public void setUnit(CharSequence unit) {
        mUnit = unit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius keeps half the stroke inside the view. A 300 by 200 view with a 20 px arc
        // gives a centre of 150,100, a radius of 100 - 10 = 90, and a rectangle from 60,10 to
        // 240,190.
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - mArcPaint.getStrokeWidth() / 2;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mRect, mStartAngle, mSweepAngle, false, mBgArcPaint);
        // The sweep scales by value over max, with the value capped at max. With a 360 sweep and a
        // max of 100, a value of 25 draws 90 degrees and a value of 150 draws the full 360, while
        // the text still shows 150.
        canvas.drawArc(mRect, mStartAngle, mSweepAngle * Math.min(mValue, mMaxValue) / mMaxValue, false, mArcPaint);
        float valueSize = mValuePaint.getTextSize();
        // The y given to drawText is the baseline, so lowering it by a third of the text size sets
        // the digits roughly on the centre line.
        canvas.drawText(String.format("%." + mPrecision + "f", mValue), cx, cy + valueSize / 3, mValuePaint);
        if (mHint != null) {
            canvas.drawText(mHint.toString(), cx, cy - valueSize, mHintPaint);
        }
        if (mUnit != null) {
            // The unit's baseline sits one value size plus half the unit's own size below centre,
            // mirroring the hint, whose baseline sits one value size above centre.
            canvas.drawText(mUnit.toString(), cx, cy + valueSize + mUnitPaint.getTextSize() / 2, mUnitPaint);
        }
    }
}
