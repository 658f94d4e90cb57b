/*
 * Lets the user pick a country from a list read from a raw JSON resource, and returns its ISO code
 * and dial code as the activity result. Codes picked before are kept in private shared preferences
 * as a comma-separated list. They are moved to the top of the list under a header row, and the
 * stored list is rewritten on each pick. Typing in the search view swaps in a filtered list of
 * rows whose English names start with the query. A ProsceniumLayout above the list shows a
 * carousel of initials: list scrolling moves the carousel, carousel picks scroll the list, and
 * mIsScrollTriggeredByOuter stops each side from feeding back into the other, while opening or
 * closing the layout animates the list's top spacing.
 */
package com.melvitra.voip;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.JsonReader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.ThemeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the click listener for country rows, the listener for proscenium open and close events,
 * and the listener for carousel selections.
 */
public class SelectCountryActivity extends AppCompatActivity implements View.OnClickListener, ProsceniumLayout.onProsceniumLayoutChangedListener, KaruselRecyclerList.OnMiddleViewChangedListener
{
    private static final String TAG = "SelectCountryActivity";

    /**
     * views
     */
    private ProsceniumLayout mProsceniumLayout;
    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    private RecyclerViewAdapter mCountryListAdapter;
    /**
     * Built on first open or close of the proscenium; its start and end values are fixed at that
     * moment.
     */
    private ObjectAnimator mRecyclerViewAnimator;

    /**
     * data
     */
    private ArrayList<Country> mCountryData;
    /**
     * Null until the first non-empty query, then rebuilt from scratch on each one with a blank
     * header row at index 0.
     */
    private ArrayList<Country> mFilterDataList;

    /**
     * highlight text
     */
    private String mHighLightText;


    /**
     * layout manager and decorator
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Holds the current top offset of row 0; the animator rewrites it on every frame while the
     * proscenium opens or closes.
     */
    protected ItemSpacesDecoration mItemSpaceDecoration;
    /**
     * Base top padding in pixels, also subtracted from row positions when they are compared with
     * the proscenium height.
     */
    private int mTopSpace;

    /**
     * initials list and the initial of the first visible item
     */
    protected ArrayList<Character> mExistingInitials;
    /**
     * Initial last sent to the carousel, kept so updateProsceniumLayout only scrolls the carousel
     * when the initial changes.
     */
    private Character mCurrFirstVisibleInitial;

    /**
     * if the recyclerview is scrolled by middle view
     */
    protected boolean mIsScrollTriggeredByOuter;

    /**
     * if is in search mode
     */
    private boolean mIsInSearching;

    public static final String COUNTRY_CODE_FIELD = "COUNTRY_CODE_FIELD";
    /**
     * Saved ISO codes, newest first; stays null when nothing was saved, and its length is used
     * everywhere as the count of recent rows.
     */
    private String [] mRecentUsedCountries;
    /**
     * Cap on stored codes, counting the one just picked.
     */
    public static final int MOST_RECENTLY_USED_LIMITATION = 5;

    /**
     * Keys of the extras in the result intent built by onClick.
     */
    public static final String PARAMS_COUNTRY_ISO = "country_iso";
    public static final String PARAMS_COUNTRY_DIAL_CODE = "country_code";



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Layout order of mCountryData once loading finishes: index 0 is a blank header row, then
        // one row per recently used code, then the remaining countries. Without recent codes the
        // header row is followed by the whole country list.
        setContentView(R.layout.activity_select_country);

        mProsceniumLayout = (ProsceniumLayout) findViewById(R.id.proscenium_layout);
        mProsceniumLayout.setCurrentFragmentTitle(getResources().getString(R.string.select_country_tab_title_in_proscenium));
        mRecyclerView = (RecyclerView) findViewById(R.id.country_list);
        mCountryListAdapter = new RecyclerViewAdapter(this);
        mRecyclerView.setAdapter(mCountryListAdapter);
        mTopSpace = getResources().getDimensionPixelSize(R.dimen.select_country_recycler_view_padding_top);
        mItemSpaceDecoration = new ItemSpacesDecoration();
        mItemSpaceDecoration.setTopSpace(mTopSpace);
        mRecyclerView.addItemDecoration(mItemSpaceDecoration);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        setListenerForRecyclerView();

        // The JSON must be read before loadRecentlyUsedCountry, which rearranges mCountryData in
        // place; if reading fails, mCountryData stays null and the adapter shows nothing.
        startJsonReader();

        loadRecentlyUsedCountry();
        // The adapter keeps this same list object rather than a copy.
        mCountryListAdapter.setData(mCountryData, false);
        mSearchView = (SearchView) findViewById(R.id.search_contact);
        setupSearchView();
        mIsInSearching = false;

