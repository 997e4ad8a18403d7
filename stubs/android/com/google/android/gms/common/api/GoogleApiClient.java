// Stand-in for Google Play services' GoogleApiClient: connecting succeeds at once; onConnected is
// posted on the main looper, as a real connection answers later.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of Play services APIs, built with {@link Builder}.
 */
public class GoogleApiClient {
    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    private final Runnable mConnectedTask = new Runnable() {
        @Override
        public void run() {
            for (ConnectionCallbacks callbacks : mCallbacks) {
                callbacks.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = builder.mCallbacks;
    }

    /**
     * Returns the context the client was built with.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Connects, then calls {@link ConnectionCallbacks#onConnected(Bundle)} from the main looper.
     */
    public void connect() {
        if (!mConnected) {
            mConnected = true;
            mHandler.post(mConnectedTask);
        }
    }

    /**
     * Disconnects; a pending onConnected call is dropped.
     */
    public void disconnect() {
        mConnected = false;
        mHandler.removeCallbacks(mConnectedTask);
    }

    /**
     * Whether the client is connected.
     */
    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Called when the client connects or is suspended.
     */
    public interface ConnectionCallbacks {
        /**
         * The client is connected.
         */
        void onConnected(Bundle connectionHint);

        /**
         * The connection is suspended.
         */
        void onConnectionSuspended(int cause);
    }

    /**
     * Called when connecting fails.
     */
    public interface OnConnectionFailedListener {
        /**
         * Connecting failed with this result.
         */
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Builds a {@link GoogleApiClient}.
     */
    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        /**
         * Starts a client for this context.
         */
        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Adds callbacks told of the connection.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /**
         * Adds a listener of failed connections (connecting never fails here).
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Adds an API to use (every API is there).
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Builds the client, not yet connected.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
