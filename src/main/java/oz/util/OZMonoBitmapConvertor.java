/*
 * Converts an Android Bitmap into the bytes of a BMP file with one bit per pixel. The bitmap is
 * first scaled when the requested size differs from its own. Each pixel is then reduced to a 0 or
 * 1 slot by luminance, with each row padded to a multiple of 32 slots, and the slots are packed
 * eight to a byte. The file header, info header, two-entry palette and rows are written with the
 * bottom row first. The helpers write integers in the little-endian order BMP fields use, and null
 * is returned for a null bitmap, a negative size or any exception during conversion.
 */
package oz.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class OZMonoBitmapConvertor {
    // BITMAPFILEHEADER structure is 14 bytes
    private static final int BITMAPFILEHEADER_SIZE = 14;
    /**
     * The 40-byte info header follows the file header; these two sizes plus the 8 palette bytes
     * give bfOffBits = 62, the offset where pixel data starts.
     */
    private static final int BITMAPINFOHEADER_SIZE = 40;

    // spec file datas
    private static int biBitCount = 1;
    private static int biPlanes = 1;

    // ignore datas
    private static int bfReserved1 = 0;
    private static int bfReserved2 = 0;
    private static int bfOffBits = BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE + 8;
    private static int biSize = BITMAPINFOHEADER_SIZE;
    private static int biSizeImage = 0;
    private static int biCompression = 0;
    /**
     * Two palette entries of 4 bytes each make up the 8 bytes of colorPalette.
     */
    private static int biClrUsed = 2;
    private static int biClrImportant = 2;
    private static int biXPelsPerMeter = 0;
    private static int biYPelsPerMeter = 0;
    private static byte[] colorPalette = {0, 0, 0, -1, -1, -1, -1, -1};

    /**
     * Little-endian, lowest byte first; for example 0x12345678 becomes 78 56 34 12.
     */
    private static byte[] intToDWord(int val) {
        byte[] aoOut = new byte[4];
        aoOut[0] = (byte) (val & 0xFF);
        val >>= 8;
        aoOut[1] = (byte) (val & 0xFF);
        val >>= 8;
        aoOut[2] = (byte) (val & 0xFF);
        val >>= 8;
        aoOut[3] = (byte) (val & 0xFF);
        return aoOut;
    }

    /**
     * Two-byte form of the same order; for example 1 becomes 01 00.
     */
    private static byte[] intToWord(int val) {
        byte[] aoOut = new byte[2];
        aoOut[0] = (byte) (val & 0xFF);
        val >>= 8;
        aoOut[1] = (byte) (val & 0xFF);
        return aoOut;
    }

    public static byte[] monoBitmapConvertorToByteArray(Bitmap inBm, int scaleWidth, int scaleHeight) {
        byte[] aoOut = null;
        if (inBm == null || scaleWidth < 0 || scaleHeight < 0)
            return aoOut;

        Bitmap bmAfterScale = null;
        int nOriginalWidth = 0;
        int nOriginalHeight = 0;

        boolean bUseScale = false;

        final int nWidthAlignment = 32;

        // Scale
        bUseScale = !(scaleWidth == inBm.getWidth() && scaleHeight == inBm.getHeight());
        if (bUseScale) {
            bmAfterScale = Bitmap.createScaledBitmap(inBm, scaleWidth, scaleHeight, true);
        } else {
            bmAfterScale = inBm;
        }

        try {
            nOriginalWidth = bmAfterScale.getWidth();
            nOriginalHeight = bmAfterScale.getHeight();

            // Row width in bits, rounded up to a multiple of 32 so each row fills whole 4-byte
            // units; for example width 50 gives ((50+31)/32)*32 = 64.
            final int nWidthAfterAlignment = ((nOriginalWidth + nWidthAlignment - 1) / nWidthAlignment) * (biBitCount * nWidthAlignment);    // bit size
            // Holds one byte per pixel slot for now, 64 times the height in that example; the
            // packed array is an eighth of that size.
            byte[] abDataForBitmap = new byte[(nWidthAfterAlignment * nOriginalHeight)];
            byte[] abAfterConvert = new byte[abDataForBitmap.length / 8];

            // normalize data to each pixel
            {
                int nCurrentLengthAfterProcessed = 0;
                for (int iY = 0; iY < nOriginalHeight; iY++) {
                    for (int iX = 0; iX < nOriginalWidth; iX++) {
                        int color = bmAfterScale.getPixel(iX, iY);
                        int red = Color.red(color);
                        int green = Color.green(color);
                        int blue = Color.blue(color);
                        // Weighted luminance with the 0.299, 0.587 and 0.114 weights: a result
                        // below 128 becomes 0 and anything else 1, so pure black gives 0 and pure
                        // white, 255, gives 1.
                        int avg = (int) (red * 0.299 + green * 0.587 + blue * 0.114);
                        if (avg < 128) {
                            abDataForBitmap[nCurrentLengthAfterProcessed] = (byte) 0;
                        } else {
                            abDataForBitmap[nCurrentLengthAfterProcessed] = (byte) 1;
                        }

                        nCurrentLengthAfterProcessed++;
                    }

                    // width alignment
                    if (nWidthAfterAlignment > nOriginalWidth) {
                        // Padding slots are filled with 1; for a 50-pixel row these are slots 50
                        // to 63.
                        for (int nAlignment = nOriginalWidth; nAlignment < nWidthAfterAlignment; nAlignment++) {
                            abDataForBitmap[nCurrentLengthAfterProcessed] = (byte) 1;
                            nCurrentLengthAfterProcessed++;
                        }
                    }
                }
            }

            // convert from bit to byte
            {
                {
                    int PIXEL_INFO_LENGTH = 8;
                    int iBMPData = 0;
                    // Each group of eight slots becomes one byte, with the first slot in the top
                    // bit; for example slots 1,0,1,1,0,0,0,0 give 0xB0. Rows are multiples of 32
                    // slots, so no group crosses a row.
                    for (int iData = 0; iData < abDataForBitmap.length; iData += PIXEL_INFO_LENGTH) {
                        byte bData = abDataForBitmap[iData];
                        int iBit = 0;
                        for (iBit = 0; iBit < (PIXEL_INFO_LENGTH - 1); iBit++) {
                            bData <<= 1;
                            bData |= abDataForBitmap[iData + iBit + 1];
                        }

                        abAfterConvert[iBMPData] = bData;
                        iBMPData++;
                    }
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            {
                // File size is the 62 header and palette bytes plus bytes per row times height;
                // width 50 and height 10 give 62 + 8 * 10 = 142.
                int bfSize = BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE + 8 + (nWidthAfterAlignment / nWidthAlignment) * 4 * nOriginalHeight;
                // Bytes per output row, the same padded figure: 8 for width 50, matching the
                // length of a packed row.
                int biClrWidth = ((nOriginalWidth * biBitCount + 31) / 32) * 4;

                // file header
                out.write(new byte[]{0x42, 0x4D});
                out.write(intToDWord(bfSize));
                out.write(intToWord(bfReserved1));
                out.write(intToWord(bfReserved2));
                out.write(intToDWord(bfOffBits));

                // bitmap info header
                out.write(intToDWord(biSize));
                out.write(intToDWord(nOriginalWidth));
                // The height is written as a positive number, which in BMP means the rows are
                // stored bottom-up, as the write loop below does.
                out.write(intToDWord(nOriginalHeight));
                out.write(intToWord(biPlanes));
                out.write(intToWord(biBitCount));
                out.write(intToDWord(biCompression));
                out.write(intToDWord(biSizeImage));
                out.write(intToDWord(biXPelsPerMeter));
                out.write(intToDWord(biYPelsPerMeter));
                out.write(intToDWord(biClrUsed));
                out.write(intToDWord(biClrImportant));

                // color palette
                out.write(colorPalette);

                // data save
                for (int iY = nOriginalHeight; iY > 0; iY--) {
                    // Copies packed row iY-1 starting from the last image row, so the file holds
                    // the bottom row first; each row spans biClrWidth bytes of abAfterConvert.
                    for (int iX = (iY - 1) * biClrWidth; iX < (iY - 1) * biClrWidth + biClrWidth; iX++) {
                        out.write(abAfterConvert[iX] & 0xFF);
                    }
                }
            }

            aoOut = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only a bitmap made by scaling is recycled; when no scaling happened the caller's
            // bitmap is left untouched.
            if (bmAfterScale != null && bUseScale) {
                bmAfterScale.recycle();
            }
        }
        // Stays null when the conversion threw.
        return aoOut;
    }
}
