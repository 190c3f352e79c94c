/*
 * Converts bytes to and from base-16 text, two uppercase digits per byte, so encoded output is
 * always twice the input length. Each instance method only forwards to a static counterpart, and
 * every static path goes through encodeHexNibble and decodeHexNibble for single digits. The
 * decoders accept upper- or lowercase digits. When the input length is odd or any character is not
 * a hex digit, they return null instead of throwing. String inputs to staticEncode,
 * staticEncodeToBytes and staticDecodeToString are first turned into bytes with the platform
 * default charset, so the same text can encode differently on different platforms.
 */
package au.com.velvaza.ecssdk.encode;

/**
 * HexEncoder translates any byte value into its ASCII hex encoding. DANGER: this
 * will create result strings twice as long as the incoming data.
 */
public final class HexEncoder extends Encoder {

    public final String decodeToString(byte[] bErr) {
        return HexEncoder.staticDecodeToString(bErr);
    }

    public final String decodeToString(String bErr) {
        return HexEncoder.staticDecodeToString(bErr);
    }

    public final String encode(byte[] bSrc) {
        return HexEncoder.staticEncode(bSrc);
    }

    public final String encode(String bSrc) {
        return HexEncoder.staticEncode(bSrc);
    }

    /**
     * Builds a string with one char per decoded byte, each char in the range 0 to 255. For
     * example, "4869" gives the pairs 4,8 and 6,9, which become chars 0x48 and 0x69, "Hi". Bytes
     * above 0x7F become chars U+0080 to U+00FF, which is not a charset decoding.
     */
    public static final String staticDecodeToString(byte[] bErr) {
        int len = bErr.length;
        // An odd length leaves a dangling digit, so the method returns null rather than decoding a
        // partial pair.
        if (len % 2 != 0) {
            return null;
        }

        len /= 2;
        StringBuffer sb = new StringBuffer(len);

        for (int i = 0; i < len; i++) {
            // Pair i occupies positions 2i and 2i+1, with the high digit first.
            int x = decodeHexNibble(bErr[i * 2]);
            int y = decodeHexNibble(bErr[i * 2 + 1]);

            // One non-hex character aborts the whole decode with null, and nothing partial is
            // returned.
            if (x < 0 || y < 0) {
                return null;
            }

            int z = (x << 4) | y;
            sb.append((char) z);
        }
        return sb.toString();
    }

    public static final String staticDecodeToString(String bErr) {
        return HexEncoder.staticDecodeToString(bErr.getBytes());
    }

    public static final String staticEncode(byte[] bSrc) {
        int len = bSrc.length;
        StringBuffer sb = new StringBuffer(len * 2);

        for (int i = 0; i < len; i++) {
            // The byte is sign-extended to int before the shift, so the mask is required. For 0xA7
            // (-89) the shift yields 0x0FFFFFFA, the mask leaves 0xA, and the low digit is 7,
            // giving "A7".
            int x = (bSrc[i] >>> 4) & 0x0F;
            int y = bSrc[i] & 0x0F;

            sb.append((char) HexEncoder.encodeHexNibble(x));
            sb.append((char) HexEncoder.encodeHexNibble(y));
        }

        return sb.toString();
    }

    /**
     * Encodes through staticEncodeToBytes and then rebuilds a String from the resulting ASCII
     * digit bytes.
     */
    public static final String staticEncode(String bSrc) {
        return new String(HexEncoder.staticEncodeToBytes(bSrc.getBytes()));
    }

    public final byte[] encodeToBytes(byte[] bSrc) {
        return HexEncoder.staticEncodeToBytes(bSrc);
    }

    public byte[] encodeToBytes(String bSrc) {
        return HexEncoder.staticEncodeToBytes(bSrc);
    }

    public final byte[] decode(byte[] bSrc) {
        return HexEncoder.staticDecode(bSrc);
    }

    public final byte[] decode(String bSrc) {
        return HexEncoder.staticDecode(bSrc);
    }

