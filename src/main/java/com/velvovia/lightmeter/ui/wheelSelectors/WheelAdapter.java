/*
 * Supplies the wheel item views for a RecyclerView and tells each holder whether it is the first,
 * the last or a middle item. It also tracks which holders are currently bound, so
 * CenterLockListener can dim all of them before highlighting the chosen one.
 */
package com.velvovia.lightmeter.ui.wheelSelectors;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvovia.lightmeter.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WheelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Holds the holders bound and not yet recycled; it grows on bind and shrinks on recycle.
     */
    private Set<WheelItemViewHolder> boundViewHolders = new HashSet<>();
    List<WheelItem> items;

    public WheelAdapter(List<WheelItem> list)
    {
        items = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wheel_item, parent, false);
        return new WheelItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The first position gets -1 and the last gets +1. In a one-item list the single item
        // counts as first, since that check comes first.
        int edgePosition = 0;
        if (position == 0) edgePosition = -1;
        else if (position == items.size() - 1) edgePosition = +1;
        ((WheelItemViewHolder) holder).bind(items.get(position), edgePosition);
        boundViewHolders.add((WheelItemViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);
        // Recycled holders leave the set, so dimming touches only views that may still be on
        // screen.
        boundViewHolders.remove(holder);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public WheelItem getItem(int pos)
    {
        return items.get(pos);
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<WheelItem> getItems()
    {
        return items;
    }

    /**
     * Dim unselected items.
     */
    public void unselectAllBoundItems()
    {
        for (WheelItemViewHolder holder : boundViewHolders)
        {
            holder.rootView.setAlpha(0.25f);
        }
    }
}
