// Stand-in, in stubs/, for play-services-wearable, which these machines cannot run.
package com.google.android.gms.wearable;

import android.content.Context;

/**
 * Stand-in for play-services-wearable, which needs Google Play services and a paired phone that
 * these machines lack. It stands in for the watch's data layer within this process: the paired
 * phone is the one connected node, and a message sent to it reaches the listeners added to
 * MessageClient.
 */
public class Wearable {
    /**
     * The context is ignored, and no Google Play services connection is made.
     */
    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }
}
