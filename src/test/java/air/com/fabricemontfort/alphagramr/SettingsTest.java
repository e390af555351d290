/*
 * Checks the settings screen against two stores, the user node reached through user() and the
 * shared preferences. Stored values must appear in the widgets, and changes must reach the stores.
 * The update, rating, Facebook and purchase buttons, the language list and the voice test must
 * each have their effects. Every test launches with the English dictionary and goes through
 * openSettings, which requires the screen to start masked and to be unmasked after 1000 ms of idle
 * time. Numbers read back from the user node are compared as Long, while the prefs give int.
 */
package air.com.fabricemontfort.alphagramr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsTest extends AppTest {

    /**
     * A screen that drops the mask at once fails the first check, and one still masked after 1000
     * ms of idle time fails the second.
     */
    private void openSettings() {
        openFromDrawer(R.id.nav_settings);
        assertTrue("masked until both configs have loaded", masked());
        idleFor(1000);
        assertFalse(masked());
    }

    @Test
    public void showsTheStoredUserConfig() {
        launchWithDictionary("ENGLISH");
        // These values are written to the user node before the screen opens, so the screen must
        // show them; auto_play is left unset and must come out unchecked.
        user().child("voice_range").setValue(8);
        user().child("voice_speed").setValue(2);
        user().child("voice_gender").setValue("male");
        user().child("old_keyboard").setValue(true);
        user().child("humor").setValue(true);

        openSettings();

        assertTrue(((CheckBox) activity.findViewById(R.id.old_keyboard)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.sense_of_humor)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.auto_play)).isChecked());
        assertEquals(R.id.voice_gender_male, ((RadioGroup) activity.findViewById(R.id.voice_gender)).getCheckedRadioButtonId());
        assertEquals(8, ((SeekBar) activity.findViewById(R.id.range_seek_interaction)).getProgress());
        CrystalRangeSeekbar range = activity.findViewById(R.id.range_seek_display);
        // In these cases the display bars pair the stored value with 5: voice_range 8 gives the
        // span 5 to 8, and voice_speed 2 gives 2 to 5.
        assertEquals(5f, range.getSelectedMinValue().floatValue(), 0f);
        assertEquals(8f, range.getSelectedMaxValue().floatValue(), 0f);
        CrystalRangeSeekbar speed = activity.findViewById(R.id.speed_seek_display);
        assertEquals(2f, speed.getSelectedMinValue().floatValue(), 0f);
        assertEquals(5f, speed.getSelectedMaxValue().floatValue(), 0f);
    }

    @Test
    public void eachChoiceIsSavedInTheDatabaseAndThePrefs() {
        launchWithDictionary("ENGLISH");
        openSettings();
        // The two arrays pair up by index, so a checkbox id and its stored key must sit at the
        // same position; for instance, sort_by_points_check is stored as order_by_points.
        int[] boxes = {R.id.old_keyboard, R.id.sort_by_points_check, R.id.auto_play, R.id.sense_of_humor, R.id.ads_npa, R.id.ads_childs};
        String[] keys = {"old_keyboard", "order_by_points", "auto_play", "humor", "np_ads", "children_protection"};
        for (int i = 0; i < boxes.length; i++) {
            // One tap must give true, so every box has to start unchecked on a fresh launch.
            tap(boxes[i]);
            assertEquals(keys[i], true, read(user().child(keys[i])));
            assertTrue(keys[i], prefs().getBoolean(keys[i], false));
        }

        // Clicking the neutral radio button itself must store "neutral" in both places.
        activity.findViewById(R.id.voice_gender_neutral).performClick();
        assertEquals("neutral", read(user().child("voice_gender")));
        assertEquals("neutral", prefs().getString("voice_gender", null));

        SeekBar range = activity.findViewById(R.id.range_seek_interaction);
        range.setProgress(9);
        // setProgress does not call onStopTrackingTouch, so the test calls it through the
        // Robolectric shadow, as the end of a drag would.
        shadowOf(range).getOnSeekBarChangeListener().onStopTrackingTouch(range);
        assertEquals(9L, read(user().child("voice_range")));
        assertEquals(9, prefs().getInt("voice_range", 0));
        // Saving the range also moves the display bar's upper end to 9.
        assertEquals(9f, ((CrystalRangeSeekbar) activity.findViewById(R.id.range_seek_display)).getSelectedMaxValue().floatValue(), 0f);
        SeekBar speed = activity.findViewById(R.id.speed_seek_interaction);
        speed.setProgress(3);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals(3L, read(user().child("voice_speed")));
        assertEquals(3, prefs().getInt("voice_speed", 0));
    }

    @Test
    public void testVoiceSpeaksTheAssertionForADictionaryWord() {
        launchWithDictionary("ENGLISH");
        openSettings();
        activity.findViewById(R.id.button_test_voice).performClick();

        // Takes the engine from the last TextToSpeech instance created, and that engine must be
        // set to English.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("en", tts.getCurrentLanguage().getLanguage());
        // Matches the whole spoken text: the word, then "no anagram.", "one anagram." or a count
        // followed by "anagrams:".
        Matcher spoken = Pattern.compile("(\\w+) has (no anagram\\.|one anagram\\.|(\\d+) anagrams:)").matcher(tts.getLastSpokenText());
        assertTrue(tts.getLastSpokenText(), spoken.matches());
        // Counts the dictionary rows that share the spoken word's alphagram and subtracts one for
        // the word itself; the word is upper-cased before the lookup.
        int others = Integer.parseInt(dictionary("SELECT COUNT(*) - 1 FROM words WHERE alphagram = (SELECT alphagram FROM words WHERE word = ?)",
                spoken.group(1).toUpperCase()).get(0));
        // The expected phrase follows from that count: 0 gives "no anagram.", 1 gives "one
        // anagram.", and 3, for example, gives "3 anagrams:".
        assertEquals(others == 0 ? "no anagram." : others == 1 ? "one anagram." : others + " anagrams:", spoken.group(2));
    }

    @Test
    public void updateDictionaryOffersANewerVersionOnly() {
        launchWithDictionary("ENGLISH");
        openSettings();
        activity.findViewById(R.id.button_updates).performClick();
        // With the installed version current, the update button must report no change; the dialog
        // is then dismissed with its positive button.
        assertEquals(activity.getString(R.string.db_no_change_title), shadowOf(dialog()).getTitle().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // An older install: version 0 while the catalogue has version 1.
        user().child("database_version").setValue(0);
        prefs().edit().putInt("database_version", 0).commit();
        // Going to another screen and back runs the mask checks of openSettings again, now with
        // version 0 stored in both places.
        openFromDrawer(R.id.nav_anagrams);
        openSettings();
        activity.findViewById(R.id.button_updates).performClick();
        // Now an update is offered; accepting it and idling for 1000 ms must store version 1 in
        // both places and leave the screen unmasked.
        assertEquals(activity.getString(R.string.db_update_title), shadowOf(dialog()).getTitle().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idleFor(1000);

        assertEquals(1, prefs().getInt("database_version", 0));
        assertEquals(1L, read(user().child("database_version")));
        assertFalse(masked());
    }

    @Test
    public void anotherLanguageIsDownloadedTheCurrentOneReselected() {
        launchWithDictionary("ENGLISH");
        openSettings();

        tapRow(R.id.list_languages, "ENGLISH");
        // Only the latest dialog's isShowing is checked, and the stored language must stay "en".
        assertFalse("no dialog for the current language", ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("en", prefs().getString("database_language", null));

        tapRow(R.id.list_languages, "ESPAÑOL");
        assertEquals("Replace the English dictionary with the Español one?", shadowOf(dialog()).getMessage().toString());
        // Records every text the progress label takes, in order; only the last two entries are
        // checked.
        final List<String> status = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.download_progress_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
                status.add(text.toString());
            }

            public void afterTextChanged(Editable text) {
            }
        });
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idleFor(1000);

        // The last two texts must be the ready message and then an empty string; with fewer than
        // two changes, subList would throw.
        assertEquals("shown until the mask has faded", Arrays.asList("Español is ready", ""), status.subList(status.size() - 2, status.size()));

        assertEquals("es", prefs().getString("database_language", null));
        assertEquals("es", read(user().child("database_language")));
        assertEquals("the Spanish dictionary is installed", 1, dictionary("SELECT word FROM words WHERE word = ?", "NIÑO").size());
    }

    @Test
    public void rateAndFacebookUnlockTheExtraJoker() throws Exception {
        launchWithDictionary("ENGLISH");
        openSettings();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no registered activity resolves, so each intent started below must be resolvable.
        shadowOf(activity.getApplication()).checkActivities(true);
        installViewer("https");

        activity.findViewById(R.id.button_rate).performClick();
        assertEquals(true, read(user().child("extra_joker")));
        assertTrue(prefs().getBoolean("extra_joker", false));
        // With only an https handler set up, rating opens the store's web page.
        assertEquals("https://play.google.com/store/apps/details?id=air.com.fabricemontfort.alphagramr",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Clears the flag in the user node so that the Facebook button's write shows up; the prefs
        // keep the earlier true, so only the node is checked.
        user().child("extra_joker").setValue(null);
        activity.findViewById(R.id.button_facebook).performClick();
        assertEquals(true, read(user().child("extra_joker")));
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void onlyACompletedPurchaseMakesThePremiumUser() throws Exception {
        launchWithDictionary("ENGLISH");
        openSettings();
        // Where billing is unavailable, the buy button is hidden, no product is known and the user
        // is not premium.
        assertEquals("billing is unavailable here", View.GONE, activity.findViewById(R.id.button_buy).getVisibility());
        assertNull(MainActivity.full_app_sku);
        assertFalse(prefs().getBoolean("premium_user", false));

        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Two purchase updates with OK results are passed to the listener directly: the one with
        // purchaseState 4 must leave premium_user false, and the one with purchaseState 0 must set
        // it.
        activity.purchasesUpdatedListener.onPurchasesUpdated(ok, Collections.singletonList(
                new Purchase("{\"productId\":\"full_app\",\"purchaseState\":4,\"purchaseToken\":\"t1\"}", "")));
        assertFalse("a pending purchase is not paid", prefs().getBoolean("premium_user", false));
        activity.purchasesUpdatedListener.onPurchasesUpdated(ok, Collections.singletonList(
                new Purchase("{\"productId\":\"full_app\",\"purchaseState\":0,\"purchaseToken\":\"t2\"}", "")));
        assertTrue(prefs().getBoolean("premium_user", false));

        // Reopening settings as a premium user must replace the joker texts with the promote texts
        // and hide the premium and ads blocks.
        openFromDrawer(R.id.nav_anagrams);
        openSettings();
        assertEquals(activity.getString(R.string.promote_title), text(R.id.title_joker));
        assertEquals(activity.getString(R.string.promote_msg), text(R.id.text_joker));
        assertEquals(View.GONE, activity.findViewById(R.id.block_premium).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.block_ads).getVisibility());
    }
}
