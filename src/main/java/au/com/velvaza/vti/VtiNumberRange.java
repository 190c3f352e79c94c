package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.storage.JdbcStorageHandler;
import au.com.velvaza.ecssdk.storage.SkyDbStorageHandler;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageMissingItemException;
import au.com.velvaza.ecssdk.storage.StorageSelectCondition;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>VtiNumberRange manages the generation of unique numbers through incrementing
 * over a given range.  The ranges are read from the VTI_NUMBER_RANGE table.
 * With JDBC or SkyDb storage handlers the current values are kept in a text
 * file called nro.vti and committed to the table periodically; otherwise they
 * are stored in the table directly.
 * </p>
 */
public final class VtiNumberRange {

  private static Object lock          = new Object();
  private static Hashtable rangeObjects  = new Hashtable();
  private static boolean   initialised   = false;
  private static boolean   fileBacked    = false;

  /**
   * <p>This method is invoked periodically by VtiNumberRangeUpdater.  It
   * stores any number range values that have changed to the database and
   * keeps nro.vti up to date.
   * </p>
   */

  public static final void commitChanges() {

    // Cache keys have the form hostInterfaceId_nroId, such as 3_ORDERS for interface 3.
    Enumeration values = rangeObjects.elements();
    VtiNumberRangeObject obj;
    VtiLdbTableRow       row;
    long                 val;
    StorageHandler       sh;
    boolean              unsavedChanges = false;

    while(values.hasMoreElements()){
      obj = (VtiNumberRangeObject)values.nextElement();
      val = obj.getNroValue();
      if(val!=obj.getLastUpdatedValue()){
        row = obj.getRow();
        row.setFieldValue("NRO_VALUE",Converter.longToString(val));
        sh = null;
        try{
          sh = VtiStorage.getStorageHandler();
          sh.beginTransaction();
          sh.store(row);
          sh.commitTransaction();
          obj.setLastUpdatedValue(val);
          VtiStorage.releaseStorageHandler(sh);
        }catch(StorageException e){
          if(sh!=null){
            try{sh.rollbackTransaction();}catch(StorageException f){}
            VtiStorage.releaseStorageHandler(sh);
          }
        }
        // The value is marked as committed only when the store succeeded, so a failed value stays
        // in the file and is written again on the next pass.
        unsavedChanges=true;
      }
    }
    // Committed objects now match their last updated value, so the rewrite leaves only values not
    // yet in the table, or deletes the file when there are none.
    if(unsavedChanges){try{saveNumberRangeFile(false);}catch(IOException e){}}
  }

  /**
   * <p>This method removes the cached number range for the given row so that
   * it is read again from the table next time it's used.
   * </p>
   */

  public static final synchronized void flushNumberRange(int hostInterfaceId,VtiLdbTableRow row) {

    synchronized(lock){
      String nroId = row.getFieldValue("NRO_ID");
      String key = hostInterfaceId+"_"+nroId;
      // The removed range's pending value is left out of the rewritten file, and the next request
      // reads the row from the table again.
      rangeObjects.remove(key);
      if(fileBacked){
        try{saveNumberRangeFile(true);}catch(IOException e){}
      }
    }
  }

