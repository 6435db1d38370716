/*
 * Maps a navigation animation type to Android animation resource IDs for the four phases of a
 * screen transition: enter, exit, pop enter and pop exit. The four static methods are independent
 * of one another. Each starts from a framework fade resource and replaces it when the type matches
 * one of its cases. A null or unlisted type keeps that fade default. The horizontal "Still" types
 * give 0, which Android transition APIs treat as no animation.
 */
package com.cyvenia.mintegrate.ui.utils;

import com.cyvenia.mintegrate.ui.R;

public class AnimationResources {

    /**
     * The null check comes before the switch because switching on a null enum throws
     * NullPointerException. Paired with getExitAnimation, SlideRightLeft gives slide_right_in here
     * and slide_left_out there, so the new screen comes in from the right while the old one leaves
     * to the left.
     */
    public static int getEnterAnimation(Navigator.AnimationType animType) {
        int enterAnimation = android.R.anim.fade_in;
        if (animType != null) {
            switch (animType) {
                case SlideRightLeft:
                    enterAnimation = R.anim.slide_right_in;
                    break;
                case SlideLeftRight:
                    enterAnimation = R.anim.slide_left_in;
                    break;
                case SlideUpDown:
                    enterAnimation = R.anim.slide_up_in;
                    break;
                case SlideDownUp:
                    enterAnimation = R.anim.slide_down_in;
                    break;
                case SlideUpStill:
                    enterAnimation = R.anim.slide_up_in;
                    break;
                case SlideDownStill:
                    enterAnimation = R.anim.slide_down_in;
                    break;
                case SlideRightStill:
                case SlideLeftStill:
                    // Both horizontal still types fall through to 0 here and in the other three
                    // methods, so those transitions run with no animation in any phase.
                    enterAnimation = 0;
                    break;
                default:
                    break;
            }
        }
        return enterAnimation;
    }

    /**
     * The vertical "Still" types return R.anim.still here, so the outgoing screen keeps its place
     * while the incoming one slides over it vertically.
     */
    public static int getExitAnimation(Navigator.AnimationType animType) {

        int exitAnimation = android.R.anim.fade_out;
        if (animType != null) {
            switch (animType) {
                case SlideRightLeft:
                    exitAnimation = R.anim.slide_left_out;
                    break;
                case SlideLeftRight:
                    exitAnimation = R.anim.slide_right_out;
                    break;
                case SlideUpDown:
                    exitAnimation = R.anim.slide_down_out;
                    break;
                case SlideDownUp:
                    exitAnimation = R.anim.slide_up_out;
                    break;
                case SlideUpStill:
                    exitAnimation = R.anim.still;
                    break;
                case SlideDownStill:
                    exitAnimation = R.anim.still;
                    break;
                case SlideRightStill:
                case SlideLeftStill:
                    exitAnimation = 0;
                    break;
                default:
                    break;
            }
        }
        return exitAnimation;
    }

    /**
     * The per-type choices match getExitAnimation except SlideDownStill, which uses slide_down_out
     * here instead of still. Null and unlisted types get the framework fade-out resource.
     */
    public static int getPopEnterAnimation(Navigator.AnimationType animType) {
        int popEnterAnimation = android.R.anim.fade_out;
        if (animType != null) {
            switch (animType) {
                case SlideRightLeft:
                    popEnterAnimation = R.anim.slide_left_out;
                    break;
                case SlideLeftRight:
                    popEnterAnimation = R.anim.slide_right_out;
                    break;
                case SlideUpDown:
                    popEnterAnimation = R.anim.slide_down_out;
                    break;
                case SlideDownUp:
                    popEnterAnimation = R.anim.slide_up_out;
                    break;
                case SlideUpStill:
                    popEnterAnimation = R.anim.still;
                    break;
                case SlideDownStill:
                    popEnterAnimation = R.anim.slide_down_out;
                    break;
                case SlideRightStill:
                case SlideLeftStill:
                    popEnterAnimation = 0;
                    break;
                default:
                    break;
            }
        }
        return popEnterAnimation;
    }

    /**
     * Same as getPopEnterAnimation except SlideDownStill, which returns reverse_still instead of
     * slide_down_out.
     */
    public static int getPopExitAnimation(Navigator.AnimationType animType) {

        int popExitAnimation = android.R.anim.fade_out;
        if (animType != null) {
            switch (animType) {
                case SlideRightLeft:
                    popExitAnimation = R.anim.slide_left_out;
                    break;
                case SlideLeftRight:
                    popExitAnimation = R.anim.slide_right_out;
                    break;
                case SlideUpDown:
                    popExitAnimation = R.anim.slide_down_out;
                    break;
                case SlideDownUp:
                    popExitAnimation = R.anim.slide_up_out;
                    break;
                case SlideUpStill:
                    popExitAnimation = R.anim.still;
                    break;
                case SlideDownStill:
                    popExitAnimation = R.anim.reverse_still;
                    break;
                case SlideRightStill:
                case SlideLeftStill:
                    popExitAnimation = 0;
                    break;
                default:
                    break;
            }
        }
        return popExitAnimation;
    }
}
