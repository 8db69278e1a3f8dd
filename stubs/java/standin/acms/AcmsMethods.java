// Stand-in for the content server (ACMS): answers every ACMS method from the data in AcmsData and stores what
// the app sends (password changes, task reports, push messages, chat messages, logs, survey replies, the pictures
// of a 360 base content).
package standin.acms;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static standin.acms.AcmsData.ids;
import static standin.acms.AcmsData.asLong;
import static standin.acms.AcmsData.list;
import static standin.acms.AcmsData.asString;
import static standin.acms.AcmsServer.Req;
import static standin.acms.AcmsServer.Res;

final class AcmsMethods {
    private static final Set<String> NO_SID = new HashSet<>(Arrays.asList("newAppStoreLogin", "appStoreNewLogin",
            "enterpriseNewLogin", "enterpriseLogin", "serverTimeZone", "termsOfUse"));
    private static final Set<String> KNOWN = new HashSet<>(Arrays.asList("checkSid", "passwordChange",
            "requirePasswordChange", "getAuthLevel", "updateDeviceToken", "serviceOption", "appLatestVersion", "checkSendLogFile",
            "uploadLogFile", "group", "addMemberGroup", "category", "contentVersion", "contentCheckDeliverable",
            "contentDownloadLog", "contentReadingLog", "enqueteReply", "operationList", "push", "workingGroupList",
            "operationGroupMaster", "getOperationData", "getProcessData", "deleteProcess", "getApertureMasterData",
            "getTaskFile", "taskData", "sceneEntry", "taskContentEntry", "getPushMessage", "sendPushMessage",
            "quickReportSearch", "quickReportRevision", "downloadApplicationFile", "room", "user", "message", "favorite", "archive", "collaboration"));

    private final AcmsServer server;
    private final AcmsData d;
    private final List<Map<String, Object>> archives = new ArrayList<>();
    private final Map<Long, Map<String, Object>> collaborations = new LinkedHashMap<>();

    AcmsMethods(AcmsServer server) {
        this.server = server;
        this.d = server.data;
    }

    boolean knows(String method) {
        return KNOWN.contains(method) || NO_SID.contains(method);
    }

