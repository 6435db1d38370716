package com.cyvenia.nets.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenia.mintegrate.chipandpin.driver.util.ConfigJson;
import com.cyvenia.mintegrate.ui.utils.LoginStatusUtil;
import com.cyvenia.mintegrate.ui.utils.AutoLogoutService;
import com.cyvenia.mintegrate.core.SessionManager;
import com.cyvenia.mintegrate.sdk.utils.AutoUpdateService;
import com.cyvenia.mintegrate.ui.fragments.DownloadFragment;
import com.cyvenia.mintegrate.ui.fragments.LoadingFragment;
import com.cyvenia.mintegrate.ui.utils.ProgressDialogUtil;
import com.cyvenia.stubs.backend.BackendStandIn;
import com.cyvenia.stubs.keystore.AndroidKeyStoreStandIn;
import com.cyvenia.stubs.printer.ReceiptPrinterStandIn;
import com.cyvenia.stubs.reader.Card;
import com.cyvenia.stubs.reader.ReaderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity booted under Robolectric, seen and used as a person would: the shown views of the
 * activity and of its open dialogs, and taps, typing, menu picks and back on them. It holds no
 * screen logic: every action is a click, a text change or a key the app's own views receive.
 */
public class AppScreen {

    /** Users the backend stand-in knows: company id, PIN, e-mail (and activation code of the new one). */
    public static final String USER = "cyvenia01", PIN = "246810", EMAIL = "cashier@example.com";
    public static final String NEW_USER = "cyvenia02", NEW_USER_PIN = "135790", ACTIVATION_CODE = "ACT123";

    public final BackendStandIn backend;
    public final ReaderStandIn reader = new ReaderStandIn();
    public final ReceiptPrinterStandIn printer = new ReceiptPrinterStandIn("WOOSIM", "00:11:22:33:44:66");
    /** A second paired printer the user may print on: with two, the app asks which. */
    public final ReceiptPrinterStandIn secondPrinter = new ReceiptPrinterStandIn("MPT-II", "00:11:22:33:44:77");
    private ActivityController<? extends Activity> controller;
    private Toast lastToast;

    /**
     * Starts the backend stand-in on 127.0.0.1 with the keys MainActivity sets, points the region
     * "sg_nets" at it, and pairs the reader and receipt printer stand-ins on the Bluetooth of this device.
     */
    public AppScreen() throws IOException {
        backend = BackendStandIn.start("YOUR_API_KEY", "YOUR_SECRET_KEY");
        backend.accounts().addUser(USER, PIN, EMAIL);
        backend.accounts().addNewUser(NEW_USER, NEW_USER_PIN, "new." + EMAIL, ACTIVATION_CODE);
        backend.updates().publish("Customization", "terminal-settings.json", "3",
                ConfigJson.getConfigJson().getBytes(StandardCharsets.UTF_8));
        // Set before launch() so the app talks to this backend from its first request.
        System.setProperty("mintegrate.sg_nets.baseUrl", backend.baseUrl());
        // The key store, reader and printers are installed before launch() so MainActivity finds
        // them when it starts.
        AndroidKeyStoreStandIn.install();
        reader.install();
        printer.install();
        secondPrinter.install();
        grantRequestedPermissions();
        // frames come as the clock goes on, as on a device: by default Robolectric runs each frame at
        // once and moves the clock, so an animation that restarts itself when it ends never lets go
        ShadowChoreographer.setPaused(true);
    }

