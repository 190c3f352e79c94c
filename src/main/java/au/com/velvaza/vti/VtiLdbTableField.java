/*
 * Describes one column of a host database table and converts that column's values between stored
 * text and display text, keyed by the first character of fieldType. getStorageValue normalises
 * input into stored form, optionally validating and throwing IllegalArgumentException with a
 * resource message. getDisplayValue turns stored text back into display form using the server's
 * time and date formats. VtiLdbTableRow sets each of its field values through getStorageValue,
 * passing its fromDisplay flag as validate. The static storageTable, together with
 * getStorageProperties and setStorageProperties, lets the column definition itself be persisted in
 * table vti_ldbtblfld.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.DateParseException;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.util.Calendar;

/**
 * Storable class that encapsulates a field of a host database table.
 */
public final class VtiLdbTableField
implements
    Storable
{
    /**
     * Built once when the class loads and shared by every instance; getStorageTable returns this
     * same object.
     */
    private static StorageTable storageTable;
    static
    {
        // Only the first three columns get a fourth argument, numbered 1 to 3 in declaration
        // order; the names here must match the property names used in getStorageProperties and
        // setStorageProperties.
        storageTable = new StorageTable(
            "vti_ldbtblfld",
            VtiLdbTableField.class.getName(),
            new StorageField[]
            {
                new StorageField(
                    "hostInterfaceId",
                    4,
                    1,
                    1),
                new StorageField(
                    "tableName",
                    32,
                    0,
                    2),
                new StorageField(
                    "fieldId",
                    32,
                    0,
                    3),
                new StorageField(
                    "fieldDescription",
                    60,
                    0),
                new StorageField(
                    "fieldType",
                    1,
                    0),
                new StorageField(
                    "length",
                    6,
                    1),
                new StorageField(
                    "decimals",
                    4,
                    1),
                new StorageField(
                    "sequenceNumber",
                    3,
                    1),
                new StorageField(
                    "keySequenceNumber",
                    3,
                    1),
                new StorageField(
                    "lowerCase",
                    1,
                    0),
                new StorageField(
                    "encrypted",
                    1,
                    0)
            });
    }
    
    private int hostInterfaceId;
    private String tableName;
    private String fieldId;
    private String fieldDescription;
    private String fieldType;
    private int length;
    private int decimals;
    private int sequenceNumber;
    private int keySequenceNumber;
    /**
     * When false, getStorageValue upper-cases text-type values before storing them.
     */
    private boolean lowerCase;
    private boolean encrypted;

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new VtiLdbTableField object.
     */
    public VtiLdbTableField()
    {
    }

    /**
     * Creates a new VtiLdbTableField object.
     */
    public VtiLdbTableField(
        int hostInterfaceId,
        String tableName,
        String fieldId,
        String fieldDescription,
        String fieldType,
        int length,
        int decimals,
        int sequenceNumber,
        int keySequenceNumber,
        boolean lowerCase,
        boolean encrypted)
    {
        this.hostInterfaceId = hostInterfaceId;
        this.tableName = tableName;
        this.fieldId = fieldId;
        this.fieldDescription = fieldDescription;
        this.fieldType = fieldType;
        this.length = length;
        this.decimals = decimals;
        this.sequenceNumber = sequenceNumber;
        this.keySequenceNumber = keySequenceNumber;
        this.lowerCase = lowerCase;
        this.encrypted = encrypted;
    }

    ////////////////////////////////////////////////////////////////////////////

    public final int getHostInterfaceId()
    {
        return hostInterfaceId;
    }

    public final boolean getEncryptedFlag()
    {
        return encrypted;
    }

    public final String getTableName()
    {
        return tableName;
    }

    public final String getFieldId()
    {
        return fieldId;
    }

    public final String getFieldDescription()
    {
        return fieldDescription;
    }

    public final String getFieldType()
    {
        return fieldType;
    }

    public final int getLength()
    {
        return length;
    }

    public final int getDecimals()
    {
        return decimals;
    }

    public final int getSequenceNumber()
    {
        return sequenceNumber;
    }

    public final int getKeySequenceNumber()
    {
        return keySequenceNumber;
    }

    public final boolean getLowerCaseFlag()
    {
        return lowerCase;
    }

    public final String getDisplayValue(String storageValue)
    {
        // Returns the display value for the specified
        // storage value

        String value = storageValue;
        
        // An empty fieldType maps to '?', so it falls through to the default text branch instead
        // of failing on charAt(0).
        switch (fieldType.length() > 0 ? fieldType.charAt(0) : '?')
        {
            case 'T' : // Time of day
            {
                long num = 0;

                try
                {
                    // The parsed double is truncated to a long, so any fractional part is dropped;
                    // a non-numeric value leaves num at 0.
                    num = (long)Converter.stringToDouble(value.trim());
                }
                catch (NumberFormatException e)
                {
                }                

                // Zero, whether stored or produced by a parse failure, means no time and displays
                // as an empty string.
                if (num == 0)
                {
                    value = "";
                }
                else
                {
                    // The stored number is read as HHmmss, e.g. 143015 gives hour 143015 / 10000 =
                    // 14, minute 3015 / 100 = 30, second 15.
                    int hour = (int)(num / 10000);
                    int minute = (int)(num % 10000 / 100);
                    int second = (int)(num % 100);
                    
                    // The calendar starts at the current instant, so its date part and
                    // milliseconds are not the stored value's; only the hour, minute and second
                    // fields are replaced.
                    Calendar caler = Calendar.getInstance();

                    caler.set(Calendar.HOUR_OF_DAY, hour);
                    caler.set(Calendar.MINUTE, minute);
                    caler.set(Calendar.SECOND, second);

                    // Only the time format is applied, so the calendar's date part does not appear
                    // in the result.
                    value = DateFormatter.format(
                        VtiServer.getTimeFormat(),
                        caler.getTime());                    
                }

                break;
            }

            case 'D' : // Gregorian calendar date
            {
                long num = 0;

                try
                {
                    num = (long)Converter.stringToDouble(value.trim());
                }
                catch (NumberFormatException e)
                {
                }                

                // As with times, a zero or unparseable date displays as an empty string.
                if (num == 0)
                {
                    value = "";
                }
                else
                {
                    // The stored number is read as yyyyMMdd: dividing by 10000 leaves the year,
                    // the remainder over 100 gives the month, and the last two digits give the
                    // day.
                    int year = (int)(num / 10000);
                    int month = (int)(num % 10000 / 100);
                    int day = (int)(num % 100);
                    
                    Calendar caler = Calendar.getInstance();

                    caler.set(Calendar.YEAR, year);
                    // Calendar months are zero-based, so the stored month is reduced by one.
                    caler.set(Calendar.MONTH, month - 1);
                    caler.set(Calendar.DAY_OF_MONTH, day);

                    value = DateFormatter.format(
                        VtiServer.getDateFormat(),
                        caler.getTime());                    
                }

                break;
            }

            case 'P' : // Packed decimal
            {
                double number;

                try
                {
                    number = Converter.stringToDouble(value.trim());
                }
                catch (NumberFormatException e)
                {
                    // An unparseable packed value is shown as zero rather than passed through
                    // unchanged.
                    number = 0;                    
                }

                // The field's decimals count is passed to the converter along with the number.
                value = Converter.doubleToString(number, decimals);
                break;
            }

            case 'N' : // Numeric text
            case 'I' : // Integer binary
            {
                long number;

                try
                {
                    // Both numeric kinds truncate toward zero, e.g. "12.9" displays as "12" and
                    // "-3.7" as "-3"; text that does not parse displays as "0".
                    number = (long)(Converter.stringToDouble(value.trim()));
                }
                catch (NumberFormatException e)
                {
                    number = 0;
                }

                value = Converter.longToString(number);
                break;
            }

            default : // Text field
            {
                // Text fields are returned exactly as stored.
                break;
            }
        }
        
        return value;
    }

    /**
     * Called with an empty string and both flags false, as VtiLdbTableRow.assignDefaultValues
     * does, this yields each type's empty value: "000000" for times, "00000000" for dates, a
     * formatted zero for packed and integer fields, a zero padded to the field length for numeric
     * text, and an empty string, upper-cased if needed, for text. The validate flag selects full
     * parsing for times and dates, and plain parsing without the trailing-sign rules for packed
     * and integer fields; validateThrowsException alone decides whether bad input throws or is
     * replaced.
     */
    public final String getStorageValue(
        String displayValue,
        boolean validate,
        boolean validateThrowsException)
    throws IllegalArgumentException
    {
        // Returns the storage value for the specified
        // display value

        String value = displayValue;

        switch (fieldType.length() > 0 ? fieldType.charAt(0) : '?')
        {
            case 'T' : // Time of day
            {
                value = value.trim();
                
                // Blank input is stored as an all-zero time, which getDisplayValue shows as an
                // empty string again.
                if (value.equals(""))
                {
                    value = "000000";
                }
                else if (validate)
                {
                    try
                    {
                        // Validated input is parsed with the display time rules and rewritten in
                        // the fixed six-digit HHmmss storage layout.
                        value = DateFormatter.format("HHmmss", DateFormatter.parseTime(value));
                    }
                    catch (DateParseException e)
                    {
                        if (validateThrowsException)
                        {
                            String message = Resources.get("VTI_MSGFMT_LDB_INVALID_TIME", fieldId);
                            throw new IllegalArgumentException(message);
                        }

                        value = "000000";
                    }
                }
                else
                {
                    // Without validation the trimmed text is kept as given; it only has to parse
                    // as an integer, and the converted value is discarded.
                    try
                    {
                        Converter.stringToInteger(value);
                    }
                    catch (NumberFormatException e)
                    {
                        if (validateThrowsException)
                        {
                            String message = Resources.get("VTI_MSGFMT_LDB_INVALID_TIME", fieldId);
                            throw new IllegalArgumentException(message);
                        }

                        value = "000000";
                    }
                }                

                break;
            }

            case 'D' : // Gregorian calendar date
            {
                value = value.trim();

                if (value.equals(""))
                {
                    value = "00000000";
                }
                else if (validate)
                {
                    try
                    {
                        // Validated input is parsed with the display date rules and rewritten as
                        // an eight-digit yyyyMMdd value.
                        value = DateFormatter.format("yyyyMMdd", DateFormatter.parseDate(value));
                    }
                    catch (DateParseException e)
                    {
                        if (validateThrowsException)
                        {
                            String message = Resources.get("VTI_MSGFMT_LDB_INVALID_DATE", fieldId);
                            throw new IllegalArgumentException(message);
                        }

                        value = "00000000";
                    }
                }
                else
                {
                    // Only integer syntax is checked here, so the digits are stored unchanged even
                    // if they do not form a real date.
                    try
                    {
                        Converter.stringToInteger(value);
                    }
                    catch (NumberFormatException e)
                    {
                        if (validateThrowsException)
                        {
                            String message = Resources.get("VTI_MSGFMT_LDB_INVALID_DATE", fieldId);
                            throw new IllegalArgumentException(message);
                        }

                        value = "00000000";
                    }
                }

                break;
            }

            case 'P' : // Packed decimal
            {
                double number = 0;

                String underscoreValue = value.trim();
                
                // Blank input counts as zero, so it never fails parsing.
                if (underscoreValue.length() == 0)
                {
                    underscoreValue = "0";
                }

                try
                {
                    if (validate)
                    {
                        // With validation, the text goes straight to the double parser, with no
                        // handling of a trailing sign.
                        number = Converter.stringToDouble(underscoreValue);
                    }
                    else
                    {
                        // A sign may be written either at the front or at the end, but not both:
                        // "12.5-" becomes -12.5, while "+12-" or a lone "-" is rejected.
                        char sign = '?';

                        if (underscoreValue.startsWith("+")
                            || underscoreValue.startsWith("-"))
                        {
                            if (underscoreValue.length() == 1)
                            {
                                throw new NumberFormatException();
                            }

                            sign = underscoreValue.charAt(0);
                            // The leading sign is removed before the trailing check, so a value
                            // like "-5-" is caught by the test for a second sign.
                            underscoreValue = underscoreValue.substring(1);
                        }

                        if (underscoreValue.endsWith("+")
                            || underscoreValue.endsWith("-"))
                        {
                            if (sign != '?')
                            {
                                throw new NumberFormatException();
                            }
                            
                            sign = underscoreValue.charAt(underscoreValue.length() - 1);
                            underscoreValue = underscoreValue.substring(0, underscoreValue.length() - 1);
                        }

                        // After at most one sign has been removed, any sign still at either end
                        // means the text had two, e.g. "--5", and is rejected.
                        if (underscoreValue.startsWith("+")
                            || underscoreValue.endsWith("+")
                            || underscoreValue.startsWith("-")
                            || underscoreValue.endsWith("-"))
                        {
                            throw new NumberFormatException();
                        }

                        number = Converter.stringToDouble(underscoreValue);

                        if (sign == '-')
                        {
                            number *= -1.0;
                        }
                    }
                }
                catch (NumberFormatException e)
                {
                    // When not throwing, number keeps its value of zero, so invalid input is
                    // stored as a formatted zero.
                    if (validateThrowsException)
                    {
                        String message = Resources.get("VTI_MSGFMT_LDB_NON_NUMERIC", fieldId);
                        throw new IllegalArgumentException(message);
                    }
                }

                // The stored form is produced by the same converter call that getDisplayValue uses
                // for packed values.
                value = Converter.doubleToString(number, decimals);
                break;
            }

            case 'I' : // Integer binary

                // Like numeric string but can input minus sign to indicate negative
            {
                long number = 0;

                String underscoreValue = value.trim();

                if (underscoreValue.length() == 0)
                {
                    underscoreValue = "0";
                }

                try
                {
                    if (validate)
                    {
                        // The validated path truncates toward zero, so "7.9" is stored as "7".
                        number = (long)Converter.stringToDouble(underscoreValue);
                    }
                    else
                    {
                        char sign = '?';

                        if (underscoreValue.startsWith("+")
                            || underscoreValue.startsWith("-"))
                        {
                            if (underscoreValue.length() == 1)
                            {
                                throw new NumberFormatException();
                            }

                            sign = underscoreValue.charAt(0);
                            underscoreValue = underscoreValue.substring(1);
                        }

                        if (underscoreValue.endsWith("+")
                            || underscoreValue.endsWith("-"))
                        {
                            if (sign != '?')
                            {
                                throw new NumberFormatException();
                            }

                            sign = underscoreValue.charAt(underscoreValue.length() - 1);
                            underscoreValue = underscoreValue.substring(0, underscoreValue.length() - 1);
                        }

                        if (underscoreValue.startsWith("+")
                            || underscoreValue.endsWith("+")
                            || underscoreValue.startsWith("-")
                            || underscoreValue.endsWith("-"))
                        {
                            throw new NumberFormatException();
                        }

                        // The sign is applied after truncation, so "3.8-" becomes -3.
                        number = (long)Converter.stringToDouble(underscoreValue);

                        if (sign == '-')
                        {
                            number *= -1;
                        }
                    }
                }
                catch (NumberFormatException e)
                {
                    if (validateThrowsException)
                    {
                        String message = Resources.get("VTI_MSGFMT_LDB_NON_NUMERIC", fieldId);
                        throw new IllegalArgumentException(message);
                    }
                }

                value = Converter.longToString(number);
                break;
            }

            case 'N' : // Numeric text
            {
                long number = 0;

                // Unlike the packed and integer branches, this value is not trimmed before
                // parsing.
                String underscoreValue = value;
                
                if (underscoreValue.length() == 0)
                {
                    underscoreValue = "0";
                }

                try
                {
                    number = (long)Converter.stringToDouble(underscoreValue);
                }
                catch (NumberFormatException e)
                {
                    if (validateThrowsException)
                    {
                        String message = Resources.get("VTI_MSGFMT_LDB_NON_NUMERIC", fieldId);
                        throw new IllegalArgumentException(message);
                    }
                }

                // A negative number always throws, even when validateThrowsException is false; a
                // parse failure that does not throw leaves number at zero and passes this check.
                if (number < 0)
                {
                    String message = Resources.get("VTI_MSGFMT_LDB_NEGATIVE", fieldId);
                    throw new IllegalArgumentException(message);
                }

                // The digits are padded with '0' characters to the field's length.
                value = StringUtil.stringPad(
                    Converter.longToString(number),
                    length,
                    '0',
                    true);

                break;
            }

            default : // Text field
            {
                // Over-long text either throws or is cut to its first length characters, e.g. with
                // length 3, "abcd" becomes "abc", and then "ABC" unless lowerCase is set.
                if (value.length() > length)
                {
                    if (validateThrowsException)
                    {
                        String message = Resources.get("VTI_MSGFMT_LDB_MAX_LENGTH", fieldId, Converter.integerToString(length));
                        throw new IllegalArgumentException(message);
                    }
                    
                    value = value.substring(0, length);
                }

                if (!lowerCase)
                {
                    value = value.toUpperCase();
                }

                break;
            }
        }
        
        return value;
    }
    
    ////////////////////////////////////////////////////////////////////////////

    // Storage

    public final StorageTable getStorageTable()
    {
        return storageTable;
    }

    /**
     * The storageTable argument only sizes the property set; the property names are fixed and
     * match the static table definition.
     */
    public final StorageProperties getStorageProperties(
        StorageTable storageTable)
    {
        StorageProperties storageProperties = new StorageProperties(
            storageTable.getFields().length);

        storageProperties.setInteger("hostInterfaceId", hostInterfaceId);
        storageProperties.setString("tableName", tableName);
        storageProperties.setString("fieldId", fieldId);
        storageProperties.setString("fieldDescription", fieldDescription);
        storageProperties.setString("fieldType", fieldType);
        storageProperties.setInteger("length", length);
        storageProperties.setInteger("decimals", decimals);
        storageProperties.setInteger("sequenceNumber", sequenceNumber);
        storageProperties.setInteger("keySequenceNumber", keySequenceNumber);
        storageProperties.setBoolean("lowerCase", lowerCase);
        storageProperties.setBoolean("encrypted", encrypted);

        return storageProperties;
    }

    public final void setStorageProperties(
        StorageTable storageTable,
        StorageProperties storageProperties)
    throws
        StorageFieldFormatException
    {
        // The value stored under sapInterfaceId is passed as the second argument, so it is used
        // for hostInterfaceId when no hostInterfaceId value is present; note that it is read in
        // every case.
        hostInterfaceId = storageProperties.getInteger(
            "hostInterfaceId",
            storageProperties.getInteger("sapInterfaceId"));
            
        // Each remaining column is copied back into the field of the same name, so a column left
        // out of this list is not restored.
        this.tableName = storageProperties.getString("tableName");
        this.fieldId = storageProperties.getString("fieldId");
        this.fieldDescription = storageProperties.getString("fieldDescription");
        this.fieldType = storageProperties.getString("fieldType");
        this.length = storageProperties.getInteger("length");
        this.decimals = storageProperties.getInteger("decimals");
        this.sequenceNumber = storageProperties.getInteger("sequenceNumber");
        this.keySequenceNumber = storageProperties.getInteger("keySequenceNumber");
        this.lowerCase = storageProperties.getBoolean("lowerCase");
        this.encrypted = storageProperties.getBoolean("encrypted");
    }
}
