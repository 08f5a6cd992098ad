/*
 * Binds one wheel item's label and sets its edge margins. The first item gets a left margin and
 * the last a right margin of half of Utils.getScreenDimensions().x, which leaves room for either
 * end to scroll to the centre pivot. Each bind sets the item back to the dimmed alpha.
 */
package com.velvovia.lightmeter.ui.wheelSelectors;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvovia.lightmeter.R;
import com.velvovia.lightmeter.utils.Utils;

import timber.log.Timber;

public class WheelItemViewHolder extends RecyclerView.ViewHolder
{
    TextView textView;
    WheelItem item = null;
    public View rootView;

    public WheelItemViewHolder(View itemView)
    {
        super(itemView);
        rootView = itemView;
        textView = itemView.findViewById(R.id.text_wheel_item);
    }

    public void bind(WheelItem item, int edgePosition)
    {
        this.item = item;
        textView.setText(item.text);

        Point size = Utils.getScreenDimensions();
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) rootView.getLayoutParams();
        int halfWidth = size.x / 2;
        if (edgePosition == -1)
        {
            layoutParams.leftMargin = halfWidth;
            layoutParams.rightMargin = 0;
            Timber.d("textView: %s margin: %d view width: %d", item.text, halfWidth, rootView.getWidth());
        } else if (edgePosition == 1)
        {
            layoutParams.rightMargin = halfWidth;
            layoutParams.leftMargin = 0;
            Timber.d("textView: %s margin: %d view width: %d", item.text, halfWidth, rootView.getWidth());
        } else
        {
            layoutParams.rightMargin = 0;
            layoutParams.leftMargin = 0;
        }

        // Newly bound items start dimmed; only CenterLockListener.centerOnView raises the chosen
        // one to full alpha.
        rootView.setAlpha(0.25f);
    }
}
