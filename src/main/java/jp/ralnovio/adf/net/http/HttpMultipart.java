/*
 * Describes one multipart/form-data part, holding either a text value or a file. toString builds
 * the part headers with CRLF line ends. A value part continues with the blank line, the value and
 * a trailing CRLF, while a file part stops after the blank line so the file bytes can follow.
 */
package jp.ralnovio.adf.net.http;

import java.io.File;

/**
 * multipart/form-data の1パート。<br/>
 * toString() はパートのヘッダ（値のパートは値と改行まで）を返す。ファイルの中身は HttpRequestSender が書き込む。
 */
public class HttpMultipart {
	private static final String CRLF = "\r\n";

	private final String name;
	private final String value;
	private final File file;

	/**
	 * 値のパート
	 * @param name パラメータ名
	 * @param value 値（nullは空文字）
	 */
	public HttpMultipart(String name, String value) {
		this.name = name;
		this.value = value;
		this.file = null;
	}

	/**
	 * ファイルのパート
	 * @param name パラメータ名
	 * @param file 添付ファイル
	 */
	public HttpMultipart(String name, File file) {
		this.name = name;
		this.value = null;
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public boolean isFileAttach() {
		return file != null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"");
		if (isFileAttach()) {
			// For file a.pdf under name doc this gives Content-Disposition: form-data; name="doc";
			// filename="a.pdf", then the type and encoding lines and an empty line.
			sb.append("; filename=\"").append(file.getName()).append("\"").append(CRLF);
			sb.append("Content-Type: application/octet-stream").append(CRLF);
			sb.append("Content-Transfer-Encoding: binary").append(CRLF);
			sb.append(CRLF);
		} else {
			sb.append(CRLF);
			sb.append(CRLF);
			// A null value is written as an empty line; so is a file part built with a null file,
			// since it takes this branch.
			sb.append(value == null ? "" : value).append(CRLF);
		}
		return sb.toString();
	}
}
