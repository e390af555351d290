/*
 * Runs a screen that draws a random word from a local SQLite dictionary whose alphagram is shared
 * by at least one other row, shows it with a grid of every entry sharing that alphagram, and can
 * read them aloud through text-to-speech. onCreateView opens the database and the speech engine,
 * then fetches a one-time remote configuration of spoken phrases. Only once that configuration
 * arrives is the first word loaded by renew_word, or the previous word restored when the view is
 * rebuilt after onWordClick. setTouchable brackets each load: it blocks the whole window and fades
 * in a mask before the query, and lifts both once the grid is filled. play_voice reads both the
 * phrase tables filled by the configuration listener and the word list filled by renew_word.
 */
package air.com.fabricemontfort.alphagramr.ui.cramming;

import air.com.fabricemontfort.alphagramr.R;
import air.com.fabricemontfort.alphagramr.models.OnAnagramsItemClickListener;
import air.com.fabricemontfort.alphagramr.models.RobotVoice;
import air.com.fabricemontfort.alphagramr.models.SimpleAnagramsAdapter;
import air.com.fabricemontfort.alphagramr.models.Word;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Fields set by renew_word and onWordClick belong to this fragment object, so they outlive a
 * destroyed view for as long as the object lives; onCreateView relies on that when state is
 * non-null.
 */
public class CrammingFragment extends Fragment {

    private String TAG = "CrammingFragment";
    /**
     * Upper-cased alphagram of the shown word; it is the key for the second query in renew_word
     * and is handed to the adapter as search_str.
     */
    private String _alpha = "";
    /**
     * Upper-cased spelling shown on screen; play_voice speaks it in the assertion and uses it to
     * leave the shown word out of the spoken list.
     */
    private String _spelling = "";
    private Integer _wordlength = 0;
    /**
     * Number of rows sharing the alphagram, the shown word included; the first query in renew_word
     * only picks alphagrams with at least 2 rows, so after a draw this is at least 2.
     */
    private Integer _count = 0;
    private Button new_word_btn;
    private Button play_voice_btn;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor spEdit;
    private File localFile;
    private SQLiteDatabase db;
    private Cursor wordCursor;
    private TextView current_word;
    private TextView current_wordlength;
    private RecyclerView word_list;
    private ArrayList<Word> mArrayList;
    private SimpleAnagramsAdapter testAdapter;
    private String search_str;
    private View download_mask;
    private ProgressBar download_progressbar;
    private TextView download_progress_text;
    private DatabaseReference mainConfigRef;
    private ValueEventListener mainConfigListener;
    private DatabaseReference mDatabase;
    /**
     * Phrase tables filled by the configuration listener: the key is the entry's position (0, 1,
     * ...) under its remote node, and the value maps each language key to its text.
     */
    private Map<Integer, Map<String, String>> intros;
    private Map<Integer, Map<String, String>> outros;
    private Map<Integer, Map<String, String>> assert_none;
    private Map<Integer, Map<String, String>> assert_one;
    private Map<Integer, Map<String, String>> assert_many;

    private TextToSpeech _tts;

    /**
     * Mirrors the last value given to setTouchable; the window flag, not this field, is what
     * blocks input.
     */
    private boolean isTouchable = false;
    /**
     * Grid scroll position saved by onWordClick. When it is non-null, onCreateView rebuilds the
     * previous list and restores this position instead of loading a new word.
     */
    private Parcelable state;

    private GridLayoutManager gridLayoutManager;

    /**
     * Looks for dictionary.db in the app-private directory named database, which getDir creates
     * when it is absent, so a missing folder simply yields false.
     */
    private boolean checkDictionaryFile(){
        String localFolder = getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getAbsolutePath();
        String dbFile = localFolder + "/" + "dictionary.db";
        File file = new File(dbFile);
        if(file.exists()) {
            return true;
        }
        return false;
    }
    private AlertDialog errorDictionaryDialog;
    /**
     * The dialog cannot be cancelled, so its OK button is the only way out, and that button
     * navigates to the first-launch destination.
     */
    private void showErrorDictionaryDialog(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        dialogBuilder.setMessage(R.string.dictionary_error_msg);

        dialogBuilder.setIcon(R.drawable.ic_error_outline_black_24dp);
        dialogBuilder.setTitle(R.string.dictionary_error_title);
        dialogBuilder.setCancelable(false);


        dialogBuilder.setPositiveButton(getString(R.string.db_no_change_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
                navController.navigate(R.id.nav_firstlaunch);

            }
        });

