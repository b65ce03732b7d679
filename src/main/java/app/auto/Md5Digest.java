/*
 * Computes the MD5 hash of a byte array and returns it as 32 lowercase hex characters. digestHex
 * resets one shared static instance and feeds the content through update, which buffers bytes and
 * calls transform on each full 64-byte block. It then appends padding and the 64-bit bit count and
 * writes the four state words out little-endian. Values live in longs, but only their low 32 bits
 * matter: each step casts to int before rotating, and encodeLongs keeps only the low 32 bits.
 * cinitclone builds the static tables and instance, and clears removes them, so digestHex needs
 * cinitclone after any clears.
 */
package app.auto;

public final class Md5Digest {
    private static char[] HEX_DIGITS;
    private static byte[] PADDING;
    private static Md5Digest instance;
    private long[] state = new long[4];
    private long[] count = new long[2];
    private byte[] buffer = new byte[64];
    private byte[] digest = new byte[16];

    static {
        Static.regClass(50);
        cinitclone();
    }

    public static void _cinitclone() {
        // PADDING is the byte -128, the single 1 bit MD5 places after the message, followed by
        // zeros.
        HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        byte[] b = new byte[64];
        b[0] = -128;
        PADDING = b;
        instance = new Md5Digest();
    }

    public static void cinitclone() {
        NHQuyet.regClass(11);
        _cinitclone();
    }

    private Md5Digest() {
    }

    // Each round step rotates the 32-bit sum left by s bits and adds b.
    private static long roundF(long a, long b, long c, long d, long x, long s, long ac) {
        // F takes bits of c where b has 1 bits and of d elsewhere; the int casts drop bits above
        // 32 before the shift, so extra high bits in the long result are ignored by later steps.
        long sum = a + ((((b & c) | ((~b) & d)) + x) + ac);
        return (((int) sum << ((int) s)) | ((int) sum >>> ((int) (32L - s)))) + b;
    }

    private static long roundG(long a, long b, long c, long d, long x, long s, long ac) {
        // G takes bits of b where d has 1 bits and of c where d has 0 bits.
        long sum = a + ((((b & d) | (c & (~d))) + x) + ac);
        return (((int) sum << ((int) s)) | ((int) sum >>> ((int) (32L - s)))) + b;
    }

    private static long roundH(long a, long b, long c, long d, long x, long s, long ac) {
        // H is the bitwise parity of b, c and d.
        long sum = a + (((b ^ c ^ d) + x) + ac);
        return (((int) sum << ((int) s)) | ((int) sum >>> ((int) (32L - s)))) + b;
    }

    private static long roundI(long a, long b, long c, long d, long x, long s, long ac) {
        long sum = a + (((c ^ (b | (~d))) + x) + ac);
        return (((int) sum << ((int) s)) | ((int) sum >>> ((int) (32L - s)))) + b;
    }

    private void update(byte[] buf, int length) {
        byte[] buffer2 = new byte[64];
        // index is the number of bytes already waiting in buffer: the bit count in count[0]
        // shifted to bytes, mod 64.
        int index = ((int) (this.count[0] >>> 3)) & 63;
        this.count[0] += (long) (length << 3);
        // Carries into count[1] if the low count wrapped, then adds the length bits too high to
        // fit the shift into count[0].
        if (this.count[0] < ((long) (length << 3))) {
            this.count[1] += 1;
        }
        this.count[1] += (long) (length >>> 29);
        int partLen = 64 - index;
        int i = 0;
        // For example, with 60 bytes buffered and length 70, partLen is 4. Those 4 bytes complete
        // the buffer, which is transformed, and the loop transforms bytes 4 to 67 as one block.
        // The last 2 bytes are stored at buffer offset 0.
        if (length >= partLen) {
            copyBytes(this.buffer, buf, index, 0, partLen);
            transform(this.buffer);
            int i2 = partLen;
            while (i2 + 63 < length) {
                copyBytes(buffer2, buf, 0, i2, 64);
                transform(buffer2);
                i2 += 64;
            }
            index = 0;
            i = i2;
        }
        // Leftover bytes wait in buffer for a later update; when length is below partLen they are
        // just appended at index.
        copyBytes(this.buffer, buf, index, i, length - i);
    }

    private static void copyBytes(byte[] dst, byte[] src, int dstIndex, int srcIndex, int length) {
        for (int i = 0; i < length; i++) {
            dst[i + dstIndex] = src[i + srcIndex];
        }
    }

