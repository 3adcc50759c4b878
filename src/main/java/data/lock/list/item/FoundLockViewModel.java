/*
 * Holds the display values of one lock row as plain fields set one by one. Nothing is computed or
 * checked here, so each value must already be in the form the row shows.
 */
package data.lock.list.item;

/** One row of the "Find & Unlock" list (and the base of a "My Access" row). */
public class FoundLockViewModel {

    private String manufacturer;
    /**
     * Stays 0 until setIcon is called; batteryColor starts at 0 the same way.
     */
    private int icon;
    /**
     * The battery is kept as ready-to-show text rather than a number, so any formatting happens
     * before setBatteryText.
     */
    private String batteryText;
    private int batteryColor;
    private String nickname;
    private String serialNumber;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getBatteryText() {
        return batteryText;
    }

    public void setBatteryText(String batteryText) {
        this.batteryText = batteryText;
    }

    public int getBatteryColor() {
        return batteryColor;
    }

    public void setBatteryColor(int batteryColor) {
        this.batteryColor = batteryColor;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
