/*
 * Turns taps on an on-screen German letter pad into string key codes and hands each one to its
 * hosting screen. onCreateView inflates layout_german_keyboard, finds every key by id and gives it
 * a listener that calls send with one fixed code. The codes are plain uppercase letters, the
 * umlauts Ä, Ö and Ü, "?" for the joker, and the words "DEL", "OK" and "CLOSE". send inspects the
 * parent fragment's type each time and forwards the code to receiveKeyFromOldKeyboard on an
 * AnagramsFragment or CrosswordsFragment parent, so the pad does nothing useful when not nested
 * inside one of these.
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

/**
 * Keeps no text of its own; each press goes straight to the parent, which holds whatever word is
 * being typed.
 */
public class GermanKeyboardFragment extends Fragment {

    /**
     * Assigned in onCreateView and only used there to inflate the layout.
     */
    private LayoutInflater inflater;

    /**
     * Container of all keys; every button below is looked up inside it, and onCreateView returns
     * it.
     */
    private View root;
    /**
     * Letter keys; a 2 suffix marks the umlaut form of the base letter, for example keybtn_a2
     * sends Ä while keybtn_a sends A.
     */
    private Button keybtn_a;
    private Button keybtn_a2;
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
    private Button keybtn_o2;
    private Button keybtn_p;
    private Button keybtn_q;
    private Button keybtn_r;
    private Button keybtn_s;
    private Button keybtn_t;
    private Button keybtn_u;
    private Button keybtn_u2;
    private Button keybtn_v;
    private Button keybtn_w;
    private Button keybtn_x;
    private Button keybtn_y;
    private Button keybtn_z;
    /**
     * Sends "?" instead of a letter, giving receivers a wildcard code separate from the alphabet.
     */
    private Button keybtn_joker;
    /**
     * Declared as ImageButton, so the matching ids in the layout must be that view type or the
     * assignment throws a ClassCastException.
     */
    private ImageButton keybtn_delete;
    private ImageButton keybtn_search;
    private ImageButton keybtn_close;

    /**
     * Forwards one key code to the parent screen. A null parent, or one of neither type, fails
     * both instanceof tests, so the key press is dropped without error.
     */
    private void send(String keypressed) {
        if (getParentFragment() instanceof AnagramsFragment){
            AnagramsFragment parent=(AnagramsFragment)getParentFragment();
            parent.receiveKeyFromOldKeyboard(keypressed);
        }

        // Checked independently of the first test; under a CrosswordsFragment, pressing Ö fails
        // the AnagramsFragment test and passes this one, so the crossword screen receives "Ö".
        if (getParentFragment() instanceof CrosswordsFragment){
            CrosswordsFragment parent=(CrosswordsFragment)getParentFragment();
            parent.receiveKeyFromOldKeyboard(keypressed);
        }
    }

    /**
     * Called whenever the fragment's view is created, so the fields are replaced and listeners
     * attached to the new buttons each time.
     */
    @Override
    public View onCreateView(LayoutInflater localinflater, ViewGroup container, Bundle savedInstanceState) {
        inflater = localinflater;
        // No parent is passed, so nothing is attached here; the framework places the returned view
        // in the container, which this method does not use.
        root = inflater.inflate(R.layout.layout_german_keyboard, null);

        // Each lookup needs the id to exist in the German layout; otherwise findViewById returns
        // null and setOnClickListener throws a NullPointerException.
        keybtn_a = root.findViewById(R.id.keybtn_a);
        keybtn_a.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("A");
            }
        });
        keybtn_a2 = root.findViewById(R.id.keybtn_a2);
        keybtn_a2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ä is its own key code, distinct from the plain "A" above, so receivers can keep
                // the two letters apart.
                send("Ä");
            }
        });
        keybtn_b = root.findViewById(R.id.keybtn_b);
        keybtn_b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("B");
            }
        });
        keybtn_c = root.findViewById(R.id.keybtn_c);
        keybtn_c.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("C");
            }
        });
        keybtn_d = root.findViewById(R.id.keybtn_d);
        keybtn_d.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("D");
            }
        });
        keybtn_e = root.findViewById(R.id.keybtn_e);
        keybtn_e.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("E");
            }
        });
        keybtn_f = root.findViewById(R.id.keybtn_f);
        keybtn_f.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("F");
            }
        });
        keybtn_g = root.findViewById(R.id.keybtn_g);
        keybtn_g.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("G");
            }
        });
        keybtn_h = root.findViewById(R.id.keybtn_h);
        keybtn_h.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("H");
            }
        });
        keybtn_i = root.findViewById(R.id.keybtn_i);
        keybtn_i.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("I");
            }
        });
        keybtn_j = root.findViewById(R.id.keybtn_j);
        keybtn_j.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("J");
            }
        });
        keybtn_k = root.findViewById(R.id.keybtn_k);
        keybtn_k.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("K");
            }
        });
        keybtn_l = root.findViewById(R.id.keybtn_l);
        keybtn_l.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("L");
            }
        });
        keybtn_m = root.findViewById(R.id.keybtn_m);
        keybtn_m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("M");
            }
        });
        keybtn_n = root.findViewById(R.id.keybtn_n);
        keybtn_n.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("N");
            }
        });
        keybtn_o = root.findViewById(R.id.keybtn_o);
        keybtn_o.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("O");
            }
        });
        keybtn_o2 = root.findViewById(R.id.keybtn_o2);
        keybtn_o2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("Ö");
            }
        });
        keybtn_p = root.findViewById(R.id.keybtn_p);
        keybtn_p.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("P");
            }
        });
        keybtn_q = root.findViewById(R.id.keybtn_q);
        keybtn_q.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("Q");
            }
        });
        keybtn_r = root.findViewById(R.id.keybtn_r);
        keybtn_r.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("R");
            }
        });
        keybtn_s = root.findViewById(R.id.keybtn_s);
        keybtn_s.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("S");
            }
        });
        keybtn_t = root.findViewById(R.id.keybtn_t);
        keybtn_t.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("T");
            }
        });
        keybtn_u = root.findViewById(R.id.keybtn_u);
        keybtn_u.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("U");
            }
        });
        keybtn_u2 = root.findViewById(R.id.keybtn_u2);
        keybtn_u2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("Ü");
            }
        });
        keybtn_v = root.findViewById(R.id.keybtn_v);
        keybtn_v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("V");
            }
        });
        keybtn_w = root.findViewById(R.id.keybtn_w);
        keybtn_w.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("W");
            }
        });
        keybtn_x = root.findViewById(R.id.keybtn_x);
        keybtn_x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("X");
            }
        });
        keybtn_y = root.findViewById(R.id.keybtn_y);
        keybtn_y.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("Y");
            }
        });
        keybtn_z = root.findViewById(R.id.keybtn_z);
        keybtn_z.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("Z");
            }
        });
        keybtn_joker = root.findViewById(R.id.keybtn_joker);
        keybtn_joker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("?");
            }
        });
        // Command codes are whole words while every letter and the joker is one character; the
        // receiver takes both through one method and must distinguish them by value.
        keybtn_delete = root.findViewById(R.id.keybtn_delete);
        keybtn_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("DEL");
            }
        });
        keybtn_search = root.findViewById(R.id.keybtn_search);
        keybtn_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The search key emits "OK", the string receivers must match to run a search.
                send("OK");
            }
        });
        keybtn_close = root.findViewById(R.id.keybtn_close);
        keybtn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only asks the parent to close; this fragment does not remove or hide itself.
                send("CLOSE");
            }
        });


        // The button fields still reference this view's children after it is returned to the
        // framework.
        return root;
    }
}
