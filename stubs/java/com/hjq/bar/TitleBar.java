/* Stand-in for com.hjq.bar (not served): a back arrow on the left, the title (android:title) in the middle
 * and a text (android:text) on the right, each reporting its clicks to the OnTitleBarListener. */
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

public class TitleBar extends FrameLayout {

    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.title});
        mLeftView = addTextView(null, Gravity.START | Gravity.CENTER_VERTICAL);
        mLeftView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context,
                androidx.appcompat.R.drawable.abc_ic_ab_back_material), null, null, null);
        mTitleView = addTextView(array.getText(1), Gravity.CENTER);
        mTitleView.setTextSize(18);
        mRightView = addTextView(array.getText(0), Gravity.END | Gravity.CENTER_VERTICAL);
        array.recycle();
    }

    private TextView addTextView(CharSequence text, int gravity) {
        TextView view = new TextView(getContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        mLeftView.setOnClickListener(listener::onLeftClick);
        mTitleView.setOnClickListener(listener::onTitleClick);
        mRightView.setOnClickListener(listener::onRightClick);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }
}
