/*
 * Lists dictionary languages read once from the Firebase node config/dictionaries and highlights
 * the one saved as database_language in the UserConfig preferences. The constructor starts an
 * asynchronous single-value read. When the data arrives, each child is copied into a new Language,
 * appended to mArrayList, and the list is refreshed with notifyDataSetChanged. Until then
 * getItemCount returns 0. Tapping a row hands its Language to the listener.
 */
package air.com.fabricemontfort.alphagramr.models;

import air.com.fabricemontfort.alphagramr.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.Holder> {

    private String TAG = "LanguagesAdapter";
    private Holder holder;
    private ArrayList<Language> mArrayList;
    private DatabaseReference mDatabase;
    private DatabaseReference mConfig;
    private OnLanguagesItemClickListener listener;
    private SharedPreferences sharedPreferences;

    private Context context;

    private ValueEventListener postListener;

    public static class Holder extends RecyclerView.ViewHolder {
        public TextView text_language;

        public Holder(View v) {
            super(v);

            text_language = v.findViewById(R.id.text_language);
        }
    }

    /**
     * firebase is the database root. mConfig is assigned before the read starts, so it is already
     * set when the callback uses it.
     */
    public LanguagesAdapter(DatabaseReference firebase, Context context, OnLanguagesItemClickListener eventListener) {
        this.context = context;
        this.listener = eventListener;
        this.sharedPreferences = context.getApplicationContext().getSharedPreferences("UserConfig", Context.MODE_PRIVATE);

        this.mArrayList = new ArrayList<>();
        this.postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mConfig.removeEventListener(postListener);

                // Only label, code and version are copied from each snapshot's Language, and
                // children are appended in the order the snapshot returns them.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Language tempLanguage = snapshot.getValue(Language.class);
                    Language oLanguage = new Language();

                    oLanguage.setLabel(tempLanguage.getLabel());
                    oLanguage.setCode(tempLanguage.getCode());
                    oLanguage.setVersion(tempLanguage.getVersion());

                    mArrayList.add(oLanguage);
                }

                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        this.mDatabase = firebase;
        this.mConfig = this.mDatabase.child("config").child("dictionaries");
        this.mConfig.addListenerForSingleValueEvent(postListener);

    }

    public LanguagesAdapter.Holder onCreateViewHolder(final ViewGroup parent, int viewType) {

        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_row, parent, false);
        this.holder = new Holder(v);
        return this.holder;
    }

    public void onBindViewHolder(LanguagesAdapter.Holder holder, int position) {
        final Language language = mArrayList.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(language);
                }
            }
        });

        // Read on every bind, so a saved change shows once rows are rebound. The match is a
        // substring test: stored "fr" against code "fr" gives index 0 and the accent colour, while
        // code "en" gives -1 and the normal text colour.
        String database_language = this.sharedPreferences.getString("database_language", "__");
        if (database_language.indexOf(language.getCode()) > -1) {
            holder.text_language.setTextColor(ContextCompat.getColor(this.context.getApplicationContext(), R.color.colorAccent));
        } else {
            holder.text_language.setTextColor(ContextCompat.getColor(this.context.getApplicationContext(), R.color.colorText));
        }
        // The label is shown in upper case whatever its stored form.
        holder.text_language.setText(language.getLabel().toUpperCase());
        holder.text_language.refreshDrawableState();

    }

    public int getItemCount() {
        return this.mArrayList.size();
    }

}
