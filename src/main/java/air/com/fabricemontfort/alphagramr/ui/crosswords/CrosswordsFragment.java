/*
 * Lets the user type a letter pattern, with "?" standing for one letter, and lists the dictionary
 * words of exactly that length that match it, read from a local SQLite file into a one- or
 * two-column grid. Input comes either from the system keyboard or from an in-app keyboard child
 * fragment picked by database language, which feeds keys back through receiveKeyFromOldKeyboard.
 * askForSearch checks the input and reports to the OnSearchListener set in onAttach or
 * setOnSearchListener; the query itself runs in the public search(). Input filters limit the
 * allowed letters by language and the length by remote config values and premium status. When a
 * word is opened, the grid's scroll state is saved so the recreated view can rebuild the last
 * results from the kept fields.
 */
package air.com.fabricemontfort.alphagramr.ui.crosswords;

import air.com.fabricemontfort.alphagramr.MainActivity;
import air.com.fabricemontfort.alphagramr.R;
import air.com.fabricemontfort.alphagramr.models.CrosswordsAdapter;
import air.com.fabricemontfort.alphagramr.models.OnAnagramsItemClickListener;
import air.com.fabricemontfort.alphagramr.models.Word;
import air.com.fabricemontfort.alphagramr.ui.keyboards.EsperantoKeyboardFragment;
import air.com.fabricemontfort.alphagramr.ui.keyboards.GermanKeyboardFragment;
import air.com.fabricemontfort.alphagramr.ui.keyboards.OldKeyboardFragment;
import air.com.fabricemontfort.alphagramr.ui.keyboards.PortugueseKeyboardFragment;
import air.com.fabricemontfort.alphagramr.ui.keyboards.SpanishKeyboardFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class CrosswordsFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;
    private String TAG = "CrosswordsFragment";

    private LinearLayout clear_focus_layout;
    private RecyclerView recycler_view;
    private EditText anagrams_search_input;
    private View old_keyboard_container;
    private TextInputLayout anagrams_search_input_layout;

    /**
     * Results of the last query, kept past the view's lifetime so onCreateView can rebuild the
     * adapter when returning from the word detail screen.
     */
    private ArrayList<Word> mArrayList;

    private AlertDialog errorDictionaryDialog;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor spEdit;

    /**
     * Holds the uppercased input when askForSearch runs (used for the SQL pattern), then is reset
     * to the raw input text after the query for the adapter.
     */
    private String search_str;
    private Cursor c;
    private CrosswordsAdapter testAdapter;

    private SQLiteDatabase db;

    private GridLayoutManager gridLayoutManager;
    /**
     * Set only in onWordClick; a non-null value makes onCreateView rebuild the grid from
     * mArrayList and restore its scroll position.
     */
    private Parcelable state;

    public static String[] alphabet = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    public static int total_charge = 0;

    /**
     * askForSearch always passes type 1.
     */
    public interface OnSearchListener {
        void onSearchClick(int type);
    }
    OnSearchListener searchCallback;

    public void setOnSearchListener(OnSearchListener callback){
        this.searchCallback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any Activity host is cast to MainActivity, so this fragment requires MainActivity as its
        // host or the cast throws ClassCastException.
        if (context instanceof Activity){
            this.searchCallback = (MainActivity) context;
        }
    }

    /**
     * Keys are matched by substring and in order, so any key containing "DEL" deletes even if it
     * also contains "OK"; any other key is appended, and setText still runs the input filters on
     * the result.
     */
    public void receiveKeyFromOldKeyboard(String key){
        if(key.indexOf("DEL") > -1){
            String txt = anagrams_search_input.getText().toString();
            if(txt != null){
                if(txt.length() > 0) {
                    // Drops the last character; empty text stays empty.
                    txt = txt.substring(0, txt.length() - 1);
                }
            }
            anagrams_search_input.setText(txt);
        } else if(key.indexOf("OK") > -1){
            askForSearch();
        } else if(key.indexOf("CLOSE") > -1){
            hide_old_keyboard();
        } else {
            anagrams_search_input.setText(anagrams_search_input.getText() + key);
        }
    }

    /**
     * Counts exact matches of c, e.g. countChar("A?B?", '?') returns 2.
     */
    public int countChar(String s, char c)
    {
        int count = 0;

        for(int i=0; i < s.length(); i++)
        {
            if(s.charAt(i) == c)
            {
                count++;
            }
        }

        return count;
    }

    public void onWordClick(Word oWord){
        Bundle bundle = new Bundle();
        bundle.putSerializable("word", oWord);
        // Saves the scroll position before leaving, so onCreateView can restore it when the user
        // comes back.
        state = gridLayoutManager.onSaveInstanceState();
        Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.nav_worddetail, bundle);
    }

    private boolean checkDictionaryFile(){
        File ext_file;

        // Looks for dictionary.db inside the app-private "database" directory, the same path
        // sendToRecyclerView opens.
        ext_file = new File(getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getAbsolutePath() + "/dictionary.db");

        if(ext_file.exists()){
            return(true);
        } else {
            return(false);
        }
    }

    private void showErrorDictionaryDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.MyDialogTheme);
        builder.setMessage(R.string.dictionary_error_msg);
        builder.setIcon(R.drawable.ic_error_outline_black_24dp);
        builder.setTitle(R.string.dictionary_error_title);
        // Not cancelable, so the only way out is the button, which navigates to the first-launch
        // screen.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.db_no_change_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.nav_firstlaunch);
            }
        });

        errorDictionaryDialog = builder.create();
        errorDictionaryDialog.show();

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_crosswords, container, false);

        sharedPreferences = getContext().getApplicationContext().getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        spEdit = sharedPreferences.edit();


        // With no dictionary file the view is returned early, so none of the listeners, filters or
        // grid setup below are applied.
        if(checkDictionaryFile() == false){
            //Errore sul database, non ho trovato il file
            showErrorDictionaryDialog();
            return(view);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        clear_focus_layout       = view.findViewById(R.id.clear_focus_layout);
        old_keyboard_container   = view.findViewById(R.id.old_keyboard_fragment_container);
        anagrams_search_input_layout = view.findViewById(R.id.anagrams_search_input_layout);
        anagrams_search_input = view.findViewById(R.id.anagrams_search_input);

        // A hardware Enter press runs the search and moves focus to clear_focus_layout;
        // recycler_view is assigned below, but key events only arrive after this method has
        // returned.
        anagrams_search_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            recycler_view.clearFocus();
                            anagrams_search_input.clearFocus();
                            clear_focus_layout.requestFocus();
                            askForSearch();
                            return true;
                    }
                }
                return false;
            }
        });

        ImageButton anagrams_search_button = (ImageButton) view.findViewById(R.id.anagrams_search_button);
        anagrams_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForSearch();
            }
        });
        // Must run after anagrams_search_input and its layout are found, since it replaces the
        // field's filters and sets the layout counter.
        updateMax();

        anagrams_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    askForSearch();
                    handled = true;
                }
                return handled;
            }
        });

        recycler_view = (RecyclerView) view.findViewById(R.id.anagrams_results_recycler_view);
        // One column in portrait and two otherwise; onConfigurationChanged repeats this rule on
        // rotation.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager.setSpanCount(1);
        } else {
            gridLayoutManager.setSpanCount(2);
        }
        recycler_view.setLayoutManager(gridLayoutManager);

        // Coming back from the word detail screen, the previous results and search_str are shown
        // again without a new query.
        if(state != null) {
            testAdapter = new CrosswordsAdapter(mArrayList, getContext(), search_str, new OnAnagramsItemClickListener() {
                @Override
                public void onItemClick(Word oWord) {
                    onWordClick(oWord);
                }
            });
            recycler_view.setAdapter(testAdapter);
            recycler_view.getAdapter().notifyDataSetChanged();

            gridLayoutManager.onRestoreInstanceState(state);
        }

        if(sharedPreferences.getBoolean("old_keyboard", false) == true) {
            // TYPE_NULL keeps the system keyboard from opening, so the click and focus listeners
            // below show the in-app keyboard instead.
            anagrams_search_input.setInputType(InputType.TYPE_NULL);

            anagrams_search_input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_old_keyboard();
                }
            });
            anagrams_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                @Override
                public void onFocusChange(View v, boolean hasFocus){
                    if(hasFocus){ //hasFocus is true when focus is gained
                        show_old_keyboard();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Rebuilds the input filter chain from scratch and caps the text length, using the current
     * preferences and remote config values.
     */
    public void updateMax() {

        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Keeps only allowed characters; returning null accepts the edit unchanged, so a
                // filtered copy is returned only when something was dropped, e.g. pasting "a1b" in
                // English yields "ab".
                StringBuilder builder = new StringBuilder(end - start);
                boolean allowed = true;

                for (int i = start; i < end; i++) {
                    final char c = source.charAt(i);
                    if (isCharAllowed(c)) {
                        builder.append(c);
                    } else {
                        allowed = false;
                    }
                }

                if (allowed) {
                    return null;
                } else {
                    if (source instanceof Spanned) {
                        SpannableString spannableString = new SpannableString(builder);
                        // Copies styling spans from the source onto the filtered text so a styled
                        // paste keeps its spans.
                        TextUtils.copySpansFrom((Spanned) source, start, builder.length(), null, spannableString, 0);
                        return spannableString;
                    } else {
                        return builder;
                    }
                }
            }

            // Each language check is a separate if, so a later match overrides an earlier one;
            // every set includes "?" as the wildcard letter.
            private boolean isCharAllowed(char c) {

                String regex = "^[a-zA-Z?]*$";

                if(sharedPreferences.getString("database_language", "__").indexOf("eo") > -1){
                    regex = "^[a-zA-ZĉĈĝĜĥĤĵĴŝŜŭŬ?]*$";
                }

                if(sharedPreferences.getString("database_language", "__").indexOf("es") > -1){
                    regex = "^[a-zA-ZñÑ?]*$";
                }

                if(sharedPreferences.getString("database_language", "__").indexOf("pt") > -1){
                    regex = "^[a-zA-ZçÇ?]*$";
                }

                if(sharedPreferences.getString("database_language", "__").indexOf("de") > -1){
                    regex = "^[a-zA-ZäÄöÖüÜ?]*$";
                }

                if (Character.toString(c).matches(regex)) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        // Emptying the filters first means oldFilters has length 0, so repeated calls never stack
        // filters and the array holds exactly AllCaps, the length limit and the character filter.
        anagrams_search_input.setFilters(new InputFilter[0]);
        InputFilter[] oldFilters = anagrams_search_input.getFilters();
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 3];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[oldFilters.length] = new InputFilter.AllCaps();

        // The three limits come from remote config and are narrowed below by preferences.
        int min_size = (int) FirebaseRemoteConfig.getInstance().getLong("min_letters_cw");
        int max_size = (int) FirebaseRemoteConfig.getInstance().getLong("max_letters_cw");
        int premium_size = (int) FirebaseRemoteConfig.getInstance().getLong("premium_letters_cw");
        // With extra_joker on, the lower limit rises to max_size, which is what non-premium users
        // get below.
        if(sharedPreferences.contains("extra_joker") == true && sharedPreferences.getBoolean("extra_joker",false) == true){
            min_size = max_size;
        }

        Date now = new Date();
        Long ads_free_time = this.sharedPreferences.getLong("ADS_FREE", 0);
        // Users who are not premium and whose ADS_FREE time has passed (the default 0 always has)
        // are limited to min_size; e.g. with min 7, max 9 and premium 15, such a user gets 7, or 9
        // with extra_joker, while a premium user gets 15.
        if(sharedPreferences.getBoolean("premium_user",false) == false && now.getTime() >= ads_free_time){
            premium_size = min_size;
        }

        newFilters[oldFilters.length + 1] = new InputFilter.LengthFilter(premium_size);

        newFilters[oldFilters.length + 2] = filter;

        // Filters only act on new edits, so text already longer than the limit is cut first, e.g.
        // 10 letters with a limit of 7 keeps the first 7.
        if (anagrams_search_input.getText().length() > premium_size) {
            CharSequence res  = anagrams_search_input.getText().subSequence(0, premium_size);
            anagrams_search_input.setText(res);
        }

        anagrams_search_input.setFilters(newFilters);

        anagrams_search_input_layout.setCounterMaxLength(premium_size);

    }

    /**
     * Unlike isCharAllowed, the first matching language code wins here, checked in the order eo,
     * es, pt, de, with the default keyboard as the fallback.
     */
    private void show_old_keyboard(){
        Fragment myFragment = null;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if(sharedPreferences.getString("database_language", "__").indexOf("eo") > -1) {
            myFragment = new EsperantoKeyboardFragment();
            // replace leaves at most one keyboard fragment in the container.
            transaction.replace(R.id.old_keyboard_fragment_container, myFragment);
        } else if(sharedPreferences.getString("database_language", "__").indexOf("es") > -1){
            myFragment = new SpanishKeyboardFragment();
            transaction.replace(R.id.old_keyboard_fragment_container, myFragment);
        } else if(sharedPreferences.getString("database_language", "__").indexOf("pt") > -1){
            myFragment = new PortugueseKeyboardFragment();
            transaction.replace(R.id.old_keyboard_fragment_container, myFragment);
        } else if(sharedPreferences.getString("database_language", "__").indexOf("de") > -1){
            myFragment = new GermanKeyboardFragment();
            transaction.replace(R.id.old_keyboard_fragment_container, myFragment);
        } else {
            myFragment = new OldKeyboardFragment();
            transaction.replace(R.id.old_keyboard_fragment_container, myFragment);
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
        old_keyboard_container.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the container; the keyboard fragment stays in place until the next replace.
     */
    public void hide_old_keyboard(){
        old_keyboard_container.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            gridLayoutManager.setSpanCount(1);
        } else {
            gridLayoutManager.setSpanCount(2);
        }

        // A visible keyboard is rebuilt, so a fresh keyboard fragment is created under the new
        // configuration.
        if(old_keyboard_container.getVisibility() != View.GONE){
            show_old_keyboard();
        }

    }

    /**
     * Hides whichever keyboard is in use, moves focus away from the field, then checks the length
     * before notifying the listener.
     */
    private void askForSearch(){

        if(sharedPreferences.getBoolean("old_keyboard", false) == true) {
            hide_old_keyboard();
        } else {
            //Hide keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(anagrams_search_input.getWindowToken(), 0);
        }

        recycler_view.clearFocus();
        anagrams_search_input.clearFocus();
        clear_focus_layout.requestFocus();

        // search_str is captured even when the input is then rejected as too short.
        search_str = anagrams_search_input.getText().toString().toUpperCase();

        // Fewer than 2 characters shows a toast and the listener is not notified.
        if(anagrams_search_input.getText().length() < 2){
            showToast(getString(R.string.not_enough));
            return;
        }

        this.searchCallback.onSearchClick(1);

    }

    /**
     * Logs the search term, runs the query, then logs the elapsed time in milliseconds; a database
     * that cannot be opened shows the error dialog.
     */
    public void search(){

        Bundle bundle = new Bundle();
        bundle.putString("search_term", anagrams_search_input.getText().toString());
        mFirebaseAnalytics.logEvent("search",bundle);
        Date startDate = new Date();
        long start_timer = startDate.getTime();
        Date endDate = new Date();
        long end_timer = endDate.getTime();
        try {
            sendToRecyclerView();
        } catch (IOException e) {
            e.printStackTrace();
            showErrorDictionaryDialog();
        }

        endDate = new Date();
        end_timer = endDate.getTime();
        long search_duration = (end_timer-start_timer);
        bundle = new Bundle();
        bundle.putString("value", String.valueOf(search_duration) + "ms");
        mFirebaseAnalytics.logEvent("view_search_results", bundle);

    }

    private void showToast(String str){
        Toast toast = Toast.makeText(getContext(), str, Toast.LENGTH_SHORT);

        // Below Android R the default toast view is restyled as white text on a translucent black
        // background; from R on only the gravity is set.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            View view = toast.getView();
            view.setBackgroundColor(getContext().getColor(R.color.colorBlack));
            view.setAlpha(0.7f);
            TextView text = (TextView) view.findViewById(android.R.id.message);
            text.setTextColor(getContext().getColor(R.color.colorWhite));
            text.setPadding(20,0, 20, 0);
        }

        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Opens the dictionary, runs a LIKE query on the word column, shows the match count as a
     * toast, copies every row into Word objects and installs a new adapter.
     */
    private void sendToRecyclerView() throws IOException {

        String dictionary_path = getContext().getDir("database", Context.MODE_PRIVATE).getAbsolutePath() + "/dictionary.db";
        File ext_file = new File(dictionary_path);

        try {
            db = SQLiteDatabase.openDatabase(ext_file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException sqle) {
            // Wrapping the open failure as IOException lets search() show the error dialog.
            throw new IOException(sqle);
        }

        // "?" in the search term is a single-letter wildcard
        String str_sql = "SELECT uuid, alphagram, word, spelling, LENGTH(alphagram) AS word_length, points FROM words WHERE word LIKE ? ORDER BY word ASC;";
        Context context = getContext();
        try {

            // No "%" is added, so the pattern matches only words of the same length, e.g. "C?T"
            // becomes "C_T" and matches CAT or COT but not CART; SQLite's LIKE ignores case for
            // ASCII letters.
            c = db.rawQuery(str_sql, new String[]{ search_str.replaceAll("\\?", "_") });
            if(c.getCount() == 0){
                showToast(getString(R.string.no_result));
            }else if(c.getCount() == 1) {
                showToast(getString(R.string.one_word_in_the_scope));
            } else {
                // The count replaces the %X% placeholder, e.g. 12 results give the
                // words_in_the_scope text with "12" in its place.
                showToast(getString(R.string.words_in_the_scope).replace("%X%", String.valueOf(c.getCount())));
            }

            // A new list replaces the previous results and is kept in the field for restoring the
            // grid later.
            mArrayList = new ArrayList<>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Columns are read by name; word_length is the alias computed in SQL from the
                // alphagram, and all text fields are uppercased.
                mArrayList.add( new Word(c.getInt(c.getColumnIndex("uuid")), c.getString(c.getColumnIndex("alphagram")).toUpperCase(), c.getString(c.getColumnIndex("word")).toUpperCase(), c.getString(c.getColumnIndex("spelling")).toUpperCase(), c.getInt(c.getColumnIndex("word_length")), c.getInt(c.getColumnIndex("points"))));
                c.moveToNext();
            }
            c.close();

            // The adapter receives the input text as typed, with "?" still in place, rather than
            // the SQL pattern.
            search_str = anagrams_search_input.getText().toString();
            testAdapter = new CrosswordsAdapter(mArrayList, context, search_str, new OnAnagramsItemClickListener() {
                @Override
                public void onItemClick(Word oWord) {
                    onWordClick(oWord);
                }
            });
            recycler_view.setAdapter(testAdapter);
            recycler_view.getAdapter().notifyDataSetChanged();
        } catch (SQLiteException sqle) {
            showErrorDictionaryDialog();
        } finally {
            // Each search opens its own connection, so it is closed once the rows are copied.
            db.close();
        }
    }

}
