/*
 * Reads a multipart MJPEG stream one JPEG at a time and decodes each frame into a Bitmap.
 * readMJpegFrame first scans the part header up to the JPEG start marker FF D8. It then takes the
 * body by the header's Content-Length or, when there is none, by scanning to the end marker FF D9.
 * Each call consumes one header and one frame, so repeated calls walk the stream frame by frame.
 */
package com.jalnevo.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ライブプレビュー（multipart MJPEG）から一コマずつJPEGを読み出すストリーム。
 */
public class MJpegInputStream extends DataInputStream {
    /**
     * Limits how many header bytes are scanned while looking for a start marker; the read fails
     * once the collected header exceeds 4 MiB.
     */
    private static final int FRAME_MAX_LENGTH = 4 * 1024 * 1024;
    private static final Pattern CONTENT_LENGTH = Pattern.compile("Content-Length:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

    public MJpegInputStream(InputStream in) {
        super(in);
    }

    /**
     * 次のコマを読む。ストリームが終わった場合はIOException。
     */
    public Bitmap readMJpegFrame() throws IOException {
        // パートのヘッダーをJPEGの開始（FF D8）まで読む
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int prev = -1;
        while (true) {
            int b = read();
            if (b == -1) {
                throw new EOFException("end of live preview");
            }
            if (prev == 0xFF && b == 0xD8) {
                break;
            }
            if (header.size() > FRAME_MAX_LENGTH) {
                throw new IOException("no frame in live preview");
            }
            header.write(b);
            prev = b;
        }

        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xFF);
        frame.write(0xD8);
        // ISO-8859-1 maps every byte to one char, so any header bytes decode before matching.
        Matcher matcher = CONTENT_LENGTH.matcher(header.toString("ISO-8859-1"));
        if (matcher.find()) {
            // The length includes the two marker bytes already consumed, e.g. Content-Length 1000
            // reads 998 more bytes for a 1000-byte frame; readFully throws EOFException if the
            // stream ends first.
            byte[] body = new byte[Integer.parseInt(matcher.group(1)) - 2];
            readFully(body);
            frame.write(body);
        } else {
            // Content-Lengthが無い場合はJPEGの終わり（FF D9）まで読む
            prev = -1;
            while (true) {
                int b = read();
                if (b == -1) {
                    throw new EOFException("end of live preview");
                }
                frame.write(b);
                if (prev == 0xFF && b == 0xD9) {
                    break;
                }
                prev = b;
            }
        }
        byte[] data = frame.toByteArray();
        // BitmapFactory returns null for undecodable data, so a corrupt frame yields null rather
        // than an exception.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
