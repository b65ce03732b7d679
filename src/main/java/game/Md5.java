/*
 * Computes the MD5 digest of a byte array and returns it as 32 lowercase hex characters. One
 * statically created instance holds the chaining state, the message bit count and a 64-byte
 * partial-block buffer. md5Hex resets these and feeds the data through update, which collects
 * bytes and hands each full 64-byte block to transform. It then sends the padding and the encoded
 * length through update the same way. transform runs four 16-step rounds built from ff, gg, hh and
 * ii, and encodeLongs writes the final state out little-endian. Initialization must run before
 * md5Hex; the clear methods null everything md5Hex relies on.
 */
package game;

public final class Md5 {
	private static char[] hexChars;
	private static byte[] padding;
	/**
	 * Four chaining words; only the low 32 bits of each long matter, since every rotate casts to
	 * int and every output byte is masked.
	 */
	private long[] state;
	/**
	 * Message length in bits, as a low word and a high word.
	 */
	private long[] count;
	/**
	 * Bytes of the current incomplete block, kept between update calls.
	 */
	private byte[] buffer;
	private byte[] digest;
	private static Md5 instance;

	static {
		Static.regClass(50);
		cinitclone();
	}

	public static void _cinitclone() {
		hexChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		final byte[] padBytes = new byte[64];
		// The first padding byte has only its top bit set and the rest stay zero, the standard MD5
		// pad; padLength never exceeds 64, so this array is always long enough.
		padBytes[0] = Byte.MIN_VALUE;
		padding = padBytes;
		instance = new Md5();
	}

	public static void cinitclone() {
		NHQuyet.regClass(11);
		_cinitclone();
	}

	private Md5() {
		this.state = new long[4];
		this.count = new long[2];
		this.buffer = new byte[64];
		this.digest = new byte[16];
	}

	/**
	 * Adds the round function, message word and constant to acc, rotates the low 32 bits left by
	 * shift, then adds b. The int casts discard higher bits, so wraparound is modulo 2^32.
	 */
	private static long ff(long acc, final long b, final long c, final long d,
			final long word, final long shift, final long constant) {
		return ((int) (acc += (b & c | ~b & d) + word + constant) << (int) shift | (int) acc >>> (int) (32L - shift))
				+ b;
	}

	private static long gg(long acc, final long b, final long c, final long d,
			final long word, final long shift, final long constant) {
		return ((int) (acc += (b & d | c & ~d) + word + constant) << (int) shift | (int) acc >>> (int) (32L - shift))
				+ b;
	}

	private static long hh(long acc, final long b, final long c, final long d,
			final long word, final long shift, final long constant) {
		return ((int) (acc += (b ^ c ^ d) + word + constant) << (int) shift | (int) acc >>> (int) (32L - shift))
				+ b;
	}

	private static long ii(long acc, final long b, final long c, final long d,
			final long word, final long shift, final long constant) {
		return ((int) (acc += (c ^ (b | ~d)) + word + constant) << (int) shift | (int) acc >>> (int) (32L - shift))
				+ b;
	}

	/**
	 * Appends length bytes to the running message. index is the number of bytes already buffered.
	 * Example: with index 60 and length 70, partLength is 4. Those 4 bytes complete and transform
	 * the buffer, input[4..67] is transformed straight from input, and the last 2 bytes go to
	 * buffer[0..1].
	 */
	private void update(final byte[] input, final int length) {
		final byte[] block = new byte[64];
		int index = (int) (this.count[0] >>> 3) & 0x3F;
		// Adds the new bit count and carries into the high word when the sum comes out smaller
		// than the addend.
		if ((this.count[0] += length << 3) < (length << 3)) {
			final long[] count = this.count;
			final int highWord = 1;
			++count[highWord];
		}
		final long[] count2 = this.count;
		final int highWord2 = 1;
		// Bits of length that lie beyond the 32 bits shifted into the low word go to the high
		// word.
		count2[highWord2] += length >>> 29;
		final int partLength = 64 - index;
		int offset = 0;
		if (length >= partLength) {
			copyBytes(this.buffer, input, index, 0, partLength);
			this.transform(this.buffer);
			for (offset = partLength; offset + 63 < length; offset += 64) {
				copyBytes(block, input, 0, offset, 64);
				this.transform(block);
			}
			index = 0;
		}
		copyBytes(this.buffer, input, index, offset, length - offset);
	}

	/**
	 * Plain element-by-element copy; the caller guarantees both ranges are in bounds.
	 */
	private static void copyBytes(final byte[] dest, final byte[] src,
			final int destPos, final int srcPos, final int count) {
		for (int i = 0; i < count; ++i) {
			dest[destPos + i] = src[srcPos + i];
		}
	}

