/*
 * Packs a list of cell slots into one bit array, writing each character's value as twelve bits,
 * most significant bit first: the first slot's right character, then each later slot's left
 * character and, where present, its right one.
 */
package app.bits;

import java.util.List;

import com.google.zxing.common.BitArray;

public abstract class BitPacker {

    public static BitArray pack(List<CellSlot> cells) {
        // Two characters per slot, minus the first slot's skipped left part, and minus the last
        // slot's right part too if it is null. For example, three slots whose last lacks a right
        // part give 6 - 2 = 4 characters, so 48 bits.
        int col = (cells.size()) * 2;
        if (cells.get(cells.size() - 1).getRight() == null) {
            // 最后的列片没有右侧部分
            col -= 2;
        } else {
            // 第一个槽位的左侧部分不写入
            col -= 1;
        }
        BitArray bits = new BitArray(col * 12);
        int idx = 0;
        // The list must be non-empty and its first slot must have a right character.
        int data = cells.get(0).getRight().getValue();
        for(int j = 11; j >= 0; j--) {
            if ((data & (1 << j)) != 0) {
                bits.set(idx);
            }
            idx += 1;
        }

        for(int i = 1; i < cells.size(); i++) {
            final CellSlot cell = cells.get(i);
            data = cell.getLeft().getValue();
            for(int j = 11; j >= 0; j--) {
                if ((data & (1 << j)) != 0) {
                    bits.set(idx);
                }
                idx += 1;
            }
            if (cell.getRight() != null) {
                data = cell.getRight().getValue();
                for(int j = 11; j >= 0; j--) {
                    if ((data & (1 << j)) != 0) {
                        bits.set(idx);
                    }
                    idx += 1;
                }
            }
        }
        return bits;
    }
}
