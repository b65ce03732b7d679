/*
 * Computes the standard MD5 digest of a byte array and returns it as 32 lowercase hex characters.
 * md5Hex resets one shared instance and feeds the data through update, which buffers bytes and
 * runs transform on each full 64-byte block. It then appends the padding and the 8-byte bit count
 * before encoding the four state words. The static tables and the shared instance are built by
 * initStatics, which runs from the static initializer, and are dropped by clearFields or
 * releaseStatics.
 */
package game.core;

public final class Md5Hasher {
    private static char[] hex;
    /**
     * The four 32-bit chaining words, held in longs; only their low 32 bits matter because encode
     * keeps just those.
     */
    private long[] state;
    /**
     * Message length in bits, low part first, written out as the 8-byte length trailer.
     */
    private long[] count;
    /**
     * Holds the bytes of a partial block until 64 have arrived.
     */
    private byte[] buffer;
    private byte[] digest;
    /**
     * Padding source: one 0x80 byte (stored as -128) followed by zeros.
     */
    private static byte[] padding;
    private static Md5Hasher INSTANCE;

    static {
        Static.regClass(50);
        initClass();
    }

    public static void initStatics() {
        hex = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        padding = new byte[64];
        padding[0] = -128;
        INSTANCE = new Md5Hasher();
    }

    public static void initClass() {
        NHQuyet.regClass(11);
        initStatics();
    }

    private Md5Hasher() {
        this.state = new long[4];
        this.count = new long[2];
        this.buffer = new byte[64];
        this.digest = new byte[16];
    }

    /**
     * Round-1 step: uses b to pick bits from c or d, adds the message word and constant, rotates
     * left by s within 32 bits, then adds b. The int casts make the rotation act on the low 32
     * bits; any high bits left over drop out when encode keeps only the low 32.
     */
    private static long ff(long a, long b, long c, long d, long x, long s, long ac) {
        a += ((b & c) | (~b & d)) + x + ac;
        a = ((int) a << (int) s) | ((int) a >>> (int) (32 - s));
        a += b;
        return a;
    }

    /**
     * Round-2 step: same shape as ff, but takes b where d is set and c elsewhere.
     */
    private static long gg(long a, long b, long c, long d, long x, long s, long ac) {
        a += ((b & d) | (c & ~d)) + x + ac;
        a = ((int) a << (int) s) | ((int) a >>> (int) (32 - s));
        a += b;
        return a;
    }

    /**
     * Round-3 step: mixes with the XOR of b, c and d.
     */
    private static long hh(long a, long b, long c, long d, long x, long s, long ac) {
        a += (b ^ c ^ d) + x + ac;
        a = ((int) a << (int) s) | ((int) a >>> (int) (32 - s));
        a += b;
        return a;
    }

    /**
     * Round-4 step: mixes with c XOR (b OR NOT d).
     */
    private static long ii(long a, long b, long c, long d, long x, long s, long ac) {
        a += (c ^ (b | ~d)) + x + ac;
        a = ((int) a << (int) s) | ((int) a >>> (int) (32 - s));
        a += b;
        return a;
    }

    private void update(byte[] arr, int length) {
        byte[] tempBuffer;
        // Byte offset already filled in buffer, taken from the bytes seen so far modulo 64; e.g.
        // 70 earlier bytes give 560 bits, so index 6.
        int index = (int) (this.count[0] >>> 3) & 0x3F;

        // Adds the new length in bits to count[0]; count[1] takes a carry if the sum ends below
        // the amount added, plus length >>> 29, the part of length times 8 above 32 bits.
        if ((this.count[0] += (length << 3)) < (length << 3)) {
            this.count[1]++;
        }
        this.count[1] += length >>> 29;

        int firstPart = 64 - index;
        int offset = 0;

        // When the input fills the pending block, this completes and hashes it, then hashes each
        // further whole block from a fresh 64-byte copy; e.g. 100 bytes at index 0 hash bytes 0 to
        // 63 and leave 36 in buffer.
        if (length >= firstPart) {
            copy(this.buffer, arr, index, 0, firstPart);
            this.transform(this.buffer);

            for (offset = firstPart; offset + 63 < length; offset += 64) {
                tempBuffer = new byte[64];
                copy(tempBuffer, arr, 0, offset, 64);
                this.transform(tempBuffer);
            }

            index = 0;
        }

        // Leftover bytes, fewer than 64, wait in buffer at index; after full blocks index is 0, so
        // they start the next block.
        copy(this.buffer, arr, index, offset, length - offset);
    }

