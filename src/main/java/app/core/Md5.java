/*
 * Computes an MD5 digest of a byte array and returns it as 32 lowercase hex characters. md5Hex
 * resets the one shared instance and feeds the data through update. update buffers bytes and hands
 * each full 64-byte block to transform; padding and the 8-byte bit count go through it the same
 * way, and the four state words are then written out little-endian. All arithmetic runs in longs,
 * but only the low 32 bits of each word reach the output through longsToBytes. Every call reuses
 * the same state, count and buffer arrays, so calls must not overlap. md5Hex works only between
 * cinitclone and clears.
 */
package app.core;

public final class Md5 {
	
	/**
	 * Lowercase digit table, indexed by a 4-bit nibble when the digest is formatted.
	 */
	private static char[] HEX_DIGITS;
	/**
	 * Source of padding bytes: the first byte is 0x80 (-128) and the rest are zero; md5Hex takes
	 * between 1 and 64 bytes of it.
	 */
	private static byte[] PADDING;
	/**
	 * Four running chaining words, each meaningful only in its low 32 bits; md5Hex resets them and
	 * transform adds to them.
	 */
	private long[] state;
	/**
	 * Message length in bits, low word first; update adds length*8 with a carry into count[1], and
	 * md5Hex serialises both words as the trailing 8 length bytes.
	 */
	private long[] count;
	/**
	 * Holds the bytes of an incomplete 64-byte block between update calls; count[0] tells how many
	 * are in it.
	 */
	private byte[] buffer;
	/**
	 * Output of the last md5Hex call: 16 bytes written from state.
	 */
	private byte[] digest;
	/**
	 * Single hasher used by every md5Hex call; _cinitclone creates it and clears drops it.
	 */
	private static Md5 instance;
	
	/**
	 * Private, so the only instance is the one _cinitclone creates; the arrays hold 4 state words,
	 * 2 count words, one 64-byte block and a 16-byte digest.
	 */
	private Md5() {
		state = new long[4];
		count = new long[2];
		buffer = new byte[64];
		digest = new byte[16];
	}
	
	// Each round step rotates the 32-bit sum left by "shift" and adds b.
	private static long roundF(final long a, final long b, final long c, final long d, final long x, final long shift, final long ac) {
		// Bit by bit, takes c where b is 1 and d where b is 0, then adds the message word x and
		// the step constant ac.
		final long sum = a + ((b & c | ~b & d) + x + ac);
		// The int casts make this a 32-bit rotation: with sum 0x80000001 and shift 7 the left part
		// keeps 0x80 and the right part gives 0x40, so the result is 0xC0; the int is
		// sign-extended when b is added, which leaves the low 32 bits correct.
		return ((int)sum << (int)shift | (int)sum >>> (int)(32L - shift)) + b;
	}
	
	private static long roundG(final long a, final long b, final long c, final long d, final long x, final long shift, final long ac) {
		// Like roundF, but takes b where d is 1 and c where d is 0.
		final long sum = a + ((b & d | c & ~d) + x + ac);
		return ((int)sum << (int)shift | (int)sum >>> (int)(32L - shift)) + b;
	}
	
	private static long roundH(final long a, final long b, final long c, final long d, final long x, final long shift, final long ac) {
		// Bitwise parity of b, c and d.
		final long sum = a + ((b ^ c ^ d) + x + ac);
		return ((int)sum << (int)shift | (int)sum >>> (int)(32L - shift)) + b;
	}
	
	private static long roundI(final long a, final long b, final long c, final long d, final long x, final long shift, final long ac) {
		// Mixes with c XOR (b OR NOT d); the NOT also sets the high 32 bits of the long, which the
		// int casts below discard.
		final long sum = a + ((c ^ (b | ~d)) + x + ac);
		return ((int)sum << (int)shift | (int)sum >>> (int)(32L - shift)) + b;
	}
	