        errorDictionaryDialog = dialogBuilder.create();
        errorDictionaryDialog.show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cramming, container, false);

        // The preferences read here later control the voice language, gender, pitch, speed, humor
        // and auto play.
        sharedPreferences = getContext().getApplicationContext().getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        spEdit = sharedPreferences.edit();




        // Returning here skips all setup below, so no view field, database or speech engine exists
        // for this view.
        if( ! checkDictionaryFile()){
            showErrorDictionaryDialog();
            return root;
        }



        current_word = (TextView) root.findViewById(R.id.text_word);
        current_wordlength = (TextView) root.findViewById(R.id.text_wordlength);
        word_list = (RecyclerView) root.findViewById(R.id.word_list);

        play_voice_btn = (Button)root.findViewById(R.id.play_voice_btn);
        new_word_btn = (Button)root.findViewById(R.id.new_word_btn);
        download_mask = root.findViewById(R.id.download_mask);
        download_progressbar = (ProgressBar)root.findViewById(R.id.download_progressbar);
        download_progress_text = (TextView)root.findViewById(R.id.download_progress_text);
        // The mask shows this text while the configuration loads; the fade-out in setTouchable
        // empties it, so later loads show the mask without text.
        download_progress_text.setText(R.string.loading_main_config);

        // Input stays blocked until the first word is loaded or restored, or until a failure below
        // clears the window flag.
        setTouchable(false);



        // Read DB...
        String localFolder = getContext().getDir("database", Context.MODE_PRIVATE).getAbsolutePath();
        String dbFile = localFolder + "/" + "dictionary.db";
        localFile = new File(dbFile);

        if( ! localFile.exists()) {
            showErrorDictionaryDialog();
        }
        try {
            // The database is opened once per view creation, reused by renew_word() and closed in
            // onDestroyView(). If opening fails, the error dialog takes over and, as with a missing
            // file, nothing below is set up; the window takes touches again for the next screen.
            db = SQLiteDatabase.openDatabase(localFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e){
            showErrorDictionaryDialog();
            setTouchable(true);
            return root;
        }

        //TTS...
        _tts = new TextToSpeech(getContext().getApplicationContext(), new TextToSpeech.OnInitListener() {
            // The init status is ignored here; play_voice asks about language availability on each
            // call instead.
            @Override
            public void onInit(int status) {

            }}, "com.google.android.tts");


        // Set listener to download config...
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Every phrase spoken around the word comes from the config node, read once per view
        // creation.
        mainConfigRef = mDatabase.child("config");
        // The listener is built here but registered only at the end of onCreateView, after the
        // buttons, grid and restored adapter it touches exist.
        mainConfigListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mainConfigRef.removeEventListener(mainConfigListener);

                // The tables are recreated on each arrival, so a new view replaces the previous
                // phrases rather than adding to them.
                intros = new HashMap<Integer, Map<String, String>>();
                outros = new HashMap<Integer, Map<String, String>>();
                assert_none = new HashMap<Integer, Map<String, String>>();
                assert_one = new HashMap<Integer, Map<String, String>>();
                assert_many = new HashMap<Integer, Map<String, String>>();

                // Each child of humor/intro becomes one entry keyed by its position, and that
                // child's own children give language key to text; for example, a first intro with
                // children en and fr becomes intros.put(0, {en: ..., fr: ...}).
                Integer intro_index = 0;
                for(DataSnapshot dataIntroSnapshot : dataSnapshot.child("humor").child("intro").getChildren()) {

                    Map<String, String > my_locale_str = new HashMap<String, String>();
                    for(DataSnapshot dataIntroLocaleSnapshot : dataIntroSnapshot.getChildren()) {
                            my_locale_str.put(dataIntroLocaleSnapshot.getKey().toString(), dataIntroLocaleSnapshot.getValue().toString());
                    }
                    intros.put(intro_index, my_locale_str);
                    intro_index++;
                }

                // The outro branch and the three assertion branches repeat the same walk, sharing
                // one counter that is reset to 0 before each.
                Integer index = 0;
                for(DataSnapshot dataIntroSnapshot : dataSnapshot.child("humor").child("outro").getChildren()) {
                    Map<String, String > my_locale_str = new HashMap<String, String>();
                    for(DataSnapshot dataIntroLocaleSnapshot : dataIntroSnapshot.getChildren()) {
                        my_locale_str.put(dataIntroLocaleSnapshot.getKey().toString(), dataIntroLocaleSnapshot.getValue().toString());
                    }
                    outros.put(index, my_locale_str);
                    index++;
                }

                index = 0;
                // The assertion nodes none, one and many hold the phrases for zero, one and
                // several other words; play_voice replaces __WORD__ in them and, for many,
                // __COUNT__ too.
                for(DataSnapshot dataIntroSnapshot : dataSnapshot.child("humor").child("assertion").child("none").getChildren()) {
                    Map<String, String > my_locale_str = new HashMap<String, String>();
                    for(DataSnapshot dataIntroLocaleSnapshot : dataIntroSnapshot.getChildren()) {
                        my_locale_str.put(dataIntroLocaleSnapshot.getKey().toString(), dataIntroLocaleSnapshot.getValue().toString());
                    }
                    assert_none.put(index, my_locale_str);
                    index++;
                }

                index = 0;
                for(DataSnapshot dataIntroSnapshot : dataSnapshot.child("humor").child("assertion").child("one").getChildren()) {
                    Map<String, String > my_locale_str = new HashMap<String, String>();
                    for(DataSnapshot dataIntroLocaleSnapshot : dataIntroSnapshot.getChildren()) {
                        my_locale_str.put(dataIntroLocaleSnapshot.getKey().toString(), dataIntroLocaleSnapshot.getValue().toString());
                    }
                    assert_one.put(index, my_locale_str);
                    index++;
                }

                index = 0;
                for(DataSnapshot dataIntroSnapshot : dataSnapshot.child("humor").child("assertion").child("many").getChildren()) {
                    Map<String, String > my_locale_str = new HashMap<String, String>();
                    for(DataSnapshot dataIntroLocaleSnapshot : dataIntroSnapshot.getChildren()) {
                        my_locale_str.put(dataIntroLocaleSnapshot.getKey().toString(), dataIntroLocaleSnapshot.getValue().toString());
                    }
                    assert_many.put(index, my_locale_str);
                    index++;
                }


                // Wait for animation before first loading of word...
                if(state == null){
                    // The 800 ms delay lets the 500 ms fade-in of the mask finish before the first
                    // word is loaded. A screen left in the meantime has no view and a closed
                    // database, so it loads none.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (getView() != null) {
                                renew_word();
                            }
                        }}, 800);
                } else {

                    // Restore branch: the fields still hold the last word, so only the labels are
                    // refilled here, because the list and scroll position were already restored
                    // earlier in onCreateView.
                    current_word.setText(_spelling);
                    current_wordlength.setText(String.valueOf(_count) + " " + (getString(R.string.words)));

                    // Lifts the block without drawing a word, so the screen keeps the word the
                    // user left from.
                    setTouchable(true);

                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mainConfigRef.removeEventListener(mainConfigListener);
                // No word can be loaded. The mask keeps this screen's buttons out of reach, but the
                // window takes touches again so that the menu can leave the screen.
                download_mask.setClickable(true);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        };




        new_word_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mask fades in first; the 400 ms wait lets most of its 500 ms fade run before
                // the query, and the view check skips loading if the screen was left in the
                // meantime.
                setTouchable(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (getView() != null) {
                            renew_word();
                        }
                    }}, 400);

            }
        });

        // Speaks on demand; with auto play on, renew_word calls the same method after each new
        // word.
        play_voice_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play_voice();
            }
        });

        // Grid layout...
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        // Two columns in portrait and four otherwise; onConfigurationChanged applies the same rule
        // when the device rotates without the view being rebuilt.
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager.setSpanCount(2);
        } else {
            gridLayoutManager.setSpanCount(4);
        }
        word_list.setLayoutManager(gridLayoutManager);



        // Restore path: the list and highlight string from before the detail screen are reused, so
        // the same anagrams reappear without a query, and the saved scroll state is applied after
        // the adapter is attached.
        if (state != null) {


            testAdapter = new SimpleAnagramsAdapter(mArrayList, getContext(), search_str, new OnAnagramsItemClickListener() {
                @Override
                public void onItemClick(Word oWord) {
                    onWordClick(oWord);
                }
            });
            word_list.setAdapter(testAdapter);
            word_list.getAdapter().notifyDataSetChanged();

            gridLayoutManager.onRestoreInstanceState(state);
        }


        // Get config from Firebase...
        mainConfigRef.addListenerForSingleValueEvent(mainConfigListener);

        return root;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the mask and recomputes the column count with the rule from onCreateView; the
        // window flag set by setTouchable is not touched here.
        download_mask.setVisibility(View.GONE);


        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager.setSpanCount(2);
        } else {
            gridLayoutManager.setSpanCount(4);
        }

    }


    @Override
    public void onDestroyView() {
        // The speech engine and the database belong to this view; a screen that stopped early
        // has neither. A screen left before its word arrived must not keep the whole window
        // untouchable.
        if (_tts != null) {
            _tts.shutdown();
        }
        if (db != null) {
            db.close();
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        super.onDestroyView();
    }

    public boolean isTouchable() {
        return isTouchable;
    }
    /**
     * With false, sets FLAG_NOT_TOUCHABLE on the activity window, so no view in it, menu included,
     * receives touches, then fades the mask, spinner and text from alpha 0 to 1 over 500 ms and
     * holds the end value. With true, clears the flag at once and fades the three views back to 0
     * over 500 ms; they stay VISIBLE at alpha 0.
     */
    public void setTouchable(boolean touchable) {
        isTouchable = touchable;
        if (!touchable) {
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            anim.setFillAfter(true);
            anim.setFillEnabled(true);
            // reset rewinds the animation so it starts from its beginning; the one object drives
            // all three views.
            anim.reset();

            download_mask.startAnimation(anim);
            download_progressbar.startAnimation(anim);
            download_progress_text.startAnimation(anim);

            // Visibility is set after the animation starts, which also brings back a mask that
            // onConfigurationChanged set to GONE.
            download_mask.setVisibility(View.VISIBLE);
            download_progressbar.setVisibility(View.VISIBLE);
            download_progress_text.setVisibility(View.VISIBLE);

        } else {

            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f );
            anim.setDuration(500);
            anim.setFillAfter(true);
            anim.setFillEnabled(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    // Emptying the text at the end of the fade is why later loads show the mask
                    // without the configuration message.
                    download_progress_text.setText("");
                }
                public void onAnimationRepeat(Animation animation) {
                }
                public void onAnimationStart(Animation animation) {
                }
            });
            anim.reset();
            download_mask.startAnimation(anim);
            download_progressbar.startAnimation(anim);
            download_progress_text.startAnimation(anim);
        }
    }


    /**
     * Draws a word, loads every entry with the same letters, refreshes the labels and grid, and
     * ends the input block. It needs an open db and found views, which is why both callers check
     * getView() first.
     */
    private void renew_word(){



        // The correlated subquery counts rows per alphagram, so only words with at least one
        // anagram partner qualify, and RANDOM() with LIMIT 1 returns at most one row. If none
        // qualifies, the loop does not run and the fields keep the previous word.
        String sql_query = "SELECT a.alphagram as alphagram, a.spelling as spelling, LENGTH(a.alphagram) AS word_length " +
                "FROM words as a " +
                "WHERE (SELECT COUNT(b.word) as count FROM words as b WHERE b.alphagram == a.alphagram) >= 2 " +
                "ORDER BY RANDOM() LIMIT 1;";

        wordCursor = db.rawQuery(sql_query, null);
        wordCursor.moveToFirst();
        while (!wordCursor.isAfterLast()) {

            // Values are upper-cased here and in the Word objects, so the spelling checks in
            // play_voice compare text in one case.
            _alpha = wordCursor.getString(wordCursor.getColumnIndex("alphagram")).toUpperCase();
            _spelling = wordCursor.getString(wordCursor.getColumnIndex("spelling")).toUpperCase();
            _wordlength = wordCursor.getInt(wordCursor.getColumnIndex("word_length"));
            wordCursor.moveToNext();
        }
        wordCursor.close();


        search_str = _alpha;



        // The alphagram is bound as a parameter, and ordering by word gives the grid and the
        // spoken list a fixed order.
        sql_query = "SELECT uuid, alphagram, word, spelling, LENGTH(alphagram) AS word_length, points " +
                "FROM words " +
                "WHERE alphagram == ? " +
                "ORDER BY word ASC;";

        try {

            wordCursor = db.rawQuery(sql_query, new String[]{_alpha});
            _count = wordCursor.getCount();

            mArrayList = new ArrayList<Word>();
            wordCursor.moveToFirst();
            while (!wordCursor.isAfterLast()) {
                Word uWord = new Word(
                        wordCursor.getInt(wordCursor.getColumnIndex("uuid")),
                        wordCursor.getString(wordCursor.getColumnIndex("alphagram")).toUpperCase(),
                        wordCursor.getString(wordCursor.getColumnIndex("word")).toUpperCase(),
                        wordCursor.getString(wordCursor.getColumnIndex("spelling")).toUpperCase(),
                        wordCursor.getInt(wordCursor.getColumnIndex("word_length")),
                        wordCursor.getInt(wordCursor.getColumnIndex("points"))
                );

                mArrayList.add(uWord);
                wordCursor.moveToNext();
            }
            wordCursor.close();

            // The label counts the shown word too; for example, 3 rows give "3 " followed by the
            // words string.
            current_word.setText(_spelling);
            current_wordlength.setText(_count + " " + (getString(R.string.words)));

            testAdapter = new SimpleAnagramsAdapter(mArrayList, getContext(), search_str, new OnAnagramsItemClickListener() {
                @Override
                public void onItemClick(Word oWord) {
                    onWordClick(oWord);
                }
            });


            word_list.setAdapter(testAdapter);
            word_list.getAdapter().notifyDataSetChanged();

            // Ends the block started by the new-word button or by onCreateView.
            setTouchable(true);

            // With auto_play on, the word is spoken right after the grid appears.
            if(sharedPreferences.getBoolean("auto_play", false)){
                play_voice();
            }

            // Logs each drawn word as an unlock-achievement event, tagged with its spelling and
            // whether humor is on.
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "LEARN_NEW_WORD");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, _spelling);
            params.putBoolean(FirebaseAnalytics.Param.ITEM_VARIANT, sharedPreferences.getBoolean("humor", false));
            FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);


        } catch (SQLiteException e){
            showErrorDictionaryDialog();
        }

    }

    /**
     * Saving the scroll state before navigating is what makes state non-null, so the next
     * onCreateView of this fragment restores this list instead of drawing a new word.
     */
    public void onWordClick(Word oWord){
        Bundle bundle = new Bundle();
        bundle.putSerializable("word", oWord);

        state = gridLayoutManager.onSaveInstanceState();

        NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        navController.navigate(R.id.nav_worddetail, bundle);
    }

    /**
     * Queues, in order, an optional intro, the assertion about how many other words exist, a 300
     * ms pause, the list of other spellings and an optional outro. It relies on the tables filled
     * by the configuration listener and on mArrayList and _count from renew_word.
     */
    private void play_voice(){

        // The language preference gives both the locale and the key into every phrase table; its
        // default is __.
        Locale _locale = new Locale( sharedPreferences.getString("database_language", "__"));
        RobotVoice _voice = new RobotVoice(sharedPreferences.getString("database_language", "__"), sharedPreferences.getString("voice_gender", "female"));
        int result = _tts.isLanguageAvailable(_locale);


        // Only LANG_MISSING_DATA skips speech; the analytics event at the end is logged either
        // way.
        if (result != TextToSpeech.LANG_MISSING_DATA) {
            _tts.stop();
            _tts.setLanguage(_locale);

            Voice voice = new Voice(_voice.get_voice_name(),_locale,500,500,false,null);
            _tts.setVoice(voice);

            // Maps the stored value r to 1 + (r - 3) / 10: the default 5 gives 1.2, 3 gives 1.0
            // and 0 gives 0.7.
            float pitch = (float) ((-3.0 + sharedPreferences.getInt("voice_range", 5)) / 10.0) + (float)1.0;
            _tts.setPitch(pitch);

            // Same mapping for the speech rate; for example, a stored 8 gives 1.5.
            float speed = (float) ((-3.0 + sharedPreferences.getInt("voice_speed", 5)) / 10.0) + (float)1.0;
            _tts.setSpeechRate(speed);


            // Intro humor (30% chance)...

            Object[] intros_keys = intros.keySet().toArray();
            // A random intro is picked and looked up for the current language on every call,
            // whether or not it is spoken.
            Object intro_key = intros_keys[new Random().nextInt(intros_keys.length)];
            String my_intro = intros.get(intro_key).get(sharedPreferences.getString("database_language", "__")).toString();

            // nextInt(100) + 1 ranges over 1 to 100 and the test passes for 70 to 100, which is 31
            // of the 100 values; the humor preference must also be on.
            if(new Random().nextInt(100) + 1 >= 70 && sharedPreferences.getBoolean("humor", false)){
                _tts.speak(my_intro, TextToSpeech.QUEUE_ADD, null, null);
                _tts.playSilentUtterance(300, TextToSpeech.QUEUE_ADD, null);
            }


            // Main assertion with number of anagrams...
            String my_assertion = "";
            // The phrase follows the number of other words: _count less the word shown. Only
            // entry 0 of each assertion list is ever used.
            switch (_count - 1){
                case 0:
                    my_assertion = assert_none.get(0).get(sharedPreferences.getString("database_language", "__")).toString().replace(
                            "__WORD__", _spelling.toLowerCase()
                    );
                    break;

                case 1:
                    my_assertion = assert_one.get(0).get(sharedPreferences.getString("database_language", "__")).toString().replace(
                            "__WORD__", _spelling.toLowerCase()
                    );
                    break;

                // For example, 4 rows mean 3 other words, so the many phrase gets __COUNT__
                // replaced by 3; in every branch __WORD__ becomes the lower-cased spelling.
                default:
                    my_assertion = assert_many.get(0).get(sharedPreferences.getString("database_language", "__")).toString().replace(
                            "__WORD__", _spelling.toLowerCase()
                    ).replace(
                            "__COUNT__", String.valueOf(_count - 1)
                    );

            }
            // Every piece uses QUEUE_ADD, so the parts play in order after the stop() above has
            // cleared anything still speaking.
            _tts.speak(my_assertion, TextToSpeech.QUEUE_ADD, null, null);

            // Tell the other words
            String my_words = "";
            Integer inc = 0;
            for (Word u_word:mArrayList) {

                // Rows whose spelling contains the shown spelling are skipped, which removes the
                // shown word itself.
                if(u_word.spelling.indexOf(_spelling) == -1){
                    // Each later entry gets a comma, and the entry at index _count - 2, the last
                    // of the others when one row was skipped, also gets the word_and string; with
                    // others x, y and z this gives 'x', 'y', then the and word and 'z'. A single
                    // other word gets neither.
                    my_words += (inc > 0 ? ", " :"") + (inc > 0 && inc == _count - 2 ? (getString(R.string.word_and) + " ") : "") + "'" + u_word.spelling.toLowerCase() + "'";
                    inc++;
                }

            }
            _tts.playSilentUtterance(300, TextToSpeech.QUEUE_ADD, null);
            _tts.speak(my_words, TextToSpeech.QUEUE_ADD, null, null);



            // Outro humor (30% chance)...

            Object[] outros_keys = outros.keySet().toArray();
            Object outro_key = outros_keys[new Random().nextInt(outros_keys.length)];
            String my_outro = outros.get(outro_key).get(sharedPreferences.getString("database_language", "__")).toString();

            // Picked the same way as the intro; nextInt(100) + 1 <= 30 passes for 1 to 30, which
            // is 30 of the 100 values, and the outro is preceded by its own 300 ms pause.
            if(new Random().nextInt(100) + 1 <= 30 && sharedPreferences.getBoolean("humor", false)){
                _tts.playSilentUtterance(300, TextToSpeech.QUEUE_ADD, null);
                _tts.speak(my_outro, TextToSpeech.QUEUE_ADD, null, null);
            }

        }

        // Logged on every call, also when the language data is missing and nothing was spoken.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "PLAY_VOICE");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, _spelling);
        params.putBoolean(FirebaseAnalytics.Param.ITEM_VARIANT, sharedPreferences.getBoolean("humor", false));
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
    }
}
