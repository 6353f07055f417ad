/*
 * Reads and writes bit fields most-significant-bit first over a slice of a byte array given by an
 * offset and a bit length, using currentByte as the working byte. position indexes bytes from
 * offset, and remaining counts bits not yet loaded for reading. bitsLeft counts the unread bits of
 * currentByte when reading but the filled bits when writing, so the two modes share the same
 * fields. setBuffer must run before any read or write. setMark saves or restores the whole cursor,
 * and peekBits uses it to read ahead without consuming bits.
 */
package com.teldezo;

public class BitStream {
    /**
     * When reading, the unread low bits still held in currentByte; when writing, the bits already
     * packed into it.
     */
    int bitsLeft;
    byte currentByte;
    /**
     * Bits of the slice not yet loaded into currentByte; readBits lowers it and writeBits never
     * changes it.
     */
    int remaining;
    byte[] buffer;
    int offset;
    int position;
    int marked;
    byte savedByte;
    int savedBitsLeft;
    int savedRemaining;
    byte[] savedBuffer;
    int savedOffset;
    int savedPosition;
    /**
     * MASKS[n] has the low n bits set for n from 0 to 32, with entry 32 all ones, so it can trim
     * any value to a field width.
     */
    final int[] MASKS = {
        0, 1, 3, 7, 0xf, 0x1f, 0x3f,
        0x7f, 0xff, 0x1ff, 0x3ff, 2047, 4095, 8191, 16383, 32767,
        65535, 0x1ffff, 0x3ffff, 0x7ffff, 0xfffff, 0x1fffff, 0x3fffff, 0x7fffff, 0xffffff, 0x1ffffff, 0x3ffffff, 0x7ffffff, 0xfffffff, 0x1fffffff, 0x3fffffff,
        0x7fffffff, -1
    };
    
    BitStream() {
    }

    BitStream(byte[] buffer, int offset, int length) {
        setBuffer(buffer, offset, length);
    }
    
    /**
     * Unread bits are those left in the working byte plus those not yet loaded.
     */
    int bitsRemaining() {
        return remaining + bitsLeft;
    }

    int readBits(int bitCount) throws BitstreamException {
        int retVal = 0;

        // More than 32 bits cannot fit in the int result.
        if (bitCount > 32) {
            throw new BitstreamException(BitstreamException.BITSTREAM_TOO_MANY_BITS);
        }

        if (bitCount == 0){
            return retVal;
        }

        // The working byte already holds enough bits, so they are shifted down; the final mask
        // drops the higher bits, including sign extension from the signed byte.
        if (bitsLeft >= bitCount) {
            bitsLeft -= bitCount;
            retVal = currentByte >> bitsLeft;
        } else {
            // Example: with bitsLeft 3 and bitCount 12, needed is 9, so the 3 held bits go 9
            // places up, one whole byte goes 1 place up, and the top bit of the next byte fills
            // the bottom.
            int needed = bitCount - bitsLeft;
            // When bitsLeft is 0 and 32 bits are wanted, Java would treat a shift by 32 as a shift
            // by 0, so the stale byte is skipped instead.
            if (needed != 32) {
                retVal = currentByte << needed;
            }

            // take whole bytes first, then the last (possibly partial) byte
            switch ((needed - 1) / 8) {
            // The cases fall through on purpose: (needed-1)/8 is the number of whole bytes before
            // the last one, so needed 9 gives 1 and runs only case 1 and then default.
            case 3:
                needed -= 8;
                if (remaining < 8) {
                    throw new BitstreamException(BitstreamException.BITSTREAM_PAST_END);
                }
                retVal = retVal | (buffer[offset + position] & 0xff) << needed;
                position++;
                remaining -= 8;
            case 2:
                needed -= 8;
                if (remaining < 8) {
                    throw new BitstreamException(BitstreamException.BITSTREAM_PAST_END);
                }
                retVal = retVal | (buffer[offset + position] & 0xff) << needed;
                position++;
                remaining -= 8;
            case 1:
                needed -= 8;
                if (remaining < 8) { 
                    throw new BitstreamException(BitstreamException.BITSTREAM_PAST_END);
                }
                retVal = retVal | (buffer[offset + position] & 0xff) << needed;
                position++;
                remaining -= 8;
            default:
                if (remaining < needed) { 
                    throw new BitstreamException(BitstreamException.BITSTREAM_PAST_END);
                }
                currentByte = buffer[offset + position];
                position++;
                // Math.min covers a final partial byte of fewer than 8 bits; bitsLeft keeps the
                // unread low bits of the new byte for the next call.
                bitsLeft = Math.min(8, remaining) - needed;
                remaining -= Math.min(8, remaining);
                int shifted = currentByte >> bitsLeft;
                retVal = retVal | MASKS[needed] & shifted;
                break;
            }
        }
        retVal &= MASKS[bitCount];
        
        return retVal;
    }