  private static final void saveNumberRangeFile(boolean wakeUpUpdater) throws IOException {

    synchronized(lock){
      File        f  = new File("nro.vti");
      File        t  = new File("nro.tmp");
      FileWriter fout = null;
      try{
        Enumeration values = rangeObjects.elements();
        VtiNumberRangeObject obj;
        StringBuffer         sb;
        long                 val;
        int                  hostInterfaceId;
        String               nroId;
        String               le;

        le = System.getProperty("line.separator");
        if(le==null){le = "\n";}

        while(values.hasMoreElements()){
          obj = (VtiNumberRangeObject)values.nextElement();
          hostInterfaceId = obj.getHostInterfaceId();
          nroId = obj.getNroId();
          val   = obj.getNroValue();
          if(obj.getLastUpdatedValue()!=val){
            // The file holds only ranges whose current value differs from the last committed one,
            // one tab-separated line each: interface id, range id, value.
            if(fout==null){fout = new FileWriter(t);}
            sb = new StringBuffer();
            sb.append(hostInterfaceId).append("\t").append(nroId).append("\t").append(val).append(le);
            fout.write(sb.toString());
          }
        }

        if(fout==null){
          // With nothing pending both files are removed so a stale value is never read back at
          // start-up.
          t.delete();
          f.delete();
        }else{
          fout.flush();
          fout.close();
          f.delete();
          // Writing to nro.tmp and renaming keeps the previous nro.vti intact until the new one is
          // complete.
          t.renameTo(f);
        }
      }catch(IOException e){
        if(fout!=null){
          try{fout.close();}catch(IOException f2){}
        }
        throw(e);
      }
    }
    // The updater is woken outside the lock.
    if(wakeUpUpdater){VtiNumberRangeUpdater.getInstance().wakeup();}
  }

  private static final VtiNumberRangeObject getNumberRangeObject(int hostInterfaceId,StorageHandler sh,String nroId) throws StorageException {

    VtiLdbTable         vlt;
    VtiLdbTableRow      row;
    StorageSelectCondition sc;
    Storable[] data;
    long start;
    long end;
    long value;

    vlt  = VtiLdbManager.getTable(hostInterfaceId,"VTI_NUMBER_RANGE");
    if(vlt==null){
      throw new StorageException("!VTI_MSGFMT_NUMBER_RANGE_TABLE_MISSING","VTI_NUMBER_RANGE");
    }
    sc   = new StorageSelectCondition("NRO_ID",0,nroId);
    data = sh.fetchWhere(vlt.getRowStorageTableName(),sc);
    // Only the first matching row is used.
    if(data.length==0){
      throw new StorageMissingItemException("!VTI_MSGFMT_NUMBER_RANGE_ROW_MISSING",nroId);
    }

    row = (VtiLdbTableRow)data[0];
    row.setTable(vlt);

    start = row.getLongFieldValue("NRO_START");
    end   = row.getLongFieldValue("NRO_END");
    value = row.getLongFieldValue("NRO_VALUE");

    return(new VtiNumberRangeObject(hostInterfaceId,nroId,start,end,value,row));
  }

  private static final void initialise(StorageHandler sh) throws IOException, StorageException {

    File        f;
    File        t;
    FileReader  fin;
    BufferedReader br;
    String      line;
    StringTokenizer st;

    fileBacked = (sh instanceof JdbcStorageHandler)||(sh instanceof SkyDbStorageHandler);
    // Other storage handlers write values straight to the table, so they have no file and no
    // updater thread.
    if(!fileBacked){return;}

    fin = null;
    br = null;

    try{
      f = new File("nro.vti");
      t = new File("nro.tmp");
      // nro.tmp is read only when nro.vti is missing, which happens between the delete and the
      // rename in saveNumberRangeFile.
      if(!f.exists()){f=t;}
      if(f.exists()){
        fin = new FileReader(f);
        br  = new BufferedReader(fin);
        String nroId;
        String startStr;
        String valueStr;
        int    token;
        int    hostInterfaceId;
        long   nroValue;

        while(true){
          line = br.readLine();
          if(line==null){break;}
          st = new StringTokenizer(line,"\t");
          token = st.countTokens();
          // Lines without exactly three fields, and lines with unparsable numbers, are skipped.
          if(token==3){
            startStr = st.nextToken();
            nroId    = st.nextToken();
            valueStr = st.nextToken();

            try{
              hostInterfaceId = Integer.parseInt(startStr);
              nroValue        = Converter.stringToLong(valueStr);
            }catch(NumberFormatException e){
              continue;
            }

            try{
              VtiNumberRangeObject obj = getNumberRangeObject(hostInterfaceId,sh,nroId);
              // The file value overrides the table value because it may not have been committed
              // yet.
              obj.setNroValue(nroValue);
              rangeObjects.put(hostInterfaceId+"_"+nroId,obj);
            }catch(StorageMissingItemException e){
              /*
              * This item is no longer in the VTI_NUMBER_RANGE table so it can't be
              * used.
              */
            }catch(StorageException e){
              // The partial cache is cleared so a later retry starts from an empty cache.
              rangeObjects.clear();
              try{br.close();}catch(IOException f2){}
              throw(e);
            }
          }
        }
        br.close();
      }
    }catch(IOException e){
      if(br!=null){
        try{br.close();}catch(IOException f2){}
      }else if(fin!=null){
        try{fin.close();}catch(IOException f2){}
      }
      throw(e);
    }

    // Only reached when the file was read without error.
    VtiNumberRangeUpdater.getInstance().start();
  }

