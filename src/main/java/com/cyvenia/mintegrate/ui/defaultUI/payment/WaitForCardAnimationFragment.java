/*
 * Waiting-for-card screen that plays looping hint animations for chip insert, magnetic swipe and
 * contactless tap. Each start method first clears one or more of the other modes' animations, then
 * either restarts a cached AnimatorSet or, on first use, builds it. The sets and the view
 * references found in onCreateView are shared by these calls, so onCreateView must run before any
 * animation starts. The chip set loops through an infinitely repeating child, while the swipe and
 * tap sets loop through listeners that restart them when they end without being cancelled; the
 * clear methods cancel the sets and hide their views.
 */
package com.cyvenia.mintegrate.ui.defaultUI.payment;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.WaitForCardFragment;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

import info.hoang8f.android.segmented.SegmentedGroup;

public class WaitForCardAnimationFragment extends WaitForCardFragment {


    private ImageView imageViewArrow;
    private ImageView imageViewContactlessIcon;
    protected TextView textViewTap;

    /**
     * Built on the first start call and reused afterwards; null until then.
     */
    private AnimatorSet chipCardAnimatorSet;
    private AnimatorSet swipeCardAnimatorSet;
    private AnimatorSet tapCardAnimatorSet;
    /**
     * Fade of the tap text and contactless icon, played as the second stage of tapCardAnimatorSet.
     */
    private AnimatorSet tapCardFadeAnimatorSet;

    /**
     * Pixel distances read in onCreateView: the insert moves the card up by
     * insertAnimationDistance and the swipe moves it right by swipeAnimationDistance.
     */
    private float insertAnimationDistance;
    private float swipeAnimationDistance;

    private SegmentedGroup segmentedControl;

    @Override
    protected void clearChipCardAnimation() {
        // Does nothing until all three views are set, for example when called before onCreateView.
        if (imageViewArrow == null || imageViewCard == null || imageViewTapCard == null) {
            return;
        }
        if (chipCardAnimatorSet != null) {
            // Cancelling fires the children's onAnimationCancel listeners, which hide the arrow
            // and the card.
            chipCardAnimatorSet.cancel();
        }
        if (imageViewCard != null) {
            // The insert animator has only an end value, so it starts from the card's current
            // translationY; snapping it back to 0 with a zero-length animation makes the next run
            // start from rest instead of mid-slide.
            ObjectAnimator animation = ObjectAnimator.ofFloat(imageViewCard,
                    "translationY", 0f);
            animation.setDuration(0);

            animation.start();
            imageViewCard.setVisibility(View.GONE);
        }
    }

    @Override
    protected void clearSwipeAnimation() {
        if (swipeCardAnimatorSet != null) {
            imageViewMagStripCard.setVisibility(View.GONE);
            // Cancelling sets the restart listener's cancelled flag, so its onAnimationEnd does
            // not start the set again; the children are cancelled individually too.
            swipeCardAnimatorSet.cancel();
            for (Animator animator : swipeCardAnimatorSet.getChildAnimations()) {
                animator.cancel();
            }
        }
    }

