/*
 * Binds a list of Word results to simple_anagrams_row views, showing each word's spelling and a
 * star icon chosen by length, and forwarding taps to the listener. From the constructor's data,
 * only the uppercased request is kept, and its length drives the full-length check.
 */
package air.com.fabricemontfort.alphagramr.models;

import air.com.fabricemontfort.alphagramr.R;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SimpleAnagramsAdapter extends RecyclerView.Adapter<SimpleAnagramsAdapter.Holder> {
    private Holder holder;
    private ArrayList<Word> mItems;
    private OnAnagramsItemClickListener listener;
    private String request;

    private Context context;

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView left_icon;
        public TextView word_label;

        public Holder(View v) {
            super(v);

            left_icon = v.findViewById(R.id.left_icon);
            word_label = v.findViewById(R.id.word_label);
        }
    }

    /**
     * data must be non-null; any '?' in it still counts toward request's length.
     */
    public SimpleAnagramsAdapter(ArrayList<Word> items, Context context, String data, OnAnagramsItemClickListener eventListener) {
        this.mItems = items;
        this.context = context;
        this.request = data.toUpperCase();
        this.listener = eventListener;
    }

    public SimpleAnagramsAdapter.Holder onCreateViewHolder(final ViewGroup parent, int viewType) {

        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_anagrams_row, parent, false);
        this.holder = new Holder(v);
        return this.holder;
    }

    public void onBindViewHolder(SimpleAnagramsAdapter.Holder holder, int position) {
        final Word oWord = mItems.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(oWord);
                }
            }
        });

        // Displays the spelling field, not word, so the row shows spelling even where the two
        // differ.
        String word = mItems.get(position).spelling;

        SpannableString spannable = new SpannableString(word);
        holder.word_label.setText(spannable);

        // With a 9-character request, a 9-letter word gets the yellow icon, a word of 7 or 8
        // letters the accent icon, and anything under 7 the plain star. A full-length word of 7 or
        // fewer letters falls through to the length rules.
        if (mItems.get(position).word_length == this.request.length() && mItems.get(position).word_length > 7) {
            holder.left_icon.setImageResource(R.drawable.ic_stars_yellow_24dp);
        } else {
            if (mItems.get(position).word_length >= 7) {
                holder.left_icon.setImageResource(R.drawable.ic_stars_accent_24dp);
            }
            else if (mItems.get(position).word_length < 7) {
                holder.left_icon.setImageResource(R.drawable.ic_star_star_24dp);
            }
        }

    }

    public int getItemCount() {
        return this.mItems.size();
    }
}
