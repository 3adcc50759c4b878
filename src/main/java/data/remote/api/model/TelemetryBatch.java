/*
 * Wraps the stored events in one request body; setRecords takes an ArrayList, and getRecords
 * returns that same list.
 */
package data.remote.api.model;

import java.util.ArrayList;
import java.util.List;

/** The stored offline events sent together. */
public class TelemetryBatch {

    private List<TelemetryRecord> records;

    public List<TelemetryRecord> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<TelemetryRecord> records) {
        this.records = records;
    }
}
