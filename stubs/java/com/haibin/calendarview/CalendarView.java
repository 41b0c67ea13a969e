/* Stand-in for com.haibin.calendarview (not served): a month grid; a marked day gets a disc in its colour and its marks
 * in their colours under it; a tap on the left or right third of the title row goes a month back or on. */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final java.util.Calendar mShown = java.util.Calendar.getInstance();
    private Map<String, Calendar> mSchemes = new HashMap<>();
    private OnMonthChangeListener mListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShown.set(java.util.Calendar.DAY_OF_MONTH, 1);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = schemes;
        invalidate();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A title row and six weeks of square cells.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The library's calendar draws no title row and changes month by swiping. Here a tap is
        // the only way to move between months.
        int step = event.getX() * 3 < getWidth() ? -1 : event.getX() * 3 > getWidth() * 2 ? 1 : 0;
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < getHeight() / 7f && step != 0) {
            mShown.add(java.util.Calendar.MONTH, step);
            invalidate();
            if (mListener != null) {
                mListener.onMonthChange(mShown.get(java.util.Calendar.YEAR), mShown.get(java.util.Calendar.MONTH) + 1);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f, row = getHeight() / 7f;
        int year = mShown.get(java.util.Calendar.YEAR), month = mShown.get(java.util.Calendar.MONTH) + 1;
        int offset = mShown.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(row / 3);
        canvas.drawText("‹   " + year + "-" + month + "   ›", getWidth() / 2f, row / 2, mPaint);
        for (int day = 1; day <= mShown.getActualMaximum(java.util.Calendar.DAY_OF_MONTH); day++) {
            float x = (offset + day - 1) % 7 * cell + cell / 2, y = ((offset + day - 1) / 7 + 1) * row + row / 2;
            Calendar marked = mSchemes.get(String.format(java.util.Locale.ROOT, "%04d%02d%02d", year, month, day));
            mPaint.setColor(Color.DKGRAY);
            if (marked != null) {
                mPaint.setColor(marked.schemeColor);
                canvas.drawCircle(x, y - row / 8, row / 3, mPaint);
                mPaint.setTextSize(row / 5);
                for (int i = 0; i < marked.schemeTexts.size(); i++) {
                    mPaint.setColor(marked.schemeColors.get(i));
                    canvas.drawText(marked.schemeTexts.get(i), x + (i - (marked.schemeTexts.size() - 1) / 2f) * cell / 4, y + row * 0.45f, mPaint);
                }
                mPaint.setColor(Color.WHITE);
            }
            mPaint.setTextSize(row / 3);
            canvas.drawText(String.valueOf(day), x, y, mPaint);
        }
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }
}
