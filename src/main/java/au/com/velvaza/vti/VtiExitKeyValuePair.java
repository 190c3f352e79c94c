/*
 * Holds one key and one value, each kept both as a String and as a byte array. Every constructor
 * and setter fills both forms from whichever one it is given. String.getBytes() and new
 * String(byte[]) use the platform default charset, so the two forms match only under that charset.
 * A null input sets both forms to null.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.util.ByteArrayUtil;

public class VtiExitKeyValuePair
{
  private String key;
  private byte[] keyBytes;
  private String value;
  private byte[] valueBytes;

  public String getValue()
  {
    return value;
  }

  public void setValue( String value )
  {
    this.value = value;

    valueBytes = (value == null) ? null : value.getBytes();
  }

  public VtiExitKeyValuePair( String key, String value )
  {
    super();

    this.key = key;
    this.keyBytes = (key == null) ? null : key.getBytes();

    this.value = value;
    this.valueBytes = (value == null) ? null : value.getBytes();
  }

  public VtiExitKeyValuePair( String key, byte[] value )
  {
    super();

    this.key = key;
    this.keyBytes = (key == null) ? null : key.getBytes();

    // A null byte array gives a null String, not an empty one.
    this.value = (value == null) ? null : new String( value );
    this.valueBytes = ByteArrayUtil.copy( value );
  }

  public VtiExitKeyValuePair( byte[] key, String value )
  {
    super();

    this.key = (key == null) ? null : new String( key );
    this.keyBytes = ByteArrayUtil.copy( key );

    this.value = value;
    this.valueBytes = (value == null) ? null : value.getBytes();
  }

  public VtiExitKeyValuePair( byte[] key, byte[] value )
  {
    super();

    this.key = (key == null) ? null : new String( key );
    this.keyBytes = ByteArrayUtil.copy( key );

    this.value = (value == null) ? null : new String( value );
    this.valueBytes = ByteArrayUtil.copy( value );
  }

  public byte[] getKeyBytes()
  {
    return keyBytes;
  }

  public void setKeyBytes( byte[] keyBytes )
  {
    // setKeyBytes stores the caller's array itself, so later changes to that array alter keyBytes
    // but leave the derived key string as it was.
    key = (keyBytes == null) ? null : new String( keyBytes );
    this.keyBytes = keyBytes;
  }

  public String getKey()
  {
    return key;
  }

  public void setKey( String key )
  {
    this.key = key;

    this.keyBytes = (key == null) ? null : key.getBytes();
  }

  public byte[] getValueBytes()
  {
    return valueBytes;
  }

  public void setValueBytes( byte[] valueBytes )
  {
    // This behaves like setKeyBytes: the given array is kept as is, and the String is fixed at
    // call time.
    value = (valueBytes == null) ? null : new String( valueBytes );
    this.valueBytes = valueBytes;
  }
}
