package au.com.velvaza.ecssdk.saprfc;

import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

/**
 * Holds a string parameter.
 */
public final class SapRfcStringParameter extends SapRfcParameter implements Cloneable
{

/**
 * Leaves value null until setValue is called.
 */
public SapRfcStringParameter() { }

/**
 * @param name Name of the parameter in the SAP interface.
 * @param length Number of characters.
 */
public  SapRfcStringParameter(String name, int length)
{
  super(new SapRfcStringParameterDefinition(name, length));
  // After this call the value holds getLength() blanks, not an empty string.
  setValue("");
}

/**
 * @param name Name of the parameter in the SAP interface.
 * @param length Number of characters.
 */
public  SapRfcStringParameter(String name, String value, int length)
throws IllegalArgumentException
{
  super(new SapRfcStringParameterDefinition(name, length));
  setValue(value);
}

/**
 * @param hostFormat The representation of the field in host format.
 * @param name Name of the parameter in the SAP interface.
 * @param length Number of characters.
 */  
public SapRfcStringParameter(int hostFormat, String name, int length)
{
  super(new SapRfcStringParameterDefinition(hostFormat, name, length));
  setValue("");
}

/**
 * @param hostFormat The representation of the field in host format.
 * @param name Name of the parameter in the SAP interface.
 * @param length Number of characters.
 */  
public SapRfcStringParameter(int hostFormat, String name, String value, int length)
{
  super(new SapRfcStringParameterDefinition(hostFormat, name, length));
  setValue(value);
}

 /**
  * @param name Name of the parameter in the SAP interface.
  * @param definition The parameter definitions.
  * @see au.com.velvaza.ecssdk.saprfc.SapRfcParameterDefinition
  */  
public SapRfcStringParameter(String name, SapRfcParameterDefinition [] definition)
{ super(name, definition); setValue(""); }

/**
 * Sets the value, padded with blanks or cut to the parameter length.
 */
public final void setValue(String s)
{
  int length = getLength();

  // A null value is treated as empty, so it still ends up padded to the full length.
  if (s == null) s = "";
  // Afterwards the value always has exactly getLength() characters. For example, with length 5,
  // "ABCDEFG" is cut to "ABCDE", and "AB" is padded with blanks.
  if (s.length() < length) this.value  = StringUtil.stringPad(s, length, ' ');
  else
    if (s.length() > length) this.value = s.substring(0,length);
    else this.value = s;
}

/**
 * Allows casting the parameter value.
 */
public final void setValue(byte[] aByte) { setValue(new String(aByte)); }

/**
 * Allows casting the parameter value.
 */
public final void setValue(char[] aChar, int length) { setValue(new String(aChar)); }

/**
 * Allows casting the parameter value.
 */
public final void setValue(long l) { setValue(Converter.longToString(l)); }

/**
 * Allows casting the parameter value.
 */
public final void setValue(double d) { setValue(Converter.doubleToString(d,5)); }

/**
 * Creates a copy of this parameter.
 */
public final SapRfcParameter makeClone() 
{
  SapRfcStringParameter r = null;
  // This is a shallow copy. The value is an immutable String, so sharing it cannot change the
  // original.
  try { r = (SapRfcStringParameter)clone(); }
  catch (CloneNotSupportedException cnse)
  { //Never happens: this class implements Cloneable
  }
  return r;
}

/**
 * Allows casting the parameter value.
 */
public final long getIntegerValue()
{
  // The padded value is parsed with its trailing blanks included.
  return Converter.stringToInteger(value);
}

/**
 * Allows casting the parameter value.
 */
public final double getFloatValue()
{
  return Converter.stringToDouble(value);
}

/**
 * Allows casting the parameter value.
 */
public final String getStringValue() { return value; }

/**
 * Allows casting the parameter value.
 */
public final byte[] getByteArrayValue() { return value.getBytes();  }

/**
 * Allows casting the parameter value.
 */
public final char[] getCharArrayValue(int length) { return value.toCharArray(); }


/**
 * Always exactly getLength() characters once any setValue has run. It is null only after the
 * no-argument constructor.
 */
private String value;
}
