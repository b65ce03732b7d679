/*
 * Computes an MD5 digest of a whole byte array and returns it as 32 lowercase hex characters.
 * digestHex resets one shared static instance and feeds the data through update, which buffers
 * bytes and calls transform on each full 64-byte block. It then appends padding and the 8-byte
 * little-endian bit count before encoding the four state words. The static tables and instance are
 * built by _cinitclone during class initialization and released by _clears, so digestHex works
 * only between those two calls.
 */
package unnamed;

// MD5 message digest; returns the result as lowercase hex.
public final class Digest {
    /**
     * Four chaining words; only their low 32 bits matter, since the round helpers and encodeState
     * drop the rest.
     */
    private long[] state;
    /**
     * Message length in bits, low part first; digestHex zeroes it before each hash.
     */
    private long[] count;
    /**
     * Holds the partial block carried between update calls; its fill level is derived from count,
     * not stored.
     */
    private byte[] buffer;
    private byte[] digest;

    private static char[] hexChars;
    /**
     * 64 bytes: a leading byte with only its top bit set, then zeros; digestHex uses a prefix of
     * it.
     */
    private static byte[] padding;
    private static Digest instance;

    static {
        Static.regClass(50);
        cinitclone();
    }

    /**
     * Builds the hex alphabet, the padding block and the single shared instance that every
     * digestHex call reuses.
     */
    public static void _cinitclone() {
        hexChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        byte[] buffer = new byte[64];
        buffer[0] = -128;
        padding = buffer;
        instance = new Digest();
    }

    public static void cinitclone() {
        NHQuyet.regClass(11);
        _cinitclone();
    }

    private Digest() {
        state = new long[4];
        count = new long[2];
        buffer = new byte[64];
        digest = new byte[16];
    }

    /**
     * Each round helper adds its mixing function, message word m and constant t to x, rotates the
     * low 32 bits left by s, then adds y. Here the function takes z where y has a bit set and w
     * elsewhere.
     */
    private static long roundF(long x, long y, long z, long w, long m, long s, long t) {
        long sum = x + ((y & z | ~y & w) + m + t);
        return ((int) sum << (int) s | (int) sum >>> (int) (32 - s)) + y;
    }

    /**
     * Takes y where w has a bit set and z elsewhere.
     */
    private static long roundG(long x, long y, long z, long w, long m, long s, long t) {
        long sum = x + ((y & w | z & ~w) + m + t);
        return ((int) sum << (int) s | (int) sum >>> (int) (32 - s)) + y;
    }

    /**
     * Mixes by the bitwise parity of y, z and w.
     */
    private static long roundH(long x, long y, long z, long w, long m, long s, long t) {
        long sum = x + ((y ^ z ^ w) + m + t);
        return ((int) sum << (int) s | (int) sum >>> (int) (32 - s)) + y;
    }

    private static long roundI(long x, long y, long z, long w, long m, long s, long t) {
        long sum = x + ((z ^ (y | ~w)) + m + t);
        return ((int) sum << (int) s | (int) sum >>> (int) (32 - s)) + y;
    }

    private void update(byte[] data, int length) {
        byte[] tmp = new byte[64];
        // Bytes already in buffer are the bit count divided by 8, modulo 64; for example, 80 bits
        // gives index 10 and partLen 54.
        int index = (int) (count[0] >>> 3) & 0x3f;
        // Adds the new bits and carries into count[1] when the sum comes out smaller than the
        // amount added.
        if ((count[0] += (long) (length << 3)) < (long) (length << 3)) {
            count[1] += 1L;
        }
        // Adds the high bits of length times 8 that the shift pushed out of 32 bits.
        count[1] += (long) (length >>> 29);
        int partLen = 64 - index;
        int i = 0;
        // Runs only when the input fills the current partial block: it completes and hashes that
        // block, hashes each further whole 64-byte block from a copy, and leaves index 0 for the
        // tail.
        if (length >= partLen) {
            copyBytes(buffer, data, index, 0, partLen);
            transform(buffer);
            i = partLen;
            while (i + 63 < length) {
                copyBytes(tmp, data, 0, i, 64);
                transform(tmp);
                i += 64;
            }
            index = 0;
        }
        // Stores the remaining bytes, fewer than 64, for the next call; with a short input this
        // just appends at index.
        copyBytes(buffer, data, index, i, length - i);
    }

