/*
 * Drives the main mail screen: a conversation list fragment beside a drawer of accounts and
 * folders, whose adapter holds the chosen account uuid and folder that most methods here read.
 * onCreate sends a user with no accounts to setup; otherwise it builds the drawer, picks the
 * account and folder from the launch intent, starts folder listing and a settings check for each
 * account, registers a local receiver for refused passwords and starts an update check. The IBC
 * key download and registration flow runs through headless task fragments found again by tag and
 * dialog fragments tagged "dialog" plus an id, and their listener callbacks land back in this
 * activity. Dialogs asked for after onSaveInstanceState are held and shown in onResume, and a
 * small stack of folder names decides what the back key does.
 */
package net.renrira.secmail.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.AppSettings;
import net.renrira.secmail.FolderInfo;
import net.renrira.secmail.MessageReference;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.SearchableSource;
import net.renrira.secmail.activity.setup.AccountSetupLogin;
import net.renrira.secmail.activity.setup.MainSetupActivity;
import net.renrira.secmail.activity.setup.MessageInfoFromPartnerApp;
import net.renrira.secmail.activity.setup.SetupData;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.crypto.MemberInfo;
import net.renrira.secmail.fragment.BindResultListener;
import net.renrira.secmail.fragment.ConversationListFragment;
import net.renrira.secmail.fragment.CredentialsListener;
import net.renrira.secmail.fragment.CustomAlertDialog;
import net.renrira.secmail.fragment.CustomConfirmListener;
import net.renrira.secmail.fragment.CustomListDialog;
import net.renrira.secmail.fragment.IBCRegisterJudgeFragment;
import net.renrira.secmail.fragment.IbcLoginCallback;
import net.renrira.secmail.fragment.IbcLoginListener;
import net.renrira.secmail.fragment.IbcLoginServerDialogFragment;
import net.renrira.secmail.fragment.IbcLoginTaskFragment;
import net.renrira.secmail.fragment.IbcRegisterListener;
import net.renrira.secmail.fragment.IbcRegisterTaskFragment;
import net.renrira.secmail.fragment.IntPairListener;
import net.renrira.secmail.fragment.ProgressDialogCallback;
import net.renrira.secmail.fragment.ProgressDialogFragment;
import net.renrira.secmail.fragment.RegisterIbcDialogFragment;
import net.renrira.secmail.fragment.RegisterIbcConfirmListener;
import net.renrira.secmail.fragment.RegisterJudgeListener;
import net.renrira.secmail.fragment.RegisterRequestIbcDialogFragment;
import net.renrira.secmail.fragment.StartTwoFactorDialogFrament;
import net.renrira.secmail.fragment.StartTwoFactorTaskFragment;
import net.renrira.secmail.fragment.TwoFactorResultListener;
import net.renrira.secmail.fragment.UpdateDownloadDialogFragment;
import net.renrira.secmail.helper.InputMethodUtil;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.search.LocalSearch;
import net.renrira.secmail.search.LocalSearchSource;
import net.renrira.secmail.search.SearchField;
import net.renrira.secmail.search.SearchOperator;
import net.renrira.secmail.search.SearchSpecification;
import net.renrira.secmail.settings.check.SettingsCheckTask;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.update.RequestFileInfo;
import net.renrira.secmail.update.UpdateCheckTask;
import net.renrira.secmail.update.UpdateListener;
import net.renrira.secmail.view.ToastHelper;

/**
 * Implements the callback interfaces of the list fragment, the IBC task and dialog fragments, the
 * generic confirm and list dialogs and the update check, so each of those components reports
 * straight back to this activity, which turns results into dialogs, toasts or account changes.
 */
