package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.IntSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Hosts the app under Robolectric as a device would: creates the manifest's content providers, launches an activity, runs the main looper in step with the clock,
 * starts every activity the app starts (Robolectric only records them) and drives the lifecycles of the task's activities,
 * delivers results, binds the app's own services, and writes a PNG and the visible texts of each screen the app shows.
 * Steps (one a line, '#' starts a comment): {@code tap id:<name>}, {@code tap text:<text or content description>}
 * ({@code tap <rating bar> <n>} touches its n-th star),
 * {@code type id:<name> <text>} (or {@code type text:"<text or hint>" <text>}), {@code back}, {@code wait <seconds>},
 * {@code allow} or {@code deny} (answers the app's pending permission request), {@code scroll id:<name>} or
 * {@code scroll text:<text>} (swipes the screen's scrolling view until the view is in sight, first opening a bottom sheet
 * that is not fully open, as a swipe up on it does), {@code scroll} (one
 * screenful down), {@code rotate} (turns the device to the other orientation: the top activity is recreated from its
 * saved state, as the system does for an activity that does not handle the change itself).
 */
public final class AppHost {

    private static final long TICK = 50;
    /** The platform's runtime (dangerous) permissions; the others are granted at install. */
    private static final Set<String> RUNTIME_PERMISSIONS = new HashSet<>(Arrays.asList("CAMERA", "CALL_PHONE", "POST_NOTIFICATIONS",
            "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "ACCESS_BACKGROUND_LOCATION", "READ_CONTACTS", "WRITE_CONTACTS",
            "GET_ACCOUNTS", "RECORD_AUDIO", "READ_PHONE_STATE", "READ_PHONE_NUMBERS", "READ_CALL_LOG", "WRITE_CALL_LOG",
            "READ_CALENDAR", "WRITE_CALENDAR", "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", "READ_MEDIA_IMAGES",
            "READ_MEDIA_VIDEO", "READ_MEDIA_AUDIO", "SEND_SMS", "RECEIVE_SMS", "READ_SMS", "BODY_SENSORS", "ACTIVITY_RECOGNITION",
            "BLUETOOTH_CONNECT", "BLUETOOTH_SCAN", "NEARBY_WIFI_DEVICES"));

    private final Application app;
    private final File screensDir;
    private final PrintWriter log;
    private final long settleMillis;
    private final long timeoutMillis;
    private IntSupplier busy = () -> 0;

    private final List<Screen> task = new ArrayList<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<ComponentName> startedServices = new HashSet<>();
    private final List<Intent> outside = new ArrayList<>();
    private int shots;
    private int toasts;
    private String lastShot = "";
    private Throwable crash;
    private Bitmap frame;
    private Screen permissionCaller;
    private int permissionRequestCode;
    private String[] requestedPermissions;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Intent intent;
        final Screen caller;
        final int requestCode;
        boolean resumed;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Screen caller, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    public AppHost(File screensDir, long settleMillis, long timeoutMillis) throws IOException {
        this.app = RuntimeEnvironment.getApplication();
        this.screensDir = screensDir;
        this.settleMillis = settleMillis;
        this.timeoutMillis = timeoutMillis;
        screensDir.mkdirs();
        File[] old = screensDir.listFiles();
        if (old != null)
            for (File file : old)
                file.delete();
        log = new PrintWriter(Files.newBufferedWriter(new File(screensDir, "screens.log").toPath(), StandardCharsets.UTF_8), true);
        // The device: online through Wi-Fi with validated internet; unbinding calls no onServiceDisconnected (as on a
        // device, where only a service's death does).
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        grantInstallPermissions();
    }

    /** Grants the manifest's install-time permissions (protection level normal), as installing the app does. */
    private void grantInstallPermissions() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null)
                return;
            for (String permission : info.requestedPermissions) {
                boolean runtime;
                try {
                    runtime = app.getPackageManager().getPermissionInfo(permission, 0).getProtection() != PermissionInfo.PROTECTION_NORMAL;
                } catch (PackageManager.NameNotFoundException e) {
                    // Robolectric knows few platform permissions: the platform's runtime ones are asked for at use
                    runtime = RUNTIME_PERMISSIONS.contains(permission.replace("android.permission.", ""));
                }
                if (!runtime)
                    shadowOf(app).grantPermissions(permission);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Work outside the app that a settled screen must wait for (e.g. requests the stand-in server is answering). */
    public void setBusy(IntSupplier busy) {
        this.busy = busy;
    }

    public synchronized void note(String line) {
        log.println(line);
        System.out.println("[start] " + line);
    }

    // Launch

    /** Launches the activity the manifest names for MAIN/LAUNCHER (or the given class) and runs until the app settles. */
    public void launch(String activityClass) {
        Intent intent;
        if (activityClass != null && !activityClass.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).setClassName(app, activityClass);
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null)
                throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        note("application " + app.getClass().getName() + ", launching " + intent.getComponent().getClassName());
        guard(this::prepareProviders);
        prepareServices();
        guard(() -> start(intent, null, -1));
        settle();
    }

    /** As {@link #launch}, the launcher activity started by a tapped link (VIEW with the link as its data). */
    public void launchLink(String url) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null)
            throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        note("application " + app.getClass().getName() + ", launching " + intent.getComponent().getClassName() + " with " + url);
        guard(this::prepareProviders);
        prepareServices();
        guard(() -> start(intent, null, -1));
        settle();
    }

    /**
     * Creates the content providers of the manifest, highest initOrder first, as the system does when the process starts
     * (Robolectric creates none; they come here right after the application).
     */
    private void prepareProviders() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers == null)
                return;
            List<ProviderInfo> providers = new ArrayList<>(Arrays.asList(info.providers));
            providers.sort((a, b) -> Integer.compare(b.initOrder, a.initOrder));
            for (ProviderInfo provider : providers) {
                Class<? extends ContentProvider> type;
                try {
                    type = Class.forName(provider.name).asSubclass(ContentProvider.class);
                } catch (ClassNotFoundException e) {
                    note("(provider " + provider.name + " is not in the build)");
                    continue;
                }
                Robolectric.buildContentProvider(type).create(provider);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates each service of the app's own package that it may bind by class (no intent filter: not one the system
     * calls) and registers its binder, so bindService connects as on a device (Robolectric binds nothing by itself).
     */
    private void prepareServices() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null)
                return;
            for (ServiceInfo service : info.services) {
                ComponentName name = new ComponentName(service.packageName, service.name);
                if (!service.name.startsWith(app.getPackageName() + ".")
                        || !shadowOf(app.getPackageManager()).getIntentFiltersForService(name).isEmpty())
                    continue;
                Class<? extends Service> type;
                try {
                    type = Class.forName(service.name).asSubclass(Service.class);
                } catch (ClassNotFoundException e) {
                    note("(service " + service.name + " is not in the build)");
                    continue;
                }
                Intent intent = new Intent().setComponent(name);
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
                IBinder binder = controller.get().onBind(intent);
                services.put(name, controller);
                if (binder != null)
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), name, binder);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends a broadcast to the app as the system does (to its package, received by the receivers its manifest registers)
     * and runs until the app settles.
     */
    public void broadcast(Intent intent) {
        note("broadcast " + intent.toUri(0));
        guard(() -> app.sendBroadcast(new Intent(intent).setPackage(app.getPackageName())));
        settle();
    }

    /**
     * Starts the given intent as the system does for one from outside (a link, a tapped notification's), in a new task
     * over what runs (the process is started first if nothing runs), and runs until the app settles.
     */
    public void launchIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        note("launching " + intent.toUri(0));
        if (task.isEmpty() && services.isEmpty()) {
            guard(this::prepareProviders);
            prepareServices();
        }
        guard(() -> start(intent, null, -1));
        settle();
    }

    // Running

    /** Runs the app for the given time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (crash == null && System.currentTimeMillis() < end)
            tick();
        shoot();
    }

    /**
     * Runs until the top screen's texts have not changed for the settle time while nothing is outside the app is busy,
     * at most the timeout; then writes the screen.
     */
    public void settle() {
        long start = System.currentTimeMillis();
        long quietSince = start;
        String last = null;
        while (crash == null && System.currentTimeMillis() - start < timeoutMillis) {
            tick();
            String now = signature();
            long time = System.currentTimeMillis();
            if (!now.equals(last) || busy.getAsInt() > 0) {
                last = now;
                quietSince = time;
            } else if (time - quietSince >= settleMillis) {
                break;
            }
        }
        shoot();
    }

    private void tick() {
        guard(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK));
            pump();
            frame();
        });
        try {
            Thread.sleep(TICK);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Draws the windows as the display's next frame does, so scrolls and animations driven from drawing move on. */
    private void frame() {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        if (frame == null || frame.getWidth() != metrics.widthPixels || frame.getHeight() != metrics.heightPixels)
            frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        for (View window : windows())
            if (window.getWidth() > 0 && window.getHeight() > 0)
                window.draw(canvas);
    }

    private void guard(Runnable work) {
        if (crash != null)
            return;
        try {
            work.run();
        } catch (RuntimeException | Error e) {
            crash = e;
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            note("CRASH in " + (top() == null ? "the app" : top().activity.getClass().getSimpleName()) + ": " + trace);
        }
    }

    /** The app's uncaught exception on the main thread, if any (the run stops there, as the process would). */
    public Throwable crash() {
        return crash;
    }

    /** Starts the activities the app asked for, then closes the ones that finished. */
    private void pump() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null; )
            started.add(next);
        shadowOf(app).clearNextStartedActivities();
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult next : started)
            start(next.intent, top(), next.requestCode);
        // Robolectric lists binds among the started services, so a service gets onStartCommand once, when first named.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> controller = services.get(service.getComponent());
            if (controller != null && startedServices.add(service.getComponent()))
                controller.withIntent(service).startCommand(0, 1);
        }
        for (int i = task.size() - 1; i >= 0; i--) {
            Screen screen = task.get(i);
            if (screen.activity.isFinishing() || screen.activity.isDestroyed())
                close(screen);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            String text = ShadowToast.getTextOfLatestToast();
            // a toast with a view of its own (no text set on the toast): the texts its view shows
            if (text == null && ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
                text = toastText(ShadowToast.getLatestToast().getView());
            }
            note("(toast: " + text + ")");
        }
        Screen top = top();
        if (top != null && !top.resumed) {
            if (top.stopped)
                top.controller.restart().start();
            top.stopped = false;
            top.controller.resume().topActivityResumed(true).windowFocusChanged(true);
            top.resumed = true;
        }
    }

    private void start(Intent intent, Screen caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            if (resolved != null && resolved.activityInfo != null && resolved.activityInfo.packageName.equals(app.getPackageName()))
                component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && caller != null) {
            // the system's permission dialog: it waits for the user's answer (step allow or deny)
            permissionCaller = caller;
            permissionRequestCode = requestCode;
            requestedPermissions = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            note("(asks for permission: " + Arrays.toString(requestedPermissions) + ")");
            return;
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            note("(outside the app, not started: " + intent.toUri(0) + ")");
            outside.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            note("(not started, not in the build: " + component.getClassName() + ")");
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            for (Screen screen : task)
                screen.activity.finish();
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = task.size() - 1; i >= 0; i--) {
                Screen screen = task.get(i);
                if (screen.activity.getClass() == type && !screen.activity.isFinishing()) {
                    for (int j = i + 1; j < task.size(); j++)
                        task.get(j).activity.finish();
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        screen.controller.newIntent(intent);
                        return;
                    }
                    screen.activity.finish();
                    break;
                }
            }
        }
        Screen below = top();
        if (below != null && below.resumed) {
            shoot();
            below.controller.pause();
            below.resumed = false;
        }
        intent.setComponent(component);
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), intent, caller, requestCode);
        task.add(screen);
        screen.controller.create().start().postCreate(null);
        if (!screen.activity.isFinishing()) {
            screen.controller.resume().postResume().visible().topActivityResumed(true).windowFocusChanged(true);
            screen.resumed = true;
        }
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void close(Screen screen) {
        boolean wasTop = screen == top();
        if (wasTop && screen.resumed)
            shoot();
        task.remove(screen);
        if (!screen.activity.isDestroyed()) {
            if (screen.resumed)
                screen.controller.pause();
            if (!screen.stopped)
                screen.controller.stop();
            screen.controller.destroy();
        }
        screen.resumed = false;
        if (screen.caller != null && screen.requestCode >= 0 && task.contains(screen.caller)) {
            ShadowActivity finished = shadowOf(screen.activity);
            shadowOf(screen.caller.activity).callOnActivityResult(screen.requestCode, finished.getResultCode(), finished.getResultIntent());
        }
        if (wasTop)
            note("(" + screen.activity.getClass().getSimpleName() + " finished)");
    }

    /** The activity intents the app started that no activity of its own answers (a browser, a share sheet …), oldest first. */
    public List<Intent> outsideIntents() {
        return outside;
    }

    private Screen top() {
        return task.isEmpty() ? null : task.get(task.size() - 1);
    }

    /** The activity on top of the task, or null once the task is empty. */
    public Activity topActivity() {
        Screen top = top();
        return top == null ? null : top.activity;
    }

    // Screens

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing())
                return shown.get(i);
        return null;
    }

    /** The windows the user sees, bottom first: the top activity's, a dialog over it and an open dropdown list. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        Screen top = top();
        if (top != null && top.activity.getWindow() != null)
            windows.add(top.activity.getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null)
            windows.add(dialog.getWindow().getDecorView());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null)
            windows.add(popup.getContentView().getRootView());
        return windows;
    }

    /** The visible texts of the screen, one a line: {@code id: text} (hints as {@code id: [hint]}). */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View window : windows())
            collectTexts(window, texts);
        return texts;
    }

    private void collectTexts(View view, List<String> texts) {
        if (!visible(view))
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText() == null ? "" : textView.getText().toString().trim();
            if (text.isEmpty() && view instanceof EditText && textView.getHint() != null)
                text = "[" + textView.getHint() + "]";
            if (!text.isEmpty())
                texts.add(idName(view) + ": " + text.replace('\n', ' '));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The texts of a toast's own view (not attached to a window), joined by spaces. */
    private static String toastText(View view) {
        if (view instanceof TextView)
            return String.valueOf(((TextView) view).getText());
        List<String> texts = new ArrayList<>();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.add(toastText(((ViewGroup) view).getChildAt(i)));
        return String.join(" ", texts).trim();
    }

    private static boolean visible(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID)
            return view.getClass().getSimpleName();
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }

    private String signature() {
        Screen top = top();
        return top == null ? "" : top.activity.getClass().getName() + "@" + System.identityHashCode(top.activity) + "\n"
                + String.join("\n", texts());
    }

    /** Writes the current screen (PNG and texts) unless it was written as it is. */
    public void shoot() {
        Screen top = top();
        if (top == null)
            return;
        String signature = signature();
        if (signature.equals(lastShot))
            return;
        lastShot = signature;
        String name = String.format(Locale.ROOT, "%02d-%s", ++shots, top.activity.getClass().getSimpleName());
        note(name);
        for (String text : texts())
            note("    " + text);
        try {
            writePng(new File(screensDir, name + ".png"));
        } catch (IOException | RuntimeException e) {
            note("    (no picture: " + e + ")");
        }
    }

    private void writePng(File file) throws IOException {
        List<View> windows = windows();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < windows.size(); i++) {
            View window = windows.get(i);
            if (window.getWidth() == 0 || window.getHeight() == 0) {
                int mode = i == 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
                window.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            }
            int save = canvas.save();
            if (i > 0) {
                canvas.drawColor(0x99000000);
                int[] at = new int[2];
                window.getLocationOnScreen(at);
                if (at[0] == 0 && at[1] == 0)
                    canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            }
            window.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // Steps

    /** Runs the steps of a steps file, settling after each. */
    public void runSteps(Path steps) throws IOException {
        for (String raw : Files.readAllLines(steps, StandardCharsets.UTF_8)) {
            String line = raw.contains("#") ? raw.substring(0, raw.indexOf('#')).trim() : raw.trim();
            if (line.isEmpty())
                continue;
            if (crash != null)
                return;
            note("> " + line);
            try {
                step(line);
            } catch (RuntimeException e) {
                note("STEP FAILED: " + e.getMessage());
                throw e;
            }
        }
    }

    public void step(String line) {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap": {
                // "tap <rating bar> <n>" touches its n-th star, as a finger does
                String[] star = rest.split(" (?=\\d+$)");
                View bar = star.length == 2 ? findOrNull(star[0]) : null;
                if (bar instanceof RatingBar)
                    guard(() -> tapStar((RatingBar) bar, Integer.parseInt(star[1])));
                else
                    guard(() -> tap(find(rest)));
                settle();
                break;
            }
            case "type": {
                String target = rest.startsWith("text:\"") ? rest.substring(0, rest.indexOf('"', 6) + 1) : rest.split("\\s+", 2)[0];
                String typed = rest.substring(target.length()).trim();
                View view = find(target);
                guard(() -> {
                    if (!(view instanceof EditText))
                        throw new IllegalStateException("not a text field: " + idName(view));
                    view.requestFocus();
                    ((EditText) view).setText(typed);
                    ((EditText) view).setSelection(typed.length());
                });
                settle();
                break;
            }
            case "back": {
                guard(() -> {
                    Dialog dialog = dialog();
                    if (dialog != null)
                        dialog.onBackPressed();
                    else if (top() != null)
                        top().activity.onBackPressed();
                });
                settle();
                break;
            }
            case "allow":
            case "deny": {
                if (requestedPermissions == null)
                    throw new IllegalStateException("no permission request is pending");
                guard(() -> answerPermissions(words[0].equals("allow")));
                settle();
                break;
            }
            case "wait":
                run((long) (Double.parseDouble(rest) * 1000));
                break;
            case "scroll": {
                if (rest.isEmpty()) {
                    guard(() -> {
                        View list = scrollable(top() == null ? null : top().activity.getWindow().getDecorView());
                        if (list == null)
                            throw new IllegalStateException("nothing to scroll");
                        list.scrollBy(0, list.getHeight());
                    });
                } else {
                    guard(() -> scrollTo(rest));
                    find(rest);
                }
                settle();
                break;
            }
            case "rotate":
                guard(this::rotate);
                settle();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** Turns the device to the other orientation; the top screen's activity then is the one its controller recreated. */
    private void rotate() {
        Screen top = top();
        if (top == null)
            throw new IllegalStateException("no screen to rotate");
        boolean landscape = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(landscape ? "+port" : "+land");
        top.controller.configurationChange();
        // Robolectric's relaunch adds no window for the new activity: a resumed one is shown, as the system does
        if (top.resumed && top.controller.get() != top.activity)
            top.controller.visible().windowFocusChanged(true);
        Screen turned = new Screen(top.controller, top.intent, top.caller, top.requestCode);
        turned.resumed = top.resumed;
        turned.stopped = top.stopped;
        task.set(task.size() - 1, turned);
        if (permissionCaller == top)
            permissionCaller = turned;
    }

    /** The first visible view of the tree that can scroll down (a swipe up on it shows what lies below). */
    private static View scrollable(View view) {
        if (view == null || !visible(view))
            return null;
        if (view.canScrollVertically(1))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = scrollable(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The permissions the app asked for that the user has not answered yet (none: an empty array). */
    public String[] requestedPermissions() {
        return requestedPermissions == null ? new String[0] : requestedPermissions.clone();
    }

    /** Answers the pending permission request as the user does in the system's dialog and hands the result to the asker. */
    private void answerPermissions(boolean allow) {
        String[] permissions = requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (allow)
                shadowOf(app).grantPermissions(permissions[i]);
            else
                shadowOf(app).denyPermissions(permissions[i]);
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        requestedPermissions = null;
        if (task.contains(permissionCaller))
            permissionCaller.activity.onRequestPermissionsResult(permissionRequestCode, permissions, results);
    }

    /**
     * The visible view named by {@code id:<entry name>} or {@code text:<text>} (equal text, hint or content description,
     * else containing the text), looked for in a dialog first.
     */
    public View find(String target) {
        List<View> found = new ArrayList<>();
        List<View> windows = windows();
        Collections.reverse(windows);
        for (View window : windows) {
            if (target.startsWith("id:")) {
                int appId = app.getResources().getIdentifier(target.substring(3), "id", app.getPackageName());
                int id = appId != 0 ? appId : app.getResources().getIdentifier(target.substring(3), "id", "android");
                collect(window, view -> id != 0 && view.getId() == id, found);
            } else if (target.startsWith("text:")) {
                String text = target.substring(5).trim().replaceAll("^\"(.*)\"$", "$1");
                collect(window, view -> text.equalsIgnoreCase(String.valueOf(view.getContentDescription()).trim())
                        || view instanceof TextView && (text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())
                        || text.equalsIgnoreCase(String.valueOf(((TextView) view).getHint()).trim())), found);
                if (found.isEmpty())
                    collect(window, view -> view instanceof TextView && String.valueOf(((TextView) view).getText()).toLowerCase(Locale.ROOT)
                            .contains(text.toLowerCase(Locale.ROOT)), found);
            } else {
                throw new IllegalArgumentException("a target is id:<name> or text:<text>: " + target);
            }
            if (!found.isEmpty())
                return found.get(0);
        }
        throw new IllegalStateException("no visible view " + target + " on " + (top() == null ? "no screen" : top().activity.getClass().getSimpleName()));
    }

    /**
     * Swipes the largest scrolling view of the top window half its height at a time, down to its end and then up to its
     * start, until the target is in sight; then brings it fully on screen.
     */
    private void scrollTo(String target) {
        boolean opened = false;
        for (int direction : new int[]{1, -1}) {
            while (true) {
                View view = findOrNull(target);
                if (view != null) {
                    view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                    return;
                }
                List<View> scrollers = new ArrayList<>();
                List<View> windows = windows();
                collect(windows.get(windows.size() - 1), candidate -> candidate.canScrollVertically(direction), scrollers);
                if (scrollers.isEmpty() && direction == 1 && !opened && (opened = openSheet(windows.get(windows.size() - 1))))
                    continue;
                if (scrollers.isEmpty())
                    break;
                scrollers.sort((a, b) -> Integer.compare(b.getHeight(), a.getHeight()));
                View scroller = scrollers.get(0);
                scroller.scrollBy(0, direction * Math.max(1, scroller.getHeight() / 2));
                for (int i = 0; i < 4; i++)
                    tick();
            }
        }
    }

    /** A swipe up on a bottom sheet that is not fully open opens it: true when there was one. */
    private boolean openSheet(View window) {
        List<View> sheets = new ArrayList<>();
        collect(window, candidate -> candidate.getLayoutParams() instanceof CoordinatorLayout.LayoutParams
                && ((CoordinatorLayout.LayoutParams) candidate.getLayoutParams()).getBehavior() instanceof BottomSheetBehavior
                && BottomSheetBehavior.from(candidate).getState() != BottomSheetBehavior.STATE_EXPANDED, sheets);
        for (View sheet : sheets) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            for (int i = 0; i < 100 && behavior.getState() != BottomSheetBehavior.STATE_EXPANDED; i++)
                tick();
        }
        return !sheets.isEmpty();
    }

    private View findOrNull(String target) {
        try {
            return find(target);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    private interface Match {
        boolean test(View view);
    }

    private void collect(View view, Match match, List<View> found) {
        if (!visible(view))
            return;
        if (match.test(view))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), match, found);
    }

    /**
     * Clicks the view, or the nearest clickable view holding it, or the list row holding it (a dropdown's shown item
     * opens the dropdown).
     */
    private void tap(View view) {
        View target = view;
        while (target != null) {
            ViewParent parent = target.getParent();
            if (parent instanceof AdapterView && !(parent instanceof AbsSpinner) && !target.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            if (target.isClickable() || target.hasOnClickListeners()) {
                target.performClick();
                return;
            }
            target = parent instanceof View ? (View) parent : null;
        }
        view.performClick();
    }

    /** A finger's tap on the rating bar's n-th star, which sets the stars up to it. */
    private static void tapStar(RatingBar bar, int star) {
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + width * (star - 0.1f) / bar.getNumStars();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    public void close() {
        for (int i = task.size() - 1; i >= 0; i--)
            task.get(i).activity.finish();
        guard(this::pump);
        for (ServiceController<? extends Service> service : services.values())
            service.destroy();
        log.close();
    }
}
