/*
 * Drives the app inside Robolectric as a user and the system would. The constructor resets the
 * app's singletons and creates the manifest's content providers. start and launch keep a stack of
 * activity controllers. step parses one text command and then calls idle, which runs the main
 * looper until busy finds no app thread working for three passes in a row. view and find locate
 * widgets in the top dialog or the top activity. show writes out the visible texts, the top
 * dialog, the latest toast and the outside intents.
 */
package net.bralenex.namaeAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part of running the app under Robolectric: it installs the manifest's providers as
 * Android would, starts activities, plays a user's steps and prints what the screen shows. The
 * start command (Play) and the tests drive the app through it.
 */
public class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activity controllers in start order; the last one is on screen and is the one activity()
     * returns.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Text forms of intents aimed at other packages, printed by show as outside lines.
     */
    private final List<String> outside = new ArrayList<>();
    /** What the app asked outside the app for, e.g. a picked photo. */
    final List<Intent> asked = new ArrayList<>();

    public Host() {
        // Each run starts as a new process: the app's singletons hold nothing yet.
        try {
            // Each of these classes must declare a static field named instance, or construction
            // throws.
            for (Class<?> c : new Class<?>[] {NamaeUserData.class, SqliteData.class}) {
                java.lang.reflect.Field instance = c.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A phone is used by touch, so its views start in touch mode.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        try {
            // Builds each provider named in the manifest and creates it with its ProviderInfo, so
            // its authority resolves as it would on a device.
            PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo p : pi.providers) {
                Robolectric.buildContentProvider((Class) Class.forName(p.name)).create(p);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity activity() {
        // Throws when nothing has been started yet, because the stack is empty.
        return stack.get(stack.size() - 1).get();
    }

    /** Starts an activity of the app by its simple class name; extras are key=value (extra.K=V for the "extra" map). */
    public void start(String name, String... args) throws Exception {
        // Only classes in the app's package can be started. Every arg must contain =. For example,
        // data=x extra.page=2 sets the intent data and puts {page=2} as a HashMap under the extra
        // key.
        Intent intent = new Intent(app, Class.forName("net.bralenex.namaeAndroid." + name));
        HashMap<String, String> extra = new HashMap<>();
        for (String arg : args) {
            String key = arg.substring(0, arg.indexOf('='));
            String value = arg.substring(arg.indexOf('=') + 1);
            // The keys action and data set the intent's action and data; any other key without the
            // extra. prefix becomes a string extra.
            if (key.equals("action")) {
                intent.setAction(value);
            } else if (key.equals("data")) {
                intent.setData(Uri.parse(value));
            } else if (key.startsWith("extra.")) {
                extra.put(key.substring(6), value);
            } else {
                intent.putExtra(key, value);
            }
        }
        if (!extra.isEmpty()) {
            intent.putExtra("extra", extra);
        }
        launch(intent);
    }

    private void launch(Intent intent) throws Exception {
        // The intent must name a component. idle sends intents without one to outside instead of
        // here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            // The activity below is paused and stopped before the new one is set up, in the order
            // a device uses.
            stack.get(stack.size() - 1).pause().stop();
        }
        // setup runs create, start, postCreate, resume and visible; idle then lets posted work and
        // any activities started from it follow.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        idle();
    }

    /**
     * Runs what the main looper has, follows activities the app starts and drops finished ones. While
     * the app's threads work (at most 2 s), the looper keeps running what they post, as a phone's
     * main thread would.
     */
    public void idle() throws Exception {
        // quiet counts passes in a row in which busy found nothing. The loop ends after three such
        // passes or after 2 s, whichever comes first.
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 2000; ; Thread.sleep(1)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            // Each intent the app started is handled. One for this package is launched onto the
            // stack; any other is kept both as text and as the intent itself.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ComponentName c = next.getComponent();
                if (c != null && c.getPackageName().equals(app.getPackageName())) {
                    // launch calls idle again, so a chain of activities started one after another
                    // is followed within this pass.
                    launch(next);
                } else {
                    outside.add(describe(next));
                    asked.add(next);
                }
            }
            // Finished activities are popped from the top and the one below is started and
            // resumed. The bottom one stays even when finishing, so activity() has one to return.
            while (stack.size() > 1 && activity().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                stack.get(stack.size() - 1).start().resume();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A thread just started or a task just handed to a pool shows no app frame yet.
            quiet = busy() ? 0 : quiet + 1;
            if (quiet == 3 || System.currentTimeMillis() > end) {
                return;
            }
        }
    }

    private static String describe(Intent intent) {
        // A chooser prints its title and the EXTRA_TEXT of the intent it wraps; any other intent
        // prints its action followed by its data.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return "chooser " + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + ": " + inner.getStringExtra(Intent.EXTRA_TEXT);
        }
        return intent.getAction() + " " + intent.getData();
    }

    /** Lets background threads and the main looper finish, at most seconds long. */
    public void waitFor(double seconds) throws Exception {
        // Ends at the deadline or after 30 quiet rounds in a row. Each round sleeps 10 ms, so a
        // wait lasts at least about 0.3 s once the app is idle.
        long deadline = System.currentTimeMillis() + (long) (seconds * 1000);
        int quiet = 0;
        while (System.currentTimeMillis() < deadline && quiet < 30) {
            Thread.sleep(10);
            // Advancing the looper clock 10 ms per round lets delayed posts and timers come due
            // during the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            idle();
            quiet = busy() ? 0 : quiet + 1;
        }
    }

    /** True while a thread runs the app's code or loads an image for it. */
    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // A live thread in this thread group with at most one stack frame has just been
            // started, so it counts as busy.
            if (e.getKey() != Thread.currentThread() && e.getValue().length <= 1 && e.getKey().isAlive()
                    && e.getKey().getThreadGroup() == Thread.currentThread().getThreadGroup()) {
                return true;
            }
            for (StackTraceElement f : e.getValue()) {
                String c = f.getClassName();
                // Any other thread counts as busy when a frame of its stack belongs to the app's
                // packages, the listed library package, or an image decode in Picasso or Glide.
                if (e.getKey() != Thread.currentThread() && (c.startsWith("net.bralenex.") || c.startsWith("net.myoji_yurai.")
                        || c.startsWith("jp.sharakova.") || c.startsWith("com.squareup.picasso.BitmapHunter")
                        || c.startsWith("com.bumptech.glide.load.engine.DecodeJob"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The most recently shown dialog that is still showing wins, so a dialog opened from
        // another dialog is the one read and answered.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private int id(String name) {
        // Framework ids such as android:id/datePicker are looked up in the android package and can
        // come back as 0 without an error; an unknown app id throws.
        if (name.startsWith("android:id/")) {
            return app.getResources().getIdentifier(name.substring(11), "id", "android");
        }
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    /** The shown view with this id, in the dialog on top first. */
    public View view(String name) {
        int id = id(name);
        Dialog d = dialog();
        // Only the top window is searched, so while a dialog shows, views of the activity behind
        // it cannot be found.
        View root = (d == null ? activity().getWindow() : d.getWindow()).getDecorView();
        View v = find(root, id);
        if (v == null) {
            throw new IllegalArgumentException((d == null ? "not on screen: " : "not in the dialog on top: ") + name);
        }
        return v;
    }

    /** The first view with the id that is not hidden behind an opaque sibling of a frame. */
    private static View find(View v, int id) {
        if (v.getId() == id) {
            return v;
        }
        // An AdapterView's children are rows it made, so they are searched with findViewById and
        // the frame rule does not apply. A plain view without the id gives null.
        if (!(v instanceof ViewGroup) || v instanceof AdapterView) {
            return v instanceof AdapterView ? v.findViewById(id) : null;
        }
        ViewGroup group = (ViewGroup) v;
        for (int i = firstUncovered(group); i < group.getChildCount(); i++) {
            View found = find(group.getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** In a frame, a later child that fills it with an opaque background hides those before it. */
    private static int firstUncovered(ViewGroup group) {
        // The last covering child wins. For example, if children 1 and 3 of a frame both cover it
        // opaquely, the search starts at 3. Groups that are not FrameLayouts always start at 0.
        int first = 0;
        for (int i = 0; group instanceof android.widget.FrameLayout && i < group.getChildCount(); i++) {
            View c = group.getChildAt(i);
            if (c.isShown() && c.getWidth() == group.getWidth() && c.getHeight() == group.getHeight() && c.getBackground() != null
                    && c.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE) {
                first = i;
            }
        }
        return first;
    }

    /** Plays steps, one a line. */
    public void run(String steps) throws Exception {
        for (String line : steps.split("\n")) {
            step(line);
        }
    }

    /** Plays one step; see README. */
    public void step(String line) throws Exception {
        line = line.trim();
        // Blank lines and lines starting with # are skipped, so step scripts can carry comments.
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        // With at most three words, the rest of the line after the id stays one argument, spaces
        // included. For example, type nicknameText a b types "a b".
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "start":
                // start alone splits on every space, and the words after the activity name become
                // key=value arguments.
                String[] args = line.split("\\s+");
                String[] extras = new String[args.length - 2];
                System.arraycopy(args, 2, extras, 0, extras.length);
                start(w[1], extras);
                break;
            case "tap":
                View v = view(w[1]);
                // A tap fails on a view that is hidden or disabled, as a finger could not use it.
                if (!v.isShown() || !v.isEnabled()) {
                    throw new IllegalStateException(w[1] + " is not shown or not enabled");
                }
                // A WebView tap takes a third word, the link's address or text, which link
                // follows.
                if (v instanceof WebView) {
                    link((WebView) v, w[2]);
                } else {
                    v.performClick();
                }
                break;
            case "type":
                // A date picker takes year/month/day. An EditText takes the rest of the line, and
                // with no text it is cleared.
                if (view(w[1]) instanceof DatePicker) {
                    // The month is lowered by one because DatePicker counts months from 0, so a
                    // month of 3 is passed as 2, which means March.
                    String[] ymd = w[2].split("/");
                    ((DatePicker) view(w[1])).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                } else {
                    ((EditText) view(w[1])).setText(w.length > 2 ? w[2] : "");
                }
                break;
            case "pick":
                pick(view(w[1]), Integer.parseInt(w[2]));
                break;
            case "row":
            case "hold":
                View rows = view(w[1]);
                int n = Integer.parseInt(w[2]);
                // The index is checked against the item count for adapter views and against the
                // child count for other groups; hold means a long click.
                if (n < 0 || n >= (rows instanceof AdapterView ? ((AdapterView<?>) rows).getCount() : ((ViewGroup) rows).getChildCount())) {
                    throw new IllegalArgumentException("no row " + n + " in " + w[1]);
                }
                if (rows instanceof AdapterView) {
                    row((AdapterView<?>) rows, n, w[0].equals("hold"));
                } else if (w[0].equals("row")) {
                    ((ViewGroup) rows).getChildAt(n).performClick();
                } else {
                    ((ViewGroup) rows).getChildAt(n).performLongClick();
                }
                break;
            case "menu":
                menu(w[1]);
                break;
            case "tab":
                tab(Integer.parseInt(w[1]));
                break;
            case "dialog":
                answer(w[1]);
                break;
            case "back":
                back();
                break;
            case "wait":
                // A bare wait allows up to 10 seconds.
                waitFor(w.length > 1 ? Double.parseDouble(w[1]) : 10);
                break;
            case "show":
                System.out.print(show());
                break;
            case "shot":
                shot(w[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        // Every step ends with idle, so its effects, including started activities, are settled
        // before the next step reads the screen.
        idle();
    }

    /** Follows the link of the shown page whose address or text is target, as a finger on it would. */
    private void link(WebView web, String target) throws Exception {
        // The page is read again from its source, an app asset or the network, and its a tags are
        // matched with a regex.
        String page = shadowOf(web).getLastLoadedUrl();
        String html;
        if (page.startsWith("file:///android_asset/")) {
            try (java.io.InputStream in = app.getAssets().open(page.substring(22).replaceFirst("#.*", ""))) {
                html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } else {
            try (java.io.InputStream in = new java.net.URL(page).openStream()) {
                html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        Matcher m = Pattern.compile("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL).matcher(html);
        while (m.find()) {
            // A link matches by its exact href, or by its text with inner tags removed and
            // trimmed.
            if (m.group(1).equals(target) || m.group(2).replaceAll("<[^>]*>", "").trim().equals(target)) {
                String href = m.group(1);
                // An #anchor is joined to the page without the page's own fragment. An href with a
                // scheme is used as is. Anything else is resolved against the page address.
                String url = href.startsWith("#") ? page.replaceFirst("#.*", "") + href
                        : href.matches("[a-z]+:.*") ? href : java.net.URI.create(page).resolve(href).toString();
                // The page's WebViewClient is asked first, as for a real click; the url is loaded
                // into the view only if the client does not take it.
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
                    web.loadUrl(url);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no link " + target + " on " + page);
    }

    private static void pick(View v, int n) {
        if (v instanceof Spinner) {
            ((Spinner) v).setSelection(n);
        } else {
            // n counts only RadioButton children, so other views in the group do not shift the
            // index. An n beyond the last button clicks nothing.
            RadioGroup group = (RadioGroup) v;
            int seen = 0;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof RadioButton && seen++ == n) {
                    group.getChildAt(i).performClick();
                }
            }
        }
    }

    private void row(AdapterView<?> list, int n, boolean hold) throws Exception {
        // Selecting the row and idling scrolls it into view, so subtracting the first visible
        // position finds its row view.
        list.setSelection(n);
        idle();
        View child = list.getChildAt(n - list.getFirstVisiblePosition());
        long itemId = list.getAdapter().getItemId(n);
        if (hold) {
            // A long press calls the listener directly and throws if none is set.
            list.getOnItemLongClickListener().onItemLongClick(list, child, n, itemId);
        } else {
            list.performItemClick(child, n, itemId);
        }
    }

    private void menu(String name) {
        // Menus and tabs are refused while a dialog is up, because a user could not reach them
        // then.
        if (dialog() != null) {
            throw new IllegalStateException("a dialog is on top");
        }
        Activity a = activity();
        // The PopupMenu only supplies an empty Menu. The activity fills and prepares it through
        // the options panel callbacks, and the item is then selected as if tapped.
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem item = menu.findItem(id(name));
        if (item == null) {
            throw new IllegalArgumentException("not in the options menu: " + name);
        }
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    private void tab(int n) {
        if (dialog() != null) {
            throw new IllegalStateException("a dialog is on top");
        }
        View tab = ((TabWidget) activity().findViewById(android.R.id.tabs)).getChildTabViewAt(n);
        float x = tab.getWidth() / 2f;
        float y = tab.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the tab's center, 50 ms apart, make a tap that the TabWidget handles
        // like a finger's.
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void answer(String which) {
        Dialog d = dialog();
        if (!(d instanceof AlertDialog)) {
            throw new IllegalStateException("no dialog with buttons on screen");
        }
        // positive, negative and neutral name buttons. Any other word is read as a list item
        // index, so dialog 2 clicks the third item.
        int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                : which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE
                : which.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : 0;
        // A button must exist and be shown; an item index needs a dialog that has a list.
        if (button == 0 && ((AlertDialog) d).getListView() == null) {
            throw new IllegalStateException("the dialog has no items");
        } else if (button == 0) {
            ShadowAlertDialog s = (ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(d);
            s.clickOnItem(Integer.parseInt(which));
        } else if (((AlertDialog) d).getButton(button) != null && ((AlertDialog) d).getButton(button).isShown()) {
            ((AlertDialog) d).getButton(button).performClick();
        } else {
            throw new IllegalStateException("the dialog has no " + which + " button");
        }
    }

    private void back() {
        Dialog d = dialog();
        // Back goes to the top dialog when one shows, else to the activity window, as a down and
        // up pair of key events.
        Window window = d != null ? d.getWindow() : activity().getWindow();
        window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void shot(String file) throws Exception {
        View decor = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View top = d.getWindow().getDecorView();
            // With a dialog up, the activity is dimmed with translucent black and the dialog is
            // drawn centered over it.
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The shot is saved as PNG at the given path, relative to the working directory when
            // the path is not absolute.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** What the screen shows, as the show step prints it. */
    public String show() {
        StringBuilder sb = new StringBuilder();
        Activity a = activity();
        // The header names the activity class and its action bar title, which is empty when there
        // is no action bar.
        sb.append("== ").append(a.getClass().getSimpleName()).append(" title: ")
                .append(a.getActionBar() == null ? "" : a.getActionBar().getTitle()).append('\n');
        texts(a.getWindow().getDecorView(), sb);
        Dialog d = dialog();
        if (d != null) {
            sb.append("-- dialog\n");
            if (d instanceof AlertDialog) {
                ShadowAlertDialog s = (ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(d);
                line(sb, "title", s.getTitle());
                line(sb, "message", s.getMessage());
                // A dialog prints its title, message, numbered items and shown buttons with their
                // labels, then any custom view it holds.
                ListAdapter items = ((AlertDialog) d).getListView() == null ? null : ((AlertDialog) d).getListView().getAdapter();
                for (int i = 0; items != null && i < items.getCount(); i++) {
                    sb.append("item ").append(i).append(": ").append(items.getItem(i)).append('\n');
                }
                for (int b : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    View button = ((AlertDialog) d).getButton(b);
                    if (button != null && button.isShown()) {
                        line(sb, b == AlertDialog.BUTTON_POSITIVE ? "positive" : b == AlertDialog.BUTTON_NEGATIVE ? "negative" : "neutral",
                                ((TextView) button).getText());
                    }
                }
                if (s.getView() != null) {
                    texts(s.getView(), sb);
                }
            } else {
                texts(d.getWindow().getDecorView(), sb);
            }
        }
        // Only the latest toast is printed, and it stays on every later show until another toast
        // replaces it.
        line(sb, "toast", ShadowToast.getTextOfLatestToast());
        // Every outside intent since this Host was made is listed, not only the ones from the last
        // step.
        for (String o : outside) {
            sb.append("outside: ").append(o).append('\n');
        }
        return sb.toString();
    }

    private static void line(StringBuilder sb, String label, CharSequence text) {
        if (text != null && text.length() > 0) {
            sb.append(label).append(": ").append(text).append('\n');
        }
    }

    private String name(View v) {
        try {
            // Ids with a nonzero top byte are resource ids and print by entry name, such as
            // dateText. Generated ids print as numbers, and views without an id print as -.
            return v.getId() == View.NO_ID ? "-" : v.getId() >>> 24 != 0 ? app.getResources().getResourceEntryName(v.getId()) : String.valueOf(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }

    private void texts(View v, StringBuilder sb) {
        // Hidden views and the framework's action bar container are skipped along with their
        // children; the title is already on the header line.
        if (!v.isShown() || v.getId() == app.getResources().getIdentifier("action_bar_container", "id", "android")) {
            return;
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            // Only AbsListViews are read row by row; other adapter views, such as a Spinner, print
            // just their selected item.
            ListAdapter adapter = list instanceof android.widget.AbsListView ? (ListAdapter) list.getAdapter() : null;
            if (adapter == null) {
                sb.append(name(v)).append(": ").append(list.getSelectedItem()).append('\n');
                return;
            }
            // Rows on screen are read as they are; the others are made as scrolling to them would.
            for (int i = 0; i < adapter.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                int shown = i - list.getFirstVisiblePosition();
                rowTexts(shown >= 0 && shown < list.getChildCount() ? list.getChildAt(shown) : adapter.getView(i, null, list), row);
                // Each row prints as [id] index: followed by its texts.
                sb.append('[').append(name(v)).append("] ").append(i).append(": ").append(row).append('\n');
            }
            return;
        }
        if (v instanceof WebView) {
            line(sb, name(v), shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            // A password field prints one * per character, so its length shows without its text.
            boolean password = ((TextView) v).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod;
            line(sb, name(v), password ? text.toString().replaceAll(".", "*") : text);
        } else if (v instanceof ImageView && v.getId() > 0) {
            line(sb, name(v), picture((ImageView) v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Children hidden behind an opaque frame sibling are left out, matching what find can
            // reach.
            for (int i = firstUncovered(group); i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }

    /** What an image shows: its description, else the drawable resource it was made from. */
    private String picture(ImageView v) {
        if (v.getContentDescription() != null) {
            return v.getContentDescription().toString();
        }
        if (v.getDrawable() == null) {
            return null;
        }
        // A drawable made from a resource prints its entry name in parentheses, such as
        // (new_sign); any other drawable prints as (image).
        int res = shadowOf(v.getDrawable()).getCreatedFromResId();
        return res > 0 ? "(" + app.getResources().getResourceEntryName(res) + ")" : "(image)";
    }

    private void rowTexts(View v, StringBuilder row) {
        // Rows check only their own visibility, because a row made by the adapter is not attached
        // and isShown would return false for it.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v instanceof ImageView ? picture((ImageView) v) : null;
        if (text != null && text.length() > 0) {
            // Texts in one row are joined with / and newlines become spaces, which keeps each row
            // on a single line.
            row.append(row.length() > 0 ? " / " : "").append(text.toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                rowTexts(((ViewGroup) v).getChildAt(i), row);
            }
        }
    }
}