  /**
   * <p>Simple caller for getNextNumbers() that requests only one number.
   * </p>
   */

  public static final synchronized long getNextNumber(VtiHostClientInterface vhci,String nroId,ObjectHandle osh) throws StorageException {
    return(getNextNumbers(vhci,nroId,osh,1)[0]);
  }

  /**
   * <p>This method returns the next numbers in the number range named by
   * nroId in the NRO_ID field of the VTI_NUMBER_RANGE table.  At least one
   * number is returned.  If the end of the range has been reached it starts
   * over at the bottom of the range.
   * </p>
   */

  public static final synchronized long[] getNextNumbers(VtiHostClientInterface vhci,String nroId,ObjectHandle osh,int requestedCount) throws StorageException {

    String                    key;
    VtiNumberRangeObject         obj;
    VtiLdbTableRow               row;
    StorageHandler               sh;
    int	                         hostInterfaceId;

    sh = (StorageHandler)osh.get();
    // A handler is fetched only when the handle is empty and is left in osh, not released here.
    if(sh==null){sh = VtiStorage.getStorageHandler();osh.set(sh);}

    /*
    * The first time this function is called we initialise.
    */

    if(!initialised){
      try{
        initialise(sh);
      }catch(IOException e){
        String em=Resources.get("VTI_MSGFMT_NUMBER_RANGE_READ_ERROR",nroId);
        Log.error(em,e);
        throw(new StorageException(em));
      }
      // Set only after success, so a failed initialisation is retried on the next call.
      initialised=true;
    }

    hostInterfaceId = vhci.getHostInterfaceId();
    key = hostInterfaceId+"_"+nroId;
    obj = (VtiNumberRangeObject)rangeObjects.get(key);
    if(obj==null){
      obj = getNumberRangeObject(hostInterfaceId,sh,nroId);
      rangeObjects.put(key,obj);
    }

    // A count of zero or less still yields one number.
    int    numVals = Math.max(requestedCount,1);
    long[] vals = new long[numVals];
    long   startVal;
    long   endVal;
    long   nextVal;

    startVal = obj.getNroStart();
    endVal   = obj.getNroEnd();
    nextVal  = obj.getNroValue();
    for(int i=0;i<numVals;i++){
      nextVal++;
      // The stored value is the last number issued. With start 100, end 105 and value 104, a
      // request for 3 returns 105, 100, 101 and stores 101; a stored value below the start makes
      // the first number the start.
      if(nextVal<startVal||nextVal>endVal){
        nextVal = startVal;
      }
      vals[i] = nextVal;
    }
    obj.setNroValue(nextVal);

    // Values are saved before they are returned, so the counter is never behind an issued number.
    if(fileBacked){
      try{
        saveNumberRangeFile(true);
      }catch(IOException e){
        String em = Resources.get("VTI_MSGFMT_NUMBER_RANGE_WRITE_ERROR",nroId);
        Log.error(em,e);
        throw(new StorageException(em));
      }
    }else{
      row = obj.getRow();
      row.setFieldValue("NRO_VALUE",Converter.longToString(nextVal));
      sh.store(row);
    }
    return(vals);
  }
}
