/*
 * Watches internet connectivity over Wi-Fi or cellular with a ConnectivityManager network callback
 * and reports availability to a NetworkStateListener. register checks the context, the lifecycle
 * state, the CHANGE_NETWORK_STATE permission and a registered flag before it builds and registers
 * the callback. When a Lifecycle is given, an observer unregisters the callback on ON_DESTROY and
 * clears the flag, so a later register can run again. Every callback event is logged and flushes
 * the LogManager; onAvailable reports true, while onLost and onUnavailable report false.
 */
package com.talriza.chat.base.net;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import logging.Logger2;
import com.talriza.chat.base.log.LogManager;
import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

public class NetworkSniffer {
    private NetworkStateListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onNetworkChanged(!TextUtils.equals(NetworkTypeUtils.getNetworkType(context), "none"));
            }
        }
    };
    /**
     * Set only after registerNetworkCallback succeeds and cleared by the ON_DESTROY observer;
     * volatile so that reset is visible to a later register call.
     */
    private volatile boolean registered = false;
    /**
     * Built on the first pass through register that gets this far and kept across calls; the
     * destroy observer nulls it only while it still holds the callback that observer unregistered.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ConnectivityManager.NetworkCallback networkCallback = null;

    /**
     * @param onlyCheckAfterNetworkUnavailable 是否只在上报网络不可用后再去观察
     */
    public void register(Context context, boolean onlyCheckAfterNetworkUnavailable, final NetworkStateListener listener, Lifecycle lifecycle) {
        // A null lifecycle does not count as destroyed, so callers without one can still register.
        if (context == null || isLifecycleDestroyed(lifecycle)) {
            Logger2.INSTANCE.warn("ConnectivitySniffer", "just return, for context is null ? = " + (context == null) + ", is not Resumed = " + (
                    !AndroidUtils.isLifecycleResumed(lifecycle)));
            return;
        }
        // Without CHANGE_NETWORK_STATE granted, the method returns before touching
        // ConnectivityManager.
        int hasPermissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_NETWORK_STATE);
        if (hasPermissionState != PackageManager.PERMISSION_GRANTED) {
            Logger2.INSTANCE.warn("ConnectivitySniffer", "have not grant permission " + Manifest.permission.CHANGE_NETWORK_STATE);
            return;
        }
        // Prevents a second registration while one is active.
        if (registered) {
            Logger2.INSTANCE.warn("ConnectivitySniffer", "just return, for mIsRegisterNetworkStatus=" + registered);
            return;
        }

        // When asked to watch only after a loss, a network that is available now means no callback
        // is registered at all.
        if (onlyCheckAfterNetworkUnavailable && NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }

        // Reused if already built, so its events go to the listener passed to the call that built
        // it, because the anonymous class captures that parameter and not the field.
        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                // Reports true each time a network matching the request becomes available.
                @Override
                public void onAvailable(Network network) {
                    Logger2.INSTANCE.info("ConnectivitySniffer",
                            "cls:" + this.getClass().getSimpleName() + ", threadId:"
                                    + Thread.currentThread().getId() + ", method:" + "onAvailable,");
                    LogManager.INSTANCE.flush();
                    if (listener != null) {
                        listener.onNetworkChanged(true);
                    }
                }

                // Logs and flushes without notifying the listener; onCapabilitiesChanged and
                // onLosing below do the same.
                @Override
                public void onBlockedStatusChanged(Network network, boolean blocked) {
                    super.onBlockedStatusChanged(network, blocked);
                    Logger2.INSTANCE.info("ConnectivitySniffer",
                            "cls:" + this.getClass().getSimpleName() + ", threadId:"
                                    + Thread.currentThread().getId() + ", method:" + "onBlockedStatusChanged,");
                    LogManager.INSTANCE.flush();
                }

                @Override
                public void onCapabilitiesChanged(Network network,
                                                  NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    Logger2.INSTANCE.info("ConnectivitySniffer",
                            "cls:" + this.getClass().getSimpleName() + ", threadId:"
                                    + Thread.currentThread().getId() + ", method:"+ "onCapabilitiesChanged,");
                    LogManager.INSTANCE.flush();
                }

                // Besides flushing, this also releases the LogManager, as onLost does.
                @Override
                public void onLinkPropertiesChanged(Network network,
                                                    LinkProperties linkProperties) {
                    Logger2.INSTANCE.info("ConnectivitySniffer",
                            "cls:" + this.getClass().getSimpleName() + ", threadId:"
                                    + Thread.currentThread().getId() + ", method:"+ "onLinkPropertiesChanged,");
                    LogManager logManager = LogManager.INSTANCE;
                    logManager.flush();
                    logManager.release();
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                    Logger2.INSTANCE.info("ConnectivitySniffer",
                            "cls:" + this.getClass().getSimpleName() + ", threadId:"
                                    + Thread.currentThread().getId() + ", method:"+ "onLosing,");
                    LogManager.INSTANCE.flush();
                }

                // Reports false whenever any one matching network is lost, even if another
                // matching network is still up.
                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Logger2.INSTANCE.info("ConnectivitySniffer",
                            "cls:" + this.getClass().getSimpleName() + ", threadId:"
                                    + Thread.currentThread().getId() + ", method:"
                                    + "onLost,");
                    LogManager logManager = LogManager.INSTANCE;
                    logManager.flush();
                    logManager.release();
                    if (listener != null) {
                        listener.onNetworkChanged(false);
                    }
                }

                @Override
                public void onUnavailable() {
                    Logger2.INSTANCE.info("ConnectivitySniffer",
                            "cls:" + this.getClass().getSimpleName() + ", threadId:"
                                    + Thread.currentThread().getId() + ", method:" + "onUnavailable,");
                    LogManager.INSTANCE.flush();
                    if (listener != null) {
                        listener.onNetworkChanged(false);
                    }
                }
            };
        }
        // 注册网络监听
        ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE));
        if (cm == null) {
            return;
        }
        // Matches networks that have the internet capability on either Wi-Fi or cellular
        // transport; other transports are not matched.
        NetworkRequest request =
                new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build();
        // A SecurityException is swallowed and leaves registered false, so a later call may try
        // again.
        try {
            cm.registerNetworkCallback(request, networkCallback);
            registered = true;
            // Without a lifecycle, nothing in this class unregisters the callback or resets the
            // flag.
            if (lifecycle != null) {
                // Captured so the observer unregisters exactly the callback registered here, even
                // if the field is later replaced or cleared.
                final ConnectivityManager.NetworkCallback callback = networkCallback;
                lifecycle.addObserver(new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            // The observer removes itself first, so one destroy event leads to one
                            // unregister.
                            source.getLifecycle().removeObserver(this);
                            cm.unregisterNetworkCallback(callback);
                            // Clears the field only while it still holds this callback, which
                            // leaves any newer one intact.
                            if (networkCallback == callback) {
                                networkCallback = null;
                            }
                            registered = false;
                        }
                    }
                });
            }
        } catch (SecurityException e) {
        }

    }

    /**
     * A null lifecycle counts as alive; otherwise the result is true only in the DESTROYED state.
     */
    public boolean isLifecycleDestroyed(Lifecycle lifecycle) {
        if (lifecycle == null) {
            return false;
        }

        return lifecycle.getCurrentState() == Lifecycle.State.DESTROYED;
    }
}
