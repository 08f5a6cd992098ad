/*
 * Fills the drawable's bounds with one solid colour set at construction; alpha and colour filter
 * changes go to the same Paint, so they take effect on the next draw.
 */
package com.velvovia.lightmeter.ui.wheelSelectors;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Paints a wheel's whole background in one colour.
 */
public class WheelSelectorBgDrawable extends Drawable
{
	private Paint paint = new Paint();

	public WheelSelectorBgDrawable(int color)
	{
		paint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawRect(getBounds(), paint);
	}

	@Override
	public void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity()
	{
		// Declared translucent whatever the colour or alpha.
		return PixelFormat.TRANSLUCENT;
	}
}
