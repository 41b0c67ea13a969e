/*
 * Plays point-gain feedback on Android views: a number counting between two values in a TextView,
 * a scale bounce on an icon, and a "+N" label that rises and fades. playGainAnimation combines
 * them by bouncing the optional icon, adding a temporary label to the optional host and removing
 * it when its animation ends, then starting the count. All three animations run at the same time,
 * and no state is kept between calls.
 */
package com.p.motion.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView

/**
 * PBean 积分飘动/跳动动画助手
 */
object PBeanAnimator {

    /**
     * 1. 数字滚动动画 (由 from 滚动到 to)
     */
    fun animateNumberRoll(
        target: TextView,
        from: Int,
        to: Int,
        duration: Long = 800,
        onEnd: (() -> Unit)? = null
    ) {
        // Equal values skip the animator, but the text is still set and onEnd still fires, so
        // callers always get completion.
        if (from == to) {
            target.text = to.toString()
            onEnd?.invoke()
            return
        }

        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = duration
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { anim ->
            val value = anim.animatedValue as Int
            // Each frame shows the current integer. For example, going from 100 to 150, an
            // interpolated fraction of 0.5 shows 125.
            target.text = value.toString()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The final value is written again because onAnimationEnd also runs after a
                // cancel. The text therefore ends at to even if the roll is cut short.
                target.text = to.toString()
                onEnd?.invoke()
            }
        })
        animator.start()
    }

    /**
     * 2. 图标缩放 Q 弹跳动画
     */
    fun animateIconBounce(view: View, scaleMax: Float = 1.35f) {
        // The keyframes 1 → scaleMax → 1 return the view to its normal size. The duration set on
        // the AnimatorSet overrides the children's own durations.
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, scaleMax, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, scaleMax, 1.0f)
        val set = AnimatorSet()
        set.playTogether(scaleX, scaleY)
        set.duration = 600
        set.interpolator = BounceInterpolator()
        set.start()
    }

    /**
     * 3. 飘字 +N 从控件上方飘出并淡出
     */
    fun animateFlyUpText(
        flyView: TextView,
        textContent: String,
        offsetY: Float = -180f,
        duration: Long = 1000,
        onEnd: (() -> Unit)? = null
    ) {
        flyView.text = textContent
        // Alpha and translation are reset so that a reused view starts fully visible at its
        // resting position.
        flyView.alpha = 1.0f
        flyView.translationY = 0f
        
        // A negative offsetY moves the label upward. The default is 180 px.
        val moveY = ObjectAnimator.ofFloat(flyView, "translationY", 0f, offsetY)
        val fadeOut = ObjectAnimator.ofFloat(flyView, "alpha", 1.0f, 0.0f)
        
        val set = AnimatorSet()
        set.playTogether(moveY, fadeOut)
        set.duration = duration
        set.interpolator = LinearInterpolator()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke()
            }
        })
        set.start()
    }

    /**
     * 综合播放 PBean 增加动画 (跳动、飘字、数字滚动)
     */
    fun playGainAnimation(
        numberView: TextView,
        iconView: View?,
        flyViewHost: ViewGroup?,
        gain: Int,
        fromValue: Int,
        toValue: Int
    ) {
        // 图标弹一下
        iconView?.let { animateIconBounce(it) }

        // 飞字动画 (如果在有效布局内展示)
        if (flyViewHost != null && gain > 0) {
            // A new label is created for each gain and only exists until its fade ends.
            val flyView = TextView(numberView.context)
            flyView.text = "+$gain"
            flyView.setTextColor(0xFFFF6B35.toInt())
            flyView.textSize = 18f
            flyView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            flyViewHost.addView(flyView)
            
            // Positioning is posted so it runs after the label is attached. The label is placed at
            // numberView's right edge and top, using numberView's x and y.
            flyView.post {
                // 设置飘字初始位置
                flyView.x = numberView.x + numberView.width
                flyView.y = numberView.y
                
                // The onEnd callback removes the label, so repeated gains do not pile up views in
                // the host.
                animateFlyUpText(
                    flyView = flyView,
                    textContent = "+$gain",
                    onEnd = {
                        flyViewHost.removeView(flyView)
                    }
                )
            }
        }

        // 滚动数字
        animateNumberRoll(numberView, fromValue, toValue)
    }
}
