package com.calmetix.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.calmetix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoji the app knows: the "emoji_<hex>[_<hex>]" items of R.array.chartlet_face, each a
 * drawable named after the unicode code points it shows (e.g. emoji_1f600 for U+1F600). In a sent
 * text an emoji travels as its code in brackets, e.g. "[emoji_1f600]" (ParseEmojiMsgUtil shows it
 * again as the image).
 */
public class EmojiParser {

	/**
	 * Shared with ParseEmojiMsgUtil's pattern, so both agree on the code format.
	 */
	static final String PREFIX = "emoji_";

	private static EmojiParser mInstance;

	/**
	 * Code points of an emoji -> its name, the drawable name without "emoji_" (EmojiEditText
	 * looks up R.drawable.emoji_<name>).
	 */
	public final Map<List<Integer>, String> convertMap = new HashMap<List<Integer>, String>();

	private EmojiParser(Context context) {
		for (String face : context.getResources().getStringArray(R.array.chartlet_face)) {
			// Other items of the array, such as stickers, are ignored. Every part after the prefix
			// must be hex, e.g. "emoji_1f1e8_1f1f3" gives the key [0x1F1E8, 0x1F1F3] and the name
			// "1f1e8_1f1f3".
			if (face.startsWith(PREFIX)) {
				String name = face.substring(PREFIX.length());
				List<Integer> codePoints = new ArrayList<Integer>();
				for (String hex : name.split("_")) {
					codePoints.add(Integer.parseInt(hex, 16));
				}
				// List keys compare by content, so a fresh list of the same code points finds the
				// entry. A later item with the same code points overwrites the earlier one.
				convertMap.put(codePoints, name);
			}
		}
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (mInstance == null) {
			// The application context is used, so the singleton holds no activity.
			mInstance = new EmojiParser(context.getApplicationContext());
		}
		return mInstance;
	}

	public int[] toCodePointArray(String str) {
		// Sized by code points, not chars: "a" followed by U+1F600 has length 3 but 2 code points.
		int[] codePoints = new int[str.codePointCount(0, str.length())];
		for (int i = 0, offset = 0; offset < str.length(); i++) {
			codePoints[i] = str.codePointAt(offset);
			offset += Character.charCount(codePoints[i]);
		}
		return codePoints;
	}

	/**
	 * Replaces every known emoji character (typed on the keyboard or picked in the panel) by its
	 * code, e.g. U+1F600 by "[emoji_1f600]"; a pair of code points that forms one emoji is tried
	 * before a single one. All other text stays as it is.
	 */
	public String parseEmoji(String input) {
		int[] codePoints = toCodePointArray(input);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < codePoints.length; i++) {
			// Only keys of one or two code points can match here.
			if (i + 1 < codePoints.length) {
				List<Integer> pair = new ArrayList<Integer>();
				pair.add(codePoints[i]);
				pair.add(codePoints[i + 1]);
				String name = convertMap.get(pair);
				if (name != null) {
					sb.append('[').append(PREFIX).append(name).append(']');
					// Skips the second code point of the pair.
					i++;
					continue;
				}
			}
			List<Integer> single = new ArrayList<Integer>();
			single.add(codePoints[i]);
			String name = convertMap.get(single);
			if (name != null) {
				sb.append('[').append(PREFIX).append(name).append(']');
			} else {
				sb.appendCodePoint(codePoints[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * The text to put into an edit box for an emoji picked in the panel (code "emoji_1f600"): the
	 * emoji character itself, shown as the drawable, with its code as the image's source so that
	 * ParseEmojiMsgUtil.convertToMsg can send it.
	 */
	public SpannableString addFace(Context context, String code) {
		StringBuilder text = new StringBuilder();
		// code must start with "emoji_". "emoji_1f600" gives U+1F600, two chars, and the span
		// below covers both.
		for (String hex : code.substring(PREFIX.length()).split("_")) {
			text.appendCodePoint(Integer.parseInt(hex, 16));
		}
		SpannableString spannable = new SpannableString(text);
		int size = ParseEmojiMsgUtil.emojiSize(context);
		Drawable drawable = ParseEmojiMsgUtil.drawable(context, code, size, size);
		// Without the drawable the plain character is returned, and convertToMsg sends it as
		// typed.
		if (drawable != null) {
			spannable.setSpan(new ImageSpan(drawable, "[" + code + "]"), 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
