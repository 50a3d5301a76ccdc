/*
 * Formats a List as comma-separated items and condenses runs of consecutive values into
 * "first-last" ranges, where consecutive means equal to itemAfter of the previous value. It also
 * parses such text back into a list, expanding each range by calling itemAfter repeatedly. The
 * wrapped itemFormat writes and reads each single item. Subclasses supply itemAfter; with the
 * default null successor, formatting writes no ranges and parsing stops at any '-'.
 */
package com.briroro.jchirp.swing;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class ListFormat extends Format {
    /**
     * Used in both directions: to write each item and to read each item back.
     */
    Format itemFormat;

    public ListFormat(Format itemFormat) {
        super();
        this.itemFormat = itemFormat;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo,
                               FieldPosition pos) {
        // Copying keeps the caller's list unsorted; obj must be a List or the cast throws
        // ClassCastException.
        List values = new ArrayList((List)obj);
        boolean sorted = true;
        try {
            Collections.sort(values);
        } catch (ClassCastException ex) {
            // With mixed, non-comparable items the original order is kept, and every item goes
            // through the first branch below, so no ranges are formed.
            sorted = false;
        }

        // consecutive values (per itemAfter) are condensed into "first-last" ranges
        Object lastValue = null;
        boolean inRange = false;
        boolean needComma = false;
        for (Object value : values) {
            assert value != null;
            // For [1, 2, 3, 5] with a successor of n+1: "1" is written, 2 and 3 open and extend a
            // range, and 5 closes it with "-3" before ", 5", giving "1-3, 5".
            if (!sorted || lastValue == null ||
                (!value.equals(itemAfter(lastValue)))) {
                if (inRange) {
                    toAppendTo.append('-');
                    itemFormat.format(lastValue, toAppendTo,
                                      new FieldPosition(0));
                    inRange = false;
                    needComma = true;
                }
                if (needComma) {
                    toAppendTo.append(", ");
                }
                itemFormat.format(value, toAppendTo, new FieldPosition(0));
                needComma = true;
            } else {
                if (!inRange) {
                    inRange = true;
                }
            }
            // Updated on every item, so when a range closes, lastValue is its last consecutive
            // member.
            lastValue = value;
        }
        // Closes a range that runs to the end of the list.
        if (inRange) {
            toAppendTo.append('-');
            itemFormat.format(lastValue, toAppendTo, new FieldPosition(0));
        }
        return toAppendTo;
    }

    private void eatSpace(String source, ParsePosition pos) {
        // Skips only plain spaces; tabs and other whitespace stop it.
        while ((pos.getIndex() < source.length()) && (' ' == source.charAt(pos.getIndex()))) {
            pos.setIndex(1 + pos.getIndex());
        }
    }

    public Object parseObject(String source, ParsePosition pos) {
        List<Object> values = new ArrayList();
        int startIndex = pos.getIndex();
        eatSpace(source, pos);
        Object firstValue = itemFormat.parseObject(source, pos);
        Object lastValue = firstValue;
        if (firstValue == null) {
            // Rewinding to the start marks failure, so Format.parseObject(String) throws
            // ParseException.
            pos.setIndex(startIndex);
            return values;
        }
        values.add(firstValue);
        while (pos.getIndex() < source.length()) {
            int lastIndex = pos.getIndex();
            // Parsing ends at any other character, including a space before a separator, and pos
            // is left on it.
            switch (source.charAt(pos.getIndex())) {
            case '-':
                lastIndex = pos.getIndex();
                if (lastIndex + 1 < source.length() && lastValue != null) {
                    // Stepping past '-' first keeps itemFormat from reading it as a minus sign.
                    pos.setIndex(lastIndex + 1);
                    eatSpace(source, pos);
                    Object nextValue = itemFormat.parseObject(source, pos);
                    if (nextValue == null ||
                        itemAfter(nextValue) == null) {
                        // Rewinding to the '-' leaves the text after it unconsumed.
                        pos.setIndex(lastIndex);
                        return values;
                    }
                    // A descending range such as "5-3" is rejected the same way.
                    if ((lastValue instanceof Comparable) &&
                        ((Comparable)lastValue).compareTo(nextValue) > 0) {
                        pos.setIndex(lastIndex);
                        return values;
                    }
                    // The start is already in the list, so "1-3" adds 2 and then 3.
                    while (lastValue != null && !lastValue.equals(nextValue)) {
                        lastValue = itemAfter(lastValue);
                        if (lastValue != null) {
                            values.add(lastValue);
                        }
                    }
                    continue;
                } else {
                    return values;
                }

            case ',':
                lastIndex = pos.getIndex();
                if (lastIndex + 1 < source.length()) {
                    pos.setIndex(lastIndex + 1);
                    eatSpace(source, pos);
                    Object nextValue = itemFormat.parseObject(source, pos);
                    if (nextValue == null) {
                        pos.setIndex(lastIndex);
                        return values;
                    }
                    values.add(nextValue);
                    lastValue = nextValue;
                    continue;
                } else {
                    return values;
                }

            default:
                return values;
            }
        }
        return values;
    }

    // successor of a value, or null when ranges are not supported
    public Object itemAfter(Object value) {
        return null;
    }

    /**
     * Prints "1-3, 5", then the parsed list [1, 2, 3, 5].
     */
    public static void main(String[] args) throws ParseException {
        Format f = NumberFormat.getIntegerInstance();
        f = new ListFormat(f) {
                public Object itemAfter(Object value) {
                    // The cast holds because the integer NumberFormat parses these inputs as Long.
                    return new Long(((Long)value).longValue() + 1);
                }
            };
        List<Long> list = new ArrayList();
        list.add(new Long(1));
        list.add(new Long(2));
        list.add(new Long(3));
        list.add(new Long(5));
        String s = f.format(list);
        System.out.println(s);
        System.out.println(f.parseObject(s));
    }
}
