/*
 * Computes the MD5 digest of a byte array and returns it as 32 lowercase hex characters. digestHex
 * resets one shared instance and feeds the data through update, which buffers bytes and calls
 * transform on each full 64-byte block. It then feeds the padding and the bit length the same way
 * and encodes the state. _cinitclone builds the static tables and the instance, and clears or
 * _clears drops them. Values are held in longs, but only their low 32 bits are ever read.
 */
package game3;

/**
 * MD5 摘要计算
 */

public final class Md5Hasher {
	/**
	 * 用于将字节转换为16进制字符
	 */
	private static char[] hexDigits;
	/**
	 * 64字节 用于补位的字节数组
	 */
	private static byte[] padding;
	/**
	 * 4个状态值
	 */
	private long state[] = new long[4];
	/**
	 * 已处理的位数（低位、高位）
	 */
	private long count[] = new long[2];
	/**
	 * 待处理的64字节数据块
	 */
	private byte[] buffer = new byte[4 * 16];
	/**
	 * 16字节摘要结果
	 */
	private byte[] digest = new byte[16];

	/**
	 * 共享实例
	 */
	private static Md5Hasher instance;

	static {
		// Calls cinitclone after Static.regClass(50), so the tables and the shared instance exist
		// before any digestHex call.
		Static.regClass(50);
		cinitclone();
	}

	private Md5Hasher() {
	}

	/**
	 * Each round helper adds its mix of b, c and d, plus word x and constant t, to a. It rotates
	 * the low 32 bits left by s through int casts and then adds b; bits above 32 in the result are
	 * never read.
	 */
	private static long roundF(long a, long b, long c, long d, long x, long s, long t) {
		long sum;
		return ((int) (sum = a + ((b & c | ~b & d) + x + t)) << (int) s | (int) sum >>> (int) (32L - s)) + b;
	}

	private static long roundG(long a, long b, long c, long d, long x, long s, long t) {
		long sum;
		return ((int) (sum = a + ((b & d | c & ~d) + x + t)) << (int) s | (int) sum >>> (int) (32L - s)) + b;
	}

	private static long roundH(long a, long b, long c, long d, long x, long s, long t) {
		long sum;
		return ((int) (sum = a + ((b ^ c ^ d) + x + t)) << (int) s | (int) sum >>> (int) (32L - s)) + b;
	}

	private static long roundI(long a, long b, long c, long d, long x, long s, long t) {
		long sum;
		return ((int) (sum = a + ((c ^ (b | ~d)) + x + t)) << (int) s | (int) sum >>> (int) (32L - s)) + b;
	}

	/**
	 * Appends length bytes to the 64-byte buffer and transforms each completed block. With 10
	 * bytes already buffered and length 100, partLen is 54, so the buffer is filled and
	 * transformed; the loop stops because 117 is not below 100, and the last 46 bytes go to buffer
	 * offset 0.
	 */
	private void update(byte input[], int length) {
		int blockSize = 64;
		byte block[] = new byte[64];
		// Bytes already waiting in the buffer: the bit count divided by 8, taken modulo 64.
		int index = (int) (count[0] >>> 3) & 0x3f;
		// The bit count is advanced before any block is processed, and count[1] takes the carry
		// when the low word wraps.
		if ((count[0] += length << 3) < length << 3)
			count[1]++;
		count[1] += length >>> 29;
		int partLen = blockSize - index;
		if (length >= partLen) {
			copyBytes(buffer, input, index, 0, partLen);
			transform(buffer);
			// Further full blocks are transformed straight from input through the scratch array,
			// bypassing the buffer.
			for (; partLen + 63 < length; partLen += 64) {
				copyBytes(block, input, 0, partLen, 64);
				transform(block);
			}

			index = 0;
		} else {
			partLen = 0;
		}
		copyBytes(buffer, input, index, partLen, length - partLen);
	}

	private static void copyBytes(byte dest[], byte src[], int destPos, int srcPos, int length) {
		for (int i = 0; i < length; i++)
			dest[destPos + i] = src[srcPos + i];
	}