	/**
	 * Appends length bytes of input to the running message. It tops up the buffered partial block,
	 * hashes it, hashes further whole blocks straight from input and keeps the tail for the next
	 * call. Example with 50 bytes buffered and length 100: 14 bytes complete the buffer, bytes 14
	 * to 77 form one more block, and the last 22 bytes are stored at buffer offset 0.
	 */
	private void update(final byte[] input, final int length) {
		final byte[] block = new byte[64];
		// Bytes already buffered: the bit count divided by 8, modulo 64.
		int index = (int)(this.count[0] >>> 3 & 0x3FL);
		// If the low word wrapped, the sum ends up smaller than what was added, so a carry goes
		// into count[1].
		if ((this.count[0] += length << 3) < length << 3) {
			++this.count[1];
		}
		// length >>> 29 is the part of length*8 that does not fit in 32 bits.
		this.count[1] += length >>> 29;
		final int partLength = 64 - index;
		int i = 0;
		if (length >= partLength) {
			copyBytes(this.buffer, input, index, 0, partLength);
			transform(this.buffer);
			// Each pass needs 64 full bytes from offset i; the loop stops when fewer remain.
			for (i = partLength; i + 63 < length; i += 64) {
				copyBytes(block, input, 0, i, 64);
				transform(block);
			}
			// Whatever is left starts a fresh block.
			index = 0;
		}
		// When the buffer was not filled, i is 0 and the whole input is appended after the bytes
		// already there.
		copyBytes(this.buffer, input, index, i, length - i);
	}
	
	/**
	 * Element-by-element copy; callers keep both ranges in bounds.
	 */
	private static void copyBytes(final byte[] dest, final byte[] src, final int destPos, final int srcPos, final int length) {
		for (int i = 0; i < length; ++i) {
			dest[destPos + i] = src[srcPos + i];
		}
	}
	
