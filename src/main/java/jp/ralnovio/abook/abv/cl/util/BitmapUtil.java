/*
 * Loads, scales, encodes and writes Android bitmaps. Resized loads take three steps: a bounds-only
 * decode reads the source size, calculateSampleSize picks a coarse subsampling factor for the real
 * decode, and resizeBitmap scales that result to the exact target and recycles the intermediate
 * bitmap. resizeBitmap, splitWidthBitmap and outputFile (when asked) can recycle bitmaps they are
 * given, so callers must not reuse those inputs afterwards. Video thumbnails are frame grabs
 * corrected against the player's reported video size. QR codes and Base64 strings are converted to
 * bitmaps, and bitmaps are converted to Base64.
 */
package jp.ralnovio.abook.abv.cl.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.RuntimeUtil;
import jp.ralnovio.adf.util.StringUtil;

public class BitmapUtil {

	private static final String TAG = "BitmapUtil";
	
	public static Bitmap getBitmap(String filepath, Config config)  {
		Bitmap bitmap = null;
		
		// A null or blank path returns null without decoding.
		if (StringUtil.isNullOrWhiteSpace(filepath)) {
			return bitmap;
		}

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution; running out of memory is logged and
			// yields null.
			options.inSampleSize = 1;
			options.inPreferredConfig = config;
			
			bitmap = BitmapFactory.decodeFile(filepath, options);
		} catch (OutOfMemoryError e) {
            Logger.e("getThumbnailResizedBitmap failed.", e);
        }
		
