/*
 * Shows rate, social-page and share buttons and reflows their grid when the screen configuration
 * changes. onCreateView inflates the layout, opens the "UserConfig" preferences and the dev_users
 * node of the signed-in user in the Firebase Realtime Database, then wires the buttons. The rate
 * and social buttons each set an extra_joker flag in both stores, log an unlock_achievement
 * analytics event and open an external page. The share button sends a plain-text invite through a
 * chooser and logs the same event. onConfigurationChanged reads button_list, which is set in
 * onCreateView.
 */
package air.com.fabricemontfort.alphagramr.ui.share;

import air.com.fabricemontfort.alphagramr.R;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ShareFragment extends Fragment {

    private Button button_rate, button_facebook, button_share;
    /**
     * mDatabase is the database root; userConfigRef points to this user's node under dev_users.
     */
    private DatabaseReference mDatabase, userConfigRef;
    private String _userUID;
    private SharedPreferences sharedPreferences;
    /**
     * One editor shared by both unlock buttons.
     */
    private SharedPreferences.Editor spEdit;
    /**
     * Grid holding the buttons; its column and row counts come from integer resources that vary by
     * configuration.
     */
    public GridLayout button_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_share, container, false);

        //Shared Preferences File to monitor / update achievements
        sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
        spEdit = sharedPreferences.edit();

        button_list = root.findViewById(R.id.button_list);

        button_rate = root.findViewById(R.id.button_rate);
        button_facebook = root.findViewById(R.id.button_facebook);
        button_share = root.findViewById(R.id.button_share);

        //initialisation of Firebase
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // A user must be signed in before this fragment is created: getCurrentUser returns null
        // otherwise, and this line throws.
        _userUID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        userConfigRef = mDatabase.child("dev_users").child(_userUID);

        button_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //add the boolean to unlock the extra joker
                userConfigRef.child("extra_joker").setValue(true);
                // The flag is also stored in local preferences, so local reads see the unlock
                // without waiting for the asynchronous database write.
                spEdit.putBoolean("extra_joker", true);
                spEdit.apply();
                spEdit.commit();

                //Log analytics event
                Bundle params = new Bundle();
                // The achievement_id value records which button unlocked the extra joker.
                params.putString("achievement_id","FACEBOOK");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent("unlock_achievement", params);
                //open Facebook Page
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleApp/"));
                startActivity(intent);
            }
        });

        button_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //add the boolean to unlock the extra joker
                userConfigRef.child("extra_joker").setValue(true);
                spEdit.putBoolean("extra_joker", true);
                spEdit.apply();
                spEdit.commit();

                //Log analytics event
                Bundle params = new Bundle();
                params.putString("achievement_id","RATE");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent("unlock_achievement", params);

                //open Google Play Store
                String str = "market://details?id=" + getContext().getPackageName();
                Uri uri = Uri.parse(str);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If no app handles market: links, the same listing opens as a web page in a
                    // browser.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                }
            }
        });

        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String subject = getString(R.string.app_invite_title);
                // Converting the parsed HTML to a String strips the anchor tag and leaves only the
                // link text.
                String invitationLink = Html.fromHtml("<a href='https://link.example/KPo2'>https://link.example/KPo2</a>").toString();
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, invitationLink);
                // The chooser opens only if some app accepts a text/plain SEND intent; otherwise
                // the user sees an error toast.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(Intent.createChooser(intent, "Share using"));
                } else {
                    showToast(getString(R.string.invite_error));
                }


                //Log analytics event
                Bundle params = new Bundle();
                // Unlike the other two buttons, share logs its event whether or not the chooser
                // opened, and it sets no extra_joker flag.
                params.putString("achievement_id","SHARE_APP");
                // Reports the stored database_language, or "__" if that preference was never
                // written.
                params.putString("content_type", sharedPreferences.getString("database_language", "__"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent("unlock_achievement", params);
            }
        });

        return root;
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds only when the grid's column count differs from the resource for the new
        // configuration, for example 1 column in portrait and 3 after rotation.
        if (button_list.getColumnCount() !=  getResources().getInteger(R.integer.columns)) {
            GridLayout.LayoutParams params;

            int columnFill = 1;
            final int childCount = button_list.getChildCount();
            View view;
            for (int i = 0; i < childCount; i++) {

                columnFill = 1;
                view = button_list.getChildAt(i);
                // Fresh params clear each child's earlier row and column position, so GridLayout
                // places the children again in order. A width of 0 with weight 1 and
                // FILL_HORIZONTAL gives each button an equal share of the row: with 3 columns,
                // each gets a third.
                params = new GridLayout.LayoutParams();
                params.width = 0;
                params.setGravity(Gravity.FILL_HORIZONTAL);
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, columnFill, 1f);
                view.setLayoutParams(params);
                view.forceLayout();
            }

            // The new column and row counts are applied after every child has been given an
            // undefined position.
            button_list.setColumnCount(getResources().getInteger(R.integer.columns));
            button_list.setRowCount(getResources().getInteger(R.integer.rows));
        }
        // Requested on every configuration change, even when the grid was not rebuilt.
        button_list.requestLayout();
    }



    /**
     * Shows a short toast centred on screen, styled white on translucent black when the platform
     * allows it.
     */
    private void showToast(String txt) {
        Toast toast = Toast.makeText(getContext(), txt, Toast.LENGTH_SHORT);
        // From API 30, getView on a text toast returns null, so the custom styling is applied only
        // below that level.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            View view = toast.getView();
            view.setBackgroundColor(getContext().getColor(R.color.colorBlack));
            view.setAlpha(0.7f);
            TextView text = (TextView) view.findViewById(android.R.id.message);
            text.setTextColor(getContext().getColor(R.color.colorWhite));
            // Horizontal padding of 20 pixels on each side, with none above or below.
            text.setPadding(20, 0, 20, 0);
        }
        toast.setGravity(Gravity.CENTER,0, 0);
        toast.show();
    }


}
