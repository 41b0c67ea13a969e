/* Stand-in for com.hjq.widget (not served): a settings row with a left and a right text (app:bar_leftText, app:bar_rightText). */
package com.hjq.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p.motion.R;

/**
 * Only the two texts exist here, whereas the library's SettingBar also offers icons and a divider
 * line under the row.
 */
public class SettingBar extends LinearLayout {

    private final TextView mRightView;

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingBar);
        TextView leftView = new TextView(context);
        leftView.setText(array.getText(R.styleable.SettingBar_bar_leftText));
        addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mRightView = new TextView(context);
        mRightView.setText(array.getText(R.styleable.SettingBar_bar_rightText));
        addView(mRightView);
        array.recycle();
    }

    public void setRightText(CharSequence text) {
        mRightView.setText(text);
    }

    public CharSequence getRightText() {
        return mRightView.getText();
    }
}
