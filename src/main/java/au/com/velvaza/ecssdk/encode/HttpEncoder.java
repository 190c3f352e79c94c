/*
 * Converts between raw bytes or text and form-style URL encoding. Encoding keeps ASCII letters and
 * digits, turns a space into '+', and writes every other unit as '%' plus two uppercase hex
 * digits; a String is first split into one to three UTF-8 bytes per char. Decoding scans left to
 * right, mapping '+' to a space, %XX to one value and %uXXXX to a 16-bit value, then passes each
 * value through a small UTF-8 state machine held in the locals codePoint and remaining. The
 * instance methods only forward to the static methods, so no state is kept between calls, and any
 * call order gives the same results. decodeDigit and encodeDigit convert between hex characters
 * and the values 0 to 15 in both directions.
 */
package au.com.velvaza.ecssdk.encode;

import java.io.ByteArrayOutputStream;

/**
 * <P>
 * URL encoder and decoder.
 * </P>
 */
public final class HttpEncoder
    extends Encoder
{
    /**
     * Each instance method calls the static method of the same name and argument type and returns
     * its result unchanged, so an instance and the static calls are interchangeable.
     */
    public final byte[] decode( byte[] pByteArray )
    {
        return HttpEncoder.staticDecode( pByteArray );
    }

    public final byte[] decode( String pString )
    {
        return HttpEncoder.staticDecode( pString );
    }

    /**
     * Text is built from decoded values; see staticDecodeToString for how non-ASCII input chars
     * are treated.
     */
    public final String decodeToString( byte[] pByteArray )
    {
        return HttpEncoder.staticDecodeToString( pByteArray );
    }

    public final String decodeToString( String pString )
    {
        return HttpEncoder.staticDecodeToString( pString );
    }

    /**
     * The single-argument static form is used, so lowercase letters are not percent-encoded.
     */
    public String encode( byte[] pByteArray )
    {
        return HttpEncoder.staticEncode( pByteArray );
    }

    public String encode( String pString )
    {
        return HttpEncoder.staticEncode( pString );
    }

    public final byte[] encodeToBytes( byte[] pByteArray )
    {
        return HttpEncoder.staticEncodeToBytes( pByteArray );
    }

    public byte[] encodeToBytes( String pString )
    {
        return HttpEncoder.staticEncodeToBytes( pString );
    }

    /**
     * Each input byte is read as unsigned, unescaped into one value, then fed to the UTF-8 step
     * below; single-byte values go straight to the output, while lead and continuation bytes are
     * gathered into codePoint first.
     */
    public static final byte[] staticDecode( byte bytes[] )
    {
        int len = bytes.length;
        // The output never holds more bytes than the input, because every write consumes at least
        // one input byte, so len is a sufficient starting size.
        ByteArrayOutputStream out = new ByteArrayOutputStream( len );
        // -1 means no multi-byte sequence is pending; a lead byte sets the count of continuation
        // bytes still expected.
        int remaining = -1;
        int codePoint = 0;
        for( int pos = 0; pos < len; pos++ )
        {
            // The mask turns the signed Java byte into 0..255 so the case labels and the bit tests
            // below compare unsigned values.
            int code = bytes[pos] & 0xff;
            switch( code )
            {
            default:
                break;

            case 43: // '+'
                code = 32;
                break;

            case 37: // '%'
                // A '%' with fewer than two following bytes, or followed by non-hex digits, leaves
                // code at 37, so it is kept as a literal '%'.
                if( pos + 2 >= len )
                    break;
                int first = bytes[pos + 1] & 0xff;
                int second = bytes[pos + 2] & 0xff;
                // A 'u' or 'U' (117 or 85) after '%' starts a %uXXXX escape, which needs five more
                // bytes; for "%u00E9" at pos 0, len is 6 and 0 + 5 >= 6 is false, so it is
                // decoded.
                if( first == 117 || first == 85 )
                {
                    if( pos + 5 >= len )
                        break;
                    int third = bytes[pos + 3] & 0xff;
                    int fourth = bytes[pos + 4] & 0xff;
                    int fifth = bytes[pos + 5] & 0xff;
                    // The four hex digits are second through fifth; first is reused to hold the
                    // value of second.
                    first = decodeDigit( second );
                    third = decodeDigit( third );
                    fourth = decodeDigit( fourth );
                    fifth = decodeDigit( fifth );
                    if( first >= 0 && third >= 0 && fourth >= 0 && fifth >= 0 )
                    {
                        // For "%u00E9" this gives 0 << 12 | 0 << 8 | 14 << 4 | 9 = 233; pos += 5
                        // plus the loop increment steps past all six characters, and the value
                        // skips the UTF-8 step.
                        code = first << 12 | third << 8 | fourth << 4 | fifth;
                        pos += 5;
                        out.write( code );
                        continue;
                    }
                    break;
                }
                // Plain %XX escape: for "%41", 4 << 4 | 1 = 65; pos += 2 makes the loop increment
                // land on the byte after the second digit.
                first = decodeDigit( first );
                second = decodeDigit( second );
                if( first < 0 || second < 0 )
                    break;
                code = first << 4 | second;
                pos += 2;
                break;
            }
            // Reassemble UTF-8 sequences: codePoint accumulates the bits, remaining counts the continuation bytes still expected
            if( ( code & 0xc0 ) == 128 )
            {
                // Worked example: 0xC3 sets codePoint = 0x03 and remaining = 1; then 0xA9 gives codePoint = 0x03 << 6 |
                // 0x29 = 0xE9, which is written when remaining reaches zero.
                codePoint = codePoint << 6 | code & 0x3f;
                // A continuation byte with no pending lead byte drives remaining below zero, so it never
                // completes a value and is dropped; the next lead byte resets remaining.
                if( --remaining == 0 )
                    out.write( codePoint );
                continue;
            }
            // Only an ASCII value (top bit clear) is written at once; the branches below recognise
            // lead bytes by their high-bit patterns and wait for continuation bytes.
            if( ( code & 0x80 ) == 0 )
                out.write( code );
            else
            if( ( code & 0xe0 ) == 192 )
            {
                // A 110xxxxx lead byte keeps its low five bits and expects one continuation byte.
                codePoint = code & 0x1f;
                remaining = 1;
            } else
            if( ( code & 0xf0 ) == 224 )
            {
                // A 1110xxxx lead keeps four bits and expects two continuation bytes.
                codePoint = code & 0xf;
                remaining = 2;
            } else
            if( ( code & 0xf8 ) == 240 )
            {
                // A 11110xxx lead keeps three bits and expects three continuation bytes.
                codePoint = code & 7;
                remaining = 3;
            } else
            if( ( code & 0xfc ) == 248 )
            {
                // A 111110xx lead keeps two bits and expects four.
                codePoint = code & 3;
                remaining = 4;
            } else
            {
                // Any remaining value with the top bit set, such as 0xFC to 0xFF, keeps its lowest
                // bit and expects five continuation bytes.
                codePoint = code & 1;
                remaining = 5;
            }
        }

        return out.toByteArray();
    }

    /**
     * Same decoding as the byte-array form, but each input unit is a char, and its full char value
     * enters the escape handling and the UTF-8 step.
     */
    public static final byte[] staticDecode( String pString )
    {
        int len = pString.length();
        // Each write consumes at least one char, so the output has at most len bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream( len );
        int remaining = -1;
        int codePoint = 0;
        for( int pos = 0; pos < len; pos++ )
        {
            char c = pString.charAt( pos );
            int code;
            switch( c )
            {
            default:
                code = c;
                break;

            case 43: // '+'
                code = 32;
                break;

            case 37: // '%'
                // code must be assigned on every path out of the switch, so a '%' without two
                // following chars sets it to the '%' itself.
                if( pos + 2 >= len )
                {
                    code = c;
                    break;
                }
                char first = pString.charAt( pos + 1 );
                char second = pString.charAt( pos + 2 );
                // code is assigned the first char here and then compared with 'u' (117) and 'U'
                // (85).
                if( ( code = first ) == 117 || code == 85 )
                {
                    if( pos + 5 >= len )
                    {
                        code = c;
                        break;
                    }
                    char third = pString.charAt( pos + 3 );
                    char fourth = pString.charAt( pos + 4 );
                    char fifth = pString.charAt( pos + 5 );
                    // The four chars after 'u' must all be hex digits; decodeDigit returns -1 for
                    // any that is not.
                    int digit1 = decodeDigit( second );
                    int digit2 = decodeDigit( third );
                    int digit3 = decodeDigit( fourth );
                    int digit4 = decodeDigit( fifth );
                    if( digit1 >= 0 && digit2 >= 0 && digit3 >= 0 && digit4 >= 0 )
                    {
                        code = digit1 << 12 | digit2 << 8 | digit3 << 4 | digit4;
                        pos += 5;
                        out.write( code );
                        continue;
                    }
                    // A malformed %u escape keeps the '%' as a literal, and the following chars
                    // are decoded one by one in later iterations.
                    code = c;
                    break;
                }
                // code still holds first here, so when it is not 'u' or 'U' it is decoded as the first
                // hex digit.
                int high = decodeDigit( code );
                int low = decodeDigit( second );
                if( high < 0 || low < 0 )
                {
                    code = c;
                } else
                {
                    code = high << 4 | low;
                    pos += 2;
                }
                break;
            }
            // The else-if chain stops a continuation byte from also matching the lead-byte tests;
            // the byte-array form gets the same effect with continue.
            if( ( code & 0xc0 ) == 128 )
            {
                codePoint = codePoint << 6 | code & 0x3f;
                if( --remaining == 0 )
                    out.write( codePoint );
            } else
            if( ( code & 0x80 ) == 0 )
                out.write( code );
            else
            if( ( code & 0xe0 ) == 192 )
            {
                codePoint = code & 0x1f;
                remaining = 1;
            } else
            if( ( code & 0xf0 ) == 224 )
            {
                codePoint = code & 0xf;
                remaining = 2;
            } else
            if( ( code & 0xf8 ) == 240 )
            {
                codePoint = code & 7;
                remaining = 3;
            } else
            if( ( code & 0xfc ) == 248 )
            {
                codePoint = code & 3;
                remaining = 4;
            } else
            {
                codePoint = code & 1;
                remaining = 5;
            }
        }

        return out.toByteArray();
    }

    /**
     * Decodes the same way as staticDecode(byte[]) but appends to text: each ASCII value and each
     * completed sequence in codePoint is appended as one char.
     */
    public static final String staticDecodeToString( byte bytes[] )
    {
        int len = bytes.length;
        // The text never has more chars than the input has bytes, so len is enough as a starting
        // capacity.
        StringBuffer buf = new StringBuffer( len );
        int remaining = -1;
        int codePoint = 0;
        for( int pos = 0; pos < len; pos++ )
        {
            int code = bytes[pos] & 0xff;
            switch( code )
            {
            default:
                break;

            case 43: // '+'
                code = 32;
                break;

            case 37: // '%'
                if( pos + 2 >= len )
                    break;
                int first = bytes[pos + 1] & 0xff;
                int second = bytes[pos + 2] & 0xff;
                if( first == 117 || first == 85 )
                {
                    if( pos + 5 >= len )
                        break;
                    int third = bytes[pos + 3] & 0xff;
                    int fourth = bytes[pos + 4] & 0xff;
                    int fifth = bytes[pos + 5] & 0xff;
                    first = decodeDigit( second );
                    third = decodeDigit( third );
                    fourth = decodeDigit( fourth );
                    fifth = decodeDigit( fifth );
                    if( first >= 0 && third >= 0 && fourth >= 0 && fifth >= 0 )
                    {
                        code = first << 12 | third << 8 | fourth << 4 | fifth;
                        pos += 5;
                        // The %uXXXX value is appended as one char and leaves any pending
                        // multi-byte sequence in remaining and codePoint untouched.
                        buf.append( (char)code );
                        continue;
                    }
                    break;
                }
                first = decodeDigit( first );
                second = decodeDigit( second );
                // Invalid hex digits leave code at 37, so the '%' is kept and the characters after
                // it are decoded normally.
                if( first >= 0 && second >= 0 )
                {
                    code = first << 4 | second;
                    pos += 2;
                }
                break;
            }
            // Same UTF-8 state machine as in staticDecode, with appended chars in place of written
            // bytes.
            if( ( code & 0xc0 ) == 128 )
            {
                codePoint = codePoint << 6 | code & 0x3f;
                if( --remaining == 0 )
                    buf.append( (char)codePoint );
            } else
            if( ( code & 0x80 ) == 0 )
                buf.append( (char)code );
            else
            if( ( code & 0xe0 ) == 192 )
            {
                codePoint = code & 0x1f;
                remaining = 1;
            } else
            if( ( code & 0xf0 ) == 224 )
            {
                codePoint = code & 0xf;
                remaining = 2;
            } else
            if( ( code & 0xf8 ) == 240 )
            {
                codePoint = code & 7;
                remaining = 3;
            } else
            if( ( code & 0xfc ) == 248 )
            {
                codePoint = code & 3;
                remaining = 4;
            } else
            {
                codePoint = code & 1;
                remaining = 5;
            }
        }

        return buf.toString();
    }

    /**
     * Like staticDecode(String), except that chars at or above 0x80 are copied to the result
     * unchanged, so text that is already decoded keeps its non-ASCII chars; only ASCII chars and
     * escapes reach the UTF-8 step.
     */
    public static final String staticDecodeToString( String pString )
    {
        int len = pString.length();
        StringBuffer buf = new StringBuffer( len );
        int remaining = -1;
        int codePoint = 0;
        for( int pos = 0; pos < len; pos++ )
        {
            char c = pString.charAt( pos );
            int code;
            switch( c )
            {
            default:
                // The continue skips the UTF-8 step, so a literal non-ASCII char neither starts
                // nor ends a pending sequence.
                if( c >= 0x80 )
                {
                    buf.append( c );
                    continue;
                }
                code = c;
                break;

            case 43: // '+'
                code = 32;
                break;

            case 37: // '%'
                if( pos + 2 >= len )
                {
                    code = c;
                    break;
                }
                char first = pString.charAt( pos + 1 );
                char second = pString.charAt( pos + 2 );
                // The same assign-and-compare as in staticDecode(String): code holds the first
                // char after '%'.
                if( ( code = first ) == 117 || code == 85 )
                {
                    if( pos + 5 >= len )
                    {
                        code = c;
                        break;
                    }
                    char third = pString.charAt( pos + 3 );
                    char fourth = pString.charAt( pos + 4 );
                    char fifth = pString.charAt( pos + 5 );
                    int digit1 = decodeDigit( second );
                    int digit2 = decodeDigit( third );
                    int digit3 = decodeDigit( fourth );
                    int digit4 = decodeDigit( fifth );
                    if( digit1 >= 0 && digit2 >= 0 && digit3 >= 0 && digit4 >= 0 )
                    {
                        code = digit1 << 12 | digit2 << 8 | digit3 << 4 | digit4;
                        pos += 5;
                        buf.append( (char)code );
                        continue;
                    }
                    code = c;
                    break;
                }
                // When the first char is not 'u' or 'U', it is read as the high hex digit; for
                // "%2F", 2 << 4 | 15 = 47.
                int high = decodeDigit( code );
                int low = decodeDigit( second );
                if( high < 0 || low < 0 )
                {
                    code = c;
                } else
                {
                    code = high << 4 | low;
                    pos += 2;
                }
                break;
            }
            if( ( code & 0xc0 ) == 128 )
            {
                codePoint = codePoint << 6 | code & 0x3f;
                if( --remaining == 0 )
                    buf.append( (char)codePoint );
            } else
            if( ( code & 0x80 ) == 0 )
                buf.append( (char)code );
            else
            if( ( code & 0xe0 ) == 192 )
            {
                codePoint = code & 0x1f;
                remaining = 1;
            } else
            if( ( code & 0xf0 ) == 224 )
            {
                codePoint = code & 0xf;
                remaining = 2;
            } else
            if( ( code & 0xf8 ) == 240 )
            {
                codePoint = code & 7;
                remaining = 3;
            } else
            if( ( code & 0xfc ) == 248 )
            {
                codePoint = code & 3;
                remaining = 4;
            } else
            {
                codePoint = code & 1;
                remaining = 5;
            }
        }

        return buf.toString();
    }

    /**
     * Passes false, so lowercase letters stay literal.
     */
    public static final String staticEncode( byte pByteArray[] )
    {
        return staticEncode( pByteArray, false );
    }

    /**
     * Uppercase letters and digits are always copied, lowercase letters only when
     * pEncodeAlphabetics is false, and a space becomes '+'; every other byte, including
     * punctuation, becomes %XX, so 47 becomes "%2F" and 0xE9 becomes "%E9".
     */
    public static final String staticEncode( byte pByteArray[], boolean pEncodeAlphabetics )
    {
        int len = pByteArray.length;
        // The capacity is only a starting size; StringBuffer grows as escapes are appended.
        StringBuffer lBuffer = new StringBuffer( ( len * 5 ) / 4 );
        int j = 0;
        // The loop with its break at the top is a plain index loop over every byte.
        do
        {
            if( j >= len )
                break;
            // Masking keeps the byte values 128 to 255 positive, so they fall to encodeChar and
            // not into the letter ranges.
            int b = pByteArray[j] & 0xff;
            if( b >= 65 && b <= 90 )
                lBuffer.append( (char)b );
            else
            if( b >= 97 && b <= 122 )
            {
                if( pEncodeAlphabetics )
                    encodeChar( lBuffer, b );
                else
                    lBuffer.append( (char)b );
            } else
            if( b >= 48 && b <= 57 )
                lBuffer.append( (char)b );
            else
            if( b == 32 )
                lBuffer.append( '+' );
            else
                encodeChar( lBuffer, b );
            j++;
        } while( true );
        return lBuffer.toString();
    }

    /**
     * Each char is written as UTF-8 before percent-encoding, and there is no flag: lowercase
     * letters are always copied; 'é' (0xE9) gives 0xC0 | 3 = 0xC3 and 0x80 | 0x29 = 0xA9, so
     * "%C3%A9".
     */
    public static final String staticEncode( String pString )
    {
        int len = pString.length();
        // The capacity is a starting guess; non-ASCII chars can take up to nine output chars each.
        StringBuffer lBuffer = new StringBuffer( ( len * 5 ) / 4 );
        int j = 0;
        do
        {
            if( j >= len )
                break;
            char c = pString.charAt( j );
            if( c >= 'A' && c <= 'Z' )
                lBuffer.append( c );
            else
            if( c >= 'a' && c <= 'z' )
                lBuffer.append( c );
            else
            if( c >= '0' && c <= '9' )
                lBuffer.append( c );
            else
            if( c == ' ' )
                lBuffer.append( '+' );
            else
            if( c <= '\177' )
                encodeChar( lBuffer, c );
            else
            if( c <= '\u07FF' )
            {
                // >> binds tighter than |, so this is 0xC0 | (c >> 6), the five high bits of an
                // 11-bit value.
                encodeChar( lBuffer, 0xc0 | c >> 6 );
                encodeChar( lBuffer, 0x80 | c & 0x3f );
            } else
            {
                // Three-byte form for chars above 0x7FF; for 0x20AC, 0xE0 | 2 = 0xE2, then 0x80 |
                // ((c >> 6) & 0x3f) = 0x82, then 0x80 | 0x2C = 0xAC, so "%E2%82%AC".
                encodeChar( lBuffer, 0xe0 | c >> 12 );
                // Precedence gives 0x80 | ((c >> 6) & 0x3f): the middle six bits.
                encodeChar( lBuffer, 0x80 | c >> 6 & 0x3f );
                encodeChar( lBuffer, 0x80 | c & 0x3f );
            }
            j++;
        } while( true );
        return lBuffer.toString();
    }

    public static final byte[] staticEncodeToBytes( byte pByteArray[] )
    {
        return staticEncodeToBytes( pByteArray, false );
    }

    /**
     * Byte-for-byte the same rules as staticEncode(byte[], boolean), written to a byte stream; a
     * space is written as 43, the '+' byte.
     */
    public static final byte[] staticEncodeToBytes( byte pByteArray[], boolean pEncodeAlphas )
    {
        int len = pByteArray.length;
        // Only a starting size; the stream grows as needed.
        ByteArrayOutputStream lBuffer = new ByteArrayOutputStream( ( len * 5 ) / 4 );
        int j = 0;
        do
        {
            if( j >= len )
                break;
            int b = pByteArray[j] & 0xff;
            if( b >= 65 && b <= 90 )
                lBuffer.write( b );
            else
            if( b >= 97 && b <= 122 )
            {
                if( pEncodeAlphas )
                    encodeChar( lBuffer, b );
                else
                    lBuffer.write( b );
            } else
            if( b >= 48 && b <= 57 )
                lBuffer.write( b );
            else
            if( b == 32 )
                lBuffer.write( 43 );
            else
                encodeChar( lBuffer, b );
            j++;
        } while( true );
        return lBuffer.toByteArray();
    }

    public static final byte[] staticEncodeToBytes( String pString )
    {
        return staticEncodeToBytes( pString, false );
    }

    /**
     * Same UTF-8 splitting as staticEncode(String), but lowercase letters are percent-encoded when
     * pEncodeAlphas is true; chars written directly here are all below 128, so one byte each holds
     * them.
     */
    public static final byte[] staticEncodeToBytes( String pString, boolean pEncodeAlphas )
    {
        int len = pString.length();
        ByteArrayOutputStream lBuffer = new ByteArrayOutputStream( ( len * 5 ) / 4 );
        int j = 0;
        do
        {
            if( j >= len )
                break;
            char c = pString.charAt( j );
            if( c >= 'A' && c <= 'Z' )
                lBuffer.write( c );
            else
            if( c >= 'a' && c <= 'z' )
            {
                if( pEncodeAlphas )
                    encodeChar( lBuffer, c );
                else
                    lBuffer.write( c );
            } else
            if( c >= '0' && c <= '9' )
                lBuffer.write( c );
            else
            if( c == ' ' )
                lBuffer.write( 43 );
            else
            if( c <= '\177' )
                encodeChar( lBuffer, c );
            else
            if( c <= '\u07FF' )
            {
                // Same two-byte split as in staticEncode(String): 0xC0 | (c >> 6), then 0x80 | (c
                // & 0x3f).
                encodeChar( lBuffer, 0xc0 | c >> 6 );
                encodeChar( lBuffer, 0x80 | c & 0x3f );
            } else
            {
                // Same three-byte split as in staticEncode(String).
                encodeChar( lBuffer, 0xe0 | c >> 12 );
                encodeChar( lBuffer, 0x80 | c >> 6 & 0x3f );
                encodeChar( lBuffer, 0x80 | c & 0x3f );
            }
            j++;
        } while( true );
        return lBuffer.toByteArray();
    }

    /**
     * value / 16 and value % 16 are the high and low hex digits; callers pass 0 to 255, so 47
     * gives 2 and 15, written as "%2F".
     */
    private static final void encodeChar( StringBuffer buf, int value )
    {
        buf.append( '%' );
        buf.append( (char)encodeDigit( value / 16 ) );
        buf.append( (char)encodeDigit( value % 16 ) );
    }

    /**
     * Byte-stream twin of the method above; 37 is the '%' byte.
     */
    private static final void encodeChar( ByteArrayOutputStream buf, int value )
    {
        buf.write( 37 );
        buf.write( encodeDigit( value / 16 ) );
        buf.write( encodeDigit( value % 16 ) );
    }

    /**
     * Accepts hex digits in either case and returns -1 for anything else; every decode path treats
     * a negative result as "not an escape" and keeps the '%'.
     */
    protected static final int decodeDigit( int c )
    {
        switch( c )
        {
        case 48: // '0'
            return 0;

        case 49: // '1'
            return 1;

        case 50: // '2'
            return 2;

        case 51: // '3'
            return 3;

        case 52: // '4'
            return 4;

        case 53: // '5'
            return 5;

        case 54: // '6'
            return 6;

        case 55: // '7'
            return 7;

        case 56: // '8'
            return 8;

        case 57: // '9'
            return 9;

        case 97: // 'a'
        case 65: // 'A'
            return 10;

        case 98: // 'b'
        case 66: // 'B'
            return 11;

        case 99: // 'c'
        case 67: // 'C'
            return 12;

        case 100: // 'd'
        case 68: // 'D'
            return 13;

        case 101: // 'e'
        case 69: // 'E'
            return 14;

        case 102: // 'f'
        case 70: // 'F'
            return 15;
        }
        return -1;
    }

    /**
     * Always produces uppercase hex, so encoded output reads "%2F", never "%2f"; a value outside 0
     * to 15 returns 63, the '?' character.
     */
    protected static final int encodeDigit( int value )
    {
        switch( value )
        {
        case 0:
            return 48;

        case 1:
            return 49;

        case 2:
            return 50;

        case 3:
            return 51;

        case 4:
            return 52;

        case 5:
            return 53;

        case 6:
            return 54;

        case 7:
            return 55;

        case 8:
            return 56;

        case 9:
            return 57;

        case 10:
            return 65;

        case 11:
            return 66;

        case 12:
            return 67;

        case 13:
            return 68;

        case 14:
            return 69;

        case 15:
            return 70;
        }
        return 63;
    }
}
