/*
 * Computes an MD5 digest of a byte array and returns it as lowercase hex text, using one shared
 * instance whose buffers are reset on each call. digestHex resets the chaining state and bit
 * count, feeds the data through update, appends padding and the encoded bit length, then encodes
 * the state as the digest bytes. update gathers input into 64-byte blocks and hands each full
 * block to transform, which runs the four groups of round functions. The static tables and the
 * shared instance are built by _cinitclone, and digestHex fails if they have been cleared and not
 * rebuilt.
 */
package game2;

public final class HashDigest {
    private static char[] hexDigits;
    private static byte[] padding;
    /**
     * Each entry is used only through its low 32 bits: long additions can leave higher bits set,
     * and the int casts in the round functions and encodeLongs drop them.
     */
    private long[] state = new long[4];
    /**
     * count[0] holds the total input length in bits; count[1] takes the carry and the top bits of
     * each length.
     */
    private long[] count = new long[2];
    /**
     * Holds the input bytes of an unfinished block until 64 have arrived.
     */
    private byte[] buffer = new byte[64];
    private byte[] digest = new byte[16];
    private static HashDigest instance;

    private HashDigest() {
    }

    // ================== MD5 round functions ==================
    // phép xoay trái được tính trên 32 bit (int)
    private static long roundF(long a, long b, long c, long d, long x, long s, long ac) {
        // The mix, the message word and the constant are summed as a long, then cut to an int so
        // the shift pair rotates left by s within 32 bits before b is added.
        a += ((b & c) | (~b & d)) + x + ac;
        return ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
    }

    private static long roundG(long a, long b, long c, long d, long x, long s, long ac) {
        a += ((b & d) | (c & ~d)) + x + ac;
        return ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
    }

    private static long roundH(long a, long b, long c, long d, long x, long s, long ac) {
        a += (b ^ c ^ d) + x + ac;
        return ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
    }

    private static long roundI(long a, long b, long c, long d, long x, long s, long ac) {
        a += (c ^ (b | ~d)) + x + ac;
        return ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
    }

    // ================== Update / Transform ==================
    private void update(byte[] input, int inputLen) {
        // Scratch block for full 64-byte runs taken straight from input, so the partial-block
        // buffer is left untouched.
        byte[] block = new byte[64];

        // vị trí hiện tại trong buffer (tính theo byte)
        int index = (int) (this.count[0] >>> 3) & 0x3f;

        // Adds the new length in bits. If the sum comes out smaller than the added amount, it has
        // wrapped, and the carry goes into count[1].
        if ((this.count[0] += (inputLen << 3)) < (inputLen << 3)) {
            this.count[1] += 1L;
        }
        this.count[1] += (inputLen >>> 29);

        // Example: with 10 bytes buffered and 100 new bytes, partLen is 54. Those 54 bytes fill
        // and transform the buffer, the loop does not run because 54 + 63 is not below 100, and
        // the last 46 bytes are stored at index 0.
        int partLen = 64 - index;
        int i;
        if (inputLen >= partLen) {
            copyBytes(this.buffer, input, index, 0, partLen);
            transform(this.buffer);

            for (i = partLen; i + 63 < inputLen; i += 64) {
                copyBytes(block, input, 0, i, 64);
                transform(block);
            }

            index = 0;
        } else {
            i = 0;
        }

        // Stores whatever input is left, which is fewer than 64 bytes, at the current buffer
        // position.
        copyBytes(this.buffer, input, index, i, inputLen - i);
    }

    private static void copyBytes(byte[] dst, byte[] src, int dstPos, int srcPos, int len) {
        for (int k = 0; k < len; ++k) {
            dst[dstPos + k] = src[srcPos + k];
        }
    }

    private void transform(byte[] block) {
        long a = this.state[0];
        long b = this.state[1];
        long c = this.state[2];
        long d = this.state[3];

        long[] x = new long[16];

        // decode block -> x[16]
        for (int i = 0, j = 0; j < 64; i++, j += 4) {
            // Reads each group of four bytes little-endian, lowest byte first, into one unsigned
            // 32-bit word.
            x[i] = (toUnsigned(block[j]))
                    | (toUnsigned(block[j + 1]) << 8)
                    | (toUnsigned(block[j + 2]) << 16)
                    | (toUnsigned(block[j + 3]) << 24);
        }

        // Round 1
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

        // Round 2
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

        // Round 3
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

        // Round 4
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

        // Adds the round results into the chaining state, so each block builds on the result of
        // all earlier ones.
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
    }

    /**
     * Writes the low 32 bits of each long little-endian. len counts output bytes, so len / 4 longs
     * are read.
     */
    private static void encodeLongs(byte[] out, long[] in, int len) {
        for (int i = 0, j = 0; j < len; i++, j += 4) {
            out[j] = (byte) ((int) (in[i] & 0xFFL));
            out[j + 1] = (byte) ((int) ((in[i] >>> 8) & 0xFFL));
            out[j + 2] = (byte) ((int) ((in[i] >>> 16) & 0xFFL));
            out[j + 3] = (byte) ((int) ((in[i] >>> 24) & 0xFFL));
        }
    }

    private static long toUnsigned(byte b) {
        // byte -> giá trị không dấu 0..255
        return b >= 0 ? (int) b : b & 0xFF;
    }

    public static String digestHex(byte[] data) {
        HashDigest md5 = instance;
        // The shared instance is reset here on every call, so the result does not depend on
        // earlier calls.
        md5.count[0] = md5.count[1] = 0L;
        md5.state[0] = 1732584193L;
        md5.state[1] = 4023233417L;
        md5.state[2] = 2562383102L;
        md5.state[3] = 271733878L;

        md5.update(data, data.length);

        byte[] bits = new byte[8];
        // The bit length is captured before padding, because the padding and length updates also
        // advance count.
        encodeLongs(bits, md5.count, 8);

        int index = (int) (md5.count[0] >>> 3) & 63;
        // Pads so the buffered length reaches 56 modulo 64, leaving room for the 8 length bytes.
        // With 3 bytes of data, index is 3 and padLen is 53, giving one 64-byte block. With 60
        // bytes, padLen is 60 and the total is 128.
        int padLen = (index < 56) ? (56 - index) : (120 - index);

        md5.update(padding, padLen);
        md5.update(bits, 8);

        // The final four state words become the 16 digest bytes.
        encodeLongs(md5.digest, md5.state, 16);

        StringBuffer sb = new StringBuffer();
        for(int i=0;i<16;i++)
        {
            // Each byte becomes two hex characters, high nibble first, giving 32 characters in
            // all.
            sb.append(hexDigits[ (md5.digest[i] >>> 4) & 0x0F ]);
            sb.append(hexDigits[ (md5.digest[i]) & 0x0F ]);
        }

        return sb.toString();
    }

    static {
        // Registers the class under number 50, then builds the tables and the shared instance.
        Static.regClass(50);
        cinitclone();
    }

    public static void _cinitclone() {
        hexDigits = "0123456789abcdef".toCharArray();
        padding = new byte[64];
        // The padding starts with the byte 0x80, followed by zeros.
        padding[0] = -128;
        instance = new HashDigest();
    }

    public static void cinitclone() {
        NHQuyet.regClass(11);
        _cinitclone();
    }

    /**
     * Nulls the tables and the instance; digestHex cannot run again until _cinitclone has rebuilt
     * them.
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

}
