/*
 * Holds an aperture number together with the inherited in-range flag, as returned by the aperture
 * calculation.
 */
package com.velvovia.lightmeter.redux.data;

public class ApertureValue extends MeteredValue {

    private float value;
    public float getValue() {
        return value;
    }

    public ApertureValue(float value, boolean inRange) {

        this.value = value;
        this.isInRange = inRange;
    }
}