    private static void copy(byte[] dest, byte[] source, int destOffset, int srcOffset, int length) {
        for (int i = 0; i < length; i++) {
            dest[destOffset + i] = source[srcOffset + i];
        }
    }

    /**
     * One compression of a 64-byte block: reads it as sixteen little-endian 32-bit words, runs
     * four rounds of sixteen steps with fixed shifts and constants, and adds the results into
     * state.
     */
    private void transform(byte[] block) {
        long a = this.state[0];
        long b = this.state[1];
        long c = this.state[2];
        long d = this.state[3];

        long[] transformBuffer = new long[16];
        byte[] byteBlock = block;
        long[] longBlock = transformBuffer;
        int j = 0;

        for (int i = 0; i < 64; i += 4) {
            longBlock[j] = toUnsigned(byteBlock[i]) |
                    (toUnsigned(byteBlock[i + 1]) << 8) |
                    (toUnsigned(byteBlock[i + 2]) << 16) |
                    (toUnsigned(byteBlock[i + 3]) << 24);
            j++;
        }

        // Round 1
        a = ff(a, b, c, d, transformBuffer[0], 7, 3614090360L);
        d = ff(d, a, b, c, transformBuffer[1], 12, 3905402710L);
        c = ff(c, d, a, b, transformBuffer[2], 17, 606105819);
        b = ff(b, c, d, a, transformBuffer[3], 22, 3250441966L);
        a = ff(a, b, c, d, transformBuffer[4], 7, 4118548399L);
        d = ff(d, a, b, c, transformBuffer[5], 12, 1200080426);
        c = ff(c, d, a, b, transformBuffer[6], 17, 2821735955L);
        b = ff(b, c, d, a, transformBuffer[7], 22, 4249261313L);
        a = ff(a, b, c, d, transformBuffer[8], 7, 1770035416);
        d = ff(d, a, b, c, transformBuffer[9], 12, 2336552879L);
        c = ff(c, d, a, b, transformBuffer[10], 17, 4294925233L);
        b = ff(b, c, d, a, transformBuffer[11], 22, 2304563134L);
        a = ff(a, b, c, d, transformBuffer[12], 7, 1804603682);
        d = ff(d, a, b, c, transformBuffer[13], 12, 4254626195L);
        c = ff(c, d, a, b, transformBuffer[14], 17, 2792965006L);
        b = ff(b, c, d, a, transformBuffer[15], 22, 1236535329);

        // Round 2
        a = gg(a, b, c, d, transformBuffer[1], 5, 4129170786L);
        d = gg(d, a, b, c, transformBuffer[6], 9, 3225465664L);
        c = gg(c, d, a, b, transformBuffer[11], 14, 643717713);
        b = gg(b, c, d, a, transformBuffer[0], 20, 3921069994L);
        a = gg(a, b, c, d, transformBuffer[5], 5, 3593408605L);
        d = gg(d, a, b, c, transformBuffer[10], 9, 38016083);
        c = gg(c, d, a, b, transformBuffer[15], 14, 3634488961L);
        b = gg(b, c, d, a, transformBuffer[4], 20, 3889429448L);
        a = gg(a, b, c, d, transformBuffer[9], 5, 568446438);
        d = gg(d, a, b, c, transformBuffer[14], 9, 3275163606L);
        c = gg(c, d, a, b, transformBuffer[3], 14, 4107603335L);
        b = gg(b, c, d, a, transformBuffer[8], 20, 1163531501);
        a = gg(a, b, c, d, transformBuffer[13], 5, 2850285829L);
        d = gg(d, a, b, c, transformBuffer[2], 9, 4243563512L);
        c = gg(c, d, a, b, transformBuffer[7], 14, 1735328473);
        b = gg(b, c, d, a, transformBuffer[12], 20, 2368359562L);

        // Round 3
        a = hh(a, b, c, d, transformBuffer[5], 4, 4294588738L);
        d = hh(d, a, b, c, transformBuffer[8], 11, 2272392833L);
        c = hh(c, d, a, b, transformBuffer[11], 16, 1839030562);
        b = hh(b, c, d, a, transformBuffer[14], 23, 4259657740L);
        a = hh(a, b, c, d, transformBuffer[1], 4, 2763975236L);
        d = hh(d, a, b, c, transformBuffer[4], 11, 1272893353);
        c = hh(c, d, a, b, transformBuffer[7], 16, 4139469664L);
        b = hh(b, c, d, a, transformBuffer[10], 23, 3200236656L);
        a = hh(a, b, c, d, transformBuffer[13], 4, 681279174);
        d = hh(d, a, b, c, transformBuffer[0], 11, 3936430074L);
        c = hh(c, d, a, b, transformBuffer[3], 16, 3572445317L);
        b = hh(b, c, d, a, transformBuffer[6], 23, 76029189);
        a = hh(a, b, c, d, transformBuffer[9], 4, 3654602809L);
        d = hh(d, a, b, c, transformBuffer[12], 11, 3873151461L);
        c = hh(c, d, a, b, transformBuffer[15], 16, 530742520);
        b = hh(b, c, d, a, transformBuffer[2], 23, 3299628645L);

        // Round 4
        a = ii(a, b, c, d, transformBuffer[0], 6, 4096336452L);
        d = ii(d, a, b, c, transformBuffer[7], 10, 1126891415);
        c = ii(c, d, a, b, transformBuffer[14], 15, 2878612391L);
        b = ii(b, c, d, a, transformBuffer[5], 21, 4237533241L);
        a = ii(a, b, c, d, transformBuffer[12], 6, 1700485571);
        d = ii(d, a, b, c, transformBuffer[3], 10, 2399980690L);
        c = ii(c, d, a, b, transformBuffer[10], 15, 4293915773L);
        b = ii(b, c, d, a, transformBuffer[1], 21, 2240044497L);
        a = ii(a, b, c, d, transformBuffer[8], 6, 1873313359);
        d = ii(d, a, b, c, transformBuffer[15], 10, 4264355552L);
        c = ii(c, d, a, b, transformBuffer[6], 15, 2734768916L);
        b = ii(b, c, d, a, transformBuffer[13], 21, 1309151649);
        a = ii(a, b, c, d, transformBuffer[4], 6, 4149444226L);
        d = ii(d, a, b, c, transformBuffer[11], 10, 3174756917L);
        c = ii(c, d, a, b, transformBuffer[2], 15, 718787259);
        b = ii(b, c, d, a, transformBuffer[9], 21, 3951481745L);

        // Adding the round outputs to the earlier state chains this block onto all earlier ones.
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
    }

