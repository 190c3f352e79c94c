package au.com.velvaza.vti;

/************************************************************************************************************
* <p><b>Description: VTI 7 Bit VT220 Terminal Definition Class.</b></p>
*
/*******************************************************************************************************<br>**/
public final class Vti7BitVT220TerminalDefinition
	extends VtiTerminalDefinition
{
	public Vti7BitVT220TerminalDefinition()
	{
		//----------------------------------------
		//Function Key Sequencies
		//----------------------------------------


		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");
		addFunctionKeySequence("", "");





		//----------------------------------------
		//Special Key Sequencies
		//----------------------------------------

		addKeySequence("BACKSPACE", "");		// Backspace
		addKeySequence("BACKTAB", "");			// Back Tab
		addKeySequence("INSERT", "");		// Insert
		addKeySequence("DELETE", "");		// Delete
		addKeySequence("", "");
		addKeySequence("", "");
		addKeySequence("DOWN", "");			// Down Arrow
		addKeySequence("DOWN", "");			// Down Arrow
		addKeySequence("RIGHT", "");		// Right Arrow
		addKeySequence("RIGHT", "");		// Right Arrow
		addKeySequence("LEFT", "");			// Left Arrow
		addKeySequence("LEFT", "");			// Left Arrow

		addKeySequence("TAB", "\t");			// Tab

		//  The user is presumed to have clicked at the specified line, column
		//  in the target application
		addKeySequence("CLICK", " ");			// Mouse Click


		//----------------------------------------
		//Terminal Display Sequencies
		//----------------------------------------

		addDisplaySequence("BEEP", "");		// Make Sound

		addDisplaySequence("BGBLACK", "");		// Set Background Black
		addDisplaySequence("BGBLUE", "");		// Set Background Blue
		addDisplaySequence("", "");
		addDisplaySequence("BGGREEN", "");		// Set Background Green
		addDisplaySequence("BGMAGENTA", "");		// Set Background Magenta
		addDisplaySequence("BGRED", "");		// Set Background Red
		addDisplaySequence("BGWHITE", "");		// Set Background White
		addDisplaySequence("BGYELLOW", "");		// Set Background Yellow
		addDisplaySequence("BOLD", "");		// Bold
		addDisplaySequence("BLINK", "");		// Blink
		addDisplaySequence("CLEAR", "");		// Clear Screen & Home
		addDisplaySequence("FGBLACK", "");		// Set Foreground Black
		addDisplaySequence("FGBLUE", "");		// Set Foreground Blue
		addDisplaySequence("", "");
		addDisplaySequence("FGGREEN", "");		// Set Foreground Green
		addDisplaySequence("FGMAGENTA", "");		// Set Foreground Magenta
		addDisplaySequence("FGRED", "");		// Set Foreground Red
		addDisplaySequence("FGWHITE", "");		// Set Foreground White
		addDisplaySequence("FGYELLOW", "");		// Set Foreground Yellow
		addDisplaySequence("GRAPHICS", "");		// Graphics character set
		addDisplaySequence("LINE-BOTTOM", "");		// Line at Bottom
		addDisplaySequence("LINE-BOTTOMLEFT", "");		// Line at Bottom Left Corner
		addDisplaySequence("LINE-BOTTOMRIGHT", "");		// Line at Bottom Right Corner
		addDisplaySequence("LINE-LEFT", "");		// Line at Left
		addDisplaySequence("LINE-RIGHT", "");		// Line at Right
		addDisplaySequence("LINE-TOP", "");		// Line at Top
		addDisplaySequence("LINE-TOPLEFT", "");		// Line at Top Left Corner
		addDisplaySequence("LINE-TOPRIGHT", "");		// Line at Top Right Corner
		addDisplaySequence("NOBOLD", "");		// Turn Off Bold
		addDisplaySequence("NOBLINK", "");		// Turn Off Blink
		addDisplaySequence("NOGRAPHICS", "");		// ASCII character set
		addDisplaySequence("NOREVERSE", "");		// Turn Off Reverse Mode
		addDisplaySequence("NORMAL", "");		// Normal Mode
		addDisplaySequence("NOUNDERLINE", "");		// Turn Off Underline
		addDisplaySequence("REVERSE", "");		// Reverse Mode
		addDisplaySequence("SETCURSOR", "");		// Set Cursor Position
		addDisplaySequence("TERMENQ", "");		// Terminal ENQ Sequence
		addDisplaySequence("UNDERLINE", "");		// Underline



		 	setXToken("");
		 	setYToken("");
			setXOffset(0);
			setYOffset(0);

	}


}	//End of Class Definition for Vti7BitVT220TerminalDefinition