    private static String now() {
        return AcmsData.local(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    private static Res ok(Object... kv) {
        Map<String, Object> m = Json.obj(kv);
        m.putIfAbsent("presentTime", now());
        return Res.json(200, m);
    }

    private static Res body(Object body) {
        return ok("body", body);
    }

    Res call(String method, String urlPath, Req q) throws IOException {
        if (NO_SID.contains(method)) {
            return noSession(method, urlPath, q);
        }
        Map<String, Object> u = d.sessions.get(asString(q.param("sid")));
        if (u == null) {
            // the app treats 403 (S_E_ACMS_1403) as "session gone, log in again", and checkSid looks for 400/403
            return Res.error(403, "E403");
        }
        switch (method) {
            case "checkSid":
                return ok();
            case "passwordChange": {
                String old = q.param("oldPassword", "password", "currentPassword", "oldPass");
                String neu = q.param("newPassword", "newPass");
                boolean changed = neu != null && asString(u.get("password")).equals(old);
                if (changed) {
                    u.put("password", neu);
                    u.put("requirePasswordChange", 0);
                }
                return ok("result", changed);
            }
            case "requirePasswordChange":
                return ok("requirePasswordChange", asLong(u.get("requirePasswordChange")));
            case "getAuthLevel":
                return ok("authLevel", asLong(u.get("authLevel")));
            case "updateDeviceToken":
                u.put("deviceToken", q.param("fcmToken", "deviceToken", "token"));
                return ok("result", true);
            case "serviceOption":
                return ok("serviceOptionList", d.serviceOptions);
            case "appLatestVersion":
                return ok("appLatestVersion", d.seed.get("appLatestVersion"));
            case "checkSendLogFile":
                return ok("logSendFlg", asLong(u.get("logSendFlg")));
            case "uploadLogFile": {
                byte[] f = q.files.get("formFile");
                if (f == null) {
                    return Res.error(400, "E400");
                }
                File logs = new File(d.workDir, "logs");
                logs.mkdirs();
                Files.write(new File(logs, u.get("loginId") + "_" + (d.nextId++) + "_" + asString(q.fileNames.get("formFile"))).toPath(), f);
                d.record("uploadLogFile", q.params);
                u.put("logSendFlg", 0);
                return ok("result", true);
            }
            case "group":
                return ok("groupList", d.groups, "userGroupIds", u.get("groupIds"));
            case "addMemberGroup": {
                String name = q.param("groupName");
                Map<String, Object> g = AcmsData.find(d.groups, "groupName", name);
                if (name == null) {
                    return Res.error(400, "E400");
                }
                if (g == null) {
                    g = Json.obj("groupId", d.nextId++, "groupName", name, "groupLevel", 0, "parentGroupId", 0);
                    d.groups.add(g);
                }
                List<Object> mine = list(u.get("groupIds"));
                if (!ids(mine.toString()).contains(asLong(g.get("groupId")))) {
                    mine.add(g.get("groupId"));
                }
                return ok("groupId", g.get("groupId"));
            }
            case "category":
                return ok("categoryList", d.categories, "dellCategoryList", new ArrayList<>(), "updateDate", d.contentFetchDate);
            case "contentVersion": {
                if (d.contentFetchDate.equals(q.param("fetchDate", "lastFetchDate"))) {
                    return notModified();
                }
                List<Object> versions = new ArrayList<>();
                for (Map<String, Object> c : d.contents) {
                    if (d.sharesGroup(u, list(c.get("groupIds")))) {
                        versions.add(Json.obj("contentId", c.get("contentId"), "contentName", c.get("contentName"),
                                "contentNameKana", c.get("contentNameKana"), "metaVersion", c.get("metaVersion"),
                                "resourceVersion", c.get("resourceVersion"), "contentType", c.get("contentType"),
                                "deliveryType", 0, "contentSize", d.contentZips.get(asLong(c.get("contentId")))[1].length()));
                    }
                }
                return ok("contentVersions", versions, "fetchDate", d.contentFetchDate, "resourcePatternType", 0);
            }
            case "contentCheckDeliverable": {
                Map<String, Object> c = d.content(asLong(q.param("contentId")));
                boolean deliverable = c != null && d.sharesGroup(u, list(c.get("groupIds")));
                String version = q.param("resourceVersion", "metaVersion");
                boolean same = deliverable && (version == null || asLong(version) == asLong(c.get("resourceVersion")));
                return ok("result", deliverable, "comparisonResult", same);
            }
            case "contentDownloadLog":
            case "contentReadingLog":
                d.record(method, q.params);
                return ok("result", true);
            case "enqueteReply":
                return enqueteReply(u, q);
            case "operationList":
                return ok("operationList", operationList(u));
            case "push":
                return ok("pushMessageList", chatPushes(u));
            case "workingGroupList": {
                List<Object> gs = new ArrayList<>();
                for (Map<String, Object> g : d.groups) {
                    gs.add(Json.obj("groupId", g.get("groupId"), "groupName", g.get("groupName")));
                }
                return ok("groupList", gs);
            }
            case "operationGroupMaster":
                return ok("operationGroupMasterList", d.operationGroupMasters);
            case "getOperationData": {
                Map<String, Object> op = d.operation(asLong(q.param("operationId")));
                if (op == null) {
                    return Res.error(404, "E404");
                }
                return ok("operationLastEditDate", op.get("operationLastEditDate"), "taskList", op.get("taskList"));
            }
            case "getProcessData": {
                Map<String, Object> op = d.operation(asLong(q.param("operationId")));
                return op == null ? Res.error(404, "E404") : ok("processList", list(op.get("processList")));
            }
            case "deleteProcess": {
                Map<String, Object> op = d.operation(asLong(q.param("operationId")));
                String key = q.param("processKey");
                if (op == null || key == null) {
                    return Res.error(404, "E404");
                }
                list(op.get("processList")).removeIf(p -> key.equals(((Map<?, ?>) p).get("processKey")));
                list(op.get("taskList")).removeIf(t -> key.equals(((Map<?, ?>) t).get("processKey")));
                touch(op);
                return ok();
            }
            case "getApertureMasterData":
                // no lastEditDate = no change since the date the app sends
                return d.contentFetchDate.equals(q.param("lastUpdateDate")) ? ok()
                        : ok("lastEditDate", d.contentFetchDate, "apertureData", d.seed.get("apertureData"));
            case "taskData":
                return taskData(u, q);
            case "sceneEntry": {
                if (q.files.get("formFile") == null) {
                    return Res.error(400, "P007");
                }
                d.record(method, q.params);
                return ok("resourceId", d.nextId++);
            }
            case "taskContentEntry": {
                Map<String, Object> op = d.operation(asLong(q.param("operationId")));
                if (op == null) {
                    return Res.error(404, "P001");
                }
                if (q.files.get("formFile") == null) {
                    return Res.error(400, "P002");
                }
                d.record(method, q.params);
                baseContent(op, q);
                return ok();
            }
            case "getPushMessage":
                return ok("pushMessage", d.fixPushMessages);
            case "sendPushMessage": {
                Map<String, Object> op = d.operation(asLong(q.param("operationId", "operationIds")));
                String text = q.param("message", "pushMessage", "sendMessage");
                if (op == null || text == null) {
                    return Res.error(400, "E400");
                }
                list(op.get("pushMessages")).add(Json.obj("pushMessageId", d.nextId++, "pushSendLoginId", u.get("loginId"),
                        "pushSendDate", now(), "pushMessage", text, "sendType", asLong(q.param("sendType"))));
                // to the devices of the operation's other users (send type 0: only those in a group of the sender)
                Set<String> devices = new HashSet<>();
                for (Map<String, Object> to : d.users) {
                    if (to != u && to.get("deviceToken") != null && d.sharesGroup(to, d.operationGroups(op))
                            && (asLong(q.param("sendType")) != 0 || d.sharesGroup(to, list(u.get("groupIds"))))) {
                        devices.add(asString(to.get("deviceToken")));
                    }
                }
                for (String device : devices) {
                    FirebaseMessagingService.send(device, Map.of("message", text, "operationId", asString(op.get("operationId"))));
                }
                return ok();
            }
            case "quickReportSearch":
            case "quickReportRevision":
                return quickReport(method, u, q);
            case "downloadApplicationFile": {
                Res r = new Res();
                r.type = "application/vnd.android.package-archive";
                r.body = ("stand-in application file " + d.seed.get("appLatestVersion")).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                return r;
            }
            case "room":
                return room(u, q);
            case "user":
                return user(u, q);
            case "message":
                return message(u, q);
            case "favorite":
                return favorite(u, q);
            case "archive":
                return archive(q);
            case "collaboration":
                return collaboration(u, q);
            default:
                return Res.error(404, "E404");
        }
    }

    private static Res notModified() {
        Res r = new Res();
        r.status = 304;
        r.body = new byte[0];
        return r;
    }

    private Res noSession(String method, String urlPath, Req q) {
        switch (method) {
            case "serverTimeZone": {
                int min = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
                return ok("timeZone", String.format("%s%02d:%02d", min < 0 ? "-" : "+", Math.abs(min) / 60, Math.abs(min) % 60),
                        "presentTimeUTC", AcmsData.utc(new Date(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
            }
            case "termsOfUse":
                return ok("message", d.seed.get("termsOfUse"));
            default: {
                // the login methods
                String path = q.param("urlPath") != null ? q.param("urlPath") : urlPath;
                if (path != null && d.account(path) == null) {
                    return Res.json(403, Json.obj("errorMessage", Json.arr("L002"), "loginErrorMessage", "Unknown account path."));
                }
                Map<String, Object> u = d.userByLogin(path, q.param("loginId"));
                if (u == null || !asString(u.get("password")).equals(q.param("password"))) {
                    return Res.json(403, Json.obj("errorMessage", Json.arr("L001"),
                            "loginErrorMessage", "The login ID or the password is wrong."));
                }
                u.put("deviceToken", q.param("deviceToken"));
                return ok("result", true, "sid", d.newSid(u), "userName", u.get("userName"),
                        "requirePasswordChange", asLong(u.get("requirePasswordChange")), "userId", u.get("userId"),
                        "workerCode", u.get("workerCode"));
            }
        }
    }

    /** enqueteReply: the answers (the POST body) are kept under the content and enquete ids of the query. */
    private Res enqueteReply(Map<String, Object> u, Req q) throws IOException {
        Map<String, Object> c = d.content(asLong(q.param("contentId")));
        if (c == null || !d.sharesGroup(u, list(c.get("groupIds")))) {
            return Res.error(404, "E404");
        }
        // the app sends each answer URL-encoded (AcmsClient.enqueteReply) inside the form body
        Map<String, Object> answers = new LinkedHashMap<>();
        for (Map.Entry<String, String> a : q.params.entrySet()) {
            if (!Arrays.asList("sid", "cmd", "contentId", "enqueteId", "replyDate", "deviceTypeId").contains(a.getKey())) {
                answers.put(a.getKey(), java.net.URLDecoder.decode(a.getValue(), "UTF-8"));
            }
        }
        List<Map<String, Object>> replies = d.enqueteReplies.computeIfAbsent(asLong(q.param("contentId")) + "/" + asLong(q.param("enqueteId")), k -> new ArrayList<>());
        replies.add(Json.obj("loginId", u.get("loginId"), "replyDate", q.param("replyDate"), "answers", answers));
        return ok("result", "success");
    }

    // ---------------------------------------------------------------- operations

    /**
     * taskContentEntry: the uploaded picture becomes the next scene of the operation's 360 base content (a panoImage
     * content: panoImage.zip with the scenes and a page that shows the scene and the task list the app asks for), made on the first upload.
     */
    private void baseContent(Map<String, Object> op, Req q) throws IOException {
        Map<String, Object> c = d.content(asLong(op.get("contentId")));
        if (c == null || !c.containsKey("scenes")) {
            long id = d.nextId++;
            String name = asString(q.param("contentName"));
            c = Json.obj("contentId", id, "contractContentId", id, "contentName", name, "contentNameKana", name.toUpperCase(),
                    "contentDetail", "360 base content", "contentType", "panoImage", "folder", new File(d.workDir, "content_" + id).getPath(),
                    "categoryId", 1, "groupIds", d.operationGroups(op), "metaVersion", 1, "resourceVersion", 1, "allPageNum", 0,
                    "orientation", 0, "tagName", "", "encrypt", false, "scenes", new ArrayList<>());
            d.contents.add(c);
            op.put("contentId", id);
        } else {
            c.put("resourceVersion", asLong(c.get("resourceVersion")) + 1);
        }
        List<Object> scenes = list(c.get("scenes"));
        String file = asString(q.fileNames.get("formFile"));
        scenes.add("scene" + (scenes.size() + 1) + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".jpg"));
        c.put("allPageNum", scenes.size());
        File dir = new File(asString(c.get("folder")));
        File stage = new File(dir.getPath() + "_pano");
        dir.mkdirs();
        stage.mkdirs();
        Files.write(new File(stage, asString(scenes.get(scenes.size() - 1))).toPath(), q.files.get("formFile"));
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(esc(asString(c.get("contentName"))))
                .append("</title></head>\n<body><h1>").append(esc(asString(c.get("contentName")))).append("</h1>\n");
        List<File> files = new ArrayList<>();
        for (int i = 0; i < scenes.size(); i++) {
            h.append("<img id=\"scene").append(i + 1).append("\" src=\"").append(scenes.get(i)).append("\" width=\"100%\" style=\"display:none\">\n");
            files.add(new File(stage, asString(scenes.get(i))));
        }
        // the task list the app asks for (CHK_P.updateTaskListForApp(sceneNo)): the scene's pins in the taskHotspot.json it writes here
        h.append("<div id=\"list\"></div>\n<script>\nvar CHK_P = { updateTaskListForApp: function(sceneNo) {\n")
                .append("  var x = new XMLHttpRequest(), h = '';\n  x.open('GET', 'taskHotspot.json', false);\n  x.send();\n")
                .append("  var spots = JSON.parse(x.responseText).hotspot;\n")
                .append("  for (var i = 0; i < spots.length; i++) if (spots[i].sceneId == sceneNo) h += '<p>' + spots[i].taskCode + '</p>';\n")
                .append("  document.getElementById('list').innerHTML = h;\n} };\n</script>\n");
        // the scene the app asks for (?startscene=sceneN)
        h.append("<script>\nvar m = /[?&]startscene=(scene\\d+)/.exec(location.search);\n")
                .append("var img = document.getElementById(m ? m[1] : 'scene1') || document.getElementById('scene1');\n")
                .append("img.style.display = 'block';\n</script>\n</body></html>\n");
        File index = new File(stage, "index.html");
        Files.write(index.toPath(), h.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        files.add(index);
        AcmsData.zip(new File(dir, "panoImage.zip"), files, null);
        Files.write(new File(dir, c.get("contentId") + ".json").toPath(),
                Json.write(Json.obj("contentType", "panoImage", "content", Json.obj("fileName", "panoImage.zip"))).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        d.buildContentZips(c);
        d.newFetchDate();
        touch(op);
    }

    private List<Object> operationList(Map<String, Object> u) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> op : d.operations) {
            if (!d.sharesGroup(u, d.operationGroups(op))) {
                continue;
            }
            Map<String, Object> o = new LinkedHashMap<>(op);
            o.remove("taskList");
            o.remove("processList");
            o.remove("pushMessages");
            List<Object> rel = new ArrayList<>();
            for (Object id : list(o.remove("relatedContentIds"))) {
                rel.add(Json.obj("contentId", id));
            }
            o.put("relatedContentList", rel);
            o.put("pushMessageList", op.get("pushMessages"));
            r.add(o);
        }
        return r;
    }

    private void touch(Map<String, Object> op) {
        op.put("operationLastEditDate", AcmsData.utc(new Date(), "yyyy-MM-dd HH:mm:ss"));
    }

    private Res taskData(Map<String, Object> u, Req q) throws IOException {
        Map<String, Object> op = d.operation(asLong(q.param("operationId")));
        String taskKey = q.param("taskKey");
        if (op == null || taskKey == null) {
            return Res.error(404, "P003");
        }
        List<Map<String, Object>> tasks = list(op.get("taskList"));
        Map<String, Object> task = AcmsData.find(tasks, "taskKey", taskKey);
        long level = asLong(q.param("taskReportLevel"));
        String start = q.param("reportStartDate");
        if ("1".equals(q.param("delFlag"))) {
            if (task != null) {
                if (start == null) {
                    tasks.remove(task);
                } else {
                    list(task.get("taskReportList")).removeIf(r -> start.equals(((Map<?, ?>) r).get("reportStartDate")));
                }
            }
            touch(op);
            return ok();
        }
        if (task == null) {
            task = Json.obj("operationId", op.get("operationId"), "taskId", d.nextId++, "taskKey", taskKey, "taskStatus", 0,
                    "taskName", taskKey, "taskReportList", new ArrayList<>());
            if (q.param("processKey") != null) {
                task.put("processKey", q.param("processKey"));
                task.put("phaseNo", asLong(q.param("phaseNo")));
            }
            tasks.add(task);
        }
        String hotspot = q.param("taskHotspotInfo");
        Object h = Json.tryParse(hotspot);
        task.put("taskHotspotInfo", h instanceof Map ? h : "");
        if (!"1".equals(q.param("updateHotSpotOnlyFlag"))) {
            if (q.param("taskReportId") != null) {
                task.put("taskReportId", asLong(q.param("taskReportId")));
            }
            List<Map<String, Object>> reports = list(task.get("taskReportList"));
            Map<String, Object> report = null;
            for (Map<String, Object> r : reports) {
                if (asLong(r.get("taskReportLevel")) == level && (start == null || start.equals(r.get("reportStartDate")))) {
                    report = r;
                }
            }
            if (report == null) {
                report = Json.obj("taskReportLevel", level, "enableReport", 1);
                if (start != null) {
                    report.put("reportStartDate", start);
                }
                reports.add(report);
            }
            String info = q.param("taskReportInfo");
            Object parsed = Json.tryParse(info);
            report.put("taskReportInfo", parsed instanceof Map ? parsed : asString(info));
            if (q.param("taskReportInfoId") != null) {
                report.put("taskReportInfoId", asLong(q.param("taskReportInfoId")));
            }
            byte[] attached = q.files.get("formFile");
            if (attached != null) {
                File f = new File(d.workDir, "task_" + task.get("taskId") + "_" + level + ".zip");
                Files.write(f.toPath(), attached);
                d.taskFiles.put(task.get("taskId") + "/" + level, f);
                if (q.param("taskReportId") != null) {
                    d.taskFiles.put(task.get("taskId") + "/" + level + "/" + asLong(q.param("taskReportId")), f);
                }
                report.put("taskReportKey", asString(q.fileNames.get("formFile")).replaceAll("\\.zip$", ""));
            }
        }
        touch(op);
        return ok();
    }

    /** getTaskFile: the attachment zip stored by taskData for the task and report level. */
    Res taskFile(Req q) {
        File f;
        synchronized (d) {
            if (d.sessions.get(asString(q.param("sid"))) == null) {
                return Res.error(403, "E403");
            }
            String key = asLong(q.param("taskId")) + "/" + asLong(q.param("taskReportLevel"));
            f = d.taskFiles.get(key + "/" + asLong(q.param("reportCycle")));
            f = f != null ? f : d.taskFiles.get(key);
        }
        return f == null ? Res.error(404, "E404") : AcmsServer.fileRes(f, "application/zip", q);
    }

    private Res quickReport(String method, Map<String, Object> u, Req q) {
        long only = asLong(q.param("operationId"));
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(method.equals("quickReportSearch") ? "Quick report search" : "Quick report revision")
                .append("</title></head><body><h1>").append(esc(asString(u.get("userName")))).append("</h1>");
        for (Map<String, Object> op : d.operations) {
            boolean wanted = only != 0 ? asLong(op.get("operationId")) == only : asLong(op.get("quickReport")) == 1;
            if (!wanted || !d.sharesGroup(u, d.operationGroups(op))) {
                continue;
            }
            h.append("<h2>").append(esc(asString(op.get("operationName")))).append("</h2><table border=\"1\">");
            for (Map<String, Object> t : AcmsData.<Map<String, Object>>list(op.get("taskList"))) {
                for (Map<String, Object> r : AcmsData.<Map<String, Object>>list(t.get("taskReportList"))) {
                    h.append("<tr><td>").append(esc(asString(t.get("taskName")))).append("</td><td>")
                            .append(esc(r.get("taskReportInfo") == null ? "" : Json.write(r.get("taskReportInfo"))))
                            .append("</td></tr>");
                }
            }
            h.append("</table>");
        }
        return Res.html(h.append("</body></html>").toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- chat

    private static String cmd(Req q) {
        return asString(q.param("cmd", "action", "actionCode", "actionType"));
    }

    private Map<String, Object> member(Map<String, Object> u) {
        return Json.obj("shopMemberId", u.get("userId"), "memberName", u.get("userName"), "loginId", u.get("loginId"),
                "profileImagePath", "", "delFlg", 0);
    }

    private List<Map<String, Object>> roomMessages(long roomId) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> m : d.messages) {
            if (asLong(m.get("roomId")) == roomId) {
                r.add(m);
            }
        }
        return r;
    }

    private Map<String, Object> messageJson(Map<String, Object> m) {
        Map<String, Object> o = member(d.user(asLong(m.get("userId"))));
        o.put("messageId", m.get("messageId"));
        o.put("messageType", m.get("messageType"));
        o.put("message", m.get("message"));
        o.put("time", Json.obj("time", m.get("time")));
        return o;
    }

    private long unread(Map<String, Object> u, long roomId) {
        long n = 0;
        for (Map<String, Object> m : roomMessages(roomId)) {
            if (!ids(asString(m.get("readBy"))).contains(asLong(u.get("userId")))) {
                n++;
            }
        }
        return n;
    }

    private Map<String, Object> roomInfo(Map<String, Object> u, Map<String, Object> room) {
        Map<String, Object> o = Json.obj("roomId", room.get("roomId"), "roomName", room.get("roomName"),
                "roomType", room.get("roomType"), "attendUsers", room.get("members"), "unreadCount", unread(u, asLong(room.get("roomId"))));
        List<Map<String, Object>> ms = roomMessages(asLong(room.get("roomId")));
        if (!ms.isEmpty()) {
            Map<String, Object> m = ms.get(ms.size() - 1);
            o.put("lastMessageInfo", Json.obj("messageId", m.get("messageId"), "messageType", m.get("messageType"),
                    "message", m.get("message"), "insertDate", Json.obj("time", m.get("time")), "shopMemberId", m.get("userId")));
        }
        return o;
    }

    private boolean inRoom(Map<String, Object> u, Map<String, Object> room) {
        return room != null && ids(asString(room.get("members"))).contains(asLong(u.get("userId")));
    }

    private Res room(Map<String, Object> u, Req q) {
        Map<String, Object> room = d.room(asLong(q.param("roomId", "chatRoomId")));
        switch (cmd(q)) {
            case "5": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> r : d.rooms) {
                    if (inRoom(u, r)) {
                        list.add(roomInfo(u, r));
                    }
                }
                return body(Json.obj("chatRoomInfoList", list));
            }
            case "7":
                return inRoom(u, room) ? body(Json.obj("roomId", room.get("roomId"), "roomName", room.get("roomName"),
                        "roomType", room.get("roomType"), "attendUserIds", room.get("members"))) : Res.error(404, "E404");
            case "2": {
                Set<Long> members = ids(q.param("memberIds", "userIds", "attendUserIds"));
                members.add(asLong(u.get("userId")));
                Map<String, Object> r = Json.obj("roomId", d.nextId++, "roomName", asString(q.param("roomName")),
                        "roomType", asLong(q.param("roomType")), "members", new ArrayList<Object>(members));
                d.rooms.add(r);
                return body(Json.obj("chatRoomInfo", Json.obj("roomId", r.get("roomId"), "roomName", r.get("roomName"),
                        "roomType", r.get("roomType"), "attendUsers", r.get("members"))));
            }
            case "6": {
                if (!inRoom(u, room)) {
                    return Res.error(404, "E404");
                }
                if (q.param("roomName") != null) {
                    room.put("roomName", q.param("roomName"));
                }
                return ok("status", 200, "body", Json.obj("roomId", room.get("roomId"), "roomName", room.get("roomName"),
                        "roomType", room.get("roomType"), "attendUserIds", room.get("members")));
            }
            default:
                return Res.error(400, "E400");
        }
    }

    private Res user(Map<String, Object> u, Req q) {
        switch (cmd(q)) {
            case "9":
                return body(member(u));
            case "11": {
                Map<String, Object> other = d.user(asLong(q.param("userId", "shopMemberId", "targetUserId")));
                return other == null ? Res.error(404, "E404") : body(member(other));
            }
            case "10": {
                String gid = q.param("groupId");
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> g : d.groups) {
                    if (gid != null && asLong(gid) != asLong(g.get("groupId")) && d.group(asLong(gid)) != null) {
                        continue;
                    }
                    List<Object> ms = new ArrayList<>();
                    for (Map<String, Object> m : d.users) {
                        if (ids(asString(m.get("groupIds"))).contains(asLong(g.get("groupId")))) {
                            ms.add(member(m));
                        }
                    }
                    list.add(Json.obj("groupId", g.get("groupId"), "parentGroupId", g.get("parentGroupId"),
                            "groupName", g.get("groupName"), "delFlg", 0, "groupMemberList", ms));
                }
                return body(Json.obj("groupInfoList", list));
            }
            case "3": {
                Map<String, Object> room = d.room(asLong(q.param("roomId", "chatRoomId")));
                if (!inRoom(u, room)) {
                    return Res.error(404, "E404");
                }
                Set<Long> members = ids(asString(room.get("members")));
                members.addAll(ids(q.param("userIds", "memberIds", "inviteUserIds")));
                room.put("members", new ArrayList<Object>(members));
                String text = q.param("appendMessage");
                if (text != null) {
                    addMessage(u, room, 3, text);
                }
                return body(Json.obj("roomId", room.get("roomId")));
            }
            default:
                return Res.error(400, "E400");
        }
    }

    private void addMessage(Map<String, Object> u, Map<String, Object> room, long type, Object text) {
        d.messages.add(Json.obj("messageId", d.nextId++, "roomId", room.get("roomId"), "userId", u.get("userId"),
                "messageType", type, "message", text, "time", System.currentTimeMillis(),
                "readBy", new ArrayList<Object>(Arrays.asList(u.get("userId")))));
    }

    private Res message(Map<String, Object> u, Req q) {
        Map<String, Object> room = d.room(asLong(q.param("roomId", "chatRoomId")));
        if (!inRoom(u, room)) {
            return Res.error(404, "E404");
        }
        List<Map<String, Object>> ms = roomMessages(asLong(room.get("roomId")));
        switch (cmd(q)) {
            case "1": {
                String text = q.param("message");
                if (text == null) {
                    return Res.error(400, "E400");
                }
                addMessage(u, room, asLong(q.param("messageType")), text);
                return body(Json.obj("messageId", d.nextId - 1));
            }
            case "2": {
                long after = asLong(q.param("after", "lastMessageId"));
                long limit = asLong(q.param("limit"));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> m : ms) {
                    if (asLong(m.get("messageId")) > after) {
                        out.add(messageJson(m));
                        List<Object> readBy = list(m.get("readBy"));
                        if (!ids(readBy.toString()).contains(asLong(u.get("userId")))) {
                            readBy.add(u.get("userId"));
                        }
                    }
                }
                if (limit > 0 && out.size() > limit) {
                    out = out.subList(out.size() - (int) limit, out.size());
                }
                return body(Json.obj("messageInfoList", out));
            }
            case "4": {
                List<Object> out = new ArrayList<>();
                int members = ids(asString(room.get("members"))).size();
                for (Map<String, Object> m : ms) {
                    out.add(Json.obj("messageId", m.get("messageId"), "unreadCount", members - list(m.get("readBy")).size()));
                }
                return body(out);
            }
            default:
                return Res.error(400, "E400");
        }
    }

