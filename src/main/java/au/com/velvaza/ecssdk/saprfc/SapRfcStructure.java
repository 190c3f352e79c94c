package au.com.velvaza.ecssdk.saprfc;

/**
 * Holds a structure parameter.
 * A structure holds an 'array' of SapRfcParameter objects as well as some code to convert the internal values to a character array.
 */
public final class SapRfcStructure extends SapRfcParameter implements Cloneable
{

private SapRfcStructure(){}

/**
 * A structure without attributes.
 * @param name Name of the parameter in the SAP parameter list.
 */
public  SapRfcStructure(String name) { this(name, new SapRfcParameterDefinition[0]); }

 /**
  * @param name Name of the parameter in the SAP parameter list.
  * @param definition Attribute definitions.
  * @see au.com.velvaza.ecssdk.saprfc.SapRfcParameterDefinition
  */  
public  SapRfcStructure(String name, SapRfcParameterDefinition[] definition)
{
  super(name, definition);
  // The caller's array is kept, not copied. addAttributeDefinition later replaces it with a new
  // array instead of changing it.
  attributeDefinitions = definition;
  int len = attributeDefinitions.length;
  // One parameter per definition, at the same index. attributes[i] always belongs to
  // attributeDefinitions[i].
  attributes = new SapRfcParameter[len];
  while (len-- >0) attributes[len] = attributeDefinitions[len].getNewParameter();
}

/**
 * Create a cloned deep copy of this object.
 */
public final SapRfcParameter makeClone()
{
  SapRfcStructure sapr = null;
  try
  {
    // clone is shallow, so the definitions array is shared with the copy. Only the attributes are
    // deep-copied below.
    sapr = (SapRfcStructure)clone();
  }
  catch (CloneNotSupportedException cnse)
  { //It never will be
  }
  int size = attributes.length;
  sapr.attributes = new SapRfcParameter[size];
  // Each attribute is cloned, so setting values on the copy leaves the original untouched.
  for (int i = size; i-- > 0;) sapr.attributes[i] = attributes[i].makeClone();
  return sapr;
}

/**
 * Not supported for structures.
 */
public final void setValue(String s) throws IllegalArgumentException
{ throw new IllegalArgumentException(); }

/**
 * Not supported for structures.
 */
public final void setValue(byte[] aByte) throws IllegalArgumentException
{ throw new IllegalArgumentException(); }

/**
 * Delegates the setting of the value to each attribute.
 */
public final void setValue(char[] aChar, int flags) throws IllegalArgumentException
{
  int index = 0;
  int offSet = 0;
  int length = attributes.length;
  while (index < length)
  {
  // The input is split in attribute order, each attribute taking its own width. With widths 3 and
  // 4 and input "abcde", the first gets "abc" and the second gets "de". Any attribute after the
  // input runs out gets an empty array.
  int len = Math.min(attributes[index].getCharArrayWidth(flags), (aChar.length-offSet));
  char[] c;
  // An empty array rather than null, so every attribute still receives a setValue call.
  if (len == 0) c = new char[0];
  else
  {
    c = new char[len];
    System.arraycopy(aChar, offSet, c, 0, len);
  }
  attributes[index].setValue(c, flags);
  offSet += len;
  index++;
  }
}

/**
 * Not supported for structures.
 */
public final void setValue(long l) throws IllegalArgumentException
{ throw new IllegalArgumentException(); }

/**
 * Not supported for structures.
 */
public final void setValue(double d) throws IllegalArgumentException
{ throw new IllegalArgumentException(); }

/**
  * Copies the attribute values of another structure by name.
  */
public final void setValue(SapRfcStructure aStructure) 
{
  int i = aStructure.attributes.length;
  while (i-- > 0) 
  {
    String s = aStructure.attributes[i].getName();
    // The value is copied through the source attribute's host format. Formats 1 and 3 to 7 go as
    // integers, 8 as bytes, and all others as strings. The target attribute then converts the
    // value through its own setValue.
    switch(aStructure.attributes[i].getHostFormat())
    {
      case 1: case 3: case 4: case 5: case 6: case 7:
      {
        setAttributeValue(s, aStructure.attributes[i].getIntegerValue());
      }
      break;
      case 8:
      {
        setAttributeValue(s, aStructure.attributes[i].getByteArrayValue());
      }
      break;
      default:
      {
        setAttributeValue(s, aStructure.attributes[i].getStringValue());
      }
      break;
    }
  }
}

/**
 * Set a specified field to the value specified.
 */
public final void setAttributeValue(String name, String value) throws IllegalArgumentException
{
  for (int i = 0; i < attributes.length; i++)
  {
  // On duplicate names the first match wins. An unknown name is ignored without an error.
  if (attributes[i].getName().equals(name))
  {
    attributes[i].setValue(value);
    return;
  }
  }
}

/**
 * Set a specified field to the value specified.
 */
public final void setAttributeValue(int index, String value) throws IllegalArgumentException
{ attributes[index].setValue(value);  }


/**
 * Set a specified field to the value specified.
 */
public final void setAttributeValue(String name, byte[] value) throws IllegalArgumentException
{
  for (int i = 0; i < attributes.length; i++)
  {
  if (attributes[i].getName().equals(name))
  {
    attributes[i].setValue(value);
    return;
  }
  }
}

/**
 * Set a specified field to the value specified.
 */
public final void setAttributeValue(int index, byte[] value) throws IllegalArgumentException
{ attributes[index].setValue(value); }

/**
 * Set a specified field to the value specified.
 */
public final void setAttributeValue(String name, long value) throws IllegalArgumentException
{
  for (int i = 0; i < attributes.length; i++)
  {
  if (attributes[i].getName().equals(name))
  {
    attributes[i].setValue(value);
    return;
  }
  }
}

/**
 * Set a specified field to the value specified.
 */
public final void setAttributeValue(int index, long value)
{ attributes[index].setValue(value); }

/**
 * Set a specified field to the value specified.
 */
public final void setAttributeValue(String name, double value)
{
  for (int i = 0; i < attributes.length; i++)
  {
  if (attributes[i].getName().equals(name))
  {
    attributes[i].setValue(value);
    return;
  }
  }
}

/**
 * Set a specified field to the value specified.
 */
public final void setAttributeValue(int index, double value)
{  attributes[index].setValue(value);  }

/**
 * Get the length of the result value
 */
public final int getCharArrayWidth(int flags)
{
  int len = 0;
  int i = attributes.length;
  while(i-- > 0) len += attributeDefinitions[i].getCharArrayWidth(flags);
  return len;
}

/**
 * Get the values of all attributes joined into one character array.
 */
public final char[] getCharArrayValue(int flags)
{
  // The parts are collected first so the result can be sized from their actual lengths. This size
  // can differ from getCharArrayWidth if an attribute returns a different length.
  int count = attributes.length;
  char[][] parts = new char[count][];
  int total = 0;
  int i = count;
  while (i-- > 0)
  {
    char[] part = attributes[i].getCharArrayValue(flags);
    parts[i] = part;
    total += part.length;
  }
  char[] result = new char[total];
  int offSet = 0;
  for (int j = 0; j < count; j++)
  {
    // The parts are joined in index order. For example, "AB" and "CDE" give "ABCDE".
    System.arraycopy(parts[j], 0, result, offSet, parts[j].length);
    offSet += parts[j].length;
  }
  return result;
}

/**
 * Return the value of the object as a long.
 */
 @Override
public final long getIntegerValue()
{
  // A structure has no single numeric value, so this is always 0. Copying a nested structure by
  // value therefore yields 0.
  return 0;
}

/**
 * Return the value of the object as a double.
 */
@Override
public final double getFloatValue()
{
  return 0.0;
}

/**
 * Structures have no single string value.
 */
@Override
public final String getStringValue()
{
  return null;
}

/**
 * Structures have no single byte array value.
 */
@Override
public final byte[] getByteArrayValue()
{
  return null;
}

/**
 * Get a specified field as a long value.
 */
public final long getIntegerAttributeValue(String name)
{
  for (int i = 0; i < attributes.length; i++)
  {
  if (attributes[i].getName().equals(name)) return attributes[i].getIntegerValue();
  }
  // An unknown name also gives 0, which cannot be told apart from a real 0.
  return 0;
}

/**
 * Get a specified field by index as a long value.
 */
public final long getIntegerAttributeValue(int index)
{
  return attributes[index].getIntegerValue();
}

/**
 * Get a specified field as a double value.
 */
public final double getFloatAttributeValue(String name)
{
  for (int i = 0; i < attributes.length; i++)
  {
  if (attributes[i].getName().equals(name)) return attributes[i].getFloatValue();
  }
  return 0;
}

/**
 * Get a specified field by index as a double value.
 */
public final double getFloatAttributeValue(int index)
{ return attributes[index].getFloatValue(); }

/**
 * Get the value representation as a CHAR.
 */
public final String getStringAttributeValue(String name)
{
  for (int i = 0; i < attributes.length; i++)
  {
  if (attributes[i].getName().equals(name)) return attributes[i].getStringValue();
  }
  // null means either no such attribute or a nested structure attribute.
  return null;
}

/**
 * Get the value representation as a CHAR.
 */
public final String getStringAttributeValue(int index)
{ return attributes[index].getStringValue();  }

/**
 * Get a specified field as a byte array value
 */
public final byte[] getByteArrayAttributeValue(String name)
{
  for (int i = 0; i < attributes.length; i++)
  {
    if (attributes[i].getName().equals(name)) return attributes[i].getByteArrayValue();
  }
  return null;
}

/**
 * Get a specified field by index as a byte array value
 */
public final byte[] getByteArrayAttributeValue(int index)
{ return attributes[index].getByteArrayValue(); }

/**
 * Get the value representation as a CHAR.
 */
public final String getAttributeValue(String name)
{ return getStringAttributeValue(name);  }

/**
 * Get the value representation as a CHAR.
 */
public final String getAttributeValue(int index)
{ return getStringAttributeValue(index);  }

/**
 * Add an attribute definition to this object.
 */
public final void addAttributeDefinition(SapRfcParameterDefinition sapRfcParameterDef)
{
  // New arrays are built, not grown in place, so a clone that shares the old definitions array is
  // unaffected. Existing attribute values are kept.
  int currentLen = attributeDefinitions.length;
  int newLen = currentLen + 1;
  SapRfcParameterDefinition[] defs = new SapRfcParameterDefinition[newLen];
  SapRfcParameter[] params = new SapRfcParameter[newLen];
  int i = currentLen;
  while (i-- > 0)
  {
    defs[i] = attributeDefinitions[i];
    params[i] = attributes[i];
  }
  defs[currentLen] = sapRfcParameterDef;
  // Only the new attribute gets a fresh parameter.
  params[currentLen] = sapRfcParameterDef.getNewParameter();
  attributeDefinitions = defs;
  attributes = params;
}

/**
 * Get the definition of a named attribute.
 */
public final SapRfcParameterDefinition getAttributeDefinition(String name)
{
  for (int i = 0; i < attributeDefinitions.length; i++)
  {
  if (attributeDefinitions[i].getName().equals(name)) return attributeDefinitions[i];
  }
  return null;
}

/**
 * Get the definition of an attribute given by index.
 */
public final SapRfcParameterDefinition getAttributeDefinition(int index)
{ return attributeDefinitions[index]; }

/**
 * Get the number of attributes associated with the object.
 */
public final int getAttributeCount()
{ return attributeDefinitions.length;  }


  /**
   * Both arrays always have the same length and are aligned by index.
   */
  private SapRfcParameterDefinition[] attributeDefinitions = new SapRfcParameterDefinition[0];
  private SapRfcParameter[] attributes = new SapRfcParameter[0];
}
