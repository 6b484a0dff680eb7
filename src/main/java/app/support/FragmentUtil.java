package app.support;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.O8u3007_2;
import androidx.fragment.app.u30070oo0u3007o_2;

public abstract class FragmentUtil {
    public static void replaceFragment(@NonNull u30070oo0u3007o_2 fragmentActivity,
                                       @NonNull Fragment fragment, int fragmentId) {
        // Null arguments fail here, before any transaction is created.
        Preconditions.requireNonNull(fragmentActivity);
        Preconditions.requireNonNull(fragment);

        O8u3007_2 transaction = fragmentActivity.O〇〇〇o();
        transaction.〇Ooo(fragmentId, fragment);
        transaction.〇o〇0O〇0O();
    }

    /**
     * False for a null, finishing or destroyed activity, so callers can skip UI work after
     * teardown.
     */
    public static boolean isActivityAlive(Activity activity) {
           return activity != null && !activity.isFinishing()
                   && !activity.isDestroyed();
    }
}
