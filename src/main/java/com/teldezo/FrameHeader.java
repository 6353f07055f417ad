/*
 * Takes the object type from a header byte, records it in sideInfo, and for some types has
 * ElementParser fill scaleFactors and sideInfo from the same buffer. The constructor creates both
 * holders and clears them, and parseElement then updates them in place, so callers read the
 * results from the public fields. parseConfig separately reads a config through a BitStream and
 * stores one of its values into an ElementType.
 */
package com.teldezo;

public class FrameHeader {
    public SideInfo sideInfo;
    public ScaleFactors scaleFactors;

    public FrameHeader() {
        sideInfo = new SideInfo();
        scaleFactors = new ScaleFactors();
        resetState();
    }
    
    public static byte readObjectType(byte[] buf, int offset)
    {
        // The header is 3 bytes when the byte at offset+2 is 1, otherwise 4; the type is the low 5
        // bits of the byte after it, and readSampleRateIndex takes the top 3 bits of that same
        // byte.
        offset += buf[offset+2] == 1 ? 3 : 4;
        return (byte) (buf[offset] & 0x1F);
    }

    
    public static byte readSampleRateIndex(byte[] buf, int offset)
    {
        offset += buf[offset+2] == 1 ? 3 : 4;
        return (byte) ((buf[offset]>>5) & 0x07);
    }

    int parseConfig(byte[] buf, int length, ElementType element, boolean isAdts)
    {
        // Config data starts at byte 1 for ADTS and otherwise after a 4- or 5-byte header chosen
        // by buf[2], always counted from the start of buf.
        int dataOffset = isAdts ? 1 : (buf[2] == 1 ? 4 : 5);
        int errCode = -1;

        BitStream bs = new BitStream();
        bs.setBuffer(buf, dataOffset, (length - dataOffset) * 8);
        try {
            ElementParser.readValue(bs);
            element.type = (byte) ElementParser.readValue(bs);
            ElementParser.readValue(bs);
            // Returns these 4 bits, or -1 if any read fails, including running past the end.
            errCode = bs.readBits(4);
        } catch (Exception e) {
            errCode = -1;
        }

        return errCode;
    }    

    public int parseElement(byte[] buf, int offset, int length)
    {
       boolean parsed = false;
       byte objectType = readObjectType(buf, offset);
       
       switch (objectType)
       {
          case 1: //AOT_AAC_MAIN:
          case 2: //AOT_AAC_LC:
          case 3: //AOT_AAC_SSR:
          case 4: //AOT_AAC_LTP:
          case 5: //AOT_SBR:
             parsed = true;
             break;
             
          // Type 7 parses scale factors and then falls through to break, so it stays inactive and
          // skips parseSideInfo.
          case 7:
             if (ElementParser.parseScaleFactors(buf, offset, length, scaleFactors) < 0)
                return -1;
             
          case 9:
          case 10:
          case 11:
          default:
             break;   
       }
       
       // The type and active flag are set before parsing, so they keep their values even when
       // parseSideInfo fails.
       sideInfo.type = objectType;
       sideInfo.active = parsed;
       
       if (parsed) {
           if (ElementParser.parseSideInfo(buf, offset, length, scaleFactors, sideInfo) < 0)
              return -1;
       }

       return 0;
    }
    
    public void resetState() {
        sideInfo.reset();
        scaleFactors.reset();
    }

    public class ElementType {
        byte type = 0;
    }
}
