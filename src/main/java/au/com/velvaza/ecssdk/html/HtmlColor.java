package au.com.velvaza.ecssdk.html;

import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

/**
 * A representation of an HTML colour.
 */
public class HtmlColor {

  /**
   * Aliceblue named colour (HTML).
   */
  public static final HtmlColor
    ALICEBLUE = new HtmlColor("aliceblue", 0xF0F8FF);

  /**
   * Antiquewhite colour.
   */
  public static final HtmlColor 
    ANTIQUEWHITE = new HtmlColor("antiquewhite", 0xFAEBD7);

  /**
   * Aqua named colour (HTML).
   */
  public static final HtmlColor 
    AQUA = new HtmlColor("aqua", 0x00FFFF);

  /**
   * Aquamarine named colour (HTML).
   */
  public static final HtmlColor 
  AQUAMARINE = new HtmlColor("aquamarine", 0x7FFFD4);

  /**
   * Azure named colour (HTML).
   */
  public static final HtmlColor 
    AZURE = new HtmlColor("azure", 0xF0FFFF);

  /**
   * Beige named colour (HTML).
   */
  public static final HtmlColor 
    BEIGE = new HtmlColor("beige", 0xF5F5DC);

  /**
   * Bisque named colour (HTML).
   */
  public static final HtmlColor 
    BISQUE = new HtmlColor("bisque", 0xFFE4C4);

  /**
   * Black named colour (HTML).
   */
  public static final HtmlColor 
    BLACK = new HtmlColor("black", 0x000000);

  /**
   * Blanchedalmond named colour (HTML).
   */
  public static final HtmlColor 
    BLANCHEDALMOND = new HtmlColor("blanchedalmond", 0xFFEBCD);

  /**
   * Blue named colour (HTML).
   */
  public static final HtmlColor 
    BLUE = new HtmlColor("blue", 0x0000FF);

  /**
   * Blueviolet named colour (HTML).
   */
  public static final HtmlColor 
    BLUEVIOLET = new HtmlColor("blueviolet", 0x8A2BE2);

  /**
   * Brown named colour (HTML).
   */
  public static final HtmlColor 
    BROWN = new HtmlColor("brown", 0xA52A2A);

  /**
   * Burlywood named colour (HTML).
   */
  public static final HtmlColor 
    BURLYWOOD = new HtmlColor("burlywood", 0xDEB887);

  /**
   * Cadetblue named colour (HTML).
   */
  public static final HtmlColor 
  CADETBLUE = new HtmlColor("cadetblue", 0x5F9EA0);

  /**
   * Chartreuse named colour (HTML).
   */
  public static final HtmlColor CHARTREUSE = new HtmlColor("chartreuse", 0x7FFF00);

  /**
   * Chocolate named colour (HTML).
   */
  public static final HtmlColor CHOCOLATE = new HtmlColor("chocolate", 0xD2691E);

  /**
   * Coral named colour (HTML).
   */
  public static final HtmlColor CORAL = new HtmlColor("coral", 0xFF7F50);

  /**
   * Cornflowerblue named colour (HTML).
   */
  public static final HtmlColor 
    CORNFLOWERBLUE = new HtmlColor("cornflowerblue", 0x6495ED);

  /**
   * Cornsilk named colour (HTML).
   */
  public static final HtmlColor CORNSILK = new HtmlColor("cornsilk", 0xFFF8DC);

  /**
   * Crimson named colour (HTML).
   */
  public static final HtmlColor CRIMSON = new HtmlColor("crimson", 0xDC143C);

  /**
   * Cyan named colour (HTML).
   */
  public static final HtmlColor 
    CYAN = new HtmlColor("cyan", 0x00FFFF);

  /**
   * Darkblue named colour (HTML).
   */
  public static final HtmlColor 
    DARKBLUE = new HtmlColor("darkblue", 0x00008B);

  /**
   * Darkcyan named colour (HTML).
   */
  public static final HtmlColor DARKCYAN = new HtmlColor("darkcyan", 0x008B8B);

  /**
   * Darkgoldenrod named colour (HTML).
   */
  public static final HtmlColor 
  DARKGOLDENROD = new HtmlColor("darkgoldenrod", 0xB8860B);

  /**
   * Darkgray named colour (HTML).
   */
  public static final HtmlColor DARKGRAY = new HtmlColor("darkgray", 0xA9A9A9);

