package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
 * Contains references to {@link VtiStyle} entries.
 *
 */
public final class VtiStyleXref implements Storable
{
  private int hostInterfaceId;
  private int applicationNumber;
  private int versionNumber;
  private int styleNumber;
  private int refreshId;

  private static StorageTable storageTable = new StorageTable(
    "vti_stylexref",
    "au.com.velvaza.vti.VtiStyleXref",
    new StorageField[]
      {
      new StorageField ("hostInterfaceId"  , 4, 1, 1),
      new StorageField ("applicationNumber", 3, 1, 2),
      new StorageField ("versionNumber"    , 3, 1, 3),
      new StorageField ("styleNumber"      , 4, 1, 4),
      new StorageField ("refreshId"        , 3, 1, 5)
      }
    );

    public VtiStyleXref()
    {
    }

    public VtiStyleXref(
      int hostInterfaceId,
      int applicationNumber,
      int versionNumber,
      int styleNumber,
      int refreshId)
    {
      this.hostInterfaceId = hostInterfaceId;
      this.applicationNumber = applicationNumber;
      this.versionNumber = versionNumber;
      this.styleNumber = styleNumber;
      this.refreshId = refreshId;
    }

    /**
     * Gets the host interface ID with which the style entry is associated
     *
     * @return the host interface ID with which the style entry is associated
     */
    public final int getHostInterfaceId()
    {
      return(this.hostInterfaceId);
    }
    /**
     * Gets the application number with which the style entry is associated
     *
     * @return the application number with which the style entry is associated
     */
    public final int getApplicationNumber()
    {
      return(this.applicationNumber);
    }
    /**
     * Gets the application version number with which the style entry
     * is associated
     *
     * @return the application version number with which the style entry
     * is associated
     */
    public final int getVersionNumber()
    {
      return(this.versionNumber);
    }
    /**
     * Gets the style number represented by this object
     *
     * @return the style number represented by this object
     */
    public final int getStyleNumber()
    {
      return(this.styleNumber);
    }
    /**
     * Gets the refresh ID
     *
     * @return the refresh ID
     */
    public final int getRefreshId()
    {
      return(this.refreshId);
    }

    //
    // Storable interface methods
    //
    public final StorageTable getStorageTable()
    {
      return storageTable;
    }

    /**
     * Gets <code>StorageProperties</code> representing this object
     *
     * @param table the <code>StorageTable</code> defining the fields that
     *  should appear within the properties object
     *
     * @return the <code>StorageProperties</code> representing this object
     */
    public final StorageProperties getStorageProperties(
      StorageTable table)
    {
      StorageProperties properties = new StorageProperties(
        table.getFields().length);

      properties.setInteger("hostInterfaceId"  , this.hostInterfaceId);
      properties.setInteger("applicationNumber", this.applicationNumber);
      properties.setInteger("versionNumber"    , this.versionNumber);
      properties.setInteger("styleNumber"      , this.styleNumber);
      properties.setInteger("refreshId"        , this.refreshId);
      return(properties);
    }

    /**
     * Sets information about a storage table based on the contents of
     *  the passed storage properties
     * @param table the storage table in which the information is to be saved
     * @param properties the properties which are to be saved
     * @throws StorageFieldFormatException if an error occurs converting a
     *  property to a format suitable for saving
     */
    public final void setStorageProperties(
      StorageTable table, StorageProperties properties)
      throws StorageFieldFormatException
    {
      int defaultInterfaceId = properties.getInteger("sapInterfaceId");

      this.hostInterfaceId    =
        properties.getInteger("hostInterfaceId", defaultInterfaceId);
      this.applicationNumber  =
        properties.getInteger("applicationNumber");
      this.versionNumber      =
        properties.getInteger("versionNumber");
      this.styleNumber        =
        properties.getInteger("styleNumber");
      this.refreshId          =
        properties.getInteger("refreshId");
    }
} // end of public final class VtiStyleXref implements Storable
