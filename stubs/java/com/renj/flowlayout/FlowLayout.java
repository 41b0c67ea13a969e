/* Stand-in for com.renj.flowlayout (not served): a ViewGroup that lays its adapter's tags out in rows,
   wrapping at its width, and reports taps with the tag's row and position. */
package com.renj.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

    private FlowLayoutAdapter adapter;
    private OnItemClickListener listener;
    private int horizontalGravity = Gravity.LEFT;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayoutAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(FlowLayoutAdapter adapter) {
        this.adapter = adapter;
        adapter.flowLayout = this;
        fill();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Keeps no layout-finish listener; tag rows are worked out on every layout. */
    public void removeOnLayoutFinishListener() {
    }

    /** Gravity.LEFT (0 also means left), Gravity.RIGHT or Gravity.CENTER_HORIZONTAL for each row. */
    public void setHorizontalGravity(int gravity) {
        horizontalGravity = gravity;
        requestLayout();
    }

    void fill() {
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View view = adapter.createView(getContext(), this, i);
            int position = i;
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(this, adapter, (Integer) v.getTag(), position);
                }
            });
            addView(view, view.getLayoutParams() instanceof MarginLayoutParams
                    ? view.getLayoutParams() : new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Integer.MAX_VALUE;
        }
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > width - getPaddingLeft() - getPaddingRight()) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int start = 0, row = 0, y = getPaddingTop();
        while (start < getChildCount()) {
            int end = start, rowWidth = 0, rowHeight = 0;
            while (end < getChildCount() && (end == start || rowWidth + getChildAt(end).getMeasuredWidth() <= width)) {
                rowWidth += getChildAt(end).getMeasuredWidth();
                rowHeight = Math.max(rowHeight, getChildAt(end).getMeasuredHeight());
                end++;
            }
            int x = getPaddingLeft();
            if (horizontalGravity == Gravity.RIGHT) {
                x += width - rowWidth;
            } else if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
                x += (width - rowWidth) / 2;
            }
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                child.setTag(row);
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
            y += rowHeight;
            row++;
            start = end;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FlowLayout flowLayout, FlowLayoutAdapter adapter, int row, int position);
    }
}
