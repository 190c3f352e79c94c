/*
 * Serves a host request for the rows of a named local database table, returning each row as one
 * IT_DATA row per field and splitting large results into buffers across calls. execute reads
 * I_HEADER, works out the rows per buffer from MAXBUFFER, and builds a select that resumes after
 * the key saved by the previous call. It runs the select with this object as the row processor, so
 * processRow fills bufferedRows. It then writes one buffer to IT_DATA, replaces the saved key in
 * storage when more rows remain, and reports the outcome in E_HEADER.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageSelectCondition;
import au.com.velvaza.ecssdk.storage.StorageSelectConditionGroup;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;

import java.util.Vector;

/**
 * Acts as both the custom function and the row processor handed to the select, so one instance
 * carries the buffer limit and collected rows from the select into execute.
 */
public final class VtiDownloadLocalDataFunction extends VtiHostCustomFunctionExit implements VtiExitLdbRowProcessor
{
  /**
   * Local rows per returned buffer, set by execute before the select runs; 0 means no limit.
   */
  private int maxRowsPerBuffer;
  /**
   * Rows handed to processRow during the select, kept in the order they arrive; execute copies
   * them into an array afterwards.
   */
  private Vector bufferedRows = new Vector();
  /**
   * Shared by all instances and advanced only inside the synchronized getNextTransferId; it is
   * held in memory only and starts from 0 each time the class is initialised.
   */
  private static int transferIdCounter = 0;


  /**
   * Collects each selected row and returns false once the buffer holds maxRowsPerBuffer + 1 rows.
   * The row beyond a full buffer is never sent; execute uses its presence to set MOREBUFFER.
   * Example: with maxRowsPerBuffer 20, rows 1 to 20 return true and row 21 returns false.
   */
  public final boolean processRow(VtiExitLdbTable ldbTable, VtiExitLdbTableRow row)
  {
    bufferedRows.addElement(row);

    // Zero means no buffer limit, so every row is accepted.
    if (maxRowsPerBuffer > 0)
    {
      if (bufferedRows.size() < (maxRowsPerBuffer + 1))
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      return true;
    }
  }


