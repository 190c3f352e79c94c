/*
 * Holds the settings of one event and moves them to and from the vti_event storage table.
 * getStorageProperties and setStorageProperties copy each of the 33 stored fields under the same
 * names that the static StorageTable declares. The ldbMaps list is not a stored column: it starts
 * empty, gains entries in process-sequence order through addLdbMap, receives the refresh id in
 * setRefreshId and is deep-copied by makeClone. Apart from setRefreshId and addLdbMap, fields
 * change only through the constructors and setStorageProperties.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

public final class VtiEvent implements Cloneable, Storable
{
  /**
   * Each field from here down to postIgnore has a StorageField of the same name in storageTable
   * and is copied both ways under that name.
   */
  private int hostInterfaceId;
  private int applicationNumber;
  private int versionNumber;
  private String functionId;
  private String actionCode;
  private int refreshId;
  private String processId;
  private String exitSuffix;
  private String nextFunction;
  private String verifyExitSuffix;
  private boolean saveSession;
  private boolean restoreSession;
  private String saveId;
  private boolean restoreGlobalVariables;
  private boolean logoff;
  private boolean postLocalHost;
  private boolean localEvent;
  private boolean storeAndForward;
  private boolean javaExit;
  private boolean javaVerifyExit;
  private boolean javaExitComp;
  private boolean javaVerifyExitComp;
  private String javaExitClass;
  private String javaVerifyExitClass;
  private String okMessage;
  private boolean importScreenOnFormat;
  private boolean confirm;
  private String confirmMessage;
  private String okPopUpStyle;
  private boolean restoreFormatExit;
  private boolean noDbCommit;
  private boolean noDbCommitVerify;
  private boolean postIgnore;
  /**
   * In-memory only, with no storage column. It is never null after construction and is kept sorted
   * by process sequence by addLdbMap.
   */
  private VtiLdbMap[] ldbMaps;
  /**
   * One table definition shared by every instance, listing the 33 stored columns. Each name must
   * match the keys used in getStorageProperties and setStorageProperties. The first six entries
   * carry a fourth argument numbered 1 to 6, which the rest lack.
   */
  private static StorageTable storageTable = new StorageTable("vti_event",VtiEvent.class.getName(),new StorageField[] {new StorageField("hostInterfaceId",4,1,1),new StorageField("applicationNumber",3,1,2),new StorageField("versionNumber",3,1,3),new StorageField("functionId",15,0,4),new StorageField("actionCode",15,0,5),new StorageField("refreshId",3,1,6),new StorageField("processId",15,0),new StorageField("exitSuffix",3,0),new StorageField("nextFunction",15,0),new StorageField("verifyExitSuffix",3,0),new StorageField("saveSession",1,0),new StorageField("restoreSession",1,0),new StorageField("saveId",3,0),new StorageField("restoreGlobalVariables",1,0),new StorageField("logoff",1,0),new StorageField("postLocalHost",1,0),new StorageField("localEvent",1,0),new StorageField("storeAndForward",1,0),new StorageField("javaExit",1,0),new StorageField("javaVerifyExit",1,0),new StorageField("javaExitComp",1,0),new StorageField("javaVerifyExitComp",1,0),new StorageField("javaExitClass",32,0),new StorageField("javaVerifyExitClass",32,0),new StorageField("okMessage",79,0),new StorageField("importScreenOnFormat",1,0),new StorageField("confirm",1,0),new StorageField("confirmMessage",40,0),new StorageField("okPopUpStyle",1,0),new StorageField("restoreFormatExit",1,0),new StorageField("noDbCommit",1,0),new StorageField("noDbCommitVerify",1,0),new StorageField("postIgnore",1,0)});


  /**
   * Like every getter here, this returns the field as last set by a constructor or
   * setStorageProperties; setRefreshId is the only setter for a stored field.
   */
  public final int getHostInterfaceId()
  {
    return hostInterfaceId;
  }


  public final int getApplicationNumber()
  {
    return applicationNumber;
  }


  public final int getVersionNumber()
  {
    return versionNumber;
  }


  /**
   * Builds a property set sized to the given table's field count and fills in all 33 stored values
   * by column name; ldbMaps is left out. The table argument is used only for that size.
   */
  public final StorageProperties getStorageProperties(StorageTable table)
  {
    StorageProperties properties;


    properties       = new StorageProperties                              (table.getFields().length                                        );

    properties       . setInteger                                         ("hostInterfaceId",hostInterfaceId                               );
    properties       . setInteger                                         ("applicationNumber",applicationNumber                           );
    properties       . setInteger                                         ("versionNumber",versionNumber                                   );
    properties       . setString                                          ("functionId",functionId                                         );
    properties       . setString                                          ("actionCode",actionCode                                         );
    properties       . setInteger                                         ("refreshId",refreshId                                           );
    properties       . setString                                          ("processId",processId                                           );
    properties       . setString                                          ("exitSuffix",exitSuffix                                         );
    properties       . setString                                          ("nextFunction",nextFunction                                     );
    properties       . setString                                          ("verifyExitSuffix",verifyExitSuffix                             );
    properties       . setBoolean                                         ("saveSession",saveSession                                       );
    properties       . setBoolean                                         ("restoreSession",restoreSession                                 );
    properties       . setString                                          ("saveId",saveId                                                 );
    properties       . setBoolean                                         ("restoreGlobalVariables",restoreGlobalVariables                 );
    properties       . setBoolean                                         ("logoff",logoff                                                 );
    properties       . setBoolean                                         ("postLocalHost",postLocalHost                                   );
    properties       . setBoolean                                         ("localEvent",localEvent                                         );
    properties       . setBoolean                                         ("storeAndForward",storeAndForward                               );
    properties       . setBoolean                                         ("javaExit",javaExit                                             );
    properties       . setBoolean                                         ("javaVerifyExit",javaVerifyExit                                 );
    properties       . setBoolean                                         ("javaExitComp",javaExitComp                                     );
    properties       . setBoolean                                         ("javaVerifyExitComp",javaVerifyExitComp                         );
    properties       . setString                                          ("javaExitClass",javaExitClass                                   );
    properties       . setString                                          ("javaVerifyExitClass",javaVerifyExitClass                       );
    properties       . setString                                          ("okMessage",okMessage                                           );
    properties       . setBoolean                                         ("importScreenOnFormat",importScreenOnFormat                     );
    properties       . setBoolean                                         ("confirm",confirm                                               );
    properties       . setString                                          ("confirmMessage",confirmMessage                                 );
    properties       . setString                                          ("okPopUpStyle",okPopUpStyle                                     );
    properties       . setBoolean                                         ("restoreFormatExit",restoreFormatExit                           );
    properties       . setBoolean                                         ("noDbCommit",noDbCommit                                         );
    properties       . setBoolean                                         ("noDbCommitVerify",noDbCommitVerify                             );
    properties       . setBoolean                                         ("postIgnore",postIgnore                                         );
    return properties;
  }


  /**
   * Restores the 33 stored values from one property set. ldbMaps is not touched, so any maps
   * already attached stay attached.
   */
  public final void setStorageProperties(StorageTable table,StorageProperties properties)   throws StorageFieldFormatException
  {
    // hostInterfaceId is read with the value stored under sapInterfaceId passed as the second
    // argument; postLocalHost below is read the same way with postLocalSap.
    hostInterfaceId             = properties.getInteger                              ("hostInterfaceId",properties.getInteger("sapInterfaceId"));
    applicationNumber           = properties.getInteger                              ("applicationNumber"                                     );
    versionNumber               = properties.getInteger                              ("versionNumber"                                         );
    functionId                  = properties.getString                               ("functionId"                                            );
    actionCode                  = properties.getString                               ("actionCode"                                            );
    refreshId                   = properties.getInteger                              ("refreshId"                                             );
    processId                   = properties.getString                               ("processId"                                             );
    exitSuffix                  = properties.getString                               ("exitSuffix"                                            );
    nextFunction                = properties.getString                               ("nextFunction"                                          );
    verifyExitSuffix            = properties.getString                               ("verifyExitSuffix"                                      );
    saveSession                 = properties.getBoolean                              ("saveSession"                                           );
    restoreSession              = properties.getBoolean                              ("restoreSession"                                        );
    saveId                      = properties.getString                               ("saveId"                                                );
    restoreGlobalVariables      = properties.getBoolean                              ("restoreGlobalVariables"                                );
    logoff                      = properties.getBoolean                              ("logoff"                                                );
    postLocalHost               = properties.getBoolean                              ("postLocalHost",properties.getBoolean("postLocalSap")   );
    localEvent                  = properties.getBoolean                              ("localEvent"                                            );
    storeAndForward             = properties.getBoolean                              ("storeAndForward"                                       );
    javaExit                    = properties.getBoolean                              ("javaExit"                                              );
    javaVerifyExit              = properties.getBoolean                              ("javaVerifyExit"                                        );
    javaExitComp                = properties.getBoolean                              ("javaExitComp"                                          );
    javaVerifyExitComp          = properties.getBoolean                              ("javaVerifyExitComp"                                    );
    javaExitClass               = properties.getString                               ("javaExitClass"                                         );
    javaVerifyExitClass         = properties.getString                               ("javaVerifyExitClass"                                   );
    okMessage                   = properties.getString                               ("okMessage"                                             );
    importScreenOnFormat        = properties.getBoolean                              ("importScreenOnFormat"                                  );
    confirm                     = properties.getBoolean                              ("confirm"                                               );
    confirmMessage              = properties.getString                               ("confirmMessage"                                        );
    okPopUpStyle                = properties.getString                               ("okPopUpStyle"                                          );
    restoreFormatExit           = properties.getBoolean                              ("restoreFormatExit"                                     );
    noDbCommit                  = properties.getBoolean                              ("noDbCommit"                                            );
    noDbCommitVerify            = properties.getBoolean                              ("noDbCommitVerify"                                      );
    postIgnore                  = properties.getBoolean                              ("postIgnore"                                            );
  }


  /**
   * Object.clone copies every field, which would share the ldbMaps array and its maps, so the
   * copy's array is replaced with clones of each map. That way setRefreshId on the copy changes
   * only the copy's maps. Because the class implements Cloneable, Object.clone does not throw
   * here, so the null return is not reached.
   */
  public final VtiEvent makeClone()
  {
    VtiEvent event;
    int i;


    try
    {
      event               = (VtiEvent)clone                                    (                                                                              );
    }
    catch (CloneNotSupportedException e)
    {
      return null;
    }

    event . ldbMaps = new VtiLdbMap                                                     [ldbMaps.length                                                                    ];
    for (i=ldbMaps.length;i-->0;)
    {
      event . ldbMaps[i                                                                                ]           = ldbMaps[i].makeClone              (                                                                 );
    }

    return event;
  }


  /**
   * On an event built with the no-argument constructor and not yet loaded, string getters such as
   * this one return null and flag getters return false.
   */
  public final String getNextFunction()
  {
    return nextFunction;
  }


  public final boolean getConfirmFlag()
  {
    return confirm;
  }


  /**
   * Returns the internal array itself, sorted by process sequence. addLdbMap swaps in a new array,
   * so a reference obtained earlier does not show maps added later.
   */
  public final VtiLdbMap[] getLdbMaps()
  {
    return ldbMaps;
  }


  public final boolean getPostIgnoreFlag()
  {
    return postIgnore;
  }


  public final boolean getRestoreSessionFlag()
  {
    return restoreSession;
  }


  /**
   * Returns the shared static definition, the same object for every instance.
   */
  public final StorageTable getStorageTable()
  {
    return storageTable;
  }


  public final String getVerifyExitSuffix()
  {
    return verifyExitSuffix;
  }


  public final String getOkMessage()
  {
    return okMessage;
  }


  /**
   * Inserts ldbMap after the last existing map with a lower process sequence, building a new array
   * one element longer. Example: sequences 10, 20, 30 plus a new 20: the scan stops at 10 (index
   * 0), so the new map goes to index 1, ahead of the existing 20. With an empty array, or no lower
   * sequence, the scan ends at -1 and the map goes first.
   */
  public final synchronized void addLdbMap(VtiLdbMap ldbMap)
  {
    VtiLdbMap[] maps;
    VtiLdbMap map;
    int i;
    int j;
    int k;


    /* Find the insertion position that keeps the maps ordered by process sequence. */
    for (i=ldbMaps.length;i-->0;)
    {
      map         = ldbMaps[i                                                                                      ];
      if (map.getProcessSequence() < ldbMap.getProcessSequence())
      {
        break;
      }
    }

    // Turns the index of the lower map into the insertion index.
    i++;
    maps      = new VtiLdbMap                                                     [ldbMaps.length + 1                                                                ];
    // j walks the new array and k the old one; k advances only when an old map is copied, so every
    // old map keeps its relative order.
    for (j=0,k=0;j<maps.length;j++)
    {
      if (j == i)
      {
        maps[j                                                                                       ]           = ldbMap;
      }
      else
      {
        maps[j                                                                                       ]           = ldbMaps[k                                                                                      ];
        k++;
      }
    }

    // Assigning a new array instead of changing the old one leaves arrays already returned by
    // getLdbMaps as they were.
    ldbMaps               = maps;
  }


  public final int getRefreshId()
  {
    return refreshId;
  }


  /**
   * Sets the event's refresh id and passes the same value to every map attached now; maps added
   * later keep whatever id they already carry.
   */
  public final void setRefreshId(int refreshId)
  {
    int i;


    this.refreshId = refreshId;
    for (i=ldbMaps.length;i-->0;)
    {
      ldbMaps[i                                                                                          ]           . setRefreshId                          (refreshId                                                                        );
    }
  }


  public final boolean getImportScreenOnFormatFlag()
  {
    return importScreenOnFormat;
  }


  /**
   * Starts with an empty map array so makeClone, addLdbMap and setRefreshId never meet a null
   * array. setStorageProperties does not set ldbMaps, so an event filled that way keeps this empty
   * array.
   */
  public VtiEvent()
  {
    ldbMaps     = new VtiLdbMap                                                     [0                                                                                 ];
  }


  /**
   * Sets every stored field from its parameter, in the same order as the StorageTable columns,
   * with no maps attached.
   */
  public VtiEvent(int hostInterfaceId,int applicationNumber,int versionNumber,String functionId,String actionCode,int refreshId,String processId,String exitSuffix,String nextFunction,String verifyExitSuffix,boolean saveSession,boolean restoreSession,String saveId,boolean restoreGlobalVariables,boolean logoff,boolean postLocalHost,boolean localEvent,boolean storeAndForward,boolean javaExit,boolean javaVerifyExit,boolean javaExitComp,boolean javaVerifyExitComp,String javaExitClass,String javaVerifyExitClass,String okMessage,boolean importScreenOnFormat,boolean confirm,String confirmMessage,String okPopUpStyle,boolean restoreFormatExit,boolean noDbCommit,boolean noDbCommitVerify,boolean postIgnore)
  {
    ldbMaps                  = new VtiLdbMap                                     [0                                                                                 ];
    this.hostInterfaceId     = hostInterfaceId;
    this.applicationNumber   = applicationNumber;
    this.versionNumber       = versionNumber;
    this.functionId          = functionId;
    this.actionCode          = actionCode;
    this.refreshId           = refreshId;
    this.processId           = processId;
    this.exitSuffix          = exitSuffix;
    this.nextFunction        = nextFunction;
    this.verifyExitSuffix    = verifyExitSuffix;
    this.saveSession         = saveSession;
    this.restoreSession      = restoreSession;
    this.saveId              = saveId;
    this.restoreGlobalVariables = restoreGlobalVariables;
    this.logoff              = logoff;
    this.postLocalHost       = postLocalHost;
    this.localEvent          = localEvent;
    this.storeAndForward     = storeAndForward;
    this.javaExit            = javaExit;
    this.javaVerifyExit      = javaVerifyExit;
    this.javaExitComp        = javaExitComp;
    this.javaVerifyExitComp  = javaVerifyExitComp;
    this.javaExitClass       = javaExitClass;
    this.javaVerifyExitClass = javaVerifyExitClass;
    this.okMessage           = okMessage;
    this.importScreenOnFormat  = importScreenOnFormat;
    this.confirm             = confirm;
    this.confirmMessage      = confirmMessage;
    this.okPopUpStyle        = okPopUpStyle;
    this.restoreFormatExit   = restoreFormatExit;
    this.noDbCommit          = noDbCommit;
    this.noDbCommitVerify    = noDbCommitVerify;
    this.postIgnore          = postIgnore;
  }


  public final String getActionCode()
  {
    return actionCode;
  }


  public final boolean getJavaExitCompFlag()
  {
    return javaExitComp;
  }


  public final boolean getJavaVerifyExitCompFlag()
  {
    return javaVerifyExitComp;
  }


  public final boolean getJavaVerifyExitFlag()
  {
    return javaVerifyExit;
  }


  public final boolean getLocalEventFlag()
  {
    return localEvent;
  }


  public final String getFunctionId()
  {
    return functionId;
  }


  public final boolean getNoDbCommitVerifyFlag()
  {
    return noDbCommitVerify;
  }


  public final boolean getPostLocalHostFlag()
  {
    return postLocalHost;
  }


  public final boolean getStoreAndForwardFlag()
  {
    return storeAndForward;
  }


  public final String getConfirmMessage()
  {
    return confirmMessage;
  }


  public final String getExitSuffix()
  {
    return exitSuffix;
  }


  public final String getJavaExitClass()
  {
    return javaExitClass;
  }


  public final String getOkPopUpStyle()
  {
    return okPopUpStyle;
  }


  public final String getSaveId()
  {
    return saveId;
  }


  public final boolean getJavaExitFlag()
  {
    return javaExit;
  }


  public final boolean getLogoffFlag()
  {
    return logoff;
  }


  public final boolean getNoDbCommitFlag()
  {
    return noDbCommit;
  }


  public final boolean getRestoreFormatExitFlag()
  {
    return restoreFormatExit;
  }


  public final boolean getRestoreGlobalVariablesFlag()
  {
    return restoreGlobalVariables;
  }


  public final String getJavaVerifyExitClass()
  {
    return javaVerifyExitClass;
  }


  /**
   * Returns processId.
   */
  public final String getProcess()
  {
    return processId;
  }


  public final boolean getSaveSessionFlag()
  {
    return saveSession;
  }
}
