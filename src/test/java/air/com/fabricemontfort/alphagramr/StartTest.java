/*
 * Starts the app through launch() and checks that the anagram screen's dictionary error dialog,
 * once accepted, leads to the first-launch screen listing English and then Español.
 */
package air.com.fabricemontfort.alphagramr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;

/** Starts the app as a user does on a new device; also the README's start command. */
public class StartTest extends AppTest {

    @Test
    public void firstStartLeadsToTheDictionaryCatalogue() {
        launch();
        assertEquals(R.id.nav_anagrams, currentScreen());
        assertEquals(activity.getString(R.string.dictionary_error_title), shadowOf(dialog()).getTitle().toString());

        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals(R.id.nav_firstlaunch, currentScreen());
        assertEquals("ENGLISH", ((TextView) row(R.id.recycler_languages, 0).findViewById(R.id.text_language)).getText().toString());
        assertEquals("ESPAÑOL", ((TextView) row(R.id.recycler_languages, 1).findViewById(R.id.text_language)).getText().toString());
        // Prints a line to the test output once every check above has passed.
        System.out.println("App started: the first-launch screen lists English and Español");
    }
}
