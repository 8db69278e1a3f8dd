/*
 * Locates and reads the files of a downloaded content item. Its filters pick big thumbnails, page
 * thumbnails and page text files out of a directory, and it can take the page number from a file
 * name. It reads page text with form-feed-only lines dropped, and parses the content's json.txt.
 * It also builds PDF thumbnail and page image paths under directories that ABVEnvironment
 * supplies, and derives movie start and end image names from a movie path. Every method is static,
 * and the class keeps no state beyond constants.
 */
package jp.ralnovio.abook.abv.bl.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;

import jp.ralnovio.abook.abv.bl.acms.client.json.DownloadedContentInfoJSON;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.NumericUtil;
import jp.ralnovio.adf.util.StringUtil;

public class ContentFileUtil {

	/**
	 * With getPdfThumbnailPath, SIZE_M and page 3 would give the file name 3_m.jpg.
	 */
	public static final String SIZE_S = "s";

	public static final String SIZE_M = "m";

	public static final String SIZE_L = "l";

	private static final String TAG = "ContentFileUtil";

	public static File[] getBigThumbnails(File directory) {
		// listFiles returns null, not an empty array, when directory is not a directory or an I/O
		// error occurs, so callers must check the result.
		return directory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {

				// The suffix match is case-sensitive, so a name ending in THUMBIG.JPG is not
				// returned.
				return filename.endsWith("THUMBIG.jpg");
			}
		});
	}

	public static File[] getPageThumbnails(File directory) {
		return directory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				// For example, page_12.jpg matches, while page_12.png and thumb_12.jpg do not.
				return FileUtil.getExtension(filename).equals("jpg")
						&& FileUtil.getFilenameWithoutExt(filename)
								.startsWith("page_");
			}
		});
	}

	public static File[] getPageTexts(File directory) {
		return directory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return FileUtil.getExtension(filename).equals("txt")
						&& FileUtil.getFilenameWithoutExt(filename)
								.startsWith("pageText_");
			}
		});
	}

	public static int getPageNumFromFileName(String filename) {
		// Takes the text after the last underscore, so page_12 parses "12". An extension left on
		// the name stays in the parsed text, and a name with no underscore returns -1.
		int pageNumLastIndex = filename.lastIndexOf("_");

		if (pageNumLastIndex < 0
				|| filename.length() <= pageNumLastIndex) {
			return -1;
		}

		String string_pageNum = filename.substring(pageNumLastIndex + 1);
		return NumericUtil.parseInt(string_pageNum);
	}

	public static String getStringFromPageTextFile(File file)
			throws IOException {
		StringBuffer buf = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				// 改ページ(0x0c)のみの行は読み飛ばす
				if (line.equals(new String(new byte[] { 0x0c }))) {
					continue;
				}
				StringUtil.appendLine(buf, line);
			}
		} finally {
			// A failure while closing is swallowed so it cannot replace an exception thrown while
			// reading.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ignore) {
				}
			}
		}
		return buf.toString();
	}

	public static DownloadedContentInfoJSON getDownloadedContentInfoJSON(
			long contentId) throws IOException, AcmsException {
		// Builds the path <content directory>/json.txt and hands it to the path overload.
		final String filePath = ABVEnvironment.getInstance()
				.getContentDirectoryPath(contentId, false)
				+ File.separator
				+ "json.txt";
		return getDownloadedContentInfoJSON(filePath);
	}

	/**
	 * 指定されたパスのファイルを読み込む
	 * 
	 * @param filePath
	 * @return
	 * @throws IOException
	 * @throws AcmsException
	 */
	public static DownloadedContentInfoJSON getDownloadedContentInfoJSON(
			String filePath) throws IOException, AcmsException {
		String jsonStr = FileUtil.readTextFile(filePath);
		Logger.d(TAG, "%s : %s", filePath, jsonStr);
		return new DownloadedContentInfoJSON(jsonStr);
	}

	public static void deleteContentThumbnailFile(long contentId) {
		FileUtil.deleteChilds(ABVEnvironment.getInstance()
				.getPdfThumbnailDirectory(contentId));
	}

	/**
	 * pdf サムネイルのパス取得
	 * 
	 * @param contentId
	 * @param pageNum
	 * @param size
	 * @return
	 */
	public static String getPdfThumbnailPath(long contentId, int pageNum,
			String size) {
		StringBuilder sb = new StringBuilder();
		sb.append(ABVEnvironment.getInstance().getPdfThumbnailDirectory(
				contentId));

		// Page 3 with size "s" appends "/3_s.jpg" to the thumbnail directory.
		sb.append("/" + pageNum + "_" + size + ".jpg");
		return sb.toString();
	}

	/**
	 * PDF画面表示画像 取得
	 * 
	 * @param contentId
	 * @param pageIndex
	 * @return
	 */
	public static String getPdfImagePath(long contentId, int pageIndex) {
		StringBuilder sb = new StringBuilder();
		sb.append(ABVEnvironment.getInstance()
				.getContentCacheDirectory(contentId));
		// pageIndex 0 yields <cache directory>/pdfPageImage_0.jpg.
		sb.append("/pdfPageImage_" + pageIndex + ".jpg");
		return sb.toString();
	}

	/**
	 * 動画　開始画像取得パス取得
	 * 
	 * @param path
	 *            動画ファイル名
	 * @return
	 */
	public static String getMovieImageStartPath(String path) {
		// Replaces the extension, so movie/a.mp4 becomes movie/a_THUM_S.jpg. A path with no dot
		// makes lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
		return path.substring(0, path.lastIndexOf(".")) + "_THUM_S.jpg";
	}

	/**
	 * 動画　終了画像取得パス取得
	 * 
	 * @param path
	 *            動画ファイル名
	 * @return
	 */
	public static String getMovieImageEndPath(String path) {
		return path.substring(0, path.lastIndexOf(".")) + "_THUM_E.jpg";
	}

}
