/*
 * Base for fragments that show contact-style rows in a RecyclerView and tie them to the host
 * MainActivity's tab bar, floating button layout, menu and proscenium layout. Rows come either
 * from a local database query or from a LoaderManager cursor, and the cursor path ends in the
 * subclass's swapDataCursor. A FAB click toggles an edit mode in which checked row ids are kept in
 * a set and every attached card is switched into edit state. Deletions are queued in a locked id
 * map and flushed to Realm on a background thread after a 500 ms handler delay. Opening or closing
 * the proscenium animates the list's top spacing, and a shared flag keeps that animator-driven
 * scroll from feeding back into the scroll handling.
 */
package com.melvitra.voip.contact;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.melvitra.voip.KaruselRecyclerList;
import com.melvitra.voip.MainActivity;
import com.melvitra.voip.ProsceniumLayout;
import com.melvitra.voip.R;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PermissionManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public abstract class BaseFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, ProsceniumLayout.onProsceniumLayoutChangedListener,
        KaruselRecyclerList.OnMiddleViewChangedListener, MainActivity.MenuItemListener,
        MainActivity.FABClickHandler, MainActivity.OnFragmentSwapListener, GlobalContactManager.ContactDataChangeListener,
        SelectionPopupWindow.OnSelectionChangedListener{
    /**
     * Key under which initFilterDataLoader puts the search query into the loader's argument
     * Bundle.
     */
    protected static final String BUNDLE_QUERY_KEY = "query_key";
    protected static final int RECYCLER_VIEW_DATA_ROW_LOADER = 1;
    /**
     * Derived from the data loader id, so the filter loader is 2 and the two loaders never share
     * an id inside the same LoaderManager.
     */
    protected static final int RECYCLER_VIEW_FILTER_LOADER = RECYCLER_VIEW_DATA_ROW_LOADER + 1;
    /**
     * Message codes handled by mHandler's callback; both are only ever posted with a 500 ms delay.
     */
    protected static final int APPLY_DELETE_IN_DATABASE = 1;
    protected static final int NOTIFY_UI_UPDATE = 0;
    /**
     * Values of mActionMode: 0 for normal browsing and 1 for edit mode, where rows can be checked.
     */
    protected static final int NO_ACTION_MODE = 0;
    protected static final int EDIT_ACTION_MODE = NO_ACTION_MODE + 1;
    /**
     * Four action button slots in the floating button layout. showFloatingButtonLayout reads only
     * the first getActionButtonSize() of them, so that size must not exceed 4.
     */
    protected static final int[] ACTION_BUTTONS_ID = {
            R.id.action_button_0,
            R.id.action_button_1,
            R.id.action_button_2,
            R.id.action_button_3};
    private static final String TAG = "BaseFragment";
    /**
     * Duration in milliseconds of the top-space animator built in setupAnimatorForRecyclerView.
     */
    private static final int ANIMATION_DURATION = 250;
    /**
     * Values of mScrollDirection. That field starts at -1, meaning no direction has been seen yet.
     */
    private static final int SCROLL_DOWN = 0;
    private static final int SCROLL_UP = 1;
    protected RecyclerView mRecyclerView;
    protected RecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * True while the list is being moved by something other than the user's finger, such as the
     * proscenium's middle view or the margin animator. While it is set, onScrolled skips the
     * proscenium and tab-bar logic. It is cleared when scrolling goes idle, when the user drags,
     * or when the animator ends with the list idle.
     */
    protected boolean mIsScrollTriggeredByOuter;
    protected ViewGroup mTutorialLayout;
    protected int mActionMode = NO_ACTION_MODE;
    /**
     * Ids of checked rows. The set exists only between enterEditMode and exitEditMode and is null
     * otherwise, which is why every reader checks it for null first.
     */
    protected HashSet<String> mCheckedSet;
    protected ProsceniumLayout mProsceniumLayout;
    /**
     * A non-empty value means a search is active. onFragmentHiding resets it by passing null to
     * onSearchViewQueryTextChange.
     */
    public String mQueryText;
    /**
     * Realm instance for the UI thread, opened in onCreateView and closed in onDestroyView. The
     * delete flush opens its own instance on its worker thread instead.
     */
    protected Realm mRealm;
    protected Cursor mCurrCursor;
    /**
     * Pending deletions, mapping row id to the deleteFrom value given to cacheDeletedItemId. It is
     * created lazily, written under mDeleteCacheLock, and set back to null when a flush takes its
     * snapshot.
     */
    protected HashMap<String, Integer> mDeleteItemIdsCache;
    protected ItemSpacesDecoration mItemSpaceDecoration;
    /**
     * Last scroll direction that changed the tab bar, or -1 after onFragmentShowing so the next
     * clear scroll always animates.
     */
    private int mScrollDirection = -1;
    private LinearLayoutManager mLinearLayoutManager;
    private ObjectAnimator mRecyclerViewAnimator;
    private int mFirstVisiblePosition = 0;
    private final Object mDeleteCacheLock = new Object();
    /**
     * Handler(Callback) binds to the looper of the thread that builds the fragment, so both
     * message kinds run there. Only the database writes of a delete flush leave that thread.
     */
    protected Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_UI_UPDATE:
                    // Runs before the adapter refresh, so it happens on every delayed UI update.
                    ListCardView.startHidingAnimatorForCurr(true);
                    if (mRecyclerViewAdapter != null) {
                        mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    // The empty-state tutorial is refreshed only when read-contacts permission is
                    // granted.
                    if (PermissionManager.checkReadContactPermission()) {
                        updateNoDataTutorial();
                    }
                    break;
                case APPLY_DELETE_IN_DATABASE:
                    applyDeleteItemToDatabase();
                    break;
                default:
                    break;
            }
            // Returning true marks each message as handled, including unknown codes.
            return true;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.d(TAG, "onCreate " + this);
        // Registration lasts for the fragment's whole life, not just its view, and is undone only
        // in onDestroy.
        GlobalContactManager.getInstance().addDataChangeListener(this);
        mIsScrollTriggeredByOuter = false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GLog.d(TAG, "onActivityCreated " + this);
        // Outside MainActivity, mProsceniumLayout stays null, and setListeners and removeListeners
        // then do nothing.
        if (getActivity() instanceof MainActivity) {
            mProsceniumLayout = ((MainActivity) getActivity()).getProsceniumLayout();
            // Only the page the user can see hooks the proscenium and rebuilds the menu. A hidden
            // page does this later in onFragmentShowing.
            if (getUserVisibleHint()) {
                setListeners();
                updateMenuItems();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView " + this);
        mRealm = Realm.getDefaultInstance();
        View view = inflater.inflate(R.layout.fragment_contact_favorite_recent_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.contact_list);
        // The order matters: the decoration must exist before updateTopSpaceForDecoration sets its
        // top space. initAdapter must assign mRecyclerViewAdapter before setAdapter reads it, and
        // setupListLayoutMode attaches the layout manager.
        setupItemSpaceDecoration();
        updateTopSpaceForDecoration();
        initAdapter();
        setupListLayoutMode();
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        setListenerForRecyclerView();
        // On releases before Lollipop the list is drawn into a hardware layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mRecyclerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        return view;
    }

    private void setListenerForRecyclerView() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When any scroll settles, outer control ends and the tab bar is shown again with
                // animation.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mIsScrollTriggeredByOuter = false;
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).animateShowTab(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only scrolls the user drives update the proscenium, close it, or move the tab
                // bar.
                if (!mIsScrollTriggeredByOuter) {
                    updateProsceniumLayout();
                    // onScrolled also fires for layout-driven offset changes while the state is
                    // idle. Those changes neither close the proscenium nor toggle the tab bar.
                    if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                        // An open proscenium is closed by a user scroll, but not while the
                        // proscenium is scrolling itself.
                        if (mProsceniumLayout.isLayoutOpen() && !mProsceniumLayout.isInScroll()) {
                            GLog.d(TAG, "close proscenium when we scroll the recycler view");
                            mProsceniumLayout.closeLayout();
                        }
                        // In edit mode the tab bar stays hidden as enterEditMode left it, whatever
                        // the scroll direction.
                        if (mActionMode != EDIT_ACTION_MODE) {
                            updateTabBarWhenScroll(dy);
                        }
                    }
                }
            }
        });
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger drag during an outer-driven scroll hands control back to the user, so
                // later onScrolled calls are processed again. Returning false lets the
                // RecyclerView still handle the touch.
                if (mIsScrollTriggeredByOuter && event.getAction() == MotionEvent.ACTION_MOVE) {
                    mIsScrollTriggeredByOuter = false;
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        GLog.d(TAG, "lifecycle onStart " + this);
        // Runs on every start. initLoader reuses an existing loader with the same id rather than
        // creating a new one.
        initDataLoader();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        GLog.d(TAG, "lifecycle setUserVisibleHint " + isVisibleToUser + " " + this);
    }

    @Override
    public void onResume() {
        super.onResume();
        GLog.d(TAG, "lifecycle onResume " + this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        GLog.d(TAG, "lifecycle onAttach " + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        GLog.d(TAG, "lifecycle onPause " + this);
    }

    @Override
    public void onStop() {
        GLog.d(TAG, "lifecycle onStop " + this);
        super.onStop();
        // Schedules a flush of queued deletes. A visible fragment left in edit mode is also taken
        // out of it, and the menu is rebuilt to match.
        applyChangesToDatabase();
        if (getUserVisibleHint() && mActionMode == EDIT_ACTION_MODE) {
            exitEditMode();
            updateMenuItems();
        }
    }

    @Override
    public void onMenuItemSetup(Menu menu) {
        Log.d(TAG, "onMenuItemSetup " + menu);
        updateMenuItems();
    }

    @Override
    public void onMenuItemClicked(MenuItem item) {
        Log.d(TAG, "onMenuItemClicked " + item);
        switch (item.getItemId()) {
            case R.id.action_add:
                optionItemAddClicked();
                break;
            case R.id.action_sort:
                showSelectionDialog();
                break;
            // Cancel leaves edit mode and rebuilds the menu so the edit-mode bit is cleared.
            case R.id.action_cancel:
                exitEditMode();
                updateMenuItems();
                break;
            default:
                break;
        }
    }

    /**
     * Extra menu bits a subclass ORs into the mode passed to MainActivity.updateMenuItems. The
     * base adds none.
     */
    protected int getDataOrPermissionMode() {
        return 0;
    }

    protected void updateMenuItems() {
        // Bit 1 means edit mode. For example, a ContactFragment in edit mode with no extra bits
        // gives 1 | 2 = 3, and a RecentFragment out of edit mode gives 4.
        int mode = 0;
        if (mActionMode == EDIT_ACTION_MODE) {
            mode |= 1;
        }
        mode |= getDataOrPermissionMode();
        // bit flags: 4 recent, 2 contact, 0x80 any other fragment
        if (this instanceof RecentFragment) {
            mode |= 4;
        } else if (this instanceof ContactFragment) {
            mode |= 2;
        } else {
            mode |= 0x80;
        }
        Log.d(TAG, "updateMenuItems " + mode + " " + this);
        ((MainActivity) getActivity()).updateMenuItems(mode);
    }

    protected void setupItemSpaceDecoration() {
        mItemSpaceDecoration = new ItemSpacesDecoration();
        mRecyclerView.addItemDecoration(mItemSpaceDecoration);
    }

    /**
     * Either fills the list from the local database, or starts the row loader and drops any filter
     * loader, so only the full-data loader stays registered.
     */
    protected void initDataLoader() {
        if (shouldGetDataFromLocal()) {
            retrieveDataFromLocalDataBase();
        } else {
            getLoaderManager().initLoader(RECYCLER_VIEW_DATA_ROW_LOADER, null, this);
            getLoaderManager().destroyLoader(RECYCLER_VIEW_FILTER_LOADER);
        }
    }

    /**
     * restartLoader throws away the previous filter loader, so each new query is loaded fresh. The
     * query reaches onCreateLoader through the Bundle.
     */
    protected void initFilterDataLoader(String query) {
        if (shouldGetFilterDataFromLocal()) {
            retrieveDataFromLocalDataBase(query);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_QUERY_KEY, query);
            getLoaderManager().restartLoader(RECYCLER_VIEW_FILTER_LOADER, bundle, this);
        }
    }

    /**
     * Builds no loader here. A subclass that uses the loader path supplies one.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, "onLoadFinished " + this + " " + loader.getId() + " " + data + " " + (data == null ? "null" : String.valueOf(data.getCount())));
        // Only the row loader's cursor is forwarded, with list set to false. Any other id,
        // including the filter loader, is ignored here.
        switch (loader.getId()) {
            case RECYCLER_VIEW_DATA_ROW_LOADER:
                swapDataCursor(data, false);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        GLog.d(TAG, "onLoaderReset " + loader.getId());
        // Empties the adapter's list when the row loader resets.
        if (loader.getId() == RECYCLER_VIEW_DATA_ROW_LOADER && mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.swapDataList(null);
        }
    }

    public void resetDataSource() {
        initDataLoader();
    }

    /**
     * With the default false, both initDataLoader and initFilterDataLoader take the LoaderManager
     * path.
     */
    protected boolean shouldGetDataFromLocal() {
        return false;
    }

    /**
     * Follows shouldGetDataFromLocal unless a subclass overrides it on its own.
     */
    protected boolean shouldGetFilterDataFromLocal() {
        return shouldGetDataFromLocal();
    }

    protected void retrieveDataFromLocalDataBase() {
    }

    protected void retrieveDataFromLocalDataBase(String query) {
    }

    /**
     * Must assign mRecyclerViewAdapter. It is called from onCreateView just before the adapter is
     * attached.
     */
    protected abstract void initAdapter();

    protected void updateNoDataTutorial() {}

    @Override
    public void notifyProsceniumLayoutOpen() {
        Log.d(TAG, "notifyProsceniumLayoutOpen");
        // Opening the proscenium plays the top-space animator forward and closing plays it in
        // reverse.
        startMoveDownAnimator();
    }

    @Override
    public void notifyProsceniumLayoutClose() {
        Log.d(TAG, "notifyProsceniumLayoutClose");
        startMoveUpAnimator();
    }

    @Override
    public void onFragmentShowing() {
        Log.d(TAG, "onFragmentShowing " + this);
        setListeners();
        // Because the direction is -1, the first scroll past 16 px in either direction changes it
        // and animates the tab bar.
        mScrollDirection = -1; // reset this scroll direction
    }

    @Override
    public void onFragmentHiding() {
        Log.d(TAG, "onFragmentHiding " + this);
        removeListeners();
        // Before the page hides: edit mode is left, an active search is cleared, and queued
        // deletes are scheduled.
        if (mActionMode == EDIT_ACTION_MODE) {
            exitEditMode();
        }
        if (!TextUtils.isEmpty(mQueryText)) {
            onSearchViewQueryTextChange(null);
        }
        applyChangesToDatabase();
    }

    private void updateTabBarWhenScroll(int dy) {
        if (getActivity() instanceof MainActivity) {
            final int lastDirection = mScrollDirection;
            // The threshold is 16 px per callback, and smaller moves keep the last direction. For
            // example, from -1, a dy of 20 sets SCROLL_DOWN and hides the tab; another dy of 5
            // changes nothing; a dy of -30 sets SCROLL_UP and shows it.
            if (dy > 16) {
                mScrollDirection = SCROLL_DOWN;
            } else if (dy < -16) {
                mScrollDirection = SCROLL_UP;
            }
            if (lastDirection != mScrollDirection) {
                if (mScrollDirection == SCROLL_DOWN) {
                    ((MainActivity) getActivity()).animateHideTab(false);
                } else {
                    ((MainActivity) getActivity()).animateShowTab(false);
                }
            }
        }
    }

    /**
     * Each call posts its own message, with no de-duplication. A flush that finds an empty or null
     * cache does nothing.
     */
    protected void applyChangesToDatabase() {
        mHandler.sendEmptyMessageDelayed(APPLY_DELETE_IN_DATABASE, 500);
    }

    protected void setListeners() {
        GLog.d(TAG, "setListeners " + mProsceniumLayout + " " + this);
        if (mProsceniumLayout != null) {
            mProsceniumLayout.setLayoutChangeListener(this);
            mProsceniumLayout.setMiddleViewChangedListener(this);
            // Also asks the shared proscenium to show its contact content whenever this fragment
            // takes it over.
            mProsceniumLayout.showContentForContact();
        }
    }

    protected void removeListeners() {
        if (mProsceniumLayout != null) {
            mProsceniumLayout.removeLayoutChangeListener(this);
            mProsceniumLayout.removeMiddleViewChangedListener(this);
        }
    }

    /**
     * With the proscenium open, the target row is offset by the proscenium's height so it lands
     * below that layout instead of under it.
     */
    protected void scrollToPosition(int targetPos) {
        if (mProsceniumLayout.isLayoutOpen()) {
            mLinearLayoutManager.scrollToPositionWithOffset(
                    targetPos, getResources().getDimensionPixelSize(R.dimen.proscenium_layout_height));
        } else {
            mLinearLayoutManager.scrollToPositionWithOffset(targetPos, 0);
        }
    }

    private void setupListLayoutMode() {
        // The layout manager is reused while the view lives. onDestroyView nulls it, so a new view
        // gets a new manager.
        if (mLinearLayoutManager == null) {
            mLinearLayoutManager = new LinearLayoutManager(getContext());
        }
        // Any running margin animation is forced to its end before the layout manager is set.
        stopAnimatorForRecyclerView();
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    private void updateTopSpaceForDecoration() {
        mItemSpaceDecoration
                .setTopSpace(getResources().getDimensionPixelSize(R.dimen.contact_recycler_view_margin_top));
    }

    @Override
    public void onSelectionChanged(int selection) {

    }

    void optionItemAddClicked() {
    }

    /**
     * Both overloads flag the next scrolls as proscenium-driven, so onScrolled does not react to
     * its own effect.
     */
    @Override
    public void onMiddleViewChanged(Character letter) {
        mIsScrollTriggeredByOuter = true;
    }

    @Override
    public void onMiddleViewChanged(Calendar calendar) {
        mIsScrollTriggeredByOuter = true;
    }

    @Override
    public void onClick(View view) {
        GLog.d(TAG, "onClick " + view);
        switch (view.getId()) {
            case R.id.check_all:
                // Only the check-all box is handled here. Its state after the click is passed to
                // the subclass.
                AppCompatCheckBox checkBox = (AppCompatCheckBox) view;
                if (checkBox != null) {
                    clickOnCheckAllBox(checkBox.isChecked());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the map on first use. Queuing the same id again overwrites its deleteFrom, so the
     * last value wins.
     */
    protected void cacheDeletedItemId(String id, int deleteFrom) {
        synchronized (mDeleteCacheLock) {
            if (mDeleteItemIdsCache == null) {
                mDeleteItemIdsCache = new HashMap<>();
            }
            mDeleteItemIdsCache.put(id, deleteFrom);
        }
    }

    protected void applyDeleteItemToDatabase() {
        // Skips work when nothing is queued. Otherwise the writes run on a new background-priority
        // thread, so the UI thread never waits for Realm.
        if (mDeleteItemIdsCache != null && mDeleteItemIdsCache.size() != 0 && mHandler != null) {
            Log.d(TAG, "applyDeleteItemToDatabase " + mDeleteItemIdsCache.size());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // Data-change notifications are switched off for the whole batch and back on
                    // after the loop. Listeners therefore see no per-row callbacks during the
                    // batch.
                    GlobalContactManager.getInstance().setDataChangeNotifyAbility(false);
                    HashMap<String, Integer> temp;
                    synchronized (mDeleteCacheLock) {
                        // The cache is snapshotted and dropped under a lock, so deletes
                        // queued while this thread writes go into a new map and are applied by the
                        // next flush. The old map is dropped, not emptied, so a UI-thread reader
                        // still holding it is not changed under it.
                        temp = mDeleteItemIdsCache != null
                                ? (HashMap<String, Integer>) mDeleteItemIdsCache.clone()
                                : new HashMap<String, Integer>();
                        mDeleteItemIdsCache = null;
                    }
                    // A Realm instance cannot cross threads, so the worker opens its own instead
                    // of using mRealm. One instance serves every entry and is closed after the
                    // loop.
                    Realm realm = Realm.getDefaultInstance();
                    Iterator<String> iterator = temp.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        applyDeleteItemToDatabase(realm, key, temp.get(key));
                    }
                    realm.close();
                    temp.clear();
                    GlobalContactManager.getInstance().setDataChangeNotifyAbility(true);
                }
            }).start();
        }
    }

    /**
     * Per-row delete hook that runs on the flush thread with that thread's Realm. The base does
     * nothing.
     */
    protected void applyDeleteItemToDatabase(Realm realm, String id, int deleteFrom) {
    }

    /**
     * Drops queued deletes so a later flush has nothing to apply.
     */
    protected void clearDeleteCache() {
        if (mDeleteItemIdsCache != null) {
            mDeleteItemIdsCache.clear();
            mDeleteItemIdsCache = null;
        }
    }

    @Override
    public void onFABClicked() {
        // The FAB toggles between the two modes, and the menu is rebuilt either way.
        if (mActionMode == NO_ACTION_MODE) {
            enterEditMode();
        } else {
            exitEditMode();
        }
        updateMenuItems();
    }

    protected void enterEditMode() {
        Log.d(TAG, "enterEditMode");
        // The mode is set first so updateMenuItems sees the edit bit and onViewAttachedToWindow
        // puts later rows into edit state. A checked set left from before is reused.
        mActionMode = EDIT_ACTION_MODE;
        updateMenuItems();
        if (mCheckedSet == null) {
            mCheckedSet = new HashSet<>();
        }
        AppCompatCheckBox checkAllBox = (AppCompatCheckBox) getActivity().findViewById(R.id.check_all);
        if (checkAllBox != null) {
            checkAllBox.setVisibility(View.VISIBLE);
            checkAllBox.setOnClickListener(this);
        }
        // Only children attached now are switched here. Rows that attach later are switched in
        // onViewAttachedToWindow. Every child is cast to BaseCardView.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            BaseCardView child = ((BaseCardView) mRecyclerView.getChildAt(i));
            if (child != null) {
                child.enterEditMode();
            }
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateFABIcon(true);
            showFloatingButtonLayout();
            ((MainActivity) getActivity()).animateHideTab(false);
        }
    }

    /**
     * Number of floating action buttons to show. showFloatingButtonLayout reads the image and text
     * arrays below at indexes 0 up to this size minus one.
     */
    protected int getActionButtonSize() {
        return 0;
    }

    protected int[] getActionButtonImages() {
        return null;
    }

    protected int[] getActionButtonColorIds() {
        return null;
    }

    protected int[] getActionButtonText() {
        return null;
    }

    protected abstract void clickOnCheckAllBox(boolean checked);

    protected void showSelectionDialog() {
    }

    /**
     * Setting the checked set to null makes isInEditNModeWithCheckedItem false and makes
     * updateCheckedStatusInSet ignore later calls.
     */
    public void exitEditMode() {
        Log.d(TAG, "exitEditMode");
        mActionMode = NO_ACTION_MODE;
        AppCompatCheckBox checkAllBox = (AppCompatCheckBox) getActivity().findViewById(R.id.check_all);
        if (checkAllBox != null) {
            checkAllBox.setVisibility(View.GONE);
            checkAllBox.setChecked(false);
            checkAllBox.setOnClickListener(null);
        }
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            BaseCardView child = ((BaseCardView) mRecyclerView.getChildAt(i));
            if (child != null) {
                child.exitEditMode();
            }
        }
        if (mCheckedSet != null) {
            mCheckedSet.clear();
            mCheckedSet = null;
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateFABIcon(false);
            hideFloatingButtonLayout();
        }
    }

    private void showFloatingButtonLayout() {
        if (getActivity() instanceof MainActivity) {
            ViewGroup fabLayout = ((MainActivity) getActivity()).getFloatingButtonLayout();
            if (fabLayout != null) {
                fabLayout.setVisibility(View.VISIBLE);
                TextView actionButton;
                // With the default size of 0 the loop does not run, so the null array defaults are
                // never read. Each shown button routes its clicks to onClick.
                for (int i = 0; i < getActionButtonSize(); i++) {
                    actionButton = ((TextView) fabLayout.findViewById(ACTION_BUTTONS_ID[i]));
                    actionButton.setOnClickListener(this);
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(
                            0, getActionButtonImages()[i], 0, 0);
                    actionButton.setText(getActionButtonText()[i]);
                    actionButton.setVisibility(View.VISIBLE);
                }
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_animation_in);
                fabLayout.startAnimation(animation);
            }
        }
    }

    private void hideFloatingButtonLayout() {
        if (getActivity() instanceof MainActivity) {
            final ViewGroup fabLayout = ((MainActivity) getActivity()).getFloatingButtonLayout();
            if (fabLayout != null) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_animation_out);
                fabLayout.startAnimation(animation);
                // Buttons and the layout are hidden only when the scale-out animation ends. All
                // four slots are reset, whatever getActionButtonSize returned.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        for (int i = 0; i < ACTION_BUTTONS_ID.length; i++) {
                            TextView actionButton = ((TextView) fabLayout.findViewById(ACTION_BUTTONS_ID[i]));
                            actionButton.setOnClickListener(null);
                            actionButton.setVisibility(View.GONE);
                        }
                        fabLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The tab bar is shown at once, without waiting for the animation to end.
                MainActivity.instance.animateShowTab(true);
            }
        }
    }

    /**
     * True only in edit mode with at least one checked id.
     */
    public boolean isInEditNModeWithCheckedItem() {
        return mActionMode == EDIT_ACTION_MODE && mCheckedSet != null && mCheckedSet.size() > 0;
    }

    /**
     * Scrolls the list by a raw vertical pixel amount, which triggers the normal onScrolled
     * handling.
     */
    public void scroll(int diff) {
        mRecyclerView.scrollBy(0, diff);
    }

    private void startMoveDownAnimator() {
        if (mRecyclerViewAnimator == null) {
            setupAnimatorForRecyclerView();
        }
        if (mRecyclerViewAnimator != null) {
            // The flag is set before the animator and the smooth scroll start, so neither is taken
            // as a user scroll.
            mIsScrollTriggeredByOuter = true;
            // A running animation is forced to its end value before restarting, so the new run
            // always starts from the animator's start value.
            if (mRecyclerViewAnimator.isRunning()) {
                mRecyclerViewAnimator.end();
            }
            mRecyclerViewAnimator.start();
            // If the list is not at the top, it also scrolls back by the proscenium's maximum
            // scroll distance.
            if (getFirstVisiblePosition() != 0) {
                mRecyclerView.smoothScrollBy(0, -mProsceniumLayout.getMaxScrollDistance());
            }
        }
    }

    private void startMoveUpAnimator() {
        if (mRecyclerViewAnimator == null) {
            setupAnimatorForRecyclerView();
        }
        if (mRecyclerViewAnimator != null) {
            mIsScrollTriggeredByOuter = true;
            if (mRecyclerViewAnimator.isRunning()) {
                mRecyclerViewAnimator.end();
            }
            // reverse plays from the end value back to the start value. The list is scrolled
            // forward by the same distance the open path scrolled back.
            mRecyclerViewAnimator.reverse();
            if (getFirstVisiblePosition() != 0) {
                mRecyclerView.smoothScrollBy(0, mProsceniumLayout.getMaxScrollDistance());
            }
        }
    }

    /**
     * The range is fixed when the animator is built, from the decoration's current top space to
     * the proscenium height. For example, 24 px to 200 px over 250 ms forward, and 200 px back to
     * 24 px in reverse.
     */
    private void setupAnimatorForRecyclerView() {
        if (mItemSpaceDecoration != null) {
            int startValue = mItemSpaceDecoration.getTopSpace();
            int endValue = getResources().getDimensionPixelSize(R.dimen.proscenium_layout_height);
            mRecyclerViewAnimator = ObjectAnimator.ofInt(mRecyclerView, "marginTop", startValue, endValue);
            mRecyclerViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int marginTop = (Integer) valueAnimator.getAnimatedValue("marginTop");
                    mItemSpaceDecoration.setTopSpace(marginTop);
                    // re-add the decoration so the RecyclerView recomputes the item offsets
                    mRecyclerView.removeItemDecoration(mItemSpaceDecoration);
                    mRecyclerView.addItemDecoration(mItemSpaceDecoration);
                }
            });
            mRecyclerViewAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // If a smooth scroll is still running, the flag stays set and the idle
                    // callback clears it later.
                    if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        mIsScrollTriggeredByOuter = false;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            mRecyclerViewAnimator.setDuration(ANIMATION_DURATION);
        }
    }

    /**
     * LinearLayoutManager reports -1 for an empty list, which is not 0, so the move animators
     * still smooth-scroll.
     */
    protected int getFirstVisiblePosition() {
        return mLinearLayoutManager.findFirstVisibleItemPosition();
    }

    private void stopAnimatorForRecyclerView() {
        if (mRecyclerViewAnimator != null && mRecyclerViewAnimator.isRunning()) {
            mRecyclerViewAnimator.end();
        }
    }

    /**
     * Ignored outside edit mode. The check-all box is ticked when the checked count reaches
     * getCheckableItemCount, and any uncheck clears it. For example, with 3 checkable rows,
     * checking the third ticks the box; checking an id already in the set leaves the size
     * unchanged.
     */
    protected void updateCheckedStatusInSet(String id, boolean checked)  {
        if (mCheckedSet != null) {
            if (checked) {
                mCheckedSet.add(id);
                if (mRecyclerViewAdapter != null
                        && mCheckedSet.size() == mRecyclerViewAdapter.getCheckableItemCount()) {
                    AppCompatCheckBox checkAllBox =
                            (AppCompatCheckBox) getActivity().findViewById(R.id.check_all);
                    if (checkAllBox != null && !checkAllBox.isChecked()) {
                        checkAllBox.setChecked(true);
                    }
                }
            } else {
                mCheckedSet.remove(id);
                AppCompatCheckBox checkAllBox = (AppCompatCheckBox) getActivity().findViewById(R.id.check_all);
                if (checkAllBox != null && checkAllBox.isChecked()) {
                    checkAllBox.setChecked(false);
                }
            }
            updateSelectCountInProsceniumLayout();
        }
    }

    /**
     * Returns at once without a checked set or a proscenium. The base shows no count.
     */
    protected void updateSelectCountInProsceniumLayout() {
        if (mCheckedSet == null || mProsceniumLayout == null) {
            return;
        }
    }

    protected void updateProsceniumLayout() {
    }

    /**
     * Removing pending messages first debounces the refresh. A burst of calls runs one update 500
     * ms after the last call.
     */
    protected void updateUIWithDelay() {
        mHandler.removeMessages(NOTIFY_UI_UPDATE);
        mHandler.sendEmptyMessageDelayed(NOTIFY_UI_UPDATE, 500);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView " + this);
        removeListeners();
        mCurrCursor = null;
        mFirstVisiblePosition = 0;
        // The animator is stopped before it is dropped. The RecyclerView is then stripped of its
        // layout manager, decoration, listeners and adapter, and every view reference is nulled,
        // so onCreateView can rebuild the view from scratch.
        stopAnimatorForRecyclerView();
        mRecyclerViewAnimator = null;
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(null);
            mRecyclerView.removeItemDecoration(mItemSpaceDecoration);
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.setOnTouchListener(null);
            mRecyclerView.setAdapter(null);
        }
        mRecyclerView = null;
        mItemSpaceDecoration = null;
        mRecyclerViewAdapter = null;
        mLinearLayoutManager = null;
        // Closes the UI-thread Realm opened in onCreateView.
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalContactManager.getInstance().removeDataChangeListener(this);
    }

    /**
     * Turns a loaded cursor into adapter data. The loader path always passes false for list.
     */
    public abstract void swapDataCursor(Cursor cursor, boolean list);

    /**
     * Gives every row zero offsets. It only stores the top-space value that the animator updates
     * and that the subclass applies.
     */
    protected class ItemSpacesDecoration extends RecyclerView.ItemDecoration {

        protected int firstLineTopSpace;

        public ItemSpacesDecoration(){
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }

        public int getTopSpace() {
            return firstLineTopSpace;
        }

        public void setTopSpace(int topSpace) {
            firstLineTopSpace = topSpace;
        }
    }

    protected class CustomItemSpacesDecoration extends ItemSpacesDecoration {

        public CustomItemSpacesDecoration(){
            super();
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
        }

        /**
         * The first row gets the top space and the last row gets an extra bottom margin. For
         * example, with 10 rows, position 0 gets top = firstLineTopSpace and position 9 gets the
         * bottom margin. A single row gets both.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Top space only for the first item
            int position = parent.getChildLayoutPosition(view);
            if (position == 0) {
                outRect.top = firstLineTopSpace;
            }

            // Extra bottom margin only for the last item
            if (position == state.getItemCount() - 1) {
                outRect.bottom += getResources().getDimensionPixelSize(R.dimen.contact_list_recycler_view_margin_bottom);
            }
        }
    }

    /**
     * The card view type is fixed by the owning fragment's class at construction. Items themselves
     * are bound by subclasses.
     */
    protected class RecyclerViewAdapter<E> extends RecyclerView.Adapter<RecyclerViewAdapter<E>.ViewHolder> {
        protected ArrayList<E> mDatas;
        protected static final int FOR_FAVORITE_FRAGMENT = 0;
        protected static final int FOR_CONTACT_FRAGMENT = FOR_FAVORITE_FRAGMENT + 1;
        protected static final int FOR_SELECT_CONTACT_FRAGMENT = FOR_CONTACT_FRAGMENT + 1;
        protected static final int FOR_RECENT_FRAGMENT = FOR_SELECT_CONTACT_FRAGMENT + 1;
        private View.OnClickListener mClickListener;
        private int mFromWhichFragment;

        public RecyclerViewAdapter(Fragment fragment, View.OnClickListener listener, ArrayList<E> dataList) {
            mDatas = dataList;
            mClickListener = listener;
            // The instanceof checks run in order. Any fragment that is not Favorite, Contact or
            // SelectContact gets the recent card view.
            if (fragment instanceof FavoriteFragment) {
                mFromWhichFragment = FOR_FAVORITE_FRAGMENT; // 0
            } else if (fragment instanceof ContactFragment) {
                mFromWhichFragment = FOR_CONTACT_FRAGMENT; // 1
            } else if (fragment instanceof SelectContactFragment) {
                mFromWhichFragment = FOR_SELECT_CONTACT_FRAGMENT; // 2
            } else {
                mFromWhichFragment = FOR_RECENT_FRAGMENT; // 3
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getViewByFragment(parent, viewType);
            RecyclerViewAdapter<E>.ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Fails fast when there is no list or the position lies outside it. Subclass binding
            // comes after this check.
            if (mDatas == null) {
                throw new IllegalStateException("this should only be called when the data is valid");
            } else if (position < 0 || position >= mDatas.size()) {
                throw new IllegalStateException("couldn't get data for position " + position);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            // A card is synced with the fragment's current mode each time it attaches, so a
            // recycled card never shows the wrong mode.
            if (mActionMode == EDIT_ACTION_MODE) {
                holder.cardView.enterEditMode(true);
            } else {
                holder.cardView.exitEditMode(true);
            }
        }

        @Override
        public int getItemCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        /**
         * By default every row counts toward the check-all threshold in updateCheckedStatusInSet.
         * Subclasses may override this to leave rows out.
         */
        public int getCheckableItemCount() {return getItemCount();}

        protected View getViewByFragment(ViewGroup parent, int viewType) {
            ListCardView view;
            switch (mFromWhichFragment) {
                case FOR_FAVORITE_FRAGMENT:
                    view = new ListCardViewInFavorite(parent.getContext(), mClickListener);
                    break;
                case FOR_CONTACT_FRAGMENT:
                    view = new ListCardViewInContact(parent.getContext(), mClickListener);
                    break;
                case FOR_SELECT_CONTACT_FRAGMENT:
                    view = new ListCardViewInSelectContact(parent.getContext(), mClickListener);
                    break;
                case FOR_RECENT_FRAGMENT:
                    view = new ListCardViewInRecent(parent.getContext(), mClickListener);
                    break;
                default:
                    view = null;
                    break;
            }
            return view;
        }

        protected void swapDataList(ArrayList<E> newData) {
            GLog.d(TAG, "swapDataList " + BaseFragment.this);
            // The comparison is by reference. Passing back the same list after changing it in
            // place does not call notifyDataSetChanged.
            if (newData != mDatas) {
                mDatas = newData;
                notifyDataSetChanged();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * The row view cast to BaseCardView, which onViewAttachedToWindow and the edit-mode
             * loops rely on.
             */
            public final BaseCardView cardView;
            public String id;
            public AppCompatCheckBox checkBox;

            public ViewHolder(View view) {
                super(view);
                cardView = (BaseCardView) view;
            }

            @Override
            public String toString() {
                return super.toString() + " '" + id + "'";
            }
        }
    }
}
