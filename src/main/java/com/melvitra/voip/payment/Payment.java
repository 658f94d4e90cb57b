/*
 * Runs an account top-up inside the app. A fragment placed in the payment container picks the
 * amount. moveToPaymentPage then builds the billing URL from the account's CRMObject and Extra in
 * Realm and loads it into a WebView that it makes visible. Every page title the WebView receives
 * goes to showResultIfDone, which compares it with the three result words saved when the page was
 * opened. On a match it closes the page and shows a dialog. The Realm instance opened in onCreate
 * is used by both the URL lookup and the balance refresh, and it is closed in onDestroy.
 */
package com.melvitra.voip.payment;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvitra.voip.R;
import com.melvitra.voip.db.server.CRMObject;
import com.melvitra.voip.db.server.Extra;
import com.melvitra.voip.db.server.ServerDataRealmControl;
import com.melvitra.voip.lib.MyDevice;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.Utilities;

import java.util.Locale;

import io.realm.Realm;

/**
 * Top-up: ChooseAmountFragment picks the amount, then the billing page named by the account's
 * Extra (topup_hostname or topup_hostname_https, topup_section) opens in a WebView. The page's
 * title reports the outcome as one of Extra's topup_success, topup_failed and topup_cancelled
 * words; a success refreshes the balance.
 */
public class Payment extends AppCompatActivity {
    private static final String TAG = "Payment";

    /**
     * Opened in onCreate and closed in onDestroy, because each getDefaultInstance has to be paired
     * with a close.
     */
    private Realm mRealm;
    private WebView mWebView;
    /**
     * These are the result words of the account's Extra, copied when a page is opened. Until then
     * they are null, so equals never matches and no title counts as a result.
     */
    private String mSuccessResult;
    private String mFailedResult;
    private String mCancelledResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRealm = Realm.getDefaultInstance();

        mWebView = (WebView) findViewById(R.id.payment_web_view);
        // The billing page needs scripts. Setting a plain WebViewClient keeps link and redirect
        // navigation inside this WebView instead of handing it to a browser, so the titles of
        // every page in the flow reach onReceivedTitle.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                showResultIfDone(title);
            }
        });

        // After the activity is recreated, the fragment manager restores the chooser itself.
        // Adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.payment_container, ChooseAmountFragment.newInstance())
                    .commit();
        }
    }

    public void moveToPaymentPage(float amount) {
        CRMObject crm = ServerDataRealmControl.getCRMObject(mRealm);
        Extra extra = crm == null ? null : crm.getExtra();
        // Without a section the URL path can't be built, so the user gets an account error instead
        // of a page.
        if (extra == null || TextUtils.isEmpty(extra.getTopup_section())) {
            GLog.e(TAG, "moveToPaymentPage: no top-up data for the account");
            Snackbar.make(mWebView, R.string.account_error_failed, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (!MyDevice.isInternetConnected(this)) {
            Snackbar.make(mWebView, R.string.no_network_connection, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // The words are saved before loading so that this page's titles are matched against the
        // current account's words.
        mSuccessResult = extra.getTopup_success();
        mFailedResult = extra.getTopup_failed();
        mCancelledResult = extra.getTopup_cancelled();
        // The HTTPS host is used when it is set; otherwise the plain hostname is used with http.
        String host = TextUtils.isEmpty(extra.getTopup_hostname_https())
                ? "http://" + extra.getTopup_hostname() : "https://" + extra.getTopup_hostname_https();
        // Locale.US keeps a dot as the decimal separator whatever the device language, and %.2f
        // rounds to cents. For example, section "topup", account 42 and amount 12.5 give the host
        // followed by /topup?account_id=42&amount=12.50, and 3.456 would be sent as 3.46.
        String url = Uri.parse(host).buildUpon()
                .appendPath(extra.getTopup_section())
                .appendQueryParameter("account_id", String.valueOf(crm.getAccount_id()))
                .appendQueryParameter("amount", String.format(Locale.US, "%.2f", amount))
                .build().toString();
        GLog.d(TAG, "moveToPaymentPage " + url);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(url);
    }

    /**
     * A title that is none of the three result words is a page of the billing flow itself.
     */
    private void showResultIfDone(String title) {
        GLog.d(TAG, "page title " + title);
        // This is final because the OK listener reads it. A null title, or a title of an ordinary
        // page in the flow, reaches the return below and leaves the page showing.
        final boolean paid = title != null && title.equals(mSuccessResult);
        int message;
        if (paid) {
            message = R.string.payment_success_message;
        } else if (title != null && title.equals(mFailedResult)) {
            message = R.string.payment_failed_message;
        } else if (title != null && title.equals(mCancelledResult)) {
            message = R.string.payment_cancelled_message;
        } else {
            return;
        }
        // The page is hidden before the dialog appears, so the chooser is what stays behind it.
        // Only a success asks for a balance refresh, which uses the shared Realm.
        closePaymentPage();
        if (paid) {
            Utilities.checkAccountBalanceCall(mRealm);
        }
        new AlertDialog.Builder(this)
                .setTitle(paid ? R.string.dialog_success_title : R.string.dialog_fail_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK leaves the activity only after a success. After a failure or a cancel
                        // the chooser stays open for another try.
                        if (paid) {
                            finish();
                        }
                    }
                })
                .show();
    }

    private void closePaymentPage() {
        // The WebView is hidden, not destroyed, so the next moveToPaymentPage can reuse it; it is
        // destroyed only in onDestroy.
        mWebView.stopLoading();
        mWebView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // While a payment page is showing, back closes it and returns to the chooser instead of
        // leaving the activity. No result dialog appears in that case.
        if (mWebView.getVisibility() == View.VISIBLE) {
            closePaymentPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's resources; the view can't be used after this call.
        mWebView.destroy();
        mRealm.close();
    }
}
