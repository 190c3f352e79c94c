package au.com.velvaza.ecssdk.util;

import au.com.velvaza.ecssdk.resource.Resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Static class to provide formatting of dates and times and routines to parse
 * dates and times from text.
 */
public final class DateFormatter
{
    /** Date/time field as the year. */
    private static final int YEAR = 1;

    /** Date/time field as the month. */
    private static final int MONTH = 2;

    /** Date/time field as the day of month. */
    private static final int DAY = 3;

    /** Date/time field as the hour of day. */
    private static final int HOUR = 4;

    /** Date/time field as the minute in hour. */
    private static final int MINUTE = 5;

    /** Date/time field as the second in minute. */
    private static final int SECOND = 6;

    /** Date/time field as the AM/PM indicator. */
    private static final int AM_PM = 7;

    /** Number of days in each month. */
    private static final int[] DAYS_IN_MONTH = new int[] {31, 29, 31, 30, 31,
        30, 31, 31, 30, 31, 30, 31};

    /** Resource keys for the month labels. */
    private static final String[] MONTH_LABEL_KEYS = new String[] {
        "ECSSDK_LABEL_MONTH_JANUARY", "ECSSDK_LABEL_MONTH_FEBRUARY",
        "ECSSDK_LABEL_MONTH_MARCH", "ECSSDK_LABEL_MONTH_APRIL",
        "ECSSDK_LABEL_MONTH_MAY", "ECSSDK_LABEL_MONTH_JUNE",
        "ECSSDK_LABEL_MONTH_JULY", "ECSSDK_LABEL_MONTH_AUGUST",
        "ECSSDK_LABEL_MONTH_SEPTEMBER", "ECSSDK_LABEL_MONTH_OCTOBER",
        "ECSSDK_LABEL_MONTH_NOVEMBER", "ECSSDK_LABEL_MONTH_DECEMBER"};

    /** Short resource keys for the month labels. */
    private static final String[] SHORT_MONTH_LABEL_KEYS = new String[] {
        "ECSSDK_LABEL_MONTH_JANUARY_SHORT",
        "ECSSDK_LABEL_MONTH_FEBRUARY_SHORT", "ECSSDK_LABEL_MONTH_MARCH_SHORT",
        "ECSSDK_LABEL_MONTH_APRIL_SHORT", "ECSSDK_LABEL_MONTH_MAY_SHORT",
        "ECSSDK_LABEL_MONTH_JUNE_SHORT", "ECSSDK_LABEL_MONTH_JULY_SHORT",
        "ECSSDK_LABEL_MONTH_AUGUST_SHORT",
        "ECSSDK_LABEL_MONTH_SEPTEMBER_SHORT",
        "ECSSDK_LABEL_MONTH_OCTOBER_SHORT",
        "ECSSDK_LABEL_MONTH_NOVEMBER_SHORT",
        "ECSSDK_LABEL_MONTH_DECEMBER_SHORT"};

    /** Label used to indicate time as times before noon. */
    private static String amLabel = null;

    /** Indicates whether the class is ready to parse dates. */
    private static boolean dateParsingReady = false;

    /** Date field order when parsing. */
    private static int[] dateFieldOrder;

    /** Month names for parsing dates. */
    private static String[] monthNames = null;

    /** Label used to indicate time as times after noon (exclusive). */
    private static String pmLabel = null;

    /** Short month names for parsing dates. */
    private static String[] shortMonthNames = null;

    /** Indicates whether the class is ready to parse times. */
    private static boolean timeParsingReady = false;

    /** Time field order when parsing. */
    private static int[] timeFieldOrder;

    //--------------------------------------------------------------------------

    /**
     * Return the given date formatted by the given pattern.
     *
     * @param pattern date/time pattern.
     * @return date/time string.
     */
    public static final String format(String pattern)
    {
        // Each call builds its own SimpleDateFormat, so no formatter instance is ever shared
        // between threads. The pattern is applied to the moment of the call.
        Date date = Calendar.getInstance().getTime();
        DateFormat format = new SimpleDateFormat(pattern);

        // Output follows the JVM default zone as it stands at the time of the call.
        format.setTimeZone(TimeZone.getDefault());

        return format.format(date);
    }

