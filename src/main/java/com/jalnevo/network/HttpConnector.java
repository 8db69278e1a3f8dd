/*
 * Talks to the camera over plain HTTP by posting JSON commands to its execute endpoint, polling
 * the status endpoint while a command is in progress, and reading files through a command or by
 * GET. Each public call builds a parameter object, passes it to execute or openFile, and turns the
 * reply into a value, a result enum or listener callbacks. Most failures are logged and mapped to
 * null or false rather than thrown; getLivePreview throws instead. In the older mode a session id
 * is started once, on first need, and added to later commands; it is the only field that changes
 * after construction.
 */
package com.jalnevo.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ralnovio.abook.abv.bl.common.log.Logger;

/**
 * THETAカメラのWeb API（/osc/info, /osc/state, /osc/commands/execute, /osc/commands/status）を呼び出す。
 * oldVersionFlg=trueはAPI 2.0（セッションあり、fileUri）、falseはAPI 2.1（fileUrl）で通信する。
 */
public class HttpConnector {
    private static final String TAG = "HttpConnector";
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;
    /**
     * With CHECK_STATUS_MAX_COUNT, polling sleeps at most 60 × 500 ms = 30 s, plus the time of the
     * requests.
     */
    private static final int CHECK_STATUS_PERIOD_MS = 500;
    private static final int CHECK_STATUS_MAX_COUNT = 60;
    /**
     * getList asks for only this many entries and requests no further pages.
     */
    private static final int LIST_ENTRY_COUNT = 100;

    /** 撮影結果 */
    public enum ShootResult {
        SUCCESS, FAIL_CAMERA_DISCONNECTED, FAIL_STORE_FULL, FAIL_DEVICE_BUSY
    }

    private final String mIpAddress;
    private final boolean mOldVersionFlg;
    /**
     * Null until getSessionId starts a session in the older mode; after that it is reused for
     * every command of this instance.
     */
    private String mSessionId;

    public HttpConnector(String cameraIpAddress) {
        this(cameraIpAddress, false);
    }

    public HttpConnector(String cameraIpAddress, boolean oldVersionFlg) {
        mIpAddress = cameraIpAddress;
        mOldVersionFlg = oldVersionFlg;
    }

