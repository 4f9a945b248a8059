// Stand-in, in stubs/, for play-services-wearable, which these machines cannot run.
package com.google.android.gms.wearable;

/** Stand-in for play-services-wearable's MessageEvent (see Wearable). */
public interface MessageEvent {
    /**
     * The library's getRequestId is not here.
     */
    String getPath();

    byte[] getData();

    /** The node that sent the message: this device. */
    String getSourceNodeId();
}
