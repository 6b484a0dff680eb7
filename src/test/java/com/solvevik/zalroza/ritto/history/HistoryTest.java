/*
 * Exercises the call-history screens end to end. The app logs in to a local SIP server, a door
 * station rings it, and the door's call history is then listed, paged, reloaded and opened in
 * detail, and its photo is fetched, saved and shared. Work runs on background threads and posts
 * results to the UI, so await() both sleeps and advances the main looper until a condition holds.
 * Each test starts with cleared client and message singletons and a new station. Gallery is
 * registered under the media store authority to capture the saved image.
 */
package com.solvevik.zalroza.ritto.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.bean.HistoryBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.calldetail.CallDetailFragment;
import app.calldetail.CallDetailPresenter;
import app.calldetail.HistoryPhotoFetcher;
import app.message.MessageController;
import app.service.MessageClient;
import app.service.ServiceLocator;
import app.support.CryptoUtil;
import sipserver.DoorStation;
import sipserver.SipServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {
    final Application app = RuntimeEnvironment.getApplication();
    SipServer server;
    DoorStation door;

    @Before
    public void doorStation() throws Exception {
        // Cleared so that each test logs in on its own client and not on one left by an earlier
        // test.
        ServiceLocator.instance = null;
        MessageController.instance = null;
        server = SipServer.start();
        server.addAccount("resident", "pw");
        // The station registers as user door with key 1234. The tests read its history entries and
        // set its camera bytes.
        door = new DoorStation(server, "door", "pw", "1234");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Tries up to 400 rounds, each sleeping 50 ms and then advancing the main looper by 50 ms
        // so posted callbacks and delayed UI work can run. That is about 20 s in all, after which
        // the final assert turns a timeout into a failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The app logs in and the door station rings it n times; nobody answers. */
    void calls(int n) throws Exception {
        MessageClient sip = ServiceLocator.getInstance();
        sip.login(CryptoUtil.encryptForUrl("127.0.0.1"), CryptoUtil.encryptForUrl("resident"),
                CryptoUtil.encryptForUrl("pw"), "", false);
        // 101 is the state the SIP tests see after a successful login, so no ring is sent before
        // the app is registered.
        await(() -> sip.getRegState() == 101);
        for (int i = 0; i < n; i++) {
            // Each ring must reach the app, and hanging up unanswered leaves a missed call in the
            // door's history.
            assertTrue(door.ring("resident"));
            door.hangup(null);
        }
        // Waits until the app has stored the door as its last caller. photo() later uses that
        // stored value as the request key.
        await(() -> door.user.equals(CryptoUtil.decryptQuietly(
                new zalroza.settings.SettingsStore(app).getLastCallinUser())));
    }

    static ListView list(Fragment tab) {
        return tab.getView().findViewById(R.id.history_list);
    }

    static String text(ListView list, int row, int id) {
        // Builds a fresh row view from the adapter instead of reading on-screen children, so rows
        // that are not laid out can still be read.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void tabsListTheCallsLoadMoreOnScrollAndOpenTheDetail() throws Exception {
        calls(12);
        // Entry 0 is the oldest call. Marking it saved moves it to the second tab, which leaves 11
        // missed calls.
        door.history.get(0).put("cs", "saved");
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView missed = list(activity.missedFragment);
        // Of the 11 missed calls, the first load shows 10, and the next page brings the count to
        // 11.
        await(() -> missed.getCount() == 10);
        assertEquals("door", text(missed, 0, R.id.history_saved_call_from));
        // Row 0 shows entry 11, the last call made, so the list runs newest first.
        assertEquals(door.history.get(11).getString("t"), text(missed, 0, R.id.history_saved_call_time));

        // Selecting the last loaded row scrolls to the end, which loads the one remaining missed
        // call.
        missed.setSelection(9);
        await(() -> missed.getCount() == 11);

        activity.tabLayout.getTabAt(1).select();
        ListView saved = list(activity.savedFragment);
        await(() -> saved.getCount() == 1);
        assertEquals(door.history.get(0).getString("t"), text(saved, 0, R.id.history_saved_call_time));

        // Granted before the click, so the detail opens with image access already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        saved.performItemClick(saved.getChildAt(0), 0, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail receives the clicked call as a serializable HistoryBean under history_info.
        assertEquals(1, ((HistoryBean) open.getSerializableExtra("history_info")).id);
    }

    @Test
    public void aRecreatedScreenLoadsItsTabsAndAPullDownReloads() throws Exception {
        calls(2);
        door.history.get(0).put("cs", "saved");
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        // Recreating the activity rebuilds its fragments, and both tabs must load again: 2 calls
        // minus 1 saved leaves 1 missed.
        HistoryActivity activity = controller.recreate().get();
        ListView missed = list(activity.missedFragment);
        await(() -> missed.getCount() == 1);
        activity.tabLayout.getTabAt(1).select();
        await(() -> list(activity.savedFragment).getCount() == 1);

        assertTrue(door.ring("resident"));
        door.hangup(null);
        // A down near the top, a move to half the list height and an up make a pull-down. The ring
        // just made only shows after this reload, bringing missed calls to 2.
        long t = SystemClock.uptimeMillis();
        float bottom = missed.getHeight() / 2f;
        missed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
        missed.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, bottom, 0));
        missed.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 20, bottom, 0));
        await(() -> missed.getCount() == 2);
    }

    @Test
    public void withNoDoorStationYetTheScreenSaysSo() throws Exception {
        Robolectric.buildActivity(HistoryActivity.class).setup();
        // With no login and no call, the screen ends with the opendoor_none toast.
        await(() -> app.getString(R.string.opendoor_none).equals(ShadowToast.getTextOfLatestToast()));
    }

    CallDetailActivity detail() {
        // Built by hand for the detail screen. Id 1 and sender door match the single call that
        // calls(1) leaves at the door.
        HistoryBean call = new HistoryBean();
        call.id = 1;
        call.from = "door";
        call.time = "2026-01-01 10:00:00";
        call.bMissed = true;
        return Robolectric.buildActivity(CallDetailActivity.class,
                new Intent(app, CallDetailActivity.class).putExtra("history_info", call)).setup().get();
    }

    @Test
    public void photoComesInChunksIsSavedAndSharedAndTheMissedCallIsSeen() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        // Fills the 40 × 30 bitmap pixel by pixel, with x = i % 40 and y = i / 40, so i = 41 sets
        // (1, 1). The seeded random colours give the same PNG bytes on every run.
        for (int i = 0; i < 1200; i++) picture.setPixel(i % 40, i / 40, random.nextInt());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        door.camera = png.toByteArray();
        calls(1);

        CallDetailActivity activity = detail();
        ImageView image = activity.findViewById(R.id.call_info_image);
        await(() -> image.getDrawable() != null);
        // A width of 40 shows that the decoded image is the door's camera picture.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        CallDetailFragment fragment = (CallDetailFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // The file the presenter wrote must equal the door's bytes exactly, so every chunk arrived
        // and was joined in order.
        assertArrayEquals(door.camera, Files.readAllBytes(new File(((CallDetailPresenter) fragment.presenter).filePath).toPath()));
        // Opening the detail of a missed call leads the door to mark that call seen in its
        // history.
        await(() -> door.history.get(0).optBoolean("seen"));

        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        activity.findViewById(R.id.call_info_save).performClick();
        assertEquals("image/jpeg", gallery.values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // IS_PENDING ends at 0 only if the app sent an update after insert, because Gallery merges
        // updates into the inserted values.
        assertEquals(0, (int) gallery.values.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        assertArrayEquals(door.camera, Files.readAllBytes(gallery.file.toPath()));

        Thread.sleep(600);
        activity.findViewById(R.id.call_info_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND intent, whose stream URI must carry the app's
        // FileProvider authority.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.solvevik.fileprovider.ritto",
                ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void aPhotoThatNeverComesTimesOut() throws Exception {
        calls(1);
        // With the door no longer registered, the photo request gets no answer.
        server.registered.remove(door.user);
        CallDetailActivity activity = detail();
        CallDetailFragment fragment = (CallDetailFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        CallDetailPresenter presenter = (CallDetailPresenter) fragment.presenter;
        await(() -> presenter.task != null);
        // Only the fetcher's write thread is advanced, by 31 s. The next test shows that this is
        // past the point where an unanswered request times out.
        shadowOf(presenter.task.writeThread.getLooper()).idleFor(Duration.ofSeconds(31));
        await(() -> app.getString(R.string.history_photo_timeout).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPhotoTheDoorHasNotLeavesNoTimeoutForTheNextOne() throws Exception {
        calls(1);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        HistoryPhotoFetcher fetcher = new HistoryPhotoFetcher();
        // Photo 99 does not exist at the door, which answers at once with code 4.
        fetcher.enqueue(photo(99, codes));
        await(() -> codes.equals(List.of(4)));
        // From here on the door answers nothing.
        server.registered.remove(door.user);
        ShadowLooper writer = shadowOf(fetcher.writeThread.getLooper());
        // Had photo 99 left a timer running, it would fire during the next 15 s. Instead, photo 1
        // enqueued at 20 s times out alone, 31 s later, with code 2.
        writer.idleFor(Duration.ofSeconds(20));
        fetcher.enqueue(photo(1, codes));
        writer.idleFor(Duration.ofSeconds(15));
        assertEquals(List.of(4), codes);
        writer.idleFor(Duration.ofSeconds(16));
        assertEquals(List.of(4, 2), codes);
    }

    HistoryPhotoFetcher.WriteTask photo(int id, List<Integer> codes) {
        HistoryPhotoFetcher.WriteTask task = new HistoryPhotoFetcher.WriteTask();
        task.taskId = id;
        task.userId = door.user;
        task.type = "missed";
        // The stored last caller is passed as it is stored, still encrypted.
        task.requestKey = new zalroza.settings.SettingsStore(app).getLastCallinUser();
        task.imagePath = new File(app.getCacheDir(), "photo" + id).getPath();
        task.callback = (code, text) -> codes.add(code);
        return task;
    }

    /** The device's media store: keeps the one inserted image and its file. */
    public static class Gallery extends ContentProvider {
        /**
         * Holds the inserted values, with later updates merged in.
         */
        ContentValues values;
        File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copied so that later changes the caller makes to its own object do not alter what
            // the test reads.
            this.values = new ContentValues(values);
            file = new File(getContext().getCacheDir(), "gallery.jpg");
            // Whatever the URI, the row is number 1 and its file is gallery.jpg in the cache
            // folder.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens gallery.jpg in the requested mode, so the app's write stream fills the file
            // the test reads back.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Merges instead of replacing, so the MIME type from insert survives while IS_PENDING
            // changes.
            this.values.putAll(values);
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
}
