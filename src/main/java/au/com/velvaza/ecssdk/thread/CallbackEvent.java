package au.com.velvaza.ecssdk.thread;

/**
 * Encapsulates details of a callback that has been scheduled for initiation
 * through a CallbackInitiator instance.
 * 
 * @see CallbackInitiator
 */
public class CallbackEvent
{
//  Private class data
  private CallbackRecipient recipient;
  /**
   * None of these fields are synchronized. The initiator thread reads them while other threads may
   * set them.
   */
  private Object parameter;
  private long time;
  /**
   * This is false by default, so a new event is live until it is cancelled.
   */
  private boolean cancelledFlag;
  
//  ----------------------------------------------------------------------------
//  Returns the callback recipient within this instance.
//  ----------------------------------------------------------------------------
  public CallbackRecipient getRecipient()
  {
    return recipient;
  }

//  ----------------------------------------------------------------------------
//  Sets the callback recipient within this instance.
//  ----------------------------------------------------------------------------
  public void setRecipient(CallbackRecipient recipient)
  {
    this.recipient = recipient;
  }

//  ----------------------------------------------------------------------------
//  Creates an instance of this class.
//  ----------------------------------------------------------------------------
  public CallbackEvent(CallbackRecipient recipient, Object parameter, long time)
  {
    // cancelledFlag is not set here and stays false.
    this.recipient = recipient;
    this.parameter = parameter;
    this.time = time;
  }

//  ----------------------------------------------------------------------------
//  Returns the time at which this event is scheduled to be processed.  Times
//  have the same format as those returned by System.currentTimeMillis().
//  ----------------------------------------------------------------------------
  public long getTime()
  {
    // The initiator reads this again on every pass. Changing it after scheduling takes effect on
    // the next scan. Any time at or before now fires on that scan.
    return time;
  }

//  ----------------------------------------------------------------------------
//  Sets the time at which this event is scheduled to occur.  Times have the same
//  format as those returned by System.currentTimeMillis().
//  ----------------------------------------------------------------------------
  public void setTime(long time)
  {
    this.time = time;
  }

//  ----------------------------------------------------------------------------
//  Returns the cancellation flag for this instance.  True indicates that the
//  event has been cancelled; false indicates that the event is still scheduled.
//  ----------------------------------------------------------------------------
  public boolean getCancelledFlag()
  {
    return cancelledFlag;
  }

//  ----------------------------------------------------------------------------
//  Sets the cancellation flag for this instance.  If the state of the flag is
//  true upon initiation of the callback, then that callback will not be made.
//  ----------------------------------------------------------------------------
  public void setCancelledFlag(boolean state)
  {
    // This is checked only before the callback is made. Setting it while the callback runs has no
    // effect, and the event is then removed.
    this.cancelledFlag = state;
  }

//  ----------------------------------------------------------------------------
//  Returns the "parameter object" for this instance.  This is the object that
//  is made available to the callback instance through the callback's 'object'
//  parameter.
//  ----------------------------------------------------------------------------
  public Object getParameter()
  {
    return parameter;
  }

//  ----------------------------------------------------------------------------
//  Sets the "parameter object" for this instance.  This is the object that will
//  be made available to the callback instance through the callback's 'object'
//  parameter.
//  ----------------------------------------------------------------------------
  public void setParameter(Object parameter)
  {
    // A null parameter is passed to the callback unchanged.
    this.parameter = parameter;
  }

}
