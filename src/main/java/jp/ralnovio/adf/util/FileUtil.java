/*
 * File system helpers: existence and size checks, name and extension parsing, child listing,
 * folder and file creation, UTF-8 text read and write, stream copying, recursive copy, move and
 * delete, and zip creation with zip4j. Most write paths call createParentDirectory first, so
 * callers may target paths whose folders do not exist yet. Byte copies go through the private
 * write loop with an 8192-byte buffer. Streams opened here are closed in finally, and
 * copyGuidePDFFile and saveProcessOut also close the input stream they receive. Copy, move and
 * delete report failure by returning false rather than throwing.
 */
package jp.ralnovio.adf.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * ファイルユーティリティークラス
 */
public class FileUtil {
	private static final String Charset = "UTF-8";
	private static final int BufferSize = 8192;

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * ファイルが存在し、サイズが0より大きいときtrue
	 */
	public static boolean hasSize(String path) {
		return exists(path) && new File(path).length() > 0;
	}

	public static long getFileSize(String path) {
		// A missing file or null path gives 0, the same as an empty file.
		return exists(path) ? new File(path).length() : 0;
	}

	/**
	 * バイト数を表示用の文字列（B, KB, MB, GB）にする。
	 */
	public static String formatByte2(long size) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		double value = size;
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or the unit is TB. 1536 gives 1.5KB, 1024
		// gives 1.0KB, 1023 gives 1023B, and huge sizes stay in TB.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// DecimalFormat is built without a locale, so the decimal mark follows the device default.
		return new DecimalFormat(unit == 0 ? "0" : "0.0").format(value) + units[unit];
	}

	public static String getFileName(String path) {
		return path == null ? null : new File(path).getName();
	}

	public static String getParentPath(String path) {
		return path == null ? null : new File(path).getParent();
	}

	/**
	 * 拡張子（ドットなし）。拡張子がない場合は空文字。
	 */
	public static String getExtension(String path) {
		String name = getFileName(path);
		if (name == null) {
			return StringUtil.Empty;
		}
		// Uses the last dot: archive.tar.gz gives gz, .profile gives profile, and a name ending in
		// a dot gives an empty string.
		int index = name.lastIndexOf('.');
		return index < 0 ? StringUtil.Empty : name.substring(index + 1);
	}

	public static String getFilenameWithoutExt(String path) {
		String name = getFileName(path);
		if (name == null) {
			return null;
		}
		int index = name.lastIndexOf('.');
		// Same last-dot rule, so archive.tar.gz gives archive.tar and .profile gives an empty
		// string.
		return index < 0 ? name : name.substring(0, index);
	}

	public static File[] getChildFiles(File dir) {
		List<File> list = new ArrayList<File>();
		// listFiles returns null when dir is not a readable directory, and that case yields an
		// empty array.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					list.add(file);
				}
			}
		}
		return list.toArray(new File[list.size()]);
	}

	public static File[] getChildDirectories(File dir) {
		List<File> list = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					list.add(file);
				}
			}
		}
		return list.toArray(new File[list.size()]);
	}

	public static boolean createNewDirectory(String path) {
		File dir = new File(path);
		// An existing directory gives true. A path taken by a plain file gives false, because
		// mkdirs cannot create it.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static void createParentDirectory(String path) {
		File parent = new File(path).getParentFile();
		// The mkdirs result is ignored, so a failure only shows when the file is opened later.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * 空のファイルを作成する（親ディレクトリも作成）。既存のファイルはそのまま。
	 */
	public static void createNewFile(String path) throws IOException {
		createParentDirectory(path);
		new File(path).createNewFile();
	}

	/**
	 * 文字列をファイルに書き出す（上書き）。
	 */
	public static void createFile(String path, String text) throws IOException {
		createParentDirectory(path);
		// FileOutputStream truncates an existing file, and null text leaves it empty.
		Writer writer = new OutputStreamWriter(new FileOutputStream(path), Charset);
		try {
			writer.write(text == null ? StringUtil.Empty : text);
		} finally {
			writer.close();
		}
	}

	public static String readTextFile(String path) throws IOException {
		InputStream is = new FileInputStream(path);
		try {
			return readTextFile(is);
		} finally {
			is.close();
		}
	}

	public static String readTextFile(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset));
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[BufferSize];
		int len;
		// Reads 8192-char chunks until end of stream. This overload leaves closing the stream to
		// its caller.
		while ((len = reader.read(buf)) != -1) {
			sb.append(buf, 0, len);
		}
		return sb.toString();
	}

	/**
	 * ストリームの内容をファイルに保存する（ガイドPDFのコピー）。
	 */
	public static void copyGuidePDFFile(InputStream is, String path) throws IOException {
		createParentDirectory(path);
		OutputStream os = new FileOutputStream(path);
		try {
			// Closes the output first, then the caller's input.
			write(is, os);
		} finally {
			os.close();
			is.close();
		}
	}

	/**
	 * プロセスの標準出力をファイルに保存する。
	 */
	public static void saveProcessOut(Process process, String path) throws IOException {
		createParentDirectory(path);
		InputStream is = process.getInputStream();
		OutputStream os = new FileOutputStream(path);
		try {
			write(is, os);
		} finally {
			os.close();
			is.close();
		}
	}

	private static void write(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[BufferSize];
		int len;
		while ((len = is.read(buf)) != -1) {
			os.write(buf, 0, len);
		}
		os.flush();
	}

	public static boolean copy(String src, String dst, boolean overwrite) throws IOException {
		return copy(new File(src), new File(dst), overwrite);
	}

	/**
	 * ファイルまたはディレクトリ（配下すべて）をコピーする。
	 * overwriteがfalseのとき、既存のファイルは上書きしない。
	 */
	public static boolean copy(File src, File dst, boolean overwrite) throws IOException {
		if (!src.exists()) {
			return false;
		}
		if (src.isDirectory()) {
			// An existing destination directory is reused, so a directory copy merges into it.
			if (!dst.isDirectory() && !dst.mkdirs()) {
				return false;
			}
			File[] children = src.listFiles();
			if (children != null) {
				for (File child : children) {
					if (!copy(child, new File(dst, child.getName()), overwrite)) {
						return false;
					}
				}
			}
			return true;
		}
		// A skipped existing file still counts as success, so a directory copy without overwrite
		// continues past files already present. Otherwise copy returns false on the first failing
		// child and stops there.
		if (dst.exists() && !overwrite) {
			return true;
		}
		createParentDirectory(dst.getPath());
		InputStream is = new FileInputStream(src);
		try {
			// The nested try closes the output and then the input, even when write throws.
			OutputStream os = new FileOutputStream(dst);
			try {
				write(is, os);
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
		return true;
	}

	public static boolean move(String src, String dst, boolean overwrite) throws IOException {
		return move(new File(src), new File(dst), overwrite);
	}

	/**
	 * ファイルまたはディレクトリを移動する。名前の変更ができない場合はコピーして削除する。
	 */
	public static boolean move(File src, File dst, boolean overwrite) throws IOException {
		if (!src.exists()) {
			return false;
		}
		// An existing destination is deleted first, recursively for a directory, and that delete
		// result is not checked.
		if (dst.exists()) {
			if (!overwrite) {
				return false;
			}
			delete(dst);
		}
		createParentDirectory(dst.getPath());
		// If renaming fails, the source is copied and then deleted. The result is false if either
		// step fails, and the copy stays in place if only the delete fails.
		if (src.renameTo(dst)) {
			return true;
		}
		return copy(src, dst, overwrite) && delete(src);
	}

	public static boolean delete(String path) {
		return path != null && delete(new File(path));
	}

	/**
	 * ファイルまたはディレクトリ（配下すべて）を削除する。
	 */
	public static boolean delete(File file) {
		// A missing file counts as deleted, so deleting the same path twice gives true both times.
		if (!file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			// Children go first because File.delete fails on a non-empty directory. Their results
			// are ignored, so a leftover child shows up as false from file.delete.
			deleteChilds(file);
		}
		return file.delete();
	}

	public static boolean deleteChilds(String path) {
		return deleteChilds(new File(path));
	}

	/**
	 * ディレクトリの中身を削除する（ディレクトリ自体は残す）。
	 */
	public static boolean deleteChilds(File dir) {
		boolean result = true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// &= keeps going after a failure so every child is attempted. The result is false
				// if any child failed; an unreadable or missing directory gives true.
				result &= delete(child);
			}
		}
		return result;
	}

	/**
	 * ディレクトリ直下のファイルのみ削除する（サブディレクトリは残す）。
	 */
	public static void deleteFileOnly(String path) {
		for (File file : getChildFiles(new File(path))) {
			// Each delete result is ignored, so a file that cannot be removed is skipped silently.
			file.delete();
		}
	}

	public static void saveZip(String zipPath, String password, String filePath) throws ZipException {
		saveZip(zipPath, password, new String[] {filePath});
	}

	/**
	 * ファイルをzipにまとめる。passwordがnullまたは空のときは暗号化しない。
	 */
	public static void saveZip(String zipPath, String password, String[] filePaths) throws ZipException {
		// Removing any archive already at zipPath means entries from it do not remain.
		delete(zipPath);
		createParentDirectory(zipPath);
		ZipParameters params = new ZipParameters();
		params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		// Standard zip encryption applies only when a password is given. One parameter set is
		// shared by every path added.
		if (!StringUtil.isNullOrEmpty(password)) {
			params.setEncryptFiles(true);
			params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			params.setPassword(password);
		}
		ZipFile zipFile = new ZipFile(zipPath);
		// filePaths must not be null; directories go in with their contents through addFolder.
		for (String filePath : filePaths) {
			File file = new File(filePath);
			if (file.isDirectory()) {
				zipFile.addFolder(file, params);
			} else {
				zipFile.addFile(file, params);
			}
		}
	}
}
