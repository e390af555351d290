/*
 * Base class for the Robolectric UI tests. Before each test it clears process-wide static state.
 * It launches MainActivity and runs or advances the main looper, and it provides helpers to click
 * dialogs, open drawer screens, lay out and read list rows, and tap views through the window.
 * Other helpers read the installed dictionary file with SQLite, count open file handles on it,
 * register apps that handle an intent, and read the UserConfig preferences and nodes of the
 * realtime database. Most helpers read the activity field, so launch or launchWithDictionary must
 * run first.
 */
package air.com.fabricemontfort.alphagramr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a user does: launches MainActivity, taps through dialogs, rows and the drawer,
 * and reads what the stand-ins hold.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Null until launch runs; set again each time launch is called.
     */
    protected MainActivity activity;

    /** The stand-ins keep process-wide state, as their services do: start each test afresh. */
    @Before
    public void freshServices() throws Exception {
        // Sets the private static field named instance of each class to null by reflection; the
        // call throws if a class has no such field.
        for (Class<?> service : new Class<?>[] {FirebaseDatabase.class, FirebaseAuth.class}) {
            java.lang.reflect.Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // A static field of MainActivity outlives any one activity, so product details from a
        // previous test would otherwise remain.
        MainActivity.full_app_sku = null;
    }

    protected static void idle() {
        // idle runs only the tasks that are already due, while idleFor also moves the looper clock
        // ahead so that delayed tasks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected MainActivity launch() {
        // setup takes the activity through create, start, resume and becoming visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Launches the app and installs a dictionary through the first-launch screen. */
    protected MainActivity launchWithDictionary(String label) {
        launch();
        // The positive button of the dialog shown at launch leads to the language list.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        tapRow(R.id.recycler_languages, label);
        // The first click downloads the chosen dictionary. The second click, made once the button
        // shows success, goes on to the anagrams screen.
        activity.findViewById(R.id.btn_download).performClick();
        idle();
        activity.findViewById(R.id.btn_download).performClick();
        idle();
        return activity;
    }

    protected static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Fails when no dialog has been shown yet or when the latest one is already dismissed.
        assertTrue("a dialog shows", dialog != null && dialog.isShowing());
        return dialog;
    }

    protected static void clickDialog(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Opens a screen from the drawer menu. */
    protected void openFromDrawer(int menuId) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Flag 0 triggers the item as a selection in the menu would, so navigation follows the
        // drawer's own listener.
        drawer.getMenu().performIdentifierAction(menuId, 0);
        idle();
    }

    protected int currentScreen() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    protected View row(int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        // A RecyclerView only creates views for positions that fit in its height. Measuring 1080
        // pixels wide and up to 100000 tall lays out every row, so findViewByPosition returns a
        // view for any position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps the view as a finger does: the touch goes through the laid-out window to whatever lies on top. */
    protected void tap(int viewId) {
        // The whole window is laid out at display size so that every view has real bounds and a
        // position before the touch is placed.
        View window = activity.getWindow().getDecorView();
        int width = window.getResources().getDisplayMetrics().widthPixels;
        int height = window.getResources().getDisplayMetrics().heightPixels;
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
        View view = activity.findViewById(viewId);
        // Asks the scrolling containers around the view to bring it fully into the window at once,
        // so that the touch point lies on screen.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view, in window coordinates.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Unlike performClick, the events start at the activity, so a view lying over the target
        // or a window that takes no touches changes the outcome. Down then up at the same point,
        // 50 ms apart, makes a click.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The words that a list of results shows, in order. */
    protected List<String> words(int recyclerId) {
        List<String> words = new ArrayList<>();
        // The adapter is asked again on each pass, and each row is laid out by row before its word
        // label is read.
        for (int i = 0; i < ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount(); i++) {
            words.add(((TextView) row(recyclerId, i).findViewById(R.id.word_label)).getText().toString());
        }
        return words;
    }

    /** Taps the row of a list of languages or words whose text is the given label. */
    protected View tapRow(int recyclerId, String label) {
        RecyclerView list = activity.findViewById(recyclerId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(recyclerId, i);
            // Language lists keep their label in text_language and result lists keep theirs in
            // word_label; the first row that matches exactly is clicked.
            TextView text = row.findViewById(recyclerId == R.id.recycler_languages || recyclerId == R.id.list_languages
                    ? R.id.text_language : R.id.word_label);
            if (text.getText().toString().equals(label)) {
                row.performClick();
                idle();
                return row;
            }
        }
        // Failing here names the missing label.
        throw new AssertionError("no row " + label);
    }

    /** Where the app keeps its installed dictionary. */
    protected File dictionary() {
        // getDir returns the app's private database directory, which is created if absent.
        return new File(activity.getDir("database", Context.MODE_PRIVATE), "dictionary.db");
    }

    /** The first column of a query on the installed dictionary. */
    protected List<String> dictionary(String sql, String... args) {
        List<String> column = new ArrayList<>();
        // Opened read-only and closed in finally, so the test itself holds no handle that
        // openDictionaryHandles would count.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                dictionary().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                column.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return column;
    }

    /** How many files the app holds open on its installed dictionary. */
    protected int openDictionaryHandles() throws IOException {
        String dictionary = dictionary().getCanonicalPath();
        int handles = 0;
        // Each entry under /proc/self/fd is a link to a file the process has open; its canonical
        // path resolves the link. This relies on a Linux proc filesystem.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(dictionary)) {
                handles++;
            }
        }
        return handles;
    }

    /** Installs an app on the device that views links of the scheme (https, market). */
    protected void installViewer(String scheme) throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // The package and class names are both the scheme plus ".viewer", for example
        // "https.viewer".
        installApp(scheme + ".viewer", filter);
    }

    /** Installs an app on the device that takes shared text. */
    protected void installTextSharer() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        installApp("messenger", filter);
    }

    private void installApp(String name, IntentFilter filter) {
        ComponentName app = new ComponentName(name, name);
        // The activity is registered first and then given the filter, so that intents matching the
        // filter resolve to it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    protected String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    protected SharedPreferences prefs() {
        // The same preferences file that MainActivity writes premium_user to.
        return activity.getApplicationContext().getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
    }

    protected boolean masked() {
        // True while the activity window carries FLAG_NOT_TOUCHABLE, which is how tests see that a
        // screen is masked.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }

    protected static DatabaseReference database(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    protected static DatabaseReference user() {
        // The node dev_users/<uid>, which needs a signed-in current user.
        return database("dev_users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** Reads a node of the database stand-in as the app does. */
    protected static Object read(DatabaseReference reference) {
        // A one-element array lets the anonymous listener hand back a value. It stays null if
        // onCancelled runs or no value is delivered during idle.
        final Object[] value = new Object[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The listener is delivered on the main looper, so it runs here before the value is
        // returned.
        idle();
        return value[0];
    }
}
