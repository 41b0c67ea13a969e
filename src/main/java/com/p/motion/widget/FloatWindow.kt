/*
 * Shows a 400-pixel square overlay window, built from the floating_view layout, that docks at the
 * right middle of the screen and can be dragged or tapped. The constructor inflates the view and
 * prepares the window parameters. showFloatWindow and hideFloatWindow then add and remove that one
 * view through WindowManager. onTouch moves the window on drag by turning its gravity-relative
 * offsets into left/top values, clamping them and turning them back. If the release point exactly
 * matches the press point, the window hides itself and opens GoTrainingActivity with
 * AppApplication.startTrainData and the content given at construction.
 */
package com.p.motion.widget

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.p.motion.R
import com.p.motion.app.AppApplication
import com.p.motion.ui.activity.home.GoTrainingActivity
import com.p.motion.utils.LogUtil
import java.lang.reflect.Field

class FloatWindow(private val mContext: Context,val content:String) :View.OnTouchListener {
    private var mFloatLayout: View? = null
    private var mWindowParams: WindowManager.LayoutParams? = null//布局参数.
    private var mWindowManager: WindowManager? = null//实例化的WindowManager.

    private var parentHeight = 0//父布局高度
    private var parentWidth = 0//父布局宽度
    private var lastX = 0 //触摸点上次的X坐标
    private var lastY = 0 //触摸点上次的Y坐标

    private var downX = 0 //DOWN按下时的X坐标
    private var downY = 0 //DOWN按下时的Y坐标
    private var upX = 0 //UP松开时的X坐标
    private var upY = 0 //UP松开时的Y坐标

    private var infoText: TextView? = null

    /**
     * Raw float coordinates of the press and the release; floatLayoutTouch counts a gesture as a
     * tap only when both pairs are exactly equal.
     */
    private var mDownInScreenX = 0f
    private var mDownInScreenY = 0f
    private var mInScreenX = 0f
    private var mInScreenY = 0f
    private var mInViewX = 0f
    private var mInViewY = 0f

    init {
        initFloatWindow()
    }

