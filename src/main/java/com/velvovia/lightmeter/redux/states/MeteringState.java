/*
 * Defines the single state of the metering store and the reducer that produces each next state.
 * Metering actions all pass through one helper that copies the old state into a builder, applies
 * the changed inputs and recomputes one exposure setting from the others: the shutter when
 * metering for shutter, otherwise the aperture. The light-sensor toggle only flips its flag, while
 * setting an EV converts it to lux and turns the sensor off.
 */
package com.velvovia.lightmeter.redux.states;

import com.velvovia.lightmeter.preferences.AppPreferences;
import com.velvovia.lightmeter.redux.actions.ActionType;
import com.velvovia.lightmeter.redux.data.ApertureValue;
import com.velvovia.lightmeter.redux.data.ShutterValue;
import com.velvovia.lightmeter.utils.PhotoUtils;

import org.immutables.value.Value;

import timber.log.Timber;

import trikita.jedux.Action;
import trikita.jedux.Store;

@Value.Immutable
public abstract class MeteringState {
    /**
     * Illuminance fed to the calculations, either from a LUX_UPDATED action or converted from an
     * EV by SET_EV.
     */
    public abstract float lux();
    public abstract float aperture();
    public abstract int iso();
    /**
     * Whole seconds, or the denominator of a fraction when shutterFractions is true; the default
     * 500 with fractions means 1/500 s.
     */
    public abstract int shutter();
    public abstract boolean shutterFractions();
    /**
     * True solves for shutter from aperture; false solves for aperture from shutter.
     */
    public abstract boolean meterForShutter();

    public abstract boolean meteringInRange();
    public abstract boolean useLightSensor();

    public static class Reducer implements Store.Reducer<Action, MeteringState> {
        @Override
        public MeteringState reduce(Action action, MeteringState oldState) {
            // action.type must be an ActionType; any other type fails this cast with
            // ClassCastException, and a null type fails at the log call with NullPointerException.
            ActionType actionType = (ActionType) action.type;
            Timber.d("Reducing action: %s", actionType.toString());

            switch (actionType) {
                // The payload must be a boxed Float, since the cast from Object unboxes it; a
                // Double or Integer payload throws ClassCastException.
                case LUX_UPDATED:
                    return reduceMeteringCalculation(
                            oldState,
                            (float) action.value,
                            oldState.iso(),
                            oldState.shutter(),
                            oldState.shutterFractions(),
                            oldState.aperture(),
                            oldState.meterForShutter()
                    ).build();

                case ISO_UPDATED:
                    return reduceMeteringCalculation(
                            oldState,
                            oldState.lux(),
                            (int) action.value,
                            oldState.shutter(),
                            oldState.shutterFractions(),
                            oldState.aperture(),
                            oldState.meterForShutter()
                    ).build();

                // In aperture-metering mode this input is overwritten by the recomputed aperture,
                // so it only sticks while metering for shutter.
                case APERTURE_UPDATED:
                    return reduceMeteringCalculation(
                            oldState,
                            oldState.lux(),
                            oldState.iso(),
                            oldState.shutter(),
                            oldState.shutterFractions(),
                            (float) action.value,
                            oldState.meterForShutter()
                    ).build();

                case SHUTTER_UPDATED:
                    // isSeconds is inverted into the fractions flag; in shutter-metering mode both
                    // the chosen value and this flag are replaced by the computed shutter.
                    ShutterValue shutterValue = (ShutterValue) action.value;
                    return reduceMeteringCalculation(
                            oldState,
                            oldState.lux(),
                            oldState.iso(),
                            shutterValue.getValue(),
                            !shutterValue.isSeconds,
                            oldState.aperture(),
                            oldState.meterForShutter()
                    ).build();

                case SET_METERING_MODE:
                    // Changing mode immediately recomputes the newly dependent setting from the
                    // current lux, ISO and the other setting.
                    boolean newMeterForShutter = (boolean) action.value;

                    return reduceMeteringCalculation(
                            oldState,
                            oldState.lux(),
                            oldState.iso(),
                            oldState.shutter(),
                            oldState.shutterFractions(),
                            oldState.aperture(),
                            newMeterForShutter
                    ).build();

                case SET_USE_LIGHTSENSOR:
                    // Only the flag changes; no exposure is recalculated.
                    return ImmutableMeteringState.builder()
                            .from(oldState)
                            .useLightSensor((boolean) action.value)
                            .build();

                // The EV is converted to lux and handled like a lux update; the helper's builder
                // still carries the old useLightSensor, so it is overridden to false before
                // build().
                case SET_EV:
                    int ev = (int) action.value;
                    float lux = PhotoUtils.calculateLuxForEV100(ev);

                    return reduceMeteringCalculation(
                            oldState,
                            lux,
                            oldState.iso(),
                            oldState.shutter(),
                            oldState.shutterFractions(),
                            oldState.aperture(),
                            oldState.meterForShutter()
                    ).useLightSensor(false).build();

            }
            return oldState;
        }

        /**
         * Returns an unbuilt builder so a caller can override more attributes before build(), as
         * SET_EV does. Starting from oldState preserves useLightSensor; the other seven attributes
         * are all set explicitly below.
         */
        private ImmutableMeteringState.Builder reduceMeteringCalculation(
                MeteringState oldState,
                float newLux,
                int newIso,
                int newShutter,
                boolean newFractions,
                float newAperture,
                boolean newMeterForShutter) {

            ImmutableMeteringState.Builder newState = ImmutableMeteringState.builder().from(oldState);

            // Shutter mode ignores newShutter and newFractions and takes both, plus the range
            // flag, from the computed ShutterValue.
            if (newMeterForShutter) {
                ShutterValue shutterValue = PhotoUtils.calculateShutter(newLux, newIso, newAperture);

                return newState
                    .lux(newLux)
                    .iso(newIso)
                    .shutter(shutterValue.getValue())
                    .shutterFractions(!shutterValue.isSeconds)
                    .aperture(newAperture)
                    .meteringInRange(shutterValue.isInRange())
                    .meterForShutter(newMeterForShutter);
            }
            else {
                // Aperture mode ignores newAperture and converts the chosen shutter to seconds
                // before solving for aperture.
                float shutterSecs = newShutter;
                if (newFractions) {
                    // For example 500 with fractions gives 1/500 = 0.002 s; a shutter of 0 here
                    // yields positive infinity rather than an exception, since this is float
                    // division.
                    shutterSecs = 1 / shutterSecs;
                }

                ApertureValue apertureValue = PhotoUtils.calculateAperture(newLux, newIso, shutterSecs);

                return newState
                    .lux(newLux)
                    .iso(newIso)
                    .shutter(newShutter)
                    .shutterFractions(newFractions)
                    .aperture(apertureValue.getValue())
                    .meterForShutter(newMeterForShutter)
                    .meteringInRange(apertureValue.isInRange());
            }


        }
    }

    /**
     * Starts at 0 lux, f/5.6, ISO 200 and 1/500 s with the light sensor on; only the metering mode
     * comes from preferences, and meteringInRange starts true without any calculation until the
     * first metering action replaces it.
     */
    public static MeteringState getDefault(AppPreferences appPreferences) {
        return ImmutableMeteringState.builder()
                .lux(0)
                .aperture(5.6f)
                .iso(200)
                .shutter(500)
                .shutterFractions(true)
                .meterForShutter(appPreferences.getMeterForShutter())
                .meteringInRange(true)
                .useLightSensor(true)
                .build();
    }
}
