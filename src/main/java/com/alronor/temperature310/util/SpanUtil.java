/*
 * Builds a SpannableString in one chain: create wraps the text, append records the range of a
 * substring, and each style setter adds a span over that range until the next append; into hands
 * the result to a TextView.
 */
package com.alronor.temperature310.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * Styles parts of a text: append selects where a part stands in the text, and the setters that
 * follow style that part.
 */
public class SpanUtil {

    private SpannableString text;
    private int start;
    private int end;

    private SpanUtil(String text) {
        this.text = new SpannableString(text);
    }

    public static SpanUtil create(String text) {
        return new SpanUtil(text);
    }

    public SpanUtil append(String part) {
        // indexOf finds only the first match, so a repeated part always selects its first place:
        // in "ab ab", "ab" gives 0 to 2.
        start = text.toString().indexOf(part);
        end = start + part.length();
        return this;
    }

    public SpanUtil setTextStyle(Typeface typeface) {
        text.setSpan(new StyleSpan(typeface.getStyle()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanUtil setTextColor(int color) {
        text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public void into(TextView textView) {
        textView.setText(text);
    }
}
