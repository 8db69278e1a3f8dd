package jp.ralnovio.abook.abv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: brings up the stand-in servers on 127.0.0.1, starts the launcher activity in Robolectric and
 * does the host's part for lines typed on standard input:
 * tap &lt;view id name or text&gt; [in &lt;item text&gt;], type &lt;view id name&gt; &lt;text&gt;, back, allow / deny (a permission request),
 * link, call and form (the shown web page), file, pick and download (a page's file input and download), wait &lt;ms&gt;,
 * screen, shot &lt;file.png&gt;, quit.
 * Activities that the app starts are followed; finished ones are left (one on top handing its result to the one below).
 * Web pages that the app loads are loaded as the engine would, and push messages sent to this device go to the app's
 * messaging service. Services that the app starts run, download requests are carried out, notifications are printed
 * (a tap on one's text sends its intent); home (the home key), view &lt;uri&gt; (a link from another app) and
 * push &lt;operation id&gt; &lt;text&gt; (a push message for this device) do the system's part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { HostAudio.Effects.class, HostAudio.Decoder.class, HostAudio.Surface.class, HostPdf.Writer.class, Start.PostedPage.class })
public class Start {
    // Activities shown, newest on top. peek() is the one in front.
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    // The permission request already answered, so it is neither offered nor answered again.
    private Object answered;
    // Network callbacks already told of a network, so each hears onAvailable once.
    private final java.util.Set<Object> networkAnswered = new java.util.HashSet<>();
    /** The request codes of the activities started for a result */
    private final Map<Activity, Integer> requests = new java.util.HashMap<>();
    /** What the browser engine knows of each web view: the page it shows */
    private final Map<WebView, Page> pages = new java.util.WeakHashMap<>();
    /** The services that the app started, running (by class name), and the starts handed to them */
    private final Map<String, org.robolectric.android.controller.ServiceController<? extends Service>> services = new java.util.HashMap<>();
    // Start ids for onStartCommand, counted across all services from 1.
    private int serviceStarts;
    /** The download manager's requests carried out (it numbers them from 0) */
    private int downloads;
    /** The notifications printed */
    private final Set<Notification> notified = new java.util.HashSet<>();
    /** After the home key, until the app shows again */
    private boolean inBackground;
    /** The activity that waits for another app's answer (the gallery or camera of its chooser), and its request code */
    private Activity chooserAsker;
    private int chooserRequest;

    /** A page that a web view shows: its URL and HTML, the load and the history moves it came from. */
    private static final class Page {
        /**
         * The URL object last read from the shadow. It is compared by identity, so a new loadUrl
         * of the same URL counts as a new load.
         */
        String loaded;
        /**
         * The count of back and forward calls when the page was last taken.
         */
        int moves;
        String url;
        String html = "";
    }

    /** Robolectric's web view keeps no record of postUrl: the posted page becomes the one loaded, with its data. */
    @Implements(WebView.class)
    public static class PostedPage extends ShadowWebView {
        /**
         * Compared by identity in loadPages, so the data goes only with this posted load.
         */
        String postedUrl;
        byte[] postData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postData = data;
            // Recorded first, so that the load this starts is seen as the post's.
            loadUrl(url);
        }
    }

    public static void main(String[] args) {
        // Runs the one test method through JUnit, so that Robolectric's runner sets up the app and
        // the shadows. The exit code is 0 on success, 1 otherwise.
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The servers come first, so that the app's first requests find them.
        StandIns.start();
        // The device is set up before the launcher activity, so its first checks see location,
        // Wi-Fi and storage.
        device();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher activity of this package.
        String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        open(new Intent().setClassName(org.robolectric.RuntimeEnvironment.getApplication(), launcher));
        settle(1500);
        screen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // A limit of 3 keeps spaces in the third word (the text of type and push).
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit": return;
                    // After home, start brings back the same activity. Otherwise it opens another
                    // launcher activity on top.
                    case "start": if (inBackground) front(); else open(new Intent().setClassName(org.robolectric.RuntimeEnvironment.getApplication(), launcher)); break;
                    case "home": home(); break;
                    case "view": view(w[1]); break;
                    case "push": FirebaseMessagingService.send(FirebaseInstanceId.getInstance().getToken(), Map.of("operationId", w[1], "message", w[2])); break;
                    // A notification whose text matches takes the tap before any view.
                    // substring(4) drops the command word.
                    case "tap": if (!tapNotification(line.substring(4).trim())) tap(line.substring(4).trim()); break;
                    case "link": link(line.substring(5).trim()); break;
                    case "call": call(words(line.substring(4))); break;
                    case "form": form(words(line.substring(4))); break;
                    case "file": file(line.substring(5).trim()); break;
                    case "pick": pick(line.substring(5).trim()); break;
                    case "download": download(line.substring(9).trim()); break;
                    case "version": standin.acms.AcmsServer.start().newVersion(Long.parseLong(w[1])); break;
                    case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "back": back(); break;
                    case "allow": answer(true); break;
                    case "deny": answer(false); break;
                    case "wait": settle(Integer.parseInt(w[1])); break;
                    case "screen": break;
                    case "shot": shot(w[1]); break;
                    // continue skips the settle and the screen print.
                    default: System.out.println("? commands: tap, link, call, form, file, pick, download, type, back, allow, deny, wait, screen, shot, version, start, home, view, push, quit"); continue;
                }
                // Every command gets 1500 ms of settling and a screen print, except shot, which
                // prints only the saved file.
                settle(1500);
                if (!"shot".equals(w[0])) screen();
            } catch (Throwable t) {
                System.out.println("! " + t);
                t.printStackTrace(System.out);
            }
        }
    }

    /** The device: location on, storage free, Wi-Fi on, near the THETA camera stand-in (its access point in range and joined), the app in front. */
    private void device() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putInt(app.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE,
                android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ScanResult scan = new ScanResult();
        scan.SSID = "THETAYL00100001.OSC";
        shadowOf(wifi).setScanResults(java.util.Collections.singletonList(scan));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Quoted, as the platform reports an SSID that is UTF-8 text.
        shadowOf(info).setSSID("\"" + scan.SSID + "\"");
        shadowOf(wifi).setConnectionInfo(info);
        // 1 GB of free internal storage
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1 << 19, 1 << 18, 1 << 18);
        // this app is the running task on top
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        // The component is in the app's package, so a check of the top task's package finds this
        // app.
        task.topActivity = new android.content.ComponentName(app, Start.class);
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /** The system's part of a network request: the requested network becomes available. */
    private void answerNetworkRequests() {
        ConnectivityManager cm = (ConnectivityManager) current().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A copy, so that a callback may register or unregister while the loop runs.
        for (ConnectivityManager.NetworkCallback callback : new java.util.ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            // add() is false for a callback seen before.
            if (networkAnswered.add(callback)) callback.onAvailable(ShadowNetwork.newInstance(7));
        }
    }

    private Activity current() {
        // Never empty after run's first open: settle pops only while more than one is left.
        return stack.peek().get();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // Opening from the background brings the process to the front first.
        if (inBackground) foreground(true);
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume before it goes on top.
        stack.push(Robolectric.buildActivity(c, intent).setup());
    }

    /** Runs the main looper for a while, so that background work and what it posts come through, and follows started activities. */
    private void settle(long ms) throws Exception {
        // The window is reset whenever an activity opens, so each new one gets the full time.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            answerNetworkRequests();
            deliverPush();
            runServices();
            downloadRequests();
            notifications();
            // Every activity's web views load, not only the top one's, and so do the shown
            // dialog's.
            for (ActivityController<? extends Activity> a : stack) loadPages(a.get().getWindow().getDecorView());
            loadPages(root());
            ShadowActivity.IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
            // An explicit component is one of this app's activities, and it is followed.
            if (next != null && next.intent.getComponent() != null) {
                open(next.intent);
                // startActivity without a result has code -1. That code is stored, but it is not
                // delivered on return.
                requests.put(current(), next.requestCode);
                end = System.currentTimeMillis() + ms;
                continue;
            }
            // an intent for another app (a share, a browser): the system's chooser would show it
            if (next != null) System.out.println("  to another app: " + next.intent + " " + next.intent.getExtras());
            // A code of 0 or more means a result is awaited. pick answers it.
            if (next != null && next.requestCode >= 0) {
                chooserAsker = current();
                chooserRequest = next.requestCode;
            }
            // Iterates over a copy because finished ones are removed from the stack.
            for (ActivityController<? extends Activity> a : new ArrayList<>(stack)) {
                // one finished below the top goes at once, as the system destroys it
                if (a != stack.peek() && a.get().isFinishing()) {
                    stack.remove(a);
                    requests.remove(a.get());
                    a.pause().stop().destroy();
                }
            }
            // At least one activity always stays, so current() keeps working.
            while (stack.size() > 1 && current().isFinishing()) {
                Activity done = stack.pop().pause().stop().destroy().get();
                // The one below is finishing too, so it is popped without being restarted.
                if (current().isFinishing()) continue;
                // Restart, then the result, then resume: onActivityResult comes before onResume,
                // as on the device.
                stack.peek().restart();
                // one started for a result hands it back to the one below before that one resumes
                Integer code = requests.remove(done);
                if (code != null && code >= 0) shadowOf(current()).callOnActivityResult(code, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                stack.peek().resume();
            }
            Thread.sleep(50);
        }
    }

    private View root() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest dialog first. Only one still showing counts.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            // Throws for ids that are not resource entries, such as generated ones.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // A view matches by its id's entry name or its trimmed text. Subtrees that are not visible
        // are skipped.
        if (key.equals(idName(v)) || (v instanceof TextView && key.equals(((TextView) v).getText().toString().trim()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    private View need(String key) {
        View v = find(root(), key);
        // The root is the dialog when one shows, so the activity behind is tried next.
        if (v == null) v = find(current().getWindow().getDecorView(), key);
        // The key is split at its last " in ", so the view part may hold " in " but the item text
        // may not. The whole key is tried literally first.
        int in = key.lastIndexOf(" in ");
        if (v == null && in > 0) v = inItem(key.substring(0, in), need(key.substring(in + 4)));
        // Tried last, because it scrolls the app's lists.
        if (v == null) v = scrollTo(root(), key);
        if (v == null) throw new IllegalArgumentException("no visible view '" + key + "'");
        return v;
    }

    /** "&lt;view&gt; in &lt;item text&gt;": the view in the nearest item (or ancestor) of that text that has one, e.g. a grid tile's button. */
    private View inItem(String key, View item) {
        // Climbs from the item through its ancestors, nearest first.
        for (View a = item; a != null; a = a.getParent() instanceof View ? (View) a.getParent() : null) {
            View f = find(a, key);
            if (f != null) return f;
        }
        return null;
    }

    /** An item of a list below the fold: the list is scrolled to it, as a user's swipe would, so that it gets its view. */
    private View scrollTo(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            // item by item, as a swipe brings each into view (the list makes the views itself)
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // The list lays out the item's view only once the looper runs.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                View f = find(list, key);
                if (f != null) return f;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = scrollTo(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A tap as a touch does it: nothing on a disabled view, the click or item click, or else a touch down and up. */
    private void tap(String key) {
        View found = need(key), v = found;
        // Climbs to the nearest clickable ancestor, but stops below a list, whose items take item
        // clicks instead.
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.isClickable() && !v.isEnabled()) {
            System.out.println("  not enabled: the touch does nothing");
        } else if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else if (v.isClickable() && (v.hasOnClickListeners() || shadowOf(v).getOnTouchListener() == null)) {
            v.performClick();
        } else {
            // The touch goes to the found view's spot, and the window picks the view on top there.
            touch(found);
        }
    }

    /** A finger down and up on the middle of the view, through its window, which hands the touch to the view on top there. */
    private void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long time = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // Window coordinates, which is why the events go in through the root view.
            MotionEvent e = MotionEvent.obtain(time, time, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The system's permission dialog: grants (or not) what the activity asked for, then the activity comes back. */
    private void answer(boolean allow) {
        ShadowActivity.PermissionsRequest r = shadowOf(current()).getLastRequestedPermission();
        // Compared by identity: the same request object is not answered twice.
        if (r == null || r == answered) throw new IllegalStateException("no permission request");
        answered = r;
        int[] results = new int[r.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The grant comes before the callback, so a permission check inside the callback sees it.
        if (allow) shadowOf(current().getApplication()).grantPermissions(r.requestedPermissions);
        ActivityController<? extends Activity> c = stack.peek();
        // The system dialog covers the activity, so it pauses around the answer.
        c.pause();
        current().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        c.resume();
    }

    private void type(String key, String text) {
        ((EditText) need(key)).setText(text);
    }

    private void screen() {
        System.out.println("== " + current().getClass().getName()
                + (root() != current().getWindow().getDecorView() ? " (dialog)" : ""));
        dump(root(), "  ");
        ShadowActivity.PermissionsRequest r = shadowOf(current()).getLastRequestedPermission();
        if (r != null && r != answered) {
            System.out.println("  permission request: " + String.join(", ", r.requestedPermissions) + " (allow / deny)");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("  toast: " + toast);
        if (inBackground) System.out.println("  (the app is in the background: the home screen shows)");
        System.out.flush();
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        String page = pages.get(v) != null ? pages.get(v).url : null;
        if (id != null || (text != null && !text.isEmpty()) || page != null) {
            System.out.println(indent + v.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null && !text.isEmpty() ? " \"" + text.replace('\n', ' ') + "\"" : "")
                    + (page != null ? " page " + page : ""));
        }
        if (v instanceof ViewGroup) {
            // Children keep the same indent, so the dump is a flat list.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    private void shot(String file) throws Exception {
        View root = root();
        // At least 1 x 1, because createBitmap refuses a zero size, as before layout.
        Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        try (OutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    /** The back key, pressed and let go, to the shown dialog or else the activity (the window hands it to its owner). */
    private void back() {
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            // Down, then up, since most handlers act only on the up.
            root().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
    }

    /** Follows the link with this text in the current web view's page, as a tap on it would. */
    private void link(String text) throws Exception {
        WebView web = web();
        Page page = pages.get(web);
        // Other attributes may come before and after href, and whitespace may surround the text.
        Matcher m = Pattern.compile("<a[^>]*href=\"([^\"]*)\"[^>]*>\\s*" + Pattern.quote(text) + "\\s*</a>").matcher(page.html);
        if (!m.find()) throw new IllegalArgumentException("no link '" + text + "' in " + page.url);
        String url = resolve(page.url, m.group(1));
        System.out.println("  link -> " + url);
        go(web, url);
    }

    /** The engine's navigation: the app's web view client may take the URL, else the page loads. */
    private static void go(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // With no client, the URL always loads.
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
    }

    private static String resolve(String base, String href) {
        try {
            return href.isEmpty() ? base : URI.create(base).resolve(href).toString().replaceFirst("^file:/(?!/)", "file:///");
        } catch (IllegalArgumentException e) {
            return href;
        }
    }

    private WebView web() {
        View web = findWeb(root());
        if (web == null) web = findWeb(current().getWindow().getDecorView());
        // The web view counts only once loadPages has taken a page for it.
        if (web == null || pages.get(web) == null) throw new IllegalStateException("no web page shown");
        return (WebView) web;
    }

    /** The line's words; a word may hold "quoted text" with spaces ("" is an empty word), and \" is a quote itself. */
    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        // For example, a "b c" \"d gives a, b c and "d.
        Matcher m = Pattern.compile("(?:[^\\s\"\\\\]+|\\\\.|\"(?:[^\"\\\\]|\\\\.)*\")+").matcher(line);
        while (m.find()) words.add(m.group().replaceAll("\\\\(.)|\"", "$1"));
        return words;
    }

    /**
     * The page's script calls a method of a JavaScript interface that the app registered (name.method args...), with
     * the words as the method's argument types, on the engine's bridge thread.
     */
    private void call(List<String> words) throws Exception {
        WebView web = web();
        String[] target = words.get(0).split("\\.", 2);
        Object bridge = shadowOf(web).getJavascriptInterface(target[0]);
        if (bridge == null) throw new IllegalArgumentException("no JavaScript interface '" + target[0] + "'");
        for (Method m : bridge.getClass().getMethods()) {
            // A method matches by name, argument count and either the platform's or org.xwalk's
            // JavascriptInterface annotation.
            if (m.getName().equals(target[1]) && m.getParameterCount() == words.size() - 1
                    && (m.isAnnotationPresent(android.webkit.JavascriptInterface.class) || m.isAnnotationPresent(org.xwalk.core.JavascriptInterface.class))) {
                Object[] args = new Object[m.getParameterCount()];
                for (int i = 0; i < args.length; i++) args[i] = value(m.getParameterTypes()[i], words.get(i + 1));
                m.setAccessible(true);
                // Run off the main thread, as the engine's bridge is. The method may post to the
                // main looper and wait.
                Object result = onThread("JavaBridge", () -> m.invoke(bridge, args));
                System.out.println("  " + words.get(0) + " -> " + result);
                return;
            }
        }
        throw new IllegalArgumentException("no JavaScript method " + words.get(0) + " with " + (words.size() - 1) + " arguments");
    }

    /** The user taps the shown page's file input that accepts this type: the engine asks the web view's chrome client for the file, and the page gets what the app hands back. */
    private void file(String accept) {
        WebView web = web();
        // own is true when the app takes the request and will answer through the callback.
        boolean own = shadowOf(web).getWebChromeClient().onShowFileChooser(web,
                files -> System.out.println("  to the page: " + java.util.Arrays.toString(files)), new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[] { accept }; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(accept); }
                });
        System.out.println("  onShowFileChooser -> " + own);
    }

    /** The gallery or camera app answers the app's chooser: the file goes into the media store, its content Uri back as RESULT_OK to the activity that waits. */
    private void pick(String file) throws Exception {
        // The chooser is answered only once: chooserAsker is cleared below.
        if (chooserAsker == null) throw new IllegalStateException("no activity waits for a picked file");
        for (ActivityController<? extends Activity> c : stack) {
            // The asker may have been removed from the stack. Then no activity matches and the
            // method throws.
            if (c.get() != chooserAsker) continue;
            android.net.Uri uri = HostMedia.add(chooserAsker, new java.io.File(file));
            System.out.println("  picked: " + uri);
            chooserAsker = null;
            // Paused around the result, as the chooser covered the activity.
            c.pause();
            shadowOf(c.get()).callOnActivityResult(chooserRequest, Activity.RESULT_OK, new Intent().setData(uri));
            c.resume();
            return;
        }
        throw new IllegalStateException("the activity that asked for a file is gone");
    }

    /** The shown page (the dialog's, if one shows) downloads this image as a data: URL (the photo editor's save): its web view's download listener gets it. */
    private void download(String file) throws Exception {
        WebView web = web();
        byte[] image = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file));
        String url = "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(image);
        // The length is the image's byte count, not the URL's.
        shadowOf(web).getDownloadListener().onDownloadStart(url, web.getSettings().getUserAgentString(), null, "image/png", image.length);
    }

    // Words convert to the parameter's boxed or primitive type. A bad number throws
    // NumberFormatException. Any other type gets the word itself.
    private static Object value(Class<?> type, String word) {
        if (type == int.class || type == Integer.class) return Integer.valueOf(word);
        if (type == long.class || type == Long.class) return Long.valueOf(word);
        if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(word);
        if (type == double.class || type == Double.class) return Double.valueOf(word);
        if (type == float.class || type == Float.class) return Float.valueOf(word);
        return word;
    }

    /**
     * The user fills the shown page's form (the first one that has the typed names) with the typed name=value words and
     * sends it: a GET form goes to its action with the query through the web view client, a POST form posts its data.
     */
    private void form(List<String> words) throws Exception {
        WebView web = web();
        Page page = pages.get(web);
        Map<String, String> typed = new LinkedHashMap<>();
        // Each word needs an '=', and the value may hold more: q=a=b gives q -> a=b.
        for (String w : words) typed.put(w.substring(0, w.indexOf('=')), w.substring(w.indexOf('=') + 1));
        Matcher f = Pattern.compile("(?is)<form\\b([^>]*)>(.*?)</form>").matcher(page.html);
        while (f.find()) {
            Set<String> names = new java.util.HashSet<>();
            Map<String, String> values = fields(f.group(2), names);
            // A form lacking any typed name is skipped. With no typed words, the first form is
            // taken.
            if (!names.containsAll(typed.keySet())) continue;
            // Typed values replace the page's in the page's order. A name with no page value, such
            // as an unchecked box, goes at the end.
            values.putAll(typed);
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> e : values.entrySet()) {
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            // With no action, the form goes to the page's own URL.
            String action = resolve(page.url, attr(f.group(1), "action", ""));
            System.out.println("  form -> " + action + " " + query);
            if ("post".equalsIgnoreCase(attr(f.group(1), "method", "get"))) {
                web.postUrl(action, query.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                // The form's query replaces the action's own query and fragment.
                go(web, action.replaceAll("[?#].*", "") + "?" + query);
            }
            return;
        }
        throw new IllegalArgumentException("no form with " + typed.keySet() + " in " + page.url);
    }

    /** The values a form sends as the page shows it: named inputs (checked ones of radios and checkboxes), text areas, selects. */
    private static Map<String, String> fields(String form, Set<String> names) {
        Map<String, String> values = new LinkedHashMap<>();
        // Group 3 is the content up to the closing tag. An input has none, so it stays null.
        Matcher m = Pattern.compile("(?is)<(input|textarea|select)\\b([^>]*)>(?:(.*?)</\\1>)?").matcher(form);
        while (m.find()) {
            String name = attr(m.group(2), "name", null), type = attr(m.group(2), "type", "text").toLowerCase();
            // Nameless fields and buttons or file inputs send nothing.
            if (name == null || type.matches("submit|button|reset|image|file")) continue;
            names.add(name);
            if (m.group(1).equalsIgnoreCase("textarea")) {
                values.put(name, unescape(m.group(3)));
            } else if (m.group(1).equalsIgnoreCase("select")) {
                Matcher o = Pattern.compile("(?is)<option\\b([^>]*)>([^<]*)").matcher(m.group(3));
                while (o.find()) {
                    // The first option stands until a selected one is found, and the last selected
                    // one wins. The value falls back to the option's trimmed text.
                    if (!values.containsKey(name) || o.group(1).matches("(?is).*\\bselected\\b.*")) values.put(name, attr(o.group(1), "value", unescape(o.group(2).trim())));
                }
            } else if (!type.matches("radio|checkbox") || m.group(2).matches("(?is).*\\bchecked\\b.*")) {
                // A radio or checkbox counts only when checked, and is "on" if it has no value.
                // Other inputs give their value, or "".
                values.put(name, attr(m.group(2), "value", type.matches("radio|checkbox") ? "on" : ""));
            }
        }
        return values;
    }

    private static String attr(String tag, String name, String otherwise) {
        // The name must follow the start or whitespace, so data-name is not taken for name. The
        // value may be double-quoted, single-quoted or bare.
        Matcher m = Pattern.compile("(?i)(?:^|\\s)" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(tag);
        return !m.find() ? otherwise : unescape(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
    }

    /** The page's text as the browser reads it: its character references (&amp;quot; &amp;#39; ...) are the characters. */
    private static String unescape(String html) {
        // &#39; and &#x27; are both '. Only the five named references are turned into characters.
        // Others stay as written.
        return Pattern.compile("&(#x?)?(\\w+);").matcher(html).replaceAll(r -> Matcher.quoteReplacement(r.group(1) != null
                ? new String(Character.toChars(Integer.parseInt(r.group(2), r.group(1).length() > 1 ? 16 : 10)))
                : r.group(2).equals("quot") ? "\"" : r.group(2).equals("amp") ? "&" : r.group(2).equals("lt") ? "<"
                : r.group(2).equals("gt") ? ">" : r.group(2).equals("apos") ? "'" : r.group()));
    }

    /**
     * The engine's part of a load: a new URL (or a move in the history) in a web view is fetched, then the app's clients hear
     * of it (page started, the resource, progress 100, page finished).
     */
    private void loadPages(View v) throws Exception {
        if (v instanceof WebView) {
            WebView web = (WebView) v;
            // Gives PostedPage because the config shadows WebView with it.
            PostedPage engine = Shadow.extract(web);
            Page page = pages.computeIfAbsent(web, w -> new Page());
            String url = engine.getLastLoadedUrl();
            int moves = engine.getGoBackInvocations() + engine.getGoForwardInvocations();
            // each loadUrl hands over its own URL object; a javascript: URL runs in the page and loads none
            boolean loaded = url != null && url != page.loaded && !url.startsWith("javascript:");
            page.loaded = url;
            if (loaded) {
                android.webkit.WebBackForwardList history = web.copyBackForwardList();
                // Pushed only if the history's current item differs, so a URL is not recorded
                // twice.
                if (history.getSize() == 0 || !url.equals(history.getCurrentItem().getUrl())) engine.pushEntryToHistory(url);
            } else if (moves != page.moves) {
                // A back or forward move: the history's current item becomes the page.
                url = web.copyBackForwardList().getCurrentItem().getUrl();
            } else {
                return;
            }
            page.moves = moves;
            page.url = url;
            // The post data goes only with the posted URL object's load, and only over the
            // network.
            page.html = fetch(url, url == engine.postedUrl && URLUtil.isNetworkUrl(url) ? engine.postData : null);
            WebViewClient client = engine.getWebViewClient();
            WebChromeClient chrome = engine.getWebChromeClient();
            // The clients hear of the load in the engine's order.
            if (client != null) client.onPageStarted(web, url, null);
            if (client != null) client.onLoadResource(web, url);
            if (chrome != null) chrome.onProgressChanged(web, 100);
            if (client != null) client.onPageFinished(web, url);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) loadPages(((ViewGroup) v).getChildAt(i));
        }
    }

    /** A page's HTML: an app asset, a file, or an HTTP answer (to a POST with the data, if it was posted). */
    private static String fetch(String url, byte[] post) {
        // The query and fragment are dropped, and percent escapes are decoded for the file path.
        String path = android.net.Uri.decode(url.replaceAll("[?#].*", ""));
        try (java.io.InputStream in = url.startsWith("file:///android_asset/")
                ? org.robolectric.RuntimeEnvironment.getApplication().getAssets().open(path.substring("file:///android_asset/".length()))
                : url.startsWith("file://") ? new java.io.FileInputStream(path.substring("file://".length()))
                : URLUtil.isNetworkUrl(url) ? open(url, post) : null) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            System.out.println("  page not loaded: " + e);
            // A failed load still gives an empty page, and the clients are still told of it.
            return "";
        }
    }

    private static java.io.InputStream open(String url, byte[] post) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(url).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(post);
        }
        // An HTTP error status throws here, and fetch reports it as a page not loaded.
        return c.getInputStream();
    }

    /** The system's part of push: the messages sent to this device's token go to the app's MESSAGING_EVENT service. */
    private void deliverPush() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        for (Map<String, String> data : FirebaseMessagingService.receive(FirebaseInstanceId.getInstance().getToken())) {
            Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
            // The first service of the package that takes MESSAGING_EVENT. The method throws if
            // there is none.
            String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
            org.robolectric.android.controller.ServiceController<? extends Service> service =
                    Robolectric.buildService(Class.forName(name).asSubclass(Service.class), event).create();
            System.out.println("  push message: " + data);
            onThread("Firebase-Messaging", () -> {
                ((FirebaseMessagingService) service.get()).onMessageReceived(new RemoteMessage(data));
                return null;
            });
            service.destroy();
        }
    }

    /** The system's part of a started service: the first start creates it, each start hands it its intent (onStartCommand). */
    private void runServices() throws Exception {
        Intent start;
        while ((start = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = start.getComponent().getClassName();
            // Created on the first start of a class and kept for later starts, as a running
            // service is.
            if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create());
            System.out.println("  service started: " + name);
            // Flags are 0, and start ids run 1, 2, 3... across all services.
            services.get(name).withIntent(start).startCommand(0, ++serviceStarts);
        }
    }

    /** The system's download manager: a request's URI is fetched into its destination, then ACTION_DOWNLOAD_COMPLETE goes out with its id. */
    private void downloadRequests() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        while (downloads < shadowOf(dm).getRequestCount()) {
            // Ids follow the requests' order from 0, as the download manager numbers them.
            long id = downloads++;
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
            try (java.io.InputStream in = open(request.getUri().toString(), null)) {
                // Replaces any file already at the destination.
                java.nio.file.Files.copy(in, new java.io.File(request.getDestination().getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            System.out.println("  downloaded: " + request.getUri() + " -> " + request.getDestination().getPath());
            // Sent only once the file is in place.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /** The status bar: each notification that the app posts is printed once. */
    private void notifications() {
        for (StatusBarNotification n : shadowOf(notificationManager()).getActiveNotifications()) {
            // Keyed by the Notification object, so a new one posted under the same id prints
            // again.
            if (notified.add(n.getNotification())) {
                System.out.println("  notification: " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /** A tap on the notification with this text: its intent is sent, and it goes if it cancels itself. */
    private boolean tapNotification(String text) throws Exception {
        for (StatusBarNotification n : shadowOf(notificationManager()).getActiveNotifications()) {
            // A notification with no text compares as "null".
            if (text.equals(String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                // Canceled before its intent is sent.
                if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) notificationManager().cancel(n.getTag(), n.getId());
                n.getNotification().contentIntent.send();
                return true;
            }
        }
        return false;
    }

    /** The system's importance of the app's process: foreground while it shows, cached after the home key. */
    private void foreground(boolean front) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The app's process is the only one the system reports.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
        inBackground = !front;
    }

    /** The home key: the shown activity is stopped and the app's process goes to the background. */
    private void home() {
        // Stopped, not destroyed: front() restarts the same activity.
        stack.peek().pause().stop();
        foreground(false);
    }

    /** The app's task comes to the front again (its launcher icon after the home key): the top activity starts again. */
    private void front() {
        foreground(true);
        stack.peek().restart().resume();
    }

    /** A link tapped in another app: the system starts the activity that takes ACTION_VIEW for this data. */
    private void view(String uri) throws ClassNotFoundException {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
        if (found.isEmpty()) throw new IllegalArgumentException("no app takes " + uri);
        // The first matching activity goes on top of the app's stack.
        open(view.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Runs work on its own thread (the engine's bridge, the messaging worker), while the main looper keeps running. */
    private static Object onThread(String name, java.util.concurrent.Callable<Object> work) throws Exception {
        FutureTask<Object> task = new FutureTask<>(work);
        new Thread(task, name).start();
        // The main looper keeps running while the worker runs, so work it posts to main and waits
        // for can finish.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        try {
            return task.get();
        } catch (ExecutionException e) {
            // An exception thrown by a reflected method comes out as itself, not wrapped.
            Throwable t = e.getCause() instanceof java.lang.reflect.InvocationTargetException ? e.getCause().getCause() : e.getCause();
            throw t instanceof Exception ? (Exception) t : new Exception(t);
        }
    }

    private View findWeb(View v) {
        // The first web view, depth first.
        if (v instanceof android.webkit.WebView) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findWeb(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }
}
