/*
 * Names the action kinds the metering reducer switches on, one per kind of state change.
 */
package com.velvovia.lightmeter.redux.actions;

public enum ActionType {
    LUX_UPDATED,
    APERTURE_UPDATED,
    SHUTTER_UPDATED,
    ISO_UPDATED,
    SET_METERING_MODE,
    SET_EV,
    SET_USE_LIGHTSENSOR
}