    /** Grants what the manifest asks for, as the user would on the system's dialog. */
    private static void grantRequestedPermissions() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        try {
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Boots MainActivity as the launcher does. */
    public AppScreen launch() {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return this;
    }

    /** Boots an activity as another app's intent does. */
    public AppScreen launch(Intent intent) {
        controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        settle();
        return this;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // An intent without a component fails here with a NullPointerException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static AppScreen start() throws IOException {
        return new AppScreen().launch();
    }

    public MainActivity activity() {
        return (MainActivity) controller.get();
    }

    /** The booted activity, whichever it is. */
    public Activity shown() {
        return controller.get();
    }

    public void stop() {
        // The activity goes down first, while the reader and backend it may still call are up.
        controller.pause().stop().destroy();
        reader.stop();
        backend.stop();
    }

    /** Signs out, stops the screen and the stand-ins and clears the app's static state for the next test. */
    public void close() {
        // Signs out while the activity still exists, before stop() destroys it.
        LoginStatusUtil.notifyLogout(shown());
        stop();
        if (AutoLogoutService.getService() != null) {
            AutoLogoutService.getService().stop();
        }
        AutoLogoutService.mInstance = null;
        SessionManager.reset();
    }

    /**
     * Lets the app run (main looper, its clock and background work) until the screen stays the
     * same and the app is not busy, 2 min at most.
     */
    public void settle() {
        String last = null;
        int stable = 0;
        // At most 1600 rounds of 50 ms on the looper plus 25 ms of sleep, about 120 s. The loop
        // ends once the screen has stayed the same for 10 rounds in a row and nothing is busy.
        for (int i = 0; i < 1600 && (stable < 10 || busy()); i++) {
            // Robolectric only records started services, so AutoUpdateService is run here by hand.
            // Any other started service is taken off the queue and not run.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent().getClassName().equals(AutoUpdateService.class.getName())) {
                Robolectric.buildIntentService(AutoUpdateService.class, service).create().startCommand(0, 1);
            }
            // Moves the main looper's clock 50 ms and runs what falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            scroll(shown().getWindow().getDecorView());
            try {
                // Real time for the reader and backend threads, which do not follow the looper's
                // clock.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Does not consume the toast or started activities, so settling never hides them from
            // print().
            String now = describe(false);
            stable = now.equals(last) ? stable + 1 : 0;
            last = now;
        }
    }

    /** Lets the app run until the screen shows the part, a toast too, 60 s at most. */
    public void waitFor(String part) {
        String screen = print();
        // A settle can take up to 2 min, and the 60 s deadline is checked only between settles.
        for (long end = System.currentTimeMillis() + 60000; !screen.contains(part) && System.currentTimeMillis() < end; ) {
            settle();
            screen = print();
        }
        assertTrue("no " + part + " on\n" + screen, screen.contains(part));
    }

    public void assertShows(String part) {
        String screen = print();
        assertTrue("no " + part + " on\n" + screen, screen.contains(part));
    }

    /**
     * A progress dialog (unless a dialog over it waits for the user), a loading or update screen is up, or
     * the reader is at work.
     */
    private boolean busy() {
        Dialog top = ShadowDialog.getLatestDialog();
        // A non-progress dialog on top means the app waits for the user, so a progress dialog
        // under it does not count as busy.
        boolean asks = top != null && top.isShowing() && !(top instanceof ProgressDialog);
        // && binds tighter than ||: (progress shown and nobody asked), or the reader is busy, or a
        // loading screen is visible.
        return ProgressDialogUtil.isShowing() && !asks || reader.busy() || (shown() instanceof FragmentActivity
                && showsLoading(((FragmentActivity) shown()).getSupportFragmentManager()));
    }

    private static boolean showsLoading(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            // Recurses into child fragments, so a loading fragment nested in a visible one also
            // counts.
            if (fragment != null && fragment.isVisible() && (fragment instanceof LoadingFragment
                    || fragment instanceof DownloadFragment || showsLoading(fragment.getChildFragmentManager()))) {
                return true;
            }
        }
        return false;
    }

