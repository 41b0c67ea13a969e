/* Stand-in for com.lzf.easyfloat (not served): the handlers a float runs on its events. */
package com.lzf.easyfloat.interfaces;

import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public class FloatCallbacks {

    public static class Builder {
        public Function3<Boolean, String, View, Unit> createResult;
        public Function1<View, Unit> show;
        public Function0<Unit> dismiss;
        public Function2<View, MotionEvent, Unit> touchEvent;
        public Function2<View, MotionEvent, Unit> drag;
        public Function1<View, Unit> dragEnd;

        public void createResult(Function3<Boolean, String, View, Unit> action) {
            createResult = action;
        }

        public void show(Function1<View, Unit> action) {
            show = action;
        }

        /** The app never hides a float (it only dismisses them), so this handler never runs. */
        public void hide(Function1<View, Unit> action) {
        }

        public void dismiss(Function0<Unit> action) {
            dismiss = action;
        }

        public void touchEvent(Function2<View, MotionEvent, Unit> action) {
            touchEvent = action;
        }

        public void drag(Function2<View, MotionEvent, Unit> action) {
            drag = action;
        }

        public void dragEnd(Function1<View, Unit> action) {
            dragEnd = action;
        }
    }
}
