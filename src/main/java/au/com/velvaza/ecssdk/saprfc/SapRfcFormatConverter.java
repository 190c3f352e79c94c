package au.com.velvaza.ecssdk.saprfc;

import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

/**
* A class to convert between structure field formats when dealing with RFC representations of data.
*/
public final class SapRfcFormatConverter
{
	/**
	* Converts a signed long to a little endian encoded integer value that can be placed directly in
	* a structure. Generates a byte array of the required size which has the actual bytes used to
	* represent the long on an RFC interface.
	*
	* @param value The value to convert.
	* @param size The number of bytes the returned encoded array will be.
	* @param signed Whether the format is signed or not.
	* @return the little endian encoded integer value as an array of byte.
	*/
	public static final byte[] longToIntegerByteArray(long value, int size, boolean signed)
	{
		// Byte 0 is the least significant. For example, 300 with size 2 unsigned gives {0x2C,
		// 0x01}. Bits above size*8, or size*8-1 when signed, are dropped without error.
		byte[] byteArray = new byte[size];
		int bitValue;
		int loop;
		int bit;
		boolean isNegative = (signed && (value < 0));
		long unsignedValue = (isNegative ? Math.abs(value + 1) : Math.abs(value));

		for (loop = 0; loop < size; loop++)
		{
			byteArray[loop] = (byte)0;

			bitValue = 1;
			for (bit = 0; bit < 8; bitValue *= 2, unsignedValue /= 2, bit++)
			{
				// if this is a signed operation and we are doing the top bit then ignore it
				if (signed && (loop == size - 1) && (bit == 7))
					continue;

				if (isNegative)
				{
					if ((unsignedValue % 2) == 0)
						byteArray[loop] |= bitValue;
				}
				else if ((unsignedValue % 2) != 0)
					byteArray[loop] |= bitValue;
			}
		}

		if (isNegative)
			byteArray[size - 1] |= (0x80);	// turn on the top bit

		return byteArray;
	}

	/**
	* Converts a signed long to big endian encoded, packed byte array where each byte contains two
	* decimal digits and the last half byte is the sign of the entire array ('C' positive, 'D' negative).
	* The data is aligned on the right side, which is standard for numeric fields.
	*
	* @param value The long representation of the value to pack.
	* @param formatLength The byte size of the packed byte array.
	*
	* @return An array of bytes representing the packed representation of the passed in value. This
	* array will be formatLength size.
	*/
	public static final byte[] longToPackedByteArray(long value, int formatLength)
	{
		// Digits and the sign letter are read in pairs, high nibble first. Character.digit in base
		// 16 turns 'C' into 12 and 'D' into 13, so -45 supplies the characters "45D".
		byte[] byteArray = new byte[formatLength];
		int loop;

		// start with a string of the value and its sign, left padded with zeros to two digits per byte
		String valueString = StringUtil.stringPad(
			Converter.longToString(Math.abs(value)) + ((value < 0) ? "D" : "C"),
			formatLength * 2, '0');

		for (loop = 0; loop < formatLength; loop++)
		{
			char topPart = valueString.charAt(loop * 2);
			char bottomPart = valueString.charAt((loop * 2) + 1);
			byteArray[loop] =
				(byte)((Character.digit(topPart, 16) << 4) | (Character.digit(bottomPart, 16)));
		}

		return byteArray;
	}

	/**
	* Converts a little endian encoded integer value to a long.
	*
	* @param byteArray The array of byte that is to be converted.
	* @param signed Whether the format is signed or not.
	* @return the long value converted to.
	*/
	public static final long integerByteArrayToLong(byte[] byteArray, boolean signed)
	{
		long value = 0;
		long bitValue;
		int loop;
		int bit;
		int size = byteArray.length;
		// An empty array throws ArrayIndexOutOfBoundsException here. The top bit of the last byte
		// is the sign only when signed is true.
		boolean isNegative = (signed && ((byteArray[size - 1] & 0x80) != 0));

		bitValue = 1;
		for (loop = 0; loop < size; loop++)
		{
			int bitBit = 1;	// have to restart the bits with each character member
			for (bit = 0; bit < 8; bitBit *= 2, bit++)
			{
				// if this is a signed operation and we are doing the top bit then ignore it
				if (signed && (loop == size - 1) && (bit == 7))
					continue;

				if (isNegative)
				{
					if ((bitBit & byteArray[loop]) == 0)
						value -= bitValue;
				}
				else if ((bitBit & byteArray[loop]) != 0)
					value += bitValue;
				// The weight advances only for counted bits, so the skipped sign bit gets no
				// weight. For example, {0x2C, 0x01} unsigned gives 300.
				bitValue *= 2;
			}
		}

		if (isNegative)
			value -= 1;

		return value;
	}

	/**
	* Converts a big endian encoded, packed byte array into a long. Each byte (except the last)
	* contains two decimal digits, and the last byte contains a digit and the sign.
	*
	* @param byteArray The array of byte that is to be converted.
	*
	* @return The long value of the passed in packed byte array.
	*/
	public static final long packedByteArrayToLong(byte[] byteArray)
	{
		long value = 0;
		long power = 1;
		// Starts as 12 ('C', positive), so an empty array returns 0. Only a sign nibble of 13
		// ('D') negates the result; any other value is read as positive.
		int sign = 12;
		for (int loop = byteArray.length; loop-- > 0; )
		{
			if (loop == byteArray.length - 1)
			{
				// The high nibble of the last byte is the units digit. For example, {0x12, 0x3C}:
				// 3, then 1*100 + 2*10, giving 123.
				value += (((byteArray[loop] >> 4) & 0x0F));
				sign = (byteArray[loop] & 0x0F);
				power = 10;
			}
			else
			{
				value +=
				(	(((byteArray[loop] >> 4) & 0x0F) * power * 10)
					+ ((byteArray[loop] & 0x0F) * power)
				);
				power *= 100;
			}
		}

		return ((sign == 13) ? -value : value);
	}
}
