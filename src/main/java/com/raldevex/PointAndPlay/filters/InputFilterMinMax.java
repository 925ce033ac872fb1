package com.raldevex.PointAndPlay.filters;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only if the whole resulting text parses as a number between the two bounds. The
 * bounds are inclusive and may be given in either order.
 */
public class InputFilterMinMax implements InputFilter {

    private final double min;
    private final double max;

    public InputFilterMinMax(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        CharSequence before = dest.subSequence(0, dstart);
        // Part of the destination that the edit replaces; returned to keep it when the result is rejected
        CharSequence replaced = dest.subSequence(dstart, dend);
        CharSequence after = dest.subSequence(dend, dest.length());
        // The text is checked as it would read after the edit. Text that is left empty or holds
        // only "-" fails to parse, so that edit is undone. A decimal comma is let through for the
        // field's watcher to turn into a dot.
        try {
            double input = Double.parseDouble((before.toString() + source.toString() + after.toString()).replace(',', '.'));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) { }
        return replaced;
    }

    private boolean isInRange(double bound1, double bound2, double value) {
        return bound2 > bound1 ? value >= bound1 && value <= bound2 : value >= bound2 && value <= bound1;
    }
}
