/*
 * Integer codes for a default, UTF-8 and three UTF-16 encoding choices, plus the byte order mark
 * value, kept as shared interface constants.
 */
package au.com.velvaza.ecssdk.io;

public abstract interface UnicodeEncoding {
  
  public static final int UNICODE_ENCODING_DEFAULT = 0;
  public static final int UNICODE_ENCODING_UTF8 = 1;
  public static final int UNICODE_ENCODING_UTF16 = 2;
  public static final int UNICODE_ENCODING_UTF16_LITTLE_ENDIAN = 3;
  public static final int UNICODE_ENCODING_UTF16_BIG_ENDIAN = 4;
  
  public static final int BYTE_ORDER_MARKER = 0xFEFF;
  
}
