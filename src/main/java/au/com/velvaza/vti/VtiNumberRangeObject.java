package au.com.velvaza.vti;

/**
 * <p>VtiNumberRangeObject stores a number range row from the VTI_NUMBER_RANGE
 * table for caching.
 * </p>
 */
public final class VtiNumberRangeObject {

  private long            lastUpdatedValue;
  private String          nroId;
  private long            nroStart;
  private long            nroEnd;
  private long            nroValue;
  private VtiLdbTableRow     row;
  private int	            hostInterfaceId;

  public final int getHostInterfaceId(){return hostInterfaceId;}

  /**
   * <p>This is the only constructor for VtiNumberRangeObject.  It stores all
   * of the information from the VTI_NUMBER_RANGE row so fetching can be done
   * quickly.
   * </p>
   */

  public VtiNumberRangeObject(int interfaceId,String nroId,long nroStart,long nroEnd,long nroValue,VtiLdbTableRow row){
    this.hostInterfaceId = interfaceId;
    this.nroId     = nroId;
    this.nroStart  = nroStart;
    this.nroEnd    = nroEnd;
    this.nroValue  = nroValue;
    this.row       = row;
    // -1 means never committed, so a range read with any other value counts as changed and is
    // written at the next commit; a value of -1 would count as already committed.
    lastUpdatedValue = -1L;
  }

  /**
   * <p>This method lets VtiNumberRange see what value for this
   * VtiNumberRangeObject was last written to the external datastore.
   * </p>
   */

  public final long getLastUpdatedValue(){
    return(lastUpdatedValue);
  }

  /**
   * <p>This method lets VtiNumberRange update lastUpdatedValue when it commits
   * changes for this number range value to the external datastore.
   * </p>
   */

  public final void setLastUpdatedValue(long lastUpdatedValue){
    this.lastUpdatedValue = lastUpdatedValue;
  }

  /**
   * <p>This method gets the NRO_ID value from the VTI_NUMBER_RANGE row.
   * </p>
   */

  public final String getNroId(){
    return(nroId);
  }

  /**
   * <p>This method is used to find out which VTI_NUMBER_RANGE row this
   * VtiNumberRangeObject is referencing.
   * </p>
   */

  public final VtiLdbTableRow getRow(){
    return(row);
  }

  /**
   * <p>This method gets the current value of the number range.
   * </p>
   */

  public final long getNroValue(){
    return(nroValue);
  }

  /**
   * <p>This method gets the end of the range once it's been read in from the
   * datastore.
   * </p>
   */

  public final long getNroEnd(){
    return(nroEnd);
  }

  /**
   * <p>This method sets the current value of the number range.
   * </p>
   */

  public final void setNroValue(long nroValue){
    // Only the value and the last updated value change after construction; the id, bounds and row
    // stay as read.
    this.nroValue = nroValue;
  }

  /**
   * <p>This method gets the start of the range once it's been read in from the
   * datastore.
   * </p>
   */

  public final long getNroStart(){
    return(nroStart);
  }
}
