/*
 * Runs the settings screen and keeps each preference in three places: a per-user node in Firebase
 * Realtime Database, the in-memory UserConfig and the "UserConfig" shared preferences.
 * onCreateView binds the views, masks the window and schedules fillUI 900 ms later. fillUI opens
 * the local dictionary and a speech engine, wires every control, then reads the user node. That
 * callback fills the controls and reads the shared config node, whose callback builds the phrase
 * tables and language list and unmasks the window. A language choice or update downloads a
 * dictionary from Firebase Storage over the local file and reopens it.
 */
package air.com.fabricemontfort.alphagramr.ui.settings;

import air.com.fabricemontfort.alphagramr.MainActivity;
import air.com.fabricemontfort.alphagramr.R;
import air.com.fabricemontfort.alphagramr.models.Language;
import air.com.fabricemontfort.alphagramr.models.LanguagesAdapter;
import air.com.fabricemontfort.alphagramr.models.OnLanguagesItemClickListener;
import air.com.fabricemontfort.alphagramr.models.RobotVoice;
import air.com.fabricemontfort.alphagramr.models.UserConfig;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * All callbacks share the views, Firebase references, loaded config and open dictionary through
 * these fields. The Firebase, Storage and Handler callbacks used here run on the main thread, so
 * the fields are read and written from that one thread.
 */
public class SettingsFragment extends Fragment
{
    /**
     * Grid of dictionaries. Its column count comes from the orientation, and its adapter is built
     * at the end of fillUI.
     */
    private RecyclerView list_languages;
    /**
     * Kept as a field so onConfigurationChanged can change the span count of the same manager
     * later.
     */
    private RecyclerView.LayoutManager gridLayoutManager;
    private LanguagesAdapter languagesAdapter;
    /**
     * Filled only by the main-config callback, keyed by each child's key under "dictionaries". It
     * stays null until that read completes, and the update button and the change dialog both look
     * up the current language in it.
     */
    private Map<String, Language> languages;
    private SharedPreferences sharedPreferences;
    /**
     * One editor shared by every handler. Each handler puts its value, then calls apply and commit
     * on this same editor.
     */
    private SharedPreferences.Editor spEdit;

    /**
     * Full-screen overlay that setTouchable fades in and out, together with the progress bar and
     * text below.
     */
    private View download_mask;
    private ProgressBar download_progressbar;
    /**
     * Shows the loading stage, then the download status and percent. The fade-out in
     * setTouchable(true) empties it when it ends.
     */
    private TextView download_progress_text;
    /**
     * Joker title and text are replaced with promotion strings for premium users in onCreateView.
     */
    private TextView title_joker;
    private TextView text_joker;
    private LinearLayout block_premium;
    private LinearLayout block_ads;
    private Button button_rate;
    private Button button_facebook;
    private Button button_updates;
    private Button button_test_voice;
    private Button button_buy;

    private CheckBox old_keyboard;
    private CheckBox sort_by_points_cb;
    private RadioGroup voice_gender;
    /**
     * Each voice setting pairs a display range bar with an interaction SeekBar. The SeekBar takes
     * input and is stored. The range bar only draws a band between 5 and the SeekBar value.
     */
    private CrystalRangeSeekbar speed_seek_display;
    private SeekBar speed_seek_interaction;
    private CrystalRangeSeekbar range_seek_display;
    private SeekBar range_seek_interaction;

    private CheckBox auto_play;
    private CheckBox sense_of_humour;
    private CheckBox ads_npa;
    private CheckBox ads_childs;

    private DatabaseReference mDatabase;
    /**
     * Points at dev_users/<uid>, the node holding this user's settings; every toggle writes one
     * child of it.
     */
    private DatabaseReference userConfigRef;
    /**
     * Shared config node holding the humor phrases and the list of downloadable dictionaries.
     */
    private DatabaseReference mainConfigRef;

    /**
     * Both listeners are built in fillUI. The user one starts the main one from its own callback,
     * so the two reads always run in that order.
     */
    private ValueEventListener userConfigListener;
    private ValueEventListener mainConfigListener;

    /**
     * Index in load order mapped to a table from language key to phrase. The voice test looks a
     * phrase up with the "database_language" preference.
     */
    private Map<Integer, Map<String, String>> intros;
    private Map<Integer, Map<String, String>> outros;
    /**
     * Assertion phrases chosen by how many other spellings share the picked word's alphagram:
     * none, one or many.
     */
    private Map<Integer, Map<String, String>> assert_none;
    private Map<Integer, Map<String, String>> assert_one;
    private Map<Integer, Map<String, String>> assert_many;

    private StorageReference mStorageRef;
    /**
     * The local dictionary file in the app's private "database" directory; the download replaces
     * this same path.
     */
    private File localFile;

    private AlertDialog changeDictionaryDialog;
    private AlertDialog noChangeDictionaryDialog;
    private AlertDialog updateDictionaryDialog;
    private AlertDialog errorDialog;
    private AlertDialog errorDictionaryDialog;

    private TextToSpeech _tts;
    /**
     * One cursor reused by both voice-test queries and closed after each of them.
     */
    private Cursor c;
    /**
     * Open handle on the local dictionary. It stays null if opening failed, and
     * download_dictionary swaps it for a new handle after a download.
     */
    private SQLiteDatabase db;

    /**
     * Set while a Storage download runs. The dialogs' positive buttons check it so a second
     * download is not started on top of the first.
     */
    private Boolean is_downloading = false;
    /**
     * Set to true only in the download success callback.
     */
    private Boolean is_successful = false;
    /**
     * Null until the user-config read arrives. The window stays untouchable until the later
     * main-config read completes, and the control handlers all read this object.
     */
    private UserConfig _userConfig;
    private String _userUID;
    /**
     * The language a download will fetch. Cleared on success and by every negative button, so
     * later OK and Retry buttons skip the download once it is null.
     */
    private Language selected_language;
    private BillingClient billingClient;

    private String TAG = "SettingsFragment";
    /**
     * Last value passed to setTouchable, reported by isTouchable().
     */
    private boolean isTouchable = false;


    // Constructor
    public SettingsFragment()
    {

    }

