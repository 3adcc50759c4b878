package data.remote.api.model;

import java.util.List;

/** The locks this device may open offline. */
public class OfflineLocksResponse {

    private List<LockData> locks;

    public List<LockData> getLocks() {
        return locks;
    }
}