    /**
     * Return the given date formatted by the given pattern.
     *
     * @param pattern date/time pattern.
     * @param date date to format.
     * @return date/time string.
     */
    public static final String format(String pattern, Date date)
    {
        // Same as the no-date overload, but formats the given date instead of the current moment.
        DateFormat format = new SimpleDateFormat(pattern);

        format.setTimeZone(TimeZone.getDefault());

        return format.format(date);
    }

    /**
     * Return the given date formatted by the given pattern.
     *
     * @param pattern date/time pattern.
     * @param date date to format.
     * @return date/time string.
     */
    public static final String format(String pattern, long date)
    {
        // The long is taken as milliseconds since the epoch, as the Date constructor defines it.
        Date dateObj = new Date(date);
        DateFormat format = new SimpleDateFormat(pattern);

        format.setTimeZone(TimeZone.getDefault());

        return format.format(dateObj);
    }

    /**
     * Get the given date as an integer in the YYYYMMDD format.
     *
     * @return date time as an integer.
     */
    public static final int getDateAsInt()
    {
        // Uses the current moment in the default zone.
        return getDateAsInt(new Date());
    }

    /**
     * Get the given date as an integer in the YYYYMMDD format.
     *
     * @param date date to get as an integer.
     * @return date time as an integer.
     */
    public static final int getDateAsInt(final Date date)
    {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);

