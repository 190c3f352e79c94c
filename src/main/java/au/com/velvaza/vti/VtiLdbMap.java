/*
 * Holds one record of the vti_ldbmap table together with an ordered, in-memory list of
 * VtiLdbMapField entries. The Storable methods turn the record into StorageProperties and back,
 * using the shared static StorageTable built once when the class loads. getStorageProperties and
 * setStorageProperties use the same key strings as the table definition, so renaming a column
 * means editing all three places. The attached field entries are never written to or read from the
 * properties. They are added one at a time with addField, deep-copied by makeClone and kept in
 * step by setRefreshId.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

public final class VtiLdbMap
    implements
        Cloneable,
        Storable
{
    /**
     * Built once in the static initializer and shared by every instance; getStorageTable returns
     * this same object whatever instance it is called on.
     */
    private static StorageTable storageTable;

    static {
        // Entry names must match, character for character, the keys used in getStorageProperties
        // and setStorageProperties, or the value will not be found under its key. The third
        // argument is 1 exactly for the entries backed by int members (hostInterfaceId,
        // applicationNumber, versionNumber, processSequence, refreshId) and 0 for every String and
        // boolean one. The first eight entries carry a fourth argument counting 1 to 8 in
        // declaration order; the remaining thirty omit it, for 38 entries in all.
        storageTable = new StorageTable(
            "vti_ldbmap",
            "au.com.velvaza.vti.VtiLdbMap",
            new StorageField[] {

                new StorageField(
                    "hostInterfaceId",      // Host interface containing this ldb.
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
                    "refreshId",
                    3,
                    1,
                    8
                ),

                new StorageField(
                    "ldbSave",
                    1,
                    0
                ),

                new StorageField(
                    "ldbDelete",
                    1,
                    0
                ),

                new StorageField(
                    "ldbTransfer",
                    1,
                    0
                ),

                new StorageField(
                    "ldbCheck",
                    1,
                    0
                ),

                new StorageField(
                    "onChangeOfKey",
                    1,
                    0
                ),

                new StorageField(
                    "exceptionMessage",
                    79,
                    0
                ),

                new StorageField(
                    "exceptionReturnCode",
                    3,
                    0
                ),

                new StorageField(
                    "exceptionCursorField",
                    15,
                    0
                ),

                new StorageField(
                    "hostOnly",
                    1,
                    0
                ),

                new StorageField(
                    "localOnly",
                    1,
                    0
                ),

                new StorageField(
                    "okMessage",
                    79,
                    0
                ),

                new StorageField(
                    "okCursorField",
                    15,
                    0
                ),

                new StorageField(
                    "okClear",
                    1,
                    0
                ),

                new StorageField(
                    "errorIfDuplicate",
                    1,
                    0
                ),

                new StorageField(
                    "exceptionClear",
                    1,
                    0
                ),

                new StorageField(
                    "okReturnCode",
                    3,
                    0
                ),

                new StorageField(
                    "mustExist",
                    1,
                    0
                ),

                new StorageField(
                    "condReturnCode",
                    3,
                    0
                ),

                new StorageField(
                    "tableId",
                    15,
                    0
                ),

                new StorageField(
                    "activeRow",
                    1,
                    0
                ),

                new StorageField(
                    "activeTable",
                    1,
                    0
                ),

                new StorageField(
                    "exceptionNoClear",
                    1,
                    0
                ),

                new StorageField(
                    "tableClear",
                    1,
                    0
                ),

                new StorageField(
                    "tableCheckBox",
                    15,
                    0
                ),

                new StorageField(
                    "okDbCommit",
                    1,
                    0
                ),

                new StorageField(
                    "exceptionDbCommit",
                    1,
                    0
                ),

                new StorageField(
                    "noCheck",
                    1,
                    0
                ),

                new StorageField(
                    "okPopUpStyle",
                    1,
                    0
                ),

                new StorageField(
                    "exceptionPopUpStyle",
                    1,
                    0
                ),

                new StorageField(
                    "noStampUpdate",
                    1,
                    0
                )
            }
        );
    }

    /**
     * Each member below holds the column of the same name and is set only by the long constructor
     * or by setStorageProperties; refreshId is the one exception, since setRefreshId can also
     * change it.
     */
    private int hostInterfaceId;
    private int applicationNumber;
    private int versionNumber;
    private String functionId;
    private String actionCode;
    private String ldbTableName;
    private int processSequence;
    private int refreshId;
    private boolean ldbSave;
    private boolean ldbDelete;
    private boolean ldbTransfer;
    private boolean ldbCheck;
    private boolean onChangeOfKey;
    private String exceptionMessage;
    private String exceptionReturnCode;
    private String exceptionCursorField;
    private boolean hostOnly;
    private boolean localOnly;
    private String okMessage;
    private String okCursorField;
    private boolean okClear;
    private boolean errorIfDuplicate;
    private boolean exceptionClear;
    private String okReturnCode;
    private boolean mustExist;
    private String condReturnCode;
    private String tableId;
    private boolean activeRow;
    private boolean activeTable;
    private boolean exceptionNoClear;
    private boolean tableClear;
    private String tableCheckBox;
    private boolean okDbCommit;
    private boolean exceptionDbCommit;
    private boolean noCheck;
    private String okPopUpStyle;
    private String exceptionPopUpStyle;
    private boolean noStampUpdate;

    /**
     * Starts as an empty array rather than null, so the loops in makeClone and setRefreshId simply
     * do nothing for a map with no entries. addField never writes into an array already stored
     * here; it always swaps in a new one.
     */
    private VtiLdbMapField[] fields = new VtiLdbMapField[0];

    /**
     * Appends by copy-on-write: it builds an array one slot longer, copies the old entries across,
     * puts the new entry last and then replaces the reference. Insertion order is kept, and
     * duplicates are accepted. A null argument is stored as given, but makeClone and setRefreshId
     * dereference every element, so each entry must be non-null. The method is synchronized so
     * that two concurrent adds cannot both copy the same old array and lose one entry.
     */
    public final synchronized void addField(VtiLdbMapField field)
    {
        int count = fields.length;
        // With two entries already present, count is 2: a three-slot array is made, slots 0 and 1
        // are copied and the new field goes into slot 2.
        VtiLdbMapField[] newFields = new VtiLdbMapField[count + 1];
        System.arraycopy(fields, 0, newFields, 0, count);
        newFields[count] = field;
        fields = newFields;
    }

    public final int getApplicationNumber()
    {
        return applicationNumber;
    }

    public final int getHostInterfaceId()
    {
        return hostInterfaceId;
    }

    /**
     * Builds a fresh StorageProperties sized from the given table's field count, which is 38 for
     * this class's own table and so matches the 38 set calls below. Each member is written under
     * its column key with the setter matching its Java type. The fields array is not included, so
     * saving a map does not save its entries.
     */
    public final StorageProperties getStorageProperties(StorageTable table)
    {
        StorageProperties properties =
            new StorageProperties(table.getFields().length);

        properties.setInteger("hostInterfaceId", hostInterfaceId);
        properties.setInteger("applicationNumber", applicationNumber);
        properties.setInteger("versionNumber", versionNumber);
        properties.setString("functionId", functionId);
        properties.setString("actionCode", actionCode);
        properties.setString("ldbTableName", ldbTableName);
        properties.setInteger("processSequence", processSequence);
        properties.setInteger("refreshId", refreshId);
        properties.setBoolean("ldbSave", ldbSave);
        properties.setBoolean("ldbDelete", ldbDelete);
        properties.setBoolean("ldbTransfer", ldbTransfer);
        properties.setBoolean("ldbCheck", ldbCheck);
        properties.setBoolean("onChangeOfKey", onChangeOfKey);
        properties.setString("exceptionMessage", exceptionMessage);
        properties.setString("exceptionReturnCode", exceptionReturnCode);
        properties.setString("exceptionCursorField", exceptionCursorField);
        properties.setBoolean("hostOnly", hostOnly);
        properties.setBoolean("localOnly", localOnly);
        properties.setString("okMessage", okMessage);
        properties.setString("okCursorField", okCursorField);
        properties.setBoolean("okClear", okClear);
        properties.setBoolean("errorIfDuplicate", errorIfDuplicate);
        properties.setBoolean("exceptionClear", exceptionClear);
        properties.setString("okReturnCode", okReturnCode);
        properties.setBoolean("mustExist", mustExist);
        properties.setString("condReturnCode", condReturnCode);
        properties.setString("tableId", tableId);
        properties.setBoolean("activeRow", activeRow);
        properties.setBoolean("activeTable", activeTable);
        properties.setBoolean("exceptionNoClear", exceptionNoClear);
        properties.setBoolean("tableClear", tableClear);
        properties.setString("tableCheckBox", tableCheckBox);
        properties.setBoolean("okDbCommit", okDbCommit);
        properties.setBoolean("exceptionDbCommit", exceptionDbCommit);
        properties.setBoolean("noCheck", noCheck);
        properties.setString("okPopUpStyle", okPopUpStyle);
        properties.setString("exceptionPopUpStyle", exceptionPopUpStyle);
        properties.setBoolean("noStampUpdate", noStampUpdate);

        return properties;
    }

    /**
     * Reads every column back by the same keys used in getStorageProperties. The table argument is
     * not consulted. Only the getters can raise the declared StorageFieldFormatException; members
     * assigned before a failing getter keep their new values, so a failed load leaves the object
     * partly updated. The fields array is left untouched.
     */
    public final void setStorageProperties(
        StorageTable table,
        StorageProperties properties)
            throws StorageFieldFormatException
    {
        // Java evaluates the inner getInteger first, so the alternative interface-id key is read
        // on every load, even when hostInterfaceId is present. Its value is passed as the second
        // argument of the two-argument getter.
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
        refreshId = properties.getInteger("refreshId");
        ldbSave = properties.getBoolean("ldbSave");
        ldbDelete = properties.getBoolean("ldbDelete");
        ldbTransfer = properties.getBoolean("ldbTransfer");
        ldbCheck = properties.getBoolean("ldbCheck");
        onChangeOfKey = properties.getBoolean("onChangeOfKey");
        exceptionMessage = properties.getString("exceptionMessage");
        exceptionReturnCode = properties.getString("exceptionReturnCode");
        exceptionCursorField = properties.getString("exceptionCursorField");
        // The same pattern as hostInterfaceId: the alternative flag key is always read first and
        // its value is passed as the second argument when hostOnly is read.
        hostOnly = properties.getBoolean(
            "hostOnly",
            properties.getBoolean("sapOnly")
        );
        localOnly = properties.getBoolean("localOnly");
        okMessage = properties.getString("okMessage");
        okCursorField = properties.getString("okCursorField");
        okClear = properties.getBoolean("okClear");
        errorIfDuplicate = properties.getBoolean("errorIfDuplicate");
        exceptionClear = properties.getBoolean("exceptionClear");
        okReturnCode = properties.getString("okReturnCode");
        mustExist = properties.getBoolean("mustExist");
        condReturnCode = properties.getString("condReturnCode");
        tableId = properties.getString("tableId");
        activeRow = properties.getBoolean("activeRow");
        activeTable = properties.getBoolean("activeTable");
        exceptionNoClear = properties.getBoolean("exceptionNoClear");
        tableClear = properties.getBoolean("tableClear");
        tableCheckBox = properties.getString("tableCheckBox");
        okDbCommit = properties.getBoolean("okDbCommit");
        exceptionDbCommit = properties.getBoolean("exceptionDbCommit");
        noCheck = properties.getBoolean("noCheck");
        okPopUpStyle = properties.getString("okPopUpStyle");
        exceptionPopUpStyle = properties.getString("exceptionPopUpStyle");
        noStampUpdate = properties.getBoolean("noStampUpdate");
    }

    public final int getVersionNumber()
    {
        return versionNumber;
    }

    /**
     * Returns a copy whose scalar members are copied by Object.clone and whose fields array is
     * rebuilt with a clone of each entry, so adding to or changing the entries of one map does not
     * touch the other. Because the class implements Cloneable, the catch branch is not expected to
     * run; if it did, the caller would get null.
     */
    public final VtiLdbMap makeClone()
    {
        VtiLdbMap map;

        try {
            // Object.clone copies references, so at this point the copy still shares the
            // original's fields array; the next step replaces it.
            map = (VtiLdbMap)clone();
        } catch(CloneNotSupportedException exception) {
            return null;
        }

        // Every element must be non-null, because each one is dereferenced for makeClone; a null
        // entry would throw NullPointerException here.
        map.fields = new VtiLdbMapField[fields.length];

        // The loop tests i and then decrements it, so for three entries it visits indices 2, 1 and
        // 0 and fills every slot of the new array.
        for(int i = fields.length; i-- > 0;) {
            map.fields[i] = fields[i].makeClone();
        }

        return map;
    }

    public final String getCondReturnCode()
    {
        return condReturnCode;
    }

    public final String getLdbTableName()
    {
        return ldbTableName;
    }

    public final boolean getExceptionClearFlag()
    {
        return exceptionClear;
    }

    public final boolean getHostOnlyFlag()
    {
        return hostOnly;
    }

    public final boolean getNoStampUpdateFlag()
    {
        return noStampUpdate;
    }

    public final boolean getOkClearFlag()
    {
        return okClear;
    }

    public final boolean getTableClearFlag()
    {
        return tableClear;
    }

    /**
     * Returns the static table, which is the same object for all instances.
     */
    public final StorageTable getStorageTable()
    {
        return storageTable;
    }

    public final String getExceptionCursorField()
    {
        return exceptionCursorField;
    }

    public final String getOkCursorField()
    {
        return okCursorField;
    }

    public final String getExceptionMessage()
    {
        return exceptionMessage;
    }

    public final String getOkMessage()
    {
        return okMessage;
    }

    public final int getRefreshId()
    {
        return refreshId;
    }

    /**
     * Sets the map's own refreshId and then overwrites refreshId on every attached entry, so the
     * map and its fields carry the same value afterwards. Entries added later with addField keep
     * whatever refreshId they already had.
     */
    public final void setRefreshId(int refreshId)
    {
        this.refreshId = refreshId;

        for(int i = fields.length; i-- > 0;) {
            fields[i].setRefreshId(refreshId);
        }
    }

    public final boolean getActiveTableFlag()
    {
        return activeTable;
    }

    /**
     * Leaves every member at its Java default (0, false or null) with no entries, for
     * setStorageProperties to fill in when a row is loaded.
     */
    public VtiLdbMap()
    {
    }

    /**
     * Assigns every column from the parameters, which follow the table's column order. The map
     * starts with no field entries; they are attached afterwards with addField.
     */
    public VtiLdbMap(
        int hostInterfaceId,
        int applicationNumber,
        int versionNumber,
        String functionId,
        String actionCode,
        String ldbTableName,
        int processSequence,
        int refreshId,
        boolean ldbSave,
        boolean ldbDelete,
        boolean ldbTransfer,
        boolean ldbCheck,
        boolean onChangeOfKey,
        String exceptionMessage,
        String exceptionReturnCode,
        String exceptionCursorField,
        boolean hostOnly,
        boolean localOnly,
        String okMessage,
        String okCursorField,
        boolean okClear,
        boolean errorIfDuplicate,
        boolean exceptionClear,
        String okReturnCode,
        boolean mustExist,
        String condReturnCode,
        String tableId,
        boolean activeRow,
        boolean activeTable,
        boolean exceptionNoClear,
        boolean tableClear,
        String tableCheckBox,
        boolean okDbCommit,
        boolean exceptionDbCommit,
        boolean noCheck,
        String okPopUpStyle,
        String exceptionPopUpStyle,
        boolean noStampUpdate
    )
    {
        this.hostInterfaceId = hostInterfaceId;
        this.applicationNumber = applicationNumber;
        this.versionNumber = versionNumber;
        this.functionId = functionId;
        this.actionCode = actionCode;
        this.ldbTableName = ldbTableName;
        this.processSequence = processSequence;
        this.refreshId = refreshId;
        this.ldbSave = ldbSave;
        this.ldbDelete = ldbDelete;
        this.ldbTransfer = ldbTransfer;
        this.ldbCheck = ldbCheck;
        this.onChangeOfKey = onChangeOfKey;
        this.exceptionMessage = exceptionMessage;
        this.exceptionReturnCode = exceptionReturnCode;
        this.exceptionCursorField = exceptionCursorField;
        this.hostOnly = hostOnly;
        this.localOnly = localOnly;
        this.okMessage = okMessage;
        this.okCursorField = okCursorField;
        this.okClear = okClear;
        this.errorIfDuplicate = errorIfDuplicate;
        this.exceptionClear = exceptionClear;
        this.okReturnCode = okReturnCode;
        this.mustExist = mustExist;
        this.condReturnCode = condReturnCode;
        this.tableId = tableId;
        this.activeRow = activeRow;
        this.activeTable = activeTable;
        this.exceptionNoClear = exceptionNoClear;
        this.tableClear = tableClear;
        this.tableCheckBox = tableCheckBox;
        this.okDbCommit = okDbCommit;
        this.exceptionDbCommit = exceptionDbCommit;
        this.noCheck = noCheck;
        this.okPopUpStyle = okPopUpStyle;
        this.exceptionPopUpStyle = exceptionPopUpStyle;
        this.noStampUpdate = noStampUpdate;
    }

    public final String getActionCode()
    {
        return actionCode;
    }

    public final boolean getErrorIfDuplicateFlag()
    {
        return errorIfDuplicate;
    }

    public final boolean getExceptionNoClearFlag()
    {
        return exceptionNoClear;
    }

    public final boolean getLdbDeleteFlag()
    {
        return ldbDelete;
    }

    public final boolean getLdbTransferFlag()
    {
        return ldbTransfer;
    }

    public final String getFunctionId()
    {
        return functionId;
    }

    public final boolean getLocalOnlyFlag()
    {
        return localOnly;
    }

    public final boolean getMustExistFlag()
    {
        return mustExist;
    }

    public final boolean getNoCheckFlag()
    {
        return noCheck;
    }

    public final boolean getOnChangeOfKeyFlag()
    {
        return onChangeOfKey;
    }

    /**
     * Returns the internal array itself, not a copy. Writing into it changes this map's entries
     * directly, while entries added later go into a new array that an earlier-returned reference
     * will not show.
     */
    public final VtiLdbMapField[] getFields()
    {
        return fields;
    }

    public final String getTableCheckBox()
    {
        return tableCheckBox;
    }

    public final String getExceptionReturnCode()
    {
        return exceptionReturnCode;
    }

    public final String getOkReturnCode()
    {
        return okReturnCode;
    }

    public final String getExceptionPopUpStyle()
    {
        return exceptionPopUpStyle;
    }

    public final String getOkPopUpStyle()
    {
        return okPopUpStyle;
    }

    public final String getTableId()
    {
        return tableId;
    }

    public final boolean getActiveRowFlag()
    {
        return activeRow;
    }

    public final boolean getExceptionDbCommitFlag()
    {
        return exceptionDbCommit;
    }

    public final boolean getLdbCheckFlag()
    {
        return ldbCheck;
    }

    public final boolean getLdbSaveFlag()
    {
        return ldbSave;
    }

    public final boolean getOkDbCommitFlag()
    {
        return okDbCommit;
    }

    /**
     * processSequence comes from the seventh numbered entry of the table definition, so it is one
     * of the columns stored with the fourth argument.
     */
    public final int getProcessSequence()
    {
        return processSequence;
    }
}