    private void transform(byte[] buf) {
        long a = this.state[0];
        long b = this.state[1];
        long c = this.state[2];
        long d = this.state[3];
        // Each 64-byte block is read as 16 little-endian 32-bit words; toUnsigned keeps negative
        // bytes from sign-extending into the higher bits.
        long[] x = new long[16];
        int i = 0;
        for (int j = 0; j < 64; j += 4) {
            x[i] = toUnsigned(buf[j]) | (toUnsigned(buf[j + 1]) << 8) | (toUnsigned(buf[j + 2]) << 16) | (toUnsigned(buf[j + 3]) << 24);
            i++;
        }
        long a2 = roundF(a, b, c, d, x[0], 7, 3614090360L);
        long d2 = roundF(d, a2, b, c, x[1], 12, 3905402710L);
        long c2 = roundF(c, d2, a2, b, x[2], 17, 606105819);
        long b2 = roundF(b, c2, d2, a2, x[3], 22, 3250441966L);
        long a3 = roundF(a2, b2, c2, d2, x[4], 7, 4118548399L);
        long d3 = roundF(d2, a3, b2, c2, x[5], 12, 1200080426);
        long c3 = roundF(c2, d3, a3, b2, x[6], 17, 2821735955L);
        long b3 = roundF(b2, c3, d3, a3, x[7], 22, 4249261313L);
        long a4 = roundF(a3, b3, c3, d3, x[8], 7, 1770035416);
        long d4 = roundF(d3, a4, b3, c3, x[9], 12, 2336552879L);
        long c4 = roundF(c3, d4, a4, b3, x[10], 17, 4294925233L);
        long b4 = roundF(b3, c4, d4, a4, x[11], 22, 2304563134L);
        long a5 = roundF(a4, b4, c4, d4, x[12], 7, 1804603682);
        long d5 = roundF(d4, a5, b4, c4, x[13], 12, 4254626195L);
        long c5 = roundF(c4, d5, a5, b4, x[14], 17, 2792965006L);
        long b5 = roundF(b4, c5, d5, a5, x[15], 22, 1236535329);
        long a6 = roundG(a5, b5, c5, d5, x[1], 5, 4129170786L);
        long d6 = roundG(d5, a6, b5, c5, x[6], 9, 3225465664L);
        long c6 = roundG(c5, d6, a6, b5, x[11], 14, 643717713);
        long b6 = roundG(b5, c6, d6, a6, x[0], 20, 3921069994L);
        long a7 = roundG(a6, b6, c6, d6, x[5], 5, 3593408605L);
        long d7 = roundG(d6, a7, b6, c6, x[10], 9, 38016083);
        long c7 = roundG(c6, d7, a7, b6, x[15], 14, 3634488961L);
        long b7 = roundG(b6, c7, d7, a7, x[4], 20, 3889429448L);
        long a8 = roundG(a7, b7, c7, d7, x[9], 5, 568446438);
        long d8 = roundG(d7, a8, b7, c7, x[14], 9, 3275163606L);
        long c8 = roundG(c7, d8, a8, b7, x[3], 14, 4107603335L);
        long b8 = roundG(b7, c8, d8, a8, x[8], 20, 1163531501);
        long a9 = roundG(a8, b8, c8, d8, x[13], 5, 2850285829L);
        long d9 = roundG(d8, a9, b8, c8, x[2], 9, 4243563512L);
        long c9 = roundG(c8, d9, a9, b8, x[7], 14, 1735328473);
        long b9 = roundG(b8, c9, d9, a9, x[12], 20, 2368359562L);
        long a10 = roundH(a9, b9, c9, d9, x[5], 4, 4294588738L);
        long d10 = roundH(d9, a10, b9, c9, x[8], 11, 2272392833L);
        long c10 = roundH(c9, d10, a10, b9, x[11], 16, 1839030562);
        long b10 = roundH(b9, c10, d10, a10, x[14], 23, 4259657740L);
        long a11 = roundH(a10, b10, c10, d10, x[1], 4, 2763975236L);
        long d11 = roundH(d10, a11, b10, c10, x[4], 11, 1272893353);
        long c11 = roundH(c10, d11, a11, b10, x[7], 16, 4139469664L);
        long b11 = roundH(b10, c11, d11, a11, x[10], 23, 3200236656L);
        long a12 = roundH(a11, b11, c11, d11, x[13], 4, 681279174);
        long d12 = roundH(d11, a12, b11, c11, x[0], 11, 3936430074L);
        long c12 = roundH(c11, d12, a12, b11, x[3], 16, 3572445317L);
        long b12 = roundH(b11, c12, d12, a12, x[6], 23, 76029189);
        long a13 = roundH(a12, b12, c12, d12, x[9], 4, 3654602809L);
        long d13 = roundH(d12, a13, b12, c12, x[12], 11, 3873151461L);
        long c13 = roundH(c12, d13, a13, b12, x[15], 16, 530742520);
        long b13 = roundH(b12, c13, d13, a13, x[2], 23, 3299628645L);
        long a14 = roundI(a13, b13, c13, d13, x[0], 6, 4096336452L);
        long d14 = roundI(d13, a14, b13, c13, x[7], 10, 1126891415);
        long c14 = roundI(c13, d14, a14, b13, x[14], 15, 2878612391L);
        long b14 = roundI(b13, c14, d14, a14, x[5], 21, 4237533241L);
        long a15 = roundI(a14, b14, c14, d14, x[12], 6, 1700485571);
        long d15 = roundI(d14, a15, b14, c14, x[3], 10, 2399980690L);
        long c15 = roundI(c14, d15, a15, b14, x[10], 15, 4293915773L);
        long b15 = roundI(b14, c15, d15, a15, x[1], 21, 2240044497L);
        long a16 = roundI(a15, b15, c15, d15, x[8], 6, 1873313359);
        long d16 = roundI(d15, a16, b15, c15, x[15], 10, 4264355552L);
        long c16 = roundI(c15, d16, a16, b15, x[6], 15, 2734768916L);
        long b16 = roundI(b15, c16, d16, a16, x[13], 21, 1309151649);
        long a17 = roundI(a16, b16, c16, d16, x[4], 6, 4149444226L);
        long d17 = roundI(d16, a17, b16, c16, x[11], 10, 3174756917L);
        long c17 = roundI(c16, d17, a17, b16, x[2], 15, 718787259);
        long b17 = roundI(b16, c17, d17, a17, x[9], 21, 3951481745L);
        this.state[0] += a17;
        this.state[1] += b17;
        this.state[2] += c17;
        this.state[3] += d17;
    }

