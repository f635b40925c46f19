package com.milemex.phpfunctions.dateformat;

import java.util.Locale;

import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeFieldType;
import org.joda.time.ReadablePartial;

/**
 * A PHP 'w' format printer.
 * 
 */
public class DayOfWeekPrinter extends AbstractPrinter {
    /**
     * iso = false only when 'w' is used
     */
    private final boolean iso;
    /**
     * Creates an ISO day of week printer, between 1 (Monday) and 7 (Sunday).
     */
    public DayOfWeekPrinter() {
    	this(true);
    }
    
    /**
     * Creates a day of week printer.
     * @param iso if false, the day of week returned is between 0 (Sunday) and 6 (Saturday)
     */
	public DayOfWeekPrinter(boolean iso) {
		this.iso = iso;
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public String fromPartial(ReadablePartial partial, Locale locale) {
	    // Joda's dayOfWeek is ISO, 1 (Monday) to 7 (Sunday).
	    int dayOfWeek = partial.get(DateTimeFieldType.dayOfWeek());
	    if(!this.iso) {
	    	// Only Sunday moves: ISO 7 becomes 0 for PHP 'w', while 1 to 6 print unchanged.
	    	if (dayOfWeek == DateTimeConstants.SUNDAY) {
	    		return "0";
	    	}
	    	else {
	    		return dayOfWeek + "";
	    	}
	    }
        return dayOfWeek + "";
	}
	/**
     * {@inheritDoc}
     */
	public int estimatePrintedLength() {
		// Both forms print one digit; 2 is an upper bound on the output length.
		return 2;
	}
}
