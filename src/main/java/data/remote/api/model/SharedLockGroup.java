package data.remote.api.model;

import java.util.List;

/** A group of locks shared with the user. */
public class SharedLockGroup {

    private List<LockInfo> locks;

    public List<LockInfo> getLocks() {
        return locks;
    }
}
