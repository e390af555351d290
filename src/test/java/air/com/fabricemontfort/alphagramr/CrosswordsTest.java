package air.com.fabricemontfort.alphagramr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CrosswordsTest extends AppTest {

    private void search(String pattern) {
        TextView input = activity.findViewById(R.id.anagrams_search_input);
        input.setText(pattern);
        activity.findViewById(R.id.anagrams_search_button).performClick();
        idle();
    }

    private String word(int position) {
        return ((TextView) row(R.id.anagrams_results_recycler_view, position).findViewById(R.id.word_label)).getText().toString();
    }

    @Test
    public void aPatternListsTheWordsOfItsLengthInOrder() {
        launchWithDictionary("ENGLISH");
        openFromDrawer(R.id.nav_crosswords);
        search("c?t");

        assertEquals("C?T", text(R.id.anagrams_search_input));
        assertEquals("3 words", ShadowToast.getTextOfLatestToast());
        RecyclerView results = activity.findViewById(R.id.anagrams_results_recycler_view);
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals("CAT", word(0));
        assertEquals("COT", word(1));
        assertEquals("CUT", word(2));

        tapRow(R.id.anagrams_results_recycler_view, "COT");
        assertEquals(R.id.nav_worddetail, currentScreen());
        assertEquals("COT", text(R.id.text_wd_title));
    }

    @Test
    public void oneCharacterIsNotEnough() {
        launchWithDictionary("ENGLISH");
        openFromDrawer(R.id.nav_crosswords);
        search("?");
        assertEquals("Type at least two letters", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) activity.findViewById(R.id.anagrams_results_recycler_view)).getAdapter());
    }
}
