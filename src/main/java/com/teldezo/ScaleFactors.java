/*
 * Filled field by field by ElementParser.parseScaleFactors, which stores the cropped picture size
 * in width and height and decides valid.
 */
package com.teldezo;

/**
 * 序列参数集（SPS）里录像要用的部分
 */
public class ScaleFactors {
    public boolean valid;
    public int profileIdc;
    public int levelIdc;
    public int spsId;
    public int chromaFormatIdc;
    public boolean separateColourPlane;
    public int log2MaxFrameNum;
    public int picOrderCntType;
    public boolean frameMbsOnly;
    public int width;
    public int height;

    public ScaleFactors() {
        reset();
    }

    /**
     * Defaults: not valid, chroma format 1 (4:2:0), frame-only coding, and log2MaxFrameNum 4, the
     * smallest value the parser can derive (coded 0 + 4).
     */
    void reset() {
        valid = false;
        profileIdc = 0;
        levelIdc = 0;
        spsId = 0;
        chromaFormatIdc = 1;
        separateColourPlane = false;
        log2MaxFrameNum = 4;
        picOrderCntType = 0;
        frameMbsOnly = true;
        width = 0;
        height = 0;
    }
}
