/*
 * One offline event in sendable form, with every field filled through a write-only setter for
 * serialization.
 */
package data.remote.api.model;

/** One stored offline event sent to the server. */
public class TelemetryRecord {

    private String time;
    private String lockId;
    /**
     * The action is an int code, unlike TelemetryEvent's string event, and it is 0 until set.
     */
    private int action;
    private String details;
    private GeoPoint location;

    public void setTime(String time) {
        this.time = time;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }
}
