/*
 * Holds one per-field entry of an ldb map, stored in the vti_ldbmapfld table. Its first seven
 * columns, hostInterfaceId through processSequence, repeat those of VtiLdbMap, and screenFieldId,
 * ldbFieldId and refreshId follow among the numbered entries. VtiLdbMap collects these entries
 * with addField, copies them through makeClone and overwrites their refreshId in setRefreshId.
 * Conversion to and from StorageProperties follows the same key-for-key pattern as VtiLdbMap,
 * using the shared static table.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

public final class VtiLdbMapField
    implements
        Cloneable,
        Storable
{
    /**
     * Built once in the static initializer and shared by every instance; getStorageTable returns
     * it.
     */
    private static StorageTable storageTable;

    static {
        // The 21 entry names must match the keys used in getStorageProperties and
        // setStorageProperties exactly. As in VtiLdbMap, the third argument is 1 exactly for the
        // int-backed columns (hostInterfaceId, applicationNumber, versionNumber, processSequence,
        // refreshId, substringOffset, substringLength, orderBySequence) and 0 for the String and
        // boolean ones. The first ten entries carry a fourth argument counting 1 to 10 in order;
        // the other eleven omit it.
        storageTable = new StorageTable(
            // Name of the table in the database.
            "vti_ldbmapfld",
            // Name of the class associated with this table.
            "au.com.velvaza.vti.VtiLdbMapField",
            new StorageField[] {
                new StorageField(
                    "hostInterfaceId",
                    4,
                    1,
                    1
                ),
                new StorageField(
                    "applicationNumber",
                    3,
                    1,
                    2
                ),
                new StorageField(
                    "versionNumber",        // Version number of this ldbMap.
                    3,
                    1,
                    3
                ),
                new StorageField(
                    "functionId",           // Function with which this ldbMap is associated
                    15,
                    0,
                    4
                ),
                new StorageField(
                    "actionCode",           // Action code that activates this ldbMap
                    15,
                    0,
                    5
                ),
                new StorageField(
                    "ldbTableName",
                    32,
                    0,
                    6
                ),
                new StorageField(
                    "processSequence",
                    3,
                    1,
                    7
                ),
                new StorageField(
                    "screenFieldId",
                    15,
                    0,
                    8
                ),
                new StorageField(
                    "ldbFieldId",
                    32,
                    0,
                    9
                ),
                new StorageField(
                    "refreshId",
                    3,
                    1,
                    10
                ),
                new StorageField(
                    "inOutIndicator",
                    1,
                    0
                ),
                new StorageField(
                    "substringOffset",
                    3,
                    1
                ),
                new StorageField(
                    "substringLength",
                    3,
                    1
                ),
                new StorageField(
                    "sqlOperator",
                    2,
                    0
                ),
                new StorageField(
                    "defaultValue",
                    40,
                    0
                ),
                new StorageField(
                    "onlySetIfInitial",
                    1,
                    0
                ),
                new StorageField(
                    "onlyIfValue",
                    1,
                    0
                ),
                new StorageField(
                    "orderBySequence",
                    3,
                    1
                ),
                new StorageField(
                    "numberRangeObjectId",
                    15,
                    0
                ),
                new StorageField(
                    "optionalSqlWhere",
                    1,
                    0
                ),
                new StorageField(
                    "orderByDesc",
                    1,
                    0
                )
            }
        );
    }

    /**
     * Each member holds the column of the same name. Apart from the constructors and
     * setStorageProperties, only refreshId and inOutIndicator can be changed, through their
     * setters.
     */
    private int hostInterfaceId;
    private int applicationNumber;
    private int versionNumber;
    private String functionId;
    private String actionCode;
    private String ldbTableName;
    private int processSequence;
    private String screenFieldId;
    private String ldbFieldId;
    private int refreshId;
    private String inOutIndicator;
    private int substringOffset;
    private int substringLength;
    private String sqlOperator;
    private String defaultValue;
    private boolean onlySetIfInitial;
    private boolean onlyIfValue;
    private int orderBySequence;
    private String numberRangeObjectId;
    private boolean optionalSqlWhere;
    private boolean orderByDesc;

    public final int getHostInterfaceId()
    {
        return hostInterfaceId;
    }

    public final int getApplicationNumber()
    {
        return applicationNumber;
    }

    public final int getRefreshId()
    {
        return refreshId;
    }

    /**
     * Builds fresh properties sized from the given table's field count, which is 21 for this
     * class's own table and so matches the 21 set calls. Each member is written under its column
     * key with the setter for its Java type.
     */
    public final StorageProperties getStorageProperties(StorageTable table)
    {
        StorageProperties properties = new StorageProperties(
            table.getFields().length
        );

        properties.setInteger("hostInterfaceId", hostInterfaceId);
        properties.setInteger("applicationNumber", applicationNumber);
        properties.setInteger("versionNumber", versionNumber);
        properties.setString("functionId", functionId);
        properties.setString("actionCode", actionCode);
        properties.setString("ldbTableName", ldbTableName);
        properties.setInteger("processSequence", processSequence);
        properties.setString("screenFieldId", screenFieldId);
        properties.setString("ldbFieldId", ldbFieldId);
        properties.setInteger("refreshId", refreshId);
        properties.setString("inOutIndicator", inOutIndicator);
        properties.setInteger("substringOffset", substringOffset);
        properties.setInteger("substringLength", substringLength);
        properties.setString("sqlOperator", sqlOperator);
        properties.setString("defaultValue", defaultValue);
        properties.setBoolean("onlySetIfInitial", onlySetIfInitial);
        properties.setBoolean("onlyIfValue", onlyIfValue);
        properties.setInteger("orderBySequence", orderBySequence);
        properties.setString("numberRangeObjectId", numberRangeObjectId);
        properties.setBoolean("optionalSqlWhere", optionalSqlWhere);
        properties.setBoolean("orderByDesc", orderByDesc);

        return properties;
    }

    /**
     * Reads every column back by the same keys; the table argument is not consulted. A
     * StorageFieldFormatException from any getter stops the load partway, and members already
     * assigned keep their new values.
     */
    public final void setStorageProperties(
        StorageTable table,
        StorageProperties properties
    ) throws StorageFieldFormatException
    {
        // The inner getInteger runs first, so the alternative interface-id key is always read, and
        // its value is passed as the second argument when hostInterfaceId is read.
        hostInterfaceId = properties.getInteger(
            "hostInterfaceId",
            properties.getInteger("sapInterfaceId")
        );
        applicationNumber = properties.getInteger("applicationNumber");
        versionNumber = properties.getInteger("versionNumber");
        functionId = properties.getString("functionId");
        actionCode = properties.getString("actionCode");
        ldbTableName = properties.getString("ldbTableName");
        processSequence = properties.getInteger("processSequence");
        screenFieldId = properties.getString("screenFieldId");
        ldbFieldId = properties.getString("ldbFieldId");
        refreshId = properties.getInteger("refreshId");
        inOutIndicator = properties.getString("inOutIndicator");
        substringOffset = properties.getInteger("substringOffset");
        substringLength = properties.getInteger("substringLength");
        sqlOperator = properties.getString("sqlOperator");
        defaultValue = properties.getString("defaultValue");
        onlySetIfInitial = properties.getBoolean("onlySetIfInitial");
        onlyIfValue = properties.getBoolean("onlyIfValue");
        orderBySequence = properties.getInteger("orderBySequence");
        numberRangeObjectId = properties.getString("numberRangeObjectId");
        optionalSqlWhere = properties.getBoolean("optionalSqlWhere");
        orderByDesc = properties.getBoolean("orderByDesc");
    }

    public final int getOrderBySequence()
    {
        return orderBySequence;
    }

    public final String getScreenFieldId()
    {
        return screenFieldId;
    }

    public final int getVersionNumber()
    {
        return versionNumber;
    }

    /**
     * VtiLdbMap.setRefreshId calls this for every attached entry. Calling it directly can leave
     * this entry with a different refreshId from its map.
     */
    public final void setRefreshId(int refreshId)
    {
        this.refreshId = refreshId;
    }

    public final String getDefaultValue()
    {
        return defaultValue;
    }

    public final int getSubstringOffset()
    {
        return substringOffset;
    }

    /**
     * Object.clone copies each member directly. Because every member is a primitive or an
     * immutable String, the copy shares nothing that can change, and no deeper copying is needed.
     * The class implements Cloneable, so the null result from the catch branch is not expected;
     * VtiLdbMap.makeClone would store that null in its new array.
     */
    public final VtiLdbMapField makeClone()
    {
        VtiLdbMapField field = null;

        try {
            field = (VtiLdbMapField)clone();
        } catch(CloneNotSupportedException exception) {
            field = null;
        }

        return field;
    }

    public final int getSubstringLength()
    {
        return substringLength;
    }

    /**
     * Leaves all members at their Java defaults for setStorageProperties to fill in.
     */
    public VtiLdbMapField()
    {
    }

    /**
     * Assigns every column from the parameters in the table's column order, with no validation or
     * trimming.
     */
    public VtiLdbMapField(
        int hostInterfaceId,
        int applicationNumber,
        int versionNumber,
        String functionId,
        String actionCode,
        String ldbTableName,
        int processSequence,
        String screenFieldId,
        String ldbFieldId,
        int refreshId,
        String inOutIndicator,
        int substringOffset,
        int substringLength,
        String sqlOperator,
        String defaultValue,
        boolean onlySetIfInitial,
        boolean onlyIfValue,
        int orderBySequence,
        String numberRangeObjectId,
        boolean optionalSqlWhere,
        boolean orderByDesc
    )
    {
        this.hostInterfaceId = hostInterfaceId;
        this.applicationNumber = applicationNumber;
        this.versionNumber = versionNumber;
        this.functionId = functionId;
        this.actionCode = actionCode;
        this.ldbTableName = ldbTableName;
        this.processSequence = processSequence;
        this.screenFieldId = screenFieldId;
        this.ldbFieldId = ldbFieldId;
        this.refreshId = refreshId;
        this.inOutIndicator = inOutIndicator;
        this.substringOffset = substringOffset;
        this.substringLength = substringLength;
        this.sqlOperator = sqlOperator;
        this.defaultValue = defaultValue;
        this.onlySetIfInitial = onlySetIfInitial;
        this.onlyIfValue = onlyIfValue;
        this.orderBySequence = orderBySequence;
        this.numberRangeObjectId = numberRangeObjectId;
        this.optionalSqlWhere = optionalSqlWhere;
        this.orderByDesc = orderByDesc;
    }

    public final String getActionCode()
    {
        return actionCode;
    }

    public final String getInOutIndicator()
    {
        return inOutIndicator;
    }

    public final boolean getOptionalSqlWhereFlag()
    {
        return optionalSqlWhere;
    }

    public final boolean getOrderByDescFlag()
    {
        return orderByDesc;
    }

    public final String getLdbTableName()
    {
        return ldbTableName;
    }

    public final String getFunctionId()
    {
        return functionId;
    }

    public final String getLdbFieldId()
    {
        return ldbFieldId;
    }

    public final String getNumberRangeObjectId()
    {
        return numberRangeObjectId;
    }

    public final String getSqlOperator()
    {
        return sqlOperator;
    }

    /**
     * Lets a caller replace the stored direction value after loading. The new value is saved only
     * when getStorageProperties is called later.
     */
    public final void setInOutIndicator(String inOutIndicator)
    {
        this.inOutIndicator = inOutIndicator;
    }

    /**
     * Returns the static table, which is the same object for all instances.
     */
    public final StorageTable getStorageTable()
    {
        return storageTable;
    }

    public final boolean getOnlyIfValueFlag()
    {
        return onlyIfValue;
    }

    public final boolean getOnlySetIfInitialFlag()
    {
        return onlySetIfInitial;
    }

    public final int getProcessSequence()
    {
        return processSequence;
    }
}
