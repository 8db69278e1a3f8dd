// Stand-in for the content server (ACMS), its download server, the repository lookup and the quick-report pages.
// Plain JDK HTTP server on 127.0.0.1; the data lives in memory (AcmsData), seeded from stubs/data/acms/.
package standin.acms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * URL scheme (port 18080, or the system property acms.port):
 * <ul>
 * <li>ACMS methods: {@code http://127.0.0.1:18080/{urlPath}/api/{method}}; the method is the last path segment,
 * GET parameters come from the query, POST parameters from the form body (and the query), uploads as multipart.</li>
 * <li>Content packages (AcmsApis.getDownloadUrl):
 * {@code http://127.0.0.1:18080/{urlPath}/download/{ContentInfo|ContentDownload}/{contentId}/{sid}};
 * HEAD gives Content-Length, GET honours Range. The sid may also come as sid=, the content id as contentId=.</li>
 * <li>Application file: the method downloadApplicationFile?sid=..&amp;time=..</li>
 * <li>Repository lookup: {@code GET /repo/cmsUrl?siteId=..&urlPath=..} gives {"url","syncHttpUrl","syncWsUrl"}.</li>
 * <li>Quick-report pages: the methods quickReportSearch and quickReportRevision answer HTML.</li>
 * <li>A newer version of a content (see {@link #newVersion}): {@code GET /standin/newVersion?contentId=..}.</li>
 * </ul>
 * With the system property acms.throttle (ms), content packages are sent slowly, 64 bytes per step, so that a
 * download can be paused while it runs.
 */
public final class AcmsServer {
    public static final int DEFAULT_PORT = 18080;
    public static final String PORT_PROPERTY = "acms.port";
    public static final String DATA_PROPERTY = "acms.data";
    public static final String THROTTLE_PROPERTY = "acms.throttle";

    private static AcmsServer instance;

    public final int port;
    /** This run's working folder (content zips, uploaded files), removed when the run ends */
    public final File work;
    final AcmsData data;
    private final AcmsMethods methods;
    private final HttpServer server;

    private AcmsServer(int port, File dataDir) throws IOException {
        this.port = port;
        this.work = Files.createTempDirectory("acms-standin-" + port + "-").toFile();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (Stream<Path> files = Files.walk(work.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            } catch (IOException e) {
                // left for the system's temp cleaning
            }
        }));
        this.data = new AcmsData(dataDir, work);
        this.methods = new AcmsMethods(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "acms-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the stand-in once (later calls give the running instance). */
    public static synchronized AcmsServer start() {
        if (instance == null) {
            try {
                instance = new AcmsServer(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT), dataDir());
            } catch (IOException e) {
                throw new IllegalStateException("content server stand-in did not start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        AcmsServer s = start();
        System.out.println("content server stand-in on " + s.baseUrl() + " (account path test, user01/pass01)");
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** The server offers the next resource version of a content (new packages, new fetch date), as after an edit on the server. */
    public void newVersion(long contentId) throws IOException {
        synchronized (data) {
            Map<String, Object> c = data.content(contentId);
            c.put("resourceVersion", AcmsData.asLong(c.get("resourceVersion")) + 1);
            data.buildContentZips(c);
            String fetchDate = data.contentFetchDate;
            for (long t = System.currentTimeMillis(); fetchDate.equals(data.contentFetchDate); t += 1000) {
                data.contentFetchDate = AcmsData.utc(new java.util.Date(t), "yyyyMMddHHmmss");
            }
        }
    }

    private static File dataDir() {
        String p = System.getProperty(DATA_PROPERTY);
        if (p != null) {
            return new File(p);
        }
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/data/acms");
            if (new File(f, "seed.json").isFile()) {
                return f;
            }
        }
        throw new IllegalStateException("stubs/data/acms not found; set -D" + DATA_PROPERTY);
    }

    // ---------------------------------------------------------------- request and answer

    static final class Req {
        String verb;
        List<String> segs = new ArrayList<>();
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        String range;

        String param(String... names) {
            for (String n : names) {
                String v = params.get(n);
                if (v != null && !v.isEmpty()) {
                    return v;
                }
            }
            return null;
        }
    }

    static final class Res {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        File file;
        int throttle;
        Map<String, String> headers = new HashMap<>();

        static Res json(int status, Map<String, Object> body) {
            Res r = new Res();
            r.status = status;
            body.putIfAbsent("httpStatus", status);
            r.body = Json.write(body).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res html(String html) {
            Res r = new Res();
            r.type = "text/html;charset=UTF-8";
            r.body = html.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res error(int status, String code) {
            return json(status, Json.obj("httpStatus", status, "errorMessage", Json.arr(code)));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = read(ex);
            res = route(req);
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.error(500, "E500");
        }
        write(ex, res);
    }

    private Res route(Req req) throws IOException {
        if (req.segs.isEmpty()) {
            return Res.error(404, "E404");
        }
        String last = req.segs.get(req.segs.size() - 1);
        if (req.segs.get(0).equals("standin") && last.equals("newVersion")) {
            newVersion(AcmsData.asLong(req.param("contentId")));
            return Res.json(200, Json.obj("contentId", AcmsData.asLong(req.param("contentId"))));
        }
        if (req.segs.get(0).equals("repo")) {
            synchronized (data) {
                return repo(req);
            }
        }
        int api = req.segs.indexOf("api");
        if (api >= 0 || methods.knows(last)) {
            String urlPath = api > 0 ? req.segs.get(api - 1) : req.segs.size() > 1 ? req.segs.get(0) : null;
            if (last.equals("getTaskFile")) {
                return methods.taskFile(req);
            }
            synchronized (data) {
                return methods.call(last, urlPath, req);
            }
        }
        return download(req);
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.verb = ex.getRequestMethod();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) {
                req.segs.add(URLDecoder.decode(s, "UTF-8"));
            }
        }
        form(ex.getRequestURI().getRawQuery(), req.params);
        req.range = ex.getRequestHeaders().getFirst("Range");
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/") && type.contains("boundary=")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim(), req);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    /** Query or form text; "?" also splits, since some clients append a second "?" to a URL that has a query. */
    static void form(String text, Map<String, String> into) throws IOException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("[&?]")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8");
            into.putIfAbsent(k, v);
        }
    }

    private static void multipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sep = 4;
            if (headEnd < 0 || headEnd > next) {
                headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sep = 2;
            }
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                } else if (end >= 1 && body[end - 1] == '\n') {
                    end -= 1;
                }
                byte[] value = Arrays.copyOfRange(body, headEnd + sep, Math.max(headEnd + sep, end));
                String name = attr(head, "name");
                String fileName = attr(head, "filename");
                if (name != null) {
                    if (fileName != null) {
                        req.files.put(name, value);
                        req.fileNames.put(name, fileName);
                    } else {
                        req.params.put(name, new String(value, StandardCharsets.UTF_8).trim());
                    }
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void write(HttpExchange ex, Res res) throws IOException {
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (res.status == 304 || head) {
            if (head && res.file != null) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(res.file.length()));
            }
            ex.sendResponseHeaders(res.status, -1);
            ex.close();
            return;
        }
        try (OutputStream out = ex.getResponseBody()) {
            if (res.file != null) {
                long[] r = range(res.headers.remove("X-Range"), res.file.length());
                if (r != null) {
                    ex.getResponseHeaders().set("Content-Range", "bytes " + r[0] + "-" + r[1] + "/" + res.file.length());
                    ex.sendResponseHeaders(206, r[1] - r[0] + 1);
                } else {
                    r = new long[] { 0, res.file.length() - 1 };
                    ex.sendResponseHeaders(res.status, res.file.length());
                }
                try (RandomAccessFile f = new RandomAccessFile(res.file, "r")) {
                    f.seek(r[0]);
                    byte[] buf = new byte[res.throttle > 0 ? 64 : 8192];
                    for (long left = r[1] - r[0] + 1; left > 0; ) {
                        int n = f.read(buf, 0, (int) Math.min(buf.length, left));
                        if (n <= 0) {
                            break;
                        }
                        out.write(buf, 0, n);
                        left -= n;
                        if (res.throttle > 0) {
                            out.flush();
                            try {
                                Thread.sleep(res.throttle);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
            } else {
                ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
                out.write(res.body);
            }
        }
    }

    /** "bytes=a-b" (b may run past the end, as the app asks for one byte more) -> {a, b} inside the file, or null. */
    private static long[] range(String header, long size) {
        if (header == null || !header.startsWith("bytes=") || size == 0) {
            return null;
        }
        String[] p = header.substring(6).split("-", -1);
        long a = p[0].isEmpty() ? 0 : Long.parseLong(p[0].trim());
        long b = p.length < 2 || p[1].trim().isEmpty() ? size - 1 : Math.min(size - 1, Long.parseLong(p[1].trim()));
        return a > b ? null : new long[] { a, b };
    }

    static Res fileRes(File f, String type, Req req) {
        Res r = new Res();
        r.file = f;
        r.type = type;
        r.headers.put("Accept-Ranges", "bytes");
        if (req.range != null) {
            r.headers.put("X-Range", req.range);
        }
        return r;
    }

    // ---------------------------------------------------------------- download server

    private Res download(Req req) {
        Map<String, Object> user;
        synchronized (data) {
            String sid = req.param("sid");
            if (sid == null) {
                for (String s : req.segs) {
                    if (data.sessions.containsKey(s)) {
                        sid = s;
                    }
                }
            }
            user = sid == null ? null : data.sessions.get(sid);
            req.params.put("sid", sid);
        }
        if (user == null) {
            return Res.error(403, "E403");
        }
        long contentId = AcmsData.asLong(req.param("contentId"));
        boolean info = false;
        for (String s : req.segs) {
            String t = s.replaceAll("(?i)\\.zip$", "");
            if (t.matches("\\d+") && req.param("contentId") == null && !t.equals(req.param("sid"))) {
                contentId = Long.parseLong(t);
            }
            info |= t.equalsIgnoreCase("ContentInfo") || t.equalsIgnoreCase("info");
        }
        String type = req.param("contentZipType", "contentType", "type", "zipType");
        info = type != null ? type.toLowerCase().contains("info") : info;
        File[] zips;
        synchronized (data) {
            Map<String, Object> c = data.content(contentId);
            if (c == null || !data.sharesGroup(user, AcmsData.list(c.get("groupIds")))) {
                return Res.error(404, "E404");
            }
            zips = data.contentZips.get(contentId);
        }
        Res r = fileRes(info ? zips[0] : zips[1], "application/zip", req);
        r.throttle = info ? 0 : Integer.getInteger(THROTTLE_PROPERTY, 0);
        return r;
    }

    // ---------------------------------------------------------------- repository lookup

    private Res repo(Req req) {
        long siteId = AcmsData.asLong(req.param("siteId"));
        String urlPath = req.param("urlPath");
        Map<String, Object> a = AcmsData.find(data.accounts, "siteId", siteId);
        if (a == null || (urlPath != null && !urlPath.equals(a.get("urlPath")))) {
            return Res.error(404, "R001");
        }
        return Res.json(200, Json.obj("url", baseUrl(), "syncHttpUrl", a.get("syncHttpUrl"), "syncWsUrl", a.get("syncWsUrl")));
    }
}
