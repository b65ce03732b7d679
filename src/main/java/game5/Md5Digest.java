/*
 * Computes the MD5 digest of a byte array and returns it as 32 lowercase hex characters. hexDigest
 * resets the one shared instance and feeds the input through update, which buffers bytes and runs
 * transformBlock on each full 64-byte block. It then appends padding and the 64-bit bit count the
 * same way and encodes the four state words little-endian. The static tables and instance exist
 * only after _cinitclone runs, which the static initializer does, and _clears or clears set them
 * to null again. Because the instance is shared, calls must not overlap.
 */
package game5;

public final class Md5Digest {

    private static char hexDigits[];

    private static byte padding[];

    /**
     * Four chaining words held in longs; only the low 32 bits of each reach the digest, since
     * encodeLongs takes just bytes 0 to 3 of each.
     */
    private long state[];

    /**
     * Message length in bits, with the low word in count[0] and the carry in count[1].
     */
    private long count[];

    /**
     * Holds the bytes of the block not yet complete between update calls.
     */
    private byte buffer[];

    private byte digest[];

    private static Md5Digest instance;

    private Md5Digest() {
        state = new long[4];
        count = new long[2];
        buffer = new byte[64];
        digest = new byte[16];
    }

    private static long roundF(long a, long b, long c, long d, long x, long s,
            long t) {
        // Each round helper adds its mixing function, message word and constant, rotates left by s
        // within 32 bits by shifting the int cast of the sum, and adds b.
        long inner = a + (b & c | ~b & d) + x + t;
        return b + ((int) inner << (int) s | (int) inner >>> (int) (32L - s));
    }

    private static long roundG(long a, long b, long c, long d, long x, long s,
            long t) {
        long inner = a + (b & d | c & ~d) + x + t;
        return b + ((int) inner << (int) s | (int) inner >>> (int) (32L - s));
    }

    private static long roundH(long a, long b, long c, long d, long x, long s,
            long t) {
        long inner = a + (b ^ c ^ d) + x + t;
        return b + ((int) inner << (int) s | (int) inner >>> (int) (32L - s));
    }

    private static long roundI(long a, long b, long c, long d, long x, long s,
            long t) {
        long inner = a + (c ^ (b | ~d)) + x + t;
        return b + ((int) inner << (int) s | (int) inner >>> (int) (32L - s));
    }

    private void update(byte data[], int len) {
        byte partial[] = new byte[64];

        // Bytes already buffered, taken as the bit count divided by 8, modulo 64.
        int nextIndex = (int) (count[0] >>> 3) & 63;
        if ((count[0] += (long) (len << 3)) < (long) (len << 3))
            count[1]++;
        // Carries the top bits of len times 8 into the high count word.
        count[1] += (long) (len >>> 29);

        int firstPart = 64 - nextIndex;
        int i = 0;

        // Example: with 10 bytes buffered and len 100, the buffer is filled with 54 bytes and
        // transformed; 54+63 is not below 100, so no whole block follows and the remaining 46
        // bytes go to buffer[0].
        if (len >= firstPart) {
            copyBytes(buffer, data, nextIndex, 0, firstPart);
            transformBlock(buffer);

            for (i = firstPart; i + 63 < len; i += 64) {
                copyBytes(partial, data, 0, i, 64);
                transformBlock(partial);
            }

            nextIndex = 0;
        }

        copyBytes(buffer, data, nextIndex, i, len - i);
    }

    private static void copyBytes(byte target[], byte source[], int targetPos,
            int sourcePos, int count) {
        for (int i = 0; i < count; i++)
            target[targetPos + i] = source[sourcePos + i];
    }

    private void transformBlock(byte chunk[]) {
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        long x[];
        x = new long[16];

        // Packs each group of four bytes little-endian into one message word.
        for (int i = 0, k = 0; k < 64; k += 4)
            x[i++] = toUnsignedLong(chunk[k])
                    | toUnsignedLong(chunk[k + 1]) << 8
                    | toUnsignedLong(chunk[k + 2]) << 16
                    | toUnsignedLong(chunk[k + 3]) << 24;

        // Four rounds of sixteen steps use the standard MD5 shift amounts and constants, with the
        // message words taken in each round's fixed order.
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
        // Adding back into state chains this block's result into the next block.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Writes each long's low 32 bits little-endian; len is the byte count, so 8 covers two longs
     * and 16 covers four.
     */
    private static void encodeLongs(byte output[], long input[], int len) {
        for (int i = 0, j = 0; j < len; i++, j += 4) {
            output[j] = (byte) (input[i] & 255L);
            output[j + 1] = (byte) (input[i] >>> 8 & 255L);
            output[j + 2] = (byte) (input[i] >>> 16 & 255L);
            output[j + 3] = (byte) (input[i] >>> 24 & 255L);
        }

    }

    private static long toUnsignedLong(byte b) {
        // Negative bytes are masked, so -1 becomes 255 instead of a negative long.
        return b >= 0 ? (long) b : (long) b & 255L;
    }

    public static String hexDigest(byte input[]) {
        Md5Digest md5 = instance;

        // Resetting count and state here is what lets the shared instance serve each call from
        // scratch.
        md5.count[0] = md5.count[1] = 0L;

        md5.state[0] = 1732584193L;
        md5.state[1] = 4023233417L;
        md5.state[2] = 2562383102L;
        md5.state[3] = 271733878L;

        md5.update(input, input.length);

        byte bits[] = new byte[8];
        // The length is captured before padding, because the padding updates also advance count.
        encodeLongs(bits, md5.count, 8);

        int index = (int) (md5.count[0] >>> 3) & 63;
        // Pads to 56 bytes mod 64: a 3-byte input gives index 3 and padLen 53, and the 8 length
        // bytes then end at 64; a 60-byte input gives padLen 60, ending at 128.
        int padLen = index < 56 ? 56 - index : 120 - index;
        md5.update(padding, padLen);

        md5.update(bits, 8);

        encodeLongs(md5.digest, md5.state, 16);

        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            // High nibble first, giving two hex characters per digest byte.
            hexString.append(hexDigits[md5.digest[i] >>> 4 & 15]);
            hexString.append(hexDigits[md5.digest[i] & 15]);
        }

        return hexString.toString();
    }

    public static void _cinitclone() {
        hexDigits = (new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f' });
        padding = new byte[64];
        // Padding starts with a single 1 bit followed by zeros.
        padding[0] = -128;
        instance = new Md5Digest();
    }

    public static void cinitclone() {
        NHQuyet.regClass(11);
        _cinitclone();
    }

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

    static {
        Static.regClass(50);
        cinitclone();
    }
}
