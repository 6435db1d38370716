/*
 * Draws a white circular outline and fills a pie wedge clockwise from the top to show progress
 * from 0 to 100. setProgress turns the value into a sweep angle and starts a 500 ms animator that
 * drives setAnimationValue from 0 to 1, so draw grows the new wedge frame by frame. When the
 * animator ends, that sweep is kept as the resting wedge. Calls made during a run are dropped, and
 * reset cancels and clears back to an empty circle.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cyvenia.mintegrate.ui.R;

public class CircleSpinner extends View {
    RectF arcBounds = new RectF();

    // value between 0 and 100
    float progress = 0;

    /**
     * Share of the running sweep drawn so far, from 0 to 1, set each frame by the animator.
     */
    private float animationFraction = 0;
    private float strokeWidth = 4;
    private float sweepAngle = 0;
    /**
     * Sweep in degrees left filled after the last finished run and drawn on every frame.
     */
    private float completedSweep = 0;
    private boolean animating = false;

    Paint paint = new Paint();
    private ObjectAnimator animator;

    public CircleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        strokeWidth = getResources().getDimension(R.dimen.stroke_size);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#FFFFFF"));

        // The property name makes the animator call setAnimationValue by reflection on each frame.
        animator = ObjectAnimator.ofFloat(this, "animationValue", new float[] { animationFraction, 1f })
                .setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // A cancelled run ends here too, so its new sweep also becomes the resting fill;
                // reset cancels first and then clears it.
                completedSweep = sweepAngle;
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        float width = getWidth();
        float height = getHeight();

        float centerX = width / 2;
        float centerY = height / 2;

        // Stroke width is subtracted so the outline stays inside the view: a 100×80 view with a 4
        // px stroke gives center (50, 40) and radius 36.
        float radius = Math.min(centerX, centerY) - strokeWidth;

        arcBounds.top = centerY - radius;
        arcBounds.bottom = centerY + radius;
        arcBounds.left = centerX - radius;
        arcBounds.right = centerX + radius;

        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(arcBounds, 270, 360, true, paint);

        paint.setStyle(Paint.Style.FILL);

        if (animating) {
            float activeSweep = sweepAngle * (animationFraction);
            canvas.drawArc(arcBounds, 270, activeSweep, true, paint);

        }

        // Both wedges share one paint colour, so during a run the fill visibly grows only once the
        // animated sweep passes the previous resting one.
        canvas.drawArc(arcBounds, 270, completedSweep, true, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling fires onAnimationEnd, which stores the new sweep as the resting one.
        if (animating)
            animator.cancel();
        super.onDetachedFromWindow();
    }

    public void reset() {
        animator.cancel();
        progress = 0;
        completedSweep = 0;
        animating = false;
        invalidate();
    }

    public void setAnimationValue(float val) {
        animationFraction = val;
        invalidate();
    }

    public void setProgress(float val) {
        if (!animating) {
            progress = val;
            // Progress is absolute, not added: 50 gives a 180-degree sweep, and a later 25 gives
            // 90.
            sweepAngle = 3.6f * progress;
            animationFraction = 0;
            animating = true;
            animator.start();
        }
    }

}
