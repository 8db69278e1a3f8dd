// Stand-in for the content server (ACMS): the server's data in memory, seeded from stubs/data/acms/seed.json,
// and the content packages (info zip with json.txt, content zip) made from the files of the data folder.
package standin.acms;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds the server's whole state in memory. The constructor parses seed.json from the data folder
 * into lists of maps, fills in the fields the seed may leave out (operation edit dates, push
 * message lists, report periods of routine operations, chat message ids, times and readers), and
 * builds two zip packages for each content in the work folder. The lookups search those lists by
 * key and compare numbers by value, so an id the seed holds as a string still matches a numeric
 * request. Sessions, favorites, survey replies, task attachments and everything passed to record()
 * exist only in this object's maps and lists.
 */
final class AcmsData {
    /**
     * Folder that holds seed.json and that relative content folders are resolved against.
     */
    final File dataDir;
    /**
     * Folder the zips and the info staging folders are written to; the constructor creates it.
     */
    final File workDir;
    /**
     * The parsed seed; the lists below are the seed's own list objects, so changes to them also
     * show in this map.
     */
    final Map<String, Object> seed;
    /**
     * Each is the seed's list for its key, or a new empty list, not attached to the seed, when the
     * key is missing or holds no list.
     */
    final List<Map<String, Object>> accounts, users, groups, serviceOptions, categories, contents,
            operationGroupMasters, operations, fixPushMessages, rooms, messages;
    /** sid -> user */
    final Map<String, Map<String, Object>> sessions = new HashMap<>();
    /** contentId -> {ContentInfo zip, ContentDownload zip} */
    final Map<Long, File[]> contentZips = new HashMap<>();
    /** "taskId/level" -> attachment zip the app sent with taskData */
    final Map<String, File> taskFiles = new HashMap<>();
    /** userId -> favorite user ids / favorite group ids */
    final Map<Long, Set<Long>> favoriteUsers = new HashMap<>(), favoriteGroups = new HashMap<>();
    /** "contentId/enqueteId" -> the survey replies the app sent (who, when, answers) */
    final Map<String, List<Map<String, Object>>> enqueteReplies = new HashMap<>();
    /** what the app sent: reading logs, download logs, uploaded log files, scenes, collaborations, ... */
    final List<Map<String, Object>> received = new ArrayList<>();
    /**
     * UTC time as yyyyMMddHHmmss; set once at construction and moved on only by newFetchDate().
     */
    String contentFetchDate;
    /**
     * Counter for new ids; chat messages that have no id take theirs from it, starting at 10000.
     */
    long nextId = 10000;
    /**
     * Source of the 128 random bits in each session id.
     */
    private final SecureRandom random = new SecureRandom();