    @Override
    protected void clearTapCardAnimation() {

        // Hides the views before cancelling; the cancel also fires the fade set's cancel listener,
        // which hides the text and icon again.
        textViewTap.setVisibility(View.GONE);
        imageViewContactlessIcon.setVisibility(View.GONE);
        imageViewTapCard.setVisibility(View.GONE);

        if (tapCardAnimatorSet != null) {
            // Marks the restart listener cancelled so the set does not start itself again.
            tapCardAnimatorSet.cancel();

            for (Animator animator : tapCardAnimatorSet.getChildAnimations()) {
                animator.cancel();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chosen here because the fragment's view is created after onCreate.
        setLayout(R.layout.fragment_waitforcard);
        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The reader connection menu is added only when mFromAppSwitch is set.
        if (mFromAppSwitch) {
            inflater.inflate(R.menu.payment_reader_connection_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The animation methods read these fields, so they must be assigned before any start or
        // clear call.
        imageViewDevice = (ImageView) view.findViewById(R.id.imageViewDevice);
        imageViewDevice.setImageResource(mWaitForCardUICustomization.getDeviceImage());
        imageViewCard = (ImageView) view.findViewById(R.id.img_card);
        imageViewMagStripCard = (ImageView) view.findViewById(R.id.img_mag_card);
        imageViewArrow = (ImageView) view.findViewById(R.id.imageViewArrow);
        imageViewContactlessIcon = (ImageView) view.findViewById(R.id.img_contactless_icon);
        imageViewTapCard = (ImageView) view.findViewById(R.id.img_card_tap);
        textViewTap = (TextView) view.findViewById(R.id.textView_tap);

        // getDimensionPixelSize returns whole pixels, stored as floats for the animators.
        swipeAnimationDistance = getResources().getDimensionPixelSize(
                R.dimen.swipe_card_animation_distance);
        insertAnimationDistance = getResources().getDimensionPixelSize(
                R.dimen.insert_card_animation_distance);

        segmentedControl = (SegmentedGroup)view.findViewById(R.id.segmentedControl);
        segmentedControl.setTintColor(getResources().getColor(
                mWaitForCardUICustomization.getPaymentModeControllerTintColor()));

        // The mode selector stays visible for every other card type.
        if (mCurrentCardType == CardType.AllMode) {
            segmentedControl.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActionBar().setHomeAsUpIndicator(R.drawable.ic_ab_back_holo_dark);
        getActionBar().show();
        ToolbarTitleListener toolbarTitleListener = (ToolbarTitleListener) getParentFragment();
        // Example: with customization title "Pay " and amount "$12.50" the title becomes "Pay
        // 12.50", since every "$" is removed; a null or empty title, or a refund, shows just the
        // amount.
        if (mWaitForCardUICustomization.getTitle() == null
                || mWaitForCardUICustomization.getTitle().isEmpty()
                || mIsRefund) {
            toolbarTitleListener.setTitle(mAmount);
        } else {
            toolbarTitleListener.setTitle(mWaitForCardUICustomization
                    .getTitle() + mAmount.replace("$", ""));
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void startAllModeAnimation() {
        // All-mode shows only the tap hint, which clears the chip hint but leaves swipe alone.
        startTapAnimation();
    }

    @Override
    protected void startChipCardAnimation() {
        clearSwipeAnimation();
        clearTapCardAnimation();

        // An existing set is restarted only if it is not running, so repeated calls never stack a
        // second run or rebuild the animators.
        if (chipCardAnimatorSet != null) {
            if (!chipCardAnimatorSet.isRunning()) {
                chipCardAnimatorSet.start();
            }
            return;
        } else {
            chipCardAnimatorSet = new AnimatorSet();
        }

        // The arrow blinks from opaque to clear in 500 ms; repeat count 4 gives five passes, 2500
        // ms, before the insert stage begins.
        ObjectAnimator arrowAnimation = ObjectAnimator.ofFloat(imageViewArrow,
                "alpha", 1f, 0f);
        arrowAnimation.setDuration(500);
        arrowAnimation.setRepeatCount(4);
        arrowAnimation.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The card is shown here as well, since the insert stage starts only after the
                // blinking ends.
                imageViewArrow.setVisibility(View.VISIBLE);
                imageViewCard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                imageViewArrow.setVisibility(View.GONE);
            }
        });

        // Moves the card up by insertAnimationDistance in 1500 ms and restarts forever, so the
        // chip set never ends on its own and only cancel stops it.
        ObjectAnimator insertAnimation = ObjectAnimator.ofFloat(imageViewCard, "translationY",
                -insertAnimationDistance);
        insertAnimation.setDuration(1500);

        insertAnimation.setRepeatMode(ValueAnimator.RESTART);
        insertAnimation.setRepeatCount(ValueAnimator.INFINITE);
        insertAnimation.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                imageViewCard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Hidden on cancel so a stopped chip hint leaves no card on screen.
                imageViewCard.setVisibility(View.GONE);
            }
        });

        // Insert starts only after the arrow animation finishes.
        chipCardAnimatorSet.play(insertAnimation).after(arrowAnimation);
        chipCardAnimatorSet.start();
    }

    @Override
    public void startSwipeCardAnimation() {
        // Only the chip animation is cleared; a running tap animation is not touched here.
        clearChipCardAnimation();
        disableCardTypeOption();
        imageViewMagStripCard.setVisibility(View.VISIBLE);

        // The first call builds and starts the set; later calls reuse it.
        if (swipeCardAnimatorSet == null) {
            swipeCardAnimatorSet = new AnimatorSet();

            ObjectAnimator swipeAnimation = ObjectAnimator.ofFloat(imageViewMagStripCard,
                    "translationX", swipeAnimationDistance);
            swipeAnimation.setDuration(1500);
            swipeAnimation.setRepeatMode(-1);
            // Repeats 1000 times at 1500 ms each; if it ever ends, the listener below restarts the
            // set.
            swipeAnimation.setRepeatCount(1000);

            swipeCardAnimatorSet.play(swipeAnimation);

            // Restarts the swipe animation whenever it ends without being cancelled
            swipeCardAnimatorSet.addListener(new AnimatorListener() {
                // Reset on each start, set on cancel and checked on end, because cancelling a set
                // is followed by onAnimationEnd.
                boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    cancelled = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        swipeCardAnimatorSet.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }
            });

            swipeCardAnimatorSet.start();
        }
        // Restarts a set stopped by clearSwipeAnimation; a running one is left alone.
        if (!swipeCardAnimatorSet.isRunning()) {
            swipeCardAnimatorSet.start();
        }
    }

