/*
 * Tests how BitPacker packs barcode character pairs into 12-bit fields, and how TextCursor walks a
 * message while the chosen symbol grows. read12 reads twelve bits from a given offset, most
 * significant first, so each packed field can be compared as a number. The last test checks that
 * characters outside Latin-1 are refused.
 */
package app.bits;

import static org.junit.Assert.assertEquals;

import com.google.zxing.common.BitArray;
import com.google.zxing.oned.rss.DataCharacter;

import encoder.TextCursor;

import java.util.Arrays;

import org.junit.Test;

public class BarcodeTest {
    private static int read12(BitArray bits, int from) {
        int v = 0;
        for (int i = from; i < from + 12; i++) {
            v = (v << 1) | (bits.get(i) ? 1 : 0);
        }
        return v;
    }

    @Test
    public void packsPairsTwelveBitsEachSkippingFirstLeft() {
        // Three slots give five characters; the first left one, 0x777, is skipped.
        BitArray bits = BitPacker.pack(Arrays.asList(
                new CellSlot(new DataCharacter(0x777, 0), new DataCharacter(0xABC, 0), null),
                new CellSlot(new DataCharacter(0x123, 0), new DataCharacter(0xFFF, 0), null),
                new CellSlot(new DataCharacter(0x801, 0), null, null)));
        // Four remaining values of 12 bits make 48 bits, stored in order: right, left, right,
        // left.
        assertEquals(48, bits.getSize());
        assertEquals(0xABC, read12(bits, 0));
        assertEquals(0x123, read12(bits, 12));
        assertEquals(0xFFF, read12(bits, 24));
        assertEquals(0x801, read12(bits, 36));
    }

    @Test
    public void encoderContextWalksMessageAndGrowsSymbol() {
        TextCursor cursor = new TextCursor("HELLO");
        int firstCapacity = -1;
        while (cursor.hasMore()) {
            // Each pass copies one character to the output, advances the position, then makes the
            // symbol large enough for what is written.
            cursor.appendChar(cursor.peekChar());
            cursor.pos++;
            cursor.ensureCapacityAtEnd();
            if (firstCapacity < 0) {
                firstCapacity = cursor.getCurrent().getDataCapacity();
            }
        }
        assertEquals("HELLO", cursor.getOutput().toString());
        // After the first character the symbol holds 3 data codewords; after all five, 5 in a
        // symbol 12 wide.
        assertEquals(3, firstCapacity);
        assertEquals(5, cursor.getCurrent().getDataCapacity());
        assertEquals(12, cursor.getCurrent().getSymbolWidth());
    }

    @Test(expected = IllegalArgumentException.class)
    public void encoderContextRejectsCharsOutsideLatin1() {
        // The euro sign lies outside Latin-1, so the constructor throws.
        new TextCursor("price: \u20ac");
    }
}
