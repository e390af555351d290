/*
 * Opens the detail screen of one Spanish word found through an anagram search, then checks its
 * title and spelling, the definition link, the spoken form and voice, copying and sharing. Every
 * test starts from openJamon, so each one launches with the Spanish dictionary.
 */
package air.com.fabricemontfort.alphagramr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class WordDetailTest extends AppTest {

    /** Opens word detail for JAMON (spelt JAMÓN) from a Spanish anagram search. */
    private void openJamon() {
        launchWithDictionary("ESPAÑOL");
        ((TextView) activity.findViewById(R.id.anagrams_search_input)).setText("jamon");
        activity.findViewById(R.id.anagrams_search_button).performClick();
        idle();
        tapRow(R.id.anagrams_results_recycler_view, "JAMON");
    }

    @Test
    public void showsTheWordAndItsSpellingAndOpensItsDefinition() {
        openJamon();
        assertEquals("JAMON", text(R.id.text_wd_title));
        // The title shows the unaccented form, while the spelling line keeps the accent.
        assertEquals("JAMÓN", text(R.id.text_wd_spelling));

        activity.findViewById(R.id.btn_wd_definition).performClick();
        Intent definition = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, definition.getAction());
        // The link uses the spelling in lower case with its accent, so JAMÓN becomes jamón.
        assertEquals("https://es.m.wiktionary.org/wiki/jamón", definition.getData().toString());
    }

    @Test
    public void pronunciationSpeaksTheSpellingWithTheStoredVoice() {
        openJamon();
        // The voice is stored after the screen has opened but before the click, so the screen must
        // read it at the moment it speaks.
        prefs().edit().putString("voice_gender", "male").commit();
        activity.findViewById(R.id.btn_wd_pronounciation).performClick();

        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The spelling is spoken in lower case inside single quotes.
        assertEquals("'jamón'", tts.getLastSpokenText());
        assertEquals("es", tts.getCurrentLanguage().getLanguage());
        // The exact voice name is expected for Spanish with the male setting.
        assertEquals("es-es-x-ana#male_3-local", tts.getCurrentVoice().getName());

        // Leaving by the back key and idling must shut down the same engine that spoke.
        activity.onBackPressed();
        idle();
        assertTrue("leaving the screen shuts its speech engine down", tts.isShutdown());
    }

    @Test
    public void copyPutsTheSpellingOnTheClipboard() {
        openJamon();
        activity.findViewById(R.id.btn_wd_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard receives the accented spelling, and a toast confirms the copy.
        assertEquals("JAMÓN", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("WORD COPIED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensAChooserOnlyWhenAnAppTakesText() throws Exception {
        openJamon();
        // With nothing to take the text, a toast replaces the chooser.
        activity.findViewById(R.id.btn_wd_share).performClick();
        assertEquals("No app can share this.", ShadowToast.getTextOfLatestToast());

        installTextSharer();
        activity.findViewById(R.id.btn_wd_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("I found JAMÓN"));
    }
}
