/*
 * Polls the room state every 20 seconds and reports it as an integer to one listener. Each Timer
 * tick moves to the disk IO executor, reads the last call-in user and the login flag from
 * SettingsStore, and pings that user only when one is stored and login is enabled. The ping reply
 * is parsed by transform, which caches a DeviceState, and the result callback maps status 0 to
 * state 3 and any other status to 1. With no stored user the state drops straight to 1.
 */
package app.incall;

import android.content.Context;
import android.text.TextUtils;

import app.message.BaseMessage;
import app.message.ResultCallback;
import app.support.AppExecutors;
import app.support.FeatureFlags;
import app.support.Logger;

import com.solvevik.zalroza.ritto.bean.DeviceState;

import zalroza.settings.SettingsStore;

import java.util.Timer;
import java.util.TimerTask;

import messaging.JsonMessages;

/**
 * 监听室机状态：每隔20秒向最近呼入的用户查询一次状态
 */
public class RoomStateObserver {
    private static final String TAG = "RoomStateObserver";

    public boolean running = false;
    /**
     * 1 is the initial and reset state; 3 means the last ping returned status 0.
     */
    public int state = 1;
    public DeviceState deviceState;
    public Timer timer;
    public TimerTask task;
    public SettingsStore userStore;
    public StateListener listener;
    public PingMessage pingMessage;
    public RoomStateObserver(Context context) {
        pingMessage = new PingMessage();
        // callback is a field initializer, so it already holds its instance here although it is
        // declared below.
        pingMessage.setResultCallback(callback);
        userStore = new SettingsStore(context);
        // Only builds the timer and task; polling begins with startTimer.
        initTimer();
    }
    public ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(int status, String msg) {
            // Example: status 0 gives state 3; status 5 gives 1 and clears the cached DeviceState.
            int newState = status == 0 ? 3 : 1;
            if (status != 0) {
                deviceState = null;
            }
            state = newState;

            if (listener != null) {
                listener.onStateChanged(newState);
            }
        }
    };

    public interface StateListener {
        /**
         * 状态发生变化
         *
         * @param state 新状态
         */
        void onStateChanged(int state);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public class PingMessage extends BaseMessage {
        @Override
        public String getKey() {
            return JsonMessages.buildPingMessage();
        }

        @Override
        public String transform(String src) {
            String json = JsonMessages.parseTaAck(src);
            // Caches the parsed device state as a side effect; the result callback clears it on a
            // non-zero status.
            deviceState = JsonMessages.parseDeviceState(src);
            return json;
        }
    }

    public void stopTimer() {
        Logger.d(TAG, !FeatureFlags.isEnabled() ? "" : "Timer stop...");
        if (timer != null) {
            timer.cancel();
            // Both are nulled so the next startTimer builds a fresh pair, since a cancelled Timer
            // cannot schedule again.
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        running = false;
    }

    public void startTimer() {
        Logger.d(TAG, !FeatureFlags.isEnabled() ? "" : "Timer start...");
        initTimer();
        running = true;
        // The first poll runs at once, then every 20000 ms; stopTimer must come between two
        // startTimer calls, because scheduling the same TimerTask twice makes Timer throw
        // IllegalStateException.
        timer.schedule(task, 0, 20000L);
    }

    public void reset() {
        state = 1;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public DeviceState getDeviceState() {
        return deviceState;
    }

    public int getState() {
        return state;
    }

    public final void initTimer() {
        if (timer == null) {
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread only hands off; the settings reads and the send run on the
                    // disk IO executor.
                    AppExecutors.getDiskIoExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            String remoteUser = userStore.getLastCallinUser();
                            boolean isAutoLogin = userStore.isLoginEnabled();
                            Logger.d(TAG, !FeatureFlags.isEnabled() ? "" : "TimerTask Run...remoteUser=" + remoteUser + "  isAutoLogin=" + isAutoLogin);
                            Logger.d(TAG, !FeatureFlags.isEnabled() ? "" : "----LastInCallUser:" + remoteUser);
                            if (!TextUtils.isEmpty(remoteUser)) {
                                // A stored user with login disabled sends nothing and leaves state
                                // unchanged.
                                if (isAutoLogin) {
                                    pingMessage.send(remoteUser);
                                }
                            } else {
                                state = 1;
                                if (listener != null) {
                                    listener.onStateChanged(state);
                                }
                            }
                        }
                    });
                }
            };
        }
    }
}
