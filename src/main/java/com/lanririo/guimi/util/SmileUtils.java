package com.lanririo.guimi.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.lanririo.guimi.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat emoticons: the "[name]" codes of a text drawn as pictures.
 */
public class SmileUtils {
    private static final String[] CODES = {"[):]", "[:D]", "[;)]", "[:-o]", "[:p]", "[(H)]", "[:@]", "[:s]", "[:$]", "[:(]", "[:'(]", "[<o)]", "[(a)]", "[8o|]"};
    private static final Pattern PATTERN;

    static {
        StringBuilder regex = new StringBuilder();
        for (String code : CODES) {
            regex.append(regex.length() == 0 ? "" : "|").append(Pattern.quote(code));
        }
        PATTERN = Pattern.compile(regex.toString());
    }

    /**
     * The text with each emoticon code shown as its picture, 20dp high.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = new SpannableString(text);
        Matcher matcher = PATTERN.matcher(text);
        while (matcher.find()) {
            spannable.setSpan(new ImageSpan(picture(context, 20)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Redraws the emoticons of spannable at sizeDp; dynamic ones are drawn the same (the pictures
     * have no animation).
     */
    public static void setDynamicSmiledText(Context context, Spannable spannable, boolean dynamic, int sizeDp) {
        for (ImageSpan span : spannable.getSpans(0, spannable.length(), ImageSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new ImageSpan(picture(context, sizeDp)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static Drawable picture(Context context, int sizeDp) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_smiley);
        int size = Tools.dip2px(context, sizeDp);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
