/*
 * Shows a store screen with one button for each of the four in-app products; a tap starts that
 * product's purchase through the IabHelper held by BillingHelper. The store's result returns in
 * onActivityResult, which must hand it to handleActivityResult for the purchase listener to run.
 * BillingHelper is created in onCreate, and the button labels are replaced with product titles
 * once its query completes. A successful purchase records the product through BillingHelper's
 * static setters and reports in tvStatus; a failed one shows the failure message instead.
 */
package az.ustad.vgadajslovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import az.ustad.vgadajslovo.Service.BillingHelper;
import az.ustad.vgadajslovo.Util.BaseActivity;
import az.ustad.vgadajslovo.billingutil.IabHelper;
import az.ustad.vgadajslovo.billingutil.IabResult;
import az.ustad.vgadajslovo.billingutil.Purchase;

/**
 * The four in-app products. Their titles come from BillingHelper's query; a finished purchase
 * sets the product's status through BillingHelper.
 */
public class StoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same code is handed to launchPurchaseFlow, so the billing helper can match the result
     * that arrives in onActivityResult.
     */
    static final int PURCHASE_REQUEST_CODE = 10001;

    BillingHelper billingHelper;
    TextView tvStatus;
    Button btnRemoveAd;
    Button btnBonusVersion;
    Button btnCampaign;
    Button btnFullDuel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        tvStatus = findViewById(R.id.store_tvStatus);
        btnRemoveAd = findViewById(R.id.store_btnRemoveAd);
        btnBonusVersion = findViewById(R.id.store_btnBonusVersion);
        btnCampaign = findViewById(R.id.store_btnCampaign);
        btnFullDuel = findViewById(R.id.store_btnFullDuel);
        btnRemoveAd.setOnClickListener(this);
        btnBonusVersion.setOnClickListener(this);
        btnCampaign.setOnClickListener(this);
        btnFullDuel.setOnClickListener(this);

        billingHelper = new BillingHelper(this);
        // The labels change only when the query reports completion; until then the buttons keep
        // the text the layout gave them.
        billingHelper.setOnCompleteQuery(new BillingHelper.OnComplete() {
            @Override
            public void completeQuery() {
                btnRemoveAd.setText(BillingHelper.ITEM_REMOVEAD_TITLE);
                btnBonusVersion.setText(BillingHelper.ITEM_BONUSVERSION_TITLE);
                btnCampaign.setText(BillingHelper.ITEM_CAMPAIGN_TITLE);
                btnFullDuel.setText(BillingHelper.ITEM_FULLDUEL_TITLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, so a view that is not one of the four buttons is ignored.
        if (v == btnRemoveAd) Buy(BillingHelper.ITEM_REMOVEAD);
        else if (v == btnBonusVersion) Buy(BillingHelper.ITEM_BONUSVERSION);
        else if (v == btnCampaign) Buy(BillingHelper.ITEM_CAMPAIGN);
        else if (v == btnFullDuel) Buy(BillingHelper.ITEM_FULLDUEL);
    }

    /**
     * Starts the purchase of sku; on success its status is set and the store says so.
     */
    void Buy(final String sku) {
        billingHelper.mHelper.launchPurchaseFlow(this, sku, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                // On failure the localized failure text is joined to the helper's message, and no
                // product status is set.
                if (!result.isSuccess()) {
                    tvStatus.setText(getString(R.string.str_purchase_failed) + " " + result.getMessage());
                    return;
                }
                // The sku is captured from the tapped button, so the flag set is for the product
                // that was launched, not one read from info.
                if (sku.equals(BillingHelper.ITEM_REMOVEAD)) BillingHelper.SetIsBuyRemoveAd(true);
                else if (sku.equals(BillingHelper.ITEM_BONUSVERSION)) BillingHelper.SetIsBuyBonusVersion(true);
                else if (sku.equals(BillingHelper.ITEM_CAMPAIGN)) BillingHelper.SetIsBuyCampaign(true);
                else if (sku.equals(BillingHelper.ITEM_FULLDUEL)) BillingHelper.SetIsBuyFullDuel(true);
                tvStatus.setText(getString(R.string.str_purchase_done));
            }
        }, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when it consumed the result for the purchase flow;
        // only other results reach the superclass.
        if (!billingHelper.mHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