		return bitmap;
	}
	
	public static Bitmap getBitmapResource(Resources res, int resId, Config config)  {
		Bitmap bitmap = null;
		
		if (res == null) {
			return bitmap;
		}

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inPreferredConfig = config;
			
			bitmap = BitmapFactory.decodeResource(res, resId, options);
		} catch (OutOfMemoryError e) {
            Logger.e("getThumbnailResizedBitmap failed.", e);
        }
		
		return bitmap;
	}
	
	/** ファイルパスからバイトサイズを取得 */
	public static long getTotalBitmapSize(List<String> filepathList, Config config) {
		long size = 0;

		int bytesPerPixel = 1;
		// Bytes per pixel follow the config: 2 for ARGB_4444 and RGB_565, 4 for ARGB_8888, and 1
		// for anything else, including a null config.
		if (config == Config.ARGB_4444 || config == Config.RGB_565) {
			bytesPerPixel=2;
		} else if (config == Config.ARGB_8888) {
			bytesPerPixel=4;
		}
		for (String filepath : filepathList) {
			try {
				BitmapFactory.Options options = getBitmapDimensions(filepath);
				// A bounds-only decode reports -1 for a file it cannot read, so such files add
				// nothing to the total.
				if (options.outWidth == -1 || options.outHeight == -1) {
					continue;
				}
				
				// Example: a 100x200 image with ARGB_8888 adds 100*200*4 = 80,000 bytes.
				size +=  (options.outWidth*options.outHeight*bytesPerPixel);
			} catch (Exception e) {
				Logger.e(TAG, "getTotalBitmapSize", e);
			}
		}
		
		return size;
	}
	
	/** ファイルパスからサイズを小さくしたBitmapを取得 */
	public static Bitmap getResizedBitmap(String filepath, int width, int height, Config config) {
		// Keeps the aspect ratio, so the result fits inside width x height instead of stretching
		// to it.
		return getResizedBitmap(filepath, width, height, config, true);
	}
	
	/** ファイルパスからサイズを小さくしたBitmapを取得 */
	public static Bitmap getResizedBitmap(String filepath, int resizeWidth, int resizeHeight, Config config, boolean keepAspect) {
		Bitmap tmpBitmap = null;
				
		try {
			// The first pass reads only the width and height, so the real decode below can be
			// subsampled before any full-size pixels are allocated.
			BitmapFactory.Options options = getBitmapDimensions(filepath);
			final int insampleSize = calculateSampleSize(options.outWidth, options.outHeight, resizeWidth, resizeHeight);

			Logger.v(TAG, "getResizedBitmap outWidth=%s outHeight=%s resizeWidth=%s resizeHeight=%s sampleSize=%s", options.outWidth, options.outHeight, resizeWidth, resizeHeight, insampleSize);

			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = false;
			decodeOptions.inSampleSize = insampleSize;
			decodeOptions.inPreferredConfig = config;
			
			tmpBitmap = BitmapFactory.decodeFile(filepath, decodeOptions);
			
			// The subsampled bitmap is only close to the target size; resizeBitmap scales it to
			// the exact size, using the original dimensions for the aspect ratio, and recycles the
			// intermediate bitmap.
			tmpBitmap = resizeBitmap(tmpBitmap, resizeWidth, resizeHeight, options.outWidth, options.outHeight, keepAspect);
		} catch (OutOfMemoryError e) {
            Logger.e(TAG, "getResizedBitmap", e);
        }

		return tmpBitmap;
	}
	
	/** Resourceからサイズを小さくしたBitmapを取得 */
	public static Bitmap getResizedBitmapResource(Resources res, int id, int resizeWidth, int resizeHeight, Config config) {
		return getResizedBitmapResource(res, id, resizeWidth, resizeHeight, config, true);
	}
	
	/** Resourceからサイズを小さくしたBitmapを取得 */
	public static Bitmap getResizedBitmapResource(Resources res, int id, int resizeWidth, int resizeHeight, Config config, boolean keepAspect) {
		Bitmap tmpBitmap = null;
		
		Logger.v(TAG, "getResizedBitmap resizeWidth=%s resizeHeight=%s", resizeWidth, resizeHeight);
		
		try {
			// Same two-pass approach as the file variant, with the bounds and pixels read from a
			// drawable resource.
			BitmapFactory.Options options = getBitmapDimensions(res, id);
			final int insampleSize = calculateSampleSize(options.outWidth, options.outHeight, resizeWidth, resizeHeight);

			Logger.v(TAG, "getResizedBitmap outWidth=%s outHeight=%s resizeWidth=%s resizeHeight=%s sampleSize=%s", options.outWidth, options.outHeight, resizeWidth, resizeHeight, insampleSize);

			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = false;
			decodeOptions.inSampleSize = insampleSize;
			decodeOptions.inPreferredConfig = config;
			
			tmpBitmap = BitmapFactory.decodeResource(res, id, decodeOptions);
			
			tmpBitmap = resizeBitmap(tmpBitmap, resizeWidth, resizeHeight, options.outWidth, options.outHeight, keepAspect);
		} catch (OutOfMemoryError e) {
            Logger.e(TAG, "getResizedBitmap", e);
        }

		return tmpBitmap;
	}
	
	/**
	 * Scales bmp to the requested size and recycles bmp unless the platform hands back the same
	 * object. A null bmp returns null.
	 */
	public static Bitmap resizeBitmap(Bitmap bmp, int resizeWidth, int resizeHeight, int outWidth, int outHeight, boolean keepAspect) {
		Bitmap newBmp = null;
				
		if (bmp != null) {
			if (keepAspect) {
				// outWidth and outHeight only supply the aspect ratio, so passing the original
				// size works even when bmp was subsampled.
				final float ratioWidth = (float)resizeWidth / (float)outWidth;
				final float ratioHeight = (float)resizeHeight / (float)outHeight;
				//縦横比を固定させる
				float ratio = Math.min(ratioWidth, ratioHeight);
				// The smaller ratio makes the result fit in both directions. Example: 1000x500
				// into 200x200 gives ratios 0.2 and 0.4, so the output is 200x100.
				resizeHeight = (int) (outHeight*ratio);
				resizeWidth = (int) (outWidth*ratio);
			}

			newBmp = Bitmap.createScaledBitmap(bmp, resizeWidth, resizeHeight, true);
			// createScaledBitmap can return the input itself when no scaling is needed, and
			// recycling it then would invalidate the returned bitmap.
			if (!newBmp.equals(bmp)) {
				bmp.recycle();
			}
		}
		
		return newBmp;
	}
	
	public static Options getBitmapDimensions(String filepath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decoding allocates no pixels and only fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);
		return options;
	}
	
	private static Options getBitmapDimensions(Resources res, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);
		return options;
	}

	private static int calculateSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int rawHeight = outHeight;
		final int rawWidth = outWidth;
		int inSampleSize = 1;
		
		// If either side is already smaller than requested, the image is decoded without
		// subsampling.
		if (rawHeight >= reqHeight && rawWidth >= reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) rawHeight / (float) reqHeight);
			final int widthRatio = Math.round((float) rawWidth / (float) reqWidth);
			
			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.			
			inSampleSize = Math.min(heightRatio, widthRatio);
		}
		return inSampleSize;
	}
	
	public static Bitmap createQrCode(String contents, int dimension) throws WriterException {
		// Throws WriterException if the contents cannot be encoded. Width and height are read back
		// from the matrix instead of assuming dimension.
		final BitMatrix result = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension);
		final int width = result.getWidth();
	    final int height = result.getHeight();
	    final int[] pixels = new int[width * height];
	    for (int y = 0; y < height; y++) {
	    	// The pixels are row-major: the module at (x, y) lands at index y*width + x, black
	    	// when set and white otherwise.
	    	final int offset = y * width;
	    	for (int x = 0; x < width; x++) {
	    		pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
	    	}
	    }

	    final Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
	    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	    return bitmap;
	}
	
	
	/**
	 * Bitmap -> File出力
	 */
	public static boolean outputFile(Bitmap bitmap, String outputPath, boolean recycle) {
		FileOutputStream fileOutputStream = null;
		boolean isSuccess = false;
		try {
			FileUtil.createParentDirectory(outputPath);
			fileOutputStream = new FileOutputStream(outputPath);
				
			// A bitmap that was already recycled is not compressed, and the call returns false.
			if (!bitmap.isRecycled()) {
				// JPEG at quality 100.
				bitmap.compress(CompressFormat.JPEG, 100, fileOutputStream);				
				isSuccess = true;
			}
			
		} catch (FileNotFoundException e) {
			Logger.e(TAG, "outputFile failed. imagePath=" + outputPath, e);
			isSuccess = false;
		} catch (IllegalStateException e){
			Logger.w(TAG, "outputFile failed. imagePath=" + outputPath, e);
			isSuccess = false;
		} finally {
			if(fileOutputStream != null){
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					//無視する
				}
			}
			// The bitmap is recycled after any outcome, including failure, when recycle is true.
			if(recycle && !bitmap.isRecycled()){
				bitmap.recycle();
				Logger.d(TAG, "Bitmap recycled. imagePath=%s", outputPath);
			}
		}
	
		return isSuccess;
	}
	
	public static boolean createMovieThumbnail(String mediaPath, long customThumbnailTime, MediaPlayer mp, String imagePath) throws IOException {
		try {
			// The video file and its parent directory are opened to 755 for the frame grab, and
			// the finally block sets both to 751 even when thumbnail creation fails.
			RuntimeUtil.exec("chmod 755 " + FileUtil.getParentPath(mediaPath));
			RuntimeUtil.exec("chmod 755 " + mediaPath);
			
			Bitmap bitmap = getMovieThumbnail(mediaPath, customThumbnailTime, mp);
			if (bitmap == null) {
				return false;
			}
			// outputFile is told to recycle, so the thumbnail bitmap is freed once it has been
			// written.
			return outputFile(bitmap, imagePath, true);
		} finally {
			RuntimeUtil.exec("chmod 751 " + mediaPath);
			RuntimeUtil.exec("chmod 751 " + FileUtil.getParentPath(mediaPath));
		}
	}
	
	/** 動画サムネイル画像を取得 */
	public static Bitmap getMovieThumbnail(String mediaPath, long customThumbnailTime, MediaPlayer mp) {
		MediaMetadataRetriever retriever = null;
		Bitmap bitmap = null;
		boolean isMyGenerateMediaPlayer = false;
		
		try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(mediaPath);
			
			// A player created here is reset and released in the finally block. A player passed in
			// by the caller is not released, so the caller keeps ownership.
			if (mp == null) {
				isMyGenerateMediaPlayer = true;
				mp = new MediaPlayer();
			}
			
			mp.setDataSource(mediaPath);
			// The player is prepared synchronously only to learn the video size and duration; no
			// playback happens.
			mp.prepare();
			
			final int w = mp.getVideoWidth();
			final int h = mp.getVideoHeight();
			
			// 指定秒の動画フレームをキャプチャ
			if (customThumbnailTime < 0) {
				// 負の場合は、動画の終わりにする。
				customThumbnailTime = mp.getDuration();
			}
			// customThumbnailTime is in milliseconds, and getFrameAtTime takes microseconds, hence
			// the factor of 1000.
			bitmap = retriever.getFrameAtTime(customThumbnailTime*1000);	
			if (bitmap != null) {					
				final int tw = bitmap.getWidth();
				final int th = bitmap.getHeight();
	
				Logger.d(TAG, "path=%s, tw=%s, th=%s, vw=%s, vh=%s", mediaPath, tw, th, w, h);
				
				final float dstAspectRatio = ((float)w/h);
				final float srcAspectRatio = ((float)tw/th);
				final float aspectDiff = dstAspectRatio/srcAspectRatio;
				
				// A 5% tolerance applies. Example: a 1920x1080 video (1.78) with a 1440x1080 frame
				// (1.33) gives a ratio of 1.33, so the frame is stretched to exactly 1920x1080
				// without keeping its aspect ratio.
				if (aspectDiff>1.05 || aspectDiff<0.95) {
					Logger.w(TAG, "Video thumbnail aspect ratio is not correct. execute resize. aspectDiff=%s path=%s", aspectDiff, mediaPath);
					//縦横比が動画と異なる場合は動画のサイズに合わせる
					bitmap = resizeBitmap(bitmap, w, h, tw, th, false);
				}
			}
		} catch (Exception e) {
			// Any failure is logged rather than thrown, and the method returns whatever bitmap it
			// had, possibly null.
			Logger.e(TAG, "[getCustomThumbnail]: error. path=" + mediaPath, e);
		} finally {
			if (mp != null && isMyGenerateMediaPlayer) {
				try {
					mp.reset();
					mp.release();
				} catch (Exception e) {
					Logger.e(TAG, "[getCustomThumbnail]:mp.release() error.", e);
				}
			}
			
			if (retriever != null) {
				try {
					retriever.release();
				} catch (Exception e) {
					Logger.e(TAG, "[getCustomThumbnail]:retriever.release() error.", e);
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * bitmapを横幅で分割する
	 */
	public static List<Bitmap> splitWidthBitmap(Bitmap srcBitmap, int splitWidth, int totalWidth) {
		
		if(srcBitmap == null) return null;
		
		List<Bitmap> bitmapParts = new ArrayList<Bitmap>();
		
		// 分割する必要があるかどうか
		if (totalWidth > splitWidth) {
			// 分割する場合
			
			// 高さは変わらないので、横幅から分割数を求める
			final int totalHeight = srcBitmap.getHeight();
			// Example: totalWidth 250 with splitWidth 100 gives ceil(2.5) = 3 parts, at x 0, 100
			// and 200 with widths 100, 100 and 50.
			final int splitNum = (int)Math.ceil((float)totalWidth/(float)splitWidth);
			
			int startX = 0;
			int partWidth = splitWidth;
			for (int i=0;i<splitNum;i++) {
				final Bitmap bitmapPart = Bitmap.createBitmap(srcBitmap, startX, 0, partWidth, totalHeight);
				bitmapParts.add(bitmapPart);
				
				startX += splitWidth;
				final int partLastW = totalWidth-startX;
				// After the step the remaining width (250 - 200 = 50 in the example) is below
				// splitWidth, so the last part is trimmed to it.
				if (splitWidth>partLastW) {
					partWidth = partLastW;
				}
			}
			// The source is recycled only after it has been split. Without a split, the source
			// bitmap itself is returned inside the list.
			srcBitmap.recycle();
			
		} else {
			// 分割の必要がない場合
			bitmapParts.add(srcBitmap);
		}
		
		return bitmapParts;
	}

	/**
	 * dataUri(base64形式)で表される画像をBitmapに変換して返します。
	 * 
	 * @param dataUri 変換対象の画像情報
	 * @return 変換された画像のbitmap情報を返却します。
	 * @throws IllegalArgumentException パラメータ 'dataUri' が不正な場合
	 */
	public static Bitmap convert(String dataUri) throws IllegalArgumentException {
		// データからbitmap情報を生成する。
		final int headIndex = dataUri.indexOf(",");
		// Everything after the first comma is treated as Base64. If there is no comma, indexOf
		// returns -1 and the whole string is decoded, so output from convert(Bitmap) also works
		// here.
		final String pureImageData = dataUri.substring(headIndex + 1);
		// Invalid Base64 makes Base64.decode throw IllegalArgumentException. Bytes that are not an
		// image make decodeByteArray return null.
		final byte[] imageByte = Base64.decode(pureImageData, Base64.DEFAULT);
		final Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
		return bitmap;
	}

	/**
	 * bitmap情報をデータURI(base64形式)に変換します。
	 * 
	 * @param bitmap 変換対象のbitmap
	 * @return 画像文字列
	 */
	public static String convert(Bitmap bitmap) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 is ignored.
		bitmap.compress(CompressFormat.PNG, 100, baos);
		final byte[] imageByte = baos.toByteArray();
		// The result is bare Base64 with no data-URI prefix, and Base64.DEFAULT wraps it with line
		// breaks.
		return Base64.encodeToString(imageByte, Base64.DEFAULT);
	}
	
	/** ファイルパスからサイズを小さくしたBitmapを取得(最大サイズ比率で) */
	public static Bitmap getResizedBitmap(String filepath, int maxWidth, int maxHeight) {
		final Options options = getBitmapDimensions(filepath);
		
		final int outWidth = options.outWidth;
		final int outHeight = options.outHeight;
		
		//比率でリサイズ後の最大サイズを指定する
		int resizeWidth = 0;
		int resizeHeight = 0;
		
		// Example: 4000x3000 into a maximum of 800x800 gives height 800*3000/4000 = 600, which
		// fits, so the target is 800x600. Square images take the portrait branch.
		if (outWidth>outHeight) {
			//横長
			resizeHeight = (int) (maxWidth*(float)outHeight/outWidth);
			if (resizeHeight>maxHeight) {
				resizeWidth = (int) (maxHeight*(float)outWidth/outHeight);
				resizeHeight = maxHeight;
			} else {
				resizeWidth = maxWidth;
			}
		} else {
			//縦長
			resizeWidth = (int) (maxHeight*(float)outWidth/outHeight);
			if (resizeWidth>maxWidth) {
				resizeWidth = maxWidth;
				resizeHeight = (int) (maxWidth*(float)outHeight/outWidth);
			} else {
				resizeHeight = maxHeight;
			}
		}
		
		// 最大サイズでリサイズする。
		return getResizedBitmap(filepath, resizeWidth, resizeHeight, Bitmap.Config.RGB_565, true);
	}
	
}