        mIsScrollTriggeredByOuter = false;

        if(Build.VERSION.SDK_INT < 21) {
            View tmp = findViewById(R.id.appbar_layout);
            if(tmp != null) {
                tmp.setPadding(0, 0, 0, 0);
                tmp.setBackgroundColor(ThemeUtils.getCurrentAppBarBackground(this));
                tmp.bringToFront();
            }
        }
    }

    private void setListenerForRecyclerView()
    {
        // Keeps the carousel in step with the list, but only for scrolls the user started; scrolls
        // started by the carousel or the proscenium animation set mIsScrollTriggeredByOuter, and
        // the idle state clears it.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mIsScrollTriggeredByOuter = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(!mIsScrollTriggeredByOuter)
                {
                    updateProsceniumLayout();

                    // Only a scroll still in progress (dragging or settling) closes an open
                    // proscenium, and not while the proscenium is itself scrolling.
                    if(recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
                    {
                        if (mProsceniumLayout.isLayoutOpen() && !mProsceniumLayout.isInScroll()) {
                            GLog.d(TAG, "close proscenium when we scroll the recycler view");
                            mProsceniumLayout.closeLayout();
                        }
                    }
                }
            }
        });

        // A finger drag during an outer scroll hands control back to the user, so further
        // scrolling updates the carousel again; returning false leaves the touch for the
        // RecyclerView to handle.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mIsScrollTriggeredByOuter && event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    mIsScrollTriggeredByOuter = false;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are added here and removed in onStop, so they stay attached while the activity
        // is paused but still visible.
        setListeners();
        // Recomputes the initials on every resume and pushes them, with the current position, to
        // the carousel.
        updateDataList();
    }

    @Override
    protected void onStop() {
        super.onStop();

        removeListeners();
    }

    /**
     * Reads the saved codes, splits them on commas and, when there are any, moves the matching
     * countries to the top. The header row is then added whenever the country data loaded, whether
     * or not codes were saved.
     */
    private void loadRecentlyUsedCountry()
    {
        SharedPreferences prefs = getSharedPreferences("USER_PREFERENCES",
                    MODE_PRIVATE);
        String tmp = prefs.getString(COUNTRY_CODE_FIELD, null);
        Log.d(TAG, "load most recently used country: " + tmp);
        if(!TextUtils.isEmpty(tmp))
        {
            mRecentUsedCountries = tmp.split(",");
            updateDataForRecentUsed();
        }
        addHeaders();
    }

    /**
     * Puts the picked code first, then the earlier codes minus the picked one, stopping at five in
     * all. Example: with DE,FR,IT,ES,PL saved, picking IT stores IT,DE,FR,ES,PL, while picking JP
     * stores JP,DE,FR,IT,ES and drops PL. An empty code writes nothing.
     */
    private void updateRecentlyUsedCountry(String selectedCountryISO)
    {
        if(!TextUtils.isEmpty(selectedCountryISO))
        {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(selectedCountryISO);

            if(mRecentUsedCountries != null)
            {
                // Counts the picked code that is already appended.
                int stringAmount = 1;
                for(int i = 0; i < mRecentUsedCountries.length; i++)
                {
                    if(!selectedCountryISO.equals(mRecentUsedCountries[i]))
                    {
                        stringBuilder.append(","+mRecentUsedCountries[i]);
                        stringAmount++;

                        if(stringAmount == MOST_RECENTLY_USED_LIMITATION)
                        {
                            break;
                        }
                    }
                }
            }

            Log.d(TAG, "most recently used country: " + stringBuilder.toString());

            SharedPreferences prefs = getSharedPreferences("USER_PREFERENCES",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(COUNTRY_CODE_FIELD, stringBuilder.toString());
            // commit writes synchronously, so the new order is stored before onClick calls finish.
            editor.commit();
        }
    }

    private void addHeaders()
    {
        // The blank row becomes index 0, the header, after any recent slots are already in place.
        if(mCountryData != null)
        {
            mCountryData.add(0, new Country("","","","",""));
        }
    }

    /**
     * Inserts one blank slot per saved code at the front, then fills slot j with the country whose
     * mCode equals saved code j and removes that country from its alphabetical place. Example:
     * FR,DE saved on a list of 200 gives slots 0 and 1; the scan copies DE into slot 1 and FR into
     * slot 0, and the list is back to 200 rows. A saved code with no match leaves its slot holding
     * empty strings.
     */
    private void updateDataForRecentUsed()
    {
        if(mCountryData != null && mCountryData.size() != 0 && mRecentUsedCountries != null && mRecentUsedCountries.length != 0)
        {
            // add placeholders for the recently used countries
            for(int i = 0; i < mRecentUsedCountries.length; i++)
            {
                mCountryData.add(i, new Country("","","","",""));
            }

            // copy recently used country iso to another array
            String [] copyArray = new String[mRecentUsedCountries.length];
            for(int i = 0; i < copyArray.length; i++)
            {
                copyArray[i] = mRecentUsedCountries[i];
            }

            // Scanning from the end down to the first index past the slots means remove(i) only
            // shifts rows that were already visited.
            for(int i = mCountryData.size() - 1; i >= copyArray.length; i--)
            {
                Country tmp = mCountryData.get(i);
                for(int j = 0; j < copyArray.length; j++)
                {
                    String tmpCode = copyArray[j];
                    if(tmpCode != null && tmp.mCode != null)
                    {
                        if(tmp.mCode.equals(tmpCode))
                        {
                            Country tmp2 = mCountryData.get(j);
                            tmp2.copyFrom(tmp);
                            mCountryData.remove(i);
                            copyArray[j] = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * set listeners in onResume
     */
    protected void setListeners()
    {
        GLog.d(TAG, "setListeners " + mProsceniumLayout + " " + this);
        if(mProsceniumLayout != null)
        {
            mProsceniumLayout.setLayoutChangeListener(this);
            mProsceniumLayout.setMiddleViewChangedListener(this);
        }
    }

    /**
     * remove listeners in onStop
     */
    protected void removeListeners()
    {
        if(mProsceniumLayout != null)
        {
            mProsceniumLayout.removeLayoutChangeListener(this);
            mProsceniumLayout.removeMiddleViewChangedListener(this);
        }
    }

    private void setupSearchView() {
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.d(TAG, "search view onQueryTextChange " + s);
                // Clearing the query restores the full list, with its header and recent rows, and
                // drops the highlight.
                if (TextUtils.isEmpty(s)) {
                    mHighLightText = null;
                    mCountryListAdapter.setData(mCountryData, false);
                    mIsInSearching = false;
                } else {

                    // Lower-casing matches the lower-cased names in getFilterDataList; the same
                    // text sets how many leading characters onBindViewHolder highlights.
                    s = s.toLowerCase();
                    mHighLightText = s;
                    getFilterDataList(mHighLightText);
                    mCountryListAdapter.setData(mFilterDataList, true);
                    mIsInSearching = true;
                }

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
        // Focusing the search box closes the proscenium and tells it a search is active; losing
        // focus clears that flag.
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mProsceniumLayout != null) {
                        mProsceniumLayout.closeLayout();
                        mProsceniumLayout.setIsFragmentInSearch(true);
                    }
                } else {
                    if (mProsceniumLayout != null) {
                        mProsceniumLayout.setIsFragmentInSearch(false);
                    }
                }
            }
        });
    }

    /**
     * refresh country data list together with
     * existing initials
     */
    protected void updateDataList()
    {
        /**
         * this will update the existing initials to middle view
         */
        getExistingInitials();

        /**
         * this will add updated data to middle view
         */
        updateDataListToKarusel();
    }

    /**
     * Builds a new list holding a blank header row, then each row of mCountryData whose
     * lower-cased English name starts with the query, in list order. Rows with an empty name, such
     * as the header and unfilled recent slots, are skipped. A recent country appears only once,
     * because it was moved out of its alphabetical place. Example: for Georgia, Germany and Ghana,
     * the query "ge" keeps the first two. If mCountryData is null, the previous filtered list is
     * left as it was.
     */
    private void getFilterDataList(String filterInitial)
    {
        if(mCountryData != null)
        {
            if(mFilterDataList != null)
            {
                mFilterDataList.clear();
                mFilterDataList = null;
            }

            mFilterDataList = new ArrayList<>();
            mFilterDataList.add(new Country("","", "", "", ""));
            for(int i = 0; i < mCountryData.size(); i++)
            {
                Country info = mCountryData.get(i);
                if (!TextUtils.isEmpty(info.mENCountryName)
                        && info.mENCountryName.toLowerCase().startsWith(filterInitial)) {
                    mFilterDataList.add(info);
                }
            }

            GLog.d(TAG, "getFilterDataList filter data " + mFilterDataList.size());
        }
    }

    /**
     * get existing initials only
     */
    protected void getExistingInitials()
    {
        // Walks the rows after the header and recents and adds each first letter that differs from
        // the previous row's, so a list sorted by English name yields each letter once, in order.
        // At the first row with an empty name or an initial outside A to Z it adds '#' and stops.
        // Example: Afghanistan, Albania, Belgium, Bolivia gives A, B. The capacity of 27 fits 26
        // letters plus '#'.
        if(mCountryData != null)
        {
            if(mExistingInitials == null) {
                mExistingInitials = new ArrayList<>(27);
            } else  {
                mExistingInitials.clear();
            }

            Character tmpInitial = null;
            int size = getStartPositionOfCountryList();
            for(int i = size; i < mCountryData.size(); i++)
            {
                Country info = mCountryData.get(i);
                if (TextUtils.isEmpty(info.mENCountryName))
                {
                    mExistingInitials.add('#');
                    break;
                } else {

                    Character currChar = info.mENCountryName.charAt(0);
                    if (!currChar.equals(tmpInitial)) {
                        tmpInitial = currChar;
                        if ((tmpInitial < 'A') || (tmpInitial > 'Z')) {
                            mExistingInitials.add('#');
                            break;
                        }
                        mExistingInitials.add(tmpInitial);
                    }
                }
            }
            GLog.d(TAG, "getExistingInitials" + mExistingInitials.toString());
        }
    }

    private void updateDataListToKarusel()
    {
        if(mProsceniumLayout != null)
        {
            // The carousel gets the initials and the index of the initial of the row now sitting
            // just below the proscenium.
            mProsceniumLayout.changeDataListForKaruselLayout(mExistingInitials, getIndexInInitialListForItem(getFirstItemInfoBelowProscenium()), false);
        }
    }

    /**
     * Index of the first alphabetical row: 1 while searching (after the search header), otherwise
     * 1 plus the number of recent rows. Example: three saved codes give 4.
     */
    private int getStartPositionOfCountryList()
    {
        int size = mIsInSearching? 1 : 1 + getMostUsedCountryCount();
        return size;
    }

    private int getIndexInInitialListForItem(Country info)
    {
        // Falls back to index 0 when the row, its name or its initial cannot be matched.
        if (info == null || mExistingInitials == null || mExistingInitials.size() == 0 ||
            TextUtils.isEmpty(info.mENCountryName) ||
                !mExistingInitials.contains(info.mENCountryName.charAt(0))) {
            return 0;
        }

        return mExistingInitials.indexOf(info.mENCountryName.charAt(0));
    }

    /**
     * update procenium layout, update initials and current middle view pos,
     * current scroll position
     */
    protected void updateProsceniumLayout() {
        // Nothing is sent to the carousel until the data and the initials both exist.
        if (mCountryData == null || mCountryData.size() == 0 || mExistingInitials == null || mExistingInitials.size() == 0 || mProsceniumLayout == null) {
            return;
        }

        /**
         * find the info of first item which is below proscenium bottom
         */
        Country firstVisibleItemInfo = getFirstItemInfoBelowProscenium();

        Character tmpInitial;
        // A row without a name, or with an initial that is not in the list, maps to '#'.
        if (!TextUtils.isEmpty(firstVisibleItemInfo.mENCountryName)) {
            tmpInitial = firstVisibleItemInfo.mENCountryName.charAt(0);
            if (!mExistingInitials.contains(tmpInitial)) {
                tmpInitial = '#';
            }
        } else {
            tmpInitial = '#';
        }

        // Only a change of initial scrolls the carousel, so scrolling within one letter's rows
        // sends nothing.
        if (!tmpInitial.equals(mCurrFirstVisibleInitial)) {
            mCurrFirstVisibleInitial = tmpInitial;

            /**
             * this will get the index of current item needed to update proscenium layout
             */
            int selectPos = mExistingInitials.indexOf(mCurrFirstVisibleInitial);
            /**
             * update proscenium layout
             */
            mProsceniumLayout.scrollKaruselLayout(selectPos);
        }

    }

    /**
     * find the first item which is below proscenium bottom
     * @return first item info which is below proscenium bottom
     */
    private Country getFirstItemInfoBelowProscenium()
    {
        // While searching, rows come from the filtered list, otherwise from the full one.
        ArrayList<Country> data = mIsInSearching && mFilterDataList != null ? mFilterDataList : mCountryData;
        if(data == null || data.size() == 0)
            return null;

        // Clamped to the last row when the list holds no row past its header.
        Country firstVisibleItemInfo = data.get(Math.min(getStartPositionOfCountryList(), data.size() - 1));

        // The header, the recent rows and any rows above the first visible one are never checked.
        int startPos = Math.max(getStartPositionOfCountryList(), mLinearLayoutManager.findFirstVisibleItemPosition());

        for (int i = startPos; i < data.size(); i++)
        {
            RecyclerViewAdapter.ViewHolder tmpHolder = (RecyclerViewAdapter.ViewHolder)mRecyclerView.findViewHolderForAdapterPosition(i);
            // A row that is not laid out yet ends the scan with the default row.
            if (tmpHolder == null) {
                return firstVisibleItemInfo;
            }
            // A row qualifies when its bottom, less mTopSpace, lies below the proscenium's real
            // height; the two clauses differ only in whether the top edge straddles that line or
            // is below it. Example: with height 200 and mTopSpace 16, a row with top 150 and
            // bottom 250 gives 134 and 234, so it is picked.
            if (((tmpHolder.mView.getTop() - mTopSpace) <= mProsceniumLayout.getRealHeight())
                    &&
                    ((tmpHolder.mView.getBottom() - mTopSpace) > mProsceniumLayout.getRealHeight())
                    ||
                    ((tmpHolder.mView.getTop() - mTopSpace) >= mProsceniumLayout.getRealHeight())
                            &&
                            ((tmpHolder.mView.getBottom() - mTopSpace) > mProsceniumLayout.getRealHeight())) {

                firstVisibleItemInfo = data.get(i);

                return firstVisibleItemInfo;
            }
        }

        return firstVisibleItemInfo;
    }

    private int findFirstItemPos() {
        // Integer.MAX_VALUE when there is no layout manager, which makes the divider check in
        // onDrawOver fail.
        return mLinearLayoutManager == null ? Integer.MAX_VALUE : mLinearLayoutManager.findFirstVisibleItemPosition();
    }

    /**
     * scroll to position in recycler view when a new item on middle view is clicked
     * @param item clicked item in middle view
     */
    @Override
    public void onMiddleViewChanged(Character item) {
        // Set first so the scroll this causes is not reported back to the carousel by onScrolled.
        mIsScrollTriggeredByOuter = true;

        if (mCountryData == null)
        {
            return;
        }

        // 'A' scrolls to the very top, which shows the header and any recent rows above the first
        // A country.
        if(item != 'A') {
            int startCount = getStartPositionOfCountryList();
            int tmpPos = 0;

            // Searches mCountryData from the first alphabetical row; when nothing matches, tmpPos
            // stays 0 and the list goes to the top.
            for (int i = startCount; i < mCountryData.size(); i++) {
                Country info = mCountryData.get(i);
                // '#' takes the first row with an empty name or an initial outside A to Z, the
                // same rule getExistingInitials uses to place '#'.
                if (item.equals('#')) {
                    if (TextUtils.isEmpty(info.mENCountryName) || info.mENCountryName.charAt(0) < 'A' || info.mENCountryName.charAt(0) > 'Z') {
                        tmpPos = i;
                        break;
                    }
                } else {
                    /**
                     * if this item's initial is selected, scroll recyclerview to it
                     */
                    if (!TextUtils.isEmpty(info.mENCountryName) && info.mENCountryName.startsWith(item.toString())) {
                        tmpPos = i;
                        break;
                    }
                }
            }

            GLog.d(TAG, "onMiddleViewChanged " + item + " " + tmpPos + " " + this);
            scrollToPosition(tmpPos);
        } else
        {
            scrollToPosition(0);
        }
    }

    protected void scrollToPosition(int position)
    {
        // With the proscenium open, the row is placed the decoration's current top space below the
        // list top; otherwise it is placed at the top.
        if(mProsceniumLayout.isLayoutOpen()) {
            mLinearLayoutManager.scrollToPositionWithOffset(position, mItemSpaceDecoration.getTopSpace());
        } else {
            mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }



    @Override
    public void onMiddleViewChanged(Calendar item)
    {
        // Only marks the next scroll as outer; the list is not moved.
        mIsScrollTriggeredByOuter = true;
    }


    @Override
    public void notifyProsceniumLayoutOpen() {
        Log.d(TAG, "notifyProsceniumLayoutOpen");
        // Opening pushes the rows down and closing pulls them back up, through the same animator
        // run in opposite directions.
        startMoveDownAnimator();
    }

    @Override
    public void notifyProsceniumLayoutClose() {
        Log.d(TAG, "notifyProsceniumLayoutClose");
        startMoveUpAnimator();
    }

    private void startMoveDownAnimator()
    {
        // The animator is built on first use and then reused for both directions.
        if(mRecyclerViewAnimator == null) {
            setupAnimatorForRecyclerView();
        }

        // Marks the animation's scroll as outer so it does not move the carousel.
        mIsScrollTriggeredByOuter = true;

        // A running animation is ended at its final value first, so start always runs from the
        // base top space.
        if(mRecyclerViewAnimator.isRunning()) {
            mRecyclerViewAnimator.end();
        }

        mRecyclerViewAnimator.start();


        /**
         * if first visible position is not 0, we should scroll down
         */
        if(mLinearLayoutManager.findFirstVisibleItemPosition() != 0) {
            // A negative dy scrolls the content toward its start by the proscenium's travel,
            // offsetting the growing top space; this is skipped when row 0 is already first, since
            // nothing lies above it.
            mRecyclerView.smoothScrollBy(0, -mProsceniumLayout.getMaxScrollDistance());
        }
    }

    private void startMoveUpAnimator()
    {
        if(mRecyclerViewAnimator == null) {
            setupAnimatorForRecyclerView();
        }

        mIsScrollTriggeredByOuter = true;

        if(mRecyclerViewAnimator.isRunning()) {
            mRecyclerViewAnimator.end();
        }

        // reverse runs from the end value back to the base top space.
        mRecyclerViewAnimator.reverse();

        /**
         * if first visible position is not 0, we should scroll up
         */
        if(mLinearLayoutManager.findFirstVisibleItemPosition() != 0) {
            mRecyclerView.smoothScrollBy(0, mProsceniumLayout.getMaxScrollDistance());
        }
    }


    /**
     * Animates the decoration's top space from its current value to that value plus the
     * proscenium's max scroll distance, over 300 ms. Example: a top space of 16 and a distance of
     * 200 animate between 16 and 216. Both values are read once, here.
     */
    private void setupAnimatorForRecyclerView()
    {
        int startValue = mItemSpaceDecoration.getTopSpace();
        int endValue = startValue + mProsceniumLayout.getMaxScrollDistance();

        mRecyclerViewAnimator = ObjectAnimator.ofInt(mRecyclerView, "marginTop", startValue, endValue);
        mRecyclerViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue("marginTop");
                mItemSpaceDecoration.setTopSpace(value);
                // Removing and re-adding the decoration makes the RecyclerView ask for item
                // offsets again and lay out, so row 0 moves on each frame.
                mRecyclerView.removeItemDecoration(mItemSpaceDecoration);
                mRecyclerView.addItemDecoration(mItemSpaceDecoration);
            }
        });
        mRecyclerViewAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If the list is still scrolling, the scroll listener clears the flag once it goes
                // idle instead.
                if(mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    mIsScrollTriggeredByOuter = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mRecyclerViewAnimator.setDuration(300);
    }


    /**
     * Plain holder for one JSON entry; instances with empty strings serve as the header row and as
     * recent-slot placeholders.
     */
    private class Country
    {
        public String mENCountryName;
        public String mRUCountryName;
        public String mDialCode;
        public String mCode;
        public String mDisplay;

        public Country(String en, String ru, String dialCode, String code, String display)
        {
            mENCountryName = en;
            mRUCountryName = ru;
            mDialCode = dialCode;
            mCode = code;
            mDisplay = display;
        }

        /**
         * Copies all five fields by reference; a null source leaves this row unchanged.
         */
        public void copyFrom(Country source)
        {
            if(source != null)
            {
                mENCountryName = source.mENCountryName;
                mRUCountryName = source.mRUCountryName;
                mDialCode = source.mDialCode;
                mCode = source.mCode;
                mDisplay = source.mDisplay;
            }
        }
    }

    private void startJsonReader()
    {
        Log.d(TAG, "startJsonReader ");
        // On IOException mCountryData stays null, and the methods above that read it check for
        // null first.
        try {
            InputStream in = getResources().openRawResource(R.raw.country_list);
            if (in != null) {
                mCountryData = readJsonStream(in);
                Log.d(TAG, "startJsonReader " + mCountryData.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Country> readJsonStream(InputStream in) throws IOException {
        // Reads the stream as UTF-8, and closes the reader, and with it the stream, whether or not
        // parsing succeeds.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readCountryArray(reader);
        } finally {
            reader.close();
        }
    }

    public ArrayList<Country> readCountryArray(JsonReader reader) throws IOException {
        ArrayList<Country> messages = new ArrayList<Country>();

        // Expects a top-level JSON array of objects; entries that readCountry returns as null are
        // dropped.
        reader.beginArray();
        while (reader.hasNext()) {
            Country addCountry = readCountry(reader);
            if (addCountry != null) {
                messages.add(addCountry);
            }

        }
        reader.endArray();
        return messages;
    }

    public Country readCountry(JsonReader reader) throws IOException {
        String en = null;
        String ru = null;
        String dialCode = null;
        String code = null;
        String display = null;

        // Takes the keys en, ru, dial_code, code and display in any order and skips any others; a
        // missing key leaves its field null. An entry whose display is "no" returns null and is
        // left out of the list.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("en")) {
                en = reader.nextString();
            } else if (name.equals("ru")) {
                ru = reader.nextString();
            } else if (name.equals("dial_code")) {
                dialCode = reader.nextString();
            } else if (name.equals("code")) {
                code = reader.nextString();
            } else if (name.equals("display")) {
                display = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return display != null && display.equals("no") ? null : new Country(en, ru, dialCode, code, display);
    }

    @Override
    public void onClick(View v) {
        // Acts only on views tagged with a Country, which onBindViewHolder sets on the rows it
        // fills in.
        if(v.getTag() != null && v.getTag() instanceof Country) {
            Country tmp = (Country) v.getTag();
            Intent intent = new Intent();
            intent.putExtra(PARAMS_COUNTRY_ISO, tmp.mCode);
            intent.putExtra(PARAMS_COUNTRY_DIAL_CODE, tmp.mDialCode);

            // Saved before finishing, so this pick is first in the recent rows next time.
            updateRecentlyUsedCountry(tmp.mCode);

            setResult(RESULT_OK, intent);

            if(!mSearchView.isIconified()) {
                // The query listener is detached before collapsing, so a query change during the
                // collapse does not rebuild the list while the activity closes.
                mSearchView.setOnQueryTextListener(null);
                mSearchView.onActionViewCollapsed();
            }
            finish();
        }
    }

    public int getMostUsedCountryCount()
    {
        // The adapter, the decoration and the position helpers all use this as the count of recent
        // rows after the header.
        return mRecentUsedCountries == null ? 0 : mRecentUsedCountries.length;
    }

    protected class ItemSpacesDecoration extends RecyclerView.ItemDecoration {
        protected int firstLineTopSpace;

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            int mostUsedCount = getMostUsedCountryCount();
            // The divider goes under row mostUsedCount, which is the last recent row because the
            // header is row 0. It is drawn only outside search, and only while the first visible
            // position is at or before that row. Example: two recents put it under row 2.
            if(!mIsInSearching && mostUsedCount != 0 && findFirstItemPos() <= mostUsedCount) {
                /**
                 * draw line after the most recently used item
                 */
                /**
                 * paint for drawing divider line
                 */
                int stokeWidth = getResources().getDimensionPixelSize(R.dimen.or_divider_height);

                int padding = getResources().getDimensionPixelSize(R.dimen.exx_standard_margin_s);
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.black_color_20p));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stokeWidth);

                // A row scrolled out of view has no holder, so nothing is drawn.
                RecyclerViewAdapter.ViewHolder tmpViewHolder = (RecyclerViewAdapter.ViewHolder) parent.findViewHolderForAdapterPosition(mostUsedCount);
                if (tmpViewHolder != null) {
                    View tmpItemView = tmpViewHolder.mView;
                    // A stroked band from just left of the edge to the row's right edge, spanning
                    // padding plus stroke below the row, drawn in the gap that getItemOffsets
                    // leaves above the next row.
                    c.drawRect(-stokeWidth, tmpItemView.getBottom(), tmpItemView.getRight(), tmpItemView.getBottom() + padding + stokeWidth, paint);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);

            if (position == 0) {
                // Row 0 takes the animated top space, which is how the proscenium animation moves
                // the whole list.
                outRect.top = firstLineTopSpace;
            }

            // The first alphabetical row gets a margin to make room for the divider when recents
            // are shown. Example: two recents give position 3.
            if(!mIsInSearching && position == getMostUsedCountryCount() + 1) {
                outRect.top = getResources().getDimensionPixelSize(R.dimen.exx_standard_margin_s);
            }
        }

        public int getTopSpace() {
            return firstLineTopSpace;
        }

        public void setTopSpace(int space) {
            firstLineTopSpace = space;
        }
    }

    /**
     * Shows a header at position 0 and country rows after it; the kind of header depends on search
     * mode and on whether any recents exist.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>
    {
        private static final int VIEW_TYPE_MOST_RECENTLY_HEADER = 0;
        private static final int VIEW_TYPE_ALL_COUNTRY_HEADER = 1;
        private static final int VIEW_TYPE_SEARCH_HEADER = 2;
        private static final int VIEW_TYPE_COUNTRY = 3;

        private ArrayList<Country> mData;
        private View.OnClickListener mListener;
        private boolean mIsForSearch;

        public RecyclerViewAdapter(View.OnClickListener listener)
        {
            mListener = listener;
        }

        public void setData(ArrayList<Country> data, boolean isForSearch)
        {
            mData = data;
            mIsForSearch = isForSearch;

            // Everything is redrawn; isForSearch picks the search header for position 0.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // The three header types share one layout and differ only in the title that ViewHolder
            // sets; only country rows get the click listener.
            switch(viewType) {
                case VIEW_TYPE_ALL_COUNTRY_HEADER:
                case VIEW_TYPE_MOST_RECENTLY_HEADER:
                case VIEW_TYPE_SEARCH_HEADER:
                {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_select_country, parent, false);
                    break;
                }

                case VIEW_TYPE_COUNTRY: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_item_layout, parent, false);
                    view.setOnClickListener(mListener);
                    break;
                }

                default:
                    view = new TextView(parent.getContext());
                    break;
            }
            ViewHolder vh = new ViewHolder(view, viewType);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header text is set once in ViewHolder, so headers need no binding.
            if(holder.mViewType != VIEW_TYPE_COUNTRY)
            {
                return;
            }

            if(position < 0 || position >= getItemCount())
            {
                return;
            }

            holder.mCountry = mData.get(position);
            // Rows whose mDisplay is non-null, which includes the blank header and placeholder
            // rows, are not filled in.
            if(holder.mCountry != null && holder.mCountry.mDisplay == null) {
                holder.mView.setTag(holder.mCountry);
                // The name comes from the ISO code in the device locale's language, falling back
                // to the English name when Locale returns an empty string.
                Locale loc = new Locale("", holder.mCountry.mCode);
                String tmpName = loc.getDisplayCountry();
                if(!tmpName.equals("")) {
                    holder.mCountryNameView.setText(tmpName);
                } else {
                    holder.mCountryNameView.setText(holder.mCountry.mENCountryName);
                }

                // The flag is found by name, as flag_ plus the lower-cased code under raw;
                // getIdentifier gives 0 when no such resource exists.
                holder.mFlagView.setImageResource(getResources().getIdentifier("raw/flag_" + holder.mCountry.mCode.toLowerCase(), null, getPackageName()));

                String tmp = holder.mCountry.mDialCode;
                holder.mCodeView.setText(tmp);

                // During search the English name is shown instead, with as many leading characters
                // coloured and bold as the query has.
                if(!TextUtils.isEmpty(mHighLightText)) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(holder.mCountry.mENCountryName);
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_theme_white_fragment_color_accent)), 0, mHighLightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new StyleSpan(Typeface.BOLD), 0, mHighLightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.mCountryNameView.setText(builder);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Outside search, both branches put a header at position 0 and differ only in its
            // type, and so in its title.
            if(!mIsForSearch)
            {
                if(getMostUsedCountryCount() == 0)
                {
                    if(position == 0)
                        return VIEW_TYPE_ALL_COUNTRY_HEADER;
                    else
                        return VIEW_TYPE_COUNTRY;
                }
                else
                {
                    if(position == 0)
                        return VIEW_TYPE_MOST_RECENTLY_HEADER;

                    else
                        return VIEW_TYPE_COUNTRY;
                }
            }
            else
            {
                if(position == 0)
                    return VIEW_TYPE_SEARCH_HEADER;
                else
                    return VIEW_TYPE_COUNTRY;
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView mFlagView;
            public TextView mCountryNameView;
            public TextView mCodeView;
            public Country mCountry;
            public View mView;
            public int mViewType;

            /**
             * Looks up the flag, name and code views, any of which is null where the inflated
             * layout lacks it, and sets the header title once.
             */
            public ViewHolder(View view, int type) {
                super(view);
                mView = view;
                mViewType = type;
                mFlagView = (ImageView)view.findViewById(R.id.country_flag);
                mCountryNameView = (TextView)view.findViewById(R.id.country_name);
                mCodeView = (TextView)view.findViewById(R.id.country_code);

                // Any type not matched below keeps the all-countries title.
                int textId = R.string.all_countries;
                if(mViewType == VIEW_TYPE_MOST_RECENTLY_HEADER) {
                    textId = R.string.most_recently_used;
                } else if(mViewType == VIEW_TYPE_ALL_COUNTRY_HEADER) {
                    textId = R.string.all_countries;
                } else if(mViewType == VIEW_TYPE_SEARCH_HEADER) {
                    textId = R.string.search;
                }

                if(mCountryNameView != null) {
                    mCountryNameView.setText(textId);
                }
            }
        }
    }
}
