/*
 * Holds one function's header settings plus six arrays of dependent definitions, and maps the
 * header to and from the vti_func storage table through the Storable methods. The header is filled
 * by the full constructor or by setStorageProperties. The dependent arrays start empty and grow
 * one element at a time through the add methods, three of which insert at a sorted position.
 * makeClone and copyDependentData duplicate the arrays element by element through each element's
 * makeClone, and unload empties them again while keeping the header.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

// Class: VtiFunction
//
// Description:
//      Provide function-specific data
//
public final class VtiFunction implements Cloneable, Storable {
    /**
     * One static table shared by every instance and returned by getStorageTable. Its field names
     * must stay in step with the keys used in getStorageProperties and setStorageProperties.
     */
    private static StorageTable storageTable = new StorageTable("vti_func",
        "au.com.velvaza.vti.VtiFunction",
            new StorageField[] {
                new StorageField("hostInterfaceId", 4, 1, 1),
                new StorageField("applicationNumber", 3, 1, 2),
                new StorageField("versionNumber", 3, 1, 3),
                new StorageField("functionId", 15, 0, 4),
                new StorageField("refreshId", 3, 1, 5),
                new StorageField("title", 80, 0),
                new StorageField("saveSession", 1, 0),
                new StorageField("restoreSession", 1, 0),
                new StorageField("saveId", 3, 0),
                new StorageField("restoreGlobalVariables", 1, 0),
                new StorageField("formatExitSuffix", 3, 0),
                new StorageField("javaFormatExitClass", 32, 0),
                new StorageField("noDbCommitFormat", 1, 0),
                new StorageField("localFunction", 1, 0),
                new StorageField("storeAndForward", 1, 0),
                new StorageField("standAlone", 1, 0),
                new StorageField("styleNumber", 4, 1),
                new StorageField("timeStamp", 14, 0),
                new StorageField("textId", 10, 1),
                new StorageField("bgColorId", 10, 0),
            });

    private int hostInterfaceId;
    private int applicationNumber;
    private int versionNumber;
    private String functionId;
    private int refreshId;
    private String title;
    private boolean saveSession;
    private boolean restoreSession;
    private String saveId;
    private boolean restoreGlobalVariables;
    private String formatExitSuffix;
    private String javaFormatExitClass;
    private boolean noDbCommitFormat;
    private boolean localFunction;
    private boolean storeAndForward;
    private boolean standAlone;
    private String timeStamp;
    private long textId;
    private String bgColorId;
    
    
    /**
     * Not part of the storage table; only setLoadedFlag and unload change it.
     */
    private boolean loaded = false;
    /**
     * Starts at creation time, so a new object already counts as just used; a makeClone copy keeps
     * the original's value.
     */
    private long lastUsed = System.currentTimeMillis();
    
    /**
     * The dependent arrays start empty rather than null, so the length-driven loops in makeClone,
     * copyDependentData and the add methods work on a newly built object.
     */
    private VtiEvent [] events = new VtiEvent[0];
    private VtiExitDefinition [] exitDefinitions = new VtiExitDefinition[0];
    private VtiFunctionKey [] functionKeys = new VtiFunctionKey[0];
    private VtiLdbMap [] ldbMaps = new VtiLdbMap[0];
    private VtiScreenLine [] screenLines = new VtiScreenLine[0];
    private VtiScreenTable [] screenTables = new VtiScreenTable[0];
    
    //
    // Constructors
    //
    public VtiFunction() {
    }
    
    /**
     * Fills the header only; the dependent arrays stay empty and loaded stays false.
     */
    public VtiFunction(int _hostInterfaceId,
                    int _applicationNumber,
                    int _versionNumber,
                    String _functionId,
                    int _refreshId,
                    String _title,
                    boolean _saveSession,
                    boolean _restoreSession,
                    String _saveId,
                    boolean _restoreGlobalVariables,
                    String _formatExitSuffix,
                    String _javaFormatExitClass,
                    boolean _noDbCommitFormat,
                    boolean _localFunction,
                    boolean _storeAndForward,
                    boolean _standAlone,
                    String _timeStamp,
                    long _textId,
                    String _bgColorId) {
        
        hostInterfaceId = _hostInterfaceId;
        applicationNumber = _applicationNumber;
        versionNumber = _versionNumber;
        functionId = _functionId;
        refreshId = _refreshId;
        title = _title;
        saveSession = _saveSession;
        restoreSession = _restoreSession;
        saveId = _saveId;
        restoreGlobalVariables = _restoreGlobalVariables;
        formatExitSuffix = _formatExitSuffix;
        javaFormatExitClass = _javaFormatExitClass;
        noDbCommitFormat = _noDbCommitFormat;
        localFunction = _localFunction;
        storeAndForward = _storeAndForward;
        standAlone = _standAlone;
        timeStamp = _timeStamp;
        textId = _textId;
        bgColorId = _bgColorId;
    }

    //
    // Methods
    //
    public final synchronized void unload() {
        // Header fields and lastUsed are kept, so the same object can be filled again through the
        // add methods. Fresh arrays are assigned rather than the old ones cleared, so arrays
        // already handed out by the getters keep their contents.
        loaded = false;
        events = new VtiEvent[0];
        functionKeys = new VtiFunctionKey[0];
        screenLines = new VtiScreenLine[0];
        screenTables = new VtiScreenTable[0];
        ldbMaps = new VtiLdbMap[0];
        exitDefinitions = new VtiExitDefinition[0];
    }
    
    public final synchronized VtiFunction makeClone() {
        try {
            // Object.clone copies every field, so the header, loaded and lastUsed carry over, but
            // the array fields at first still point at this object's arrays. Each one is replaced
            // below with a new array of element clones, so adding to or unloading either object
            // leaves the other unchanged.
            VtiFunction f = (VtiFunction) clone();
            f.events = new VtiEvent[events.length];
            int i = events.length;
            // Post-decrement walks i from length-1 down to 0, and an empty array skips the loop;
            // every element must be non-null because makeClone is called on it.
            while (i-- > 0) {
                f.events[i] = events[i].makeClone();
            }
            f.exitDefinitions = new VtiExitDefinition[exitDefinitions.length];
            i = exitDefinitions.length;
            while (i-- > 0) {
                f.exitDefinitions[i] = exitDefinitions[i].makeClone();
            }
			f.functionKeys = new VtiFunctionKey[functionKeys.length];
			i = functionKeys.length;
			while (i-- > 0) {
				f.functionKeys[i] = functionKeys[i].makeClone();
			}
			f.ldbMaps = new VtiLdbMap[ldbMaps.length];
			i = ldbMaps.length;
			while (i-- > 0) {
				f.ldbMaps[i] = ldbMaps[i].makeClone();
			}
			f.screenLines = new VtiScreenLine[screenLines.length];
			i = screenLines.length;
			while (i-- > 0) {
				f.screenLines[i] = screenLines[i].makeClone();
			}
			f.screenTables = new VtiScreenTable[screenTables.length];
			i = screenTables.length;
			while (i-- > 0) {
				f.screenTables[i] = screenTables[i].makeClone();
			}
            return f;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Replaces this object's six arrays with clones of f's elements and leaves f untouched. Each
     * clone is stamped with this object's refreshId, so that field must already hold its final
     * value from the constructor or setStorageProperties. f and all its elements must be non-null;
     * header, loaded and lastUsed are not changed.
     */
    public final void copyDependentData(VtiFunction f) {
        events = new VtiEvent[f.events.length];
        int i = events.length;
        while (i-- > 0) {
            events[i] = f.events[i].makeClone();
            // Cloning before setting the id lets f's element keep its own refresh id.
            events[i].setRefreshId(refreshId);
        }

        exitDefinitions = new VtiExitDefinition[f.exitDefinitions.length];
        i = exitDefinitions.length;
        while (i-- > 0) {
            exitDefinitions[i] = f.exitDefinitions[i].makeClone();
            exitDefinitions[i].setRefreshId(refreshId);
        }

        functionKeys = new VtiFunctionKey[f.functionKeys.length];
        i = functionKeys.length;
        while (i-- > 0) {
            functionKeys[i] = f.functionKeys[i].makeClone();
            functionKeys[i].setRefreshId(refreshId);
        }

        ldbMaps = new VtiLdbMap[f.ldbMaps.length];
        i = ldbMaps.length;
        while (i-- > 0) {
            ldbMaps[i] = f.ldbMaps[i].makeClone();
            ldbMaps[i].setRefreshId(refreshId);
        }

        screenLines = new VtiScreenLine[f.screenLines.length];
        i = screenLines.length;
        while (i-- > 0) {
            screenLines[i] = f.screenLines[i].makeClone();
            screenLines[i].setRefreshId(refreshId);
        }

        screenTables = new VtiScreenTable[f.screenTables.length];
        i = screenTables.length;
        while (i-- > 0) {
            screenTables[i] = f.screenTables[i].makeClone();
            screenTables[i].setRefreshId(refreshId);
        }

    }

    //
    // Methods
    //
    /**
    * addExitDefinition
    */

    public synchronized final void addExitDefinition(VtiExitDefinition ed) {
        // Appends by copying into an array one longer and swapping the field, so a caller holding
        // the previous array does not see the new entry. No order is kept and duplicates are
        // allowed.
        int x = exitDefinitions.length;

        VtiExitDefinition [] newExitDefinitions = new VtiExitDefinition[x + 1];
        System.arraycopy(exitDefinitions, 0, newExitDefinitions, 0, x);
        newExitDefinitions[x] = ed;
        exitDefinitions = newExitDefinitions;
    }

    /**
    * addEvent
    */
    public synchronized final void addEvent(VtiEvent event) {
        int x = events.length;
        VtiEvent [] newEvents = new VtiEvent[x + 1];
        System.arraycopy(events, 0, newEvents, 0, x);
        newEvents[x] = event;
        events = newEvents;
    }

    /**
    * addFunctionKey
    * Keeps the function keys ordered by function key id.
    */
    public synchronized final void addFunctionKey(VtiFunctionKey functionKey) {
        // Scans backward from the end for the last key whose id sorts strictly before the new one
        // under String.compareTo, which is lexicographic, so "F10" sorts before "F2". The order
        // holds only if every key came in through this method.
        String thisFunctionKeyId = functionKey.getFunctionKeyId();
        int i = functionKeys.length;
        // When no smaller id exists the loop ends with i at -1, because the final failing test 0 >
        // 0 still decrements.
        while (i-- > 0) {
            if (functionKeys[i].getFunctionKeyId().compareTo(thisFunctionKeyId) < 0) {
                break;
            }
        }
        // Turns the stopping index into the insertion slot, and -1 into 0. Example: ids [F1, F3]
        // plus F2: i=1 sees F3, not smaller; i=0 sees F1, smaller, so break; slot 1 gives [F1, F2,
        // F3]. Equal ids are stepped over, so a new key lands before its equals.
        i++;
        VtiFunctionKey [] newFunctionKeys = new VtiFunctionKey[functionKeys.length + 1];
        int k = 0;
        // j walks the new array and k the old one. k advances only when j is not the insertion
        // slot, so each old element is copied once, shifted up by one from slot i onward.
        for (int j = 0; j < newFunctionKeys.length; j++) {
            if (j == i) {
                newFunctionKeys[j] = functionKey;
            } else {
                newFunctionKeys[j] = functionKeys[k];
                k++;
            }
        }
        functionKeys = newFunctionKeys;
    }

    /**
    * addLdbMap
    * Keeps the maps ordered by action code, then by process sequence.
    */
    public synchronized final void addLdbMap(VtiLdbMap map) {
        // Same backward scan as addFunctionKey with a two-level key. With maps (A,1),(A,3),(B,1)
        // and a new (A,2): i=2 finds B higher and goes on; i=1 finds (A,3) with an equal code but
        // a sequence that is not lower, and goes on; i=0 finds (A,1) with sequence 1 lower and
        // breaks; the map is inserted at slot 1.
        int i = ldbMaps.length;
        while (i-- > 0) {
            int actionCodeCompare = ldbMaps[i].getActionCode().compareTo(map.getActionCode());
            if (actionCodeCompare < 0) {
                break;
            } else if (actionCodeCompare == 0) {
                // An equal action code with an equal process sequence does not stop the scan, so a
                // duplicate lands before the existing entry.
                if (ldbMaps[i].getProcessSequence() < map.getProcessSequence()) {
                    break;
                }
            }
        }
        i++;
        VtiLdbMap [] newLdbMaps = new VtiLdbMap[ldbMaps.length + 1];
        int k = 0;
        for (int j = 0; j < newLdbMaps.length; j++) {
            if (j == i) {
                newLdbMaps[j] = map;
            } else {
                newLdbMaps[j] = ldbMaps[k];
                k++;
            }
        }
        ldbMaps = newLdbMaps;
    }

    /**
    * addScreenLine
    * Keeps the screen lines ordered by line, then by start column.
    */
    public synchronized final void addScreenLine(VtiScreenLine screenLine) {
        // The scan stops at an entry on an earlier line, or on the same line with a smaller start
        // column, and the new line goes right after it. Entries on later lines, and same-line
        // entries with an equal or greater start column, are stepped over.
        int line = screenLine.getLine();
        int startCol = screenLine.getStartColumn();
        int i = screenLines.length;
        while (i-- > 0) {
            if (screenLines[i].getLine() < line) {
                break;
            }
            if (screenLines[i].getLine() == line) {
                if (screenLines[i].getStartColumn() < startCol) {
                    break;
                }
            }
        }
        i++;
        VtiScreenLine [] newScreenLines = new VtiScreenLine[screenLines.length + 1];
        int k = 0;
        for (int j = 0; j < newScreenLines.length; j++) {
            if (j == i) {
                newScreenLines[j] = screenLine;
            } else {
                newScreenLines[j] = screenLines[k];
                k++;
            }
        }
        screenLines = newScreenLines;
    }
    
    /**
    * addScreenTable
    */
    public synchronized final void addScreenTable(VtiScreenTable screenTable) {
        // Plain append; the order matters to getScreenTable only when two tables share a number.
        int x = screenTables.length;
        VtiScreenTable [] newScreenTables = new VtiScreenTable[x + 1];
        System.arraycopy(screenTables, 0, newScreenTables, 0, x);
        newScreenTables[x] = screenTable;
        screenTables = newScreenTables;
    }

    /**
    * getBackgroundColorId
    */
    public final String getBackgroundColorId() {
        return bgColorId;
    }

    /**
    * getLastUsed
    */
    public final long getLastUsed() {
        return lastUsed;
    }

    /**
    * getLoadedFlag
    */
    public final boolean getLoadedFlag() {
        return loaded;
    }

    /**
    * getRefreshId
    */
    public final int getRefreshId() {
        return refreshId;
    }

    /**
    * getScreenTable
    */
    public VtiScreenTable getScreenTable(final int screenTableNumber) {
        // Searches from the end, so when two tables share a number the one added later is
        // returned; null means no table has that number.
        int i = screenTables.length;
        while (i-- > 0) {
            if (screenTables[i].getTableNumber() == screenTableNumber) {
                return screenTables[i];
            }
        }
        return null;
    }

    /**
    * getTimeStamp
    */
    public final String getTimeStamp() {
        return timeStamp;
    }

    /**
    * getTitle
    */
    public final String getTitle() {
        return title;
    }

    /**
    * setLastUsed
    */
    public final void setLastUsed(final long value) {
        lastUsed = value;
    }

    /**
    * setLastUsed
    */
    public final void setLastUsed() {
        lastUsed = System.currentTimeMillis();
    }

    /**
    * setLoadedFlag
    */
    public final void setLoadedFlag(final boolean value) {
        loaded = value;
    }

	/**
	* getLocalFunctionFlag
	*/
	public final boolean getLocalFunctionFlag() {
		return localFunction;
	}


	/**
	* getFormatExitSuffix
	*/
	public final String getFormatExitSuffix() {
		return formatExitSuffix;
	}


	/**
	* getJavaFormatExitClass
	*/
	public final String getJavaFormatExitClass() {
		return javaFormatExitClass;
	}


	/**
	* getLdbMaps
	*/
	public final VtiLdbMap[] getLdbMaps() {
		// Returns the live array, not a copy. The add methods replace the array instead of growing
		// it, so a reference held by a caller goes stale after the next add.
		return ldbMaps;
	}


	/**
	* getRestoreGlobalVariablesFlag
	*/
	public final boolean getRestoreGlobalVariablesFlag() {
		return restoreGlobalVariables;
	}


	/**
	* getRestoreSessionFlag
	*/
	public final boolean getRestoreSessionFlag() {
		return restoreSession;
	}


	/**
	* getSaveId
	*/
	public final String getSaveId() {
		return saveId;
	}


	/**
	* getSaveSessionFlag
	*/
	public final boolean getSaveSessionFlag() {
		return saveSession;
	}


	/**
	* getScreenLines
	*/
	public final VtiScreenLine[] getScreenLines() {
		return screenLines;
	}


	/**
	* getScreenTables
	*/
	public final VtiScreenTable[] getScreenTables() {
		return screenTables;
	}


	/**
	* getStoreAndForwardFlag
	*/
	public final boolean getStoreAndForwardFlag() {
		return storeAndForward;
	}


	/**
	* getStorageTable
	*/
	public final StorageTable getStorageTable() {
		return storageTable;
	}


	/**
	* getStorageProperties
	*/
	public final StorageProperties getStorageProperties(StorageTable table) {
		// Sized from the table passed in; each of the twenty names in the static table is then set
		// once.
		StorageProperties sp = new StorageProperties(table.getFields().length);
		sp.setInteger("hostInterfaceId", hostInterfaceId);
		sp.setInteger("applicationNumber", applicationNumber);
		sp.setInteger("versionNumber", versionNumber);
		sp.setString("functionId", functionId);
		sp.setInteger("refreshId", refreshId);
		sp.setString("title", title);
		sp.setBoolean("saveSession", saveSession);
		sp.setBoolean("restoreSession", restoreSession);
		sp.setString("saveId", saveId);
		sp.setBoolean("restoreGlobalVariables", restoreGlobalVariables);
		sp.setString("formatExitSuffix", formatExitSuffix);
		sp.setString("javaFormatExitClass", javaFormatExitClass);
		sp.setBoolean("noDbCommitFormat", noDbCommitFormat);
		sp.setBoolean("localFunction", localFunction);
		sp.setBoolean("storeAndForward", storeAndForward);
		sp.setBoolean("standAlone", standAlone);
		sp.setInteger("styleNumber", 0);
		sp.setString("timeStamp", timeStamp);
		sp.setLong("textId", textId);
		sp.setString("bgColorId", bgColorId);
		return sp;
	}


	/**
	* setStorageProperties
	*/
	public final void setStorageProperties(StorageTable table, StorageProperties sp) throws StorageFieldFormatException {
		// The sapInterfaceId lookup runs first and its result is passed as the second argument of
		// the hostInterfaceId lookup. Fields are assigned in order, so if a read throws, earlier
		// fields already hold new values and later ones keep their old values.
		hostInterfaceId = sp.getInteger("hostInterfaceId", sp.getInteger("sapInterfaceId"));
		applicationNumber = sp.getInteger("applicationNumber");
		versionNumber = sp.getInteger("versionNumber");
		functionId = sp.getString("functionId");
		// This is the value copyDependentData later stamps onto every dependent clone.
		refreshId = sp.getInteger("refreshId");
		title = sp.getString("title");
		saveSession = sp.getBoolean("saveSession");
		restoreSession = sp.getBoolean("restoreSession");
		saveId = sp.getString("saveId");
		restoreGlobalVariables = sp.getBoolean("restoreGlobalVariables");
		formatExitSuffix = sp.getString("formatExitSuffix");
		javaFormatExitClass = sp.getString("javaFormatExitClass");
		noDbCommitFormat = sp.getBoolean("noDbCommitFormat");
		localFunction = sp.getBoolean("localFunction");
		storeAndForward = sp.getBoolean("storeAndForward");
		standAlone = sp.getBoolean("standAlone");
		timeStamp = sp.getString("timeStamp");
		textId = sp.getLong("textId");
		bgColorId = sp.getString("bgColorId");
	}


	/**
	* getFunctionId
	*/
	public final String getFunctionId() {
		return functionId;
	}


	/**
	* getExitDefinitions
	*/
	public final VtiExitDefinition[] getExitDefinitions() {
		return exitDefinitions;
	}


	/**
	* getNoDbCommitFormatFlag
	*/
	public final boolean getNoDbCommitFormatFlag() {
		return noDbCommitFormat;
	}


	/**
	* getEvents
	*/
	public final VtiEvent[] getEvents() {
		return events;
	}


	/**
	* getFunctionKeys
	*/
	public final VtiFunctionKey[] getFunctionKeys() {
		return functionKeys;
	}


	/**
	* getVersionNumber
	*/
	public final int getVersionNumber() {
		return versionNumber;
	}


	/**
	* getHostInterfaceId
	*/
	public final int getHostInterfaceId() {
		return hostInterfaceId;
	}


	/**
	* getApplicationNumber
	*/
	public final int getApplicationNumber() {
		return applicationNumber;
	}


}
