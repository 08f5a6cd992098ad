/*
 * Wraps one private SharedPreferences file holding chosen ISO, shutter and aperture indices, the
 * metering mode, whether the light meter is used and a stored EV. Each setter writes one key
 * through a typed helper, and each getter reads it back with a fixed default when the key has
 * never been written.
 */
package com.velvovia.lightmeter.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static final String PREFS_NAME = "OKO_prefs";

    private static final String KEY_CHOSEN_ISO = "chosenIsoIndex";
    private static final String KEY_CHOSEN_SHUTTER = "chosenShutterIndex";
    private static final String KEY_CHOSEN_APERTURE = "chosenApertureIndex";
    private static final String KEY_METER_FOR_SHUTTER = "meterForShutter";
    private static final String KEY_USE_LIGHT_METER = "useLightMeter";
    private static final String KEY_USED_EV = "usedEV";

    private SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    public void setChosenISOIndex(int index) {
        setInt(KEY_CHOSEN_ISO, index);
    }
    public void setChosenShutterIndex(int index) {
        setInt(KEY_CHOSEN_SHUTTER, index);
    }
    public void setChosenApertureIndex(int index) {
        setInt(KEY_CHOSEN_APERTURE, index);
    }
    public void setMeterForShutter(boolean meterForShutter) {
        setBoolean(KEY_METER_FOR_SHUTTER, meterForShutter);
    }
    public void setUsedEV(int ev) {
        setInt(KEY_USED_EV, ev);
    }
    public void setUseLightMeter(boolean useLightMeter) {
        setBoolean(KEY_USE_LIGHT_METER, useLightMeter);
    }

    public int getUsedEV() {
        // Reads 0 when no EV has been stored.
        return prefs.getInt(KEY_USED_EV, 0);
    }
    public boolean getUseLightMeter() {
        // Defaults to true, so the light meter counts as in use before the user ever changes it.
        return prefs.getBoolean(KEY_USE_LIGHT_METER, true);
    }
    public int getChosenISOIndex() {
        return prefs.getInt(KEY_CHOSEN_ISO, 0);
    }
    public int getChosenShutterIndex() {
        return prefs.getInt(KEY_CHOSEN_SHUTTER, 0);
    }
    public int getChosenApertureIndex() { return prefs.getInt(KEY_CHOSEN_APERTURE, 0); }
    /**
     * Defaults to false; MeteringState.getDefault reads this to pick the starting metering mode.
     */
    public boolean getMeterForShutter() { return prefs.getBoolean(KEY_METER_FOR_SHUTTER, false); }


    /**
     * Each call opens its own editor and uses apply(), which updates the in-memory values at once
     * and writes to disk asynchronously, so consecutive setters produce separate writes.
     */
    private void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void setFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    private void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

}
