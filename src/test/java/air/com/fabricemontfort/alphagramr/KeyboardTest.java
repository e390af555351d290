/*
 * Drives the in-app keyboard on the anagram and crossword screens and checks it for each
 * dictionary language. Each test saves the keyboard choice and language with withOldKeyboard,
 * opens a screen from the drawer, clicks the search input to bring the keyboard up, and then
 * clicks key views by id through press. The input and keyboard helpers look their views up again
 * on every call, so they always refer to the screen now shown. Assertions cover the typed text,
 * the keyboard container's visibility, the number of result rows and the keyboard fragment class.
 */
package air.com.fabricemontfort.alphagramr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import air.com.fabricemontfort.alphagramr.ui.keyboards.EsperantoKeyboardFragment;
import air.com.fabricemontfort.alphagramr.ui.keyboards.GermanKeyboardFragment;
import air.com.fabricemontfort.alphagramr.ui.keyboards.OldKeyboardFragment;
import air.com.fabricemontfort.alphagramr.ui.keyboards.PortugueseKeyboardFragment;
import air.com.fabricemontfort.alphagramr.ui.keyboards.SpanishKeyboardFragment;

import org.junit.Test;

public class KeyboardTest extends AppTest {

    private TextView input() {
        return activity.findViewById(R.id.anagrams_search_input);
    }

    private View keyboard() {
        return activity.findViewById(R.id.old_keyboard_fragment_container);
    }

    /**
     * Clicks the keys in the order given and calls idle() once after the last click, not after
     * each one.
     */
    private void press(int... keys) {
        for (int key : keys) {
            keyboard().findViewById(key).performClick();
        }
        idle();
    }

    /**
     * Goes from the nav host to its primary navigation fragment, which is the screen now shown,
     * and returns the fragment held in that screen's keyboard container, or null when the
     * container holds none.
     */
    private Fragment shownKeyboard() {
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        return screen.getChildFragmentManager().findFragmentById(R.id.old_keyboard_fragment_container);
    }

    private void withOldKeyboard(String language) {
        // commit() writes at once, so both values are stored before the about screen is opened.
        prefs().edit().putBoolean("old_keyboard", true).putString("database_language", language).commit();
        openFromDrawer(R.id.nav_about);
    }

    @Test
    public void theInAppKeyboardTypesDeletesSearchesAndCloses() {
        launchWithDictionary("ENGLISH");
        withOldKeyboard("en");
        openFromDrawer(R.id.nav_anagrams);
        input().performClick();
        idle();
        assertEquals(View.VISIBLE, keyboard().getVisibility());
        assertTrue(shownKeyboard() instanceof OldKeyboardFragment);

        // The keys C, joker, joker, A must yield "C?A": the second joker adds nothing, and A is
        // still appended after it.
        press(R.id.keybtn_c, R.id.keybtn_joker, R.id.keybtn_joker, R.id.keybtn_a);
        assertEquals("a second joker is refused, the first one stays", "C?A", input().getText().toString());
        // T is typed and then removed by delete, which leaves the text as it was.
        press(R.id.keybtn_t, R.id.keybtn_delete);
        assertEquals("C?A", input().getText().toString());
        // The search key must both hide the keyboard and fill the results list; for "C?A" in the
        // English dictionary the list holds 4 rows.
        press(R.id.keybtn_search);
        assertEquals(View.GONE, keyboard().getVisibility());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.anagrams_results_recycler_view)).getAdapter().getItemCount());

        // The keyboard is reopened by clicking the input, and press idles after the close click.
        input().performClick();
        press(R.id.keybtn_close);
        assertEquals(View.GONE, keyboard().getVisibility());
    }

    @Test
    public void crosswordsUseTheKeyboardToo() {
        launchWithDictionary("ENGLISH");
        withOldKeyboard("en");
        openFromDrawer(R.id.nav_crosswords);
        input().performClick();
        idle();
        // The search key is pressed in the same call, so the text is checked after the search and
        // must still read "C?T", which gives 3 rows.
        press(R.id.keybtn_c, R.id.keybtn_joker, R.id.keybtn_t, R.id.keybtn_search);
        assertEquals("C?T", input().getText().toString());
        assertEquals(View.GONE, keyboard().getVisibility());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.anagrams_results_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void eachDictionaryLanguageHasItsKeyboardAndLetters() {
        launchWithDictionary("ENGLISH");
        // Each row holds a language code, the keyboard fragment class expected for it, the id of a
        // key for an accented letter, and the letter that key must type.
        Object[][] languages = {
                {"es", SpanishKeyboardFragment.class, R.id.keybtn_n2, "Ñ"},
                {"pt", PortugueseKeyboardFragment.class, R.id.keybtn_c2, "Ç"},
                {"de", GermanKeyboardFragment.class, R.id.keybtn_u2, "Ü"},
                {"eo", EsperantoKeyboardFragment.class, R.id.keybtn_s2, "Ŝ"},
        };
        for (Object[] language : languages) {
            withOldKeyboard((String) language[0]);
            openFromDrawer(R.id.nav_anagrams);
            input().performClick();
            idle();
            // Compares classes exactly, so a subclass of the expected fragment would fail.
            assertEquals(language[1], shownKeyboard().getClass());
            // For Spanish the keys Ñ then A must give "ÑA"; the check also needs the input to be
            // empty each time the anagram screen is opened again.
            press((Integer) language[2], R.id.keybtn_a);
            assertEquals(language[3] + "A", input().getText().toString());
        }
    }
}