  /**
   * Darkgreen named colour (HTML).
   */
  public static final HtmlColor DARKGREEN = new HtmlColor("darkgreen", 0x006400);

  /**
   * Darkkhaki named colour (HTML).
   */
  public static final HtmlColor DARKKHAKI = new HtmlColor("darkkhaki", 0xBDB76B);

  /**
   * Darkmagenta named colour (HTML).
   */
  public static final HtmlColor 
    DARKMAGENTA = new HtmlColor("darkmagenta", 0x8B008B);

  /**
   * Darkolivegreen named colour (HTML).
   */
  public static final HtmlColor 
    DARKOLIVEGREEN = new HtmlColor("darkolivegreen", 0x556B2F);

  /**
   * Darkorange named colour (HTML).
   */
  public static final HtmlColor DARKORANGE = new HtmlColor("darkorange", 0xFF8C00);

  /**
   * Darkorchid named colour (HTML).
   */
  public static final HtmlColor DARKORCHID = new HtmlColor("darkorchid", 0x9932CC);

  /**
   * Darkred named colour (HTML).
   */
  public static final HtmlColor DARKRED = new HtmlColor("darkred", 0x8B0000);

  /**
   * Darksalmon named colour (HTML).
   */
  public static final HtmlColor 
    DARKSALMON = new HtmlColor("darksalmon", 0xE9967A);

  /**
   * Darkseagreen named colour (HTML).
   */
  public static final HtmlColor 
    DARKSEAGREEN = new HtmlColor("darkseagreen", 0x8FBC8F);

  /**
   * Darkslateblue named colour (HTML).
   */
  public static final HtmlColor 
    DARKSLATEBLUE = new HtmlColor("darkslateblue", 0x483D8B);

  /**
   * Darkslategray named colour (HTML).
   */
  public static final HtmlColor 
    DARKSLATEGRAY = new HtmlColor("darkslategray", 0x2F4F4F);

  /**
   * Darkturquoise named colour (HTML).
   */
  public static final HtmlColor 
    DARKTURQUOISE = new HtmlColor("darkturquoise", 0x00CED1);

  /**
   * Darkviolet named colour (HTML).
   */
  public static final HtmlColor 
    DARKVIOLET = new HtmlColor("darkviolet", 0x9400D3);

  /**
   * Deeppink named colour (HTML).
   */
  public static final HtmlColor DEEPPINK = new HtmlColor("deeppink", 0xFF1493);

  /**
   * Deepskyblue named colour (HTML).
   */
  public static final HtmlColor 
    DEEPSKYBLUE = new HtmlColor("deepskyblue", 0x00BFFF);

  /**
   * Dimgray named colour (HTML).
   */
  public static final HtmlColor DIMGRAY = new HtmlColor("dimgray", 0x696969);

  /**
   * Dodgerblue named colour (HTML).
   */
  public static final HtmlColor 
    DODGERBLUE = new HtmlColor("dodgerblue", 0x1E90FF);

  /**
   * Firebrick named colour (HTML).
   */
  public static final HtmlColor FIREBRICK = new HtmlColor("firebrick", 0xB22222);

  /**
   * Floralwhite named colour (HTML).
   */
  public static final HtmlColor 
    FLORALWHITE = new HtmlColor("floralwhite", 0xFFFAF0);

  /**
   * Forestgreen named colour (HTML).
   */
  public static final HtmlColor FORESTGREEN = new HtmlColor("forestgreen", 0x228B22);

  /**
   * Fuchsia named colour (HTML).
   */
  public static final HtmlColor 
    FUCHSIA = new HtmlColor("fuchsia", 0xFF00FF);

  /**
   * Gainsboro named colour (HTML).
   */
  public static final HtmlColor GAINSBORO = new HtmlColor("gainsboro", 0xDCDCDC);

  /**
   * Ghostwhite named colour (HTML).
   */
  public static final HtmlColor GHOSTWHITE = new HtmlColor("ghostwhite", 0xF8F8FF);

  /**
   * Gold named colour (HTML).
   */
  public static final HtmlColor GOLD = new HtmlColor("gold", 0xFFD700);

  /**
   * Goldenrod named colour (HTML).
   */
  public static final HtmlColor GOLDENROD = new HtmlColor("goldenrod", 0xDAA520);

