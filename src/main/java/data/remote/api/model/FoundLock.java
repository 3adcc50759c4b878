package data.remote.api.model;

/** A found offline lock with its connection status. */
public class FoundLock {

    private String status;
    private LockData lockData;

    public void setStatus(String status) {
        this.status = status;
    }

    public LockData getLockData() {
        return lockData;
    }
}
