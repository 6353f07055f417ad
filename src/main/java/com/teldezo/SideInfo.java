/*
 * Holds the per-element fields that FrameHeader fills; reset zeroes every field and the contents
 * of groupLengths, which keeps its two slots.
 */
package com.teldezo;

import java.util.Arrays;

public class SideInfo {
    public byte type;
    public int tag;
    public byte windowSequence;
    public byte windowShape;
    public int[] groupLengths;

    public boolean active;

    public int maxSfb, numWindows, numGroups, numSwbOffsets;

    public SideInfo() {
        groupLengths = new int[2];
    }

    void reset() {
        active = false;
        type = 0;
        tag = 0;
        windowSequence = 0;
        windowShape = 0;
        maxSfb = 0;
        numWindows = 0;
        numGroups = 0;
        numSwbOffsets = 0;
        Arrays.fill(groupLengths, 0);
    }
}
