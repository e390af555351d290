/*
 * Drives the anagrams screen through the helpers of AppTest. Each test installs the English
 * dictionary with launchWithDictionary, types keys one at a time so the input filters act as they
 * do for a keyboard, and starts a search with the button, the Enter key or the IME search action.
 * It then checks the toast, the input text and the rows of the results list. Preference changes
 * are written with commit and only take effect after reopen rebuilds the screen.
 */
package air.com.fabricemontfort.alphagramr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AnagramsTest extends AppTest {

    /**
     * Looked up on every call, so after reopen it returns the field of the screen now showing and
     * not one kept from before.
     */
    private EditText input() {
        return activity.findViewById(R.id.anagrams_search_input);
    }

    private List<String> results() {
        return words(R.id.anagrams_results_recycler_view);
    }

    /** Types as a keyboard does, one character at a time. */
    private void type(String keys) {
        // Clearing first means the filters see only the new keys. Appending single characters
        // gives the filters one-character inserts, which is different from setting the whole text
        // at once, as tested below.
        input().setText("");
        for (char key : keys.toCharArray()) {
            input().append(String.valueOf(key));
        }
    }

    private void search(String keys) {
        type(keys);
        activity.findViewById(R.id.anagrams_search_button).performClick();
        // Runs the queued main-looper tasks so that the toast and the results adapter are in place
        // before the assertions.
        idle();
    }

    /** Reopens the search screen, as after a change of settings. */
    private void reopen() {
        // Passing through another top-level screen builds the anagrams screen again, which then
        // reads the preferences written since.
        openFromDrawer(R.id.nav_about);
        openFromDrawer(R.id.nav_anagrams);
    }

    @Test
    public void buttonEnterAndImeSearchListTheWordsOfTwoOrMoreTypedLetters() throws Exception {
        launchWithDictionary("ENGLISH");
        search("stop");
        assertEquals("STOP", input().getText().toString());
        assertEquals("7 words", ShadowToast.getTextOfLatestToast());
        // Longer words come first and words of one length are in alphabetical order: the six
        // four-letter words, then TO, seven rows in all, matching the toast.
        assertEquals(Arrays.asList("OPTS", "POST", "POTS", "SPOT", "STOP", "TOPS", "TO"), results());
        View first = row(R.id.anagrams_results_recycler_view, 0);
        assertEquals("4 letters", ((TextView) first.findViewById(R.id.letters_label)).getText().toString());
        assertEquals("6 points", ((TextView) first.findViewById(R.id.points_label)).getText().toString());

        type("quizt");
        input().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals(Arrays.asList("QUIZ", "IT"), results());

        type("dogs");
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(Arrays.asList("DOG", "GOD", "GO"), results());

        // The empty result and the single result each get their own toast wording instead of a
        // count.
        search("qq");
        assertEquals("No result", ShadowToast.getTextOfLatestToast());
        search("xa");
        assertEquals("One word", ShadowToast.getTextOfLatestToast());
        // A handle left open by the last search would show up here as one or more.
        assertEquals("each search closes the dictionary", 0, openDictionaryHandles());
    }

    @Test
    public void sortByPointsPutsTheHighestPointsFirst() {
        launchWithDictionary("ENGLISH");
        search("axet");
        // By default AX follows the three-letter words, being shorter; with order_by_points it
        // moves to the top because it scores more than any of them.
        assertEquals(Arrays.asList("ATE", "EAT", "ETA", "TEA", "AT", "AX"), results());

        // commit writes synchronously, so the value is stored before reopen rebuilds the screen.
        prefs().edit().putBoolean("order_by_points", true).commit();
        reopen();
        search("axet");
        assertEquals(Arrays.asList("AX", "ATE", "EAT", "ETA", "TEA", "AT"), results());
    }

    @Test
    public void aJokerFindsWordsWithOneMoreLetterAndMarksIt() {
        launchWithDictionary("ENGLISH");
        search("ca?");
        // The joker completes ACT and CAT with T, and it also gives AT and AX, which need only one
        // real letter plus the joker.
        assertEquals(Arrays.asList("ACT", "CAT", "AT", "AX"), results());

        // Row 1 is CAT. Its only colored span must cover T, the letter that the joker stood for.
        View cat = row(R.id.anagrams_results_recycler_view, 1);
        Spanned word = (Spanned) ((TextView) cat.findViewById(R.id.word_label)).getText();
        ForegroundColorSpan[] spans = word.getSpans(0, word.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("T", word.subSequence(word.getSpanStart(spans[0]), word.getSpanEnd(spans[0])).toString());
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), spans[0].getForegroundColor());
        // A word found with a joker gets a points label with an extra leading character before the
        // count.
        assertEquals("\u22435 points", ((TextView) cat.findViewById(R.id.points_label)).getText().toString());
    }

    @Test
    public void inputRulesFollowTheUserTierAndTheDictionaryLanguage() {
        launchWithDictionary("ENGLISH");
        TextInputLayout layout = activity.findViewById(R.id.anagrams_search_input_layout);
        type("a??");
        // A free user gets one joker, so the second ? is dropped as it is typed.
        assertEquals("a free user has one joker", "A?", input().getText().toString());
        // Replacing the text in one edit, as some keyboards do, must not strip the joker that is
        // already there.
        input().getText().replace(0, 2, "A?B");
        assertEquals("a keyboard that sets the whole text keeps the joker", "A?B", input().getText().toString());
        // Ten letters are cut to seven, the free limit, and the counter shows the same maximum.
        type("abcdefghij");
        assertEquals("ABCDEFG", input().getText().toString());
        assertEquals(7, layout.getCounterMaxLength());
        // Digits, the hyphen, the space and Ñ are dropped for an English dictionary, which leaves
        // ABC.
        type("a1b-c ñ");
        assertEquals("ABC", input().getText().toString());

        // extra_joker allows two jokers and eight characters, and Spanish allows Ñ. "???ñabcdefg"
        // therefore loses its third ? and is cut after E, eight characters counting the jokers.
        prefs().edit().putBoolean("extra_joker", true).putString("database_language", "es").commit();
        reopen();
        type("???ñabcdefg");
        assertEquals("??ÑABCDE", input().getText().toString());
        assertEquals(8, ((TextInputLayout) activity.findViewById(R.id.anagrams_search_input_layout)).getCounterMaxLength());
    }

    @Test
    public void aPremiumSearchAtTheLetterLimitWithTwoJokersRuns() throws Exception {
        launchWithDictionary("ENGLISH");
        // Calls the billing listener directly. The purchase JSON must read as PURCHASED so that
        // premium_user is set before the screen is rebuilt.
        activity.purchasesUpdatedListener.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"full_app\",\"purchaseState\":0}", "")));
        reopen();
        // Nine characters, two of them jokers, reach the premium limit of nine.
        search("??bcdfghj");
        assertEquals("??BCDFGHJ", input().getText().toString());
        // A dictionary error would open a new dialog, so the latest dialog must not be showing.
        assertFalse("no dictionary error", ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue("one and two jokers", results().containsAll(Arrays.asList("DOG", "AT")));
    }

    @Test
    public void oneLetterIsNotEnough() {
        launchWithDictionary("ENGLISH");
        search("a");
        assertEquals("Type at least two letters", ShadowToast.getTextOfLatestToast());
        // A null adapter shows that no result list was ever attached.
        assertNull(((RecyclerView) activity.findViewById(R.id.anagrams_results_recycler_view)).getAdapter());
    }

    @Test
    public void aRowOpensWordDetailAndBackShowsTheSameResults() {
        launchWithDictionary("ENGLISH");
        search("listen");
        List<String> before = results();
        // tapRow fails the test if no row reads SILENT.
        tapRow(R.id.anagrams_results_recycler_view, "SILENT");
        assertEquals(R.id.nav_worddetail, currentScreen());
        assertEquals("SILENT", text(R.id.text_wd_title));

        activity.onBackPressed();
        idle();
        assertEquals(R.id.nav_anagrams, currentScreen());
        assertEquals(before, results());
    }
}