	/**
	 * Runs the 64 compression steps on one block and adds the results into state; block must hold
	 * at least 64 bytes.
	 */
	private void transform(final byte[] block) {
		final long a = this.state[0];
		final long b = this.state[1];
		final long c = this.state[2];
		final long d = this.state[3];
		final long[] words = new long[16];
		int j = 0;
		// Assembles 16 words little-endian: bytes 01 02 03 04 give 0x04030201.
		for (int i = 0; i < 64; i += 4, ++j) {
			words[j] = (toUnsigned(block[i]) | toUnsigned(block[i + 1]) << 8 | toUnsigned(block[i + 2]) << 16 | toUnsigned(block[i + 3]) << 24);
		}
		// Four groups of 16 steps use roundF, roundG, roundH and roundI in turn. Each output is
		// the b input of the next step, c and d for the two after, and the a input four steps
		// later.
		final long roundF = roundF(a, b, c, d, words[0], 7L, 3614090360L);
		final long roundF2 = roundF(d, roundF, b, c, words[1], 12L, 3905402710L);
		final long roundF3 = roundF(c, roundF2, roundF, b, words[2], 17L, 606105819L);
		final long roundF4 = roundF(b, roundF3, roundF2, roundF, words[3], 22L, 3250441966L);
		final long roundF5 = roundF(roundF, roundF4, roundF3, roundF2, words[4], 7L, 4118548399L);
		final long roundF6 = roundF(roundF2, roundF5, roundF4, roundF3, words[5], 12L, 1200080426L);
		final long roundF7 = roundF(roundF3, roundF6, roundF5, roundF4, words[6], 17L, 2821735955L);
		final long roundF8 = roundF(roundF4, roundF7, roundF6, roundF5, words[7], 22L, 4249261313L);
		final long roundF9 = roundF(roundF5, roundF8, roundF7, roundF6, words[8], 7L, 1770035416L);
		final long roundF10 = roundF(roundF6, roundF9, roundF8, roundF7, words[9], 12L, 2336552879L);
		final long roundF11 = roundF(roundF7, roundF10, roundF9, roundF8, words[10], 17L, 4294925233L);
		final long roundF12 = roundF(roundF8, roundF11, roundF10, roundF9, words[11], 22L, 2304563134L);
		final long roundF13 = roundF(roundF9, roundF12, roundF11, roundF10, words[12], 7L, 1804603682L);
		final long roundF14 = roundF(roundF10, roundF13, roundF12, roundF11, words[13], 12L, 4254626195L);
		final long roundF15 = roundF(roundF11, roundF14, roundF13, roundF12, words[14], 17L, 2792965006L);
		final long roundF16 = roundF(roundF12, roundF15, roundF14, roundF13, words[15], 22L, 1236535329L);
		final long roundG = roundG(roundF13, roundF16, roundF15, roundF14, words[1], 5L, 4129170786L);
		final long roundG2 = roundG(roundF14, roundG, roundF16, roundF15, words[6], 9L, 3225465664L);
		final long roundG3 = roundG(roundF15, roundG2, roundG, roundF16, words[11], 14L, 643717713L);
		final long roundG4 = roundG(roundF16, roundG3, roundG2, roundG, words[0], 20L, 3921069994L);
		final long roundG5 = roundG(roundG, roundG4, roundG3, roundG2, words[5], 5L, 3593408605L);
		final long roundG6 = roundG(roundG2, roundG5, roundG4, roundG3, words[10], 9L, 38016083L);
		final long roundG7 = roundG(roundG3, roundG6, roundG5, roundG4, words[15], 14L, 3634488961L);
		final long roundG8 = roundG(roundG4, roundG7, roundG6, roundG5, words[4], 20L, 3889429448L);
		final long roundG9 = roundG(roundG5, roundG8, roundG7, roundG6, words[9], 5L, 568446438L);
		final long roundG10 = roundG(roundG6, roundG9, roundG8, roundG7, words[14], 9L, 3275163606L);
		final long roundG11 = roundG(roundG7, roundG10, roundG9, roundG8, words[3], 14L, 4107603335L);
		final long roundG12 = roundG(roundG8, roundG11, roundG10, roundG9, words[8], 20L, 1163531501L);
		final long roundG13 = roundG(roundG9, roundG12, roundG11, roundG10, words[13], 5L, 2850285829L);
		final long roundG14 = roundG(roundG10, roundG13, roundG12, roundG11, words[2], 9L, 4243563512L);
		final long roundG15 = roundG(roundG11, roundG14, roundG13, roundG12, words[7], 14L, 1735328473L);
		final long roundG16 = roundG(roundG12, roundG15, roundG14, roundG13, words[12], 20L, 2368359562L);
		final long roundH = roundH(roundG13, roundG16, roundG15, roundG14, words[5], 4L, 4294588738L);
		final long roundH2 = roundH(roundG14, roundH, roundG16, roundG15, words[8], 11L, 2272392833L);
		final long roundH3 = roundH(roundG15, roundH2, roundH, roundG16, words[11], 16L, 1839030562L);
		final long roundH4 = roundH(roundG16, roundH3, roundH2, roundH, words[14], 23L, 4259657740L);
		final long roundH5 = roundH(roundH, roundH4, roundH3, roundH2, words[1], 4L, 2763975236L);
		final long roundH6 = roundH(roundH2, roundH5, roundH4, roundH3, words[4], 11L, 1272893353L);
		final long roundH7 = roundH(roundH3, roundH6, roundH5, roundH4, words[7], 16L, 4139469664L);
		final long roundH8 = roundH(roundH4, roundH7, roundH6, roundH5, words[10], 23L, 3200236656L);
		final long roundH9 = roundH(roundH5, roundH8, roundH7, roundH6, words[13], 4L, 681279174L);
		final long roundH10 = roundH(roundH6, roundH9, roundH8, roundH7, words[0], 11L, 3936430074L);
		final long roundH11 = roundH(roundH7, roundH10, roundH9, roundH8, words[3], 16L, 3572445317L);
		final long roundH12 = roundH(roundH8, roundH11, roundH10, roundH9, words[6], 23L, 76029189L);
		final long roundH13 = roundH(roundH9, roundH12, roundH11, roundH10, words[9], 4L, 3654602809L);
		final long roundH14 = roundH(roundH10, roundH13, roundH12, roundH11, words[12], 11L, 3873151461L);
		final long roundH15 = roundH(roundH11, roundH14, roundH13, roundH12, words[15], 16L, 530742520L);
		final long roundH16 = roundH(roundH12, roundH15, roundH14, roundH13, words[2], 23L, 3299628645L);
		final long roundI = roundI(roundH13, roundH16, roundH15, roundH14, words[0], 6L, 4096336452L);
		final long roundI2 = roundI(roundH14, roundI, roundH16, roundH15, words[7], 10L, 1126891415L);
		final long roundI3 = roundI(roundH15, roundI2, roundI, roundH16, words[14], 15L, 2878612391L);
		final long roundI4 = roundI(roundH16, roundI3, roundI2, roundI, words[5], 21L, 4237533241L);
		final long roundI5 = roundI(roundI, roundI4, roundI3, roundI2, words[12], 6L, 1700485571L);
		final long roundI6 = roundI(roundI2, roundI5, roundI4, roundI3, words[3], 10L, 2399980690L);
		final long roundI7 = roundI(roundI3, roundI6, roundI5, roundI4, words[10], 15L, 4293915773L);
		final long roundI8 = roundI(roundI4, roundI7, roundI6, roundI5, words[1], 21L, 2240044497L);
		final long roundI9 = roundI(roundI5, roundI8, roundI7, roundI6, words[8], 6L, 1873313359L);
		final long roundI10 = roundI(roundI6, roundI9, roundI8, roundI7, words[15], 10L, 4264355552L);
		final long roundI11 = roundI(roundI7, roundI10, roundI9, roundI8, words[6], 15L, 2734768916L);
		final long roundI12 = roundI(roundI8, roundI11, roundI10, roundI9, words[13], 21L, 1309151649L);
		final long roundI13 = roundI(roundI9, roundI12, roundI11, roundI10, words[4], 6L, 4149444226L);
		final long roundI14 = roundI(roundI10, roundI13, roundI12, roundI11, words[11], 10L, 3174756917L);
		final long roundI15 = roundI(roundI11, roundI14, roundI13, roundI12, words[2], 15L, 718787259L);
		final long roundI16 = roundI(roundI12, roundI15, roundI14, roundI13, words[9], 21L, 3951481745L);
		this.state[0] += roundI13;
		this.state[1] += roundI16;
		this.state[2] += roundI15;
		this.state[3] += roundI14;
	}
	
