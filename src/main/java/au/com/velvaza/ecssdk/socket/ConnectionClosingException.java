/*
 * Signals that work on a Connection must stop and the connection be closed; each constructor hands
 * its arguments unchanged to the EnhancedException constructor of the same shape.
 */
package au.com.velvaza.ecssdk.socket;

import au.com.velvaza.ecssdk.util.EnhancedException;

/**
    An exception thrown by a Connection when closing.
**/
public final class ConnectionClosingException
  extends EnhancedException
{
  public ConnectionClosingException()
  {
  }
  public ConnectionClosingException(String s)
  {
    super(s);
  }
  public ConnectionClosingException(String template, String parm)
  {
    super(template, parm);
  }
  public ConnectionClosingException(String template, String parm1, String parm2)
  {
    super(template, parm1, parm2);
  }
  public ConnectionClosingException(String template, String[] parms)
  {
    super(template, parms);
  }
  public ConnectionClosingException(Throwable cause)
  {
    super(cause);
  }
}
