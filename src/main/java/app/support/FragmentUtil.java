/*
 * Swaps the fragment shown in a container, and checks whether an activity can still host UI work.
 */
package app.support;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

public abstract class FragmentUtil {
    public static void replaceFragment(@NonNull FragmentManager fragmentActivity,
                                       @NonNull Fragment fragment, int fragmentId) {
        Preconditions.requireNonNull(fragmentActivity);
        Preconditions.requireNonNull(fragment);

        FragmentTransaction transaction = fragmentActivity.beginTransaction();
        transaction.replace(fragmentId, fragment);
        // commit schedules the transaction instead of running it at once, and throws
        // IllegalStateException once the host's state has been saved.
        transaction.commit();
    }

    public static boolean isActivityAlive(Activity activity) {
           return activity != null && !activity.isFinishing()
                   && !activity.isDestroyed();
    }
}
