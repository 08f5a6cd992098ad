package com.velvovia.lightmeter.ui.activities;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.velvovia.lightmeter.App;
import com.velvovia.lightmeter.R;
import com.velvovia.lightmeter.preferences.AppPreferences;
import com.velvovia.lightmeter.redux.actions.ActionType;
import com.velvovia.lightmeter.redux.states.MeteringState;
import com.velvovia.lightmeter.ui.fragments.MeteringFragment;

import trikita.jedux.Action;
import trikita.jedux.Store;

/**
 * Hosts MeteringFragment beside a side drawer that locks an EV or turns the light sensor back on,
 * and feeds the light sensor's readings to the store while resumed.
 */
public class MainActivity extends FragmentActivity implements SensorEventListener
{
	/**
	 * The EV selector's lowest EV100, at its progress 0; its max of 26 in the layout is EV 20.
	 */
	private static final int MIN_EV = -6;

	private Store<Action, MeteringState> store;
	private AppPreferences appPreferences;
	private DrawerLayout drawerLayout;
	private SensorManager sensorManager;
	private Sensor lightSensor;
	private Switch lightSensorSwitch;
	private TextView evView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		store = App.getInstance().getStore();
		appPreferences = App.getInstance().getAppPreferences();
		drawerLayout = findViewById(R.id.drawer_layout);

		// App reads only the metering mode, so a stored EV lock is applied here.
		if (!appPreferences.getUseLightMeter())
		{
			store.dispatch(new Action<>(ActionType.SET_EV, appPreferences.getUsedEV()));
		}
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_fragment_container, MeteringFragment.newInstance())
					.commit();
		}

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

		lightSensorSwitch = findViewById(R.id.switch_light_sensor);
		lightSensorSwitch.setChecked(appPreferences.getUseLightMeter());
		lightSensorSwitch.setOnCheckedChangeListener((button, useLightSensor) ->
		{
			appPreferences.setUseLightMeter(useLightSensor);
			store.dispatch(new Action<>(ActionType.SET_USE_LIGHTSENSOR, useLightSensor));
		});

		evView = findViewById(R.id.text_ev);
		SeekBar evSeekBar = findViewById(R.id.seekbar_ev);
		evSeekBar.setProgress(appPreferences.getUsedEV() - MIN_EV);
		evView.setText(getString(R.string.ev_format, appPreferences.getUsedEV()));
		// Set after the stored EV is shown, so that only a choice locks an EV.
		evSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				int ev = progress + MIN_EV;
				evView.setText(getString(R.string.ev_format, ev));
				appPreferences.setUsedEV(ev);
				appPreferences.setUseLightMeter(false);
				store.dispatch(new Action<>(ActionType.SET_EV, ev));
				lightSensorSwitch.setChecked(false);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A device without a light sensor is metered from a locked EV alone.
		if (lightSensor != null)
		{
			sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// While an EV is locked, readings are ignored.
		if (store.getState().useLightSensor())
		{
			store.dispatch(new Action<>(ActionType.LUX_UPDATED, event.values[0]));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	public void openDrawer()
	{
		drawerLayout.openDrawer(Gravity.START);
	}
}
