/*
 * Shows the light meter's reading and lets the user set aperture, shutter and ISO on three
 * horizontal wheel selectors. Each wheel's chosen-item callback saves the index in AppPreferences
 * and dispatches the value to the App store. A toggle switches which of shutter or aperture is the
 * computed result. The store's change notifications go to stateUpdated, which redraws the lux,
 * result and visibility of views from the current MeteringState. The subscription runs from
 * onAttach to onDetach, but stateUpdated only draws once onCreateView has looked up every view.
 */
package com.velvovia.lightmeter.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovia.lightmeter.App;
import com.velvovia.lightmeter.R;
import com.velvovia.lightmeter.preferences.AppPreferences;
import com.velvovia.lightmeter.redux.actions.ActionType;
import com.velvovia.lightmeter.redux.data.ShutterValue;
import com.velvovia.lightmeter.redux.states.MeteringState;
import com.velvovia.lightmeter.ui.activities.MainActivity;
import com.velvovia.lightmeter.ui.wheelSelectors.CenterLockListener;
import com.velvovia.lightmeter.ui.wheelSelectors.ItemTransformLayoutListener;
import com.velvovia.lightmeter.ui.wheelSelectors.WheelAdapter;
import com.velvovia.lightmeter.ui.wheelSelectors.WheelItem;
import com.velvovia.lightmeter.ui.wheelSelectors.WheelSelectorBgDrawable;
import com.velvovia.lightmeter.utils.PhotoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

import trikita.jedux.Action;

public class MeteringFragment extends Fragment
{
	/**
	 * Holds the chosen index of each wheel and the metering mode, so the wheels come back at the
	 * same positions the next time the view is created; assigned in onCreateView, before any
	 * listener can use it.
	 */
	private AppPreferences appPreferences;

	private TextView luxView;
	private ImageView lockIconView;
	private TextView meteringView;
	private TextView fractionView;
	private TextView secondView;
	private ImageView toggleButton;
	private FrameLayout shutterSelectorRoot;
	private RecyclerView recyclerAperture;
	private RecyclerView recyclerIso;
	private RecyclerView recyclerShutter;
	private LinearLayout luxContainer;
	/**
	 * The store subscription starts in onAttach, which comes before onCreateView, so stateUpdated
	 * can be called while every view field is still null; this flag makes it return until the
	 * lookups are done.
	 */
	private boolean viewsCreated = false;

