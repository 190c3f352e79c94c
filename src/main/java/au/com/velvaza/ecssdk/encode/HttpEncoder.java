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
     * The instance methods delegate to the static methods of the same name.
     */
    public final byte[] decode( byte[] pByteArray )
    {
        return HttpEncoder.staticDecode( pByteArray );
    }

    public final byte[] decode( String pString )
    {
        return HttpEncoder.staticDecode( pString );
    }

    public final String decodeToString( byte[] pByteArray )
    {
        return HttpEncoder.staticDecodeToString( pByteArray );
    }

    public final String decodeToString( String pString )
    {
        return HttpEncoder.staticDecodeToString( pString );
    }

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
     * Decodes '+' to space and %XX or %uXXXX escapes, then reassembles UTF-8 byte sequences;
     * malformed escapes are copied through literally.
     */
    public static final byte[] staticDecode( byte bytes[] )
    {
        int i = bytes.length;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream( i );
        int j = -1;
        int k = 0;
        for( int l = 0; l < i; l++ )
        {
            int i1 = bytes[l] & 0xff;
            switch( i1 )
            {
            default:
                break;

            case 43: // '+'
                i1 = 32;
                break;

            case 37: // '%'
                // A '%' with fewer than two following bytes, or followed by non-hex digits, leaves
                // i1 at 37, so it is kept as a literal '%'.
                if( l + 2 >= i )
                    break;
                int i2 = bytes[l + 1] & 0xff;
                int j2 = bytes[l + 2] & 0xff;
                // 117 and 85 are 'u' and 'U', which start the %uXXXX form; it needs five bytes
                // after the '%'.
                if( i2 == 117 || i2 == 85 )
                {
                    if( l + 5 >= i )
                        break;
                    int k2 = bytes[l + 3] & 0xff;
                    int l2 = bytes[l + 4] & 0xff;
                    int i3 = bytes[l + 5] & 0xff;
                    i2 = decodeDigit( j2 );
                    k2 = decodeDigit( k2 );
                    l2 = decodeDigit( l2 );
                    i3 = decodeDigit( i3 );
                    if( i2 >= 0 && k2 >= 0 && l2 >= 0 && i3 >= 0 )
                    {
                        // The four hex digits form one 16-bit value, e.g. "%u0041" gives 0x0041;
                        // it is written directly and bypasses the UTF-8 reassembly below.
                        i1 = i2 << 12 | k2 << 8 | l2 << 4 | i3;
                        l += 5;
                        bytearrayoutputstream.write( i1 );
                        continue;
                    }
                    break;
                }
                i2 = decodeDigit( i2 );
                j2 = decodeDigit( j2 );
                if( i2 < 0 || j2 < 0 )
                    break;
                i1 = i2 << 4 | j2;
                l += 2;
                break;
            }
            // Reassemble UTF-8 sequences: k accumulates the bits, j counts the continuation bytes still expected
            if( ( i1 & 0xc0 ) == 128 )
            {
                // Worked example: 0xC3 sets k = 0x03 and j = 1; then 0xA9 gives k = 0x03 << 6 |
                // 0x29 = 0xE9, which is written when j reaches zero.
                k = k << 6 | i1 & 0x3f;
                // A continuation byte with no pending lead byte drives j below zero, so it never
                // completes a value and is dropped; the next lead byte resets j.
                if( --j == 0 )
                    bytearrayoutputstream.write( k );
                continue;
            }
            if( ( i1 & 0x80 ) == 0 )
                bytearrayoutputstream.write( i1 );
            else
            if( ( i1 & 0xe0 ) == 192 )
            {
                k = i1 & 0x1f;
                j = 1;
            } else
            if( ( i1 & 0xf0 ) == 224 )
            {
                k = i1 & 0xf;
                j = 2;
            } else
            if( ( i1 & 0xf8 ) == 240 )
            {
                k = i1 & 7;
                j = 3;
            } else
            if( ( i1 & 0xfc ) == 248 )
            {
                // Five- and six-byte lead forms are still recognised, carrying 2 and 1 payload
                // bits.
                k = i1 & 3;
                j = 4;
            } else
            {
                // Every remaining lead byte, 0xFC up to 0xFF, expects five continuation bytes.
                k = i1 & 1;
                j = 5;
            }
        }

        return bytearrayoutputstream.toByteArray();
    }

    public static final byte[] staticDecode( String s )
    {
        int i = s.length();
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream( i );
        int j = -1;
        int k = 0;
        for( int l = 0; l < i; l++ )
        {
            char c = s.charAt( l );
            int i1;
            switch( c )
            {
            default:
                // A literal char takes the same UTF-8 classification as a decoded byte, so only
                // chars below 0x80 are appended unchanged.
                i1 = c;
                break;

            case 43: // '+'
                i1 = 32;
                break;

            case 37: // '%'
                if( l + 2 >= i )
                {
                    i1 = c;
                    break;
                }
                char c1 = s.charAt( l + 1 );
                char c2 = s.charAt( l + 2 );
                if( ( i1 = c1 ) == 117 || i1 == 85 )
                {
                    if( l + 5 >= i )
                    {
                        i1 = c;
                        break;
                    }
                    char c3 = s.charAt( l + 3 );
                    char c4 = s.charAt( l + 4 );
                    char c5 = s.charAt( l + 5 );
                    int j1 = decodeDigit( c2 );
                    int k1 = decodeDigit( c3 );
                    int l1 = decodeDigit( c4 );
                    int i2 = decodeDigit( c5 );
                    if( j1 >= 0 && k1 >= 0 && l1 >= 0 && i2 >= 0 )
                    {
                        i1 = j1 << 12 | k1 << 8 | l1 << 4 | i2;
                        l += 5;
                        bytearrayoutputstream.write( i1 );
                        continue;
                    }
                    i1 = c;
                    break;
                }
                // i1 still holds c1 here, so when it is not 'u' or 'U' it is decoded as the first
                // hex digit.
                int k2 = decodeDigit( i1 );
                int j2 = decodeDigit( c2 );
                if( k2 < 0 || j2 < 0 )
                {
                    i1 = c;
                } else
                {
                    i1 = k2 << 4 | j2;
                    l += 2;
                }
                break;
            }
            if( ( i1 & 0xc0 ) == 128 )
            {
                k = k << 6 | i1 & 0x3f;
                if( --j == 0 )
                    bytearrayoutputstream.write( k );
            } else
            if( ( i1 & 0x80 ) == 0 )
                bytearrayoutputstream.write( i1 );
            else
            if( ( i1 & 0xe0 ) == 192 )
            {
                k = i1 & 0x1f;
                j = 1;
            } else
            if( ( i1 & 0xf0 ) == 224 )
            {
                k = i1 & 0xf;
                j = 2;
            } else
            if( ( i1 & 0xf8 ) == 240 )
            {
                k = i1 & 7;
                j = 3;
            } else
            if( ( i1 & 0xfc ) == 248 )
            {
                k = i1 & 3;
                j = 4;
            } else
            {
                k = i1 & 1;
                j = 5;
            }
        }

        return bytearrayoutputstream.toByteArray();
    }

    /**
     * Same decoding as staticDecode(byte[]), but each completed value is appended as a char.
     */
    public static final String staticDecodeToString( byte bytes[] )
    {
        int i = bytes.length;
        StringBuffer stringbuffer = new StringBuffer( i );
        int j = -1;
        int k = 0;
        for( int l = 0; l < i; l++ )
        {
            int i1 = bytes[l] & 0xff;
            switch( i1 )
            {
            default:
                break;

            case 43: // '+'
                i1 = 32;
                break;

            case 37: // '%'
                if( l + 2 >= i )
                    break;
                int i2 = bytes[l + 1] & 0xff;
                int j2 = bytes[l + 2] & 0xff;
                if( i2 == 117 || i2 == 85 )
                {
                    if( l + 5 >= i )
                        break;
                    int k2 = bytes[l + 3] & 0xff;
                    int l2 = bytes[l + 4] & 0xff;
                    int i3 = bytes[l + 5] & 0xff;
                    i2 = decodeDigit( j2 );
                    k2 = decodeDigit( k2 );
                    l2 = decodeDigit( l2 );
                    i3 = decodeDigit( i3 );
                    if( i2 >= 0 && k2 >= 0 && l2 >= 0 && i3 >= 0 )
                    {
                        i1 = i2 << 12 | k2 << 8 | l2 << 4 | i3;
                        l += 5;
                        // The %uXXXX value is appended as one char and leaves any pending
                        // multi-byte sequence in j and k untouched.
                        stringbuffer.append( (char)i1 );
                        continue;
                    }
                    break;
                }
                i2 = decodeDigit( i2 );
                j2 = decodeDigit( j2 );
                // Invalid hex digits leave i1 at 37, so the '%' is kept and the characters after
                // it are decoded normally.
                if( i2 >= 0 && j2 >= 0 )
                {
                    i1 = i2 << 4 | j2;
                    l += 2;
                }
                break;
            }
            if( ( i1 & 0xc0 ) == 128 )
            {
                k = k << 6 | i1 & 0x3f;
                if( --j == 0 )
                    stringbuffer.append( (char)k );
            } else
            if( ( i1 & 0x80 ) == 0 )
                stringbuffer.append( (char)i1 );
            else
            if( ( i1 & 0xe0 ) == 192 )
            {
                k = i1 & 0x1f;
                j = 1;
            } else
            if( ( i1 & 0xf0 ) == 224 )
            {
                k = i1 & 0xf;
                j = 2;
            } else
            if( ( i1 & 0xf8 ) == 240 )
            {
                k = i1 & 7;
                j = 3;
            } else
            if( ( i1 & 0xfc ) == 248 )
            {
                k = i1 & 3;
                j = 4;
            } else
            {
                k = i1 & 1;
                j = 5;
            }
        }

        return stringbuffer.toString();
    }

    public static final String staticDecodeToString( String s )
    {
        int i = s.length();
        StringBuffer stringbuffer = new StringBuffer( i );
        int j = -1;
        int k = 0;
        for( int l = 0; l < i; l++ )
        {
            char c = s.charAt( l );
            int i1;
            switch( c )
            {
            default:
                if( c >= 0x80 )
                {
                    stringbuffer.append( c );
                    continue;
                }
                i1 = c;
                break;

            case 43: // '+'
                i1 = 32;
                break;

            case 37: // '%'
                if( l + 2 >= i )
                {
                    i1 = c;
                    break;
                }
                char c1 = s.charAt( l + 1 );
                char c2 = s.charAt( l + 2 );
                if( ( i1 = c1 ) == 117 || i1 == 85 )
                {
                    if( l + 5 >= i )
                    {
                        i1 = c;
                        break;
                    }
                    char c3 = s.charAt( l + 3 );
                    char c4 = s.charAt( l + 4 );
                    char c5 = s.charAt( l + 5 );
                    int j1 = decodeDigit( c2 );
                    int k1 = decodeDigit( c3 );
                    int l1 = decodeDigit( c4 );
                    int i2 = decodeDigit( c5 );
                    if( j1 >= 0 && k1 >= 0 && l1 >= 0 && i2 >= 0 )
                    {
                        i1 = j1 << 12 | k1 << 8 | l1 << 4 | i2;
                        l += 5;
                        stringbuffer.append( (char)i1 );
                        continue;
                    }
                    i1 = c;
                    break;
                }
                int k2 = decodeDigit( i1 );
                int j2 = decodeDigit( c2 );
                if( k2 < 0 || j2 < 0 )
                {
                    i1 = c;
                } else
                {
                    i1 = k2 << 4 | j2;
                    l += 2;
                }
                break;
            }
            if( ( i1 & 0xc0 ) == 128 )
            {
                k = k << 6 | i1 & 0x3f;
                if( --j == 0 )
                    stringbuffer.append( (char)k );
            } else
            if( ( i1 & 0x80 ) == 0 )
                stringbuffer.append( (char)i1 );
            else
            if( ( i1 & 0xe0 ) == 192 )
            {
                k = i1 & 0x1f;
                j = 1;
            } else
            if( ( i1 & 0xf0 ) == 224 )
            {
                k = i1 & 0xf;
                j = 2;
            } else
            if( ( i1 & 0xf8 ) == 240 )
            {
                k = i1 & 7;
                j = 3;
            } else
            if( ( i1 & 0xfc ) == 248 )
            {
                k = i1 & 3;
                j = 4;
            } else
            {
                k = i1 & 1;
                j = 5;
            }
        }

        return stringbuffer.toString();
    }

    public static final String staticEncode( byte pByteArray[] )
    {
        // The default leaves lower-case letters unescaped.
        return staticEncode( pByteArray, false );
    }

    public static final String staticEncode( byte pByteArray[], boolean pEncodeAlphabetics )
    {
        int i = pByteArray.length;
        // The capacity is only an initial estimate; the buffer grows as each escape adds three
        // characters per byte.
        StringBuffer lBuffer = new StringBuffer( ( i * 5 ) / 4 );
        int j = 0;
        do
        {
            if( j >= i )
                break;
            int k = pByteArray[j] & 0xff;
            // Only ASCII letters and digits pass through; space becomes '+' and any other byte
            // becomes %XX with upper-case hex, e.g. 0x2F gives "%2F".
            if( k >= 65 && k <= 90 )
                lBuffer.append( (char)k );
            else
            if( k >= 97 && k <= 122 )
            {
                // With pEncodeAlphabetics set, lower-case letters are escaped too, e.g. 'a' gives
                // "%61"; upper-case letters never are.
                if( pEncodeAlphabetics )
                    encodeChar( lBuffer, k );
                else
                    lBuffer.append( (char)k );
            } else
            if( k >= 48 && k <= 57 )
                lBuffer.append( (char)k );
            else
            if( k == 32 )
                lBuffer.append( '+' );
            else
                encodeChar( lBuffer, k );
            j++;
        } while( true );
        return lBuffer.toString();
    }

    public static final String staticEncode( String pString )
    {
        int i = pString.length();
        StringBuffer lBuffer = new StringBuffer( ( i * 5 ) / 4 );
        int j = 0;
        do
        {
            if( j >= i )
                break;
            char c = pString.charAt( j );
            // Unlike the byte overload, this method never escapes lower-case letters.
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
                // Chars up to 0x7FF become two UTF-8 bytes: 'é' (0xE9) gives 0xC3, 0xA9, so
                // "%C3%A9".
                encodeChar( lBuffer, 0xc0 | c >> 6 );
                encodeChar( lBuffer, 0x80 | c & 0x3f );
            } else
            {
                // Every other char, surrogates included, becomes three UTF-8 bytes, e.g. 0x20AC
                // gives "%E2%82%AC".
                encodeChar( lBuffer, 0xe0 | c >> 12 );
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

    public static final byte[] staticEncodeToBytes( byte pByteArray[], boolean pEncodeAlphas )
    {
        int i = pByteArray.length;
        ByteArrayOutputStream lBuffer = new ByteArrayOutputStream( ( i * 5 ) / 4 );
        int j = 0;
        do
        {
            if( j >= i )
                break;
            int k = pByteArray[j] & 0xff;
            if( k >= 65 && k <= 90 )
                lBuffer.write( k );
            else
            if( k >= 97 && k <= 122 )
            {
                if( pEncodeAlphas )
                    encodeChar( lBuffer, k );
                else
                    lBuffer.write( k );
            } else
            if( k >= 48 && k <= 57 )
                lBuffer.write( k );
            else
            if( k == 32 )
                lBuffer.write( 43 );
            else
                encodeChar( lBuffer, k );
            j++;
        } while( true );
        return lBuffer.toByteArray();
    }

    public static final byte[] staticEncodeToBytes( String pString )
    {
        return staticEncodeToBytes( pString, false );
    }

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
                // Here pEncodeAlphas controls lower-case escaping, unlike staticEncode(String),
                // which never escapes them.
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
                encodeChar( lBuffer, 0xc0 | c >> 6 );
                encodeChar( lBuffer, 0x80 | c & 0x3f );
            } else
            {
                encodeChar( lBuffer, 0xe0 | c >> 12 );
                encodeChar( lBuffer, 0x80 | c >> 6 & 0x3f );
                encodeChar( lBuffer, 0x80 | c & 0x3f );
            }
            j++;
        } while( true );
        return lBuffer.toByteArray();
    }

    private static final void encodeChar( StringBuffer buf, int i )
    {
        buf.append( '%' );
        // Callers pass 0 to 255, so both digits fall in 0 to 15; encodeDigit maps anything else to
        // '?'.
        buf.append( (char)encodeDigit( i / 16 ) );
        buf.append( (char)encodeDigit( i % 16 ) );
    }

    private static final void encodeChar( ByteArrayOutputStream buf, int i )
    {
        buf.write( 37 );
        buf.write( encodeDigit( i / 16 ) );
        buf.write( encodeDigit( i % 16 ) );
    }

    /**
     * Maps an ASCII hex digit of either case to 0 to 15 and returns -1 for anything else; callers
     * treat -1 as not an escape.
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
     * Maps 0 to 15 to '0' to '9' and upper-case 'A' to 'F'; any other value gives 63 ('?').
     */
    protected static final int encodeDigit( int c )
    {
        switch( c )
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
