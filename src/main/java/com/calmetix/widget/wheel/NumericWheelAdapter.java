package com.calmetix.widget.wheel;

/**
 * Wheel items for the whole numbers minValue..maxValue, written with format (e.g. "%02d") when one
 * is given.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, e.g. 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			// Out-of-range indexes give null rather than a number outside minValue..maxValue.
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// Only the first and last items are compared, e.g. -5..3 gives "-5", length 2. At least
		// one item is needed.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
