package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import java.util.List;

public abstract class AnimatorUtils {

    /**
     * <p>Plays a list of animators together, preceded in the list by an empty animator
     * that lasts as long as the longest start delay plus duration among them.</p>
     *
     * @param set       The AnimatorSet to add the animators to.
     * @param animators The list of animators to be played.
     */
    public static void playAfterDuration(AnimatorSet set, List<Animator> animators) {
        // The longest end time is measured before the placeholder is added, so it never counts
        // itself. An empty list yields zero.
        long duration = 0;
        Animator animator;
        int count = animators.size();
        for (int i = 0; i < count; i++) {
            animator = animators.get(i);
            duration = Math.max(duration, animator.getStartDelay() + animator.getDuration());
        }
        animator = ValueAnimator.ofInt(0, 0);
        animator.setDuration(duration);
        // Inserts into the caller's list, so the list must be mutable and grows by one.
        animators.add(0, animator);
        set.playTogether(animators);
    }
}
