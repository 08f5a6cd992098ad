/*
 * Snaps a linear RecyclerView so that the item nearest a pivot coordinate ends up centred on it
 * once a scroll stops. The chosen position is reported through ChosenItemListener. Every centring,
 * whether from a snap or from an outside call to centerOnView, reports the position, scrolls the
 * item onto the pivot and dims all bound items except the chosen one.
 */
package com.velvovia.lightmeter.ui.wheelSelectors;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CenterLockListener extends RecyclerView.OnScrollListener
{
	/**
	 * False while a drag or settle is in progress and true after the snap, so the snap runs once
	 * per scroll rather than on every idle callback.
	 */
	private boolean autoSet = true;

	/**
	 * Coordinate on the scroll axis that items are centred on; 0 means it has not been set yet.
	 */
	private int centerPivot;

	private ChosenItemListener mChosenItemListener;
	/**
	 * Position of the last view passed to centerOnView; stays 0 until the first centring.
	 */
	private int lastSelectedItemPos;

	public CenterLockListener(int centerPivot,
	                          ChosenItemListener listener)
	{
		this.mChosenItemListener = listener;
		this.centerPivot = centerPivot;
	}

	public int getSelectedItemPos()
	{
		return lastSelectedItemPos;
	}

	public void setCenterPivot(int centerPivot)
	{
		this.centerPivot = centerPivot;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState)
	{
		super.onScrollStateChanged(recyclerView, newState);
		LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

		if (centerPivot == 0)
		{
			// set center pivot only once
			if (manager.getOrientation() == LinearLayoutManager.HORIZONTAL)
			{
				centerPivot = (recyclerView.getLeft() + recyclerView.getRight());
			} else
			{
				centerPivot = (recyclerView.getTop() + recyclerView.getBottom());
			}
		}

		if (!autoSet && newState == RecyclerView.SCROLL_STATE_IDLE)
		{
			// snap to the nearest item once scrolling has stopped
			this.centerOnNearest(recyclerView, manager, true);
			autoSet = true;
		}
		if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)
		{
			autoSet = false;
		}
	}

	public void centerOnNearest(RecyclerView rv, LinearLayoutManager layoutManager, boolean smooth)
	{
		centerOnView(findCenterView(layoutManager), rv, layoutManager, smooth);
	}

	/**
	 * A null view leaves everything unchanged. Otherwise the scroll distance is the gap between
	 * the view's centre and the pivot: a view spanning 300 to 500 has centre 400, so with pivot
	 * 540 it scrolls by -140, moving the view 140 to the right.
	 */
	public void centerOnView(View view, RecyclerView rv, LinearLayoutManager layoutManager, boolean smooth)
	{
		if (view == null)
		{
			return;
		}
		lastSelectedItemPos = layoutManager.getPosition(view);
		mChosenItemListener.onItemChosen(lastSelectedItemPos);
		int diff;
		if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL)
		{
			diff = (view.getLeft() + view.getRight()) / 2 - centerPivot;
		} else
		{
			diff = (view.getTop() + view.getBottom()) / 2 - centerPivot;
		}
		if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL)
		{
			if (smooth)
			{
				rv.smoothScrollBy(diff, 0);
			} else
			{
				rv.scrollBy(diff, 0);
			}
		} else
		{
			if (smooth)
			{
				rv.smoothScrollBy(0, diff);
			} else
			{
				rv.scrollBy(0,diff);
			}
		}

		((WheelAdapter) rv.getAdapter()).unselectAllBoundItems();

		view.setAlpha(1.0f);
	}

	/**
	 * Walks the visible positions in order and takes the first as a baseline. Each later item
	 * replaces it while its distance to the pivot does not grow, and the loop ends at the first
	 * one that grows. With pivot 540 and centres 100, 300, 500, 700, the distances are 440, 240,
	 * 40 and 160, so the view at 500 is returned. With no visible items the first position is -1
	 * and null is returned.
	 */
	private View findCenterView(LinearLayoutManager layoutManager)
	{
		int minDiff = 0;
		View closestView = null;
		boolean shouldContinue = true;
		for (int pos = layoutManager.findFirstVisibleItemPosition(); pos <= layoutManager.findLastVisibleItemPosition(); pos++)
		{
			if (!shouldContinue) break;
			if (pos < 0)
			{
				return null;
			}
			View iter = layoutManager.findViewByPosition(pos);
			int diff;
			if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL)
			{
				diff = (iter.getLeft() + iter.getRight()) / 2;
			} else
			{
				diff = (iter.getTop() + iter.getBottom()) / 2;
			}
			diff = Math.abs(centerPivot - diff);
			if (diff > minDiff && pos != layoutManager.findFirstVisibleItemPosition())
			{
				shouldContinue = false;
			} else
			{
				minDiff = diff;
				closestView = iter;
			}
		}
		return closestView;
	}

	/**
	 * Receives the adapter position of each centred item.
	 */
	public interface ChosenItemListener
	{
		void onItemChosen(int position);
	}
}
