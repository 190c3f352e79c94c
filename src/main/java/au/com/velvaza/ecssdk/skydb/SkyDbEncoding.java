package au.com.velvaza.ecssdk.skydb;

/**
 * Database encoding utilities for SkyDb.  This class converts data from the
 * internal string format to the row format and back.
 */
final class SkyDbEncoding
{
    /**
     * The backslash starts every escape sequence, and the encoders and both decoders must agree on
     * it.
     */
    private final static byte backslashByte = (byte)'\\';
    private final static char backslashChar = '\\';
    private final static byte[] emptyBytes = new byte[0];
    private final static String emptyString = "";
    
    
    /**
     * Encode a string for storing in the database.  Conversions are to ensure
     * that encoded strings do not contain the characters '\', '|', and
     * '\n', or any characters with character codes above 127.
     * Conversions use a system employing the backslash character followed by
     * five decimal digits.  '\n', for example, will be encoded as "\00010".
     * The backslash character will then be encoded as "\00092".
     *
     * @param a_String <code>String</code> to encode
     *
     * @return <code>byte[]</code> with encoded data
     */
    static final byte[] encodeData(String a_String)
    {
        return encodeData(a_String, false);
    }
    
    
    /**
     * Encode a string for storing in the database.  Conversions are to ensure
     * that encoded strings do not contain the characters '\', '|', and
     * '\n', or any characters with character codes above 127.  Conversions use
     * a system employing the backslash character followed by five decimal
     * digits.  '\n', for example, will be encoded as "\00010".  The backslash
     * character will then be encoded as "\00092".
     *
     * @param a_String <code>String</code> to encode
     * @param a_EncodeTildeFlag If true, replace tilde (~) in data with a backslash
     *                          code.
     *
     * @return <code>byte[]</code> with encoded data
     */
    static final byte[] encodeData(String a_String, boolean a_EncodeTildeFlag)
    {
        // A null a_String fails here with a NullPointerException.
        int length = a_String.length();
        if (length == 0) {
            // Empty input returns the one shared empty array, so callers must not write into the
            // result.
            return emptyBytes;
        }
        char char_Array[] = new char[length];
        a_String.getChars(0, length, char_Array, 0);
        int index = 0;
        // The buffer starts at the input length, which is enough when nothing needs escaping. Each
        // escaped character takes six bytes, so the buffer may have to grow.
        byte byte_Array[] = new byte[length];
        
        char char_;
        for (int iter = 0 ; iter < length ; iter++) {
            char_ = char_Array[iter];
            // Characters above 127 are escaped as well. That keeps every plain character within 7
            // bits, so the byte cast below loses nothing.
            if (char_ == backslashChar || char_ == '|' ||
                char_ == '\n' || (a_EncodeTildeFlag && char_ == '~') || char_ > 127) 
            {
                // The check makes room for all six escape bytes at once. The max with length + 6
                // covers small buffers: a one-character input "\" grows from 1 to 7 bytes.
                if (index + 5 >= byte_Array.length) {
                   byte replacement_Array[] = new byte[Math.max(byte_Array.length * 2, byte_Array.length + 6)];
                   System.arraycopy(byte_Array, 0, replacement_Array, 0, byte_Array.length);
                   byte_Array = replacement_Array;
                }
                byte_Array[index++] = backslashByte;
                // Five decimal digits cover every char value up to 65535. For example, '|' (124)
                // becomes "\00124" and '~' (126) becomes "\00126".
                byte_Array[index++] = (byte)(((char_ / 10000) % 10) + '0');
                byte_Array[index++] = (byte)(((char_ / 1000) % 10) + '0');
                byte_Array[index++] = (byte)(((char_ / 100) % 10) + '0');
                byte_Array[index++] = (byte)(((char_ / 10) % 10) + '0');
                byte_Array[index++] = (byte)((char_ % 10) + '0');
            }
            else {
                // Not encoded
                if (index >= byte_Array.length) {
                   byte replacement_Array[] = new byte[byte_Array.length * 2];
                   System.arraycopy(byte_Array, 0, replacement_Array, 0, byte_Array.length);
                   byte_Array = replacement_Array;
                }
                // Only characters 0..127 reach this point, so the cast keeps their value.
                byte_Array[index++] = (byte)char_;
            }
        }
        
        // The result is trimmed to the bytes actually written unless the buffer is exactly full.
        if (index == byte_Array.length) {
           return byte_Array;
        }
        else {
           byte replacement_Array[] = new byte[index];
           System.arraycopy(byte_Array, 0, replacement_Array, 0, replacement_Array.length);
           return replacement_Array;
        }
    }
    
    
    /**
     * Encode a string for storing in the database.  Conversions are to ensure
     * that encoded strings do not contain the characters '\', '|', and
     * '\n', or any characters with character codes above 127.  Conversions use
     * a system employing the backslash character followed by five decimal
     * digits.  '\n', for example, will be encoded as "\00010".  The backslash
     * character will then be encoded as "\00092".
     *
     * @param a_String <code>String</code> to encode
     *
     * @return <code>String</code> with encoded data
     */
    static final String encodeDataToString(String a_String)
    {
        return encodeDataToString(a_String, false);
    }
    
    
    /**
     * Encode a string for storing in the database.  Conversions are to ensure
     * that encoded strings do not contain the characters '\', '|', and
     * '\n', or any characters with character codes above 127.  Conversions use
     * a system employing the backslash character followed by five decimal
     * digits.  '\n', for example, will be encoded as "\00010".  The backslash
     * character will then be encoded as "\00092".
     *
     * @param a_String <code>String</code> to encode
     * @param a_EncodeTildeFlag If true, replace tilde (~) in data with a backslash
     *                          code.
     *
     * @return <code>String</code> with encoded data
     */
    static final String encodeDataToString(String a_String, boolean a_EncodeTildeFlag)
    {
        int length = a_String.length();
        if (length == 0) {
            return emptyString;
        }
        char char_Array[] = new char[length];
        a_String.getChars(0, length, char_Array, 0);
        int index = 0;
        // This mirrors encodeData but produces chars. With the tilde flag set, index keys use it
        // so that '~' stays a separator only.
        char new_Array[] = new char[length];
        
        char char_;
        for (int iter = 0 ; iter < length ; iter++) {
            char_ = char_Array[iter];
            if (char_ == backslashChar || char_ == '|' ||
                char_ == '\n' || (a_EncodeTildeFlag && char_ == '~') || char_ > 127) 
            {
                if (index + 5 >= new_Array.length) {
                    char replacement_Array[] = new char[Math.max(new_Array.length * 2, new_Array.length + 6)];
                    System.arraycopy(new_Array, 0, replacement_Array, 0, new_Array.length);
                    new_Array = replacement_Array;
                }
                new_Array[index++] = backslashChar;
                new_Array[index++] = (char)(((char_ / 10000) % 10) + '0');
                new_Array[index++] = (char)(((char_ / 1000) % 10) + '0');
                new_Array[index++] = (char)(((char_ / 100) % 10) + '0');
                new_Array[index++] = (char)(((char_ / 10) % 10) + '0');
                new_Array[index++] = (char)((char_ % 10) + '0');
            }
            else {
                // Not encoded
                if (index >= new_Array.length) {
                    char replacement_Array[] = new char[new_Array.length * 2];
                    System.arraycopy(new_Array, 0, replacement_Array, 0, new_Array.length);
                    new_Array = replacement_Array;
                }
                new_Array[index++] = char_;
            }
        }
        
        return new String(new_Array, 0, index);
    }
    
    
    /**
     * This function converts all strings of the format
     * "\<code>ddddd</code>" to a character with a decimal value of
     * <code>ddddd</code> if <code>d</code> is a decimal digit.
     *
     * @param a_String <code>String</code> to decode
     *
     * @return Decoded <code>String</code>
     */
    static final String decodeData(String a_String)
    {
        int length = a_String.length();
        if (length == 0) {
            return emptyString;
        }
        char char_Array[] = new char[length];
        a_String.getChars(0, length, char_Array, 0);
        int index = 0;
        char new_Array[] = new char[length];
        
        char char_;
        int digit1, digit2, digit3, digit4, digit5;
        int value;
        for (int iter = 0 ; iter < length ; iter++) {
            char_ = char_Array[iter];
            // A backslash needs five following characters. One within the last five positions is
            // copied unchanged.
            if (char_ == backslashChar && iter + 5 < length) {
                digit1 = (char_Array[++iter] - '0');
                digit2 = (char_Array[++iter] - '0');
                digit3 = (char_Array[++iter] - '0');
                digit4 = (char_Array[++iter] - '0');
                digit5 = (char_Array[++iter] - '0');
                if (digit1 < 0 || digit1 > 9 || digit2 < 0 || digit2 > 9 ||
                    digit3 < 0 || digit3 > 9 || digit4 < 0 || digit4 > 9 ||
                    digit5 < 0 || digit5 > 9) 
                {
                    // Not a valid encoding sequence
                    new_Array[index++] = char_;
                    // The five characters after the backslash were consumed by ++iter. Stepping
                    // back 5 makes the loop rescan them as ordinary input.
                    iter -= 5;
                }
                else {
                    // Example: "\00092" gives 92, a backslash.
                    value = (digit1 * 10000) + (digit2 * 1000) + (digit3 * 100) +
                            (digit4 * 10) + digit5;
                    new_Array[index++] = (char)value;
                }
            }
            else {
                new_Array[index++] = char_;
            }
        }
        
        // The output is never longer than the input, because each escape shrinks six characters to
        // one.
        return new String(new_Array, 0, index);
    }
    
    
    /**
     * This function performs the following conversions:
     *
     * <ul>
     * <li>Converts all bytes to non-negative values between 0 and 255 by adding
     * 256 to negative values.</li>
     * <li>Converts all strings of the format "\<code>ddddd</code>" to a character with a
     * decimal value of <code>ddddd</code> if <code>d</code> is a decimal 
     * digit.</li>
     * </ul>
     *
     * @param a_Bytes Byte array containing data to decode
     * @param a_Offset Offset within <code>a_Bytes</code> to start decoding
     * @param a_Length Number of characters to decode
     *
     * @return Decoded <code>String</code>
     */
    static final String decodeData(byte a_Bytes[], int a_Offset, int a_Length)
    {
        if (a_Length == 0) {
            return emptyString;
        }
        int limit = a_Offset + a_Length;
        // a_Length chars always suffice, because each input byte yields at most one character.
        char char_Array[] = new char[a_Length];
        int index = 0;
        
        byte byte_;
        int digit1, digit2, digit3, digit4, digit5;
        int value;
        for (int iter = a_Offset ; iter < limit ; iter++) {
            byte_ = a_Bytes[iter];
            if (byte_ == backslashByte && iter + 5 < limit) {
                // The digits are peeked at offsets rather than consumed, so an invalid sequence
                // needs no rewind.
                digit1 = ((a_Bytes[iter + 1] & 255) - '0');
                digit2 = ((a_Bytes[iter + 2] & 255) - '0');
                digit3 = ((a_Bytes[iter + 3] & 255) - '0');
                digit4 = ((a_Bytes[iter + 4] & 255) - '0');
                digit5 = ((a_Bytes[iter + 5] & 255) - '0');
                if (digit1 < 0 || digit1 > 9 || digit2 < 0 || digit2 > 9 ||
                    digit3 < 0 || digit3 > 9 || digit4 < 0 || digit4 > 9 ||
                    digit5 < 0 || digit5 > 9) 
                {
                    // Not a valid encoding sequence
                    char_Array[index++] = (char)(a_Bytes[iter] & 255);
                }
                else {
                    value = (digit1 * 10000) + (digit2 * 1000) + (digit3 * 100) +
                            (digit4 * 10) + digit5;
                    char_Array[index++] = (char)value;
                    // This skips the five digits that were just consumed.
                    iter += 5;
                }
            }
            else {
                // The mask maps a negative byte to 128..255. For example, byte -1 becomes char
                // 255, not 65535.
                char_Array[index++] = (char)(a_Bytes[iter] & 255);
            }
        }
        
        return new String(char_Array, 0, index);
    }
}