  /**
   * Gray named colour (HTML).
   */
  public static final HtmlColor GRAY = new HtmlColor("gray", 0x808080);

  /**
   * Green named colour (HTML).
   */
  public static final HtmlColor 
    GREEN = new HtmlColor("green", 0x008000);

  /**
   * Greenyellow named colour (HTML).
   */
  public static final HtmlColor GREENYELLOW = new HtmlColor("greenyellow", 0xADFF2F);

  /**
   * Honeydew named colour (HTML).
   */
  public static final HtmlColor 
    HONEYDEW = new HtmlColor("honeydew", 0xF0FFF0);

  /**
   * Hotpink named colour (HTML).
   */
  public static final HtmlColor 
    HOTPINK = new HtmlColor("hotpink", 0xFF69B4);

  /**
   * Indianred named colour (HTML).
   */
  public static final HtmlColor 
    INDIANRED = new HtmlColor("indianred", 0xCD5C5C);

  /**
   * Indigo named colour (HTML).
   */
  public static final HtmlColor INDIGO = new HtmlColor("indigo", 0x4B0082);

  /**
   * Ivory named colour (HTML).
   */
  public static final HtmlColor 
    IVORY = new HtmlColor("ivory", 0xFFFFF0);

  /**
   * Khaki named colour (HTML).
   */
  public static final HtmlColor 
    KHAKI = new HtmlColor("khaki", 0xF0E68C);

  /**
   * Lavender named colour (HTML).
   */
  public static final HtmlColor 
    LAVENDER = new HtmlColor("lavender", 0xE6E6FA);

  /**
   * Lavenderblush named colour (HTML).
   */
  public static final HtmlColor LAVENDERBLUSH = new HtmlColor("lavenderblush", 0xFFF0F5);

  /**
   * Lawngreen named colour (HTML).
   */
  public static final HtmlColor LAWNGREEN = new HtmlColor("lawngreen", 0x7CFC00);

  /**
   * Lemonchiffon named colour (HTML).
   */
  public static final HtmlColor LEMONCHIFFON = new HtmlColor("lemonchiffon", 0xFFFACD);

  /**
   * Lightblue named colour (HTML).
   */
  public static final HtmlColor LIGHTBLUE = new HtmlColor("lightblue", 0xADD8E6);

  /**
   * Lightcoral named colour (HTML).
   */
  public static final HtmlColor LIGHTCORAL = new HtmlColor("lightcoral", 0xF08080);

  /**
   * Lightcyan named colour (HTML).
   */
  public static final HtmlColor LIGHTCYAN = new HtmlColor("lightcyan", 0xE0FFFF);

  /**
   * Lightgoldenrodyellow named colour (HTML).
   */
  public static final HtmlColor 
  LIGHTGOLDENRODYELLOW = new HtmlColor("lightgoldenrodyellow", 0xFAFAD2);

  /**
   * Lightgreen named colour (HTML).
   */
  public static final HtmlColor LIGHTGREEN = new HtmlColor("lightgreen", 0x90EE90);

  /**
   * Lightgrey named colour (HTML).
   */
  public static final HtmlColor LIGHTGREY = new HtmlColor("lightgrey", 0xD3D3D3);

  /**
   * Lightpink named colour (HTML).
   */
  public static final HtmlColor LIGHTPINK = new HtmlColor("lightpink", 0xFFB6C1);

  /**
   * Lightsalmon named colour (HTML).
   */
  public static final HtmlColor LIGHTSALMON = new HtmlColor("lightsalmon", 0xFFA07A);

  /**
   * Lightseagreen named colour (HTML).
   */
  public static final HtmlColor LIGHTSEAGREEN = new HtmlColor("lightseagreen", 0x20B2AA);

  /**
   * Lightskyblue named colour (HTML).
   */
  public static final HtmlColor LIGHTSKYBLUE = new HtmlColor("lightskyblue", 0x87CEFA);

  /**
   * Lightslategray named colour (HTML).
   */
  public static final HtmlColor 
  LIGHTSLATEGRAY = new HtmlColor("lightslategray", 0x778899);

  /**
   * Lightsteelblue named colour (HTML).
   */
  public static final HtmlColor 
    LIGHTSTEELBLUE = new HtmlColor("lightsteelblue", 0xB0C4DE);

