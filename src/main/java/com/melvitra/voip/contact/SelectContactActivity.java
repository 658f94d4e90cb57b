/*
 * Lets the user pick one contact and returns its id to whichever activity started it. The
 * "is_select_favorite" extra chooses the title and is passed into the hosted
 * SelectContactFragment, which decides which contacts are listed. Search text and the sort menu
 * item are forwarded to that fragment. A click on a contact card reaches returnSelectedContactId,
 * either through this activity's onClick or through the fragment's. That method puts the id and
 * its source on the result and finishes the activity.
 */
package com.melvitra.voip.contact;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.melvitra.voip.ProsceniumLayout;
import com.melvitra.voip.R;
import com.melvitra.voip.utils.ThemeUtils;

public class SelectContactActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "SelectContactActivity";

    private ProsceniumLayout mProsceniumLayout;
    private SearchView mSearchView;
    SelectContactFragment mFragment;

    private boolean mIsSelectFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mProsceniumLayout = (ProsceniumLayout) findViewById(R.id.proscenium_layout);
        // The extra defaults to false, so a caller that does not set it gets the
        // add-to-existing-contact mode.
        mIsSelectFavorite = getIntent().getBooleanExtra("is_select_favorite", false);
        if (mIsSelectFavorite) {
            // Select favorite
            mProsceniumLayout.setCurrentFragmentTitle(getResources().getString(R.string.title_activity_add_favorite));
        } else {
            // Select contact to add a normal contact
            mProsceniumLayout.setCurrentFragmentTitle(getResources().getString(R.string.title_activity_add_to_existing_contact));
        }

        mSearchView = (SearchView) findViewById(R.id.search_contact);
        setupSearchView();

        // On a first start the fragment is built with the same favorite flag. After recreation the
        // fragment manager has already restored one, so it is looked up rather than replaced.
        if (savedInstanceState == null) {
            mFragment = SelectContactFragment.newInstance(mIsSelectFavorite);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.select_contact_fragment_container, mFragment)
                    .commit();
        } else {
            // The fragment manager restores the fragment; keep a reference to it
            mFragment = (SelectContactFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.select_contact_fragment_container);
        }

        // Below API 21 only, the app bar's padding is cleared, its background is taken from the
        // current theme and it is drawn above its siblings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View view = findViewById(R.id.appbar_layout);
            if (view != null) {
                view.setPadding(0, 0, 0, 0);
                view.setBackgroundColor(ThemeUtils.getCurrentAppBarBackground(this));
                view.bringToFront();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only contact cards carry the id and source tags. Every card must carry both, because
        // unboxing a missing source tag into a boolean throws.
        if (view instanceof BaseCardView) {
            String contactId = (String) view.getTag(R.string.tag_contact_or_data_id);
            boolean isFromLocalDB = (boolean) view.getTag(R.string.tag_contact_is_from_local);
            returnSelectedContactId(contactId, isFromLocalDB);
        }
    }

    public ProsceniumLayout getProsceniumLayout() {
        return mProsceniumLayout;
    }

    /**
     * Set the selected contact information and return  to the calling activity.
     */
    public void returnSelectedContactId(String contactId, boolean isFromLocalDB) {
        // The launching intent is reused as the result, so any extras the caller sent, including
        // "is_select_favorite", come back along with "contact_id" and "is_from_local_db".
        Intent intent = getIntent();
        intent.putExtra("contact_id", contactId);
        intent.putExtra("is_from_local_db", isFromLocalDB);
        SelectContactActivity.this.setResult(RESULT_OK, intent);
        Log.d(TAG, "returnSelectedContactId " + contactId + " isFromLocal: " + isFromLocalDB);
        finish();
    }

    private void setupSearchView() {
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling. Filtering
                // already happens on every keystroke in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // If no fragment was found on restore, mFragment is null and typed text is
                // dropped.
                if (mFragment != null) {
                    mFragment.onSearchViewQueryTextChange(newText);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_contact, menu);
        MenuItem sortItem = menu.findItem(R.id.action_sort);
        // Passing null removes any color filter, so the sort icon shows in its own drawable
        // colors.
        sortItem.getIcon().setColorFilter(null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean success;
        // The sort item is always reported as handled, even with no fragment. The fragment applies
        // the sort itself.
        if (id == R.id.action_sort) {
            if (mFragment != null) {
                mFragment.onMenuItemClicked(item);
            }
            success = true;
        } else {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    public boolean isForSelectFavorite() {
        return mIsSelectFavorite;
    }

}
