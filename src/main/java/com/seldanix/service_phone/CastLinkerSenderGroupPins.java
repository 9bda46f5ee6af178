/*
 * Groups a fixed number of sender pins under one two-character group id and passes their events to
 * one set of abstract callbacks. The constructor builds one inner pin per index, lets the subclass
 * wrap it through createCustomPin, and stores the wrapper, which getPin returns by index. Each
 * inner pin's connect, disconnect and message events update the shared connected count and
 * last-active index, then hand the matching wrapper to the subclass.
 */
package com.seldanix.service_phone;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

abstract public class CastLinkerSenderGroupPins {
    private static final String TAG = "CastLinkerSenderGroupPins";

    private Context mContext;
    String mGroupPairId = "XX";
    /**
     * Number of pins currently connected: each inner pin adds one on connect and subtracts one on
     * disconnect, and isConnected reports whether it is above zero.
     */
    int mConnectedPinCount = 0;
    private Object mLastActiveObject = null;
    /**
     * Index of the pin that last raised an event, cached with its wrapper in mLastActiveObject so
     * the list lookup is redone only when the event comes from a different pin.
     */
    private int mLastActiveIndex = -1;
    private List<Object> mSenderPinsList = new ArrayList<Object>();
    private int mGroupMaxCount = 0;

    protected CastLinkerSenderGroupPins(Context ctx, String group_pair_id, int group_max_count) {
        mContext = ctx;

        // With a wrong-length id nothing is built and mGroupMaxCount stays 0, so getPin returns
        // null for every index.
        if(group_pair_id.length() != 2) {
            Log.e(TAG, "listener ID should has make of 2 charactor.");
            return;
        }

        mGroupPairId = group_pair_id;
        mGroupMaxCount = group_max_count;

        for (int i = 0; i < mGroupMaxCount; i++) {
            CastLinkerSenderPinImpl pin =
                    new CastLinkerSenderPinImpl(ctx, (mGroupPairId + String.format("%2d", i)), i);
            Object custom_pin = createCustomPin(pin, i);
            mSenderPinsList.add(custom_pin);
        }
    }

    public Object getPin(int index) {
        if(index >= 0 && index < mGroupMaxCount)
            return mSenderPinsList.get(index);
        else
            return null;
    }

    public boolean isConnected() {
        return mConnectedPinCount > 0;
    }

    ///////////////////////////////////////////
    // Delegate functions
    protected abstract Object createCustomPin(CastLinkerSenderPin pin, int index);
    protected abstract void onConnected(Object pin);
    protected abstract void onDisconnect(Object pin);
    protected abstract void onMessage(Object pin, String hotMsg);

    ///////////////////////////////////////////
    // Sender implementation
    private class CastLinkerSenderPinImpl extends CastLinkerSenderPin {
        private int pin_index_ = -1;
        public CastLinkerSenderPinImpl(Context ctx, String pair_id, int pin_index) {
            super(ctx, pair_id);
            pin_index_ = pin_index;
        }

        @Override
        public void onConnected() {
            mConnectedPinCount++;
            if (pin_index_ != mLastActiveIndex) {
                mLastActiveIndex = pin_index_;
                mLastActiveObject = getPin(mLastActiveIndex);
            }
            CastLinkerSenderGroupPins.this.onConnected(mLastActiveObject);
        }

        @Override
        public void onDisconnect() {
            mConnectedPinCount--;
            if (pin_index_ != mLastActiveIndex) {
                mLastActiveIndex = pin_index_;
                mLastActiveObject = getPin(mLastActiveIndex);
            }
            CastLinkerSenderGroupPins.this.onDisconnect(mLastActiveObject);
        }

        @Override
        public void onMessage(String hot_msg) {
            if (pin_index_ != mLastActiveIndex) {
                mLastActiveIndex = pin_index_;
                mLastActiveObject = getPin(mLastActiveIndex);
            }
            CastLinkerSenderGroupPins.this.onMessage(mLastActiveObject, hot_msg);
        }
    }
}
