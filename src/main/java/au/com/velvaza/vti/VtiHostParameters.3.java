package au.com.velvaza.vti;
import au.com.velvaza.ecssdk.saprfc.SapRfcIntegerParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcStringParameterDefinition;

/**
 * This is a VtiHost Class containing parameter definitions.
 */
public final class VtiHostParameters {
  /**
   * This is a screen line definition.
   */
  public static SapRfcParameterDefinition[] SCREEN_LINE_DEFINITION = {
      new SapRfcIntegerParameterDefinition("APPID", 3),
      new SapRfcIntegerParameterDefinition("VERID", 3),
      new SapRfcStringParameterDefinition("FUNCTION", 15),
      new SapRfcIntegerParameterDefinition("LINE", 3),
      new SapRfcIntegerParameterDefinition("START_COL", 3),
      new SapRfcIntegerParameterDefinition("LENGTH", 3),
      new SapRfcStringParameterDefinition("FIELD_ID", 15),
      new SapRfcStringParameterDefinition("IN_OUT_IND", 1),
      new SapRfcStringParameterDefinition("CURSOR_POS", 1),
      new SapRfcStringParameterDefinition("FIELD_TYPE", 1),
      new SapRfcStringParameterDefinition("FIELD_FILL", 1),
      new SapRfcStringParameterDefinition("FIELD_VAL", 40),
      new SapRfcStringParameterDefinition("ENTER_FKEY", 15),
      new SapRfcStringParameterDefinition("PID", 3),
      new SapRfcStringParameterDefinition("GET_PID", 1),
      new SapRfcStringParameterDefinition("SET_PID", 1),
      new SapRfcStringParameterDefinition("NO_CLEAR", 1),
      new SapRfcStringParameterDefinition("CONVEXIT", 5),
      new SapRfcStringParameterDefinition("FIELDEXIT", 3),
      new SapRfcStringParameterDefinition("GFIELD", 15),
      new SapRfcStringParameterDefinition("MANDATORY", 1),
      new SapRfcIntegerParameterDefinition("SUBSTR_OFF", 3),
      new SapRfcIntegerParameterDefinition("SUBSTR_LEN", 3),
      new SapRfcIntegerParameterDefinition("SHIFT_LEFT", 3),
      new SapRfcIntegerParameterDefinition("SHIFT_RGHT", 3),
      new SapRfcStringParameterDefinition("LEFT_JTY", 1),
      new SapRfcStringParameterDefinition("RIGHT_JTY", 1),
      new SapRfcStringParameterDefinition("PARENT_ID", 8),
      new SapRfcIntegerParameterDefinition("DECIMALS", 1),
      new SapRfcStringParameterDefinition("CHECK_NAME", 32),
      new SapRfcStringParameterDefinition("VALUE_ID", 15),
      new SapRfcStringParameterDefinition("LIST_BOX", 1),
      new SapRfcStringParameterDefinition("ACTIVATED", 1),
      new SapRfcStringParameterDefinition("TOGGLE", 1),
      new SapRfcIntegerParameterDefinition("TABLE_NUM", 2),
      new SapRfcIntegerParameterDefinition("TABLE_ROW", 2),
      new SapRfcIntegerParameterDefinition("TABLE_LIN", 2),
      new SapRfcIntegerParameterDefinition("TABLE_COL", 2),
      new SapRfcIntegerParameterDefinition("STYLE_NUM", 4),
      new SapRfcStringParameterDefinition("DYNAMICTXT", 1),
      new SapRfcIntegerParameterDefinition("END_LINE", 3),
      new SapRfcIntegerParameterDefinition("END_COL", 3),
      new SapRfcIntegerParameterDefinition("MAX_LENGTH", 3),
      new SapRfcStringParameterDefinition("NO_BORDER", 1),
      new SapRfcStringParameterDefinition("NO_CHECK", 1),
      new SapRfcIntegerParameterDefinition("LISTSIZE", 3),
      new SapRfcStringParameterDefinition("HIDE", 1),
      new SapRfcStringParameterDefinition("AID_TYPE", 3),
      new SapRfcStringParameterDefinition("RECALCDFLT", 1),
      new SapRfcStringParameterDefinition("SCALE", 1),
      new SapRfcStringParameterDefinition("HORIALIGN", 1),
      new SapRfcStringParameterDefinition("VERTALIGN", 1),
      new SapRfcStringParameterDefinition("ASPECRATIO", 1),
      new SapRfcStringParameterDefinition("SIGNED", 1),
      new SapRfcStringParameterDefinition("LOWERCASE", 1),
      new SapRfcStringParameterDefinition("AID_FKEY", 15),
      new SapRfcIntegerParameterDefinition("TEXT_ID", 10),
      new SapRfcStringParameterDefinition("COLOUR_ID", 10),
      new SapRfcStringParameterDefinition("OBJECTDATA", 1),
      new SapRfcIntegerParameterDefinition("PEN_WIDTH", 2),
      new SapRfcStringParameterDefinition("FCOLOUR_ID", 10),
      new SapRfcStringParameterDefinition("DEFAULTDATA", 1),
      new SapRfcStringParameterDefinition("BINARYMANAGER", 1),
      new SapRfcStringParameterDefinition("DRAWN_IN", 1),
      new SapRfcIntegerParameterDefinition("MAXVDATAROWS", 3) };

