/*
 * Checks PhotoUtils' shutter, aperture and EV-to-lux rules at the ends of their scales, then feeds
 * actions straight to MeteringState.Reducer, with no store, to see which fields each action
 * recomputes. Reducer cases start from one fixed state and compare results by value.
 */
package com.velvovia.lightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvovia.lightmeter.redux.actions.ActionType;
import com.velvovia.lightmeter.redux.data.ApertureValue;
import com.velvovia.lightmeter.redux.data.ShutterValue;
import com.velvovia.lightmeter.redux.states.ImmutableMeteringState;
import com.velvovia.lightmeter.redux.states.MeteringState;
import com.velvovia.lightmeter.utils.PhotoUtils;

import org.junit.Test;

import trikita.jedux.Action;

/**
 * The rules of PhotoUtils and MeteringState.Reducer that the metering jobs rest on.
 */
public class MeteringRulesTest
{
	private final MeteringState.Reducer reducer = new MeteringState.Reducer();

	/**
	 * 10.8 lux, ISO 100, f/2, 1 s, metering for the aperture, with the light sensor.
	 */
	private MeteringState state(boolean meterForShutter)
	{
		// At these values f/2 and 1 s balance 10.8 lux at ISO 100, which the reducer cases below
		// trace from.
		return ImmutableMeteringState.builder().lux(10.8f).aperture(2f).iso(100).shutter(1)
				.shutterFractions(false).meterForShutter(meterForShutter).meteringInRange(true)
				.useLightSensor(true).build();
	}

	private void assertShutter(int value, boolean inRange, ShutterValue shutter)
	{
		assertEquals(value, shutter.getValue());
		assertEquals(inRange, shutter.isInRange());
	}

	@Test
	public void shutterScaleEnds()
	{
		// 1/8000 s exactly, 1/16000 s, and far beyond
		assertShutter(8000, true, PhotoUtils.calculateShutter(21600, 100, 1));
		// Doubling the lux that gives 1/8000 s would need 1/16000 s; the value stays clamped at
		// 8000 and isInRange turns false.
		assertShutter(8000, false, PhotoUtils.calculateShutter(43200, 100, 1));
		assertShutter(8000, false, PhotoUtils.calculateShutter(100000, 3200, 1));
		// 18 s, and far beyond
		assertShutter(16, true, PhotoUtils.calculateShutter(0.6f, 100, 2));
		// isSeconds separates 16 s from 1/16 s, since both carry the value 16.
		assertTrue(PhotoUtils.calculateShutter(0.6f, 100, 2).isSeconds);
		assertShutter(16, false, PhotoUtils.calculateShutter(0.01f, 25, 64));
	}

	@Test
	public void apertureScaleEnds()
	{
		ApertureValue f1 = PhotoUtils.calculateAperture(10.8f, 25, 1);
		assertEquals(1f, f1.getValue(), 0);
		assertTrue(f1.isInRange());
		assertFalse(PhotoUtils.calculateAperture(0, 100, 1).isInRange());
		// 4096 times the lux is 12 stops, and each two stops double the f-number, so f/1 becomes
		// f/64, the scale's top; 16384 times is 14 stops, f/128, beyond it.
		ApertureValue f64 = PhotoUtils.calculateAperture(10.8f * 4096, 25, 1);
		assertEquals(64f, f64.getValue(), 0);
		assertTrue(f64.isInRange());
		assertFalse(PhotoUtils.calculateAperture(10.8f * 16384, 25, 1).isInRange());
	}

	@Test
	public void evToLux()
	{
		// The lux is 2.5 × 2^EV: EV 3 gives 20, EV −2 gives 0.625.
		assertEquals(2.5f, PhotoUtils.calculateLuxForEV100(0), 0);
		assertEquals(20f, PhotoUtils.calculateLuxForEV100(3), 0);
		assertEquals(0.625f, PhotoUtils.calculateLuxForEV100(-2), 0);
	}

	@Test
	public void chosenShutterIsReadAsSecondsOrAsDenominator()
	{
		// 4 s at 10.8 lux, ISO 100: f/4; 1/4 s: f/1
		MeteringState seconds = reducer.reduce(new Action<>(ActionType.SHUTTER_UPDATED, new ShutterValue(4, true, true)), state(false));
		assertEquals(4f, seconds.aperture(), 0);
		assertFalse(seconds.shutterFractions());
		MeteringState fraction = reducer.reduce(new Action<>(ActionType.SHUTTER_UPDATED, new ShutterValue(4, false, true)), state(false));
		assertEquals(1f, fraction.aperture(), 0);
		assertTrue(fraction.shutterFractions());
	}

	@Test
	public void shutterModeComputesTheShutterAndIgnoresAChosenOne()
	{
		// With meterForShutter set, a chosen shutter is dropped and the shutter stays the computed
		// 1 s.
		MeteringState state = reducer.reduce(new Action<>(ActionType.SHUTTER_UPDATED, new ShutterValue(500, false, true)), state(true));
		assertEquals(1, state.shutter());
		// f/2.8 lets in one stop less than f/2, so the computed shutter doubles to 2 s.
		state = reducer.reduce(new Action<>(ActionType.APERTURE_UPDATED, 2.8f), state);
		assertEquals(2, state.shutter());
		assertFalse(state.shutterFractions());
		state = reducer.reduce(new Action<>(ActionType.SET_METERING_MODE, false), state);
		assertFalse(state.meterForShutter());
		assertEquals(2.8f, state.aperture(), 0);
	}

	@Test
	public void evLockAndLightSensorSwitch()
	{
		MeteringState locked = reducer.reduce(new Action<>(ActionType.SET_EV, 3), state(false));
		assertEquals(20f, locked.lux(), 0);
		assertFalse(locked.useLightSensor());
		// 20 lux, ISO 100, 1 s: f/2.8
		assertEquals(2.8f, locked.aperture(), 0);
		MeteringState unlocked = reducer.reduce(new Action<>(ActionType.SET_USE_LIGHTSENSOR, true), locked);
		assertTrue(unlocked.useLightSensor());
		// SET_USE_LIGHTSENSOR only flips the flag: every other field, lux 20 included, equals the
		// locked state's.
		assertEquals(ImmutableMeteringState.copyOf(locked).withUseLightSensor(true), unlocked);
	}
}
