/*
 * Relays one path to the Wearable nodes connected now, waiting on each task in turn; an
 * IntentService runs its intents one at a time off the main thread, where blocking is allowed.
 */
package com.allenia.tetraalarm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.ExecutionException;

/**
 * Sends the path in its intent's data ("/dismiss", "/snooze") as a message to each connected node,
 * the paired phone, on its worker thread.
 */
public class SendToPhoneService extends IntentService {
    private static final String TAG = "TetraAlarm " + SendToPhoneService.class.getSimpleName();

    public SendToPhoneService() {
        super("SendToPhoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getData must be set on the intent; the message carries no payload.
        String path = intent.getData().getPath();
        try {
            for (Node node : Tasks.await(Wearable.getNodeClient(this).getConnectedNodes())) {
                Tasks.await(Wearable.getMessageClient(this).sendMessage(node.getId(), path, null));
            }
        } catch (ExecutionException | InterruptedException e) {
            // A failure on one node ends the loop and is only logged.
            Log.w(TAG, "Sending " + path + " failed", e);
        }
    }
}