	/**
	 * Writes the low 32 bits of each long as four little-endian bytes; length counts output bytes,
	 * so 8 covers two longs and 16 covers four.
	 */
	private static void longsToBytes(final byte[] output, final long[] input, final int length) {
		int j = 0;
		for (int i = 0; i < length; i += 4, ++j) {
			output[i] = (byte)(input[j] & 0xFFL);
			output[i + 1] = (byte)(input[j] >>> 8 & 0xFFL);
			output[i + 2] = (byte)(input[j] >>> 16 & 0xFFL);
			output[i + 3] = (byte)(input[j] >>> 24 & 0xFFL);
		}
	}
	
	/**
	 * Maps a signed byte to 0..255 (for example -1 becomes 255), so shifted bytes do not
	 * sign-extend into higher positions of a word.
	 */
	private static long toUnsigned(final byte b) {
		return (b >= 0) ? b : (b & 0xFF);
	}
	
	/**
	 * Hashes data in one pass; a null array throws NullPointerException on data.length, and an
	 * empty array still hashes one block of padding and a zero length.
	 */
	public static String md5Hex(final byte[] data) {
		final Md5 instance = Md5.instance;
		final Md5 md5 = instance;
		// Resets the bit count and loads the starting chaining values before any data, so nothing
		// from a previous call carries over.
		md5.count[0] = 0L;
		final Md5 hasher = instance;
		hasher.count[1] = 0L;
		hasher.state[0] = 1732584193L;
		hasher.state[1] = 4023233417L;
		hasher.state[2] = 2562383102L;
		hasher.state[3] = 271733878L;
		instance.update(data, data.length);
		// The length bytes are taken now, before padding changes count, so they describe only the
		// data.
		final byte[] countBytes = new byte[8];
		longsToBytes(countBytes, instance.count, 8);
		// Pads until the buffered length reaches 56 modulo 64, leaving room for the 8 length
		// bytes. Example: 10 data bytes give index 10 and 46 padding bytes (10+46+8 = 64); index
		// 60 gives 60 bytes, which close this block and fill the next to 56.
		final int index = (int)(instance.count[0] >>> 3 & 0x3FL);
		int length;
		if (index >= 56) {
			length = 120 - index;
		} else {
			length = 56 - index;
		}
		instance.update(Md5.PADDING, length);
		instance.update(countBytes, 8);
		// After the final update the buffer is empty and state holds the result.
		longsToBytes(instance.digest, instance.state, 16);
		final StringBuffer sb = new StringBuffer();
		// Each byte becomes two hex digits, high nibble first; masking with 0xF removes the sign
		// extension of negative bytes.
		for (int i = 0; i < 16; ++i) {
			sb.append(Md5.HEX_DIGITS[(int)(instance.digest[i] >>> 4 & 0xF)]);
			sb.append(Md5.HEX_DIGITS[(int)(instance.digest[i] & 0xF)]);
		}
		return sb.toString();
	}
	
	static {
		// Class initialisation registers the class, then builds the tables and the shared instance
		// through cinitclone.
		Static.regClass(50);
		cinitclone();
	}
	
	/**
	 * Creates fresh tables and a new shared instance; calling it again replaces the instance.
	 */
	public static void _cinitclone() {
		HEX_DIGITS = new char[]
			{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		final byte[] padding = new byte[64];
		padding[0] = -128;
		PADDING = padding;
		instance = new Md5();
	}
	
	public static void cinitclone() {
		NHQuyet.regClass(11);
		_cinitclone();
	}
	
	/**
	 * After this, md5Hex throws NullPointerException until _cinitclone runs again.
	 */
	public static void _clears() {
		HEX_DIGITS = null;
		PADDING = null;
		instance = null;
	}
	
	/**
	 * Same effect as _clears.
	 */
	public static void clears() {
		HEX_DIGITS = null;
		PADDING = null;
		instance = null;
	}
}
