/*
 * Runs the anagram search screen. The user types letters and up to one or two '?' jokers, through
 * either the system keyboard or an in-app keyboard whose keys arrive in receiveKeyFromOldKeyboard.
 * Input filters built by updateMax cap the length and the joker count, using preferences and
 * Firebase Remote Config. askForSearch checks the input and hands off to the host's
 * OnSearchListener. search turns the letters into every sorted selection of at least two letters
 * in the static map, and sendToRecyclerView looks those up in the on-device dictionary database
 * and shows the matching words in a grid. onCreateView must run first, since it sets the views,
 * preferences and analytics these steps use.
 */
package air.com.fabricemontfort.alphagramr.ui.anagrams;

import air.com.fabricemontfort.alphagramr.MainActivity;
import air.com.fabricemontfort.alphagramr.R;
import air.com.fabricemontfort.alphagramr.models.AnagramsTestAdapter;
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
import androidx.fragment.app.FragmentManager;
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AnagramsFragment extends Fragment {

    OnSearchListener searchCallback;
    /**
     * search tries each joker as each of these 26 letters, so a joker is never replaced by an
     * accented letter.
     */
    static public String[] alphabet = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

    public static int total_charge = 0;


    /**
     * The host activity implements this and onAttach installs it; askForSearch calls it with
     * button id 1 once the input has at least two characters.
     */
    public interface OnSearchListener {
        public void onSearchClick(int button_id);
    }
    /**
     * Replaces the listener that onAttach took from the host.
     */
    public void setOnSearchListener(OnSearchListener callback) {
        this.searchCallback = callback;
    }

    /**
     * Holds the keys collected by powerSet2, powerSet and combos, keyed by each string's hashCode,
     * so the same letters reached along different paths are stored once; search creates a new map
     * before each run.
     */
    public static Map<Integer, String> map;
    /**
     * Letters of the last search with the '?' removed, one per element and sorted.
     */
    public static String[] myArgs;

    private LinearLayout clear_focus_layout;
    private View old_keyboard_container;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor spEdit;

    private EditText anagrams_search_input;
    private TextInputLayout anagrams_search_input_layout;


    private AlertDialog errorDictionaryDialog;

    /**
     * Search text behind the current results; it is passed to the adapter again when the view is
     * rebuilt from saved state.
     */
    private String search_str;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any Activity host is cast to MainActivity and used as the search listener.
        if(context instanceof Activity) {
            this.searchCallback = (MainActivity) context;
        }
    }

    /**
     * Handles one key from the in-app keyboard. A label containing DEL drops the last character,
     * OK runs the same check as the search button, and CLOSE hides the keyboard. Anything else is
     * appended, so it passes through the input filters like typed text.
     */
    public void receiveKeyFromOldKeyboard(String key_pressed) {
        if(key_pressed.indexOf("DEL") > -1) {
            String temp_val = anagrams_search_input.getText().toString();
            if(null != temp_val && temp_val.length() > 0)
            {
                // Deleting in place runs no kept character through the joker filter again.
                anagrams_search_input.getText().delete(temp_val.length() - 1, temp_val.length());
            }
        }
        else if(key_pressed.indexOf("OK") > -1) {
            askForSearch();
        }
        else if(key_pressed.indexOf("CLOSE") > -1) {
            hide_old_keyboard();
        }
        else {
            anagrams_search_input.append(key_pressed);
        }
    }

    private FirebaseAnalytics mFirebaseAnalytics;
    private String TAG = "AnagramsFragment";

    private RecyclerView recycler_view;
    private ArrayList<Word> mArrayList;
    private AnagramsTestAdapter testAdapter;
    private GridLayoutManager gridLayoutManager;

    /**
     * Layout manager state saved by onWordClick and restored in onCreateView, so the result list
     * keeps its scroll position.
     */
    private Parcelable state;

    /**
     * Connection and cursor of the latest lookup; sendToRecyclerView opens and closes both on each
     * search.
     */
    private SQLiteDatabase db;
    private Cursor cursor;

    /**
     * Counts occurrences of c; the joker filter uses it to count the '?' already present.
     */
    public int countChar(String str, char c) {
        int count = 0;

        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    /**
     * Opens the word detail screen with the tapped Word as a serializable argument, saving the
     * list position first.
     */
    public void onWordClick(Word oWord) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("word", oWord);

        // We ensure that RecyclerView stays as it was before navigating to another fragment
        state = gridLayoutManager.onSaveInstanceState();

        Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.nav_worddetail, bundle);

    }

    /**
     * Removes the dictionary at the same path that checkDictionaryFile and sendToRecyclerView use.
     */
    private void deleteDictionaryFile() {

        File dbPath;

        String languageDB = "";
        dbPath = getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE);
        languageDB = dbPath.getAbsolutePath()+"/dictionary.db";

        File f = new File(languageDB);
        f.delete();
    }

    /**
     * Reports whether dictionary.db exists in the app's private database directory; onCreateView
     * stops setting up the screen when it doesn't.
     */
    private boolean checkDictionaryFile() {
        boolean result = false;

        String languageDB = "";
        File dbPath = getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE);

        languageDB = dbPath.getAbsolutePath()+"/dictionary.db";

        File f = new File(languageDB);

        if(f.exists()) {
            result = true;
        }

        return result;
    }

    /**
     * Shows a dialog that back and outside taps can't dismiss. Its only button sends the user to
     * the first-launch screen. search also shows it when the database can't be opened or queried.
     */
    private void showErrorDictionaryDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);

        builder.setMessage(R.string.dictionary_error_msg);
        builder.setIcon(R.drawable.ic_error_outline_black_24dp);
        builder.setTitle(R.string.dictionary_error_title);
        builder.setCancelable(false);

        builder.setPositiveButton(
                getString(R.string.db_no_change_OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.nav_firstlaunch);
                    }
                });

        errorDictionaryDialog = builder.create();
        errorDictionaryDialog.show();
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_anagrams, container, false);

        // UserConfig holds every flag this screen reads: old_keyboard, extra_joker, premium_user,
        // ADS_FREE, database_language and order_by_points.
        sharedPreferences = getContext().getApplicationContext().getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        spEdit = sharedPreferences.edit();

        // Check if a dictionary exists for this language
        if(!checkDictionaryFile()) {
            showErrorDictionaryDialog();
            return root;
        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        clear_focus_layout = (LinearLayout)root.findViewById(R.id.clear_focus_layout);
        old_keyboard_container = root.findViewById(R.id.old_keyboard_fragment_container);
        anagrams_search_input_layout = (TextInputLayout)root.findViewById(R.id.anagrams_search_input_layout);
        anagrams_search_input = (EditText)root.findViewById(R.id.anagrams_search_input);

        anagrams_search_input.setOnKeyListener(new View.OnKeyListener()
        {
            // This listener allows us to capture when the user presses
            // the ENTER key on a physical keyboard. Enter is submit.

            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // Focus moves to a neutral layout so that neither the field nor the list keeps
                    // it when the search runs.
                    recycler_view.clearFocus();
                    anagrams_search_input.clearFocus();
                    clear_focus_layout.requestFocus();

                    askForSearch();

                    // Return true to consume the event as we have manually
                    // hidden the keyboard above
                    return true;
                }
                else {
                    return false;
                }
            }
        });

        ImageButton anagrams_search_button = (ImageButton)root.findViewById(R.id.anagrams_search_button);
        anagrams_search_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                askForSearch();
            }
        });

        // Must follow the view lookups above, since it installs filters on the search field and
        // sets the counter of its layout.
        updateMax();

        anagrams_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Catches the Search action key of the soft keyboard; other actions return false
                // and get the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    askForSearch();
                    handled = true;
                }

                return handled;
            }
        });

        recycler_view = (RecyclerView)root.findViewById(R.id.anagrams_results_recycler_view);
        // One column in portrait and two in any other orientation; onConfigurationChanged applies
        // the same rule on rotation.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);

        int orientation = getActivity().getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager.setSpanCount(1);
        }
        else {
            gridLayoutManager.setSpanCount(2);
        }
        recycler_view.setLayoutManager(gridLayoutManager);

        // state is set only after a word was opened from this list. The previous results and
        // search text, still held in fields, are then shown again instead of an empty list.
        if(state != null) {
            testAdapter = new AnagramsTestAdapter(mArrayList, getContext(), search_str, new OnAnagramsItemClickListener() {
                @Override
                public void onItemClick(Word oWord) {
                    onWordClick(oWord);
                }
            });

            recycler_view.setAdapter(testAdapter);
            recycler_view.getAdapter().notifyDataSetChanged();

            gridLayoutManager.onRestoreInstanceState(state);

        }

        // With the in-app keyboard enabled, TYPE_NULL keeps the system keyboard closed, and both a
        // tap and gaining focus show the in-app one instead.
        if(sharedPreferences.getBoolean("old_keyboard", false)) {
            anagrams_search_input.setInputType(InputType.TYPE_NULL);

            anagrams_search_input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_old_keyboard();
                }
            });

            anagrams_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus)
                    {
                        show_old_keyboard();
                    }
                }
            });
        }



        return root;
    }

    //Max characters
    public void updateMax() {

        // Rebuilds the field's filters: upper case first, then a length cap, then this filter,
        // which keeps only letters of the chosen language and '?' jokers up to the allowed count.
        // Android runs them in that order, so this filter sees capitals and text already cut to
        // length.
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                       int dend) {
                // Collects the accepted characters of the inserted range. Returning null keeps the
                // insert unchanged; otherwise only the accepted characters are inserted. Example:
                // typing '?' into "AB?" with a limit of 1 gives an empty result, so the field
                // stays "AB?".
                StringBuilder builder = new StringBuilder(end - start);
                // The text that stays around the replaced range, whose jokers count against the limit.
                String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
                boolean allCharsAreAllowed = true;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // Passing kept plus builder lets a pasted "??" count its own first joker when
                    // the second is judged.
                    if (isCharAllowed(c, kept + builder))
                        builder.append(c);
                    else
                        allCharsAreAllowed = false;
                }
                if (allCharsAreAllowed)
                    return null;

                // Spans of the source are copied onto the shortened text so that styled input
                // keeps its spans.
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString(builder);
                    TextUtils.copySpansFrom((Spanned) source, start, builder.length(), null, sp, 0);
                    return sp;
                } else {
                    return builder;
                }
            }

            // Decides for one character: a '?' passes while fewer than the allowed jokers are
            // present, and any other character must match the language's letter class.
            private boolean isCharAllowed(char c, String text) {

                // ADS_FREE is compared with the current time in milliseconds, so a stored time
                // still in the future counts like premium.
                Date date = new Date();

                Long ads_free_long = sharedPreferences.getLong("ADS_FREE", 0);
                boolean extra_joker = false;
                if(sharedPreferences.contains("extra_joker")) {
                    if(sharedPreferences.getBoolean("extra_joker", false)) {
                        extra_joker = true;
                    }
                }

                // Max number of jokers by default
                int max_number_of_jokers = 1;

                // We extend the number of jokers only if the user has the extra joker
                if(extra_joker == true) {
                    // The user is allowed to use 2 jokers
                    max_number_of_jokers = 2;
                }

                if(sharedPreferences.getBoolean("premium_user", false) == true || date.getTime() < ads_free_long) {
                    // We override anyway the number joker to possibly be 2 in total
                    max_number_of_jokers = 2;
                }

                // We check if it's a joker
                boolean regex_apply = true;
                // Each language check overrides the one before, so a database_language containing
                // more than one code ends with the last match; the default "__" matches none and
                // keeps plain A–Z.
                String regex = "^[a-zA-Z]*$";
                if(sharedPreferences.getString("database_language", "__").indexOf("eo")>-1) {
                    regex = "^[a-zA-ZĉĈĝĜĥĤĵĴŝŜŭŬ]*$";
                }
                if(sharedPreferences.getString("database_language", "__").indexOf("es")>-1) {
                    regex = "^[a-zA-ZñÑ]*$";
                }
                if(sharedPreferences.getString("database_language", "__").indexOf("pt")>-1) {
                    regex = "^[a-zA-ZçÇ]*$";
                }
                if(sharedPreferences.getString("database_language", "__").indexOf("de")>-1) {
                    regex = "^[a-zA-ZäÄöÖüÜ]*$";
                }

                if(c == "?".charAt(0)) {
                    // The count covers the text that stays and the characters already accepted from
                    // this insert, so with a limit of 1 a second '?' is rejected and with a limit of
                    // 2 a third one is.
                    if(countChar(text, "?".charAt(0)) >= max_number_of_jokers) {
                        // It is a joker but the allowed number of jokers is already reached, we don't accept it
                        regex_apply = false;
                    }
                } else {
                    // The character is tested as a one-character string against the class chosen
                    // above.
                    if(!Character.toString(c).matches(regex)) {
                        regex_apply = false;
                    }
                }

                return regex_apply;
            }
        };

        // Clearing first makes getFilters return an empty array, so calling updateMax again
        // replaces the three filters instead of stacking new ones.
        anagrams_search_input.setFilters(new InputFilter[0]);
        InputFilter[] old_filters =  anagrams_search_input.getFilters();
        InputFilter[] new_filters = new InputFilter[old_filters.length + 3];
        System.arraycopy(old_filters, 0, new_filters, 0, old_filters.length);
        new_filters[old_filters.length] = new InputFilter.AllCaps();

        // Limits come from Firebase Remote Config as longs and are cast to int. Premium or an
        // unexpired ADS_FREE wins over extra_joker, which wins over the base limit. Example: with
        // min 7, max 9 and premium 15, an extra_joker user gets 9 and a premium user gets 15
        // whatever extra_joker says.
        int max_letters = (int) FirebaseRemoteConfig.getInstance().getLong("max_letters");
        int min_letters = (int) FirebaseRemoteConfig.getInstance().getLong("min_letters");
        int premium_letters = (int) FirebaseRemoteConfig.getInstance().getLong("premium_letters");
        int final_letter_number = 0;

        boolean extra_joker = false;
        if(sharedPreferences.contains("extra_joker")) {
            if(sharedPreferences.getBoolean("extra_joker", false)) {
                extra_joker = true;
            }
        }

        if(extra_joker == true) {
            // The user is allowed to enter the maximum in characters
            final_letter_number = max_letters;
        }
        else {
            // The user is allowed to enter the minimum in characters
            final_letter_number = min_letters;
        }

        Date date = new Date();
        Long ads_free_long = sharedPreferences.getLong("ADS_FREE", 0);


        if(sharedPreferences.getBoolean("premium_user", false) == true || date.getTime() < ads_free_long) {
            final_letter_number = premium_letters;
        }

        new_filters[old_filters.length + 1] = new InputFilter.LengthFilter(final_letter_number);
        new_filters[old_filters.length + 2] = filter;

        // LengthFilter only checks new edits, so text already longer than the new limit is cut
        // here, while the field has no filters set.
        if(anagrams_search_input.getText().length() > final_letter_number) {
            CharSequence oldstring = anagrams_search_input.getText().subSequence(0, final_letter_number);
            anagrams_search_input.setText(oldstring);
        }

        anagrams_search_input.setFilters(new_filters);
        // The counter under the field shows the same limit.
        anagrams_search_input_layout.setCounterMaxLength(final_letter_number);
    }

    /**
     * Puts the keyboard for database_language in the container, checking eo, es, pt and de in that
     * order, with the first match winning and the basic keyboard as the fallback. replace keeps at
     * most one keyboard fragment there.
     */
    private void show_old_keyboard() {
        FragmentManager childFragMan = getChildFragmentManager();
        FragmentTransaction childFragTrans = childFragMan.beginTransaction();
        if(sharedPreferences.getString("database_language", "__").indexOf("eo")>-1) {
            childFragTrans.replace(R.id.old_keyboard_fragment_container, new EsperantoKeyboardFragment());
        }
        else if(sharedPreferences.getString("database_language", "__").indexOf("es")>-1) {
            childFragTrans.replace(R.id.old_keyboard_fragment_container, new SpanishKeyboardFragment());
        }
        else if(sharedPreferences.getString("database_language", "__").indexOf("pt")>-1) {
            childFragTrans.replace(R.id.old_keyboard_fragment_container, new PortugueseKeyboardFragment());
        }
        else if(sharedPreferences.getString("database_language", "__").indexOf("de")>-1) {
        childFragTrans.replace(R.id.old_keyboard_fragment_container, new GermanKeyboardFragment());
            }
        else {
            childFragTrans.replace(R.id.old_keyboard_fragment_container, new OldKeyboardFragment());
        }

        childFragTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        childFragTrans.commit();
        old_keyboard_container.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the container; the keyboard fragment stays attached until show_old_keyboard
     * replaces it.
     */
    public void hide_old_keyboard() {
        old_keyboard_container.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Updates the column count, and rebuilds the in-app keyboard for the new configuration
        // when its container isn't gone.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager.setSpanCount(1);
        }
        else {
            gridLayoutManager.setSpanCount(2);
        }

        if(old_keyboard_container.getVisibility() != View.GONE) {
            show_old_keyboard();
        }
    }

    /**
     * Hides whichever keyboard is in use and clears focus before checking the input; fewer than
     * two characters, jokers included, only shows a toast.
     */
    private void askForSearch() {

        if(sharedPreferences.getBoolean("old_keyboard", false)) {
            hide_old_keyboard();
        }
        else {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(anagrams_search_input.getWindowToken(), 0);
        }

        recycler_view.clearFocus();
        anagrams_search_input.clearFocus();
        clear_focus_layout.requestFocus();

        if(anagrams_search_input.getText().length() < 2) {
            showToast(getString(R.string.not_enough));
        }
        else {
            int button_id = 1;
            searchCallback.onSearchClick(button_id);
        }
    }

    /**
     * Builds the candidate keys from the field and loads the matching words. Example: "BA?" gives
     * myArgs [A, B]; the joker then adds each letter, and the pass with C joins "ABC" and stores
     * AB, AC, BC and ABC.
     */
    public void search() {

        Bundle bundle = new Bundle();
        bundle.putString("search_term", anagrams_search_input.getText().toString());
        mFirebaseAnalytics.logEvent("search", bundle);

        // The elapsed time of the whole search is logged as view_search_results, such as "153ms".
        Date date1 = new Date();
        long start = date1.getTime();

        // This local hides the field of the same name; sendToRecyclerView sets that field later.
        String search_str = anagrams_search_input.getText().toString();
        // Removing the jokers and splitting on the empty pattern gives one string per letter.
        // Sorting them by char value puts letters such as Ñ after Z.
        myArgs = search_str.replaceAll("\\?", "").split("");
        Arrays.sort(myArgs);

        int nb_joker = 0;
        for(int i=0; i<search_str.length(); i++) {
            if (search_str.charAt(i) == '?') {
                nb_joker++;
            }
        }

        map = new HashMap<>();

        // With n letters and j jokers, powerSet2 runs 26 to the power j times on n + j letters,
        // each run giving up to 2^(n+j) keys. More than two jokers match no case and leave the map
        // empty.
        switch (nb_joker) {

            case 0:

                String names_combined = StringUtils.join(myArgs);
                powerSet2(names_combined, 0, "");
                break;

            case 1:

                for (int i = 0; i < alphabet.length; i++) {
                    String[] newArgs = Arrays.copyOf(myArgs, myArgs.length + 1);
                    newArgs[newArgs.length - 1] = alphabet[i];
                    Arrays.sort(newArgs);
                    String names_combined_loop = StringUtils.join(newArgs);
                    powerSet2(names_combined_loop, 0, "");
                }

                break;

            case 2:

                // Both orders of each letter pair are tried, such as A then B and B then A; after
                // sorting they give the same keys, and the map keeps one copy.
                for (int j = 0; j < alphabet.length; j++) {
                    String[] newArgs_j = Arrays.copyOf(myArgs, myArgs.length + 1);
                    newArgs_j[newArgs_j.length - 1] = alphabet[j];
                    for (int i = 0; i < alphabet.length; i++) {
                        String[] newArgs_outter = Arrays.copyOf(newArgs_j, newArgs_j.length + 1);
                        newArgs_outter[newArgs_outter.length - 1] = alphabet[i];
                        Arrays.sort(newArgs_outter);
                        String names_combined_outter = StringUtils.join(newArgs_outter);
                        powerSet2(names_combined_outter, 0, "");
                    }
                }

                break;

            default:
                break;

        }

        // An empty map skips the lookup, so no result toast appears.
        if(null != map && map.size() > 0) {

            try {
                sendToRecyclerView();
            } catch (IOException e) {
                // An IOException here means the database couldn't be opened, so the dictionary
                // dialog is shown.
                e.printStackTrace();
                showErrorDictionaryDialog();
            }
        }

        Date date3 = new Date();
        long end2 = date3.getTime();
        Bundle bundle2 = new Bundle();
        bundle2.putString("value", String.valueOf(end2-start)+"ms");
        mFirebaseAnalytics.logEvent("view_search_results", bundle2);

    }

    /**
     * Shows a short toast in the centre; the black, semi-transparent style with white padded text
     * is applied only below Android R.
     */
    private void showToast(String message) {

        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);

        // Changes message style
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            View view = toast.getView();
            view.setBackgroundColor(getContext().getColor(R.color.colorBlack));
            view.setAlpha(0.7f);

            TextView text = (TextView) view.findViewById(android.R.id.message);
            text.setTextColor(getContext().getColor(R.color.colorWhite));
            text.setPadding(20,0,20,0);
        }

        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.show();
    }


    /**
     * Looks up every collected key in the words table of dictionary.db and replaces the list with
     * the rows found, showing a toast for none, one, or the count.
     */
    private void sendToRecyclerView() throws IOException {

        File dbPath;

        String languageDB = "";
        dbPath = getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE);
        languageDB = dbPath.getAbsolutePath()+"/dictionary.db";


        File sqliteFile = new File(languageDB);

        String[] values = map.values().toArray(new String[0]);

        try {
            // An open failure becomes an IOException so that search can show the dictionary
            // dialog.
            db = SQLiteDatabase.openDatabase(sqliteFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException sqle) {
            throw new IOException(sqle);
        }

        // Example: keys AB and ABC give the clause IN ('AB', 'ABC').
        String temp_values = "('"+StringUtils.join(values, "', '")+"')";
        // When ordering by points, the words with the most points come first
        String query = "SELECT uuid, alphagram, word, spelling, LENGTH(alphagram) AS word_length, points FROM words WHERE alphagram IN "+temp_values+" ORDER BY "+(sharedPreferences.getBoolean("order_by_points", false) ? "points DESC, word_length DESC, word ASC" : "word_length DESC, word ASC")+";";
        try {
            cursor = db.rawQuery(query, null);
            // The %X% placeholder in the string resource is replaced by the row count.
            if (cursor.getCount() == 0) {
                showToast(getString(R.string.no_result));
            } else if (cursor.getCount() == 1) {
                showToast(getString(R.string.one_word_in_the_scope));
            } else {
                showToast(getString(R.string.words_in_the_scope).replace("%X%", String.valueOf(cursor.getCount())));
            }

            mArrayList = new ArrayList<Word>();

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Text columns are upper-cased to match the upper-case search field; word_length
                // is the length of the alphagram, computed in the query.
                mArrayList.add(
                        new Word(
                                cursor.getInt(cursor.getColumnIndex("uuid")),
                                cursor.getString(cursor.getColumnIndex("alphagram")).toUpperCase(),
                                cursor.getString(cursor.getColumnIndex("word")).toUpperCase(),
                                cursor.getString(cursor.getColumnIndex("spelling")).toUpperCase(),
                                cursor.getInt(cursor.getColumnIndex("word_length")),
                                cursor.getInt(cursor.getColumnIndex("points"))
                        )
                );

                cursor.moveToNext();
            }
            cursor.close();

            // The search text is kept so that the adapter, both now and when the view is rebuilt
            // from saved state, gets the text these results belong to.
            search_str = anagrams_search_input.getText().toString();
            testAdapter = new AnagramsTestAdapter(mArrayList, getContext(), search_str, new OnAnagramsItemClickListener() {
                @Override
                public void onItemClick(Word oWord) {
                    onWordClick(oWord);
                }
            });

            recycler_view.setAdapter(testAdapter);
            recycler_view.getAdapter().notifyDataSetChanged();
        } catch (SQLiteException sqlte) {
            // A failing query also shows the dictionary dialog, and the list keeps its previous
            // adapter.
            showErrorDictionaryDialog();
        } finally {
            // Each search opens its own connection, so it is closed once the rows are copied.
            db.close();
        }
    }

    /**
     * Include-or-skip recursion over value: each character is either added to curr or left out,
     * giving 2^n leaves, and each leaf of at least two characters is stored. Example: "ABC" stores
     * ABC, AB, AC and BC, and because value is sorted, every key stays in sorted order.
     */
    static void powerSet2(String value, int index, String curr) {

        if (index == value.length()) {
            if (curr.length() >= 2) {
                map.put(curr.hashCode(), curr);
            }
            return;
        }

        powerSet2(value, index + 1, curr + value.charAt(index));
        powerSet2(value, index + 1, curr);
    }

    /**
     * Builds strings by appending characters from positions after index and removing them again on
     * return, and stores each curr of at least two characters met while index is below the length.
     */
    static void powerSet(String value, int index, String curr) {

        int n = value.length();
        if (index == n) {
            return;
        }

        if (curr.length() >= 2) {
            map.put(curr.hashCode(), curr);
        }

        for (int i = index + 1; i < n; i++) {
            curr += value.charAt(i);
            powerSet(value, i, curr);
            curr = curr.substring(0, curr.length() - 1);
        }
    }

    /**
     * Each bit j of i decides whether a[j] is included, for every i below 2^n, where n is the
     * total length of the strings in a; each joined subset of at least two characters goes into
     * the map. Example: [A, B, C] gives n = 3 and eight masks, and stores AB, AC, BC and ABC.
     */
    public void combos(String[] a) {
        int n = StringUtils.join(a).length();
        int max = 1 << n;

        for (int i = 0; i < max; i++) {
            String subset = "";

            for (int j = 0; j < n; j++) {
                if (((1 << j) & i) > 0) {
                    subset += a[j];
                }
            }

            if (subset.length() >= 2) {
                map.put(subset.hashCode(), subset);
            }

        }
    }

}
