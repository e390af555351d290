/*
 * Tests the crosswords screen, which reuses the input and search button ids of the anagrams
 * screen. A pattern with ? for any letter lists the dictionary words of the same length,
 * alphabetically, and a pattern of one character is turned down.
 */
package air.com.fabricemontfort.alphagramr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class CrosswordsTest extends AppTest {

    private void search(String pattern) {
        TextView input = activity.findViewById(R.id.anagrams_search_input);
        // Sets the whole pattern at once, unlike the per-key typing of AnagramsTest.
        input.setText(pattern);
        activity.findViewById(R.id.anagrams_search_button).performClick();
        idle();
    }

    @Test
    public void aPatternListsTheWordsOfItsLengthInOrder() throws Exception {
        launchWithDictionary("ENGLISH");
        openFromDrawer(R.id.nav_crosswords);
        search("c?t");

        assertEquals("C?T", text(R.id.anagrams_search_input));
        assertEquals("3 words", ShadowToast.getTextOfLatestToast());
        // Every result has the pattern's three letters, with C and T fixed and any letter in the
        // middle.
        assertEquals(Arrays.asList("CAT", "COT", "CUT"), words(R.id.anagrams_results_recycler_view));
        assertEquals("the search closes the dictionary", 0, openDictionaryHandles());

        tapRow(R.id.anagrams_results_recycler_view, "COT");
        assertEquals(R.id.nav_worddetail, currentScreen());
        assertEquals("COT", text(R.id.text_wd_title));
    }

    @Test
    public void oneCharacterIsNotEnough() {
        launchWithDictionary("ENGLISH");
        openFromDrawer(R.id.nav_crosswords);
        // A joker alone counts as one character, below the two required.
        search("?");
        assertEquals("Type at least two letters", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) activity.findViewById(R.id.anagrams_results_recycler_view)).getAdapter());
    }
}
