/*
 * Pairs a lock's server description with its connection status and manufacturer. The status is a
 * free string that nothing here checks, so any value is stored as it is.
 */
package data.remote.api.model;

/** A lock of the session with its connection status ("locked", "unlocked", "connected"). */
public class LockEntry {

    private String status;
    private LockInfo lockInfo;
    private String manufacturer;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public LockInfo getLockInfo() {
        return lockInfo;
    }

    public void setLockInfo(LockInfo lockInfo) {
        this.lockInfo = lockInfo;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
}