  /**
   * Lightyellow named colour (HTML).
   */
  public static final HtmlColor 
    LIGHTYELLOW = new HtmlColor("lightyellow", 0xFFFFE0);

  /**
   * Lime named colour (HTML).
   */
  public static final HtmlColor 
    LIME = new HtmlColor("lime", 0x00FF00);

  /**
   * Limegreen named colour (HTML).
   */
  public static final HtmlColor LIMEGREEN = new HtmlColor("limegreen", 0x32CD32);

  /**
   * Linen named colour (HTML).
   */
  public static final HtmlColor 
    LINEN = new HtmlColor("linen", 0xFAF0E6);

  /**
   * Magenta named colour (HTML).
   */
  public static final HtmlColor 
    MAGENTA = new HtmlColor("magenta", 0xFF00FF);

  /**
   * Maroon named colour (HTML).
   */
  public static final HtmlColor 
    MAROON = new HtmlColor("maroon", 0x800000);

  /**
   * Mediumaquamarine named colour (HTML).
   */
  public static final HtmlColor 
  MEDIUMAQUAMARINE = new HtmlColor("mediumaquamarine", 0x66CDAA);

  /**
   * Mediumblue named colour (HTML).
   */
  public static final HtmlColor 
    MEDIUMBLUE = new HtmlColor("mediumblue", 0x0000CD);

  /**
   * Mediumorchid named colour (HTML).
   */
  public static final HtmlColor 
    MEDIUMORCHID = new HtmlColor("mediumorchid", 0xBA55D3);

  /**
   * Mediumpurple named colour (HTML).
   */
  public static final HtmlColor 
    MEDIUMPURPLE = new HtmlColor("mediumpurple", 0x9370DB);

  /**
   * Mediumseagreen named colour (HTML).
   */
  public static final HtmlColor 
    MEDIUMSEAGREEN = new HtmlColor("mediumseagreen", 0x3CB371);

  /**
   * Mediumslateblue named colour (HTML).
   */
  public static final HtmlColor 
    MEDIUMSLATEBLUE = new HtmlColor("mediumslateblue", 0x7B68EE);

  /**
   * Mediumspringgreen named colour (HTML).
   */
  public static final HtmlColor 
    MEDIUMSPRINGGREEN = new HtmlColor("mediumspringgreen", 0x00FA9A);

  /**
   * Mediumturquoise named colour (HTML).
   */
  public static final HtmlColor 
    MEDIUMTURQUOISE = new HtmlColor("mediumturquoise", 0x48D1CC);

  /**
   * Mediumvioletred named colour (HTML).
   */
  public static final HtmlColor 
    MEDIUMVIOLETRED = new HtmlColor("mediumvioletred", 0xC71585);

  /**
   * Midnightblue named colour (HTML).
   */
  public static final HtmlColor 
    MIDNIGHTBLUE = new HtmlColor("midnightblue", 0x191970);

  /**
   * Mintcream named colour (HTML).
   */
  public static final HtmlColor 
    MINTCREAM = new HtmlColor("mintcream", 0xF5FFFA);

  /**
   * Mistyrose named colour (HTML).
   */
  public static final HtmlColor 
    MISTYROSE = new HtmlColor("mistyrose", 0xFFE4E1);

  /**
   * Moccasin named colour (HTML).
   */
  public static final HtmlColor 
    MOCCASIN = new HtmlColor("moccasin", 0xFFE4B5);

  /**
   * Navajowhite named colour (HTML).
   */
  public static final HtmlColor 
    NAVAJOWHITE = new HtmlColor("navajowhite", 0xFFDEAD);

  /**
   * Navy named colour (HTML).
   */
  public static final HtmlColor 
    NAVY = new HtmlColor("navy", 0x000080);

  /**
   * Oldlace named colour (HTML).
   */
  public static final HtmlColor 
    OLDLACE = new HtmlColor("oldlace", 0xFDF5E6);

  /**
   * Olive named colour (HTML).
   */
  public static final HtmlColor 
    OLIVE = new HtmlColor("olive", 0x808000);

  /**
   * Olivedrab named colour (HTML).
   */
  public static final HtmlColor 
    OLIVEDRAB = new HtmlColor("olivedrab", 0x6B8E23);

