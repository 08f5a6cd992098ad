/*
 * Turns a light reading into the nearest standard camera setting. Given lux, ISO and an f-number
 * it solves t = N² × 270 / (lux × ISO) for the exposure time, or given a time it solves for the
 * f-number, then snaps the result to the closest entry of the shared tables. Each result carries a
 * flag for whether the reading is within one table step beyond the first or last entry.
 */
package com.velvovia.lightmeter.utils;

import com.velvovia.lightmeter.redux.data.ApertureValue;
import com.velvovia.lightmeter.redux.data.ShutterValue;

public class PhotoUtils {

    public static final int[] isoValues = new int[]{25, 50, 100, 200, 400, 640, 800, 1600, 3200, 6400};
    /**
     * Entries before index 13 are denominators (8000 means 1/8000 s), and later ones are whole
     * seconds, so the two 2s mean 1/2 s and 2 s.
     */
    public static final int[] shutterValues = new int[]{8000, 4000, 2000, 1000, 500, 250, 125, 60,
            30, 15, 8, 4, 2, 1, 2, 4, 8, 16};

    public static final float[] apertureValues = new float[]{1f, 1.4f, 1.8f, 2f, 2.8f, 4f, 5.6f, 8f,
            11f, 16f, 22f, 32f, 45f, 64f};

    public static final int shutterOneSecondIndex = 13;

    public static ShutterValue calculateShutter(float lux, int iso, float aperture) {
        // Example: f/1 at 270 lux and ISO 100 gives 270 / 27000 = 0.01 s.
        float shutter = (float) ((Math.pow(aperture, 2) * 270d) / (lux * iso));
        int shutterIdx = shutterValues.length - 1;
        // Compares in seconds; 0.01 s lands on 1/125 (0.008 s), an inner entry, so it is in range.
        // A tie keeps the entry already chosen.
        for (int i = 0; i < shutterValues.length; i++) {
            float value = i >= shutterOneSecondIndex
                    ? shutterValues[i]
                    : 1f / shutterValues[i];
            float current = shutterIdx >= shutterOneSecondIndex
                    ? shutterValues[shutterIdx]
                    : 1f / shutterValues[shutterIdx];
            if (delta(value, shutter) < delta(current, shutter)) {
                shutterIdx = i;
            }
        }

        boolean inRange = false;
        float shutterDelta = delta(shutter, shutterValues[shutterIdx]);
        // An inner entry always counts as in range; an end entry only when the distance is under
        // the gap to its neighbour, both in the entry's units (the first entry's are denominators).
        if (shutterIdx == 0) {
            float delta = delta(shutterValues[0], shutterValues[1]);
            // 1/shutter is the exact denominator: 1/10000 s gives |10000 − 8000| = 2000 < 4000, so
            // it is in range.
            inRange = delta(1 / shutter, shutterValues[0]) < delta;
        } else if (shutterIdx != shutterValues.length - 1) {
            inRange = true;
        } else {
            float delta = delta(shutterValues[shutterIdx], shutterValues[shutterIdx - 1]);
            // For 16 s the gap is 8, so times under 24 s are in range.
            inRange = shutterDelta < delta;
        }

        return new ShutterValue(shutterValues[shutterIdx], shutterIdx >= shutterOneSecondIndex,
                inRange);
    }

    public static ApertureValue calculateAperture(float lux, int iso, float shutterSecs) {
        // Inverse of the shutter formula: 270 lux, ISO 100 and 0.01 s give f/1.
        float apertureValue = (float) (Math.sqrt(lux * iso * shutterSecs) / Math.sqrt(270));
        int apertureIdx = 0;
        for (int i = 1; i < apertureValues.length; i++) {
            float value = apertureValues[apertureIdx];
            // Strict comparison keeps the lower f-number on a tie.
            if (delta(apertureValue, value) > delta(apertureValue, apertureValues[i])) {
                apertureIdx = i;
            }
        }

        float delta = delta(apertureValue, apertureValues[apertureIdx]);
        boolean inRange = false;
        if (apertureIdx == 0) {
            // The gap is 0.4, so f-numbers below 1.4 are in range.
            inRange = delta < delta(apertureValues[0], apertureValues[1]);
        } else if (apertureIdx == apertureValues.length - 1) {
            // The gap is 19, so f-numbers below 83 are in range.
            inRange = delta < delta(apertureValues[apertureIdx], apertureValues[apertureIdx - 1]);
        } else {
            inRange = true;
        }

        return new ApertureValue(apertureValues[apertureIdx], inRange);
    }

    /**
     * EV100 of 0 corresponds to 2.5 lux; each EV step doubles or halves it.
     */
    public static float calculateLuxForEV100(int ev100) {
        // EV 3 gives 20 lux, EV −2 gives 0.625 lux, and EV 0 returns 2.5 unchanged.
        float lux = 2.5f;
        if (ev100 > 0) {
            lux *= (float) Math.pow(2, ev100);
        } else if (ev100 < 0) {
            lux /= (float) Math.pow(2, Math.abs(ev100));
        }

        return lux;
    }

    public static double log(double x, int base) {
        // Change of base: log(8, 2) is about 3.
        return Math.log(x) / Math.log(base);
    }

    private static float delta(float a, float b) {
        // Absolute difference, the distance used by both nearest-entry searches.
        return Math.abs(a - b);
    }
}