public class ConversationListActivity extends K9Activity implements
ConversationListFragment.NewuiConversationListFragmentListener,
RegisterJudgeListener, IbcLoginCallback, IbcLoginListener,
IbcRegisterListener, ProgressDialogCallback, CredentialsListener,
BindResultListener, TwoFactorResultListener, CustomConfirmListener, IntPairListener, UpdateListener,
RegisterIbcConfirmListener {
	/**
	 * Sentinel stored in folderAdapter.accountName in place of an account uuid; wherever it
	 * appears, compose gets a null account and the folder becomes UNIFIED_INBOX.
	 */
	static final String UNIFIED_ACCOUNT = "unified_account";
	static final String UNIFIED_INBOX = "unified_inbox";
	/**
	 * The literal "Sent" is always left out of move targets, besides whatever the account itself
	 * names as its sent folder.
	 */
	private static final String SENT_FOLDER = "Sent";
    private static final String SENT_FOLDER_LOCALIZED = "已发送";
	/**
	 * Bundle key under which onSaveInstanceState stores folderAdapter.currentFolder.
	 */
	private static final String CURRENT_FOLDER_KEY = "current_folder_name";
	private static final String NEW_UI_PREFERENCE_KEY = "k9.newui";
	/**
	 * Extra holding a SearchSpecification; loadSearchFromIntent and setupAccounts read it back as
	 * a LocalSearch, so senders must put a LocalSearch here.
	 */
	private static final String SEARCH_EXTRA = "search";
	private static final String NO_THREADING_EXTRA = "no_threading";
	public static final String STARTUP_EXTRA = "startup";
	/**
	 * False while the drawer is open or moving; refreshMenuVisibility passes its negation to the
	 * list fragment's selection mode.
	 */
	Boolean optionsMenuVisible = true;
	DrawerLayout drawerLayout;
	private ListView drawerListView;
	private LinearLayout setupButtonLayout;
	ConversationListFragment conversationListFragment;
	private ActionBarDrawerToggle drawerToggle;
	private MessagingController messageController;
	RelativeLayout drawerContainer;
	UiHandler uiHandler = new UiHandler(this);
	AccountManager accountStore;
	/**
	 * Holds the current accountName (a uuid or UNIFIED_ACCOUNT) and currentFolder that dialogs,
	 * compose and back navigation read; it is set by setupAccounts, so it stays null when onCreate
	 * returns early for an empty account list.
	 */
	FolderListAdapter folderAdapter;
	/**
	 * At most one FolderSearchTask is kept; executeFolderTask cancels the previous one before
	 * replacing it.
	 */
	AsyncTask folderTask;
	String currentFolderName;
	final public static String DIALOG_DELETE_MESSAGES = "dialog_delete_messages";
	/**
	 * onPairSelected acts on this code; REQUEST_CODE_ONE_ALT has the same value, so the move
	 * dialog's pick arrives under this case.
	 */
	static final int REQUEST_CODE_ONE = 1;
	/**
	 * onPositive treats this code as confirmation to delete the selected messages.
	 */
	public static final int REQUEST_CODE_ZERO = 0;
    /**
     * Folder names of the drawer navigation, at most two deep in the cases updateFolderStack
     * handles; a depth of two makes the back key return to the inbox.
     */
    Stack folderStack = new Stack();
	/**
	 * The four task fragments are headless and added under fixed tags; onCreate looks them up
	 * again so these fields point at the instances that survived a recreation.
	 */
	private IbcRegisterTaskFragment registerTaskFragment;
	private IbcLoginTaskFragment loginTaskFragment;
	private IBCRegisterJudgeFragment judgeTaskFragment;
	private StartTwoFactorTaskFragment twoFactorTaskFragment;
	/**
	 * Dialog ids for showDialogFragment, which tags each dialog "dialog" plus its id, e.g.
	 * "dialog8" for the two-factor dialog that dismissTwoFactorDialog and onTwoFactorResult look
	 * up.
	 */
	private static final int DIALOG_IBC_LOGIN = 5;
	private static final int DIALOG_REGISTER_IBC = 6;
	private static final int DIALOG_REGISTER_REQUEST = 7;
	private static final int DIALOG_TWO_FACTOR = 8;
	/**
	 * Carries an account uuid: setupAccounts uses it when there is no search, and onNewIntent
	 * jumps to that account's inbox.
	 */
	public static final String DEFAULT_ACCOUNT_EXTRA = "defaultAccount";
    public static final String  OUTBOX_FOLDER = "outbox";
	public static final int REQUEST_CODE_THREE = 3;
	public static final String FETCHING_OK_DIALOG_TAG = "FetchingOkDialog";
	public static final String STAR_FOLDER = "star_folder";
	public static final String UNREAD_FOLDER = "unread_folder";
	
	boolean firstStart = true;

	boolean firstLoad = true;

	int lastPosition = -1;

	/** The drawer row tapped, applied when the drawer has closed; -1 for none. */
	int selectedFolderIndex = -1;

	private SetupData setupData;
	
    /**
     * Set with pendingDialog and pendingDialogTag when an update dialog arrives while the activity
     * is paused; onResume shows it and clears the flag.
     */
    private boolean pendingDialogShow = false;

    /**
     * Set in onSaveInstanceState and cleared in onResume; while true, dialogs are deferred, since
     * showing a DialogFragment commits a fragment transaction, which fails once state has been
     * saved.
     */
    private boolean activityPaused = false;
    
    /**
     * Dialog id to replay in onResume, or -1 for none; only one id is kept, so a later request
     * while paused replaces an earlier one.
     */
    private int pendingDialogType = -1;
	/**
	 * @param context
	 *            to open the search conversation list activity
	 * @param searchSpecification
	 *            the criteria for limiting conversations to open
	 * @param noThreading
	 *            true if messages should not be threaded, regardless of the
	 *            default
	 * @param newTask
	 *            true if Intent.FLAG_ACTIVITY_NEW_TASK should be set
	 * @param clearTop
	 *            true if Intent.FLAG_ACTIVITY_CLEAR_TOP should be set
	 */
	public static Intent buildSearchIntent(Context context,
			SearchSpecification searchSpecification, boolean noThreading,
			boolean newTask, boolean clearTop) {
		// Without newTask the given context must be able to start an activity in its own task;
		// both flags may be combined.
		Intent intent = new Intent(context, ConversationListActivity.class);
		intent.putExtra(SEARCH_EXTRA, searchSpecification);
		intent.putExtra(NO_THREADING_EXTRA, noThreading);
		if (clearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return intent;
	}

	private static void startSearchActivity(Context context,
			SearchSpecification searchSpecification, boolean noThreading,
			boolean newTask, boolean clearTop) {
		// Same arguments as buildSearchIntent; the intent is started at once from the given
		// context.
		context.startActivity(buildSearchIntent(context, searchSpecification,
				noThreading, newTask, clearTop));
	}

	/**
	 * Builds a search for the unread messages of an account or of a search source, titled from the
	 * source's description plus the unread modifier string.
	 */
	public static LocalSearch createUnreadSearch(final Context context,
			SearchableSource account) {
		String name = context.getString(R.string.search_title, account.getDescription(),
				context.getString(R.string.unread_modifier));
		LocalSearch tmpSearch;
		// A LocalSearchSource supplies its own search, which is renamed; any other source must be
		// an Account, since the else branch casts it, and gets a fresh search limited to its uuid
		// and its folder and account filters.
		if (account instanceof LocalSearchSource) {
			tmpSearch = (((LocalSearchSource) account).getSearchSource())
					.getSearch();
			tmpSearch.setName(name);
		} else {
			tmpSearch = new LocalSearch(name);
			tmpSearch.addAccountUuid(account.getUuid());
			((Account) account).applyFolderFilter(tmpSearch);
			((Account) account).applyAccountFilter(tmpSearch);
		}
		// Messages whose READ field is not "1" remain, i.e. the unread ones; the condition is
		// added to whichever search was built above.
		tmpSearch.and(SearchField.READ, "1", SearchOperator.NOT_EQUALS);
		return tmpSearch;
	}

	public static final String EXTRA_SEARCH_ACCOUNT = "net.renrira.secmail.search_account";
	public static final String EXTRA_SEARCH_FOLDER = "net.renrira.secmail.search_folder";

	public static final String EXTRA_SEARCH_QUERY = "net.renrira.secmail.search_query";
	public static final String ACTION_PASSWORD_CHANGED = "net.renrira.secmail.ACTION_PASSWORD_CHANGED";
	
	private static final String EXTRA_MESSAGE_INFO_FROM_PARTNER_APP = "messageInfoFromPartnerApp";

	public static final String EXTRA_FROM_ACCOUNT_SETUP = "isFromAccountSetupName";
	private LocalSearch currentSearch;

	/**
	 * Replaces currentSearch with the intent's search (possibly null) and, when it names accounts,
	 * starts a mail check for only the first of them.
	 */
	private void loadSearchFromIntent(Intent intent) {
		currentSearch = intent.getParcelableExtra(SEARCH_EXTRA);
		if (currentSearch != null
				&& currentSearch.getAccountUuids().length > 0) {
			Account searchAccount = AccountManager.getInstance(this)
					.getAccount(currentSearch.getAccountUuids()[0]);
			messageController.checkMail(this, searchAccount);
		}
	}
	/**
	 * Same as openWithSetupAndMessage with no partner message.
	 */
	public static void startWithSetup(Context context, String accountName, SetupData setupData) {
		openWithSetupAndMessage(context, accountName, setupData, null);
	}
	
	public static void openWithSetupAndMessage(Context context, String accountName, SetupData setupData, MessageInfoFromPartnerApp messageInfoFromPartnerApp){
		Intent i = new Intent(context, ConversationListActivity.class);
		i.putExtra(EXTRA_FROM_ACCOUNT_SETUP, true);
		// CLEAR_TASK with NEW_TASK makes this activity the only one left in its task, so back from
		// it does not return to the setup screens.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra(ConversationListActivity.STARTUP_EXTRA, false);
		i.putExtra("mSetupData", setupData);
		if (accountName != null) {
			i.putExtra(DEFAULT_ACCOUNT_EXTRA, accountName);
		}
		if (null != messageInfoFromPartnerApp) {
			i.putExtra(EXTRA_MESSAGE_INFO_FROM_PARTNER_APP,
					messageInfoFromPartnerApp);
		}

		context.startActivity(i);
	}
	/**
	 * 设置抽屉的标题的消息数量显示
	 * 
	 * @param title
	 *            抽屉的标题
	 * @param count
	 *            未读消息数量
	 */
	void showTitleWithCount(String title, final int count) {
		if (count > 0) {
			setActionBarTitle(title + "(" + count + ")");
		} else {
			setActionBarTitle(title);
		}
	}

	/**
	 * Builds two parallel lists, display names for the dialog and folder names for moveTargetIds,
	 * so a position picked in the dialog maps back to a folder name in onPairSelected.
	 */
	private void showMoveTargetDialog(final Account account) {
		String currentFolder = currentFolderName;
		String[] empty = new String[] {};
		ArrayList<FolderInfo> folderInfos = folderAdapter.getFolderList();
		List<String> cList = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();

		AccountInfo accountInfo = AccountInfoLoader.parseStoreUri(account.getStoreUri());
		String serverType = accountInfo.protocol;

		// A folder is offered as a move target unless it is the current folder, the literal "Sent"
		// folder, the account's sent, trash or drafts folder or, but for EAS, its outbox. For EAS
		// accounts a folder that has a folder object also needs a non-empty server id.
		for (int i = 0; i < folderInfos.size(); i++) {
			// The protocol parsed from the store URI picks the branch; only the exact string "EAS"
			// takes the first one.
			if ("EAS".equals(serverType)) {
				if ((currentFolderName == null
						|| folderInfos.get(i).name == null
						|| !currentFolderName.equals(folderInfos.get(i).name))
						&& !folderInfos.get(i).name.equals(SENT_FOLDER)
						&& !folderInfos.get(i).name
								.equals(account.getSentFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getTrashFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getDraftsFolderName())
						&& (folderInfos.get(i).folder==null || !StringUtils.isEmpty(folderInfos.get(i).folder.getServerId()))) {

					cList.add(folderInfos.get(i).displayName);
					ids.add(folderInfos.get(i).name);
				}
			} else {
				if ((currentFolderName == null
						|| folderInfos.get(i).name == null
						|| !currentFolderName.equals(folderInfos.get(i).name))
						&& !folderInfos.get(i).name.equals(SENT_FOLDER)
						&& !folderInfos.get(i).name
								.equals(account.getOutboxFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getSentFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getTrashFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getDraftsFolderName())) {
					cList.add(folderInfos.get(i).displayName);
					ids.add(folderInfos.get(i).name);
				}
			}
		}

		// Overwritten on every call, so a pick is valid only against the list built for the dialog
		// that is showing.
		moveTargetIds = ids.toArray(empty);
		final String[] folders = cList.toArray(empty);
		// REQUEST_CODE_ONE_ALT is 1, so the choice reaches onPairSelected under case
		// REQUEST_CODE_ONE.
		DialogFragment moveFrag = CustomListDialog.newInstance(this,
				REQUEST_CODE_ONE_ALT, R.string.choose_target_folder, folders);
		moveFrag.show(getFragmentManager(), DIALOG_CHOOSE_FOLDER);
	}

	public static final int REQUEST_CODE_ONE_ALT = 1;

	/**
	 * Chooses the drawer's account in this order: the intent's search, DEFAULT_ACCOUNT_EXTRA, then
	 * the adapter's default; then the folder: UNIFIED_INBOX for the unified account, the search's
	 * folder when it is non-empty, otherwise the account's inbox. E.g. a search for account A with
	 * folder "Work" opens A/Work, and one with an empty folder opens A's inbox.
	 */
	private void setupAccounts(Account[] mAccounts) {

		folderAdapter = new FolderListAdapter(this, this);
		folderAdapter.accounts = mAccounts;
		currentSearch = (LocalSearch) getIntent().getParcelableExtra(
				SEARCH_EXTRA);
		if (currentSearch != null) {
			// A search here must name at least one account uuid; only the first is used.
			folderAdapter.accountName = currentSearch.getAccountUuids()[0];
		} else if (getIntent().getStringExtra(DEFAULT_ACCOUNT_EXTRA) != null)
			folderAdapter.accountName = getIntent().getStringExtra(
					DEFAULT_ACCOUNT_EXTRA);
		else
			folderAdapter.accountName = folderAdapter.getDefaultAccountName();
		if (folderAdapter.accountName != null
				&& folderAdapter.accountName.equals(UNIFIED_ACCOUNT)) {
			folderAdapter.currentFolder = UNIFIED_INBOX;
		} else {
			Account acccount = accountStore.getAccount(folderAdapter.accountName);
			// A name that matches no account, such as a stale default, falls back to the first
			// account's inbox; onCreate has already returned when the array is empty, so
			// mAccounts[0] exists here.
			if (acccount == null) {
				folderAdapter.accountName = mAccounts[0].getUuid();
				folderAdapter.currentFolder = accountStore.getAccount(
						folderAdapter.accountName).getInboxFolderName();
			} else {
				if (currentSearch != null) {
					String folder = currentSearch.getFolderName();
					if (!StringUtils.isEmpty(folder)) {
						folderAdapter.currentFolder = currentSearch
								.getFolderName();
					} else {
						folderAdapter.currentFolder = acccount
								.getInboxFolderName();
					}
				} else {
					folderAdapter.currentFolder = acccount.getInboxFolderName();
				}
			}
		}
		folderAdapter.refresh(true);

		// The adapter is both the data source and the click handler, so drawer taps update its own
		// accountName and currentFolder.
		drawerListView.setAdapter(folderAdapter);
		drawerListView.setOnItemClickListener(folderAdapter);

		setupButtonLayout.setOnClickListener(new SetupClickListener(
				this));

	}



	/**
	 * Returns whether the shown folder changes. With activeFolder, a stack of 0 or 2 entries is
	 * reset to [folderName] (true) and a single entry is replaced, true only if the name differs.
	 * Without it, [INBOX] becomes [INBOX, Sub] (true), a second level is replaced as above, and
	 * any other depth is left as is and true returned.
	 */
	boolean updateFolderStack(String folderName, boolean activeFolder) {
		boolean foldChange=true;		
		int size = folderStack.size();
		if (activeFolder) {
			if (size == 2 || size == 0) {
				// 如果是在两页或是未知页的情况下点了一个层文件夹,则删除所有页
				folderStack.clear();
				folderStack.push(folderName);
			} else {
				// 删除当前页,打开新文件夹
				String oldName = (String) folderStack.pop();
                folderStack.push(folderName);
                foldChange = !folderName.equals(oldName);                
            }
		} else {
			// 如果是点击二层文件夹或二层以下的状态
			if (size == 1) {
				folderStack.push(folderName);
			} else if (size == 2) {
				// 删除当前页,往上走
				String oldName =  (String) folderStack.pop();
                folderStack.push(folderName);
                foldChange = !folderName.equals(oldName);
            } else {
				// 可能是0页或3页以上
				return true;
			}
		}
		return foldChange;
	}

	/**
	 * Only a settled, closed drawer shows the normal options; dragging or settling hides them.
	 * invalidateOptionsMenu leads to onPrepareOptionsMenu, which passes the new value on to the
	 * list fragment.
	 */
	void updateDrawerState(int state) {
		switch (state) {
		case DrawerLayout.STATE_IDLE:
			if (!drawerLayout.isDrawerOpen(drawerContainer)) {
				optionsMenuVisible = true;
			} else {
				optionsMenuVisible = false;
			}
			break;
		default:
			optionsMenuVisible = false;
			break;

		}
		invalidateOptionsMenu();

	}

	/**
	 * cancel(false) does not interrupt the running task, but AsyncTask then skips its
	 * onPostExecute, so only the newest task delivers a result. The parameters are passed as
	 * [accountUuid, folder].
	 */
	void executeFolderTask(String accountUuid, String folder) {
		FolderSearchTask task = new FolderSearchTask(this);
		if (folderTask != null) {
			folderTask.cancel(false);
		}
		folderTask = task;
		folderTask.execute(new String[] { accountUuid, folder });
	}
	private String[] moveTargetIds = null;
	public static final String DIALOG_CHOOSE_FOLDER = "dialog_choose_folder";

	@Override
	public final void onPairSelected(final int position, final int requestCode) {
		switch (requestCode) {
		case REQUEST_CODE_ONE:
			String destFolderName = (String) moveTargetIds[position];
			if (conversationListFragment != null) {
				conversationListFragment.moveSelectedMessages(destFolderName);
			}
			break;
		}
	}
		

	/**
	 * Same filtering as the move dialog, but returns the display names instead of showing them;
	 * moveTargetIds is still replaced, so a later pick maps against this list.
	 */
	private String[] getMoveTargetNames(final Account account) {
		String[] empty = new String[] {};
		ArrayList<FolderInfo> folderInfos = folderAdapter.getFolderList();
		List<String> cList = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();

		AccountInfo accountInfo = AccountInfoLoader.parseStoreUri(account.getStoreUri());
		String serverType = accountInfo.protocol;

		for (int i = 0; i < folderInfos.size(); i++) {
			if ("EAS".equals(serverType)) {
				if ((currentFolderName == null
						|| folderInfos.get(i).name == null
						|| !currentFolderName.equals(folderInfos.get(i).name))
						&& !folderInfos.get(i).name.equals(SENT_FOLDER)
						&& !folderInfos.get(i).name
								.equals(account.getSentFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getTrashFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getDraftsFolderName())
						&& (folderInfos.get(i).folder==null || !StringUtils.isEmpty(folderInfos.get(i).folder.getServerId()))) {

					cList.add(folderInfos.get(i).displayName);
					ids.add(folderInfos.get(i).name);
				}
			} else {
				if ((currentFolderName == null
						|| folderInfos.get(i).name == null
						|| !currentFolderName.equals(folderInfos.get(i).name))
						&& !folderInfos.get(i).name.equals(SENT_FOLDER)
						&& !folderInfos.get(i).name
								.equals(account.getOutboxFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getSentFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getTrashFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getDraftsFolderName())) {
					cList.add(folderInfos.get(i).displayName);
					ids.add(folderInfos.get(i).name);
				}
			}
		}

		moveTargetIds = ids.toArray(empty);
		final String[] folders = cList.toArray(empty);
		return folders;
	}

	Dialog alertDialog;
	private PasswordChangedReceiver passwordReceiver;

	/**
	 * The user's address is shown and the entered password goes, with that address, to
	 * AccountSetupListener when finish is tapped; cancel dismisses through DismissClickListener.
	 * The caller shows the returned dialog.
	 */
	Dialog createPasswordDialog(final String user) {
		View passwordView = View.inflate(this,
				R.layout.dialog_password_changed, null);
		TextView tv_email = (TextView) passwordView
				.findViewById(R.id.tv_email);
		tv_email.setText(user);
		final EditText password = (EditText) passwordView
				.findViewById(R.id.et_password);
		final Dialog dialog = new AlertDialog.Builder(this).setView(
				passwordView).create();
		dialog.setCanceledOnTouchOutside(true);
		passwordView.findViewById(R.id.cancle).setOnClickListener(
				new DismissClickListener(this));
		passwordView.findViewById(R.id.finish).setOnClickListener(
				new AccountSetupListener(this, password, user));
		return dialog;
	}

	/**
	 * Replaces passwordReceiver, and onDestroy unregisters only the receiver held in that field.
	 */
	private void registerPasswordReceiver(String action) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		passwordReceiver = new PasswordChangedReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);
		localBroadcastManager.registerReceiver(passwordReceiver, intentFilter);
	}

	private static void doNothing() {		
	}

	/**
	 * The flag is cleared right after the reset, so the reset runs once per time the flag is
	 * raised.
	 */
	private void migrateAccountsIfNeeded() {
		if (AppSettings.isAccountResetNeeded()) {
			accountStore.resetState();
			AppSettings.setAccountResetNeeded(false);
		}
	}

	private SetupData getSetupData() {
		return setupData;
	}

	/**
	 * Stores the specification under OUTBOX_FOLDER rather than SEARCH_EXTRA, so
	 * loadSearchFromIntent and setupAccounts do not see it.
	 */
	private static Intent buildOutboxIntent(Context context,
			SearchSpecification searchSpecification, boolean noThreading,
			boolean newTask, boolean clearTop) {
		Intent intent = new Intent(context, ConversationListActivity.class);
		intent.putExtra(OUTBOX_FOLDER, searchSpecification);
		intent.putExtra(NO_THREADING_EXTRA, noThreading);
		if (clearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
	/**
	 * Shows a dialog by id with no two-factor server.
	 */
	private void showDialogById(int id) {
		showDialogFragment(id, null);
	}
	private DialogFragment pendingDialog;
	private String pendingDialogTag;
	/**
	 * One login fragment is kept under "ibc_task_fragment": the first call passes credentials as
	 * arguments when adding it, later calls restart the login on the fragment already present.
	 */
	private void startLoginTask(String userId,  String password) {
		
		FragmentManager fm = getFragmentManager();
		loginTaskFragment = (IbcLoginTaskFragment) fm.findFragmentByTag("ibc_task_fragment");
		if (loginTaskFragment == null) {
			loginTaskFragment = new IbcLoginTaskFragment();
			Bundle args = new Bundle();
			args.putString("userId", userId);
			args.putString("password", password);
			loginTaskFragment.setArguments(args);
			fm.beginTransaction().add(loginTaskFragment, "ibc_task_fragment").commit();
		} else {
			loginTaskFragment.startLogin(userId, password);
		}		
	}
	
	

	@Override
	public final void onServerChosen(String userId, String imapServer, MemberInfo memberInfo) {
		
		
	}

	@Override
	public final void onLoginResult(int loginResult, String mErrorMsg) {
		InputMethodUtil.hideSoftInput(this);
		if (loginResult == 1){
			ToastHelper.getInstance(this)
			.showShortResource(R.string.ibc_download_success);
			Account accountToRegister = AccountManager.getInstance(this)
					.getAccount(folderAdapter.accountName);
			accountToRegister.markDownloaded();
			accountToRegister.save(AccountManager.getInstance(this));
			if (conversationListFragment != null && conversationListFragment.encryptionBanner != null) {
				conversationListFragment.encryptionBanner.setVisibility(View.GONE);
			}
		} else {
			switch (loginResult) {
			case 22:
				ToastHelper.getInstance(this)
						.showShortResource(R.string.ibc_password_error);
				showDialogFragment(DIALOG_IBC_LOGIN, null);
				break;
			case 33:
				ToastHelper.getInstance(this)
						.showShortResource(R.string.ibc_user_not_validate);
				break;
			case 20:
				showDialogFragment(DIALOG_REGISTER_IBC, null);
				break;
			default:
				ToastHelper.getInstance(this).showShort(mErrorMsg);

				break;

			}
		}		
	}

	

	/**
	 * 显示指定编号的对话框，Activity暂停时记下编号待恢复后再显示
	 * 
	 */
	private void showDialogFragment(int dialogId, String tfaServer) {
		// A dialog whose tag is already attached is not created again, so repeated requests never
		// stack duplicates.
		String dialogTag = "dialog" + dialogId;
		DialogFragment fragment = (DialogFragment) getFragmentManager()
				.findFragmentByTag(dialogTag);
		if (fragment == null) {
			switch (dialogId) {
			case DIALOG_IBC_LOGIN:
				// 显示登录页面
				fragment = IbcLoginServerDialogFragment.newInstance(
						accountStore.getAccount(folderAdapter.accountName).getEmail(), true);
				break;
			case DIALOG_REGISTER_IBC:
				// 显示申请页面
				fragment = RegisterIbcDialogFragment
						.newInstance(accountStore.getAccount(
								folderAdapter.accountName).getEmail());
				break;
			case DIALOG_REGISTER_REQUEST:
				fragment = RegisterRequestIbcDialogFragment
						.newInstance(folderAdapter.accountName);
				break;
			case DIALOG_TWO_FACTOR:
				fragment = StartTwoFactorDialogFrament.newInstance(
						folderAdapter.accountName, tfaServer);
				break;
			default:
				break;
			}
			
			// While paused, only the id is kept for onResume, which replays it with a null
			// tfaServer; an unknown id creates nothing and shows nothing.
			if (fragment != null && !activityPaused) {
				fragment.show(getFragmentManager(), dialogTag);
			} else if (activityPaused) {
				pendingDialogType = dialogId;
			}
		}
	}

    @Override
    public final void onCredentialsEntered(String userName, String password) {
        FragmentManager fm = getFragmentManager();
		loginTaskFragment = (IbcLoginTaskFragment) fm.findFragmentByTag("ibc_task_fragment");
        if (loginTaskFragment == null) {
                loginTaskFragment = new IbcLoginTaskFragment();
                Bundle args = new Bundle();
                args.putString("userId", userName);
                args.putString("password", password);
                loginTaskFragment.setArguments(args);
                fm.beginTransaction().add(loginTaskFragment, "ibc_task_fragment").commit();
        } else {
                loginTaskFragment.startLogin(userName, password);
        }
	}

    @Override
    public final void onServerConfigured(String userId, String password, String smsServer) {
    	FragmentManager fm = getFragmentManager();
		registerTaskFragment = (IbcRegisterTaskFragment) fm.findFragmentByTag("ibc_register_fragment");
        if (registerTaskFragment == null) {
                registerTaskFragment = new IbcRegisterTaskFragment();
                Bundle args = new Bundle();
                args.putString("userId", userId);
                args.putString("password", password);
                args.putString("guid", smsServer);
                registerTaskFragment.setArguments(args);
                fm.beginTransaction().add(registerTaskFragment, "ibc_register_fragment").commit();
        } else {
                registerTaskFragment.startRegister(userId, password, smsServer);
        }
		
	}
    @Override
    public final void onBindResult(String userId, String password, String phone, String tfaServer) {
        FragmentManager fm = getFragmentManager();
		twoFactorTaskFragment = (StartTwoFactorTaskFragment) fm.findFragmentByTag("start_two_factor_task_fragment");
        if (twoFactorTaskFragment == null) {
                twoFactorTaskFragment = new StartTwoFactorTaskFragment();
                Bundle args = new Bundle();
                args.putString("account_uuid", folderAdapter.accountName);
                args.putString("user", userId);
                args.putString("password", password);
                args.putString("phone", phone);
                args.putString("code", tfaServer);
                twoFactorTaskFragment.setArguments(args);
                fm.beginTransaction().add(twoFactorTaskFragment, "start_two_factor_task_fragment").commit();
        } else {
                twoFactorTaskFragment.startTask(userId, password, phone, tfaServer);
        }
	}

	@Override
	public final void onPositive(
			final DialogFragment fragment, final int which) {
		switch (which) {
		case REQUEST_CODE_ZERO:
			if (conversationListFragment != null) {
				conversationListFragment.deleteSelectedMessages();
			}
			break;			
		}
		fragment.dismiss();
	}

	@Override
	public final void onProgressDialogDismissed(
			final ProgressDialogFragment fragment) {
		String tag = fragment.getTag();
        // Each progress dialog tag cancels its matching task fragment. The field for that fragment
        // is set by the call that started it, or found again in onCreate.
        if(tag.equals("ibc_login_process_dialog")) {
                loginTaskFragment.cancelTasks();
        } else if (tag.equals("register_ibc_process_dialog")) {
                registerTaskFragment.cancelRegister();
        } else if (tag.equals("ibc_register_judge")) {
                judgeTaskFragment.cancelJudgeTask();
        } else if (tag.equals("ibc_start_two_factor_dialog")) {
                twoFactorTaskFragment.cancelTask();
		}

	}
    /**
     * 启动匹配逻辑
     */
    private void startRegisterJudge() {
            FragmentManager fm = getFragmentManager();
            judgeTaskFragment = (IBCRegisterJudgeFragment) fm.findFragmentByTag("ibc_judeg_task_fragment");
            if (judgeTaskFragment == null) {
                    String accountUuid = folderAdapter.accountName;
                    Account account = accountStore.getAccount(accountUuid);
                    judgeTaskFragment = new IBCRegisterJudgeFragment();
                    Bundle args = new Bundle();
                    args.putString("userId", account.getUuid());       
                    judgeTaskFragment.setArguments(args);
                    fm.beginTransaction().add(judgeTaskFragment, "ibc_judeg_task_fragment").commit();
            } else {
				judgeTaskFragment.startJudgeTask();
            }
    }

	/**
	 * Does nothing without an IbcUtil instance. An account already registered skips the judge task
	 * and goes to the login dialog, as a judge result of 1 would.
	 */
	public final void checkIbcRegistration() {
		if (IbcUtil.getInstance() != null) {
			String accountUuid = folderAdapter.accountName;
			if (accountStore.getAccount(accountUuid).isIbcRegistered()) {
				onRegisterJudged(1);
			} else {
				startRegisterJudge();
			}
		}
	}

	/**
	 * dismissAllowingStateLoss lets this work even after the activity's state has been saved.
	 */
	private void dismissTwoFactorDialog() {
		DialogFragment fragment = (DialogFragment) getFragmentManager()
				.findFragmentByTag("dialog" + DIALOG_TWO_FACTOR);
		if (fragment != null) {
			fragment.dismissAllowingStateLoss();
		}
	}

	@Override
	public final void onRegisterJudged(final int resultCode) {
		switch (resultCode) {
			case 1:
				showDialogFragment(DIALOG_IBC_LOGIN, null);
				break;
			case 2:
				showDialogFragment(DIALOG_REGISTER_REQUEST, null);
				break;
			case 3:
				showDialogFragment(DIALOG_TWO_FACTOR, null);
				break;
			default:
	        	break;
		}
	}
	@Override
	public final void onCancelled() {
		showDialogFragment(DIALOG_REGISTER_REQUEST, null);
		
	}
	@Override
	public final void onRegisterResult(int regiesterResult, String mErrorMsg) {
		InputMethodUtil.hideSoftInput(this);
		switch (regiesterResult){
			case 1: {
				CustomAlertDialog dialog = CustomAlertDialog
						.newInstance(
								3,
								getResources()
										.getString(
												R.string.ibc_register_success_title),
								getResources()
										.getString(
												R.string.ibc_register_success_detail),
								getResources().getString(
										R.string.ibc_register_ok_title));
				getFragmentManager().beginTransaction().add(dialog,
						FETCHING_OK_DIALOG_TAG).commitAllowingStateLoss();
				Account accountToRegister = AccountManager.getInstance(this)
						.getAccount(folderAdapter.accountName);
				accountToRegister.markDownloaded();
				accountToRegister.save(AccountManager.getInstance(this));
				if (conversationListFragment != null && conversationListFragment.encryptionBanner != null) {
					conversationListFragment.encryptionBanner.setVisibility(View.GONE);
				}
				break;
			}
			case 3: {
				showDialogFragment(DIALOG_TWO_FACTOR, mErrorMsg);					
				break;
			}
			case 2:{
				ToastHelper.getInstance(this)
				.showLongResource(R.string.ibc_register_check_time_out);
				break;
			}
			default:
				ToastHelper.getInstance(this).showShort(mErrorMsg);
				break;
			}
		
	}
	@Override
	public final void onTwoFactorResult(int regiesterResult, String mErrorMsg) {
		InputMethodUtil.hideSoftInput(this);		
		switch (regiesterResult) {
		case 1: {
			DialogFragment fragment = (DialogFragment) getFragmentManager()
					.findFragmentByTag("dialog" + DIALOG_TWO_FACTOR);
			if (fragment != null) {
				fragment.dismissAllowingStateLoss();
			}
			// the registration has ended as onRegisterResult's success
			onRegisterResult(1, mErrorMsg);
			break;
		}
			default: {
				ToastHelper.getInstance(this).showShort(mErrorMsg);
				break;
			}
		}
	}

	@Override
	public final void onNegative(final DialogFragment dialogFragment,
			final int which) {
		dialogFragment.dismiss();
	}

	@Override
	public void setMessageListTitle(String title) {

	}

	@Override
	public final void onFragmentEventEmpty() {
	}
	
	//将搜索状态向ConversationListActivity#dispatchTouchEvent和各个Fragment传递，让Activity拦截掉左侧的滑动，解决搜索与ActionBarDrawerToggle的滑动冲突。
	private boolean searchMode = false;
	
	public final boolean isSearchMode() {
		return searchMode;
	}

	@Override
	public void actionSearchMode(boolean enable) {
		searchMode = enable;
	}
	
	/**
	 * E.g. at a density of 2 the strip is 20 * 2 + 1 = 41 px; in search mode a touch with x below
	 * that is not passed to any view and is reported unhandled, and all other touches are
	 * dispatched normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//左侧小部分空间不截断事件，保证可以通过向左滑动关闭左边的（必须和键盘搜索的iv_back、iv_search处于同一水平位置）。
		float leftCanSwipe = 20 * 
			getResources().getDisplayMetrics().density 
			+ 1;
		return searchMode && ev.getX() < leftCanSwipe ? false : super.dispatchTouchEvent(ev);
	}

	@Override
	public void fragmentDataloadStarted() {

	}

	@Override
	public void fragmentDataloadfinished() {
		folderAdapter.refresh(false);
	}

	/**
	 * Must run after setContentView, since it looks up the drawer layout itself; the toggle set as
	 * drawer listener is what onOptionsItemSelected and onPostCreate later drive.
	 */
	private void setupDrawer() {

		ActionBar actionBar = getActionBar();
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		/*
		 * 设置点击左上角的图标，实现抽屉效果
		 */
		drawerToggle = new ConversationDrawerToggle(this, this, drawerLayout);
		drawerLayout.setDrawerListener(drawerToggle);
		/*
		 * 默认添加ActionBar的操作对象为系统返回按钮，而非汉堡按钮，所以默认样式不会显示动画 需要设置显示返回键
		 */
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

	}

	/**
	 * The list fragment comes from the layout, so it exists once setContentView has run;
	 * setupAccounts needs the list and setup views found here.
	 */
	private void findViews() {

		conversationListFragment = (ConversationListFragment) getFragmentManager()
				.findFragmentById(R.id.conversation_list_container);
		drawerListView = (ListView) findViewById(R.id.drawer_list);
		drawerContainer = (RelativeLayout) findViewById(R.id.drawer_list_container);
		setupButtonLayout = (LinearLayout) findViewById(R.id.action_setup);

	}

	/**
	 * A partner app's message, if the intent carries one, opens compose for the drawer's account,
	 * or with a null account for the unified one; it needs folderAdapter, so it runs after
	 * setupAccounts.
	 */
	private void handlePartnerMessage() {
		MessageInfoFromPartnerApp messageInfoFromPartnerApp = this
				.getIntent().getParcelableExtra(

						EXTRA_MESSAGE_INFO_FROM_PARTNER_APP);
		if (null != messageInfoFromPartnerApp) {
			Account account = null;
			String u = folderAdapter.accountName;
			if (!u.equals(UNIFIED_ACCOUNT)) {
				account = accountStore.getAccount(u);
			}
			MessageCompose.composeWithPartnerMessage(this, account, messageInfoFromPartnerApp);
		}
	}

	@Override
	public void onActionShowConversation(Account mCurrentAccount,
			String folderName, long threadId, String messageUid) {

		if (folderName.equalsIgnoreCase(mCurrentAccount
				.getDraftsFolderName())
				|| folderName.equalsIgnoreCase(mCurrentAccount
						.getOutboxFolderName())) {
			MessageReference ref = new MessageReference();
			ref.accountUuid = mCurrentAccount.getUuid();
			ref.folderName = folderName;
			ref.uid = messageUid;
			MessageCompose.editMessage(this, ref);
		} else {
			MessageListBySubject.actionDisplayThread(this, mCurrentAccount,
					threadId, messageUid);
		}

	}

	/**
	 * Selection mode in the list is on exactly when the options menu is hidden.
	 */
	void refreshMenuVisibility() {
		if (conversationListFragment != null) {
			conversationListFragment
					.updateSelectionMode(!optionsMenuVisible);
		}
	}

	@Override
	public boolean startSearch(Account account, String folderName) {
		if (account == null && folderName == null) {
			startSearch(null, false, null, false);
		} else {
			final Bundle appData = new Bundle();
			if (account != null) {
				appData.putString(EXTRA_SEARCH_ACCOUNT,
						account.getUuid());
			}
			startSearch(null, false, appData, false);

		}
		return true;
	}

    @Override
    public boolean onSearchRequested() {
        return conversationListFragment.startSearch();
    }

	/**
	 * Order matters: retained task fragments are found before any callback can reach them, and
	 * with no accounts setup starts and nothing else runs. Views are found before setupAccounts
	 * fills them, and the partner message is handled only once the account is chosen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.newui_activity_conversation_list);
		FragmentManager fm = getFragmentManager();
		loginTaskFragment = (IbcLoginTaskFragment) fm.findFragmentByTag("ibc_task_fragment");
		registerTaskFragment = (IbcRegisterTaskFragment) fm.findFragmentByTag("ibc_register_fragment");
		judgeTaskFragment = (IBCRegisterJudgeFragment) fm.findFragmentByTag("ibc_judeg_task_fragment");
		twoFactorTaskFragment = (StartTwoFactorTaskFragment) fm.findFragmentByTag("start_two_factor_task_fragment");
		messageController = MessagingController.getInstance(getApplication());
		accountStore = AccountManager.getInstance(this);
		Account[] mAccounts = accountStore.getAccounts();
		if (mAccounts.length == 0) {
			AccountSetupLogin.launch(this);
			finish();
			return;
		}
		migrateAccountsIfNeeded();
		
		setupDrawer();
		findViews();
		setupAccounts(mAccounts);
		for (Account account : mAccounts) {
			FolderObserver fo = null;
			// folderAdapter is set by setupAccounts above, so each folder listing reports to its
			// observer.
			if (folderAdapter != null) fo = folderAdapter.folderObserver;
			MessagingController.getInstance(getApplication()).listFolders(account, true, fo);
			// the stored passwords are checked with the servers; a refused one comes back as ACTION_PASSWORD_CHANGED
			new SettingsCheckTask(this, getApplication(), account).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		handlePartnerMessage();
		
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		passwordReceiver = new PasswordChangedReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_PASSWORD_CHANGED);
		localBroadcastManager.registerReceiver(passwordReceiver, intentFilter);
		new UpdateCheckTask(getApplication(), this).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(CURRENT_FOLDER_KEY,
				folderAdapter.currentFolder);
        activityPaused = true;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu;this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.newui_conversation_list_options_menu,
				menu);
		if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer)) {
			menu.getItem(2).setVisible(true);
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
		} else {
			menu.getItem(2).setVisible(false);
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(true);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
		case R.id.action_settings:
			MainSetupActivity.start(this);
			return true;

		case R.id.action_new_mail:
			Account account = null;
			String u = folderAdapter.accountName;
			if (!u.equals(UNIFIED_ACCOUNT)) {
				account = accountStore.getAccount(u);
			}
			MessageCompose.compose(this, account);
			return true;

		case R.id.action_search:
        	conversationListFragment.setSearchMode(true);        	
        	return true;                    
      
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// nothing is set up when onCreate handed over to the account setup
		if (drawerToggle == null) {
			return;
		}
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
		if (drawerLayout.isDrawerOpen(drawerContainer)) {
			optionsMenuVisible = false;
			invalidateOptionsMenu();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		refreshMenuVisibility();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (folderTask != null) {
			folderTask.cancel(false);
			folderTask = null;
		}
		if (passwordReceiver != null) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(this);
			localBroadcastManager.unregisterReceiver(passwordReceiver);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
		setIntent(intent);
		// a notification's tap names its account: that account's inbox shows however the list stands
		Account account = folderAdapter == null ? null : accountStore.getAccount(intent.getStringExtra(DEFAULT_ACCOUNT_EXTRA));
		// If no drawer entry matches, or the extra names no account, the shown folder is left
		// unchanged.
		for (int i = 0; account != null && i < folderAdapter.entries.size(); i++) {
			if (account.getUuid().equals(folderAdapter.entries.get(i).account)
					&& account.getInboxFolderName().equalsIgnoreCase(folderAdapter.entries.get(i).folder)) {
				FolderListAdapter.handleSelection(folderAdapter, i);
				break;
			}
		}
	}

    @Override
    protected void onResume() {
            super.onResume();
            if (pendingDialogShow && pendingDialog != null && !pendingDialog.isVisible()) {
                    pendingDialog.show(getFragmentManager(), pendingDialogTag);
            }
            pendingDialogShow = false;
            activityPaused = false;
            
            if (pendingDialogType != -1) {
                    showDialogFragment(pendingDialogType, null);
                    pendingDialogType = -1;
            }
    }
    @Override
    public void onBackPressed() {
    	if (searchMode) {
    		conversationListFragment.setSearchMode(false);
    	}else if(conversationListFragment.listView.isSearchBarShown()){
    		conversationListFragment.listView.hideSearchBar();
    	}else{
	    	if (folderStack.size() == 2) {
	    		folderStack.pop();
	    		if (folderAdapter.accountName.equals(UNIFIED_ACCOUNT)) {
					folderAdapter.currentFolder = UNIFIED_INBOX;
				} else {
					folderAdapter.currentFolder = accountStore.getAccount(
							folderAdapter.accountName).getInboxFolderName();
				}
				folderAdapter.refresh(true);
		} else {
			moveTaskToBack(true);
		}
	}
    }

	@Override
	public void actionShowFolderMoveDialog(Account account) {
		String currentFolder = currentFolderName;
		String[] empty = new String[] {};
		ArrayList<FolderInfo> folderInfos = folderAdapter.getFolderList();
		List<String> cList = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();

		AccountInfo accountInfo = AccountInfoLoader.parseStoreUri(account.getStoreUri());
		String serverType = accountInfo.protocol;

		for (int i = 0; i < folderInfos.size(); i++) {
			if ("EAS".equals(serverType)) {
				if ((currentFolderName == null
						|| folderInfos.get(i).name == null
						|| !currentFolderName.equals(folderInfos.get(i).name))
						&& !folderInfos.get(i).name.equals(SENT_FOLDER)
						&& !folderInfos.get(i).name
								.equals(account.getSentFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getTrashFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getDraftsFolderName())
						&& (folderInfos.get(i).folder==null || !StringUtils.isEmpty(folderInfos.get(i).folder.getServerId()))) {

					cList.add(folderInfos.get(i).displayName);
					ids.add(folderInfos.get(i).name);
				}
			} else {
				if ((currentFolderName == null
						|| folderInfos.get(i).name == null
						|| !currentFolderName.equals(folderInfos.get(i).name))
						&& !folderInfos.get(i).name.equals(SENT_FOLDER)
						&& !folderInfos.get(i).name
								.equals(account.getOutboxFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getSentFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getTrashFolderName())
						&& !folderInfos.get(i).name
								.equals(account.getDraftsFolderName())) {
					cList.add(folderInfos.get(i).displayName);
					ids.add(folderInfos.get(i).name);
				}
			}
		}

		moveTargetIds = ids.toArray(empty);
		final String[] folders = cList.toArray(empty);
		DialogFragment moveFrag = CustomListDialog.newInstance(this,
				REQUEST_CODE_ONE_ALT, R.string.choose_target_folder, folders);
		moveFrag.show(getFragmentManager(), DIALOG_CHOOSE_FOLDER);
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		AccountManager am = AccountManager.getInstance(this);
		Account[] accs = am.getAccounts();
		if(accs != null){
			for (int i = 0; i < accs.length; i++) {
				Account a = accs[i];
				if (!a.isActivated()) {
					AccountManager.getInstance(this).refreshAccount(a);
				}
			}
		}

	}

    @Override
    public final void onUpdateAvailable(RequestFileInfo requestFile) {
            if (requestFile != null && requestFile.valid) {
                    int currentVersionCode = InputMethodUtil.getVersionCode(ConversationListActivity.this);
                    boolean result = requestFile.versionCode > currentVersionCode;
                    if (result) {
                            UpdateDownloadDialogFragment fragment = UpdateDownloadDialogFragment
                                            .newInstance(getApplication(), requestFile, false);
                            if(activityPaused) {
                                    pendingDialog = fragment;
                                    pendingDialogTag = "UpdateDownloadDialogFragment";
                                    pendingDialogShow = true;
                            } else {
                                    fragment.show(getFragmentManager(), "UpdateDownloadDialogFragment");
                            }

                    } else {
                            ((Secmail)getApplication()).onUpdateChecked();
                    }
            }
    }

    /**
     * No update information could be had: there is nothing to offer.
     */
    @Override
    public final void onUpdateFailed() {
    }

}
