/*
 * Byte-level helpers over linked ByteSegment chains. They compare a byte range that may cross
 * segment boundaries, read a line whose newline index is already known, and match the buffer's
 * leading bytes against a SelectOptions trie. select treats arriving back at head through next as
 * the end of the data.
 */
package streamutil;

import checks.NullChecks;

import common.TextCharsets;

import java.nio.charset.Charset;

import stream.ByteSegment;
import stream.SegmentBuffer;
import stream.SelectOptions;

public abstract class StreamUtils {

    /**
     * Lowercase hex digits as UTF-8 bytes, which are the same as their ASCII codes.
     */
    public static final byte[] HEX_BYTES;

    static {
        Charset charset = TextCharsets.UTF_8;
        HEX_BYTES = "0123456789abcdef".getBytes(charset);
    }

    /**
     * Compares bytes[1] through bytes[byteCount - 1] with the data starting at pos and follows
     * next whenever pos reaches a segment's limit. bytes[0] is never compared, so pos must point
     * just past the byte that matched it. It returns true when byteCount is 1 or less.
     */
    public static final boolean rangeEquals(ByteSegment segment, int pos, byte[] bytes, int byteCount) {
        int limit = segment.limit;
        byte[] data = segment.data;
        int index = 1;
        while (index < byteCount) {
            if (pos == limit) {
                segment = segment.next;
                NullChecks.checkNotNull(segment);
                pos = segment.pos;
                limit = segment.limit;
                data = segment.data;
            }
            if (data[pos] != bytes[index]) {
                return false;
            }
            index++;
            pos++;
        }
        return true;
    }

    /**
     * newline is the index of a '\n'. For "ab\r\n" with newline 3, byte 2 is 13, so "ab" is read
     * and two bytes are skipped; for "ab\n" with newline 2, "ab" is read and one byte is skipped.
     */
    public static final String readLine(SegmentBuffer buffer, long newline) {
        NullChecks.checkParameter("<this>", buffer);
        if (newline <= 0 || buffer.getByte(newline - 1) != 13) {
            String line = buffer.readString(newline, TextCharsets.UTF_8);
            buffer.skip(1L);
            return line;
        }
        // drop the '\r' before the '\n'
        String line = buffer.readString(newline - 1, TextCharsets.UTF_8);
        buffer.skip(2L);
        return line;
    }

    /**
     * Returns the index of the matched option, -1 when none matches, or -2 when selectTruncated is
     * set and the data ran out before a decision. The buffer itself is never advanced here.
     */
    public static final int select(SegmentBuffer buffer, SelectOptions options, boolean selectTruncated) {
        int nextPos;
        int nextStep;
        NullChecks.checkParameter("<this>", buffer);
        NullChecks.checkParameter("options", options);
        ByteSegment head = buffer.head;
        if (head == null) {
            return selectTruncated ? -2 : -1;
        }
        byte[] data = head.data;
        int pos = head.pos;
        int limit = head.limit;
        int[] trie = options.trie;
        ByteSegment segment = head;
        int prefixIndex = -1;
        int triePos = 0;
        outer: while (true) {
            // A count n >= 0 starts a select node with n byte values followed by n next steps; a
            // count of -n starts a scan node with n bytes followed by one step. A prefix index
            // other than -1 becomes the fallback answer.
            int scanOrSelect = trie[triePos];
            int possiblePrefixIndex = trie[triePos + 1];
            triePos += 2;
            if (possiblePrefixIndex != -1) {
                prefixIndex = possiblePrefixIndex;
            }
            if (segment == null) {
                break;
            }
            if (scanOrSelect >= 0) {
                // select: one byte picks one of the listed branches
                nextPos = pos + 1;
                int current = data[pos] & 255;
                // For the node {2, -1, 97, 98, 0, -10}: byte 97 takes trie[4] = 0, which is the
                // answer, while byte 98 takes trie[5] = -10, a jump to trie position 10.
                int selectLimit = scanOrSelect + triePos;
                while (true) {
                    if (triePos == selectLimit) {
                        return prefixIndex;
                    }
                    if (current == trie[triePos]) {
                        nextStep = trie[triePos + scanOrSelect];
                        if (nextPos == limit) {
                            segment = segment.next;
                            NullChecks.checkNotNull(segment);
                            nextPos = segment.pos;
                            limit = segment.limit;
                            data = segment.data;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }
                    triePos++;
                }
            } else {
                // scan: every following byte must match in order
                int scanLimit = -scanOrSelect + triePos;
                while (true) {
                    nextPos = pos + 1;
                    int current = data[pos] & 255;
                    int nextTriePos = triePos + 1;
                    if (current != trie[triePos]) {
                        return prefixIndex;
                    }
                    boolean scanComplete = nextTriePos == scanLimit;
                    if (nextPos == limit) {
                        NullChecks.checkNotNull(segment);
                        segment = segment.next;
                        NullChecks.checkNotNull(segment);
                        nextPos = segment.pos;
                        limit = segment.limit;
                        data = segment.data;
                        if (segment == head) {
                            // Running out partway through a scan leaves the answer undecided,
                            // which is the truncated case.
                            if (!scanComplete) {
                                break outer;
                            }
                            segment = null;
                        }
                    }
                    if (scanComplete) {
                        nextStep = trie[nextTriePos];
                        break;
                    }
                    pos = nextPos;
                    triePos = nextTriePos;
                }
            }
            // A non-negative step is an option index; a negative step is the negated trie position
            // of the next node.
            if (nextStep >= 0) {
                return nextStep;
            }
            triePos = -nextStep;
            pos = nextPos;
        }
        return selectTruncated ? -2 : prefixIndex;
    }
}
