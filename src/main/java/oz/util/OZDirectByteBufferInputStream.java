/*
 * Exposes a region of a ByteBuffer as an InputStream, starting at a given position and limited to
 * a size that is clamped to the buffer's capacity. The stream keeps its own read position and sets
 * the buffer's position to it before each read, so each read changes the buffer's position.
 */
package oz.util;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class OZDirectByteBufferInputStream extends InputStream {
    ByteBuffer m_byteBuffer;
    int m_position;
    int m_size;

    int m_oriPosition;
    int m_oriSize;

    public OZDirectByteBufferInputStream(ByteBuffer byteBuffer, int position, int size) {
        m_byteBuffer = byteBuffer;
        m_position = position;
        // Clamped so the stream never runs past the buffer capacity. For example, capacity 100,
        // position 40 and size 100 give m_size 60. available() counts from the start position,
        // so it gives the bytes that remain.
        m_size = Math.min(size, m_byteBuffer.capacity() - m_position);

        m_oriPosition = m_position;
        m_oriSize = m_size;
    }

    @Override
    public int available() {
        // Bytes left equal start plus size minus the current position; for example start 40 and
        // size 60, after reading 10 bytes the position is 50, giving 40 + 60 - 50 = 50.
        return (m_oriPosition + m_size - m_position);
    }

    @Override
    public int read() {
        int nRet = 0;
        if (available() <= 0) {
            return -1;
        }
        ((Buffer) m_byteBuffer).position(m_position);
        nRet = m_byteBuffer.get() & 0xFF;
        m_position++;
        return nRet;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        // Reads no more than what remains and returns -1 once nothing is left, and also when
        // length is 0.
        int nLengthForRead = Math.min(length, available());
        if (nLengthForRead > 0) {
            ((Buffer) m_byteBuffer).position(m_position);
            m_byteBuffer.get(buffer, offset, nLengthForRead);
            m_position += nLengthForRead;
            return nLengthForRead;
        } else {
            return -1;
        }
    }

    @Override
    public synchronized void reset() {
        // Goes back to the start position and size set in the constructor, so no mark is needed.
        m_position = m_oriPosition;
        m_size = m_oriSize;
    }

    @Override
    public long skip(long byteCount) {
        // Moves past at most the bytes that remain and returns the count moved.
        long nRet = Math.min(byteCount, available());
        m_position += nRet;
        return nRet;
    }
}
