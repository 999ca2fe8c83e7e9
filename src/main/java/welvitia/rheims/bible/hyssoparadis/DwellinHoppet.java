/*
 * Shows the purchase layout, and each press of its button starts a new BillingClient purchase for
 * the product and merchant ids from resources. The callback's boolean decides the outcome. True
 * stores isPurchased and closes the screen. False shows the unpaid text and keeps the screen open,
 * so the user can press again.
 */
package welvitia.rheims.bible.hyssoparadis;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import billing.BillingClient;
import welvitia.rheims.bible.R;

/**
 * The remove-ads screen. Its button asks the billing service for product_id at merchant_id; only a
 * paid answer stores "isPurchased" in the default preferences, an unpaid one leaves ads on.
 */
public class DwellinHoppet extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase);
        findViewById(R.id.purchase_button).setOnClickListener(v -> new BillingClient().purchase(
                getString(R.string.product_id), getString(R.string.merchant_id), paid -> {
                    if (paid) {
                        // apply writes in the background, and finish runs without waiting for the
                        // write to complete.
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isPurchased", true).apply();
                        finish();
                    } else {
                        ((TextView) findViewById(R.id.purchase_text)).setText(R.string.purchase_unpaid);
                    }
                }));
    }
}
