/*
 * Shows one Word passed in the fragment arguments and offers four actions on it: open its
 * dictionary page, speak it, copy it and share it. onCreateView inflates the layout, reads the
 * "UserConfig" preferences, starts a text-to-speech engine and fills the title and spelling before
 * initListeners wires the buttons, so the listeners rely on sp, oWord and _tts already being set.
 * Each of the four actions logs an analytics achievement event carrying the uppercased word and
 * the stored database language. The speech engine lives from onCreateView until onDestroyView, and
 * onConfigurationChanged re-flows the button grid when the column resource changes.
 */
package air.com.fabricemontfort.alphagramr.ui.worddetail;

import air.com.fabricemontfort.alphagramr.R;
import air.com.fabricemontfort.alphagramr.models.RobotVoice;
import air.com.fabricemontfort.alphagramr.models.Word;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class WordDetailFragment extends Fragment {

    private String TAG = "WordDetailFragment";

    /**
     * Public grid holding the action buttons; it is assigned in onCreateView and re-flowed in
     * onConfigurationChanged, so it must not be touched before the view exists.
     */
    public GridLayout button_list;
    private TextView text_wd_title;
    private TextView text_wd_spelling;
    private Button btn_wd_definition;
    private Button btn_wd_pronounciation;
    private Button btn_wd_copy;
    private Button btn_wd_share;

    /**
     * Preferences read for "database_language", "voice_gender", "voice_range" and "voice_speed";
     * this fragment only reads them.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor spEdit;
    /**
     * Word from the arguments; word is used as the title and analytics value, and spelling for
     * display, lookup, copying, speech and sharing.
     */
    private Word oWord;

    private TextToSpeech _tts;


    /**
     * Arguments must hold a serializable Word under the "word" key; without it the cast or the
     * field access below fails before any listener is set.
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_worddetail, container, false);

        sp = getContext().getApplicationContext().getSharedPreferences("UserConfig",Context.MODE_PRIVATE);


        // Uses the application context so the engine holds no reference to this fragment's view;
        // onDestroyView shuts it down. The init callback is empty, so clicks can reach the engine
        // before it is ready.
        _tts = new TextToSpeech(getContext().getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {

            }

        }, "com.google.android.tts");

        button_list = (GridLayout) view.findViewById(R.id.button_list);

        text_wd_title = (TextView) view.findViewById(R.id.text_wd_title);
        text_wd_spelling = (TextView) view.findViewById(R.id.text_wd_spelling);

        btn_wd_definition = (Button) view.findViewById(R.id.btn_wd_definition);
        btn_wd_pronounciation = (Button) view.findViewById(R.id.btn_wd_pronounciation);
        btn_wd_copy = (Button) view.findViewById(R.id.btn_wd_copy);
        btn_wd_share = (Button) view.findViewById(R.id.btn_wd_share);

        oWord = (Word)getArguments().getSerializable("word");

        text_wd_title.setText(oWord.word);

            // spelling is rendered as HTML markup, while the other actions use the raw spelling
            // string with only its case changed.
            text_wd_spelling.setText(Html.fromHtml(oWord.spelling));


        initListeners();

        return view;
    }

    private void initListeners(){

        btn_wd_definition.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "DEFINITION");
                bundle.putString(FirebaseAnalytics.Param.VALUE, oWord.word.toUpperCase());
                // "__" is the fallback whenever no database language is stored, and every handler
                // uses the same fallback.
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, sp.getString("database_language","__"));
                FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);

                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://"+sp.getString("database_language","__")+".m.wiktionary.org/wiki/"+oWord.spelling.toLowerCase()));

                startActivity(browserIntent);
            }
        });

        btn_wd_copy.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "CLIPBOARD");
                bundle.putString(FirebaseAnalytics.Param.VALUE, oWord.word.toUpperCase());
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, sp.getString("database_language","__"));
                FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);

                // Before Honeycomb only the older text clipboard exists; later versions take a
                // ClipData entry instead. Both branches copy the uppercased spelling.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(oWord.spelling.toUpperCase());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", oWord.spelling.toUpperCase());
                    clipboard.setPrimaryClip(clip);
                }
                // The confirmation text is uppercased to match the copied word.
                showToast(getContext().getString(R.string.word_copied).toUpperCase());
            }
        });

        btn_wd_pronounciation.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                Locale tts_language = new Locale(sp.getString("database_language","__"));
                RobotVoice myRobotVoice = new RobotVoice(sp.getString("database_language","__"),sp.getString("voice_gender","female"));

                // Speaking is skipped only when the engine reports missing data for the locale;
                // any other result goes on to set the locale, voice, pitch and rate.
                if (_tts.isLanguageAvailable(tts_language) != TextToSpeech.LANG_MISSING_DATA){
                    _tts.setLanguage(tts_language);
                    Voice voice = new Voice(myRobotVoice.get_voice_name(), tts_language, 500, 500, false, null);
                    _tts.setVoice(voice);
                    // Stored levels map linearly around 1.0: the default 5 gives (5-3)/10 + 1 =
                    // 1.2, level 3 gives 1.0 and level 0 gives 0.7. The speed below uses the same
                    // formula.
                    float voice_range = (float) ((sp.getInt("voice_range", 5) - 3) / 10.0) + 1.0f;
                    _tts.setPitch(voice_range);
                    float voice_speed = (float) ((sp.getInt("voice_speed", 5) - 3) / 10.0) + 1.0f;
                    _tts.setSpeechRate(voice_speed);
                    // QUEUE_ADD appends to anything already being spoken, so repeated taps play
                    // one after another instead of cutting each other off.
                    _tts.speak("'"+oWord.spelling.toLowerCase()+"'", TextToSpeech.QUEUE_ADD, null, null);
                }

                // The event is logged after the speech branch, so it is recorded even when
                // speaking was skipped.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "PRONUNCIATE");
                bundle.putString(FirebaseAnalytics.Param.VALUE, oWord.word.toUpperCase());
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, sp.getString("database_language","__"));
                FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
            }
        });

        btn_wd_share.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareSubject = getString(R.string.invite_title);
                // The "__WORD__" placeholder in the message is replaced by the uppercased
                // spelling, then the HTML is converted back to plain text for a text/plain share.
                String shareBody = Html.fromHtml(
                                "<p>" + getString(R.string.invite_message).replace("__WORD__", oWord.spelling.toUpperCase())+ "</p>"+
                                "<a href='https://wordgame.example/KPo2'>https://wordgame.example/KPo2</a>").toString();
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                // Checking for a matching activity first avoids launching the chooser when nothing
                // can handle the share; the user gets an error toast instead.
                if (sharingIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(Intent.createChooser(sharingIntent, "Share using"));
                }else{
                    showToast(getString(R.string.invite_error));
                }

                // Logged in both branches, whether or not a share target was found.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "SHARE");
                bundle.putString(FirebaseAnalytics.Param.VALUE, oWord.word.toUpperCase());
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, sp.getString("database_language","__"));
                FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
            }
        });

    }

    /**
     * Shows a short toast centred on screen, styled black with white text where the platform
     * allows.
     */
    private void showToast(String text){
        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);

        // Start Styling
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.R){
            // Below Android R the default toast view can be fetched and restyled; from R on,
            // getView returns null for text toasts, so this block is skipped there.
            View view = toast.getView();
            view.setBackgroundColor(getContext().getColor(R.color.colorBlack));
            view.setAlpha(0.7f);
            TextView text_view = (TextView) view.findViewById(android.R.id.message);
            text_view.setTextColor(getContext().getColor(R.color.colorWhite));
            text_view.setPadding(20, 0, 20, 0);
        }

        // Position of Toast on the screen
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        // Display the toast
        toast.show();
    }

    /**
     * Runs when the hosting activity handles a configuration change itself instead of being
     * recreated, so the grid must adapt in place.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only re-flows when the column resource for the new configuration differs from the grid's
        // current column count.
        if (button_list.getColumnCount() != getResources().getInteger(R.integer.columns)){
            int lim = button_list.getChildCount();
            for(int i=0;i<lim;i++) {
                View child = button_list.getChildAt(i);
                // Fresh params drop each child's old column position; width 0 with weight 1 and
                // horizontal fill makes every button take an equal share of the row.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = 0;
                params.setGravity(Gravity.FILL_HORIZONTAL);

                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                child.setLayoutParams (params);
                child.forceLayout();

            }
            // The counts are applied after the children are reset, so no child keeps a column
            // position from the old grid while the new count takes effect.
            button_list.setColumnCount(getResources().getInteger(R.integer.columns));
            button_list.setRowCount(getResources().getInteger(R.integer.rows));
        }
        // Called even when nothing changed, so the grid is measured again for the new
        // configuration.
        button_list.requestLayout();
    }

    @Override
    public void onDestroyView() {
        // Each view creation binds a new speech engine, so this one is released with its view.
        _tts.shutdown();
        // The engine is shut down before the superclass call, while the view it was created with
        // is still attached.
        super.onDestroyView();
    }

    public String encodedToUTF8(String response){
        try{
            response = new String(response.getBytes( "UTF-8"),"UTF-16");
        }catch (UnsupportedEncodingException e){}
        return response;
    }

}
