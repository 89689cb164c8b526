/*
 * Static helpers that parse one hex digit and find which segment index of a SegmentedBytes a
 * position falls into, using a binary search over its directory array.
 */
package streamutil;

import checks.NullChecks;

import stream.SegmentedBytes;

public abstract class HexUtils {

    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Maps a hex digit of either case to 0..15. ':' and 'g'/'G' are the characters just past '9'
     * and 'f'/'F', and subtracting 'W' (87) or '7' (55) moves 'a' and 'A' to 10. So 'c' gives 99 -
     * 87 = 12 and 'F' gives 70 - 55 = 15; any other character throws.
     */
    public static final int hexDigitToInt(char c) {
        if ('0' <= c && c < ':') {
            return c - '0';
        }
        if ('a' <= c && c < 'g') {
            return c - 'W';
        }
        if ('A' <= c && c < 'G') {
            return c - '7';
        }
        throw new IllegalArgumentException("Unexpected hex digit: " + c);
    }

    /**
     * Binary search for pos + 1 over the first segments.length entries of directory, which must be
     * in ascending order. An exact hit returns its index; otherwise it returns the index of the
     * first larger entry. With {10, 25, 40}, pos 9 finds 10 at index 0, and pos 10 ends at index
     * 1.
     */
    public static final int segmentIndex(SegmentedBytes bytes, int pos) {
        NullChecks.checkParameter("<this>", bytes);
        int searchValue = pos + 1;
        int length = bytes.segments.length;
        int[] directory = bytes.directory;
        NullChecks.checkParameter("<this>", directory);
        int high = length - 1;
        int low = 0;
        while (low <= high) {
            int mid = (high + low) >>> 1;
            int midValue = directory[mid];
            if (midValue < searchValue) {
                low = mid + 1;
            } else {
                if (midValue <= searchValue) {
                    return mid;
                }
                high = mid - 1;
            }
        }
        // not found: turn the encoded insertion point back into an index
        int index = -(low + 1);
        // index is always negative here, so the result is simply low.
        return index < 0 ? ~index : index;
    }
}
