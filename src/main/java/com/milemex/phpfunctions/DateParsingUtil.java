/*
 * Builds Joda-Time formatters for parsing zones, times of day, dates and combined date-times, each
 * made of alternative DateTimeParser branches. The static initializer builds TIMEZONE before the
 * two time formatters because both embed its parser. Small nested parsers handle what the
 * builder's standard elements can't: OneOf and ManyOf consume separators, YearParser reads
 * variable-width years, DayParser reads a day number, and UnixTimestampParser reads "@" seconds.
 * Each nested parser reads from a position, saves fields into the shared DateTimeParserBucket, and
 * returns the new position or a negative value on failure. Every formatter except TIMEZONE keeps
 * the parsed offset in its result.
 */
package com.milemex.phpfunctions;

import com.milemex.phpfunctions.dateformat.LowercaseHalfOfDayPrinter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.joda.time.format.DateTimeParserBucket;

/**
 * Util for parsing dates in various formats.
 * <p>
 * The parsers are exposed as {@link org.joda.time.format.DateTimeFormatter}
 * instances.
 */
public class DateParsingUtil {

  /**
   * Bare dates such as 10/01, 2015-10-1, 31.12.2015, December 31st, 2015 or Apr, each a separate
   * branch; a missing year defaults to the current year, read once when the class loads.
   */
  public static final DateTimeFormatter DATE_FORMATS;
  /**
   * Dates joined with a time or in special notations: log-style stamps with an offset,
   * colon-separated dates, ISO week dates, year plus day-of-year, T-separated forms with or
   * without six fraction digits, and "@" followed by epoch seconds.
   */
  public static final DateTimeFormatter COMPOUND_FORMATS;
  /**
   * Numeric dates: yyyyMMdd, yyyy/MM/dd, yy-MM-dd, and a four-digit year that may carry a sign,
   * followed by -MM-dd.
   */
  public static final DateTimeFormatter ISO_DATE_FORMATS;
  /**
   * An optional UTC or GMT word in either case, followed by a numeric offset in "ZZ" form such as
   * +01:00.
   */
  public static final DateTimeFormatter TIMEZONE;
  /**
   * An hour of one or more digits, then optional minutes, seconds and a fraction of one to six
   * digits, each preceded by an optional '.' or ':'; then an optional space and a half-of-day
   * marker read by LowercaseHalfOfDayPrinter.
   */
  public static final DateTimeFormatter TWELVE_HOUR_TIME;
  /**
   * Either a zone alone, or an optional t/T, two-digit hour and two-digit minute, then optionally
   * seconds followed by either a zone or six fraction digits.
   */
  public static final DateTimeFormatter TWENTY_FOUR_HOUR_TIME;


