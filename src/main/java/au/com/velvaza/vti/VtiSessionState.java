package au.com.velvaza.vti;

/**
 * <p>
 * VtiSessionState stores the current state of a particular VTI session.
 * </p>
 *
 * <p>
 * This class is just a structure to hold other objects.
 * </p>
 */
public final class VtiSessionState {

   /**
    * <p>
    * VTI header information
    * </p>
    */
   private VtiHeaderInfo headerInfo;
   
   /**
    * <p>
    * Function keys of this session state.
    * </p>
    */
   private VtiFunctionKey[] functionKeys;
   
   /**
    * <p>
    * Screen lines of this session state.
    * </p>
    */
   private VtiScreenLine[] screenLines;
   
   /**
    * <p>
    * Screen tables of this session state.
    * </p>
    */
   private VtiScreenTable[] screenTables;
   
   /**
    * <p>
    * Returns the function keys.
    * </p>
    *
    * @return Function keys.
    */
   public final VtiFunctionKey[] getFunctionKeys() {
      // The held array itself is returned, not a copy. Changes the caller makes to it are seen by
      // this state.
      return functionKeys;
   }

   /**
    * <p>
    * Returns the screen lines.
    * </p>
    *
    * @return Screen lines.
    */
   public final VtiScreenLine[] getScreenLines() {
      return screenLines;
   }

   /**
    * <p>
    * Sets the function keys.
    * </p>
    *
    * @param functionKeys Function keys.
    */
   public final void setFunctionKeys(VtiFunctionKey[] functionKeys) {
      // The array is kept by reference, and null is accepted.
      this.functionKeys = functionKeys;
   }

   /**
    * <p>
    * Sets the screen lines.
    * </p>
    *
    * @param screenLines Screen lines.
    */
   public final void setScreenLines(VtiScreenLine[] screenLines) {
      this.screenLines = screenLines;
   }

   /**
    * <p>
    * Create an empty VtiSessionState object.
    * </p>
    */
   public VtiSessionState() {
      // The arrays start empty rather than null, so getters on a default state return zero-length
      // arrays.
      headerInfo = new VtiHeaderInfo();
      functionKeys = new VtiFunctionKey[]{};
      screenLines = new VtiScreenLine[]{};
      screenTables = new VtiScreenTable[]{};
   }

   /**
    * <p>
    * Creates a VtiSessionState object based upon the arguments
    * supplied.
    * </p>
    *
    * @param headerInfo The VtiHeaderInfo for this session state.
    * @param functionKeys The FunctionKey objects for this session
    *    state.
    * @param screenLines The ScreenLine objects for this session
    *    state.
    * @param screenTables The ScreenTable objects for this session
    *    state.
    */
   public VtiSessionState(VtiHeaderInfo headerInfo, VtiFunctionKey[] functionKeys, VtiScreenLine[] screenLines, VtiScreenTable[] screenTables) {
      // The arguments are stored as given, without copying or null checks. Any of them may be null
      // here.
      this.headerInfo = headerInfo;
      this.functionKeys = functionKeys;
      this.screenLines = screenLines;
      this.screenTables = screenTables;
   }

   /**
    * <p>
    * Get the header information assigned to this session.
    * </p>
    *
    * @return The VtiHeaderInfo object used with this session.
    */
   public final VtiHeaderInfo getHeaderInfo() {
      return headerInfo;
   }
   
   /**
    * <p>
    * Set the header information assigned to this session.
    * </p>
    *
    * @param headerInfo The VtiHeaderInfo object used with
    *    this session.
    */
   public final void setHeaderInfo(VtiHeaderInfo headerInfo) {
      this.headerInfo = headerInfo;
   }

   /**
    * <p>
    * Get the screen tables defined for this session.
    * </p>
    *
    * @return The VtiScreenTable array used with this session.
    */
   public final VtiScreenTable[] getScreenTables() {
      // The held array itself is returned, so writing to its elements changes this state.
      return screenTables;
   }
   
   /**
    * <p>
    * Set the screen tables assigned to this session.
    * </p>
    *
    * @param screenTables The screen tables assigned to
    *    this session.
    */
   public final void setScreenTables(VtiScreenTable[] screenTables) {
      this.screenTables = screenTables;
   }
}
