/*
 * An integer number format that accepts only values within the inclusive range from min to max.
 * Parsing is delegated to the locale's integer format, and an out-of-range result is treated as a
 * parse failure.
 */
package com.briroro.jchirp.GUI;

import java.text.NumberFormat;
import java.text.ParsePosition;

/**
    Number format that only accepts a range of integers.
*/
public class MinMaxIntegerFormat extends DelegatedNumberFormat {
    final long min;
    final long max;

    MinMaxIntegerFormat(long min, long max) {
        super(NumberFormat.getIntegerInstance());
        this.min = min;
        this.max = max;
    }


    /**
     * With min 1 and max 99, parsing "150" from index 0 sets the error index to 3, resets the
     * index to 0, and returns null.
     */
    public Number parse(String source, ParsePosition parsePosition) {
        int index = parsePosition.getIndex();
        Number n = super.parse(source, parsePosition);
        if (n != null &&
                (n.longValue() < min ||
                 n.longValue() > max)) {
            // out of range
            parsePosition.setErrorIndex(parsePosition.getIndex());
            // Restoring the start index tells the caller that no text was consumed.
            parsePosition.setIndex(index);
            return null;
        }
        return n;
    }
}

// End of MinMaxIntegerFormat.java
