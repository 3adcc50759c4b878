package app.shared.core.access;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads an Astute Access advertised name. Placeholder format:
 * "LKV_" + device id + "_" + battery percent.
 */
public class AdvertisementParser {

    public Map<String, Object> parse(String name) {
        String[] parts = name.split("_");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("device_id", parts[1]);
        data.put("battery", Integer.valueOf(parts[2]));
        return data;
    }
}
