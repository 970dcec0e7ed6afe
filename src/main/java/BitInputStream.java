/*
 * Reads values of up to eight bits from the underlying stream, most significant bit first, and
 * keeps leftover bits in a 16-slot ring buffer between calls. readBits refills one byte at a time
 * through fillBuffer when too few bits remain, then packs the requested bits into a byte with the
 * first bit read highest.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitInputStream extends DataInputStream {
    // ring buffer of pending bits, most significant bit of each byte first
    private boolean[] bitBuffer = new boolean[16];
    private int bitsAvailable;
    private int bitPosition = 0;

    public BitInputStream(InputStream in) {
        super(in);
        bitsAvailable = 0;
    }

    public final byte readBits(int bitCount) throws IOException {
        // Only one byte is added per call, so a request is satisfied only if it needs at most
        // eight more bits than are buffered; for example, 3 buffered bits become 11.
        if (bitsAvailable < bitCount) {
            fillBuffer();
        }
        byte result = 0;
        for (int i = 0; i < bitCount; i++) {
            int bitValue = bitBuffer[bitPosition % 16] ? 1 : 0;
            // For example, reading the bits 1, 0, 1 with bitCount 3 gives binary 101, which is 5.
            result = (byte)(result | (bitValue << (bitCount - 1 - i)));
            bitPosition++;
            if (bitPosition >= 16) {
                bitPosition = 0;
            }
            bitsAvailable--;
        }
        return result;
    }

    private void fillBuffer() throws IOException {
        int byteValue = readByte();
        for (int i = 0; i < 8; i++) {
            // New bits are placed after the unread ones, wrapping modulo 16, so the read position
            // is not disturbed.
            bitBuffer[(bitPosition + bitsAvailable) % 16] = ((byteValue >> (7 - i)) & 1) != 0;
            bitsAvailable++;
        }
    }
}