    @SuppressWarnings("unchecked")
    AcmsData(File dataDir, File workDir) throws IOException {
        this.dataDir = dataDir;
        this.workDir = workDir;
        // seed.json must exist and hold a JSON object; otherwise the cast throws
        // ClassCastException or the read throws IOException.
        seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8));
        accounts = list(seed.get("accounts"));
        users = list(seed.get("users"));
        groups = list(seed.get("groups"));
        serviceOptions = list(seed.get("serviceOptions"));
        categories = list(seed.get("categories"));
        contents = list(seed.get("contents"));
        operationGroupMasters = list(seed.get("operationGroupMasters"));
        operations = list(seed.get("operations"));
        fixPushMessages = list(seed.get("fixPushMessages"));
        rooms = list(seed.get("chatRooms"));
        messages = list(seed.get("chatMessages"));
        // "now" is formatted in UTC, unlike the report periods, which are formatted in local time.
        String now = utc(new Date(), "yyyy-MM-dd HH:mm:ss");
        for (Map<String, Object> op : operations) {
            // putIfAbsent keeps any value the seed already has.
            op.putIfAbsent("operationLastEditDate", now);
            op.putIfAbsent("pushMessages", new ArrayList<>());
            for (Map<String, Object> t : AcmsData.<Map<String, Object>>list(op.get("taskList"))) {
                // Each task gets a copy of its operation's id.
                t.put("operationId", op.get("operationId"));
                // a routine operation (reportType 1) reports for the period of its reportCycle that holds today
                String[] period = period(asLong(op.get("reportCycle")));
                // The reportType test goes through asLong, so both 1 and "1" count; any other type
                // passes null to list(), which gives an empty list, so its reports get no dates.
                for (Map<String, Object> r : AcmsData.<Map<String, Object>>list(asLong(op.get("reportType")) == 1 ? t.get("taskReportList") : null)) {
                    r.putIfAbsent("reportStartDate", period[0]);
                    r.putIfAbsent("reportEndDate", period[1]);
                }
            }
        }
        // The start point puts the messages a minute apart, ending at the present: with 3 messages
        // the times are now-120000, now-60000 and now.
        long time = System.currentTimeMillis() - messages.size() * 60000L;
        for (Map<String, Object> m : messages) {
            // The argument of putIfAbsent is evaluated on every pass, so nextId++ and time +=
            // 60000 advance for each message, including messages that keep their seed values.
            m.putIfAbsent("messageId", nextId++);
            m.putIfAbsent("time", time += 60000L);
            // The reader list starts with the sender alone.
            m.putIfAbsent("readBy", new ArrayList<>(Arrays.asList(m.get("userId"))));
        }
        contentFetchDate = utc(new Date(), "yyyyMMddHHmmss");
        workDir.mkdirs();
        for (Map<String, Object> c : contents) {
            // Packages are built once, in seed order; an IOException from any content aborts the
            // constructor.
            buildContentZips(c);
        }
    }

    // ---------------------------------------------------------------- lookups

    Map<String, Object> account(String urlPath) {
        return find(accounts, "urlPath", urlPath);
    }

    /**
     * A null urlPath matches users of any account; the first user in seed order whose loginId
     * matches is returned, and a missing loginId compares as "".
     */
    Map<String, Object> userByLogin(String urlPath, String loginId) {
        for (Map<String, Object> u : users) {
            if (asString(u.get("loginId")).equals(loginId) && (urlPath == null || asString(u.get("urlPath")).equals(urlPath))) {
                return u;
            }
        }
        return null;
    }

    Map<String, Object> user(long userId) {
        return find(users, "userId", userId);
    }

    Map<String, Object> operation(long operationId) {
        return find(operations, "operationId", operationId);
    }

    Map<String, Object> content(long contentId) {
        return find(contents, "contentId", contentId);
    }

    Map<String, Object> room(long roomId) {
        return find(rooms, "roomId", roomId);
    }

    Map<String, Object> group(long groupId) {
        return find(groups, "groupId", groupId);
    }

    String newSid(Map<String, Object> user) {
        // BigInteger.toString drops leading zeros, so a sid can be shorter than 32 hex digits; a
        // user may hold several sids, and none is ever removed here.
        String sid = new BigInteger(128, random).toString(16);
        sessions.put(sid, user);
        return sid;
    }

    /** Whether the user is in one of the groups of a content or of an operation's working groups. */
    boolean sharesGroup(Map<String, Object> user, List<Object> groupIds) {
        // Ids are compared through asLong, so 5 and "5" match; an empty list on either side gives
        // false.
        for (Object g : list(user.get("groupIds"))) {
            for (Object o : groupIds) {
                if (asLong(g) == asLong(o)) {
                    return true;
                }
            }
        }
        return false;
    }

    List<Object> operationGroups(Map<String, Object> op) {
        // Flattens workingGroupList[].groupList[].groupId in order; an id in two working groups
        // appears twice.
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> w : AcmsData.<Map<String, Object>>list(op.get("workingGroupList"))) {
            for (Map<String, Object> g : AcmsData.<Map<String, Object>>list(w.get("groupList"))) {
                ids.add(g.get("groupId"));
            }
        }
        return ids;
    }

    void record(String kind, Map<String, String> params) {
        // The params are copied, so later changes to the caller's map do not reach the record; the
        // date is in UTC.
        received.add(Json.obj("kind", kind, "params", new HashMap<>(params), "date", utc(new Date(), "yyyy-MM-dd HH:mm:ss")));
    }

    List<Map<String, Object>> received(String kind) {
        // Returns the matching records in the order they were recorded.
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> m : received) {
            if (kind.equals(m.get("kind"))) {
                r.add(m);
            }
        }
        return r;
    }

    /** The next fetch date (a second on at least), so that the app's next contentVersion takes the changed contents. */
    void newFetchDate() {
        // The loop tries the current second first and then one second later at a time until the
        // formatted value differs from the stored one; any different value ends it, even one
        // earlier than the stored value when the clock is behind it.
        String fetchDate = contentFetchDate;
        for (long t = System.currentTimeMillis(); fetchDate.equals(contentFetchDate); t += 1000) {
            contentFetchDate = utc(new Date(t), "yyyyMMddHHmmss");
        }
    }

    // ---------------------------------------------------------------- content packages

    /** The zip password the app derives: secret = UPPER(md5("ABook+" + contentId)), password = UPPER(md5(secret + "Reader+")). */
    static String zipPassword(long contentId) {
        // md5() gives lowercase hex, so both passes are uppercased to match the formula above.
        return md5(md5("ABook+" + contentId).toUpperCase() + "Reader+").toUpperCase();
    }

    void buildContentZips(Map<String, Object> c) throws IOException {
        long id = asLong(c.get("contentId"));
        // Only a Boolean true encrypts; a string "true" leaves both packages unencrypted.
        String password = Boolean.TRUE.equals(c.get("encrypt")) ? zipPassword(id) : null;
        // Relative folders are resolved under dataDir; a missing folder key gives "", which
        // resolves to dataDir itself.
        File dir = new File(asString(c.get("folder"))).isAbsolute() ? new File(asString(c.get("folder"))) : new File(dataDir, asString(c.get("folder")));
        File[] files = dir.listFiles();
        // listFiles gives null when the folder does not exist, which yields an empty content zip;
        // a subfolder in it makes the unencrypted path fail in readAllBytes.
        List<File> resources = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // A null comparator sorts the files by their natural path order, so entries always come in
        // the same order.
        resources.sort(null);
        File contentZip = new File(workDir, "ContentDownload_" + id + ".zip");
        // The content zip is built first because its length goes into json.txt of the info zip.
        zip(contentZip, resources, password);

        // Each content has its own staging folder, so json.txt files of different contents don't
        // overwrite each other.
        File stage = new File(workDir, "info_" + id);
        stage.mkdirs();
        File jsonTxt = new File(stage, "json.txt");
        Files.write(jsonTxt.toPath(), Json.write(contentInfoJson(c, contentZip.length())).getBytes(StandardCharsets.UTF_8));
        File infoZip = new File(workDir, "ContentInfo_" + id + ".zip");
        zip(infoZip, Arrays.asList(jsonTxt), password);
        // Index 0 is the info package and index 1 the content package.
        contentZips.put(id, new File[] { infoZip, contentZip });
    }

    /** json.txt of the info package (DownloadedContentInfoJSON). */
    Map<String, Object> contentInfoJson(Map<String, Object> c, long size) {
        StringBuilder groupIds = new StringBuilder();
        for (Object g : list(c.get("groupIds"))) {
            // Joins the ids with commas: [3, 7] becomes "3,7", and no groups gives "".
            groupIds.append(groupIds.length() > 0 ? "," : "").append(g);
        }
        Map<String, Object> info = Json.obj("categoryId", c.get("categoryId"), "contentId", c.get("contentId"), "contentName", c.get("contentName"),
                "contentNameKana", c.get("contentNameKana"), "contentDetail", c.get("contentDetail"),
                "deliveryStartDateUTC", "2025-01-01T00:00:00Z", "metaVersion", c.get("metaVersion"),
                "resourceVersion", c.get("resourceVersion"), "allPageNum", c.get("allPageNum"), "orientation", c.get("orientation"),
                "thumbnailName", "", "thumbnailBigName", "", "tagName", c.get("tagName"), "strGroupList", groupIds.toString(),
                "contentSize", size, "contractContentId", asLong(c.get("contractContentId")), "contentType", c.get("contentType"),
                "lastDeliveryDateUTC", "2025-01-01T00:00:00Z", "alertMessageLevel", 0, "alertMessage", "",
                "deliveryType", 0, "disableSwipe", 0, "browserType", 0, "commonContentFlg", 0);
        // These keys are copied only when the content has them; commonContentFlg then replaces the
        // 0 set above.
        for (String optional : new String[] { "pdfPassword", "enqueteId", "replyLimit", "showResult", "sendResult", "commonContentFlg" }) {
            if (c.containsKey(optional)) {
                info.put(optional, c.get(optional));
            }
        }
        return info;
    }

    static void zip(File target, List<File> files, String password) throws IOException {
        // The old file is removed first because zip4j adds the files to an archive that already
        // exists, which would keep entries from an earlier build.
        target.delete();
        if (password == null) {
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
                for (File f : files) {
                    // Entries are named by file name alone, so the zip is flat.
                    out.putNextEntry(new ZipEntry(f.getName()));
                    out.write(Files.readAllBytes(f.toPath()));
                    out.closeEntry();
                }
            }
            return;
        }
        try {
            ZipParameters p = new ZipParameters();
            p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            p.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            p.setEncryptFiles(true);
            p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            p.setPassword(password);
            // The encrypted path uses deflate with standard zip encryption; zip4j's ZipException
            // is rethrown as IOException.
            new ZipFile(target).addFiles(new ArrayList<>(files), p);
        } catch (net.lingala.zip4j.exception.ZipException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- small helpers

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // The signum 1 makes the digest positive, and %032x pads it to 32 lowercase hex digits
            // even when it starts with zero bytes.
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Start and end (local time, as the app reads them) of today's period: reportCycle 0 a day, 1 a week from Monday, 2 a month. */
    static String[] period(long reportCycle) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (day + 5) % 7 is the days since Monday:
        // Monday 2 gives 0, Sunday 1 gives 6. For a month, 1 - DAY_OF_MONTH goes back to the 1st;
        // any other cycle stays on today.
        c.add(Calendar.DATE, reportCycle == 1 ? -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) : reportCycle == 2 ? 1 - c.get(Calendar.DAY_OF_MONTH) : 0);
        String start = local(c.getTime(), "yyyy-MM-dd HH:mm:ss");
        // Going one week, month or day forward and one second back gives the last second of the
        // period, such as Monday 00:00:00 to Sunday 23:59:59; milliseconds are left as they are
        // but the pattern does not print them.
        c.add(reportCycle == 1 ? Calendar.WEEK_OF_YEAR : reportCycle == 2 ? Calendar.MONTH : Calendar.DATE, 1);
        c.add(Calendar.SECOND, -1);
        return new String[] { start, local(c.getTime(), "yyyy-MM-dd HH:mm:ss") };
    }

    static String utc(Date d, String pattern) {
        // A new formatter for each call, fixed to UTC.
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static String local(Date d, String pattern) {
        // Uses the JVM's default time zone.
        return new SimpleDateFormat(pattern).format(d);
    }

    static Map<String, Object> find(List<Map<String, Object>> items, String key, Object value) {
        for (Map<String, Object> m : items) {
            Object v = m.get(key);
            // A key whose value is null never matches. Otherwise a match is equal objects, equal
            // numbers of any type (12 and 12.0 compare as 12), or the same string form (a seed
            // "42" matches 42L).
            if (v != null && (v.equals(value) || (value instanceof Number && v instanceof Number && asLong(v) == asLong(value))
                    || v.toString().equals(String.valueOf(value)))) {
                return m;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> list(Object o) {
        // A list is returned itself, so writes to it go into the seed; null or any other value
        // gives a new empty list.
        return o instanceof List ? (List<T>) o : new ArrayList<>();
    }

    static Set<Long> ids(String csv) {
        Set<Long> r = new LinkedHashSet<>();
        if (csv != null) {
            // Splits on runs of commas, whitespace and brackets and keeps only integers: "[1,
            // 2,x,2]" gives {1, 2} in first-seen order. The empty piece before a leading bracket
            // is skipped, and a run of digits too long for a long throws NumberFormatException.
            for (String p : csv.split("[,\\s\\[\\]]+")) {
                if (!p.isEmpty() && p.matches("-?\\d+")) {
                    r.add(Long.parseLong(p));
                }
            }
        }
        return r;
    }

    static long asLong(Object o) {
        if (o instanceof Number) {
            // Numbers are truncated, so 2.9 gives 2.
            return ((Number) o).longValue();
        }
        try {
            // Null, blank text and text that is not an integer, such as "2.5", all give 0.
            return o == null ? 0 : Long.parseLong(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String asString(Object o) {
        // Null becomes "", so callers can call equals without a null check.
        return o == null ? "" : o.toString();
    }
}
