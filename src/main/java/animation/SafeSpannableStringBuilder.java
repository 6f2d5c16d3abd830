/*
 * Extends SpannableStringBuilder so that reads outside the text return a blank or copy nothing,
 * instead of throwing.
 */
package animation;

import android.text.SpannableStringBuilder;

public class SafeSpannableStringBuilder extends SpannableStringBuilder {
    public SafeSpannableStringBuilder(CharSequence text) {
        super (text);
    }

    @Override
    public char charAt (int where) {
        // out-of-range indexes yield a blank instead of throwing
        if (where < 0 || where >= length()) {
            return ' ';
        }
        return super.charAt(where);
    }

    @Override
    public void getChars(int start, int end, char[] dest, int destoff) {
        // invalid ranges are ignored instead of throwing
        if (end < start) {
            return;
        }
        int length = this.length();
        // Example: with length 5, getChars(2, 6, ...) copies nothing and leaves dest untouched,
        // rather than copying the valid part.
        if (start > length || end > length || start < 0 || end < 0) {
            return;
        }

        super.getChars(start, end, dest, destoff);
    }
}
