/*
 * Keeps, for each document handle, the list of page bitmaps in one static map that every shadow
 * instance shares. Document creation registers an empty list, each page start adds a white bitmap
 * and returns a raster canvas drawn straight onto it, and writing turns the whole list into a PDF
 * with one full-page image per page. Closing recycles the bitmaps and drops the handle, so writing
 * must come before closing.
 */
package jp.ralnovio.abook.abv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

/**
 * The device's PDF writer behind android.graphics.pdf.PdfDocument, which Robolectric leaves out (its natives answer 0,
 * so a new document reads as closed): each page is drawn on a bitmap of the page's size and written as that page's
 * image. Apply in native graphics mode with {@code @Config(shadows = HostPdf.Writer.class)}.
 */
public final class HostPdf {
    private HostPdf() {
    }

    @Implements(PdfDocument.class)
    public static class Writer {
        /**
         * Guarded by synchronizing on the map itself, since page starts are static and run apart
         * from any instance.
         */
        private static final Map<Long, List<Bitmap>> documents = new HashMap<>();
        /**
         * Starts at 1 so that no handle is 0.
         */
        private static long nextDocument = 1;

        @Implementation
        protected long nativeCreateDocument() {
            synchronized (documents) {
                documents.put(nextDocument, new ArrayList<Bitmap>());
                // Hands out the current number, then counts on: the first document is 1, the next
                // 2.
                return nextDocument++;
            }
        }

        /** A raster canvas on a new white page bitmap; the PdfCanvas that wraps it frees it when the page ends. */
        @Implementation
        protected static long nativeStartPage(long document, int pageWidth, int pageHeight,
                int contentLeft, int contentTop, int contentRight, int contentBottom) throws Exception {
            // ARGB_8888 gives getPixels the full 32-bit colour later, and the white fill replaces
            // the new bitmap's transparent pixels.
            Bitmap page = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            synchronized (documents) {
                // The document must be one that was created and not yet closed.
                documents.get(document).add(page);
            }
            // Canvas's raster initialiser is not public, so reflection reaches it; it wraps the
            // bitmap's native instance and returns the canvas handle.
            Method initRaster = Canvas.class.getDeclaredMethod("nInitRaster", long.class);
            initRaster.setAccessible(true);
            return (Long) initRaster.invoke(null, page.getNativeInstance());
        }

        /**
         * The page's bitmap is already in the document's list, so finishing has nothing to record.
         */
        @Implementation
        protected void nativeFinishPage(long document) {
        }

        /** PDF 1.4: a page each, showing its bitmap as an RGB image (Flate). */
        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            List<Bitmap> pages;
            synchronized (documents) {
                pages = documents.get(document);
            }
            List<byte[]> objects = new ArrayList<>();
            StringBuilder kids = new StringBuilder();
            // Objects 1 and 2 are the catalog and page tree; page i then takes three objects: the
            // page at 3+3i, its image at 4+3i, its content at 5+3i. The second page (i=1) is 6,
            // with image 7 and content 8.
            for (int i = 0; i < pages.size(); i++) {
                kids.append(3 + 3 * i).append(" 0 R ");
            }
            objects.add(text("<< /Type /Catalog /Pages 2 0 R >>"));
            objects.add(text("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>"));
            for (int i = 0; i < pages.size(); i++) {
                Bitmap page = pages.get(i);
                int w = page.getWidth();
                int h = page.getHeight();
                int[] argb = new int[w * h];
                page.getPixels(argb, 0, w, 0, 0, w, h);
                ByteArrayOutputStream rgb = new ByteArrayOutputStream();
                try (DeflaterOutputStream z = new DeflaterOutputStream(rgb)) {
                    // write(int) keeps only the low byte, so these give red, green and blue and
                    // drop alpha: 0xFF336699 becomes 0x33, 0x66, 0x99.
                    for (int p : argb) {
                        z.write(p >> 16);
                        z.write(p >> 8);
                        z.write(p);
                    }
                }
                // The matrix stretches the image's unit square to w by h at the origin, so the
                // image fills the MediaBox at one pixel per unit.
                String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q";
                objects.add(text("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im "
                        + (4 + 3 * i) + " 0 R >> >> /Contents " + (5 + 3 * i) + " 0 R >>"));
                objects.add(stream("<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + rgb.size() + " >>", rgb.toByteArray()));
                objects.add(stream("<< /Length " + draw.length() + " >>", text(draw)));
            }
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            pdf.write(text("%PDF-1.4\n"));
            long[] offsets = new long[objects.size()];
            for (int i = 0; i < objects.size(); i++) {
                // Each offset is taken before the object's header, as the cross-reference table
                // needs.
                offsets[i] = pdf.size();
                pdf.write(text((i + 1) + " 0 obj\n"));
                pdf.write(objects.get(i));
                pdf.write(text("\nendobj\n"));
            }
            int xref = pdf.size();
            // Entry 0 is the free-list head, so Size is one more than the object count: one page
            // gives 5 objects and Size 6. Every entry is 20 bytes.
            StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
            for (long off : offsets) {
                tail.append(String.format("%010d 00000 n \n", off));
            }
            tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            pdf.write(text(tail.toString()));
            pdf.writeTo(out);
        }

        @Implementation
        protected void nativeClose(long document) {
            synchronized (documents) {
                // remove both drops the handle and returns its pages for recycling.
                for (Bitmap page : documents.remove(document)) {
                    page.recycle();
                }
            }
        }

        private static byte[] text(String s) {
            // ISO-8859-1 writes one byte per character, so string lengths and stream offsets count
            // bytes.
            return s.getBytes(StandardCharsets.ISO_8859_1);
        }

        private static byte[] stream(String dictionary, byte[] data) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(text(dictionary + "\nstream\n"));
            b.write(data);
            b.write(text("\nendstream"));
            return b.toByteArray();
        }
    }
}
