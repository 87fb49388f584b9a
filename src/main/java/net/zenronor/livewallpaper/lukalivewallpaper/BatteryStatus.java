/*
 * Holds one battery reading as plain public fields, starting as unknown status and health, not
 * present, and level 0 out of scale 100; the three string methods pass the raw codes to Common's
 * lookup methods for display.
 */
package net.zenronor.livewallpaper.lukalivewallpaper;

import android.os.BatteryManager;

class BatteryStatus {

    public int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    public int health = BatteryManager.BATTERY_HEALTH_UNKNOWN;
    public boolean present = false;
    public int level = 0;
    public int scale = 100;
    public int icon_id = 0;
    public int plugged = 0;
    public int voltage = 0;
    public int temperature = 0;
    public String technology = "";

    public BatteryStatus() {
    }

    /**
     * status:バッテリー充電の可否を返します
     *
     * @return
     */
    public String statusString() {
        return Common.getBatteryStatusString(status);
    }

    /**
     * health Returns battery health
     *
     * @return
     */
    public String healthString() {
        return Common.getBatteryHealthString(health);
    }

    /**
     * Plugged Returns battery charging source
     *
     * @return
     */
    public String pluggedString() {
        // Unplugged and any source other than AC or USB give an empty string.
        return Common.getBatteryPluggedString(plugged);
    }
}
