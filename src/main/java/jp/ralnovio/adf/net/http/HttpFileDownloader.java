/*
 * Downloads one HTTP resource into a local file on a worker thread and reports each state change
 * to its observers by passing the shared HttpDownloadNotification. The constructor builds the
 * request URL once, and each run can first ask for the size with a HEAD request before a ranged
 * request writes the body from startByte onward. pause and cancel only change the state; the copy
 * loop sees the change and stops, and resume starts a new thread that waits for the old one.
 * downloadSync runs the same thread and joins it, then can copy the Last-Modified header onto the
 * file.
 */
package jp.ralnovio.adf.net.http;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import jp.ralnovio.abook.abv.bl.acms.client.json.AcmsMessageJSON;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.NumericUtil;

import org.json.adf.JSONException;
import org.json.adf.JSONObject;

public class HttpFileDownloader extends Observable {

	//=========================================================================
	//	Static Field
	//=========================================================================
	private static final String TAG = "HttpFileDownloader";
	private static final int BUFFER_SIZE = 1024 * 4;

	//=========================================================================
	//	Instance Field
	//=========================================================================
	//Download parameter
	private URL url;
	private String method = "GET";
	private String encoding = "UTF-8";
	private int connectionTimeout = 10 * 1000;
	private HttpParameterObject param;
	private HttpHeaderProperties properties;
	/**
	 * Offset of the next byte to request and write; it moves forward as bytes arrive, so a later
	 * resume continues from where the last run stopped.
	 */
	private long startByte = 0;
	/**
	 * When true, an unknown file size is fetched with a HEAD request before downloading, and a
	 * fresh run (startByte 0) deletes any old output file first.
	 */
	private boolean requireFileSizeFirst = true;
	
	//Threads or tasks
	private HttpDownloadNotification notification;
	/**
	 * Once set by downloadSync it stays true, so later runs also treat every IOException as a
	 * failure and count a still-downloading run as finished.
	 */
	private boolean sync;
	/**
	 * The newest worker thread; older threads compare themselves with it to know they were
	 * replaced, and volatile makes the new value visible to them.
	 */
	private volatile Thread worker;
	
	//Others
	private long lastModifiedHeader;
	/**
	 * Only downloadSync applies the timestamp; asynchronous runs ignore this flag.
	 */
	private boolean setFileTimestamp;

