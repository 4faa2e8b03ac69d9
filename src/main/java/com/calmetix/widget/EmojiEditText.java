package com.calmetix.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.calmetix.R;
import com.calmetix.utils.EmojiParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * EditText that sets emoji ImageSpans over its text after each change.
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Re-setting the text runs onTextChanged so XML-supplied text gets its emoji spans too.
        this.setText(this.getText());
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    	addEmojis(this.getContext(), this.getText());
    }

    /**
     * Adds emojis to the content of a Spannable
     *
     * @param context The EmojiEditText's context
     * @param text Spannable containing the text you want changed to emojis
     */
    public static void addEmojis(Context context, Spannable text) {
        // Indices here count code points, while setSpan counts chars, so each index is turned
        // into a char offset before a span is set.
        int[] codePointArray = EmojiParser.getInstance(context).toCodePointArray(text.toString());
        for(int i = 0; i < codePointArray.length; i++) {
            List<Integer> combined = new ArrayList<Integer>();

            /*
             * Checks whether two consecutive code points form a single emoji.
             */
            if(i + 1 < codePointArray.length) {
                combined.add(codePointArray[i]);
                combined.add(codePointArray[i + 1]);
                // A two-code-point match is tried before a single one, so a pair mapped to one
                // emoji wins over its parts.
                if(EmojiParser.getInstance(context).convertMap.containsKey(combined)) {
                    String emojiString = EmojiParser.getInstance(context).convertMap.get(combined);
                    if(emojiString != null) {
                        try {
                            // Drawable ids are found by reflection on the name "emoji_" plus the
                            // mapped string; a missing drawable throws and is only printed,
                            // leaving that text without a span.
                            Field field = R.drawable.class.getDeclaredField("emoji_" + emojiString);
                            int resId = Integer.parseInt(field.get(null).toString());

                            ImageSpan imageSpan = new ImageSpan(context, resId);
                            // The span covers the chars of both code points of a
                            // two-code-point match.
                            int start = Character.offsetByCodePoints(text, 0, i);
                            int end = Character.offsetByCodePoints(text, start, 2);
                            text.setSpan(imageSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    /*
                     * Incrementing here will ensure that the two code points we just converted are not included in the next
                     * possible combination.
                     */
                    i++;
                    continue;
                }
            }

            /*
             * If the two points did not yield any results, we try them as individual code points.
             */
            combined.clear();
            combined.add(codePointArray[i]);
            if(EmojiParser.getInstance(context).convertMap.containsKey(combined)) {
                String emojiString = EmojiParser.getInstance(context).convertMap.get(combined);
                if(emojiString != null) {
                    try {
                        Field field = R.drawable.class.getDeclaredField("emoji_" + emojiString);
                        int resId = Integer.parseInt(field.get(null).toString());

                        ImageSpan imageSpan = new ImageSpan(context, resId);
                        int start = Character.offsetByCodePoints(text, 0, i);
                        int codePoint = Character.codePointAt(text, start);
                        int charCount = Character.charCount(codePoint);
                        text.setSpan(imageSpan, start, start + charCount, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
