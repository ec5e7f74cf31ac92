/*
 * Shows a pull-to-refresh, swipe-menu list of mail messages or threads for one or more accounts,
 * driven by a LocalSearch. setSearch resolves the accounts and folder and starts one CursorLoader
 * per account, with each loader id used as an index into accountUuids and cursors; onLoadFinished
 * merges the per-account cursors when there are several and hands the result to the adapter.
 * Selection is kept as a set of unique row ids plus a message count that expands threads, and it
 * drives the ActionMode whose flag, move and delete actions go through MessagingController.
 * Refresh and load-more sync through the controller with messagingListener, which resumeFragment
 * registers and onPause removes, and onRefreshComplete ends the refresh and shows a short status
 * banner. setSearch must run before any loader starts or restarts, and onCreateView must have
 * bound the views before search mode or refresh UI is touched.
 */
package net.renrira.secmail.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.FolderInfo;
import net.renrira.secmail.MessageReference;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.ConversationListActivity;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.helper.ContactsHelper;
import net.renrira.secmail.helper.InputMethodUtil;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.helper.MergeCursorWithUniqueId;
import net.renrira.secmail.helper.NetworkHelper;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.Folder;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.settings.check.LocalFolder;
import net.renrira.secmail.provider.EmailProvider;
import net.renrira.secmail.search.LocalSearch;
import net.renrira.secmail.search.SearchField;
import net.renrira.secmail.search.SearchOperator;
import net.renrira.secmail.search.SearchSpecification;
import net.renrira.secmail.search.SqlQueryBuilder;
import net.renrira.secmail.swipemenulistview.SwipeMenuListView;
import net.renrira.secmail.view.ToastHelper;
import net.renrira.secmail.view.pulltorefresh.Mode;
import net.renrira.secmail.view.pulltorefresh.PullToRefreshListView;

/**
 * ConversationList Fragment.
 */
