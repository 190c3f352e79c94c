/*
 * Builds an exception whose message is either the given subcode text or a resource string looked
 * up from it, and which keeps a linked earlier exception in its own field. A subcode of at least
 * two characters that starts with '!' is treated as a resource key: the '!' is dropped and the
 * rest, with any parameters, goes to Resources.get. Every constructor funnels into the
 * three-argument form, which does that lookup and stores the cause. getOriginalException follows
 * the previous-exception links through this class and EnhancedException to reach the innermost
 * one.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.EnhancedException;

public class VtiExitException extends Exception
{
  protected Throwable _previousException = null;

  public VtiExitException()
  {
    ;
  }

  public VtiExitException( String subcode )
  {
    this( subcode, (String[])null, (Throwable)null );
  }

  VtiExitException( String subcode, String parameter0 )
  {
    this( subcode, new String[]{ parameter0 }, (Throwable)null );
  }

  VtiExitException( String subcode,
                  String parameter0, String parameter1 )
  {
    this( subcode, new String[]{ parameter0, parameter1 }, (Throwable)null );
  }

  VtiExitException( String subcode, String[] parameters )
  {
    this( subcode, parameters, (Throwable)null );
  }

  public VtiExitException( Throwable cause )
  {
    // When the cause has no message, its class name becomes the subcode. A message that itself
    // starts with '!' would be taken as a resource key.
    this( (cause.getMessage() == null) ? cause.getClass().getName() : cause.getMessage(), (String[])null, cause );
  }

  public VtiExitException( String subcode, Throwable cause )
  {
    this( subcode, (String[])null, cause );
  }

  VtiExitException( String subcode, String parameter0, Throwable cause )
  {
    this( subcode, new String[]{ parameter0 }, cause );
  }

  VtiExitException( String subcode, String parameter0, String parameter1, Throwable cause )
  {
    this( subcode, new String[]{ parameter0, parameter1 }, cause );
  }

  VtiExitException( String subcode, String[] parameters, Throwable cause )
  {
    // For "!VTI_MSGFMT_LDB_TASK_INVALID", the key looked up is "VTI_MSGFMT_LDB_TASK_INVALID". A
    // lone "!" fails the length test and is kept as literal text.
    super( ((subcode.length() > 1) && (subcode.charAt( 0 ) == '!')) ? Resources.get( subcode.substring( 1 ), parameters ) : subcode );
    // The cause is kept here and not passed to Exception's constructor, so only the accessors
    // below expose it.
    _previousException = cause;
  }

  public final Throwable getPreviousException()
  {
    return _previousException;
  }

  public final Throwable getOriginalException()
  {
    Throwable cause = this;
    Throwable nextCause;
    while( true )
    {
      if( cause instanceof VtiExitException )
        nextCause = ((VtiExitException)cause).getPreviousException();
      else
      {
        if( cause instanceof EnhancedException )
        {
          nextCause = ((EnhancedException)cause).getPreviousException();
        }
        else
        {
          // Any other Throwable ends the walk and is returned as is, and its own getCause chain is
          // not followed.
          break;
        }
      }
      // Stopping when a link points back to the same object keeps a self-referencing exception
      // from looping forever.
      if( (nextCause == null) || (nextCause == cause) )
        break;
      cause = nextCause;
    }
    return cause;
  }
}
