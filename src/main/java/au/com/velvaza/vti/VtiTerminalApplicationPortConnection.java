package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.ConnectionClosingException;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringTokenizer;
import au.com.velvaza.ecssdk.util.StringUtil;
import au.com.velvaza.ecssdk.util.Version;

/**
 * Represents the connection and session objects for a terminal-based application port.
 */
public final class VtiTerminalApplicationPortConnection extends VtiApplicationConnection
{
	
	// PRIVATE INSTANCE DATA MEMBERS
	
	private boolean clearFieldValueOnReEntry  =  false;
	private boolean colorEnabled              =  false;
	private byte[]  controlCharactersPermitted  =  null;
	private VtiScreenLine  currentInputField  =  null;
	private boolean insertMode                =  false;
	/**
	 * A value of -1 means no key sequence is in progress. Otherwise it holds the time in
	 * milliseconds by which the sequence must complete.
	 */
	private long    keySequenceDeadline       =  -1;
	/**
	 * This buffer holds the characters of a key sequence in progress or of a terminal enquiry
	 * reply, never both at once.
	 */
	private StringBuffer inputBuffer          =  new StringBuffer();
	private String  pendingMessageText        =  null;
	/**
	 * A value of -1 means no priority message is showing. While one is showing, screen repaints
	 * are suppressed.
	 */
	private long    priorityMessageDeadline   =  -1;
	private VtiScreenImage  screenImage;
	private VtiTerminalApplicationPort  applicationPort;
	private VtiTerminalDefinition  terminalDefinition;
	/**
	 * A value of -1 means no terminal enquiry is pending.
	 */
	private long    terminalEnquiryDeadline   =  -1;
	private long    timeOfDeath               =  -1;
	private boolean traceInputFlag            =  false;
	
	
	// PRIVATE INSTANCE METHODS

	/**
	 * Moves the input cursor the the start of the previous input field.
	 */
	private final void skipToPriorInputField()
	{
		if ( currentInputField != null )
		{
			VtiScreenLine[]  si  =  session_.getScreenLines();
			VtiScreenLine  oldHeaderField  =  null;
			VtiScreenLine  newHeaderField  =  null;
			int  x;
			int  i;
			int  n;
			
			// Find the current cursor position in the list of fields
			
			for ( x = 0 ; x < si.length ; x++ )
			{
				if ( si[x] == currentInputField )
					break;
			}
			
			// Look the the previous input field
			
			for ( n = si.length ; n >= 0 ; n-- )
			{
				// The first pass, n = si.length, gives x - 1, and decreasing n walks backwards
				// from there, wrapping from index 0 to the last field. Adding si.length keeps the
				// left operand of % non-negative on those passes.
				i = ( x + n - 1 ) % si.length;
				// These are the fields the cursor never stops on: work fields, type "Z", type "G"
				// without an enter function key, and anything not marked "I". displayScreen uses
				// the same test when it picks the initial field.
				if ( si[i].isWorkField() ||
					 si[i].getFieldType().equals( "Z" ) ||
					 ( si[i].getFieldType().equals( "G" ) && si[i].getEnterFkey().length() == 0 ) ||
					 ! si[i].getInOutIndicator().equals( "I" ) )
				{
					continue;
				}
				
				// If the current input field is a pushbutton, we want to redisplay
				// the new field in the activated mode.
				
				if ( currentInputField.getFieldType().equals( "H" ) )
					oldHeaderField  =  currentInputField;
				currentInputField  =  si[i];
				
				// Calculate the X and Y position of the cursor, then set it
				
				int  off  =  session_.getHeaderInfo().getNoHeaderFlag()  ?  1  :  0;
				// Without a header, field line numbers are one higher than screen rows. For
				// example, line 3 is drawn on row 2.
				int  y    =  currentInputField.getLine() - off;
				int  fx   =  currentInputField.getStartColumn();
				screenImage.setCursorPos( fx, y );
				
				// If the new field is a pushbutton, display it in the activated mode
				
				if ( currentInputField.getFieldType().equals( "H" ) )
					newHeaderField  =  currentInputField;
				break;
			}
			
			// If necessary, show the new selected header field, and redisplay the old
			// one leaving its activation state.
			
			if ( oldHeaderField != null )
				displayField( oldHeaderField );
			if ( newHeaderField != null )
				displayField( newHeaderField );
		}
	}
	
	/**
	 * Moves the input cursor the the start of the next input field.
	 */
	private final void skipToNextInputField()
	{
		if ( currentInputField != null )
		{
			VtiScreenLine[]  si  =  session_.getScreenLines();
			VtiScreenLine  oldHeaderField  =  null;
			VtiScreenLine  newHeaderField  =  null;
			int  x;
			int  i;
			int  n;
			
			// Find the current cursor position in the list of fields
			
			for ( x = 0 ; x < si.length ; x++ )
			{
				if ( si[x] == currentInputField )
					break;
			}
			
			// Look for the next input field
			
			for ( n = 0 ; n < si.length ; n++ )
			{
				// n runs from 0, so the search starts just after the current field and wraps past
				// the end. The last pass, n = si.length - 1, lands back on x, so a lone input
				// field reselects itself.
				i = ( x + n + 1 ) % si.length;
				if ( si[i].isWorkField() ||
					 si[i].getFieldType().equals( "Z" ) ||
					 ( si[i].getFieldType().equals( "G" ) && si[i].getEnterFkey().length() == 0 ) ||
					 ! si[i].getInOutIndicator().equals( "I" ) )
				{
					continue;
				}
				
				// If the current input field is a pushbutton, we want to redisplay
				// the new field in the activated mode.
				
				if ( currentInputField.getFieldType().equals( "H" ) )
					oldHeaderField  =  currentInputField;
				currentInputField  =  si[i];
				
				// Calculate the X and Y position of the cursor, then set it
				
				int  off  =  session_.getHeaderInfo().getNoHeaderFlag()  ?  1  :  0;
				int  y    =  currentInputField.getLine() - off;
				int  fx   =  currentInputField.getStartColumn();
				screenImage.setCursorPos( fx, y );
				
				// If the new field is a pushbutton, display it in the activated mode
				
				if ( currentInputField.getFieldType().equals( "H" ) )
					newHeaderField  =  currentInputField;
				break;
			}
			
			// If necessary, show the new selected header field, and redisplay the old
			// one leaving its activation state.
			
			if ( oldHeaderField != null )
				displayField( oldHeaderField );
			if ( newHeaderField != null )
				displayField( newHeaderField );
		}
	}
	
	/**
	 * Processes raw input received from the terminal, one character at a time.
	 * 
	 * @param data  The incoming bytes.
	 * @return  Always 0.
	 */
	public final int processInput( byte[] data ) throws ConnectionClosingException
	{
		// Bytes are decoded with the platform default charset, so one character may not equal one
		// byte.
		String  input  =  new String( data );
		for ( int i = 0 ; i < input.length() ; i++ )
		{
			char  inputCharacter  =  input.charAt( i );
			if ( traceInputFlag )
			{
				String  s;
				if ( Character.isISOControl( inputCharacter ) )
					s = Resources.get( "VTI_LABEL_NOT_PRINTABLE" );
				else
					s = new Character( inputCharacter ).toString();
				Log.info(
					"!VTI_MSGFMT_RECEIVED_CHAR",
					Converter.integerToString( inputCharacter ),
					s
				);
			}
			
			// An unfinished terminal enquiry takes every character before key sequences or user
			// input are considered.
			if ( terminalEnquiryDeadline >= 0 )
				processTerminalEnquiryInput( inputCharacter );
			else
			if ( keySequenceDeadline >= 0 )
				processKeySequenceInput( inputCharacter );
			else
				processUserInput( inputCharacter );
			
			// Stop processing once the connection is no longer ready
			
			if ( ! getReadyStatus() )
				break;
		}
		return 0;
	}
	
