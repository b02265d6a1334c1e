/*
 * Drives the app in Robolectric from a script of one-line commands. run reads each line, command
 * splits it into words and dispatches it to taps, typing, waits, database reads and writes, pushed
 * messages, restarts and screenshots, and print then reports the screen. Between steps, settle
 * pumps the main looper until the looper and the AsyncTask pool stay quiet for three rounds in a
 * row; on each round it opens the activities the app started and reports its sound samples as
 * loaded. The activities list is the shared back stack, and find, print and frame all read its
 * last entry or the dialog shown over it.
 */
package it.dt.elnetia.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import it.dt.elnetia.service.MultiplayerFirebaseCloudMessagingService;
import it.dt.elnetia.ui.board.BoardGameFragment;

/**
 * The app's host: starts MainActivity through CustomApplication in Robolectric on a phone-sized
 * screen, with the stand-ins of stubs/, then plays the phone's screen and the network. Commands come
 * one a line from standard input or from the file named by -Dhost.commands; after each one it
 * prints what the screen shows. Not a test: run it with ./start (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * Each match is either a quoted run, kept without its quotes (group 1), or a run of non-space
     * characters (group 2), so click "New game" gives the words click and New game.
     */
    private static final Pattern COMMAND = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    /**
     * Back stack of the app's activities: entry 0 is always the MainActivity controller (replaced
     * in open once destroyed), and the last entry is the front.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * The last activity start that had a non-negative request code, with the activity that made
     * it; the result command answers it and then clears it.
     */
    private ShadowActivity.IntentForResult lastForResult;
    private Activity lastForResultActivity;
    /**
     * How many toasts print has already reported, so that each toast is printed once.
     */
    private int toastsSeen;
    /**
     * Number of active notifications at the last print; when the number changes, every active
     * notification is printed again.
     */
    private int notificationsSeen;
    /**
     * The SoundPool of the current MainActivity. When it changes, samplesLoaded (samples already
     * reported loaded) and soundsHeard (playbacks already printed) start again from 0.
     */
    private SoundPool soundPool;
    private int samplesLoaded;
    private int soundsHeard;
    /**
     * Null until the first print, so the first print always reports the music state; after that
     * only changes are reported.
     */
    private Boolean musicPlaying;
    /**
     * Set only by run, so start prints its screens only while a script is being played.
     */
    private boolean printing;

    public static void main(String[] args) {
        // Running the class through JUnitCore lets the Robolectric runner set up the Android
        // environment. The exit code is 0 only when run finished without failure.
        Result result = new JUnitCore().run(AppHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The default "-" and an empty property both mean standard input.
        String source = System.getProperty("host.commands", "-");
        BufferedReader in = "-".equals(source) || source.isEmpty()
                ? new BufferedReader(new InputStreamReader(System.in))
                : Files.newBufferedReader(Paths.get(source));
        printing = true;
        start();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped and not echoed.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // A failing command is reported as "! " and the exception, and the script goes on; the
            // screen is printed after it either way.
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            print();
        }
    }

    /** Launches MainActivity as the phone's launcher does, and gives its window the focus. */
    void start() {
        // Long media: each loop of a looping player doubles the shadow's pending events (a hang after a few loops).
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        // View animations run as on a phone, when drawn: the shadow's runner plays a blink that restarts itself
        // (the end-of-hand summary) in one idle, with no end.
        ShadowView.setUseRealViewAnimations(true);
        // setup takes MainActivity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        activities.add(controller);
        // The first print shows the first screen; the second shows the screen once queued work and
        // background tasks have run.
        if (printing) print();
        settle();
        if (printing) print();
    }

    void command(String line) throws Exception {
        List<String> words = new ArrayList<>();
        Matcher m = COMMAND.matcher(line);
        while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
        String name = words.get(0);
        // The text after the first occurrence of the command name, which holds the arguments with
        // their spaces and quotes.
        String rest = line.substring(line.indexOf(name) + name.length()).trim();
        switch (name) {
            case "click":
                // Any quote in the line means lookup by shown text: click "Play" matches a label,
                // while click play_button matches an id name.
                click(words.get(1), line.contains("\""));
                break;
            case "type":
                View field = find(words.get(1), false);
                // Everything after the field's key. For example, type name Lucia Rossi sets "Lucia
                // Rossi"; a SeekBar takes the value as an integer and is touched there.
                String value = rest.substring(words.get(1).length()).trim();
                if (field instanceof SeekBar) drag((SeekBar) field, Integer.parseInt(value));
                else ((EditText) field).setText(value);
                break;
            case "back":
                // A showing dialog gets the back press before the activity, as it would on screen.
                Dialog dialog = frontDialog();
                if (dialog != null) dialog.onBackPressed();
                else front().onBackPressed();
                break;
            case "wait":
                // Seconds to milliseconds, run in 100 ms steps. For example, wait 1.5 gives 1500
                // ms, which is 15 steps (t = 0 to 1400). A value under 0.1 s still gives one full
                // step.
                long millis = (long) (Double.parseDouble(words.get(1)) * 1000);
                for (long t = 0; t < millis; t += 100) {
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    settle();
                    // The phone draws the screen as time passes: a view animation (the menu's fade) advances when drawn.
                    if (!front().isDestroyed()) frame(0.1f);
                }
                break;
            case "shot":
                shot(words.get(1));
                break;
            case "result":
                answerForResult();
                break;
            case "db":
                String json = rest.substring(words.get(1).length()).trim();
                // The JSON text is parsed with JSONTokener, so an object, array, string, number or
                // boolean can be written at the path.
                FirebaseDatabase.getInstance().getReference(words.get(1)).setValue(new JSONTokener(json).nextValue());
                break;
            case "dbget":
                // Reads the path once; maps are printed as JSON objects, and other values as they
                // are.
                FirebaseDatabase.getInstance().getReference(words.get(1)).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        Object value = snapshot.getValue();
                        System.out.println("= " + (value instanceof Map ? new JSONObject((Map<?, ?>) value) : value));
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        System.out.println("= error " + error.getMessage());
                    }
                });
                break;
            case "push":
                Map<String, String> data = new HashMap<>();
                for (String pair : words.subList(1, words.size())) {
                    // Each word is split at its first '=', so a=b=c gives key a and value b=c. A
                    // word without '=' throws, and run reports the exception.
                    data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
                // A new service instance is built and created for each push, then handed the
                // message with the given data.
                Robolectric.setupService(MultiplayerFirebaseCloudMessagingService.class)
                        .onMessageReceived(new RemoteMessage.Builder("host").setData(data).build());
                break;
            case "restart":
                // Only the activities are rebuilt: they are ended and dropped, and start launches
                // a fresh MainActivity in the same application.
                endActivities();
                activities.clear();
                settle();
                start();
                break;
            case "swipe":
                // Swiped away from the recent apps: each started service hears that the task is removed, then the activities end.
                Set<String> told = new HashSet<>();
                for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                    // A service started several times is listed once per start; told lets each
                    // class hear onTaskRemoved only once.
                    if (!told.add(service.getComponent().getClassName())) continue;
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                    // A new instance of each service is created and started (startId 1), then told
                    // that the task of MainActivity's intent was removed.
                    Robolectric.buildService(type, service).create().startCommand(0, 1).get().onTaskRemoved(activities.get(0).getIntent());
                }
                endActivities();
                // Only entry 0 is kept, a destroyed MainActivity, so print shows the home screen
                // and open can later replace it.
                activities.subList(1, activities.size()).clear();
                break;
            case "density":
                // The display-size setting: the same pixels at another density; the app starts again, its loading
                // held until the wait screen is printed.
                DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
                int dpi = Integer.parseInt(words.get(1));
                // The pixel size stays the same and the dp size follows the new density. For
                // example, 1233 pixels across at 420 dpi give 1233*160/420 = 469dp (integer
                // division). The leading "+" adds these qualifiers to the current ones.
                RuntimeEnvironment.setQualifiers("+w" + metrics.widthPixels * 160 / dpi + "dp-h" + metrics.heightPixels * 160 / dpi + "dp-" + dpi + "dpi");
                List<Runnable> held = new ArrayList<>();
                // AsyncTask executions are collected instead of run, so the restarted app stays on
                // its loading screen while restart prints it. The finally block restores the
                // default executor even if restart throws.
                ShadowPausedAsyncTask.overrideExecutor(held::add);
                try {
                    command("restart");
                } finally {
                    ShadowPausedAsyncTask.overrideExecutor(null);
                }
                // The held tasks go to the serial executor, and the settle at the end of this
                // command runs them.
                for (Runnable task : held) AsyncTask.SERIAL_EXECUTOR.execute(task);
                break;
            default:
                System.out.println("! unknown command " + name);
        }
        // Every command ends with a settle, so the print that follows sees the app at rest.
        settle();
    }

    /** Ends the app's activities that are not ended yet, the front one first. */
    private void endActivities() {
        // From the last entry to the first, so the front activity ends first.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            // Activities already destroyed, such as a MainActivity closed by back, are skipped.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    /** Touches a seek bar where the value lies, as the user's finger does. */
    private static void drag(SeekBar bar, int value) {
        // x = left padding + track width × (value − min)/(max − min). For example, width 1000,
        // padding 50 on each side, range 0–10 and value 5 give 50 + 900 × 5/10 = 500.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * (value - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, halfway up the bar and 100 ms apart, make a tap at that
        // value.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** Runs a command and returns what the host wrote meanwhile (such as the intents started outside the app). */
    String commandOutput(String line) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // The stream is restored in finally, so output goes back to the console even when the
        // command throws. Only what the command itself writes is captured, not the screen print.
        System.setOut(new PrintStream(shown, true));
        try {
            command(line);
        } finally {
            System.setOut(out);
        }
        return shown.toString();
    }

    /** Runs what is due on the main looper now and waits for the app's background tasks. */
    void settle() {
        // Android's AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, so its active count
        // and queue can be read.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Three quiet rounds in a row are needed, and any activity resets the count to 0. This
        // gives background threads, 20 ms apart each round, time to post their results to the main
        // looper before settle returns.
        for (int quiet = 0; quiet < 3; ) {
            ShadowLooper.idleMainLooper();
            followStartedActivities();
            loadSounds();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt, settle returns at once without waiting for quiet.
                return;
            }
        }
    }

    /** The phone's sound: each sample that MainActivity's SoundPool loads is reported loaded. */
    private void loadSounds() {
        Activity main = activities.isEmpty() ? null : activities.get(0).get();
        // The pool is read from MainActivity's field soundPool; any other activity at entry 0, or
        // an empty stack, counts as no pool.
        SoundPool pool = main instanceof MainActivity ? ReflectionHelpers.getField(main, "soundPool") : null;
        if (pool != soundPool) {
            soundPool = pool;
            samplesLoaded = 0;
            soundsHeard = 0;
        }
        if (pool == null) return;
        SparseIntArray samples = ReflectionHelpers.getField(shadowOf(pool), "idToRes");
        // idToRes lists the samples in the order they were loaded. Counting on from samplesLoaded
        // reports each new sample loaded exactly once across rounds.
        for (; samplesLoaded < samples.size(); samplesLoaded++) shadowOf(pool).notifyResourceLoaded(samples.valueAt(samplesLoaded), true);
    }

    /** Opens the app's own activities that were started; other intents are only shown. */
    private void followStartedActivities() {
        // A copy, because open below may add or replace entries.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            ShadowActivity.IntentForResult forResult;
            // This queue is drained only to remember the last start that awaits a result; plain
            // starts carry a negative request code.
            while ((forResult = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (forResult.requestCode >= 0) {
                    lastForResult = forResult;
                    lastForResultActivity = activity;
                }
                // Robolectric logs every started activity in both lists: it is opened below, once.
            }
        }
        Intent intent;
        // Application-wide queue of started activities: each is opened or printed once.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            open(intent);
        }
        // Back on the menu finishes MainActivity: the app goes to the background, as on the phone's home screen.
        ActivityController<? extends Activity> main = activities.isEmpty() ? null : activities.get(0);
        // MainActivity is destroyed but stays at entry 0, so front() reports the home screen.
        if (main != null && main.get().isFinishing() && !main.get().isDestroyed()) main.pause().stop().destroy();
        // Other finishing activities are destroyed and dropped. MainActivity is never removed
        // here.
        activities.removeIf(controller -> controller.get().isFinishing() && !(controller.get() instanceof MainActivity) && destroy(controller));
    }

    private boolean destroy(ActivityController<? extends Activity> controller) {
        controller.pause().stop().destroy();
        front().onWindowFocusChanged(true);
        // Returning true makes removeIf drop the entry it has just destroyed.
        return true;
    }

    private void open(Intent intent) {
        // An intent without a component is never opened, only printed.
        String target = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (target != null && target.startsWith("it.dt.elnetia.")) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target);
                // A destroyed MainActivity at entry 0 is replaced by a new one built with the
                // incoming intent.
                if (type == MainActivity.class && activities.get(0).get().isDestroyed()) {
                    // from the background (a notification's action): a new MainActivity with that intent
                    activities.set(0, Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true));
                } else if (type == MainActivity.class) {
                    ActivityController<? extends Activity> main = activities.get(0);
                    // A running MainActivity gets the intent through onNewIntent, and every
                    // activity above it is destroyed and removed.
                    main.newIntent(intent);
                    while (activities.size() > 1) activities.remove(activities.size() - 1).pause().stop().destroy();
                } else {
                    // The app's other activities are pushed on top and become the front.
                    activities.add(Robolectric.buildActivity(type, intent).setup());
                }
            } catch (ClassNotFoundException e) {
                System.out.println("! " + e);
            }
        } else {
            // Intents for other apps, such as a browser or a share sheet, are only printed.
            System.out.println("(started " + intent + ")");
        }
    }

    /** RESULT_OK for the last activity started for a result; the sign-in screen hands back its account. */
    private void answerForResult() {
        if (lastForResult == null) {
            System.out.println("! no activity waits for a result");
            return;
        }
        // The result data is a copy of the intent that started the activity, delivered with
        // RESULT_OK to the activity that asked.
        Intent data = new Intent(lastForResult.intent);
        shadowOf(lastForResultActivity).receiveResult(lastForResult.intent, Activity.RESULT_OK, data);
        // Cleared, so a second result command reports that nothing waits.
        lastForResult = null;
    }

    Activity front() {
        // The last entry, which may be a destroyed MainActivity when the app is in the background.
        return activities.get(activities.size() - 1).get();
    }

    Dialog frontDialog() {
        // Shown dialogs are kept in the order they were shown; the latest one still showing is in
        // front, and dismissed ones are skipped.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    /** A view of the dialog in front, which takes every touch while it shows, else of the front activity. */
    View find(String key, boolean byText) {
        Dialog dialog = frontDialog();
        View view = find((dialog != null ? dialog.getWindow() : front().getWindow()).getDecorView(), key, byText);
        if (view == null) throw new IllegalArgumentException("no visible view " + (byText ? "showing " : "") + key);
        return view;
    }

    private View find(View view, String key, boolean byText) {
        // A hidden or fully clipped view hides its whole subtree, so its children are never
        // searched.
        if (!shown(view)) return null;
        if (key.equals(byText ? label(view) : idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth first in child order: the first match wins when several views share a key.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key, byText);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks a view, the list row that holds it, or a notification's action with that title. */
    private void click(String key, boolean byText) throws Exception {
        View view;
        try {
            view = find(key, byText);
        } catch (IllegalArgumentException notOnScreen) {
            // Only text keys fall back to a notification action with that title; otherwise the
            // not-found error stands.
            if (byText && clickNotificationAction(key)) return;
            throw notOnScreen;
        }
        // Walks from the view up to the root. At each level it first checks for an AdapterView
        // parent, which gets an item click for that row, then checks whether the view itself is
        // clickable.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        // With no clickable view or list row on the way up, the view found is clicked itself.
        view.performClick();
    }

    private boolean clickNotificationAction(String title) throws Exception {
        for (StatusBarNotification posted : notificationManager().getActiveNotifications()) {
            Notification notification = posted.getNotification();
            if (notification.actions == null) continue;
            for (Notification.Action action : notification.actions) {
                if (title.equals(String.valueOf(action.title))) {
                    // Sends the action's PendingIntent; the next settle opens any activity it
                    // starts.
                    action.actionIntent.send();
                    // Auto-cancel is carried out here, because sending the PendingIntent alone
                    // leaves the notification posted.
                    if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                        notificationManager().cancel(posted.getTag(), posted.getId());
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String idName(View view) {
        try {
            // An id of 0 or below has no name, and an id with no resource name makes
            // getResourceEntryName throw; both give "".
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException noName) {
            return "";
        }
    }

    void print() {
        Activity activity = front();
        // A destroyed front activity means the app is in the background, so there are no views to
        // print.
        System.out.println(activity.isDestroyed() ? "[home screen: the app is in the background]" : "[" + activity.getClass().getSimpleName() + "]");
        if (!activity.isDestroyed()) printViews(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = frontDialog();
        if (dialog != null) {
            System.out.println("[dialog " + dialog.getClass().getSimpleName() + "]");
            printViews(dialog.getWindow().getDecorView(), "  ");
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only toasts shown since the last print.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("[toast] " + toastText(toasts.get(toastsSeen)));
        }
        StatusBarNotification[] posted = notificationManager().getActiveNotifications();
        // When the count changes, all active notifications are printed, each as title: text
        // followed by its action titles in brackets.
        if (posted.length != notificationsSeen) {
            for (StatusBarNotification notification : posted) {
                Notification n = notification.getNotification();
                StringBuilder actions = new StringBuilder();
                if (n.actions != null) for (Notification.Action a : n.actions) actions.append(" [").append(a.title).append("]");
                System.out.println("[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + actions);
            }
            notificationsSeen = posted.length;
        }
        if (soundPool != null) {
            SparseIntArray samples = ReflectionHelpers.getField(shadowOf(soundPool), "idToRes");
            List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(soundPool), "playedSounds");
            // soundsHeard is held within the list's size before counting on. Each new playback
            // maps from its sound id through idToRes to a resource, and that resource's entry name
            // is printed.
            for (soundsHeard = Math.min(soundsHeard, played.size()); soundsHeard < played.size(); soundsHeard++) {
                System.out.println("[sound] " + activity.getResources().getResourceEntryName(samples.get(played.get(soundsHeard).soundId)));
            }
        }
        // The player is read from BackgroundMusicManager's field mMediaPlayer; no player counts as
        // off, and a line is printed only when the state changes.
        MediaPlayer music = ReflectionHelpers.getField(BackgroundMusicManager.getInstance(), "mMediaPlayer");
        boolean playing = music != null && music.isPlaying();
        if (musicPlaying == null || playing != musicPlaying) System.out.println(playing ? "[music] playing" : "[music] off");
        musicPlaying = playing;
    }

    /** What a view shows as text: a TextView's text, a card's face as its rank and suit letter ("1b"). */
    private static String label(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().replace('\n', ' ').trim();
        if (view instanceof BoardGameFragment.PlayingCardView) {
            BoardGameFragment.PlayingCardView card = (BoardGameFragment.PlayingCardView) view;
            // The rank from getSymbol, then the seed shown as a character.
            return card.getSymbol() + "" + (char) card.getSeed();
        }
        return "";
    }

    /** Visible and at least partly inside the window (the opponent's hand lies outside it). */
    private static boolean shown(View view) {
        // The root view has no parent and counts as shown when visible. Any other view must have
        // some area on screen, which getGlobalVisibleRect reports.
        return view.getVisibility() == View.VISIBLE && (view.getParent() == null || view.getGlobalVisibleRect(new Rect()));
    }

    private void printViews(View view, String indent) {
        if (!shown(view)) return;
        String id = idName(view);
        String text = label(view);
        // Views with neither id nor text are not printed and add no indent, so their children
        // print at the parent's depth; "-" stands in the line for a missing id.
        if (!id.isEmpty() || !text.isEmpty()) {
            StringBuilder line = new StringBuilder(indent).append(id.isEmpty() ? "-" : id).append(' ')
                    .append(view.getClass().getSimpleName());
            if (!text.isEmpty()) line.append(" \"").append(text).append('"');
            if (view instanceof Checkable) line.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
            if (!view.isEnabled()) line.append(" disabled");
            System.out.println(line);
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printViews(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private static String toastText(Toast toast) {
        try {
            // The text is read from the shadow's private field text. If that field is not found,
            // the latest toast's text is printed instead.
            Object shadow = Shadow.extract(toast);
            Field field = shadow.getClass().getDeclaredField("text");
            field.setAccessible(true);
            return String.valueOf(field.get(shadow));
        } catch (ReflectiveOperationException e) {
            return ShadowToast.getTextOfLatestToast();
        }
    }

    /** Draws the front window, and the dialog over it, at that scale, as a frame of the screen at this time. */
    private Bitmap frame(float scale) {
        View decor = front().getWindow().getDecorView();
        // Each side is at least one pixel, since createBitmap does not accept a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (decor.getWidth() * scale)), Math.max(1, (int) (decor.getHeight() * scale)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        draw(decor, canvas);
        Dialog dialog = frontDialog();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            // The dialog's window is drawn centred over the activity's window.
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            draw(dialogView, canvas);
        }
        return bitmap;
    }

    /** Draws a window with the time of this frame, which its view animations take as the phone's frame time. */
    private static void draw(View window, Canvas canvas) {
        // mAttachInfo is null for a window that is not attached, and then the drawing time is left
        // as it is.
        Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
        // The drawing time is set to the current clock, so view animations draw the frame for this
        // moment.
        if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        window.draw(canvas);
    }

    /** Saves a frame of the screen as a PNG. */
    private void shot(String file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // Drawn at full scale; PNG is lossless, so the quality value 100 does not change the
            // file.
            frame(1f).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ")");
    }
}