	public static MeteringFragment newInstance()
	{
		Bundle args = new Bundle();
		MeteringFragment fragment = new MeteringFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Timber.d("onCreateView()");
		View v = inflater.inflate(R.layout.fragment_metering, container, false);
		appPreferences = App.getInstance().getAppPreferences();
		luxView = v.findViewById(R.id.textview_lux);
		lockIconView = v.findViewById(R.id.lock_icon);
		meteringView = v.findViewById(R.id.text_metering_result);
		fractionView = v.findViewById(R.id.text_fraction);
		secondView = v.findViewById(R.id.text_second);
		toggleButton = v.findViewById(R.id.image_toggle_metering_button);
		shutterSelectorRoot = v.findViewById(R.id.frame_shutter_selector_root);
		recyclerShutter = v.findViewById(R.id.recycler_shutter);
		recyclerAperture = v.findViewById(R.id.recycler_aperture);
		recyclerIso = v.findViewById(R.id.recycler_iso);
		luxContainer = v.findViewById(R.id.linear_lux_container);

		// The cast requires the host activity to be MainActivity, or a tap throws
		// ClassCastException.
		luxContainer.setOnClickListener((view) ->
		{
			((MainActivity) getActivity()).openDrawer();
		});

		/*
		* Aperture
		* */
		recyclerAperture.setBackground(new WheelSelectorBgDrawable(getResources().getColor(R.color.wheel_upper)));
		List<WheelItem> apertureItems = new ArrayList<>();
		// Labels come from Float.toString, so 8f shows as "8.0" and 2.8f as "2.8"; the value is
		// boxed as a Float and cast back in the listener below.
		for (float value : PhotoUtils.apertureValues)
		{
			String text = Float.toString(value);
			apertureItems.add(new WheelItem(text, value));
		}


		WheelAdapter apertureAdapter = new WheelAdapter(apertureItems);
		// CenterLockListener calls this every time a view is centred, including the first centring
		// after layout, so the saved value is also dispatched on startup; the index is saved
		// before dispatching.
		CenterLockListener.ChosenItemListener apertureItemListener = (pos) ->
		{
			appPreferences.setChosenApertureIndex(pos);
			WheelItem selectedItem = apertureAdapter.getItem(pos);
			Timber.d("onItemChosen() -> %s", selectedItem.text);
			float newAperture = (float) selectedItem.value;
			App.getInstance().getStore().dispatch(new Action<>(ActionType.APERTURE_UPDATED, newAperture));
		};

		// Kept so the toggle can read which aperture item was centred last.
		CenterLockListener apertureListener = setupRecyclerCenterLock(recyclerAperture, apertureAdapter, apertureItemListener, true, appPreferences.getChosenApertureIndex());

		/*
		* Shutter
		* */
		recyclerShutter.setBackground(new WheelSelectorBgDrawable(getResources().getColor(R.color.wheel_upper)));

		List<WheelItem> shutterItems = new ArrayList<>();
		for (int i = 0; i < PhotoUtils.shutterValues.length; i++)
		{
			String text = Integer.toString(PhotoUtils.shutterValues[i]);
			// From shutterOneSecondIndex on, entries are whole seconds: the label gets an "s" suffix
			// and the ShutterValue is built with isSeconds set to true.
			if (i >= PhotoUtils.shutterOneSecondIndex) text += "s";
			boolean isSeconds = (i >= PhotoUtils.shutterOneSecondIndex);
			shutterItems.add(new WheelItem(text, new ShutterValue(PhotoUtils.shutterValues[i], isSeconds, true)));
		}

		WheelAdapter shutterAdapter = new WheelAdapter(shutterItems);
		// Same pattern as the aperture wheel, but the value is the ShutterValue built above.
		CenterLockListener.ChosenItemListener shutterItemListener = (pos) ->
		{
			appPreferences.setChosenShutterIndex(pos);
			WheelItem selectedItem = shutterAdapter.getItem(pos);
			Timber.d("onItemChosen() -> %s", selectedItem.text);
			ShutterValue newShutter = (ShutterValue) selectedItem.value;
			App.getInstance().getStore().dispatch(new Action<>(ActionType.SHUTTER_UPDATED, newShutter));
		};
		CenterLockListener shutterListener = setupRecyclerCenterLock(recyclerShutter, shutterAdapter, shutterItemListener, true, appPreferences.getChosenShutterIndex());

		/*
		* ISO
		* */

		List<WheelItem> isoItems = new ArrayList<>();
		// Values are boxed as Integer and cast back with (int) in the listener.
		for (int value : PhotoUtils.isoValues)
		{
			String text = Integer.toString(value);
			isoItems.add(new WheelItem(text, value));
		}

		WheelAdapter isoAdapter = new WheelAdapter(isoItems);
		CenterLockListener.ChosenItemListener isoListener = (pos) ->
		{
			appPreferences.setChosenISOIndex(pos);
			WheelItem selectedItem = isoAdapter.getItem(pos);
			Timber.d("onItemChosen() -> %s", selectedItem.text);
			int newISO = (int) selectedItem.value;
			App.getInstance().getStore().dispatch(new Action<>(ActionType.ISO_UPDATED, newISO));
		};

		// The ISO wheel is laid out flat rather than on the curve, and its listener is not kept
		// because the toggle never re-sends ISO.
		setupRecyclerCenterLock(recyclerIso, isoAdapter, isoListener, false, appPreferences.getChosenISOIndex());


		/*
		* Toggle metering mode listener
		* */
		toggleButton.setOnClickListener((v1) ->
		{
			// The mode is read from the store, not from the preferences; it is flipped, persisted
			// and then dispatched.
			boolean meterForShutter = App.getInstance().getStore().getState().meterForShutter();
			meterForShutter = !meterForShutter;
			appPreferences.setMeterForShutter(meterForShutter);
			App.getInstance().getStore().dispatch(new Action<>(ActionType.SET_METERING_MODE, meterForShutter));
			// After the switch, the wheel that is now an input re-sends its last centred value:
			// metering for shutter makes aperture the input, otherwise shutter is.
			if (meterForShutter)
			{
				apertureItemListener.onItemChosen(apertureListener.getSelectedItemPos());
			} else
			{
				shutterItemListener.onItemChosen(shutterListener.getSelectedItemPos());
			}
			// Each tap turns the icon by 180 degrees, so two taps bring it back to where it
			// started.
			toggleButton.animate().rotationBy(180).setDuration(150).setInterpolator(new DecelerateInterpolator()).start();
		});

		// Set before the call so the views are filled now instead of waiting for the next store
		// change.
		viewsCreated = true;
		stateUpdated();

		return v;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		App.getInstance().getStore().subscribe(stateUpdatedRunnable);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		App.getInstance().getStore().unsubscribe(stateUpdatedRunnable);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * One Runnable instance is kept so subscribe and unsubscribe get the same object; a fresh
	 * method reference at each call could be a different object.
	 */
	Runnable stateUpdatedRunnable = this::stateUpdated;

	public void stateUpdated()
	{
		Timber.d("stateUpdated()");
		if (!viewsCreated) return;
		MeteringState state = App.getInstance().getStore().getState();
		// A fraction is shown only when the state asks for fractions and the shutter is not 1;
		// with shutter 1 the result reads "1" alone.
		boolean displayFraction = state.shutterFractions() && (state.shutter() != 1);

		// The shutter wheel is hidden while shutter is the metered result and shown while it is an
		// input.
		if (state.meterForShutter()) shutterSelectorRoot.setVisibility(View.GONE);
		else shutterSelectorRoot.setVisibility(View.VISIBLE);

		int textColor;

		// One colour serves the result, fraction and second views, chosen by whether the metering
		// is in range.
		if (state.meteringInRange()) textColor = getResources().getColor(R.color.text_metering_in_range);
		else textColor = getResources().getColor(R.color.text_metering_out_of_range);

		luxView.setText(formatLux(state.lux()));
		// The lock icon shows whenever useLightSensor is false.
		if (state.useLightSensor()) lockIconView.setVisibility(View.GONE);
		else lockIconView.setVisibility(View.VISIBLE);
		// Locale.ENGLISH keeps a dot as the decimal mark, so an aperture of 5.6 reads "f5.6" on
		// any device.
		if (state.meterForShutter()) meteringView.setText(Integer.toString(state.shutter()));
		else meteringView.setText(String.format(Locale.ENGLISH, "f%s", state.aperture()));
		meteringView.setTextColor(textColor);

		if (displayFraction && state.meterForShutter()) fractionView.setVisibility(View.VISIBLE);
		else fractionView.setVisibility(View.GONE);
		fractionView.setTextColor(textColor);

		if (state.meterForShutter()) secondView.setVisibility(View.VISIBLE);
		else secondView.setVisibility(View.GONE);

		secondView.setTextColor(textColor);
	}

	/**
	 * Builds a horizontal wheel with no item animator. The CenterLockListener starts with pivot 0;
	 * on the first global layout, ItemTransformLayoutListener sets the pivot, attaches the scroll
	 * listeners and restores initialPosition. Until then the returned listener is not attached.
	 */
	private CenterLockListener setupRecyclerCenterLock(RecyclerView rv,
	                                                   WheelAdapter adapter,
	                                                   CenterLockListener.ChosenItemListener listener,
	                                                   boolean transformCircle,
	                                                   int initialPosition)
	{

		CenterLockListener centerLockListener = new CenterLockListener(0, listener);
		rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		rv.setItemAnimator(null);
		rv.setAdapter(adapter);
		ViewTreeObserver vto = rv.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ItemTransformLayoutListener(rv, centerLockListener, transformCircle, initialPosition));
		return centerLockListener;
	}


	/**
	 * For example, 3.14159 gives "3.14 lux", 523.6 gives "524 lux" and 25000 gives "25.00k lux";
	 * values from 9999 up switch to thousands.
	 */
	private String formatLux(float lux)
	{
		if (lux < 10)
		{
			// below 10 lux: two decimals
			return String.format(Locale.ENGLISH, "%.2f lux", lux);
		} else if (lux < 9999)
		{
			// 10 lux -> 9999 lux
			return String.format(Locale.ENGLISH, "%d lux", Math.round(lux));
		} else
		{
			// thousands of lux
			return String.format(Locale.ENGLISH, "%.2fk lux", lux / 1000);
		}
	}
}