    public void writeBits(int bitCount, int bits) throws Exception {
        if (bitCount > 0) {
            bits &= MASKS[bitCount];

            // avail is the number of free bits in currentByte, and only when it is strictly larger
            // than bitCount does the field fit with room to spare.
            int avail = (8 - bitsLeft);
            if (avail > bitCount) {
                currentByte <<= bitCount;
                currentByte = (byte) (currentByte | (bits & MASKS[bitCount]));
                bitsLeft += bitCount;
            } else {
                // An avail of 0 means the last call left a full byte pending, which is already
                // stored, so position simply steps past it.
                if (avail == 0) {
                    position++;
                    bitsLeft = 0;
                    currentByte = 0;
                } else {
                    currentByte <<= avail;
                    // The top avail bits of the field complete the working byte, which is then
                    // stored.
                    currentByte = (byte) (currentByte | (((bits >> (bitCount-avail)) & MASKS[bitCount])));
                    buffer[offset+position] = currentByte;
                    bitCount -= avail;
                    bits &= MASKS[bitCount];
                    position++;
                    bitsLeft = 0;
                    currentByte = 0;
                }

                // Whole bytes are stored only while more than 8 bits remain, so exactly 8 leftover
                // bits stay pending with bitsLeft 8 for the avail-0 path on the next call.
                while (bitCount > 8) {
                    bitCount -= 8;
                    buffer[offset+position] = (byte)((bits >> bitCount) & 0xff);
                    position++;
                }

                if (bitCount > 0) {
                    currentByte = (byte) (bits & MASKS[bitCount]);
                    bitsLeft = bitCount;
                }
            }
            
            // The pending byte is stored left-aligned and zero-padded after every call, so the
            // buffer holds every bit written so far.
            if (bitsLeft > 0) {
               buffer[offset+position] = (byte) (currentByte << (8 - bitsLeft));
            }
        }
    }
    
    /**
     * Points the stream at length bits starting at buffer[offset] and clears the working byte,
     * leaving any saved mark untouched.
     */
    void setBuffer(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        remaining = length;
        bitsLeft = 0;
        currentByte = 0;
        position = 0;
        this.offset = offset;
    }
    
    /**
     * A nonzero action saves the full cursor and zero restores the last one saved, so only one
     * mark is kept at a time.
     */
    void setMark(int action)
    {
        if (action != 0) {
            /* mark */
            savedBitsLeft = bitsLeft;
            savedBuffer = buffer;
            savedRemaining = remaining;
            savedByte = currentByte;
            savedPosition = position;
            savedOffset = offset;
            marked = 1;
        } else {
            /* reset */
            bitsLeft = savedBitsLeft;
            buffer = savedBuffer;
            remaining = savedRemaining;
            currentByte = savedByte;
            position = savedPosition;
            offset = savedOffset;
            marked = 0;
        }
    }
    
    /**
     * Any mark set before this call is overwritten; if readBits throws, the restore is skipped and
     * the cursor stays where the failed read left it.
     */
    int peekBits(int bitCount) throws BitstreamException
    {
        setMark(1);
        int retVal = readBits(bitCount);
        setMark(0);
        return retVal;
    }

    /**
     * As an inner class, each instance needs an enclosing BitStream; the error code passed in is
     * kept in mError.
     */
    public class BitstreamException extends Exception
    {
        public static final int BITSTREAM_TOO_MANY_BITS = 16;
        public static final int BITSTREAM_PAST_END = 17;
        private int mError = 0;
        public BitstreamException(int error_code)
        {
            mError = error_code;
        }
    }
}
