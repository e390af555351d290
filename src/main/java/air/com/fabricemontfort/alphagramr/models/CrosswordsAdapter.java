/*
 * Binds a list of Word results to simple_crosswords_row views, showing each word with the same
 * star icon and sending taps to the listener. The constructor derives the uppercased request,
 * requestAlpha without '?', a letter list and the '?' count. onBindViewHolder draws each row from
 * the Word's word field alone.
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
import java.util.Arrays;

public class CrosswordsAdapter extends RecyclerView.Adapter<CrosswordsAdapter.Holder> {
    private Holder holder;
    private int count;
    private ArrayList<Word> mItems;
    private ArrayList<String> alphaSet;
    private OnAnagramsItemClickListener listener;
    private String request;
    private String requestAlpha;

    private Context context;

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView left_icon, right_icon;
        public TextView word_label;

        public Holder(View v) {
            super(v);

            left_icon = v.findViewById(R.id.left_icon);
            word_label = v.findViewById(R.id.word_label);
            right_icon = v.findViewById(R.id.right_icon);
        }
    }

    /**
     * Keeps the context as given rather than its application context; data must be non-null
     * because it is uppercased.
     */
    public CrosswordsAdapter(ArrayList<Word> items, Context context, String data, OnAnagramsItemClickListener eventListener) {
        this.mItems = items;
        this.context = context;
        this.request = data.toUpperCase();
        this.requestAlpha = this.request.replaceAll("\\?", "");
        this.alphaSet = new ArrayList<>(Arrays.asList(this.requestAlpha.split("")));
        this.listener = eventListener;

        this.count = 0;
        for (int i = 0; i < this.request.length(); i++) {
            if (this.request.charAt(i) == '?') this.count ++;
        }
    }

    public CrosswordsAdapter.Holder onCreateViewHolder(final ViewGroup parent, int viewType) {

        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_crosswords_row, parent, false);
        this.holder = new Holder(v);
        return this.holder;
    }

    public void onBindViewHolder(CrosswordsAdapter.Holder holder, int position) {
        // Final so the anonymous click handler can pass this row's Word; with a null listener a
        // tap does nothing.
        final Word oWord = mItems.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(oWord);
                }
            }
        });

        String word = mItems.get(position).word;
        SpannableString spannable = new SpannableString(word);
        holder.word_label.setText(spannable);

        // Every row gets the same plain star, whatever the word's length.
        holder.left_icon.setImageResource(R.drawable.ic_star_star_24dp);

        return;
    }

    public int getItemCount() {
        return this.mItems.size();
    }
}
