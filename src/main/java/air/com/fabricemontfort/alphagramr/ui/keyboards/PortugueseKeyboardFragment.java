/*
 * Provides a Portuguese letter keyboard: it inflates layout_portuguese_keyboard, binds a click
 * listener to each key and passes a short string token to the fragment that contains it. The keys
 * are the letters A to Z plus Ç, a joker key sending "?", and three command keys sending "DEL",
 * "OK" and "CLOSE". send looks up the parent fragment on every press and, when it is an
 * AnagramsFragment or a CrosswordsFragment, calls its receiveKeyFromOldKeyboard with the token,
 * the same entry point OldKeyboardFragment uses. No typed text is kept here; the parent owns the
 * input.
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

public class PortugueseKeyboardFragment extends Fragment {

    private LayoutInflater inflater;
    /**
     * Root of the inflated keyboard layout, assigned in onCreateView before any key lookup and
     * returned as the fragment's view.
     */
    private View root;

    private Button keybtn_a;
    private Button keybtn_b;
    private Button keybtn_c;
    /**
     * Extra key for the cedilla letter, declared in the layout under the id keybtn_c2 and sending
     * "Ç".
     */
    private Button keybtn_c2;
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
    /**
     * The three command keys are ImageButtons, so their ids in the layout must belong to
     * ImageButton widgets or the assignments in onCreateView fail with ClassCastException.
     */
    private ImageButton keybtn_search;
    private ImageButton keybtn_delete;
    private ImageButton keybtn_close;

    /**
     * Hands one token to the hosting fragment, resolved anew on each press. With no parent
     * fragment, getParentFragment gives null, neither instanceof test matches and nothing happens;
     * a parent of any other type is skipped the same way. Example: under an AnagramsFragment,
     * tapping the cedilla key reaches the first branch with charac "Ç".
     */
    private void send(String charac) {

        if (getParentFragment() instanceof AnagramsFragment) {
            ((AnagramsFragment) getParentFragment()).receiveKeyFromOldKeyboard(charac);
        }
        if (getParentFragment() instanceof CrosswordsFragment) {
            ((CrosswordsFragment) getParentFragment()).receiveKeyFromOldKeyboard(charac);
        }
    }

    /**
     * Framework callback that creates the keyboard view. Inflation uses no parent view because the
     * framework adds the returned root to the container itself; the saved state bundle is not
     * read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        // All lookups below search this view, and each id must exist in the layout: findViewById
        // returns null for a missing id and the following setOnClickListener would throw
        // NullPointerException.
        root = inflater.inflate(R.layout.layout_portuguese_keyboard, null);

        keybtn_a = root.findViewById(R.id.keybtn_a);
        // Each listener is an anonymous class holding one fixed token and calling send on tap;
        // keys differ only in their field, id and token.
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

        // Ç is the single letter token outside A to Z. It is one char in a Java string, so a
        // length check classes it with the letters, while any character arithmetic over the range
        // A to Z falls outside that range.
        keybtn_c2 = root.findViewById(R.id.keybtn_c2);
        keybtn_c2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The literal is read in the encoding the source is compiled with; if that differs
                // from the file's saved encoding, this token becomes other characters.
                send("Ç");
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

        // The joker key sends "?", one character long like a letter but not part of A to Z or Ç.
        keybtn_joker = root.findViewById(R.id.keybtn_joker);
        keybtn_joker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("?");
            }
        });

        // Command tokens are words longer than one character, which separates them from every
        // letter and the joker: "DEL" for delete, "OK" for search and "CLOSE" for close.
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

        // Closing is not handled here; the keyboard only reports "CLOSE" to its parent, which
        // decides what to do with it.
        keybtn_close = root.findViewById(R.id.keybtn_close);
        keybtn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send("CLOSE");
            }
        });




        // The returned view is the same instance kept in root, so both refer to one view until
        // onCreateView runs again.
        return root;

    }

}
