/*
 * Pairs a left and a right data character with a finder pattern. The right part may be null, and
 * equals, hashCode and toString all accept null members.
 */
package app.bits;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

import java.util.Objects;

/**
 * 由左、右两个字符及一个码组成；右侧可能为空。
 */
public final class CellSlot {
    public final DataCharacter left;
    public final DataCharacter right;
    public final FinderPattern finderPattern;

    public CellSlot(DataCharacter left, DataCharacter right, FinderPattern finderPattern) {
        this.left = left;
        this.right = right;
        this.finderPattern = finderPattern;
    }

    public FinderPattern getFinderPattern() {
        return finderPattern;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CellSlot)) {
            return false;
        }
        CellSlot that = (CellSlot) obj;
        // Objects.equals counts two nulls as equal, so two slots that both lack a right character
        // can still match.
        return (Objects.equals(left, that.left))
                && (Objects.equals(right, that.right))
                && (Objects.equals(finderPattern, that.finderPattern));
    }

    @Override
    public int hashCode() {
        // Null members add 0 to the hash. Swapping left and right gives the same hash even though
        // equals tells the two apart, which the hash contract allows.
        return Objects.hashCode(left) ^ Objects.hashCode(right) ^ Objects.hashCode(finderPattern);
    }

    @Override
    public String toString() {
        // The finder pattern shows as its value, or as "null" when it is absent.
        return "[ " + left + " , " + right + " : "
                + (finderPattern == null ? "null" : finderPattern.getValue()) + " ]";
    }

    public DataCharacter getRight() {
        return right;
    }

    public DataCharacter getLeft() {
        return left;
    }

    public boolean isRightMissing() {
        return right == null;
    }
}
