/*
 * Parses each command-line argument with each of DateParsingUtil's six formatters in turn, and
 * prints either the DateTime that formatter gives or its parse error message. The result of the
 * earliest formatter that succeeds is then printed once more, through a formatter built from the
 * PHP day-of-week and half-of-day printers.
 */
import com.milemex.phpfunctions.DateParsingUtil;
import com.milemex.phpfunctions.dateformat.DayOfWeekPrinter;
import com.milemex.phpfunctions.dateformat.LowercaseHalfOfDayPrinter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

/**
 * Prints what each formatter of DateParsingUtil makes of each argument, then PHP's N, w and a of
 * the first date that parses.
 */
public class PhpDates {

  public static void main(String[] args) {
    String[] names = {"DATE_FORMATS", "COMPOUND_FORMATS", "ISO_DATE_FORMATS", "TIMEZONE",
      "TWELVE_HOUR_TIME", "TWENTY_FOUR_HOUR_TIME"};
    DateTimeFormatter[] formatters = {DateParsingUtil.DATE_FORMATS,
      DateParsingUtil.COMPOUND_FORMATS, DateParsingUtil.ISO_DATE_FORMATS, DateParsingUtil.TIMEZONE,
      DateParsingUtil.TWELVE_HOUR_TIME, DateParsingUtil.TWENTY_FOUR_HOUR_TIME};
    // LowercaseHalfOfDayPrinter is both a DateTimePrinter and a DateTimeParser, so a one-argument
    // append would be ambiguous; passing it as both printer and parser settles the overload. The
    // plain DayOfWeekPrinter gives 1 to 7 with Sunday as 7, and the false one gives 0 to 6 with
    // Sunday as 0.
    DateTimeFormatter nwa = new DateTimeFormatterBuilder()
      .appendLiteral("N ").append(new DayOfWeekPrinter())
      .appendLiteral(", w ").append(new DayOfWeekPrinter(false))
      .appendLiteral(", a ")
      .append(new LowercaseHalfOfDayPrinter(), new LowercaseHalfOfDayPrinter())
      .toFormatter();

    for (String arg : args) {
      System.out.println("\"" + arg + "\"");
      DateTime first = null;
      for (int i = 0; i < formatters.length; i++) {
        try {
          // withOffsetParsed keeps a parsed offset; TIMEZONE is the one formatter without it.
          DateTime date = formatters[i].withOffsetParsed().parseDateTime(arg);
          System.out.println("  " + names[i] + ": " + date);
          // Only the earliest success in array order is kept; later successes are printed but not
          // kept.
          first = first == null ? date : first;
        }
        catch (IllegalArgumentException e) {
          System.out.println("  " + names[i] + ": " + e.getMessage());
        }
      }
      if (first != null) {
        // The formatter has no zone of its own, so it prints the weekday and half-day in the zone
        // of the parsed DateTime.
        System.out.println("  " + first + ": " + nwa.print(first));
      }
    }
  }
}
