/*
 * Watches connectivity broadcasts and tells registered listeners when the network type changes.
 * One shared instance registers its receiver as soon as it is built. Each broadcast queues a task
 * on the disk IO pool that reads the type through NetworkUtils. The first task only records that
 * type as a baseline; later ones notify every listener with the new type when it differs, on a
 * pool thread holding the list lock.
 */
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkMonitor {
    public static NetworkMonitor instance;
    public final List listeners;
    public int networkType;
    public Context context;
    public NetworkMonitor.ConnectivityReceiver receiver;
    public boolean connected;

    public NetworkMonitor(Context context) {
        this.listeners = new ArrayList();
        this.context = context;
        this.registerReceiver();
    }

    /**
     * The context from the first call is kept for good; contexts passed later are ignored.
     */
    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context);
        }
        return instance;
    }

    public void addListener(NetworkMonitor.ConnectionListener listener) {
        synchronized(this.listeners) {
            // The same listener may be added twice and is then notified twice; removeListener
            // drops one entry per call.
            this.listeners.add(listener);
        }
    }

    public void removeListener(NetworkMonitor.ConnectionListener listener) {
        synchronized(this.listeners) {
            this.listeners.remove(listener);
        }
    }

    public final void registerReceiver() {
        this.receiver = new NetworkMonitor.ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.context.registerReceiver(this.receiver, intentFilter);
    }

    public interface ConnectionListener {
        void onNetworkTypeChanged(int otherNetwork);
    }

    public class ConnectivityReceiver extends BroadcastReceiver {
        public ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // The first broadcast only records the current network type
                    if (!NetworkMonitor.this.connected) {
                        NetworkMonitor.this.networkType = NetworkUtils.getNetworkType(NetworkMonitor.this.context);
                        NetworkMonitor.this.connected = true;
                    } else {
                        int newType = NetworkUtils.getNetworkType(NetworkMonitor.this.context);
                        if (NetworkMonitor.this.networkType != newType) {
                            NetworkMonitor.this.networkType = newType;
                            // A listener must not add or remove listeners from inside its
                            // callback: the lock is reentrant, so the change goes through and the
                            // running iterator throws ConcurrentModificationException.
                            synchronized(NetworkMonitor.this.listeners) {
                                Iterator iterator = NetworkMonitor.this.listeners.iterator();

                                while(iterator.hasNext()) {
                                    NetworkMonitor.ConnectionListener listener =
                                            (NetworkMonitor.ConnectionListener)iterator.next();
                                    listener.onNetworkTypeChanged(NetworkMonitor.this.networkType);
                                }

                            }
                        }
                    }

                }
            };
            // The comparison and listener calls run on a disk IO pool thread, not on the thread
            // that delivered the broadcast. Because the pool has several threads, two broadcasts
            // can be handled at once.
            AppExecutors.getDiskIoExecutor().execute(task);
        }
    }
}
