/*
 * Checks IoUtils against a stream that returns at most three bytes per read, so a reader that
 * expects one read to fill its buffer would fail. Both the whole-stream copy and readFully must
 * loop until the end of the stream.
 */
package util.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Test;

public class IoUtilsTest {
    /** A stream that hands out at most three bytes a read, as a socket may. */
    private static InputStream trickle(byte[] data) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping len at 3 forces many short reads.
                return super.read(b, off, Math.min(len, 3));
            }
        };
    }

    @Test
    public void copiesWholeStreamAcrossShortReads() throws IOException {
        byte[] data = new byte[10000];
        // (byte) i wraps every 256, so the pattern repeats; at three bytes a read the 10000 bytes
        // take 3334 reads.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        assertArrayEquals(data, IoUtils.readBytes(trickle(data)));
    }

    @Test
    public void readFullyStopsAtEndOfStream() throws IOException {
        byte[] buf = new byte[8];
        // The stream ends after 5 of the 8 bytes, so readFully returns 5 and leaves the rest of
        // the buffer zero.
        assertEquals(5, IoUtils.readFully(trickle(new byte[] {1, 2, 3, 4, 5}), buf));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 0, 0, 0}, buf);
    }
}