    /** Runs the scroll and slide animations as a drawn frame would: Robolectric draws no frames. */
    private static void scroll(View view) {
        // computeScroll moves Scroller-driven scrolls on by the time that has passed.
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The screen: each shown view with an id or a text, the toolbar menus, a new toast, activities started for other apps. */
    public String print() {
        return describe(true);
    }

    private String describe(boolean consume) {
        StringBuilder sb = new StringBuilder();
        if (shown().isFinishing()) {
            sb.append("the app has closed\n");
        }
        for (View root : roots()) {
            sb.append(root == shown().getWindow().getDecorView() ? "screen:\n" : "dialog:\n");
            walk(root, sb);
        }
        Toast toast = ShadowToast.getLatestToast();
        // Each toast is printed once. lastToast moves only when print() consumes it.
        if (toast != null && toast != lastToast) {
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            if (consume) {
                lastToast = toast;
            }
        }
        Intent started;
        // Started activities are drained, so each is printed once.
        while (consume && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            sb.append("started: ").append(started.getAction())
                    .append(started.getData() != null ? " " + started.getData() : "").append('\n');
        }
        return sb.toString();
    }

    /** The activity's window, then the open dialogs, topmost last. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(shown().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are still showing become roots.
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private void walk(View view, StringBuilder sb) {
        // isShown() is false under a hidden ancestor too, so the whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        String line = line(view);
        if (line != null) {
            sb.append("  ").append(line).append('\n');
        }
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    sb.append("  menu ").append(idName(item.getItemId())).append(" \"").append(item.getTitle())
                            .append(item.isEnabled() ? "\"" : "\" disabled").append('\n');
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), sb);
            }
        }
    }

    private String line(View view) {
        String id = idName(view.getId());
        CharSequence text = label(view);
        boolean hasText = text != null && text.length() > 0;
        // A view with neither id nor text gets no line, but walk() still visits its children.
        if (id.isEmpty() && !hasText) {
            return null;
        }
        StringBuilder sb = new StringBuilder(view.getClass().getSimpleName());
        if (!id.isEmpty()) {
            sb.append(" #").append(id);
        }
        if (hasText) {
            sb.append(" \"").append(text).append('"');
        } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
            sb.append(" hint \"").append(((EditText) view).getHint()).append('"');
        }
        if (view instanceof TextView && ((TextView) view).getError() != null) {
            sb.append(" error \"").append(((TextView) view).getError()).append('"');
        }
        if (view instanceof Checkable) {
            sb.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
        }
        if (!isEnabled(view)) {
            sb.append(" disabled");
        }
        return sb.toString();
    }

    /** A view's text, else its description; a toolbar's navigation button without one is "navigation". */
    private CharSequence label(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText();
        }
        CharSequence description = view.getContentDescription();
        if ((description == null || description.length() == 0) && view instanceof ImageButton
                && view.getParent() instanceof Toolbar
                && ((ImageButton) view).getDrawable() == ((Toolbar) view.getParent()).getNavigationIcon()) {
            return "navigation";
        }
        return description;
    }

    private String idName(int id) {
        // Unnamed ids give "", which no id lookup matches. android.R ids such as button1 keep
        // their entry names.
        if (id == View.NO_ID) {
            return "";
        }
        try {
            return shown().getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /** A row of a list is enabled when its adapter says so; any other view when it and its parents are. */
    private boolean isEnabled(View view) {
        AdapterView<?> list = listOf(view);
        if (list != null) {
            // A view outside the adapter gives -1 and counts as disabled.
            int position = list.getPositionForView(view);
            return position >= 0 && ((android.widget.ListAdapter) list.getAdapter()).isEnabled(position);
        }
        return view.isEnabled();
    }

    private AdapterView<?> listOf(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof AdapterView) {
                return (AdapterView<?>) parent;
            }
        }
        return null;
    }

