/*
 * Holds the display attributes of one VTI style: its name, colour values, bold, italic and
 * underline flags, and foreground and background colour IDs, keyed by host interface ID and style
 * number. It implements Storable, so one static StorageTable describes the persisted row.
 * getStorageProperties copies the fields out under the table's field names, and
 * setStorageProperties reads them back under the same names. An instance is either built fully
 * through the long constructor or built empty and then filled by setStorageProperties.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
 * Contains information for each VTI style
 */
public final class VtiStyle implements Storable
{
  private int hostInterfaceId;
  private int styleNumber;
  private String styleName;
  /**
   * sapColor, vt220Color, htmlColor and wpcColor have no getters, so they are only reachable
   * through getStorageProperties.
   */
  private int sapColor;
  private int vt220Color;
  private String htmlColor;
  private String wpcColor;
  private boolean boldFlag;
  private boolean italicFlag;
  private boolean underlineFlag;
  private String foregroundColorId;
  private String backgroundColorId;

  /**
   * Shared by every instance. Its field names are the exact keys used in getStorageProperties and
   * setStorageProperties, so renaming one here means renaming it in both methods. Three persisted
   * names differ from the Java fields: "bold" stores boldFlag, and "fgColorId" and "bgColorId"
   * store the colour IDs.
   */
  private static StorageTable storageTable = new StorageTable(
    "vti_style",
    "au.com.velvaza.vti.VtiStyle",
    new StorageField[]
    {
      new StorageField ("hostInterfaceId"  , 4 , 1, 1),
      new StorageField ("styleNumber"      , 4 , 1, 2),
      new StorageField ("styleName"        , 32, 0   ),
      new StorageField ("sapColor"         , 1 , 1   ),
      new StorageField ("vt220Color"       , 1 , 1   ),
      new StorageField ("htmlColor"        , 32, 0   ),
      new StorageField ("wpcColor"         , 32, 0   ),
      new StorageField ("bold"             , 1 , 0   ),
      new StorageField ("italic"           , 1 , 0   ),
      new StorageField ("underline"        , 1 , 0   ),
      new StorageField ("fgColorId"        , 10, 0   ),
      new StorageField ("bgColorId"        , 10, 0   )
    }
  );

  /**
   * Leaves every int at 0, every flag false and every string null until setStorageProperties fills
   * them.
   */
  public VtiStyle()
  {
  }

  public VtiStyle(
    int hostInterfaceId,
    int styleNumber,
    String styleName,
    int sapColor,
    int vt220Color,
    String htmlColor,
    String wpcColor,
    boolean boldFlag,
    boolean italicFlag,
    boolean underlineFlag,
    String foregroundColorId,
    String backgroundColorId)
  {
    // Values are stored exactly as given, with no range or null checks, so a null name or colour
    // ID stays null.
    this.hostInterfaceId = hostInterfaceId;
    this.styleNumber = styleNumber;
    this.styleName = styleName;
    this.sapColor = sapColor;
    this.vt220Color = vt220Color;
    this.htmlColor = htmlColor;
    this.wpcColor = wpcColor;
    this.boldFlag = boldFlag;
    this.italicFlag = italicFlag;
    this.underlineFlag = underlineFlag;
    this.foregroundColorId = foregroundColorId;
    this.backgroundColorId = backgroundColorId;
  }

  public final int getHostInterfaceId()
  {
    return this.hostInterfaceId;
  }

  public final int getStyleNumber()
  {
    return this.styleNumber;
  }

  public final String getStyleName()
  {
    return this.styleName;
  }

  public final boolean getBoldFlag()
  {
    return this.boldFlag;
  }

  public final boolean getItalicFlag()
  {
    return this.italicFlag;
  }

  public final boolean getUnderlineFlag()
  {
    return this.underlineFlag;
  }

  public final String getForegroundColorId()
  {
    return this.foregroundColorId;
  }

  public final String getBackgroundColorId()
  {
    return this.backgroundColorId;
  }

  //
  // Storable interface methods
  //
  public final StorageTable getStorageTable()
  {
    // Returns the same static table for every instance, never a per-object copy.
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
    // The capacity comes from the passed table's field count, but the twelve keys below are
    // written regardless of which fields that table lists.
    StorageProperties properties = new StorageProperties(
      table.getFields().length);

    properties.setInteger("hostInterfaceId", this.hostInterfaceId);
    properties.setInteger("styleNumber" , this.styleNumber);
    properties.setString ("styleName"   , this.styleName);
    properties.setInteger("sapColor"    , this.sapColor);
    properties.setInteger("vt220Color"  , this.vt220Color);
    properties.setString ("htmlColor"   , this.htmlColor);
    properties.setString ("wpcColor"    , this.wpcColor);
    properties.setBoolean("bold"        , this.boldFlag);
    properties.setBoolean("italic"      , this.italicFlag);
    properties.setBoolean("underline"   , this.underlineFlag);
    properties.setString ("fgColorId"   , this.foregroundColorId);
    properties.setString ("bgColorId"   , this.backgroundColorId);

    return(properties);
  } // end of getStorageProperties(StorageTable table)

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
    // Read before the host interface ID, because it is passed as the fallback argument of the
    // two-argument getInteger call on the next line. The read happens even when "hostInterfaceId"
    // is present.
    int defaultInterfaceId = properties.getInteger("sapInterfaceId");

    this.hostInterfaceId = properties.getInteger("hostInterfaceId",defaultInterfaceId);
    // The remaining fields use the one-argument getters with the same keys that
    // getStorageProperties writes, so a row written by this class reads back into equal field
    // values.
    this.styleNumber  = properties.getInteger("styleNumber");
    this.styleName    = properties.getString ("styleName");
    this.sapColor     = properties.getInteger("sapColor");
    this.vt220Color   = properties.getInteger("vt220Color");
    this.htmlColor    = properties.getString ("htmlColor");
    this.wpcColor     = properties.getString ("wpcColor");
    // The boolean keys are the short names "bold", "italic" and "underline", not the Java field
    // names.
    this.boldFlag     = properties.getBoolean("bold");
    this.italicFlag   = properties.getBoolean("italic");
    this.underlineFlag= properties.getBoolean("underline");
    this.foregroundColorId
                      = properties.getString ("fgColorId");
    this.backgroundColorId
                      = properties.getString ("bgColorId");
  }
} // end of public final class VtiStyle implements Storable
