/*
 * Describes a fixed-length string parameter and builds new SapRfcStringParameter objects from it,
 * as SapRfcStructure does for each attribute.
 */
package au.com.velvaza.ecssdk.saprfc;

/**
 * Describes the structure of a string parameter.
 */
public final class SapRfcStringParameterDefinition extends SapRfcParameterDefinition 
{

  public SapRfcStringParameterDefinition(String name, int length)
  {
    // Host format defaults to 0 when none is given.
    super(0, name, length, false, 0);
  }

  public SapRfcStringParameterDefinition(int hostFormat, String name, int length)
  {
    super(hostFormat, name, length, false, 0);
  }


  public final SapRfcParameter getNewParameter()
  {
    // Each call returns a separate parameter whose value starts as blanks padded to the length.
    return new SapRfcStringParameter(hostFormat_, name_, length_);
  }
}
