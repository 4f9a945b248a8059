// Stand-in, in stubs/, for play-services-wearable, which these machines cannot run.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for play-services-wearable's MessageClient (see Wearable): a message to the connected
 * node is handed to every listener added in this process.
 */
public class MessageClient {
    static final String LOCAL_NODE_ID = "local";
    private static final List<OnMessageReceivedListener> sListeners = new CopyOnWriteArrayList<>();
    private static final AtomicInteger sRequestIds = new AtomicInteger();

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent event);
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        sListeners.add(listener);
        return Tasks.forResult(null);
    }

    /** Fails for a node that is not connected; the result is the message's request id. */
    public Task<Integer> sendMessage(String nodeId, final String path, final byte[] data) {
        // Only the fixed "phone" id counts as connected.
        if (!NodeClient.PHONE.getId().equals(nodeId)) {
            return Tasks.forException(new IllegalStateException("Node not connected: " + nodeId));
        }
        MessageEvent event = new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getSourceNodeId() {
                return LOCAL_NODE_ID;
            }
        };
        // Listeners added in this same process receive the message, synchronously on the sender's
        // thread. In the library, listeners receive messages from other nodes only.
        for (OnMessageReceivedListener listener : sListeners) {
            listener.onMessageReceived(event);
        }
        return Tasks.forResult(sRequestIds.incrementAndGet());
    }
}
