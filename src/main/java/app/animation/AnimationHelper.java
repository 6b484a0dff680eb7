/*
 * Keeps one shared instance of each common interpolator, built once in the static initializer,
 * plus linear interpolation helpers; lerpInRange clamps its input to a sub-range and hands the
 * rescaled fraction to lerp.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class AnimationHelper {

    public static final TimeInterpolator linearInterpolator;
    public static final TimeInterpolator fastOutSlowInInterpolator;
    public static final TimeInterpolator fastOutLinearInInterpolator;
    public static final TimeInterpolator linearOutSlowInInterpolator;
    public static final TimeInterpolator decelerateInterpolator;

    static {
        linearInterpolator = new LinearInterpolator();
        fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
        fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
        linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();
        decelerateInterpolator = new DecelerateInterpolator();
    }

    /**
     * fraction is not clamped, so values outside 0 to 1 extrapolate past the ends; lerp(10, 20,
     * 0.25) gives 12.5.
     */
    public static float lerp(
            final float startValue,
            final float endValue,
            final float fraction) {
        return startValue + (fraction * (endValue - startValue));
    }

    public static int lerpInt(
            final int startValue,
            final int endValue,
            final float fraction) {
        // Only the offset is rounded, with halves going upward: lerpInt(0, 5, 0.5) rounds 2.5 to 3
        // and returns 3.
        return startValue + Math.round(fraction * (endValue - startValue));
    }

    public static float lerpInRange(
            final float targetStart, final float targetEnd,
            final float fractionStart, final float fractionEnd, final float input) {
        // Inputs before fractionStart or after fractionEnd pin to the matching target;
        // lerpInRange(0, 100, 0.2, 0.6, 0.4) maps 0.4 to fraction 0.5 and returns 50.
        if (input < fractionStart) {
            return targetStart;
        } else if (input > fractionEnd) {
            return targetEnd;
        }
        float fraction = (input - fractionStart) / (fractionEnd - fractionStart);
        return lerp(targetStart, targetEnd, fraction);
    }
}
