package data.remote.api.model;

/** A request for the unlock material of a lock. */
public class ServerUnlockRequest {

    private String lockId;
    private String purpose;

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }
}
