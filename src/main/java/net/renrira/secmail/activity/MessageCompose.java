package net.renrira.secmail.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrolor.api.SecEngineException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jakarta.mail.internet.MimeUtility;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.MessageReference;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.misc.Attachment;
import net.renrira.secmail.activity.misc.AttachmentState;
import net.renrira.secmail.activity.setup.MailboxSecuritySetupActivity;
import net.renrira.secmail.activity.setup.MessageInfoFromPartnerApp;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.crypto.CertStore;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.crypto.SmimeEncrypter;
import net.renrira.secmail.crypto.SmimeSigner;
import net.renrira.secmail.fragment.AttachmentSizeWarningFragment;
import net.renrira.secmail.fragment.IbcLoginListener;
import net.renrira.secmail.fragment.IbcLoginTaskFragment;
import net.renrira.secmail.fragment.NicknameFragmentDialog;
import net.renrira.secmail.fragment.ProgressDialogCallback;
import net.renrira.secmail.fragment.ProgressDialogFragment;
import net.renrira.secmail.helper.EmailPatterns;
import net.renrira.secmail.helper.InputMethodUtil;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.provider.ContactsProvider;
import net.renrira.secmail.settings.check.FileBody;
import net.renrira.secmail.settings.check.LocalBodyPart;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.provider.AttachmentProvider;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.BodyPart;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.Multipart;
import net.renrira.secmail.store.Part;
import net.renrira.secmail.store.RecipientType;
import net.renrira.secmail.store.mime.MessageConverter;
import net.renrira.secmail.store.mime.MimeBodyPart;
import net.renrira.secmail.store.mime.MimeMessage;
import net.renrira.secmail.store.mime.MimeMultipart;
import net.renrira.secmail.store.mime.TextBody;
import net.renrira.secmail.view.ContactsCompletionView;
import net.renrira.secmail.view.ToastHelper;

/**
 * 写邮件: 新邮件、回复、全部回复、转发和编辑草稿. 收件人以地址令牌输入(联系人自动补全,
 * 或从联系人选择器添加), 可添加图片、照片和文件附件; 发送时可按当前加密方式(IBC 或 S/MIME)
 * 加密, 返回时可存为草稿.
 * <p>
 * 选择器的结果: 联系人选择器返回 EXTRA_CONTACT_EMAILS / EXTRA_CONTACT_NAMES(一一对应的地址和
 * 名字), 图片和文件选择器返回 EXTRA_FILE_PATHS(所选文件的路径), 都以 RESULT_OK 返回.
 */
