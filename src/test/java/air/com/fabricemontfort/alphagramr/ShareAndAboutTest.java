/*
 * Checks the share screen's rate, Facebook and share buttons and the about screen's texts, through
 * the unlock flag stored in both places, the intents started and the toasts shown.
 */
package air.com.fabricemontfort.alphagramr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareAndAboutTest extends AppTest {

    @Test
    public void rateAndFacebookUnlockTheExtraJoker() throws Exception {
        launchWithDictionary("ENGLISH");
        openFromDrawer(R.id.nav_share);
        // With checkActivities on, starting an intent that nothing resolves throws, so each intent
        // started below must be resolvable.
        shadowOf(activity.getApplication()).checkActivities(true);
        installViewer("https");

        activity.findViewById(R.id.button_rate).performClick();
        assertEquals(true, read(user().child("extra_joker")));
        assertTrue(prefs().getBoolean("extra_joker", false));
        assertEquals("no store app, so the web page", "https://play.google.com/store/apps/details?id=air.com.fabricemontfort.alphagramr",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Once a market handler is set up as well, the rate button must start a market intent
        // instead of opening the web page.
        installViewer("market");
        activity.findViewById(R.id.button_rate).performClick();
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // Both the user node flag and every preference are cleared, so the Facebook button alone
        // must set them again.
        user().child("extra_joker").setValue(null);
        prefs().edit().clear().commit();
        activity.findViewById(R.id.button_facebook).performClick();
        assertEquals(true, read(user().child("extra_joker")));
        assertTrue(prefs().getBoolean("extra_joker", false));
        assertEquals("www.facebook.com", shadowOf(activity).getNextStartedActivity().getData().getHost());
    }

    @Test
    public void shareOpensAChooserOnlyWhenAnAppTakesText() throws Exception {
        launchWithDictionary("ENGLISH");
        openFromDrawer(R.id.nav_share);
        activity.findViewById(R.id.button_share).performClick();
        // With nothing to take the text, a toast is shown instead of a chooser.
        assertEquals("No app can share this.", ShadowToast.getTextOfLatestToast());

        installTextSharer();
        activity.findViewById(R.id.button_share).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, and that inner intent carries
        // the subject and the link.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try this anagram app", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://link.example/KPo2", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsThePunchlineTheNameAndTheVersion() {
        launch();
        openFromDrawer(R.id.nav_about);
        assertEquals(activity.getString(R.string.about_punchline), text(R.id.text_about_punchline));
        assertEquals(activity.getString(R.string.app_name), text(R.id.text_about_appname));
        // The version is compared as a fixed string, so any change to the app's version name
        // breaks this check.
        assertEquals("3.6.936 (Signy)", text(R.id.text_about_appversion));
    }
}
