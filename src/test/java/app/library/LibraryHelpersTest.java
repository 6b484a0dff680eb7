/*
 * Runs several app helpers under Robolectric with the test application context: the root check,
 * the clipboard, animation interpolation and set padding, the sine tab indicator, history rows,
 * headset detection and a message dispatcher. Each test sets up its own state and checks the
 * result through the helper's public calls.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.animation.AnimationHelper;
import app.animation.AnimatorUtils;
import app.security.RootDetector;
import app.support.HeadsetUtil;
import app.tabs.SineTabIndicatorInterpolator;

import clipboard.ClipboardHelper;

import com.solvevik.zalroza.ritto.R;

import history.HistoryItem;
import history.HistoryListAdapter;

import messaging.HandlerDispatcher;
import messaging.MessageHandler;

import model.HistoryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void rootCheckFlagsTestKeysBuild() {
        // Build machines carry an su binary, so only the positive case can be shown here.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        // Build.TAGS is final, so reflection replaces it; a tag list containing test-keys is
        // expected to flag the device.
        assertTrue(RootDetector.isDeviceRooted(app));
    }

    @Test
    public void clipboardKeepsCopiedTextAndIgnoresNull() {
        assertFalse(ClipboardHelper.hasClipText(app));
        ClipboardHelper.setClipText("door 12", app);
        // A null copy must be ignored, leaving the earlier text on the clipboard.
        ClipboardHelper.setClipText(null, app);
        assertEquals("door 12", ClipboardHelper.getClipText(app).toString());
    }

    @Test
    public void animationHelpersInterpolateAndPadTheSet() {
        // 0.4 lies halfway through the 0.2 to 0.6 window, so the result is 50; at 0.9, past the
        // window's end, the value stays at the end value 100.
        assertEquals(50f, AnimationHelper.lerpInRange(0, 100, 0.2f, 0.6f, 0.4f), 1e-4);
        assertEquals(100f, AnimationHelper.lerpInRange(0, 100, 0.2f, 0.6f, 0.9f), 0);
        // Halfway from 0 to 3 is 1.5, which is expected to round up to 2.
        assertEquals(2, AnimationHelper.lerpInt(0, 3, 0.5f));

        Animator fade = ValueAnimator.ofFloat(0, 1).setDuration(300);
        Animator slide = ValueAnimator.ofFloat(0, 1).setDuration(100);
        slide.setStartDelay(400);
        List<Animator> animators = new ArrayList<>(Arrays.asList(fade, slide));
        AnimatorSet set = new AnimatorSet();
        // The latest end among the inputs is slide's 400 ms delay plus its 100 ms run, 500 ms;
        // afterwards the first list entry lasts 500 ms and the set holds three animators, one more
        // than passed in.
        AnimatorUtils.playAfterDuration(set, animators);
        assertEquals(500, animators.get(0).getDuration());
        assertEquals(3, set.getChildAnimations().size());
    }

    @Test
    public void sineIndicatorLeadsWithTheEdgeInTheDirectionOfTravel() {
        View left = new View(app);
        left.layout(0, 0, 100, 40);
        View right = new View(app);
        right.layout(200, 0, 300, 40);
        ColorDrawable indicator = new ColorDrawable();
        indicator.setBounds(0, 36, 100, 40);
        // Moving right at offset 0.25, the leading right edge moves by sin(0.25·π/2) ≈ 0.383 of
        // the 200 px gap (100 + 76.5 → 177), while the left edge moves by 1 − cos(0.25·π/2) ≈
        // 0.076 (0 + 15.2 → 15); the top stays at 36.
        new SineTabIndicatorInterpolator().updateIndicatorForOffset(null, left, right, 0.25f, indicator);
        assertEquals(15, indicator.getBounds().left);
        assertEquals(177, indicator.getBounds().right);
        assertEquals(36, indicator.getBounds().top);
        // Going the other way the left edge leads: 200 − 76.5 → 123 and 300 − 15.2 → 285.
        new SineTabIndicatorInterpolator().updateIndicatorForOffset(null, right, left, 0.25f, indicator);
        assertEquals(123, indicator.getBounds().left);
        assertEquals(285, indicator.getBounds().right);
    }

    @Test
    public void historyRowsShowEntryAndLabelOrThePlaceholder() {
        HistoryListAdapter adapter = new HistoryListAdapter(app);
        adapter.add(new HistoryItem(new HistoryEntry("Front door"), "Gate", "3 calls"));
        adapter.add(new HistoryItem(null, null, null));
        FrameLayout parent = new FrameLayout(app);
        View row = adapter.getView(0, null, parent);
        assertEquals("Front door", ((TextView) row.findViewById(R.id.history_title)).getText().toString());
        assertEquals("Gate : 3 calls", ((TextView) row.findViewById(R.id.history_detail)).getText().toString());
        // Passing the row back as convertView must return the same View, so rebinding it to the
        // all-null item shows the placeholder title in it.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals(app.getString(R.string.history_empty), ((TextView) row.findViewById(R.id.history_title)).getText().toString());
    }

    @Test
    public void aWiredHeadsetWithMicrophoneCountsAsHeadset() {
        assertFalse(HeadsetUtil.hasHeadset(app));
        shadowOf(app.getSystemService(AudioManager.class)).setOutputDevices(Arrays.asList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        // The shadow AudioManager now reports one wired headset output, which is enough for the
        // wired check to return true.
        assertTrue(HeadsetUtil.hasWiredHeadset(app));
    }

    @Test
    public void aHandlerRegisteredWhileDispatchingIsTriedFromTheNextMessage() {
        HandlerDispatcher dispatcher = new HandlerDispatcher();
        List<String> handled = new ArrayList<>();
        dispatcher.register(new MessageHandler() {
            @Override
            public boolean handle(String message) {
                if (handled.isEmpty()) {
                    // Registered while a is being dispatched, this handler is not tried for a but
                    // is for b.
                    dispatcher.register(new MessageHandler() {
                        @Override
                        public boolean handle(String message) {
                            return handled.add("second " + message);
                        }
                    });
                }
                handled.add("first " + message);
                // Returning false lets dispatch go on to later handlers, so on b the second
                // handler also runs, after the first.
                return false;
            }
        });
        dispatcher.dispatch("a");
        dispatcher.dispatch("b");
        assertEquals(Arrays.asList("first a", "first b", "second b"), handled);
    }
}
