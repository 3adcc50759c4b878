package data.remote.api.model;

/** One telemetry event: what happened to which lock, when, by whom, where ("lat,lon") and its value. */
public class TelemetryEvent {

    private String type;
    private String event;
    private String time;
    private String lockId;
    private String value;
    private String user;
    private String location;

    public String getType() {
        return type;
    }

    public String getEvent() {
        return event;
    }

    public String getTime() {
        return time;
    }

    public String getLockId() {
        return lockId;
    }

    public String getValue() {
        return value;
    }

    public String getUser() {
        return user;
    }

    public String getLocation() {
        return location;
    }
}
