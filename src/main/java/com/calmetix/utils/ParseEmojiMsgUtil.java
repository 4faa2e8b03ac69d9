package com.calmetix.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji between the edit box and the sent text: an emoji travels as "[emoji_<hex>]" (see
 * EmojiParser) and is shown as the drawable of that name.
 */
public class ParseEmojiMsgUtil {

	/**
	 * Group 1 is the drawable name, e.g. "[emoji_1f600]" gives "emoji_1f600". Only lowercase hex
	 * matches.
	 */
	private static final Pattern EMOJI_CODE = Pattern.compile("\\[(" + EmojiParser.PREFIX + "[0-9a-f]+(?:_[0-9a-f]+)*)\\]");

	/** Size of an emoji image next to text, in dp. */
	private static final float EMOJI_SIZE_DP = 20f;

	/**
	 * The text of an edit box as it is to be sent: every image that carries its code (emoji from
	 * the panel, stickers) is replaced by that code; the rest is the plain text.
	 */
	public static String convertToMsg(CharSequence cs, Context context) {
		// A copy, so cs is not changed. Positions are read for each span after the earlier
		// replacements, so shifted text is handled.
		SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
		for (ImageSpan span : ssb.getSpans(0, ssb.length(), ImageSpan.class)) {
			String source = span.getSource();
			int start = ssb.getSpanStart(span);
			int end = ssb.getSpanEnd(span);
			// A span without a source keeps its text. A span no longer in the text has start -1
			// and is skipped.
			if (source != null && start >= 0) {
				ssb.replace(start, end, source);
			}
		}
		return ssb.toString();
	}

	/**
	 * The text with every emoji code it contains shown as its image.
	 */
	public static SpannableString getExpressionString(Context context, String str) {
		SpannableString spannable = new SpannableString(str);
		int size = emojiSize(context);
		addEmojiSpans(context, spannable, size, size);
		return spannable;
	}

	static void addEmojiSpans(Context context, Spannable spannable, int width, int height) {
		Matcher matcher = EMOJI_CODE.matcher(spannable);
		while (matcher.find()) {
			Drawable drawable = drawable(context, matcher.group(1), width, height);
			if (drawable != null) {
				spannable.setSpan(new ImageSpan(drawable, matcher.group()), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	static int emojiSize(Context context) {
		return dip2px(context, EMOJI_SIZE_DP);
	}

	static int dip2px(Context context, float dp) {
		// Rounds to the nearest pixel: 20 dp at density 1.5 gives (int) 30.5 = 30 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The drawable of this app named name, sized width x height, or null when there is none.
	 */
	static Drawable drawable(Context context, String name, int width, int height) {
		// getIdentifier gives 0 when no drawable has that name, so unknown codes stay as text.
		int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (resId == 0) {
			return null;
		}
		Drawable drawable = context.getResources().getDrawable(resId);
		// ImageSpan sizes the image by these bounds.
		drawable.setBounds(0, 0, width, height);
		return drawable;
	}
}