	private void transform(final byte[] block) {
		final long s0 = this.state[0];
		final long s1 = this.state[1];
		final long s2 = this.state[2];
		final long s3 = this.state[3];
		final long[] words = new long[16];
		// Packs each 4 bytes little-endian into one word, so block[0] ends up in the lowest byte
		// of words[0].
		for (int i = 0, wordIndex = 0; i < 64; i += 4, ++wordIndex) {
			words[wordIndex] = (toUnsigned(block[i]))
					| (toUnsigned(block[i + 1])) << 8
					| (toUnsigned(block[i + 2])) << 16
					| (toUnsigned(block[i + 3])) << 24;
		}
		// Each step's result becomes the new b for the next step, and the old a, b and c move into
		// d, c and b. That is why the arguments shift one place on every line.
		final long ff = ff(s0, s1, s2, s3, words[0], 7L, 3614090360L);
		final long ff2 = ff(s3, ff, s1, s2, words[1], 12L, 3905402710L);
		final long ff3 = ff(s2, ff2, ff, s1, words[2], 17L, 606105819L);
		final long ff4 = ff(s1, ff3, ff2, ff, words[3], 22L, 3250441966L);
		final long ff5 = ff(ff, ff4, ff3, ff2, words[4], 7L, 4118548399L);
		final long ff6 = ff(ff2, ff5, ff4, ff3, words[5], 12L, 1200080426L);
		final long ff7 = ff(ff3, ff6, ff5, ff4, words[6], 17L, 2821735955L);
		final long ff8 = ff(ff4, ff7, ff6, ff5, words[7], 22L, 4249261313L);
		final long ff9 = ff(ff5, ff8, ff7, ff6, words[8], 7L, 1770035416L);
		final long ff10 = ff(ff6, ff9, ff8, ff7, words[9], 12L, 2336552879L);
		final long ff11 = ff(ff7, ff10, ff9, ff8, words[10], 17L, 4294925233L);
		final long ff12 = ff(ff8, ff11, ff10, ff9, words[11], 22L, 2304563134L);
		final long ff13 = ff(ff9, ff12, ff11, ff10, words[12], 7L, 1804603682L);
		final long ff14 = ff(ff10, ff13, ff12, ff11, words[13], 12L, 4254626195L);
		final long ff15 = ff(ff11, ff14, ff13, ff12, words[14], 17L, 2792965006L);
		final long ff16 = ff(ff12, ff15, ff14, ff13, words[15], 22L, 1236535329L);
		final long gg = gg(ff13, ff16, ff15, ff14, words[1], 5L, 4129170786L);
		final long gg2 = gg(ff14, gg, ff16, ff15, words[6], 9L, 3225465664L);
		final long gg3 = gg(ff15, gg2, gg, ff16, words[11], 14L, 643717713L);
		final long gg4 = gg(ff16, gg3, gg2, gg, words[0], 20L, 3921069994L);
		final long gg5 = gg(gg, gg4, gg3, gg2, words[5], 5L, 3593408605L);
		final long gg6 = gg(gg2, gg5, gg4, gg3, words[10], 9L, 38016083L);
		final long gg7 = gg(gg3, gg6, gg5, gg4, words[15], 14L, 3634488961L);
		final long gg8 = gg(gg4, gg7, gg6, gg5, words[4], 20L, 3889429448L);
		final long gg9 = gg(gg5, gg8, gg7, gg6, words[9], 5L, 568446438L);
		final long gg10 = gg(gg6, gg9, gg8, gg7, words[14], 9L, 3275163606L);
		final long gg11 = gg(gg7, gg10, gg9, gg8, words[3], 14L, 4107603335L);
		final long gg12 = gg(gg8, gg11, gg10, gg9, words[8], 20L, 1163531501L);
		final long gg13 = gg(gg9, gg12, gg11, gg10, words[13], 5L, 2850285829L);
		final long gg14 = gg(gg10, gg13, gg12, gg11, words[2], 9L, 4243563512L);
		final long gg15 = gg(gg11, gg14, gg13, gg12, words[7], 14L, 1735328473L);
		final long gg16 = gg(gg12, gg15, gg14, gg13, words[12], 20L, 2368359562L);
		final long hh = hh(gg13, gg16, gg15, gg14, words[5], 4L, 4294588738L);
		final long hh2 = hh(gg14, hh, gg16, gg15, words[8], 11L, 2272392833L);
		final long hh3 = hh(gg15, hh2, hh, gg16, words[11], 16L, 1839030562L);
		final long hh4 = hh(gg16, hh3, hh2, hh, words[14], 23L, 4259657740L);
		final long hh5 = hh(hh, hh4, hh3, hh2, words[1], 4L, 2763975236L);
		final long hh6 = hh(hh2, hh5, hh4, hh3, words[4], 11L, 1272893353L);
		final long hh7 = hh(hh3, hh6, hh5, hh4, words[7], 16L, 4139469664L);
		final long hh8 = hh(hh4, hh7, hh6, hh5, words[10], 23L, 3200236656L);
		final long hh9 = hh(hh5, hh8, hh7, hh6, words[13], 4L, 681279174L);
		final long hh10 = hh(hh6, hh9, hh8, hh7, words[0], 11L, 3936430074L);
		final long hh11 = hh(hh7, hh10, hh9, hh8, words[3], 16L, 3572445317L);
		final long hh12 = hh(hh8, hh11, hh10, hh9, words[6], 23L, 76029189L);
		final long hh13 = hh(hh9, hh12, hh11, hh10, words[9], 4L, 3654602809L);
		final long hh14 = hh(hh10, hh13, hh12, hh11, words[12], 11L, 3873151461L);
		final long hh15 = hh(hh11, hh14, hh13, hh12, words[15], 16L, 530742520L);
		final long hh16 = hh(hh12, hh15, hh14, hh13, words[2], 23L, 3299628645L);
		final long ii = ii(hh13, hh16, hh15, hh14, words[0], 6L, 4096336452L);
		final long ii2 = ii(hh14, ii, hh16, hh15, words[7], 10L, 1126891415L);
		final long ii3 = ii(hh15, ii2, ii, hh16, words[14], 15L, 2878612391L);
		final long ii4 = ii(hh16, ii3, ii2, ii, words[5], 21L, 4237533241L);
		final long ii5 = ii(ii, ii4, ii3, ii2, words[12], 6L, 1700485571L);
		final long ii6 = ii(ii2, ii5, ii4, ii3, words[3], 10L, 2399980690L);
		final long ii7 = ii(ii3, ii6, ii5, ii4, words[10], 15L, 4293915773L);
		final long ii8 = ii(ii4, ii7, ii6, ii5, words[1], 21L, 2240044497L);
		final long ii9 = ii(ii5, ii8, ii7, ii6, words[8], 6L, 1873313359L);
		final long ii10 = ii(ii6, ii9, ii8, ii7, words[15], 10L, 4264355552L);
		final long ii11 = ii(ii7, ii10, ii9, ii8, words[6], 15L, 2734768916L);
		final long ii12 = ii(ii8, ii11, ii10, ii9, words[13], 21L, 1309151649L);
		final long ii13 = ii(ii9, ii12, ii11, ii10, words[4], 6L, 4149444226L);
		final long ii14 = ii(ii10, ii13, ii12, ii11, words[11], 10L, 3174756917L);
		final long ii15 = ii(ii11, ii14, ii13, ii12, words[2], 15L, 718787259L);
		final long ii16 = ii(ii12, ii15, ii14, ii13, words[9], 21L, 3951481745L);
		// After the 64th step the rotation leaves a, b, c and d in ii13, ii16, ii15 and ii14. They
		// are added into the state that the next block starts from.
		this.state[0] += ii13;
		this.state[1] += ii16;
		this.state[2] += ii15;
		this.state[3] += ii14;
	}

