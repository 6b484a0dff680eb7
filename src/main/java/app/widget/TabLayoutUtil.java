package app.widget;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

public abstract class TabLayoutUtil {
    /**
     * Puts a margin of the given dp on both sides of every tab. Posted, so tabs added after the
     * call (setupWithViewPager) get it too.
     */
    public static void adjustTabs(final TabLayout tabLayout, final Float marginDp) {
        tabLayout.post(() -> {
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp,
                    tabLayout.getResources().getDisplayMetrics());
            ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
            for (int i = 0; i < strip.getChildCount(); i++) {
                View tab = strip.getChildAt(i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                params.leftMargin = margin;
                params.rightMargin = margin;
                tab.setLayoutParams(params);
            }
        });
    }
}
