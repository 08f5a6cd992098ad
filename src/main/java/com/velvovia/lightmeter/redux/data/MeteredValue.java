/*
 * Base for exposure values, holding an in-range flag that subclasses set and that starts as true.
 */
package com.velvovia.lightmeter.redux.data;

public abstract class MeteredValue {
    protected boolean isInRange = true;

    public boolean isInRange() {
        return isInRange;
    }
}
