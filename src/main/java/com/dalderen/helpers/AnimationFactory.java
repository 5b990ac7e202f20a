/*
 * Builds a one-shot fade-out that takes alpha from fully opaque to transparent over 700 ms,
 * starting slowly and speeding up through the accelerate interpolator.
 */
package com.dalderen.helpers;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationFactory {
    public static Animation createFadeOutAnimation() {
        AlphaAnimation fadeAnim = new AlphaAnimation(1f, 0f);
        fadeAnim.setInterpolator(new AccelerateInterpolator());
        fadeAnim.setDuration(700);
        fadeAnim.setRepeatCount(0);
        return fadeAnim;
    }
}
