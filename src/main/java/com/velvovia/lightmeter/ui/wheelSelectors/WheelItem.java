/*
 * Pairs a wheel label with the value it stands for.
 */
package com.velvovia.lightmeter.ui.wheelSelectors;

public class WheelItem<T>
{
	public String text;
	public T value;

	public WheelItem(String text, T value)
	{
		this.text = text;
		this.value = value;
	}
}
