package au.com.velvaza.ecssdk.encode;

import java.io.ByteArrayOutputStream;

/*********************************************************************
 * Backslash escape encoding which replaces all special character codes
 * by the sequence '\xxx' where xxx represents 3 decimal digits. For
 * character codes above 999 (if provided as a string) then the format is
 * '\\xxxxx' (i.e. it adds an extra digit after the second backslash).
 * ASCII letters and digits are left intact. Space is a further exception,
 * and is left intact to make the results somewhat more readable. The
 * decoder leaves a backslash that is not followed by a valid digit
 * sequence as it is, so different equivalent sequences can be used to
 * represent the same input.
 *********************************************************************/
public final class BackslashEscapeEncoder extends Encoder
{
	@Override
	public final String decodeToString(byte[] bytes)
	{
		return staticDecodeToString(bytes);
	}

	@Override
	public final String decodeToString(String str)
	{
		return staticDecodeToString(str);
	}

	@Override
	public final String encode(byte[] bytes)
	{
		return staticEncode(bytes);
	}

	public final String encode(String str)
	{
		return staticEncode(str);
	}
	
	/**
	 * Each byte becomes a char from 0 to 255. A backslash not followed by a valid digit sequence
	 * is copied as it is. Five-digit values above 65535 wrap through the char cast, so 70000
	 * becomes 4464.
	 */
	public static final String staticDecodeToString(byte bytes[])
	{
		int len = bytes.length;
		
		StringBuffer sb = new StringBuffer(len);
		
		int i, c; // index, next char
		
		for (i = 0; i < len; i++)
		{
			c = bytes[i] & 0xFF;
			
			if (c == '\\')
			{
				// Needs three characters after the backslash, so a backslash among the last three
				// bytes is copied literally. With length 4 and i at 0, 3 >= 4 is false, so "\065"
				// decodes.
				if (i+3 >= len)
				{
					sb.append((char) c);
				}
				else
				{
					int c2 = bytes[i+1] & 0xFF;
					int c3 = bytes[i+2] & 0xFF;
					int c4 = bytes[i+3] & 0xFF;

					// If we see two backslashes then it's a five digit decimal
					// number else it's a three digit decimal number. Seven steps
					// in total.
					if (c2 != '\\')
					{
						c2 = decodeDigit(c2);
						c3 = decodeDigit(c3);
						c4 = decodeDigit(c4);
						
						if (c2 >= 0 && c3 >= 0 && c4 >= 0)
						{
							// Here "\065" gives 0*100 + 6*10 + 5 = 65, which is 'A'. Adding 3 to
							// i, plus the loop's i++, moves past the last digit.
							c = c2 * 100 + c3 * 10 + c4;						
							sb.append((char) c);
							i += 3;
						}
						else
						{
							// Only the backslash is consumed here. The characters after it are
							// handled as ordinary input on the next passes.
							sb.append((char) c);
						}
					}
					else
					{
						// The five-digit form takes seven characters in total (two backslashes and
						// five digits), so i+6 must be inside the input.
						if (i+6 >= len)
						{
							sb.append((char) c);
						}
						else
						{
							int c5 = bytes[i+4] & 0xFF;
							int c6 = bytes[i+5] & 0xFF;
							int c7 = bytes[i+6] & 0xFF;
							
							// The digits start at i+2, so c3..c7 are read and their values are
							// shifted into c2..c6. For example "\\01000" gives 1000.
							c2 = decodeDigit(c3);
							c3 = decodeDigit(c4);
							c4 = decodeDigit(c5);
							c5 = decodeDigit(c6);
							c6 = decodeDigit(c7);
							
							if (c2 >= 0 && c3 >= 0 && c4 >= 0 && c5 >= 0 && c6 >= 0)
							{
								c = c2 * 10000 + c3 * 1000 + c4 * 100 + c5 * 10 + c6;
								sb.append((char) c);
								i += 6;
							}
							else
							{
								sb.append((char) c);

							}
						}
					}
				}
			}
			else
			{
				sb.append((char) c);
			}
		}
		
		return sb.toString();
	}

