package air.com.fabricemontfort.alphagramr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as a user does on a new device; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartLeadsToTheDictionaryCatalogue() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dictionary_error_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.nav_firstlaunch, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        RecyclerView languages = activity.findViewById(R.id.recycler_languages);
        assertEquals(2, languages.getAdapter().getItemCount());
        languages.measure(0, 0);
        languages.layout(0, 0, 1080, 1920);
        assertEquals("ENGLISH", ((TextView) languages.getChildAt(0).findViewById(R.id.text_language)).getText().toString());
        assertEquals("ESPAÑOL", ((TextView) languages.getChildAt(1).findViewById(R.id.text_language)).getText().toString());
        System.out.println("App started: first launch lists " + languages.getAdapter().getItemCount() + " dictionaries");
    }
}
