/*
 * Stores a cue number as a non-negative count of tenths, which alone decides equality, ordering
 * and hash code. Printing and parsing both go through the nested Format. It uses the locale's
 * number format, limited to one fraction digit; valueOf parses a whole string and toString prints
 * one.
 */
package com.briroro.jchirp.Model;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

/** Represents a cue number.
 * 
 * This cue-number uses an integer number of tenths of whole-number numbers,
 * and can range from 0 to 214748364.7.
 */
@SuppressWarnings("serial")
public class CueNumber
implements Comparable<CueNumber>, Serializable {

    // number of tenths
    int tenths;

    // CONSTRUCTORS
    
    /** Constructs a cue-number. 
     * 
     * @param tenths cue value in 10ths of a cue unit and 0 or greater
     */
    public CueNumber(final int tenths) {
        assert true
          && tenths >= 0;
        this.tenths = tenths;
        assert isValid();
    }
    
    boolean isValid() {
        assert true
          && tenths >= 0;
        return true;
    }
    
    // CONVENIENCE PARSE-CONSTRUCTOR
    
    static CueNumber valueOf(final String str) throws ParseException {
        return (CueNumber)new CueNumber.Format().parseObject(str);
    }
    
    // OBJECT EQUALITY
    
    public boolean equals(final Object o) {
        if(!(o instanceof CueNumber)) return false;
        return tenths == ((CueNumber)o).tenths;
    }
    
    // OBJECT IDENTITY
    
    public int compareTo(final CueNumber cn) {
        // The sign of the tenths difference gives the order: 2.5 against 1 gives 25 − 10 = 15, so
        // 2.5 sorts after.
        return tenths - cn.tenths;
    }
    public int hashCode() {
        return tenths;
    }

    // OBJECT TO-STRING
    
    public String toString() {
        return new Format().format(this);
    }

    // PARSER
    
    public static class Format extends java.text.Format {
        
        private static final NumberFormat
          tenthFormat = NumberFormat.getNumberInstance();
        static {
            // One fraction digit at most, and whole numbers print with no fraction: 125 tenths
            // prints "12.5" and 120 prints "12".
            tenthFormat.setMaximumFractionDigits(1);
        }
        
        boolean acceptsNull;
        public Format() { this(false); }
        public Format(final boolean acceptsNull) { super(); this.acceptsNull = acceptsNull; }
        
        public StringBuffer format(
                final Object obj, final StringBuffer toAppendTo, final FieldPosition pos
                ) {
            final CueNumber cn = (CueNumber)obj;
            return tenthFormat.format(new Double(cn.tenths/10.0), toAppendTo, pos);
        }
        public Object parseObject(final String source, final ParsePosition pos) {
            final int origIndex = pos.getIndex();
            final Number val = tenthFormat.parse(source, pos);
            if(val == null) return null;
            // Negative numbers are rejected by putting the index back, which
            // java.text.Format.parseObject(String) reports as a ParseException.
            if(val.floatValue() < 0) { pos.setIndex(origIndex); return null; }
            // Rounds to the nearest tenth: "1.26" gives 12.6, which rounds to 13 tenths, printed
            // as 1.3.
            return new CueNumber(Math.round(10 * val.floatValue()));
        }
        public Object parseObject(final String source) throws ParseException {
            // A blank string yields null only when acceptsNull is set; valueOf uses the default
            // false, so blank input fails to parse there.
            if(source.trim().length() == 0 && acceptsNull)
                return null;
            return super.parseObject(source);
        }
        
    };
    
}
