/*
 * Animates a tab indicator's horizontal edges from one tab to another with sine easing, so the two
 * edges move at different speeds during a swipe. updateIndicatorForOffset measures both tabs,
 * picks ease-in for one edge and ease-out for the other by direction of travel, and rewrites only
 * the left and right bounds, keeping the indicator's current top and bottom.
 */
package app.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.animation.AnimationHelper;

import app.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

public class SineTabIndicatorInterpolator extends TabIndicatorInterpolator {
    public static float easeOutSine(float f) {
        return (float) Math.sin((f * Math.PI) / 2.0d);
    }

    public static float easeInSine(float f) {
        return (float) (1.0d - Math.cos((f * Math.PI) / 2.0d));
    }

    @Override
    public void updateIndicatorForOffset(TabLayout tabs, View startTitle, View endTitle, float fraction, Drawable indicator) {
        RectF startRect = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabs, startTitle);
        RectF endRect = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabs, endTitle);
        float startAlpha;
        float endAlpha;
        // Moving right, the left edge eases in and trails while the right edge eases out and
        // leads; at fraction 0.5 the factors are about 0.293 and 0.707, so the indicator stretches
        // mid-swipe. Moving left, the roles swap.
        if (startRect.left < endRect.left) {
            startAlpha = easeInSine(fraction);
            endAlpha = easeOutSine(fraction);
        } else {
            startAlpha = easeOutSine(fraction);
            endAlpha = easeInSine(fraction);
        }

        indicator.setBounds(
                AnimationHelper.lerpInt((int) startRect.left, (int) endRect.left, startAlpha),
                indicator.getBounds().top,
                AnimationHelper.lerpInt((int) startRect.right, (int) endRect.right, endAlpha),
                indicator.getBounds().bottom);
    }
}
