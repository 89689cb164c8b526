/*
 * Chooses a mode index from the mode name and sets up a bit buffer and a byte buffer that hold the
 * same data array.
 */
package app.media;

import A.p_2;

public final class AacConfig {
    public static final int[] frameLengths = {6, 13};
    public static final int[] channelModes = {2, 3};
    public final int modeIndex;
    public final p_2 bitBuffer;
    public final q1.a byteBuffer;

    public AacConfig(String mode) {
        // The comparison ignores case: "AAC-lbr" gives 0 and any other text gives 1. A null mode
        // throws NullPointerException.
        this.modeIndex = !mode.equalsIgnoreCase("AAC-lbr") ? 1 : 0;
        p_2 bitBuffer = new p_2(4);
        byte[] data = q1.b_2.a;
        bitBuffer.e = data;
        this.bitBuffer = bitBuffer;
        q1.a byteBuffer = new q1.a();
        byteBuffer.a_2 = data;
        this.byteBuffer = byteBuffer;
    }
}
