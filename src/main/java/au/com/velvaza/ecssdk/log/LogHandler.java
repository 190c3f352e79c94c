package au.com.velvaza.ecssdk.log;

public abstract class LogHandler {
  
  /**
   * Starts as {0}, so a new handler accepts message type 0 (Log.TYPE_UNSPECIFIED) until that type
   * is removed.
   */
  public int[] handledMessageTypes_ = new int[1];
  
  /** Removes all message types from the set of types this handler handles. */
  public final synchronized void removeAllHandledMessageTypes() {
    // After this the handler accepts nothing until a type is added again. Log still calls
    // handlesMessageType for every message.
    handledMessageTypes_ = new int[0];
  }
  
  /**
   * Checks the set of handled message types and returns true if this handler will process this message.
   * 
   * @param messageType type of message
   * @return true if this handler will process this message
   */
  public final synchronized boolean handlesMessageType(final int messageType) {
    
    boolean handlesMessageType = false;
    for (int i = 0; i < handledMessageTypes_.length; i++) {
      if (handledMessageTypes_[i] == messageType) {
        handlesMessageType = true;
        break;
      }
    }
    
    return handlesMessageType;
    
  }
  
  /**
   * The main log handling method.
   * 
   * @param messageType type of message
   * @param messageId severity of the message (abort, error, warn, info or trace)
   * @param messageNumber trace level for trace messages, otherwise 0
   * @param messageText message text
   * @param throwable associated throwable (may be null)
   * @param params message params
   */
  public abstract void handleLogMessage(int messageType, int messageId, int messageNumber,
      String messageText, Throwable throwable, Object[] params);
  
  /**
   * Removes a message type from the list of message types this handler will process, irrespective of whether it was
   * previously on the list.
   * 
   * @param messageType type of message to remove.
   */
  public final synchronized void removeHandledMessageType(final int messageType) {
    
    // Walks backwards so that removing an element never shifts an index still to be visited. Every
    // copy of the type is removed, not just the first.
    for (int fromIndex = handledMessageTypes_.length - 1; fromIndex >= 0; fromIndex--) {
      if (handledMessageTypes_[fromIndex] == messageType) {
        int intermediateArrayLength = handledMessageTypes_.length;
        // The array is always replaced, never edited in place, so a reference taken earlier keeps
        // a consistent view.
        int[] intermediateHandledMessageTypes = new int[intermediateArrayLength - 1];
        for (int i = 0, toIndex = 0; i < intermediateArrayLength; i++) {
          if (i != fromIndex) {
            intermediateHandledMessageTypes[toIndex++] = handledMessageTypes_[i];
          }
        }
        handledMessageTypes_ = intermediateHandledMessageTypes;
      }
    }
    
  }
  
  /**
   * Adds a message type to the list of message types this handler will process, unless it is already on the list.
   * 
   * @param messageType type of message to add.
   */
  public final synchronized void addHandledMessageType(final int messageType) {
    
    int arrayLength = handledMessageTypes_.length;
    boolean foundMessageType = false;
    // Allocated before the scan. It is discarded when the type is already present, so duplicates
    // are never stored.
    int[] newHandledMessageTypes = new int[arrayLength + 1];
    for (int i = 0; i < arrayLength; i++) {
      if (handledMessageTypes_[i] == messageType) {
        foundMessageType = true;
        break;
      }
      newHandledMessageTypes[i] = handledMessageTypes_[i];
    }
    if (!foundMessageType) {
      // The type is appended at the end, and existing entries keep their order.
      newHandledMessageTypes[arrayLength] = messageType;
      handledMessageTypes_ = newHandledMessageTypes;
    }
    
  }
  
}
