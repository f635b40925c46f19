/*
 * Prints a date's day of week as a number: Monday 1 to Sunday 7 by default, or with Sunday as 0
 * when iso is false.
 */
package com.milemex.phpfunctions.dateformat;

import java.util.Locale;

import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeFieldType;
import org.joda.time.ReadablePartial;

public class DayOfWeekPrinterParser extends AbstractPrinterParser {
	private final boolean iso;
	
	
	/**
	 * Defaults to ISO numbering.
	 */
	public DayOfWeekPrinterParser() {
		this(true);
	}
	
	public DayOfWeekPrinterParser(boolean iso) {
		this.iso = iso;
	}
	
	
	@Override
	public String fromPartial(ReadablePartial partial, Locale locale) {
		int dayOfWeek = partial.get(DateTimeFieldType.dayOfWeek());
		// Non-ISO numbering runs from 0 (Sunday) to 6 (Saturday)
		if (!iso) {
			if (dayOfWeek == DateTimeConstants.SUNDAY) {
				return "0";
			} else {
				return dayOfWeek + "";
			}
		}
		return dayOfWeek + "";
	}


	@Override
	public int estimatePrintedLength() {
		// Each printed value is one digit, from 0 to 7.
		return 2;
	}
}
