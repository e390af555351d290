package air.com.fabricemontfort.alphagramr.models;

import air.com.fabricemontfort.alphagramr.R;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

public class AnagramsTestAdapter extends RecyclerView.Adapter<AnagramsTestAdapter.Holder> {
    private Holder holder;
    private int count;
    private ArrayList<Word> mItems;
    private ArrayList<String> alphaSet;
    private OnAnagramsItemClickListener listener;
    private String request;
    private String requestAlpha;

    final Context context;

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView left_icon, right_icon;
        public TextView word_label, letters_label, points_label;

        public Holder(View v) {
            super(v);

            left_icon = v.findViewById(R.id.left_icon);
            word_label = v.findViewById(R.id.word_label);
            letters_label = v.findViewById(R.id.letters_label);
            points_label = v.findViewById(R.id.points_label);
            right_icon = v.findViewById(R.id.right_icon);
        }
    }

    /**
     * data must be non-null, since it is uppercased at once; '?' marks are dropped from
     * requestAlpha but still count toward request's length and toward count.
     */
    public AnagramsTestAdapter(ArrayList<Word> items, Context context, String data, OnAnagramsItemClickListener eventListener) {
        this.mItems = items;
        this.context = context.getApplicationContext();
        this.request = data.toUpperCase();
        this.requestAlpha = this.request.replaceAll("\\?", "");
        this.alphaSet = new ArrayList<>(Arrays.asList(this.requestAlpha.split("")));
        this.listener = eventListener;

        this.count = 0;
        for (int i = 0; i < this.request.length(); i++) {
            if (this.request.charAt(i) == '?') this.count ++;
        }
    }

    public AnagramsTestAdapter.Holder onCreateViewHolder(final ViewGroup parent, int viewType) {

        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.anagrams_test_row, parent, false);
        this.holder = new Holder(v);
        return this.holder;
    }

    public void onBindViewHolder(AnagramsTestAdapter.Holder holder, int position) {
        // Captured as final so the click handler sends the Word bound at this position.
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
        int word_length = mItems.get(position).word_length;
        int points = mItems.get(position).points;
        String mPrefix = "";

        // Rebuilt on every bind because matching removes letters from it; reusing the alphaSet
        // field would let one row's matches carry into the next.
        ArrayList<String> localAlphaSet = new ArrayList<>(Arrays.asList(this.requestAlpha.split("")));
        Spannable spannable = new SpannableString(word);
        int hasQuestionMarks = 0;
        // Each letter of word takes one matching copy from the pool, so a repeated letter needs as
        // many copies in the request. For example, requestAlpha "AB" and word "ABC" match A and B,
        // leave C unmatched and give hasQuestionMarks 1. The comparison is by exact character
        // against the uppercased request, so only uppercase letters of word can match.
        for (int i = word.length() - 1; i >= 0; i--) {
            int indexLetter = localAlphaSet.indexOf(Character.toString(word.charAt(i)));
            if (indexLetter == -1) {
                hasQuestionMarks++;
                // The colour span is applied only on API 23 and up, where Context.getColor exists;
                // on older versions the letter is still counted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    spannable.setSpan(new ForegroundColorSpan(this.context.getApplicationContext().getColor(R.color.colorAccent)), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                localAlphaSet.remove(indexLetter);
            }
        }
        holder.word_label.setText(spannable);

        if (hasQuestionMarks > 0) {
            mPrefix = "\u2243";
        }

        holder.letters_label.setText(String.valueOf(word_length) + " " + holder.itemView.getResources().getString(R.string.number_of_letters));
        holder.points_label.setText(mPrefix + String.valueOf(points) + " " + holder.itemView.getResources().getString(R.string.number_of_points));

        // The full-length test uses request's length including '?'. With request "ABCDEFG?" (8),
        // an 8-letter word gets the yellow icon, a 7-letter word the accent icon, and shorter
        // words the plain star.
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

        return;
    }

    public int getItemCount() {
        return this.mItems.size();
    }
}