    /**
     * Builds a non-cancellable dialog whose only button navigates to the nav_firstlaunch
     * destination. Leaving this screen through the nav graph is then the user's only way past the
     * dialog.
     */
    private void showErrorDictionaryDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setMessage(R.string.dictionary_error_msg);
        builder.setIcon(R.drawable.ic_error_outline_black_24dp);
        builder.setTitle(R.string.dictionary_error_title);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.db_no_change_OK), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.nav_firstlaunch);
            }
        });
        errorDictionaryDialog = builder.create();
        errorDictionaryDialog.show();
    }

    /**
     * Runs once, from the delayed runnable posted in onCreateView. It opens the dictionary and
     * speech engine, attaches every control listener, builds both config listeners, starts the
     * user-config read and finally sets up the language grid. The listeners are attached before
     * the read starts because that read's callback sets the controls.
     */
    private void fillUI()
    {
        // --------------------------------------------------------------------------------
        // -- Enable Database
        // --------------------------------------------------------------------------------
        String destination = getContext().getDir("database", Context.MODE_PRIVATE).getAbsolutePath() + "/dictionary.db";
        // Same path download_dictionary writes to, so a later download replaces the file this
        // method opens.
        localFile = new File(destination);

        // A missing file only raises the dialog. The method still goes on and tries to open the
        // path.
        if (!localFile.exists())
        {
            showErrorDictionaryDialog();
        }

        // The open is read-write. If it throws SQLiteException, the same dialog is shown and db
        // stays null.
        try
        {
            db = SQLiteDatabase.openDatabase(localFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch (SQLiteException e)
        {
            showErrorDictionaryDialog();
        }

        // --------------------------------------------------------------------------------
        // -- Enable TextToSpeech
        // --------------------------------------------------------------------------------

        _tts = new TextToSpeech(getContext().getApplicationContext(), new TextToSpeech.OnInitListener()
        {
            // The init callback does nothing. The engine is created on the application context
            // with an explicit engine package name, and its readiness is not recorded here; the
            // voice test checks language availability instead.
            @Override
            public void onInit(int status)
            {
            }
        }, "com.google.android.tts");

        // --------------------------------------------------------------------------------
        // -- Enable Buttons
        // --------------------------------------------------------------------------------
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Needs a signed-in user, since FirebaseAuth returns null from getCurrentUser when nobody
        // is signed in.
        _userUID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // For example, a user whose uid is "abc" reads and writes dev_users/abc and its children.
        userConfigRef = mDatabase.child("dev_users").child(_userUID);
        mainConfigRef = mDatabase.child("config");


        // The guard compares with the stored value, not the old check state. When the config
        // loader calls setChecked with the stored value, this listener fires but writes nothing.
        // Only a real user change reaches the stores and the analytics event.
        old_keyboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Update Firebase
                if (_userConfig.old_keyboard != isChecked)
                {

                    // The value is written in the order Firebase child, then the in-memory config,
                    // then shared preferences, all under the same key "old_keyboard".
                    userConfigRef.child("old_keyboard").setValue(isChecked);

                    // Update userConfig
                    _userConfig.old_keyboard = isChecked;

                    // Update sharedPreferences
                    spEdit.putBoolean("old_keyboard", isChecked);
                    // Both calls flush the same shared editor: apply writes asynchronously, and
                    // commit writes synchronously on the main thread.
                    spEdit.apply();
                    spEdit.commit();

                    // Every setting change is logged as an unlock-achievement event whose
                    // achievement id names the setting and whose value carries the new state.
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "OLD_KEYBOARD");
                    params.putBoolean(FirebaseAnalytics.Param.VALUE, isChecked);
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
                }
            }
        });

        // Same guarded three-way write as the old keyboard box, under the key "order_by_points",
        // so the check made by the config loader writes nothing.
        sort_by_points_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Update Firebase
                if (_userConfig.order_by_points != isChecked)
                {

                    userConfigRef.child("order_by_points").setValue(isChecked);

                    // Update userConfig
                    _userConfig.order_by_points = isChecked;

                    // Update sharedPreferences
                    spEdit.putBoolean("order_by_points", isChecked);
                    spEdit.apply();
                    spEdit.commit();

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "ORDER_BY_POINTS");
                    params.putBoolean(FirebaseAnalytics.Param.VALUE, isChecked);
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
                }
            }
        });


        // Same guarded write, under the key "auto_play" in Firebase, UserConfig and shared
        // preferences.
        auto_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Update Firebase
                if (_userConfig.auto_play != isChecked)
                {

                    userConfigRef.child("auto_play").setValue(isChecked);

                    // Update userConfig
                    _userConfig.auto_play = isChecked;

                    // Update sharedPreferences
                    spEdit.putBoolean("auto_play", isChecked);
                    spEdit.apply();
                    spEdit.commit();

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "AUTO_PLAY");
                    params.putBoolean(FirebaseAnalytics.Param.VALUE, isChecked);
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
                }
            }
        });

        // Same guarded write, under the key "humor". The voice test reads this flag when it
        // decides whether to speak intro and outro phrases.
        sense_of_humour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Update Firebase
                if (_userConfig.humor != isChecked)
                {

                    userConfigRef.child("humor").setValue(isChecked);

                    // Update userConfig
                    _userConfig.humor = isChecked;

                    // Update sharedPreferences
                    spEdit.putBoolean("humor", isChecked);
                    spEdit.apply();
                    spEdit.commit();

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "HUMOR");
                    params.putBoolean(FirebaseAnalytics.Param.VALUE, isChecked);
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
                }
            }
        });

        // Same guarded write, under the key "np_ads" in all three stores.
        ads_npa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Update Firebase
                if (_userConfig.np_ads != isChecked)
                {

                    userConfigRef.child("np_ads").setValue(isChecked);

                    // Update userConfig
                    _userConfig.np_ads = isChecked;

                    // Update sharedPreferences
                    spEdit.putBoolean("np_ads", isChecked);
                    spEdit.apply();
                    spEdit.commit();

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "NP_ADS");
                    params.putBoolean(FirebaseAnalytics.Param.VALUE, isChecked);
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
                }
            }
        });

        // Same guarded write. The check box is named for children, but the stored key is
        // "children_protection".
        ads_childs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Update Firebase
                if (_userConfig.children_protection != isChecked)
                {

                    userConfigRef.child("children_protection").setValue(isChecked);

                    // Update userConfig
                    _userConfig.children_protection = isChecked;

                    // Update sharedPreferences
                    spEdit.putBoolean("children_protection", isChecked);
                    spEdit.apply();
                    spEdit.commit();

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "CHILDREN_PROTECTION");
                    params.putBoolean(FirebaseAnalytics.Param.VALUE, isChecked);
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
                }
            }
        });

        // Maps the checked button to one of three strings, "female", "male" or "neutral", and
        // writes it only if it differs from the stored gender. A check() from the config loader
        // with the stored value therefore writes nothing.
        voice_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // checkedId is the RadioButton selected
                RadioButton rb = (RadioButton) group.findViewById(checkedId);

                // Get a value
                if (rb.isChecked())
                {
                    // A checked id outside these three cases leaves the stored gender unchanged.
                    switch (checkedId)
                    {
                        case R.id.voice_gender_female:
                            if (!"female".equals(_userConfig.voice_gender))
                            {
                                userConfigRef.child("voice_gender").setValue("female");
                                _userConfig.voice_gender = "female";
                                spEdit.putString("voice_gender", _userConfig.voice_gender);
                                spEdit.apply();
                                spEdit.commit();
                            }
                            break;

                        case R.id.voice_gender_male:
                            if (!"male".equals(_userConfig.voice_gender))
                            {
                                userConfigRef.child("voice_gender").setValue("male");
                                _userConfig.voice_gender = "male";
                                spEdit.putString("voice_gender", _userConfig.voice_gender);
                                spEdit.apply();
                                spEdit.commit();
                            }
                            break;

                        case R.id.voice_gender_neutral:
                            if (!"neutral".equals(_userConfig.voice_gender))
                            {
                                userConfigRef.child("voice_gender").setValue("neutral");
                                _userConfig.voice_gender = "neutral";
                                spEdit.putString("voice_gender", _userConfig.voice_gender);
                                spEdit.apply();
                                spEdit.commit();
                            }
                            break;
                    }
                }

                // This event sits outside the guard. It is logged each time the listener fires,
                // including the check() made while loading, and it sends the stored gender.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "VOICE_GENDER");
                params.putString(FirebaseAnalytics.Param.VALUE, _userConfig.voice_gender);
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
            }
        });

        // When a drag on the display bar ends, its band is redrawn from the interaction SeekBar.
        // The display bar therefore never keeps a value of its own.
        range_seek_display.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener()
        {
            @Override
            public void finalValue(Number minValue, Number maxValue)
            {
                changeRangeSeekDisplay(range_seek_interaction.getProgress());
            }
        });

        range_seek_display.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false does not consume the touch, so the bar still handles it itself,
                // and its final value is then overridden by the final-value listener above.
                return false;
            }
        });

        // onProgressChanged also fires for setProgress from the config loader, so the display band
        // follows both user drags and loaded values.
        range_seek_interaction.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                changeRangeSeekDisplay(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            // The value is stored only when a drag ends, not on every step. Programmatic
            // setProgress calls therefore never write anything back.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Refresh value
                _userConfig.voice_range = range_seek_interaction.getProgress();
                // The same integer goes to the Firebase child "voice_range", to UserConfig and to
                // the "voice_range" preference.
                userConfigRef.child("voice_range").setValue(_userConfig.voice_range);
                spEdit.putInt("voice_range", _userConfig.voice_range);
                spEdit.apply();
                spEdit.commit();

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "VOICE_RANGE");
                params.putInt(FirebaseAnalytics.Param.VALUE, _userConfig.voice_range);
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
            }
        });


        // Mirrors the range pair. Ending a drag on the speed display bar redraws it from
        // speed_seek_interaction.
        speed_seek_display.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener()
        {
            @Override
            public void finalValue(Number minValue, Number maxValue)
            {
                changeSpeedSeekDisplay(speed_seek_interaction.getProgress());
            }
        });

        speed_seek_display.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });

        // Redraws the speed band on every change. The value is stored only when a drag ends.
        speed_seek_interaction.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                changeSpeedSeekDisplay(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Refresh value
                _userConfig.voice_speed = speed_seek_interaction.getProgress();
                // The speed goes to the Firebase child "voice_speed" and to the "voice_speed"
                // preference.
                userConfigRef.child("voice_speed").setValue(_userConfig.voice_speed);
                spEdit.putInt("voice_speed", _userConfig.voice_speed);
                spEdit.apply();
                spEdit.commit();

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "VOICE_SPEED");
                params.putInt(FirebaseAnalytics.Param.VALUE, _userConfig.voice_speed);
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
            }
        });

        // --------------------------------------------------------------------------------
        // -- Enable Firebase
        // --------------------------------------------------------------------------------

        userConfigListener = new ValueEventListener()
        {
            // Builds a fresh UserConfig from the snapshot, pushes it into every control, then
            // starts the main-config read. The window is unmasked only after that second read
            // succeeds.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // The listener detaches itself on entry, so it handles a single snapshot.
                userConfigRef.removeEventListener(userConfigListener);

                // Get user config
                _userConfig = new UserConfig();

                // Each field is copied only if its child exists. An absent child keeps whatever
                // default UserConfig gives that field.
                if (dataSnapshot.hasChild("database_language"))
                {
                    _userConfig.database_language = (String) dataSnapshot.child("database_language").getValue();
                }
                if (dataSnapshot.hasChild("database_version"))
                {
                    // The database returns whole numbers as Long. The cast unboxes the Long and
                    // narrows it to int; a number stored as a decimal would make this cast throw.
                    _userConfig.database_version = (int) (long) dataSnapshot.child("database_version").getValue();
                }
                if (dataSnapshot.hasChild("extra_joker"))
                {
                    // Stored booleans come back as Boolean and are unboxed here.
                    _userConfig.extra_joker = (boolean) (Boolean) dataSnapshot.child("extra_joker").getValue();
                }
                if (dataSnapshot.hasChild("interface_language"))
                {
                    _userConfig.interface_language = (String) dataSnapshot.child("interface_language").getValue();
                }

                if (dataSnapshot.hasChild("voice_gender"))
                {
                    _userConfig.voice_gender = (String) dataSnapshot.child("voice_gender").getValue();
                }

                if (dataSnapshot.hasChild("voice_range"))
                {
                    _userConfig.voice_range = (int) (long) dataSnapshot.child("voice_range").getValue();
                }

                if (dataSnapshot.hasChild("voice_speed"))
                {
                    _userConfig.voice_speed = (int) (long) dataSnapshot.child("voice_speed").getValue();
                }

                if (dataSnapshot.hasChild("humor"))
                {
                    _userConfig.humor = (boolean) (Boolean) dataSnapshot.child("humor").getValue();
                }

                if (dataSnapshot.hasChild("auto_play"))
                {
                    _userConfig.auto_play = (boolean) (Boolean) dataSnapshot.child("auto_play").getValue();
                }
                if (dataSnapshot.hasChild("children_protection"))
                {
                    _userConfig.children_protection = (boolean) (Boolean) dataSnapshot.child("children_protection").getValue();
                }

                if (dataSnapshot.hasChild("np_ads"))
                {
                    _userConfig.np_ads = (boolean) (Boolean) dataSnapshot.child("np_ads").getValue();
                }

                if (dataSnapshot.hasChild("old_keyboard"))
                {
                    _userConfig.old_keyboard = (boolean) (Boolean) dataSnapshot.child("old_keyboard").getValue();
                }

                if (dataSnapshot.hasChild("order_by_points"))
                {
                    _userConfig.order_by_points = (boolean) (Boolean) dataSnapshot.child("order_by_points").getValue();
                }


                // setChecked fires the check listeners, but _userConfig already holds these
                // values, so their guards skip every write.
                old_keyboard.setChecked(_userConfig.old_keyboard);
                sort_by_points_cb.setChecked(_userConfig.order_by_points);

                // Selects the button for a known gender string. Any other string checks no button.
                switch (_userConfig.voice_gender)
                {
                    case "female":
                        voice_gender.check(R.id.voice_gender_female);
                        break;

                    case "male":
                        voice_gender.check(R.id.voice_gender_male);
                        break;

                    case "neutral":
                        voice_gender.check(R.id.voice_gender_neutral);
                        break;
                }

                // Fires onProgressChanged, which redraws the display bands. Nothing is stored,
                // because storing happens only when a drag ends.
                range_seek_interaction.setProgress(_userConfig.voice_range);
                speed_seek_interaction.setProgress(_userConfig.voice_speed);
                auto_play.setChecked(_userConfig.auto_play);
                sense_of_humour.setChecked(_userConfig.humor);
                ads_npa.setChecked(_userConfig.np_ads);
                ads_childs.setChecked(_userConfig.children_protection);

                download_progress_text.setText(R.string.loading_main_config);
                // mainConfigListener is already assigned by the time this runs, since fillUI
                // builds it before starting the user read.
                mainConfigRef.addListenerForSingleValueEvent(mainConfigListener);
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                // On cancel the chain stops here and the main config is never fetched. The mask
                // keeps this screen's controls out of reach, but the window takes touches again so
                // that the menu can leave the screen.
                userConfigRef.removeEventListener(userConfigListener);
                download_mask.setClickable(true);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        };


        // Must be assigned before the user-config load below starts, because the user-config
        // callback passes this field on.
        mainConfigListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // Builds all phrase tables and the language map from one snapshot. It unmasks the
                // screen only at the end, so controls that need these maps can't be reached
                // earlier.
                mainConfigRef.removeEventListener(mainConfigListener);

                // New maps each time, so a later load replaces the old tables rather than adding
                // to them.
                intros = new HashMap<>();
                outros = new HashMap<>();
                assert_none = new HashMap<>();
                assert_one = new HashMap<>();
                assert_many = new HashMap<>();
                languages = new HashMap<>();

                int index;

                // Humor > Intros
                index = 0;
                // Each child under humor/intro becomes one entry, numbered 0, 1, 2 and so on in
                // snapshot order. Its own children become language-key-to-phrase pairs.
                for (DataSnapshot tmp1 : dataSnapshot.child("humor").child("intro").getChildren())
                {
                    Map<String, String> result = new HashMap<>();
                    for (DataSnapshot tmp2 : tmp1.getChildren())
                    {
                        // Keys and values are converted with toString, so any scalar phrase value
                        // becomes text.
                        result.put(tmp2.getKey().toString(), tmp2.getValue().toString());
                    }
                    intros.put(index, result);
                    index++;
                }

                // Humor > Outros
                index = 0;
                for (DataSnapshot tmp1 : dataSnapshot.child("humor").child("outro").getChildren())
                {
                    Map<String, String> result = new HashMap<>();
                    for (DataSnapshot tmp2 : tmp1.getChildren())
                    {
                        result.put(tmp2.getKey().toString(), tmp2.getValue().toString());
                    }
                    outros.put(index, result);
                    index++;
                }

                // Humor > Assert none
                index = 0;
                for (DataSnapshot tmp1 : dataSnapshot.child("humor").child("assertion").child("none").getChildren())
                {
                    Map<String, String> result = new HashMap<>();
                    for (DataSnapshot tmp2 : tmp1.getChildren())
                    {
                        result.put(tmp2.getKey().toString(), tmp2.getValue().toString());
                    }
                    assert_none.put(index, result);
                    index++;
                }

                // Humor > Assert one
                index = 0;
                for (DataSnapshot tmp1 : dataSnapshot.child("humor").child("assertion").child("one").getChildren())
                {
                    Map<String, String> result = new HashMap<>();
                    for (DataSnapshot tmp2 : tmp1.getChildren())
                    {
                        result.put(tmp2.getKey().toString(), tmp2.getValue().toString());
                    }
                    assert_one.put(index, result);
                    index++;
                }

                // Humor > Assert many
                index = 0;
                for (DataSnapshot tmp1 : dataSnapshot.child("humor").child("assertion").child("many").getChildren())
                {
                    Map<String, String> result = new HashMap<>();
                    for (DataSnapshot tmp2 : tmp1.getChildren())
                    {
                        result.put(tmp2.getKey().toString(), tmp2.getValue().toString());
                    }
                    assert_many.put(index, result);
                    index++;
                }

                // Each child under "dictionaries" must have code, label and a numeric version. A
                // missing version makes the (int) (long) cast throw.
                for (DataSnapshot tmp1 : dataSnapshot.child("dictionaries").getChildren())
                {
                    Language tmp_language = new Language();

                    tmp_language.setCode((String) tmp1.child("code").getValue());
                    tmp_language.setLabel((String) tmp1.child("label").getValue());
                    tmp_language.setVersion((int) (long) tmp1.child("version").getValue());

                    // The map key is the snapshot key, not the code. Lookups with
                    // database_language assume the two are the same.
                    languages.put(tmp1.getKey().toString(), tmp_language);
                }

                // Fades the mask out and lets the window take touches again.
                setTouchable(true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                // A cancelled read leaves the screen masked, but the window takes touches again so
                // that the menu can leave the screen.
                mainConfigRef.removeEventListener(mainConfigListener);
                download_mask.setClickable(true);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        };

        // --------------------------------------------------------------------------------
        // -- Enable Some Buttons
        // --------------------------------------------------------------------------------

        button_rate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Update Firebase
                _userConfig.extra_joker = true;
                // Rating grants the extra joker before the store opens. The flag is written
                // whether or not the store activity starts.
                userConfigRef.child("extra_joker").setValue(_userConfig.extra_joker);
                spEdit.putBoolean("extra_joker", _userConfig.extra_joker);
                spEdit.apply();
                spEdit.commit();

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "RATE");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);

                // Builds a store details URI for this app's package name.
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // The store opens as a separate task and document, and it is kept off the back
                // stack.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try
                {
                    startActivity(goToMarket);
                }
                catch (ActivityNotFoundException e)
                {
                    // With no app handling the store scheme, ActivityNotFoundException is caught
                    // and the same details page is opened as a web URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                }
            }
        });

        button_facebook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Update Firebase
                _userConfig.extra_joker = true;
                // Same extra-joker grant as the rate button, then a web page is opened in whatever
                // app handles the view intent.
                userConfigRef.child("extra_joker").setValue(_userConfig.extra_joker);
                spEdit.putBoolean("extra_joker", _userConfig.extra_joker);
                spEdit.apply();
                spEdit.commit();

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "FACEBOOK");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);

                String url = "https://www.facebook.com/ExamplePage/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        button_updates.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "UPDATE_DB");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);

                // Compares the installed version with the version listed for the current language.
                // For example, installed 2 and listed 3 selects that language and offers the
                // update. An installed 3 shows the up-to-date dialog.
                if (_userConfig.database_version < languages.get(_userConfig.database_language).getVersion())
                {
                    selected_language = languages.get(_userConfig.database_language);
                    showUpdateDialog();
                }
                else
                {
                    showNoUpdateDialog();
                }
            }
        });

        // Speaks one sample round: an optional intro, a statement about a random dictionary word
        // and an optional outro. It runs only when the engine reports data for the dictionary's
        // language.
        button_test_voice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                String intro;
                String assertion = "";
                String outro;
                String word, alphagram;
                int _index;

                // The locale is built straight from the dictionary language code, so the voice
                // speaks in the dictionary's language.
                Locale locale = new Locale(_userConfig.database_language);
                // RobotVoice turns the language and gender into the voice name used below.
                RobotVoice ro = new RobotVoice(_userConfig.database_language, _userConfig.voice_gender);

                // LANG_MISSING_DATA skips the whole sample. Any other result, including
                // LANG_NOT_SUPPORTED, goes on.
                if (_tts.isLanguageAvailable(locale) != TextToSpeech.LANG_MISSING_DATA)
                {
                    // Res
                    long PAUSE_SMALL = 300L;

                    int b_humor_intro;
                    int b_humor_outro;

                    // Select Language
                    _tts.setLanguage(locale);

                    // Select Voice
                    Voice voice = new Voice(ro.get_voice_name(), locale, 500, 500, false, null);
                    // The Voice is built from RobotVoice's name and this locale.
                    _tts.setVoice(voice);

                    // ==========================================================
                    // Config
                    // ==========================================================

                    float _pitch = (float) ((_userConfig.voice_range - 3.0) / 10.0) + 1;
                    // Maps the stored 0-based setting onto a factor around 1.0. For example, 3
                    // gives 1.0, 8 gives 1.5 and 0 gives 0.7.
                    _tts.setPitch(_pitch);

                    float _speed = (float) ((_userConfig.voice_speed - 3.0) / 10.0) + 1;
                    // The speed uses the same mapping: 3 is normal rate, and each step adds 0.1.
                    // For example, 5 gives 1.2.
                    _tts.setSpeechRate(_speed);

                    // ==========================================================
                    // Header
                    // ==========================================================
                    Object[] _values_intros = intros.keySet().toArray();
                    // Picks a random table index. An empty intros map makes nextInt(0) throw.
                    Object _key_intro = _values_intros[new Random().nextInt(_values_intros.length)];
                    // The phrase is looked up by the "database_language" preference, with "__" as
                    // the fallback key. That preference must match a language key in the table.
                    intro = intros.get(_key_intro).get(sharedPreferences.getString("database_language", "__")).toString();

                    // The draw is from 1 to 100. Values 70 to 100 are 31 of the 100 outcomes, so
                    // the intro plays about 31% of the time when humor is on.
                    b_humor_intro = new Random().nextInt(100) + 1;
                    if (b_humor_intro >= 70 && _userConfig.humor == true)
                    {
                        // Every utterance is queued with QUEUE_ADD. The parts play in order:
                        // intro, 300 ms pause, assertion, pause, outro.
                        _tts.speak(intro, TextToSpeech.QUEUE_ADD, null, null);
                        _tts.playSilentUtterance(PAUSE_SMALL, TextToSpeech.QUEUE_ADD, null);
                    }

                    // ==========================================================
                    // Query
                    // ==========================================================
                    c = db.rawQuery("SELECT alphagram, spelling FROM words ORDER BY RANDOM() LIMIT 1;", null);
                    // One random row is read. If the table is empty the loop doesn't run, and word
                    // and alphagram stay empty strings.
                    c.moveToFirst();
                    alphagram = "";
                    word = "";
                    while (!c.isAfterLast())
                    {
                        // Both values are uppercased. The uppercased alphagram is what the count
                        // query below is given.
                        alphagram = c.getString(c.getColumnIndex("alphagram")).toUpperCase();
                        word = c.getString(c.getColumnIndex("spelling")).toUpperCase();
                        c.moveToNext();
                    }
                    c.close();

                    // ==========================================================
                    // Assert
                    // ==========================================================

                    String q_count = "SELECT COUNT(*) as count FROM words WHERE alphagram = ?;";
                    // The alphagram is bound as a parameter, not joined into the SQL string.
                    c = db.rawQuery(q_count, new String[]{alphagram});
                    c.moveToFirst();

                    // Assert
                    int solutions_count = 0;
                    while (!c.isAfterLast())
                    {
                        // The count includes the picked word, so one is taken off to count the
                        // other spellings. For example, an alphagram shared by three rows gives 2
                        // and takes the many branch.
                        solutions_count = c.getInt(c.getColumnIndex("count")) - 1;
                        c.moveToNext();
                    }
                    c.close();

                    // A count of 0 uses the none table, 1 the one table, and anything else (2 or
                    // more, or negative) the many table.
                    switch (solutions_count)
                    {
                        case 0:

                            // Replace none
                            _index = 0;
                            // Always the first assertion entry. Only intro and outro are chosen at
                            // random.
                            assertion = assert_none.get(_index).get(sharedPreferences.getString("database_language", "__")).toString();
                            assertion = assertion.replace("__WORD__", word.toLowerCase());
                            break;

                        case 1:

                            // Replace one
                            _index = 0;
                            assertion = assert_one.get(_index).get(sharedPreferences.getString("database_language", "__")).toString();
                            assertion = assertion.replace("__WORD__", word.toLowerCase());
                            break;

                        default:

                            // Replace many
                            _index = 0;
                            assertion = assert_many.get(_index).get(sharedPreferences.getString("database_language", "__")).toString();
                            assertion = assertion.replace("__WORD__", word.toLowerCase());
                            // Only the many phrase fills __COUNT__. All three phrases fill
                            // __WORD__ with the lowercase spelling.
                            assertion = assertion.replace("__COUNT__", String.valueOf(solutions_count));
                            break;
                    }

                    // The assertion is always spoken, whatever the humor setting.
                    _tts.speak(assertion, TextToSpeech.QUEUE_ADD, null, null);

                    // ==========================================================
                    // Outros
                    // ==========================================================
                    Object[] _values_outros = outros.keySet().toArray();
                    // Picked the same way as the intro. An empty outros map would make the draw
                    // throw.
                    Object _key_outro = _values_outros[new Random().nextInt(_values_outros.length)];
                    outro = outros.get(_key_outro).get(sharedPreferences.getString("database_language", "__")).toString();

                    // Values 1 to 30 are 30 of the 100 outcomes, so the outro plays about 30% of
                    // the time when humor is on.
                    b_humor_outro = new Random().nextInt(100) + 1;
                    if (b_humor_outro <= 30 && _userConfig.humor == true)
                    {
                        _tts.playSilentUtterance(PAUSE_SMALL, TextToSpeech.QUEUE_ADD, null);
                        _tts.speak(outro, TextToSpeech.QUEUE_ADD, null, null);
                    }

                }

                // Logged on every press, including presses where the language data is missing and
                // nothing is spoken.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "TEST_VOICE");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
            }
        });

        download_progress_text.setText(R.string.loading_user_config);
        // Starts the chained reads: this user-config read, then from its callback the main-config
        // read.
        userConfigRef.addListenerForSingleValueEvent(userConfigListener);

        // --------------------------------------------------------------------------------
        // -- Enable GridLayout for languages
        // --------------------------------------------------------------------------------

        gridLayoutManager = new GridLayoutManager(getContext(), 1)
        {
            // Vertical scrolling is turned off for this grid, so the grid itself never scrolls its
            // items.
            @Override
            public boolean canScrollVertically()
            {
                return false;
            }
        };

        // Portrait uses two columns and landscape four. onConfigurationChanged repeats this choice
        // on rotation.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // In portrait the mask view is hidden here. The window flag set by setTouchable(false)
            // still blocks touches until the main config loads.
            download_mask.setVisibility(View.GONE);
            ((GridLayoutManager) gridLayoutManager).setSpanCount(2);
        }
        else
        {
            ((GridLayoutManager) gridLayoutManager).setSpanCount(4);
        }

        list_languages.setLayoutManager(gridLayoutManager);
        // The adapter gets the database root and a click listener. Every tap on a language goes
        // through onLanguageClick.
        languagesAdapter = new LanguagesAdapter(mDatabase, getContext(), new OnLanguagesItemClickListener()
        {
            @Override
            public void onItemClick(Language item)
            {
                onLanguageClick(item);
            }
        });
        list_languages.setAdapter(languagesAdapter);
    }

    /**
     * Shows the localized buy label with __PRICE__ replaced by the SKU's formatted price. A tap
     * hands the purchase to MainActivity.billingFlowLetsGo.
     */
    private void enable_buy_buttons(SkuDetails app_sku)
    {
        button_buy.setText(getContext().getApplicationContext().getString(R.string.buy_the_app).replace("__PRICE__", app_sku.getPrice()));
        button_buy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MainActivity.billingFlowLetsGo(getActivity());
            }
        });
    }

    /**
     * Used when no SKU is known. It hides the button, fills the price with "---" and sets a click
     * handler that does nothing.
     */
    private void disable_buy_buttons()
    {
        button_buy.setVisibility(View.GONE);
        button_buy.setText(getContext().getApplicationContext().getString(R.string.buy_the_app).replace("__PRICE__", "---"));
        button_buy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });
    }

    /**
     * Reports the last value given to setTouchable; it does not read the window flags.
     */
    public boolean isTouchable()
    {
        return isTouchable;
    }

    @Override
    public void onDestroyView()
    {
        // The speech engine and the database belong to this view, and a screen left before its
        // config arrived must not keep the whole window untouchable.
        if (_tts != null)
        {
            _tts.shutdown();
        }
        if (db != null)
        {
            db.close();
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        super.onDestroyView();
    }

    /**
     * False sets FLAG_NOT_TOUCHABLE on the whole window and fades the mask, progress bar and text
     * in. True clears the flag and fades them out. Both fades take 500 ms.
     */
    public void setTouchable(boolean _isTouchable)
    {
        isTouchable = _isTouchable;

        if (!isTouchable)
        {
            // Disable Touch
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            // Show mask
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            // fillAfter keeps the final alpha once the fade ends, so the mask stays fully shown,
            // or fully transparent, afterwards.
            anim.setFillAfter(true);
            anim.setFillEnabled(true);
            // reset rewinds the shared animation, so each of the three views starts it from the
            // first frame.
            anim.reset();
            download_mask.startAnimation(anim);
            download_progressbar.startAnimation(anim);
            download_progress_text.startAnimation(anim);
            // The views are made visible right after the fade-in starts, so they are shown while
            // it runs.
            download_mask.setVisibility(View.VISIBLE);
            download_progressbar.setVisibility(View.VISIBLE);
            download_progress_text.setVisibility(View.VISIBLE);

        }
        else
        {
            // Enable Touch
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            // hide mask
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            anim.setFillAfter(true);
            anim.setFillEnabled(true);
            // The fade-out leaves the views VISIBLE and only transparent. This listener clears the
            // text once the animation finishes.
            anim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The status text is cleared after the fade ends, so it stays readable while
                    // fading.
                    download_progress_text.setText("");
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            anim.reset();
            download_mask.startAnimation(anim);
            download_progressbar.startAnimation(anim);
            download_progress_text.startAnimation(anim);
        }
    }

    /**
     * Binds every view and opens the preferences. It masks the screen, sets up the buy button and
     * the premium layout, then posts fillUI for 900 ms later. No Firebase work starts here.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        download_mask = root.findViewById(R.id.download_mask);
        download_progressbar = root.findViewById(R.id.download_progressbar);
        download_progress_text = root.findViewById(R.id.download_progress_text);

        title_joker = root.findViewById(R.id.title_joker);
        text_joker = root.findViewById(R.id.text_joker);
        block_premium = root.findViewById(R.id.block_premium);
        block_ads = root.findViewById(R.id.block_ads);
        button_rate = root.findViewById(R.id.button_rate);
        button_facebook = root.findViewById(R.id.button_facebook);
        button_updates = root.findViewById(R.id.button_updates);
        button_test_voice = root.findViewById(R.id.button_test_voice);
        button_buy = root.findViewById(R.id.button_buy);

        list_languages = root.findViewById(R.id.list_languages);
        old_keyboard = root.findViewById(R.id.old_keyboard);
        sort_by_points_cb = root.findViewById(R.id.sort_by_points_check);

        voice_gender = root.findViewById(R.id.voice_gender);
        speed_seek_display = root.findViewById(R.id.speed_seek_display);
        speed_seek_interaction = root.findViewById(R.id.speed_seek_interaction);
        range_seek_display = root.findViewById(R.id.range_seek_display);
        range_seek_interaction = root.findViewById(R.id.range_seek_interaction);

        auto_play = root.findViewById(R.id.auto_play);
        sense_of_humour = root.findViewById(R.id.sense_of_humor);
        ads_npa = root.findViewById(R.id.ads_npa);
        ads_childs = root.findViewById(R.id.ads_childs);

        // Opens the application's private "UserConfig" preferences. Every setting written on this
        // screen goes to this file.
        sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        spEdit = sharedPreferences.edit();

        // The screen is masked and the window made untouchable before anything loads.
        setTouchable(false);

        // The billing client and SKU are read from static fields of MainActivity and not created
        // here.
        billingClient = MainActivity.billingClient;
        // A null SKU hides the buy button.
        if (MainActivity.full_app_sku != null)
        {
            enable_buy_buttons(MainActivity.full_app_sku);
        }
        else
        {
            disable_buy_buttons();
        }

        // Check if premium user
        if (sharedPreferences.getBoolean("premium_user", false))
        {
            // Premium users, per the "premium_user" preference, see promotion text and have the
            // premium and ads blocks removed.
            title_joker.setText(R.string.promote_title);
            text_joker.setText(R.string.promote_msg);
            block_premium.setVisibility(View.GONE);
            block_ads.setVisibility(View.GONE);
        }


        // fillUI runs 900 ms after the view is created, on the main thread. The mask shown by
        // setTouchable(false) above covers the screen meanwhile. A screen left in the meantime has
        // no view to fill.
        Handler handler = new Handler();
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                if (getView() != null)
                {
                    fillUI();
                }
            }
        };
        handler.postDelayed(runnable, 900);

        return root;
    }

    /**
     * Recomputes the column count on each configuration change. It also hides the mask view, but
     * the window flag is not touched here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Only the mask view is hidden here. The progress bar and text keep their current state.
        download_mask.setVisibility(View.GONE);
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            ((GridLayoutManager) gridLayoutManager).setSpanCount(2);
        }
        else
        {
            ((GridLayoutManager) gridLayoutManager).setSpanCount(4);
        }
    }

    /**
     * If the tapped code contains the current language code, the choice is only stored again.
     * Otherwise a download is offered. For example, with "fr" current, tapping "fr" stores it and
     * tapping "en" asks to change.
     */
    private void onLanguageClick(Language item)
    {
        if (item.getCode().indexOf(_userConfig.database_language) > -1)
        {
            showDialog_UpdateDB(item);
        }
        else
        {
            showDialog_ChangeDB(item);
        }
    }

    /**
     * Asks before switching dictionaries. Yes stores the language in selected_language, masks the
     * screen and starts the download. No clears the selection.
     */
    private void showDialog_ChangeDB(final Language tmp_language)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);

        String msg = getString(R.string.db_change_message);
        // __OLD_DIC__ takes the label of the current language, so that language must be in the
        // loaded map. __NEW_DIC__ takes the label of the tapped one.
        msg = msg.replace("__OLD_DIC__", languages.get(_userConfig.database_language).getLabel());
        msg = msg.replace("__NEW_DIC__", tmp_language.getLabel());

        builder.setIcon(R.drawable.ic_cloud_download_black_24dp);
        builder.setTitle(R.string.db_change_title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.db_change_yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // download_dictionary declares IOException. It is caught here and only its stack
                // trace is printed.
                try
                {
                    selected_language = tmp_language;

                    setTouchable(false);
                    download_dictionary();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.db_change_no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Clears the selection, so later OK or Retry buttons in the other dialogs won't
                // download.
                is_downloading = false;
                selected_language = null;
            }
        });

        changeDictionaryDialog = builder.create();
        changeDictionaryDialog.show();
    }

    // ShowNoUpdateDialog
    private void showNoUpdateDialog()
    {
        // Tells the user the dictionary is current. Its OK starts a download only if a language is
        // still selected and no download is running.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setMessage(R.string.db_no_change_message);
        builder.setIcon(R.drawable.ic_check_black_24dp);
        builder.setTitle(R.string.db_no_change_title);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.db_no_change_OK), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    // After a successful download the selection is null, so this OK normally does
                    // nothing.
                    if (selected_language != null && is_downloading == false)
                    {
                        setTouchable(false);
                        download_dictionary();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
        noChangeDictionaryDialog = builder.create();
        noChangeDictionaryDialog.show();
    }

    // ShowUpdateDialog
    private void showUpdateDialog()
    {
        // Offers the newer version found by the update button. Yes downloads selected_language,
        // and No clears it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setMessage(R.string.db_update_message);
        builder.setIcon(R.drawable.ic_cloud_download_black_24dp);
        builder.setTitle(R.string.db_update_title);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.db_change_yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    // The same guard as the other dialogs: a download starts only with a selection
                    // and none already running.
                    if (selected_language != null && is_downloading == false)
                    {
                        setTouchable(false);
                        download_dictionary();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.db_change_no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                is_downloading = false;
                selected_language = null;
            }
        });

        updateDictionaryDialog = builder.create();
        updateDictionaryDialog.show();
    }

    // ShowErrorDialog
    private void showErrorDialog()
    {
        // Shown after a failed download. Retry downloads the same selection again, and Quit clears
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setMessage(R.string.db_error_message);
        builder.setIcon(R.drawable.ic_error_outline_black_24dp);
        builder.setTitle(R.string.db_error_title);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    // selected_language is still set after a failure, so Retry repeats the same
                    // download.
                    if (selected_language != null && is_downloading == false)
                    {
                        setTouchable(false);
                        download_dictionary();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                is_downloading = false;
                selected_language = null;
            }
        });

        errorDialog = builder.create();
        errorDialog.show();
    }

    /**
     * Stores the tapped language as the current dictionary language in Firebase, UserConfig and
     * preferences. It shows no dialog and downloads nothing, then redraws the grid.
     */
    private void showDialog_UpdateDB(final Language tmp_language)
    {
        _userConfig.database_language = tmp_language.getCode();
        userConfigRef.child("database_language").setValue(_userConfig.database_language);
        spEdit.putString("database_language", _userConfig.database_language);
        spEdit.apply();
        spEdit.commit();

        // Redraws every item of the grid after the current language changes.
        list_languages.getAdapter().notifyDataSetChanged();
    }

    /**
     * Downloads selected_language's file over the local dictionary. On success it records the new
     * language and version and reopens db. On failure it unmasks and offers a retry. The caller
     * must set selected_language first and mask the screen.
     */
    private void download_dictionary() throws IOException
    {
        // Set before the request starts. Both outcome callbacks clear it again.
        is_downloading = true;

        String msg = getString(R.string.download_status_selected).replace("__DIC__", selected_language.label);
        download_progress_text.setText(msg);

        // Storage path is <code>/<version>/dictionary.db. For example, code "en" at version 3
        // reads en/3/dictionary.db.
        mStorageRef = FirebaseStorage.getInstance().getReference().child(selected_language.code).child(String.valueOf(selected_language.version)).child("dictionary.db");
        String destination = getContext().getDir("database", Context.MODE_PRIVATE).getAbsolutePath() + "/dictionary.db";
        // A local variable with the same path as the field, so the download overwrites the file
        // that db has open.
        File localFile = new File(destination);

        // Storage delivers success, failure and progress through these three listeners. Only one
        // of success or failure runs.
        mStorageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>()
        {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot)
            {
                // The language and version are taken from the finished selection and written to
                // Firebase, UserConfig and preferences together.
                _userConfig.database_language = selected_language.getCode();
                _userConfig.database_version = selected_language.getVersion();
                userConfigRef.child("database_language").setValue(_userConfig.database_language);
                userConfigRef.child("database_version").setValue(_userConfig.database_version);

                spEdit.putString("database_language", _userConfig.database_language);
                spEdit.putInt("database_version", _userConfig.database_version);
                spEdit.apply();
                spEdit.commit();

                // Tags the analytics user with the new dictionary language.
                FirebaseAnalytics.getInstance(getContext()).setUserProperty("Language", _userConfig.database_language);

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "DICTIONARY");
                params.putString(FirebaseAnalytics.Param.VALUE, _userConfig.database_language);
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);

                // Redraws the grid so it reflects the newly installed language.
                list_languages.getAdapter().notifyDataSetChanged();

                String msg = getString(R.string.download_status_success).replace("__DIC__", selected_language.label);
                download_progress_text.setText(msg);
                is_downloading = false;
                is_successful = true;
                // The selection is done with, so the no-update dialog's OK downloads nothing.
                selected_language = null;

                // The file was written under the open connection, which is opened again on it.
                db.close();
                // Reopened on the same path held in the method's local file.
                db = SQLiteDatabase.openDatabase(localFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

                // Unmasks the screen only after the new database is open.
                setTouchable(true);
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception exception)
            {
                // The download flag is cleared but the selection kept, so the error dialog's Retry
                // can repeat the same download.
                is_downloading = false;

                // The screen is unmasked first, then the error dialog is shown on top of it.
                setTouchable(true);
                showErrorDialog();
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>()
        {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot)
            {
                // Percent of bytes received. For example, 512 of 2048 bytes gives 25.0, shown as
                // "25" in place of __PCT__.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                String msg = getString(R.string.download_status_downloading).replace("__DIC__", selected_language.label);
                int _progress = (int) (progress);
                msg = msg.replace("__PCT__", String.valueOf(_progress));
                download_progress_text.setText(msg);
            }
        });
    }

    /**
     * Draws the range band from the midpoint 5 to the value. For example, 8 gives 5 to 8, 2 gives
     * 2 to 5, and 5 gives an empty band at 5.
     */
    private void changeRangeSeekDisplay(int progress)
    {
        if (progress > 5)
        {
            // Above 5 the band's lower end is pinned at 5 and its upper end follows the value.
            range_seek_display.setMinStartValue(5);
            range_seek_display.refreshDrawableState();
            range_seek_display.setMaxStartValue(progress);
            range_seek_display.refreshDrawableState();
            // apply makes the range bar take the new start values; the refresh calls are made
            // after each setter.
            range_seek_display.apply();
        }
        else if (progress < 5)
        {
            // Below 5 the lower end follows the value and the upper end is pinned at 5.
            range_seek_display.setMinStartValue(progress);
            range_seek_display.refreshDrawableState();
            range_seek_display.setMaxStartValue(5);
            range_seek_display.refreshDrawableState();
            range_seek_display.apply();
        }
        else
        {
            // At exactly 5 both ends sit on 5.
            range_seek_display.setMinStartValue(5);
            range_seek_display.refreshDrawableState();
            range_seek_display.setMaxStartValue(5);
            range_seek_display.refreshDrawableState();
            range_seek_display.apply();
        }
    }

    /**
     * Draws the speed band the same way, from 5 to the value. For example, 7 gives 5 to 7 and 1
     * gives 1 to 5.
     */
    private void changeSpeedSeekDisplay(int progress)
    {
        if (progress > 5)
        {
            // Above 5 the minimum stays at 5 and the maximum takes the progress.
            speed_seek_display.setMinStartValue(5);
            speed_seek_display.refreshDrawableState();
            speed_seek_display.setMaxStartValue(progress);
            speed_seek_display.refreshDrawableState();
            speed_seek_display.apply();
        }
        else if (progress < 5)
        {
            // Below 5 the minimum takes the progress and the maximum stays at 5.
            speed_seek_display.setMinStartValue(progress);
            speed_seek_display.refreshDrawableState();
            speed_seek_display.setMaxStartValue(5);
            speed_seek_display.refreshDrawableState();
            speed_seek_display.apply();
        }
        else
        {
            // At 5 the band collapses to the single point 5.
            speed_seek_display.setMinStartValue(5);
            speed_seek_display.refreshDrawableState();
            speed_seek_display.setMaxStartValue(5);
            speed_seek_display.refreshDrawableState();
            speed_seek_display.apply();
        }
    }
}
