// Stand-in for material's tab indicator interpolator (the material 1.1.0 served here lacks it): moves the indicator between two tabs.
package app.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.animation.AnimationHelper;

import com.google.android.material.tabs.TabLayout;

public class TabIndicatorInterpolator {
    /**
     * The tab's edges in the tab strip; an empty rectangle when there is no tab.
     */
    public static RectF calculateIndicatorWidthForTab(TabLayout tabLayout, View tab) {
        return tab == null ? new RectF() : new RectF(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
    }

    public void updateIndicatorForOffset(TabLayout tabLayout, View startTitle, View endTitle, float fraction, Drawable indicator) {
        RectF startRect = calculateIndicatorWidthForTab(tabLayout, startTitle);
        RectF endRect = calculateIndicatorWidthForTab(tabLayout, endTitle);
        indicator.setBounds(
                AnimationHelper.lerpInt((int) startRect.left, (int) endRect.left, fraction),
                indicator.getBounds().top,
                AnimationHelper.lerpInt((int) startRect.right, (int) endRect.right, fraction),
                indicator.getBounds().bottom);
    }
}
