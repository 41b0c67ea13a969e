/* Stand-in for com.lzf.easyfloat (not served): shows a view over every app in an overlay window
   (TYPE_APPLICATION_OVERLAY), draggable and settling on a side, with the caller's handlers; one float per tag. */
package com.lzf.easyfloat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.FloatCallbacks;
import com.lzf.easyfloat.interfaces.OnDisplayHeight;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EasyFloat {

    private static final Map<String, Builder> sFloats = new HashMap<>();

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Removes the float with this tag, if one shows. */
    public static void dismiss(String tag) {
        Builder shown = sFloats.remove(tag);
        if (shown != null) {
            shown.mWindowManager.removeView(shown.mFrame);
            shown.mFrame.removeView(shown.mView);
            if (shown.mCallbacks.dismiss != null) {
                shown.mCallbacks.dismiss.invoke();
            }
        }
    }

    public static class Builder {

        private final Context mContext;
        private final WindowManager mWindowManager;
        private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        private final FloatCallbacks.Builder mCallbacks = new FloatCallbacks.Builder();
        private View mView;
        private FrameLayout mFrame;
        private String mTag;
        private SidePattern mSidePattern;
        /**
         * Starts false, so this stub's float can be dragged only after setDragEnable(true); in
         * EasyFloat, dragging is on by default.
         */
        private boolean mDragEnable;
        private int mChangedGravity;
        private DefaultAnimator mAnimator;
        private OnDisplayHeight mDisplayHeight;

        Builder(Context context) {
            mContext = context;
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            mParams.format = PixelFormat.RGBA_8888;
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            mParams.gravity = Gravity.TOP | Gravity.START;
        }

        public Builder setLayout(View view, OnInvokeView invokeView) {
            mView = view;
            if (invokeView != null) {
                invokeView.invoke(view);
            }
            return this;
        }

        /** ALL_TIME, the only pattern, is what an overlay window does. */
        public Builder setShowPattern(ShowPattern showPattern) {
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            mSidePattern = sidePattern;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            mDragEnable = dragEnable;
            return this;
        }

        /** Without an edit text the float takes no key focus. */
        public Builder hasEditText(boolean hasEditText) {
            if (!hasEditText) {
                mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            return this;
        }

        public Builder setLocation(int x, int y) {
            mParams.x = x;
            mParams.y = y;
            return this;
        }

        /** Places the float on this side of the screen, moved by the offsets. */
        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            mParams.gravity = gravity;
            return setLocation(offsetX, offsetY);
        }

        /** The side the float keeps when its own size changes. */
        public Builder setLayoutChangedGravity(int gravity) {
            mChangedGravity = gravity;
            return this;
        }

        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            mParams.width = widthMatch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            mParams.height = heightMatch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            return this;
        }

        public Builder setAnimator(DefaultAnimator animator) {
            mAnimator = animator;
            return this;
        }

        public Builder setDisplayHeight(OnDisplayHeight displayHeight) {
            mDisplayHeight = displayHeight;
            return this;
        }

        public Builder registerCallback(Function1<FloatCallbacks.Builder, Unit> builder) {
            builder.invoke(mCallbacks);
            return this;
        }

        /**
         * Adds the overlay window without checking the draw-over-other-apps permission, so addView
         * fails when that permission is missing; EasyFloat itself asks for the permission first.
         */
        public void show() {
            if (sFloats.containsKey(mTag)) {
                if (mCallbacks.createResult != null) {
                    mCallbacks.createResult.invoke(false, "a float with this tag already shows", null);
                }
                return;
            }
            int width = mContext.getResources().getDisplayMetrics().widthPixels;
            int height = mDisplayHeight != null ? mDisplayHeight.getDisplayRealHeight(mContext) : mContext.getResources().getDisplayMetrics().heightPixels;
            // The gravity and offsets become a top-left position, which a drag then moves.
            mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            Rect place = new Rect();
            Gravity.apply(mParams.gravity, mView.getMeasuredWidth(), mView.getMeasuredHeight(), new Rect(0, 0, width, height),
                    mParams.x, mParams.y, place, View.LAYOUT_DIRECTION_LTR);
            mParams.gravity = Gravity.TOP | Gravity.START;
            mParams.x = place.left;
            mParams.y = place.top;
            mFrame = new DragFrame(mContext, width, height);
            mFrame.addView(mView);
            mFrame.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
                if ((Gravity.getAbsoluteGravity(mChangedGravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT
                        && oldR - oldL != 0 && r - l != oldR - oldL) {
                    mParams.x -= (r - l) - (oldR - oldL);
                    mWindowManager.updateViewLayout(mFrame, mParams);
                }
            });
            mWindowManager.addView(mFrame, mParams);
            sFloats.put(mTag, this);
            if (mAnimator != null) {
                mAnimator.enterAnim(mView).start();
            }
            if (mCallbacks.createResult != null) {
                mCallbacks.createResult.invoke(true, null, mView);
            }
            if (mCallbacks.show != null) {
                mCallbacks.show.invoke(mView);
            }
        }

        /** Holds the view; a finger that moves past the touch slop drags the window instead of touching the view. */
        private class DragFrame extends FrameLayout {

            private final int mWidth;
            private final int mHeight;
            private final int mSlop;
            private float mDownX, mDownY, mLastX, mLastY;
            private boolean mDragging;

            DragFrame(Context context, int width, int height) {
                super(context);
                mWidth = width;
                mHeight = height;
                mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (mCallbacks.touchEvent != null) {
                    mCallbacks.touchEvent.invoke(mView, event);
                }
                return super.dispatchTouchEvent(event);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return follow(event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                follow(event);
                return true;
            }

            private boolean follow(MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = mLastX = event.getRawX();
                        mDownY = mLastY = event.getRawY();
                        mDragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mDragging |= mDragEnable && Math.hypot(event.getRawX() - mDownX, event.getRawY() - mDownY) > mSlop;
                        if (mDragging) {
                            mParams.x = Math.max(0, Math.min(mWidth - getWidth(), mParams.x + (int) (event.getRawX() - mLastX)));
                            mParams.y = Math.max(0, Math.min(mHeight - getHeight(), mParams.y + (int) (event.getRawY() - mLastY)));
                            mLastX = event.getRawX();
                            mLastY = event.getRawY();
                            mWindowManager.updateViewLayout(this, mParams);
                            if (mCallbacks.drag != null) {
                                mCallbacks.drag.invoke(mView, event);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mDragging) {
                            if (mSidePattern == SidePattern.RESULT_HORIZONTAL) {
                                mParams.x = mParams.x + getWidth() / 2 < mWidth / 2 ? 0 : mWidth - getWidth();
                                mWindowManager.updateViewLayout(this, mParams);
                            }
                            if (mCallbacks.dragEnd != null) {
                                mCallbacks.dragEnd.invoke(mView);
                            }
                        }
                        mDragging = false;
                        break;
                }
                return mDragging;
            }
        }
    }
}
