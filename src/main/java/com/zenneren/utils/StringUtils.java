/*
 * Static helpers for input checks, count formatting and a collapsible text view. The checks treat
 * null and white-space-only text as empty, and shortCount passes its quotient to trimDecimal.
 * makeTextViewResizable starts a cycle: resize posts a layout check, and appendLink adds a link
 * whose click calls resize again in the opposite mode, so the view switches between cut text and
 * full text.
 */
package com.zenneren.utils;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

/**
 * Text checks and formatting shared by the screens.
 */
public class StringUtils {

    /**
     * Passwords shorter than this are refused.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Null, empty or only white space.
     */
    public static boolean isEmpty(CharSequence s) {
        // Trims before measuring, so "  " counts as empty while " a " does not.
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isInValidEmail(String email) {
        return isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isInValidPassword(String password) {
        // Length is counted without trimming, so six spaces pass; null fails.
        return password == null || password.length() < MIN_PASSWORD_LENGTH;
    }

    /**
     * True for an http(s) address, false for a local file path.
     */
    public static boolean isServerUrl(String s) {
        if (s == null) return false;
        String lower = s.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static String doCapitalFirstLetter(String s) {
        // Blank input comes back unchanged. Only index 0 is upper-cased, so text that starts with
        // a space keeps its first letter lower-case.
        if (isEmpty(s)) return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * 999 stays "999", 1500 gives "1.5K", 2000000 gives "2M".
     */
    public static String shortCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            // Handles 1000 up to 999999; 999999 gives 999.999, which is cut to 999.9, so it shows
            // "999.9K" and never "1000K".
            return trimDecimal(count / 1000.0) + "K";
        }
        return trimDecimal(count / 1000000.0) + "M";
    }

    private static String trimDecimal(double value) {
        // One decimal, cut rather than rounded up, so 1999 shows 1.9K and not 2K.
        double cut = Math.floor(value * 10) / 10;
        if (cut == Math.floor(cut)) {
            return String.valueOf((long) cut);
        }
        return String.valueOf(cut);
    }

    /**
     * With viewMore, text longer than maxLine lines is cut to them and ends in a link named
     * expandText that shows the whole text, which then ends in a "View Less" link back.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText,
                                             final boolean viewMore) {
        resize(tv, tv.getText(), maxLine, expandText, viewMore);
    }

    private static void resize(final TextView tv, final CharSequence fullText, final int maxLine,
                               final String expandText, final boolean viewMore) {
        // The whole text is set first, so the layout read in the posted task measures all of it
        // and not an earlier cut version.
        tv.setText(fullText);
        // The task is posted because getLayout is only ready after the next layout pass; a null
        // layout there leaves the text as set.
        tv.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = tv.getLayout();
                if (viewMore) {
                    // Text that already fits in maxLine lines gets no link, and the movement
                    // method is not set.
                    if (layout == null || maxLine <= 0 || layout.getLineCount() <= maxLine) {
                        return;
                    }
                    // Steps back from the end of the last allowed line by the link's length plus
                    // 4, the length of "... ". For example, line end 120 and a 9-character link
                    // give end 107; the clamp keeps end between 0 and the text length.
                    int end = layout.getLineEnd(maxLine - 1) - expandText.length() - 4;
                    end = Math.max(0, Math.min(end, fullText.length()));
                    SpannableStringBuilder sb = new SpannableStringBuilder(fullText.subSequence(0, end));
                    sb.append("... ");
                    appendLink(sb, expandText, new Runnable() {
                        @Override
                        public void run() {
                            // Both toggles keep fullText and maxLine, but after the first expand
                            // the labels are the fixed "View Less" and "View More", whatever
                            // expandText was.
                            resize(tv, fullText, maxLine, "View Less", false);
                        }
                    });
                    tv.setText(sb, TextView.BufferType.SPANNABLE);
                } else {
                    SpannableStringBuilder sb = new SpannableStringBuilder(fullText);
                    sb.append(" ");
                    appendLink(sb, expandText, new Runnable() {
                        @Override
                        public void run() {
                            resize(tv, fullText, maxLine, "View More", true);
                        }
                    });
                    tv.setText(sb, TextView.BufferType.SPANNABLE);
                }
                // Without LinkMovementMethod the ClickableSpan gets no taps.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    private static void appendLink(SpannableStringBuilder sb, String text, final Runnable onClick) {
        // Start is read before the append, so the span covers exactly the link;
        // EXCLUSIVE_EXCLUSIVE keeps any later text out of it.
        int start = sb.length();
        sb.append(text);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
