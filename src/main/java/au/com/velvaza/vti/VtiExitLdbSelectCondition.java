/*
 * A single select condition made of a field id, an operator code and a comparison value that is
 * always stored as a string. The typed getters parse that string through Converter, and the typed
 * setters format numbers back into it. getUnderlyingCriterion turns the current fields into a
 * StorageSelectCondition.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.StorageSelectCondition;
import au.com.velvaza.ecssdk.storage.StorageSelectCriterion;
import au.com.velvaza.ecssdk.util.Converter;

public class VtiExitLdbSelectCondition extends VtiExitLdbSelectCriterion //DAO SelectCondition
{
  public static final int EQUAL_TO_OPERATOR                   = 0;
  public static final int NOT_EQUAL_TO_OPERATOR               = 1;
  public static final int GREATER_THAN_OPERATOR               = 2;
  public static final int LESS_THAN_OPERATOR                  = 3;
  public static final int GREATER_THAN_OR_EQUAL_TO_OPERATOR   = 4;
  public static final int LESS_THAN_OR_EQUAL_TO_OPERATOR      = 5;
  public static final int LIKE_OPERATOR                       = 6;
  public static final int NOT_LIKE_OPERATOR                   = 7;
  public static final int CONTAINS_OPERATOR                   = 8;
  public static final int DOES_NOT_CONTAIN_OPERATOR           = 9;
  public static final int STARTS_WITH_OPERATOR                = 10;
  public static final int DOES_NOT_START_WITH_OPERATOR        = 11;

  /**
   * The two-letter names share the values of the long names, so either spelling gives the same
   * code.
   */
  public static final int EQ_OPERATOR = EQUAL_TO_OPERATOR;
  public static final int NE_OPERATOR = NOT_EQUAL_TO_OPERATOR;
  public static final int GT_OPERATOR = GREATER_THAN_OPERATOR;
  public static final int LT_OPERATOR = LESS_THAN_OPERATOR;
  public static final int GE_OPERATOR = GREATER_THAN_OR_EQUAL_TO_OPERATOR;
  public static final int LE_OPERATOR = LESS_THAN_OR_EQUAL_TO_OPERATOR;
  public static final int LK_OPERATOR = LIKE_OPERATOR;
  public static final int NL_OPERATOR = NOT_LIKE_OPERATOR;
  public static final int CS_OPERATOR = CONTAINS_OPERATOR;
  public static final int NC_OPERATOR = DOES_NOT_CONTAIN_OPERATOR;
  public static final int SW_OPERATOR = STARTS_WITH_OPERATOR;
  public static final int NS_OPERATOR = DOES_NOT_START_WITH_OPERATOR;

  private String fieldId;
  private int operationCode;
  private String stringValue;

  public String getValue()
  {
    return getStringValue();
  }

  public void setValue( String value )
  {
    setStringValue( value );
  }

  /**
   * Any int is stored as the operation code; nothing here checks that it lies in 0–11.
   */
  public VtiExitLdbSelectCondition( String fieldId, int operationCode, String stringValue )
  {
    super();
    this.fieldId = fieldId;
    this.operationCode = operationCode;
    this.stringValue = stringValue;
  }

public java.lang.String getFieldId() {
	return fieldId;
}

public void setFieldId( String fieldId )
{
  this.fieldId = fieldId;
}

public double getDoubleValue()
{
  double result = 0.0;
  try
  {
    // If the value cannot be parsed, the result is 0.0, the same as for a stored "0".
    result = Converter.stringToDouble( stringValue );
  }
  catch( NumberFormatException x )
  {
    result = 0.0;
  }
  return result;
}

public float getFloatValue()
{
  float result = 0.0f;
  try
  {
    // The value is parsed as a double and then narrowed, so digits beyond float precision are
    // lost.
    result = (float) Converter.stringToDouble( stringValue );
  }
  catch( NumberFormatException x )
  {
    result = 0.0f;
  }
  return result;
}

public long getLongValue()
{
  long result = 0;
  try
  {
    // Casting truncates toward zero: "12.75" gives 12 and "-3.9" gives -3. Because parsing goes
    // through a double, longs above 2^53 can lose low digits.
    result = (long) Converter.stringToDouble( stringValue );
  }
  catch( NumberFormatException x )
  {
    result = 0;
  }
  return result;
}

public java.lang.String getStringValue() {
	return stringValue;
}

public void setDoubleValue( double doubleValue )
{
  // Delegates with 2 as the decimal-digit count.
  setDoubleValue( doubleValue, 2 );
}

public void setDoubleValue( double doubleValue, int decimalDigits )
{
  stringValue = Converter.doubleToString( doubleValue, decimalDigits );
}

public int getOperationCode() {
	return operationCode;
}

public void setFloatValue( float floatValue )
{
  setFloatValue( floatValue, 2 );
}

public void setFloatValue( float floatValue, int decimalDigits )
{
  stringValue = Converter.floatToString( floatValue, decimalDigits );
}

public void setLongValue( long longValue )
{
  stringValue = Converter.longToString( longValue );
}

public void setOperationCode( int operatorCode )
{
  operationCode = operatorCode;
}

public void setStringValue( String stringValue )
{
  this.stringValue = stringValue;
}
  final StorageSelectCriterion getUnderlyingCriterion()
	{
	  // A new storage object is built on each call from the current fields, so setters called
	  // afterwards affect only later calls.
	  return new StorageSelectCondition( fieldId, operationCode, stringValue );
	}

public int getIntegerValue()
{
  int result = 0;
  try
  {
    // A double outside the int range saturates when cast: "3e10" gives 2147483647.
    result = (int) Converter.stringToDouble( stringValue );
  }
  catch( NumberFormatException x )
  {
    result = 0;
  }
  return result;
}

public void setIntegerValue(int value)
{
  stringValue = Converter.integerToString( value );
}
}
