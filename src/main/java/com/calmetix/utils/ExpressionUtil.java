package com.calmetix.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.calmetix.common.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stickers in texts: a sticker travels as its drawable name, "a000".."a099" (small) or
 * "f000".."f107" (large), as Constants.MATCH_FACE describes, and is shown as that drawable.
 */
public class ExpressionUtil {

	/**
	 * Compiled once and shared by all calls.
	 */
	private static final Pattern FACE = Pattern.compile(Constants.MATCH_FACE);

	/**
	 * Adds sticker images to an already prepared text (usually one with its emoji shown by
	 * ParseEmojiMsgUtil), from position start on: "a" stickers at 50x50 dp, the others at 70x96 dp,
	 * the sizes of the publish screen.
	 */
	public static SpannableString getExpressionString(Context context, SpannableString spannable, int start) {
		Matcher matcher = FACE.matcher(spannable);
		int index = start;
		// find(index) resets the matcher and searches from index, so text before start keeps its
		// state.
		while (matcher.find(index)) {
			String code = matcher.group();
			int width;
			int height;
			// Small stickers start with "a". At density 2.0, 50 dp gives 100 px and 70x96 dp gives
			// 140x192 px.
			if (code.startsWith("a")) {
				width = ParseEmojiMsgUtil.dip2px(context, 50f);
				height = width;
			} else {
				width = ParseEmojiMsgUtil.dip2px(context, 70f);
				height = ParseEmojiMsgUtil.dip2px(context, 96f);
			}
			addSpan(context, spannable, code, matcher.start(), matcher.end(), width, height);
			// Matches never overlap; the search continues after this one.
			index = matcher.end();
		}
		return spannable;
	}

	/**
	 * The text with its emoji and stickers shown as images in their own sizes.
	 */
	public static SpannableString getExpressionString(Context context, String str) {
		// Emoji first at emoji size, then stickers from position 0.
		SpannableString spannable = ParseEmojiMsgUtil.getExpressionString(context, str);
		return getExpressionString(context, spannable, 0);
	}

	/**
	 * The text with its emoji and stickers shown as images of width x height pixels.
	 */
	public static SpannableString getExpressionString(Context context, String str, int width, int height) {
		SpannableString spannable = new SpannableString(str);
		// Emoji and stickers get the same width and height here.
		ParseEmojiMsgUtil.addEmojiSpans(context, spannable, width, height);
		Matcher matcher = FACE.matcher(spannable);
		while (matcher.find()) {
			addSpan(context, spannable, matcher.group(), matcher.start(), matcher.end(), width, height);
		}
		return spannable;
	}

	private static void addSpan(Context context, Spannable spannable, String code, int start, int end, int width,
			int height) {
		Drawable drawable = ParseEmojiMsgUtil.drawable(context, code, width, height);
		if (drawable != null) {
			// The code becomes the span's source, which convertToMsg writes back as text, without
			// brackets for stickers.
			spannable.setSpan(new ImageSpan(drawable, code), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
