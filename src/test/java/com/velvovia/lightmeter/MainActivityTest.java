/*
 * Drives MainActivity under Robolectric, with a light sensor added to the shadow SensorManager
 * before each test, and checks the screen through its views and the stored preferences. Helpers
 * feed readings, scroll wheels and let the main looper run, so that dispatched actions and scrolls
 * finish before each assertion. Tests cover both metering modes, the lux format, the out-of-range
 * colour, the drawer, the EV lock and a restart.
 */
package com.velvovia.lightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.velvovia.lightmeter.preferences.AppPreferences;
import com.velvovia.lightmeter.ui.activities.MainActivity;
import com.velvovia.lightmeter.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * The jobs of the metering screen and its drawer, through MainActivity as the app starts it.
 * Wheels start on their first item: f1, 1/8000 s and ISO 25.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private SensorManager sensorManager;
	private Sensor lightSensor;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * Runs before each test, so the activity finds a light sensor and registers for it in
	 * onResume; a test that wants no sensor removes it before start.
	 */
	@Before
	public void addLightSensor()
	{
		sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		lightSensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensorManager).addSensor(lightSensor);
	}

	private void start()
	{
		// setup() takes the activity through create, start and resume, so the sensor listener is
		// registered by the time it returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		settle();
	}

	/**
	 * The process ends and the app is started again from its stored preferences.
	 */
	private void restart()
	{
		// Going through pause first unregisters the old activity from the sensor manager, so later
		// readings reach only the new one.
		controller.pause().stop().destroy();
		((App) RuntimeEnvironment.getApplication()).onCreate();
		start();
	}

	private void settle()
	{
		// Advances the paused main looper by two seconds of clock time, so posted work and smooth
		// scrolls run to the end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private void read(float lux)
	{
		// Reaches MainActivity.onSensorChanged, which dispatches LUX_UPDATED only while the state
		// uses the light sensor.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(lightSensor).setValues(new float[]{lux}).build());
		settle();
	}

	/**
	 * Scrolls a wheel by a number of items, as a swipe does, and lets it settle.
	 */
	private void scrollWheel(int id, int items)
	{
		RecyclerView wheel = activity.findViewById(id);
		// The distance is converted from dp to pixels, so it scales with density: 4 items move 4 ×
		// 64 + 10 = 266 dp.
		wheel.smoothScrollBy(items * Utils.dpToPx(64) + Utils.dpToPx(10), 0);
		settle();
	}

	private View view(int id)
	{
		return activity.findViewById(id);
	}

	private String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * The result as the screen shows it: "1/", the value and "s" where each is shown.
	 */
	private String result()
	{
		String result = text(R.id.text_metering_result);
		// isShown is false for the fraction and second labels while the screen hides them, so only
		// shown parts join the result.
		if (view(R.id.text_fraction).isShown()) result = text(R.id.text_fraction) + result;
		if (view(R.id.text_second).isShown()) result += text(R.id.text_second);
		return result;
	}

	private boolean resultInRange()
	{
		return ((TextView) view(R.id.text_metering_result)).getCurrentTextColor()
				== activity.getResources().getColor(R.color.text_metering_in_range);
	}

	private AppPreferences preferences()
	{
		return App.getInstance().getAppPreferences();
	}

	@Test
	public void startShowsTheMeteringScreen()
	{
		// on a device without a light sensor
		shadowOf(sensorManager).removeSensor(lightSensor);
		// Without a sensor MainActivity registers no listener, so the readout keeps 0.00 lux.
		start();
		assertEquals("0.00 lux", text(R.id.textview_lux));
		assertEquals("f1.0", result());
		assertTrue(view(R.id.recycler_aperture).isShown());
		assertTrue(view(R.id.recycler_shutter).isShown());
		assertTrue(view(R.id.recycler_iso).isShown());
		assertFalse(view(R.id.lock_icon).isShown());
	}

	@Test
	public void sensorReadingsAreShownAndMetered()
	{
		start();
		scrollWheel(R.id.recycler_iso, 9);
		read(3.456f);
		// 3.456 rounds to two decimals, 250.4 shows none, and 12500 is shown in thousands as
		// 12.50k.
		assertEquals("3.46 lux", text(R.id.textview_lux));
		read(250.4f);
		assertEquals("250 lux", text(R.id.textview_lux));
		read(12500f);
		assertEquals("12.50k lux", text(R.id.textview_lux));
		assertEquals("f5.6", result());
	}

	@Test
	public void shutterModeComputesTheShutterFromTheApertureWheel()
	{
		start();
		read(2160f);
		// The toggle switches to shutter metering, which hides the shutter wheel and computes the
		// shutter from the chosen aperture.
		view(R.id.image_toggle_metering_button).performClick();
		settle();
		scrollWheel(R.id.recycler_aperture, 4);
		assertEquals("1/30s", result());
		assertFalse(view(R.id.recycler_shutter).isShown());
		assertEquals(4, preferences().getChosenApertureIndex());
	}

	@Test
	public void apertureModeComputesTheApertureFromTheShutterWheel()
	{
		start();
		read(2160f);
		scrollWheel(R.id.recycler_shutter, 6);
		assertEquals("f1.4", result());
		assertTrue(view(R.id.recycler_shutter).isShown());
		assertEquals(6, preferences().getChosenShutterIndex());
	}

	@Test
	public void choosingAnIsoRecomputesTheResult()
	{
		start();
		read(2160f);
		assertEquals("f1.0", result());
		scrollWheel(R.id.recycler_iso, 9);
		assertEquals("f2.8", result());
		assertEquals(9, preferences().getChosenISOIndex());
	}

	@Test
	public void resultBeyondTheScaleShowsOutOfRange()
	{
		start();
		read(2160f);
		// At 2160 lux with ISO 25 and 1/8000 s the result is out of range; nine ISO steps bring it
		// in, and ten million lux pushes it past the f/64 end, where the value stays at f64.0.
		assertFalse(resultInRange());
		scrollWheel(R.id.recycler_iso, 9);
		assertTrue(resultInRange());
		read(10_000_000f);
		assertEquals("f64.0", result());
		assertFalse(resultInRange());
	}

	@Test
	public void toggleSwitchesTheMeteringMode()
	{
		start();
		read(2160f);
		scrollWheel(R.id.recycler_aperture, 4);
		view(R.id.image_toggle_metering_button).performClick();
		settle();
		// Both mode changes are stored, and going back to aperture mode shows the aperture for the
		// shutter wheel, still on its first item.
		assertTrue(preferences().getMeterForShutter());
		assertFalse(view(R.id.recycler_shutter).isShown());
		assertEquals("1/30s", result());
		view(R.id.image_toggle_metering_button).performClick();
		settle();
		assertFalse(preferences().getMeterForShutter());
		assertTrue(view(R.id.recycler_shutter).isShown());
		assertEquals("f1.0", result());
	}

	@Test
	public void settingsComeBackAfterARestart()
	{
		start();
		scrollWheel(R.id.recycler_shutter, 6);
		scrollWheel(R.id.recycler_iso, 9);
		((SeekBar) view(R.id.seekbar_ev)).setProgress(9);
		scrollWheel(R.id.recycler_aperture, 4);
		view(R.id.image_toggle_metering_button).performClick();
		settle();

		restart();
		assertFalse(view(R.id.recycler_shutter).isShown());
		// After the restart MainActivity dispatches the stored EV again because the light meter is
		// off, and EV 3 is 2.5 × 2³ = 20 lux.
		assertEquals("20 lux", text(R.id.textview_lux));
		assertTrue(view(R.id.lock_icon).isShown());
		assertEquals("EV 3", text(R.id.text_ev));
		assertFalse(((Switch) view(R.id.switch_light_sensor)).isChecked());
		// f/2.8, ISO 6400 at 20 lux
		assertEquals("1/60s", result());
		view(R.id.image_toggle_metering_button).performClick();
		settle();
		// 1/125 s, ISO 6400 at 20 lux
		assertEquals("f2.0", result());
	}

	@Test
	public void tapOnTheLuxReadoutOpensTheDrawer()
	{
		start();
		view(R.id.linear_lux_container).performClick();
		// The drawer slides as the screen is drawn, which Robolectric leaves to the test.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		// Sixty frames 16 ms apart give about a second of drawing and looper time for the slide to
		// finish.
		for (int frame = 0; frame < 60; frame++)
		{
			activity.getWindow().getDecorView().draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		assertTrue(((DrawerLayout) view(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
	}

	@Test
	public void lockingAnEvIgnoresTheSensor()
	{
		start();
		read(250f);
		((SeekBar) view(R.id.seekbar_ev)).setProgress(9);
		settle();
		assertEquals("20 lux", text(R.id.textview_lux));
		assertTrue(view(R.id.lock_icon).isShown());
		assertFalse(((Switch) view(R.id.switch_light_sensor)).isChecked());
		// MainActivity drops readings while an EV is locked, so the readout stays at 20 lux.
		read(500f);
		assertEquals("20 lux", text(R.id.textview_lux));
		assertEquals(3, preferences().getUsedEV());
		assertFalse(preferences().getUseLightMeter());
	}

	@Test
	public void turningTheSensorBackOnUsesItsReadings()
	{
		start();
		((SeekBar) view(R.id.seekbar_ev)).setProgress(9);
		// The click flips the switch that the EV lock unchecked, so its listener stores the sensor
		// choice and dispatches SET_USE_LIGHTSENSOR true.
		view(R.id.switch_light_sensor).performClick();
		settle();
		assertFalse(view(R.id.lock_icon).isShown());
		assertTrue(preferences().getUseLightMeter());
		read(500f);
		assertEquals("500 lux", text(R.id.textview_lux));
	}
}
