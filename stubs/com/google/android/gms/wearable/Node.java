// Stand-in, in stubs/, for play-services-wearable, which these machines cannot run.
package com.google.android.gms.wearable;

/** Stand-in for play-services-wearable's Node (see Wearable). */
public interface Node {
    /**
     * The library's getDisplayName and isNearby are not here.
     */
    String getId();
}
