/*
 * Escapes the four HTML-special characters <, >, & and " into named entities in a single pass and
 * copies every other character or byte through unchanged. Byte inputs are read as unsigned values,
 * so each byte acts as a Latin-1 character. Each of the four static methods repeats the same
 * switch, and the instance methods forward to them. The decode methods do no unescaping and return
 * null. Only staticEncodeToBytes(String) turns characters above 255 into decimal numeric
 * references, which keeps its output at one byte per unescaped char.
 */
package au.com.velvaza.ecssdk.encode;

import java.io.ByteArrayOutputStream;

/**
 * HtmlEncoder will perform encodings of:
 * <ul>
 * <li>&lt; -> &amp;lt;</li>
 * <li>&gt; -> &amp;gt;</li>
 * <li>&amp; -> &amp;amp;</li>
 * <li>&quot; -> &amp;quot;</li>
 * </ul>
 * Note that it does not touch anything else, except that staticEncodeToBytes(String) writes
 * characters above code point 255 as numeric character references.
 */
public final class HtmlEncoder extends Encoder {

    public String encode(byte[] bSrc) {
        return HtmlEncoder.staticEncode(bSrc);
    }

    public String encode(String bSrc) {
        return HtmlEncoder.staticEncode(bSrc);
    }

    /**
     * No reverse conversion exists here, and all four decode methods return null.
     */
    public String decodeToString(byte[] bErr) {
        return null;
    }

    public String decodeToString(String bErr) {
        return null;
    }

    public byte[] encodeToBytes(byte[] bSrc) {
        return HtmlEncoder.staticEncodeToBytes(bSrc);
    }

    public byte[] encodeToBytes(String bSrc) {
        return HtmlEncoder.staticEncodeToBytes(bSrc);
    }

    public byte[] decode(byte[] bSrc) {
        return null;
    }

    public byte[] decode(String bSrc) {
        return null;
    }

    public static final String staticEncode(byte[] bSrc) {

        int len = bSrc.length;
        // The initial capacity allows about 11% growth, and the buffer still expands when needed.
        // For example, nine '<' start with capacity 10 but need 36 chars.
        StringBuffer sb = new StringBuffer(len * 10 / 9);

        for (int i = 0; i < len; i++) {
            // The mask undoes sign extension, so byte 0xE9 (-23) becomes 233 and is appended as
            // char U+00E9 rather than as a negative value.
            int c = bSrc[i] & 0xFF;
            String escape = null;

            // This is a single pass and the output is never rescanned, so the '&' of an emitted
            // entity is not escaped again. Already encoded "&lt;" becomes "&amp;lt;".
            switch (c) {
            case '<':
                escape = "&lt;";

                break;

            case '>':
                escape = "&gt;";

                break;

            case '&':
                escape = "&amp;";

                break;

            case '"':
                escape = "&quot;";

                break;

            }

            if (escape == null) {

                sb.append((char) c);
            } else {

                sb.append(escape);
            }
        }

        return sb.toString();
    }

    public static final String staticEncode(String bSrc) {

        int len = bSrc.length();
        StringBuffer sb = new StringBuffer(len * 10 / 9);

        for (int i = 0; i < len; i++) {
            // Works per UTF-16 char, so surrogates and other non-ASCII chars pass through
            // untouched. The result stays a String, so no byte conversion is needed.
            char c = bSrc.charAt(i);
            String escape = null;

            switch (c) {
            case '<':
                escape = "&lt;";

                break;

            case '>':
                escape = "&gt;";

                break;

            case '&':
                escape = "&amp;";

                break;

            case '"':
                escape = "&quot;";

                break;

            }

            if (escape == null) {

                sb.append(c);
            } else {

                sb.append(escape);
            }
        }

        return sb.toString();
    }

    public static final byte[] staticEncodeToBytes(byte[] bSrc) {
        int len = bSrc.length;
        ByteArrayOutputStream os = new ByteArrayOutputStream(len * 10 / 9);

        for (int i = 0; i < len; i++) {
            int c = bSrc[i] & 0xFF;
            String escape = null;
            switch (c) {
            case '<':
                escape = "&lt;";

                break;

            case '>':
                escape = "&gt;";

                break;

            case '&':
                escape = "&amp;";

                break;

            case '"':
                escape = "&quot;";

                break;
            }
            if (escape == null) {
                // c lies between 0 and 255, so it fits in exactly one output byte.
                os.write(c);
            } else {
                // Entity text is ASCII, so with an ASCII-compatible default charset each char
                // becomes one byte.
                byte escBytes[] = escape.getBytes();

                os.write(escBytes, 0, escBytes.length);
            }
        }
        return os.toByteArray();
    }

    public static final byte[] staticEncodeToBytes(String bSrc) {

        int len = bSrc.length();
        ByteArrayOutputStream os = new ByteArrayOutputStream(len * 10 / 9);
        for (int i = 0; i < len; i++) {
            char c = bSrc.charAt(i);
            String escape = null;
            switch (c) {
            case '<':
                escape = "&lt;";

                break;

            case '>':
                escape = "&gt;";

                break;

            case '&':

                escape = "&amp;";

                break;

            case '"':

                escape = "&quot;";

                break;
            }

            // A char above 255 cannot be written as one byte, so it becomes a decimal reference.
            // The four escaped chars are all ASCII and never reach this case.
            if (escape == null && c > 0xFF) {
                int cp = bSrc.codePointAt(i);
                escape = "&#" + cp + ";";
                // charCount is 2 for a joined pair, so i also skips the low surrogate, while for
                // any other char this adds 0.
                i += Character.charCount(cp) - 1;
            }

            if (escape == null) {

                // write(int) stores only the low 8 bits; unescaped chars here are at most 255,
                // so each becomes exactly one byte.
                os.write((char) c);
            } else {
                byte escBytes[] = escape.getBytes();

                os.write(escBytes, 0, escBytes.length);
            }
        }

        // The result is a Latin-1 style byte stream. For example, "é<" becomes the byte 0xE9
        // followed by the ASCII bytes of "&lt;".
        return os.toByteArray();
    }
}