  /**
   * Orange named colour (HTML).
   */
  public static final HtmlColor 
    ORANGE = new HtmlColor("orange", 0xFFA500);

  /**
   * Orangered named colour (HTML).
   */
  public static final HtmlColor 
    ORANGERED = new HtmlColor("orangered", 0xFF4500);

  /**
   * Orchid named colour (HTML).
   */
  public static final HtmlColor 
    ORCHID = new HtmlColor("orchid", 0xDA70D6);

  /**
   * Palegoldenrod named colour (HTML).
   */
  public static final HtmlColor 
    PALEGOLDENROD = new HtmlColor("palegoldenrod", 0xEEE8AA);

  /**
   * Palegreen named colour (HTML).
   */
  public static final HtmlColor 
    PALEGREEN = new HtmlColor("palegreen", 0x98FB98);

  /**
   * Paleturquoise named colour (HTML).
   */
  public static final HtmlColor 
    PALETURQUOISE = new HtmlColor("paleturquoise", 0xAFEEEE);

  /**
   * Palevioletred named colour (HTML).
   */
  public static final HtmlColor 
    PALEVIOLETRED = new HtmlColor("palevioletred", 0xDB7093);

  /**
   * Papayawhip named colour (HTML).
   */
  public static final HtmlColor 
    PAPAYAWHIP = new HtmlColor("papayawhip", 0xFFEFD5);

  /**
   * Peachpuff named colour (HTML).
   */
  public static final HtmlColor 
    PEACHPUFF = new HtmlColor("peachpuff", 0xFFDAB9);

  /**
   * Peru named colour (HTML).
   */
  public static final HtmlColor 
    PERU = new HtmlColor("peru", 0xCD853F);

  /**
   * Pink named colour (HTML).
   */
  public static final HtmlColor 
    PINK = new HtmlColor("pink", 0xFFC0CB);

  /**
   * Plum named colour (HTML).
   */
  public static final HtmlColor 
    PLUM = new HtmlColor("plum", 0xDDA0DD);

  /**
   * Powderblue named colour (HTML).
   */
  public static final HtmlColor 
    POWDERBLUE = new HtmlColor("powderblue", 0xB0E0E6);

  /**
   * Purple named colour (HTML).
   */
  public static final HtmlColor 
    PURPLE = new HtmlColor("purple", 0x800080);

  /**
   * Red named colour (HTML).
   */
  public static final HtmlColor 
    RED = new HtmlColor("red", 0xFF0000);

  /**
   * Rosybrown named colour (HTML).
   */
  public static final HtmlColor 
    ROSYBROWN = new HtmlColor("rosybrown", 0xBC8F8F);

  /**
   * Royalblue named colour (HTML).
   */
  public static final HtmlColor 
    ROYALBLUE = new HtmlColor("royalblue", 0x4169E1);

  /**
   * Saddlebrown named colour (HTML).
   */
  public static final HtmlColor 
    SADDLEBROWN = new HtmlColor("saddlebrown", 0x8B4513);

  /**
   * Salmon named colour (HTML).
   */
  public static final HtmlColor 
    SALMON = new HtmlColor("salmon", 0xFA8072);

  /**
   * Sandybrown named colour (HTML).
   */
  public static final HtmlColor 
    SANDYBROWN = new HtmlColor("sandybrown", 0xF4A460);

  /**
   * Seagreen named colour (HTML).
   */
  public static final HtmlColor 
    SEAGREEN = new HtmlColor("seagreen", 0x2E8B57);

  /**
   * Seashell named colour (HTML).
   */
  public static final HtmlColor 
    SEASHELL = new HtmlColor("seashell", 0xFFF5EE);

  /**
   * Sienna named colour (HTML).
   */
  public static final HtmlColor 
    SIENNA = new HtmlColor("sienna", 0xA0522D);

  /**
   * Silver named colour (HTML).
   */
  public static final HtmlColor 
    SILVER = new HtmlColor("silver", 0xC0C0C0);

  /**
   * Skyblue named colour (HTML).
   */
  public static final HtmlColor 
    SKYBLUE = new HtmlColor("skyblue", 0x87CEEB);

  /**
   * Slateblue named colour (HTML).
   */
  public static final HtmlColor 
    SLATEBLUE = new HtmlColor("slateblue", 0x6A5ACD);