    /** Runs one typed line: tap, type, menu, back, draw (a stroke), or card (present a card to the reader, or remove it). */
    public void act(String line) {
        // The line splits into at most three parts, so the text keeps its spaces. "type f a b"
        // gives ["type", "f", "a b"].
        String[] words = line.trim().split("\\s+", 3);
        String rest = line.trim().substring(words[0].length()).trim();
        switch (words[0]) {
            case "tap":
                tap(rest);
                break;
            case "type":
                if (words.length < 2) {
                    throw new IllegalArgumentException("type <id> <text>");
                }
                View field = find(words[1]);
                if (!(field instanceof EditText)) {
                    throw new IllegalArgumentException("no field " + words[1]);
                }
                ((EditText) field).setText(words.length > 2 ? words[2] : "");
                break;
            case "menu":
                menu(rest);
                break;
            case "back":
                back();
                break;
            case "draw":
                draw(rest);
                break;
            case "card":
                if (words.length < 2) {
                    throw new IllegalArgumentException("card <chip|swipe|contactless|remove> [pin] [choose]");
                }
                if ("remove".equalsIgnoreCase(words[1])) {
                    reader.removeCard();
                } else {
                    // For example, "chip 1234 choose" gives three words with PIN 1234, and "chip
                    // choose" gives two words with no PIN. An unknown entry fails in valueOf with
                    // IllegalArgumentException.
                    String[] given = rest.split("\\s+");
                    boolean choose = "choose".equalsIgnoreCase(given[given.length - 1]);
                    Card card = new Card(Card.Entry.valueOf(given[0].toUpperCase()),
                            given.length > (choose ? 2 : 1) ? given[1] : null);
                    if (choose) { // a second application: the cardholder picks one on screen
                        card.applications.put("A0000000032010", "VISA ELECTRON");
                    }
                    reader.present(card);
                }
                break;
            default:
                throw new IllegalArgumentException("commands: tap <id|text>, type <id> <text>, menu <id|title>, back, "
                        + "draw <id>, card <chip|swipe|contactless|remove> [pin] [choose]");
        }
        // Every action settles afterwards, so the next read sees the app's reaction.
        settle();
    }

    public void tap(String what) {
        View view = find(what);
        if (view == null) {
            throw new IllegalArgumentException("nothing shown is " + what);
        }
        if (!isEnabled(view)) {
            throw new IllegalArgumentException(what + " is not enabled");
        }
        AdapterView<?> list = listOf(view);
        if (list != null) {
            View row = view;
            // Climbs to the list's direct child, which performItemClick needs as the row.
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            // Climbs to the nearest clickable ancestor, so tapping a label clicks the button
            // around it.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
    }

    /** Draws a stroke across the shown view with that id or text, as a finger would. */
    public void draw(String what) {
        View view = find(what);
        if (view == null) {
            throw new IllegalArgumentException("nothing shown is " + what);
        }
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The events come at 0, 20, 40 and 60 ms, at (10,10), (40,25), (70,40) and (100,55).
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, actions[i], 10 + i * 30, 10 + i * 15, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    public void menu(String what) {
        for (View root : roots()) {
            for (Toolbar toolbar : toolbars(root, new ArrayList<Toolbar>())) {
                Menu menu = toolbar.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.isVisible() && (what.equals(idName(item.getItemId()))
                            || what.equalsIgnoreCase(String.valueOf(item.getTitle())))) {
                        // Runs the item's action as a tap would.
                        menu.performIdentifierAction(item.getItemId(), 0);
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no menu item " + what);
    }

    public void back() {
        List<View> roots = roots();
        // With a dialog open, back goes to the topmost one still showing.
        if (roots.size() > 1) {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (dialogs.get(i).isShowing()) {
                    dialogs.get(i).onBackPressed();
                    return;
                }
            }
        }
        shown().onBackPressed();
    }

    private List<Toolbar> toolbars(View view, List<Toolbar> found) {
        if (view instanceof Toolbar && view.isShown()) {
            found.add((Toolbar) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                toolbars(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The shown view with that id, or else that text: the topmost dialog first, clickable views first. */
    public View find(String what) {
        List<View> roots = roots();
        // Searches the topmost root first. A clickable view or list row wins, and otherwise the
        // first match in tree order.
        for (int r = roots.size() - 1; r >= 0; r--) {
            List<View> matches = new ArrayList<>();
            collect(roots.get(r), what, matches);
            for (View view : matches) {
                if (view.isClickable() || listOf(view) != null) {
                    return view;
                }
            }
            if (!matches.isEmpty()) {
                return matches.get(0);
            }
        }
        return null;
    }

    private void collect(View view, String what, List<View> matches) {
        if (!view.isShown()) {
            return;
        }
        CharSequence text = label(view);
        // An id must match exactly, while a text matches ignoring case.
        if (what.equals(idName(view.getId())) || (text != null && what.equalsIgnoreCase(text.toString()))) {
            matches.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), what, matches);
            }
        }
    }
}
