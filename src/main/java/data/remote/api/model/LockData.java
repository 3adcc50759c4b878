package data.remote.api.model;

/** A lock that may be opened offline. */
public class LockData {

    private String lockId;
    private String macAddress;
    private String battery;

    public String getLockId() {
        return lockId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }
}
