package com.milemex.phpfunctions.dateformat;

import java.util.Locale;

import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeFieldType;
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimeParser;
import org.joda.time.format.DateTimeParserBucket;

/**
 * A PHP 'a' format printer, "am" or "pm". As a parser it reads "am" or "pm" in any case.
 */
public class LowercaseHalfOfDayPrinter extends AbstractPrinter implements DateTimeParser {

	@Override
	public String fromPartial(ReadablePartial partial, Locale locale) {
		// The half day is AM for hours 0 to 11 and PM for 12 to 23.
		return partial.get(DateTimeFieldType.halfdayOfDay()) == DateTimeConstants.AM ? "am" : "pm";
	}

	public int estimatePrintedLength() {
		return 2;
	}

	public int estimateParsedLength() {
		return 2;
	}

	public int parseInto(DateTimeParserBucket bucket, String text, int position) {
		// regionMatches returns false when fewer than two characters remain, so short text fails
		// instead of throwing.
		boolean am = text.regionMatches(true, position, "am", 0, 2);
		if (!am && !text.regionMatches(true, position, "pm", 0, 2)) {
			// Joda parsers fail with the complement of the failing position.
			return ~position;
		}
		// Only the half day is saved; the hour within it comes from other parsers.
		bucket.saveField(DateTimeFieldType.halfdayOfDay(),
				am ? DateTimeConstants.AM : DateTimeConstants.PM);
		return position + 2;
	}
}
