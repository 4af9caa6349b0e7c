/*
 * Computes MD5 over the string's bytes and returns 32 lowercase hex digits. hexDigest resets the
 * state, feeds the input through update, then appends padding and the 64-bit bit count. update
 * buffers partial 64-byte blocks and calls transform for each full block. The running state lives
 * in instance fields, so one instance must not hash two strings at once; hash uses a fresh
 * instance for each call.
 */
package unnamed;

/**
 * 简单的MD5摘要实现
 * 对字符串计算16字节摘要，并以十六进制字符串形式返回
 *
 */
public final class Md5Hash {
	public final String hexDigest(String s) {
		reset(); // 初始化内部变量
		byte bytes[] = s.getBytes();
		update(bytes, bytes.length); // 输入内容进行计算处理
		byte lengthBytes[];
		// The bit count is captured before padding, because each update call increases count.
		encode(lengthBytes = new byte[8], count, 8); // 添加字符串长度进尾部
		int index = (int) (count[0] >>> 3) & 0x3f;
		// Pads the data to 56 bytes mod 64, leaving room for the 8 length bytes. For 3 bytes of
		// input, index 3 needs 53 bytes of padding, giving 64 in total; index 60 needs 60, giving
		// 128.
		int padLength = index < 56 ? 56 - index : 120 - index;
		update(PADDING, padLength);
		update(lengthBytes, 8);
		encode(digest, state, 16);
		result = "";
		for (int i = 0; i < 16; i++) {
			byte b = digest[i];
			// The byte is widened with its sign, but masking with 0xf keeps only the wanted
			// nibble. For b = -1, the result of b >>> 4 & 0xf is 15, which gives 'f'.
			result += new String(new char[] {
					HEX_DIGITS[b >>> 4 & 0xf],
					HEX_DIGITS[b & 0xf]
			});
		}

		return result;
	}

	public Md5Hash() {
		reset();
	}

	private void reset() {
		count[0] = 0L;
		count[1] = 0L;
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}

	/**
	 * The values travel as longs, but only their low 32 bits matter: the rotate runs on int casts,
	 * and encode masks each byte.
	 */
	private long ff(long a, long b, long c, long d, long x, long s,
			long ac) {
		a = a + ((b & c | ~b & d) + x + ac);
		return (long) ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
	}

	private long gg(long a, long b, long c, long d, long x, long s,
			long ac) {
		a = a + ((b & d | c & ~d) + x + ac);
		return (long) ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
	}

	private long hh(long a, long b, long c, long d, long x, long s,
			long ac) {
		a = a + ((b ^ c ^ d) + x + ac);
		return (long) ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
	}

	private long ii(long a, long b, long c, long d, long x, long s,
			long ac) {
		a = a + ((c ^ (b | ~d)) + x + ac);
		return (long) ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
	}

	// 输入内容进行计算处理
	private void update(byte input[], int length) {
		byte block[] = new byte[64];
		// index is the number of bytes already buffered, taken mod 64 from the bit count.
		int index = (int) (count[0] >>> 3) & 0x3f;
		// The bit count is 64 bits wide, split as low and high words with a carry on wrap.
		if ((count[0] += (long) (length << 3)) < (long) (length << 3))
			count[1]++;
		count[1] += length >>> 29;
		int inputPos = 64 - index;
		int bufferPos;
		// For example, with index 10 and length 100, 54 bytes fill the buffer and trigger
		// transform. No full block follows, so the last 46 bytes go to the start of the buffer.
		if (length >= inputPos) {
			copy(buffer, input, index, 0, inputPos);
			transform(buffer);
			for (; inputPos + 63 < length; inputPos += 64) {
				copy(block, input, 0, inputPos, 64);
				transform(block);
			}

			bufferPos = 0;
		} else {
			inputPos = 0;
			bufferPos = index;
		}
		copy(buffer, input, bufferPos, inputPos, length - inputPos);
	}

	private static void copy(byte dest[], byte src[], int destPos, int srcPos, int len) {
		for (int i = 0; i < len; i++)
			dest[destPos + i] = src[srcPos + i];

	}