	/**
	 * This mirrors the byte[] version, except that chars are taken whole instead of being masked
	 * to 0-255.
	 */
	public static final String staticDecodeToString(String s)
	{
		int len = s.length();
		
		StringBuffer sb = new StringBuffer(len);
		
		int i, c; // index, next char
		
		for (i = 0; i < len; i++)
		{
			c = s.charAt(i);
			
			if (c == '\\')
			{
				if (i+3 >= len)
				{
					sb.append((char) c);
				}
				else
				{
					int c2 = s.charAt(i+1);
					int c3 = s.charAt(i+2);
					int c4 = s.charAt(i+3);

					// If we see two backslashes then it's a five digit decimal
					// number else it's a three digit decimal number. Seven steps
					// in total.
					if (c2 != '\\')
					{
						c2 = decodeDigit(c2);
						c3 = decodeDigit(c3);
						c4 = decodeDigit(c4);
						
						if (c2 >= 0 && c3 >= 0 && c4 >= 0)
						{
							c = c2 * 100 + c3 * 10 + c4;						
							sb.append((char) c);
							i += 3;
						}
						else
						{
							sb.append((char) c);
						}
					}
					else
					{
						if (i+6 >= len)
						{
							sb.append((char) c);
						}
						else
						{
							int c5 = s.charAt(i+4);
							int c6 = s.charAt(i+5);
							int c7 = s.charAt(i+6);
							
							c2 = decodeDigit(c3);
							c3 = decodeDigit(c4);
							c4 = decodeDigit(c5);
							c5 = decodeDigit(c6);
							c6 = decodeDigit(c7);
							
							if (c2 >= 0 && c3 >= 0 && c4 >= 0 && c5 >= 0 && c6 >= 0)
							{
								c = c2 * 10000 + c3 * 1000 + c4 * 100 + c5 * 10 + c6;
								sb.append((char) c);
								i += 6;
							}
							else
							{
								sb.append((char) c);

							}
						}
					}
				}
			}
			else
			{
				sb.append((char) c);
			}
		}
		
		return sb.toString();
	}

	/**
	 * Only ASCII letters, digits and space pass through. Every other byte becomes a backslash plus
	 * three digits: a backslash (92) becomes "\092" and byte 255 becomes "\255". Because a literal
	 * backslash is always escaped, decoding cannot misread it. len*5/4 is only the starting
	 * capacity.
	 */
	public static final String staticEncode(byte bytes[])
	{
		int len = bytes.length;
		int i, c;
		
		StringBuffer sb = new StringBuffer(len*5/4);
		
		for (i = 0; i < len; i++)
		{
			c = bytes[i] & 0xFF;
			
			// The kept ranges are 32 (space), 48-57 (digits), 65-90 (upper case) and 97-122 (lower
			// case).
			if (c < 32 || (c > 32 && c < 48) || (c > 57 && c < 65) || (c > 90 && c < 97) || c > 122)
			{
				sb.append('\\');
				sb.append((char) encodeDigit((c / 100) % 10));
				sb.append((char) encodeDigit((c / 10) % 10));
				sb.append((char) encodeDigit(c % 10));
			}
			else
			{
				sb.append((char) c);
			}
		}
		
		return sb.toString();
	}

	/**
	 * Chars from 256 to 999 get three-digit escapes, which the byte[] decoders reject, because
	 * they return null above 255. Chars above 999 use the double-backslash form, which holds up to
	 * 65535. For example, 1000 becomes "\\01000".
	 */
	public static final String staticEncode(String s)
	{
		int len = s.length();
		int i;
		char c;
		
		StringBuffer sb = new StringBuffer(len*5/4);
		
		for (i = 0; i < len; i++)
		{
			c = s.charAt(i);
			
			// This must be tested before the range check, because a three-digit escape cannot hold
			// 1000 or more.
			if (c > 999)
			{
				sb.append('\\');
				sb.append('\\');
				sb.append((char) encodeDigit((c / 10000) % 10));
				sb.append((char) encodeDigit((c / 1000) % 10));
				sb.append((char) encodeDigit((c / 100) % 10));
				sb.append((char) encodeDigit((c / 10) % 10));
				sb.append((char) encodeDigit(c % 10));
			}
			else if (c < 32 || (c > 32 && c < 48) || (c > 57 && c < 65) || (c > 90 && c < 97) || c > 122)
			{
				sb.append('\\');
				sb.append((char) encodeDigit((c / 100) % 10));
				sb.append((char) encodeDigit((c / 10) % 10));
				sb.append((char) encodeDigit(c % 10));
			}
			else
			{
				sb.append((char) c);
			}
		}
		
		return sb.toString();
	}

