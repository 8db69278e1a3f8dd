package jp.ralnovio.abook.abv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: brings up the stand-in servers on 127.0.0.1, starts the launcher activity in Robolectric and
 * does the host's part for lines typed on standard input:
 * tap &lt;view id name or text&gt;, type &lt;view id name&gt; &lt;text&gt;, back, allow / deny (a permission request),
 * wait &lt;ms&gt;, screen, shot &lt;file.png&gt;, quit.
 * Activities that the app starts are followed; finished ones are left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { HostAudio.Effects.class, HostAudio.Decoder.class, HostPdf.Writer.class })
public class Start {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Object answered;
    private final java.util.Set<Object> networkAnswered = new java.util.HashSet<>();

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandIns.start();
        device();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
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
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit": return;
                    case "start": open(new Intent().setClassName(org.robolectric.RuntimeEnvironment.getApplication(), launcher)); break;
                    case "tap": tap(line.substring(4).trim()); break;
                    case "link": link(line.substring(5).trim()); break;
                    case "version": standin.acms.AcmsServer.start().newVersion(Long.parseLong(w[1])); break;
                    case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "back": back(); break;
                    case "allow": answer(true); break;
                    case "deny": answer(false); break;
                    case "wait": settle(Integer.parseInt(w[1])); break;
                    case "screen": break;
                    case "shot": shot(w[1]); break;
                    default: System.out.println("? commands: tap, link, type, back, allow, deny, wait, screen, shot, version, start, quit"); continue;
                }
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
        shadowOf(info).setSSID("\"" + scan.SSID + "\"");
        shadowOf(wifi).setConnectionInfo(info);
        // 1 GB of free internal storage
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1 << 19, 1 << 18, 1 << 18);
        // this app is the running task on top
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(app, Start.class);
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /** The system's part of a network request: the requested network becomes available. */
    private void answerNetworkRequests() {
        ConnectivityManager cm = (ConnectivityManager) current().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : new java.util.ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (networkAnswered.add(callback)) callback.onAvailable(ShadowNetwork.newInstance(7));
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(c, intent).setup());
    }

    /** Runs the main looper for a while, so that background work and what it posts come through, and follows started activities. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            answerNetworkRequests();
            Intent next = shadowOf(current()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                end = System.currentTimeMillis() + ms;
                continue;
            }
            while (stack.size() > 1 && current().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!current().isFinishing()) stack.peek().restart().resume();
            }
            Thread.sleep(50);
        }
    }

    private View root() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (key.equals(idName(v)) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) return v;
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
        if (v == null) v = find(current().getWindow().getDecorView(), key);
        if (v == null) throw new IllegalArgumentException("no visible view '" + key + "'");
        return v;
    }

    private void tap(String key) {
        View v = need(key);
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
    }

    /** The system's permission dialog: grants (or not) what the activity asked for, then the activity comes back. */
    private void answer(boolean allow) {
        ShadowActivity.PermissionsRequest r = shadowOf(current()).getLastRequestedPermission();
        if (r == null || r == answered) throw new IllegalStateException("no permission request");
        answered = r;
        int[] results = new int[r.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(current().getApplication()).grantPermissions(r.requestedPermissions);
        ActivityController<? extends Activity> c = stack.peek();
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
        System.out.flush();
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (id != null || (text != null && !text.isEmpty())) {
            System.out.println(indent + v.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null && !text.isEmpty() ? " \"" + text.replace('\n', ' ') + "\"" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    private void shot(String file) throws Exception {
        View root = root();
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
            root().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
    }

    /** Follows the link with this text in the current web view's page, as a tap on it would. */
    private void link(String text) throws Exception {
        android.webkit.WebView web = (android.webkit.WebView) findWeb(current().getWindow().getDecorView());
        String page = shadowOf(web).getLastLoadedUrl();
        String html = new String(java.nio.file.Files.readAllBytes(new java.io.File(page.substring("file://".length())).toPath()), "UTF-8");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<a[^>]*href=\"([^\"]*)\"[^>]*>\\s*" + java.util.regex.Pattern.quote(text) + "\\s*</a>").matcher(html);
        if (!m.find()) throw new IllegalArgumentException("no link '" + text + "' in " + page);
        System.out.println("  link -> " + m.group(1));
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1))) web.loadUrl(m.group(1));
    }

    private View findWeb(View v) {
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
