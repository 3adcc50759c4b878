package data.remote.api.model;

/** A lock that may be opened offline, as the server sends it (kept whole in the offline locks preference). */
public class LockData {

    private String lockId;
    private String macAddress;
    private String battery;
}
