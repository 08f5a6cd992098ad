/*
 * Runs once on a wheel's first global layout to finish its setup. It sets the CenterLockListener
 * pivot to half of Utils.getScreenDimensions().x and attaches that listener. It also adds a scroll
 * listener that may bend items onto a curve and that centres the initial position on the first
 * scroll. It then scrolls toward initialPosition and removes itself from the ViewTreeObserver.
 */
package com.velvovia.lightmeter.ui.wheelSelectors;

import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velvovia.lightmeter.utils.Utils;

public class ItemTransformLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{

	private RecyclerView recyclerView;
	private CenterLockListener centerLockListener;
	private boolean transformCircle;
	private int initialPosition;
	/**
	 * Makes sure the initial centring happens only once, either right away for position 0 or on
	 * the first onScrolled.
	 */
	private boolean initCenterCalled = false;

	public ItemTransformLayoutListener(RecyclerView recyclerView,
	                                   CenterLockListener centerLockListener,
	                                   boolean transformCircle,
	                                   int initialPosition)
	{
		this.recyclerView = recyclerView;
		this.centerLockListener = centerLockListener;
		this.transformCircle = transformCircle;
		this.initialPosition = initialPosition;
	}

	@Override
	public void onGlobalLayout()
	{
		Point size = Utils.getScreenDimensions();
		centerLockListener.setCenterPivot(size.x / 2);
		// The snapping listener is attached only here, so no snapping happens before the first
		// layout.
		recyclerView.addOnScrollListener(centerLockListener);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				if (transformCircle) transformViewsCircle();
				// The first onScrolled, caused by scrollToPositionWithOffset below, centres
				// initialPosition without animation. If that view is not found, centerOnView does
				// nothing, but the flag is still set.
				if (!initCenterCalled)
				{
					View initialPositionView = recyclerView.getLayoutManager().findViewByPosition(initialPosition);
					centerLockListener.centerOnView(initialPositionView, recyclerView, (LinearLayoutManager) recyclerView.getLayoutManager(), false);
					initCenterCalled = true;
				}
			}

			// Each child's offset from the middle is scaled to an angle of offset/half-width*0.8.
			// Its lift is sqrt(1-angle²) times dpToPx(-18), and its rotation is asin(angle)*5
			// degrees. A centred item is lifted by the full 18dp with no rotation. An item at the
			// right edge (angle 0.8) is lifted 0.6*18 = 10.8dp and turned by about 4.6 degrees.
			private void transformViewsCircle()
			{
				float rotation;
				float y;

				Point size = Utils.getScreenDimensions();
				for (int i = 0; i < recyclerView.getChildCount(); i++)
				{
					View v = recyclerView.getChildAt(i);
					int viewX = (v.getLeft() + v.getRight()) / 2;
					float unitR = size.x / 2;
					float offset = viewX - unitR;
					float angle = (offset / unitR) * 0.8f;
					y = (float) Math.sqrt(1 - angle * angle);
					float atan = (float) (-Math.atan(-angle / y));
					rotation = atan * 5;
					v.setTranslationY(y * Utils.dpToPx(-18));
					v.setRotation(rotation);
				}
			}
		});
		// The item is placed half a width from the start edge; the onScrolled callback then moves
		// it exactly onto the pivot.
		if (initialPosition != 0)
		{
			int centerOffset = Utils.getScreenDimensions().x / 2;
			((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(initialPosition, centerOffset);
		} else
		{
			// Position 0 needs no scroll, so the nearest item is centred at once and the deferred
			// centring is marked done.
			centerLockListener.centerOnNearest(recyclerView, (LinearLayoutManager) recyclerView.getLayoutManager(), false);
			initCenterCalled = true;
		}

		// Removing itself keeps the scroll listeners from being added again on later layouts.
		recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}
