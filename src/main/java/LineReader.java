import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class LineReader {
	/**
	 * Reads one UTF-8 line into buffer, without its line end; returns -1 at the end of the file.
	 */
	public static int readLine(DataInputStream in, StringBuffer buffer) throws IOException {
		buffer.setLength(0);
		int count = 0;
		try {
			int c;
			// Bytes from 0xE0 on are read as three-byte sequences: E2 82 AC gives 0x20AC. A
			// carriage return is dropped.
			while ((c = in.readUnsignedByte()) != '\n') {
				count++;
				if (c >= 0xE0) {
					c = ((c & 0x0F) << 12) | ((in.readUnsignedByte() & 0x3F) << 6) | (in.readUnsignedByte() & 0x3F);
				} else if (c >= 0xC0) {
					c = ((c & 0x1F) << 6) | (in.readUnsignedByte() & 0x3F);
				}
				if (c != '\r') {
					buffer.append((char) c);
				}
			}
		} catch (EOFException e) {
			// An end of file after some bytes returns that partial line; only an empty tail gives
			// -1.
			if (count == 0) {
				return -1;
			}
		}
		return buffer.length();
	}
}
