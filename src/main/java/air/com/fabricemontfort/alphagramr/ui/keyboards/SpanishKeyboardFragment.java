/*
 * Builds an on-screen Spanish letter keyboard whose buttons each pass a fixed key string up to the
 * fragment that hosts it. onCreateView inflates the keyboard layout, looks up each key button by
 * id and attaches a click listener that calls send with that key's string. send checks the parent
 * fragment's type on every click and forwards the string to AnagramsFragment or CrosswordsFragment
 * through receiveKeyFromOldKeyboard. Besides the letters A to Z and Ñ, the keyboard emits the
 * tokens "?", "DEL", "OK" and "CLOSE", so the receiving parent must recognise these.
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

public class SpanishKeyboardFragment extends Fragment {


    private LayoutInflater inflater;
    /**
     * Root of the inflated keyboard layout, replaced each time onCreateView runs.
     */
    private View root;

    /**
     * One field per letter key; keybtn_n2 is the Ñ key, kept separate from keybtn_n.
     */
    private Button keybtn_a, keybtn_b, keybtn_c, keybtn_d, keybtn_e, keybtn_f, keybtn_g, keybtn_h, keybtn_i,
            keybtn_j, keybtn_k, keybtn_l, keybtn_m, keybtn_n, keybtn_n2, keybtn_o, keybtn_p, keybtn_q, keybtn_r, keybtn_s, keybtn_t, keybtn_u,
            keybtn_v, keybtn_w, keybtn_x, keybtn_y, keybtn_z, keybtn_joker;
    /**
     * Control keys are image buttons, but they use the same send path as the letter keys.
     */
    private ImageButton keybtn_delete, keybtn_search, keybtn_close;


    /**
     * Routes a key to whichever supported parent hosts this keyboard; the key is one letter, "?"
     * or a control token.
     */
    private void send(String key) {

        // The parent is checked at click time, so the same keyboard class serves both host
        // screens. If the fragment sits directly in an activity, getParentFragment gives null,
        // instanceof is false, and the key is dropped.
        if (getParentFragment() instanceof AnagramsFragment) {
            ((AnagramsFragment) getParentFragment()).receiveKeyFromOldKeyboard(key);
        }
        // A parent of any other type matches neither check, so the press is silently ignored.
        if (getParentFragment() instanceof CrosswordsFragment) {
            ((CrosswordsFragment) getParentFragment()).receiveKeyFromOldKeyboard(key);
        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.inflater = inflater;

        // Inflated without a parent view; the fragment framework attaches the returned root to the
        // container itself.
        root = inflater.inflate(R.layout.layout_spanish_keyboard, null);

        // Every id looked up here must exist in layout_spanish_keyboard: a missing id makes
        // findViewById return null and the setOnClickListener call below throw.
        keybtn_a = root.findViewById(R.id.keybtn_a);
        keybtn_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("A");

            }
        });
        keybtn_b = root.findViewById(R.id.keybtn_b);
        keybtn_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("B");
            }
        });
        keybtn_c = root.findViewById(R.id.keybtn_c);
        keybtn_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("C");
            }
        });
        keybtn_d = root.findViewById(R.id.keybtn_d);
        keybtn_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("D");
            }
        });
        keybtn_e = root.findViewById(R.id.keybtn_e);
        keybtn_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("E");
            }
        });
        keybtn_f = root.findViewById(R.id.keybtn_f);
        keybtn_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("F");
            }
        });
        keybtn_g = root.findViewById(R.id.keybtn_g);
        keybtn_g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("G");
            }
        });
        keybtn_h = root.findViewById(R.id.keybtn_h);
        keybtn_h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("H");
            }
        });
        keybtn_i = root.findViewById(R.id.keybtn_i);
        keybtn_i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("I");
            }
        });
        keybtn_j = root.findViewById(R.id.keybtn_j);
        keybtn_j.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("J");
            }
        });
        keybtn_k = root.findViewById(R.id.keybtn_k);
        keybtn_k.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("K");
            }
        });
        keybtn_l = root.findViewById(R.id.keybtn_l);
        keybtn_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("L");
            }
        });
        keybtn_m = root.findViewById(R.id.keybtn_m);
        keybtn_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("M");
            }
        });
        keybtn_n = root.findViewById(R.id.keybtn_n);
        keybtn_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("N");
            }
        });
        // The Ñ key sends the single character "Ñ", not "N", so the parent must accept this
        // non-ASCII letter.
        keybtn_n2 = root.findViewById(R.id.keybtn_n2);
        keybtn_n2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("Ñ");
            }
        });
        keybtn_o = root.findViewById(R.id.keybtn_o);
        keybtn_o.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("O");
            }
        });
        keybtn_p = root.findViewById(R.id.keybtn_p);
        keybtn_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("P");
            }
        });
        keybtn_q = root.findViewById(R.id.keybtn_q);
        keybtn_q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("Q");
            }
        });
        keybtn_r = root.findViewById(R.id.keybtn_r);
        keybtn_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("R");
            }
        });
        keybtn_s = root.findViewById(R.id.keybtn_s);
        keybtn_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("S");
            }
        });
        keybtn_t = root.findViewById(R.id.keybtn_t);
        keybtn_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("T");
            }
        });
        keybtn_u = root.findViewById(R.id.keybtn_u);
        keybtn_u.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("U");
            }
        });
        keybtn_v = root.findViewById(R.id.keybtn_v);
        keybtn_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("V");
            }
        });
        keybtn_w = root.findViewById(R.id.keybtn_w);
        keybtn_w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("W");
            }
        });
        keybtn_x = root.findViewById(R.id.keybtn_x);
        keybtn_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("X");
            }
        });
        keybtn_y = root.findViewById(R.id.keybtn_y);
        keybtn_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("Y");
            }
        });
        keybtn_z = root.findViewById(R.id.keybtn_z);
        keybtn_z.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("Z");
            }
        });
        // The joker key sends "?". It is one character like the letter keys, so the parent can
        // tell it apart only by its value.
        keybtn_joker = root.findViewById(R.id.keybtn_joker);
        keybtn_joker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("?");
            }
        });

        // Each letter key sends exactly one character, so the multi-character tokens "DEL", "OK"
        // and "CLOSE" cannot collide with any letter.
        keybtn_delete = root.findViewById(R.id.keybtn_delete);
        keybtn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("DEL");
            }
        });
        // The search key is reported to the parent as "OK".
        keybtn_search = root.findViewById(R.id.keybtn_search);
        keybtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("OK");
            }
        });
        // Close only sends "CLOSE"; this fragment does not remove or hide itself, so the parent
        // must act on the token.
        keybtn_close = root.findViewById(R.id.keybtn_close);
        keybtn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("CLOSE");
            }
        });

        return root;
    }



}
