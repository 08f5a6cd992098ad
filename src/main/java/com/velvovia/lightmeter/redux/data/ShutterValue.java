/*
 * Holds a shutter number, whether it counts whole seconds, and the inherited in-range flag.
 */
package com.velvovia.lightmeter.redux.data;

public class ShutterValue extends MeteredValue {

    private int value;
    public int getValue() {
        return value;
    }

    /**
     * When false, the reducer treats value as the denominator of a fraction of a second.
     */
    public boolean isSeconds;

    public ShutterValue(int value, boolean isSeconds, boolean inRange) {
        this.value = value;
        this.isSeconds = isSeconds;
        this.isInRange = inRange;
    }
}