	@Override
	public final byte[] encodeToBytes(byte bytes[])
	{
		return staticEncodeToBytes(bytes);
	}

	@Override
	public byte[] encodeToBytes(String s)
	{
		return staticEncodeToBytes(s);
	}
	
	public static final byte[] staticEncodeToBytes(byte bytes[])
	{
		int len = bytes.length;
		int i, c;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream(len*5/4);
		
		for (i = 0; i < len; i++)
		{
			c = bytes[i] & 0xFF;
			
			if (c < 32 || (c > 32 && c < 48) || (c > 57 && c < 65) || (c > 90 && c < 97) || c > 122)
			{
				bos.write('\\');
				bos.write(encodeDigit((c / 100) % 10));
				bos.write(encodeDigit((c / 10) % 10));
				bos.write(encodeDigit(c % 10));
			}
			else
			{
				// write(int) keeps the low 8 bits, and c is already 0-255 here.
				bos.write(c);
			}
		}
		
		return bos.toByteArray();
	}
	
	/**
	 * This produces the same ASCII sequence as staticEncode(String), written as single bytes.
	 */
	public static final byte[] staticEncodeToBytes(String s)
	{
		int len = s.length();
		int i;
		char c;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream(len*5/4);
		
		for (i = 0; i < len; i++)
		{
			c = s.charAt(i);
			
			if (c > 999)
			{
				bos.write('\\');
				bos.write('\\');
				bos.write(encodeDigit((c / 10000) % 10));
				bos.write(encodeDigit((c / 1000) % 10));
				bos.write(encodeDigit((c / 100) % 10));
				bos.write(encodeDigit((c / 10) % 10));
				bos.write(encodeDigit(c % 10));
			}
			else if (c < 32 || (c > 32 && c < 48) || (c > 57 && c < 65) || (c > 90 && c < 97) || c > 122)
			{
				bos.write('\\');
				bos.write(encodeDigit((c / 100) % 10));
				bos.write(encodeDigit((c / 10) % 10));
				bos.write(encodeDigit(c % 10));
			}
			else
			{
				bos.write(c);
			}
		}
		
		return bos.toByteArray();
	}
	
	/**********************************************************************
	 * Encode a base-10 digit.
	 **********************************************************************/
	private final static int encodeDigit(int n)
	{
		switch (n)
		{
		case 0: return '0';
		case 1: return '1';
		case 2: return '2';
		case 3: return '3';
		case 4: return '4';
		case 5: return '5';
		case 6: return '6';
		case 7: return '7';
		case 8: return '8';
		case 9: return '9';
		}
		
		// Should never be here.
		return '?';
	}

	/**********************************************************************
	 * Decode an encoded digit back to base 10. Returns -1 if an unexpected
	 * value is encountered. 
	 **********************************************************************/
	private final static int decodeDigit(int c)
	{
		switch (c)
		{
		case '0': return 0;
		case '1': return 1;
		case '2': return 2;
		case '3': return 3;
		case '4': return 4;
		case '5': return 5;
		case '6': return 6;
		case '7': return 7;
		case '8': return 8;
		case '9': return 9;
		}
		
		// Should never get here if used with properly encoded
		// strings, but if so the code is a bad character anyway...
		return -1;
	}
	
	@Override
	public final byte[] decode(byte[] bytes)
	{
		return staticDecode(bytes);
	}

	@Override
	public final byte[] decode(String str)
	{
		return staticDecode(str);
	}
	