    /**
     * Writes each long as four little-endian bytes; length counts output bytes, so 16 covers the
     * four state words and 8 the two count words.
     */
    private static void encode(byte[] output, long[] input, int length) {
        int j = 0;
        for (int i = 0; i < length; i += 4) {
            output[i] = (byte) (input[j] & 255L);
            output[i + 1] = (byte) ((input[j] >>> 8) & 255L);
            output[i + 2] = (byte) ((input[j] >>> 16) & 255L);
            output[i + 3] = (byte) ((input[j] >>> 24) & 255L);
            j++;
        }
    }

    /**
     * Gives a byte's unsigned value, e.g. -1 becomes 255, so the OR in transform sees no sign
     * bits.
     */
    private static long toUnsigned(byte b) {
        return b >= 0 ? b : (b & 255L);
    }

    public static String md5Hex(byte[] data) {
        Md5Hasher hasher = INSTANCE;

        // Resets the shared instance to the MD5 starting words, so nothing from an earlier call
        // carries over.
        hasher.count[0] = 0L;
        hasher.count[1] = 0L;
        hasher.state[0] = 1732584193L;
        hasher.state[1] = 4023233417L;
        hasher.state[2] = 2562383102L;
        hasher.state[3] = 271733878L;

        hasher.update(data, data.length);
        byte[] intermediate = new byte[8];
        // Captures the bit length before padding, since the padding updates also raise count.
        encode(intermediate, hasher.count, 8);

        int index = (int) (hasher.count[0] >>> 3) & 0x3F;
        // Pads so that, with the 8-byte length, the total ends on a 64-byte boundary: 3 data bytes
        // give index 3 and 53 padding bytes, 64 in all; index 60 gives 60 padding bytes, 128 in
        // all.
        int paddingLen = (index < 56) ? (56 - index) : (120 - index);
        hasher.update(padding, paddingLen);
        hasher.update(intermediate, 8);

        encode(hasher.digest, hasher.state, 16);

        StringBuffer result = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            // Each byte yields its high nibble, then its low nibble; masking with 15 after the
            // shift drops the sign bits, so byte -85 prints as "ab".
            result.append(hex[(hasher.digest[i] >>> 4) & 15]);
            result.append(hex[hasher.digest[i] & 15]);
        }

        return result.toString();
    }

    /**
     * Both release methods drop the same static references; md5Hex then needs initStatics to run
     * again before use.
     */
    public static void clearFields() {
        hex = null;
        padding = null;
        INSTANCE = null;
    }

    public static void releaseStatics() {
        hex = null;
        padding = null;
        INSTANCE = null;
    }
}
