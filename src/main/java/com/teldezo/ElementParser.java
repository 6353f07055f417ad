/*
 * Reads H.264 NAL units from a byte array. The start-code length is found first,
 * emulation-prevention bytes are stripped into a new RBSP array, and a BitStream then walks the
 * fields bit by bit. parseScaleFactors decodes a sequence parameter set into a ScaleFactors and
 * derives the cropped picture size; parseSideInfo reads the first slice-header fields into a
 * SideInfo. The frame_num of a slice is read only when the ScaleFactors passed in already holds a
 * valid SPS, because its bit width comes from log2MaxFrameNum. Both methods return -1 when
 * BitStream throws, and parseScaleFactors also does so for a non-positive size.
 */
package com.teldezo;

/**
 * H.264 NAL 解析：指数哥伦布码、SPS（存到 ScaleFactors）、片头（存到 SideInfo）。
 * offset 指向 NAL 的起始码（00 00 01 或 00 00 00 01），length 是从 offset 起这个 NAL 的字节数。
 */
class ElementParser {
    /**
     * The slice-header fields read here sit at the start of the slice, so only this many bytes
     * after the NAL header byte are unescaped.
     */
    private static final int SLICE_HEADER_BYTES = 32;

    /**
     * 读一个 ue(v)
     */
    static int readValue(BitStream bs) throws BitStream.BitstreamException {
        // Counts leading zero bits up to the first 1, then reads that many suffix bits. For the
        // bits 00111, zeros is 2 and the suffix 11 is 3, so the result is (4 - 1) + 3 = 6.
        int zeros = 0;
        while (bs.readBits(1) == 0) {
            zeros++;
            // With 31 zeros, (1 << 31) - 1 already reaches Integer.MAX_VALUE, so adding any suffix
            // would overflow an int.
            if (zeros > 30) {
                throw bs.new BitstreamException(BitStream.BitstreamException.BITSTREAM_TOO_MANY_BITS);
            }
        }
        if (zeros == 0) {
            return 0;
        }
        return (1 << zeros) - 1 + bs.readBits(zeros);
    }

    /**
     * Maps the unsigned code to a signed value: odd k gives positive, even k gives negative, so 1
     * → 1, 2 → -1, 3 → 2, 4 → -2.
     */
    private static int readSigned(BitStream bs) throws BitStream.BitstreamException {
        int k = readValue(bs);
        return (k & 1) != 0 ? (k + 1) / 2 : -(k / 2);
    }

    /**
     * 解析 SPS
     * 
     * @return 0 成功，-1 失败
     */
    static int parseScaleFactors(byte[] buf, int offset, int length, ScaleFactors sf) {
        // Skips the 3- or 4-byte start code; the +1 below skips the one-byte NAL header.
        int header = headerPosition(buf, offset);
        // The end is clamped to buf.length, so a length running past the array is tolerated.
        byte[] rbsp = unescape(buf, header + 1, Math.min(buf.length, offset + length));
        BitStream bs = new BitStream(rbsp, 0, rbsp.length * 8);
        try {
            sf.profileIdc = bs.readBits(8);
            // Constraint flags and reserved bits, not kept.
            bs.readBits(8);
            sf.levelIdc = bs.readBits(8);
            sf.spsId = readValue(bs);
            // Defaults for profiles whose SPS carries no chroma_format_idc: 4:2:0 with a single
            // colour plane.
            sf.chromaFormatIdc = 1;
            sf.separateColourPlane = false;
            int p = sf.profileIdc;
            // profile_idc values whose SPS carries the chroma, bit-depth and scaling-matrix
            // fields; any other value goes straight to log2_max_frame_num.
            if (p == 100 || p == 110 || p == 122 || p == 244 || p == 44 || p == 83 || p == 86 || p == 118
                    || p == 128 || p == 138 || p == 139 || p == 134 || p == 135) {
                sf.chromaFormatIdc = readValue(bs);
                if (sf.chromaFormatIdc == 3) {
                    sf.separateColourPlane = bs.readBits(1) == 1;
                }
                readValue(bs); // bit_depth_luma_minus8
                readValue(bs); // bit_depth_chroma_minus8
                bs.readBits(1); // qpprime_y_zero_transform_bypass_flag
                if (bs.readBits(1) == 1) {
                    // Eight scaling lists, or twelve with chroma_format_idc 3. The first six are
                    // 4x4 lists (16 entries) and the rest are 8x8 lists (64 entries); only lists
                    // flagged present are consumed.
                    int lists = sf.chromaFormatIdc != 3 ? 8 : 12;
                    for (int i = 0; i < lists; i++) {
                        if (bs.readBits(1) == 1) {
                            skipScalingList(bs, i < 6 ? 16 : 64);
                        }
                    }
                }
            }
            // Stored as the bit width of frame_num, so a coded 0 gives 4 bits.
            sf.log2MaxFrameNum = readValue(bs) + 4;
            sf.picOrderCntType = readValue(bs);
            if (sf.picOrderCntType == 0) {
                readValue(bs); // log2_max_pic_order_cnt_lsb_minus4
            } else if (sf.picOrderCntType == 1) {
                // delta_pic_order_always_zero_flag, offset_for_non_ref_pic,
                // offset_for_top_to_bottom_field, then one offset per frame in the cycle.
                bs.readBits(1);
                readSigned(bs);
                readSigned(bs);
                int cycle = readValue(bs);
                for (int i = 0; i < cycle; i++) {
                    readSigned(bs);
                }
            }
            readValue(bs); // max_num_ref_frames
            bs.readBits(1); // gaps_in_frame_num_value_allowed_flag
            // Both sizes are coded minus one; the height is in map units, which are field pairs
            // when frames are not frame-only.
            int widthInMbs = readValue(bs) + 1;
            int heightInMapUnits = readValue(bs) + 1;
            sf.frameMbsOnly = bs.readBits(1) == 1;
            if (!sf.frameMbsOnly) {
                bs.readBits(1); // mb_adaptive_frame_field_flag
            }
            bs.readBits(1); // direct_8x8_inference_flag
            int cropLeft = 0, cropRight = 0, cropTop = 0, cropBottom = 0;
            if (bs.readBits(1) == 1) {
                cropLeft = readValue(bs);
                cropRight = readValue(bs);
                cropTop = readValue(bs);
                cropBottom = readValue(bs);
            }
            // Field coding doubles both the height in map units and the vertical crop step.
            int fieldFactor = sf.frameMbsOnly ? 1 : 2;
            int cropUnitX = 1;
            int cropUnitY = fieldFactor;
            // Crop steps: 4:2:0 gives x 2 and y 2·fieldFactor, 4:2:2 gives x 2 and y fieldFactor,
            // 4:4:4 gives x 1. Monochrome or separate planes keep x 1 and y fieldFactor.
            if (sf.chromaFormatIdc != 0 && !sf.separateColourPlane) {
                cropUnitX = sf.chromaFormatIdc == 3 ? 1 : 2;
                cropUnitY = (sf.chromaFormatIdc == 1 ? 2 : 1) * fieldFactor;
            }
            // Example: 120 macroblocks wide and 68 map units high, frame-only, 4:2:0, with crop
            // bottom 4. This gives 1920 × (1088 - 2·4) = 1920 × 1080.
            sf.width = widthInMbs * 16 - cropUnitX * (cropLeft + cropRight);
            sf.height = fieldFactor * heightInMapUnits * 16 - cropUnitY * (cropTop + cropBottom);
            // valid is true only for a positive size, so heavy cropping yields -1 even though the
            // parse succeeded.
            sf.valid = sf.width > 0 && sf.height > 0;
        } catch (BitStream.BitstreamException e) {
            // Fields read before the failure stay in sf; only valid tells whether they form a
            // complete SPS.
            sf.valid = false;
        }
        return sf.valid ? 0 : -1;
    }

