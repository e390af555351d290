/*
 * Tests the cramming screen. It checks that the window stays masked until a word shows, and it
 * compares the listed anagrams with a query on the installed dictionary file. Speech is checked
 * through the Robolectric TextToSpeech shadow, covering the count sentence, the list of names,
 * humor lines and auto play. Other tests cover the error path for an unreadable dictionary and the
 * return from word detail.
 */
package air.com.fabricemontfort.alphagramr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CrammingTest extends AppTest {

    private void openCramming() {
        openFromDrawer(R.id.nav_cramming);
        assertTrue("masked until a word is shown", masked());
        // Moving the looper clock 800 ms ahead lets the delayed display of the first word run and
        // lift the mask.
        idleFor(800);
        assertFalse(masked());
    }

    private List<String> shown() {
        return words(R.id.word_list);
    }

    /** The spellings, upper-cased, that share the alphagram of the spelling shown, in the dictionary. */
    private List<String> anagramsOf(String word) {
        List<String> words = new ArrayList<>();
        // The inner query finds the alphagram of the shown word, and the outer query returns every
        // spelling with that alphagram, the shown word included. The word is lower-cased before
        // lookup and results are upper-cased to match the screen.
        for (String spelling : dictionary("SELECT spelling FROM words WHERE alphagram = (SELECT alphagram FROM words WHERE spelling = ?) ORDER BY word",
                word.toLowerCase())) {
            words.add(spelling.toUpperCase());
        }
        return words;
    }

    private List<String> spoken() {
        // The list builds up over every utterance of the last engine created, so earlier speech
        // stays in it.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @Test
    public void showsARandomWordWithItsAnagramsAndANewOneOnDemand() {
        launchWithDictionary("ENGLISH");
        openCramming();
        String word = text(R.id.text_word);
        List<String> anagrams = anagramsOf(word);
        assertTrue(word + " has an anagram", anagrams.size() >= 2);
        // The count label includes the shown word itself.
        assertEquals(anagrams.size() + " words", text(R.id.text_wordlength));
        assertEquals(anagrams, shown());

        activity.findViewById(R.id.new_word_btn).performClick();
        assertTrue(masked());
        idleFor(400);
        assertFalse(masked());
        assertEquals(anagramsOf(text(R.id.text_word)), shown());
    }

    @Test
    public void playVoiceSaysHowManyAnagramsThenNamesThem() {
        launchWithDictionary("ESPAÑOL");
        openCramming();
        Set<Boolean> heardOneAnagram = new HashSet<>();
        // Keeps drawing words until it has heard both a word with exactly one other anagram and a
        // word with several, and gives up after 100 words.
        for (int tries = 0; heardOneAnagram.size() < 2; tries++) {
            assertTrue("words with one and with more anagrams come up", tries < 100);
            if (tries > 0) {
                // Uses tap instead of performClick, so the touch must reach the button through the
                // window.
                tap(R.id.new_word_btn);
                idleFor(400);
            }
            String word = text(R.id.text_word).toLowerCase();
            List<String> others = new ArrayList<>();
            for (String anagram : anagramsOf(word)) {
                if (!anagram.equalsIgnoreCase(word)) {
                    others.add("'" + anagram.toLowerCase() + "'");
                }
            }
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < others.size(); i++) {
                // Three names give "'a', 'b', and 'c'", two give "'a', and 'b'" and one gives just
                // "'a'".
                names.append(i > 0 ? ", " : "").append(i > 0 && i == others.size() - 1 ? "and " : "").append(others.get(i));
            }

            // Without humor or auto play each press speaks exactly two utterances, so earlier
            // presses account for tries times two entries.
            int before = tries * 2;
            tap(R.id.play_voice_btn);

            assertEquals("no humor unless it is on", before + 2, spoken().size());
            // One other anagram uses the singular Spanish sentence; more use the plural with the
            // count and a colon.
            assertEquals(others.size() == 1 ? word + " tiene un anagrama." : word + " tiene " + others.size() + " anagramas:",
                    spoken().get(before));
            assertEquals(names.toString(), spoken().get(before + 1));
            heardOneAnagram.add(others.size() == 1);
        }

        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("es", tts.getCurrentLanguage().getLanguage());
        assertEquals("a fresh install speaks with the female voice", "es-es-x-ana#female_2-local", tts.getCurrentVoice().getName());
    }

    @Test
    public void humorAddsIntrosAndOutrosAndAutoPlaySpeaksEachNewWord() {
        launchWithDictionary("ENGLISH");
        prefs().edit().putBoolean("humor", true).putBoolean("auto_play", true).commit();
        openCramming();
        assertFalse("auto play spoke the first word", spoken().isEmpty());

        // Forty presses give the humor lines many chances to come up; either of two intros and
        // either of two outros passes.
        for (int i = 0; i < 40; i++) {
            activity.findViewById(R.id.play_voice_btn).performClick();
        }
        List<String> spoken = spoken();
        assertTrue(spoken.contains("Ready for a new word?") || spoken.contains("Here comes a tricky one."));
        assertTrue(spoken.contains("Easy, wasn't it?") || spoken.contains("Keep going!"));
    }

    @Test
    public void aDictionaryThatCannotBeOpenedLeadsToTheFirstLaunchScreen() throws Exception {
        launchWithDictionary("ENGLISH");
        // Overwrites the installed file with bytes that are not a SQLite database.
        Files.write(dictionary().toPath(), "not a database".getBytes());
        openFromDrawer(R.id.nav_cramming);
        // Long enough for the delayed load to run and fail.
        idleFor(1000);
        assertEquals(activity.getString(R.string.dictionary_error_title), shadowOf(dialog()).getTitle().toString());
        // The mask is lifted when the error dialog appears, so the dialog can be used.
        assertFalse(masked());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.id.nav_firstlaunch, currentScreen());
    }

    @Test
    public void aRowOpensWordDetailAndBackRestoresTheWord() {
        launchWithDictionary("ENGLISH");
        openCramming();
        String word = text(R.id.text_word);
        List<String> list = shown();
        // Opens the last row so the check does not depend on the shown word being first.
        tapRow(R.id.word_list, list.get(list.size() - 1));
        assertEquals(R.id.nav_worddetail, currentScreen());
        assertEquals(list.get(list.size() - 1), text(R.id.text_wd_title));

        activity.onBackPressed();
        idle();
        assertFalse(masked());
        assertEquals(word, text(R.id.text_word));
        assertEquals(list, shown());
    }
}