	/**
	 * Processes a character in a sequence representing a special key.
	 * 
	 * @param inputCharacter  The incoming character.
	 */
	private final void processKeySequenceInput( char inputCharacter )
	{
		// Add the incoming character to the buffered input
		
		inputBuffer.append( inputCharacter );
		
		// See if we have identified a function key
		
		String  fkeyId  =  terminalDefinition.getFunctionKeyName( inputBuffer.toString() );
		// Function key names are matched before cursor and editing key names, so a sequence
		// defined as both acts as a function key.
		if ( fkeyId != null )
		{
			// Yes - process it
			
			activateFunctionKey( fkeyId );
			inputBuffer.setLength( 0 );
			keySequenceDeadline  =  -1;
			return;
		}
		
		// No - see if it's a character operation
		
		String  keyName  =  terminalDefinition.getKeyName( inputBuffer.toString() );
		if ( keyName != null )
		{
			if ( keyName.equals( "UP" ) || keyName.equals( "BACKTAB" ) )
			{
				skipToPriorInputField();
				refreshScreen();
			}
			else
			if ( keyName.equals( "DOWN" ) || keyName.equals( "TAB" ) )
			{
				skipToNextInputField();
				refreshScreen();
			}
			else
			if ( keyName.equals( "LEFT" ) )
			{
				moveCursorLeft();
				refreshScreen();
			}
			else
			if ( keyName.equals( "RIGHT" ) )
			{
				moveCursorRight();
				refreshScreen();
			}
			else
			if ( keyName.equals( "BACKSPACE" ) )
			{
				if ( currentInputField != null )
				{
					int  x  =  screenImage.getCursorXPos();
					int  y  =  screenImage.getCursorYPos();
					int  off  =  session_.getHeaderInfo().getNoHeaderFlag()  ?  1  :  0;
					int  ln1  =  currentInputField.getLine() - off;
					int  fx   =  currentInputField.getStartColumn();
					int  flen =  currentInputField.getLength();
					// Linear offset of the cursor inside a possibly multi-line field. For a field
					// at column 5 on row 4 with length 10, a cursor at (7, 5) gives 1 * 10 + 7 - 5
					// = 12. Character 11 is then removed and the cursor goes to (5 + 1, 4 + 1).
					int  pos1  =  ( ( y - ln1 ) * flen + x - fx );
					int  pos2  =  pos1 - 1;
					
					// We can't backspace over the first character position at cursor position zero.
					
					if ( pos1 > 0 )
					{
						StringBuffer  sb  =  new StringBuffer();
						String  s  =  currentInputField.getFieldValue();
						for ( int j = 0 ; j < s.length() ; j++ )
						{
							if ( j != pos2 )
								sb.append( s.charAt( j ) );
						}
						currentInputField.setFieldValue( sb.toString() );
						displayField( currentInputField );
						// Converts the offset back to a column and row within the field, so a
						// backspace at the start of a row moves to the end of the row above.
						x  =  pos2 % flen;
						y  =  pos2 / flen;
						screenImage.setCursorPos( fx + x, ln1 + y );
						refreshScreen();
					}
				}
			}
			else
			if ( keyName.equals( "DELETE" ) )
			{
				if ( currentInputField != null )
				{
					int  x  =  screenImage.getCursorXPos();
					int  y  =  screenImage.getCursorYPos();
					int  off  =  session_.getHeaderInfo().getNoHeaderFlag()  ?  1  :  0;
					int  ln1  =  currentInputField.getLine() - off;
					int  fx   =  currentInputField.getStartColumn();
					// The character at the cursor is removed and the cursor does not move. If the
					// cursor is past the end of the value, nothing is removed.
					int  pos1  =  ( ( y - ln1 ) * currentInputField.getLength() + x - fx );
					int  pos2  =  pos1;
					
					StringBuffer  sb  =  new StringBuffer();
					String  s  =  currentInputField.getFieldValue();
					for ( int j = 0 ; j < s.length() ; j++ )
					{
						if ( j != pos2 )
							sb.append( s.charAt( j ) );
					}
					currentInputField.setFieldValue( sb.toString() );
					displayField( currentInputField );
					screenImage.setCursorPos( x, y );
					refreshScreen();
				}
			}
			else
			if ( keyName.equals( "INSERT" ) )
				insertMode  =  ! insertMode;
			else
			if ( keyName.equals( "CLICK" ) )
			{
				// We treat a mouse-click as pressing [ENTER] for a pushbutton or linkbutton, but
				// as a parameter for a radio button or checkbox.
				
				if ( currentInputField != null )
				{
					String  type  =  currentInputField.getFieldType();
					if ( type.equals( "B" ) || type.equals( "G" ) || type.equals( "H" ) )
					{
						currentInputField.setActivatedFlag( true );
						activateFunctionKey( currentInputField.getEnterFkey() );
					}
					else
					if ( type.equals( "R" ) )
						activateRadioButton( currentInputField );
					else
					if ( type.equals( "X" ) )
					{
						// For a checkbox, we toggle its "X" value and then stay in the
						// same position.
						
						String  s  =  currentInputField.getFieldValue().equals( "X" )  ?  ""  :  "X";
						currentInputField.setFieldValue( s );
						displayField( currentInputField );
						refreshScreen();
						s = currentInputField.getEnterFkey();
						if ( ! s.equals( "" ) )
							activateFunctionKey( s );
					}
					else
					{
						// For any other type of field, we send all the characters that were
						// received during character detection, in an attempt to emulate
						// keyboard input.
						
						for ( int i = 0 ; i < inputBuffer.length() ; i++ )
							applyInputCharacter( inputBuffer.charAt( i ) );
					}
				}
			}
			// The buffer is cleared and the sequence ended for every recognised key name,
			// including names that have no branch above.
			inputBuffer.setLength( 0 );
			keySequenceDeadline  =  -1;
		}
		else
		{
			// Check for timeout
			
			if ( System.currentTimeMillis() >= keySequenceDeadline )
			{
				// We've timed out.  Take whatever was sent here as regular input.
				
				for ( int i = 0 ; i < inputBuffer.length() ; i++ )
					applyInputCharacter( inputBuffer.charAt( i ) );
				inputBuffer.setLength( 0 );
				keySequenceDeadline  =  -1;
			}
		}
	}
	
	/**
	 * Redisplays the current screen.
	 */
	private final void refreshScreen()
	{
		write( screenImage.getRefreshSequence( colorEnabled ) );
	}
	
	/**
	 * Moves the cursor one position back in the currently-selected input field.
	 */
	private final void moveCursorLeft()
	{
		if ( currentInputField != null )
		{
			int  x  =  screenImage.getCursorXPos();
			int  y  =  screenImage.getCursorYPos();
			int  fx =  currentInputField.getStartColumn();
			int  off  =  session_.getHeaderInfo().getNoHeaderFlag()  ?  1  :  0;
			int  ln1  =  currentInputField.getLine() - off;
			int  flen =  currentInputField.getLength();
			// Clamped at 0, so the cursor stops at the field start. Moving left from offset 10 in
			// a field of length 10 goes to offset 9, which is the last column of the first row.
			int  pos  =  Math.max( 0, ( ( y - ln1 ) * flen + x - fx - 1 ) );
			x  =  pos % flen;
			y  =  pos / flen;
			screenImage.setCursorPos( fx + x, ln1 + y );
		}
	}
	
