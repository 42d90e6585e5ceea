/*
 * A BroadcastReceiver whose onReceive does nothing, so a broadcast it receives has no effect
 * unless a subclass overrides onReceive.
 */
package com.welrilix.blu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the broadcasts that pass between this app and the account apps
 * (com.welrilix.blu.action.COMMUNICATION). Subclasses read the request type and its extras.
 */
public class CommunicationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
