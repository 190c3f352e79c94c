package au.com.velvaza.ecssdk.skydb;

final class SkyDbUtilities
{
	//--------------------------------------------------
	// INTEGER TO STRING
	//--------------------------------------------------
	static final String integerToString(int integer)
	{
		return( Integer.toString(integer) );
		
	}
	
	//--------------------------------------------------
	// LONG TO STRING
	//--------------------------------------------------
	static final String longToString(long longNumber)
	{
		return( Long.toString(longNumber) );
		
	}
	
	//--------------------------------------------------
	// DOUBLE TO STRING
	//--------------------------------------------------
	/**
	 * Returns a double formatted using accuracy digits of precision.
	 * No need for the fancy extra padded overhead, no digit grouping,
	 * no need to deal with the native double format.
	 * 
	 * @param number A number given as a double to be converted in a 
	 * string.
	 * @param accuracy The number of repeating decimals to print.
	 * 
	 * @return a String formatted as described
	 */	
	static final String doubleToString(double number, int accuracy)
	{
		// Use a StringBuffer technique to massage the value into
		// the result.
		StringBuffer result = new StringBuffer(20);
		// Half a unit in the last printed digit is added so that later truncation rounds half away
		// from zero. Accuracy 2 gives 0.005, so 2.346 becomes 2.351 and prints as "2.35".
		double roundUp = 0.5 * Math.pow(10, 0 - accuracy); 
		double originalNumber;
		
		// Do we need to update the number for accuracy?
		if( number >= 0 )
			originalNumber = number + roundUp;
		else
		{
			originalNumber = number - roundUp;
			// The sign is written separately and the digits use absolute values. A small negative
			// can print as negative zero: -0.4 with accuracy 0 becomes -0.9, whose whole part is
			// 0, printed as "-0".
			result.append("-");
		}
		
		// Print the whole number part
		long wholeNumber = (long) originalNumber;
		result.append( Math.abs( wholeNumber ) );
		
		// No floating point value
		if(accuracy == 0)
		{
			return result.toString();
		}

		// Print the decimal separator.
		result.append(".");
    
	    // Print the fractional portion
		long leftOver;
		
		// Digits are taken one at a time by multiplying by 10 and truncating. With accuracy 2, a
		// fraction of 0.351 gives 3, then 5.
		double aPrecision = Math.abs( originalNumber - wholeNumber );
		
		for(int i = 0; i < accuracy; i++ )
		{
		 	aPrecision *= 10;
		 	leftOver = (long) aPrecision;
		 	result.append( (int) leftOver );
		 	aPrecision -= leftOver;
		}

		// Return the morphed string data.
		return result.toString();
		
	}
	
	/**
	 * Returns a float formatted using accuracy digits of precision.
	 * No need for the fancy extra padded overhead, no digit grouping,
	 * no need to deal with the native double format.
	 * 
	 * @param number A number given as a float to be converted in a 
	 * string.
	 * @param accuracy The number of repeating decimals to print.
	 * 
	 * @return a String formatted as described
	 */	
	public static final String floatToString(float number, int accuracy)
	{
		return doubleToString((double) number, accuracy); 
	}
	
	//--------------------------------------------------
	// STRING TO FLOAT
	//--------------------------------------------------
	public static final float stringToFloat(String string) throws NumberFormatException
	{
		return( new Float(string).floatValue() );
		
	}
	
	//--------------------------------------------------
	// STRING TO DOUBLE
	//--------------------------------------------------
	static final double stringToDouble(String string) throws NumberFormatException
	{
		return( new Double(string).doubleValue() );
		
	}
	
	//--------------------------------------------------
	// STRING TO INTEGER
	//--------------------------------------------------
	static final int stringToInteger(String string) throws NumberFormatException
	{
		// parseInt accepts no surrounding whitespace and no decimal point; the readers in SkyDbRow
		// trim before calling it.
		return( Integer.parseInt(string) );
		
	}
	
	//--------------------------------------------------
	// STRING TO LONG
	//--------------------------------------------------
	static final long stringToLong(String string) throws NumberFormatException
	{
		return( new Long(string).longValue() );
		
	}
	
	//--------------------------------------------------
	// STRING TO BYTES
	//--------------------------------------------------
	static final byte[] stringToBytes(String buffer)
	{
		// A series of 8-bit bytes to fill out the string;
		// each char is truncated to one byte.
		int charCount = buffer.length();
		// Each char keeps only its low 8 bits, so only characters 0 to 255 survive a round trip
		// through bytesToString.
		char[] chars = new char[charCount];
		buffer.getChars(0, charCount, chars, 0);
		
		byte[] bytes = new byte[charCount];
		while(charCount-- > 0)
			bytes[charCount] = (byte) chars[charCount];
			
		return bytes;
	}
	
	//--------------------------------------------------
	// BYTES TO STRINGS
	//--------------------------------------------------
	static final String bytesToString(byte[] bytes, int offset, int length)
	{
		char[] characters = new char[length];
		
		for(int i = offset, pos = 0; pos < length; pos++)
			characters[pos] = (char) (bytes[i++] & 0xFF);
			
		return new String( characters );
	}

	//--------------------------------------------------
	// READ INT FROM BYTE ARRAY
	//--------------------------------------------------
	static final int readIntFromByteArray(byte[] bytes, int position)
	{
		int result = 0;
		
		// Big-endian: the first byte is the most significant, so bytes 00 00 01 2C read as 300.
		// Four bytes starting at position must exist.
		result = ( bytes[position++] & 0xFF ) << 24;
		result |= ( bytes[position++] & 0xFF ) << 16;
		result |= ( bytes[position++] & 0xFF ) << 8;
		result |= bytes[position++] & 0xFF;
		
		return result;
	}
	
	
	
	//--------------------------------------------------
	// WRITE INT TO BYTE ARRAY
	//--------------------------------------------------
	static final void writeIntToByteArray(int integer, byte[] bytes, int position)
	{
		// Inverse of readIntFromByteArray; writes four bytes, most significant first.
		bytes[position++] = (byte) ( ( integer >> 24 ) & 0xFF );
		bytes[position++] = (byte) ( ( integer >> 16 ) & 0xFF );
		bytes[position++] = (byte) ( ( integer >> 8 ) & 0xFF );
		bytes[position++] = (byte) ( integer & 0xFF);
    }	
	
	//----------------------------------------------------------------------------------------------------------------------
	// ZERO PAD
	//----------------------------------------------------------------------------------------------------------------------
	static final String zeroPad( String data, int length)
	{
		// Left-pads with '0' up to length; longer data is returned unchanged, not cut. ("42", 5)
		// gives "00042", and ("-5", 3) gives "0-5" because the sign gets no special handling.
		int strLen = data.length();
		int padLength = length - strLen;
		
		if(padLength <= 0)
			return data;
			
		char[] result = new char[length];
		int position = 0;
			
		while(padLength-- > 0)
			result[position++] = '0';
		
		data.getChars(0, strLen, result, position);
		
		return new String(result);
		
	} // zeroPad
	
}