  /**
   * Slategray named colour (HTML).
   */
  public static final HtmlColor 
    SLATEGRAY = new HtmlColor("slategray", 0x708090);

  /**
   * Snow named colour (HTML).
   */
  public static final HtmlColor 
    SNOW = new HtmlColor("snow", 0xFFFAFA);

  /**
   * Springgreen named colour (HTML).
   */
  public static final HtmlColor 
    SPRINGGREEN = new HtmlColor("springgreen", 0x00FF7F);

  /**
   * Steelblue named colour (HTML).
   */
  public static final HtmlColor 
    STEELBLUE = new HtmlColor("steelblue", 0x4682B4);

  /**
   * Tan named colour (HTML).
   */
  public static final HtmlColor 
    TAN = new HtmlColor("tan", 0xD2B48C);

  /**
   * Teal named colour (HTML).
   */
  public static final HtmlColor 
    TEAL = new HtmlColor("teal", 0x008080);

  /**
   * Thistle named colour (HTML).
   */
  public static final HtmlColor 
    THISTLE = new HtmlColor("thistle", 0xD8BFD8);

  /**
   * Tomato named colour (HTML).
   */
  public static final HtmlColor 
    TOMATO = new HtmlColor("tomato", 0xFF6347);

  /**
   * Turquoise named colour (HTML).
   */
  public static final HtmlColor 
    TURQUOISE = new HtmlColor("turquoise", 0x40E0D0);

  /**
   * Violet named colour (HTML).
   */
  public static final HtmlColor 
    VIOLET = new HtmlColor("violet", 0xEE82EE);

  /**
   * Wheat named colour (HTML).
   */
  public static final HtmlColor 
    WHEAT = new HtmlColor("wheat", 0xF5DEB3);

  /**
   * White named colour (HTML).
   */
  public static final HtmlColor 
    WHITE = new HtmlColor("white", 0xFFFFFF);

  /**
   * Whitesmoke named colour (HTML).
   */
  public static final HtmlColor 
    WHITESMOKE = new HtmlColor("whitesmoke", 0xF5F5F5);

  /**
   * Yellow named colour (HTML).
   */
  public static final HtmlColor 
    YELLOW = new HtmlColor("yellow", 0xFFFF00);

  /**
   * Yellowgreen named colour (HTML).
   */
  public static final HtmlColor 
    YELLOWGREEN = new HtmlColor("yellowgreen", 0x9ACD32);

  /**
   * The constants are matched against this array by name and by value, and it must stay declared
   * after all of them. Static fields initialise in text order, so any constant declared below it
   * would be null in the array. Lookups take the first match, so where two names share a value,
   * the earlier entry wins. AQUA and CYAN are both 0x00FFFF, so a value of 0x00FFFF is named
   * "aqua". FUCHSIA and MAGENTA are both 0xFF00FF, so that value is named "fuchsia".
   */
  private static final HtmlColor[] namedColors = {    
    ALICEBLUE, ANTIQUEWHITE, AQUA, AQUAMARINE, AZURE, BEIGE, BISQUE, BLACK, 
    BLANCHEDALMOND, BLUE, BLUEVIOLET, BROWN, BURLYWOOD, CADETBLUE, CHARTREUSE, 
    CHOCOLATE, CORAL, CORNFLOWERBLUE, CORNSILK, CRIMSON, CYAN, DARKBLUE, DARKCYAN, 
    DARKGOLDENROD, DARKGRAY, DARKGREEN, DARKKHAKI, DARKMAGENTA, DARKOLIVEGREEN, 
    DARKORANGE, DARKORCHID, DARKRED, DARKSALMON, DARKSEAGREEN, DARKSLATEBLUE, 
    DARKSLATEGRAY, DARKTURQUOISE, DARKVIOLET, DEEPPINK, DEEPSKYBLUE, DIMGRAY, 
    DODGERBLUE, FIREBRICK, FLORALWHITE, FORESTGREEN, FUCHSIA, GAINSBORO, 
    GHOSTWHITE, GOLD, GOLDENROD, GRAY, GREEN, GREENYELLOW, HONEYDEW, HOTPINK, 
    INDIANRED, INDIGO, IVORY, KHAKI, LAVENDER, LAVENDERBLUSH, LAWNGREEN, 
    LEMONCHIFFON, LIGHTBLUE, LIGHTCORAL, LIGHTCYAN, LIGHTGOLDENRODYELLOW, 
    LIGHTGREEN, LIGHTGREY, LIGHTPINK, LIGHTSALMON, LIGHTSEAGREEN, LIGHTSKYBLUE, 
    LIGHTSLATEGRAY, LIGHTSTEELBLUE, LIGHTYELLOW, LIME, LIMEGREEN, LINEN, MAGENTA, 
    MAROON, MEDIUMAQUAMARINE, MEDIUMBLUE, MEDIUMORCHID, MEDIUMPURPLE, MEDIUMSEAGREEN, 
    MEDIUMSLATEBLUE, MEDIUMSPRINGGREEN, MEDIUMTURQUOISE, MEDIUMVIOLETRED, MIDNIGHTBLUE, 
    MINTCREAM, MISTYROSE, MOCCASIN, NAVAJOWHITE, 
    NAVY, OLDLACE, OLIVE, OLIVEDRAB, ORANGE, ORANGERED, ORCHID, PALEGOLDENROD, 
    PALEGREEN, PALETURQUOISE, PALEVIOLETRED, PAPAYAWHIP, PEACHPUFF, PERU, PINK, 
    PLUM, POWDERBLUE, PURPLE, RED, ROSYBROWN, ROYALBLUE, SADDLEBROWN, SALMON, 
    SANDYBROWN, SEAGREEN, SEASHELL, SIENNA, SILVER, SKYBLUE, SLATEBLUE, SLATEGRAY, 
    SNOW, SPRINGGREEN, STEELBLUE, TAN, TEAL, THISTLE, TOMATO, TURQUOISE, VIOLET, 
    WHEAT, WHITE, WHITESMOKE, YELLOW, YELLOWGREEN };

