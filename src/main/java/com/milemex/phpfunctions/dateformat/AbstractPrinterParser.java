package com.milemex.phpfunctions.dateformat;

/**
 * The base of {@link DayOfWeekPrinterParser}. It prints as an {@link AbstractPrinter} does; nothing
 * here parses.
 */
public abstract class AbstractPrinterParser extends AbstractPrinter {
}
