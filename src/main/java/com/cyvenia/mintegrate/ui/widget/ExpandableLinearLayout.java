/*
 * LinearLayout that shows or hides itself by animating its layout height and alpha together over
 * 250 ms. Each animator frame writes the new height into the layout params, and onMeasure reports
 * zero height while the status is COLLAPSED, so the view starts hidden. expand switches to
 * EXPANDED before measuring, while collapse switches back only when its animation ends, so
 * measuring follows the animated heights in both directions. The view needs layout params from a
 * parent before either animation runs.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {
    
    private Status status = Status.COLLAPSED;
    
    public enum Status {
        COLLAPSED, EXPANDED;
    }
    
    public ExpandableLinearLayout(Context context) {
        super(context);
    }
    
    public ExpandableLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void collapse() {
        AnimatorSet as = new AnimatorSet();
        // Starts from the current on-screen height, so collapsing an already collapsed view
        // animates from 0 to 0.
        ValueAnimator animator = ValueAnimator.ofInt(getHeight(), 0);
        ObjectAnimator fader = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer)animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.height = value.intValue();
                setLayoutParams(lp);
            }
        });
        as.setDuration(250);
        as.setInterpolator(new LinearInterpolator());
        as.play(animator).with(fader);
        as.addListener(new Animator.AnimatorListener() {
            
            private int layerType;

            @Override
            public void onAnimationStart(Animator arg0) {
                // Remembers the existing layer type so the hardware layer used during the fade is
                // undone at the end.
                layerType = getLayerType();
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            
            @Override
            public void onAnimationRepeat(Animator arg0) {
            }
            
            @Override
            public void onAnimationEnd(Animator arg0) {
                setLayerType(layerType, null);
                // Set only at the end; until then status stays EXPANDED, so onMeasure does not
                // force the height to 0 mid-animation.
                status = Status.COLLAPSED;
            }
            
            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        as.start();
    }
    
    public void expand() {
        AnimatorSet as = new AnimatorSet();
        status = Status.EXPANDED;
        
        // Both specs are UNSPECIFIED with size 0, so the children are measured at their full
        // natural height, which becomes the animation's target.
        measure(MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(0, 0));
        
        ValueAnimator animator = ValueAnimator.ofInt(0, getMeasuredHeight());
        ObjectAnimator fader = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer)animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.height = value.intValue();
                setLayoutParams(lp);
            }
        });
        as.setDuration(250);
        as.setInterpolator(new LinearInterpolator());
        as.play(animator).with(fader);
        as.addListener(new Animator.AnimatorListener() {
            
            private int layerType;

            @Override
            public void onAnimationStart(Animator arg0) {
                layerType = getLayerType();
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            
            @Override
            public void onAnimationRepeat(Animator arg0) {
            }
            
            @Override
            public void onAnimationEnd(Animator arg0) {
                // Status was already set when expand began, so only the layer type is restored
                // here.
                setLayerType(layerType, null);
            }
            
            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        as.start();
    }
    
    public Status getCurrentStatus() {
        return status;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (status == Status.COLLAPSED) {
            // A height spec of 0 is UNSPECIFIED with size 0, and the measured height is then
            // forced to 0 regardless of content.
            super.onMeasure(widthMeasureSpec, 0);
            setMeasuredDimension(widthMeasureSpec, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
    
}
