/*
 * Stand-in for the THETA 360-degree camera: a device that answers the camera's HTTP API
 * (/osc/info, /osc/state, /osc/commands/execute, /osc/commands/status and the file URLs) on
 * 127.0.0.1:18083, both the session-based API 2.0 (camera.startSession, camera._listAll,
 * camera.getImage with fileUri ...) and API 2.1 (camera.listFiles, fileUrl ...).
 * It keeps the pictures of stubs/data/theta (or the folder in -Dtheta.data) in memory:
 * takePicture adds one, delete removes one; the exposure option is stored; the live preview is a
 * multipart MJPEG stream of the pictures.
 */
package standin.theta;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;
import java.util.concurrent.Executors;

public class ThetaCameraServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18083;
    private static final String DIRECTORY = "100RICOH";
    private static final String BOUNDARY = "---osclivepreview---";

    private static ThetaCameraServer sInstance;

    private final HttpServer mServer;
    /** name -> JPEG */
    private final Map<String, byte[]> mPictures = new LinkedHashMap<>();
    private final Map<String, String> mDates = new HashMap<>();
    private final Map<String, JSONObject> mCommands = new HashMap<>();
    private String mModel = System.getProperty("theta.model", "RICOH THETA V");
    private final Set<String> mSessionIds = new HashSet<>();
    private double mExposure = 0.0;
    private int mNextNumber;
    private int mNextCommandId = 1;

    /** Starts the camera once; later calls return the running one. */
    public static synchronized ThetaCameraServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new ThetaCameraServer(new File(System.getProperty("theta.data", "stubs/data/theta")));
        }
        return sInstance;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("THETA camera stand-in on http://" + HOST + ":" + PORT);
    }

    private ThetaCameraServer(File dataDir) throws IOException {
        File[] files = dataDir.listFiles((dir, name) -> name.toUpperCase(Locale.US).endsWith(".JPG"));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                addPicture(file.getName(), Files.readAllBytes(file.toPath()), new Date(file.lastModified()));
            }
        }
        mNextNumber = 10001 + mPictures.size();
        mServer = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "theta-camera");
            t.setDaemon(true);
            return t;
        }));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The model /osc/info reports: "RICOH THETA S" / "RICOH THETA SC" make the app use API 2.0. */
    public synchronized void setModel(String model) {
        mModel = model;
    }

    private void addPicture(String name, byte[] data, Date date) {
        mPictures.put(name, data);
        mDates.put(name, new SimpleDateFormat("yyyy:MM:dd HH:mm:ssXXX", Locale.US).format(date));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/osc/info")) {
                sendJson(exchange, 200, info());
            } else if (path.equals("/osc/state")) {
                sendJson(exchange, 200, state());
            } else if (path.equals("/osc/commands/execute")) {
                execute(exchange, new JSONObject(readBody(exchange)));
            } else if (path.equals("/osc/commands/status")) {
                JSONObject command;
                synchronized (this) {
                    command = mCommands.get(new JSONObject(readBody(exchange)).optString("id"));
                }
                if (command == null) {
                    sendJson(exchange, 400, error("camera.status", "invalidParameterValue", "unknown id"));
                } else {
                    sendJson(exchange, 200, command);
                }
            } else if (path.startsWith("/files/" + DIRECTORY + "/")) {
                byte[] data;
                synchronized (this) {
                    data = mPictures.get(path.substring(path.lastIndexOf('/') + 1));
                }
                if (data == null) {
                    sendJson(exchange, 404, error("file", "invalidParameterValue", "no file"));
                } else {
                    sendBytes(exchange, "image/jpeg", data);
                }
            } else {
                sendJson(exchange, 404, error(path, "unknownCommand", "not found"));
            }
        } catch (JSONException e) {
            sendJson(exchange, 400, error("", "invalidParameterValue", e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject info() throws JSONException {
        // The serial number, firmware version and uptime are fixed here. A real THETA reports its
        // own serial, its installed firmware and the seconds since it was switched on.
        return new JSONObject().put("manufacturer", "RICOH").put("model", mModel)
                .put("serialNumber", "00100001").put("firmwareVersion", "1.00")
                .put("supportUrl", "").put("gps", false).put("gyro", true).put("uptime", 60)
                .put("api", new JSONArray(Arrays.asList("/osc/info", "/osc/state", "/osc/commands/execute", "/osc/commands/status")))
                .put("endpoints", new JSONObject().put("httpPort", PORT).put("httpUpdatesPort", PORT))
                .put("apiLevel", new JSONArray(Arrays.asList(1, 2)));
    }

    private synchronized JSONObject state() throws JSONException {
        // Here batteryLevel is always 1.0 and _captureStatus is always idle, so the fingerprint
        // changes only when the picture count does. A real THETA reports its actual charge and
        // whether it is shooting.
        return new JSONObject().put("fingerprint", "FIG_" + mPictures.size())
                .put("state", new JSONObject().put("batteryLevel", 1.0).put("_captureStatus", "idle"));
    }

    private void execute(HttpExchange exchange, JSONObject input) throws IOException, JSONException {
        String name = input.optString("name");
        JSONObject parameters = input.optJSONObject("parameters");
        if (parameters == null) {
            parameters = new JSONObject();
        }
        synchronized (this) {
            if (parameters.has("sessionId") && !mSessionIds.contains(parameters.getString("sessionId"))) {
                sendJson(exchange, 400, error(name, "invalidSessionId", "session is not started"));
                return;
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        switch (name) {
            // A session here never expires, although 180 is returned as its timeout, and
            // camera.closeSession is not handled, so it falls through to unknownCommand. A real
            // THETA on API 2.0 drops an idle session after its timeout and ends one on
            // closeSession.
            case "camera.startSession":
                synchronized (this) {
                    String sessionId = "SID_" + String.format(Locale.US, "%04d", mNextCommandId++);
                    mSessionIds.add(sessionId);
                    sendJson(exchange, 200, done(name, new JSONObject().put("sessionId", sessionId).put("timeout", 180)));
                }
                return;
            case "camera._listAll":
            case "camera.listFiles":
                // Only entryCount is read here. Paging and file-type parameters are ignored, and
                // each entry's width and height are fixed at 320 by 160. A real THETA pages the
                // list, filters it by type and reports each image's own size.
                sendJson(exchange, 200, done(name, list(name.equals("camera._listAll"), host, parameters.optInt("entryCount", 100))));
                return;
            case "camera.getImage": {
                byte[] data;
                synchronized (this) {
                    // Any image-type parameter is ignored and the whole stored JPEG is always
                    // sent, whereas a real THETA on API 2.0 can return a thumbnail instead.
                    data = mPictures.get(fileName(parameters.optString("fileUri")));
                }
                if (data == null) {
                    sendJson(exchange, 400, error(name, "invalidParameterValue", "no file"));
                } else {
                    sendBytes(exchange, "image/jpeg", data);
                }
                return;
            }
            case "camera.takePicture":
                sendJson(exchange, 200, takePicture(parameters.has("sessionId"), host));
                return;
            case "camera.delete":
                delete(exchange, name, parameters);
                return;
            case "camera.getOptions": {
                JSONObject options = new JSONObject();
                JSONArray optionNames = parameters.optJSONArray("optionNames");
                synchronized (this) {
                    for (int i = 0; optionNames != null && i < optionNames.length(); i++) {
                        if (optionNames.getString(i).equals("exposureCompensation")) {
                            options.put("exposureCompensation", mExposure);
                        } else if (optionNames.getString(i).equals("remainingPictures")) {
                            // Here remainingPictures is just 1000 minus the stored count, not a
                            // figure a real camera works out from its free storage.
                            options.put("remainingPictures", 1000 - mPictures.size());
                        }
                    }
                }
                sendJson(exchange, 200, done(name, new JSONObject().put("options", options)));
                return;
            }
            case "camera.setOptions": {
                JSONObject options = parameters.optJSONObject("options");
                double exposure = options == null ? Double.NaN : options.optDouble("exposureCompensation");
                // Any value from -2.0 to 2.0 is stored, and every other option in the call is
                // ignored, so a setOptions call without exposureCompensation fails. A real THETA
                // accepts only its third-step exposure values and applies the other options too.
                if (!(exposure >= -2.0 && exposure <= 2.0)) {
                    sendJson(exchange, 400, error(name, "invalidParameterValue", "exposureCompensation"));
                    return;
                }
                synchronized (this) {
                    mExposure = exposure;
                }
                sendJson(exchange, 200, new JSONObject().put("name", name).put("state", "done"));
                return;
            }
            case "camera._finishWlan":
                // A real THETA turns off its wireless LAN on this command. Here nothing changes
                // and the server keeps answering.
                sendJson(exchange, 200, new JSONObject().put("name", name).put("state", "done"));
                return;
            case "camera.getLivePreview":
            case "camera._getLivePreview":
                livePreview(exchange);
                return;
            default:
                sendJson(exchange, 400, error(name, "unknownCommand", "unknown command"));
        }
    }

    private synchronized JSONObject list(boolean oldVersion, String host, int entryCount) throws JSONException {
        JSONArray entries = new JSONArray();
        List<String> names = new ArrayList<>(mPictures.keySet());
        for (int i = names.size() - 1; i >= 0 && entries.length() < entryCount; i--) {
            String name = names.get(i);
            JSONObject entry = new JSONObject().put("name", name).put("size", mPictures.get(name).length)
                    .put("dateTimeZone", mDates.get(name)).put("width", 320).put("height", 160);
            if (oldVersion) {
                entry.put("uri", DIRECTORY + "/" + name);
            } else {
                entry.put("fileUrl", fileUrl(host, name)).put("isProcessed", true).put("previewUrl", "");
            }
            entries.put(entry);
        }
        return new JSONObject().put("entries", entries).put("totalEntries", names.size());
    }

    /** The new picture is a copy of a shipped one under the next file number; the command is done at once. */
    private synchronized JSONObject takePicture(boolean oldVersion, String host) throws JSONException {
        String id = String.valueOf(mNextCommandId++);
        if (mPictures.isEmpty()) {
            JSONObject failed = error("camera.takePicture", "unexpected", "no picture to take");
            failed.put("id", id);
            mCommands.put(id, failed);
            return failed;
        }
        List<byte[]> shipped = new ArrayList<>(mPictures.values());
        String name = "R00" + mNextNumber + ".JPG";
        addPicture(name, shipped.get(mNextNumber % shipped.size()), new Date());
        mNextNumber++;
        JSONObject results = oldVersion ? new JSONObject().put("fileUri", DIRECTORY + "/" + name)
                : new JSONObject().put("fileUrl", fileUrl(host, name));
        mCommands.put(id, done("camera.takePicture", results).put("id", id));
        return new JSONObject().put("name", "camera.takePicture").put("state", "inProgress").put("id", id)
                .put("progress", new JSONObject().put("completion", 0.0));
    }

    private void delete(HttpExchange exchange, String name, JSONObject parameters) throws IOException, JSONException {
        List<String> targets = new ArrayList<>();
        if (parameters.has("fileUri")) {
            targets.add(parameters.getString("fileUri"));
        }
        JSONArray fileUrls = parameters.optJSONArray("fileUrls");
        for (int i = 0; fileUrls != null && i < fileUrls.length(); i++) {
            targets.add(fileUrls.getString(i));
        }
        synchronized (this) {
            for (String target : targets) {
                if (!mPictures.containsKey(fileName(target))) {
                    sendJson(exchange, 400, error(name, "invalidParameterValue", "no file " + target));
                    return;
                }
            }
            for (String target : targets) {
                mPictures.remove(fileName(target));
                mDates.remove(fileName(target));
            }
        }
        sendJson(exchange, 200, new JSONObject().put("name", name).put("state", "done"));
    }

    /** multipart/x-mixed-replace MJPEG, a frame every 100 ms until the client goes away. */
    private void livePreview(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=\"" + BOUNDARY + "\"");
        exchange.sendResponseHeaders(200, 0);
        OutputStream os = exchange.getResponseBody();
        try {
            for (int i = 0; ; i++) {
                List<byte[]> frames;
                synchronized (this) {
                    frames = new ArrayList<>(mPictures.values());
                }
                if (frames.isEmpty()) {
                    return;
                }
                byte[] frame = frames.get(i % frames.size());
                os.write((BOUNDARY + "\r\nContent-type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                os.write(frame);
                os.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                os.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the client closed the stream
        }
    }

    private static String fileUrl(String host, String name) {
        return "http://" + (host == null ? HOST + ":" + PORT : host) + "/files/" + DIRECTORY + "/" + name;
    }

    private static String fileName(String fileId) {
        return fileId.substring(fileId.lastIndexOf('/') + 1);
    }

    private static JSONObject done(String name, JSONObject results) throws JSONException {
        return new JSONObject().put("name", name).put("state", "done").put("results", results);
    }

    private static JSONObject error(String name, String code, String message) {
        try {
            return new JSONObject().put("name", name).put("state", "error")
                    .put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream is = exchange.getRequestBody();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = is.read(buffer)) != -1) {
            baos.write(buffer, 0, length);
        }
        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBody(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        sendBody(exchange, 200, data);
    }

    private static void sendBody(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length);
        OutputStream os = exchange.getResponseBody();
        os.write(data);
        os.close();
    }
}