    public static final byte[] staticDecode(byte[] bErr) {
        int len = bErr.length;
        if (len % 2 != 0) {
            return null;
        }

        len /= 2;
        byte byteBuffer[] = new byte[len];

        for (int i = 0; i < len; i++) {
            int x = decodeHexNibble(bErr[i * 2]);
            int y = decodeHexNibble(bErr[i * 2 + 1]);

            if (x < 0 || y < 0) {
                return null;
            }

            int z = (x << 4) | y;
            // z is at most 255, and the cast keeps the low 8 bits, so "A7" gives 167, which is
            // stored as the byte -89.
            byteBuffer[i] = (byte) (z & 0x00FF);
        }
        return byteBuffer;
    }

    /**
     * Reads chars directly with no charset conversion, unlike staticDecodeToString(String), which
     * goes through getBytes first.
     */
    public static final byte[] staticDecode(String bErr) {
        int len = bErr.length();
        if (len % 2 != 0) {
            return null;
        }

        len /= 2;
        byte byteBuffer[] = new byte[len];

        for (int i = 0; i < len; i++) {
            int x = decodeHexNibble(bErr.charAt(i * 2));
            int y = decodeHexNibble(bErr.charAt(i * 2 + 1));

            if (x < 0 || y < 0) {
                return null;
            }

            int z = (x << 4) | y;

            byteBuffer[i] = (byte) (z);
        }

        return byteBuffer;
    }

    public static final byte[] staticEncodeToBytes(byte[] bSrc) {
        // The output has exactly two bytes per input byte, so an empty array gives an empty array.
        byte byteBuffer[] = new byte[bSrc.length * 2];

        for (int i = 0; i < bSrc.length; i++) {
            int x = (bSrc[i] >>> 4) & 0x0F;
            int y = bSrc[i] & 0x0F;

            byteBuffer[i * 2] = (byte) HexEncoder.encodeHexNibble(x);
            byteBuffer[i * 2 + 1] = (byte) HexEncoder.encodeHexNibble(y);
        }

        return byteBuffer;
    }

    public static final byte[] staticEncodeToBytes(String bSrc) {
        return HexEncoder.staticEncodeToBytes(bSrc.getBytes());
    }

    /**
     * Maps 0 to 15 onto '0' to '9' and uppercase 'A' to 'F', and any other value yields '?'. The
     * callers shown mask their argument to four bits first, so none of them produces '?'.
     */
    public static final int encodeHexNibble(int n) {
        switch (n) {
        case 0:
            return '0';
        case 1:
            return '1';
        case 2:
            return '2';
        case 3:
            return '3';
        case 4:
            return '4';
        case 5:
            return '5';
        case 6:
            return '6';
        case 7:
            return '7';
        case 8:
            return '8';
        case 9:
            return '9';
        case 10:
            return 'A';
        case 11:
            return 'B';
        case 12:
            return 'C';
        case 13:
            return 'D';
        case 14:
            return 'E';
        case 15:
            return 'F';
        }

        return '?';

    }

    /**
     * Inverse of encodeHexNibble that also accepts lowercase. It returns -1 for a non-digit, which
     * every decoder checks before combining the two nibbles.
     */
    public static final int decodeHexNibble(int n) {
        switch (n) {
        case '0':
            return 0;
        case '1':
            return 1;
        case '2':
            return 2;
        case '3':
            return 3;
        case '4':
            return 4;
        case '5':
            return 5;
        case '6':
            return 6;
        case '7':
            return 7;
        case '8':
            return 8;
        case '9':
            return 9;
        case 'A':
        case 'a':
            return 10;
        case 'B':
        case 'b':
            return 11;
        case 'C':
        case 'c':
            return 12;
        case 'D':
        case 'd':
            return 13;
        case 'E':
        case 'e':
            return 14;
        case 'F':
        case 'f':
            return 15;
        }

        return -1;

    }
}
