/*
 * Runs the first-launch screen, where the user picks a dictionary language from a grid and
 * downloads that language's dictionary file. A tap on a grid item goes through onLanguageClick and
 * is stored in selected_language. The button then starts download_dictionary, whose Firebase
 * Storage listeners update the status text and progress bar. On success, the choice is saved to
 * SharedPreferences and to the Realtime Database, and the same button then navigates to the
 * anagrams screen. On failure, the partial file is deleted and a retry/quit dialog opens. The
 * flags is_downloading and is_successful lock the selection and the button so these steps happen
 * in that order.
 */
package air.com.fabricemontfort.alphagramr.ui.firstlaunch;

import air.com.fabricemontfort.alphagramr.MainActivity;
import air.com.fabricemontfort.alphagramr.R;
import air.com.fabricemontfort.alphagramr.models.AppLanguage;
import air.com.fabricemontfort.alphagramr.models.Language;
import air.com.fabricemontfort.alphagramr.models.LanguagesAdapter;
import air.com.fabricemontfort.alphagramr.models.OnLanguagesItemClickListener;
import air.com.fabricemontfort.alphagramr.models.UserConfig;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FirstLaunchFragment extends Fragment {
    private static final String TAG = "FirstLaunchFragment";
    private FirebaseUser user;
    private DatabaseReference mDatabase;
    /**
     * is_downloading is true only while a Storage fetch is running; is_successful becomes true
     * once the file is saved and never goes back to false here.
     */
    private Boolean is_successful, is_downloading;
    private SharedPreferences.Editor spEdit;
        private Button btn_download;
        private LanguagesAdapter languagesAdapter;
        private AlertDialog alertDialog;
        private TextView text_select_language, text_download, text_thanks;
        /**
         * Stays null until a grid item is tapped, and is set back to null by the Quit button, so
         * the download button does nothing while it is null.
         */
        private Language selected_language;
        private String retry_text, error_message, cancel_text;
        private ProgressBar download_progress_bar;
        private ArrayList<Language> mArrayList;
        private StorageReference mStorageRef;
        private NotificationCompat.Builder builder;
        private SharedPreferences sharedPreferences;
        private NotificationManagerCompat notificationManager;
    private FirebaseRemoteConfig mRemoteConfig;
    private RecyclerView recycler_languages;
    private FirebaseAuth mAuth;
    private GridLayoutManager gridLayoutManager;

    public FirstLaunchFragment() {}

        @Override
        public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
        ) {
            View root = inflater.inflate(R.layout.fragment_firstlaunch, container, false);

            // Preferences are stored under the file "UserConfig" in private mode. The app
            // context is used so the prefs do not hold on to the activity.
            sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
            spEdit = sharedPreferences.edit();

            // Clears any language stored earlier, so the stored language stays empty until a
            // language is picked again on this screen.
            spEdit.remove("database_language");
           spEdit.apply();
            spEdit.commit();

            // Both flags restart as false on every view creation, so a rebuilt view offers a fresh
            // selection.
            is_downloading = false;
            is_successful = false;

            mDatabase = FirebaseDatabase.getInstance().getReference();
            mAuth = FirebaseAuth.getInstance();
            user = mAuth.getCurrentUser();

            text_thanks = root.findViewById(R.id.text_thanks);
            text_thanks.setText(getString(R.string.thanks_for_installing));

            text_download = root.findViewById(R.id.download_status);
            text_download.setText(getString(R.string.download_status_wait));

            btn_download = root.findViewById(R.id.btn_download);
            btn_download.setText(R.string.download_button_label);

            // One button serves two roles: before success it starts the download, and after
            // success it moves to the anagrams screen.
            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Taps are ignored until a language is chosen, and while a download is
                        // running, which prevents two parallel fetches to the same file.
                        if (selected_language != null && !is_downloading) {
                            if (!is_successful) {
                                // Shows an indeterminate bar until the first progress callback
                                // sets a real maximum.
                                download_progress_bar.setIndeterminate(true);
                                download_dictionary();
                            } else if (is_successful) {
                                // Pops the back stack up to and including nav_anagrams before
                                // navigating there, so Back does not return to this screen.
                                NavOptions navOptions = new NavOptions.Builder().setPopUpTo(R.id.nav_anagrams, true).build();
                                Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.nav_anagrams, null, navOptions);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            download_progress_bar = root.findViewById(R.id.download_progress_bar);

            recycler_languages = root.findViewById(R.id.recycler_languages);
            // Starts with one column; the orientation check below sets two columns in portrait and
            // four otherwise.
            gridLayoutManager = new GridLayoutManager(getContext(), 1);

            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                gridLayoutManager.setSpanCount(2);
            } else {
                gridLayoutManager.setSpanCount(4);
            }

            recycler_languages.setLayoutManager(gridLayoutManager);

            // The adapter gets the database reference and reports taps through the listener, which
            // sends them to onLanguageClick.
            languagesAdapter = new LanguagesAdapter(mDatabase, getContext(), new OnLanguagesItemClickListener() {
                @Override
                public void onItemClick(Language language) {
                    onLanguageClick(language);
                }
            });

            recycler_languages.setAdapter(languagesAdapter);

            return root;
        }

            private void onLanguageClick(Language language) {
                // Once a download starts or succeeds, further taps are ignored, which keeps the
                // stored language in step with the file being fetched.
                if(!is_downloading && !is_successful) {
                    selected_language = language;

                    String statusText = getString(R.string.download_status_selected);
                    // The "__DIC__" placeholder in the status string is replaced by the language
                    // label, for example a label "English" fills the status text with that word.
                    statusText      = statusText.replace("__DIC__", selected_language.label);
                    text_download.setText(statusText);

                    // The language code is written as soon as it is picked, before any download,
                    // and is overwritten with the same value on success.
                    spEdit.putString("database_language", selected_language.getCode());
                    spEdit.apply();
                    spEdit.commit();
                    // Redraws every item so the grid can show the new selection.
                    languagesAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);

                // Applies the same span rule as onCreateView when the orientation changes while
                // this fragment is shown.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridLayoutManager.setSpanCount(2);
                } else {
                    gridLayoutManager.setSpanCount(4);
                }
            }

            /**
             * Builds a notification that reopens MainActivity with CLEAR_TOP on the channel named
             * by default_notification_channel_id. Notification id 0 replaces any earlier
             * notification posted with id 0.
             */
            private void sendNotification(String title, String body)
            {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pi = PendingIntent.getActivity(getActivity().getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder noti = new NotificationCompat.Builder(getContext().getApplicationContext(), getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title).setContentText(body)
                .setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pi);
                ((NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, noti.build());

            }

                /**
                 * Fetches the file at storage path code/version/dictionary.db; for example, code
                 * "fr" and version 2 give "fr/2/dictionary.db". The flag is set first so that
                 * button taps and dialog retries are refused until a listener clears it.
                 */
                private void download_dictionary() throws IOException {
                    is_downloading = true;
                    mStorageRef 	= FirebaseStorage.getInstance()
                        .getReference()
                        .child(selected_language.code)
                        .child(String.valueOf(selected_language.version))
                        .child("dictionary.db");

                    // Saves to the app-private "database" directory, always as the same file name,
                    // so a new download replaces the previous dictionary.
                    String localFolder = getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getAbsolutePath();
                    File local = new File(localFolder + "/dictionary.db");

                    mStorageRef.getFile(local)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Reads the signed-in user again at completion time, because the uid
                            // is needed for the database path below.
                            user = mAuth.getCurrentUser();

                            AppLanguage appLanguage = new AppLanguage();
                            UserConfig userConfig = new UserConfig();

                            // Gathers the interface language, dictionary code and dictionary
                            // version in one UserConfig, which goes both to the preferences and to
                            // the remote record.
                            userConfig.interface_language = appLanguage.getLanguage();
                            userConfig.database_language = selected_language.code;
                            userConfig.database_version = selected_language.version;

                            spEdit.putString("interface_language", userConfig.interface_language);
                            spEdit.putString("database_language", userConfig.database_language);
                            spEdit.putInt("database_version", userConfig.database_version);

                            spEdit.apply();
                            spEdit.commit();

                            // Stores the config under dev_users/<uid>, replacing whatever that
                            // user had there.
                            mDatabase.child("dev_users")
                            .child(user.getUid())
                            .setValue(userConfig);

                            String statusText = getString(R.string.download_status_success);

                            statusText      = statusText.replace("__DIC__", selected_language.label);

                            text_download.setText(statusText);

                            // Clearing is_downloading and setting is_successful switches the
                            // button to navigation and locks the language grid.
                            is_downloading = false;
                            is_successful = true;
                            btn_download.setText(R.string.download_button_label_success);

                            // Tags the user with the dictionary language and logs an
                            // unlock_achievement event with id DICTIONARY.
                            FirebaseAnalytics.getInstance(getContext()).setUserProperty("Language", userConfig.database_language);
                            Bundle params_ga = new Bundle();
                            params_ga.putString("achievement_id", "DICTIONARY");
                            params_ga.putString("value", userConfig.database_language);
                            FirebaseAnalytics.getInstance(getContext()).logEvent("unlock_achievement", params_ga);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            // Clears the flag before the dialog so that both Retry and the main
                            // button can start a new fetch.
                            is_downloading = false;
                            // Drop any partially downloaded database file
                            String localFolder = getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getAbsolutePath();
                            File local = new File(localFolder + "/dictionary.db");
                            // Deletes the partial file so that no broken dictionary stays at the
                            // path the app reads.
                            local.delete();

                            showErrorDialog();
                        }
                    }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(@NonNull FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Percentage of bytes received; for example, 512 of 2048 bytes gives
                            // 25.0, which is shown as "25" after the int cast.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();

                            String statusText = getString(R.string.download_status_downloading);

                            statusText = statusText.replace("__DIC__", selected_language.label);
                            statusText = statusText.replace("__PCT__", String.valueOf((int) progress));

                            text_download.setText(statusText);
                            download_progress_bar.setIndeterminate(false);
                            // The bar counts raw bytes, so its maximum is the total size and its
                            // position is the bytes received so far.
                            download_progress_bar.setMax((int) taskSnapshot.getTotalByteCount());
                            download_progress_bar.setProgress((int) taskSnapshot.getBytesTransferred());
                        }
                    });

                }

                /**
                 * The dialog cannot be dismissed by tapping outside or pressing Back, so the user
                 * must choose Retry or Quit.
                 */
                private void showErrorDialog() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);

                    builder.setMessage(R.string.db_error_message);
                    builder.setIcon(R.drawable.ic_error_outline_black_24dp);
                    builder.setTitle(R.string.db_error_title);
                    builder.setCancelable(false);

                    builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Uses the same guard as the main button, so Retry starts a
                                    // fetch only when a language is still chosen and nothing is
                                    // running.
                                    if (selected_language != null && !is_downloading) {
                                        download_dictionary();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                    });

                    builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                        @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Quit drops the selection and restores the waiting text;
                                // is_successful is still false, so the grid accepts a new choice.
                                is_downloading = false;
                                selected_language = null;
                                String statusText = getString(R.string.download_status_wait);
                            text_download.setText(statusText);
                            }
                    });

                    alertDialog = builder.create();
                    alertDialog.show();
                }
}
