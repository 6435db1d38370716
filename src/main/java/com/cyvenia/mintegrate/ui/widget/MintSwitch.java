/*
 * Two-state toggle drawn as a thumb drawable over two track drawables, which can be tapped or
 * dragged. onTouchEvent moves a touch on the thumb through idle, down and dragging modes, and a
 * drag writes mThumbPosition directly. stopDrag then picks the new state from fling speed or drop
 * point. Every state change goes through setChecked, which starts a ThumbAnimation that moves
 * mThumbPosition to 0 or mThumbScrollRange, and onDraw fades the on track in proportion to that
 * position.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.CompoundButton;

import com.cyvenia.mintegrate.ui.R;

public class MintSwitch extends CompoundButton {

    private static final String TAG = MintSwitch.class.getName();
    // IDs for different onTouch message types
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int TOUCH_MODE_DRAGGING = 2;
    private static final int TOUCH_MODE_IDLE = 0;
    // drawable for the thumb
    private Drawable mThumbDrawable;
    // drawable for track
    private Drawable mTrackDrawableOn;
    private Drawable mTrackDrawableOff;
    // reusable rect for padding and track bounds
    private Rect mTempRect = new Rect();
    // position of switch when toggled
    private int mThumbPosition;
    // width of scrolling input
    private float mThumbScrollRange;
    // width of thumb
    private float mThumbWidth;
    // for switch touch events
    private int mTouchMode;
    private int mTouchSlop;
    // track starting points for a touch event
    private float mTouchX;
    private float mTouchY;
    // used to track movements
    private VelocityTracker mVelocityTracker = VelocityTracker.obtain();
    // prevent small flings from activating
    private int mMinFlingVelocity;

    public MintSwitch(Context context) {
        super(context);
        init();
    }

    public MintSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MintSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sends the superclass a cancelling copy of the event to end the press it began on
     * ACTION_DOWN; the copy is recycled because obtain took it from the pool.
     */
    private void cancelSuperTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Splits at half the range: with a 40 px scroll range, a thumb at 20 or more counts as checked
     * and 19 as unchecked.
     */
    private boolean getTargetCheckedState() {
        return this.mThumbPosition >= this.mThumbScrollRange / 2;
    }

    /**
     * Tests the thumb's current bounds grown by the touch slop on every side; with slop 8, left
     * padding 4, position 10 and thumb width 40, x must lie strictly between 6 and 62.
     */
    private boolean hitThumb(float x, float y) {
        this.mThumbDrawable.getPadding(this.mTempRect);
        int thumbTop = this.getPaddingTop() - this.mTouchSlop;
        int thumbLeft = this.getPaddingLeft() + ((int) (this.mThumbPosition + 0.5f)) - this.mTouchSlop;
        int thumbRight = (int) (thumbLeft + this.mThumbWidth + this.mTouchSlop * 2);
        int thumbBottom = thumbTop + this.mThumbDrawable.getIntrinsicHeight() + this.mTouchSlop * 2;
        return x > thumbLeft && x < thumbRight && y > thumbTop && y < thumbBottom;
    }

    /**
     * Runs after every constructor's super call. The scroll range is the on track's width minus
     * the thumb's, so an 80 px track with a 40 px thumb gives a 40 px range.
     */
    private void init() {
        this.setClickable(true);
        this.mThumbDrawable = this.getContext().getResources().getDrawable(R.drawable.thumb);
        this.mTrackDrawableOn = this.getContext().getResources().getDrawable(R.drawable.switch_on);
        this.mTrackDrawableOff = this.getContext().getResources().getDrawable(R.drawable.switch_off);

        ViewConfiguration config = ViewConfiguration.get(this.getContext());
        this.mTouchSlop = config.getScaledTouchSlop();
        this.mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
        this.mThumbWidth = (float) this.mThumbDrawable.getIntrinsicWidth();
        this.mThumbScrollRange = this.mTrackDrawableOn.getIntrinsicWidth() - this.mThumbWidth;
        // Re-applying the current state animates the thumb to the matching end now that the range
        // is known.
        this.setChecked(this.isChecked());
    }

    /**
     * Only an ACTION_UP on an enabled switch commits; a cancel or a disabled switch re-applies the
     * old state, which animates the thumb back to its end.
     */
    private void stopDrag(MotionEvent ev) {
        boolean isChecked = false;
        this.mTouchMode = MintSwitch.TOUCH_MODE_IDLE;
        boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && this.isEnabled();
        // Runs before the decision so the superclass drops its pressed state; the up event itself
        // is never passed on, so no click toggles the switch a second time.
        this.cancelSuperTouch(ev);

        if (commitChange) {
            this.mVelocityTracker.computeCurrentVelocity(1000);
            float xvel = this.mVelocityTracker.getXVelocity();
            if (Math.abs(xvel) > this.mMinFlingVelocity) {
                // A fast flick to the right checks the switch and a flick to the left unchecks it,
                // wherever the thumb was dropped.
                isChecked = xvel > 0; // fling
            } else {
                isChecked = this.getTargetCheckedState(); // no fling, use drop position
            }
            this.setChecked(isChecked);
        } else {
            this.setChecked(this.isChecked());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.mVelocityTracker != null) {
            this.mVelocityTracker.recycle();
            this.mVelocityTracker = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fraction of the way to the on end; with position 20 of a 40 px range, the on track is
        // drawn at alpha 127 over the fully drawn off track.
        float position = mThumbPosition / mThumbScrollRange;
        int wantedAlpha = (int) (position * 255f);

        this.mTrackDrawableOn.setAlpha(wantedAlpha);
        this.mTrackDrawableOff.draw(canvas);
        this.mTrackDrawableOn.draw(canvas);
        this.mThumbDrawable.setBounds(
                this.mThumbPosition + this.getPaddingLeft(),
                this.getPaddingTop(),
                (int) (this.mThumbPosition + this.mThumbWidth + this.getPaddingLeft()),
                this.getPaddingTop() + this.mThumbDrawable.getIntrinsicHeight());
        this.mThumbDrawable.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both tracks share one rectangle at their intrinsic size inside the padding, so the on
        // track fully covers the off track when opaque.
        this.mTempRect.set(this.getPaddingLeft(), this.getPaddingTop(),
                this.mTrackDrawableOn.getIntrinsicWidth() + this.getPaddingLeft(),
                this.mTrackDrawableOn.getIntrinsicHeight() + this.getPaddingTop());
        this.mTrackDrawableOn.setBounds(this.mTempRect);
        this.mTrackDrawableOff.setBounds(this.mTempRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored, and the view always takes the on track's intrinsic size plus
        // padding.
        this.setMeasuredDimension(
                this.mTrackDrawableOn.getIntrinsicWidth() + this.getPaddingLeft() + this.getPaddingRight(),
                this.mTrackDrawableOn.getIntrinsicHeight() + this.getPaddingTop() + this.getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // the tracker is released on detach; get a new one if the view is attached again
        if (this.mVelocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
        }
        this.mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float x = ev.getX();
                float y = ev.getY();
                // Touches that miss the thumb, or that arrive while the switch is disabled, leave
                // the mode idle, so the superclass handles them as an ordinary click that toggles
                // the switch.
                if (this.isEnabled() && this.hitThumb(x, y)) {
                    this.mTouchMode = MintSwitch.TOUCH_MODE_DOWN;
                    this.mTouchX = x;
                    this.mTouchY = y;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                switch (this.mTouchMode) {
                    case TOUCH_MODE_IDLE:
                        break;
                    case TOUCH_MODE_DOWN: {
                        float x = ev.getX();
                        float y = ev.getY();
                        if (Math.abs(x - this.mTouchX) > this.mTouchSlop ||
                                Math.abs(y - this.mTouchY) > this.mTouchSlop) {
                            this.mTouchMode = TOUCH_MODE_DRAGGING;
                            this.getParent().requestDisallowInterceptTouchEvent(true);
                            this.mTouchX = x;
                            this.mTouchY = y;
                            return true;
                        }
                        break;
                    }
                    case TOUCH_MODE_DRAGGING: {
                        float x = ev.getX();
                        // Clamped to 0..mThumbScrollRange; for example, mTouchX 100, position 10
                        // and x 103.7 give 13.7.
                        float newPos = Math.max(0, Math.min(x - this.mTouchX + this.mThumbPosition, this.mThumbScrollRange));
                        if (newPos != this.mThumbPosition) {
                            this.mThumbPosition = (int) newPos;
                            // The integer position keeps 13 and mTouchX becomes 103, so the 0.7 px
                            // remainder carries into the next move instead of being lost.
                            this.mTouchX = x - (newPos - this.mThumbPosition);
                            this.invalidate();
                        }
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Ends a drag; a press that never became a drag falls through to the superclass
                // click handling.
                if (this.mTouchMode == MintSwitch.TOUCH_MODE_DRAGGING) {
                    this.stopDrag(ev);
                    return true;
                } else {
                    this.mTouchMode = MintSwitch.TOUCH_MODE_IDLE;
                    this.mVelocityTracker.clear();
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Every state change, whether from a click, a drag or a caller, animates from the current
     * thumb position to 0 or the full range; clearing first stops a running animation from also
     * writing the position.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        int position = checked ? (int) this.mThumbScrollRange : 0;
        this.clearAnimation();
        this.startAnimation(new ThumbAnimation(this.mThumbPosition, position));
    }

    /**
     * Animates the thumb to its new position when the switch changes
     */
    class ThumbAnimation extends Animation {

        private final float startPosition;
        private final float endPosition;

        public ThumbAnimation(float startPosition, float endPosition) {
            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.setDuration(250);
            this.setInterpolator(new DecelerateInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Equivalent to start + (end - start) * t; going from 0 to 40, at interpolated time
            // 0.5 the thumb sits at 20.
            float diff = Math.abs(this.startPosition - this.endPosition);
            if (this.startPosition < this.endPosition) {
                mThumbPosition = (int) (this.startPosition + (diff) * interpolatedTime);
            } else {
                mThumbPosition = (int) (this.startPosition - (diff) * interpolatedTime);
            }
            // Writes the outer switch's position on each frame and redraws, since the animation
            // itself changes no transformation.
            MintSwitch.this.invalidate();
        }
    }
}
