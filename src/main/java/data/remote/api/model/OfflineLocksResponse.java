package data.remote.api.model;

import java.util.List;

/** The locks this device may open offline; stored back as JSON, so every field the server sends is declared. */
public class OfflineLocksResponse {

    private List<LockData> locks;
}
