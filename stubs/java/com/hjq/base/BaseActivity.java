/* Stand-in for com.hjq.base (not served): an activity that shows getLayoutId() and then runs initView and initData. */
package com.hjq.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.base.action.BundleAction;
import com.hjq.base.action.ClickAction;
import com.hjq.base.action.HandlerAction;

public abstract class BaseActivity extends AppCompatActivity implements ClickAction, HandlerAction, BundleAction {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets any id, unlike com.hjq.base, which calls setContentView only for ids above 0.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    public Context getContext() {
        return this;
    }

    @Override
    public Bundle getBundle() {
        return getIntent().getExtras();
    }
}
