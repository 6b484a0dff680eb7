/*
 * Exposes a PjSipCore engine as a MessageClient. Every call, login and messaging request goes
 * straight to the engine. Engine events come back through a single dispatcher that passes each one
 * to every registered ResponseReceiver. The constructor creates the engine with the given init
 * callback and attaches the dispatcher, so a listener added at any later time sees the events
 * raised after it was added. The listener list is the only shared state, and add, remove and every
 * dispatch lock on that list.
 */
package app.sip.call;

import app.sip.CallImpl;
import app.sip.PjSipCore;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua2.VideoWindowHandle;

import app.service.MessageClient;
import app.service.ResponseReceiver;

public class CallService implements MessageClient {

    /**
     * Created once in the constructor; every MessageClient method below just forwards to it.
     */
    public PjSipCore engine;

    /**
     * Every access below locks on the list object itself.
     */
    public final List<ResponseReceiver> listeners = new ArrayList<>();

    public CallService(Context parent, PjSipCore.InitCallback init)
    {
        this.engine = new PjSipCore(init);
        // Field initializers run before the constructor body, so dispatcher is already assigned
        // when it is handed to the engine here.
        engine.setListener(dispatcher);
    }

    @Override
    public void setVideoWindow(VideoWindowHandle handle) {
        engine.setVideoWindow(handle);
    }

    @Override
    public void login(String host, String user, String password, String outbound, boolean cuteCamera) {
        engine.login(host, user, password, outbound, cuteCamera);
    }

    @Override
    public CallImpl getCurrentCall() {
        return engine.getCurrentCall();
    }

    @Override
    public String getSipUser() {
        return engine.getSipUser();
    }

    @Override
    public String getCallId() {
        return engine.getCallId();
    }

    @Override
    public void hangup() {
        engine.hangup();
    }

    @Override
    public int getRegState() {
        return engine.getRegState();
    }

    @Override
    public CallImpl makeCall(String dst, String callKey) {
        return engine.makeCall(dst, callKey);
    }

    @Override
    public void postReLogin() {
        engine.postReLogin();
    }

    // Forwards every engine callback to all registered listeners.
    public ResponseReceiver dispatcher = new ResponseReceiver() {
        @Override
        public void onInitFinished() {
            // Listeners run while the lock is held, so a slow listener holds up the rest and the
            // thread that raised the event. Because the lock is reentrant, a listener that calls
            // addListener or removeListener inside a callback changes the list mid-loop, and the
            // for-each can then fail with ConcurrentModificationException.
            synchronized (listeners) {
                for (ResponseReceiver l : listeners) {
                    l.onInitFinished();
                }
            }
        }

        @Override
        public void onIncomingCall(final CallImpl call, final String from) {
            synchronized (listeners) {
                for (ResponseReceiver l : listeners) {
                    // Each listener gets the same call object, in the order the listeners were
                    // added.
                    l.onIncomingCall(call, from);
                }
            }
        }

        @Override
        public void onRegState(final int statusOfCode, final String statusText) {
            synchronized (listeners) {
                for (ResponseReceiver l : listeners) {
                    // Status code and text reach each listener unchanged; the dispatcher does no
                    // filtering.
                    l.onRegState(statusOfCode, statusText);
                }
            }
        }

        @Override
        public void onCallState(final int callId, final int callState) {
            synchronized (listeners) {
                for (ResponseReceiver l : listeners) {
                    l.onCallState(callId, callState);
                }
            }
        }

        @Override
        public void onLogout() {
            synchronized (listeners) {
                for (ResponseReceiver l : listeners) {
                    l.onLogout();
                }
            }
        }

        @Override
        public void onDispatchMessage(final String msg) {
            synchronized (listeners) {
                for (ResponseReceiver l : listeners) {
                    l.onDispatchMessage(msg);
                }
            }
        }

        @Override
        public void onCallMediaState() {
            synchronized (listeners) {
                for (ResponseReceiver l : listeners) {
                    l.onCallMediaState();
                }
            }
        }

        @Override
        public void onCallTsxState(final String callId, final String code) {
            synchronized (listeners) {
                for (ResponseReceiver l : listeners) {
                    // The call id arrives here as a String, while onCallState and onCallEnded
                    // carry it as an int.
                    l.onCallTsxState(callId, code);
                }
            }
        }

        @Override
        public void onError(final String message) {
            synchronized (listeners) {
                for (ResponseReceiver l : listeners) {
                    // An exception thrown by one listener ends the loop, and the listeners after
                    // it miss the event.
                    l.onError(message);
                }
            }
        }

        @Override
        public void onCallEnded(final int callId, final String duration) {
            synchronized (listeners) {
                for (ResponseReceiver l : listeners) {
                    l.onCallEnded(callId, duration);
                }
            }
        }
    };

    @Override
    public void requestStreamStat() {
        engine.requestStreamStat();
    }

    @Override
    public long getLastPacketCount() {
        return engine.getLastPacketCount();
    }

    @Override
    public void addListener(final ResponseReceiver listener) {
        // Duplicates are not checked, so a receiver added twice is called twice for each event.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(final ResponseReceiver listener) {
        // ArrayList.remove(Object) drops only the first matching entry, so a receiver added twice
        // needs two removals.
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void acceptCall() {
        engine.acceptCall();
    }

    @Override
    public int getCallState() {
        return engine.getCallState();
    }

    @Override
    public void sendMsg(String text, String callId) {
        engine.sendMsg(text, callId);
    }

    @Override
    public void postLogout(boolean param) {
        engine.postLogout(param);
    }

    @Override
    public void setMicrophone(int on) {
        engine.setMicrophone(on);
    }

    @Override
    public void reInvite() {
        engine.reInvite();
    }

    @Override
    public void onIpChange() {
        engine.onIpChange();
    }

    @Override
    public Handler getHandler() {
        return engine.getHandler();
    }
}
