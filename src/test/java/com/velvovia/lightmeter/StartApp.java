/*
 * Runs the app under Robolectric from a plain main method: the readings given on the command line
 * pass through a system property to a single JUnit test, which adds a light sensor, starts
 * MainActivity, feeds it each reading and prints the screen after each step. Failures are printed
 * to standard error and set the exit code to 1.
 */
package com.velvovia.lightmeter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvovia.lightmeter.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * The start: runs the app under Robolectric, its host here (App from the manifest, then the
 * launcher MainActivity), and prints what the metering screen shows. Each argument is a light
 * sensor reading in lux, fed in turn through MainActivity's sensor listener.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	public static void main(String[] args)
	{
		// Robolectric loads this class again in its own class loader, so the readings go through
		// a system property.
		System.setProperty("lightmeter.lux", String.join(" ", args));
		// Runs the class's one test; the runner annotation makes JUnit hand it to Robolectric.
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start()
	{
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor lightSensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		// The sensor has to exist before the activity resumes, or MainActivity registers no
		// listener and every reading is lost.
		shadowOf(sensorManager).addSensor(lightSensor);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		print(activity, "started");

		// Readings are split on runs of whitespace or commas, so "10, 250 3000" gives three; with
		// no arguments the split yields one empty string, skipped below.
		for (String reading : System.getProperty("lightmeter.lux", "").trim().split("[\\s,]+"))
		{
			if (reading.isEmpty()) continue;
			shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(lightSensor).setValues(new float[]{Float.parseFloat(reading)}).build());
			settle();
			print(activity, "light sensor reads " + reading + " lux");
		}
	}

	private static void settle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void print(MainActivity activity, String when)
	{
		TextView result = activity.findViewById(R.id.text_metering_result);
		// Whether the result is in range is read from its text colour, as on screen.
		boolean inRange = result.getCurrentTextColor() == activity.getResources().getColor(R.color.text_metering_in_range);
		System.out.println("== " + when);
		System.out.println("lux readout:   " + text(activity, R.id.textview_lux)
				+ (shown(activity, R.id.lock_icon) ? "  [EV lock icon]" : ""));
		// Hidden labels print as empty, so "1/" and "s" appear only where the screen shows them.
		System.out.println("result:        " + text(activity, R.id.text_fraction) + result.getText()
				+ text(activity, R.id.text_second) + (inRange ? "  (in range)" : "  (OUT OF RANGE)"));
		System.out.println("aperture wheel " + wheel(activity, R.id.recycler_aperture));
		System.out.println("shutter wheel  " + wheel(activity, R.id.recycler_shutter));
		System.out.println("ISO wheel      " + wheel(activity, R.id.recycler_iso));
	}

	private static boolean shown(MainActivity activity, int id)
	{
		return activity.findViewById(id).isShown();
	}

	private static String text(MainActivity activity, int id)
	{
		return shown(activity, id) ? ((TextView) activity.findViewById(id)).getText().toString() : "";
	}

	/**
	 * Whether the wheel is shown, and the item nearest its centre.
	 */
	private static String wheel(MainActivity activity, int id)
	{
		RecyclerView wheel = activity.findViewById(id);
		if (!wheel.isShown()) return "hidden";
		View centred = null;
		for (int i = 0; i < wheel.getChildCount(); i++)
		{
			View child = wheel.getChildAt(i);
			// Keeps the child whose horizontal centre is nearest the wheel's centre; the strict
			// less-than keeps the earlier child on a tie.
			if (centred == null || distance(wheel, child) < distance(wheel, centred)) centred = child;
		}
		return "shown, centred on " + (centred == null ? "nothing"
				: ((TextView) centred.findViewById(R.id.text_wheel_item)).getText());
	}

	private static int distance(RecyclerView wheel, View child)
	{
		// Both halves use integer division, so centres are rounded down to whole pixels.
		return Math.abs((child.getLeft() + child.getRight()) / 2 - wheel.getWidth() / 2);
	}
}
