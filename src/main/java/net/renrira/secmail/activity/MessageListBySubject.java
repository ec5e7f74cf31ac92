/*
 * Shows the messages of one thread, or of one message, from the local email provider as an
 * expandable list, with a quick-reply box that sends a plain reply to every address in the thread
 * other than the account's own. onCreate builds a LocalSearch from the intent, pulls the thread-id
 * and uid conditions out of it, queries the provider and hands the cursor to MessageListAdapter;
 * refreshMessages re-queries and closes the screen when nothing is left. The activity also drives
 * IBC login, register, register-judge, two-factor and validate flows and a certificate fetch by
 * adding retained headless task fragments under fixed tags and answering their callbacks with
 * dialogs and toasts. Dialogs asked for while paused are remembered by id and shown on resume, and
 * the messaging listener is registered only between onResume and onPause.
 */
package net.renrira.secmail.activity;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.FolderInfo;
import net.renrira.secmail.MessageReference;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.SortType;
import net.renrira.secmail.adapter.MessageListAdapter;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.crypto.MemberInfo;
import net.renrira.secmail.fragment.AlertItemListener;
import net.renrira.secmail.fragment.BindResultListener;
import net.renrira.secmail.fragment.CertificateWosignPasswordDialog;
import net.renrira.secmail.fragment.CredentialsListener;
import net.renrira.secmail.fragment.CustomAlertDialog;
import net.renrira.secmail.fragment.CustomConfirmDialog;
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
import net.renrira.secmail.fragment.NetwokWarningFragment;
import net.renrira.secmail.fragment.OperationCallback;
import net.renrira.secmail.fragment.ProgressDialogCallback;
import net.renrira.secmail.fragment.ProgressDialogFragment;
import net.renrira.secmail.fragment.RegisterIbcDialogFragment;
import net.renrira.secmail.fragment.RegisterJudgeListener;
import net.renrira.secmail.fragment.RegisterRequestIbcDialogFragment;
import net.renrira.secmail.fragment.RegisterIbcConfirmListener;
import net.renrira.secmail.fragment.StartTwoFactorDialogFrament;
import net.renrira.secmail.fragment.StartTwoFactorTaskFragment;
import net.renrira.secmail.fragment.TwoFactorResultListener;
import net.renrira.secmail.helper.InputMethodUtil;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.Folder;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.RecipientType;
import net.renrira.secmail.store.mime.MimeMessage;
import net.renrira.secmail.store.mime.TextBody;
import net.renrira.secmail.settings.check.LocalFolder;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.settings.check.LocalStore;
import net.renrira.secmail.provider.EmailProvider;
import net.renrira.secmail.search.ConditionsTreeNode;
import net.renrira.secmail.search.LocalSearch;
import net.renrira.secmail.search.SearchField;
import net.renrira.secmail.search.SearchOperator;
import net.renrira.secmail.search.SearchSpecification.SearchCondition;
import net.renrira.secmail.view.MessageDetailListView;
import net.renrira.secmail.view.SingleMessageView;
import net.renrira.secmail.view.ToastHelper;