        // Calendar.MONTH is zero-based, hence the +1. For example, year 2001, month index 0 and
        // day 9 give 2001*10000 + 1*100 + 9 = 20010109.
        return calendar.get(Calendar.YEAR) * 10000
            + (calendar.get(Calendar.MONTH) + 1) * 100
            + calendar.get(Calendar.DATE);
    }

    /**
     * Get the given date as an integer in the YYYYMMDD format.
     *
     * @param date date to get as an integer.
     * @return date time as an integer.
     */
    public static final int getDateAsInt(final long date)
    {
        return getDateAsInt(new Date(date));
    }

    /**
     * Return the given date formatted by the given pattern as GMT.
     *
     * @param pattern date/time pattern.
     * @return date/time string.
     */
    public static final String formatGMT(String pattern)
    {
        Date date = Calendar.getInstance().getTime();
        DateFormat format = new SimpleDateFormat(pattern);

        // The zone is fixed to GMT, so the output does not depend on the JVM default zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        return format.format(date);
    }

    /**
     * Return the given date formatted by the given pattern as GMT.
     *
     * @param pattern date/time pattern.
     * @param date date to format.
     * @return date/time string.
     */
    public static final String formatGMT(String pattern, Date date)
    {
        DateFormat format = new SimpleDateFormat(pattern);

        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        return format.format(date);
    }

    /**
     * Return the given date formatted by the given pattern as GMT.
     *
     * @param pattern date/time pattern.
     * @param date date to format.
     * @return date/time string.
     */
    public static final String formatGMT(String pattern, long date)
    {
        Date dateObj = new Date(date);
        DateFormat format = new SimpleDateFormat(pattern);

        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        return format.format(dateObj);
    }

    /**
     * Initialise time parsing as the given time format (HH:MM:SS AM/PM).
     *
     * @param format time format string.
     * @exception DateParseException thrown if the given time format is invalid.
     */
    public static final synchronized void initialiseTimeParsing(String format)
        throws DateParseException
    {
        // Upper-casing makes the format letters case-insensitive. indexOf finds only the first
        // occurrence, so "HH" counts at its first H.
        String upperFormat = format.toUpperCase();

        int indexes[];
        int hourIndex = upperFormat.indexOf('H');
        int minuteIndex = upperFormat.indexOf('M');
        int secondIndex = upperFormat.indexOf('S');
        int amPmIndex = upperFormat.indexOf('A');

        // Hour, minute and second are required. The AM/PM marker is optional and only adds a
        // fourth field.
        if (hourIndex < 0 || minuteIndex < 0 || secondIndex < 0)
        {
            throw new DateParseException(
                "!ECSSDK_MSGFMT_UTIL_INVALID_TIME_FORMAT", format);
        }

        indexes = new int[amPmIndex >= 0 ? 4 : 3];
        indexes[0] = hourIndex;
        indexes[1] = minuteIndex;
        indexes[2] = secondIndex;

        if (amPmIndex >= 0)
        {
            indexes[3] = amPmIndex;
        }

        // Sorting the first-occurrence positions gives the left-to-right order of the fields. For
        // example, "HH:MM:SS A" gives positions 0, 3, 6, 9, so the order is HOUR, MINUTE, SECOND,
        // AM_PM.
        Sorter.sort(indexes);

        timeFieldOrder = new int[indexes.length];

        for (int i = 0; i < indexes.length; ++i)
        {
            // Every index came from indexOf of one of these four letters, so each position maps to
            // exactly one field.
            switch (upperFormat.charAt(indexes[i]))
            {
                case 'H':
                {
                    timeFieldOrder[i] = HOUR;

                    break;
                }
                case 'M':
                {
                    timeFieldOrder[i] = MINUTE;

                    break;
                }
                case 'S':
                {
                    timeFieldOrder[i] = SECOND;

                    break;
                }
                case 'A':
                {
                    timeFieldOrder[i] = AM_PM;

                    break;
                }
                default:
                {
                    break;
                }
            }
        }

        // The labels are cached here. parseTime compares against these copies, not against fresh
        // resource lookups.
        amLabel = Resources.get("ECSSDK_LABEL_TIME_AM");
        pmLabel = Resources.get("ECSSDK_LABEL_TIME_PM");

        // Set only after the order and labels are stored. parseTime refuses to run while this is
        // false.
        timeParsingReady = true;
    }

    /**
     * Parse a date for the given date string.
     *
     * @param dateString date string to parse.
     * @return the date object parsed from the given date string.
     * @exception DateParseException thrown if the date cannot be parsed from
     * the given string.
     */
    public static final Date parseDate(String dateString)
        throws DateParseException
    {
        // initialiseDateParsing must run first, because dateFieldOrder and the month names are
        // unset until then.
        if (!dateParsingReady)
        {
            throw new DateParseException(
                "!ECSSDK_MSGFMT_UTIL_DATE_PARSING_NOT_INIT");
        }

        // Digit runs come back as Integer and letter runs as upper-case String. Separators are
        // dropped.
        Object[] tokens = tokenizeString(dateString);

        if (tokens.length == 0)
        {
            throw new DateParseException("!ECSSDK_MSGFMT_UTIL_INVALID_DATE");
        }

        int day = -1;
        int month = -1;
        int year = -1;
        // Tokens beyond the format's three fields are ignored. Fields with no token stay -1 and
        // are filled from the current date below; for example, input "5" with "DD/MM/YY" sets only
        // the day.
        int numberOfTokens = Math.min(tokens.length, dateFieldOrder.length);

        for (int i = 0; i < numberOfTokens; ++i)
        {
            switch (dateFieldOrder[i])
            {
                case YEAR:
                {
                    if (tokens[i] instanceof Integer)
                    {
                        year = ((Integer)tokens[i]).intValue();
                    }
                    else
                    {
                        throw new DateParseException(
                            "!ECSSDK_MSGFMT_UTIL_INVALID_YEAR",
                            tokens[i].toString());
                    }

                    break;
                }
                case MONTH:
                {
                    if (tokens[i] instanceof String)
                    {
                        String monthString = (String)tokens[i];
                        boolean monthFound = false;

                        for (int j = 0; j < monthNames.length; ++j)
                        {
                            // The token is already upper case and equals is exact, so a label
                            // matches only if its resource text is upper case too. Full and short
                            // names share index j.
                            if (monthString.equals(monthNames[j])
                                || monthString.equals(shortMonthNames[j]))
                            {
                                // The array index is zero-based, while months are numbered 1 to
                                // 12.
                                month = j + 1;
                                monthFound = true;

                                break;
                            }
                        }

                        if (!monthFound)
                        {
                            throw new DateParseException(
                                "!ECSSDK_MSGFMT_UTIL_INVALID_MONTH",
                                monthString);
                        }
                    }
                    else
                    {
                        if (tokens[i] instanceof Integer)
                        {
                            // A numeric month is range-checked only after the defaults are applied
                            // below.
                            month = ((Integer)tokens[i]).intValue();
                        }
                        else
                        {
                            throw new DateParseException(
                                "!ECSSDK_MSGFMT_UTIL_INVALID_MONTH",
                                tokens[i].toString());
                        }
                    }

                    break;
                }
                case DAY:
                {
                    if (tokens[i] instanceof Integer)
                    {
                        day = ((Integer)tokens[i]).intValue();
                    }
                    else
                    {
                        throw new DateParseException(
                            "!ECSSDK_MSGFMT_UTIL_INVALID_DAY",
                            tokens[i].toString());
                    }

                    break;
                }
                default:
                {
                    break;
                }
            }
        }

        //----------------------------------------------------------------------
        // Check the values, correct what we can from the current date and throw
        // an exception if the date is too uncertain.
        //----------------------------------------------------------------------
        Calendar calendar = Calendar.getInstance();

        // A value of -1 means no token supplied this field, so today's value is used.
        if (day < 0)
        {
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        if (month < 0)
        {
            month = calendar.get(Calendar.MONTH) + 1;
        }

        if (year < 0)
        {
            year = calendar.get(Calendar.YEAR);
        }
        else if (year < 100)
        {
            if (year < 50)
            {
                year += 2000;
            }
            else
            {
                year += 1900;
            }
        }

        if (month < 1 || month > 12)
        {
            throw new DateParseException("!ECSSDK_MSGFMT_UTIL_INVALID_MONTH",
                Converter.integerToString(month));
        }

        // DAYS_IN_MONTH allows 29 for February. The branch below rejects the 29th outside leap
        // years, so 1900 fails and 2000 passes.
        if (day < 1 || day > DAYS_IN_MONTH[month - 1])
        {
            throw new DateParseException(
                "!ECSSDK_MSGFMT_UTIL_INVALID_DAY_OF_MONTH",
                Converter.integerToString(day));
        }
        else if (day == 29 && month == 2 && (year % 4 != 0
            || (year % 100 == 0 && year % 400 != 0)))
        {
            throw new DateParseException(
                "!ECSSDK_MSGFMT_UTIL_INVALID_DAY_OF_MONTH",
                Converter.integerToString(day));
        }

        // The calendar still holds the current time of day, including milliseconds, so only the
        // date part comes from the input.
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);

        return calendar.getTime();
    }

    /**
     * Get the given time as an integer in the HHMMSS format.
     *
     * @return time as an integer.
     */
    public static final int getTimeAsInt()
    {
        return getTimeAsInt(new Date());
    }

    /**
     * Get the given time as an integer in the HHMMSS format.
     *
     * @param date date/time to get as an integer.
     * @return time as an integer.
     */
    public static final int getTimeAsInt(final Date date)
    {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);

        // HOUR_OF_DAY runs from 0 to 23; for example, 14:05:09 gives 140509. Early-morning times
        // give fewer digits, such as 9 for 00:00:09.
        return calendar.get(Calendar.HOUR_OF_DAY) * 10000
            + calendar.get(Calendar.MINUTE) * 100
            + calendar.get(Calendar.SECOND);
    }

    /**
     * Get the given time as an integer in the HHMMSS format.
     *
     * @param date date/time to get as an integer.
     * @return time as an integer.
     */
    public static final int getTimeAsInt(final long date)
    {
        return getTimeAsInt(new Date(date));
    }

    /**
     * Get the tokens for the given date string.
     *
     * @param dateString date string to tokenize.
     * @return array of string and integer tokens extracted from the given date
     * string.
     */
    private static final Object[] tokenizeString(final String dateString)
    {
        // A change between digits and letters ends a token even without a separator. For example,
        // "12JAN2001" yields 12, "JAN", 2001.
        Vector tokens = new Vector();
        char character;
        int digitValue = 0;
        StringBuffer word = null;
        boolean inToken = false;
        boolean numericToken = false;
        int length = dateString.length();

        for (int i = 0; i < length; ++i)
        {
            // Upper-casing here is what makes every letter token upper case. Character.isDigit
            // also accepts non-ASCII digits, and Character.digit gives their value.
            character = Character.toUpperCase(dateString.charAt(i));

            if (Character.isDigit(character))
            {
                if (inToken)
                {
                    if (!numericToken)
                    {
                        tokens.addElement(word.toString());

                        // Reset when a letter run turns into a digit run, so the new number starts
                        // from zero.
                        digitValue = 0;
                    }
                }
                else
                {
                    digitValue = 0;
                }

                // Accumulates base 10. A run longer than int can hold wraps around without error.
                digitValue = digitValue * 10 + Character.digit(character, 10);
                numericToken = true;
                inToken = true;
            }
            else if (Character.isLetter(character))
            {
                if (inToken)
                {
                    if (numericToken)
                    {
                        tokens.addElement(new Integer(digitValue));

                        // A fresh buffer is needed because the previous word was already emitted.
                        word = new StringBuffer();
                    }
                }
                else
                {
                    word = new StringBuffer();
                }

                word.append(character);

                numericToken = false;
                inToken = true;
            }
            else
            {
                // Any character that is neither a letter nor a digit, such as space, '/', ':' or
                // '-', closes the current token.
                if (inToken)
                {
                    if (numericToken)
                    {
                        tokens.addElement(new Integer(digitValue));
                    }
                    else
                    {
                        tokens.addElement(word.toString());
                    }
                }

                inToken = false;
            }
        }

        // The string may end inside a token, which would otherwise be lost.
        if (inToken)
        {
            if (numericToken)
            {
                tokens.addElement(new Integer(digitValue));
            }
            else
            {
                tokens.addElement(word.toString());
            }
        }

        // Empty input, or input with only separators, gives an empty array, which both parsers
        // reject.
        Object[] tokenArray = new Object[tokens.size()];

        tokens.copyInto(tokenArray);

        return tokenArray;
    }

    /**
     * Initialise date parsing as the given date format (DD/MM/YY).
     *
     * @param format date format string.
     * @exception DateParseException thrown if the given date format is invalid.
     */
    public static final synchronized void initialiseDateParsing(
        String format) throws DateParseException
    {
        // As with times, letters are case-insensitive and only the first occurrence counts. Here
        // 'M' means month; "DD/MM/YYYY" gives the order DAY, MONTH, YEAR.
        String upperFormat = format.toUpperCase();

        int indexes[] = new int[3];
        int yearIndex = upperFormat.indexOf('Y');
        int monthIndex = upperFormat.indexOf('M');
        int dayIndex = upperFormat.indexOf('D');

        // All three date fields are required in the format.
        if (yearIndex < 0 || monthIndex < 0 || dayIndex < 0)
        {
            throw new DateParseException(
                "!ECSSDK_MSGFMT_UTIL_INVALID_DATE_FORMAT", format);
        }

        indexes[0] = yearIndex;
        indexes[1] = monthIndex;
        indexes[2] = dayIndex;

        Sorter.sort(indexes);

        dateFieldOrder = new int[indexes.length];

        for (int i = 0; i < indexes.length; ++i)
        {
            switch (upperFormat.charAt(indexes[i]))
            {
                case 'Y':
                {
                    dateFieldOrder[i] = YEAR;

                    break;
                }
                case 'M':
                {
                    dateFieldOrder[i] = MONTH;

                    break;
                }
                case 'D':
                {
                    dateFieldOrder[i] = DAY;

                    break;
                }
                default:
                {
                    break;
                }
            }
        }

        // Index i must match MONTH_LABEL_KEYS order, because parseDate turns index j into month j
        // + 1. The short names must have the same length and order, since they share that index.
        monthNames = new String[MONTH_LABEL_KEYS.length];

        for (int i = monthNames.length; i-- > 0;)
        {
            monthNames[i] = Resources.get(MONTH_LABEL_KEYS[i]);
        }

        shortMonthNames = new String[SHORT_MONTH_LABEL_KEYS.length];

        for (int i = shortMonthNames.length; i-- > 0;)
        {
            shortMonthNames[i] = Resources.get(SHORT_MONTH_LABEL_KEYS[i]);
        }

        // Set only after the field order and both name tables are in place.
        dateParsingReady = true;
    }

    /**
     * Parse a time for the given time string.
     *
     * @param timeString time string to parse.
     * @return the time object parsed from the given time string.
     * @exception DateParseException thrown if the time cannot be parsed from
     * the given string.
     */
    public static final Date parseTime(String timeString)
        throws DateParseException
    {
        // initialiseTimeParsing must run first, because timeFieldOrder and the labels are unset
        // until then.
        if (!timeParsingReady)
        {
            throw new DateParseException(
                "!ECSSDK_MSGFMT_UTIL_TIME_PARSING_NOT_INIT");
        }

        Object[] tokens = tokenizeString(timeString);

        if (tokens.length == 0)
        {
            throw new DateParseException("!ECSSDK_MSGFMT_UTIL_INVALID_TIME");
        }

        int hour = -1;
        int minute = -1;
        int second = -1;
        int amPm = -1;
        // Extra tokens are ignored, and missing trailing fields stay -1.
        int numberOfTokens = Math.min(tokens.length, timeFieldOrder.length);

        for (int i = 0; i < numberOfTokens; ++i)
        {
            switch (timeFieldOrder[i])
            {
                case HOUR:
                {
                    if (tokens[i] instanceof Integer)
                    {
                        hour = ((Integer)tokens[i]).intValue();
                    }
                    else
                    {
                        throw new DateParseException(
                            "!ECSSDK_MSGFMT_UTIL_INVALID_HOUR",
                            tokens[i].toString());
                    }

                    break;
                }
                case MINUTE:
                {
                    if (tokens[i] instanceof Integer)
                    {
                        minute = ((Integer)tokens[i]).intValue();
                    }
                    else
                    {
                        throw new DateParseException(
                            "!ECSSDK_MSGFMT_UTIL_INVALID_MINUTE",
                            tokens[i].toString());
                    }

                    break;
                }
                case SECOND:
                {
                    if (tokens[i] instanceof Integer)
                    {
                        second = ((Integer)tokens[i]).intValue();
                    }
                    else
                    {
                        throw new DateParseException(
                            "!ECSSDK_MSGFMT_UTIL_INVALID_SECOND",
                            tokens[i].toString());
                    }

                    break;
                }
                case AM_PM:
                {
                    if (tokens[i] instanceof String)
                    {
                        // startsWith lets a prefix of a label match, such as an abbreviation. AM
                        // is tried first, so a hint matching both labels counts as AM.
                        String hint = ((String)tokens[i]).toUpperCase();

                        if (amLabel.startsWith(hint))
                        {
                            amPm = 0;
                        }
                        else if (pmLabel.startsWith(hint))
                        {
                            amPm = 1;
                        }
                    }

                    // A numeric token in the AM/PM slot, or letters matching neither label, are
                    // rejected here.
                    if (amPm < 0)
                    {
                        throw new DateParseException(
                            "!ECSSDK_MSGFMT_UTIL_INVALID_AM_PM_INDICATOR",
                            tokens[i].toString());
                    }

                    break;
                }
                default:
                {
                    break;
                }
            }
        }

        //----------------------------------------------------------------------
        // Check the values, correct what we can from the current date and throw
        // an exception if the date is too uncertain.
        //----------------------------------------------------------------------
        Calendar calendar = Calendar.getInstance();

        if (hour < 0 && minute < 0 && second < 0 && amPm < 0)
        {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            second = calendar.get(Calendar.SECOND);
        }
        else
        {
            if (hour < 0)
            {
                // A missing hour takes the current hour only when no AM/PM marker was given. A
                // marker without an hour is an error.
                if (amPm < 0)
                {
                    hour = calendar.get(Calendar.HOUR_OF_DAY);
                }
                else
                {
                    throw new DateParseException(
                        "!ECSSDK_MSGFMT_UTIL_AM_PM_WITHOUT_HOUR");
                }
            }
            else
            {
                int minimumHour;
                int maximumHour;

                // With a marker the hour must be 1 to 12; without one it must be 0 to 23.
                switch (amPm)
                {
                    case 0:
                    {
                        minimumHour = 1;
                        maximumHour = 12;

                        break;
                    }
                    case 1:
                    {
                        minimumHour = 1;
                        maximumHour = 12;

                        break;
                    }
                    default:
                    {
                        minimumHour = 0;
                        maximumHour = 23;
                    }
                }

                if (hour < minimumHour || hour > maximumHour)
                {
                    throw new DateParseException(
                        "!ECSSDK_MSGFMT_UTIL_INVALID_HOUR",
                        Converter.integerToString(hour));
                }

                // 12 AM becomes 0 and 12 PM becomes 0 + 12 = 12. For example, 3 PM becomes 15.
                if (amPm >= 0 && hour == 12)
                {
                    hour = 0;
                }

                if (amPm == 1)
                {
                    hour += 12;
                }
            }

            // Unlike the hour, a missing minute or second defaults to 0, not to the current value.
            if (minute < 0)
            {
                minute = 0;
            }

            if (second < 0)
            {
                second = 0;
            }

            // 60 is rejected, so leap seconds are not accepted.
            if (minute > 59)
            {
                throw new DateParseException(
                    "!ECSSDK_MSGFMT_UTIL_INVALID_MINUTE",
                    Converter.integerToString(minute));
            }

            if (second > 59)
            {
                throw new DateParseException(
                    "!ECSSDK_MSGFMT_UTIL_INVALID_SECOND",
                    Converter.integerToString(second));
            }
        }

        // The date part and milliseconds stay those of the current moment.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        return calendar.getTime();
    }
}
