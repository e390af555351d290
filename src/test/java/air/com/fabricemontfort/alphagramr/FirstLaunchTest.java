/*
 * Tests the first-launch flow. A user confirms the opening dialog, picks a language, sees download
 * progress and then success, and the dictionary language and version are saved both in UserConfig
 * and under the user's node in the realtime database. A second press of the button opens the
 * anagrams screen with a usable dictionary. A failing download shows an error dialog that offers
 * retry and quit, and quitting clears the choice.
 */
package air.com.fabricemontfort.alphagramr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class FirstLaunchTest extends AppTest {

    @Test
    public void downloadsTheChosenDictionaryThenOpensAnagrams() {
        launch();
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        TextView english = tapRow(R.id.recycler_languages, "ENGLISH").findViewById(R.id.text_language);
        assertEquals("English selected", text(R.id.download_status));
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), english.getCurrentTextColor());

        activity.findViewById(R.id.btn_download).performClick();
        // runOneTask runs only the first queued task, so the progress text can be read before idle
        // finishes the download.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(text(R.id.download_status), text(R.id.download_status).matches("Downloading English: \\d+%"));
        idle();

        assertEquals("English is ready", text(R.id.download_status));
        assertEquals("en", prefs().getString("database_language", null));
        assertEquals(1, prefs().getInt("database_version", 0));
        assertEquals("en", prefs().getString("interface_language", null));
        // The realtime database gives whole numbers back as Long, hence 1L for the version.
        Map<String, Object> config = (Map<String, Object>) read(user());
        assertEquals("en", config.get("database_language"));
        assertEquals(1L, config.get("database_version"));
        assertEquals(activity.getString(R.string.download_button_label_success), text(R.id.btn_download));

        activity.findViewById(R.id.btn_download).performClick();
        idle();
        assertEquals(R.id.nav_anagrams, currentScreen());
        ((TextView) activity.findViewById(R.id.anagrams_search_input)).setText("TAC");
        activity.findViewById(R.id.anagrams_search_button).performClick();
        idle();
        // TAC gives ACT and CAT, plus AT from two of its letters.
        assertEquals("ACT, CAT and AT", 3, ((RecyclerView) activity.findViewById(R.id.anagrams_results_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void failedDownloadOffersRetryAndQuit() {
        Map<String, Object> missing = new HashMap<>();
        missing.put("code", "fr");
        missing.put("label", "Français");
        missing.put("version", 7);
        // Written before launch so that the catalogue lists the entry; its download then fails.
        database("config/dictionaries/fr").setValue(missing);
        launch();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        tapRow(R.id.recycler_languages, "FRANÇAIS");

        activity.findViewById(R.id.btn_download).performClick();
        idle();
        assertEquals(activity.getString(R.string.db_error_title), shadowOf(dialog()).getTitle().toString());
        // A failed download must also remove any partly written file.
        assertFalse("no partial dictionary is left", dictionary().exists());

        // The positive button retries, and the retry fails in the same way.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.db_error_title), shadowOf(dialog()).getTitle().toString());

        // The negative button clears the selection, so the next download press does nothing.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Choose a dictionary", text(R.id.download_status));
        activity.findViewById(R.id.btn_download).performClick();
        idle();
        assertFalse("nothing is selected, so nothing downloads", ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("Choose a dictionary", text(R.id.download_status));
    }
}
