package com.calmetix.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits the length of a text field, counting a character outside ASCII (such as a Chinese one)
 * as two and any other as one, so that the limit means about the same width in every script.
 * Input that does not fit is cut at the last character that fits.
 */
public class CustomInputFilter implements InputFilter {

	private final int mMax;

	public CustomInputFilter(int max) {
		mMax = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// This is the weight of the text that stays around the replaced range. For example, with
		// max 10, dest "abc" (3) and four Chinese characters typed (8), room is 7 and the first
		// three are kept.
		int kept = weight(dest, 0, dstart) + weight(dest, dend, dest.length());
		int room = mMax - kept;
		// Returning "" rejects the whole input, also when the field is already at or over the
		// limit.
		if (room <= 0) {
			return "";
		}
		int used = 0;
		for (int i = start; i < end; i++) {
			used += weight(source.charAt(i));
			if (used > room) {
				// do not split a surrogate pair
				if (i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
					i--;
				}
				return source.subSequence(start, i);
			}
		}
		// everything fits: keep the input as typed
		return null;
	}

	private static int weight(CharSequence text, int from, int to) {
		int weight = 0;
		for (int i = from; i < to; i++) {
			weight += weight(text.charAt(i));
		}
		return weight;
	}

	private static int weight(char c) {
		// Surrogate halves are above 127, so an emoji outside the BMP counts 4.
		return c < 128 ? 1 : 2;
	}
}