    private static void encodeLongs(byte[] dst, long[] src, int length) {
        int j = 0;
        // length is a byte count and must be a multiple of 4; each source long gives 4 bytes, low
        // byte first.
        for (int i = 0; i < length; i += 4) {
            dst[i] = (byte) (src[j] & 255);
            dst[i + 1] = (byte) ((src[j] >>> 8) & 255);
            dst[i + 2] = (byte) ((src[j] >>> 16) & 255);
            dst[i + 3] = (byte) ((src[j] >>> 24) & 255);
            j++;
        }
    }

    private static long toUnsigned(byte b) {
        // Negative bytes map to 128 to 255; for example, -1 gives 255.
        if (b >= 0) {
            return b;
        }
        return b & 255;
    }

    public static String digestHex(byte[] content) {
        byte[] bits = new byte[8];
        Md5Digest md5 = instance;
        // Count and state are reset on each call because the instance is shared; buffer needs no
        // clearing, since a zero count makes update write from offset 0.
        md5.count[0] = 0;
        md5.count[1] = 0;
        md5.state[0] = 1732584193;
        md5.state[1] = 4023233417L;
        md5.state[2] = 2562383102L;
        md5.state[3] = 271733878;
        md5.update(content, content.length);
        // The bit length is captured before padding, because the padding call goes through update
        // and changes count.
        encodeLongs(bits, md5.count, 8);
        int index = ((int) (md5.count[0] >>> 3)) & 63;
        // Padding brings the byte count to 56 mod 64 so the 8 length bytes end a block. For
        // example, 3 content bytes give index 3 and 53 padding bytes, totalling 64 with the
        // length; index 60 gets 60 padding bytes.
        md5.update(PADDING, index < 56 ? 56 - index : 120 - index);
        md5.update(bits, 8);
        encodeLongs(md5.digest, md5.state, 16);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            // Each digest byte gives two hex digits, high nibble first.
            sb.append(HEX_DIGITS[(md5.digest[i] >>> 4) & 15]);
            sb.append(HEX_DIGITS[md5.digest[i] & 15]);
        }
        return sb.toString();
    }

    public static void _clears() {
        HEX_DIGITS = null;
        PADDING = null;
        instance = null;
    }

    public static void clears() {
        HEX_DIGITS = null;
        PADDING = null;
        instance = null;
    }
}
