/*
 * Shows the installed version and, after a server call, the latest one, with the update status
 * taken from a static flag in LocalPreferences. onCreate shows the stored flag at once and then
 * calls checkLatestVersion. A valid answer stores a new flag and the screen is redrawn from it.
 * The update button opens this package's page in the store.
 */
package com.melvitra.voip.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvitra.voip.R;
import com.melvitra.voip.http.JsonDataHandle;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.lib.MyDevice;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.LocalUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Details of the application update item: the installed version, the version the server offers
 * and whether an update is due (LocalPreferences.UPDATE_APP, refreshed here), with a button to
 * the store page while it is.
 */
public class AppUpdateActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "AppUpdateActivity";

    private TextView mLatestVersionView;
    private TextView mStatusView;
    private View mUpdateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.application_update);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.current_version)).setText(
                getString(R.string.current_version_format, LocalUtils.getCurrAppVersion()));
        mLatestVersionView = (TextView) findViewById(R.id.latest_version);
        mStatusView = (TextView) findViewById(R.id.update_status);
        mUpdateButton = findViewById(R.id.update_button);
        mUpdateButton.setOnClickListener(this);
        // The stored flag is shown first, so the screen is filled while offline or while the
        // request runs.
        showStatus();
        checkLatestVersion();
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
    public void onClick(View v) {
        // The market: scheme asks the store app to open the page for this package.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    private void showStatus() {
        mStatusView.setText(LocalPreferences.UPDATE_APP ? R.string.update_available : R.string.app_up_to_date);
        mUpdateButton.setVisibility(LocalPreferences.UPDATE_APP ? View.VISIBLE : View.GONE);
    }

    private void checkLatestVersion() {
        // When offline the request is skipped, and the latest-version text keeps its layout value.
        if (!MyDevice.isInternetConnected(this)) {
            return;
        }
        RemoteAPI.getAppVersion().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                GLog.d(TAG, "getAppVersion " + response.body());
                String latest = JsonDataHandle.getStringFromJson(response.body(), "version");
                // The update needs a result of true and a version. isFinishing keeps an activity
                // that is closing from updating its views. An answer without a version leaves the
                // screen as it was.
                if (JsonDataHandle.getResultForJason(response.body()) && latest != null && !isFinishing()) {
                    mLatestVersionView.setText(getString(R.string.latest_version_format, latest));
                    // The result of LocalUtils.isGreaterVersion for the server's version is stored
                    // as the update status. showStatus then redraws the text and the button from
                    // the flag.
                    LocalPreferences.setUserAppUpdateStatus(LocalUtils.isGreaterVersion(latest));
                    showStatus();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failure is only logged, and the stored status stays on screen.
                GLog.d(TAG, "getAppVersion onFailure " + t);
            }
        });
    }
}
