/*
 * Draws, inside a circle sized by the view's shorter side, a background fill, a sine-wave body of
 * water whose mean surface sits at level percent of the height, and an optional border ring.
 * setProgressValue changes progressValue at once, but animates level toward the new value with a
 * linear ValueAnimator that redraws on every frame. A view that is not attached jumps straight to
 * the new value. The wave's phase is tied to level, so the wave only moves while the level is
 * changing.
 */
package com.p.motion.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.p.motion.R
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

/**
 * A round glass filled with water to progressValue percent. A new value is reached over the animation
 * duration, the wave on the water's surface running as the level moves.
 */
class WaveLoadingView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var progressValue: Int
    /**
     * The fill actually drawn, which trails progressValue while the animation runs.
     */
    private var level: Float
    private val amplitude: Float
    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val path = Path()
    private val animator = ValueAnimator().apply {
        interpolator = LinearInterpolator()
        addUpdateListener {
            level = it.animatedValue as Float
            invalidate()
        }
    }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.WaveLoadingView)
        progressValue = a.getInt(R.styleable.WaveLoadingView_wlv_progressValue, 0)
        level = progressValue.toFloat()
        // The wave's height as a share of the view's height.
        amplitude = a.getFloat(R.styleable.WaveLoadingView_wlv_waveAmplitude, 0.05f)
        wavePaint.color = a.getColor(R.styleable.WaveLoadingView_wlv_waveColor, Color.BLUE)
        backgroundPaint.color = a.getColor(R.styleable.WaveLoadingView_wlv_wave_background_Color, Color.WHITE)
        borderPaint.color = a.getColor(R.styleable.WaveLoadingView_wlv_borderColor, Color.BLUE)
        borderPaint.strokeWidth = a.getDimension(R.styleable.WaveLoadingView_wlv_borderWidth, 0f)
        a.recycle()
    }

    /** 0 is empty, 100 full. */
    fun setProgressValue(progressValue: Int) {
        if (progressValue != this.progressValue) {
            this.progressValue = progressValue
            // The animation starts from the current drawn level rather than the old target, so a
            // change mid-animation carries on smoothly. For example, at level 40 on the way to 80,
            // setting 20 animates from 40 down to 20.
            animator.setFloatValues(level, progressValue.toFloat())
            if (isAttachedToWindow) animator.start() else level = progressValue.toFloat()
        }
    }

    fun setAnimDuration(duration: Long) {
        animator.duration = duration
    }

    override fun onDetachedFromWindow() {
        // end() jumps the animator to its final value, which sets level there, so a re-attached
        // view shows the target.
        animator.end()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val radius = min(w, h) / 2
        canvas.save()
        path.reset()
        path.addCircle(w / 2, h / 2, radius, Path.Direction.CW)
        // Clips to the circle so that the wave shape, built across the full width, shows only
        // inside it.
        canvas.clipPath(path)
        canvas.drawCircle(w / 2, h / 2, radius, backgroundPaint)
        // This is the mean water line: level 0 puts it at the bottom and level 100 at the top. For
        // example, h = 200 and level 25 give 150.
        val top = h * (1 - level / 100)
        path.reset()
        path.moveTo(0f, h)
        var x = 0f
        while (x <= w) {
            // One sine period spans the width, with points sampled every 4 px. The phase shift of
            // level/100 is what moves the wave as the level changes.
            path.lineTo(x, top + amplitude * h * sin(2 * PI * (x / w + level / 100)).toFloat())
            x += 4
        }
        // Closes the shape down to the bottom-right corner so the fill covers everything below the
        // surface.
        path.lineTo(w, h)
        path.close()
        canvas.drawPath(path, wavePaint)
        canvas.restore()
        if (borderPaint.strokeWidth > 0) {
            // Inset by half the stroke so that the ring's outer edge meets the circle's edge.
            canvas.drawCircle(w / 2, h / 2, radius - borderPaint.strokeWidth / 2, borderPaint)
        }
    }
}