    @Override
    public void startTapAnimation() {
        // Clears only the chip hint; the swipe hint is left as it is.
        clearChipCardAnimation();

        if (tapCardAnimatorSet != null) {
            if (!tapCardAnimatorSet.isRunning()) {
                tapCardAnimatorSet.start();
            }
            return;
        } else {
            tapCardAnimatorSet = new AnimatorSet();
        }

        // Tilts the card 8 degrees counterclockwise while shrinking it to 80% and moving it 20 px
        // left and 10 px up, all linear over 800 ms.
        ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(imageViewTapCard, "rotation", 0f,
                -8f);

        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(800);

        ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(imageViewTapCard, "scaleX", .8f);
        ObjectAnimator scaleAnimationY = ObjectAnimator.ofFloat(imageViewTapCard, "scaleY", .8f);
        scaleAnimationX.setInterpolator(new LinearInterpolator());
        scaleAnimationY.setInterpolator(new LinearInterpolator());
        scaleAnimationX.setDuration(800);
        scaleAnimationY.setDuration(800);

        ObjectAnimator moveAnimationX = ObjectAnimator.ofFloat(imageViewTapCard, "translationX",
                -20f);
        ObjectAnimator moveAnimationY = ObjectAnimator.ofFloat(imageViewTapCard, "translationY",
                -10f);
        moveAnimationX.setDuration(800);
        moveAnimationY.setDuration(800);
        moveAnimationX.setInterpolator(new LinearInterpolator());
        moveAnimationY.setInterpolator(new LinearInterpolator());

        // Text and icon blink together for 400 ms each; repeat 3 gives four passes, 1600 ms, so
        // one full cycle is 800 + 1600 = 2400 ms.
        ObjectAnimator textFadeAnimation = ObjectAnimator.ofFloat(textViewTap, "alpha", 1f, 0f);
        textFadeAnimation.setDuration(400);
        textFadeAnimation.setRepeatCount(3);
        textFadeAnimation.setInterpolator(new LinearInterpolator());

        ObjectAnimator iconFadeAnimation = ObjectAnimator.ofFloat(imageViewContactlessIcon,
                "alpha", 1f, 0f);
        iconFadeAnimation.setDuration(400);
        iconFadeAnimation.setRepeatCount(3);
        iconFadeAnimation.setInterpolator(new LinearInterpolator());

        AnimatorSet moveAnimation = new AnimatorSet();
        moveAnimation.playTogether(rotateAnimation, scaleAnimationX, scaleAnimationY,
                moveAnimationX, moveAnimationY);

        tapCardFadeAnimatorSet = new AnimatorSet();
        tapCardFadeAnimatorSet.playTogether(textFadeAnimation, iconFadeAnimation);

        // Text and icon are visible only during the fade stage and are hidden when it ends or is
        // cancelled.
        tapCardFadeAnimatorSet.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                textViewTap.setVisibility(View.VISIBLE);
                imageViewContactlessIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                textViewTap.setVisibility(View.GONE);
                imageViewContactlessIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                textViewTap.setVisibility(View.GONE);
                imageViewContactlessIcon.setVisibility(View.GONE);
            }
        });

        // The tap set is only played and started when the tap card view exists.
        if (imageViewTapCard != null) {
            // Pivot values are pixels from the view's top-left corner, so rotation and scaling
            // center 50 px in from each edge.
            imageViewTapCard.setPivotX(50f);
            imageViewTapCard.setPivotY(50f);
            // The fade stage runs after the move stage, with the card held at its moved pose while
            // text and icon blink.
            tapCardAnimatorSet.play(tapCardFadeAnimatorSet).after(moveAnimation);

            // Restarts the tap animation whenever it ends without being cancelled
            tapCardAnimatorSet.addListener(new AnimatorListener() {
                boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    cancelled = false;
                    imageViewTapCard.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restarts after each natural end, looping the tap cycle until
                    // clearTapCardAnimation cancels it.
                    if (!cancelled) {
                        tapCardAnimatorSet.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }
            });

            tapCardAnimatorSet.start();
        }
    }
}