  /**
   * Problems found here are reported through RC and MSG in E_HEADER followed by a plain return.
   * IT_DATA is cleared only after the select succeeds, so errors before that point leave it as
   * received.
   */
  public final void execute()
  throws VtiExitException
  {
    SapRfcStructure channelHeaderStructure;
    SapRfcTable dataTable;
    SapRfcStructure outputHeaderStructure;
    String ldbTableName;
    VtiExitLdbTable ldbTable;
    VtiExitLdbSelectConditionGroup conditionGroup;
    VtiExitLdbSelectConditionGroup subConditionGroup;
    VtiExitLdbSelectConditionGroup delIndConditionGroup;
    VtiExitLdbOrderSpecification[] orderBySpecifications;
    VtiExitLdbTableRow firstRow;
    VtiExitLdbTableRow lastRow;
    VtiExitLdbTableRow[] ldbTableRows;
    String ldbFieldValue;
    int rowNumber;
    VtiLdbTable rootLdbTable;
    SapRfcTableRow sapTableRow;
    int hostInterfaceId;
    String downloadDelIndField;
    String virtualChannelId;
    VtiLdbTableField[] keyFields;
    String ldbKeyFieldName;
    String[] ldbKeyFieldValues;
    VtiLdbTableStoredKey storedKey;
    Storable[] storedKeys;
    StorageSelectCondition[] storedKeySelectConditions;
    StorageSelectConditionGroup storedKeySelectConditionGroup;
    int maxBufferBytes;
    int lastBufferRow;
    boolean moreBuffers;
    StorageHandler storageHandler;
    ObjectHandle storageHandlerHandle;
    String currentTimestamp;
    VtiExitLdbTableField[] allLdbTableFields;
    int requestId;
    int nextLastBufferRow;
    long currentTmstmp;
    int rowIndex;
    int i;
    int j;


    /*
     * Initialise.
     */
    channelHeaderStructure = (SapRfcStructure)getMandatoryInputParameter                          ("I_HEADER"                                                                         );
    outputHeaderStructure  = (SapRfcStructure)getMandatoryOutputParameter                         ("E_HEADER"                                                                         );
    dataTable              = getMandatoryTable                                                       ("IT_DATA"                                                                          );
    // E_HEADER starts as a copy of the fields of I_HEADER, so any field not set below echoes the request,
    // including on the early error returns.
    outputHeaderStructure.setValue                                                                   (channelHeaderStructure                                                         );
    // Surrounding blanks are trimmed so the name matches the table name used for lookup and for
    // the stored key rows.
    ldbTableName           = channelHeaderStructure.getAttributeValue                                ("LOCALDB"                                                          ).trim();
    ldbTable               = getLocalDatabaseTable                                                   (ldbTableName                                                                       );
    if (ldbTable == null)
    {
      /* Can't find specified local database table. */
      outputHeaderStructure.setAttributeValue("RC",                                                  "002"                                                                );
      outputHeaderStructure.setAttributeValue("MSG",                                                 Resources.get("VTI_MSGFMT_LDB_TABLE_NOT_FOUND", ldbTableName)       );
      return;
    } 

    // The interface id, deletion-indicator field, key fields and field count all come from the
    // underlying table rather than the table handle returned above.
    rootLdbTable           = ldbTable.getUnderlyingTable();
    hostInterfaceId        = rootLdbTable.getHostInterfaceId();
    downloadDelIndField    = rootLdbTable.getDownloadDelIndField();
    virtualChannelId       = channelHeaderStructure.getAttributeValue                                ("VTISERVER"                                                        ).trim();
    conditionGroup         = null;
    maxBufferBytes         = (int)channelHeaderStructure.getIntegerAttributeValue                    ("MAXBUFFER"                                                        );
    // A LASTBUFROW above zero marks a continued request and selects the stored key below; zero
    // starts from the first row.
    lastBufferRow          = (int)channelHeaderStructure.getIntegerAttributeValue                    ("LASTBUFROW"                                                       );
    requestId              = (int)channelHeaderStructure.getIntegerAttributeValue                    ("TRANSFERID"                                                       );
    if ((maxBufferBytes > 0) && (rootLdbTable.getFieldCount() > 0))
    {
      // Each local row becomes one IT_DATA row per field, so it costs row size times field count
      // bytes. Example: MAXBUFFER 10000, an IT_DATA row size of 100 and 5 fields give 10000 / 100
      // / 5 = 20 rows per buffer. A budget too small for one row rounds down to 0 and is raised to
      // 1, so paging still advances.
      maxRowsPerBuffer = maxBufferBytes / dataTable.getRowSize() / rootLdbTable.getFieldCount();
      maxRowsPerBuffer = Math.max(1, maxRowsPerBuffer                                                                                                                                );
    }
    else
    {
      // With no byte limit, or a table with no fields, paging is off and every matching row goes
      // out in one call.
      maxRowsPerBuffer = 0;
    }

    // The storage handler is created only when the handle is empty, then stored back into it so
    // later calls reuse it; a creation failure is reported as RC 011.
    storageHandlerHandle = getStorageHandlerHandle();
    storageHandler       = (StorageHandler)storageHandlerHandle.get();
    if (storageHandler == null)
    {
      try
      {
        storageHandler = VtiStorage.getStorageHandler();
      }
      catch (Exception e)
      {
        outputHeaderStructure.setAttributeValue("RC",                                                "011"                                                                );
        outputHeaderStructure.setAttributeValue("MSG",                                               Resources.get("VTI_MSGFMT_STORAGE_INIT_ERROR",  ldbTableName)       );
        return;
      }

      storageHandlerHandle.set(storageHandler                                                                                                                                        );
    }

    keyFields             = rootLdbTable.getKeyFields();
    // Continued request: load the key of the last row sent, stored in vti_ldbtblskey under this
    // interface, server, table and buffer row count.
    if (lastBufferRow > 0)
    {
      storedKeySelectConditions      = new StorageSelectCondition[4];
      storedKeySelectConditions[0]   = new StorageSelectCondition                                    ("hostInterfaceId",0,Converter.integerToString(hostInterfaceId)      );
      storedKeySelectConditions[1]   = new StorageSelectCondition                                    ("serverId",0,virtualChannelId                                       );
      storedKeySelectConditions[2]   = new StorageSelectCondition                                    ("tableName",0,ldbTableName                                           );
      storedKeySelectConditions[3]   = new StorageSelectCondition                                    ("lastBufferRow",0,Converter.integerToString(lastBufferRow)          );
      storedKeySelectConditionGroup  = new StorageSelectConditionGroup                               (storedKeySelectConditions,true                                        );
      try
      {
        storedKeys = storageHandler.fetchWhere                                                       ("vti_ldbtblskey",storedKeySelectConditionGroup                      );
      }
      catch (Exception e)
      {
        /* Unable to read downloaded key. */
        outputHeaderStructure.setAttributeValue("RC",                                                "009"                                                                                             );
        outputHeaderStructure.setAttributeValue("MSG",                                               Resources.get("VTI_MSGFMT_TRANSFER_BUFFER_KEY_FETCH_ERROR")                                       );
        return;
      }

      ldbKeyFieldValues = new String[keyFields.length                                                                                                                          ];
      // For each key field, the stored rows are searched for a matching field id. When there is no
      // match, the inner loop runs to its end and leaves j at -1, and the check below turns that
      // into RC 009 instead of resuming with part of a key.
      for (i=ldbKeyFieldValues.length;i-->0;)
      {
        ldbKeyFieldName       = keyFields                                                            [i        ].getFieldId                                                  ();
        for (j=storedKeys.length;j-->0;)
        {
          storedKey           = (VtiLdbTableStoredKey)storedKeys                                     [j        ];
          if (storedKey.getFieldId().equals(ldbKeyFieldName)                                                                                                                       )
          {
            ldbKeyFieldValues[i                                                                      ]           = storedKey.getFieldValue                                   ();
            break;
          }
        }

        if (j < 0                                                                                                                                                                    )
        {
          /* Unable to load key of last buffered row */
          outputHeaderStructure.setAttributeValue("RC",                                              "009"                                                                                             );
          outputHeaderStructure.setAttributeValue("MSG",                                             Resources.get("VTI_MSGFMT_TRANSFER_BUFFER_KEY_FETCH_ERROR")                                       );
          return;
        }
      }

      /* Select only the rows whose key follows the key of the last buffered row. */
      conditionGroup = new VtiExitLdbSelectConditionGroup                                                                                                                          (false  );
      // For key fields k0, k1 and k2 with stored values v0, v1 and v2, the group gets three
      // criteria. The first is k0 against v0 with operator 2. The second is a sub group of k0 with
      // operator 0 and k1 with operator 2. The third is a sub group of k0 and k1 with operator 0
      // and k2 with operator 2.
      for (i=0;i<keyFields.length                                                                                                                                                  ;i++)
      {
        if (i != 0)
        {
          /* Add a sub group of equality criteria */
          subConditionGroup = new VtiExitLdbSelectConditionGroup                                                                                                                   (true   );
          for (j=0;j<=i                                                                                                                                                            ;j++)
          {
            subConditionGroup . addCriterion(new VtiExitLdbSelectCondition        (keyFields[j                                                     ].getFieldId                (),j < i ? 0 : 2,ldbKeyFieldValues[j]      ));
          }

          conditionGroup . addCriterion(subConditionGroup                                                                                                                          );
          continue;
        }

        conditionGroup . addCriterion(new VtiExitLdbSelectCondition                                  (keyFields[i                                                     ].getFieldId                (),2,ldbKeyFieldValues[i]               ));
      }
    }

    // When the table names a deletion-indicator field, that field's condition and any resume
    // condition are put together in one new group, which replaces conditionGroup.
    if (downloadDelIndField.length() > 0)
    {
      delIndConditionGroup = new VtiExitLdbSelectConditionGroup                                      (true                                                                               );
      delIndConditionGroup . addCriterion  (new VtiExitLdbSelectCondition                            (downloadDelIndField,0,""                                                           ));
      if (conditionGroup                    != null           )
      {
        delIndConditionGroup . addCriterion (conditionGroup                                                                                                                        );
      }

      conditionGroup       = delIndConditionGroup;
    }

    // Ordering by every key field in key order keeps the select order consistent with the resume
    // conditions and with the key saved from the last row sent.
    orderBySpecifications = new VtiExitLdbOrderSpecification[keyFields.length                                                                                                    ];
    for (i=0;i<keyFields.length                                                                                                                                                  ;i++)
    {
      orderBySpecifications[i                                                                        ]           = new VtiExitLdbOrderSpecification            (keyFields[i].getFieldId                                         ());
    }

    /*
     * Get the local database field values.
     */
    try
    {
      // Passing this object makes the rows arrive through processRow into bufferedRows, capped by
      // the maxRowsPerBuffer set above.
      ldbTable.processMatchingRows                                                                   (conditionGroup,orderBySpecifications,this                                        );
    }
    catch (VtiExitException e)
    {
      /* Unable to read local database rows. */
      outputHeaderStructure.setAttributeValue("RC",                                                  "011"                                                                     );
      outputHeaderStructure.setAttributeValue("MSG",                                                 Resources.get("VTI_MSGFMT_LDB_SELECT_ERROR",ldbTableName)                 );
      return;
    }

    /*
     * Transfer the data into the data table.
     */
    ldbTableRows          = new VtiExitLdbTableRow[bufferedRows.size()];
    bufferedRows          . copyInto                                    (ldbTableRows                                                                                        );
    if (maxRowsPerBuffer > 0)
    {
      // i becomes the number of rows sent in this call, and moreBuffers is true only when
      // processRow kept the extra row. Example: 21 buffered rows at 20 per buffer send 20 and set
      // moreBuffers; 5 buffered rows send all 5 and clear it.
      i                   = Math.min                                    (ldbTableRows.length,maxRowsPerBuffer                                                                );
      moreBuffers         = ldbTableRows.length > i;
    }
    else
    {
      i                   = ldbTableRows.length;
      moreBuffers         = false;
    }

    allLdbTableFields     = ldbTable.getFields                            ();
    rowNumber             = 0;
    lastRow               = null;
    // Any rows the caller sent in IT_DATA are discarded before the output rows are appended.
    dataTable.removeAllRows                                               ();
    for (rowIndex=0;rowIndex<i                                                                                                                                                   ;rowIndex++)
    {
      firstRow            = ldbTableRows                                  [rowIndex];
      rowNumber           ++;
      // One IT_DATA row per field: ROWNUMBER is the 1-based row within this buffer and COLUMNNUM
      // is the 1-based field position. Example: 2 rows of 3 fields give 6 rows, numbered (1,1)
      // through (2,3).
      for (j=0;j<allLdbTableFields.length                                                                                                                                        ;j++)
      {
        sapTableRow       = dataTable                                     . appendRow                       (                                                                );
        ldbFieldValue     = firstRow                                      . getFieldValueAt                 (j                                                               );
        sapTableRow       . setAttributeValue("ROWNUMBER",rowNumber                                                                                                              );
        sapTableRow       . setAttributeValue                             ("COLUMNNUM",j + 1                                                                               );
        sapTableRow       . setAttributeValue("FIELDVAL",ldbFieldValue                                                                                                           );
      }

      // lastRow ends as the last row sent, and its key becomes the resume point for the next
      // buffer.
      lastRow             = ldbTableRows                                  [rowIndex];
    }

    // In paged transfers the stored key rows are deleted on every call, including the final one,
    // before any new key is written.
    if (maxRowsPerBuffer > 0)
    {
      /*
       * Remove current table key.
       */
      storedKeySelectConditions         = new StorageSelectCondition                                    [4                                                                                 ];
      storedKeySelectConditions[0]      = new StorageSelectCondition                                    ("hostInterfaceId",0,Converter.integerToString(hostInterfaceId)    );
      storedKeySelectConditions[1]      = new StorageSelectCondition                                    ("serverId",0,virtualChannelId                                     );
      storedKeySelectConditions[2]      = new StorageSelectCondition                                    ("tableName",0,ldbTableName                                        );
      // The delete uses operator 3 for lastBufferRow where the fetch used operator 0; the other
      // three conditions are the same as the fetch.
      storedKeySelectConditions[3]      = new StorageSelectCondition                                    ("lastBufferRow",3,Converter.integerToString(lastBufferRow)        );
      storedKeySelectConditionGroup     = new StorageSelectConditionGroup                               (storedKeySelectConditions,true                                    );
      try
      {
        storageHandler.deleteWhere                                        ("vti_ldbtblskey",storedKeySelectConditionGroup                                                    );
      }
      catch (Exception e)
      {
        /* Unable to update downloaded key. */
        outputHeaderStructure.setAttributeValue("RC",                     "010"                                                                                              );
        outputHeaderStructure.setAttributeValue("MSG",                    Resources.get("VTI_MSGFMT_TRANSFER_BUFFER_KEY_STORE_ERROR")                                        );
        return;
      }

      currentTmstmp                     = System.currentTimeMillis                                      (                                                                  );
      if (moreBuffers                             )
      {
        /*
         * Record current table key.
         */
        if (requestId == 0                                                                                                                                                           )
        {
          // A transfer id is taken from the counter only when TRANSFERID arrives as 0; otherwise
          // the id passed in is kept.
          requestId       = getNextTransferId                                                            (                                                                 );
        }

        // This is computed before i is reused as the loop index below. Example: LASTBUFROW 20 with
        // 20 rows sent gives 40, which is both returned in LASTBUFROW and stored with the key, so
        // a call sending 40 matches the stored rows.
        nextLastBufferRow = lastBufferRow + i;
        try
        {
          storedKeys = new VtiLdbTableStoredKey                                             [keyFields.length                                                                  ];
          for (i=keyFields.length;i-->0;)
          {
            ldbKeyFieldName           = keyFields                                             [i        ].getFieldId                                                             ();
            // One stored row per key field, holding lastRow's value for that field, the new buffer
            // row count and the current time in milliseconds.
            storedKeys    [i                                                                             ]           = new VtiLdbTableStoredKey                (hostInterfaceId,virtualChannelId,ldbTableName,nextLastBufferRow,ldbKeyFieldName,lastRow.getFieldValue(ldbKeyFieldName),currentTmstmp);
          }

          storageHandler     . storeMany                                            (storedKeys                                                                                         );
        }
        catch (Exception e)
        {
          /* Unable to store current transfer key. */
          outputHeaderStructure.setAttributeValue("RC",                  "010"                                                                                              );
          outputHeaderStructure.setAttributeValue("MSG",                 Resources.get("VTI_MSGFMT_TRANSFER_BUFFER_KEY_STORE_ERROR")                                        );
          return;
        }
      }
      else
      {
        /*
         * Data transfer complete.
         * Clear request ID and next last buffered row marker.
         */
        requestId         = 0;
        nextLastBufferRow = 0;
      }
    }
    else
    {
      // Unpaged: everything was sent in one call, so no resume data is returned.
      nextLastBufferRow = 0;
      requestId         = 0;
    }

    /*
     * Write header info.
     */
    currentTimestamp      = DateFormatter.format("yyyyMMddHHmmss"                                                                                                                  );
    // TOTALROWS counts only the rows sent in this call, not the whole transfer.
    outputHeaderStructure . setAttributeValue ("TOTALROWS",rowNumber                                                                                                                 );
    outputHeaderStructure . setAttributeValue ("RC","000"                                                                                                                            );
    outputHeaderStructure . setAttributeValue ("MSG",""                                                                                                                              );
    outputHeaderStructure . setAttributeValue ("LASTTMSTMP",currentTimestamp                                                                                                                       );
    outputHeaderStructure . setAttributeValue ("LASTBUFROW",nextLastBufferRow                                                                                                                      );
    outputHeaderStructure . setAttributeValue ("TRANSFERID",requestId                                                                                                           );
    // X when further buffers remain, a single blank otherwise.
    outputHeaderStructure . setAttributeValue ("MOREBUFFER",moreBuffers ? "X" : " "                                                                                                                            );

    Log.info                                                                   ("!VTI_MSGFMT_DOWNLOADED_LOCAL_DATA",new String[] { virtualChannelId,ldbTableName,Converter.integerToString(rowNumber)});
  }


  /**
   * Returns 1, 2, 3 and so on while the class stays loaded; being static synchronized, concurrent
   * callers never get the same value.
   */
  public static final synchronized int getNextTransferId()
  {
    return ++transferIdCounter;
  }
}
