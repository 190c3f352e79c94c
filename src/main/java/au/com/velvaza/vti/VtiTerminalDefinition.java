/*
 * Holds a terminal's display, key and function-key escape sequences as name and sequence pairs,
 * and turns cursor positions and attribute changes into output strings. getTerminalDefinition
 * returns a built-in VT220 variant or builds one from a configuration section named by a prefix, a
 * colon and the type. For that case getVariantTerminalDefinition starts from a blank or built-in
 * base, then applies cursor offsets, cursor tokens and the section's "keyword:key" items. The add
 * methods prepend rows and every lookup returns the first match, so the entry added last for a
 * name or sequence wins.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigItem;
import au.com.velvaza.ecssdk.config.ConfigSection;
import au.com.velvaza.ecssdk.encode.BackslashEscapeEncoder;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

public abstract class VtiTerminalDefinition {
	/**
	 * Each row is {name, sequence}; the tables start empty and are protected, so subclasses can
	 * fill them.
	 */
	protected String[][] DISPLAY_SEQUENCES = new String[0][];
	protected String[][] FUNCTION_KEY_SEQUENCES = new String[0][];
	protected String[][] KEY_SEQUENCES = new String[0][];

	private String xToken = "<X>";
	private String yToken = "<Y>";
	private int xOffset = 0;
	private int yOffset = 0;

	public final String getDisplaySequence(String key) {
		for (int i = 0; i < DISPLAY_SEQUENCES.length; i++)
			if (key.equalsIgnoreCase(DISPLAY_SEQUENCES[i][0]))
				return DISPLAY_SEQUENCES[i][1];
		return null;
	}

	/**
	 * Coordinates are zero-based and become one-based after the offset is added. For example, x=0
	 * and y=4 with zero offsets turn a template containing "<Y>;<X>" into "5;1". Returns "" when
	 * no SETCURSOR display sequence exists.
	 */
	public final String getSetCursorSequence(int x, int y) {
		String setCursor = getDisplaySequence("SETCURSOR");
		if (setCursor == null)
			return "";
		setCursor = StringUtil.stringReplace(setCursor, xToken, Converter.integerToString(x + xOffset + 1));
		setCursor = StringUtil.stringReplace(setCursor, yToken, Converter.integerToString(y + yOffset + 1));
		return setCursor;
	}

	public final void addFunctionKeySequence(String key, String sequence) {
		String[][] _newSequences = new String[FUNCTION_KEY_SEQUENCES.length + 1][];
		_newSequences[0] = new String[] { key, sequence };
		for (int i = 0; i < FUNCTION_KEY_SEQUENCES.length; i++)
			_newSequences[i + 1] = FUNCTION_KEY_SEQUENCES[i];
		FUNCTION_KEY_SEQUENCES = _newSequences;
	}

	/**
	 * Bits 1, 2, 4, 8 and 0x10 are bold, underline, blink, reverse and graphics. The foreground
	 * colour occupies bits 0xff00 and the background bits 0xff0000, one bit per colour. If colour
	 * is enabled and either colour is being cleared, NORMAL is emitted and the current state is
	 * treated as 0, so every set flag is sent again. Example: current 0x0201 (bold, blue) and new
	 * 0x0001 give NORMAL followed by BOLD, with no colour output.
	 */
	public final String getSetAttributesSequence(int currentAttributes, int newAttributes, boolean colorEnabled) {
		StringBuffer result = new StringBuffer();
		if (colorEnabled) {
			if (currentAttributes != newAttributes) {
				// Reset when a foreground or background colour is being cleared
				if (((newAttributes & 0xff00) == 0 && (currentAttributes & 0xff00) != 0) || ((newAttributes & 0xff0000) == 0 && (currentAttributes & 0xff0000) != 0)) {
					String resetSequence = getDisplaySequence("NORMAL");
					if (resetSequence != null) {
						result.append(resetSequence);
						currentAttributes = 0;
					}
				}
			}
		}
		// A flag's on or off sequence is emitted only when that bit differs; a sequence missing
		// from the table is silently skipped.
		if ((currentAttributes & 1) != (newAttributes & 1)) {
			String sequence = ((newAttributes & 1) == 0) ? getDisplaySequence("NOBOLD") : getDisplaySequence("BOLD");
			if (sequence != null)
				result.append(sequence);
		}
		if ((currentAttributes & 2) != (newAttributes & 2)) {
			String sequence = ((newAttributes & 2) == 0) ? getDisplaySequence("NOUNDERLINE") : getDisplaySequence("UNDERLINE");
			if (sequence != null)
				result.append(sequence);
		}
		if ((currentAttributes & 4) != (newAttributes & 4)) {
			String sequence = ((newAttributes & 4) == 0) ? getDisplaySequence("NOBLINK") : getDisplaySequence("BLINK");
			if (sequence != null)
				result.append(sequence);
		}
		if ((currentAttributes & 8) != (newAttributes & 8)) {
			String sequence = ((newAttributes & 8) == 0) ? getDisplaySequence("NOREVERSE") : getDisplaySequence("REVERSE");
			if (sequence != null)
				result.append(sequence);
		}
		if ((currentAttributes & 0x10) != (newAttributes & 0x10)) {
			String sequence = ((newAttributes & 0x10) == 0) ? getDisplaySequence("NOGRAPHICS") : getDisplaySequence("GRAPHICS");
			if (sequence != null)
				result.append(sequence);
		}
		// Uses currentAttributes after any reset. Whenever any attribute differs, a non-zero new
		// colour is emitted again even if it is unchanged, for example 0x0800 gives FGGREEN. A new
		// colour of 0, or a value with more than one colour bit, matches no case and emits
		// nothing.
		if (colorEnabled && currentAttributes != newAttributes) {
			int currentForegroundColor = currentAttributes & 0xff00;
			int currentBackgroundColor = currentAttributes & 0xff0000;
			int newForegroundColor = newAttributes & 0xff00;
			int newBackgroundColor = newAttributes & 0xff0000;
			if (newForegroundColor != 0 || currentForegroundColor != 0) {
				String colorKey = null;
				switch (newForegroundColor) {
					case 256 :
						colorKey = "FGBLACK";
						break;
					case 512 :
						colorKey = "FGBLUE";
						break;
					case 1024 :
						colorKey = "FGCYAN";
						break;
					case 2048 :
						colorKey = "FGGREEN";
						break;
					case 4096 :
						colorKey = "FGMAGENTA";
						break;
					case 8192 :
						colorKey = "FGRED";
						break;
					case 16384 :
						colorKey = "FGWHITE";
						break;
					case 32768 :
						colorKey = "FGYELLOW";
						break;
				}
				if (colorKey != null) {
					String sequence = getDisplaySequence(colorKey);
					if (sequence != null)
						result.append(sequence);
				}
			}
			if (newBackgroundColor != 0 || currentBackgroundColor != 0) {
				String colorKey = null;
				switch (newBackgroundColor) {
					case 65536 :
						colorKey = "BGBLACK";
						break;
					case 131072 :
						colorKey = "BGBLUE";
						break;
					case 262144 :
						colorKey = "BGCYAN";
						break;
					case 524288 :
						colorKey = "BGGREEN";
						break;
					case 1048576 :
						colorKey = "BGMAGENTA";
						break;
					case 2097152 :
						colorKey = "BGRED";
						break;
					case 4194304 :
						colorKey = "BGWHITE";
						break;
					case 8388608 :
						colorKey = "BGYELLOW";
						break;
				}
				if (colorKey != null) {
					String sequence = getDisplaySequence(colorKey);
					if (sequence != null)
						result.append(sequence);
				}
			}
		}
		return result.toString();
	}

	/**
	 * Built-in names are matched case-insensitively against resource values. With lookInConfig
	 * false an unknown identifier returns null rather than aborting. getVariantTerminalDefinition
	 * relies on this, so a base type must be built in and cannot be another configured type.
	 */
	public static final VtiTerminalDefinition getTerminalDefinition(String identifier, boolean lookInConfig) {
		VtiTerminalDefinition result = null;
		String var_vt220 = Resources.get("VTI_CFGVAL_TERMTYPE_VT220");
		String var_vt220_7bit = Resources.get("VTI_CFGVAL_TERMTYPE_VT220_7_BIT");
		String var_vt220_8bit = Resources.get("VTI_CFGVAL_TERMTYPE_VT220_8_BIT");

		if (identifier == null || identifier.equalsIgnoreCase(var_vt220) || identifier.equalsIgnoreCase(var_vt220_7bit))
			result = new Vti7BitVT220TerminalDefinition();
		else if (identifier.equalsIgnoreCase(var_vt220_8bit))
			result = new Vti8BitVT220TerminalDefinition();
		else if (lookInConfig) {
			// Step through the configuration file
			ConfigFile cf = VtiServer.getConfigFile();
			String cfgsectTerminalType = Resources.get("VTI_CFGSECT_TERMINAL_TYPE");
			for (int i = 0; i < cf.getSectionCount(); i++) {
				ConfigSection cs = cf.getSectionAt(i);
				String name = cs.getName();
				if (name.startsWith(cfgsectTerminalType)) {
					int colonIndex = name.indexOf(":");
					// Skips section names with no colon or with nothing after it; the type is the
					// text after the first colon, and the first matching section in file order is
					// used.
					if (colonIndex < 0 || colonIndex >= name.length() - 1)
						continue;
					String type = name.substring(colonIndex + 1);
					if (identifier.equalsIgnoreCase(type)) {
						// Found it ok
						result = getVariantTerminalDefinition(cf, name);

						break;
					}
				}
			}
			if (result == null)
				Log.abort("!VTI_MSGFMT_INVALID_TERMINAL_TYPE", identifier);
		}

		return result;
	}

	public final void setYOffset(int i) {
		yOffset = i;
	}

	public final void setXToken(String token) {
		xToken = token;
	}

	public final void setYToken(String token) {
		yToken = token;
	}

	/**
	 * Matches the sequence exactly and case-sensitively, unlike the name lookups, which ignore
	 * case.
	 */
	public final String getKeyName(String sequence) {
		for (int i = 0; i < KEY_SEQUENCES.length; i++)
			if (sequence.equals(KEY_SEQUENCES[i][1]))
				return KEY_SEQUENCES[i][0];
		return null;
	}

	public final void addDisplaySequence(String key, String sequence) {
		String[][] _newSequences = new String[DISPLAY_SEQUENCES.length + 1][];
		_newSequences[0] = new String[] { key, sequence };
		for (int i = 0; i < DISPLAY_SEQUENCES.length; i++)
			_newSequences[i + 1] = DISPLAY_SEQUENCES[i];
		DISPLAY_SEQUENCES = _newSequences;
	}

	public final String getFunctionKeyName(String sequence) {
		for (int i = 0; i < FUNCTION_KEY_SEQUENCES.length; i++)
			if (sequence.equals(FUNCTION_KEY_SEQUENCES[i][1]))
				return FUNCTION_KEY_SEQUENCES[i][0];
		return null;
	}

	public final String getKeySequence(String key) {
		for (int i = 0; i < KEY_SEQUENCES.length; i++)
			if (key.equalsIgnoreCase(KEY_SEQUENCES[i][0]))
				return KEY_SEQUENCES[i][1];
		return null;
	}

	public final String getFunctionKeySequence(String key) {
		for (int i = 0; i < FUNCTION_KEY_SEQUENCES.length; i++)
			if (key.equalsIgnoreCase(FUNCTION_KEY_SEQUENCES[i][0]))
				return FUNCTION_KEY_SEQUENCES[i][1];
		return null;
	}

	/**
	 * Without a base type the definition starts blank; a base type that is not built in is
	 * reported through Log.abort. Any ConfigException on an offset, whether the value is missing
	 * or invalid, leaves it at 0. The cursor tokens keep their defaults unless the section gives
	 * them.
	 */
	public static final VtiTerminalDefinition getVariantTerminalDefinition(ConfigFile cf, String cfgsectName) {
		VtiTerminalDefinition td;

		// Is there a base terminal type
		String baseTerminalType = cf.getString(cfgsectName, "!VTI_CFGKEY_BASE_TERMINAL_TYPE", null);
		if (baseTerminalType == null || baseTerminalType.equals(""))
			td = new VtiBlankTerminalDefinition();
		else {
			td = VtiTerminalDefinition.getTerminalDefinition(baseTerminalType, false);
			if (td == null)
				Log.abort("!VTI_MSGFMT_INVALID_TERMINAL_TYPE", baseTerminalType);
		}

		// Set cursor values
		int setCursorOffsetX = 0;
		int setCursorOffsetY = 0;
		try {
			setCursorOffsetX = cf.getInteger(cfgsectName, "!VTI_CFGKEY_SET_CURSOR_X_OFFSET");
		} catch (ConfigException ce) {
			setCursorOffsetX = 0;
		}
		try {
			setCursorOffsetY = cf.getInteger(cfgsectName, "!VTI_CFGKEY_SET_CURSOR_Y_OFFSET");
		} catch (ConfigException ce) {
			setCursorOffsetY = 0;
		}
		String setCursorXToken = cf.getString(cfgsectName, "!VTI_CFGKEY_SET_CURSOR_X_TOKEN", null);
		String setCursorYToken = cf.getString(cfgsectName, "!VTI_CFGKEY_SET_CURSOR_Y_TOKEN", null);

		// Set the properties
		td.setXOffset(setCursorOffsetX);
		td.setYOffset(setCursorOffsetY);
		if (setCursorXToken != null)
			td.setXToken(setCursorXToken);
		if (setCursorYToken != null)
			td.setYToken(setCursorYToken);

		// Add display/key/function key sequences
		ConfigSection cs = cf.getSection(cfgsectName);
		String displaySequenceKey = Resources.get("VTI_CFGKEY_DISPLAY_SEQUENCE");
		String keySequenceKey = Resources.get("VTI_CFGKEY_KEY_SEQUENCE");
		String functionKeySequenceKey = Resources.get("VTI_CFGKEY_FUNCTION_KEY_SEQUENCE");

		// Items without a colon or with an empty key are skipped, and values have their backslash
		// escapes decoded. Because each add prepends, a later item for the same key overrides both
		// earlier items and entries from the base definition. Keywords other than the three
		// recognised ones are ignored.
		for (int i = 0; i < cs.getItemCount(); i++) {
			ConfigItem ci = cs.getItemAt(i);

			// Get the property
			String propertyName = ci.getKeyword();
			int colonIndex = propertyName.indexOf(":");
			if (colonIndex < 0 || colonIndex >= propertyName.length() - 1)
				continue;
			String keyword = propertyName.substring(0, colonIndex);
			String key = propertyName.substring(colonIndex + 1);
			String value = BackslashEscapeEncoder.staticDecodeToString(ci.getValue());

			// Determine what type of sequence it is
			if (keyword.equals(displaySequenceKey))
				td.addDisplaySequence(key, value);
			else if (keyword.equals(keySequenceKey))
				td.addKeySequence(key, value);
			else if (keyword.equals(functionKeySequenceKey))
				td.addFunctionKeySequence(key, value);
		}

		return td;
	}

	public final void setXOffset(int i) {
		xOffset = i;
	}

	/**
	 * Only the first character of each key and function-key sequence is compared, and display
	 * sequences are not checked. Every stored sequence is expected to hold at least one character.
	 */
	public final boolean isKeySequencePrefix(char ch) {
		for (int i = 0; i < FUNCTION_KEY_SEQUENCES.length; i++)
			if (FUNCTION_KEY_SEQUENCES[i][1].charAt(0) == ch)
				return true;
		for (int i = 0; i < KEY_SEQUENCES.length; i++)
			if (KEY_SEQUENCES[i][1].charAt(0) == ch)
				return true;
		return false;
	}

	public final void addKeySequence(String key, String sequence) {
		String[][] _newSequences = new String[KEY_SEQUENCES.length + 1][];
		_newSequences[0] = new String[] { key, sequence };
		for (int i = 0; i < KEY_SEQUENCES.length; i++)
			_newSequences[i + 1] = KEY_SEQUENCES[i];
		KEY_SEQUENCES = _newSequences;
	}
}