  /**
   * This is null when the value matches no named colour. In that case toString always falls back
   * to the hex form.
   */
  private String colorName;
  /**
   * The value is packed as 0xRRGGBB. The int constructors keep it within 0..0xFFFFFF.
   */
  private int rgbValue;
  
  /**
   * Gets the HTML code representation of this HTML colour.
   * 
   * @return an HMTL colour value
   */
  public String toString() {
    // The default form prefers the name, so 0xFF0000 prints as "red" and not "#ff0000".
    return toString(true);
  }
  
  /**
   * Creates a new HTML colour represented by the specified colour string. 
   * Colour strings may represent named HTML colours or a colour encoded
   * as an HTML colour string (eg. #112233).
   * 
   * @param colorCode an HTML colour code or string
   */
  public HtmlColor(String colorCode) {
    // Lowercasing makes both names and hex digits case-insensitive, so "RED" and "#FF0000" are
    // accepted. A null argument fails here with NullPointerException.
    colorCode = colorCode.toLowerCase();

    // Only the seven-character "#rrggbb" form is read as hex. Forms such as "#fff" or "112233"
    // fall through to the name lookup and end in IllegalArgumentException. So does an empty
    // string.
    if (colorCode.length() == 7 && colorCode.charAt(0) == '#') {
      String rgbValue_ = colorCode.substring(1);
      try {
        colorName = null;
        // The six hex digits are parsed as one packed value, e.g. "#112233" gives 0x112233 =
        // 1122867.
        rgbValue = Converter.hexStringToInteger(rgbValue_);
        // A hex code equal to a named value takes that name, so "#ff0000" later prints as "red" in
        // the pretty form.
        assignColorName();
      } catch (NumberFormatException ex) {
        // A NumberFormatException from the conversion is rethrown as IllegalArgumentException with
        // the same localized message as an unknown name.
        String msg = Resources.get("ECSSDK_MSGFMT_HTML_BAD_COLOR_CODE", colorCode);
        throw new IllegalArgumentException(msg);
      }
    } else {
      // The name must match a listed name exactly after lowercasing. Only the spellings listed
      // above are accepted, e.g. "lightgrey" matches and "lightgray" does not. A constructor call
      // with the name "cyan" keeps "cyan" even though value lookups name the same value "aqua".
      for (int i = 0; i < namedColors.length; i++) {
        if (namedColors[i].getColorName().equals(colorCode)) {
          colorName = namedColors[i].getColorName();
          rgbValue = namedColors[i].getRgbValue();
          return;
        }
      }

      // This is reached for every string that is neither a seven-character hex code nor a listed
      // name.
      String msg = Resources.get("ECSSDK_MSGFMT_HTML_BAD_COLOR_CODE", colorCode);
      throw new IllegalArgumentException(msg);
    }
  }