	/**
	 * Moves the cursor one position forward in the currently-selected input field.
	 */
	private final void moveCursorRight()
	{
		if ( currentInputField != null )
		{
			int  x      =  screenImage.getCursorXPos();
			int  y      =  screenImage.getCursorYPos();
			int  fx     =  currentInputField.getStartColumn();
			int  off    =  session_.getHeaderInfo().getNoHeaderFlag()  ?  1  :  0;
			int  ln1    =  currentInputField.getLine() - off;
			int  ln2    =  Math.max( ln1, ( currentInputField.getEndLine() - off ) );
			int  flen   =  currentInputField.getLength();
			int  taflen = ( ( ln2 - ln1 + 1 ) * flen );
			// The offset is capped at the field's total cell count. When it reaches the end, the
			// cursor sits one column past the last cell of the last row. For example, with length
			// 10 over two rows, offset 19 + 1 = 20 gives x = 10, y = 1.
			int  pos    =  Math.min( ( ( ln2 - ln1 + 1 ) * flen ), ( ( y - ln1 ) * flen + x - fx + 1 ) );
			if ( pos < taflen )
			{
				x  =  pos % flen;
				y  =  pos / flen;
			}
			else
			{
				x  =  flen;
				y  =  ( taflen - 1 ) / flen;
			}
			screenImage.setCursorPos( fx + x, ln1 + y );
		}
	}
	
	/**
	 * Processes incoming user input.
	 * 
	 * @param inputCharacter  The incoming user character.
	 */
	private final void processUserInput( char inputCharacter )
	{
		if ( terminalDefinition.isKeySequencePrefix( inputCharacter ) )
		{
			// A prefix character opens a key sequence that gets 1000 ms to complete.
			keySequenceDeadline  =  ( System.currentTimeMillis() + 1000L );
			processKeySequenceInput( inputCharacter );
			return;
		}
		applyInputCharacter( inputCharacter );
	}
	
	/**
	 * Applies a normal-character input to the current input field.
	 * 
	 * @param inputCharacter  The input character.
	 */
	private final void applyInputCharacter( char inputCharacter )
	{
		if ( currentInputField == null )
			return;
		int  x  =  screenImage.getCursorXPos();
		int  y  =  screenImage.getCursorYPos();
		String  type   =  currentInputField.getFieldType();
		String  value  =  currentInputField.getFieldValue();
		int  off  =  session_.getHeaderInfo().getNoHeaderFlag()  ?  1  :  0;
		int  ln1  =  currentInputField.getLine() - off;
		int  ln2  =  Math.max( ln1, ( currentInputField.getEndLine() - off ) );
		int  fx   =  currentInputField.getStartColumn();
		int  flen =  currentInputField.getLength();
		int  taflen, eflen, pos;
		boolean  mustRedisplay  =  false;
		
		if ( type.equals( "V" ) )
		{
			// For a "V" field, typing is limited by the maximum length when one is set, while
			// eflen keeps the full visible extent used for cursor placement.
			taflen  =  eflen  =  ( ( ln2 - ln1 + 1 ) * flen );
			if ( currentInputField.getMaximumLength() > 0 )
				taflen  =  Math.min( taflen, currentInputField.getMaximumLength() );
			// "V" fields span several rows, so the offset counts whole rows. Other types are
			// single-row, so only the column matters.
			pos     =  ( ( y - ln1 ) * flen + x - fx );
			mustRedisplay  =  true;
		}
		else
		{
			taflen  =  eflen  =  flen;
			pos     =  x - fx;
		}
		
		// If a carriage return has been entered, exit the field and act as though the user
		// pressed ENTER.
		
		if ( ( inputCharacter == '\n' ) || ( inputCharacter == '\r' ) )
		{
			// A field's own enter function key takes priority. Without one, ENTER is tried, and if
			// the page defines no ENTER key the cursor tabs to the next field instead.
			if ( ! currentInputField.getEnterFkey().equals( "" ) )
			{
				// If there is a function key on the field that is triggered by an [ENTER], use
				// it instead of a regular [ENTER].
				
				currentInputField.setActivatedFlag( true );
				activateFunctionKey( currentInputField.getEnterFkey() );
			}
			else
			{
				// If there is no function key attached to this field, just act as though you pressed
				// [ENTER].
				
				if ( ! activateFunctionKey( "ENTER" ) )
				{
					skipToNextInputField();
					refreshScreen();
				}
			}
			return;
		}
		else
		{
			// Check to see if the character is permitted
			
			if ( Character.isISOControl( inputCharacter ) )
			{
				// With no permitted list, every control character other than CR and LF is dropped.
				if ( controlCharactersPermitted == null )
					return;
				boolean  isPermitted  =  false;
				// Only the low 8 bits of the character are compared against the permitted bytes.
				byte  charToCheck  =  (byte)( 0xff & inputCharacter );
				for ( int i = controlCharactersPermitted.length ; i-- > 0 ; )
				{
					if ( charToCheck == controlCharactersPermitted[i] )
					{
						isPermitted  =  true;
						break;
					}
				}
				if ( ! isPermitted )
					return;
			}
				
			// Characters typed at or beyond the usable length are dropped without feedback.
			if ( pos < taflen )
			{
				if ( type.equals( "B" ) || type.equals( "G" ) || type.equals( "H" ) )
				{
					// Ignore printable characters when the cursor is on a pushbutton
					
					return;
				}
				else
				if ( type.equals( "R" ) )
				{
					// Process a radio button
					
					activateRadioButton( currentInputField );
					return;
				}
				else
				if ( type.equals( "X" ) )
				{
					// Process a checkbox
					
					currentInputField.setFieldValue( "X" );
					displayField( currentInputField );
					refreshScreen();
					String  fkeyId  =  currentInputField.getEnterFkey();
					if ( ! fkeyId.equals( "" ) )
						activateFunctionKey( fkeyId );
					return;
				}
				
				// If it's the first time the field has been entered, and the
				// clearFieldValueOnReEntry property is set, clear the field.
				
				if ( clearFieldValueOnReEntry && ( pos == 0 ) )
				{
					currentInputField.setFieldValue( "" + inputCharacter );
					mustRedisplay  =  true;
				}
				else
				if ( pos < value.length() )
				{
					// Insert mode shifts the rest of the value right, which changes more than one
					// cell, so the field is redrawn. Overwrite mode changes one cell, so only that
					// character is echoed.
					if ( insertMode )
					{
						StringBuffer  sb  =  new StringBuffer();
						for ( int i = 0 ; i < value.length() ; i++ )
						{
							if ( i == pos )
								sb.append( inputCharacter );
							sb.append( value.charAt( i ) );
						}
						currentInputField.setFieldValue( sb.toString() );
						mustRedisplay  =  true;
					}
					else
					{
						StringBuffer  sb  =  new StringBuffer();
						for ( int i = 0 ; i < value.length() ; i++ )
						{
							if ( i == pos )
								sb.append( inputCharacter );
							else
								sb.append( value.charAt( i ) );
						}
						currentInputField.setFieldValue( sb.toString() );
					}
				}
				else
				{
					// Typing beyond the current value pads it out to pos characters, so the new
					// character lands at offset pos.
					if ( value.length() < pos )
						value = StringUtil.stringPad( value, pos );
					value  +=  inputCharacter;
					currentInputField.setFieldValue( value );
				}
				if ( mustRedisplay )
					displayField( currentInputField );
				else
				if ( type.equals( "I" ) )
					screenImage.write( '*', 0 );
				else
					screenImage.write( inputCharacter, 0 );
				// After the last cell, the cursor parks one column past the end of the last row.
				// For a single-row field of length 8, typing at offset 7 leaves x = 8, y = 0.
				if ( ++pos < eflen )
				{
					x  =  pos % flen;
					y  =  pos / flen;
				}
				else
				{
					x  =  flen;
					y  =  ( eflen - 1 ) / flen;
				}
				screenImage.setCursorPos( fx + x, ln1 + y );
				refreshScreen();
			}
		}
	}
	