	private void transform(byte block[]) {
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long x[] = new long[16];
		int k = 0;
		// 将64字节分组按小端序转为16个32位整数
		for (int j = 0; j < 64; j += 4) {
			x[k++] = toUnsigned(block[j + 0])
					| toUnsigned(block[j + 1]) << 8
					| toUnsigned(block[j + 2]) << 16
					| toUnsigned(block[j + 3]) << 24;
		}

		// 以下是四轮、每轮16步的计算
		a = ff(a, b, c, d, x[0], 7L, 0xd76aa478L);
		d = ff(d, a, b, c, x[1], 12L, 0xe8c7b756L);
		c = ff(c, d, a, b, x[2], 17L, 0x242070dbL);
		b = ff(b, c, d, a, x[3], 22L, 0xc1bdceeeL);
		a = ff(a, b, c, d, x[4], 7L, 0xf57c0fafL);
		d = ff(d, a, b, c, x[5], 12L, 0x4787c62aL);
		c = ff(c, d, a, b, x[6], 17L, 0xa8304613L);
		b = ff(b, c, d, a, x[7], 22L, 0xfd469501L);
		a = ff(a, b, c, d, x[8], 7L, 0x698098d8L);
		d = ff(d, a, b, c, x[9], 12L, 0x8b44f7afL);
		c = ff(c, d, a, b, x[10], 17L, 0xffff5bb1L);
		b = ff(b, c, d, a, x[11], 22L, 0x895cd7beL);
		a = ff(a, b, c, d, x[12], 7L, 0x6b901122L);
		d = ff(d, a, b, c, x[13], 12L, 0xfd987193L);
		c = ff(c, d, a, b, x[14], 17L, 0xa679438eL);
		b = ff(b, c, d, a, x[15], 22L, 0x49b40821L);
		a = gg(a, b, c, d, x[1], 5L, 0xf61e2562L);
		d = gg(d, a, b, c, x[6], 9L, 0xc040b340L);
		c = gg(c, d, a, b, x[11], 14L, 0x265e5a51L);
		b = gg(b, c, d, a, x[0], 20L, 0xe9b6c7aaL);
		a = gg(a, b, c, d, x[5], 5L, 0xd62f105dL);
		d = gg(d, a, b, c, x[10], 9L, 0x2441453L);
		c = gg(c, d, a, b, x[15], 14L, 0xd8a1e681L);
		b = gg(b, c, d, a, x[4], 20L, 0xe7d3fbc8L);
		a = gg(a, b, c, d, x[9], 5L, 0x21e1cde6L);
		d = gg(d, a, b, c, x[14], 9L, 0xc33707d6L);
		c = gg(c, d, a, b, x[3], 14L, 0xf4d50d87L);
		b = gg(b, c, d, a, x[8], 20L, 0x455a14edL);
		a = gg(a, b, c, d, x[13], 5L, 0xa9e3e905L);
		d = gg(d, a, b, c, x[2], 9L, 0xfcefa3f8L);
		c = gg(c, d, a, b, x[7], 14L, 0x676f02d9L);
		b = gg(b, c, d, a, x[12], 20L, 0x8d2a4c8aL);
		a = hh(a, b, c, d, x[5], 4L, 0xfffa3942L);
		d = hh(d, a, b, c, x[8], 11L, 0x8771f681L);
		c = hh(c, d, a, b, x[11], 16L, 0x6d9d6122L);
		b = hh(b, c, d, a, x[14], 23L, 0xfde5380cL);
		a = hh(a, b, c, d, x[1], 4L, 0xa4beea44L);
		d = hh(d, a, b, c, x[4], 11L, 0x4bdecfa9L);
		c = hh(c, d, a, b, x[7], 16L, 0xf6bb4b60L);
		b = hh(b, c, d, a, x[10], 23L, 0xbebfbc70L);
		a = hh(a, b, c, d, x[13], 4L, 0x289b7ec6L);
		d = hh(d, a, b, c, x[0], 11L, 0xeaa127faL);
		c = hh(c, d, a, b, x[3], 16L, 0xd4ef3085L);
		b = hh(b, c, d, a, x[6], 23L, 0x4881d05L);
		a = hh(a, b, c, d, x[9], 4L, 0xd9d4d039L);
		d = hh(d, a, b, c, x[12], 11L, 0xe6db99e5L);
		c = hh(c, d, a, b, x[15], 16L, 0x1fa27cf8L);
		b = hh(b, c, d, a, x[2], 23L, 0xc4ac5665L);
		a = ii(a, b, c, d, x[0], 6L, 0xf4292244L);
		d = ii(d, a, b, c, x[7], 10L, 0x432aff97L);
		c = ii(c, d, a, b, x[14], 15L, 0xab9423a7L);
		b = ii(b, c, d, a, x[5], 21L, 0xfc93a039L);
		a = ii(a, b, c, d, x[12], 6L, 0x655b59c3L);
		d = ii(d, a, b, c, x[3], 10L, 0x8f0ccc92L);
		c = ii(c, d, a, b, x[10], 15L, 0xffeff47dL);
		b = ii(b, c, d, a, x[1], 21L, 0x85845dd1L);
		a = ii(a, b, c, d, x[8], 6L, 0x6fa87e4fL);
		d = ii(d, a, b, c, x[15], 10L, 0xfe2ce6e0L);
		c = ii(c, d, a, b, x[6], 15L, 0xa3014314L);
		b = ii(b, c, d, a, x[13], 21L, 0x4e0811a1L);
		a = ii(a, b, c, d, x[4], 6L, 0xf7537e82L);
		d = ii(d, a, b, c, x[11], 10L, 0xbd3af235L);
		c = ii(c, d, a, b, x[2], 15L, 0x2ad7d2bbL);
		b = ii(b, c, d, a, x[9], 21L, 0xeb86d391L);
		// Adds this block's result to the chaining state.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	/**
	 * Writes len bytes from len/4 words, each word least significant byte first. For count, this
	 * puts the low word before the high word.
	 */
	private static void encode(byte output[], long input[], int len) {
		int j = 0;
		for (int k = 0; k < len; k += 4) {
			output[k] = (byte) (input[j] & 255L);
			output[k + 1] = (byte) (input[j] >>> 8 & 255L);
			output[k + 2] = (byte) (input[j] >>> 16 & 255L);
			output[k + 3] = (byte) (input[j] >>> 24 & 255L);
			j++;
		}

	}

	/**
	 * Gives the same value as b & 255 for every byte.
	 */
	private static long toUnsigned(byte b) {
		if (b >= 0)
			return b;
		else
			return b & 255L;
	}

	// 以下为基础数据
	private long state[] = new long[4];
	private long count[] = new long[2]; // 标记这段内容的长度
	private byte buffer[] = new byte[64]; // the input buffer
	private String result; // 暂存运算结果
	private byte digest[] = new byte[16]; // 运算结果转字节形式
	private static byte PADDING[]; // 内容填充，标记计算内容尾部
	private static char HEX_DIGITS[]; // 转显示字符串的处理

	public static String hash(String s) {
		return (new Md5Hash()).hexDigest(s);
	}

	static {
		HEX_DIGITS = (new char[] {
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
				'c', 'd', 'e', 'f'
		});
		PADDING = new byte[64];
		// The padding is one 0x80 byte followed by zeros.
		PADDING[0] = -128;
	}
}
