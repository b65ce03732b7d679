/*
 * Checks Md5Digest.hexDigest, as lowercase hex, against known MD5 values for an empty input, a
 * 3-byte input, and an 80-byte input that needs two 64-byte blocks once padded.
 */
package game5;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5DigestTest {

    @Test
    public void hexDigestGivesTheMd5OfTheBytes() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Digest.hexDigest(new byte[0]));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Digest.hexDigest("abc".getBytes("UTF-8")));
        // 80 bytes: longer than one 64-byte block.
        assertEquals("57edf4a22be3c955ac49da2e2107b67a", Md5Digest.hexDigest(
                "12345678901234567890123456789012345678901234567890123456789012345678901234567890".getBytes("UTF-8")));
    }
}