	/**
	 * Overridden method to process an execution thread.
	 */
	public final void runThread()
	{
		String  termEnq  =  terminalDefinition.getDisplaySequence( "TERMENQ" );
		// When an enquiry is sent, doInitialConnect is postponed until terminalEnquiry handles the
		// reply or the timeout. The timeout setting is multiplied by 1000, so it is in seconds.
		if ( applicationPort.getTerminalEnquiry() && ( termEnq != null ) )
		{
			displayMessage( "!VTI_MSGFMT_QUERYING_DEVICE" );
			terminalEnquiryDeadline  =  System.currentTimeMillis() + 1000L * applicationPort.getTerminalEnquiryTimeout();
			write( termEnq );
		}
		else
			doInitialConnect();
		super.runThread();
	}
	
	/**
	 * Ensures that an initial connection is established between the terminal and the
	 * logic host.
	 */
	private final void doInitialConnect()
	{
		VtiHostClientInterface  hostInterface   =  getHostInterface();
		VtiHeaderInfo           headerInfo      =  session_.getHeaderInfo();
		int      hostInterfaceId  =  hostInterface.getHostInterfaceId();
		int      applicationNo    =  headerInfo.getApplicationNumber();
		int      versionNo        =  headerInfo.getVersionNumber();
		boolean  localAppFlag     =  true;
		
		// Get the application-version object and its local application flag.  If the
		// application is not in the cache, treat it as local.
		
		try
		{
			// An application missing from the cache counts as local. A local application never
			// connects to the host here and gets no online or offline banner.
			VtiApplicationVersion  av  =
				VtiApplicationCacheManager.getApplicationVersion( hostInterfaceId, applicationNo, versionNo );
			localAppFlag  =  av.getLocalApplicationFlag();
		}
		catch ( VtiApplicationNotLoadedException anle )
		{
			localAppFlag  =  true;
		}
		
		//  If this application is not local, the host interface is connected and there are
		//  no stored requests, connect the session to the host.
		
		if ( ( ! localAppFlag ) && 
			 hostInterface.isConnectedToHost() &&
			 ( hostInterface.getStoredRequestCount() == 0 ) )
		{
			displayMessage( "!VTI_MSGFMT_WAITING_FOR_HOST" );
			session_.connectToHost();
		}
		
		// Display the standard terminal logon messages
		
		displayLoginMessages();
		if ( VtiSessionManager.submitRequest( session_ ) )
			handleResponseFromHost();
		// Counted whether or not the request produced a response.
		incrementMessageCount();
		
		// If this is not a local application, display a priority message telling
		// whether we are online or offline.
		
		if ( ! localAppFlag )
		{
			String[]  message;
			if ( session_.isConnectedToHost() )
				message  =  VtiConstants.ONLINE_MODE_MESSAGE;
			else
				message  =  VtiConstants.OFFLINE_MODE_INITIAL_MESSAGE;
			displayPriorityMessage( message );
		}
	}

	/**
	 * Checks for a timed-out priority message.
	 * 
	 * @return  <code>true</code> if the priority message deadline has timed out.
	 */
	public final boolean hasTimedOutPriorityMessage()
	{
		return (
			( priorityMessageDeadline >= 0 ) &&
			( System.currentTimeMillis() >= priorityMessageDeadline )
		);
	}
	
	/**
	 * Checks for a timed-out terminal enquiry.
	 * 
	 * @return <code>true</code> if the terminal enquiry has timed out.
	 */
	public final boolean hasTimedOutTerminalEnquiry()
	{
		return (
			( terminalEnquiryDeadline >= 0 ) &&
			( System.currentTimeMillis() >= terminalEnquiryDeadline )
		);
	}
	
