/*
 * Turns taps on an on-screen Esperanto letter pad into string key codes and passes them to the
 * screen that hosts it. onCreateView inflates the layout, looks up each button by id and attaches
 * a listener that calls send with a fixed code. Codes are an uppercase letter, an accented letter
 * such as Ĉ or Ŭ, "?" for the joker, or one of the command words "DEL", "OK" and "CLOSE". send
 * checks the parent fragment's type at press time and forwards the code to its
 * receiveKeyFromOldKeyboard method, so the pad only has an effect when nested inside an
 * AnagramsFragment or CrosswordsFragment.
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
 * Holds no input state of its own: each press is forwarded at once and nothing is buffered, so any
 * word being typed lives in the parent screen.
 */
public class EsperantoKeyboardFragment extends Fragment {

    /**
     * Stored by onCreateView; within this class it is only used there, to inflate the layout.
     */
    private LayoutInflater inflater;

    /**
     * Inflated keyboard view; every button field below is looked up inside it, and it is what
     * onCreateView returns.
     */
    private View root;
    /**
     * Letter buttons, each bound in onCreateView to send one uppercase letter; fields with a 2
     * suffix hold the accented form of the same base letter, for example keybtn_c2 sends Ĉ.
     */
    private Button keybtn_a;
    private Button keybtn_b;
    private Button keybtn_c;
    private Button keybtn_c2;
    private Button keybtn_d;
    private Button keybtn_e;
    private Button keybtn_f;
    private Button keybtn_g;
    private Button keybtn_g2;
    private Button keybtn_h;
    private Button keybtn_h2;
    private Button keybtn_i;
    private Button keybtn_j;
    private Button keybtn_j2;
    private Button keybtn_k;
    private Button keybtn_l;
    private Button keybtn_m;
    private Button keybtn_n;
    private Button keybtn_o;
    private Button keybtn_p;
    private Button keybtn_q;
    private Button keybtn_r;
    private Button keybtn_s;
    private Button keybtn_s2;
    private Button keybtn_t;
    private Button keybtn_u;
    private Button keybtn_u2;
    private Button keybtn_v;
    private Button keybtn_w;
    private Button keybtn_x;
    private Button keybtn_y;
    private Button keybtn_z;
    /**
     * Sends "?" rather than a letter, so receivers get a wildcard code distinct from every letter
     * code.
     */
    private Button keybtn_joker;
    /**
     * Command keys are ImageButtons, so the layout must declare these ids with that view type or
     * the assignment in onCreateView throws a ClassCastException.
     */
    private ImageButton keybtn_delete;
    private ImageButton keybtn_search;
    private ImageButton keybtn_close;

    /**
     * Routes one key code to the hosting screen. If getParentFragment returns null because the pad
     * is not nested, or the parent matches neither type, both instanceof tests are false and the
     * code is discarded without error.
     */
    private void send(String keypressed) {
        if (getParentFragment() instanceof AnagramsFragment){
            AnagramsFragment parent=(AnagramsFragment)getParentFragment();
            parent.receiveKeyFromOldKeyboard(keypressed);
        }

        // Tested even after the AnagramsFragment check; for example pressing A under a
        // CrosswordsFragment fails the first test and passes here, so the crossword screen
        // receives "A".
        if (getParentFragment() instanceof CrosswordsFragment){
            CrosswordsFragment parent=(CrosswordsFragment)getParentFragment();
            parent.receiveKeyFromOldKeyboard(keypressed);
        }
    }

    /**
     * Runs each time the fragment's view is created, so listeners are attached to fresh buttons
     * and the fields are overwritten with the new instances.
     */
    @Override
    public View onCreateView(LayoutInflater localinflater, ViewGroup container, Bundle savedInstanceState) {
        inflater = localinflater;
        // Inflated with no parent, so the view is not attached here; the fragment framework adds
        // the returned view to the container, and the container argument is not used.
        root = inflater.inflate(R.layout.layout_esperanto_keyboard, null);

        // Every lookup relies on the id existing in layout_esperanto_keyboard; a missing id makes
        // findViewById return null and the following setOnClickListener call throws a
        // NullPointerException.
        keybtn_a = root.findViewById(R.id.keybtn_a);
        keybtn_a.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("A");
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
        keybtn_c2 = root.findViewById(R.id.keybtn_c2);
        keybtn_c2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ĉ is sent as its own key code, separate from the plain "C" above, so the
                // receiver can tell the two letters apart.
                send("Ĉ");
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
        keybtn_g2 = root.findViewById(R.id.keybtn_g2);
        keybtn_g2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("Ĝ");
            }
        });
        keybtn_h = root.findViewById(R.id.keybtn_h);
        keybtn_h.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("H");
            }
        });
        keybtn_h2 = root.findViewById(R.id.keybtn_h2);
        keybtn_h2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("Ĥ");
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
        keybtn_j2 = root.findViewById(R.id.keybtn_j2);
        keybtn_j2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("Ĵ");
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
        keybtn_s2 = root.findViewById(R.id.keybtn_s2);
        keybtn_s2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("Ŝ");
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
                send("Ŭ");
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
        // Letter and joker codes are single characters while the commands are multi-character
        // words; the receiver gets both through the same method and must tell them apart by value.
        keybtn_delete = root.findViewById(R.id.keybtn_delete);
        keybtn_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send("DEL");
            }
        });
        keybtn_search = root.findViewById(R.id.keybtn_search);
        keybtn_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The search key sends "OK", so receivers must match on that string to start a
                // search.
                send("OK");
            }
        });
        keybtn_close = root.findViewById(R.id.keybtn_close);
        keybtn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing is only requested: this fragment does not hide or remove itself, leaving
                // that to whichever parent handles "CLOSE".
                send("CLOSE");
            }
        });


        // The fields keep references to the buttons of this view after it is handed back to the
        // framework.
        return root;
    }
}
