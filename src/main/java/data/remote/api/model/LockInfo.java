/*
 * Description of a lock as received from the server. Only batteryLevel has a setter, so a newer
 * reading can replace the server's value while the other fields stay as sent.
 */
package data.remote.api.model;

/** A lock as the server describes it. */
public class LockInfo {

    private String lockId;
    private String macAddress;
    private String nickname;
    private String serialNumber;
    private String manufacturer;
    private String model;
    /**
     * The battery level is a string, so callers must parse it before comparing.
     */
    private String batteryLevel;

    public String getLockId() {
        return lockId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