	/**
	 * Activates the key for the function key with the given identifier.
	 *  
	 * @param keyId  The identifier of the function key to activate.
	 * @return  <code>true</code> if a matching function key was found.
	 */
	private final boolean activateFunctionKey( String keyId )
	{
		// Scan through the function keys for this page.  If we find one with
		// a matching key ID, fire it on the current session.
		
		VtiFunctionKey[]  fi  =  session_.getFunctionKeys();
		for ( int i = 0 ; i < fi.length ; i++ )
		{
			if ( keyId.equals( fi[i].getFunctionKeyId() ) )
			{
				// Set the cursor position flag for the line we deem the
				// cursor to be happening on.
				
				if ( currentInputField != null )
				{
					VtiScreenLine[]  si  =  session_.getScreenLines();
					for ( int j = 0 ; j < si.length ; j++ )
						si[j].setCursorPosFlag( false );
					currentInputField.setCursorPosFlag( true );
				}
				
				// Set the activation flag for this function key
				
				fi[i].setActivatedFlag( true );
				if ( VtiSessionManager.submitRequest( session_ ) )
					handleResponseFromHost();
				incrementMessageCount();
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a new screen image from the host response, displays it, and beeps if the
	 * return code indicates an error.
	 */
	public final void handleResponseFromHost()
	{
		VtiHeaderInfo  headerInfo  =  session_.getHeaderInfo();
		// Each response gets a new screen image sized from the header, so a change in screen
		// dimensions takes effect immediately.
		screenImage  =  new VtiScreenImage( terminalDefinition, headerInfo.getTotalColumns(), headerInfo.getTotalLines() );
		displayScreen();
		String  returnCode  =  headerInfo.getReturnCode();
		int     rc          =  -1;
		try
		{
			// An empty return code counts as success. A non-numeric code leaves rc at -1, so it
			// beeps like any other error.
			if ( returnCode.equals( "" ) )
				rc  =  0;
			else
				rc  =  Integer.parseInt( returnCode );
		}
		catch ( NumberFormatException nfe )
		{
		}
		if ( rc != 0 )
			beep( applicationPort.getErrorBeeps() );
	}

	/**
	 * Displays the standard login messages on the screen associated with this connection.
	 */
	public final void displayLoginMessages()
	{
		VtiHostClientInterface  hostInterface   =  getHostInterface();
		VtiHeaderInfo           headerInfo      =  session_.getHeaderInfo();
		String  appNo;
		String  verNo;

		if ( hostInterface instanceof VtiHostSapRfcClientInterface )
		{
			VtiHostSapRfcClientInterface  iface  =  (VtiHostSapRfcClientInterface)hostInterface;
			displayMessage( "!VTI_MSGFMT_LOGIN_RFC_HOST",   iface.getHost()   );
			displayMessage( "!VTI_MSGFMT_LOGIN_RFC_SYSTEM", iface.getSystem() );
			displayMessage( "!VTI_MSGFMT_LOGIN_RFC_CLIENT", iface.getClient() );
		}
		else
		if ( hostInterface instanceof VtiHostXmlClientInterface )
		{
			VtiHostXmlClientInterface  iface  =  (VtiHostXmlClientInterface)hostInterface;
			displayMessage( "!VTI_MSGFMT_LOGIN_XML_HOST",   iface.getHost() );
			displayMessage( "!VTI_MSGFMT_LOGIN_XML_PORT",   iface.getPort() );
		}
		
		String  s1  =  Converter.integerToString( headerInfo.getApplicationNumber() );
		String  s2  =  Converter.integerToString( headerInfo.getVersionNumber() );
		appNo  =  StringUtil.stringPad( s1, 3, '0' );
		verNo  =  StringUtil.stringPad( s2, 3, '0' );
		displayMessage( "!VTI_MSGFMT_LOGIN_APP_NUM", appNo );
		displayMessage( "!VTI_MSGFMT_LOGIN_VER_NUM", verNo );
	}
	
	/**
	 * Processes data received from a terminal enquiry.
	 */
	public final void terminalEnquiry()
	{
		String  s          =  inputBuffer.toString();
		int     pos        =  s.indexOf( "VTI[" );
		// The reply must hold "VTI[" followed by at least one character. If there is no closing
		// "]", the rest of the reply is taken as the settings. Example: "VTI[A=12,D=3,C=1]" sets
		// application 12, device 3 and colour on.
		if ( ( pos >= 0 ) && ( pos + 4 < s.length() ) )
		{
			String  settings   =  s.substring( pos + 4 ).trim();
			pos  =  settings.indexOf( "]" );
			if ( pos >= 0 )
				settings  =  settings.substring( 0, pos ).trim();
			VtiHeaderInfo  headerInfo   =  session_.getHeaderInfo();
			VtiApplicationPort port   =  (VtiApplicationPort)getPort();
			StringTokenizer  st  =  new StringTokenizer( settings, "," );
			while ( st.hasMoreTokens() )
			{
				String  token  =  st.nextToken();
				String  key;
				String  value;
				int     intValue;
				pos  =  token.indexOf( "=" );
				// Tokens without "=" are ignored.
				if ( pos >= 0 )
				{
					key  =  token.substring( 0, pos ).trim();
					if ( pos + 1 >= token.length() )
						value  =  "";
					else
						value  =  token.substring( pos + 1 ).trim();
					try
					{
						intValue  =  Integer.parseInt( value );
						if ( key.equalsIgnoreCase( "A" ) )
						{
							// Application and version numbers from the terminal are applied only
							// when the port allows the client to request them.
							if ( port.getClientCanRequestAppFlag() )
								headerInfo.setApplicationNumber( intValue );
						}
						else
						if ( key.equalsIgnoreCase( "V" ) )
						{
							if ( port.getClientCanRequestAppFlag() )
								headerInfo.setVersionNumber( intValue );
						}
						else
						if ( key.equalsIgnoreCase( "D" ) )
							headerInfo.setDeviceNumber( intValue );
						else
						if ( key.equalsIgnoreCase( "C" ) )
							colorEnabled  =  ( intValue != 0 );
					}
					catch ( NumberFormatException nfe )
					{
						// "C" also accepts the true and false words understood by ConfigFile. Any
						// other text leaves colorEnabled unchanged.
						if ( key.equalsIgnoreCase( "C" ) )
						{
							if ( ConfigFile.stringHasTrueValue( value ) )
								colorEnabled  =  true;
							else
							if ( ConfigFile.stringHasFalseValue( value ) )
								colorEnabled  =  false;
						}
					}
				}
			}
		}
		
		// Reset the input buffer and the deadline field, then connect.
		
		inputBuffer.setLength( 0 );
		terminalEnquiryDeadline  =  -1;
		doInitialConnect();
	}
	
	/**
	 * Removes the priority message, redisplays the screen and shows any message that
	 * was held back while the priority message was displayed.
	 */
	public final void clearPriorityMessage()
	{
		// The deadline must be cleared first. Otherwise displayScreen would return at once and
		// displayMessage would be deferred again.
		priorityMessageDeadline  =  -1;
		screenImage.clearScreen();
		displayScreen();
		if ( pendingMessageText != null )
			displayMessage( pendingMessageText );
		pendingMessageText  =  null;
		inputBuffer.setLength( 0 );
	}
	
	/**
	 * Constructor.
	 * 
	 * @param  tap  The terminal application port that is dispatching this connection. 
	 * @param  connectionInfo  The information object representing the connection.
	 */
	public VtiTerminalApplicationPortConnection( VtiTerminalApplicationPort tap, Object connectionInfo )
	{
		super(
			"!VTI_THREAD_NAME_TERMINAL_APPLICATION_PORT_CONN",
			tap,
			connectionInfo,
			tap.getInputHandler(),
			tap.getHostInterface(),
			true
		);
		applicationPort   =  tap;
		terminalDefinition  =  tap.getTerminalDefinition();
		// screenImage is still null here, so this message is written to the terminal as a plain
		// line.
		displayMessage( "!VTI_MSGFMT_WELCOME" );
		session_  =  new VtiSession( getHostInterface(), tap.getSessionTimeout() );
		session_.setConnection( this );
		VtiHeaderInfo  headerInfo   =  session_.getHeaderInfo();
		headerInfo.setFunctionId( "INIT" );
		headerInfo.setApplicationNumber( tap.getDefaultApplicationNumber() );
		headerInfo.setVersionNumber( tap.getDefaultVersionNumber() );
		headerInfo.setClientVersion( Version.getVersion() );
		headerInfo.setClientProcessId( Converter.integerToString( VtiServer.getProcessId() ) );
		headerInfo.setDeviceNumber( tap.getDefaultDeviceNumber() );
		headerInfo.setLocalSessionId( session_.getLocalSessionId() );
		headerInfo.setServerId( VtiServer.getServerId() );
		headerInfo.setServerGroup( VtiServer.getServerGroup() );
		
		// Get the client IP address and hostname
		
		String  ipAddress  =  getNumericAddress();
		String  hostName   =  getAddress();
		// Host names are cut to their first label. A name starting with '.' becomes empty, and raw
		// IP addresses are kept as they are.
		if ( ! VtiUtilities.isRawIpAddress( hostName ) )
		{
			int     pos  =  hostName.indexOf( '.' );
			if ( pos == 0 )
				hostName  =  "";
			else
			if ( pos > 0 )
				hostName  =  hostName.substring( 0, pos );
		}
		headerInfo.setRemoteAddress( ipAddress );
		headerInfo.setRemoteHostname( hostName );
	}
	
	/**
	 * Overridden method to return the resource identifier of the connection type name,
	 * used in logging.
	 * 
	 * @return  The resource identifier of the connection type name.
	 */
	public final String getConnectionTypeNameResourceId()
	{
		return "VTI_CONN_TYPE_TERMINAL_APPLICATION_PORT";
	}
	
	/**
	 * Returns the time at which this connection is due to die.
	 * 
	 * @return  The time of death in milliseconds, or -1 if none has been set.
	 */
	public final long getTimeOfDeath()
	{
		return timeOfDeath;
	}
	
	/**
	 * Displays an error message and sounds the error beeps.
	 * 
	 * @param  text  The message text to display.
	 */
	protected final void displayErrorMessageText( String text )
	{
		displayMessage( text );
		beep( applicationPort.getErrorBeeps() );
	}
	
	/**
	 * Displays a priority message over the entire screen. 
	 * 
	 * @param  message  An array of single-line priority messages, to be centered on the
	 *                  screen.  Lines starting with '!' are looked up as resources.
	 */
	protected final void displayPriorityMessage( String[] message )
	{
		VtiHeaderInfo  headerInfo   =  session_.getHeaderInfo();
		int  width   =  headerInfo.getTotalColumns();
		int  height  =  headerInfo.getTotalLines();
		int  x, y;
		
		screenImage.clearScreen();
		// Lines are centred on the screen. With 16 rows and 3 lines the first line goes on row 6,
		// and a 10-character line on a 40-column screen starts at column 15.
		y = ( height - message.length ) / 2;
		for ( int i = 0 ; i < message.length ; i++ )
		{
			String  msg;
			// A lone "!" is printed as it is. The resource lookup needs at least one character
			// after the '!'.
			if ( ( message[i].length() > 1 ) && ( message[i].charAt( 0 ) == '!' ) )
				msg  =  Resources.get( message[i].substring( 1 ) );
			else
				msg  =  message[i];
			x = ( width - msg.length() ) / 2;
			screenImage.write( msg, x, y++ );
		}
		refreshScreen();
		beep( applicationPort.getErrorBeeps() );
		// For the next 1500 ms, displayScreen writes nothing and display messages are held in
		// pendingMessageText.
		priorityMessageDeadline  =  ( System.currentTimeMillis() + 1500 );
	}
	
	/**
	 * Displays the current screen.
	 */
	private final void displayScreen()
	{
		// If a priority message is currently being displayed, don't write any more data.
		
		if ( priorityMessageDeadline >= 0 )
			return;
		
		// Obtain reference to session and subsidiary data
		
		VtiHostInterface       logicHost    =  session_.getHostInterface();
		VtiHeaderInfo          headerInfo   =  session_.getHeaderInfo();
		VtiFunctionKey[]       keyIds       =  session_.getFunctionKeys();
		VtiScreenTable[]       tables       =  session_.getScreenTables();
		VtiScreenLine[]        lines        =  session_.getScreenLines();
		int           x, y;
		
		// See if there's a background color for this function
		
		int  ifaceId  =  logicHost.getHostInterfaceId();
		int  appNo    =  headerInfo.getApplicationNumber();
		int  verNo    =  headerInfo.getVersionNumber();
		String  fn    =  headerInfo.getFunctionId();
		VtiFunction  function  =  null;
		try
		{
			VtiApplicationVersion  av  =
				VtiApplicationCacheManager.getApplicationVersion( ifaceId, appNo, verNo );
			// Functions are searched from the end, so the last entry with a matching identifier is
			// used.
			if ( av != null )
			{
				VtiFunction[]  fa  =  av.getFunctions();
				for ( int i = fa.length ; i-- > 0 ; )
				{
					if ( fa[i].getFunctionId().equals( fn ) )
					{
						function  =  fa[i];
						break;
					}
				}
			}
		}
		catch ( VtiApplicationNotLoadedException anle )
		{
		}
		
		if ( function != null )
		{
			String  id = function.getBackgroundColorId();
			if ( id.length() > 0 )
			{
				// The function is a color-coded one, so find the color
				// and use it as the default screen background
				
				VtiColor  barc  =  VtiStyleAndColorManager.getColor( ifaceId, id );
				int  vt220Color = 0;
				if ( barc != null )
					vt220Color  =  barc.getVt220Color();
				if ( vt220Color != 0 )
				{
					int  x1  =  0;
					int  y1  =  0;
					int  x2  =  screenImage.getWidth() - 1;
					int  y2  =  screenImage.getHeight() - 1;
					// With a header shown, the background covers rows 1 to height - 2, leaving the
					// title row and the bottom row uncoloured.
					if ( ! headerInfo.getNoHeaderFlag() )
					{
						y1++;
						y2--;
					}
					screenImage.setAreaBackgroundColor( vt220Color, x1, y1, x2, y2 );
				}
			}
		}
		
		// First write out all the table backgrounds
		
		for ( int i = 0 ; i < tables.length ; i++ )
		{
			VtiScreenTable  st  =  tables[i];
			if ( ! st.getNoDisplayFlag() )
				displayTable( st );
		}
		
		// Next write out any static data, such as button text or static data.
		// At the same time, detect the first field upon which to place the
		// input cursor.  If there is no such field, place the input cursor at
		// the bottom left of the screen.

		currentInputField    =  null;
		int   cursorXPos     =  -1;
		int   cursorYPos     =  -1;
		for ( int i = 0 ; i < lines.length ; i++ )
		{
			VtiScreenLine  sl  =  lines[i];
			if ( ! sl.isWorkField() )
			{
				if ( sl.getInOutIndicator().equals( "I" ) &&
					 ! sl.getFieldType().equals( "Z" ) &&
					 ( ( ! sl.getFieldType().equals( "G" ) ) || sl.getEnterFkey().length() > 0 ) &&
					 ( sl.getCursorPosFlag() || ( currentInputField == null ) ) )
				{
					currentInputField    =  sl;
					// Cursor rows follow the same header offset as field lines.
					int  off  =  headerInfo.getNoHeaderFlag()  ?  1  :  0;
					cursorXPos           =  sl.getStartColumn();
					cursorYPos           =  sl.getLine() - off;
				}
					
				displayField( sl );
			}
		}
			
		// Now overlay the header and footer fields
		
		// If a header is displayed, create a line that covers it, and display
		// it at position (0,0)
		
		if ( ! headerInfo.getNoHeaderFlag() )
		{
			String  title  =  StringUtil.stringPad( headerInfo.getTitle(), screenImage.getWidth() );
			screenImage.setCurrentAttributesOn( 8 );
			screenImage.write( title, 0, 0 );
			screenImage.setCurrentAttributesOff( 8 );
		}

		// If a footer is displayed, create a line that covers it, and display
		// it at one position above the bottom of the screen
		
		if ( ! headerInfo.getNoFooterFlag() )
		{
			StringBuffer  sb  =  new StringBuffer();
			for ( int i = 0 ; i < keyIds.length ; i++ )
			{
				VtiFunctionKey  fk  =  keyIds[i];
				if ( ! fk.getShowFlag() )
					continue;
				String  fkText  =  fk.getFkeyText();
				// A key without text shows as its identifier and action code joined by '-'.
				if ( fkText.equals( "" ) )
				{
					sb.append( fk.getFunctionKeyId() );
					sb.append( '-' );
					sb.append( fk.getActionCode() );
				}
				else
					sb.append( fkText );
				sb.append( ' ' );
			}
			String  footer  =  StringUtil.stringPad( sb.toString(), screenImage.getWidth() );
			screenImage.setCurrentAttributesOn( 8 );
			// The footer goes on the second-last row. The last row holds the output message.
			screenImage.write( footer, 0, screenImage.getHeight() - 2 );
			screenImage.setCurrentAttributesOff( 8 );
		}
			
		// Lastly, clear the terminal and display the output message, if any
		
		clearScreen();
		String  msg  =  headerInfo.getMessage();
		displayMessageText( msg, false );
			
		// Position the cursor at the selected field, if any, or at the bottom left of the screen otherwise
		
		if ( ( cursorXPos >= 0 ) && ( cursorYPos >= 0 ) )
		{
			screenImage.setCursorPos( cursorXPos, cursorYPos );
		}
		else
		{
			x  =  0;
			y  =  screenImage.getHeight() - 1;
			screenImage.setCursorPos( x, y );
		}
			
		// Finally, refresh the screen
		
		refreshScreen();
	}
	
	/**
	 * Displays a VTI table.
	 * 
	 * @param  st  The table to display.
	 */
	private final void displayTable( VtiScreenTable st )
	{
		int  x1, y1, x2, y2;
		
		// See if there's a background color for this table
		
		int     ifaceId  =  st.getHostInterfaceId();
		String  id       =  st.getBackgroundColorId();
		if ( id.length() > 0 )
		{
			VtiColor  barc  =  VtiStyleAndColorManager.getColor( ifaceId, id );
			int  vt220Color = 0;
			if ( barc != null )
				vt220Color  =  barc.getVt220Color();
			if ( vt220Color != 0 )
			{
				// Get the start and end row/column of the table, adjusting
				// the line positions if we have no header.
				
				int  off  =  session_.getHeaderInfo().getNoHeaderFlag()  ?  1  :  0;
				y1        =  st.getStartLine() - off;
				y2        =  st.getEndLine() - off;
				x1        =  st.getStartColumn();
				x2        =  st.getEndColumn();
				
				// Set the background color of the area
				
				screenImage.setAreaBackgroundColor( vt220Color, x1, y1, x2, y2 );
			}
		}
	}
		
	/**
	 * Displays a VTI field or graphic line on the current screen.
	 * 
	 * @param  sl  The line to display.
	 */
	private final void displayField( VtiScreenLine sl )
	{
		// Work fields and fields whose dynamic value is empty draw nothing, not even blanks.
		if ( sl.isWorkField() || sl.hasEmptyDynamicValue() )
			return;
		
		// Determine if the field is of type "G" or "Z".  Draw the linear graphic if it is,
		// then return
		
		String  type  =  sl.getFieldType();
		if ( type.equals( "G" ) || type.equals( "Z" ) )
		{
			displayGraphic( sl );
			return;
		}
		
		// See if there's a style associated with this field
		
		int     ifaceId  =  sl.getHostInterfaceId();
		int     foreground	=  0;
		int     background  =  0;
		int     attributes  =  0;
		boolean hightlighted  =  false;
		
		if ( type.equals( "H" ) )
		{
			// Foreground 6 marks the selected "H" field and 2 marks the others. A style's
			// foreground colour does not override the selection colour.
			if ( sl == currentInputField )
			{
				foreground   =  6;
				hightlighted =  true;
			}
			else
				foreground  =  2;
		}
		
		int  styleNo  =  sl.getStyleNumber();
		if ( styleNo != 0 )
		{
			VtiStyle  st  =  VtiStyleAndColorManager.getStyle( ifaceId, styleNo );
			if ( st != null )
			{
				String  id  =  st.getForegroundColorId();
				if ( ( ! hightlighted ) && ( id.length() > 0 ) )
				{
					VtiColor  c  =  VtiStyleAndColorManager.getColor( ifaceId, id );
					if ( c != null )
						foreground  =  c.getVt220Color();
				}
				id  =  st.getBackgroundColorId();
				if ( id.length() > 0 )
				{
					VtiColor  c  =  VtiStyleAndColorManager.getColor( ifaceId, id );
					if ( c != null )
						background  =  c.getVt220Color();
				}
				// Style flags map bold to attribute bit 1 and underline to bit 2.
				if ( st.getBoldFlag() )
					attributes  |=  1;
				if ( st.getUnderlineFlag() )
					attributes  |=  2;
			}
		}
		
		// If the field is of type "S", color the image of the screen for that
		// area and get out of here.
		
		int  off  =  session_.getHeaderInfo().getNoHeaderFlag()  ?  1  :  0;
		int  ln1  =  sl.getLine() - off;
		int  ln2  =  Math.max( ln1, ( sl.getEndLine() - off ) );
		int  fx   =  sl.getStartColumn();
		int  flen =  sl.getLength();
		// The coloured area reaches the further of the field length and its end column.
		int  fx2  =  Math.max( fx + flen, sl.getEndColumn() );
		if ( type.equals( "S" ) )
		{
			int  vt220Color  =  0;
			String  id  =  sl.getColorId();
			if ( id.length() > 0 )
			{
				VtiColor  barc  =  VtiStyleAndColorManager.getColor( ifaceId, id );
				if ( barc != null )
					vt220Color  =  barc.getVt220Color();
			}
			else
			if ( styleNo > 0 )
				vt220Color  =  foreground;
			if ( vt220Color != 0 )
				screenImage.setAreaBackgroundColor( vt220Color, fx, ln1, fx2, ln2 );
			return;
		}
		
		// Format the data
		
		String  value    =  sl.getFieldValue();
		String  formval  =  "";
		
		if ( type.equals( "V" ) )
		{
			attributes  |=  2;
			int  cmask   =  65535;
			screenImage.setCurrentAttributes( attributes );
			screenImage.setCurrentForegroundColor( foreground );
			if ( background != 0 )
			{
				cmask  |=  0xff0000;
				screenImage.setCurrentBackgroundColor( background );
			}
			for ( int ln = ln1 ; ln <= ln2 ; ln++ )
			{
				// Each row shows the next flen characters of the value. A 25-character value in a
				// length-10 field fills rows 0 and 1, puts characters 20 to 24 on row 2, and
				// blanks any further rows.
				int  pos  =  ( ln - ln1 ) * flen;
				if ( pos < value.length() )
				{
					String  s  =  value.substring( pos );
					formval  =  StringUtil.stringExactLength( s, flen );
				}
				else
					formval  =  StringUtil.stringRepeat( ' ', flen );
				screenImage.write( formval, fx, ln, cmask );
			}
			screenImage.setCurrentAttributes( 0 );
			return;
		}
		else
		{
			formval  =  StringUtil.stringTruncate( value, flen );
		}
		
		if ( sl.getInOutIndicator().equals( "I" ) )
		{
			// We're dealing with an input-mode field
			
			if ( type.equals( "B" ) )
			{
				// Buttons use the same attribute as the header and footer bars
				
				attributes  |=  8;
			}
			else
			{
				// Everything else is input, so put them all in underline mode
				
				attributes  |=  2;
			}
			// The mask keeps the length of the value, so the number of characters entered stays
			// visible.
			if ( type.equals( "I" ) )
			{
				formval  =
					StringUtil.stringRepeat( '*', formval.length() );
			}
			// "H" fields are not padded, so their drawn width is the length of their text.
			if ( ! type.equals( "H" ) )
				formval  =  StringUtil.stringPad( formval, flen );
			int  cmask  =  65535;
			screenImage.setCurrentAttributes( attributes );
			screenImage.setCurrentForegroundColor( foreground );
			if ( background != 0 )
			{
				cmask  |=  0xff0000;
				screenImage.setCurrentBackgroundColor( background );
			}
			screenImage.write( formval, fx, ln1, cmask );
			
			// If this is a multi-line button, pad the remaining lines with spaces
			
			if ( type.equals( "B" ) && ( ln2 > ln1 ) )
			{
				String  line  =  StringUtil.stringRepeat( ' ', formval.length() );
				for ( int i = ln1 + 1 ; i <= ln2 ; i++ )
					screenImage.write( line, fx, i );
			}
			screenImage.setCurrentAttributes( 0 );
		}
		else
		if ( sl.getInOutIndicator().equals( "O" ) )
		{
			// Output fields are underlined and padded to full length only when they have an
			// identifier and are not marked as borderless.
			if ( ( ! sl.getFieldId().equals( "" ) ) && ( ! sl.getNoBorderFlag() ) )
			{
				attributes   |=  2;
				formval  =  StringUtil.stringPad( formval, flen );
			}
			int  cmask  =  65535;
			screenImage.setCurrentAttributes( attributes );
			screenImage.setCurrentForegroundColor( foreground );
			if ( background != 0 )
			{
				cmask  |=  0xff0000;
				screenImage.setCurrentBackgroundColor( background );
			}
			screenImage.write( formval, fx, ln1, cmask );
			screenImage.setCurrentAttributes( 0 );
		}
	}
	
	/**
	 * Displays a line graphic.
	 * 
	 * @param  sl  The graphic to display.
	 */
	private final void displayGraphic( VtiScreenLine sl )
	{
		// Set up all the terminal characters defaults to spaces, in case
		// the line is all on the same graphic line.
			
		char  topLeftChar  =  ' ';
		char  topRightChar =  ' ';
		char  botLeftChar  =  ' ';
		char  botRightChar =  ' ';
		char  topChar      =  ' ';
		char  botChar      =  ' ';
		char  leftChar     =  ' ';
		char  rightChar    =  ' ';
		boolean  needToRubOut  =  false;
			
		// Only a graphic spanning more than one row and more than one column can use line-drawing
		// characters. Anything thinner is drawn as a blank area.
		if ( ( sl.getLine() != sl.getEndLine() ) &&
			 ( sl.getStartColumn() != sl.getEndColumn() ) )
		{
			String  topLeft           =  terminalDefinition.getDisplaySequence( "LINE-TOPLEFT" );
			String  topRight          =  terminalDefinition.getDisplaySequence( "LINE-TOPRIGHT" );
			String  bottomLeft        =  terminalDefinition.getDisplaySequence( "LINE-BOTTOMLEFT" );
			String  bottomRight       =  terminalDefinition.getDisplaySequence( "LINE-BOTTOMRIGHT" );
			String  top               =  terminalDefinition.getDisplaySequence( "LINE-TOP" );
			String  bottom            =  terminalDefinition.getDisplaySequence( "LINE-BOTTOM" );
			String  left              =  terminalDefinition.getDisplaySequence( "LINE-LEFT" );
			String  right             =  terminalDefinition.getDisplaySequence( "LINE-RIGHT" );
			// If any of the eight line sequences is missing or empty, the whole graphic falls back
			// to a blank area. Only the first character of each sequence is used.
			if ( ( topLeft == null ) || ( topRight == null ) || ( bottomLeft == null ) ||
				 ( bottomRight == null ) || ( top == null ) || ( bottom == null ) ||
				 ( left == null ) || ( right == null ) || topLeft.equals( "" ) ||
				 topRight.equals( "" ) || bottomLeft.equals( "" ) || bottomRight.equals( "" ) ||
				 top.equals( "" ) || bottom.equals( "" ) || left.equals( "" ) ||
				 right.equals( "" ) )
			{
				needToRubOut  =  true;
			}
			else
			{
				topLeftChar   =  topLeft.charAt( 0 );
				topRightChar  =  topRight.charAt( 0 );
				botLeftChar   =  bottomLeft.charAt( 0 );
				botRightChar  =  bottomRight.charAt( 0 );
				topChar       =  top.charAt( 0 );
				botChar       =  bottom.charAt( 0 );
				leftChar      =  left.charAt( 0 );
				rightChar     =  right.charAt( 0 );
			}
		}
		else
			needToRubOut  =  true;
		
		// Use graphic rendition only when all line-drawing characters are available;
		// otherwise draw the graphic as a 'rub-out' area
		
		if ( ! needToRubOut )
			screenImage.setCurrentAttributesOn( 16 );
		else
			screenImage.setCurrentAttributesOn( 8 );
		
		// Now draw the graphic
		
		int  off  =  session_.getHeaderInfo().getNoHeaderFlag()  ?  1  :  0;
		int  y1   =  sl.getLine() - off;
		int  y2   =  sl.getEndLine() - off;
		int  x1   =  sl.getStartColumn();
		int  x2   =  sl.getEndColumn();
		for ( int y = y1 ; y <= y2 ; y++ )
		{
			for ( int x = x1 ; x <= x2 ; x++ )
			{
				char c;
				if ( y == y1 )
				{
					if ( x == x1 )
						c  =  topLeftChar;
					else
					if ( x == x2 )
						c  =  topRightChar;
					else
						c  =  topChar;
				}
				else
				if ( y == y2 )
				{
					if ( x == x1 )
						c  =  botLeftChar;
					else
					if ( x == x2 )
						c  =  botRightChar;
					else
						c  =  botChar;
				}
				else
				{
					if ( x == x1 )
						c  =  leftChar;
					else
					if ( x == x2 )
						c  =  rightChar;
					else
						c  =  ' ';
				}
				screenImage.write( c, x, y );
			}
		}
		screenImage.setCurrentAttributes( 0 );
	}

	/**
	 * Clears the screen.
	 */
	public final void clearScreen()
	{
		String  cls        =  terminalDefinition.getDisplaySequence( "CLEAR" );
		// With no CLEAR sequence defined, nothing is sent.
		if ( cls != null )
			write( cls );
	}
		
	/**
	 * Displays an output message.
	 */
	protected final void displayMessageText( String messageText )
	{
		displayMessageText( messageText, true );
	}
	
	/**
	 * Displays an output message.
	 */
	protected final void displayMessageText( String messageText, boolean refresh )
	{
		// While a priority message is showing, only the most recent message is kept for later
		// display.
		if ( priorityMessageDeadline >= 0 )
			pendingMessageText  =  messageText;
		else
		if ( screenImage == null )
			write( messageText + "\n\r" );
		else
		{
			// Messages always occupy the bottom row, replacing whatever was there.
			screenImage.clearLine( screenImage.getHeight() - 1 );
			screenImage.write( messageText, 0, screenImage.getHeight() - 1 );
			if ( refresh )
				refreshScreen();
		}
	}
		
	/**
	 * Activates a radio button and discards a selection from an existing one.
	 * 
	 * @param  sl  The radio button being activated.
	 */
	private final void activateRadioButton( VtiScreenLine sl )
	{
		// The value is set on currentInputField, while the function key is read from sl. Callers
		// pass currentInputField.
		currentInputField.setFieldValue( "X" );
		displayField( this.currentInputField );
			
		// Clear off any other radio buttons that cover this one
	
		VtiScreenLine[]  sls = session_.getScreenLines();
		String  parentId     = currentInputField.getParentId();
		for ( int i = 0 ; i < sls.length ; i++ )
		{
			// Other radio buttons with the same parent identifier are cleared. Radio buttons with
			// an empty field identifier are left unchanged.
			if ( ( sls[i] != currentInputField ) &&
				 ( ! sls[i].getFieldId().equals( "" ) ) &&
				 ( sls[i].getFieldType().equals( "R" ) ) &&
				 ( sls[i].getParentId().equals( parentId ) ) )
			{
				sls[i].setFieldValue( "" );
				displayField( sls[i] );
			}
		}
		refreshScreen();
		String fkeyId  =  sl.getEnterFkey();
		if ( ! fkeyId.equals( "" ) )
			activateFunctionKey( fkeyId );
	}
	
	/**
	 * Method to set the clearFieldValueOnReEntry property.
	 * 
	 * @param clearFieldValueOnReEntry  Whether this property is set.
	 */
	public final void setClearFieldValueOnReEntry( boolean clearFieldValueOnReEntry )
	{
		this.clearFieldValueOnReEntry  =  clearFieldValueOnReEntry;
	}

	/**
	 * Method to set whether this emulates a color terminal. 
	 * 
	 * @param colorEnabled  Whether this emulates a color terminal or not.
	 */
	public final void setColorEnabled( boolean colorEnabled )
	{
		this.colorEnabled = colorEnabled;
	}

	/**
	 * Method to set characters the user is permitted to press which are keyboard
	 * control characters.
	 * 
	 * @param  cchars  The control characters to permit.
	 */
	public final void setControlCharactersPermitted( byte[] cchars )
	{
		controlCharactersPermitted  =  cchars;
	}
	
	public final void setTraceInputFlag( boolean traceInputFlag )
	{
		this.traceInputFlag  =  traceInputFlag;
	}
		
	/**
	 * Sets the time of death, once, to the current time plus the port's exit delay.
	 */
	public final void dieWhenReady()
	{
		// Only the first call sets the time, so repeated calls do not push it back. The exit delay
		// is multiplied by 1000, so it is in seconds.
		if ( timeOfDeath < 0 )
			timeOfDeath  =  ( System.currentTimeMillis() + 1000L * applicationPort.getExitDelay() );
	}

	/**
	 * Processes an incoming character of an ongoing terminal enquiry.  If the enquiry
	 * delimiter or a timeout is reached, executes the terminal enquiry.
	 * 
	 * @param  ch  The character read.
	 */
	private final void processTerminalEnquiryInput( char ch )
	{
		inputBuffer.append( ch );
		// The timeout is checked here only when a character arrives.
		if (
			( ch == applicationPort.getTerminalEnquiryDelimiter() ) ||
			( System.currentTimeMillis() >= terminalEnquiryDeadline )
		)
		{
			terminalEnquiry();
		}
	}

	/**
	 * Sounds the terminal buzzer a number of times, by sending the terminal the sequence
	 * defined as "BEEP" by the terminal definition file.
	 * 
	 * @param  n  The number of times to sound the buzzer.  0 is OK too.
	 */
	public final void beep( int n )
	{
		String  beepSeq  =  terminalDefinition.getDisplaySequence( "BEEP" );
		if ( beepSeq != null )
		{
			StringBuffer  sb  =  new StringBuffer();
			// An n of 0 or less sends an empty string. Nothing is sent when no BEEP sequence is
			// defined.
			for ( int i = 0 ; i < n ; i++ )
				sb.append( beepSeq );
			write( sb.toString() );
		}
	}
}