public class MessageCompose extends K9Activity implements View.OnClickListener, FilterQueryProvider,
        IbcLoginListener, View.OnLayoutChangeListener, ProgressDialogCallback {
    /** 联系人选择器所选联系人的地址, ArrayList&lt;String&gt; */
    public static final String EXTRA_CONTACT_EMAILS = "contact_emails";
    /** 与 EXTRA_CONTACT_EMAILS 同序的联系人名字, ArrayList&lt;String&gt; */
    public static final String EXTRA_CONTACT_NAMES = "contact_names";
    /** 图片或文件选择器所选文件的路径, ArrayList&lt;String&gt; */
    public static final String EXTRA_FILE_PATHS = "file_paths";

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_ACTION = "compose_action";
    private static final String EXTRA_MESSAGE_REFERENCE = "message_reference";
    private static final String EXTRA_IDENTITY = "identity";
    private static final String EXTRA_MAILTO = "mailto";
    private static final String EXTRA_TO = "to";
    private static final String EXTRA_PARTNER_MESSAGE = "messageInfoFromPartnerApp";

    private static final String TASK_FRAGMENT_TAG = "compose_task_fragment";
    private static final String WAITING_FOR_SMIME_TAG = "waitingForSmime";
    private static final String WAITING_FOR_ATTACHMENTS_TAG = "waitingForAttachment";

    private static final int ACTION_CONTACTS_TO = 1;
    private static final int ACTION_CONTACTS_CC = 2;
    private static final int ACTION_CONTACTS_BCC = 3;
    private static final int ACTION_ADD_IMAGE = 4;
    private static final int ACTION_TAKE_PHOTO = 5;
    private static final int ACTION_ADD_FILE = 6;

    /** 10 MiB before encryption, 20 MiB without: above it sending may fail */
    private static final long ENCRYPTED_SIZE_LIMIT = 10485760;
    private static final long SIZE_LIMIT = 20971520;

    Account account;
    /** the sender: the account the mail goes out from */
    Account identity;
    ComposeMode action = ComposeMode.COMPOSE;
    MessageReference messageReference;
    long draftId = -1;
    final ComposeHandler handler = new ComposeHandler(this);

    MailMessage sourceMessage;
    boolean sourceProcessed;

    ViewGroup attachmentsLayout;
    HorizontalScrollView scrollView;
    int attachmentCounter;
    /** attachments whose size or content is still being read */
    int pendingLoadCount;
    PendingAction pendingAction = PendingAction.NONE;

    boolean encryptEnabled;
    boolean encryptRequested;
    CompoundButton encryptToggle;
    String certErrorMessage;

    ContactsCompletionView toView;
    ContactsCompletionView ccView;
    ContactsCompletionView bccView;
    View toPanel;
    View ccPanel;
    View bccPanel;

    private View safeOptions;
    private View safeOptionHint;
    private TextView ccHint;
    private View bccWrapper;
    private EditText subjectView;
    private EditText messageContentView;
    private EditText signatureView;
    private View newAttachments;
    private View quotedTextBar;
    private EditText quotedText;
    private WebView quotedHtml;
    private Button editOriginalButton;
    private View quotedTextEditButton;

    private PanelVisibility quotedTextMode = PanelVisibility.NONE;
    private BodyFormat quotedTextFormat = BodyFormat.TEXT;
    private String quotedHtmlContent;
    private String inReplyTo;
    private String references;

    private boolean sendEnabled;
    private boolean draftNeedsSaving;
    private boolean nicknameAsked;
    private boolean sizeConfirmed;
    private File cameraFile;
    private ScrollChangeListener sizeListener;

    /**
     * A new mail from the account; null means the default account (the unified view has none).
     */
    public static void compose(Context context, Account account) {
        context.startActivity(createIntent(context, account, ComposeMode.COMPOSE));
    }

    /**
     * Opens a draft or an outbox mail for editing.
     */
    public static void editMessage(Context context, MessageReference messageReference) {
        Intent i = new Intent(context, MessageCompose.class);
        i.putExtra(EXTRA_ACCOUNT, messageReference.accountUuid);
        i.putExtra(EXTRA_ACTION, ComposeMode.EDIT_DRAFT.name());
        i.putExtra(EXTRA_MESSAGE_REFERENCE, messageReference);
        context.startActivity(i);
    }

    /**
     * A new mail filled with what the partner app handed over (recipients, subject, text, files).
     */
    public static void composeWithPartnerMessage(Context context, Account account,
            MessageInfoFromPartnerApp messageInfo) {
        Intent i = createIntent(context, account, ComposeMode.COMPOSE);
        i.putExtra(EXTRA_PARTNER_MESSAGE, messageInfo);
        context.startActivity(i);
    }

    public static void actionReply(Context context, MailMessage message, boolean replyAll, String identity) {
        context.startActivity(createSourceIntent(context, message,
                replyAll ? ComposeMode.REPLY_ALL : ComposeMode.REPLY, identity));
    }

    public static void actionForward(Context context, MailMessage message, String identity) {
        context.startActivity(createSourceIntent(context, message, ComposeMode.FORWARD, identity));
    }

    /**
     * A new mail from a mailto link. The link travels as an extra, so the intent itself names no
     * mailto and MessageListBySubject.startActivity does not divert it again.
     */
    public static void actionCompose(Context context, Account account, Intent mailto) {
        Intent i = createIntent(context, account, ComposeMode.COMPOSE);
        i.putExtra(EXTRA_MAILTO, mailto.getDataString());
        context.startActivity(i);
    }

    /**
     * A new mail to one address.
     */
    public static void actionCompose(Context context, Account account, Address address) {
        Intent i = createIntent(context, account, ComposeMode.COMPOSE);
        i.putExtra(EXTRA_TO, address.toString());
        context.startActivity(i);
    }

    private static Intent createIntent(Context context, Account account, ComposeMode mode) {
        Intent i = new Intent(context, MessageCompose.class);
        if (account != null) {
            i.putExtra(EXTRA_ACCOUNT, account.getUuid());
        }
        i.putExtra(EXTRA_ACTION, mode.name());
        return i;
    }

    private static Intent createSourceIntent(Context context, MailMessage message, ComposeMode mode,
            String identity) {
        MessageReference reference = new MessageReference();
        reference.accountUuid = message.getFolder().getAccount().getUuid();
        reference.folderName = message.getFolder().getName();
        reference.uid = message.getUid();
        Intent i = createIntent(context, message.getFolder().getAccount(), mode);
        i.putExtra(EXTRA_MESSAGE_REFERENCE, reference);
        i.putExtra(EXTRA_IDENTITY, identity);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        AccountManager accountManager = AccountManager.getInstance(this);
        account = accountManager.getAccount(intent.getStringExtra(EXTRA_ACCOUNT));
        if (account == null) {
            account = accountManager.getDefaultAccount();
        }
        if (account == null) {
            finish();
            return;
        }
        identity = account;
        if (intent.getStringExtra(EXTRA_IDENTITY) != null) {
            Account chosen = accountManager.findAccountByEmail(intent.getStringExtra(EXTRA_IDENTITY));
            if (chosen != null) {
                identity = account = chosen;
            }
        }
        if (intent.getStringExtra(EXTRA_ACTION) != null) {
            action = ComposeMode.valueOf(intent.getStringExtra(EXTRA_ACTION));
        }
        messageReference = intent.getParcelableExtra(EXTRA_MESSAGE_REFERENCE);

        setContentView(R.layout.activity_message_compose);
        findViews();
        setupSender();
        updateSignature();

        if (intent.getStringExtra(EXTRA_MAILTO) != null) {
            initFromMailto(Uri.parse(intent.getStringExtra(EXTRA_MAILTO)));
        }
        if (intent.getStringExtra(EXTRA_TO) != null) {
            addAddresses(toView, Address.parse(intent.getStringExtra(EXTRA_TO)));
        }
        MessageInfoFromPartnerApp partnerMessage = intent.getParcelableExtra(EXTRA_PARTNER_MESSAGE);
        if (partnerMessage != null) {
            initFromPartnerMessage(partnerMessage);
        }
        if (messageReference != null && action != ComposeMode.COMPOSE) {
            MessagingController.getInstance(getApplication()).loadMessageForView(account,
                    messageReference.folderName, messageReference.uid, new MessageViewCallback(this));
        }
        encryptToggle.setChecked(identity.isAlwaysEncrypt());
        setAlternateLayout(encryptEnabled);
        updateCryptoStatus();
        checkAndEnableSendActions();
        draftNeedsSaving = false;
    }

    private void findViews() {
        safeOptions = findViewById(R.id.safe_options);
        safeOptionHint = findViewById(R.id.safe_option_hint);
        encryptToggle = (CompoundButton) findViewById(R.id.safe_option_encrypted);
        toView = (ContactsCompletionView) findViewById(R.id.to);
        ccView = (ContactsCompletionView) findViewById(R.id.cc);
        bccView = (ContactsCompletionView) findViewById(R.id.bcc);
        toPanel = findViewById(R.id.add_to);
        ccPanel = findViewById(R.id.add_cc);
        bccPanel = findViewById(R.id.add_bcc);
        ccHint = (TextView) findViewById(R.id.cc_bcc_hint);
        bccWrapper = findViewById(R.id.bcc_wrapper);
        subjectView = (EditText) findViewById(R.id.subject);
        messageContentView = (EditText) findViewById(R.id.message_content);
        signatureView = (EditText) findViewById(R.id.lower_signature);
        newAttachments = findViewById(R.id.newattachments);
        scrollView = (HorizontalScrollView) findViewById(R.id.attach_horizontal_scrollview);
        attachmentsLayout = (ViewGroup) findViewById(R.id.attachment_tile_grid);
        scrollView.setVisibility(View.GONE);
        quotedTextBar = findViewById(R.id.quoted_text_bar);
        quotedText = (EditText) findViewById(R.id.quoted_text);
        quotedHtml = (WebView) findViewById(R.id.quoted_html);
        editOriginalButton = (Button) findViewById(R.id.message_editoriginal);
        quotedTextEditButton = findViewById(R.id.quoted_text_edit);

        encryptToggle.setOnCheckedChangeListener(new SecureToggleListener(this));
        RecipientFocusListener focusListener = new RecipientFocusListener(this, (byte) 0);
        HintTouchListener hintListener = new HintTouchListener(this, (byte) 0);
        ComposeFieldWatcher fieldWatcher = new ComposeFieldWatcher(this);
        ComposeTextWatcher cryptoWatcher = new ComposeTextWatcher(this);
        for (ContactsCompletionView view : new ContactsCompletionView[] {toView, ccView, bccView}) {
            view.setOnFocusChangeListener(focusListener);
            view.addTextChangedListener(fieldWatcher);
            view.addTextChangedListener(cryptoWatcher);
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.recipient_dropdown_item, null,
                    new String[] {"email"}, new int[] {R.id.text1}, 0);
            adapter.setFilterQueryProvider(this);
            view.setAdapter(adapter);
        }
        subjectView.setOnFocusChangeListener(focusListener);
        messageContentView.setOnFocusChangeListener(focusListener);
        subjectView.addTextChangedListener(fieldWatcher);
        messageContentView.addTextChangedListener(fieldWatcher);
        findViewById(R.id.compose_to_hint).setOnTouchListener(hintListener);
        ccHint.setOnTouchListener(hintListener);
        findViewById(R.id.compose_bcc_hint).setOnTouchListener(hintListener);

        toPanel.setOnClickListener(this);
        ccPanel.setOnClickListener(this);
        bccPanel.setOnClickListener(this);
        findViewById(R.id.add_addAttachment).setOnClickListener(this);
        findViewById(R.id.add_attachment_image_new).setOnClickListener(new AddImageClickListener(this));
        findViewById(R.id.add_attachment_camera_new).setOnClickListener(new TakePhotoClickListener(this));
        findViewById(R.id.add_attachment_file_new).setOnClickListener(new AddFileClickListener(this));
        editOriginalButton.setOnClickListener(this);
        quotedTextEditButton.setOnClickListener(this);
        quotedHtml.setWebViewClient(new UrlBlockingWebViewClient(this));
        sizeListener = new ScrollChangeListener(this);
        findViewById(R.id.scrollView1).addOnLayoutChangeListener(this);
        showOrHideQuotedText(PanelVisibility.NONE);
        onPrimaryFieldFocused();
    }

    /**
     * The sender spinner lists every account by its description, the name
     * IdentitySelectedListener looks the account up by.
     */
    private void setupSender() {
        Account[] accounts = AccountManager.getInstance(this).getAccounts();
        String[] names = new String[accounts.length];
        int selected = 0;
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].getDescription();
            if (accounts[i].equals(identity)) {
                selected = i;
            }
        }
        Spinner spinner = (Spinner) findViewById(R.id.senderSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
        spinner.setOnItemSelectedListener(new IdentitySelectedListener(this, names));
    }

    /**
     * mailto:a@b?cc=c&amp;subject=s&amp;body=t. The part after "mailto:" is read as the query of
     * a hierarchical uri, since the opaque mailto uri has no query parameters.
     */
    private void initFromMailto(Uri mailto) {
        String specific = mailto.getEncodedSchemeSpecificPart();
        int end = specific.indexOf('?');
        addAddresses(toView, Address.parse(Uri.decode(end < 0 ? specific : specific.substring(0, end))));
        QueryParameters params = new QueryParameters(Uri.parse("mailto://x/?" + (end < 0 ? "" : specific.substring(end + 1))));
        for (Object to : params.getQueryParameters("to")) {
            addAddresses(toView, Address.parse((String) to));
        }
        for (Object cc : params.getQueryParameters("cc")) {
            addAddresses(ccView, Address.parse((String) cc));
        }
        for (Object bcc : params.getQueryParameters("bcc")) {
            addAddresses(bccView, Address.parse((String) bcc));
        }
        List subject = params.getQueryParameters("subject");
        if (!subject.isEmpty()) {
            subjectView.setText((String) subject.get(0));
        }
        List body = params.getQueryParameters("body");
        if (!body.isEmpty()) {
            messageContentView.setText((String) body.get(0));
        }
    }

    private void initFromPartnerMessage(MessageInfoFromPartnerApp info) {
        addAddresses(toView, info.getToList());
        addAddresses(ccView, info.getCcList());
        addAddresses(bccView, info.getBccList());
        if (info.getSubject() != null) {
            subjectView.setText(info.getSubject());
        }
        if (info.getBody() != null) {
            messageContentView.setText(info.getBody());
        }
        if (info.getAttachmentList() != null) {
            for (Object path : info.getAttachmentList()) {
                handler.post(new AttachmentAddTask(this, Uri.fromFile(new File((String) path)), null));
            }
        }
    }

    private void addAddresses(ContactsCompletionView view, List<String> addresses) {
        if (addresses != null) {
            for (String address : addresses) {
                addAddresses(view, Address.parse(address));
            }
        }
    }

    private void addAddresses(ContactsCompletionView view, Address[] addresses) {
        for (Address address : addresses) {
            view.addObject(address);
        }
    }

    private static Address[] getAddresses(ContactsCompletionView view) {
        List objects = view.getObjects();
        return (Address[]) objects.toArray(new Address[objects.size()]);
    }

    private boolean hasRecipients() {
        return toView.getText().toString().trim().length() > 0 || ccView.getText().toString().trim().length() > 0
                || bccView.getText().toString().trim().length() > 0;
    }

    /**
     * Contacts whose address or name holds the typed text, for the recipient fields' suggestions.
     */
    @Override
    public Cursor runQuery(CharSequence constraint) {
        if (constraint == null || constraint.toString().trim().length() == 0) {
            return null;
        }
        return getContentResolver().query(ContactsProvider.CONTENT_URI.buildUpon()
                .appendPath(constraint.toString().trim()).build(), ContactsProvider.DEFAULT_PROJECTION, null, null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(encryptEnabled ? R.menu.menu_send_encrypt : R.menu.menu_send, menu);
        MenuItem send = menu.findItem(R.id.action_done);
        send.setEnabled(sendEnabled);
        Button sendButton = new Button(this);
        sendButton.setText(send.getTitle());
        sendButton.setEnabled(sendEnabled);
        sendButton.setOnClickListener(new ComposeClickListener(this));
        send.setActionView(sendButton);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            sendOrSaveMessage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!draftNeedsSaving) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.save_or_discard_draft_message_dlg_title)
                .setPositiveButton(R.string.save_draft_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveMessage();
                    }
                })
                .setNegativeButton(R.string.discard_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.add_to:
            handleAction(ACTION_CONTACTS_TO);
            break;
        case R.id.add_cc:
            handleAction(ACTION_CONTACTS_CC);
            break;
        case R.id.add_bcc:
            handleAction(ACTION_CONTACTS_BCC);
            break;
        case R.id.add_addAttachment:
            newAttachments.setVisibility(newAttachments.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            break;
        case R.id.attachment_delete:
            removeAttachment((View) v.getTag());
            break;
        case R.id.message_editoriginal:
            showOrHideQuotedText(quotedTextMode == PanelVisibility.SHOW ? PanelVisibility.HIDE : PanelVisibility.SHOW);
            break;
        case R.id.quoted_text_edit:
            // the quoted HTML becomes plain text the user can edit
            quotedText.setText(android.text.Html.fromHtml(quotedHtmlContent).toString());
            quotedTextFormat = BodyFormat.TEXT;
            showOrHideQuotedText(PanelVisibility.SHOW);
            break;
        default:
            break;
        }
    }

    /**
     * 1-3 pick contacts for to, cc, bcc; 4 pick images, 5 take a photo, 6 pick files.
     */
    void handleAction(int code) {
        try {
            switch (code) {
            case ACTION_CONTACTS_TO:
            case ACTION_CONTACTS_CC:
            case ACTION_CONTACTS_BCC:
                // The combined picker adds the partner app's contacts as a second page; without
                // that app it would stay empty, so the single list is used.
                boolean partner = getPackageManager().resolveContentProvider(
                        ContactListCombinedActivity.SECONDARY_CONTENT_URI.getAuthority(), 0) != null;
                startActivityForResult(new Intent(this, partner ? ContactListCombinedActivity.class
                        : ContactListActivity.class), code);
                break;
            case ACTION_ADD_IMAGE:
                startActivityForResult(new Intent(this, ImageBroswerActivityWithoutOOMWithCache.class), code);
                break;
            case ACTION_TAKE_PHOTO:
                File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
                cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(capture, code);
                break;
            case ACTION_ADD_FILE:
                startActivityForResult(new Intent(this, FileBroswerActivity.class), code);
                break;
            default:
                break;
            }
        } catch (ActivityNotFoundException e) {
            Logger.e("secmail", "No activity for compose action " + code, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || (data == null && requestCode != ACTION_TAKE_PHOTO)) {
            return;
        }
        switch (requestCode) {
        case ACTION_CONTACTS_TO:
        case ACTION_CONTACTS_CC:
        case ACTION_CONTACTS_BCC:
            ContactsCompletionView view = requestCode == ACTION_CONTACTS_TO ? toView
                    : requestCode == ACTION_CONTACTS_CC ? ccView : bccView;
            ArrayList<String> emails = data.getStringArrayListExtra(EXTRA_CONTACT_EMAILS);
            ArrayList<String> names = data.getStringArrayListExtra(EXTRA_CONTACT_NAMES);
            for (int i = 0; emails != null && i < emails.size(); i++) {
                view.addObject(new Address(emails.get(i), names != null ? names.get(i) : null));
            }
            break;
        case ACTION_ADD_IMAGE:
        case ACTION_ADD_FILE:
            for (String path : data.getStringArrayListExtra(EXTRA_FILE_PATHS)) {
                addAttachmentFromUri(Uri.fromFile(new File(path)), null, new AttachmentUploadLoaderCallback(this, true));
            }
            break;
        case ACTION_TAKE_PHOTO:
            if (cameraFile != null && cameraFile.exists()) {
                addAttachmentFromUri(Uri.fromFile(cameraFile), "image/jpeg", new AttachmentUploadLoaderCallback(this, true));
            }
            break;
        default:
            break;
        }
    }

    // ---------------------------------------------------------------- attachments

    /**
     * Adds a tile for the uri and starts reading its name and size; callbacks then reads the
     * content (addAttachment).
     */
    void addAttachmentFromUri(Uri uri, String contentType, LoaderManager.LoaderCallbacks callbacks) {
        Attachment attachment = new Attachment(uri, contentType, ++attachmentCounter);
        View tile = getLayoutInflater().inflate(R.layout.compose_attachment_view, attachmentsLayout, false);
        tile.setTag(attachment);
        View delete = tile.findViewById(R.id.attachment_delete);
        delete.setTag(tile);
        delete.setOnClickListener(this);
        attachmentsLayout.addView(tile);
        scrollView.setVisibility(View.VISIBLE);
        scrollView.post(new ScrollToBottomTask(this));
        draftNeedsSaving = true;
        Bundle args = new Bundle();
        args.putParcelable("attachment", attachment);
        getLoaderManager().initLoader(attachment.id, args, callbacks);
    }

    /**
     * Reads the content of an attachment whose name and size are known; its id is the loader id.
     */
    void addAttachment(Attachment attachment) {
        Bundle args = new Bundle();
        args.putParcelable("attachment", attachment);
        getLoaderManager().initLoader(attachment.id, args, new AttachmentLoaderCallback(this));
    }

    View findAttachmentView(int loaderId) {
        for (int i = 0; i < attachmentsLayout.getChildCount(); i++) {
            View tile = attachmentsLayout.getChildAt(i);
            if (((Attachment) tile.getTag()).id == loaderId) {
                return tile;
            }
        }
        return null;
    }

    private void removeAttachment(View tile) {
        Attachment attachment = (Attachment) tile.getTag();
        getLoaderManager().destroyLoader(attachment.id);
        attachmentsLayout.removeView(tile);
        if (attachment.state != AttachmentState.COMPLETE && attachment.state != AttachmentState.CANCELLED) {
            // its load will not finish now
            refreshAttachmentCursor();
        }
        onAttachmentRemoved();
    }

    void onAttachmentRemoved() {
        draftNeedsSaving = true;
        if (attachmentsLayout.getChildCount() == 0) {
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * One attachment load has ended; a send or save waiting for the loads goes on after the last.
     */
    void refreshAttachmentCursor() {
        if (pendingLoadCount > 0) {
            pendingLoadCount--;
        }
        if (pendingLoadCount == 0 && pendingAction != PendingAction.NONE) {
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * The tile's icon by the file's kind.
     */
    void setAttachmentSubtitle(ImageView imageView, Attachment attachment) {
        imageView.setImageResource(FileBroswerActivity.getFileIcon(attachment.name));
    }

    private List<Attachment> getAttachments() {
        List<Attachment> attachments = new ArrayList<Attachment>();
        for (int i = 0; i < attachmentsLayout.getChildCount(); i++) {
            Attachment attachment = (Attachment) attachmentsLayout.getChildAt(i).getTag();
            if (attachment.state == AttachmentState.COMPLETE) {
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    private long getAttachmentsSize() {
        long size = 0;
        for (int i = 0; i < attachmentsLayout.getChildCount(); i++) {
            size += Math.max(0, ((Attachment) attachmentsLayout.getChildAt(i).getTag()).size);
        }
        return size;
    }

    void waitForPendingLoads() {
        ProgressDialogFragment.newInstance("", getString(R.string.loading_attachment))
                .show(getFragmentManager(), WAITING_FOR_ATTACHMENTS_TAG);
    }

    /**
     * Cancelling a wait cancels what waits: the certificate check, or the send or save after the
     * attachments.
     */
    @Override
    public void onProgressDialogDismissed(ProgressDialogFragment dialog) {
        if (WAITING_FOR_SMIME_TAG.equals(dialog.getTag())) {
            Fragment task = getFragmentManager().findFragmentByTag(TASK_FRAGMENT_TAG);
            if (task != null) {
                getFragmentManager().beginTransaction().remove(task).commit();
            }
        } else if (WAITING_FOR_ATTACHMENTS_TAG.equals(dialog.getTag())) {
            pendingAction = PendingAction.NONE;
        }
    }

    void performDeferredAction() {
        ProgressDialogFragment dialog = (ProgressDialogFragment) getFragmentManager()
                .findFragmentByTag(WAITING_FOR_ATTACHMENTS_TAG);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        PendingAction deferred = pendingAction;
        pendingAction = PendingAction.NONE;
        if (deferred == PendingAction.SEND) {
            performSend();
        } else if (deferred == PendingAction.SAVE) {
            performSave();
        }
    }

    // ---------------------------------------------------------------- recipients and fields

    /**
     * A recipient field changed: send follows the recipients, and the bcc row shows once it holds one (its tokens
     * come after the form is filled).
     */
    void checkAndEnableSendActions() {
        draftNeedsSaving = true;
        if (bccView.getText().toString().trim().length() > 0) {
            onCcFocused();
        }
        boolean enable = hasRecipients();
        if (enable != sendEnabled) {
            sendEnabled = enable;
            invalidateOptionsMenu();
        }
    }

    /**
     * Encryption is for the recipients: the secure options show once there is one.
     */
    void updateCryptoStatus() {
        safeOptions.setVisibility(hasRecipients() ? View.VISIBLE : View.GONE);
    }

    void onRecipientFocused() {
        newAttachments.setVisibility(View.GONE);
    }

    /**
     * Leaving cc and bcc folds an empty bcc back into the "cc/bcc" row.
     */
    void onPrimaryFieldFocused() {
        if (bccView.getText().toString().trim().length() == 0) {
            bccWrapper.setVisibility(View.GONE);
            ccHint.setText(R.string.message_compose_cc_bcc_hint);
        }
    }

    void onCcFocused() {
        ccHint.setText(R.string.message_compose_cc_hint);
        bccWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * The form's size changes (the keyboard comes or goes): the size goes to ScrollChangeListener.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            sizeListener.onSizeChanged(right - left, bottom - top);
        }
    }

    /**
     * The screen got narrower than it is tall (the keyboard came up): the focused field stays in
     * sight.
     */
    void onLayoutShrunk() {
        View focused = getCurrentFocus();
        if (focused != null) {
            focused.requestRectangleOnScreen(new android.graphics.Rect(0, 0, focused.getWidth(), focused.getHeight()));
        }
    }

    void updateIdentity(Account newIdentity) {
        if (newIdentity == null || newIdentity.equals(identity)) {
            return;
        }
        identity = newIdentity;
        account = newIdentity;
        updateSignature();
        if (encryptEnabled) {
            // the new sender's key decides again
            encryptToggle.setChecked(false);
        }
        draftNeedsSaving = true;
    }

    /**
     * The sender's signature under the text; a draft being edited has it in its text already.
     */
    private void updateSignature() {
        String signature = identity.getSignature();
        boolean show = action != ComposeMode.EDIT_DRAFT && !StringUtils.isEmpty(signature);
        signatureView.setVisibility(show ? View.VISIBLE : View.GONE);
        signatureView.setText(show ? signature : "");
    }

    // ---------------------------------------------------------------- encryption

    void toggleAlternateEncryptViews(boolean checked) {
        safeOptionHint.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The encrypted look: its title and the "encrypt and send" action.
     */
    void setAlternateLayout(boolean encrypt) {
        int title;
        if (encrypt) {
            title = R.string.compose_title_compose_encrypt;
        } else if (action == ComposeMode.REPLY) {
            title = R.string.compose_title_reply;
        } else if (action == ComposeMode.REPLY_ALL) {
            title = R.string.compose_title_reply_all;
        } else if (action == ComposeMode.FORWARD) {
            title = R.string.compose_title_forward;
        } else {
            title = R.string.compose_title_compose;
        }
        setActionBarTitle(getString(title));
        invalidateOptionsMenu();
    }

    /**
     * IBC encryption needs the mailbox's IBC identity on this device: offers its setup.
     */
    void showAlternateSendDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.start_mail_encryption)
                .setMessage(IbcUtil.getInstance() == null ? R.string.ibc_engine_error
                        : R.string.message_compose_error_ibc_not_logined)
                .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MailboxSecuritySetupActivity.launch(MessageCompose.this, account.getUuid());
                    }
                })
                .setNegativeButton(R.string.cancel_action, null).show();
    }

    /**
     * The mailbox keeps its IBC password: logs in with it; encryption is turned on when that
     * succeeds (onLoginResult).
     */
    void showAlternateSendDialogForIbc(String email, String credential) {
        IbcLoginTaskFragment fragment = new IbcLoginTaskFragment();
        Bundle args = new Bundle();
        args.putString("userId", email);
        args.putString("password", credential);
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().add(fragment, IbcLoginTaskFragment.TASK_FRAGMENT_TAG).commit();
    }

    @Override
    public void onLoginResult(int result, String errorInfo) {
        if (result == 1) {
            encryptToggle.setChecked(true);
        } else {
            ToastHelper.getInstance(this).showShort(errorInfo != null ? errorInfo : getString(R.string.ibc_password_error));
        }
    }

    void showCertError() {
        ToastHelper.getInstance(this).showLong(certErrorMessage);
    }

    // ---------------------------------------------------------------- send and save

    /**
     * The send action: checks the recipients, asks for the nickname once, warns about large
     * attachments, fetches the recipients' certificates for S/MIME encryption, then sends (at
     * once, or when the attachments have been read).
     */
    void sendOrSaveMessage() {
        completeRecipients();
        Address[][] all = {getAddresses(toView), getAddresses(ccView), getAddresses(bccView)};
        List<String> emails = new ArrayList<String>();
        for (Address[] addresses : all) {
            for (Address address : addresses) {
                if (!EmailPatterns.EMAIL_ADDRESS.matcher(address.getAddress()).matches()) {
                    ToastHelper.getInstance(this).showShortResource(R.string.message_compose_error_invalid_recipients);
                    return;
                }
                emails.add(address.getAddress());
            }
        }
        if (emails.isEmpty()) {
            ToastHelper.getInstance(this).showShortResource(R.string.message_compose_error_no_recipients);
            toView.requestFocus();
            return;
        }
        if (!nicknameAsked && !identity.isNicknamePrompted() && StringUtils.isEmpty(identity.getName())) {
            NicknameFragmentDialog.newInstance(new NicknameDialogHandler(this))
                    .show(getFragmentManager(), NicknameFragmentDialog.TAG);
            return;
        }
        long size = getAttachmentsSize();
        if (!sizeConfirmed && size > (encryptEnabled ? ENCRYPTED_SIZE_LIMIT : SIZE_LIMIT)) {
            AttachmentSizeWarningFragment.newInstance(encryptEnabled, CacheUtils.formatBytes(size),
                    encryptEnabled ? new ComposeCloseListener(this) : new ComposeDismissListener(this))
                    .show(getFragmentManager(), "attachmentSizeWarning");
            return;
        }
        if (encryptEnabled && !"ibc".equals(Secmail.getCryptoMode())) {
            FragmentManager fm = getFragmentManager();
            Fragment old = fm.findFragmentByTag(TASK_FRAGMENT_TAG);
            if (old != null) {
                fm.beginTransaction().remove(old).commit();
            }
            ProgressDialogFragment.newInstance("", getString(R.string.fetching_certificate))
                    .show(fm, WAITING_FOR_SMIME_TAG);
            MessageCompose$TaskFragment fragment = new MessageCompose$TaskFragment();
            Bundle args = new Bundle();
            args.putStringArrayList("addresses", new ArrayList<String>(emails));
            args.putString("certKey", identity.getEmail());
            args.putBoolean("check", true);
            fragment.setArguments(args);
            fm.beginTransaction().add(fragment, TASK_FRAGMENT_TAG).commit();
            return;
        }
        if (pendingLoadCount > 0) {
            pendingAction = PendingAction.SEND;
            waitForPendingLoads();
        } else {
            performSend();
        }
    }

    void onNicknameDialogClosed() {
        nicknameAsked = true;
        sendOrSaveMessage();
    }

    void onConfirmDialogClosed() {
        sizeConfirmed = true;
        sendOrSaveMessage();
    }

    void performSend() {
        draftNeedsSaving = false;
        new SendMessageTask(this, (byte) 0).executeOnExecutor(InputMethodUtil.SERIAL_EXECUTOR);
        finish();
    }

    private void saveMessage() {
        completeRecipients();
        if (pendingLoadCount > 0) {
            pendingAction = PendingAction.SAVE;
            waitForPendingLoads();
        } else {
            performSave();
        }
    }

    /**
     * Saves the draft and leaves (saving is the way out of the screen).
     */
    private void performSave() {
        draftNeedsSaving = false;
        new DraftSaveTask(this, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        finish();
    }

    /**
     * Typed text not yet turned into a recipient token becomes one.
     */
    private void completeRecipients() {
        for (ContactsCompletionView view : new ContactsCompletionView[] {toView, ccView, bccView}) {
            view.performCompletion();
        }
    }

    /**
     * The mail as written. A mail to send (not a draft) is then signed and encrypted as chosen:
     * IBC through the security engine, S/MIME with the sender's key and the recipients'
     * certificates.
     */
    MimeMessage createMessage(boolean draft) throws MessagingException {
        MimeMessage message = new MimeMessage();
        message.setSentDate(new Date());
        message.setFrom(new Address(identity.getEmail(), StringUtils.isEmpty(identity.getName()) ? null
                : identity.getName()));
        message.setRecipients(RecipientType.TO, getAddresses(toView));
        message.setRecipients(RecipientType.CC, getAddresses(ccView));
        message.setRecipients(RecipientType.BCC, getAddresses(bccView));
        message.setSubject(subjectView.getText().toString());
        if (inReplyTo != null) {
            message.setHeader("In-Reply-To", inReplyTo);
            message.setHeader("References", references);
        }
        TextBody body = buildBody();
        List<Attachment> attachments = getAttachments();
        String textType = quotedTextMode == PanelVisibility.SHOW && quotedTextFormat == BodyFormat.HTML
                ? "text/html" : "text/plain";
        if (attachments.isEmpty()) {
            message.setHeader("Content-Type", textType);
            message.setBody(body);
        } else {
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setHeader("Content-Type", textType);
            textPart.setBody(body);
            multipart.addBodyPart(textPart);
            for (Attachment attachment : attachments) {
                multipart.addBodyPart(createAttachmentPart(attachment));
            }
            message.setBody(multipart);
        }
        message.saveChanges();
        if (!draft) {
            protect(message);
        }
        return message;
    }

    /**
     * The text, the quote, then the signature (after the quote, where a signature goes by default).
     */
    private TextBody buildBody() {
        String text = messageContentView.getText().toString();
        String signature = signatureView.getVisibility() == View.VISIBLE ? signatureView.getText().toString() : "";
        String full = signature.length() > 0 ? text + "\r\n\r\n" + signature : text;
        if (quotedTextMode == PanelVisibility.SHOW) {
            if (quotedTextFormat == BodyFormat.HTML) {
                full = "<div>" + TextUtils.htmlEncode(text).replace("\n", "<br>") + "</div><br>" + quotedHtmlContent
                        + (signature.length() > 0 ? "<div>" + TextUtils.htmlEncode(signature).replace("\n", "<br>")
                                + "</div>" : "");
            } else {
                full = text + "\r\n\r\n" + quotedText.getText().toString()
                        + (signature.length() > 0 ? "\r\n" + signature : "");
            }
        }
        TextBody body = new TextBody(full);
        body.setComposedMessageLength(text.length());
        body.setComposedMessageOffset(0);
        return body;
    }

    private static MimeBodyPart createAttachmentPart(Attachment attachment) throws MessagingException {
        String name;
        try {
            name = MimeUtility.encodeText(attachment.name, "UTF-8", "B");
        } catch (IOException e) {
            name = attachment.name;
        }
        String contentType = attachment.contentType != null ? attachment.contentType : "application/octet-stream";
        MimeBodyPart part = new MimeBodyPart();
        part.setHeader("Content-Type", contentType + "; name=\"" + name + "\"");
        part.setHeader("Content-Transfer-Encoding", "base64");
        part.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"; size=" + attachment.size);
        FileBody body = new FileBody(attachment.filename);
        body.setEncoding("base64");
        part.setBody(body);
        return part;
    }

    private void protect(MimeMessage message) throws MessagingException {
        File dir = getCacheDir();
        try {
            if ("ibc".equals(Secmail.getCryptoMode())) {
                if (encryptEnabled) {
                    Address[] bcc = message.getRecipients(RecipientType.BCC);
                    File plain = File.createTempFile("ibc", ".eml", dir);
                    File sealed = File.createTempFile("ibc", ".p7m", dir);
                    OutputStream out = new FileOutputStream(plain);
                    try {
                        message.writeTo(out);
                    } finally {
                        out.close();
                    }
                    IbcUtil.getInstance().encryptSignMailFile(plain.getPath(), 3, sealed.getPath());
                    InputStream in = new FileInputStream(sealed);
                    try {
                        message.parse(in);
                    } finally {
                        in.close();
                    }
                    // the engine's mail keeps from, to, cc, subject, date and message-id only
                    message.setRecipients(RecipientType.BCC, bcc);
                    plain.delete();
                    sealed.delete();
                }
            } else {
                if (identity.isAlwaysSign() && CertStore.hasPrivateKey(identity.getEmail())) {
                    SmimeSigner.signMessage(message, dir);
                }
                if (encryptEnabled) {
                    SmimeEncrypter.encrypt(message, dir);
                }
            }
        } catch (MessagingException e) {
            throw e;
        } catch (IOException | SecEngineException e) {
            throw new MessagingException("Unable to encrypt the message", e);
        } catch (Exception e) {
            throw new MessagingException("Unable to sign the message", e);
        }
    }

    // ---------------------------------------------------------------- reply, forward, draft

    void processSourceMessage(MailMessage message) {
        try {
            if (action == ComposeMode.REPLY || action == ComposeMode.REPLY_ALL) {
                processReply(message);
            } else if (action == ComposeMode.FORWARD) {
                String subject = message.getSubject() != null ? message.getSubject() : "";
                subjectView.setText(subject.startsWith("转发：") ? subject : "转发：" + subject);
                buildQuotedText(message);
                addSourceAttachments(message);
            } else if (action == ComposeMode.EDIT_DRAFT) {
                processDraft(message);
            }
        } catch (MessagingException e) {
            Logger.e("secmail", "Unable to read the source message", e);
        }
    }

    private void processReply(MailMessage message) throws MessagingException {
        String subject = message.getSubject() != null ? message.getSubject() : "";
        String prefix = getString(R.string.compose_subject_reply);
        subjectView.setText(subject.startsWith(prefix) ? subject : prefix + subject);
        String[] replyTo = message.getHeader("Reply-To");
        Address[] to = replyTo != null ? Address.parse(replyTo[0]) : message.getFrom();
        addAddresses(toView, to);
        if (action == ComposeMode.REPLY_ALL) {
            for (Address address : message.getRecipients(RecipientType.TO)) {
                if (!identity.isAnIdentity(address) && !Arrays.asList(to).contains(address)) {
                    toView.addObject(address);
                }
            }
            for (Address address : message.getRecipients(RecipientType.CC)) {
                if (!identity.isAnIdentity(address)) {
                    ccView.addObject(address);
                }
            }
        }
        String[] messageId = message.getHeader("Message-ID");
        if (messageId != null) {
            inReplyTo = messageId[0];
            String[] oldReferences = message.getHeader("References");
            references = oldReferences != null ? oldReferences[0] + " " + inReplyTo : inReplyTo;
        }
        buildQuotedText(message);
    }

    private void processDraft(MailMessage message) throws MessagingException {
        draftId = message.getId();
        addAddresses(toView, message.getRecipients(RecipientType.TO));
        addAddresses(ccView, message.getRecipients(RecipientType.CC));
        addAddresses(bccView, message.getRecipients(RecipientType.BCC));
        if (message.getRecipients(RecipientType.BCC).length > 0) {
            onCcFocused();
        }
        subjectView.setText(message.getSubject());
        String html = getHtml(message);
        String text = html != null ? android.text.Html.fromHtml(html).toString()
                : MessageConverter.getText(message, "text/plain");
        messageContentView.setText(text != null ? text : "");
        addSourceAttachments(message);
    }

    /**
     * The stored attachments of the source mail are attached again, read from AttachmentProvider.
     */
    private void addSourceAttachments(Part part) {
        if (part instanceof LocalBodyPart) {
            LocalBodyPart stored = (LocalBodyPart) part;
            if (stored.getAttachmentId() != -1 && stored.getStoredContent() != null) {
                handler.post(new AttachmentAddTask(this, AttachmentProvider.getAttachmentUri(account,
                        stored.getAttachmentId()), stored.getMimeType()));
            } else {
                // not downloaded: it can't be attached
                handler.sendEmptyMessage(3);
            }
            return;
        }
        BodyPart body = part.getBody();
        if (body instanceof Multipart) {
            Multipart multipart = (Multipart) body;
            for (int i = 0; i < multipart.getCount(); i++) {
                addSourceAttachments(multipart.getBodyPart(i));
            }
        }
    }

    /**
     * The source's text under a header line (reply: who wrote when, each line quoted; forward:
     * the original's from, date, to, cc and subject). A source with only HTML is quoted as HTML.
     */
    private void buildQuotedText(MailMessage message) throws MessagingException {
        String html = getHtml(message);
        String text = html == null ? MessageConverter.getText(message, "text/plain") : null;
        if (text == null && html == null) {
            showOrHideQuotedText(PanelVisibility.NONE);
            return;
        }
        Address[] from = message.getFrom();
        String sender = from.length > 0 ? from[0].toString() : getString(R.string.general_no_sender);
        Date sent = message.getSentDate() != null ? message.getSentDate() : message.getInternalDate();
        String date = sent != null
                ? DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault()).format(sent) : "";
        StringBuilder header = new StringBuilder();
        if (action == ComposeMode.FORWARD) {
            header.append(getString(R.string.message_compose_quote_header_separator)).append('\n');
            header.append(getString(R.string.message_compose_quote_header_from)).append(sender).append('\n');
            header.append(getString(R.string.message_compose_quote_header_send_date)).append(date).append('\n');
            header.append(getString(R.string.message_compose_quote_header_to))
                    .append(Address.pack(message.getRecipients(RecipientType.TO))).append('\n');
            if (message.getRecipients(RecipientType.CC).length > 0) {
                header.append(getString(R.string.message_compose_quote_header_cc))
                        .append(Address.pack(message.getRecipients(RecipientType.CC))).append('\n');
            }
            header.append(getString(R.string.message_compose_quote_header_subject))
                    .append(message.getSubject() != null ? message.getSubject() : "").append('\n');
        } else {
            header.append(getString(R.string.message_compose_reply_header_fmt, date, sender)).append('\n');
        }
        if (text != null) {
            quotedTextFormat = BodyFormat.TEXT;
            StringBuilder quoted = new StringBuilder(header);
            if (action == ComposeMode.FORWARD) {
                quoted.append('\n').append(text);
            } else {
                for (String line : text.split("\r?\n", -1)) {
                    quoted.append("> ").append(line).append('\n');
                }
            }
            quotedText.setText(quoted.toString());
        } else {
            quotedTextFormat = BodyFormat.HTML;
            quotedHtmlContent = "<div>" + TextUtils.htmlEncode(header.toString()).replace("\n", "<br>")
                    + "</div><blockquote style=\"margin:0 0 0 .8ex;border-left:1px solid #ccc;padding-left:1ex\">"
                    + html + "</blockquote>";
            quotedHtml.loadDataWithBaseURL(null, quotedHtmlContent, "text/html", "utf-8", null);
        }
        showOrHideQuotedText(PanelVisibility.SHOW);
    }

    /**
     * The source's HTML body, or null; the local store keeps every body as HTML.
     */
    private static String getHtml(MailMessage message) throws MessagingException {
        if (message instanceof LocalMessage) {
            return ((LocalMessage) message).getHtmlContent();
        }
        return MessageConverter.getText(message, "text/html");
    }

    /**
     * The source's body came again (now complete): its quote is built anew.
     */
    void reprocessSourceMessage() throws MessagingException {
        if (action != ComposeMode.EDIT_DRAFT && quotedTextMode != PanelVisibility.HIDE) {
            buildQuotedText(sourceMessage);
        }
    }

    void onSourceMessageProcessed() {
        sourceProcessed = true;
        checkAndEnableSendActions();
        updateCryptoStatus();
        draftNeedsSaving = false;
    }

    void onSourceMessageReprocessed() {
        draftNeedsSaving = false;
    }

    void showOrHideQuotedText(PanelVisibility mode) {
        quotedTextMode = mode;
        boolean show = mode == PanelVisibility.SHOW;
        quotedTextBar.setVisibility(mode == PanelVisibility.NONE ? View.GONE : View.VISIBLE);
        quotedText.setVisibility(show && quotedTextFormat == BodyFormat.TEXT ? View.VISIBLE : View.GONE);
        quotedHtml.setVisibility(show && quotedTextFormat == BodyFormat.HTML ? View.VISIBLE : View.GONE);
        quotedTextEditButton.setVisibility(show && quotedTextFormat == BodyFormat.HTML ? View.VISIBLE : View.GONE);
        editOriginalButton.setText(show ? R.string.message_compose_hide_quoted_text
                : R.string.message_compose_show_quoted_text);
    }
}
