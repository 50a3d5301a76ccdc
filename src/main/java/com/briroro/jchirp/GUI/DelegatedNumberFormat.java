/*
 * Wraps another NumberFormat and forwards formatting, parsing, digit limits, grouping and currency
 * to it, so this object behaves as the wrapped format. Equality, hashing and cloning are also
 * based on the wrapped instance.
 */
package com.briroro.jchirp.GUI;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Currency;

/**
 * NumberFormat Decorator.
 */
public class DelegatedNumberFormat extends NumberFormat {

	/**
	 * @param delegate the NumberFormat instance to which to delegate implementation calls
	 */
	DelegatedNumberFormat(NumberFormat delegate) {
		this.delegate = delegate;
	}

	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
		return delegate.format(number, toAppendTo, pos);
	}

	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
		return delegate.format(number, toAppendTo, pos);
	}

	public Number parse(String source, ParsePosition parsePosition) {
		return this.delegate.parse(source, parsePosition);
	}

	/**
	 * Routed through this object's own parse(String, ParsePosition), so a subclass that overrides
	 * the two-argument form also governs this one.
	 */
	public Number parse(String source) throws ParseException {
		ParsePosition pp = new ParsePosition(0);
		Number n = parse(source, pp);
		if (n == null) {
			// The error index is the one the delegate recorded; a ParsePosition's error index
			// stays -1 if none was set.
			throw new ParseException("parse error", pp.getErrorIndex());
		}
		return n;
	}

	public Currency getCurrency() {
		return delegate.getCurrency();
	}

	public int getMaximumFractionDigits() {
		return delegate.getMaximumFractionDigits();
	}

	public int getMaximumIntegerDigits() {
		return delegate.getMaximumIntegerDigits();
	}

	public int getMinimumFractionDigits() {
		return delegate.getMinimumFractionDigits();
	}

	public int getMinimumIntegerDigits() {
		return delegate.getMinimumIntegerDigits();
	}

	/**
	 * Agrees with equals: two wrappers around equal delegates are equal and give the same hash.
	 */
	public int hashCode() {
		return this.delegate.hashCode();
	}

	public boolean isGroupingUsed() {
		return delegate.isGroupingUsed();
	}

	public boolean isParseIntegerOnly() {
		return delegate.isParseIntegerOnly();
	}

	public void setCurrency(Currency currency) {
		delegate.setCurrency(currency);
	}

	public void setGroupingUsed(boolean group) {
		delegate.setGroupingUsed(group);
	}

	public void setMaximumFractionDigits(int maxfrac) {
		delegate.setMaximumFractionDigits(maxfrac);
	}

	public void setMinimumFractionDigits(int minfrac) {
		delegate.setMinimumFractionDigits(minfrac);
	}

	public void setMaximumIntegerDigits(int maxint) {
		delegate.setMaximumIntegerDigits(maxint);
	}

	public void setMinimumIntegerDigits(int minint) {
		delegate.setMinimumIntegerDigits(minint);
	}

	public void setParseIntegerOnly(boolean val) {
		delegate.setParseIntegerOnly(val);
	}

	public Object clone() {
		// super.clone gives a shallow copy, so the delegate is cloned too; without it, changing a
		// setting on the clone would change the original.
		DelegatedNumberFormat dnf = (DelegatedNumberFormat) super.clone();
		dnf.delegate = (NumberFormat) dnf.delegate.clone();
		return dnf;
	}

	public boolean equals(Object obj) {
		return obj instanceof DelegatedNumberFormat && this.delegate.equals(((DelegatedNumberFormat) obj).delegate);
	}

	/**
	 * Not final because clone must replace it with a copy.
	 */
	NumberFormat delegate;
}
