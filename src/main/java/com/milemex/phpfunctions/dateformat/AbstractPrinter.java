package com.milemex.phpfunctions.dateformat;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

import org.joda.time.Chronology;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimePrinter;

/**
 * A Joda printer whose text is what {@link #fromPartial(ReadablePartial, Locale)} returns.
 * <p>
 * An instant prints the fields of its local time in the formatter's zone.
 */
public abstract class AbstractPrinter implements DateTimePrinter {

	/**
	 * Returns the text printed for the fields of the partial.
	 */
	public abstract String fromPartial(ReadablePartial partial, Locale locale);

	/**
	 * The formatter hands over the instant already shifted into its zone, with a UTC chronology,
	 * so the LocalDateTime built from them holds the fields of the local time.
	 */
	public void printTo(StringBuffer buf, long instant, Chronology chrono, int displayOffset,
			DateTimeZone displayZone, Locale locale) {
		buf.append(fromPartial(new LocalDateTime(instant, chrono), locale));
	}

	/**
	 * Writer.write throws on a null string, so fromPartial must not return null.
	 */
	public void printTo(Writer out, long instant, Chronology chrono, int displayOffset,
			DateTimeZone displayZone, Locale locale) throws IOException {
		out.write(fromPartial(new LocalDateTime(instant, chrono), locale));
	}

	/**
	 * A partial is printed as it is, with no zone applied. It must hold every field fromPartial
	 * reads, or get throws IllegalArgumentException.
	 */
	public void printTo(StringBuffer buf, ReadablePartial partial, Locale locale) {
		buf.append(fromPartial(partial, locale));
	}

	public void printTo(Writer out, ReadablePartial partial, Locale locale) throws IOException {
		out.write(fromPartial(partial, locale));
	}
}
