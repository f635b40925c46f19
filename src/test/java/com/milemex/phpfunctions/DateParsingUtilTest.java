/*
 * Checks each public formatter of DateParsingUtil against sample PHP-style date strings, then the
 * behaviour they share: two-digit year pivoting, runs of separators, optional parts, Unix
 * timestamps and refusal of bad text. Tests that change the JVM default zone restore it in a
 * finally block, since that zone is global.
 */
package com.milemex.phpfunctions;

import static com.milemex.phpfunctions.DateParsingUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.junit.Test;

/**
 * Tests of the formatters of DateParsingUtil and of the parsers they are built from.
 */
public class DateParsingUtilTest {

  @Test
  public void dateFormatsParseDates() {
    // The text is read month first, so 10/01 is 1 October; with no offset, the result is in the
    // default zone.
    assertEquals(new DateTime(2015, 10, 1, 0, 0), DATE_FORMATS.parseDateTime("10/01/2015"));
    // A missing year is expected to be the current one, so the expected value reads the year from
    // the calendar.
    int year = Calendar.getInstance().get(Calendar.YEAR);
    assertEquals(new DateTime(year, 10, 1, 0, 0), DATE_FORMATS.parseDateTime("10/01"));
  }

  @Test
  public void compoundFormatsParseCompoundDates() {
    // DateTime equality also compares zones, so the -0700 offset must survive the parse.
    assertEquals(new DateTime(2000, 10, 10, 13, 55, 36, DateTimeZone.forOffsetHours(-7)),
      COMPOUND_FORMATS.parseDateTime("10/Oct/2000:13:55:36 -0700"));
    // Monday of ISO week 1 of 2009 is 29 December 2008, because 1 January 2009 is a Thursday.
    assertEquals(new DateTime(2008, 12, 29, 0, 0), COMPOUND_FORMATS.parseDateTime("2009-W01-1"));
  }

  @Test
  public void isoDateFormatsParseIsoDates() {
    assertEquals(new DateTime(2015, 10, 1, 0, 0), ISO_DATE_FORMATS.parseDateTime("20151001"));
  }

  @Test
  public void timezoneParsesOffsets() {
    // Text with no date falls back to 1970-01-01 at midnight, and the gmt prefix matches in lower
    // case.
    assertEquals(new DateTime(1970, 1, 1, 0, 0, DateTimeZone.forOffsetHoursMinutes(-5, -30)),
      TIMEZONE.withOffsetParsed().parseDateTime("gmt-0530"));
  }

  @Test
  public void twelveHourTimeParsesHalfDays() {
    // The fraction .81 becomes 810 ms, and pm adds twelve hours to the 4.
    assertEquals(new LocalTime(16, 8, 37, 810), TWELVE_HOUR_TIME.parseLocalTime("4:08:37.81 pm"));
    // Hour 12 of the am half is midnight; the next case needs no space and takes PM in upper case.
    assertEquals(new LocalTime(0, 0), TWELVE_HOUR_TIME.parseLocalTime("12am"));
    assertEquals(new LocalTime(22, 0), TWELVE_HOUR_TIME.parseLocalTime("10 PM"));
  }

  @Test
  public void twentyFourHourTimeParsesTimes() {
    assertEquals(new DateTime(1970, 1, 1, 4, 8, 37, DateTimeZone.forOffsetHours(2)),
      TWENTY_FOUR_HOUR_TIME.parseDateTime("04:08:37+02:00"));
    assertEquals(new LocalTime(23, 15), TWENTY_FOUR_HOUR_TIME.parseLocalTime("T23:15"));
  }

  @Test
  public void yearParserPivotsShortYearsAndKeepsFourDigits() {
    // Two-digit years pivot, so 15 gives 2015 but 70 gives 1970; four digits, even 0015, stay as
    // written.
    assertEquals(new LocalDate(2015, 12, 31), DATE_FORMATS.parseLocalDate("31.12.15"));
    assertEquals(new LocalDate(1970, 12, 31), DATE_FORMATS.parseLocalDate("31.12.70"));
    assertEquals(new LocalDate(15, 10, 1), DATE_FORMATS.parseLocalDate("0015-10-1"));
    assertEquals(new LocalDate(-2015, 10, 1), ISO_DATE_FORMATS.parseLocalDate("-2015-10-01"));
  }

  @Test
  public void manyOfEatsRepeatedSeparatorsAndOneOfMayConsumeNothing() {
    // The ordinal suffix and comma are skipped, and the next case mixes a space, a hyphen and a
    // dot with an upper-case month.
    assertEquals(new LocalDate(2015, 12, 31), DATE_FORMATS.parseLocalDate("December 31st, 2015"));
    assertEquals(new LocalDate(2015, 12, 31), DATE_FORMATS.parseLocalDate("31 -.DECEMBER - 2015"));
    // The text holds only an offset, so the date and time parts consume nothing and leave the
    // epoch midnight.
    assertEquals(new DateTime(1970, 1, 1, 0, 0, DateTimeZone.forOffsetHours(1)),
      TWENTY_FOUR_HOUR_TIME.parseDateTime("+01:00"));
  }

  @Test
  public void unixTimestampIsUtcWhateverTheDefaultZone() {
    DateTimeZone jvmZone = DateTimeZone.getDefault();
    DateTimeZone.setDefault(DateTimeZone.forID("Asia/Tokyo"));
    try {
      // Minus 90 seconds from the epoch is 23:58:30 UTC on the previous day; the Tokyo default
      // shows the zone comes from the parser, not the JVM.
      assertEquals(new DateTime(1969, 12, 31, 23, 58, 30, DateTimeZone.UTC),
        COMPOUND_FORMATS.parseDateTime("@-90"));
    }
    finally {
      DateTimeZone.setDefault(jvmZone);
    }
  }

  @Test
  public void malformedTextIsRefused() {
    // Refused here: empty text, month 13, hour 25, an hour without am or pm, a zone name, a
    // timestamp of that length, and empty text for a bare UnixTimestampParser.
    assertThrows(IllegalArgumentException.class, () -> DATE_FORMATS.parseDateTime(""));
    assertThrows(IllegalArgumentException.class, () -> DATE_FORMATS.parseDateTime("13/01/2015"));
    assertThrows(IllegalArgumentException.class, () -> TWENTY_FOUR_HOUR_TIME.parseDateTime("25:00"));
    assertThrows(IllegalArgumentException.class, () -> TWELVE_HOUR_TIME.parseDateTime("10"));
    assertThrows(IllegalArgumentException.class, () -> TIMEZONE.parseDateTime("UTC"));
    assertThrows(IllegalArgumentException.class,
      () -> COMPOUND_FORMATS.parseDateTime("@99999999999999999"));
    assertThrows(IllegalArgumentException.class,
      () -> new DateTimeFormatterBuilder().append(new UnixTimestampParser()).toFormatter().parseDateTime(""));
  }
}
