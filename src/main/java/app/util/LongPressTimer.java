package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Times a long press: it reports progress in percent on each of count ticks, interval ms apart,
 * and finishes after the last one unless stopped first.
 */
public class LongPressTimer {

    public interface ProgressListener {
        void onProgress(int progress);

        void onFinish();

        void onCancel();
    }

    public final int count;
    public final int interval;
    public int tick;
    public boolean running;
    public ProgressListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public LongPressTimer(int count, int interval) {
        this.count = count;
        this.interval = interval;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void start() {
        tick = 0;
        running = true;
        handler.postDelayed(this::onTick, interval);
    }

    public final void onTick() {
        if (!running) return;
        tick++;
        if (listener != null) listener.onProgress(tick * 100 / count);
        if (tick < count) {
            handler.postDelayed(this::onTick, interval);
        } else {
            running = false;
            if (listener != null) listener.onFinish();
        }
    }

    /**
     * Stopping before the last tick cancels the press; after it, it does nothing.
     */
    public void stop() {
        if (running) {
            running = false;
            handler.removeCallbacksAndMessages(null);
            if (listener != null) listener.onCancel();
        }
    }
}
