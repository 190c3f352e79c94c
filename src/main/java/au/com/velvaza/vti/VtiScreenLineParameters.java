/*
 * Carries every setting of one screen line element as public fields, with no methods or checks, so
 * callers read and write the fields directly and any field left unset stays 0, false or null.
 */
package au.com.velvaza.vti;

public final class VtiScreenLineParameters
    {
    //
    // Screen line identification
    //
    public int hostInterfaceId;
    /**
     * These identification fields, from hostInterfaceId to refreshId, match by name the stored row
     * fields of VtiScreenLineDefaultData.
     */
    public int applicationNumber;
    public int versionNumber;
    public String functionId;
    public int line;
    public int startColumn;
    public int refreshId;
    
    //
    // Standard field parameters
    //
    public int length;
    /**
     * Standard field settings; strings such as fieldId and fieldType stay null when not set, so
     * readers must allow for null.
     */
    public String fieldId;
    public String inOutIndicator;
    public boolean cursorPos;
    public String fieldType;
    public String fieldFill;
    public String fieldValue;
    public String enterFkey;
    public String parameterId;
    public boolean getParameter;
    public boolean setParameter;
    public boolean noClear;
    public String conversionExit;
    public String fieldExit;
    public String globalField;
    public boolean mandatory;
    /**
     * substringOffset and substringLength are plain ints with no pairing or bounds check here.
     */
    public int substringOffset;
    public int substringLength;
    public int shiftLeft;
    public int shiftRight;
    public boolean leftJustify;
    public boolean rightJustify;
    public String parentId;
    public int decimals;
    public String checkLdbTableName;
    public String valueListId;
    public boolean listBox;
    
    //
    // Toggle
    //
    public boolean toggle;

    //
    // Activation
    //
    public boolean activated;

    //
    // Table parameters
    //
    public int tableNumber;
    /**
     * Table row, line and column are independent ints; this class keeps no consistency between
     * them and line or startColumn above.
     */
    public int tableRow;
    public int tableLine;
    public int tableColumn;
    public int styleNumber;

    //
    // Dynamic text parameters
    //
    public boolean dynamicText;
    public int endLine;
    public int endColumn;
    public int maximumLength;

    //
    // Optional text object parameters
    //
    public boolean noBorder;
    public boolean noCheck;
    public int listSize;
    public boolean hidden;

    //
    // AID parameters
    //
    public String aidType;
    public boolean recalculateDefault;
    public boolean scale;
    
    //
    // Alignment parameters
    //
    public String horizontalAlignment;
    public String verticalAlignment;
    public boolean aspectRatio;

    //
    // Input format and AID function key
    //
    public boolean signed;
    public boolean lowerCase;
    public String aidFkey;

    //
    // Text ID
    //
    public long textId;

    //
    // Color parameters
    //
    public String colorId;
    public boolean objectData;

    //
    // Pen properties
    //
    public int penWidth;
    public String fgColorId;

    //
    // Default data flags
    //
    public boolean defaultData;
    public boolean binaryManager;
    
    //
    // Drawn in parameter
    //
    public boolean drawnIn;
    
    //
    // Virtual data support
    //
    public int maxVDataRows;
    }
