// Stand-in for the Facebook SDK's ProfileTracker: tracks from construction until c(); b gets each profile change.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class z0 {
    static final List<z0> trackers = new CopyOnWriteArrayList<>();

    public z0() {
        trackers.add(this);
    }

    protected abstract void b(w0 oldProfile, w0 currentProfile);

    /** stopTracking */
    public void c() {
        trackers.remove(this);
    }
}