	/**
	 * Writes the low 32 bits of each long as 4 little-endian bytes. length must be a multiple of
	 * 4, and input needs at least length/4 entries.
	 */
	private static void encodeLongs(final byte[] output, final long[] input,
			final int length) {
		int outIndex = 0;
		int wordIndex = 0;
		while (outIndex < length) {
			output[outIndex] = (byte) (input[wordIndex] & 0xFFL);
			output[outIndex + 1] = (byte) (input[wordIndex] >>> 8 & 0xFFL);
			output[outIndex + 2] = (byte) (input[wordIndex] >>> 16 & 0xFFL);
			output[outIndex + 3] = (byte) (input[wordIndex] >>> 24 & 0xFFL);
			outIndex += 4;
			++wordIndex;
		}
	}

	private static long toUnsigned(final byte value) {
		// Maps a signed byte to 0..255; for example -128 becomes 128.
		return value >= 0 ? value : value & 0xFF;
	}

	public static String md5Hex(final byte[] data) {
		final Md5 md5 = Md5.instance;
		// Resetting count and state on every call keeps nothing from an earlier hash in the shared
		// instance.
		md5.count[0] = 0L;
		md5.count[1] = 0L;
		md5.state[0] = 1732584193L;
		md5.state[1] = 4023233417L;
		md5.state[2] = 2562383102L;
		md5.state[3] = 271733878L;
		md5.update(data, data.length);
		final byte[] lengthBytes = new byte[8];
		// The length is encoded before padding is fed in, because update on the padding advances
		// count.
		encodeLongs(lengthBytes, md5.count, 8);
		final int index = (int) (md5.count[0] >>> 3) & 0x3F;
		// Pads so that the byte count is 56 mod 64, leaving room for the 8 length bytes. For a
		// 3-byte input, index 3 gives 53 pad bytes, making 56 plus 8, one block. Index 60 gives 60
		// pad bytes, making 120 plus 8, two blocks.
		final int padLength = (index >= 56) ? (120 - index) : (56 - index);
		md5.update(padding, padLength);
		md5.update(lengthBytes, 8);
		encodeLongs(md5.digest, md5.state, 16);
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 16; ++i) {
			// The byte is sign-extended to int but masked to a nibble; byte -91 (0xA5) yields 'a'
			// then '5'.
			sb.append(hexChars[md5.digest[i] >>> 4 & 0xF]);
			sb.append(hexChars[md5.digest[i] & 0xF]);
		}
		return sb.toString();
	}

	/**
	 * After this, md5Hex throws NullPointerException until _cinitclone runs again.
	 */
	public static void _clears() {
		hexChars = null;
		padding = null;
		instance = null;
	}

	/**
	 * Has the same effect as _clears.
	 */
	public static void clears() {
		hexChars = null;
		padding = null;
		instance = null;
	}
}