public class MessageListBySubject extends K9Activity implements TextWatcher,
                                                          GestureDetector.OnGestureListener,
                                                          View.OnClickListener,
                                                          View.OnTouchListener,
                                                          ProgressDialogCallback,
                                                          IbcLoginCallback,
                                                          IbcRegisterListener,
                                                          IbcLoginListener,
                                                          RegisterIbcConfirmListener,
                                                          OperationCallback,
                                                          RegisterJudgeListener,
                                                          CredentialsListener,
                                                          BindResultListener,
                                                          TwoFactorResultListener,
                                                          AlertItemListener,
                                                          IntPairListener,
                                                          CustomConfirmListener {
    
	/**
	 * Tag under which the validate task fragment is added, so onCreate and startIbcValidateTask
	 * can find it again after recreation.
	 */
	private static final String IBC_VALIDATE_TASK_FRAGMENT_TAG = "ibc_validate_task_fragment";

    /**
     * Action code 0, which FetchingDialog maps to the fetching-certificate text.
     */
    private static final int ACTION_FETCH_CERTIFICATE = 0; 
    private static final String SEARCH_OBJECT_KEY = "searchObject";
    public static final String DIALOG_FETCH_CERTIFICATE_TAG = "dialog_fetch_certificate";
    public static final String FETCHING_OK_DIALOG_TAG = "FetchingOkDialog";
    private static final String MESSAGE_REFERENCE_KEY = "message_reference";
    /**
     * Tag of the retained fetch task fragment; startFetchTask and onCreate look it up by this
     * name.
     */
    private static final String TASK_FRAGMENT_TAG = "task_fragment";
    
    /**
     * Reacts to a result code. Code 1 means the certificate was fetched; 2 and 3 are failures
     * shown in an ErrorDialog, 3 with the exception's message and 2 with a fixed text; 9 shows the
     * register-success alert; any other code shows or updates the progress dialog with that code's
     * text. Each of 1, 2, 3 and 9 clears ibcValidating, and 2, 3 and 9 also drop the validate
     * fragment reference so startIbcValidateTask can create a new one.
     */
    void handleFetchResult(int result, Exception ex) {
    	FragmentManager fm = getFragmentManager();
        switch (result) {
            case 1:
                // certificate fetched
                ibcValidating = false;
                dismissFetchingDialog();
                fm.popBackStack();
                // Reloads the account's certificates, clears its need-fetch flag and persists that
                // through AccountManager before the success alert appears.
                account.reloadCertificates(); 
				account.setNeedFetchCertificate(false);
				account.save(preferences);
                CustomAlertDialog.newInstance(this,
    					3,
    					R.string.fetching_certificate_ok_message)
    					.show(getFragmentManager(), FETCHING_OK_DIALOG_TAG);

                break;
            case 3:
                ibcValidating = false;
                ibcValidateTaskFragment = null;
                dismissFetchingDialog();
                fm.popBackStack();
                // Skips adding a second error dialog when one with this tag already exists, for
                // example after two failures in quick succession.
                if (fm.findFragmentByTag(MessageListBySubject$ErrorDialog.TAG) == null) {
                    // ex must be non-null for code 3, since its message fills the error dialog.
                    MessageListBySubject$ErrorDialog errorDialog = MessageListBySubject$ErrorDialog.newInstance(ex.getMessage());
                    fm.beginTransaction().add(errorDialog, MessageListBySubject$ErrorDialog.TAG).commit();
                }
                break;
            case 2:
                ibcValidating = false;
                ibcValidateTaskFragment = null;
                dismissFetchingDialog();
                fm.popBackStack();
                if ((fm.findFragmentByTag(MessageListBySubject$ErrorDialog.TAG)) == null) {
                    MessageListBySubject$ErrorDialog errorDialog = MessageListBySubject$ErrorDialog
                                    .newInstance("\u53d1\u751f\u672a\u77e5\u9519\u8bef");
                    fm.beginTransaction().add(errorDialog, MessageListBySubject$ErrorDialog.TAG).commit();
                }
                break;
            case 9:
                ibcValidating = false;
                ibcValidateTaskFragment = null;
                CustomAlertDialog.newInstance(
						3,
						getResources().getString(R.string.ibc_register_success_title),
						getResources().getString(R.string.ibc_register_success_detail),
						getResources().getString(R.string.ibc_register_ok_title))
						.show(getFragmentManager(), FETCHING_OK_DIALOG_TAG);
				break;
            default:
                // An existing progress dialog only gets its text swapped; a new one is added with
                // commitAllowingStateLoss, so this still works after the activity has saved its
                // state.
                fetchingDialog = (MessageListBySubject$FetchingDialog)fm.findFragmentByTag(MessageListBySubject$FetchingDialog.TAG);
                if (fetchingDialog == null) {
                    fetchingDialog = MessageListBySubject$FetchingDialog.newInstance(result);
                    fm.beginTransaction().add(fetchingDialog, MessageListBySubject$FetchingDialog.TAG).commitAllowingStateLoss();
                } else
                    fetchingDialog.updateMessage(result);
        }
    }

    /**
     * Indices of the reply options list: 0 reply, 1 reply all, 2 forward, 3 move.
     * handleMessageAction and onPairSelected switch on them.
     */
    public static final int ACTION_REPLY_RESULT = 0;

	public static final int ACTION_REPLY_ALL_RESULT = 1;

	public static final int ACTION_FORWARD_RESULT = 2;

	public static final int ACTION_CHOOSE_FOLDER_RESULT = 3;

	public static final int ACTION_MOVE_RESULT = 4;

	private static final int OPTION_NETWORK = 9;

    /**
     * Opens the composer for reply, reply-all or forward, or the move dialog for index 3; a null
     * message gives a toast asking to reopen the mail instead. composeIdentity is passed as it
     * stands, and showReplyOptions sets it to null.
     */
    private void handleMessageAction(int action, final MailMessage message) {
        if (message == null) {
            ToastHelper.getInstance(this).showShort(getResources().getString(R.string.incomplete_mail_please_reopen));
            return;
        }
        switch (action) {
	        case ACTION_REPLY_RESULT:
	            MessageCompose.actionReply(this, message, false, composeIdentity);
	            break;
	        case ACTION_REPLY_ALL_RESULT:
	        	MessageCompose.actionReply(this, message, true, composeIdentity);
	            break;
	        case ACTION_FORWARD_RESULT:
	        	MessageCompose.actionForward(this, message, composeIdentity);
	            break;
	        case ACTION_CHOOSE_FOLDER_RESULT: {
	        	int selectedContext = selectedPosition;
	            showMoveDialog(message);
	            break;
	        }
        }
    }
    
    public static final int ACTION_CHOOSE_FOLDER = 3;

    public static final int ACTION_MOVE = 4;
    
    private static final String DIALOG_CHOOSE_FOLDER_TAG = "dialog_choose_folder";

    /**
     * Dialog ids for showDialogById. Each dialog is tagged "dialog" plus its id, so id 8 gives
     * "dialog8", the tag that dismissTwoFactorDialog and onTwoFactorResult look up.
     */
    private static final int DIALOG_IBC_LOGIN = 5;
    private static final int DIALOG_REGISTER_IBC = 6;
    private static final int DIALOG_REGISTER_REQUEST = 7;
    private static final int DIALOG_TWO_FACTOR = 8;
    private static final int DIALOG_NETWORK_WARNING = 9;

    private static final int OPTION_REPLY = 0;
    private static final int OPTION_REPLY_ALL = 1;
    private static final int OPTION_FORWARD = 2; 
    private static final int OPTION_MOVE = 3;
    /**
     * Message, compose identity and list position stored by showReplyOptions and read back when
     * the reply options dialog reports a choice.
     */
    MailMessage selectedMessage;
    String composeIdentity;
    int selectedPosition;

    private static final String DIALOG_REPLY_OPTIONS_TAG = "dialog_reply_options";

    private static final String DIALOG_DELETE_IN_THREAD_TAG = "dialog_delete_in_thread";
    
	/**
	 * Type codes passed to CustomListDialog and returned to onPairSelected, telling the folder
	 * chooser apart from the reply options.
	 */
	private static final int DIALOG_ID_CHOOSE_FOLDER = 1;
	private static final int DIALOG_ID_REPLY_OPTIONS = 2;
    
	/**
	 * Shorthand for dialogs that need no view, size or message.
	 */
	private void showDialogById(int dialogId) {
		showDialogById(dialogId, null, 0L, null);
	}
	
	/**
	 * size is the mail size in bytes; zero shows no size text.
	 */
	public void showNetworkWarning(SingleMessageView view, long size)
	{
		showDialogById(DIALOG_NETWORK_WARNING, view, size, null);
	}
	
	/**
	 * Creates the dialog for dialogId unless one with its tag is already in the fragment manager,
	 * then shows it, or, while paused, records the id so onResume can show it. An unknown id
	 * creates nothing. view and size are used only by the network warning, and msg only by the
	 * two-factor dialog.
	 */
	private void showDialogById(int dialogId, SingleMessageView view, long size, String msg) {
		DialogFragment dialogInstance = null;

		String dialogFragmentTag = "dialog" + dialogId;
		FragmentManager fm = getFragmentManager(); 
		dialogInstance = (DialogFragment)fm.findFragmentByTag(dialogFragmentTag);
		if (dialogInstance == null) { 
			
			switch (dialogId) {
				case DIALOG_IBC_LOGIN:
					// Without a server list the login dialog is built from the email and the flag
					// true; once setIbcServers has run, that list is passed.
					if (ibcServers == null )
						dialogInstance = IbcLoginServerDialogFragment.newInstance(account.getEmail(), true);
					else{
						dialogInstance = IbcLoginServerDialogFragment.newInstance(account.getEmail(), ibcServers);
					}
					break;
				case DIALOG_REGISTER_IBC:
					dialogInstance = RegisterIbcDialogFragment.newInstance(account.getEmail());
					break;
				case DIALOG_REGISTER_REQUEST:
					dialogInstance = RegisterRequestIbcDialogFragment.newInstance(account.getUuid());
					break;
				case DIALOG_TWO_FACTOR: 
					dialogInstance = StartTwoFactorDialogFrament.newInstance(account.getUuid(), msg);
					break;
				case DIALOG_NETWORK_WARNING:
					// mail size
					String strSize = "";
					// For example a size of 0 leaves the text empty, while a non-zero size is
					// formatted by CacheUtils.formatBytes.
					if (size != 0)
						strSize = CacheUtils.formatBytes(size);
					dialogInstance = NetwokWarningFragment.newInstance(account, strSize, new SingleMessageCallback(this, view));
					break;
			}
			
			// pendingDialogId holds one id, so a second request while paused replaces the first
			// one.
			if (dialogInstance != null && !paused) {
				dialogInstance.show(fm, dialogFragmentTag);
			} else if (paused) {
				// show it again on resume
				pendingDialogId = dialogId;
			}
		}
	}
    
    public static final int ACTION_5 = 5;
    public static final int ACTION_6 = 6;
    public static final int ACTION_7 = 7;
    public static final int ACTION_8 = 8;

    public static final int ACTION_9 = 9;

    public static final int ACTION_10 = 10;

    public static final int ACTION_11 = 11;

    public static final int ACTION_12 = 12;

    public static final int ACTION_13 = 13;

    public static final int ACTION_14 = 14;

    public static final int ACTION_15 = 15;

    public static final int ACTION_16 = 16;

    public static final int ACTION_17 = 17;

    public static final int ACTION_18 = 18;
    /**
     * Columns read from the provider; their order fixes the column indices further down, for
     * example uid at 1, subject at 3 and name at 16.
     */
    private static final String[] PROJECTION_COLUMNS = {
        "id", "uid", "internal_date", "subject", "date", "sender_list", "to_list", "cc_list", "read", "flagged", "answered", "forwarded", "attachment_count", "folder_id", "preview", "account_uuid", "name", "flags", "thread_count"
    };
    /**
     * Filled in the static block with the first 18 columns and "_id".
     */
    private static final String[] PROJECTION;

    /**
     * Returns the value of the first leaf condition on searchField, or null when the search has no
     * such condition; onCreate uses it to pull the thread id and uid out of the search.
     */
    private static String getConditionValue(LocalSearch search, SearchField searchField) {
    	for (ConditionsTreeNode s : (Set<ConditionsTreeNode>) search.getLeafSet()) {
    		SearchCondition cond = s.condition;
    		if (cond.field == searchField)
    			return cond.value;
    	}
    	return null;
    }

    /**
     * Opens this screen on a thread; a non-empty uid adds a uid condition, and queryMessages then
     * selects that one message instead of the whole thread.
     */
    public static void actionDisplayThread(Context context, Account account, Long threadId, String uid) {
    	LocalSearch search = new LocalSearch();
    	search.addAccountUuid(account.getUuid());
    	search.and(SearchField.THREAD_ID, String.valueOf(threadId), SearchOperator.EQUALS);
    	if (uid != null && !uid.equals("")) {
    		search.and(SearchField.UID, String.valueOf(uid), SearchOperator.EQUALS);
    	}
    	Intent intent = new Intent(context, MessageListBySubject.class);
    	intent.putExtra(SEARCH_OBJECT_KEY, search);
    	context.startActivity(intent);
    }

    private GestureDetector gestureDetector;

	Account account;

    private MessagingController messagingController;
    private RelativeLayout quickReplyLayout;
    private EditText quickReplyText;
    private ImageButton quickReplyButton;

    /**
     * Server list from setIbcServers; null until that runs.
     */
    private List ibcServers;
    /**
     * Registered in onResume and removed in onPause, so controller events reach the screen only
     * while it is resumed.
     */
    private MessagingListener messagingListener = new MessageListBySubjectListener(this);

    LinearLayout attachmentOverview;
    private TextView attachmentCountView;
    /**
     * Message handed to showMoveDialog, moved once a folder is picked in onPairSelected.
     */
    private MailMessage pendingMoveMessage;
	int listPosition;
    MessageDetailListView messageListView;
    MessageListAdapter messageAdapter;
    AccountManager preferences;
    private LocalSearch search;
    /**
     * Values of the thread-id and uid conditions of the search; either may be null, and
     * queryMessages picks its query by which ones are set.
     */
    private String threadId;
    private String messageUid;
    private String subject;
    /**
     * Built by updateRecipients from every row: the To set holds sender and To addresses, the Cc
     * set holds Cc addresses, neither holds the account's own identities. sendReply addresses the
     * quick reply to them.
     */
    private Address toRecipients[], ccRecipients[];

    
    private CertificateWosignPasswordDialog certificateDialog; 
    MessageListBySubject$FetchingDialog fetchingDialog;
    /**
     * Owned by the activity: closed in onDestroy and before each re-query in refreshMessages.
     */
    Cursor cursor;
    private MessageListBySubject$TaskFragment taskFragment;
    private MessageListBySubject$IbcValidateTaskFragment ibcValidateTaskFragment;
    
    private IbcLoginTaskFragment ibcLoginTaskFragment;
    private IbcRegisterTaskFragment ibcRegisterTaskFragment;
    private IBCRegisterJudgeFragment ibcRegisterJudgeFragment;
    private StartTwoFactorTaskFragment startTwoFactorTaskFragment;
	private SingleMessageView singleMessageView;
	private SortType sortType = SortType.SORT_DATE;
	
    private boolean sortAscending = false;
    private boolean dateAscending = true;
    boolean suppressRefresh = false;
    boolean pendingDelete = false;

    private boolean paused = false;
    /**
     * -1 means no dialog is waiting for onResume.
     */
    private int pendingDialogId = -1;
    private Menu optionsMenu;
    /**
     * A horizontal fling must exceed these, in pixels and pixels per second, for onFling to act.
     */
    private int minFlingDistance = 150;
    private int minFlingVelocity = 100;
    boolean batchDeleting = false;
    /**
     * List position of the row whose attachment overview shows; -1 until updateAttachmentOverview
     * is called with a row.
     */
    int attachmentPosition = -1;
    /**
     * Folder names at the same indices as the display names returned by getTargetFolders, so an
     * index picked in the chooser maps back to a folder name.
     */
    private String[] folderIds = null;
    /**
     * True from onValidateCodeEntered until handleFetchResult gets code 1, 2, 3 or 9; while true,
     * entered IBC passwords are kept and login result 33 starts validation.
     */
    boolean ibcValidating = false;
    /** Toasts of the delete and move results, and the list refresh after them. */
    final ToastHandler toastHandler = new ToastHandler(this);
    /** A move asked for on this screen, to be confirmed by a toast. */
    boolean moveRequested = false;
    /** The row whose attachment overview shows, and how far its attachment tag lies below the list top. */
    private SingleMessageView expandedItem;
    int scrollOffset;
    /**
     * Kept while validating so startIbcValidateTask can pass them to the validate task.
     */
    private String validateCode;
    private String password;
    
	public static Intent createIntent(Context context, MessageReference messageReference) {
        Intent intent = new Intent(context, MessageListBySubject.class);
        // CLEAR_TOP reuses a running instance of this screen and closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MESSAGE_REFERENCE_KEY, messageReference);
        return intent;
    }
    
    /**
     * The adapter's selected row view, or null while there is no adapter.
     */
    final SingleMessageView getCurrentMessageView() {
    	if (messageAdapter != null) {
    		return messageAdapter.getSelectedView();
    	}
    	return null;
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

	  // Every touch goes through the gesture detector first, so a right fling can close the
	  // screen, and then on to the views as usual.
	  gestureDetector.onTouchEvent(ev);
	  return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.reply_btn:
				sendReply();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);      

		setContentView(R.layout.secmail_message_list_by_subject);

		initGestureDetector();
        setActionBarTitle(getResources().getString(R.string.mail_details));

    	FragmentManager fm = getFragmentManager();
    	// Retained task fragments from before a configuration change are found again by tag, so
    	// cancel calls reach the tasks still running.
    	taskFragment = (MessageListBySubject$TaskFragment)fm.findFragmentByTag(TASK_FRAGMENT_TAG);
    	ibcValidateTaskFragment = (MessageListBySubject$IbcValidateTaskFragment)fm.findFragmentByTag(IBC_VALIDATE_TASK_FRAGMENT_TAG);
    	ibcLoginTaskFragment = (IbcLoginTaskFragment)fm.findFragmentByTag("ibc_task_fragment");
    	ibcRegisterTaskFragment = (IbcRegisterTaskFragment)fm.findFragmentByTag("ibc_register_fragment");
    	ibcRegisterJudgeFragment = (IBCRegisterJudgeFragment)fm.findFragmentByTag("ibc_judeg_task_fragment");
    	startTwoFactorTaskFragment = (StartTwoFactorTaskFragment)fm.findFragmentByTag("start_two_factor_task_fragment");
        quickReplyLayout = (RelativeLayout)findViewById(R.id.quick_reply_layout);
        quickReplyText = (EditText)findViewById(R.id.quickly_reply_message_text);
        quickReplyButton =  (ImageButton) findViewById(R.id.reply_btn);

		View footer = View.inflate(this,
				R.layout.secmail_message_list_by_subject_footer, null);		
		messageListView = (MessageDetailListView) findViewById(R.id.message_list_view);
		messageListView.addFooterView(footer);
		messageListView.setOnScrollListener(new ListScrollListener(this));
        attachmentOverview = (LinearLayout)findViewById(R.id.ll_attachment_overview);
        attachmentOverview.setOnClickListener(new ScrollToSelectedListener(this));

		attachmentCountView= (TextView)findViewById(R.id.tv_attachment_count);
		preferences = AccountManager.getInstance(this);  
		messagingController = MessagingController.getInstance(getApplication());

		Intent intent = getIntent();
		// A search object in the intent is used as it stands; a message reference is turned into a
		// search for that message's thread. The intent must carry one of the two, since search is
		// read further down.
		if (intent.hasExtra(SEARCH_OBJECT_KEY)) {
			search = (LocalSearch) intent.getParcelableExtra(SEARCH_OBJECT_KEY);
		} else if (intent.hasExtra(MESSAGE_REFERENCE_KEY)) {
			MessageReference messageRef = (MessageReference) intent.getParcelableExtra(MESSAGE_REFERENCE_KEY);
			search = new LocalSearch(); 
			search.addAccountUuid(messageRef.accountUuid);
			try {
				Account account = AccountManager.getInstance(this).getAccount(messageRef.accountUuid);
				// Finishes when the account, folder or message cannot be found, or the message
				// carries the deleted flag.
				if (account == null) {
					finish();
					return;
				}
	            String folderName = messageRef.folderName;
	            LocalFolder localFolder = account.getLocalStore().getFolder(folderName);
	            if (localFolder == null) {
	                finish();
	                return;
	            }
	            
	            LocalMessage message = localFolder.getMessage(messageRef.uid);
	            if (message == null || message.isSet(Flag.DELETED)) {
	                finish();
	                return;
	            }
	            
	        	// The message id serves as the thread condition; outside the inbox the uid is
	        	// added too, so only that single message is listed.
	        	search.and(SearchField.THREAD_ID, String.valueOf(message.getId()), SearchOperator.EQUALS);
	            if(!messageRef.folderName.equals(account.getInboxFolderName())) {
	            	search.and(SearchField.UID, String.valueOf(messageRef.uid), SearchOperator.EQUALS);
	            }
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
		
		// The first account uuid of the search decides the account for the whole screen.
		String accountUuid = search.getAccountUuids()[0];
		account = preferences.getAccount(accountUuid);
		messagingController.cancelNotifications(this, account);
		
		threadId = MessageListBySubject.getConditionValue(search, SearchField.THREAD_ID);
		messageUid = MessageListBySubject.getConditionValue(search, SearchField.UID);

		quickReplyButton.setOnClickListener(this);
        // The reply button stays disabled until afterTextChanged sees text.
        quickReplyButton.setEnabled(false);
        quickReplyText.addTextChangedListener(this);

		// queryMessages returns null when neither a thread id nor a uid is set, and the list then
		// gets no adapter.
		cursor = queryMessages();
		if (cursor != null) {
			updateRecipients(cursor);
			updateSubject(cursor);
			messageAdapter = new MessageListAdapter(this, this, cursor, account, subject);
			// Reopens the rows that were expanded before the state was saved, identified by uid.
			if (savedInstanceState != null ){
				if( savedInstanceState.getStringArrayList("expanded_messages") != null ){
					messageAdapter.restoreSelection(savedInstanceState.getStringArrayList("expanded_messages"));
				}
			}
			
			// Message refs returned by onRetainNonConfigurationInstance across a configuration
			// change go back into the new adapter.
			if (getLastNonConfigurationInstance() != null) {
				Object template = getLastNonConfigurationInstance();
				HashMap refs = (HashMap) template;
				messageAdapter.setMessageRefs(refs);
			}			
			messageListView.setAdapter(messageAdapter);
			if (cursor.getCount() > 0)
				messageListView.setSelection(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_delete, menu);
		// Kept so updateStarIcon can change the first item's icon later.
		optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		if (cursor != null)
			cursor.close();

		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Closes the screen on a right fling that moves more than minFlingDistance pixels, faster than
	 * minFlingVelocity, and within 15 degrees of horizontal, since tan(pi/12) is about 0.268. For
	 * example a 200 px move right with 40 px of vertical drift gives 0.2 and closes; 80 px of
	 * drift gives 0.4 and does not.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1.getX() - e2.getX() > minFlingDistance && Math.abs(velocityX) > minFlingVelocity) {
			// left fling: nothing to do

		} else if (e2.getX() - e1.getX() > minFlingDistance && Math.abs(velocityX) > minFlingVelocity) {
			float dx = Math.abs(e2.getX() - e1.getX());
			float dy = Math.abs(e2.getY() - e1.getY());
			if (dx != 0 && dy / dx < Math.tan(Math.PI / 12)) {
				// With an opened message that has a web view, the screen closes only while that
				// view's scrollOffset is 0; with no opened message it closes at once.
				SingleMessageView currentView = getCurrentMessageView();
				if (currentView != null && currentView.messageWebView != null) {
					if (currentView.messageWebView.scrollOffset == 0)
						finish();
				} else if (currentView == null) {
					finish();
				}
	        }
	    }
	    // Returning false leaves the touch unconsumed, so the views still receive it.
	    return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each action needs an opened message and otherwise shows a toast. Star toggles the flag
		// and sets the icon from the new state, delete asks for confirmation first, and reply
		// starts the view's reply.
		switch (item.getItemId()) {

		case R.id.action_star: {
			if (getCurrentMessageView() == null) {
				ToastHelper.getInstance(this).showShort("\u8bf7\u5148\u6253\u5f00\u9700\u8981\u52a0\u661f\u7684\u90ae\u4ef6");
				break;
			}

			getCurrentMessageView().toggleFlag();
			if (getCurrentMessageView().flagged) {
				item.setIcon(R.drawable.newui_ic_action_addstar);
			} else {
				item.setIcon(R.drawable.icon_email_detail_star);
			}

			break;
		}

		case R.id.action_delete: {
			if (getCurrentMessageView() == null) {
				ToastHelper.getInstance(this).showShort("\u8bf7\u5148\u6253\u5f00\u9700\u8981\u5220\u9664\u7684\u90ae\u4ef6");
				break;
			}
			confirmDelete();
			break;
		}

		case R.id.action_reply: {
			if (getCurrentMessageView() == null) {
				ToastHelper.getInstance(this).showShort("\u8bf7\u5148\u6253\u5f00\u9700\u8981\u64cd\u4f5c\u7684\u90ae\u4ef6");
				break;
			}

			getCurrentMessageView().replyToMessage();
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Controller events stop reaching the screen and dialog requests are deferred until
		// onResume.
		messagingController.removeListener(messagingListener);
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		messagingController.addListener(messagingListener);
		paused = false;
		// paused is already false here, so showDialogById shows the dialog rather than deferring
		// it again, and the id is then cleared.
		if (pendingDialogId != -1) {
			showDialogById(pendingDialogId);
			pendingDialogId = -1;
		}
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
      // onCreate reads this back through getLastNonConfigurationInstance and casts it to HashMap.
      Object retained = messageAdapter.getMessageRefs();
      return retained;
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saves the uids of the expanded rows, which onCreate passes to restoreSelection.
    	if( messageAdapter.getSelectedUidList() != null ){
    		outState.putStringArrayList("expanded_messages", messageAdapter.getSelectedUidList());
    	}
    }

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void startActivity(Intent intent) {
		// Any intent whose string form contains "mailto" opens this app's composer for the
		// account; all others start normally.
		if (intent.toString().indexOf("mailto") != -1) {
			MessageCompose.actionCompose(this, account, intent);
		}
		else {
			super.startActivity(intent);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Enables the reply button only for non-empty text; text made only of spaces still counts
		// as text.
		if (quickReplyText.getText() != null && !quickReplyText.getText().toString().equals("")) {
			quickReplyButton.setEnabled(true);
		} else {
			quickReplyButton.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
	}
	
	/**
	 * Falls back to a tag lookup when the field is null, for example after recreation, then
	 * dismisses with state loss allowed, so it works after the state save, and clears the field.
	 */
	final void dismissFetchingDialog() {
		if(fetchingDialog == null) {
			FragmentManager fm = getFragmentManager();
			fetchingDialog = (MessageListBySubject$FetchingDialog)fm.findFragmentByTag(MessageListBySubject$FetchingDialog.TAG);
		}
		if(fetchingDialog != null) {
			fetchingDialog.dismissAllowingStateLoss();
			fetchingDialog = null;
		}
	}
	
	private void dismissTwoFactorDialog() {
	    	FragmentManager fm = getFragmentManager();
	        // "dialog" plus DIALOG_TWO_FACTOR is the tag showDialogById gives the two-factor
	        // dialog.
	        DialogFragment ibcLoginDialog = (DialogFragment)fm.findFragmentByTag("dialog" + DIALOG_TWO_FACTOR);
	        if (ibcLoginDialog != null)
	        	ibcLoginDialog.dismissAllowingStateLoss();
	    }
	
	/**
	 * Adds the judge task fragment with the account uuid on first use; when one is already present
	 * it runs its judge task again.
	 */
	private void startIbcJudgeTask() {
		FragmentManager fm = getFragmentManager(); 
        ibcRegisterJudgeFragment = (IBCRegisterJudgeFragment)fm.findFragmentByTag("ibc_judeg_task_fragment");
        if (ibcRegisterJudgeFragment == null) {
        	ibcRegisterJudgeFragment = new IBCRegisterJudgeFragment();
        	Bundle args = new Bundle();
        	args.putString("userId", account.getUuid());
        	ibcRegisterJudgeFragment.setArguments(args);
            fm.beginTransaction().add(ibcRegisterJudgeFragment, "ibc_judeg_task_fragment").commit(); 
        } else
        	ibcRegisterJudgeFragment.startJudgeTask();
		}
	
    /**
     * Called by FetchingDialog on cancel. Dropping the reference also lets
     * showCertificatePasswordDialog show its dialog again.
     */
    protected final void cancelTaskFragment()
    {
        if (taskFragment != null) {
        	taskFragment.cancelFetch();
            taskFragment = null;
        }
    }

	/**
	 * Code 1 opens the IBC login dialog, 2 the register request dialog and 3 the two-factor
	 * dialog; other codes do nothing.
	 */
	@Override
	public final void onRegisterJudged(int mailCount) {
		switch (mailCount) {
		case 1:
			showDialogById(DIALOG_IBC_LOGIN);
			break;
		case 2:
			showDialogById(DIALOG_REGISTER_REQUEST);
			break;
		case 3:
			showDialogById(DIALOG_TWO_FACTOR);
			break;
		}
	}

	@Override
	public final void onPairSelected(int result, int type) {
		// For the folder chooser, result indexes folderIds from the last getTargetFolders call;
		// for the reply options it is one of the ACTION_*_RESULT indices.
		switch (type) {
			case DIALOG_ID_CHOOSE_FOLDER:
	        	MailMessage myMessage = pendingMoveMessage;
	        	String target = folderIds[result];
	        	// An unsynced message cannot move and gives a toast, and a move into its own
	        	// folder does nothing.
	        	if (!MessagingController.isMoveCapable(myMessage)) {
	        		ToastHelper.getInstance(this).showLongResource(R.string.move_copy_cannot_copy_unsynced_message);
	        	} else if (myMessage.getFolder().getName().equals(target)) {
	            } else {
	                // A count of 1 means this message is the only row, so the screen closes;
	                // otherwise only its row is dropped from the cache and refreshed.
	                if (messageAdapter.getCount() == 1) {
	                	messageAdapter.clearCache();
	                    finish();
	                } else {
	                	messageAdapter.uncacheMessage(myMessage);
	                    messageAdapter.onStatusUpdate(myMessage.getUid());
	                }
	                // Set before the move starts, so the move result can be confirmed by a toast;
	                // onMoveFinished clears it.
	                moveRequested = true;
	                messagingController.moveMessages(account, myMessage.getFolder().getName(), Collections.singletonList(myMessage), target, null);
	            }
	            break;
			case DIALOG_ID_REPLY_OPTIONS:
	    	    MailMessage msg = selectedMessage;
	            if (msg == null) {
	                ToastHelper.getInstance(this).showShort(getResources().getString(R.string.incomplete_mail_please_reopen));
	                return;
	            }
	            // The same mapping as handleMessageAction, applied to the message stored by
	            // showReplyOptions.
	            switch(result) {
	    	        case ACTION_REPLY_RESULT:
	    	            MessageCompose.actionReply(this, msg, false, composeIdentity);
	    	            break;
	    	        case ACTION_REPLY_ALL_RESULT:
	    	        	MessageCompose.actionReply(this, msg, true, composeIdentity);
	    	            break;
	    	        case ACTION_FORWARD_RESULT:
	    	        	MessageCompose.actionForward(this, msg, composeIdentity);
	    	            break;
	    	        case ACTION_CHOOSE_FOLDER_RESULT: 
	    	        	int selectedContext = selectedPosition;
	    	            showMoveDialog(msg);
	    	            break;
	    	    	}
	            break;
		}
	}

    /**
     * The row that reported its attachment tag last, or null.
     */
    final SingleMessageView getExpandedItem() {
        return expandedItem;
    }

    /**
     * The screen y of the top of the message list.
     */
    final int getListTop() {
        // getLocationOnScreen fills x then y, so index 1 is the top edge.
        int[] location = new int[2];
        messageListView.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Clears the flag set when a move was started from this screen.
     */
    final void onMoveFinished() {
        moveRequested = false;
    }

    /**
     * Records the anchor row and shows the overview with nCount while pos lies below the action
     * bar height; pos at or above that height, or a null anchor, hides it. For example with a 56
     * px action bar, pos 120 shows it and pos 40 hides it. attachmentPosition changes only when
     * there is an anchor.
     */
    public final void updateAttachmentOverview(int nCount, int pos, final SingleMessageView anchorView, int position) {
        expandedItem = anchorView;
        if (anchorView != null) {
        	attachmentPosition = position;
        	if (pos > getActionBarHeight()) {
        		attachmentCountView.setText(String.valueOf(nCount));
        		attachmentOverview.setVisibility(View.VISIBLE); 
        	} else {
        		attachmentOverview.setVisibility(View.GONE);
        	}
        } else {
        	attachmentOverview.setVisibility(View.GONE);
        }
    }

	@Override
	public final void onLoginResult(int loginResult, String errMsg) {		
		// Code 1 is success; 20 opens the register dialog, 22 toasts the password error and
		// reopens login, 33 starts validation while a validate code was entered and toasts
		// otherwise, and any other code toasts errMsg.
		Logger.d("secmail", "IBC login result: result = " + loginResult + " errMessage = " + errMsg);
		InputMethodUtil.hideSoftInput(this);
		if (loginResult == 1) {
            ToastHelper.getInstance(this).showShortResource(R.string.ibc_download_success);
            // the key is here now: the open message is decrypted
            if (singleMessageView != null && singleMessageView.isDetailsExpanded())
            	singleMessageView.downloadEncryptedFull();
            // After a login the account's certificates are reloaded, so later reads use the new
            // key.
            if (account != null)
    	        account.reloadCertificates();
		} else {
			switch (loginResult) {
				case 20:
					showDialogById(DIALOG_REGISTER_IBC);
					break;
				case 22:
                    ToastHelper.getInstance(this).showShortResource(R.string.ibc_password_error);
					showDialogById(DIALOG_IBC_LOGIN);
					break;
				case 33: 
					if (ibcValidating) {
						startIbcValidateTask();
					} else {
						ToastHelper.getInstance(this).showShortResource(R.string.ibc_user_not_validate);
					}
				    break;
				default:
					ToastHelper.getInstance(this).showShort(errMsg);
			}
		}
	}
	
	@Override
	public final void onOperationResult(int operationCode, String email,
			String password, String validateCode) {
		// Only operation 4 starts the certificate fetch; other codes are ignored.
		if (operationCode == 4) {
			startFetchTask(email, password, validateCode);
		}
	}
	
	@Override
	public final void onPositive(DialogFragment dialog, int result) {
        // Result 0 deletes the opened message. It is looked up by uid in the folder of the row the
        // adapter cursor points at; if it is missing there and that folder is the inbox the sent
        // folder is tried, and the reverse for sent. Any exception is printed and ends the delete.
        switch (result) {
	        case 0:
		        try {
		        	LocalStore localStore = account.getLocalStore();
		        	Cursor cursor = messageAdapter.getCursor();
		        	SingleMessageView currentView = getCurrentMessageView();
					if (currentView != null) {
						String uid = currentView.getUid();
						MailMessage message = localStore.getFolder(cursor.getString(FOLDER_NAME_COLUMN)).getMessage(uid);

						// the message may sit in the paired folder
						if (message == null) {
				        	if(cursor.getString(FOLDER_NAME_COLUMN).equals(account.getInboxFolderName()) &&
				        			localStore.getFolder(account.getSentFolderName()).getMessage(uid) != null) {
				            	message = localStore.getFolder(account.getSentFolderName()).getMessage(uid);
				            }
				            else if(cursor.getString(FOLDER_NAME_COLUMN).equals(account.getSentFolderName()) &&
				            		localStore.getFolder(account.getInboxFolderName()).getMessage(uid) != null) {
				            	message = localStore.getFolder(account.getInboxFolderName()).getMessage(uid);
				            }
						}
						// Same steps as removeMessage: flags set, row dropped from the cache and
						// refreshed, then the controller deletes.
						suppressRefresh = false;
						pendingDelete = true;
						
						messageAdapter.uncacheMessage(message);
						messageAdapter.onStatusUpdate(message.getUid());
						messagingController.deleteMessages(Collections.singletonList(message));							
					}
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
	        	break;
        }
	}

	@Override
	public final void onCredentialsEntered(String username, String password) {
		// While validating the password is kept for the later validate task; the login runs either
		// way.
		if(ibcValidating)
			this.password = password;
		startIbcLoginTask(username, password);
	}

	@Override
	public final void onServerConfigured(String email, String password, String servers) {
		// Starts or reuses the register task fragment; the servers string goes in under the "guid"
		// key.
		FragmentManager fm = getFragmentManager();
        ibcRegisterTaskFragment = (IbcRegisterTaskFragment)fm.findFragmentByTag("ibc_register_fragment");
        if (ibcRegisterTaskFragment == null) {
        	ibcRegisterTaskFragment = new IbcRegisterTaskFragment();
        	Bundle args = new Bundle();
        	args.putString("userId", email);
        	args.putString("password", password);
        	args.putString("guid", servers);
        	ibcRegisterTaskFragment.setArguments(args);
            fm.beginTransaction().add(ibcRegisterTaskFragment, "ibc_register_fragment").commit(); 
        } else
        	ibcRegisterTaskFragment.startRegister(email, password, servers);
		
	}
	
	/**
	 * Does nothing while a validate fragment is referenced; handleFetchResult clears the reference
	 * on codes 2, 3 and 9, so validation can run again after those. The account email goes in with
	 * the password and validate code kept earlier.
	 */
	private void startIbcValidateTask() {
		if (ibcValidateTaskFragment == null) {
	        FragmentManager fm = getFragmentManager(); 
	        ibcValidateTaskFragment = (MessageListBySubject$IbcValidateTaskFragment)fm.findFragmentByTag(IBC_VALIDATE_TASK_FRAGMENT_TAG);
	        if (ibcValidateTaskFragment == null) {
	        	ibcValidateTaskFragment = new MessageListBySubject$IbcValidateTaskFragment();
	        	Bundle args = new Bundle();
	        	args.putString("email", account.getEmail());
	        	args.putString("password", password);
	        	args.putString("validateCode", validateCode);
	        	ibcValidateTaskFragment.setArguments(args);
	            fm.beginTransaction().add(ibcValidateTaskFragment, IBC_VALIDATE_TASK_FRAGMENT_TAG).commit(); 
	        } else
	        	ibcValidateTaskFragment.startValidate(account.getEmail(), password, validateCode);
		}
	}

	@Override
	public final void onBindResult(String email, String password,
			String phoneNumber, String uStateCode) {
		// Starts or reuses the two-factor task fragment with the account uuid and the bind values.
		FragmentManager fm = getFragmentManager();
        startTwoFactorTaskFragment = (StartTwoFactorTaskFragment)fm.findFragmentByTag("start_two_factor_task_fragment");
        if (startTwoFactorTaskFragment == null) {
        	startTwoFactorTaskFragment = new StartTwoFactorTaskFragment();
        	Bundle args = new Bundle();
        	args.putString("account_uuid", account.getUuid());
        	args.putString("user", email);
        	args.putString("password", password);
        	args.putString("phone", phoneNumber);
        	args.putString("code", uStateCode);
        	startTwoFactorTaskFragment.setArguments(args);
            fm.beginTransaction().add(startTwoFactorTaskFragment, "start_two_factor_task_fragment").commit(); 
        } else
        	startTwoFactorTaskFragment.startTask(email, password, phoneNumber, uStateCode);
	}
	
    /**
     * The first call adds the retained task fragment with the values as arguments, and its
     * onCreate starts the fetch; later calls reuse it through startFetch, which does nothing while
     * a fetch is running.
     */
    protected final void startFetchTask(String email, String password, String validateCode) {
    	FragmentManager fm = getFragmentManager();
        taskFragment = (MessageListBySubject$TaskFragment)fm.findFragmentByTag(TASK_FRAGMENT_TAG);
        if (taskFragment == null) {
            taskFragment = new MessageListBySubject$TaskFragment();
        	Bundle args = new Bundle();
        	args.putString("email", email);
        	args.putString("password", password);
        	args.putString("validateCode", validateCode);
            taskFragment.setArguments(args);
            fm.beginTransaction().add(taskFragment, TASK_FRAGMENT_TAG).commit(); 
        } else {
        	taskFragment.startFetch(email, password, validateCode);
        }
    }

	@Override
	public final void onServerChosen(String userId, String password,
			MemberInfo memberInfo) {
		// Same as startIbcLogin, plus keeping the password while validating.
		if(ibcValidating)
			this.password = password;
		
		FragmentManager fm = getFragmentManager();
        ibcLoginTaskFragment = (IbcLoginTaskFragment)fm.findFragmentByTag("ibc_task_fragment");
        if (ibcLoginTaskFragment == null) {
        	ibcLoginTaskFragment = new IbcLoginTaskFragment();
        	Bundle args = new Bundle();
        	args.putString("userId", userId);
        	args.putString("password", password);
        	args.putSerializable("decryptor", memberInfo);
        	ibcLoginTaskFragment.setArguments(args);
            fm.beginTransaction().add(ibcLoginTaskFragment, "ibc_task_fragment").commit(); 
        } else
        	ibcLoginTaskFragment.startLogin(userId, password, memberInfo);
		
	}
	
	/**
	 * Starts or reuses the login task fragment, passing the chosen server's MemberInfo under the
	 * "decryptor" key.
	 */
	private void startIbcLogin(String userId, String password, MemberInfo decryptor) {
		FragmentManager fm = getFragmentManager();
        ibcLoginTaskFragment = (IbcLoginTaskFragment)fm.findFragmentByTag("ibc_task_fragment");
        if (ibcLoginTaskFragment == null) {
        	ibcLoginTaskFragment = new IbcLoginTaskFragment();
        	Bundle args = new Bundle();
        	args.putString("userId", userId);
        	args.putString("password", password);
        	args.putSerializable("decryptor", decryptor);
        	ibcLoginTaskFragment.setArguments(args);
            fm.beginTransaction().add(ibcLoginTaskFragment,"ibc_task_fragment").commit(); 
        } else
        	ibcLoginTaskFragment.startLogin(userId, password, decryptor);
	}
	
	/**
	 * Same as startIbcLogin but without MemberInfo, so the login fragment gets only user id and
	 * password.
	 */
	private void startIbcLoginTask(String userId, String password) {
		FragmentManager fm = getFragmentManager();
        ibcLoginTaskFragment = (IbcLoginTaskFragment)fm.findFragmentByTag("ibc_task_fragment");
        if (ibcLoginTaskFragment == null) {
        	ibcLoginTaskFragment = new IbcLoginTaskFragment();
        	Bundle args = new Bundle();
        	args.putString("userId", userId);
        	args.putString("password", password);
        	ibcLoginTaskFragment.setArguments(args);
            fm.beginTransaction().add(ibcLoginTaskFragment, "ibc_task_fragment").commit(); 
        } else
        	ibcLoginTaskFragment.startLogin(userId, password);
	}

	@Override
	public final void onProgressDialogDismissed(ProgressDialogFragment progressDialog) {
		// A tag not listed here cancels nothing.
		String tag = progressDialog.getTag();
		// The dismissed dialog's tag picks which running task to cancel; the matching fragment
		// field is set when that task starts, or found again in onCreate.
		if (tag.equals("ibc_login_process_dialog"))
			ibcLoginTaskFragment.cancelTasks();
		else if (tag.equals("register_ibc_process_dialog"))
			ibcRegisterTaskFragment.cancelRegister();
		else if (tag.equals("ibc_register_judge"))
			ibcRegisterJudgeFragment.cancelJudgeTask();
		else if (tag.equals("ibc_start_two_factor_dialog"))
			startTwoFactorTaskFragment.cancelTask();
		
	}

	@Override
	public final void onCancelled() {
		// Cancelling leads back to the register request dialog.
		showDialogById(DIALOG_REGISTER_REQUEST);
	}

	@Override
	public final void onRegisterResult(int regResult, String errMsg) {
		InputMethodUtil.hideSoftInput(this);
		// Code 1 shows the success alert, 2 a time-out toast, 3 the two-factor dialog with errMsg
		// as its message, and any other code toasts errMsg. The alert is committed with state loss
		// allowed, so a result arriving after the state save still shows.
		switch (regResult) {
		case 1:
			getFragmentManager().beginTransaction().add(CustomAlertDialog.newInstance(
					3,
					getResources().getString(R.string.ibc_register_success_title),
					getResources().getString(R.string.ibc_register_success_detail),
					getResources().getString(R.string.ibc_register_ok_title)),
					FETCHING_OK_DIALOG_TAG).commitAllowingStateLoss();
			break;
		case 2:
            ToastHelper.getInstance(this).showLongResource(R.string.ibc_register_check_time_out);
		    break;
		case 3:
			showDialogById(DIALOG_TWO_FACTOR, null, 0L, errMsg);
			break;
		default:
			ToastHelper.getInstance(this).showShort(errMsg);
		}
	}

	@Override
	public final void onTwoFactorResult(int result, String errMsg) {
		InputMethodUtil.hideSoftInput(this);
		// On success the two-factor dialog ("dialog8") closes before the success alert is added;
		// other codes toast errMsg.
		switch (result) {
		case 1:
		    FragmentManager fm = getFragmentManager();
	        DialogFragment twoFacotrDialog = (DialogFragment)fm.findFragmentByTag("dialog" + DIALOG_TWO_FACTOR);
	        if (twoFacotrDialog != null)
	        	twoFacotrDialog.dismissAllowingStateLoss();
			fm.beginTransaction().add(CustomAlertDialog.newInstance(
					3,
					getResources().getString(R.string.ibc_register_success_title),
					getResources().getString(R.string.ibc_register_success_detail),
					getResources().getString(R.string.ibc_register_ok_title)),
					FETCHING_OK_DIALOG_TAG).commitAllowingStateLoss();
			break;
		default:
			ToastHelper.getInstance(this).showShort(errMsg);
		}
	}

	public final void onValidateCodeEntered(String validateCode) {
		// Only the first code counts until the flow ends: while ibcValidating is true, later codes
		// are ignored. The code is kept and the IBC login dialog opens, and login result 33 then
		// starts the validate task.
		if (!ibcValidating) {
			ibcValidating = true;
			this.validateCode = validateCode;
			showDialogById(DIALOG_IBC_LOGIN);
		}
	}
	
	public final void showCertificatePasswordDialog(String email, String validateCode) {
		// The password dialog appears only while no fetch task is referenced and no dialog already
		// sits under its tag.
		if(taskFragment == null) {
			FragmentManager fm = getFragmentManager();
	        certificateDialog = (CertificateWosignPasswordDialog)fm.findFragmentByTag(DIALOG_FETCH_CERTIFICATE_TAG);
	        if (certificateDialog == null) {
	        	certificateDialog = CertificateWosignPasswordDialog.newInstance(email, validateCode);
	            fm.beginTransaction().add(certificateDialog, DIALOG_FETCH_CERTIFICATE_TAG).commit(); 
	        }
		}
	}

	public final void scrollToPosition(int position) {
		messageListView.setSelection(position);
	}

	/**
	 * Sets the first options item's icon to the flagged or unflagged star; does nothing before the
	 * menu exists or for a null view.
	 */
	public final void updateStarIcon(SingleMessageView view) {
		if (optionsMenu != null && view != null) {
			if (view.flagged) {
				optionsMenu.getItem(0).setIcon(R.drawable.newui_ic_action_addstar);
			} else {
				optionsMenu.getItem(0).setIcon(R.drawable.icon_email_detail_star);
			}
		}
	}

	/**
	 * Closes the old cursor and re-queries; when nothing is left, for example after the last
	 * message was deleted or moved, the screen closes. Otherwise recipients and subject are
	 * rebuilt and the new cursor is swapped into the adapter.
	 */
	void refreshMessages() {
		if(cursor != null)
			cursor.close();
    	cursor = queryMessages();
    	if (cursor == null || cursor.getCount() == 0) {
    		finish();
    	} else {
    		if (cursor != null) {
    			updateRecipients(cursor);
    			updateSubject(cursor);
    			messageAdapter.swapCursor(cursor);
    			if (cursor.getCount() > 0)
    				messageListView.setSelection(0);
    		}
    	}
		
	}

	/**
	 * Drops the row from the adapter cache, refreshes it by uid and then deletes through the
	 * controller.
	 */
	private void removeMessage(MailMessage messageTobeRemoved) {
		suppressRefresh = false;
		pendingDelete = true;
		messageAdapter.uncacheMessage(messageTobeRemoved);
		messageAdapter.onStatusUpdate(messageTobeRemoved.getUid());
		messagingController.deleteMessages(Collections.singletonList(messageTobeRemoved));
	}

	private void confirmDelete() {
		// Shows the delete confirmation under its tag, with this activity as listener.
		CustomConfirmDialog.newInstance(this)
		.show(getFragmentManager(), DIALOG_DELETE_IN_THREAD_TAG);
	}

	private String getSubject() {
		return subject;
	}

	/**
	 * Collects every row's message by folder name and uid, puts the cursor back at its old
	 * position so the adapter's current row is unchanged, and deletes them in one call. A
	 * MessagingException during the lookups is logged and nothing is deleted.
	 */
	private void deleteSelectedMessages() {
		batchDeleting = true;
		messageAdapter.clearCache();
		
        try {
	        LocalStore localStore = account.getLocalStore();
	        List<MailMessage> toBeDeleted = new ArrayList<MailMessage>();
			Cursor cursor = messageAdapter.getCursor();
			if (cursor != null) {
				int currentPosition = cursor.getPosition();
				int count = messageAdapter.getCount();
        		for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					toBeDeleted.add(localStore.getFolder(cursor.getString(FOLDER_NAME_COLUMN)).getMessage(cursor.getString(UID_COLUMN)));
					}
				cursor.moveToPosition(currentPosition);
				messagingController.deleteMessages(toBeDeleted);
	        }
        } catch (MessagingException e) {
	    	Logger.e("secmail", "\u6279\u91cf\u5220\u9664\u5931\u8d25\uff1a" + e);
        }
    }

	/**
	 * Initializes our GestureDetector instance.
	 */
	private void initGestureDetector() {

		gestureDetector = new GestureDetector(this, this);
	}

	/**
	 * Lists the folders a message can move to: every local folder except the current one, outbox,
	 * drafts, trash and sent, and for EAS accounts also without folders lacking a server id.
	 * Returns display names and fills folderIds at the same indices, so name 2 pairs with
	 * folderIds[2]. On a MessagingException both are empty.
	 */
	private String[] getTargetFolders(String current) {
		Folder[] folders = {};
		String[] localizedFolderNames = {};
		try
		{
			folders = (Folder[]) account.getLocalStore().getFolders(false).toArray(folders);
	        List<String> targetFolders = new ArrayList<String>();
			List<String> targetFolderIds = new ArrayList<String>();
	        if ("EAS".equals(AccountInfoLoader.parseStoreUri(account.getStoreUri()).protocol)) {
	        	for (int i = 0; i < folders.length; i++) {
	        		if (!current.equals(folders[i].getName()) &&
							!folders[i].getName().equals(account.getOutboxFolderName()) &&
							!folders[i].getName().equals(account.getDraftsFolderName()) &&
							!folders[i].getName().equals(account.getTrashFolderName()) &&
							!folders[i].getName().equals(account.getSentFolderName()) &&
							!StringUtils.isEmpty(folders[i].getServerId())) {
		        		targetFolders.add(FolderInfo.getDisplayName(this, account, folders[i].getName()));
				        targetFolderIds.add(folders[i].getName());
		        	}
				}
	        }
	        else {
		        for (int i = 0; i < folders.length; i++) {
			        if (!current.equals(folders[i].getName()) &&
			        		!folders[i].getName().equals(account.getOutboxFolderName()) &&
			        		!folders[i].getName().equals(account.getDraftsFolderName()) &&
			        		!folders[i].getName().equals(account.getTrashFolderName()) &&
			        		!folders[i].getName().equals(account.getSentFolderName())) { // this is the source folder, no need to be target too  
				        targetFolders.add(FolderInfo.getDisplayName(this, account, folders[i].getName()));
				        targetFolderIds.add(folders[i].getName());
			        }
				}
	        }
			// The empty array only supplies the element type; for a non-empty list toArray
			// allocates a new one of the right size.
			folderIds = targetFolderIds.toArray(localizedFolderNames);
			localizedFolderNames = targetFolders.toArray(localizedFolderNames);
		} catch (MessagingException e) {
			e.printStackTrace();
			folderIds = localizedFolderNames;
		}
		
		return localizedFolderNames;
    }

	/**
	 * Stores message, position and a null identity for onPairSelected, then shows the reply
	 * options; POP3 accounts get their own option list.
	 */
	public final void showReplyOptions(final MailMessage message, final int myPosition) {
		selectedMessage = message;
		composeIdentity = null;
		selectedPosition = myPosition;
		CustomListDialog.newInstance(
				this,
				DIALOG_ID_REPLY_OPTIONS, 
				R.string.choose_actions,
				"POP3".equals(AccountInfoLoader.parseStoreUri(account.getStoreUri()).protocol) ? getResources().getStringArray(R.array.reply_options_entries_pop3) : getResources().getStringArray(R.array.reply_options_entries)
				)
				.show(getFragmentManager(), DIALOG_REPLY_OPTIONS_TAG);
	}

	/**
	 * With an IbcUtil instance, a registered account goes straight to the login dialog and an
	 * unregistered one to the register judge task.
	 */
	public final void setIbcServers(List ibcServers) {
        this.ibcServers = ibcServers;
        if(IbcUtil.getInstance() != null) {
        	if(account.isIbcRegistered())
        		onRegisterJudged(1);
        	else
        		startIbcJudgeTask();	    		
    	}
	}

	private void showMoveDialog(MailMessage message) {
		// Stored so onPairSelected can move this message once a folder is chosen.
		pendingMoveMessage = message;
		CustomListDialog.newInstance(this,
				DIALOG_ID_CHOOSE_FOLDER, 
				R.string.choose_target_folder,
				getTargetFolders(message.getFolder().getName()))
				.show(getFragmentManager(), DIALOG_CHOOSE_FOLDER_TAG);
	}

	/**
	 * Same steps as the move branch of onPairSelected, without setting moveRequested.
	 */
	private void moveMessage(MailMessage message, String target) {
		if (!MessagingController.isMoveCapable(message)) {
			ToastHelper.getInstance(this).showLongResource(R.string.move_copy_cannot_copy_unsynced_message);
		} else if (!message.getFolder().getName().equals(target)) {
			if (messageAdapter.getCount() == 1) {
				messageAdapter.clearCache();
				finish();
			} else {
				messageAdapter.uncacheMessage(message);
				messageAdapter.onStatusUpdate(message.getUid());
			}
			messagingController.moveMessages(account, message.getFolder().getName(), Collections.singletonList(message), target, null);
		}
	}

	/**
	 * In ibc crypto mode, a stored key with the user not yet logged in starts a login task with
	 * that key; otherwise a registered account gets the login dialog and an unregistered one the
	 * judge task.
	 */
	public final void setSingleMessageView(SingleMessageView singleMessageView) {
		this.singleMessageView = singleMessageView;
		if(Secmail.getCryptoMode().equals("ibc"))
		{
			IbcUtil ibcUtil = IbcUtil.getInstance();
			if(account.getIbcKey() != null && !ibcUtil.isUserLogined(account.getEmail()))
			{
				startIbcLoginTask(account.getEmail(), account.getIbcKey());
			}
			else if(account.isIbcRegistered())
			{
				onRegisterJudged(1);
			}
			else
			{
				startIbcJudgeTask();	    		
			}
		}
	}
	
	/**
	 * Takes the first row's subject, passes it through stripSubjectPrefix when there is more than
	 * one row, and falls back to the no-subject string when it is empty or missing. The cursor's
	 * position is restored afterwards.
	 */
	private void updateSubject(Cursor cursor) {
		if (cursor != null){
			int position = cursor.getPosition();
			subject = cursor.moveToFirst() ? cursor.getString(SUBJECT_COLUMN) : null;
			if (cursor.getCount() > 1 && !StringUtils.isEmpty(subject)) {
				subject = InputMethodUtil.stripSubjectPrefix(subject);				
			}
			if (StringUtils.isEmpty(subject))
				subject = getString(R.string.general_no_subject); 
			cursor.moveToPosition(position);
		}
	}
	
	final Cursor queryMessages() {
		Cursor myCursor = null;
		String[] projection = PROJECTION;
	    String sort = getSortOrder();
		
		// threadId holds the id of the opened message: the uid query matches uid and the id column
		// against it, and the thread URI finds its thread by it. With neither value set, the
		// result is null.
		if (messageUid != null) {
			Uri uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + account.getUuid() + "/messages");
			// Both the uid and the id must match, so only rows with that uid and id are returned.
			String selection = "uid = ?" + " AND id = ?";
			List<String> selectionArgsList = new ArrayList<String>();
			selectionArgsList.add(messageUid);
			selectionArgsList.add(threadId);
			String[] selectionArgs = selectionArgsList.toArray(new String[0]);
			myCursor = getContentResolver().query(uri, projection, selection, selectionArgs, sort);
		} else if (threadId != null) {
			Uri uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + account.getUuid() + "/thread/" + threadId);
			// a message deleted here goes to the trash and leaves the thread
			myCursor = getContentResolver().query(uri, projection, "name != ?",
					new String[] { account.getTrashFolderName() }, sort);
		}
		return myCursor;
	}
	
	/**
	 * Builds an ORDER BY clause: the chosen column in the sortAscending direction, then, except
	 * for date and arrival sorts, date in the dateAscending direction, and last id descending. The
	 * defaults give "date DESC, id DESC"; an ascending subject sort with dateAscending true gives
	 * "subject COLLATE NOCASE ASC, date ASC, id DESC".
	 */
	private String getSortOrder() {
        String sortColumn;
        String sortAscending = this.sortAscending ? " ASC" : " DESC";
        String dateSortDirection;
        String secondarySort = "";
        switch (this.sortType) {
            case SORT_ARRIVAL:
                sortColumn = "internal_date";
                break;
            case SORT_ATTACHMENT:
                // The expression is 0 for rows with attachments and 1 for the rest, so ascending
                // puts messages with attachments first.
                sortColumn = "(attachment_count < 1)";
                break;
            case SORT_FLAGGED:
                sortColumn = "(flagged != 1)";
                break;
            case SORT_SUBJECT:
                sortColumn = "subject COLLATE NOCASE";
                break;
            case SORT_SENDER:
                sortColumn = "sender_list";
                break;
            case SORT_UNREAD:
                sortColumn = "read";
                break;
            case SORT_DATE:
            default: {
                sortColumn = "date";
            }
        }


        if (this.sortType != SortType.SORT_DATE && this.sortType != SortType.SORT_ARRIVAL) {
            dateSortDirection = (this.dateAscending ? " ASC, " : " DESC, ");
            secondarySort = "date" + dateSortDirection;
        }

        return sortColumn + sortAscending + ", " + secondarySort + "id DESC";

	}
	
	/**
	 * Collects addresses from every row, keyed by address so duplicates collapse; sender and To
	 * addresses both go into the To set. With no To address the quick-reply bar hides. Exactly one
	 * address in total gives a hint naming that person, or the address when the name is empty; any
	 * other count gives a fixed hint.
	 */
	private void updateRecipients(Cursor cursor) {
	    HashMap<String, Address> senders = new HashMap<String, Address>();
	    HashMap<String, Address> ccs = new HashMap<String, Address>();
		int prevPosition = cursor.getPosition();
		int num = cursor.getCount();
		for (int i=0; i< num; i++){
			cursor.moveToPosition(i);
			String sender = cursor.getString(SENDER_LIST_COLUMN);
			String recepient = cursor.getString(TO_LIST_COLUMN);
			String cc = cursor.getString(CC_LIST_COLUMN);
			Address[] sndAddr = Address.parse(sender);
			Address[] recAddr = Address.parse(recepient);
			Address[] ccAddr = Address.parse(cc);
		    for (Address address : sndAddr) {
		        if (!account.isAnIdentity(address)) {
		        	senders.put(address.getAddress(), address);
		        }
		    }
		    for (Address address : recAddr) {
		        if (!account.isAnIdentity(address)) {
		            senders.put(address.getAddress(), address);
		        }
		    }
		    for (Address address : ccAddr) {
		        if (!account.isAnIdentity(address)) {
		            ccs.put(address.getAddress(), address);
		        }
		    }
		}
		// Puts the cursor back where the caller left it.
		cursor.moveToPosition(prevPosition);
		toRecipients = new Address[senders.size()];
		ccRecipients = new Address[ccs.size()];
		senders.values().toArray(toRecipients);
		ccs.values().toArray(ccRecipients);
		if (toRecipients.length > 0) {
		    String hint = "";
			int recipz = toRecipients.length + ccRecipients.length;
			if (recipz != 1) {
				hint = "\u5feb\u901f\u56de\u590d\u5168\u90e8:";
			} else { 
				hint = "\u56de\u590d\u7ed9\uff1a" 
				+ (Strings.isNullOrEmpty(toRecipients[0].getPersonal())?toRecipients[0].getAddress():toRecipients[0].getPersonal());
			}
			quickReplyText.setHint(hint);
		} else {
			quickReplyLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Indices into PROJECTION, in the order of PROJECTION_COLUMNS.
	 */
	private static final int UID_COLUMN = 1;
	private static final int FOLDER_NAME_COLUMN = 16;
	private static final int SUBJECT_COLUMN = 3;
    private static final int SENDER_LIST_COLUMN = 5;
    private static final int TO_LIST_COLUMN = 6;
    private static final int CC_LIST_COLUMN = 7;
	
	/**
	 * Builds an unsigned, unencrypted message from the account to the collected To and Cc
	 * addresses, with the reply prefix plus the thread subject and the typed text as body, and
	 * hands it to the controller to send. A MessagingException while building is rethrown
	 * unchecked, so nothing is sent.
	 */
	private void sendReply() {
		MimeMessage message;
        try {
			message = new MimeMessage();
			message.setSentDate(new Date());
			
			message.setFrom(new Address(account.getEmail(), account.getName()));
			message.setRecipients(RecipientType.TO, toRecipients);
	        if (ccRecipients != null && ccRecipients.length > 0) {
	        	message.setRecipients(RecipientType.CC, ccRecipients);
	        }
	        message.setSubject(getResources().getString(R.string.compose_subject_reply) + subject);
			message.setHeader("User-Agent", getString(R.string.message_header_mua));
			
			String text = quickReplyText.getText().toString();
			TextBody body = new TextBody(text);
			// Length and offset mark the whole body as composed text starting at 0.
			body.setComposedMessageLength(Integer.valueOf(text.length()));
			body.setComposedMessageOffset(Integer.valueOf(0));
			message.setBody(body);
			
			message.setFlag(Flag.X_SMIME_SIGNED, false);
			message.setFlag(Flag.X_SMIME_ENCRYPTED, false);
			

		} catch (MessagingException me) {
			throw new RuntimeException("Failed to create a new message for send or save", me);
		}
 

		messagingController.sendMessage(account, message);
		// clear text so that next time if there's any reply, it won't contain the previous one
		quickReplyText.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// the keyboard of the reply field, which may have lost the focus to the button
		imm.hideSoftInputFromWindow(quickReplyText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
    
    /**
     * Builds the same message as sendReply without sending it or clearing the field.
     */
    private MailMessage buildReplyMessage() throws MessagingException {
		MimeMessage message;
        message = new MimeMessage();
		message.setSentDate(new Date());
		
		message.setFrom(new Address(account.getEmail(), account.getName()));
		message.setRecipients(RecipientType.TO, toRecipients);
        if (ccRecipients != null && ccRecipients.length > 0) {
        	message.setRecipients(RecipientType.CC, ccRecipients);
        }
        message.setSubject(getResources().getString(R.string.compose_subject_reply) + subject);
		message.setHeader("User-Agent", getString(R.string.message_header_mua));
		
		String text = quickReplyText.getText().toString();
		TextBody body = new TextBody(text);
		body.setComposedMessageLength(Integer.valueOf(text.length()));
		body.setComposedMessageOffset(Integer.valueOf(0));
		message.setBody(body);
		
		message.setFlag(Flag.X_SMIME_SIGNED, false);
		message.setFlag(Flag.X_SMIME_ENCRYPTED, false);
		
		return message;
	}	
    
    static {
        // Copies the first 18 of the 19 projection columns, leaving out thread_count, and adds the row id
        // the list adapter (a CursorAdapter) needs.
        PROJECTION = InputMethodUtil.copyOf(PROJECTION_COLUMNS, 19);
        PROJECTION[18] = "_id";
    }
    
    /**
     * Only closes the dialog.
     */
    @Override
    public final void onItemClick(DialogFragment dialog, int type) {
    	dialog.dismiss();
    }
    
    /**
     * Only closes the dialog; nothing else changes.
     */
    @Override
    public final void onNegative(DialogFragment dialog, int result) {
    	dialog.dismiss();
    }
    
	
}
