package app.vip.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Arrays;

public class TextFilterUtil {

    /**
     * Adds a filter that drops every typed character which is not a letter (Chinese included) or a digit.
     */
    public static void addNoSpecialCharFilter(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Kept chars stay in order, so pasting "a-b c" inserts "abc".
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    // Checks one char at a time, so spaces, punctuation and the surrogate halves
                    // of emoji are dropped.
                    if (Character.isLetterOrDigit(source.charAt(i))) {
                        kept.append(source.charAt(i));
                    }
                }
                // null keeps the input as it is
                return kept.length() == end - start ? null : kept;
            }
        };
        InputFilter[] filters = editText.getFilters();
        // Appends to the filters already set (a length limit, for example) instead of replacing
        // them; this one runs last.
        InputFilter[] added = Arrays.copyOf(filters, filters.length + 1);
        added[filters.length] = filter;
        editText.setFilters(added);
    }
}