    companion object {
        /**
         * Looks up the status_bar_height id by reflection on the internal R$dimen class and
         * converts it to pixels; if any step throws, the trace is printed and 0 is returned.
         */
        fun getSysBarHeight(context: Context): Int {
            val c: Class<*>
            val obj: Any
            val field: Field
            val resId: Int
            var height = 0
            try {
                c = Class.forName("com.android.internal.R\$dimen")
                obj = c.newInstance()
                field = c.getField("status_bar_height")
                resId = field[obj].toString().toInt()
                height = context.resources.getDimensionPixelSize(resId)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            return height
        }
    }

    /**
     * Does nothing when the tv_start view was not found, whereas updateText uses !! and throws in
     * that case.
     */
    fun setText(text:String) {
        infoText?.let {
            it.text = text
        }
    }


    /**
     * Returns true for every action so this view keeps the whole gesture, including the later MOVE
     * and UP events.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                //getParent()请求不要拦截触摸事件
                view.parent.requestDisallowInterceptTouchEvent(true)
                //获取父布局高度
                parentHeight = getApplicationScreenHeight()
                //获取父布局宽度
                parentWidth = getApplicationScreenWidth()
                // The screen size read just before is reused by every MOVE until the next DOWN.
                lastX = x
                downX = x
                lastY = y
                downY = y
                mDownInScreenX = event.rawX
                mDownInScreenY = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                upX = event.rawX.toInt()
                upY = event.rawY.toInt()
                mInScreenX = event.rawX
                mInScreenY = event.rawY
                floatLayoutTouch(event)
            }
            MotionEvent.ACTION_MOVE -> {
                // Deltas are taken from the previous event, not from DOWN, because lastX and lastY
                // are refreshed at the end of each MOVE.
                val offsetX = x - lastX
                val offsetY = y - lastY

                //获取当前窗口的left、top: with gravity END|CENTER_VERTICAL the window's x counts from
                // the right edge and its y from the middle.
                var viewX = (parentWidth - view.width - mWindowParams!!.x + offsetX).toFloat()
                // Worked example: parentHeight 2000, view height 400, params.y 0 and offsetY 50
                // give (2000-400)/2+0+50 = 850 as the new top.
                var viewY = ((parentHeight - view.height) / 2 + mWindowParams!!.y + offsetY).toFloat()
                // Keeps the left edge within 0..parentWidth-view.width so the window stays fully
                // on screen horizontally.
                viewX = if (viewX < 0) {
                    0f
                } else if (viewX > parentWidth - view.width) {
                    (parentWidth - view.width).toFloat()
                } else {
                    viewX
                }
                // A 60dp gap is kept below the window; at density 3 that is 180px, so with the
                // numbers above the top is capped at 2000-400-180 = 1420.
                val space = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    60f,
                    view.getResources().getDisplayMetrics()
                ).toDouble()
                viewY = if (viewY < 0) {
                    0f
                } else if (viewY > parentHeight - view.height-space) {
                    (parentHeight - view.height-space).toFloat()
                } else {
                    viewY
                }

                //窗口按新的位置布局
                mWindowParams!!.x = (parentWidth - view.width - viewX).toInt()
                // Converts the clamped left/top back into gravity offsets; for example, on a
                // 1080px width with a 400px view, viewX 0 gives x = 680, which puts the window at
                // the left edge.
                mWindowParams!!.y = (viewY - (parentHeight - view.height) / 2).toInt()
                mWindowManager!!.updateViewLayout(view, mWindowParams)
                //更新位置
                lastX = x
                lastY = y
            }
            else -> {}
        }
        return true
    }

    private fun floatLayoutTouch(motionEvent: MotionEvent): Boolean {
        // Any movement between DOWN and UP, even a fraction of a pixel, makes this false, so drags
        // never open the activity.
        if ((mDownInScreenX == mInScreenX && mDownInScreenY == mInScreenY)
            && (motionEvent.action == MotionEvent.ACTION_UP)
        ) {
            LogUtil.e("单击")
            hideFloatWindow()
            // The window is removed before the activity starts; showFloatWindow must be called
            // again to bring it back.
            GoTrainingActivity.start(mContext, startTrainData = AppApplication.startTrainData,content)

        }
        return true
    }

    /**
     * Window Method
     */

    private fun initFloatWindow() {
        val inflater = LayoutInflater.from(
            mContext
        )
        if (inflater == null) return
         mFloatLayout = inflater.inflate(
            R.layout.floating_view,
            null
        )

         infoText = mFloatLayout?.findViewById<TextView>(R.id.tv_start)
        mFloatLayout?.setOnTouchListener(this)
        mWindowParams =
            WindowManager.LayoutParams()
        mWindowManager =
            mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // TYPE_APPLICATION_OVERLAY is required for app overlays from Android O, where
        // TYPE_SYSTEM_ALERT cannot be used by apps; both need the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            mWindowParams!!.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mWindowParams!!.format = PixelFormat.RGBA_8888
        mWindowParams!!.flags =
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or  // 不阻断事件分发到后面的窗口
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or  // 接收的内外触摸事件
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN

        mWindowParams!!.gravity = Gravity.CENTER_VERTICAL or Gravity.END  // 调整悬浮窗口显示的停靠位置为右侧居中

        // 设置悬浮窗口长宽数据
        mWindowParams!!.width = 400
        mWindowParams!!.height = 400
    }
    fun showFloatWindow() {
        // The parent check keeps a second call from adding the same view again, which
        // WindowManager would reject.
        if (mFloatLayout!!.parent == null) {
            mWindowParams!!.x = getApplicationScreenHeight() // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
            mWindowParams!!.y = getApplicationScreenHeight()
            mWindowManager!!.addView(mFloatLayout, mWindowParams)
        }
    }


    fun updateText(s:String){
        infoText!!.text = s
    }


    fun hideFloatWindow() {
        // Removes the view only while it is attached, so repeated hides do nothing.
        if (mFloatLayout!!.parent != null) {
            mWindowManager!!.removeView(mFloatLayout)
        }
    }

    fun setFloatLayoutAlpha(alpha: Boolean) {
        // true makes the window half transparent; false restores it to fully opaque.
        mFloatLayout!!.alpha = if (alpha) 0.5f else 1.0f
    }


    private fun getDisplayMetrics(context: Context): DisplayMetrics {
        return context.resources.displayMetrics
    }


    // 获取应用程序中可用屏幕宽度数值
    fun getApplicationScreenWidth(): Int {
        return getDisplayMetrics(mContext).widthPixels
    }

    // 获取应用程序中可用屏幕高度数值
    fun getApplicationScreenHeight(): Int {
        // Supplies the height bound for dragging and the starting offsets set in showFloatWindow.
        return getDisplayMetrics(mContext).heightPixels
    }


}
