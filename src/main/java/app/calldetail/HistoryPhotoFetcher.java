/*
 * Fetches one photo per request as numbered base64 chunks and writes them in order to a file.
 * enqueue sends the request, registers a fresh ResponseListener and starts a 30 second timeout.
 * Successful replies are posted to the write_img thread, where handlePhoto records the expected
 * size, buffers chunks by number and decodes them into the task's file from number 1 upward.
 * finish reports completion, timeout or server failure to the task's callback at most once, then
 * clears the task and cancels the timeout. When both monitors are held, lock is taken before
 * tasks.
 */
package app.calldetail;

import app.json.JsonParser;
import messaging.JsonMessages;
import app.service.MessageClient;
import app.service.ResponseReceiver;
import app.service.ServiceLocator;
import app.support.FeatureFlags;
import app.support.Logger;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dpower.schneider.common.Md5Tools;
import com.solvevik.zalroza.ritto.bean.MessageResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPhotoFetcher {
    private static final int BASE = 1;
    private static final String TAG = "HistoryPhotoFetcher";
    public MessageClient client = ServiceLocator.getInstance();
    public int imageSize;
    /**
     * Guards the chunk buffer and write position shared by enqueue and handlePhoto.
     */
    public final Object lock = new Object();
    public ResponseListener observer;
    /**
     * Received chunks keyed by their num, held until every lower-numbered chunk has been written.
     */
    public SparseArray<String> pendingChunks;
    /**
     * Holds at most one task, since enqueue refuses a second while one is pending; readers still
     * take the last element.
     */
    public final List<WriteTask> tasks = new ArrayList();
    /**
     * Number of the next chunk to decode; it starts at BASE, so chunk numbering begins at 1.
     */
    public int writeIndex = 1;
    public Handler writeHandler;
    public HandlerThread writeThread;
    public int writtenLength;
    /**
     * Posted with a 30 second delay on the write thread; it reports a timeout only if a task is
     * still pending.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            failIfPending();
        }
    };

    public interface FetchCallback {
        void onFinish(int i, String str);
    }

    public HistoryPhotoFetcher() {
        HandlerThread handlerThread = new HandlerThread("write_img");
        this.writeThread = handlerThread;
        handlerThread.start();
        this.writeHandler = new Handler(this.writeThread.getLooper());
    }

    /**
     * Returns -1 with no side effects if a task is already pending, otherwise 0 after resetting
     * state and sending the request.
     */
    public int enqueue(WriteTask task) {
        // The chunk state is reset under the same lock that handlePhoto holds while it writes.
        synchronized (this.lock) {
            synchronized (tasks) {
                if (tasks.size() > 0) {
                    return -1;
                }
                tasks.add(task);
                this.imageSize = 0;
                // The previous listener is removed first, so each reply is handled by only one
                // listener.
                this.pendingChunks = new SparseArray<>();
                ResponseListener responseListener = this.observer;
                if (responseListener != null) {
                    this.client.removeListener(responseListener);
                }
                this.observer = new ResponseListener();
                this.client.addListener(this.observer);
                this.writeIndex = 1;
                this.writtenLength = 0;
                this.client.sendMsg(JsonMessages.buildGetPhotoMessage(task.taskId, task.userId, task.type), task.requestKey);
                this.writeHandler.postDelayed(this.timeoutTask, 30000L);
                return 0;
            }
        }
    }

    /**
     * Sends the history-photo message for any pending task, then drops the task without calling
     * its callback and stops the write thread. quitSafely still runs handlePhoto posts that are
     * already due, and these then find no task.
     */
    public void destroy() {
        Logger.d(TAG, "destroy...");
        sendCurrentTask();
        synchronized (tasks) {
            tasks.clear();
        }
        this.writeHandler.removeCallbacks(this.timeoutTask);
        this.writeThread.quitSafely();
        if (this.observer != null) {
            Logger.d(TAG, "removeObserver...");
            this.client.removeListener(this.observer);
        }
    }

    /**
     * Runs from timeoutTask; an empty list means the task has already finished, so nothing is
     * reported.
     */
    public final void failIfPending() {
        synchronized (tasks) {
            if (tasks.size() != 0) {
                finish(2, "fail");
            }
        }
    }

    /**
     * Codes used here: 1 means done, with the path; 2 means timeout, with "fail"; 4 means the
     * server reported failure, with null. Clearing tasks makes later chunks no-ops, and the
     * task's timeout is removed so that it cannot fail the next task.
     */
    public final void finish(int i, String str) {
        synchronized (tasks) {
            if (tasks.size() > 0) {
                sendCurrentTask();
                ((WriteTask) tasks.get(tasks.size() - 1)).callback.onFinish(i, str);
                tasks.clear();
                this.writeHandler.removeCallbacks(this.timeoutTask);
            }
        }
    }

    /**
     * Runs on the write thread; each reply carries either imgsize or one base64 chunk with its
     * num.
     */
    public final void handlePhoto(String reply, int id, String type) {
        try {
            Logger.d(TAG, (!FeatureFlags.isEnabled() ? "" : "handlePhoto r="+reply));
            JSONObject json = new JSONObject(reply);
            if (json.has("imgsize")) {
                // enqueue resets this to 0, so the completion check below relies on the imgsize
                // reply being handled before the first chunk is written.
                this.imageSize = json.getInt("imgsize");
                Logger.d(TAG, (!FeatureFlags.isEnabled() ? "" : "ImageSize: "+this.imageSize));
            } else if (json.has("base64")) {
                int num = json.optInt("num");
                String chunk = json.optString("base64");
                Logger.d(TAG, (!FeatureFlags.isEnabled() ? "" : "Handle No."+num+" id="+id+" type="+type+", base64: "+chunk));
                Logger.d(TAG, (!FeatureFlags.isEnabled() ? "" : "mWriteNextNum ="+writeIndex));
                synchronized (this.lock) {
                    WriteTask task = currentTask();
                    // Chunks without an id or type are accepted for whatever task is current.
                    // Tagged chunks must match the current task's taskId and type, or they are
                    // dropped.
                    if (id == -1 || TextUtils.isEmpty(type)) {
                        this.pendingChunks.put(num, chunk);
                    } else if (task != null && id == task.taskId && type.equals(task.type)) {
                        this.pendingChunks.put(num, chunk);
                    }
                    // Drains consecutive chunks. If chunks 3, 1 and 2 arrive in that order, 3
                    // waits, 1 is written alone, and the arrival of 2 writes 2 and then 3.
                    while (this.pendingChunks.get(this.writeIndex) != null) {
                        String nextChunk = this.pendingChunks.get(this.writeIndex);
                        if (nextChunk == null) {
                            continue;
                        }
                        if (task == null) {
                            break;
                        }
                        // a stale file is removed only before the first chunk is written
                        if (this.writeIndex == BASE) {
                            File file = new File(task.imagePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        Logger.d(TAG, (!FeatureFlags.isEnabled() ? "" : "write:  before,mWriteLen=" + this.writtenLength + ", mImageSize: " + this.imageSize + " temBase64.length()=" + nextChunk.length()));
                        // Returns the number of bytes it added, which drives the completion check
                        // below.
                        int addedLength = Md5Tools.Base64Decode(task.imagePath, nextChunk, nextChunk.length());
                        this.writtenLength += addedLength;
                        Logger.d(TAG, (!FeatureFlags.isEnabled() ? "" : "write: No." + this.writeIndex + ",addLen = " + addedLength + ", WriteLen: " + this.writtenLength + "  mImagePath=" + task.imagePath));
                        File imageFile = new File(task.imagePath);
                        if (imageFile.exists()) {
                            Logger.d(TAG, (!FeatureFlags.isEnabled() ? "" : "file =" + imageFile.length()));
                        } else {
                            Logger.w(TAG, (!FeatureFlags.isEnabled() ? "" : "file not exit, path" + imageFile.getAbsolutePath()));
                        }
                        this.pendingChunks.remove(this.writeIndex);
                        this.writeIndex++;
                        // finish clears the task and the loop stops; any leftover chunks stay in
                        // pendingChunks until the next enqueue replaces it.
                        if (this.writtenLength >= this.imageSize) {
                            finish(1, task.imagePath);
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed reply is logged and ignored; the timeout still applies.
            e.printStackTrace();
        }
    }

    public final WriteTask currentTask() {
        synchronized (tasks) {
            if (tasks.size() <= 0) {
                return null;
            }
            return (WriteTask) tasks.get(tasks.size() - 1);
        }
    }

    public final void sendCurrentTask() {
        synchronized (tasks) {
            if (tasks.size() > 0) {
                WriteTask task = (WriteTask) tasks.get(tasks.size() - 1);
                this.client.sendMsg(JsonMessages.buildHistoryPhotoMessage(task.taskId), task.requestKey);
            }
        }
    }

    public class ResponseListener extends ResponseReceiver {
        public ResponseListener() {
        }

        @Override
        public void onDispatchMessage(String payload) {
            final String json = JsonMessages.parseHistoryPhoto(payload);
            if (!TextUtils.isEmpty(json)) {
                JsonParser jsonParser = new JsonParser();
                final MessageResult messageResult = (MessageResult) jsonParser.fromJson(json, MessageResult.class);
                if (messageResult.mIsSuccess) {
                    // Chunk handling is queued on the write thread, so replies are processed one
                    // at a time in arrival order.
                    HistoryPhotoFetcher.this.writeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handlePhoto(messageResult.mResult, messageResult.id, messageResult.type);
                        }
                    });
                } else {
                    // A failure reply ends the task at once, on the dispatching thread, with code
                    // 4.
                    finish(4, null);
                }
            }
        }
    }

    /**
     * Describes one request: taskId and type filter incoming chunks, requestKey accompanies every
     * message sent for it, and imagePath is the output file.
     */
    public static class WriteTask {
        public FetchCallback callback;
        public String imagePath;
        public String requestKey;
        public int taskId;
        public String type;
        public String userId;
    }
}
