// Stand-in, in stubs/, for play-services-wearable, which these machines cannot run.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

/** Stand-in for play-services-wearable's NodeClient (see Wearable). */
public class NodeClient {
    /** The paired phone. */
    static final Node PHONE = new Node() {
        @Override
        public String getId() {
            return "phone";
        }
    };

    public Task<List<Node>> getConnectedNodes() {
        // This is always the fixed phone node, whatever is actually paired.
        return Tasks.forResult(Collections.singletonList(PHONE));
    }
}
