/*
 * Runs the app's single activity, which hosts every screen in a drawer-driven navigation host. On
 * creation it starts an anonymous Firebase sign-in when no user is signed in, sets the Remote
 * Config defaults for the letter limits, wires the drawer and action bar to the navigation
 * controller, and connects Google Play Billing. Search clicks from the anagrams and crosswords
 * screens come back here and go to whichever of the two is showing. A billing connection stores
 * the details of the single in-app product in a static field, and billingFlowLetsGo reads it to
 * start a purchase. The outcome of a purchase reaches purchasesUpdatedListener, which records
 * premium status in the UserConfig preferences.
 */
package air.com.fabricemontfort.alphagramr;

import air.com.fabricemontfort.alphagramr.ui.anagrams.AnagramsFragment;
import air.com.fabricemontfort.alphagramr.ui.crosswords.CrosswordsFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements AnagramsFragment.OnSearchListener, CrosswordsFragment.OnSearchListener {

    /**
     * Rebuilt by connectBilling on every onCreate, including recreation, so it holds the client of
     * the latest activity; billingFlowLetsGo reads it and needs an activity to have been created
     * first.
     */
    public static BillingClient billingClient;
    /**
     * Null until a details query succeeds with at least one entry, then it holds the first entry.
     */
    public static SkuDetails full_app_sku;

    /**
     * Read again by onSupportNavigateUp so that up navigation treats the same six destinations as
     * top-level.
     */
    private AppBarConfiguration appBarConfiguration;
    private NavHostFragment navHostFragment;

    /**
     * A completed purchase of the full app makes the user premium for every screen.
     */
    final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Any other response code, such as a cancelled flow, leaves the stored flag as it is;
            // purchases may be null even with OK.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // A pending purchase, possible because enablePendingPurchases is set, grants
                    // nothing; only PURCHASED does, and nothing here ever sets the flag back to
                    // false.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // apply writes to disk in the background, but later reads of the same
                        // preferences file in this process see true at once.
                        getApplicationContext().getSharedPreferences("UserConfig", Context.MODE_PRIVATE)
                                .edit().putBoolean("premium_user", true).apply();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every screen reads the current user, so sign-in comes before any of them is shown.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // signInAnonymously is not awaited, so onCreate carries on and builds the screens before
        // sign-in completes.
        if (auth.getCurrentUser() == null) {
            auth.signInAnonymously();
        }

        // Letter limits (jokers included) for free, extra joker and premium users. At each limit a
        // search with the jokers of that tier stays within SQLite's statement size.
        Map<String, Object> defaults = new HashMap<>();
        // The _cw keys hold the crosswords limits. These defaults hold until fetched values are
        // activated; for example, a free user typing ten letters keeps only seven.
        defaults.put("min_letters", 7L);
        defaults.put("max_letters", 8L);
        defaults.put("premium_letters", 9L);
        defaults.put("min_letters_cw", 7L);
        defaults.put("max_letters_cw", 10L);
        defaults.put("premium_letters_cw", 15L);
        // Not awaited; the defaults are set in the background while the layout is built.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);

        setContentView(R.layout.activity_main);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The host fragment comes from the inflated layout, so this lookup only works after
        // setContentView.
        navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavController navController = navHostFragment.getNavController();
        // At these destinations the action bar shows the drawer icon instead of an up arrow.
        appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_anagrams, R.id.nav_crosswords, R.id.nav_cramming,
                R.id.nav_settings, R.id.nav_share, R.id.nav_about)
                .setOpenableLayout(drawer)
                .build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // Drawer menu item ids double as destination ids, so choosing an item navigates to the
        // matching screen.
        NavigationUI.setupWithNavController(navigationView, navController);

        // Runs on every creation, so a recreated activity builds a new client and starts a new
        // connection.
        connectBilling();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // At a top-level destination navigateUp opens the drawer, and elsewhere it pops the back
        // stack; super handles only what neither case covers.
        return NavigationUI.navigateUp(navHostFragment.getNavController(), appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Both search screens ask here, and the one now shown runs its search.
     */
    @Override
    public void onSearchClick(int button_id) {
        // The primary navigation fragment of the host's child manager is the fragment of the
        // current destination. button_id is not used, and on any other screen the click does
        // nothing.
        Fragment current = navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
        if (current instanceof AnagramsFragment) {
            ((AnagramsFragment) current).search();
        } else if (current instanceof CrosswordsFragment) {
            ((CrosswordsFragment) current).search();
        }
    }

    private void connectBilling() {
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On failure nothing is queried, so full_app_sku keeps its previous value, which
                // is null on a fresh start.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // Asks only for the one in-app product "full_app".
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList("full_app"))
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            full_app_sku = skuDetailsList.get(0);
                        }
                    }
                });
            }

            // A lost connection is not retried here; the client stays disconnected until the next
            // onCreate builds a new one.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Builds the flow from the stored product details and launches it on the given activity. The
     * outcome arrives later through purchasesUpdatedListener and not as a return value.
     */
    public static void billingFlowLetsGo(Activity activity) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(full_app_sku)
                .build();
        billingClient.launchBillingFlow(activity, flowParams);
    }
}
