package jeus.util.io;

public class IOUtil {

    /**
     * Writes the int into four bytes of the buffer, big-endian.
     */
    public static void writeInt(byte[] buffer, int offset, int value) {
        // Example: 0x0A0B0C0D at offset 2 fills buffer[2..5] with 0A 0B 0C 0D.
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }
}
