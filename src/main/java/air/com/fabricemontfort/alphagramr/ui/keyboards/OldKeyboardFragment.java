/*
 * Builds an on-screen letter keyboard from the layout_old_keyboard resource and turns each button
 * press into a string token for the enclosing fragment. onCreateView inflates the layout, looks up
 * every key by its id and attaches a click listener that calls send with a fixed token: one
 * capital letter A to Z, "?" for the joker key, or the command words "DEL", "OK" and "CLOSE". send
 * checks at click time whether the parent fragment is an AnagramsFragment or a CrosswordsFragment
 * and forwards the token to that parent's receiveKeyFromOldKeyboard. The keyboard keeps no typed
 * text of its own, and what each token means is left to the receiver.
 */
package air.com.fabricemontfort.alphagramr.ui.keyboards;

import air.com.fabricemontfort.alphagramr.R;
import air.com.fabricemontfort.alphagramr.ui.anagrams.AnagramsFragment;
import air.com.fabricemontfort.alphagramr.ui.crosswords.CrosswordsFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

public class OldKeyboardFragment extends Fragment {

    private LayoutInflater inflater;
    /**
     * The view inflated in onCreateView and returned to the framework; every key below is looked
     * up inside it, so it must be assigned before the first findViewById call.
     */
    private View root;

    /**
     * One field per key, filled in onCreateView. Letter keys are text Buttons while search, delete
     * and close are ImageButtons, so the layout must declare each id with a matching widget type
     * or the assignment throws ClassCastException.
     */
    private Button keybtn_a;
    private Button keybtn_b;
    private Button keybtn_c;
    private Button keybtn_d;
    private Button keybtn_e;
    private Button keybtn_f;
    private Button keybtn_g;
    private Button keybtn_h;
    private Button keybtn_i;
    private Button keybtn_j;
    private Button keybtn_k;
    private Button keybtn_l;
    private Button keybtn_m;
    private Button keybtn_n;
    private Button keybtn_o;
    private Button keybtn_p;
    private Button keybtn_q;
    private Button keybtn_r;
    private Button keybtn_s;
    private Button keybtn_t;
    private Button keybtn_u;
    private Button keybtn_v;
    private Button keybtn_w;
    private Button keybtn_x;
    private Button keybtn_y;
    private Button keybtn_z;
    private Button keybtn_joker;
    private ImageButton keybtn_search;
    private ImageButton keybtn_delete;
    private ImageButton keybtn_close;

    /**
     * Forwards one key token to the parent fragment. The parent is read on each press rather than
     * cached, so the keyboard follows whichever fragment hosts it at that moment. If the keyboard
     * is not nested in a fragment, getParentFragment returns null, both instanceof tests are false
     * and the press is dropped silently; a parent of any other type is ignored the same way.
     */
    private void send(String charac) {

        if (getParentFragment() instanceof AnagramsFragment) {
            ((AnagramsFragment) getParentFragment()).receiveKeyFromOldKeyboard(charac);
        }
        // Example: inside a CrosswordsFragment, tapping the Q key fails the first test, passes
        // this one and delivers "Q" to the crosswords screen.
        if (getParentFragment() instanceof CrosswordsFragment) {
            ((CrosswordsFragment) getParentFragment()).receiveKeyFromOldKeyboard(charac);
        }
    }

    /**
     * Called by the fragment framework to build the keyboard's view. The layout is inflated
     * without a parent and the framework attaches the returned view to the container;
     * savedInstanceState is not read because the keyboard has nothing to restore.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        // Every findViewById below searches this view and must find its id: a missing id returns
        // null and the next setOnClickListener throws NullPointerException.
        root = inflater.inflate(R.layout.layout_old_keyboard, null);

        keybtn_a = root.findViewById(R.id.keybtn_a);
        // Each key gets its own anonymous listener that captures a fixed token and calls send when
        // the key is tapped, on the UI thread. Adding a key means a new field, a matching id in
        // the layout and one more block of this shape.
        keybtn_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("A");
            }
        });

        keybtn_b = root.findViewById(R.id.keybtn_b);
        keybtn_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("B");
            }
        });

        keybtn_c = root.findViewById(R.id.keybtn_c);
        keybtn_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("C");
            }
        });

        keybtn_d = root.findViewById(R.id.keybtn_d);
        keybtn_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("D");
            }
        });

        keybtn_e = root.findViewById(R.id.keybtn_e);
        keybtn_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("E");
            }
        });

        keybtn_f = root.findViewById(R.id.keybtn_f);
        keybtn_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("F");
            }
        });

        keybtn_g = root.findViewById(R.id.keybtn_g);
        keybtn_g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("G");
            }
        });

        keybtn_h = root.findViewById(R.id.keybtn_h);
        keybtn_h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("H");
            }
        });

        keybtn_i = root.findViewById(R.id.keybtn_i);
        keybtn_i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("I");
            }
        });

        keybtn_j = root.findViewById(R.id.keybtn_j);
        keybtn_j.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("J");
            }
        });

        keybtn_k = root.findViewById(R.id.keybtn_k);
        keybtn_k.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("K");
            }
        });

        keybtn_l = root.findViewById(R.id.keybtn_l);
        keybtn_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("L");
            }
        });

        keybtn_m = root.findViewById(R.id.keybtn_m);
        keybtn_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("M");
            }
        });

        keybtn_n = root.findViewById(R.id.keybtn_n);
        keybtn_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("N");
            }
        });

        keybtn_o = root.findViewById(R.id.keybtn_o);
        keybtn_o.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("O");
            }
        });

        keybtn_p = root.findViewById(R.id.keybtn_p);
        keybtn_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("P");
            }
        });

        keybtn_q = root.findViewById(R.id.keybtn_q);
        keybtn_q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("Q");
            }
        });

        keybtn_r = root.findViewById(R.id.keybtn_r);
        keybtn_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("R");
            }
        });

        keybtn_s = root.findViewById(R.id.keybtn_s);
        keybtn_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("S");
            }
        });

        keybtn_t = root.findViewById(R.id.keybtn_t);
        keybtn_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("T");
            }
        });

        keybtn_u = root.findViewById(R.id.keybtn_u);
        keybtn_u.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("U");
            }
        });


        keybtn_v = root.findViewById(R.id.keybtn_v);
        keybtn_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("V");
            }
        });

        keybtn_w = root.findViewById(R.id.keybtn_w);
        keybtn_w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("W");
            }
        });

        keybtn_x = root.findViewById(R.id.keybtn_x);
        keybtn_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("X");
            }
        });

        keybtn_y = root.findViewById(R.id.keybtn_y);
        keybtn_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("Y");
            }
        });

        keybtn_z = root.findViewById(R.id.keybtn_z);
        keybtn_z.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("Z");
            }
        });

        // The joker key sends the one-character token "?", the only single-character token here
        // that is not a letter A to Z.
        keybtn_joker = root.findViewById(R.id.keybtn_joker);
        keybtn_joker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("?");
            }
        });

        // Command keys send multi-letter words, so a receiver can tell them from letter and joker
        // keys by length: "DEL" here, "OK" for search and "CLOSE" for close, each longer than one
        // character.
        keybtn_delete = root.findViewById(R.id.keybtn_delete);
        keybtn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("DEL");
            }
        });

        keybtn_search = root.findViewById(R.id.keybtn_search);
        keybtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("OK");
            }
        });

        keybtn_close = root.findViewById(R.id.keybtn_close);
        keybtn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("CLOSE");
            }
        });

        // The same view object is stored in root and returned, so the field and the fragment's
        // displayed view are one instance until the next onCreateView.
        return root;

    }

}