  static {

    // Recognized timezones.
    TIMEZONE = new DateTimeFormatterBuilder()
      .appendOptional(new OneOf("UTC", "utc", "GMT", "gmt"))
      .append(DateTimeFormat.forPattern("ZZ"))
      .toFormatter();

    // Recognized 12-hour formats.
    TWELVE_HOUR_TIME = new DateTimeFormatterBuilder()
      .appendClockhourOfHalfday(1)
      .appendOptional(
        new DateTimeFormatterBuilder()
          .appendOptional(new OneOf(".", ":"))
          .appendMinuteOfHour(2)
          .appendOptional(
            new DateTimeFormatterBuilder()
              .appendOptional(new OneOf(".", ":"))
              .appendSecondOfMinute(2)
              .appendOptional(
                new DateTimeFormatterBuilder()
                .appendOptional(new OneOf(".", ":"))
                .appendFractionOfSecond(1, 6)
                .toParser())
              .toParser())
          .toParser())
      .appendOptional(DateTimeFormat.forPattern(" ").getParser())
          .append(new LowercaseHalfOfDayPrinter(), new LowercaseHalfOfDayPrinter()).toFormatter()
      .withOffsetParsed();

    // Recognized 24-hour formats.
    TWENTY_FOUR_HOUR_TIME = new DateTimeFormatterBuilder()
      .append(null, new DateTimeParser[]{
        TIMEZONE.getParser(),
        new DateTimeFormatterBuilder().appendOptional(new OneOf("t", "T"))
        .appendHourOfDay(2)
        .appendOptional(new OneOf(".", ":"))
        .appendMinuteOfHour(2)
        .appendOptional(
          new DateTimeFormatterBuilder()
            .appendOptional(new OneOf(".", ":"))
            .appendSecondOfMinute(2)
            .appendOptional(
              new DateTimeFormatterBuilder()
                .append(null, new DateTimeParser[]{
                    TIMEZONE.getParser(),
                    DateTimeFormat.forPattern(".SSSSSS").getParser() 
                  })
                .toParser())
              .toParser())
            .toParser()})
      .toFormatter()
      .withOffsetParsed();


    //  Recognized date formats
    //
    DATE_FORMATS = new DateTimeFormatterBuilder()
      .append(null, new DateTimeParser[]{

        // 10/01[/2015]   - this should set the default year to the current year
        new DateTimeFormatterBuilder()
          .appendMonthOfYear(1)
          .appendLiteral('/')
          .appendDayOfMonth(1)
          .appendOptional(
              new DateTimeFormatterBuilder()
              .appendLiteral('/')
              .append(new YearParser())
              .toParser())
          .toParser(),
        //  2015/10/1 or 2015-10
        DateTimeFormat.forPattern("yyyy/M/d").getParser(),
        DateTimeFormat.forPattern("yyyy-M").getParser(),
        // 2015-10-1
        new DateTimeFormatterBuilder()
          .append(new YearParser())
          .appendLiteral('-')
          .appendMonthOfYear(1)
          .appendLiteral('-')
          .appendDayOfMonth(1)
          .toParser(),
        // 31.12.2015 or 31-12-15
        new DateTimeFormatterBuilder()
          .appendDayOfMonth(1)
          .append(new OneOf("\t", ".", "-"))
          .appendMonthOfYear(1)
          .append(new OneOf("\t", ".", "-"))
          .append(new YearParser(2, 4))
          .toParser(),

        //  31-DECEMBER-2015
        new DateTimeFormatterBuilder()
          .append(new DayParser())
          .append(new ManyOf(" ", "\t", ".", "-"))
          .appendPattern("MMMM")
          .append(new ManyOf(" ", "\t", ".", "-"))
          .append(new YearParser())
          .toParser(),

        //  December-2015
        new DateTimeFormatterBuilder()
          .appendPattern("MMMM")
          .append(new ManyOf(" ", "\t", ".", "-"))
          .append(new YearParser(4, 4))
          .toParser(),

        //  2015-December
        new DateTimeFormatterBuilder()
          .append(new YearParser(4, 4))
          .append(new ManyOf(" ", "\t", ".", "-"))
          .appendPattern("MMMM")
          .toParser(),

        //  December-31 or December-31st or December 31st, 2015
        //
        new DateTimeFormatterBuilder()
          .appendPattern("MMMM")
          .append(new ManyOf(" ", "\t", ".", "-"))
          .appendDayOfMonth(1)
          .append(new ManyOf(",", ".", "s", "t", "n", "d", "r", "h", "\t", " "))
          .appendOptional(new YearParser())
          .toParser(),
        // 31 December
        new DateTimeFormatterBuilder()
          .appendDayOfMonth(1)
          .append(new ManyOf(" ", "\t", ".", "-"))
          .appendPattern("MMMM")
          .toParser(),
        // Jan-01-2015
        new DateTimeFormatterBuilder()
          .appendPattern("MMM")
          .appendLiteral('-')
          .appendDayOfMonth(2)
          .appendLiteral('-')
          .append(new YearParser())
          .toParser(),
        // 2015-Dec-01
        new DateTimeFormatterBuilder()
          .append(new YearParser())
          .appendLiteral('-')
          .appendPattern("MMM")
          .appendLiteral('-')
          .appendDayOfMonth(2)
          .toParser(),

        //  2015
        DateTimeFormat.forPattern("yyyy").getParser(),
        //  Apr
        DateTimeFormat.forPattern("MMM").getParser()})
      .toFormatter()
      .withDefaultYear(Calendar.getInstance().get(Calendar.YEAR))
      .withOffsetParsed();

    // Known ISO date formats.
    ISO_DATE_FORMATS = new DateTimeFormatterBuilder()
      .append(null, new DateTimeParser[]{
        DateTimeFormat.forPattern("yyyyMMdd").getParser(), 
        DateTimeFormat.forPattern("yyyy/MM/dd").getParser(), 
        DateTimeFormat.forPattern("yy-MM-dd").getParser(), 
        new DateTimeFormatterBuilder()
        .append(new YearParser(4, 4, true))
        .append(DateTimeFormat.forPattern("-MM-dd"))
        .toParser()})
      .toFormatter()
      .withOffsetParsed();

    // Compound dates.
    COMPOUND_FORMATS = new DateTimeFormatterBuilder()
        .append(null, new DateTimeParser[]{
    // 10/Oct/2000:13:55:36 -0700
            DateTimeFormat.forPattern("dd/MMM/yyyy:HH:mm:ss ZZ").getParser(),
    // 2000:10:10 00:00:00
            DateTimeFormat.forPattern("yyyy:MM:dd HH:mm:ss").getParser(),
    // 2009-W01 or 2009-W01-1
            new DateTimeFormatterBuilder()
                    .appendYear(4, 4)
                    .appendOptional(new OneOf("-"))
                    .appendLiteral('W')
                    .appendWeekOfWeekyear(2)
                    .appendOptional(
                            new DateTimeFormatterBuilder()
                                    .appendOptional(new OneOf("-"))
                                    .appendDayOfWeek(1)
                                    .toParser())
                    .toParser(),
    // 1997-07-16 19:20:30
            DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").getParser(),
    // 1997007
            new DateTimeFormatterBuilder()
                    .appendYear(4, 4)
                    .appendOptional(new OneOf("."))
                    .appendDayOfYear(3)
                    .toParser(),
    // yyyy-MM-ddTHH:mm:ss.mmm-offset
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZZ").getParser(),
    // yyyy-MM-ddTHH:mm:ss.mmm
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS").getParser(),
    // @1411522205
            new DateTimeFormatterBuilder()
              .appendLiteral('@')
              .append(new UnixTimestampParser())
              .toParser(),
            //  19970716T19:20:30, 19970716t192030 or 1997-07-16T19:20:30
            DateTimeFormat.forPattern("yyyyMMdd'T'HH:mm:ss").getParser(),
            DateTimeFormat.forPattern("yyyyMMdd't'HHmmss").getParser(),
            DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").getParser()})
        .toFormatter()
        .withOffsetParsed();
  }

  /**
   * Matches one of a set of strings, in order of length.
   */
  public static class OneOf implements DateTimeParser {

    /**
     * Sorted shortest first; OneOf picks the longest match whatever the order, but ManyOf tries
     * them in this order within each pass.
     */
    protected final String[] strings;
    /**
     * Length of the longest candidate, reported to Joda as the estimated parsed length.
     */
    protected final int maxLength;

    public OneOf(String... strings) {
      // strings must be assigned before expectedMaxLength runs, because that method reads
      // this.strings.
      this.strings = order(strings);
      this.maxLength = expectedMaxLength();
    }

    public int estimateParsedLength() {
      return this.maxLength;
    }

    public int parseInto(DateTimeParserBucket bucket, String text, int position) {

      // Everything from the current position onward, so startsWith tests each candidate against
      // the text at that position.
      String next = text.substring(position);
      int longest = 0;

      for (String str : strings) {
        if (next.startsWith(str) && str.length() > longest) {
          longest = str.length();
        }
      }

      // When no candidate matches, longest stays 0 and the position comes back unchanged, so this
      // parser consumes nothing but never fails; for example, "UTC+01:00" at position 0 returns 3.
      return position + longest;
    }

    protected String[] order(String[] strings) {
      List<String> list = Arrays.asList(strings);
      // Collections.sort is stable, so strings of equal length keep the order the caller gave.
      Collections.sort(list, new Comparator<String>() {
        @Override 
        public int compare(String t, String t1) { 
          // Lengths are non-negative, so their difference cannot overflow.
          return t.length() - t1.length(); 
        }
      });

      return list.toArray(new String[list.size()]);
    }

    /**
     * Scans this.strings, so the constructor must call it after order has assigned that field.
     */
    protected int expectedMaxLength() {
      int maxLength = 0;
      for (String str : strings) {
        if (str.length() > maxLength) {
          maxLength = str.length();
        }
      }

      return maxLength;
    }
  }

  /**
   * Matches zero or more instances of one of the given set of strings, in
   * order of length.
   */
  public static class ManyOf extends OneOf {

    public ManyOf(String... strings) {
      super(strings);
    }

    @Override
    public int parseInto(DateTimeParserBucket bucket, String text, int position) {

      // Remaining text, shortened in step with position as candidates are consumed.
      String next = text.substring(position);
      boolean matched;

      // Repeats full passes until a whole pass matches nothing. Within one pass, each candidate is
      // tested against the remainder left by earlier matches, so one pass can consume several
      // pieces.
      do {
        matched = false;
        for (String str : strings) {
          // Trace for "st, 2015" with the December-day set: pass one takes "s" then "t", pass two
          // takes "," then " ", and pass three matches nothing, leaving the position 4 further on
          // at "2015".
          if (next.startsWith(str)) {
            matched = true;
            next = next.substring(str.length());
            position += str.length();
          }
        }
      }
      while (matched);

      // With no matches this is the starting position, so zero repetitions are accepted and this
      // parser never fails either.
      return position;
    }
  }

  /**
   * Parses years with a configurable number of digits. Years with fewer
   * than four digits are mapped into the 1900s or 2000s using the pivot year.
   */
  public static class YearParser implements DateTimeParser {
    /**
     * Fewest digits accepted, not counting a sign.
     */
    private final int minLength;
    /**
     * Most digits accepted; the regex match stops here, so with 4, "201512" reads only "2015" and
     * leaves "12" for the next element.
     */
    private final int maxLength;
    /**
     * When true, one leading '+' or '-' may precede the digits.
     */
    private final boolean allowLeadingSign;

    /**
     * Default: one to four unsigned digits.
     */
    public YearParser() {
      this(1, 4, false);
    }

    public YearParser(int minLength, int maxLength) {
      this(minLength, maxLength, false);
    }

    public YearParser(int minLength, int maxLength, boolean allowLeadingSign) {
      this.minLength = minLength;
      this.maxLength = maxLength;
      this.allowLeadingSign = allowLeadingSign;
    }

    public int estimateParsedLength() {
      return this.maxLength;
    }

    public int parseInto(DateTimeParserBucket bucket, String text, int position) {

      String next = text.substring(position);
      String number = getFirstNumber(next);
      // No digits at the position, or fewer than minLength: the negative result tells Joda this
      // branch failed.
      if (number == null) {
        return -1;
      }

      // A leading sign doesn't count towards the number of digits.
      int digits = number.replaceFirst("^[-+]", "").length();
      if (digits < this.minLength || digits > this.maxLength) {
        return -1;
      }

      // Integer.valueOf accepts the leading sign, so "+2015" gives 2015 and "-2015" gives -2015.
      Integer year = Integer.valueOf(number);
      // Four or more digits are stored as written, so "0015" becomes year 15 rather than a pivoted
      // year.
      if (digits >= 4) {
        bucket.saveField(DateTimeFieldType.year(), year);
      }
      else {

        // Short years up to the pivot fall into the 2000s, the rest into the 1900s.
        int pivot = (bucket.getPivotYear() == null ? 69 : bucket.getPivotYear()) % 100;

        // With the default pivot of 69, "15" becomes 2015 and "70" becomes 1970; with a bucket
        // pivot year of 2030, the pivot is 30, so "31" becomes 1931.
        if (year >= 0 && year <= pivot) {
          bucket.saveField(DateTimeFieldType.year(), 2000 + year);
        }
        else {
          bucket.saveField(DateTimeFieldType.year(), 1900 + year);
        }
      }

      // Advances past the whole match, sign included.
      return position + number.length();
    }

    protected String getFirstNumber(String text) {

      // Anchored at the start of the remaining text and rebuilt on each call from the configured
      // widths; with defaults the pattern is ^\d{1,4}.
      Pattern p = Pattern.compile(String.format("^%s\\d{%s,%s}",
        this.allowLeadingSign ? "[-+]?" : "",
        this.minLength,
        this.maxLength
      ));
      Matcher m = p.matcher(text);

      if (m.find()) {
        return m.group();
      }

      return null;
    }
  }

  /**
   * Parses a one- or two-digit day of month.
   */
  public static class DayParser implements DateTimeParser {

    public DayParser() {

    }

    /**
     * At most two digits are read.
     */
    public int estimateParsedLength() {
      return 2;
    }

    public int parseInto(DateTimeParserBucket bucket, String text, int position) {

      String next = text.substring(position);
      String number = getFirstNumber(next);
      if (number == null) {
        return -1;
      }

      // The regex limits the value to 0 through 99, so only the upper bound below can reject it.
      Integer day = Integer.valueOf(number);
      if (day < 0 || day > 31) {
        return -1;
      }

      // Saved as the day of month; a month element may come before or after this one in the same
      // branch.
      bucket.saveField(DateTimeFieldType.dayOfMonth(), day);
      return position + number.length();
    }

    protected String getFirstNumber(String text) {

      Pattern p = Pattern.compile("^\\d{1,2}");
      Matcher m = p.matcher(text);
      if (m.find()) {
        return m.group();
      }

      return null;
    }
  }

  /**
   * Parses a unix timestamp in seconds.
   */
  public static class UnixTimestampParser implements DateTimeParser {

    public UnixTimestampParser() {}

    public int estimateParsedLength() {
      // Matches the 20-digit limit of the regex below.
      return 20;
    }

    public int parseInto(DateTimeParserBucket bucket, String text, int position) {


      String next = text.substring(position);
      // An optional minus, then up to 20 digits, read greedily from the current position.
      Pattern p = Pattern.compile("^-?\\d{1,20}");
      Matcher m = p.matcher(next);
      if (!m.find()) {
        // ~position is the Joda convention for a failure at this position.
        return ~position;
      }
      String timestampStr = m.group();
      if (timestampStr == null || timestampStr.trim().isEmpty()) {
        return ~position;
      }

      long millis;
      try {
        // Seconds are scaled to milliseconds. For example, 90 becomes 90000 ms, which is 00:01:30
        // UTC on the epoch day. Seconds whose milliseconds don't fit in a long are refused.
        millis = Math.multiplyExact(Long.parseLong(timestampStr),
          DateTimeConstants.MILLIS_PER_SECOND);
      }
      catch (ArithmeticException | NumberFormatException e) {
        return ~position;
      }
      // The instant is split into UTC calendar fields, so the saved values are UTC wall-clock
      // values.
      DateTime date = new DateTime(millis, DateTimeZone.UTC);
      // Setting the bucket zone to UTC makes Joda rebuild the same instant from these fields
      // whatever default zone the formatter has.
      bucket.setZone(DateTimeZone.UTC);
      // All seven fields, from year down to millisecond, are saved, so the rebuilt instant matches
      // exactly; the millisecond is always 0 because the input is whole seconds.
      bucket.saveField(DateTimeFieldType.year(), date.getYear());
      bucket.saveField(DateTimeFieldType.monthOfYear(), date.getMonthOfYear());
      bucket.saveField(DateTimeFieldType.dayOfMonth(), date.getDayOfMonth());
      bucket.saveField(DateTimeFieldType.hourOfDay(), date.getHourOfDay());
      bucket.saveField(DateTimeFieldType.minuteOfHour(), date.getMinuteOfHour());
      bucket.saveField(DateTimeFieldType.secondOfMinute(), date.getSecondOfMinute());
      bucket.saveField(DateTimeFieldType.millisOfSecond(), date.getMillisOfSecond());

      // Advances past the digits and any minus; the "@" before them is consumed by the literal in
      // COMPOUND_FORMATS.
      return position + timestampStr.length();
    }
  }
}