public class ConversationListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Static, so it is shared by every instance and newInstance overwrites it for all of them;
     * onResume reads it only before setSearch has run.
     */
    private static boolean autoRefresh;

    /**
     * Indexes into the loader projections; 0 to 17 are the same in both, while COLUMN_THREAD_COUNT
     * exists only in PROJECTION_THREADED, so it is read only when threaded is true.
     */
    static final int COLUMN_ID = 0;
    private static final int COLUMN_UID = 1;
    private static final int COLUMN_INTERNAL_DATE = 2;
    static final int COLUMN_SUBJECT = 3;
    static final int COLUMN_DATE = 4;
    static final int COLUMN_SENDER_LIST = 5;
    static final int COLUMN_TO_LIST = 6;
    static final int COLUMN_READ = 8;
    static final int COLUMN_FLAGGED = 9;
    static final int COLUMN_ATTACHMENT_COUNT = 12;
    private static final int COLUMN_FOLDER_ID = 13;
    static final int COLUMN_PREVIEW = 14;
    static final int COLUMN_FLAGS = 15;
    static final int COLUMN_ACCOUNT_UUID = 16;
    private static final int COLUMN_NAME = 17;
    static final int COLUMN_THREAD_COUNT = 18;

    /**
     * Argument keys written by newInstance; only ARG_FOLDER_MOVE is read back, in decodeArguments.
     */
    private static final String ARG_FOLDER_MOVE = "foldermove";
    private static final String ARG_SEARCH_FRAGMENT = "searchFragment";
    /**
     * Keys shared by saveSelection and restoreSelection; the two must agree, or a restored
     * fragment loses its selection and search mode.
     */
    private static final String STATE_SELECTED_MESSAGES = "selectedMessages";
    private static final String STATE_SEARCH_MODE = "search_mode";

    /**
     * Column order must match the COLUMN_* indexes above: cc_list (7), answered (10) and forwarded
     * (11) are fetched but not read by index here. The last, "_id", is the row id the adapter needs.
     */
    private static final String[] PROJECTION_THREADED = {"id", "uid", "internal_date",
            "subject", "date", "sender_list", "to_list", "cc_list", "read", "flagged", "answered", "forwarded",
            "attachment_count", "folder_id", "preview", "flags", "account_uuid", "name", "thread_count", "_id"};

    // Same columns without thread_count
    private static final String[] PROJECTION = InputMethodUtil.withoutColumn(PROJECTION_THREADED, 18);

    /**
     * Application context taken in onAttach; onCreate and onCreateLoader need it, so both run only
     * after attachment.
     */
    Context context;
    AccountManager preferences;
    /**
     * The host activity, cast in onAttach; it receives search-mode, data-load and
     * open-conversation callbacks.
     */
    NewuiConversationListFragmentListener listener;
    LayoutInflater inflater;
    ContactsHelper contactHelper;
    MessagingController controller;
    /**
     * Used to post the delayed end of a pull refresh from onRefreshComplete.
     */
    ConversationListFragment$ConversationListHandler handler;
    EditText search_edit;
    private ProgressBar footerProgress;
    private TextView footerHint;
    PullToRefreshListView pullToRefreshList;
    private View footerView;
    private View headerView;
    /**
     * Set when a load-more or a refresh is started; onRefreshComplete reads and clears them to
     * pick which status banner to show.
     */
    boolean loadMoreRequested;
    boolean refreshRequested;
    /**
     * localSearch is the query the loaders run, and baseSearch is the one passed to setSearch,
     * which an empty search text restores.
     */
    LocalSearch localSearch;
    private LocalSearch baseSearch;
    /**
     * singleAccount and folderSearch are settled in setSearch; with one account the fragment also
     * sets account and currentFolder.
     */
    boolean singleAccount;
    private boolean folderSearch;
    /**
     * One entry per loader; the index of an account uuid is both its loader id and its slot in
     * cursors and cursorLoaded.
     */
    String[] accountUuids;
    Account account;
    boolean threaded;
    FolderInfo currentFolder;
    String folderName;
    public ConversationListFragment$QihooMessageListAdapter adapter;
    /**
     * initialized is set once setSearch has run, and started once resumeFragment has run at least
     * once; together they keep setSearch and onResume from resuming twice.
     */
    boolean initialized;
    private boolean started;
    Toast toast;
    LinearLayout checkMailToast;
    private TextView checkMailToastText;
    /**
     * Number of selected messages, counting a selected thread as all of its messages; it can
     * exceed selectedIds.size() when threaded.
     */
    int selectedCount;
    ActionMode actionMode;
    /**
     * Latest cursor from each per-account loader, in loader-id order; onLoadFinished merges them
     * when there is more than one.
     */
    private Cursor[] cursors;
    private boolean[] cursorLoaded;
    /**
     * Column holding each row's unique id: 0 for a single raw cursor, the last column of a merged
     * cursor; selectedIds stores values from this column.
     */
    int idColumn;
    MessageReference messageReference;
    private MessageReference pendingMessageReference;
    private int cursorCount;
    /**
     * Read from the arguments in decodeArguments.
     */
    boolean folderMoveMode;
    /**
     * Ensures the automatic pull-to-refresh is triggered at most once, whether it comes from
     * onResume or resumeFragment.
     */
    private boolean refreshStarted;
    private LinearLayout searchContainer;
    private Button cancelSearchButton;
    ImageButton search_delete;
    private Button maskButton;
    private ProgressBar searchProgress;
    private TextView encryptionText;
    private ImageButton encryptionCloseButton;
    /**
     * Set by onActivityCreated so the first resumeFragment skips restartLoaders, since setSearch
     * has just initialised the loaders.
     */
    private boolean activityCreated;
    public LinearLayout encryptionBanner;
    public SwipeMenuListView listView;
    private final String logTag = "K9.newui";
    ConversationListFragment$ConversationListListener messagingListener =
            new ConversationListFragment$ConversationListListener(this);
    /**
     * Time of the last refresh start; onRefreshComplete keeps the refresh indicator up until 2000
     * ms after it.
     */
    long lastRefreshTime = 0L;
    /**
     * Unique ids (from idColumn) of selected rows; any non-empty selection turns item clicks into
     * select toggles.
     */
    Set<Long> selectedIds = new HashSet<Long>();
    private ActionMode.Callback actionModeCallback = new ConversationListFragment$ActionModeCallback(this);
    private final TextPaint textPaint = new TextPaint();
    private final Paint grayPaint = new Paint();
    boolean paused = false;
    /**
     * Allows the automatic inbox sync in resumeFragment only on the first resume that qualifies.
     */
    private boolean firstSync = true;
    /**
     * Selects which fields buildSearch matches the search text against; ALL matches sender,
     * subject and message contents.
     */
    ConversationListFragment$Search_Condition searchCondition = ConversationListFragment$Search_Condition.ALL;
    boolean searchMode = false;
    private ConversationListFragment$SearchConditionButtonListener searchConditionListener =
            new ConversationListFragment$SearchConditionButtonListener(this);

    /**
     * Builds the sync-period phrase used in the "no new/more mail" banners from
     * account.getProtocolType(): null gives an empty string, and "1" to "6" map to one day, three
     * days, one week, two weeks, one month and three months wrapped in 最近…内, so "3" gives 最近一周内.
     * Any other non-null value gives just 最近内.
     */
    private static String getTimeRangeLabel(Account account) {
        String timeRangeLabel = "";
        if (account.getProtocolType() != null) {
            timeRangeLabel = "最近";
            String timeRangeValue = account.getProtocolType();

            if (timeRangeValue.equals("1")) {
                timeRangeLabel += "一天";
            } else if (timeRangeValue.equals("2")) {
                timeRangeLabel += "三天";
            } else if (timeRangeValue.equals("3")) {
                timeRangeLabel += "一周";
            } else if (timeRangeValue.equals("4")) {
                timeRangeLabel += "两周";
            } else if (timeRangeValue.equals("5")) {
                timeRangeLabel += "一个月";
            } else if (timeRangeValue.equals("6")) {
                timeRangeLabel += "三个月";
            }
            timeRangeLabel += "内";
        }
        return timeRangeLabel;
    }

    /**
     * Resolves the row's account through its account_uuid column, which works for a merged
     * multi-account cursor as well as a single one.
     */
    private Account getAccountFromCursor(Cursor cursor) {
        String accountUuid = cursor.getString(COLUMN_ACCOUNT_UUID);
        return preferences.getAccount(accountUuid);
    }

    /**
     * Stores autoRefresh in the static field before the fragment exists, so the last call decides
     * the value for every instance.
     */
    public static ConversationListFragment newInstance(boolean folderMove, boolean autoRefresh) {
        ConversationListFragment.autoRefresh = autoRefresh;
        ConversationListFragment fragment = new ConversationListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FOLDER_MOVE, folderMove);
        args.putBoolean(ARG_SEARCH_FRAGMENT, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 根据文件夹ID获取文件夹对象
     *
     * @param account  文件夹所属邮箱对象
     * @param folderId 文件夹ID
     * @return 返回文件夹对象
     */
    private static Folder getFolderById(Account account, long folderId) {
        // Opens the folder in a fixed mode of 1; any exception is logged and turned into a null
        // return, which callers must check.
        LocalFolder folder;
        try {
            folder = account.getLocalStore().getFolder(folderId);
            folder.open(1);
        } catch (Exception e) {
            Logger.e("K9.newui", "getFolderById() failed.", e);
            folder = null;
        }
        return folder;
    }

    /**
     * The FolderInfo is built while the folder is open, and the finally block closes the folder on
     * both the success and the failure path; a failure returns null.
     */
    private FolderInfo getFolderInfo(String name, Account account) {
        LocalFolder folder = null;
        try {
            folder = account.getLocalStore().getFolder(name);
            FolderInfo holder = new FolderInfo(context, folder, account);
            return holder;
        } catch (Exception e) {
            Logger.e(logTag, "getFolder(" + name + ") goes boom: ", e);
            return null;
        } finally {
            if (folder != null) {
                folder.close();
            }
        }
    }

    /**
     * A position of -1 is a no-op. A row that stands for a thread of more than one message is
     * flagged as a whole thread through setFlagForThreads; otherwise only that row's message id is
     * flagged.
     */
    private void applyFlagAt(int position, Flag flag, boolean newState) {
        if (position == -1) {
            return;
        }

        Cursor cursor = (Cursor) adapter.getItem(position);
        Account account = preferences.getAccount(cursor.getString(COLUMN_ACCOUNT_UUID));
        if (threaded && cursor.getInt(COLUMN_THREAD_COUNT) > 1) {
            long cursorId = cursor.getLong(COLUMN_ID);
            controller.setFlagForThreads(account, Collections.singletonList(cursorId), flag, newState);
        } else {
            long cursorId = cursor.getLong(COLUMN_ID);
            controller.setFlag(account, Collections.singletonList(cursorId), flag, newState);
        }
        // Refreshes the action mode's read/flag buttons, since the flag change alters what the
        // selection can still do.
        updateActionModeButtons();
    }

    /**
     * Restores the selection from a {@link android.os.Bundle} if there is one.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreSelection(savedInstanceState);
        }
    }

    /**
     * Ends a refresh or load-more started through the pull list or the footer.
     * currentFolder.loading is updated only when the finished folder is the one on screen, and
     * nothing else happens while loading is still true.
     */
    final void onRefreshComplete(String folderName, boolean loading) {
        int newMessageCount = 0;
        if (currentFolder != null && currentFolder.name.equals(folderName)) {
            currentFolder.loading = loading;
        }

        if (!loading) {
            pullToRefreshList.setMode(Mode.PULL_FROM_START);
            long currentTime = System.currentTimeMillis();
            // Keeps the refresh indicator visible for at least 2 s after lastRefreshTime: with
            // lastRefreshTime 10000 and now 10500, completion is posted 1500 ms later; at 12000 or
            // later it completes at once.
            if (currentTime - lastRefreshTime < 2000L) {
                Logger.d(logTag, "set refresh false delay: " + (lastRefreshTime + 2000L - currentTime));
                long refreshTime = lastRefreshTime;
                handler.postDelayed(new RefreshCompleteRunnable(this, refreshTime),
                        lastRefreshTime + 2000L - currentTime);
            } else {
                pullToRefreshList.onRefreshComplete();
            }

            // Refresh takes priority over load-more; each flag is cleared as it is handled, so a
            // banner is shown once per request.
            if (refreshRequested) {
                refreshRequested = false;
                // With one account its own newMessageCount is reported; otherwise the counts of
                // all accounts are summed (2 and 3 give "有5封新未读邮件"). Each count is reset to 0 so
                // it is not reported again, and when the total is 0 the "no new mail" banner
                // appears only if the network is up.
                if (singleAccount) {
                    if (account.newMessageCount > 0) {
                        showCheckMailToast("有" + account.newMessageCount + "封新未读邮件");
                    } else if (NetworkHelper.isNetworkAvailable(Secmail.appContext)) {
                        showCheckMailToast(getTimeRangeLabel(account) + "没有新邮件");
                    }
                    account.newMessageCount = 0;
                } else {
                    Account[] accounts = preferences.getAccounts();
                    if (accounts != null && accounts.length > 0) {
                        newMessageCount = 0;
                        for (int j = 0; j < accounts.length; j++) {
                            newMessageCount += accounts[j].newMessageCount;
                            accounts[j].newMessageCount = 0;
                        }
                    }
                    if (newMessageCount > 0) {
                        showCheckMailToast("有" + newMessageCount + "封新未读邮件");
                    } else if (NetworkHelper.isNetworkAvailable(Secmail.appContext)) {
                        showCheckMailToast("没有新邮件");
                    }
                }
            } else if (loadMoreRequested) {
                // Hides the footer spinner before the banner; load-more reports moreMessageCount
                // the same way as refresh, but shows "no more mail" even when offline.
                loadMoreRequested = false;
                showFooterLoading(loadMoreRequested);
                if (singleAccount) {
                    if (account.moreMessageCount > 0) {
                        showCheckMailToast("加载出" + account.moreMessageCount + "封更多邮件");
                    } else {
                        showCheckMailToast(getTimeRangeLabel(account) + "没有更多邮件");
                    }
                    account.moreMessageCount = 0;
                } else {
                    Account[] accounts = preferences.getAccounts();
                    if (accounts != null && accounts.length > 0) {
                        newMessageCount = 0;
                        for (int j = 0; j < accounts.length; j++) {
                            newMessageCount += accounts[j].moreMessageCount;
                            accounts[j].moreMessageCount = 0;
                        }
                    }
                    if (newMessageCount > 0) {
                        showCheckMailToast("加载出" + newMessageCount + "封更多邮件");
                    } else {
                        showCheckMailToast("没有更多邮件");
                    }
                }
            }
        }
    }

    /**
     * Threaded lists delete whole threads through a separate controller call.
     */
    private void deleteMessages(List<MailMessage> messages) {
        if (threaded) {
            controller.deleteThreadedMessages(messages);
        } else {
            controller.deleteMessages(messages);
        }
    }

    /**
     * Move the messages to the destination folder.
     *
     * @param destName The name of the target folder.
     */
    private void moveMessages(List<MailMessage> messages, String destName) {
        // Maps a source folder (by name) to its messages
        Map<String, List<MailMessage>> folderMap = new HashMap<String, List<MailMessage>>();
        // Messages are only grouped inside this loop and moved after it, so one message that is
        // not move-capable cancels the whole batch with a toast, and nothing is moved.
        for (MailMessage message : messages) {
            // Ignore messages not synchronized to the server
            if (!MessagingController.isMoveCapable(message)) {
                ToastHelper.getInstance(getActivity()).showLongResource(R.string.move_copy_cannot_copy_unsynced_message);
                return; // Abort
            }

            String messageFolder = message.getFolder().getName();
            // ignore messages in the destination folder and don't add them to any list
            if (messageFolder.equals(destName)) {
                continue;
            }

            // Groups by source folder name so that each folder gets one controller call; messages
            // already in destName were skipped above.
            List<MailMessage> messagesInFolder = folderMap.get(messageFolder);
            if (messagesInFolder == null) {
                messagesInFolder = new ArrayList<MailMessage>();
                folderMap.put(messageFolder, messagesInFolder);
            }
            messagesInFolder.add(message);
        }

        for (String messageFolder : folderMap.keySet()) {
            List<MailMessage> messagesInFolder = folderMap.get(messageFolder);
            // The account comes from the first message of each group; a group is created only when
            // a message is added to it, so get(0) always exists.
            Account account = messagesInFolder.get(0).getFolder().getAccount();

            // The threaded and non-threaded paths use different controller overloads; the
            // non-threaded one gets an extra null argument.
            if (threaded) {
                controller.moveMessages(account, messageFolder, messagesInFolder, destName);
            } else {
                controller.moveMessages(account, messageFolder, messagesInFolder, destName, null);
            }
        }
    }

    /**
     * Restarts the loaders only while the fragment is attached, since getLoaderManager is not
     * usable otherwise.
     */
    private void setMessageReference(MessageReference messageReference) {
        this.messageReference = messageReference;
        if (isAdded()) {
            restartLoaders();
        }
    }

    /**
     * Walks every adapter row, keeps the selected ones, and sorts their message ids into
     * per-account lists, with thread rows of more than one message in a separate list. For
     * example, one plain message and one 4-message thread in account A lead to setFlag(A, [m]) and
     * setFlagForThreads(A, [t]). An empty selection returns before any work.
     */
    final void applyFlagToSelection(final Flag flag, final boolean newState) {
        if (selectedIds.size() == 0) {
            return;
        }

        Map<Account, List<Long>> accountMap = new HashMap<Account, List<Long>>();
        Map<Account, List<Long>> threadedAccountMap = new HashMap<Account, List<Long>>();
        Set<Account> accountsToEvict = new HashSet<Account>();
        int viewCount = adapter.getCount();
        for (int position = 0; position < viewCount; position++) {
            Cursor cursor = (Cursor) adapter.getItem(position);
            long id = cursor.getLong(idColumn);
            if (!selectedIds.contains(id)) {
                continue;
            }

            String accountUuid = cursor.getString(COLUMN_ACCOUNT_UUID);
            Account account = preferences.getAccount(accountUuid);
            accountsToEvict.add(account);

            if (threaded && cursor.getInt(COLUMN_THREAD_COUNT) > 1) {
                List<Long> selectedList = threadedAccountMap.get(account);
                if (selectedList == null) {
                    selectedList = new ArrayList<Long>();
                    threadedAccountMap.put(account, selectedList);
                }

                selectedList.add(cursor.getLong(COLUMN_ID));
            } else {
                List<Long> selectedList = accountMap.get(account);
                if (selectedList == null) {
                    selectedList = new ArrayList<Long>();
                    accountMap.put(account, selectedList);
                }

                selectedList.add(cursor.getLong(COLUMN_ID));
            }
        }
        // accountsToEvict holds every account that has a selected row, so both maps are consulted
        // for each; either list can be null when the account had only one kind of row.
        for (Account account : accountsToEvict) {
            List<Long> messageIds = accountMap.get(account);
            List<Long> threadedMessageIds = threadedAccountMap.get(account);
            if (messageIds != null) {
                controller.setFlag(account, messageIds, flag, newState);
            }
            if (threadedMessageIds != null) {
                controller.setFlagForThreads(account, threadedMessageIds, flag, newState);
            }
        }
        updateActionModeButtons();
    }

    private static String getFolderNameById(Account account, long folderId) {
        try {
            Folder folder = getFolderById(account, folderId);
            if (folder != null) {
                return folder.getName();
            }
        } catch (Exception e) {
            Logger.e("K9.newui", "getFolderNameById() failed.", e);
        }
        return null;
    }

    /**
     * Flips selection for the adapter row at position (already shifted past the list header by the
     * callers) and keeps selectedCount in step. Deselecting a 3-message thread subtracts 3, so the
     * count can stay above selectedIds.size().
     */
    private void toggleMessageSelect(int position) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        if (cursor == null) {
            return;
        }

        long uniqueId = cursor.getLong(idColumn);
        boolean selected = selectedIds.contains(uniqueId);
        if (selected) {
            selectedIds.remove(uniqueId);
        } else {
            selectedIds.add(uniqueId);
        }

        // A thread counts with all of its messages
        int selectedCountDelta = 1;
        if (threaded) {
            int threadCount = cursor.getInt(COLUMN_THREAD_COUNT);
            if (threadCount > 1) {
                selectedCountDelta = threadCount;
            }
        }

        if (selected) {
            selectedCount -= selectedCountDelta;
        } else {
            selectedCount += selectedCountDelta;
        }

        // Starts the action mode on the first selection and finishes it when the count reaches 0;
        // the early return skips the invalidate and adapter refresh for the finished mode.
        if (selectedCount > 0 && actionMode == null) {
            actionMode = getActivity().startActionMode(actionModeCallback);
        } else if (selectedCount == 0 && actionMode != null) {
            actionMode.finish();
            return;
        }
        actionMode.invalidate();
        adapter.notifyDataSetChanged();
    }

    /**
     * Ids are copied into a long[] because a Bundle cannot hold a Set; the order of the array is
     * not significant.
     */
    private void saveSelection(Bundle outState) {
        long[] selected = new long[selectedIds.size()];
        int i = 0;
        for (Long id : selectedIds) {
            selected[i] = id;
            i++;
        }
        outState.putLongArray(STATE_SELECTED_MESSAGES, selected);
        outState.putBoolean(STATE_SEARCH_MODE, searchMode);
    }

    /**
     * Shows the banner and schedules HideCheckMailToast 1000 ms later; every call posts its own
     * hide runnable.
     */
    private void showCheckMailToast(String toastText) {
        checkMailToast.setVisibility(View.VISIBLE);
        checkMailToastText.setText(toastText);
        new Handler().postDelayed(new HideCheckMailToast(this), 1000L);
    }

    /**
     * Wraps the message at position in a list for the list-based delete call; an unreadable row
     * gives an empty list.
     */
    private List<MailMessage> getSingleMessageAt(int position) {
        List<MailMessage> messages = new ArrayList<MailMessage>();
        MailMessage message = getMessageAt(position);
        if (message != null) {
            messages.add(message);
        }
        return messages;
    }

    /**
     * Restores the selection from a {@link android.os.Bundle}. This only works if the selection
     * information was saved by {@link #saveSelection(android.os.Bundle)}.
     *
     * @param savedInstanceState The {@code Bundle} containing the saved selection.
     */
    private void restoreSelection(Bundle savedInstanceState) {
        // Adds to the current selectedIds rather than replacing them, then restores the
        // search-mode flag saved alongside.
        long[] selected = savedInstanceState.getLongArray(STATE_SELECTED_MESSAGES);
        for (long s : selected) {
            selectedIds.add(s);
        }
        searchMode = savedInstanceState.getBoolean(STATE_SEARCH_MODE);
    }

    private void moveSelectedTo(String destName) {
        moveMessages(getSelectedMessages(), destName);
        finishActionMode();
    }

    /**
     * Switches the footer between spinner with loading text and the normal hint; getActivity must
     * be non-null here.
     */
    final void showFooterLoading(boolean show) {
        if (show) {
            footerProgress.setVisibility(View.VISIBLE);
            footerHint.setText(getActivity().getResources().getString(R.string.xlistview_footer_loading));
        } else {
            footerProgress.setVisibility(View.GONE);
            footerHint.setText(getActivity().getResources().getString(R.string.xlistview_footer_hint_normal));
        }
    }

    /**
     * Loads the full message by the row's uid from the folder named by its folder_id column; a
     * MessagingException is logged and gives null, so callers skip that row.
     */
    private MailMessage getMessageAt(int position) {
        if (position == -1) {
            return null;
        }

        Cursor cursor = (Cursor) adapter.getItem(position);
        String uid = cursor.getString(COLUMN_UID);
        Folder folder = getFolderById(getAccountFromCursor(cursor), cursor.getLong(COLUMN_FOLDER_ID));
        try {
            return folder.getMessage(uid);
        } catch (MessagingException e) {
            Logger.e("secmail", "Something went wrong while fetching a message", e);
            return null;
        }
    }

    private void decodeArguments() {
        folderMoveMode = getArguments().getBoolean(ARG_FOLDER_MOVE);
    }

    /**
     * Acts only in search mode. Empty text restores baseSearch, hides the clear button and shows
     * the condition mask; other text runs a new search and shows the progress bar, which
     * onLoadFinished hides.
     */
    final void updateSearchQuery(String text) {
        if (searchMode) {
            applySearch(text);

            if (StringUtils.isEmpty(text)) {
                search_delete.setVisibility(View.GONE);
                setMaskVisible(true);
            } else {
                search_delete.setVisibility(View.VISIBLE);
                setMaskVisible(false);
                setSearchProgressVisible(true);
            }
        }
    }

    /**
     * Showing the bar hides the action bar and opens the keyboard on search_edit; hiding it clears
     * the text and re-applies an empty search, so the list returns to baseSearch. searchMode is
     * updated only after that, and the listener hears the new state.
     */
    private void toggleSearchBar(boolean visible) {
        if (visible) {
            searchContainer.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                getActivity().getActionBar().hide();
            }
            search_edit.requestFocus();
            InputMethodUtil.showKeyboard(getActivity());
        } else {
            searchContainer.setVisibility(View.GONE);
            if (getActivity() != null) {
                getActivity().getActionBar().show();
            }
            search_edit.setText("");
            InputMethodUtil.hideSoftInput(getActivity());
            applySearch("");
        }
        searchMode = visible;
        if (listener != null) {
            listener.actionSearchMode(searchMode);
        }
    }

    /**
     * Refreshes only the fragment's account in single-account mode, otherwise every configured
     * account.
     */
    private void refreshAccounts() {
        if (singleAccount) {
            controller.refreshAccount(context, account);
        } else {
            Account[] accounts = preferences.getAccounts();
            for (Account account : accounts) {
                controller.refreshAccount(context, account);
            }
        }
    }

    /**
     * Reads the current flagged column of the row (1 means flagged) and applies the opposite
     * state.
     */
    final void toggleFlag(int position) {
        boolean flagged = ((Cursor) adapter.getItem(position)).getInt(COLUMN_FLAGGED) == 1;
        applyFlagAt(position, Flag.FLAGGED, !flagged);
    }

    /**
     * Empty text restores the search passed to setSearch; anything else builds a fresh search.
     * Either way all loaders are restarted so the list reflects it.
     */
    private void applySearch(String text) {
        if (StringUtils.isEmpty(text)) {
            localSearch = baseSearch;
        } else {
            localSearch = buildSearch(text);
        }
        restartLoaders();
    }

    private void setMaskVisible(boolean visible) {
        if (visible) {
            maskButton.setVisibility(View.VISIBLE);
        } else {
            maskButton.setVisibility(View.GONE);
        }
    }

    /**
     * The search text becomes a CONTAINS condition on the fields chosen by searchCondition. The
     * new search keeps the account scope of baseSearch: the "allAccounts" marker when it covers
     * all accounts, otherwise each uuid in accountUuids.
     */
    private LocalSearch buildSearch(String text) {
        LocalSearch tmpSearch = new LocalSearch(getString(R.string.search_results));
        tmpSearch.reset();

        if (searchCondition == ConversationListFragment$Search_Condition.ALL) {
            tmpSearch.addCondition(new SearchSpecification.SearchCondition(SearchField.SENDER, SearchOperator.CONTAINS, text));
            tmpSearch.addCondition(new SearchSpecification.SearchCondition(SearchField.SUBJECT, SearchOperator.CONTAINS, text));
            tmpSearch.addCondition(new SearchSpecification.SearchCondition(SearchField.MESSAGE_CONTENTS, SearchOperator.CONTAINS, text));
        } else if (searchCondition == ConversationListFragment$Search_Condition.SENDER) {
            tmpSearch.addCondition(new SearchSpecification.SearchCondition(SearchField.SENDER, SearchOperator.CONTAINS, text));
        } else if (searchCondition == ConversationListFragment$Search_Condition.SUBJECT) {
            tmpSearch.addCondition(new SearchSpecification.SearchCondition(SearchField.SUBJECT, SearchOperator.CONTAINS, text));
        } else if (searchCondition == ConversationListFragment$Search_Condition.MESSAGE_CONTENT) {
            tmpSearch.addCondition(new SearchSpecification.SearchCondition(SearchField.MESSAGE_CONTENTS, SearchOperator.CONTAINS, text));
        }
        if (baseSearch.isAllAccounts()) {
            tmpSearch.addAccountUuid("allAccounts");
        } else {
            for (String accountUuid : accountUuids) {
                tmpSearch.addAccountUuid(accountUuid);
            }
        }

        return tmpSearch;
    }

    /**
     * bindSearchViews relies on searchContainer and maskButton, which onCreateView finds before
     * calling this. The footer is added before the adapter is set, since older Android ListView
     * accepts footer views only before setAdapter.
     */
    private void initializeLayout() {
        listView.setScrollingCacheEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setMenuCreator(new ConversationSwipeMenuCreator(this));
        listView.setOnMenuItemClickListener(new SwipeMenuItemClickListener(this));
        listView.setOnSwipeListener(new SwipeRefreshToggleListener(this));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        initializeFooter();
        bindSearchViews();
        adapter = new ConversationListFragment$QihooMessageListAdapter(this);
        pullToRefreshList.setAdapter(adapter);
    }

    private void setSearchProgressVisible(boolean show) {
        if (show) {
            searchProgress.setVisibility(View.VISIBLE);
        } else {
            searchProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once from setSearch if the fragment has not started yet, and afterwards from every
     * onResume; onPause undoes the listener and active account.
     */
    private void resumeFragment() {
        // Registers messagingListener for controller callbacks; onPause removes it, so every
        // resume must add it again.
        started = true;
        paused = false;
        controller.addListener(messagingListener);
        refreshAccounts();
        // Loaders were just started by onActivityCreated, no need to restart them
        if (activityCreated) {
            activityCreated = false;
        } else {
            restartLoaders();
        }
        // Marks the account as active only while its inbox is on screen; onPause clears the active
        // account.
        if (isInbox()) {
            controller.setActiveAccount(String.valueOf(account.getAccountNumber()));
        }
        // On the first qualifying resume of a single-account inbox view, starts a mailbox sync and
        // triggers one pull-to-refresh animation; firstSync and refreshStarted keep both from
        // repeating.
        if (firstSync && folderSearch && currentFolder != null && account != null && account.getInboxFolderName() != null
                && account.getInboxFolderName().equalsIgnoreCase(currentFolder.name)) {
            if (initialized) {
                loadMessages();
            }
            firstSync = false;
            if (!refreshStarted) {
                refreshStarted = true;
                pullToRefreshList.setRefreshing();
            }
        }
        updateEncryptionBanner();
    }

    /**
     * Shows or hides the banner according to account.showEncryptionBanner(); without a single
     * account it is left as it is.
     */
    private void updateEncryptionBanner() {
        if (account != null) {
            boolean showBanner = account.showEncryptionBanner();
            if (encryptionBanner.getVisibility() == View.VISIBLE && !showBanner) {
                encryptionBanner.setVisibility(View.GONE);
            } else if (encryptionBanner.getVisibility() == View.GONE && showBanner) {
                encryptionBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Newest first, with id breaking ties between messages that share the same date.
     */
    private static String getSortOrder() {
        return "date DESC, id DESC";
    }

    private Comparator<Cursor> getCursorComparator() {
        return new NewestFirstComparator(this);
    }

    /**
     * Runs after every load: an empty selection closes any open action mode, and a selection with
     * no mode (for example one restored from saved state) gets its count recomputed before a mode
     * is started.
     */
    private void resetActionMode() {
        if (selectedIds.size() == 0) {
            if (actionMode != null) {
                actionMode.finish();
            }
        } else if (actionMode == null) {
            recountSelected();
            actionMode = getActivity().startActionMode(actionModeCallback);
        }
    }

    /**
     * Without threads each selected id is one message. With threads each selected row adds its
     * thread_count, or 1 when the count is 1 or less, so a selection of a 3-message thread and a
     * single message gives 4.
     */
    private void recountSelected() {
        if (!threaded) {
            selectedCount = selectedIds.size();
        } else {
            selectedCount = 0;
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                Cursor cursor = (Cursor) adapter.getItem(i);
                long uniqueId = cursor.getLong(idColumn);
                if (selectedIds.contains(uniqueId)) {
                    int threadCount = cursor.getInt(COLUMN_THREAD_COUNT);
                    selectedCount += (threadCount > 1) ? threadCount : 1;
                }
            }
        }
    }

    /**
     * Does nothing until setSearch has created cursorLoaded. Each loader is marked not loaded
     * before its restart.
     */
    private void restartLoaders() {
        // Each loader id is an index into accountUuids, so every account's query is re-run against
        // the current localSearch.
        if (cursorLoaded != null) {
            LoaderManager loaderManager = getLoaderManager();
            for (int i = 0; i < accountUuids.length; i++) {
                cursorLoaded[i] = false;
                loaderManager.restartLoader(i, null, this);
            }
        }
    }

    private MessageReference getPendingMessageReference() {
        return pendingMessageReference;
    }

    /**
     * The message text is the front string, the number of selected messages, then the tail string;
     * with 3 selected the count shown is 3.
     */
    final void showDeleteDialog() {
        Resources resources = getResources();
        CustomConfirmDialog.newInstance(0,
                resources.getString(R.string.delete_toggle_message_front) + selectedCount
                        + resources.getString(R.string.delete_toggle_message_tail),
                resources.getString(R.string.delete_messages_positive),
                resources.getString(R.string.cancel)
        ).show(getFragmentManager(), "dialog_delete_messages");
    }

    /**
     * Collects full messages in adapter order for every selected row; rows whose lookup fails are
     * left out, so the result can be shorter than the selection.
     */
    private List<MailMessage> getSelectedMessages() {
        List<MailMessage> messages = new ArrayList<MailMessage>(selectedIds.size());
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            Cursor cursor = (Cursor) adapter.getItem(i);
            long uniqueId = cursor.getLong(idColumn);
            if (selectedIds.contains(uniqueId)) {
                MailMessage message = getMessageAt(i);
                if (message != null) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }

    /**
     * Show/hide the "mark as read" and "flag" actions based on the currently selected messages.
     */
    final void updateActionModeButtons() {
        // Stops scanning once both an unflagged and an unread selected row are found, since
        // neither result can change after that.
        boolean showMarkAsRead = false;
        boolean showFlag = false;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            Cursor cursor = (Cursor) adapter.getItem(i);
            long uniqueId = cursor.getLong(idColumn);
            if (selectedIds.contains(uniqueId)) {
                boolean read = cursor.getInt(COLUMN_READ) == 1;
                boolean flagged = cursor.getInt(COLUMN_FLAGGED) == 1;

                if (!flagged) {
                    showFlag = true;
                }
                if (!read) {
                    showMarkAsRead = true;
                }
                if (showFlag && showMarkAsRead) {
                    break;
                }
            }
        }
        ((ConversationListFragment$ActionModeCallback) actionModeCallback).showMarkAsRead(showMarkAsRead);
        ((ConversationListFragment$ActionModeCallback) actionModeCallback).showFlag(showFlag);
    }

    private int getCursorCount() {
        return cursorCount;
    }

    /**
     * Resets selectedCount before finishing; it does nothing when no action mode is open.
     */
    final void finishActionMode() {
        if (actionMode != null) {
            selectedCount = 0;
            actionMode.finish();
        }
    }

    private void initializeFooter() {
        // The footer is created only once; the load-more click listener is attached to the whole
        // footer view.
        if (footerView == null) {
            footerView = inflater.inflate(R.layout.ptr_listview_footer, listView, false);
            listView.addFooterView(footerView);
            footerProgress = (ProgressBar) footerView.findViewById(R.id.ptr_listview_footer_progressbar);
            footerHint = (TextView) footerView.findViewById(R.id.ptr_listview_footer_hint_textview);
            footerView.setOnClickListener(new LoadMoreClickListener(this));
        }
    }

    private void bindSearchViews() {
        cancelSearchButton = (Button) searchContainer.findViewById(R.id.cancel_search);
        search_edit = (EditText) searchContainer.findViewById(R.id.search_edit);
        search_delete = (ImageButton) searchContainer.findViewById(R.id.search_delete);
        maskButton.setOnClickListener(searchConditionListener);
        cancelSearchButton.setOnClickListener(new CancelSearchClickListener(this));
        search_edit.addTextChangedListener(new SearchTextWatcher(this));
        search_delete.setOnClickListener(new ClearSearchClickListener(this));
    }

    /**
     * Whether the single account's folder name matches the displayed folder.
     */
    private boolean isInbox() {
        // Requires single-account mode and non-empty names on both sides; the comparison is
        // case-sensitive.
        boolean inbox = false;
        if (singleAccount) {
            String accountFolderName = account.getInboxFolderName();
            if (!StringUtils.isEmpty(accountFolderName) && !StringUtils.isEmpty(folderName)
                    && accountFolderName.equals(folderName)) {
                inbox = true;
            }
        }
        return inbox;
    }

    private void scrollToTop() {
        // Skips the jump when the list has no rows.
        if (adapter.getCount() > 0) {
            listView.setSelection(0);
        }
    }

    /**
     * A missing network only shows a toast, replacing the previous one; the sync is still
     * requested. A folder view syncs one folder of its account; otherwise all accounts sync the
     * inbox named by the first account, and folderName is overwritten with that name.
     */
    public final void loadMessages() {
        if (!NetworkHelper.isNetworkAvailable(Secmail.appContext)) {
            if (toast != null) {
                toast.cancel();
            }
            toast = ToastHelper.getInstance(Secmail.appContext).showShortResource(R.string.network_is_not_available);
        }
        if (folderSearch) {
            if (listener != null) {
                listener.fragmentDataloadStarted();
            }
            controller.synchronizeMailbox(account, folderName, messagingListener, null);
        } else {
            if (listener != null) {
                listener.fragmentDataloadStarted();
            }
            Account[] accounts = preferences.getAccounts();
            if (accounts != null && accounts.length > 0) {
                folderName = accounts[0].getInboxFolderName();
                controller.synchronizeAccounts(accounts, folderName, messagingListener);
            }
        }
    }

    public final void deleteMessage(int position) {
        deleteMessages(getSingleMessageAt(position));
    }

    public final void moveSelectedMessages(String destName) {
        moveMessages(getSelectedMessages(), destName);
        finishActionMode();
    }

    /**
     * Finishes the action mode but keeps the selection, or brings the action mode back.
     */
    public final void updateSelectionMode(boolean suspend) {
        // Copies the selection and its count before finishing the mode and puts them back
        // afterwards, so whatever finishing does to them is undone and resetActionMode can later
        // restore the mode.
        if (suspend) {
            if (actionMode != null) {
                Set<Long> selection = new HashSet<Long>();
                for (Long id : selectedIds) {
                    selection.add(id);
                }
                int count = selectedCount;
                actionMode.finish();
                selectedIds = selection;
                selectedCount = count;
                adapter.notifyDataSetChanged();
            }
        } else {
            resetActionMode();
        }
    }

    /**
     * Must run after onCreate, since it uses preferences and the loader manager. One uuid without
     * the all-accounts flag means single-account; an all-accounts search over exactly one
     * configured account is treated the same way, so two configured accounts give loaders 0 and 1
     * and no folder view.
     */
    public final void setSearch(boolean threaded, LocalSearch search) {
        this.threaded = threaded;
        localSearch = search;
        baseSearch = localSearch;
        String[] searchAccountUuids = localSearch.getAccountUuids();
        singleAccount = false;
        if (searchAccountUuids.length == 1 && !localSearch.isAllAccounts()) {
            singleAccount = true;
            account = preferences.getAccount(searchAccountUuids[0]);
        }
        if (singleAccount) {
            accountUuids = new String[]{account.getUuid()};
        } else if (localSearch.isAllAccounts()) {
            Account[] accounts = preferences.getAccounts();
            accountUuids = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                accountUuids[i] = accounts[i].getUuid();
            }
            if (accountUuids.length == 1) {
                singleAccount = true;
                account = accounts[0];
            }
        } else {
            accountUuids = searchAccountUuids;
        }
        folderSearch = false;
        // In single-account mode the view is always a folder view: it uses the only listed folder
        // name when there is exactly one, otherwise localSearch.getFolderName().
        if (singleAccount) {
            if (localSearch.getFolderNames().size() == 1) {
                folderSearch = true;
                folderName = localSearch.getFolderNames().get(0);
                currentFolder = getFolderInfo(folderName, account);
            } else {
                folderSearch = true;
                folderName = localSearch.getFolderName();
                currentFolder = getFolderInfo(folderName, account);
            }
        }
        // Sizes the cursor slots to the account count and starts one loader per account;
        // initLoader reuses an existing loader with the same id.
        int length = accountUuids.length;
        cursors = new Cursor[length];
        cursorLoaded = new boolean[length];
        LoaderManager loaderManager = getLoaderManager();
        for (int i = 0; i < length; i++) {
            cursorLoaded[i] = false;
            loaderManager.initLoader(i, null, this);
        }
        initialized = true;
        // Resumes here only when onResume has not yet done so; later resumes come from onResume,
        // since initialized is now true.
        if (!started) {
            resumeFragment();
        }
    }

    public final void setSearchMode(boolean enabled) {
        toggleSearchBar(enabled);
        setMaskVisible(enabled);
        finishActionMode();
    }

    public final boolean startSearch() {
        String currentFolderName = currentFolder != null ? currentFolder.name : null;
        return listener.startSearch(account, currentFolderName);
    }

    public final void deleteSelectedMessages() {
        deleteMessages(getSelectedMessages());
        finishActionMode();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Tells the first resumeFragment that loaders were just initialised, so they need no
        // restart.
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the application context rather than the activity, so the field does not hold the
        // activity.
        context = activity.getApplicationContext();
        try {
            // The host must implement the listener interface; otherwise the ClassCastException is
            // rethrown with a message naming the activity class.
            listener = (NewuiConversationListFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass() + " must implement "
                    + NewuiConversationListFragmentListener.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on context from onAttach; restoreInstanceState runs before decodeArguments, and
        // neither touches views.
        preferences = AccountManager.getInstance(context);
        contactHelper = ContactsHelper.getInstance(context);
        controller = MessagingController.getInstance(getActivity().getApplication());
        handler = new ConversationListFragment$ConversationListHandler(this);
        restoreInstanceState(savedInstanceState);
        decodeArguments();
        textPaint.setAntiAlias(true);
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(Color.GRAY);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id selects the account; threaded mode queries the threaded URI with the
        // projection that includes thread_count.
        String accountUuid = accountUuids[id];
        Account account = preferences.getAccount(accountUuid);
        Uri uri;
        String[] projection;
        if (threaded) {
            uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + accountUuid + "/messages/threaded");
            projection = PROJECTION_THREADED;
        } else {
            uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + accountUuid + "/messages");
            projection = PROJECTION;
        }
        StringBuilder query = new StringBuilder();
        List<String> queryArgs = new ArrayList<String>();
        // The where clause and its arguments come from the current localSearch conditions, so
        // restarting the loaders after a search change re-queries them.
        SqlQueryBuilder.buildWhereClause(account, localSearch.getConditions(), query, queryArgs);
        String selection = query.toString();
        String[] selectionArgs = queryArgs.toArray(new String[0]);
        return new CursorLoader(context, uri, projection, selection, selectionArgs, getSortOrder());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept for initializeFooter, which runs inside initializeLayout below.
        this.inflater = inflater;
        View view = this.inflater.inflate(R.layout.newui_fragment_conversation_list, container, false);
        searchContainer = (LinearLayout) view.findViewById(R.id.search_container);
        maskButton = (Button) view.findViewById(R.id.maskbutton);
        searchProgress = (ProgressBar) view.findViewById(R.id.search_progress_containner);
        checkMailToast = (LinearLayout) view.findViewById(R.id.ll_checkmail_toast);
        checkMailToastText = (TextView) view.findViewById(R.id.tv_checkmail_toast);
        pullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.list);
        pullToRefreshList.setMode(Mode.PULL_FROM_START);
        listView = (SwipeMenuListView) pullToRefreshList.getRefreshableView();
        pullToRefreshList.setOnRefreshListener(new ConversationListRefreshListener(this));
        initializeLayout();
        // setSearchMode needs the search views bound in initializeLayout, so this check comes
        // after it.
        if (((ConversationListActivity) getActivity()).isSearchMode()) {
            setSearchMode(true);
        }
        encryptionBanner = (LinearLayout) view.findViewById(R.id.start_mail_encryption);
        encryptionText = (TextView) view.findViewById(R.id.start_mail_encryption_text);
        encryptionCloseButton = (ImageButton) view.findViewById(R.id.start_mail_encryption_close);
        // The host is cast to ConversationListActivity here and above, so the fragment assumes
        // that activity.
        ConversationListActivity activity = (ConversationListActivity) getActivity();
        encryptionText.setOnClickListener(new EncryptionBannerClickListener(this, activity));
        encryptionCloseButton.setOnClickListener(new EncryptionBannerCloseListener(this));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include a header row, so position - 1 is the adapter index. With any
        // selection, a click toggles selection instead of opening the message.
        if (selectedIds.size() > 0) {
            toggleMessageSelect(position - 1);
        } else {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            if (cursor != null) {
                Account account = getAccountFromCursor(cursor);
                String messageFolderName = getFolderNameById(account, cursor.getLong(COLUMN_FOLDER_ID));
                long messageId = cursor.getLong(COLUMN_ID);
                // Threaded rows open by message id with a null uid; non-threaded rows also pass
                // the row's uid.
                if (threaded) {
                    listener.onActionShowConversation(account, messageFolderName, messageId, null);
                } else {
                    String uid = cursor.getString(COLUMN_UID);
                    listener.onActionShowConversation(account, messageFolderName, messageId, uid);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 and the header view are not selectable, so a long click there is not
        // consumed.
        if (view != headerView && position > 0) {
            toggleMessageSelect(position - 1);
            return true;
        }
        return false;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        // Stores the result in the slot that matches the loader id, then rebuilds the list from
        // all slots.
        cursors[loaderId] = data;
        cursorLoaded[loaderId] = true;

        Cursor cursor;
        // With several accounts the per-account cursors are merged in the order of
        // getCursorComparator, and the merged cursor supplies its own "_id" column, its last one
        // (after the accounts' own "_id"); with one account the raw cursor is used and column 0
        // ("id") serves as the unique id.
        if (cursors.length > 1) {
            cursor = new MergeCursorWithUniqueId(cursors, getCursorComparator());
            idColumn = cursor.getColumnCount() - 1;
        } else {
            cursor = data;
            idColumn = 0;
        }
        // The count is taken from the cursor given to the adapter, merged or not.
        cursorCount = cursor.getCount();
        adapter.swapCursor(cursor);
        // Re-syncs the action mode with the new rows, since selected ids may have been recounted
        // or dropped from the data.
        resetActionMode();
        if (listener != null) {
            listener.fragmentDataloadfinished();
        }
        setSearchProgressVisible(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so the list holds no reference to a cursor the loader is
        // releasing.
        adapter.swapCursor(null);
    }

    @Override
    public void onPause() {
        // Undoes resumeFragment: controller callbacks stop and no account stays marked as active
        // while paused.
        super.onPause();
        paused = true;
        controller.removeListener(messagingListener);
        controller.setActiveAccount((String) null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until setSearch has run there are no loaders or accounts, so only the automatic refresh
        // can be started.
        if (initialized) {
            resumeFragment();
        } else if (autoRefresh && !refreshStarted && folderSearch) {
            refreshStarted = true;
            pullToRefreshList.setRefreshing();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected ids and the search-mode flag, which onCreate restores.
        saveSelection(outState);
    }

    /**
     * The host activity of the list.
     */
    public interface NewuiConversationListFragmentListener {
        /**
         * Called from toggleSearchBar with the new search-mode state.
         */
        void actionSearchMode(boolean enable);

        /**
         * Called from loadMessages before a sync is requested, and paired with
         * fragmentDataloadfinished from onLoadFinished.
         */
        void fragmentDataloadStarted();

        void fragmentDataloadfinished();

        /**
         * Called from onItemClick; messageUid is null when the list is threaded.
         */
        void onActionShowConversation(Account account, String folderName, long threadId, String messageUid);

        /**
         * Called from startSearch with the fragment's account and the name of the folder on
         * screen, or null.
         */
        boolean startSearch(Account account, String folderName);

        void actionShowFolderMoveDialog(Account account);

        void setMessageListTitle(String title);

        void onFragmentEventEmpty();
    }
}
