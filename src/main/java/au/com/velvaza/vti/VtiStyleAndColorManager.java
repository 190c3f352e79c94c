package au.com.velvaza.vti;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * Contains a collection of the {@link VtiColor} objects and
 * a collection of the {@link VtiStyle} objects
 */
public final class VtiStyleAndColorManager
{
  private static Hashtable colorsByKey = new Hashtable();
  private static Vector colors = new Vector();
  private static Hashtable stylesByKey = new Hashtable();
  private static Vector styles = new Vector();

  //
  // Public methods
  //
  /**
   * Gets an enumeration of {@link VtiColor} objects
   *
   * @return an enumeration of {@link VtiColor} objects
   */
  public Enumeration getColors()
  {
    return(colors.elements());
  }

  public static final VtiColor getColorAt(int index)
  {
    return (VtiColor)colors.elementAt(index);
  }

  /**
   * Gets an enumeration of {@link VtiStyle} objects
   *
   * @return an enumeration of {@link VtiStyle} objects
   */
  public static final Enumeration getStyles()
  {
    return(styles.elements());
  }

  public static final VtiStyle getStyleAt(int index)
  {
    return (VtiStyle)styles.elementAt(index);
  }

  /**
   * Gets a {@link VtiColor} object
   *
   * @param  hostInterfaceId    the host interface with which
   *   the color is associated
   * @param  colorId    the color ID
   *
   * @return a {@link VtiColor} object with the specified color ID
   */
  public static final VtiColor getColor(
    int hostInterfaceId,
    String colorId)
  {
    return((VtiColor)colorsByKey.get(
      makeColorKey(hostInterfaceId,colorId)));
  }

  /**
   * Gets a {@link VtiStyle} object
   *
   * @param  hostInterfaceId    the host interface with which
   *   the style is associated
   * @param  styleNumber    the style number
   *
   * @return a {@link VtiStyle} object with the specified style number
   */
  public static final VtiStyle getStyle(
    int hostInterfaceId,
    int styleNumber)
  {
    return((VtiStyle)stylesByKey.get(
      makeStyleKey(hostInterfaceId,styleNumber)));
  }

  /**
   * Gets the number of entries in the collection of color objects
   *
   * @return the number of entries in the collection of color objects
   */
  public static final int getColorCount()
  {
    return(colors.size());
  }

  /**
   * Gets the number of entries in the collection of style objects
   *
   * @return the number of entries in the collection of style objects
   */
  public static final int getStyleCount()
  {
    return(styles.size());
  }

  /**
   * Removes a {@link VtiColor} object
   *
   * @param  color    the color to be removed
   */
  public static final void removeColor(VtiColor color)
  {
    colorsByKey.remove(makeColorKey(
      color.getHostInterfaceId(),
      color.getColorId()));
    colors.removeElement(color);
  }

  /**
   * Removes a {@link VtiStyle} object
   *
   * @param  style    the style to be removed
   */
  public static final void removeStyle(VtiStyle style)
  {
    stylesByKey.remove(makeStyleKey(
      style.getHostInterfaceId(),
      style.getStyleNumber()));
    styles.removeElement(style);
  }

  /**
   * Adds a {@link VtiColor} object
   *
   * @param color the color to add to the collection
   */
  public static final void addColor(VtiColor color)
  {
    int hostInterfaceId = color.getHostInterfaceId();
    String colorId = color.getColorId();
    String key = makeColorKey(hostInterfaceId,colorId);
    int i;

    colorsByKey.put(key,color);

    //
    // Remove any existing entries that belong to the passed host
    // interface and have the same color ID
    //
    for (i = colors.size(); i-- > 0;)
    {
      VtiColor currentColor = (VtiColor)colors.elementAt(i);

      if (currentColor.getHostInterfaceId() == hostInterfaceId &&
          currentColor.getColorId().equals(colorId))
      {
        colors.removeElementAt(i);
      }
    }

    //
    // Find the correct part of the vector to insert the entry such
    // that the vector is ordered by host interface ID and then color ID.
    //
    for (i = 0; i < colors.size(); ++i)
    {
      VtiColor currentColor = (VtiColor)colors.elementAt(i);
      int currentHostInterfaceId = currentColor.getHostInterfaceId();
      String currentColorId = currentColor.getColorId();

      if (currentHostInterfaceId > hostInterfaceId)
      {
        break;
      }

      if (currentHostInterfaceId >= hostInterfaceId &&
        currentColorId.compareTo(colorId) > 0)
      {
        break;
      }
    } // end of for (i = 0; i < colors.size(); ++i)

    colors.insertElementAt(color,i);
  } // end of public static final void addColor(VtiColor color)

  /**
   * Adds a {@link VtiStyle} object
   *
   * @param style the style to add to the collection
   */
  public static final void addStyle(VtiStyle style)
  {
    int hostInterfaceId = style.getHostInterfaceId();
    int styleNumber = style.getStyleNumber();
    String key = makeStyleKey(hostInterfaceId,styleNumber);
    int i;

    stylesByKey.put(key,style);

    //
    // Remove any existing entries that belong to the passed host
    // interface and have the same style number
    //
    for (i = styles.size(); i-- > 0;)
    {
      VtiStyle currentStyle = (VtiStyle)styles.elementAt(i);

      if (currentStyle.getHostInterfaceId() == hostInterfaceId &&
          currentStyle.getStyleNumber() == styleNumber)
      {
        styles.removeElementAt(i);
      }
    }

    //
    // Find the correct part of the vector to insert the entry such
    // that the vector is ordered by host interface ID and then style number.
    //
    for (i = 0; i < styles.size(); ++i)
    {
      VtiStyle currentStyle = (VtiStyle)styles.elementAt(i);
      int currentHostInterfaceId = currentStyle.getHostInterfaceId();
      int currentStyleNumber = currentStyle.getStyleNumber();

      if (currentHostInterfaceId > hostInterfaceId)
      {
        break;
      }

      if (currentHostInterfaceId >= hostInterfaceId &&
        currentStyleNumber > styleNumber)
      {
        break;
      }
    } // end of for (i = 0; i < styles.size(); ++i)

    styles.insertElementAt(style,i);
  } // end of public static final void addStyle(VtiStyle style)

  /**
   * Constructs the collection key from constituent data fields for a color
   *
   * @param hostInterfaceId the host interface with which the color entry belongs
   * @param colorId the color ID
   */
  private static final String makeColorKey(
    int hostInterfaceId,
    String colorId)
  {
    StringBuffer key = new StringBuffer();

    key.append(hostInterfaceId);
    key.append("_");
    key.append(colorId);

    return(key.toString());
  }

  /**
   * Constructs the collection key from constituent data fields for a style
   *
   * @param hostInterfaceId the host interface with which the style entry belongs
   * @param styleNumber the style number
   */
  private static final String makeStyleKey(
    int hostInterfaceId,
    int styleNumber)
  {
    StringBuffer key = new StringBuffer();

    key.append(hostInterfaceId);
    key.append("_");
    key.append(styleNumber);

    return(key.toString());
  }
} // end of public final class VtiStyleAndColorManager