	//=========================================================================
	//	Constructor
	//=========================================================================
	public HttpFileDownloader(String urlString, HttpParameterObject param, HttpHeaderProperties properties,
			String outputFileName, long startByte, Observer observer, Object data) {
		if (urlString == null) {
			throw new IllegalArgumentException("url not allowed null.");
		}

		String adummyKey = ABVDataCache.getInstance().getAdummyKey();
		StringBuilder builder = new StringBuilder(urlString + "?");

		if (param != null) {
			builder.append(param.toHttpParameterString(this.encoding) + "&");
		}

		if (adummyKey != null) {
			builder.append("adummy=" + adummyKey);
		}

		try {
			this.url = new URL(builder.toString());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		
		if (properties == null) {
			this.properties = new HttpHeaderProperties();
		} else {
			this.properties = properties;
		}
		
		if (observer != null) {
			this.addObserver(observer);
		}

		this.notification = new HttpDownloadNotification(0, outputFileName, null, data);
		
		this.param = param;

		// A negative start offset is treated as a download from the beginning.
		this.startByte = startByte < 0 ? 0 : startByte;
	}

	public HttpFileDownloader(String urlString, HttpParameterObject param, 
			String outputFileName) {
		this(urlString, param, null, outputFileName, 0, null, null);
	}
	
	public HttpFileDownloader(String urlString, String outputFileName, 
			long startByte, Observer observer, Object data) {
		this(urlString, null, null, outputFileName, startByte, observer, data);
	}

	//=========================================================================
	//	Setter/Getter
	//=========================================================================
	//Download setup
	public void setMethod(String method) {
		this.method = method;
	}
	
	public void setRequireFileSizeFirst(boolean b) {
		this.requireFileSizeFirst = b;
	}
	
	public void setFileTimestamp(boolean setFileTimestamp) {
		this.setFileTimestamp = setFileTimestamp;
	}

	//Others
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setConnectionTimeout(int millis) {
		this.connectionTimeout = millis;
	}

	public HttpDownloadNotification getNotification() {
		return this.notification;
	}

	public long getFileSize() {
		return this.notification.getFileSize();
	}

	public float getDownloadRate() {
		return this.notification.getDownloadRate();
	}

	public HttpDownloadState getState() {
		return this.notification.getDownloadState();
	}

	public boolean isDownloading() {
		return this.notification.isDownloading();
	}

	public String getOutputFileName() {
		return this.notification.getOutputFileName();
	}

	public Exception getError() {
		return this.notification.getError();
	}

	//=========================================================================
	//	Actions
	//=========================================================================
	public void pause() {
		// The worker loop checks the state before each read, so the copy stops after the current
		// buffer at most.
		this.setState(HttpDownloadState.paused);
	}

	/**
	 * The state is set before the new thread starts, so that thread passes its isDownloading check
	 * once the previous worker has ended.
	 */
	public void resume() {
		this.setState(HttpDownloadState.downloading);
		this.downloadAsync();
	}

	public void cancel() {
		this.setState(HttpDownloadState.canceled);
	}

	protected void setState(HttpDownloadState newState) {
		HttpDownloadState oldState = this.notification.getDownloadState();
		this.notification.setDownloadState(newState);
		
		// Observers hear about every change, and also about repeated non-downloading states such
		// as a second paused; only a repeated downloading is not reported.
		if( (newState != oldState) || (newState != HttpDownloadState.downloading) ) {
			this.setChanged();
			this.notifyObservers(this.notification);
		}
	}

	public void downloadSync() throws InterruptedException {
		this.sync = true;
		// join waits for the whole run, including the HEAD request and the state set at the end.
		downloadAsync().join();
		
		// HttpURLConnection reports 0 when there is no Last-Modified header, and then the file
		// time is left alone.
		if (this.setFileTimestamp && this.lastModifiedHeader != 0) {
			File outputFile = new File(this.notification.getOutputFileName());
			outputFile.setLastModified(this.lastModifiedHeader);
		}
	}

	public Thread downloadAsync() {
		final Thread previous = this.worker;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Waiting for the previous worker keeps two threads from writing the same file; if
				// a pause or cancel came in meanwhile, this run gives up.
				if (previous != null) {
					try {
						previous.join();
					} catch (InterruptedException e) {
						return;
					}
					if (!HttpFileDownloader.this.notification.isDownloading()) {
						return;
					}
				}
				HttpFileDownloader.this.setState(HttpDownloadState.downloading);

				if (HttpFileDownloader.this.requireFileSizeFirst) {
					if (HttpFileDownloader.this.getFileSize() == 0) {
						// A size is asked for only while it is still 0, so a resumed run reuses
						// the size from its first run.
						long fileSize = getFileSizeByHeadRequest();
						HttpFileDownloader.this.notification.setFileSize(fileSize);	
					}
				}

				executeDownload();
				// A thread replaced by a newer resume leaves the final state to that newer thread.
				if (Thread.currentThread() != HttpFileDownloader.this.worker) {
					return;
				}
				
				// In sync mode, or when the file size was not asked first (so no rate can reach
				// 100), a run that is still "downloading" counts as finished, since the loop only
				// stops on end of stream or a state change.
				if( (HttpFileDownloader.this.notification.isDownloadCompleted() 
						|| ((HttpFileDownloader.this.sync || !HttpFileDownloader.this.requireFileSizeFirst) && HttpFileDownloader.this.notification.isDownloading())) ) {
					HttpFileDownloader.this.setState(HttpDownloadState.finished);
				} 
				else {
					// Only for files whose name contains "ContentInfo_" does a run that stopped
					// early while still downloading, with fewer bytes than the expected size, get
					// marked failed.
					if( HttpFileDownloader.this.notification.downloadFileName.contains("ContentInfo_")) {
						if( HttpFileDownloader.this.notification.isDownloading() && 
								HttpFileDownloader.this.notification.fileSize != HttpFileDownloader.this.notification.getDownloadedSize()) {
							HttpFileDownloader.this.setState(HttpDownloadState.failed);
						}
					}
					Logger.d(TAG, "HttpDownloadState Not finished downloadFileName :" + HttpFileDownloader.this.notification.downloadFileName + " HttpDownloadStatus : "
+ HttpFileDownloader.this.notification.getDownloadState());
				}
			}
		});
		this.worker = thread;
		thread.start();

		return thread;
	}

	/**
	 * Returns the Content-Length of a HEAD response; if an exception comes before the length is
	 * read, it returns the HttpResponse default of -1. A zero length or an error code sets the
	 * failed state, which keeps the later copy loop from running.
	 */
	private long getFileSizeByHeadRequest() {
		HttpResponse response = new HttpResponse();
		HttpURLConnection conn = null;

		try {
			conn = HttpRequestSender.openConnection("HEAD", 
					this.url, this.encoding, this.param, this.properties, this.connectionTimeout);

			response.httpResponseCode = conn.getResponseCode();
			response.httpResponseMessage = conn.getResponseMessage();
			response.contentLength = NumericUtil.parseLong(conn.getHeaderField("Content-Length"), 0);					
			
			if (this.requireFileSizeFirst && response.contentLength < 1) {
				this.setError(new Exception("invalid content length in response header"));
			}

			// Codes up to 304 pass; anything above is turned into an error from the response body.
			if (response.httpResponseCode > HttpURLConnection.HTTP_NOT_MODIFIED) {
				this.handleErrorMessage(conn, response);
			}
		} catch (Exception e) {
			this.setError(e);
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return response.contentLength;
	}

	private void executeDownload() {
		RandomAccessFile file = null;
		BufferedInputStream in = null;
		HttpURLConnection conn = null;
		byte[] buff = new byte[BUFFER_SIZE];
		long total = 0;
		
		try {
			// Only a fresh, size-checked download removes the old file; a resumed one keeps the
			// bytes already on disk.
			if (startByte == 0 && requireFileSizeFirst) {
				FileUtil.delete(this.notification.getOutputFileName());
			}

			// Progress starts from the bytes already held, so the rate covers the whole file, not
			// just this run.
			this.notification.setDownloadedSize(startByte);

			long endByte = this.notification.getFileSize();
			Logger.d(TAG, "Request Range bytes=%d-%d", this.startByte, endByte);

			// For example, startByte 1000 and size 5000 send "bytes=1000-5000", and startByte 1000
			// with an unknown size sends "bytes=1000-"; with both 0 no Range header is added.
			if (this.startByte != 0 || endByte != 0) {
				if (endByte <= 0) {
					this.properties.addProperty(HttpHeaderProperties.PropertyKey.Range, String.format("bytes=%d-", this.startByte)); 
				} else {
					this.properties.addProperty(HttpHeaderProperties.PropertyKey.Range, String.format("bytes=%d-%d", this.startByte, endByte)); 
				}
			}

			conn = HttpRequestSender.openConnection(this.method,
					this.url, this.encoding, this.param, this.properties, this.connectionTimeout);
			HttpResponse response = new HttpResponse();
			response.httpResponseCode = conn.getResponseCode();
			response.httpResponseMessage = conn.getResponseMessage();
			this.lastModifiedHeader = conn.getLastModified();
			
			// 304 means the local copy is current: the rate is set to 100 and nothing is written.
			if (response.httpResponseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
				Logger.w(TAG, "Not modified.");
				this.notification.setDownloadRate(100);
				return;
			}
			else if (response.httpResponseCode < HttpURLConnection.HTTP_OK 
					|| response.httpResponseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
				this.handleErrorMessage(conn, response);
				return;
			}

			in = new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);

			FileUtil.createParentDirectory(this.notification.getOutputFileName());
			file = new RandomAccessFile(this.notification.getOutputFileName(), "rw");
			// Writing starts at startByte, so resumed bytes follow the part already saved.
			file.seek(startByte);
			
			total = 0;
			int write = 0;

			// The loop ends at end of stream, on any state other than downloading, or when a newer
			// worker has taken over.
			while (this.notification.isDownloading() && Thread.currentThread() == this.worker && (write = in.read(buff, 0, BUFFER_SIZE)) != -1) {
				//ファイル先頭のCRLF(0x0d, 0x0a)は書き込まない
				if (startByte == 0 && write >= 2 && buff[0] == 0x0D && buff[1] == 0x0A) {
					file.write(buff, 2, write - 2);
				} else {
					file.write(buff, 0, write);
				}

				// The two skipped CRLF bytes are still counted here and in the downloaded size,
				// since they were received from the server.
				startByte += write;
				total += write;
				this.notification.addDownloadedSize(write);
			}
		} catch (IOException e) {
			Logger.e(TAG, "run error", e);

			//非同期で10000バイトを超えて受信済みの場合はエラーにせず一時停止にする
			if(sync || (!sync && total <= 10000)) {
				this.setError(e);
			} else {
				this.setState(HttpDownloadState.paused);
			}
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {

				}
			}

			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {

				}
			}
		}
	}
	
	/**
	 * Every path ends in setError, so the download always goes to the failed state; the error
	 * carries the parsed server message when the body is valid JSON, and null when it is not.
	 */
	private void handleErrorMessage(HttpURLConnection conn, HttpResponse response) {
		try {
			Logger.d(TAG, "handleErrorMessage.responseCode:" + response.httpResponseCode);			
	
			// getErrorStream can be null when the server sent no body, and then only the response
			// code is reported.
			InputStream errorStream = conn.getErrorStream();
			if (errorStream == null) {
				this.setError(new AcmsException(
						ABVExceptionCode.fromResponseCode(response.httpResponseCode),
						null));
				return;
			}
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(errorStream));
			StringBuilder sb = new StringBuilder();
			
			String reponseText;
			while ((reponseText = reader.readLine()) != null) {
				sb.append(reponseText);
			}
	
			AcmsMessageJSON messageJson = null;
			try {
				// JSONの正常性検査
				new JSONObject(sb.toString());
				messageJson = new AcmsMessageJSON(sb.toString());
			} catch (JSONException e) {
				Logger.w(TAG, "Response not have json. " + e.toString());
			}
			this.setError(new AcmsException(
					ABVExceptionCode.fromResponseCode(response.httpResponseCode),
					messageJson));
			return;
		} catch (Exception e) {
			Logger.e(TAG, "Response json error",e);
			// If reading the body itself fails, the error holds the response fields as text
			// instead.
			this.setError(new Exception(response.toString()));
			return;
		}
	}
	
	/**
	 * The error is stored before the state change, so observers told of the failure can already
	 * read it.
	 */
	private void setError(Exception e) {
		this.notification.setError(e);
		this.setState(HttpDownloadState.failed);
	}
}
