/*
 * Groups the devices one scan found into four lists by kind, and is Serializable so it can be
 * carried as an intent extra. Each getter returns the list itself, so callers fill or read it
 * directly.
 */
package device.scan.lock.model;

import java.io.Serializable;
import java.util.ArrayList;

import app.base.core.astute.AstuteAccessDevice;
import app.base.core.device.noke.NokeDevice;
import app.base.core.lock.AirBoltDevice;
import app.base.core.lock.SmartArmorDevice;

/** The locks of each kind that one scan found; the scanner fills the lists. */
public class DeviceSearchResult implements Serializable {

    /**
     * Every list starts empty rather than null, so a kind with no devices found gives an empty
     * list.
     */
    private ArrayList<NokeDevice> nokeDevices = new ArrayList<>();
    private ArrayList<AirBoltDevice> airBoltDevices = new ArrayList<>();
    private ArrayList<SmartArmorDevice> smartArmorDevices = new ArrayList<>();
    private ArrayList<AstuteAccessDevice> astuteAccessDevices = new ArrayList<>();

    public ArrayList<NokeDevice> getNokeDevices() {
        return nokeDevices;
    }

    public ArrayList<AirBoltDevice> getAirBoltDevices() {
        return airBoltDevices;
    }

    public ArrayList<SmartArmorDevice> getSmartArmorDevices() {
        return smartArmorDevices;
    }

    public ArrayList<AstuteAccessDevice> getAstuteAccessDevices() {
        return astuteAccessDevices;
    }
}
