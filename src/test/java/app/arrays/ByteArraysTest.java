/*
 * Checks round trips between signed bytes and unsigned ints or shorts, for flat arrays and
 * two-level matrices, element-wise matrix comparison, and that ByteData keeps its own copy of a
 * slice.
 */
package app.arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bytes.ByteData;

import org.junit.Test;

public class ByteArraysTest {
    @Test
    public void convertsBytesIntsAndMatrices() {
        int[] ints = ArrayConverter.bytesToInts(new byte[]{-1, 0, 127});
        // The byte -1 reads as 255, so bytes are taken as unsigned.
        assertArrayEquals(new int[]{255, 0, 127}, ints);
        assertArrayEquals(new byte[]{-1, 0, 127}, ArrayConverter.intsToBytes(ints));

        short[][] matrix = ArrayConverter.bytesToShortMatrix(new byte[][]{{-1, 2}, {3, 4}});
        assertTrue(ArrayConverter.equalsMatrix(matrix, new short[][]{{255, 2}, {3, 4}}));
        assertFalse(ArrayConverter.equalsMatrix(matrix, new short[][]{{255, 2}, {3, 5}}));
        // Converting back narrows 255 to -1 again, so the round trip is exact.
        assertArrayEquals(new byte[][]{{-1, 2}, {3, 4}}, ArrayConverter.shortMatrixToBytes(matrix));
    }

    @Test
    public void keyBytesKeepTheirSlice() {
        byte[] source = {0, 1, 2, 3, 4, 5, 6};
        // Offset 2, length 4 takes bytes 2 to 5 of the source.
        ByteData key = new ByteData(source, 2, 4);
        // Changing the source after construction must not show in the key, so the slice is held
        // apart from the array.
        source[3] = 9;
        assertArrayEquals(new byte[]{2, 3, 4, 5}, key.getData());
    }
}