	/**
	 * Returns null if any valid escape decodes above 255, since that cannot fit in a byte; "\300"
	 * gives null. Malformed escapes are copied, not rejected.
	 */
	public static final byte[] staticDecode(byte bytes[])
	{
		int len = bytes.length;
		int i, c; // index, next char
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream(len);
		
		for (i = 0; i < len; i++)
		{
			c = bytes[i] & 0xFF;
			
			if (c == '\\')
			{
				if (i+3 >= len)
				{
					bos.write(c);
				}
				else
				{
					int c2 = bytes[i+1] & 0xFF;
					int c3 = bytes[i+2] & 0xFF;
					int c4 = bytes[i+3] & 0xFF;

					// If we see two backslashes then it's a five digit decimal
					// number else it's a three digit decimal number. Seven steps
					// in total.
					if (c2 != '\\')
					{
						c2 = decodeDigit(c2);
						c3 = decodeDigit(c3);
						c4 = decodeDigit(c4);
						
						if (c2 >= 0 && c3 >= 0 && c4 >= 0)
						{
							c = c2 * 100 + c3 * 10 + c4;
							
							if (c > 255)
							{
								return null;
							}
							
							bos.write(c);
							i += 3;
						}
						else
						{
							bos.write(c);
						}
					}
					else
					{
						if (i+6 >= len)
						{
							bos.write(c);
						}
						else
						{
							int c5 = bytes[i+4] & 0xFF;
							int c6 = bytes[i+5] & 0xFF;
							int c7 = bytes[i+6] & 0xFF;
							
							c2 = decodeDigit(c3);
							c3 = decodeDigit(c4);
							c4 = decodeDigit(c5);
							c5 = decodeDigit(c6);
							c6 = decodeDigit(c7);
							
							if (c2 >= 0 && c3 >= 0 && c4 >= 0 && c5 >= 0 && c6 >= 0)
							{
								c = c2 * 10000 + c3 * 1000 + c4 * 100 + c5 * 10 + c6;
								
								if (c > 255)
								{
									return null;
								}
								
								bos.write(c);
								i += 6;
							}
							else
							{
								bos.write(c);

							}
						}
					}
				}
			}
			else
			{
				bos.write(c);
			}
		}
		
		return bos.toByteArray();
	}

	/**
	 * Unescaped chars go through write(int), which keeps only the low 8 bits, so a char of 256 is
	 * written as 0.
	 */
	public static final byte[] staticDecode(String s)
	{
		int len = s.length();
		int i, c; // index, next char
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream(len);
		
		for (i = 0; i < len; i++)
		{
			c = s.charAt(i);
			
			if (c == '\\')
			{
				if (i+3 >= len)
				{
					bos.write(c);
				}
				else
				{
					int c2 = s.charAt(i+1);
					int c3 = s.charAt(i+2);
					int c4 = s.charAt(i+3);

					// If we see two backslashes then it's a five digit decimal
					// number else it's a three digit decimal number. Seven steps
					// in total.
					if (c2 != '\\')
					{
						c2 = decodeDigit(c2);
						c3 = decodeDigit(c3);
						c4 = decodeDigit(c4);
						
						if (c2 >= 0 && c3 >= 0 && c4 >= 0)
						{
							c = c2 * 100 + c3 * 10 + c4;
							
							if (c > 255)
							{
								return null;
							}
							
							bos.write(c);
							i += 3;
						}
						else
						{
							bos.write(c);
						}
					}
					else
					{
						if (i+6 >= len)
						{
							bos.write(c);
						}
						else
						{
							int c5 = s.charAt(i+4);
							int c6 = s.charAt(i+5);
							int c7 = s.charAt(i+6);
							
							c2 = decodeDigit(c3);
							c3 = decodeDigit(c4);
							c4 = decodeDigit(c5);
							c5 = decodeDigit(c6);
							c6 = decodeDigit(c7);
							
							if (c2 >= 0 && c3 >= 0 && c4 >= 0 && c5 >= 0 && c6 >= 0)
							{
								c = c2 * 10000 + c3 * 1000 + c4 * 100 + c5 * 10 + c6;
								
								if (c > 255)
								{
									return null;
								}
								
								bos.write(c);
								i += 6;
							}
							else
							{
								bos.write(c);

							}
						}
					}
				}
			}
			else
			{
				bos.write(c);
			}
		}
		
		return bos.toByteArray();
	}
}