    /**
     * カメラの機種情報を取得する。失敗時はモデルが空のままの情報を返す。
     */
    public ThetaDeviceInfo getDeviceInfo() {
        // Returned even on failure, holding whatever fields were set before the error.
        ThetaDeviceInfo deviceInfo = new ThetaDeviceInfo();
        HttpURLConnection connection = null;
        try {
            connection = createConnection("GET", "/osc/info");
            JSONObject output = new JSONObject(readText(connection));
            deviceInfo.setModel(output.optString("model"));
            deviceInfo.setDeviceVersion(output.optString("firmwareVersion"));
            deviceInfo.setSerialNumber(output.optString("serialNumber"));
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "getDeviceInfo error " + e);
        } finally {
            disconnect(connection);
        }
        return deviceInfo;
    }

    /**
     * カメラ内の画像一覧を取得する。失敗時はnull。
     */
    public ArrayList<ImageInfo> getList() {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("entryCount", LIST_ENTRY_COUNT);
            JSONObject output;
            // The older mode uses _listAll without details; the newer one lists only image files.
            if (mOldVersionFlg) {
                parameters.put("detail", false);
                output = execute("camera._listAll", parameters);
            } else {
                parameters.put("fileType", "image");
                parameters.put("maxThumbSize", 0);
                output = execute("camera.listFiles", parameters);
            }
            // Any state other than done, including an error reply read from the error stream,
            // yields null.
            if (!"done".equals(output.optString("state"))) {
                Logger.e(TAG, "getList error " + output);
                return null;
            }
            JSONArray entries = output.getJSONObject("results").getJSONArray("entries");
            ArrayList<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                ImageInfo imageInfo = new ImageInfo();
                // The id key is required, and a missing one throws into the catch and returns
                // null; the other keys default to an empty string or 0.
                imageInfo.setFileId(entry.getString(mOldVersionFlg ? "uri" : "fileUrl"));
                imageInfo.setFileName(entry.optString("name"));
                imageInfo.setFileSize(entry.optLong("size"));
                imageInfo.setCaptureDate(entry.optString("dateTimeZone"));
                imageInfoList.add(imageInfo);
            }
            return imageInfoList;
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "getList error " + e);
            return null;
        }
    }

    /**
     * サムネイル画像を取得する。失敗時はnull。
     */
    public Bitmap getThumb(String fileId) {
        HttpURLConnection connection = null;
        try {
            connection = openFile(fileId, true);
            byte[] data = readBytes(connection.getInputStream(), null);
            // decodeByteArray returns null when the bytes are not an image, so null can mean
            // either a request failure or undecodable data.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "getThumb error " + e);
            return null;
        } finally {
            disconnect(connection);
        }
    }

    /**
     * 画像を取得する。姿勢（yaw, pitch, roll）は画像のXMPから読む。失敗時はnull。
     */
    public ImageData getImage(String fileId, HttpDownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = openFile(fileId, false);
            // Reports the header length first, which is -1 when the server sends none; listener
            // must not be null here.
            listener.onTotalSize(connection.getContentLength());
            byte[] data = readBytes(connection.getInputStream(), listener);
            ImageData imageData = new ImageData();
            imageData.setRawData(data);
            // ISO-8859-1 maps each byte to one char, so the binary JPEG can be searched as text
            // for the XMP pose values; each one not found stays null.
            String xmp = new String(data, "ISO-8859-1");
            imageData.setYaw(xmpValue(xmp, "PoseHeadingDegrees"));
            imageData.setPitch(xmpValue(xmp, "PosePitchDegrees"));
            imageData.setRoll(xmpValue(xmp, "PoseRollDegrees"));
            return imageData;
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "getImage error " + e);
            return null;
        } finally {
            disconnect(connection);
        }
    }

    /**
     * 静止画を撮影し、完了まで状態を確認する。新しいファイルはlistener.onObjectChangedに渡す。
     */
    public ShootResult takePicture(HttpEventListener listener) {
        String commandId;
        try {
            JSONObject parameters = new JSONObject();
            if (mOldVersionFlg) {
                parameters.put("sessionId", getSessionId());
            }
            // If the option query fails or lacks the key, the default of 1 lets the shot go ahead;
            // only a reported 0 stops it.
            JSONObject remaining = getOptions(parameters, "remainingPictures");
            if (remaining != null && remaining.optInt("remainingPictures", 1) == 0) {
                return ShootResult.FAIL_STORE_FULL;
            }
            JSONObject output = execute("camera.takePicture", parameters);
            String state = output.optString("state");
            // An error state is reported as busy; done means the camera finished at once, and the
            // result is read without polling.
            if ("error".equals(state)) {
                Logger.e(TAG, "takePicture error " + output);
                return ShootResult.FAIL_DEVICE_BUSY;
            }
            if ("done".equals(state)) {
                finishTakePicture(output, listener);
                return ShootResult.SUCCESS;
            }
            // Any other state is treated as in progress and its id is polled below; a reply
            // without an id throws and maps to disconnected.
            commandId = output.getString("id");
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "takePicture error " + e);
            return ShootResult.FAIL_CAMERA_DISCONNECTED;
        }

        // From here SUCCESS is returned in every case; the polled outcome reaches the caller only
        // through onObjectChanged, onCompleted or onError.
        try {
            JSONObject status = waitCommandDone(commandId, listener);
            if ("done".equals(status.optString("state"))) {
                finishTakePicture(status, listener);
            } else {
                listener.onError(status.toString());
            }
        } catch (IOException | JSONException | InterruptedException e) {
            listener.onError(e.toString());
        }
        return ShootResult.SUCCESS;
    }

    /**
     * ファイルを削除する。結果はlistenerに通知する。
     */
    public void deleteFile(String fileId, HttpEventListener listener) {
        try {
            JSONObject parameters = new JSONObject();
            // The older mode deletes one fileUri; the newer one takes a list of fileUrls, here
            // holding a single entry.
            if (mOldVersionFlg) {
                parameters.put("fileUri", fileId);
            } else {
                parameters.put("fileUrls", new JSONArray().put(fileId));
            }
            JSONObject output = execute("camera.delete", parameters);
            // Only an inProgress reply is polled; a direct done or error reply is handled at once.
            if ("inProgress".equals(output.optString("state"))) {
                output = waitCommandDone(output.getString("id"), listener);
            }
            if ("done".equals(output.optString("state"))) {
                listener.onCompleted();
            } else {
                listener.onError(output.toString());
            }
        } catch (IOException | JSONException | InterruptedException e) {
            listener.onError(e.toString());
        }
    }

    /**
     * ライブプレビュー（MJPEG）のストリームを開く。
     */
    public InputStream getLivePreview() throws IOException, JSONException {
        JSONObject parameters = new JSONObject();
        if (mOldVersionFlg) {
            parameters.put("sessionId", getSessionId());
        }
        JSONObject input = new JSONObject();
        input.put("name", mOldVersionFlg ? "camera._getLivePreview" : "camera.getLivePreview");
        input.put("parameters", parameters);
        HttpURLConnection connection = createConnection("POST", "/osc/commands/execute");
        // A read timeout of 0 means wait without limit, since frames keep arriving on the open
        // stream.
        connection.setReadTimeout(0);
        writeJson(connection, input);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            String error = readText(connection);
            disconnect(connection);
            throw new IOException("getLivePreview " + error);
        }
        // The caller owns the returned stream and must close it; this connection is not
        // disconnected here on success.
        return connection.getInputStream();
    }

    /**
     * 露出補正値を"-2.0"～"2.0"の文字列で取得する。失敗時はnull。
     */
    public String getOptionExposure() {
        try {
            JSONObject parameters = new JSONObject();
            if (mOldVersionFlg) {
                parameters.put("sessionId", getSessionId());
            }
            JSONObject options = getOptions(parameters, "exposureCompensation");
            if (options == null || !options.has("exposureCompensation")) {
                return null;
            }
            // Locale.US keeps a dot as the decimal separator, and one decimal place is kept, so
            // 0.33 gives 0.3 and -2 gives -2.0.
            return String.format(Locale.US, "%.1f", options.getDouble("exposureCompensation"));
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "getOptionExposure error " + e);
            return null;
        }
    }

    /**
     * 露出補正値を設定する。
     */
    public boolean setOptionExposure(String exposure) {
        try {
            JSONObject parameters = new JSONObject();
            if (mOldVersionFlg) {
                parameters.put("sessionId", getSessionId());
            }
            // The string is parsed to a number before sending; text that does not parse returns
            // false.
            parameters.put("options", new JSONObject().put("exposureCompensation", Double.parseDouble(exposure)));
            JSONObject output = execute("camera.setOptions", parameters);
            return "done".equals(output.optString("state"));
        } catch (IOException | JSONException | NumberFormatException e) {
            Logger.e(TAG, "setOptionExposure error " + e);
            return false;
        }
    }

    /**
     * カメラの無線LANを終了する。
     */
    public boolean cameraFinishWlan() {
        try {
            JSONObject parameters = new JSONObject();
            if (mOldVersionFlg) {
                parameters.put("sessionId", getSessionId());
            }
            JSONObject output = execute("camera._finishWlan", parameters);
            return "done".equals(output.optString("state"));
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "cameraFinishWlan error " + e);
            return false;
        }
    }

    /**
     * The new file's id key follows the mode; a missing results object throws JSONException to the
     * caller.
     */
    private void finishTakePicture(JSONObject output, HttpEventListener listener) throws JSONException {
        JSONObject results = output.getJSONObject("results");
        listener.onObjectChanged(results.getString(mOldVersionFlg ? "fileUri" : "fileUrl"));
        listener.onCompleted();
    }

    private JSONObject getOptions(JSONObject parameters, String optionName) throws IOException, JSONException {
        // Parsing the caller's object from its text makes a copy, so optionNames is not added to
        // the caller's parameters.
        JSONObject input = new JSONObject(parameters.toString());
        input.put("optionNames", new JSONArray().put(optionName));
        JSONObject output = execute("camera.getOptions", input);
        if (!"done".equals(output.optString("state"))) {
            Logger.e(TAG, "getOptions error " + output);
            return null;
        }
        return output.getJSONObject("results").getJSONObject("options");
    }

    /**
     * API 2.0ではコマンドの前にセッションを開始する。
     */
    private String getSessionId() throws IOException, JSONException {
        // Started on first use only; a reply without results throws and leaves the field null, so
        // the next call tries again.
        if (mSessionId == null) {
            JSONObject output = execute("camera.startSession", new JSONObject());
            mSessionId = output.getJSONObject("results").getString("sessionId");
        }
        return mSessionId;
    }

    /**
     * 実行中のコマンドの状態を完了するまで確認する。
     */
    private JSONObject waitCommandDone(String commandId, HttpEventListener listener) throws IOException, JSONException, InterruptedException {
        JSONObject status = null;
        // Each poll opens its own connection and tells onCheckStatus whether the command has left
        // inProgress; after CHECK_STATUS_MAX_COUNT polls the last reply is returned even if it is
        // still inProgress.
        for (int i = 0; i < CHECK_STATUS_MAX_COUNT; i++) {
            HttpURLConnection connection = createConnection("POST", "/osc/commands/status");
            try {
                writeJson(connection, new JSONObject().put("id", commandId));
                status = new JSONObject(readText(connection));
            } finally {
                disconnect(connection);
            }
            String state = status.optString("state");
            listener.onCheckStatus(!"inProgress".equals(state));
            if (!"inProgress".equals(state)) {
                return status;
            }
            // The sleep follows the check, so a finished command returns without waiting.
            Thread.sleep(CHECK_STATUS_PERIOD_MS);
        }
        return status;
    }

    /**
     * コマンドを実行し、応答のJSONを返す（エラー応答もそのまま返す）。
     */
    private JSONObject execute(String name, JSONObject parameters) throws IOException, JSONException {
        JSONObject input = new JSONObject();
        input.put("name", name);
        input.put("parameters", parameters);
        HttpURLConnection connection = createConnection("POST", "/osc/commands/execute");
        try {
            writeJson(connection, input);
            // readText reads the body of 4xx and 5xx replies too, so callers get the camera's
            // error JSON instead of an exception.
            return new JSONObject(readText(connection));
        } finally {
            disconnect(connection);
        }
    }

    /**
     * 画像を開く。API 2.0はcamera.getImage、API 2.1はファイルURLへのGET。
     */
    private HttpURLConnection openFile(String fileId, boolean thumb) throws IOException, JSONException {
        HttpURLConnection connection;
        if (mOldVersionFlg) {
            JSONObject parameters = new JSONObject();
            parameters.put("fileUri", fileId);
            // The older mode asks for a thumbnail with _type; the newer one appends ?type=thumb to
            // the file URL.
            if (thumb) {
                parameters.put("_type", "thumb");
            }
            connection = createConnection("POST", "/osc/commands/execute");
            writeJson(connection, new JSONObject().put("name", "camera.getImage").put("parameters", parameters));
        } else {
            // The file URL is opened as given, so this GET carries none of createConnection's JSON
            // headers.
            connection = (HttpURLConnection) new URL(thumb ? fileId + "?type=thumb" : fileId).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
        }
        // For any status other than 200 the error body is read, the connection closed and an
        // IOException thrown, so callers only ever receive a successful open connection.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            String error = readText(connection);
            disconnect(connection);
            throw new IOException("file " + fileId + " " + error);
        }
        return connection;
    }

    private HttpURLConnection createConnection(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + mIpAddress + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("Accept", "application/json");
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setDoInput(true);
        // Output is enabled only for POST, because HttpURLConnection turns a request with output
        // enabled into a POST.
        connection.setDoOutput("POST".equals(method));
        return connection;
    }

    private static void writeJson(HttpURLConnection connection, JSONObject input) throws IOException {
        OutputStream os = connection.getOutputStream();
        try {
            os.write(input.toString().getBytes("UTF-8"));
            os.flush();
        } finally {
            os.close();
        }
    }

    /**
     * 応答本文を文字列で読む。エラー応答（4xx/5xx）の本文も読む。
     */
    private static String readText(HttpURLConnection connection) throws IOException {
        // Codes below 400 read the input stream, all others the error stream.
        InputStream is = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
        if (is == null) {
            // getErrorStream can be null when there is no body; "{}" then parses to an empty
            // object whose state reads as an empty string.
            return "{}";
        }
        return new String(readBytes(is, null), "UTF-8");
    }

    private static byte[] readBytes(InputStream is, HttpDownloadListener listener) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        try {
            // Reads 8 KB chunks until the end of the stream and reports each chunk's size, so a
            // listener can add them up against the total; the stream is closed in every case.
            while ((length = is.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
                if (listener != null) {
                    listener.onDataReceived(length);
                }
            }
        } finally {
            is.close();
        }
        return baos.toByteArray();
    }

    private static Double xmpValue(String xmp, String name) {
        // Matches both XMP forms, element text and attribute. Example:
        // GPano:PosePitchDegrees="-1.5" gives -1.5; the first match wins, and no match gives null.
        Matcher matcher = Pattern.compile("GPano:" + name + "(?:>|=\")\\s*(-?[0-9.]+)").matcher(xmp);
        if (matcher.find()) {
            return Double.valueOf(matcher.group(1));
        }
        return null;
    }

    private static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