  /**
   * This is used by the constants above. It must not call assignColorName, because namedColors is
   * still null while those constants are being built.
   */
  private HtmlColor(String colorName, int rgbValue) {
    this.colorName = colorName;
    this.rgbValue = rgbValue;
  }

  /**
   * Creates a new HTML colour represented by the base 10 integer value.
   * 
   * @param rgbValue a base 10 integer (eg. 16777215) representing an HTML colour
   */
  public HtmlColor(int rgbValue) {
    colorName = null;
    // Out-of-range values are clamped, not masked. For example, -5 becomes 0 (black), and
    // 0x1FF0000 becomes 0xFFFFFF (white) rather than red.
    this.rgbValue = Math.max(0, Math.min(rgbValue, 0xFFFFFF));
    assignColorName();
  }

  /**
   * Creates a new HTML colour represented by the specified red, green and blue colour
   * values.  Each RGB value is clamped to between 0 (minimum saturation) and 255 (maximum
   * saturation).
   */
  public HtmlColor(int red, int green, int blue) {
    colorName = null;
    // Each channel is clamped to 0..255 before packing. For example, (300, -1, 16) becomes (255,
    // 0, 16), which packs to 0xFF0010.
    rgbValue = (Math.max(0, Math.min(red, 0xFF)) << 16) | (Math.max(0, Math.min(green, 0xFF)) << 8)
        | (Math.max(0, Math.min(blue, 0xFF)));
    assignColorName();
  }

  /**
   * Gets the HTML code representation of this HTML colour.  If not using pretty representation,
   * colours will be represented as 6 hex-character codes (eg. #112233) in the case of a non
   * named HTML colour.
   * 
   * @param usePrettyRepresentation true to use named HTML colours for common colours (eg. black, red, green, blue)
   * @return an HTML colour value
   */
  public String toString(boolean usePrettyRepresentation) {
    
    // A name is returned only when one was assigned. Unnamed colours use the hex form even when
    // the pretty form is requested.
    if (usePrettyRepresentation && colorName != null) {
      return colorName;
    }
    
    StringBuffer sb = new StringBuffer();
    sb.append("#");
    // The hex conversion drops leading zeros, so the result is padded to six digits. For example,
    // 0x0000FF gives two hex digits, which are padded to "#0000ff" style output.
    sb.append(StringUtil.stringPad(Converter.integerToHexString(rgbValue), 6, '0', true));
    return sb.toString();
  }
  
  /**
   * Gets the name of the colour for this representation or null.
   * 
   * @return a colour name or null
   */
  public String getColorName() {
    return colorName;
  }
  
  /**
   * Gets 8-bit blue colour value.
   * 
   * @return the blue component of the RGB colour
   */
  public int getBlueValue() {
    // For 0x112233 this gives 0x33 = 51.
    return rgbValue & 0x0000ff;
  }
  
  /**
   * Gets 8-bit red colour value.
   * 
   * @return the red component of the RGB colour
   */
  public int getRedValue() {
    // Shift then mask. For 0x112233 this gives 0x11 = 17.
    return (rgbValue >> 16) & 0x0000ff;
  }
  
  /**
   * This is a linear scan that takes the first entry with an equal value. It leaves colorName
   * untouched when nothing matches, so every caller sets colorName to null before calling it.
   */
  private void assignColorName() {    
    for (int i = 0; i < namedColors.length; i++) {
      if (rgbValue == namedColors[i].getRgbValue()) {
        colorName = namedColors[i].getColorName();
        return;
      }
    }
  }
  
  /**
   * Gets 8-bit green colour value.
   * 
   * @return the green component of the RGB colour
   */
  public int getGreenValue() {
    // For 0x112233 this gives 0x22 = 34.
    return (rgbValue >> 8) & 0x0000ff;
  }
  
  /**
   * Gets the RGB colour value.
   * 
   * @return an integer holding the R, G, and B values for the colour
   */
  public int getRgbValue() {
    return rgbValue;
  }
  
}