    private static void copyBytes(byte[] dst, byte[] src, int dstOff, int srcOff, int len) {
        for (int i = 0; i < len; ++i) {
            dst[dstOff + i] = src[srcOff + i];
        }
    }

    private void transform(byte[] block) {
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        // Unpacks the block into 16 words, least significant byte first.
        long[] x = new long[16];
        int pos = 0;
        int i = 0;
        while (i < 64) {
            x[pos++] = (toUnsigned(block[i]) & 0xFFL) | (toUnsigned(block[i + 1]) & 0xFFL) << 8
                    | (toUnsigned(block[i + 2]) & 0xFFL) << 16 | (toUnsigned(block[i + 3]) & 0xFFL) << 24;
            i += 4;
        }
        // Four rounds of 16 steps, each with its own helper, word order and shift set; the call
        // order and the rotating roles of a, b, c and d must stay exactly as written.
        a = roundF(a, b, c, d, x[0], 7L, 3614090360L);
        d = roundF(d, a, b, c, x[1], 12L, 3905402710L);
        c = roundF(c, d, a, b, x[2], 17L, 0x242070dbL);
        b = roundF(b, c, d, a, x[3], 22L, 3250441966L);
        a = roundF(a, b, c, d, x[4], 7L, 4118548399L);
        d = roundF(d, a, b, c, x[5], 12L, 0x4787c62aL);
        c = roundF(c, d, a, b, x[6], 17L, 2821735955L);
        b = roundF(b, c, d, a, x[7], 22L, 4249261313L);
        a = roundF(a, b, c, d, x[8], 7L, 0x698098d8L);
        d = roundF(d, a, b, c, x[9], 12L, 2336552879L);
        c = roundF(c, d, a, b, x[10], 17L, 4294925233L);
        b = roundF(b, c, d, a, x[11], 22L, 2304563134L);
        a = roundF(a, b, c, d, x[12], 7L, 0x6b901122L);
        d = roundF(d, a, b, c, x[13], 12L, 4254626195L);
        c = roundF(c, d, a, b, x[14], 17L, 2792965006L);
        b = roundF(b, c, d, a, x[15], 22L, 0x49b40821L);
        a = roundG(a, b, c, d, x[1], 5L, 4129170786L);
        d = roundG(d, a, b, c, x[6], 9L, 3225465664L);
        c = roundG(c, d, a, b, x[11], 14L, 0x265e5a51L);
        b = roundG(b, c, d, a, x[0], 20L, 3921069994L);
        a = roundG(a, b, c, d, x[5], 5L, 3593408605L);
        d = roundG(d, a, b, c, x[10], 9L, 0x2441453L);
        c = roundG(c, d, a, b, x[15], 14L, 3634488961L);
        b = roundG(b, c, d, a, x[4], 20L, 3889429448L);
        a = roundG(a, b, c, d, x[9], 5L, 0x21e1cde6L);
        d = roundG(d, a, b, c, x[14], 9L, 3275163606L);
        c = roundG(c, d, a, b, x[3], 14L, 4107603335L);
        b = roundG(b, c, d, a, x[8], 20L, 0x455a14edL);
        a = roundG(a, b, c, d, x[13], 5L, 2850285829L);
        d = roundG(d, a, b, c, x[2], 9L, 4243563512L);
        c = roundG(c, d, a, b, x[7], 14L, 0x676f02d9L);
        b = roundG(b, c, d, a, x[12], 20L, 2368359562L);
        a = roundH(a, b, c, d, x[5], 4L, 4294588738L);
        d = roundH(d, a, b, c, x[8], 11L, 2272392833L);
        c = roundH(c, d, a, b, x[11], 16L, 0x6d9d6122L);
        b = roundH(b, c, d, a, x[14], 23L, 4259657740L);
        a = roundH(a, b, c, d, x[1], 4L, 2763975236L);
        d = roundH(d, a, b, c, x[4], 11L, 0x4bdecfa9L);
        c = roundH(c, d, a, b, x[7], 16L, 4139469664L);
        b = roundH(b, c, d, a, x[10], 23L, 3200236656L);
        a = roundH(a, b, c, d, x[13], 4L, 0x289b7ec6L);
        d = roundH(d, a, b, c, x[0], 11L, 3936430074L);
        c = roundH(c, d, a, b, x[3], 16L, 3572445317L);
        b = roundH(b, c, d, a, x[6], 23L, 0x4881d05L);
        a = roundH(a, b, c, d, x[9], 4L, 3654602809L);
        d = roundH(d, a, b, c, x[12], 11L, 3873151461L);
        c = roundH(c, d, a, b, x[15], 16L, 0x1fa27cf8L);
        b = roundH(b, c, d, a, x[2], 23L, 3299628645L);
        a = roundI(a, b, c, d, x[0], 6L, 4096336452L);
        d = roundI(d, a, b, c, x[7], 10L, 0x432aff97L);
        c = roundI(c, d, a, b, x[14], 15L, 2878612391L);
        b = roundI(b, c, d, a, x[5], 21L, 4237533241L);
        a = roundI(a, b, c, d, x[12], 6L, 0x655b59c3L);
        d = roundI(d, a, b, c, x[3], 10L, 2399980690L);
        c = roundI(c, d, a, b, x[10], 15L, 4293915773L);
        b = roundI(b, c, d, a, x[1], 21L, 2240044497L);
        a = roundI(a, b, c, d, x[8], 6L, 0x6fa87e4fL);
        d = roundI(d, a, b, c, x[15], 10L, 4264355552L);
        c = roundI(c, d, a, b, x[6], 15L, 2734768916L);
        b = roundI(b, c, d, a, x[13], 21L, 0x4e0811a1L);
        a = roundI(a, b, c, d, x[4], 6L, 4149444226L);
        d = roundI(d, a, b, c, x[11], 10L, 3174756917L);
        c = roundI(c, d, a, b, x[2], 15L, 0x2ad7d2bbL);
        b = roundI(b, c, d, a, x[9], 21L, 3951481745L);
        // Adds the block result into the chaining state rather than replacing it.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Writes len/4 words as little-endian bytes, keeping only the low 32 bits of each; len must be
     * a multiple of 4 and at most 4 times src.length.
     */
    private static void encodeState(byte[] dst, long[] src, int len) {
        int j = 0;
        int i = 0;
        while (i < len) {
            dst[i] = (byte) (src[j] & 0xffL);
            dst[i + 1] = (byte) (src[j] >>> 8 & 0xffL);
            dst[i + 2] = (byte) (src[j] >>> 16 & 0xffL);
            dst[i + 3] = (byte) (src[j] >>> 24 & 0xffL);
            ++j;
            i += 4;
        }
    }

    /**
     * Maps a byte to 0..255; for example, -1 becomes 255.
     */
    private static long toUnsigned(byte value) {
        return value >= 0 ? (int) value : value & 0xff;
    }

    public static String digestHex(byte[] data) {
        Digest digest = instance;
        digest.count[0] = 0L;
        digest.count[1] = 0L;
        // Each call restarts from these starting words, so nothing from a previous hash carries
        // over.
        digest.state[0] = 0x67452301L;
        digest.state[1] = 0xefcdab89L;
        digest.state[2] = 0x98badcfeL;
        digest.state[3] = 0x10325476L;
        digest.update(data, data.length);
        // The length is encoded before padding, so it counts only the message bits.
        byte[] encoded = new byte[8];
        encodeState(encoded, digest.count, 8);
        int mod = (int) (digest.count[0] >>> 3) & 0x3f;
        // Pads so that the byte count is 56 modulo 64, leaving room for the 8 length bytes. Three
        // data bytes give mod 3 and 53 pad bytes, 56 in all; mod 60 gives 60 pad bytes and 120 in
        // all. At least one pad byte is always added.
        int padLen = mod >= 56 ? 120 - mod : 56 - mod;
        digest.update(padding, padLen);
        digest.update(encoded, 8);
        encodeState(digest.digest, digest.state, 16);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16; ++i) {
            // Appends the high nibble, then the low one; the byte is sign-extended, but the mask
            // keeps only four bits, so -1 prints as ff.
            sb.append(hexChars[digest.digest[i] >>> 4 & 0x0f]);
            sb.append(hexChars[digest.digest[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Drops the static tables and the shared instance; after this, digestHex fails until
     * _cinitclone runs again.
     */
    public static void _clears() {
        hexChars = null;
        padding = null;
        instance = null;
    }

    public static void clears() {
        _clears();
    }
}