    /**
     * 解析片头：tag = first_mb_in_slice，windowSequence = slice_type % 5（0 P，1 B，2 I），
     * windowShape = pic_parameter_set_id，maxSfb = frame_num（需先有 SPS）
     * 
     * @return 0 成功，-1 失败
     */
    static int parseSideInfo(byte[] buf, int offset, int length, ScaleFactors sf, SideInfo si) {
        int header = headerPosition(buf, offset);
        // The end is the smallest of the array end, the NAL end, and 32 bytes past the header
        // byte.
        int end = Math.min(Math.min(buf.length, offset + length), header + 1 + SLICE_HEADER_BYTES);
        byte[] rbsp = unescape(buf, header + 1, end);
        BitStream bs = new BitStream(rbsp, 0, rbsp.length * 8);
        try {
            si.tag = readValue(bs);
            // slice_type values 5..9 repeat 0..4, so 7 becomes 2 (I).
            si.windowSequence = (byte) (readValue(bs) % 5);
            si.windowShape = (byte) readValue(bs);
            // Without a valid SPS the width of frame_num is unknown, so maxSfb keeps its previous
            // value and 0 is still returned.
            if (sf.valid) {
                if (sf.separateColourPlane) {
                    // colour_plane_id comes before frame_num only when the SPS uses separate
                    // colour planes.
                    bs.readBits(2); // colour_plane_id
                }
                si.maxSfb = bs.readBits(sf.log2MaxFrameNum);
            }
        } catch (BitStream.BitstreamException e) {
            return -1;
        }
        return 0;
    }

    private static int headerPosition(byte[] buf, int offset) {
        // A third byte of 1 means the 3-byte start code 00 00 01; any other value is taken as the
        // 4-byte form. buf must hold at least offset + 3 bytes.
        return offset + (buf[offset + 2] == 1 ? 3 : 4);
    }

    /**
     * Consumes one scaling list without keeping it. Deltas are read only while next is non-zero;
     * once a delta brings next to 0, no more bits are read and the remaining entries reuse last.
     */
    private static void skipScalingList(BitStream bs, int size) throws BitStream.BitstreamException {
        int last = 8;
        int next = 8;
        for (int j = 0; j < size; j++) {
            if (next != 0) {
                // Wraps modulo 256, so last 8 with delta -8 gives 0 and stops the reads.
                next = (last + readSigned(bs) + 256) % 256;
            }
            last = next == 0 ? last : next;
        }
    }

    /**
     * 去掉防竞争字节（00 00 03 中的 03）
     */
    private static byte[] unescape(byte[] buf, int from, int to) {
        // Sized for the no-escape case and trimmed afterwards if bytes were dropped.
        byte[] out = new byte[Math.max(0, to - from)];
        int n = 0;
        int zeros = 0;
        for (int i = from; i < to; i++) {
            byte b = buf[i];
            // A 03 after two or more zeros is dropped and the zero count restarts, so 00 00 03 01
            // becomes 00 00 01.
            if (zeros >= 2 && b == 3) {
                zeros = 0;
                continue;
            }
            zeros = b == 0 ? zeros + 1 : 0;
            out[n++] = b;
        }
        // With no escape bytes the first array is returned without copying.
        if (n == out.length) {
            return out;
        }
        byte[] trimmed = new byte[n];
        System.arraycopy(out, 0, trimmed, 0, n);
        return trimmed;
    }
}