	private void transform(byte input[]) {
		long a = this.state[0];
		long b = this.state[1];
		long c = this.state[2];
		long d = this.state[3];
		long x[] = new long[16];
		byte block[] = input;
		int wordIndex = 0;
		long words[] = x;
		// 初始化输入原byte[]字节数组转换到words的过程
		// 64字节的转换 转换为16个long类型 从0 到 63 步长为4 累加
		// 每4个字节 转换为 1个long类型
		for (int i = 0; i < 64; i += 4) {
			// Words are assembled little-endian, and unsignedByte keeps negative bytes from
			// spreading sign bits into the word.
			words[wordIndex] = unsignedByte(block[i]) | unsignedByte(block[i + 1]) << 8 | unsignedByte(block[i + 2]) << 16
					| unsignedByte(block[i + 3]) << 24;
			wordIndex++;
		}

		// Four rounds of 16 steps; the word order, shift amounts and constants must stay exactly
		// as listed, or the digest changes.
		a = roundF(a, b, c, d, x[0], 7L, 3614090360L);
		d = roundF(d, a, b, c, x[1], 12L, 3905402710L);
		c = roundF(c, d, a, b, x[2], 17L, 606105819L);
		b = roundF(b, c, d, a, x[3], 22L, 3250441966L);
		a = roundF(a, b, c, d, x[4], 7L, 4118548399L);
		d = roundF(d, a, b, c, x[5], 12L, 1200080426L);
		c = roundF(c, d, a, b, x[6], 17L, 2821735955L);
		b = roundF(b, c, d, a, x[7], 22L, 4249261313L);
		a = roundF(a, b, c, d, x[8], 7L, 1770035416L);
		d = roundF(d, a, b, c, x[9], 12L, 2336552879L);
		c = roundF(c, d, a, b, x[10], 17L, 4294925233L);
		b = roundF(b, c, d, a, x[11], 22L, 2304563134L);
		a = roundF(a, b, c, d, x[12], 7L, 1804603682L);
		d = roundF(d, a, b, c, x[13], 12L, 4254626195L);
		c = roundF(c, d, a, b, x[14], 17L, 2792965006L);
		b = roundF(b, c, d, a, x[15], 22L, 1236535329L);
		a = roundG(a, b, c, d, x[1], 5L, 4129170786L);
		d = roundG(d, a, b, c, x[6], 9L, 3225465664L);
		c = roundG(c, d, a, b, x[11], 14L, 643717713L);
		b = roundG(b, c, d, a, x[0], 20L, 3921069994L);
		a = roundG(a, b, c, d, x[5], 5L, 3593408605L);
		d = roundG(d, a, b, c, x[10], 9L, 38016083L);
		c = roundG(c, d, a, b, x[15], 14L, 3634488961L);
		b = roundG(b, c, d, a, x[4], 20L, 3889429448L);
		a = roundG(a, b, c, d, x[9], 5L, 568446438L);
		d = roundG(d, a, b, c, x[14], 9L, 3275163606L);
		c = roundG(c, d, a, b, x[3], 14L, 4107603335L);
		b = roundG(b, c, d, a, x[8], 20L, 1163531501L);
		a = roundG(a, b, c, d, x[13], 5L, 2850285829L);
		d = roundG(d, a, b, c, x[2], 9L, 4243563512L);
		c = roundG(c, d, a, b, x[7], 14L, 1735328473L);
		b = roundG(b, c, d, a, x[12], 20L, 2368359562L);
		a = roundH(a, b, c, d, x[5], 4L, 4294588738L);
		d = roundH(d, a, b, c, x[8], 11L, 2272392833L);
		c = roundH(c, d, a, b, x[11], 16L, 1839030562L);
		b = roundH(b, c, d, a, x[14], 23L, 4259657740L);
		a = roundH(a, b, c, d, x[1], 4L, 2763975236L);
		d = roundH(d, a, b, c, x[4], 11L, 1272893353L);
		c = roundH(c, d, a, b, x[7], 16L, 4139469664L);
		b = roundH(b, c, d, a, x[10], 23L, 3200236656L);
		a = roundH(a, b, c, d, x[13], 4L, 681279174L);
		d = roundH(d, a, b, c, x[0], 11L, 3936430074L);
		c = roundH(c, d, a, b, x[3], 16L, 3572445317L);
		b = roundH(b, c, d, a, x[6], 23L, 76029189L);
		a = roundH(a, b, c, d, x[9], 4L, 3654602809L);
		d = roundH(d, a, b, c, x[12], 11L, 3873151461L);
		c = roundH(c, d, a, b, x[15], 16L, 530742520L);
		b = roundH(b, c, d, a, x[2], 23L, 3299628645L);
		a = roundI(a, b, c, d, x[0], 6L, 4096336452L);
		d = roundI(d, a, b, c, x[7], 10L, 1126891415L);
		c = roundI(c, d, a, b, x[14], 15L, 2878612391L);
		b = roundI(b, c, d, a, x[5], 21L, 4237533241L);
		a = roundI(a, b, c, d, x[12], 6L, 1700485571L);
		d = roundI(d, a, b, c, x[3], 10L, 2399980690L);
		c = roundI(c, d, a, b, x[10], 15L, 4293915773L);
		b = roundI(b, c, d, a, x[1], 21L, 2240044497L);
		a = roundI(a, b, c, d, x[8], 6L, 1873313359L);
		d = roundI(d, a, b, c, x[15], 10L, 4264355552L);
		c = roundI(c, d, a, b, x[6], 15L, 2734768916L);
		b = roundI(b, c, d, a, x[13], 21L, 1309151649L);
		a = roundI(a, b, c, d, x[4], 6L, 4149444226L);
		d = roundI(d, a, b, c, x[11], 10L, 3174756917L);
		c = roundI(c, d, a, b, x[2], 15L, 718787259L);
		b = roundI(b, c, d, a, x[9], 21L, 3951481745L);
		// The block's result is added into the running state, which carries over to the next
		// block.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	/**
	 * Writes len/4 words as little-endian bytes, low byte first; len must be a multiple of 4 and
	 * at most four times input.length.
	 */
	private static void encode(byte output[], long input[], int len) {
		byte out[] = output;
		int wordIndex = 0;
		for (int i = 0; i < len; i += 4) {
			out[i] = (byte) (int) (input[wordIndex] & 255L);
			out[i + 1] = (byte) (int) (input[wordIndex] >>> 8 & 255L);
			out[i + 2] = (byte) (int) (input[wordIndex] >>> 16 & 255L);
			out[i + 3] = (byte) (int) (input[wordIndex] >>> 24 & 255L);
			wordIndex++;
		}

	}

	private static long unsignedByte(byte value) {
		return value < 0 ? value & 255 : value;
	}

	/**
	 * Each call resets and reuses the one shared instance, so calls must not overlap, and the
	 * class must not be cleared.
	 */
	public static String digestHex(byte data[]) {
		Md5Hasher hasher = instance;
		byte input[] = data;
		int lowWord = 0;
		byte bits[];
		int used;
		int padLen;
		hasher.count[0] = 0L;
		hasher.count[1] = 0L;
		hasher.state[0] = 0x67452301L;
		hasher.state[1] = 0xefcdab89L;
		hasher.state[2] = 0x98badcfeL;
		hasher.state[3] = 0x10325476L;
		hasher.update(input, input.length);
		bits = new byte[8];
		// The length bytes are captured before padding, because feeding the padding advances
		// count.
		Md5Hasher.encode(bits, hasher.count, 8);
		used = (int) (hasher.count[lowWord] >>> 3) & 0x3f;
		// Pads so that the data plus padding is 56 modulo 64, leaving room for the 8 length bytes.
		// With 10 bytes, padLen is 46 (10+46+8=64); with 60 bytes, padLen is 60 (60+60+8=128).
		padLen = used >= 56 ? 120 - used : 56 - used;
		hasher.update(padding, padLen);
		hasher.update(bits, 8);
		Md5Hasher.encode(hasher.digest, hasher.state, 16);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < 16; i++) {
			// The byte is sign-extended to int, but the shift and mask still yield its high
			// nibble.
			buffer.append(hexDigits[hasher.digest[i] >>> 4 & 0xf]);
			buffer.append(hexDigits[hasher.digest[i] & 0xf]);
		}

		return buffer.toString();
	}

	/**
	 * Once the fields are cleared, digestHex fails until _cinitclone runs again.
	 */
	public static void _clears() {
		hexDigits = null;
		padding = null;
		instance = null;
	}

	public static void clears() {
		hexDigits = null;
		padding = null;
		instance = null;
	}

	public static void _cinitclone() {
		// The digits are lowercase, so the digest string is lowercase hex.
		hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		byte paddingBytes[] = new byte[64];
		// Padding begins with 0x80, a single set top bit, and the rest of the bytes are zero.
		paddingBytes[0] = -128;
		padding = paddingBytes;
		instance = new Md5Hasher();
	}

	public static void cinitclone() {
		NHQuyet.regClass(11);
		_cinitclone();
	}

}