    private Res favorite(Map<String, Object> u, Req q) {
        long me = asLong(u.get("userId"));
        Set<Long> users = d.favoriteUsers.computeIfAbsent(me, k -> new java.util.LinkedHashSet<>());
        Set<Long> groups = d.favoriteGroups.computeIfAbsent(me, k -> new java.util.LinkedHashSet<>());
        switch (cmd(q)) {
            case "1": users.add(asLong(q.param("userId", "shopMemberId", "favoriteUserId"))); return ok();
            case "7": users.remove(asLong(q.param("userId", "shopMemberId", "favoriteUserId"))); return ok();
            case "2": groups.add(asLong(q.param("groupId", "favoriteGroupId"))); return ok();
            case "8": groups.remove(asLong(q.param("groupId", "favoriteGroupId"))); return ok();
            case "4": return body(Json.obj("favoriteUserIds", new ArrayList<Object>(users)));
            case "5": return body(Json.obj("favoriteGroupIds", new ArrayList<Object>(groups)));
            default: return Res.error(400, "E400");
        }
    }

    private Res archive(Req q) {
        if ("2".equals(cmd(q))) {
            Map<String, Object> a = AcmsData.find(archives, "archiveId", asLong(q.param("archiveId")));
            return a == null ? Res.error(404, "E404") : body(a);
        }
        long roomId = asLong(q.param("roomId", "chatRoomId"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> a : archives) {
            if (roomId == 0 || asLong(a.get("roomId")) == roomId) {
                list.add(a);
            }
        }
        return body(Json.obj("archiveList", list, "archiveLastUpdateDate", AcmsData.local(new Date(), "yyyyMMddHHmmss")));
    }

    private Res collaboration(Map<String, Object> u, Req q) {
        long roomId = asLong(q.param("roomId", "recorderId", "chatRoomId"));
        Map<String, Object> room = d.room(roomId);
        Map<String, Object> c = collaborations.get(roomId);
        switch (cmd(q)) {
            case "1":
            case "4":
                if (c == null) {
                    c = Json.obj("roomId", roomId, "attendUserIds", new ArrayList<>(), "startDate", System.currentTimeMillis());
                    collaborations.put(roomId, c);
                    if (room != null) {
                        addMessage(u, room, 4, Json.obj("collaborationType", asLong(q.param("activeType", "collaborationType"))));
                    }
                }
                c.put("activeType", asLong(q.param("activeType", "collaborationType")));
                c.put("activeStatus", asLong(q.param("activeStatus")));
                // fall through: the one who starts or invites also joins
            case "2":
                if (c == null) {
                    return Res.error(404, "E404");
                }
                List<Object> at = list(c.get("attendUserIds"));
                if (!ids(at.toString()).contains(asLong(u.get("userId")))) {
                    at.add(u.get("userId"));
                }
                return ok();
            case "3":
            case "5":
                if (c == null) {
                    return Res.error(404, "E404");
                }
                List<Object> attended = new ArrayList<>(list(c.get("attendUserIds")));
                list(c.get("attendUserIds")).removeIf(x -> asLong(x) == asLong(u.get("userId")));
                if (cmd(q).equals("5") || list(c.get("attendUserIds")).isEmpty()) {
                    collaborations.remove(roomId);
                    archives.add(Json.obj("archiveId", d.nextId++, "roomId", roomId,
                            "roomName", room == null ? "" : room.get("roomName"), "archiveName", "Collaboration " + now(),
                            "archiveType", c.get("activeType"), "attendUserIds", attended.toString().replaceAll("[\\[\\] ]", ""),
                            "archiveDate", now(), "delFlg", 0,
                            "saveUserId", u.get("userId")));
                    if (room != null) {
                        addMessage(u, room, 5, Json.obj("collaborationType", c.get("activeType")));
                    }
                }
                return ok();
            default:
                return Res.error(400, "E400");
        }
    }

    /** "push": the newest chat message of each room of the user written by somebody else. */
    private List<Object> chatPushes(Map<String, Object> u) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> room : d.rooms) {
            if (!inRoom(u, room)) {
                continue;
            }
            List<Map<String, Object>> ms = roomMessages(asLong(room.get("roomId")));
            for (Iterator<Map<String, Object>> it = ms.iterator(); it.hasNext(); ) {
                if (asLong(it.next().get("userId")) == asLong(u.get("userId"))) {
                    it.remove();
                }
            }
            if (!ms.isEmpty()) {
                Map<String, Object> m = ms.get(ms.size() - 1);
                Map<String, Object> from = d.user(asLong(m.get("userId")));
                r.add(Json.obj("pushMessageId", m.get("messageId"), "operationId", 0, "pushSendLoginId", from.get("loginId"),
                        "pushSendDate", AcmsData.local(new Date(asLong(m.get("time"))), "yyyy-MM-dd HH:mm:ss"),
                        "pushMessage", asString(m.get("message")), "roomName", room.get("roomName"), "roomId", room.get("roomId")));
            }
        }
        return r;
    }
}