  /* Index for APPID in a SCREEN_LINE_DEFINITION */
  private static final int APPID_LINE_INDEX = 0;
  /* Index for VERID in a SCREEN_LINE_DEFINITION */
  private static final int VERID_LINE_INDEX = 1;
  /* Index for FUNCTION in a SCREEN_LINE_DEFINITION */
  private static final int FUNCTION_LINE_INDEX = 2;
  /* Index for LINE in a SCREEN_LINE_DEFINITION */
  private static final int LINE_LINE_INDEX = 3;
  /* Index for START_COL in a SCREEN_LINE_DEFINITION */
  private static final int START_COL_LINE_INDEX = 4;
  /* Index for LENGTH in a SCREEN_LINE_DEFINITION */
  private static final int LENGTH_LINE_INDEX = 5;
  /* Index for FIELD_ID in a SCREEN_LINE_DEFINITION */
  private static final int FIELD_ID_LINE_INDEX = 6;
  /* Index for IN_OUT_IND in a SCREEN_LINE_DEFINITION */
  private static final int IN_OUT_IND_LINE_INDEX = 7;
  /* Index for CURSOR_POS in a SCREEN_LINE_DEFINITION */
  private static final int CURSOR_POS_LINE_INDEX = 8;
  /* Index for FIELD_TYPE in a SCREEN_LINE_DEFINITION */
  private static final int FIELD_TYPE_LINE_INDEX = 9;
  /* Index for FIELD_FILL in a SCREEN_LINE_DEFINITION */
  private static final int FIELD_FILL_LINE_INDEX = 10;
  /* Index for FIELD_VAL in a SCREEN_LINE_DEFINITION */
  private static final int FIELD_VAL_LINE_INDEX = 11;
  /* Index for ENTER_FKEY in a SCREEN_LINE_DEFINITION */
  private static final int ENTER_FKEY_LINE_INDEX = 12;
  /* Index for PID in a SCREEN_LINE_DEFINITION */
  private static final int PID_LINE_INDEX = 13;
  /* Index for GET_PID in a SCREEN_LINE_DEFINITION */
  private static final int GET_PID_LINE_INDEX = 14;
  /* Index for SET_PID in a SCREEN_LINE_DEFINITION */
  private static final int SET_PID_LINE_INDEX = 15;
  /* Index for NO_CLEAR in a SCREEN_LINE_DEFINITION */
  private static final int NO_CLEAR_LINE_INDEX = 16;
  /* Index for CONVEXIT in a SCREEN_LINE_DEFINITION */
  private static final int CONVEXIT_LINE_INDEX = 17;
  /* Index for FIELDEXIT in a SCREEN_LINE_DEFINITION */
  private static final int FIELDEXIT_LINE_INDEX = 18;
  /* Index for GFIELD in a SCREEN_LINE_DEFINITION */
  private static final int GFIELD_LINE_INDEX = 19;
  /* Index for MANDATORY in a SCREEN_LINE_DEFINITION */
  private static final int MANDATORY_LINE_INDEX = 20;
  /* Index for SUBSTR_OFF in a SCREEN_LINE_DEFINITION */
  private static final int SUBSTR_OFF_LINE_INDEX = 21;
  /* Index for SUBSTR_LEN in a SCREEN_LINE_DEFINITION */
  private static final int SUBSTR_LEN_LINE_INDEX = 22;
  /* Index for SHIFT_LEFT in a SCREEN_LINE_DEFINITION */
  private static final int SHIFT_LEFT_LINE_INDEX = 23;
  /* Index for SHIFT_RGHT in a SCREEN_LINE_DEFINITION */
  private static final int SHIFT_RGHT_LINE_INDEX = 24;
  /* Index for LEFT_JTY in a SCREEN_LINE_DEFINITION */
  private static final int LEFT_JTY_LINE_INDEX = 25;
  /* Index for RIGHT_JTY in a SCREEN_LINE_DEFINITION */
  private static final int RIGHT_JTY_LINE_INDEX = 26;
  /* Index for PARENT_ID in a SCREEN_LINE_DEFINITION */
  private static final int PARENT_ID_LINE_INDEX = 27;
  /* Index for DECIMALS in a SCREEN_LINE_DEFINITION */
  private static final int DECIMALS_LINE_INDEX = 28;
  /* Index for CHECK_NAME in a SCREEN_LINE_DEFINITION */
  private static final int CHECK_NAME_LINE_INDEX = 29;
  /* Index for VALUE_ID in a SCREEN_LINE_DEFINITION */
  private static final int VALUE_ID_LINE_INDEX = 30;
  /* Index for LIST_BOX in a SCREEN_LINE_DEFINITION */
  private static final int LIST_BOX_LINE_INDEX = 31;
  /* Index for ACTIVATED in a SCREEN_LINE_DEFINITION */
  private static final int ACTIVATED_LINE_INDEX = 32;
  /* Index for TOGGLE in a SCREEN_LINE_DEFINITION */
  private static final int TOGGLE_LINE_INDEX = 33;
  /* Index for TABLE_NUM in a SCREEN_LINE_DEFINITION */
  private static final int TABLE_NUM_LINE_INDEX = 34;
  /* Index for TABLE_ROW in a SCREEN_LINE_DEFINITION */
  private static final int TABLE_ROW_LINE_INDEX = 35;
  /* Index for TABLE_LIN in a SCREEN_LINE_DEFINITION */
  private static final int TABLE_LIN_LINE_INDEX = 36;
  /* Index for TABLE_COL in a SCREEN_LINE_DEFINITION */
  private static final int TABLE_COL_LINE_INDEX = 37;
  /* Index for STYLE_NUM in a SCREEN_LINE_DEFINITION */
  private static final int STYLE_NUM_LINE_INDEX = 38;
  /* Index for DYNAMICTXT in a SCREEN_LINE_DEFINITION */
  private static final int DYNAMICTXT_LINE_INDEX = 39;
  /* Index for END_LINE in a SCREEN_LINE_DEFINITION */
  private static final int END_LINE_LINE_INDEX = 40;
  /* Index for END_COL in a SCREEN_LINE_DEFINITION */
  private static final int END_COL_LINE_INDEX = 41;
  /* Index for MAX_LENGTH in a SCREEN_LINE_DEFINITION */
  private static final int MAX_LENGTH_LINE_INDEX = 42;
  /* Index for NO_BORDER in a SCREEN_LINE_DEFINITION */
  private static final int NO_BORDER_LINE_INDEX = 43;
  /* Index for NO_CHECK in a SCREEN_LINE_DEFINITION */
  private static final int NO_CHECK_LINE_INDEX = 44;
  /* Index for LISTSIZE in a SCREEN_LINE_DEFINITION */
  private static final int LISTSIZE_LINE_INDEX = 45;
  /* Index for HIDE in a SCREEN_LINE_DEFINITION */
  private static final int HIDE_LINE_INDEX = 46;
  /* Index for AID_TYPE in a SCREEN_LINE_DEFINITION */
  private static final int AID_TYPE_LINE_INDEX = 47;
  /* Index for RECALCDFLT in a SCREEN_LINE_DEFINITION */
  private static final int RECALCDFLT_LINE_INDEX = 48;
  /* Index for SCALE in a SCREEN_LINE_DEFINITION */
  private static final int SCALE_LINE_INDEX = 49;
  /* Index for HORIALIGN in a SCREEN_LINE_DEFINITION */
  private static final int HORIALIGN_LINE_INDEX = 50;
  /* Index for VERTALIGN in a SCREEN_LINE_DEFINITION */
  private static final int VERTALIGN_LINE_INDEX = 51;
  /* Index for ASPECRATIO in a SCREEN_LINE_DEFINITION */
  private static final int ASPECRATIO_LINE_INDEX = 52;
  /* Index for SIGNED in a SCREEN_LINE_DEFINITION */
  private static final int SIGNED_LINE_INDEX = 53;
  /* Index for LOWERCASE in a SCREEN_LINE_DEFINITION */
  private static final int LOWERCASE_LINE_INDEX = 54;
  /* Index for AID_FKEY in a SCREEN_LINE_DEFINITION */
  private static final int AID_FKEY_LINE_INDEX = 55;
  /* Index for TEXT_ID in a SCREEN_LINE_DEFINITION */
  private static final int TEXT_ID_LINE_INDEX = 56;
  /* Index for COLOUR_ID in a SCREEN_LINE_DEFINITION */
  private static final int COLOUR_ID_LINE_INDEX = 57;
  /* Index for OBJECTDATA in a SCREEN_LINE_DEFINITION */
  private static final int OBJECTDATA_LINE_INDEX = 58;
  /* Index for PEN_WIDTH in a SCREEN_LINE_DEFINITION */
  private static final int PEN_WIDTH_LINE_INDEX = 59;
  /* Index for FCOLOUR_ID in a SCREEN_LINE_DEFINITION */
  private static final int FCOLOUR_ID_LINE_INDEX = 60;
  /* Index for DEFAULTDATA in a SCREEN_LINE_DEFINITION */
  private static final int DEFAULTDATA_LINE_INDEX = 61;
  /* Index for BINARYMANAGER in a SCREEN_LINE_DEFINITION */
  private static final int BINARYMANAGER_LINE_INDEX = 62;
  /* Index for DRAWN_IN in a SCREEN_LINE_DEFINITION */
  private static final int DRAWN_IN_LINE_INDEX = 63;
  /* Index for MAXVDATAROWS in a SCREEN_LINE_DEFINITION */
  private static final int MAXVDATAROWS_LINE_INDEX = 64;
  /**
   * This is a screen line default data definition.
   */
  public static SapRfcParameterDefinition[] SCREEN_LINE_DEFAULT_DATA_DEFINITION = {
      new SapRfcIntegerParameterDefinition("APPID", 3),
      new SapRfcIntegerParameterDefinition("VERID", 3),
      new SapRfcStringParameterDefinition("FUNCTION", 15),
      new SapRfcIntegerParameterDefinition("LINE", 3),
      new SapRfcIntegerParameterDefinition("STARTCOL", 3),
      new SapRfcStringParameterDefinition("DATA", 254) };
  /* Index for APPID in a SCREEN_LINE_DEFAULT_DATA_DEFINITION */
  private static final int APPID_LINE_DEFAULT_INDEX = 0;
  /* Index for VERID in a SCREEN_LINE_DEFAULT_DATA_DEFINITION*/
  private static final int VERID_LINE_DEFAULT_INDEX = 1;
  /* Index for FUNCTION in a SCREEN_LINE_DEFAULT_DATA_DEFINITION */
  private static final int FUNCTION_LINE_DEFAULT_INDEX = 2;
  /* Index for LINE in a SCREEN_LINE_DEFAULT_DATA_DEFINITION */
  private static final int LINE_LINE_DEFAULT_INDEX = 3;
  /* Index for STARTCOL in a SCREEN_LINE_DEFAULT_DATA_DEFINITION*/
  private static final int STARTCOL_LINE_DEFAULT_INDEX = 4;
  /* Index for DATA in a SCREEN_LINE_DEFAULT_DATA_DEFINITION */
  private static final int DATA_LINE_DEFAULT_INDEX = 5;
  /**
   * This is a screen table control definition.
   */
  public static SapRfcParameterDefinition[] SCREEN_TABLE_CONTROL_DEFINITION = {
      new SapRfcStringParameterDefinition("TABLEID", 15),
      new SapRfcIntegerParameterDefinition("TABLENUM", 2),
      new SapRfcIntegerParameterDefinition("TOTALROWS", 6),
      new SapRfcIntegerParameterDefinition("TOPROW", 6),
      new SapRfcIntegerParameterDefinition("ACTIVEROW", 6),
      new SapRfcIntegerParameterDefinition("OCCURS", 2),
      new SapRfcStringParameterDefinition("OUTPUTONLY", 1),
      new SapRfcStringParameterDefinition("WRAPAROUND", 1),
      new SapRfcStringParameterDefinition("NODISPLAY", 1) };
  /* Index for TABLEID in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int TABLEID_TABLE_CONTROL_INDEX = 0;
  /* Index for TABLENUM in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int TABLENUM_TABLE_CONTROL_INDEX = 1;
  /* Index for TOTALROWS in a SCREEN_TABLE_CONTROL_DEFINITION */
  private static final int TOTALROWS_TABLE_CONTROL_INDEX = 2;
  /* Index for TOPROW in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int TOPROW_TABLE_CONTROL_INDEX = 3;
  /* Index for ACTIVEROW in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int ACTIVEROW_TABLE_CONTROL_INDEX = 4;
  /* Index for OCCURS in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int OCCURS_TABLE_CONTROL_INDEX = 5;
  /* Index for OUTPUTONLY in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int OUTPUTONLY_TABLE_CONTROL_INDEX = 6;
  /* Index for WRAPAROUND in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int WRAPAROUND_TABLE_CONTROL_INDEX = 7;
  /* Index for NODISPLAY in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int NODISPLAY_TABLE_CONTROL_INDEX = 8;
  /**
   * This is a screen table data definition.
   */
  public static SapRfcParameterDefinition[] SCREEN_TABLE_DATA_DEFINITION = {
      new SapRfcIntegerParameterDefinition("TABLE_NUM", 2),
      new SapRfcIntegerParameterDefinition("TABLE_ROW", 6),
      new SapRfcIntegerParameterDefinition("TABLE_COL", 2),
      new SapRfcStringParameterDefinition("FIELD_VAL", 40),
      new SapRfcStringParameterDefinition("OBJECTDATA", 1) };
  /* Index for TABLE_NUM in a SCREEN_TABLE_DATA_DEFINITION */
  private static final int TABLE_NUM_TABLE_DATA_INDEX = 0;
  /* Index for TABLE_ROW in a SCREEN_TABLE_DATA_DEFINITION */
  private static final int TABLE_ROW_TABLE_DATA_INDEX = 1;
  /* Index for TABLE_COL in a SCREEN_TABLE_DATA_DEFINITION */
  private static final int TABLE_COL_TABLE_DATA_INDEX = 2;
  /* Index for FIELD_VAL in a SCREEN_TABLE_DATA_DEFINITION */
  private static final int FIELD_VAL_TABLE_DATA_INDEX = 3;
  /* Index for OBJECTDATA in a SCREEN_TABLE_DATA_DEFINITION */
  private static final int OBJECTDATA_TABLE_DATA_INDEX = 4;
  /**
   * This is a screen table definition.
   */
  public static SapRfcParameterDefinition[] SCREEN_TABLE_DEFINITION = {
      new SapRfcIntegerParameterDefinition("APPID", 3),
      new SapRfcIntegerParameterDefinition("VERID", 3),
      new SapRfcStringParameterDefinition("FUNCTION", 15),
      new SapRfcStringParameterDefinition("TABLE_ID", 15),
      new SapRfcIntegerParameterDefinition("TABLE_NUM", 2),
      new SapRfcIntegerParameterDefinition("OCCURS", 2),
      new SapRfcStringParameterDefinition("FKEY_UP", 15),
      new SapRfcStringParameterDefinition("FKEY_DOWN", 15),
      new SapRfcStringParameterDefinition("VSCROLLBAR", 1),
      new SapRfcStringParameterDefinition("HSCROLLBAR", 1),
      new SapRfcIntegerParameterDefinition("START_COL", 3),
      new SapRfcIntegerParameterDefinition("END_COL", 3),
      new SapRfcIntegerParameterDefinition("START_LINE", 3),
      new SapRfcIntegerParameterDefinition("END_LINE", 3),
      new SapRfcIntegerParameterDefinition("TABLELINES", 2),
      new SapRfcStringParameterDefinition("COLHEADERS", 1),
      new SapRfcStringParameterDefinition("OUTPUTONLY", 1),
      new SapRfcStringParameterDefinition("WRAPAROUND", 1),
      new SapRfcStringParameterDefinition("NODISPLAY", 1),
      new SapRfcStringParameterDefinition("BCOLOUR_ID", 10) };
  /* Index for APPID in SCREEN_TABLE_DEFINITION */
  private static final int APPID_TABLE_INDEX = 0;
  /* Index for VERID in SCREEN_TABLE_DEFINITION */
  private static final int VERID_TABLE_INDEX = 1;
  /* Index for FUNCTION in SCREEN_TABLE_DEFINITION */
  private static final int FUNCTION_TABLE_INDEX = 2;
  /* Index for TABLE_ID in  SCREEN_TABLE_DEFINITION */
  private static final int TABLE_ID_TABLE_INDEX = 3;
  /* Index for TABLE_NUM in SCREEN_TABLE_DEFINITION */
  private static final int TABLE_NUM_TABLE_INDEX = 4;
  /* Index for OCCURS in SCREEN_TABLE_DEFINITION */
  private static final int OCCURS_TABLE_INDEX = 5;
  /* Index for FKEY_UP in SCREEN_TABLE_DEFINITION*/
  private static final int FKEY_UP_TABLE_INDEX = 6;
  /* Index for FKEY_DOWN in SCREEN_TABLE_DEFINITION*/
  private static final int FKEY_DOWN_TABLE_INDEX = 7;
  /* Index for VSCROLLBAR in SCREEN_TABLE_DEFINITION*/
  private static final int VSCROLLBAR_TABLE_INDEX = 8;
  /* Index for HSCROLLBAR in SCREEN_TABLE_DEFINITION*/
  private static final int HSCROLLBAR_TABLE_INDEX = 9;
  /* Index for START_COL in SCREEN_TABLE_DEFINITION*/
  private static final int START_COL_TABLE_INDEX = 10;
  /* Index for  END_COL in SCREEN_TABLE_DEFINITION*/
  private static final int END_COL_TABLE_INDEX = 11;
  /* Index for START_LINE in SCREEN_TABLE_DEFINITION*/
  private static final int START_LINE_TABLE_INDEX = 12;
  /* Index for END_LINE in SCREEN_TABLE_DEFINITION*/
  private static final int END_LINE_TABLE_INDEX = 13;
  /* Index for TABLELINES in SCREEN_TABLE_DEFINITION*/
  private static final int TABLELINES_TABLE_INDEX = 14;
  /* Index for COLHEADERS in SCREEN_TABLE_DEFINITION*/
  private static final int COLHEADERS_TABLE_INDEX = 15;
  /* Index for OUTPUTONLY in SCREEN_TABLE_DEFINITION*/
  private static final int OUTPUTONLY_TABLE_INDEX = 16;
  /* Index for WRAPAROUND in SCREEN_TABLE_DEFINITION*/
  private static final int WRAPAROUND_TABLE_INDEX = 17;
  /* Index for NODISPLAY in SCREEN_TABLE_DEFINITION*/
  private static final int NODISPLAY_TABLE_INDEX = 18;
  /* Index for BCOLOUR_ID in SCREEN_TABLE_DEFINITION*/
  private static final int BCOLOUR_ID_TABLE_INDEX = 19;
  /**
   * This is a column definition table.
   */
  public static SapRfcParameterDefinition[] SCREEN_TABLE_COLUMN_DEFINITION = {
      new SapRfcIntegerParameterDefinition("APPID", 3),
      new SapRfcIntegerParameterDefinition("VERID", 3),
      new SapRfcStringParameterDefinition("FUNCTION", 15),
      new SapRfcStringParameterDefinition("TABLE_ID", 15),
      new SapRfcStringParameterDefinition("FIELD_ID", 15),
      new SapRfcIntegerParameterDefinition("TABLE_NUM", 2),
      new SapRfcIntegerParameterDefinition("TABLE_LIN", 2),
      new SapRfcIntegerParameterDefinition("TABLE_COL", 2),
      new SapRfcStringParameterDefinition("COL_TEXT", 40),
      new SapRfcStringParameterDefinition("TABLE_KEY", 1),
      new SapRfcIntegerParameterDefinition("MAXVDATAROWS", 3) };
  /* Index for APPID in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int APPID_COLUMN_INDEX = 0;
  /* Index for VERID in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int VERID_COLUMN_INDEX = 1;
  /* Index for FUNCTION in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int FUNCTION_COLUMN_INDEX = 2;
  /* Index for TABLE_ID in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int TABLE_ID_COLUMN_INDEX = 3;
  /* Index for FIELD_ID in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int FIELD_ID_COLUMN_INDEX = 4;
  /* Index for TABLE_NUM in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int TABLE_NUM_COLUMN_INDEX = 5;
  /* Index for TABLE_LIN in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int TABLE_LIN_COLUMN_INDEX = 6;
  /* Index for TABLE_COL in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int TABLE_COL_COLUMN_INDEX = 7;
  /* Index for COL_TEXT in  SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int COL_TEXT_COLUMN_INDEX = 8;
  /*Index for TABLE_KEY in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int TABLE_KEY_COLUMN_INDEX = 9;
  /*Index for MAXVDATAROWS in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int MAXVDATAROWS_COLUMN_INDEX = 10;
  /**
   * This is a style definition.
   */
  public static SapRfcParameterDefinition[] STYLE_DEFINITION = {
      new SapRfcIntegerParameterDefinition("STYLE_NUM", 4),
      new SapRfcStringParameterDefinition("STYLE_NAME", 32),
      new SapRfcIntegerParameterDefinition("SAPCOLOUR", 1),
      new SapRfcIntegerParameterDefinition("VT220COLOUR", 1),
      new SapRfcStringParameterDefinition("HTMLCOLOUR", 32),
      new SapRfcStringParameterDefinition("GUICOLOUR", 32),
      new SapRfcStringParameterDefinition("BOLD", 1),
      new SapRfcStringParameterDefinition("ITALIC", 1),
      new SapRfcStringParameterDefinition("UNDERLINE", 1),
      new SapRfcStringParameterDefinition("FCOLOUR_ID", 10),
      new SapRfcStringParameterDefinition("BCOLOUR_ID", 10) };
  /* Index for STYLE_NUM in STYLE_DEFINITION*/
  private static final int STYLE_NUM_STYLE_INDEX = 0;
  /* Index for STYLE_NAME in STYLE_DEFINITION*/
  private static final int STYLE_NAME_STYLE_INDEX = 1;
  /* Index for SAPCOLOUR in STYLE_DEFINITION*/
  private static final int SAPCOLOUR_STYLE_INDEX = 2;
  /* Index for VT220COLOUR in STYLE_DEFINITION*/
  private static final int VT220COLOUR_STYLE_INDEX = 3;
  /* Index for HTMLCOLOUR in STYLE_DEFINITION*/
  private static final int HTMLCOLOUR_STYLE_INDEX = 4;
  /* Index for GUICOLOUR in STYLE_DEFINITION*/
  private static final int GUICOLOUR_STYLE_INDEX = 5;
  /* Index for BOLD in STYLE_DEFINITION*/
  private static final int BOLD_STYLE_INDEX = 6;
  /* Index for ITALIC in STYLE_DEFINITION*/
  private static final int ITALIC_STYLE_INDEX = 7;
  /* Index for UNDERLINE in STYLE_DEFINITION*/
  private static final int UNDERLINE_STYLE_INDEX = 8;
  /* Index for FCOLOUR_ID in STYLE_DEFINITION*/
  private static final int FCOLOUR_ID_STYLE_INDEX = 9;
  /* Index for BCOLOUR_ID in STYLE_DEFINITION*/
  private static final int BCOLOUR_ID_STYLE_INDEX = 10;
  /**
   * This is a time stamp definition.
   */
  public static SapRfcParameterDefinition[] TIME_STAMP_DEFINITION = {
      new SapRfcIntegerParameterDefinition("APPID", 3),
      new SapRfcIntegerParameterDefinition("VERID", 3),
      new SapRfcStringParameterDefinition("TIMESTAMP", 14),
      new SapRfcStringParameterDefinition("MANDWNLOAD", 1) };
  /* Index for APPID in TIME_STAMP_DEFINITION*/
  private static final int APPID_TIME_STAMP_INDEX = 0;
  /* Index for VERID in TIME_STAMP_DEFINITION*/
  private static final int VERID_TIME_STAMP_INDEX = 1;
  /* Index for TIMESTAMP in TIME_STAMP_DEFINITION*/
  private static final int TIMESTAMP_TIME_STAMP_INDEX = 2;
  /* Index for MANDWNLOAD in TIME_STAMP_DEFINITION*/
  private static final int MANDWNLOAD_TIME_STAMP_INDEX = 3;
  /**
   * This is a transfer data definition.
   */
  public static SapRfcParameterDefinition[] TRANSFER_DATA_DEFINITION = {
      new SapRfcIntegerParameterDefinition("ROWNUMBER", 6),
      new SapRfcIntegerParameterDefinition("COLUMNNUM", 6),
      new SapRfcStringParameterDefinition("FIELDVAL", 40),
      new SapRfcStringParameterDefinition("UPDATEIND", 1),
      new SapRfcStringParameterDefinition("MUSTEXIST", 1),
      new SapRfcStringParameterDefinition("NODUPLICAT", 1),
      new SapRfcStringParameterDefinition("ERRORLEVEL", 1),
      new SapRfcStringParameterDefinition("OBJECTDATA", 1) };
  /** 
   * This is the size of a TRANSFER_DATA_DEFINITION row. 
   */
  public static final int TRANSFER_DATA_ROW_SIZE = 57;
  /* Index for ROWNUMBER in TRANSFER_DATA_DEFINITION */
  private static final int ROWNUMBER_TRANSFER_DATA_INDEX = 0;
  /* Index for COLUMNNUM in TRANSFER_DATA_DEFINITION */
  private static final int COLUMNNUM_TRANSFER_DATA_INDEX = 1;
  /* Index for FIELDVAL in TRANSFER_DATA_DEFINITION */
  private static final int FIELDVAL_TRANSFER_DATA_INDEX = 2;
  /* Index for UPDATEIND in TRANSFER_DATA_DEFINITION */
  private static final int UPDATEIND_TRANSFER_DATA_INDEX = 3;
  /* Index for MUSTEXIST in TRANSFER_DATA_DEFINITION*/
  private static final int MUSTEXIST_TRANSFER_DATA_INDEX = 4;
  /* Index for NODUPLICAT in TRANSFER_DATA_DEFINITION*/
  private static final int NODUPLICAT_TRANSFER_DATA_INDEX = 5;
  /* Index for ERRORLEVEL in TRANSFER_DATA_DEFINITION */
  private static final int ERRORLEVEL_TRANSFER_DATA_INDEX = 6;
  /* Index for OBJECTDATA in TRANSFER_DATA_DEFINITION*/
  private static final int OBJECTDATA_TRANSFER_DATA_INDEX = 7;
  /**
   * This is a transfer fields definition.
   */
  public static SapRfcParameterDefinition[] TRANSFER_FIELDS_DEFINITION = {
      new SapRfcIntegerParameterDefinition("FIELDCOL", 6),
      new SapRfcStringParameterDefinition("FIELDNAME", 32),
      new SapRfcIntegerParameterDefinition("FIELDLEN", 6),
      new SapRfcStringParameterDefinition("FIELDTYPE", 1),
      new SapRfcIntegerParameterDefinition("DECIMALS", 4),
      new SapRfcStringParameterDefinition("LOWERCASE", 1) };
  /* Index for FIELDCOL in TRANSFER_FIELDS_DEFINITION*/
  private static final int FIELDCOL_TRANSFER_FIELDS_INDEX = 0;
  /* Index for FIELDNAME in TRANSFER_FIELDS_DEFINITION*/
  private static final int FIELDNAME_TRANSFER_FIELDS_INDEX = 1;
  /* Index for FIELDLEN in TRANSFER_FIELDS_DEFINITION */
  private static final int FIELDLEN_TRANSFER_FIELDS_INDEX = 2;
  /* Index for FIELDTYPE in TRANSFER_FIELDS_DEFINITION*/
  private static final int FIELDTYPE_TRANSFER_FIELDS_INDEX = 3;
  /* Index for DECIMALS in TRANSFER_FIELDS_DEFINITION */
  private static final int DECIMALS_TRANSFER_FIELDS_INDEX = 4;
  /* Index for LOWERCASE in TRANSFER_FIELDS_DEFINITION*/
  private static final int LOWERCASE_TRANSFER_FIELDS_INDEX = 5;
  /**
   * This is a transfer header definition.
   */
  public static SapRfcParameterDefinition[] TRANSFER_HEADER_DEFINITION = {
      new SapRfcStringParameterDefinition("LOCALDB", 32),
      new SapRfcIntegerParameterDefinition("TOTALROWS", 6),
      new SapRfcStringParameterDefinition("RC", 3),
      new SapRfcStringParameterDefinition("MSG", 79),
      new SapRfcStringParameterDefinition("TRNSFRMOD", 15),
      new SapRfcStringParameterDefinition("LASTTMSTMP", 14),
      new SapRfcIntegerParameterDefinition("LASTSQCE", 10),
      new SapRfcStringParameterDefinition("CLRCNTENTS", 1),
      new SapRfcStringParameterDefinition("VTISERVER", 15),
      new SapRfcIntegerParameterDefinition("FLDROWST", 6),
      new SapRfcIntegerParameterDefinition("FLDROWEN", 6),
      new SapRfcIntegerParameterDefinition("DATAROWST", 6),
      new SapRfcIntegerParameterDefinition("DATAROWEN", 6),
      new SapRfcStringParameterDefinition("REPLYDATA", 1),
      new SapRfcIntegerParameterDefinition("MAXBUFFER", 10),
      new SapRfcIntegerParameterDefinition("LASTBUFROW", 6),
      new SapRfcIntegerParameterDefinition("TRANSFERID", 10),
      new SapRfcStringParameterDefinition("MOREBUFFER", 1),
      new SapRfcIntegerParameterDefinition("APPID", 3),
      new SapRfcIntegerParameterDefinition("VERID", 3),
      new SapRfcStringParameterDefinition("SERVERGROUP", 32) };
  /* Index for LOCALDB in TRANSFER_HEADER_DEFINITION*/
  private static final int LOCALDB_TRANSFER_HEADER_INDEX = 0;
  /* Index for TOTALROWS in TRANSFER_HEADER_DEFINITION */
  private static final int TOTALROWS_TRANSFER_HEADER_INDEX = 1;
  /* Index for RC in TRANSFER_HEADER_DEFINITION*/
  private static final int RC_TRANSFER_HEADER_INDEX = 2;
  /* Index for MSG in TRANSFER_HEADER_DEFINITION*/
  private static final int MSG_TRANSFER_HEADER_INDEX = 3;
  /* Index for TRNSFRMOD in TRANSFER_HEADER_DEFINITION*/
  private static final int TRNSFRMOD_TRANSFER_HEADER_INDEX = 4;
  /* Index for LASTTMSTMP in TRANSFER_HEADER_DEFINITION */
  private static final int LASTTMSTMP_TRANSFER_HEADER_INDEX = 5;
  /* Index for LASTSQCE in TRANSFER_HEADER_DEFINITION */
  private static final int LASTSQCE_TRANSFER_HEADER_INDEX = 6;
  /* Index for CLRCNTENTS in TRANSFER_HEADER_DEFINITION*/
  private static final int CLRCNTENTS_TRANSFER_HEADER_INDEX = 7;
  /* Index for VTISERVER in TRANSFER_HEADER_DEFINITION*/
  private static final int VTISERVER_TRANSFER_HEADER_INDEX = 8;
  /* Index for FLDROWST in TRANSFER_HEADER_DEFINITION */
  private static final int FLDROWST_TRANSFER_HEADER_INDEX = 9;
  /* Index for FLDROWEN in TRANSFER_HEADER_DEFINITION */
  private static final int FLDROWEN_TRANSFER_HEADER_INDEX = 10;
  /* Index for  DATAROWST in TRANSFER_HEADER_DEFINITION*/
  private static final int DATAROWST_TRANSFER_HEADER_INDEX = 11;
  /* Index for DATAROWEN in TRANSFER_HEADER_DEFINITION  */
  private static final int DATAROWEN_TRANSFER_HEADER_INDEX = 12;
  /* Index for REPLYDATA in TRANSFER_HEADER_DEFINITION */
  private static final int REPLYDATA_TRANSFER_HEADER_INDEX = 13;
  /* Index for MAXBUFFER in TRANSFER_HEADER_DEFINITION */
  private static final int MAXBUFFER_TRANSFER_HEADER_INDEX = 14;
  /* Index for LASTBUFROW in TRANSFER_HEADER_DEFINITION */
  private static final int LASTBUFROW_TRANSFER_HEADER_INDEX = 15;
  /* Index for TRANSFERID in TRANSFER_HEADER_DEFINITION */
  private static final int TRANSFERID_TRANSFER_HEADER_INDEX = 16;
  /* Index for MOREBUFFER in TRANSFER_HEADER_DEFINITION */
  private static final int MOREBUFFER_TRANSFER_HEADER_INDEX = 17;
  /* Index for APPID in TRANSFER_HEADER_DEFINITION*/
  private static final int APPID_TRANSFER_HEADER_INDEX = 18;
  /* Index for VERID in TRANSFER_HEADER_DEFINITION*/
  private static final int VERID_TRANSFER_HEADER_INDEX = 19;
  /* Index for SERVERGROUP in TRANSFER_HEADER_DEFINITION*/
  private static final int SERVERGROUP_TRANSFER_HEADER_INDEX = 20;
  /**
   * This is a value data definition.
   */
  public static SapRfcParameterDefinition[] VALUE_DATA_DEFINITION = {
      new SapRfcStringParameterDefinition("FIELDID", 15),
      new SapRfcStringParameterDefinition("FIELDVAL", 40),
      new SapRfcIntegerParameterDefinition("TABLENUM", 2),
      new SapRfcIntegerParameterDefinition("TABLEROW", 2),
      new SapRfcIntegerParameterDefinition("TABLECOL", 2),
      new SapRfcStringParameterDefinition("OBJECTDATA", 1),
      new SapRfcIntegerParameterDefinition("SEQUENCE", 3),
      new SapRfcIntegerParameterDefinition("TABLE_ROW_NUM", 6),
      new SapRfcStringParameterDefinition("SHARED", 1),
      new SapRfcIntegerParameterDefinition("SHARED_ROW", 6) };
  /* Index for FIELDID in VALUE_DATA_DEFINITION */
  private static final int FIELDID_VALUE_DATA_INDEX = 0;
  /* Index for FIELDVAL in VALUE_DATA_DEFINITION */
  private static final int FIELDVAL_VALUE_DATA_INDEX = 1;
  /* Index for TABLENUM in VALUE_DATA_DEFINITION*/
  private static final int TABLENUM_VALUE_DATA_INDEX = 2;
  /* Index for TABLEROW in VALUE_DATA_DEFINITION*/
  private static final int TABLEROW_VALUE_DATA_INDEX = 3;
  /* Index for TABLECOL in VALUE_DATA_DEFINITION */
  private static final int TABLECOL_VALUE_DATA_INDEX = 4;
  /* Index for OBJECTDATA in VALUE_DATA_DEFINITION*/
  private static final int OBJECTDATA_VALUE_DATA_INDEX = 5;
  /* Index for SEQUENCE in VALUE_DATA_DEFINITION*/
  private static final int SEQUENCE_VALUE_DATA_INDEX = 6;
  /* Index for TABLE_ROW_NUM in VALUE_DATA_DEFINITION */
  private static final int TABLE_ROW_NUM_VALUE_DATA_INDEX = 7;
  /* Index for SHARED in VALUE_DATA_DEFINITION */
  private static final int SHARED_VALUE_DATA_INDEX = 8;
  /* Index for SHARED_ROW in VALUE_DATA_DEFINITION*/
  private static final int SHARED_ROW_VALUE_DATA_INDEX = 9;
}
