package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.log.LogHandler;

/**
 * VTI Command Port Log Handler Class
 *
 * This class is used to capture the log messages that are displayed as part
 * of backup operations initiated from the VTI Command Port.
 */
public final class VtiCommandPortLogHandler extends LogHandler
{
  // Internal variables
  private VtiCommandPortConnection connection;

  /**
   * Constructor
   *
   * @param connection
   */
  public VtiCommandPortLogHandler(VtiCommandPortConnection connection)
  {
    this.connection = connection;

    /* Remove the handled message type 0 and add the handled message
       types -1 and -2.  */
    removeHandledMessageType(0);
    addHandledMessageType(-1);
    addHandledMessageType(-2);
  }

  /**
   * This method is invoked by the log manager to handle a log message.
   */
  public final void handleLogMessage(int messageType,
                                     int level,
                                     int id,
                                     String message,
                                     Throwable throwable,
                                     Object[] arguments)
  {
    /* Determine how to process the message based on the message type.  */
    String handlerMessage = null;

    switch (messageType)
    {
      case -2:

        handlerMessage = message;
        break;

      case -1:

        if (arguments != null && arguments.length > 0)
        {
          handlerMessage = (String)arguments[0];
        }

        break;
        
      default:
      
        break;
    }
    
    /* If a handler message has been defined, then send it to the client connection.  */
    if (handlerMessage != null)
    {
      connection.write(handlerMessage);
      connection.write("\n\r");
      
      /* If the message signals the end of the operation, then close the connection.  */
      if (handlerMessage.equals("ERROR") || handlerMessage.equals("FINISH"))
      {
        connection.close();
      }
    }
  }
}
