/*
 * Decodes standard Base64 by trimming trailing '=' padding, then shifting each 6-bit digit into an
 * accumulator and emitting a byte whenever 8 or more bits are pending.
 */
package unnamed;

/**
 * Base64 (RFC 4648) 解码
 *
 */
public class Decoder {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static byte[] decode(byte[] data) throws Exception {
		int length = data.length;
		while (length > 0 && data[length - 1] == '=')
			length--;
		// Every 4 digits give 3 bytes; for example, 8 characters ending in "==" trim to 6 digits,
		// giving 6*3/4 = 4 bytes.
		byte[] out = new byte[length * 3 / 4];
		int bits = 0;
		int value = 0;
		int pos = 0;
		for (int i = 0; i < length; i++) {
			int digit = ALPHABET.indexOf(data[i]);
			if (digit < 0)
				throw new Exception("Bad Base64 data");
			// Only the low pending bits are read later, so older bits shifted off the top of the
			// int do no harm.
			value = (value << 6) | digit;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out[pos++] = (byte) (value >> bits);
			}
		}
		return out;
	}
}
