/*
 * Stores a cue time as a non-negative count of tenths of a second, which alone decides equality,
 * ordering and hash code. The add, subtract and scale methods return new values and never change
 * this one. The nested Format prints either "m:ss.t" or, in concise form under a minute, plain
 * seconds. It parses either "minutes:seconds" or plain seconds, and valueOf and toString both go
 * through it.
 */
package com.briroro.jchirp.Model;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

/** Represents a time (e.g., up time, delay time, link time) of a cue.
 * 
 * This cue-time uses an integer number of tenths of seconds, and can range from
 * 0 to 214748364.7 seconds.
 * Cue-times have a valueOf() parser and a toString() pretty-printer.
 */
@SuppressWarnings("serial")
public class CueTime
implements Comparable<CueTime>, Serializable {

    // CONSTANTS
    
	/** Constant representing zero time (no time). */
	public static final CueTime ZERO;
	static {
		ZERO = new CueTime(0);
	}
	
	// number of tenths
    final int tenths;

    // CONSTRUCTORS
    
    CueTime(final int tenths) {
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
    
    // ARITHMETIC

    public CueTime add(final CueTime ct) { return new CueTime(this.tenths + ct.tenths); }

    public CueTime subtract(final CueTime ct) { return new CueTime(this.tenths - ct.tenths); }

    /**
     * Rounds to the nearest tenth: 25 tenths × 1.5 = 37.5, which rounds to 38 tenths (3.8 s).
     */
    public CueTime scale(final float factor) { return new CueTime(Math.round(tenths * factor)); }

    // OBJECT IDENTITY
    
    public int compareTo(final CueTime ct) { return this.tenths - ct.tenths; }
    
    // CONVENIENCE PARSE-CONSTRUCTOR
    
    static CueTime valueOf(final String str) throws ParseException {
        return (CueTime)new CueTime.Format(false).parseObject(str);
    }
    
    // OBJECT EQUALITY
    
    public boolean equals(final Object o) {
        if(!(o instanceof CueTime)) return false;
        return tenths == ((CueTime)o).tenths;
    }

    // OBJECT IDENTITY
    
    public int hashCode() {
        return tenths;
    }
    
    // OBJECT TO-STRING
    
    public String toString(final boolean concise) { return new CueTime.Format(concise).format(this); }
    public String toString() { return toString(true); }
    
    // PARSE/FORMAT
    
    public static class Format extends java.text.Format {

        private final boolean concise;
        public Format(final boolean concise) {
            super(); this.concise = concise;
        }

        private static final NumberFormat
		secFormat = NumberFormat.getNumberInstance();
		static {
			secFormat.setMaximumFractionDigits(1);
		}
        public StringBuffer format(
                final Object obj, final StringBuffer toAppendTo, final FieldPosition pos
                ) {
            // Sets the field position to the span of text this call appends.
            pos.setBeginIndex(toAppendTo.length());
            final CueTime cueTime = (CueTime)obj;
            final int frac = cueTime.tenths%10;
            final int seconds = cueTime.tenths/10;
            final int minutes = seconds/60;
            // The minutes part appears when there is at least a minute or when not concise. 35
            // tenths gives "3.5" concise and "0:03.5" otherwise, and 905 tenths gives "1:30.5".
            if(minutes > 0 || !concise) {
                 toAppendTo.append(minutes);
                 toAppendTo.append(':');
                 // Pads seconds below 10 to two digits after the colon: 605 tenths gives "1:00.5".
                 if(seconds%60 < 10) toAppendTo.append('0');
            }
            secFormat.format(new Double(seconds%60 + frac/10.0), toAppendTo, new FieldPosition(0));
            pos.setEndIndex(toAppendTo.length());
            return toAppendTo;
        }
        public Object parseObject(final String source, final ParsePosition pos) {
            final int origIndex = pos.getIndex();
            long minutes = 0;
            Number val = secFormat.parse(source, pos);
            if(val == null) return null;
            // A colon counts only after a whole-number first value. For "1:30.5", 1 becomes the
            // minutes and 30.5 the seconds.
            if(val instanceof Long && pos.getIndex() < source.length() && source.charAt(pos.getIndex()) == ':') {
                final int colon_pos = pos.getIndex();
                pos.setIndex(colon_pos+1);
                final Number sec = secFormat.parse(source, pos);
                // When nothing valid follows the colon (missing, negative or NaN), the index goes
                // back to the colon and the first value is taken as seconds, so "2:" gives 20
                // tenths.
                if(sec == null || pos.getIndex() <= colon_pos+1 || !(sec.doubleValue() >= 0)) pos.setIndex(colon_pos);
                else { minutes = val.longValue(); val = sec; }
            }
            // Each minute is 600 tenths, so "1:30.5" gives 600 + 305 = 905. Plain "90" gives 900
            // tenths, which prints as "1:30".
            final long tenths = minutes * 600 + Math.round(10 * val.doubleValue());
            // Negative or int-overflowing totals reset the index and return null, which the string
            // parser reports as a ParseException.
            if(tenths < 0 || tenths > Integer.MAX_VALUE) { pos.setIndex(origIndex); return null; }
            else {
            	assert true
            	  && tenths >= 0 && tenths <= Integer.MAX_VALUE;
            	return new CueTime((int)tenths);
            }
        }
        
    };
    
}
