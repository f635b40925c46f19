/*
 * Checks the PHP date() printers on a Sunday, a Saturday and two times of day. Also checks that an
 * instant is printed in its own zone, not the JVM default.
 */
package com.milemex.phpfunctions.dateformat;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimePrinter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.junit.Test;

/**
 * Tests of the printers of PHP's date() letters.
 */
public class PrintersTest {
	/**
	 * 4 October 2015 is a Sunday, the day where N and w differ: 7 against 0.
	 */
	private static final LocalDate SUNDAY = new LocalDate(2015, 10, 4);

	/**
	 * Wraps one printer in a formatter; printing a partial reaches the printer's ReadablePartial
	 * overload.
	 */
	private static String print(DateTimePrinter printer, ReadablePartial partial) {
		return new DateTimeFormatterBuilder().append(printer).toFormatter().print(partial);
	}

	@Test
	public void dayOfWeekPrinterPrintsNAndW() {
		assertEquals("7", print(new DayOfWeekPrinter(), SUNDAY));
		assertEquals("0", print(new DayOfWeekPrinter(false), SUNDAY));
		// Saturday gives 6, so w runs from Sunday as 0 to Saturday as 6.
		assertEquals("6", print(new DayOfWeekPrinter(false), SUNDAY.minusDays(1)));
	}

	@Test
	public void dayOfWeekPrinterParserPrintsNAndW() {
		assertEquals("7", print(new DayOfWeekPrinterParser(), SUNDAY));
		assertEquals("0", print(new DayOfWeekPrinterParser(false), SUNDAY));
		assertEquals("6", print(new DayOfWeekPrinterParser(false), SUNDAY.minusDays(1)));
	}

	@Test
	public void lowercaseHalfOfDayPrinterPrintsA() {
		assertEquals("am", print(new LowercaseHalfOfDayPrinter(), new LocalTime(9, 0)));
		assertEquals("pm", print(new LowercaseHalfOfDayPrinter(), new LocalTime(22, 0)));
	}

	@Test
	public void instantPrintsInItsOwnZone() {
		DateTimeZone jvmZone = DateTimeZone.getDefault();
		// There it is already Monday morning.
		DateTimeZone.setDefault(DateTimeZone.forOffsetHours(14));
		try {
			// 23:30 at +05 is 18:30 UTC, which is 08:30 on Monday at +14, so "7 0 pm" shows the
			// fields come from the DateTime's own zone.
			DateTime sundayNight = new DateTime(2015, 10, 4, 23, 30, DateTimeZone.forOffsetHours(5));
			// The cast picks the printer overload of append, as the class is also a
			// DateTimeParser.
			assertEquals("7 0 pm", new DateTimeFormatterBuilder()
				.append(new DayOfWeekPrinter()).appendLiteral(' ')
				.append(new DayOfWeekPrinterParser(false)).appendLiteral(' ')
				.append((DateTimePrinter) new LowercaseHalfOfDayPrinter())
				.toFormatter().print(sundayNight));
		}
		finally {
			// Restores the global default so that later tests see the JVM's own zone.
			DateTimeZone.setDefault(jvmZone);
		}
	}
}
