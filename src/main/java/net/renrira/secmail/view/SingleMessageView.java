/*
 * Renders one message as a collapsible row in a list of messages that share a subject.
 * showMessage() fills the header fields from a cursor row and from a cached message when the
 * adapter has one. setDetailsExpanded() switches between the compact summary and the expanded
 * body, and bindMessage() builds the attachment views, rewrites inline cid references and loads
 * the HTML into the web view. Downloads and decryption go through the shared MessagingController,
 * whose callbacks reach this view through controllerListener and progressListener, with
 * downloadCancelled as the shared stop flag. The hosting Context must be a MessageListBySubject,
 * because many calls cast it, and findViews() must run once before showMessage().
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.MessageReference;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.MessageListBySubject;
import net.renrira.secmail.adapter.MessageListAdapter;
import net.renrira.secmail.common.util.CacheUtils;
import net.renrira.secmail.avatar.ContactAvatarLoader;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.crypto.MemberInfo;
import net.renrira.secmail.fragment.ViewEmailAddressDialogFragment;
import net.renrira.secmail.helper.ContactsHelper;
import net.renrira.secmail.helper.InputMethodUtil;
import net.renrira.secmail.helper.Logger;
import net.renrira.secmail.helper.NetworkHelper;
import net.renrira.secmail.helper.StringUtils;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.mail.FetchItem;
import net.renrira.secmail.mail.FetchProfile;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.Multipart;
import net.renrira.secmail.store.Part;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.settings.check.LocalBodyPart;
import net.renrira.secmail.settings.check.LocalFolder;
import net.renrira.secmail.provider.AttachmentProvider;

import org.apache.commons.io.IOUtils;

/**
 * Acts as the click listener for its own clickable children, so onClick() dispatches on the view
 * id. As a MessageViewCallback it exposes the stop flag and the activity state to attachment and
 * download code.
 */
public class SingleMessageView extends LinearLayout implements
		View.OnClickListener, MessageViewCallback {
	/**
	 * Set true in onDetachedFromWindow() and back to false by the next showMessage() that rebinds
	 * this row.
	 */
	boolean detached;

	Context context;

	/**
	 * Header names that carry the registration GUID and the verification code. The IBC validation
	 * branch of bindMessage() and checkValidation() reads them.
	 */
	private static final String REG_GUID_HEADER = "X-IBC-REGGUID";
	private static final String VERI_CODE_HEADER = "X-IBC-VeriCode";

	public LinearLayout attachmentPart;

	public TextView attachmentTag;

	private Cursor cursor;

	/**
	 * showMessage() sets this to false and bindMessage() sets it to true. setDetailsExpanded()
	 * binds only while it is false, so expanding the same row again does not rebuild the
	 * attachment views.
	 */
	private boolean rendered;

	private ContactAvatarLoader contactCache;

	/**
	 * The full message the adapter had cached for uid, or null. When it is null, most flag reads
	 * fall back to cursor columns or to flagList.
	 */
	MailMessage message;

	private AccountManager preferences;

	Account account;

	MessagingController controller;

	/**
	 * Allocated only in findViews(). showMessage() overwrites its account uuid, folder name and
	 * uid for every row, and every controller load here passes its folder and uid.
	 */
	MessageReference messageReference;

	String uid;

	int position;

	OnAttachmentSelectedListener listener;

	MessageListBySubject parentList;

	MessageListAdapter messageCache;

	public MessageWebView messageWebView;

	/**
	 * Each callback is built with this view as its target. controllerListener is registered with
	 * the controller, while progressListener is passed into each individual load call.
	 */
	MessageViewHandler attachmentCallback = new MessageViewHandler(this);

	MessageDecryptCallback controllerListener = new MessageDecryptCallback(
			this);

	private MessageProgressCallback progressListener = new MessageProgressCallback(
			this);

	/**
	 * The HTML that is loaded or about to be loaded. addAttachments() rewrites the cid references
	 * in it, and onContentVisible() and displayHtmlAttachment() reload or replace it.
	 */
	String htmlBody;
	/**
	 * Starts at 0 and is handed to reportProgress() and showNetworkWarning().
	 */
	long progressTimestamp = 0;
	/**
	 * The stop flag that isDownloading() returns. A new download sets it to false and the cancel
	 * button sets it to true.
	 */
	boolean downloadCancelled = false;

	/**
	 * Set true when the user asks for the full or decrypted body, and passed on to
	 * loadDecryptedMessageForView(). findViews() and showMessage() reset it to false.
	 */
	public boolean downloading = false;

	private ImageView unreadTag;
	private ImageView attachmentIcon;
	private TextView timeView;
	RelativeLayout downloadProgressLayout;
	ProgressBar downloadProgressBar;
	TextView encryptHintView;
	TextView cancelButton;

	private RelativeLayout fromToLayout;
	private TextView emailFromAndTo;
	private TextView receiverOnExpand;
	private LinearLayout receiverOnExpandLayout;

	private TextView senderNameView;
	private TextView sendDateView;
	private ImageView flagView;
	private ImageView attachmentView;
	private TextView summaryView;
	private LinearLayout clickableLayout;

	private ImageView replyButton;
	private ImageView flagButton;

	private TextView encryptedFlagView;

	private LinearLayout signEncryptFlag;

	private AutoExtViewGroup toContainer;

	private AutoExtViewGroup ccContainer;

	private TextView sendTimeView;

	private View copyToRow;

	private RelativeLayout receiverTimeLayout;

	private RelativeLayout downloadAllImageLayout;

	private TextView showReceiverTimeView;

	private LinearLayout showReceiverTimeTable;

	RelativeLayout downloadAllLayout;

	RelativeLayout downloadAllEmailLayout;

	private LinearLayout attachmentDescribeLayout;

	private LinearLayout attachmentContainer;

	private ContactsHelper messageHelper;

	private FrameLayout subjectContainer;

	private TextView encryptLogo;

	private LinearLayout messageContentLayout;

	private ContactPhotoCommonView contactPhoto;

	private TextView subjectView;

	private LinearLayout itemContainer;

	private RelativeLayout senderNameLayout;

	private RelativeLayout expandSenderLayout;

	/**
	 * Packed address lists read from cursor columns 5, 6 and 7, which showMessage() turns into the
	 * Address arrays below.
	 */
	String senderList;

	String toList;

	String ccList;

	Address[] fromAddresses;
	Address[] toAddresses;
	Address[] ccAddresses;
	boolean fromMe;
	boolean toMe;
	boolean ccMe;
	long date;
	CharSequence senderDisplay;
	CharSequence relativeDate;
	String longDate;
	String shortDate;
	/**
	 * Flag names as text: cursor column 17 when no message is cached, otherwise the cached
	 * message's flags combined with ','. Tests use contains(), so the probe "X_SMIME_ENCRYPTED"
	 * also matches "X_SMIME_ENCRYPTED_CHECK_SUCCESS".
	 */
	String flagList;
	boolean seen;
	public boolean flagged;
	boolean answered;
	boolean forwarded;

	boolean signed;

	boolean encrypted;

	/**
	 * attachmentViews holds the views whose bind() returned true and that were added to
	 * attachmentContainer. hiddenAttachmentViews holds the views that bound false and were never
	 * added; the download-all-images click downloads them. Both lists are created lazily, so null
	 * means none have been added yet.
	 */
	List attachmentViews;
	List hiddenAttachmentViews;
	/**
	 * Set true whenever a remote full download starts; no method here resets it.
	 */
	boolean fullDownloadRequested;

	private TextView attachmentDescribeView;

	boolean hasAttachments;

	String previewText;

	/**
	 * Used by inflation. listener and parentList stay null with the first two constructors.
	 */
	public SingleMessageView(Context context) {
		super(context);
		this.context = context;
	}

	public SingleMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Takes the attachment listener and the parent list activity directly. findViews() still has
	 * to be called afterwards.
	 */
	public SingleMessageView(Context context,
			OnAttachmentSelectedListener listener, MessageListBySubject parent) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.parentList = parent;

	}

	/**
	 * Returns a centred placeholder that asks for the full content, and shows the download-all
	 * bar, when an IBC-flagged message is signed or encrypted and is either partly downloaded or
	 * fully downloaded without successful decryption. Otherwise it hides the bar and returns the
	 * stored HTML. It reads the encrypted and signed fields as updateSecurityFlags() last left
	 * them.
	 */
	private String buildHtml(LocalMessage msgToShow) {
		String html = "";

		// Example: an encrypted X_IBC_OLYM message with X_DOWNLOADED_FULL but no
		// X_SMIME_ENCRYPTED_CHECK_SUCCESS gets the placeholder. Once the success flag is set, the
		// same message gets its real HTML.
		if (msgToShow.isSet(Flag.X_IBC_OLYM) && (encrypted || signed)
				&& ((msgToShow.isSet(Flag.X_DOWNLOADED_PARTIAL) || (msgToShow
						.isSet(Flag.X_DOWNLOADED_FULL)
						&& !msgToShow.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS)))))
		{
			html = "<div style=\"text-align:center; color: red;\">"
					+ getContext().getString(R.string.ibc_download_all_content)
					+ "</div>";
			downloadAllLayout.setVisibility(View.VISIBLE);
			downloadAllLayout.setEnabled(true);
		} else {
			downloadAllLayout.setVisibility(View.GONE);
			html = msgToShow.getHtmlContent();
		}
		return html;
	}

	/**
	 * The cast throws ClassCastException for any view that is not an AttachmentView. The list is
	 * created on first use.
	 */
	private void addAttachmentView(View view) {
		if (attachmentViews == null) {

			attachmentViews = new ArrayList();

		}
		attachmentViews.add((AttachmentView) view);
		attachmentContainer.addView(view);
	}

	/**
	 * Runs in this order: clear the container and the web view, choose the body, collect the
	 * attachment views, fill the attachment summary, set image blocking, load the HTML, mark the
	 * view rendered, refresh the security flags, then handle validation mails. htmlBody must be
	 * chosen before addAttachments() because that call rewrites the cid references in it. The
	 * first test reads encrypted and signed as the earlier updateSecurityFlags() call in
	 * showMessage() left them, since this method refreshes them only near its end.
	 */
	final void bindMessage(final Account account, LocalMessage msgToShow,
			MessagingController t, MessageDecryptCallback decryptCallback) {
		clearAttachments();

		if (msgToShow.isSet(Flag.X_IBC_OLYM) && (encrypted || signed)
				&& ((msgToShow.isSet(Flag.X_DOWNLOADED_PARTIAL) || (msgToShow
						.isSet(Flag.X_DOWNLOADED_FULL)
						&& !msgToShow.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS)))))
		{
			htmlBody = "<div style=\"text-align:center; color: red;\">"
					+ getContext().getString(R.string.ibc_download_all_content)
					+ "</div>";
			downloadAllLayout.setVisibility(View.VISIBLE);
			downloadAllLayout.setEnabled(true);
		} else {
			downloadAllLayout.setVisibility(View.GONE);
			htmlBody = msgToShow.getHtmlContent();
		}

		hasAttachments = msgToShow.hasAttachments();
		previewText = msgToShow.getPreview();

		// Clearing the lists drops the old AttachmentView objects; their views already left the
		// container in clearAttachments().
		if (attachmentViews != null && attachmentViews.size() > 0) {
			attachmentViews.clear();
		}

		if (hiddenAttachmentViews != null && hiddenAttachmentViews.size() > 0) {
			hiddenAttachmentViews.clear();

		}

		// The recursion starts at depth 0, and the message is passed both as the root part and as
		// the owning message.
		addAttachments(msgToShow, 0, msgToShow, account, t, decryptCallback);

		// Adds up the size field of each visible attachment view. For example, views of 1024 and
		// 2048 bytes give a count of 2 and CacheUtils.formatBytes(3072) in the summary text.
		if (attachmentViews != null) {
			int size = attachmentViews.size();
			long attachSize = 0L;

			for (int i = 0; i < attachmentViews.size(); i++) {
				AttachmentView view = (AttachmentView) attachmentViews.get(i);
				attachSize += view.size;
			}

			attachmentDescribeView.setText("这封邮件含有" + size + "个附件（"
					+ CacheUtils.formatBytes(attachSize) + "）");

			if (size > 0) {
				// For encrypted mail the attachment section appears only after decryption has
				// succeeded. This check reads the message field, not msgToShow.
				if (encrypted) {
					if (message != null
							&& message.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS)) {
						attachmentPart.setVisibility(View.VISIBLE);
					} else {
						attachmentPart.setVisibility(View.GONE);
					}
				} else {
					attachmentPart.setVisibility(View.VISIBLE);
				}

			} else {
				attachmentPart.setVisibility(View.GONE);
			}

		} else {
			attachmentPart.setVisibility(View.GONE);
		}

		// The image bar is also shown when hidden attachments exist, because its click starts
		// their downloads.
		boolean ishiddenview = (hiddenAttachmentViews != null)
				&& (hiddenAttachmentViews.size() > 0);

		if (htmlBody != null) {
			// When images are blocked, the web view's network access is cut off and the bar
			// appears if the HTML has external images or any attachment is hidden. Otherwise
			// hideDownloadAll() allows network data and removes the bar.
			if (InputMethodUtil.shouldBlockImages((MessageListBySubject) context)) {
				messageWebView.blockNetworkData(true);

				if (!InputMethodUtil.hasExternalImages(htmlBody) && !ishiddenview) {
					downloadAllImageLayout.setVisibility(View.GONE);
				} else {
					downloadAllImageLayout.setVisibility(View.VISIBLE);
				}
			} else {
				hideDownloadAll();
			}
			messageWebView.loadHtml(htmlBody);
		}

		rendered = true;
		updateSecurityFlags();

		// An S/MIME validation mail counts only within 12 * 60 * 60 * 1000 = 43,200,000 ms, that
		// is 12 hours, of the date from cursor column 2. Inside that window the first value of the
		// code header opens the certificate password dialog.
		if (this.account.isSmimeValidationPending()
				&& flagList.contains("X_SMIME_VALIDATE")) {
			if ((System.currentTimeMillis() - date) <= (12 * 60 * 60)
					* 1000L) {
				try {
					String[] header = this.account.getLocalStore()
							.getFolder(messageReference.folderName)
							.getMessage(uid)
							.getHeader("X-WoSign-validateEmailCode");
					String code = header[0];
					getListActivity().showCertificatePasswordDialog(
							this.account.getEmail(), code);
				} catch (MessagingException e) {
					Logger.e("secmail", "获取LocalStore错误：" + e);
				}
			}

		} else if (!this.account.isIbcValidated()
				&& flagList.contains("X_IBC_VALIDATE")) {
			try {
				LocalFolder folder = this.account.getLocalStore()
						.getFolder(messageReference.folderName);
				LocalMessage msg = folder.getMessage(uid);
				String[] reg_guid = msg.getHeader(REG_GUID_HEADER);
				if (reg_guid == null) {
					FetchProfile fp = new FetchProfile();
					fp.add(FetchItem.BODY);
					fp.add(FetchItem.ENVELOPE);

					final MailMessage msgFromServer[] = new MailMessage[1];
					msgFromServer[0] = msg;
					try {
						folder.fetch(msgFromServer, fp,
								null);
						String veriCode = msg.getFirstHeader(VERI_CODE_HEADER);
						String regGuid = msg.getFirstHeader(REG_GUID_HEADER);
						if (regGuid != null
								&& regGuid.equals(this.account.getIbcGuid())) {
							this.account.getEmail();
							getListActivity().onValidateCodeEntered(
									veriCode);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (reg_guid[0] != null
						&& reg_guid[0].equals(this.account.getIbcGuid())) {
					String[] veri_code = msg.getHeader(VERI_CODE_HEADER);

					if (veri_code != null) {
						this.account.getEmail();
						getListActivity().onValidateCodeEntered(
								veri_code[0]);
					}

				}
			} catch (MessagingException e) {
				e.printStackTrace();
				Logger.e("secmail", "获取LocalStore错误：" + e);
			}

		}
	}

	/**
	 * Walks the MIME tree depth first, recursing into each Multipart body part in order. Each leaf
	 * that is a LocalBodyPart gets an AttachmentView; other leaf types are skipped. Any exception
	 * while binding a leaf is logged and that part is skipped, so the remaining parts are still
	 * processed.
	 */
	private void addAttachments(final Part parent, final int viewIndex,
			MailMessage message, Account account, MessagingController t,
			MessagingListener l) {
		if (parent.getBody() instanceof Multipart) {
			final Multipart mp = (Multipart) parent.getBody();
			for (int i = 0, count = mp.getCount(); i < count; i++) {
				addAttachments(mp.getBodyPart(i), viewIndex + 1, message, account, t, l);
			}

		} else {
			if (parent instanceof LocalBodyPart) {
				final AttachmentView view = new AttachmentView(getContext(), this);
				try {
					if (view.bind(parent, message, account, t, this)) {
						if (attachmentViews == null) {

							attachmentViews = new ArrayList();

						}
						attachmentViews.add(view);
						attachmentContainer.addView(view);
					} else {
						if (hiddenAttachmentViews == null) {

							hiddenAttachmentViews = new ArrayList();

						}

						hiddenAttachmentViews.add(view);

					}
					long attachId = ((LocalBodyPart) parent).getAttachmentId();

					// When the part has a Content-ID, a stored attachment id other than -1 and
					// there is HTML, every literal "cid:<id>" in htmlBody becomes the attachment's
					// provider URI. Pattern.quote keeps regex characters in the id literal. For
					// example, Content-ID "img1" rewrites each "cid:img1".
					if (!StringUtils.isEmpty(parent.getContentId())
							&& attachId != -1 && htmlBody != null) {

						final Uri attachmentUrl = AttachmentProvider
								.getAttachmentUri(this.account, attachId);
						htmlBody = htmlBody.replaceAll(
								Pattern.quote("cid:" + parent.getContentId()),
								attachmentUrl.toString());

					}

				} catch (Exception e) {
					Logger.e("secmail", "Error adding attachment view", e);
				}

			}
		}
	}

	private void setListener(OnAttachmentSelectedListener li) {
		listener = li;
	}

	private void addHiddenAttachmentView(View view) {
		if (hiddenAttachmentViews == null) {

			hiddenAttachmentViews = new ArrayList();

		}

		hiddenAttachmentViews.add((AttachmentView) view);

	}

	/**
	 * Fills the avatar, the sender, the subject, the relative date and the one-line "from / to"
	 * text the same way showMessage() does, using the subject passed in.
	 */
	private void showHeaders(String subjectTitle) {

		contactPhoto
				.loadContact(
						fromAddresses.length > 0 ? fromAddresses[0] : null,
						contactCache);
		senderNameView.setText(senderDisplay);
		receiverOnExpand.setText(senderDisplay);
		// While the encrypted logo is visible, the subject is prefixed with blank characters.
		if (encrypted) {
			encryptLogo.setVisibility(View.VISIBLE);
			subjectView.setText("　　　  " + subjectTitle);
		} else {
			encryptLogo.setVisibility(View.GONE);
			subjectView.setText(subjectTitle);
		}
		sendDateView.setText(relativeDate);
		timeView.setText(relativeDate);

		String fromText = "";
		// For each To address it uses the personal name only when that name is non-empty, differs
		// from the address and is not contained in it; otherwise it uses the address. Each entry
		// is followed by a full-width comma.
		if (toAddresses.length > 0) {
			for (Address addr : toAddresses) {
				String name = addr.getPersonal();
				String email = addr.getAddress();
				if (name != null && !name.equals("") && !name.equals(email)
						&& (email == null || !email.contains(name))) {
					fromText += name + "，";
				} else {
					fromText += email + "，";
				}
			}
		}
		// Drops the trailing full-width comma, so two entries "A，B，" become "A，B".
		if (fromText.length() > 0) {
			if (fromText.contains("，")
					&& fromText.charAt(fromText.length() - 1) == '，') {
				fromText = fromText.substring(0, fromText.length() - 1);
			}
		}
		CharSequence senderName = senderDisplay;
		CharSequence receiverName = fromText;
		// Texts longer than 10 characters are cut to their first 10 characters plus "...". A
		// 14-character sender therefore shows 10 characters and the dots.
		if (senderName.length() > 10) {
			senderName = senderName.subSequence(0, 10) + "...";
		}
		if (receiverName.length() > 10) {
			receiverName = receiverName.subSequence(0, 10) + "...";
		}
		emailFromAndTo.setText(senderName + " 发至 " + receiverName);
	}

	/**
	 * Splits on ';' into entries and splits each entry on ':'. Only entries with exactly three
	 * fields become a MemberInfo, whose third field is parsed with Integer.parseInt; a non-numeric
	 * third field throws NumberFormatException. For example, "a:b:3;c:d:4;" gives two entries.
	 * Input without any ';', even "a:b:3", gives an empty list, and null also gives an empty list.
	 */
	static List parseAttachmentInfos(String attachmentStr) {
		List attachments = new ArrayList();
		if (attachmentStr != null && attachmentStr.contains(";")
				&& attachmentStr.length() > 0) {
			String sarr[] = attachmentStr.split("\\;");
			for (int i = 0; i < sarr.length; i++) {
				if (sarr[i].length() > 0 && sarr[i].contains(":")) {
					String[] sarr2 = sarr[i].split("\\:");
					if (sarr2.length == 3) {
						attachments.add(new MemberInfo(sarr2[0], sarr2[1],
								Integer.parseInt(sarr2[2])));
					}
				}
			}
			return attachments;
		} else {
			return attachments;
		}

	}

	/**
	 * Same image-blocking logic as bindMessage(). isFrist takes the place of the
	 * hidden-attachments test, so a true value always shows the bar while images are blocked.
	 */
	private void showDownloadAll(boolean isFrist) {
		if (htmlBody != null) {

			if (InputMethodUtil.shouldBlockImages((MessageListBySubject) context)) {
				messageWebView.blockNetworkData(true);
				if (!InputMethodUtil.hasExternalImages(htmlBody) && !isFrist) {

					downloadAllImageLayout.setVisibility(View.GONE);
				} else {
					downloadAllImageLayout.setVisibility(View.VISIBLE);
				}
			} else {
				hideDownloadAll();
			}
			messageWebView.loadHtml(htmlBody);
		}
	}

	/**
	 * Throws ClassCastException if the view's Context is not a MessageListBySubject.
	 */
	private MessageListBySubject getListActivity() {
		return (MessageListBySubject) context;
	}

	/**
	 * Looks up and configures the web view only on first use; findViews() normally sets it
	 * already.
	 */
	private MessageWebView getWebView() {
		if (messageWebView == null) {

			messageWebView = (MessageWebView) findViewById(R.id.messageContentView);

			messageWebView.configure();
		}

		return messageWebView;
	}

	private OnAttachmentSelectedListener getListener() {
		return listener;
	}

	/**
	 * Rebuilds the To and CC chips from scratch each call. A chip shows the personal name unless
	 * it is empty, equals the address or is contained in it, in which case the address is shown.
	 * Every chip carries its Address as its tag. To chips click through AttachmentClickListener
	 * and CC chips through AttachmentTagClickListener, and the CC row is hidden when there are no
	 * CC addresses.
	 */
	private void renderRecipients() {

		if (toAddresses.length > 0) {
			toContainer.removeAllViews();
			for (Address addr : toAddresses) {
				String name = addr.getPersonal();
				String email = addr.getAddress();
				if (name == null || name.equals("") || name.equals(email)
						|| (email != null && email.contains(name))) {
					name = email;
				}
				TextView view = new TextView(context);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				view.setLayoutParams(lp);

				view.setBackgroundResource(R.drawable.mail_address_item_bg);
				view.setGravity(Gravity.CENTER);

				view.setTextColor(context.getResources().getColor(
						R.color.text_color_gray));
				view.setTextAppearance(context,
						android.R.style.TextAppearance_Small);
				view.setText(name);
				view.setTextSize(15);
				view.setTag(addr);
				view.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
				view.setOnClickListener(new AttachmentClickListener(this));

				toContainer.addView(view);
			}

		} else {
			toContainer.removeAllViews();
		}

		if (ccAddresses.length > 0) {
			ccContainer.removeAllViews();
			copyToRow.setVisibility(View.VISIBLE);

			for (Address addr : ccAddresses) {
				String name = addr.getPersonal();
				String email = addr.getAddress();
				if (name == null || name.equals("") || name.equals(email)
						|| (email != null && email.contains(name))) {
					name = email;
				}
				TextView view = new TextView(context);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				view.setLayoutParams(lp);

				view.setBackgroundResource(R.drawable.mail_address_item_bg);
				view.setGravity(Gravity.CENTER);

				view.setTextColor(context.getResources().getColor(
						R.color.text_color_gray));
				view.setTextAppearance(context,
						android.R.style.TextAppearance_Small);
				view.setText(name);
				view.setTextSize(15);
				view.setTag(addr);
				view.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
				view.setOnClickListener(new AttachmentTagClickListener(this));
				ccContainer.addView(view);
			}
		} else {
			ccContainer.removeAllViews();
			copyToRow.setVisibility(View.GONE);
		}
		// The expanded details show the full date, with the year and time, that showMessage()
		// built.
		sendTimeView.setText(longDate);
	}

	/**
	 * The same two validation paths as the end of bindMessage(), working on the account field.
	 * S/MIME takes precedence; the IBC path runs only when S/MIME does not apply and the account
	 * is not yet IBC-validated.
	 */
	private void checkValidation() {
		boolean isSmime = account.isSmimeValidationPending()
				&& flagList.contains("X_SMIME_VALIDATE");
		if (isSmime) {
			if ((System.currentTimeMillis() - date) <= (12 * 60 * 60) * 1000L) {
				try {
					String[] header = account.getLocalStore()
							.getFolder(messageReference.folderName)
							.getMessage(uid)
							.getHeader("X-WoSign-validateEmailCode");
					String code = header[0];
					getListActivity().showCertificatePasswordDialog(account.getEmail(),
							code);

				} catch (MessagingException e) {
					Logger.e("secmail", "获取LocalStore错误：" + e);
				}

			}
		} else if (!account.isIbcValidated()
				&& flagList.contains("X_IBC_VALIDATE")) {
			try {
				LocalFolder folder = account.getLocalStore()
						.getFolder(messageReference.folderName);
				LocalMessage msg = folder.getMessage(uid);
				String[] reg_guid = msg.getHeader(REG_GUID_HEADER);
				if (reg_guid == null) {
					FetchProfile fp = new FetchProfile();
					fp.add(FetchItem.BODY);
					fp.add(FetchItem.ENVELOPE);

					final MailMessage msgFromServer[] = new MailMessage[1];
					msgFromServer[0] = msg;
					try {
						folder.fetch(msgFromServer, fp,
								null);
						String veriCode = msg.getFirstHeader(VERI_CODE_HEADER);
						String regGuid = msg.getFirstHeader(REG_GUID_HEADER);
						if (regGuid != null
								&& regGuid.equals(account.getIbcGuid())) {
							account.getEmail();
							getListActivity().onValidateCodeEntered(
									veriCode);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (reg_guid[0] != null
						&& reg_guid[0].equals(account.getIbcGuid())) {
					String[] veri_code = msg.getHeader(VERI_CODE_HEADER);

					if (veri_code != null) {
						account.getEmail();
						getListActivity().onValidateCodeEntered(
								veri_code[0]);
					}

				}
			} catch (MessagingException e) {
				e.printStackTrace();
				Logger.e("secmail", "获取LocalStore错误：" + e);
			}

		}
	}

	private void updateSecurityFlags() {

		// The assignment inside the condition also stores signed. It comes from the cached
		// message's flags when one exists and from flagList otherwise. The resulting state prefers
		// the message flags, then flagList, and defaults to plain X_SMIME_SIGNED.
		if (signed = (message == null ? flagList
				.contains("X_SMIME_SIGNED") : message
				.isSet(Flag.X_SMIME_SIGNED))) {
			Flag signedState;
			if (message != null
					&& message.isSet(Flag.X_SMIME_SIGNED_CHECK_SUCCESS)) {
				signedState = Flag.X_SMIME_SIGNED_CHECK_SUCCESS;
			} else if (message != null
					&& message.isSet(Flag.X_SMIME_SIGNED_CHECK_FAIL)) {
				signedState = Flag.X_SMIME_SIGNED_CHECK_FAIL;
			} else if (flagList.contains("X_SMIME_SIGNED_CHECK_SUCCESS")) {
				signedState = Flag.X_SMIME_SIGNED_CHECK_SUCCESS;
			} else if (flagList.contains("X_SMIME_SIGNED_CHECK_FAIL")) {
				signedState = Flag.X_SMIME_SIGNED_CHECK_FAIL;
			} else {
				signedState = Flag.X_SMIME_SIGNED;
			}
			// the signature state changes nothing in this view
			switch (signedState) {
			default:
				break;
			}
		}

		// encrypted is stored the same way. Its badge shows for encrypted mail unless the resolved
		// state is X_SMIME_ENCRYPTED_CHECK_FAIL, and it is hidden for unencrypted mail.
		if (encrypted = (message == null ? flagList
				.contains("X_SMIME_ENCRYPTED") : message
				.isSet(Flag.X_SMIME_ENCRYPTED))) {
			encryptedFlagView.setVisibility(View.VISIBLE);
			Flag encryptedState;
			if (message != null
					&& message.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS)) {
				encryptedState = Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS;
			} else if (message != null
					&& message.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_FAIL)) {
				encryptedState = Flag.X_SMIME_ENCRYPTED_CHECK_FAIL;
			} else if (flagList.contains("X_SMIME_ENCRYPTED_CHECK_SUCCESS")) {
				encryptedState = Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS;
			} else if (flagList.contains("X_SMIME_ENCRYPTED_CHECK_FAIL")) {
				encryptedState = Flag.X_SMIME_ENCRYPTED_CHECK_FAIL;
			} else {
				encryptedState = Flag.X_SMIME_ENCRYPTED;
			}
			switch (encryptedState) {
			case X_SMIME_ENCRYPTED_CHECK_FAIL:
				encryptedFlagView.setVisibility(View.GONE);
				break;
			default:
				break;
			}

		} else {
			encryptedFlagView.setVisibility(View.GONE);
		}

	}

	/**
	 * Only while the attachment tag is on screen, it reports the number of visible attachments,
	 * the tag's on-screen y coordinate, this view and its list position to the activity.
	 */
	void reportPosition() {
		if (attachmentTag.isShown()) {

			final int[] location = new int[2];
			attachmentTag.getLocationOnScreen(location);
			int size = attachmentViews != null ? attachmentViews.size() : 0;

			((MessageListBySubject) context).updateAttachmentOverview(size,
					location[1], this, position);

		}

	}

	/**
	 * Starts a remote fetch only when the cached message is not fully downloaded. It hides and
	 * disables the download-all-email bar so it cannot be pressed twice. message must be non-null
	 * here.
	 */
	private void checkFullDownload() {
		if (!message.isSet(Flag.X_DOWNLOADED_FULL)) {
			fullDownloadRequested = true;
			downloadCancelled = false;
			downloadAllEmailLayout.setEnabled(false);
			downloadAllEmailLayout.setVisibility(View.GONE);
			controller.loadMessageForViewRemote(account,
					messageReference.folderName, messageReference.uid,
					progressListener);
		}
	}

	/**
	 * The visibility of the content layout decides the direction, so the result matches
	 * isDetailsExpanded().
	 */
	private void toggleDetails() {
		if (messageContentLayout.getVisibility() == View.GONE) {
			setDetailsExpanded(true);
		} else {
			setDetailsExpanded(false);
		}
	}

	/**
	 * Passes the downloading flag on, so the controller knows whether the user explicitly asked
	 * for this load.
	 */
	private void requestFullMessage() {
		controller.loadDecryptedMessageForView(account,
				messageReference.folderName, messageReference.uid,
				progressListener, downloading);
	}

	/**
	 * Guards run in order. It refuses while background decryption is running during a user
	 * download, without a network, or without the IBC engine. If the account has no key, it hands
	 * this view to the activity through setSingleMessageView(). Otherwise it downloads at once on
	 * Wi-Fi or when the account allows mobile downloads, and else shows the network warning.
	 */
	private void startFullDownload() {
		// 重新解密下载正文
		if (downloading && Secmail.decryptingMessages != null
				&& Secmail.decryptingMessages.size() > 0) {
			ToastHelper.getInstance(
					((MessageListBySubject) this.context))
					.showShortResource(R.string.background_decrypting_not_stoped);
			return;
		}
		Context ctx = (MessageListBySubject) this.context;
		if (!NetworkHelper.isNetworkAvailable(ctx)) {
			ToastHelper.getInstance(
					((MessageListBySubject) this.context))
					.showShortResource(R.string.network_is_not_available);
			return;
		}
		int engine_msg = R.string.ibc_engine_error;
		IbcUtil ibcUtil = IbcUtil.getInstance();

		if (ibcUtil == null) {
			ToastHelper.getInstance(getContext()).showShortResource(
					engine_msg);
			return;
		}
		if (ibcUtil.hasKey(account.getEmail())) {
			if (NetworkHelper
					.isWifiConnected((MessageListBySubject) this.context)) {
				// 已经连接到wifi
				downloadAttachments();
			} else {
				if (account.isDownloadOnMobileAllowed()) {
					downloadAttachments();
				} else {
					getListActivity().showNetworkWarning(
							SingleMessageView.this, progressTimestamp);
				}

			}

		} else {
			// 密钥不完整，下载
			getListActivity().setSingleMessageView(this);
		}
	}

	/**
	 * The label switches between the "hide" and "details" texts. Expanding also swaps the one-line
	 * from/to text for the expanded receiver row.
	 */
	private void toggleRecipientTime() {
		if (receiverTimeLayout.getVisibility() == View.GONE) {
			showReceiverTimeView.setText("隐藏");
			receiverTimeLayout.setVisibility(View.VISIBLE);
			receiverOnExpandLayout.setVisibility(View.VISIBLE);
			emailFromAndTo.setVisibility(View.GONE);

			for (int i = 0; i < toContainer.getChildCount(); i++) {
				TextView view = (TextView) toContainer.getChildAt(i);
				toContainer.removeView(view);
				toContainer.addView(view);
			}

			for (int i = 0; i < ccContainer.getChildCount(); i++) {
				TextView view = (TextView) ccContainer.getChildAt(i);
				ccContainer.removeView(view);
				ccContainer.addView(view);
			}

		} else {
			emailFromAndTo.setVisibility(View.VISIBLE);
			receiverOnExpandLayout.setVisibility(View.GONE);
			showReceiverTimeView.setText("详情");
			receiverTimeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Empties the attachment container and blanks the web view. The attachment lists themselves
	 * are not touched.
	 */
	private void clearAttachments() {

		attachmentContainer.removeAllViews();
		messageWebView.loadHtml("");
	}

	/**
	 * Allows network data, so remote images load on the next loadHtml(), and removes the image
	 * bar.
	 */
	private void hideDownloadAll() {
		messageWebView.blockNetworkData(false);
		downloadAllImageLayout.setVisibility(View.GONE);

	}

	/**
	 * If a decryption for this account plus uid is still running and has neither succeeded nor
	 * failed, and it belongs to the same folder, it replays the start and body-available callbacks
	 * into controllerListener and reports progress. That lets a rebound row catch up with work
	 * that began earlier.
	 */
	private void loadCachedMessage() {
		String k = account.getUuid() + uid;
		MailMessage message = (MailMessage) Secmail.decryptingMessages.get(k);
		if (message != null
				&& !message
						.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS)
				&& !message
						.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_FAIL)
				&& messageReference.folderName.equals(message.getFolder()
						.getName())) {
			controllerListener.loadMessageForViewStarted(account,
					messageReference.folderName, messageReference.uid);
			controllerListener
					.loadMessageForViewBodyAvailable(
							account, messageReference.folderName,
							messageReference.uid, message);

			progressListener.reportProgress(progressTimestamp);
		}
	}

	/**
	 * Shows the engine error when there is no IBC engine, and hands this view to the activity when
	 * the account has no key.
	 */
	private void checkIbcEngine() {

		IbcUtil ibcUtil = IbcUtil.getInstance();
		if (ibcUtil == null) {
			ToastHelper.getInstance(getContext()).showShortResource(
					R.string.ibc_engine_error);
			return;
		}
		if (!ibcUtil.hasKey(account.getEmail())) {
			getListActivity().setSingleMessageView(this);

		}
	}

	/**
	 * A fully downloaded cached message is removed from the adapter cache and reloaded in
	 * decrypted form. Anything else goes through the checks in startFullDownload().
	 */
	@Override
	public final void onFullDownloadRequested() {
		downloading = true;
		if (message != null
				&& message.isSet(Flag.X_DOWNLOADED_FULL)) {
			messageCache.uncacheMessage(message);
			message = null;
			requestFullMessage();
		} else {
			startFullDownload();
		}
	}

	/**
	 * Rebinds this recycled row to the cursor's current row. Cursor columns used here: 1 uid, 2
	 * date used for validation, 4 display date, 5 to 7 address lists, 8 to 11 seen, flagged,
	 * answered and forwarded, 12 attachment count, 14 preview, 15 account uuid, 16 folder, 17
	 * flags. Values come from the adapter's cached message when there is one and from the cursor
	 * otherwise. It ends by applying the expand state.
	 */
	public final void showMessage(Cursor c, int position,
			MessageListAdapter adapter, ContactAvatarLoader cache,
			boolean expand, String title) {
		clearAttachments();
		downloading = false;
		this.cursor = c;

		uid = c.getString(1);
		detached = false;
		messageCache = adapter;
		message = adapter.getCachedMessage(uid);
		rendered = false;
		this.position = position;
		// preferences and messageReference are set by findViews(), so calling this first throws
		// NullPointerException.
		account = preferences.getAccount(c.getString(15));
		contactCache = cache;
		flagList = message == null ? c.getString(17)
				: InputMethodUtil.combine(message.getFlags(), ',');
		seen = message == null ? c.getInt(8) == 1 : message
				.isSet(Flag.SEEN);
		flagged = message == null ? c.getInt(9) == 1 : message
				.isSet(Flag.FLAGGED);
		answered = message == null ? c.getInt(10) == 1 : message
				.isSet(Flag.ANSWERED);
		forwarded = message == null ? c.getInt(11) == 1 : message
				.isSet(Flag.FORWARDED);
		senderList = c.getString(5);
		toList = c.getString(6);
		ccList = c.getString(7);
		relativeDate = DateUtils.getRelativeTimeSpanString(getContext(),
				c.getLong(4));

		hasAttachments = message == null ? c.getInt(12) > 0 : message
				.hasAttachments();
		previewText = message == null ? c.getString(14) : message
				.getPreview();
		messageReference.accountUuid = c.getString(15);
		messageReference.folderName = c.getString(16);
		messageReference.uid = c.getString(1);

		shortDate = DateUtils.formatDateTime(getContext(), c.getLong(4),
				DateUtils.FORMAT_SHOW_TIME);

		longDate = DateUtils.formatDateTime(getContext(), c.getLong(4),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_YEAR);
		// Validation timing uses column 2, while every displayed date comes from column 4.
		date = c.getLong(2);

		fromAddresses = Address.unpack(senderList);

		toAddresses = Address.unpack(toList);

		ccAddresses = Address.unpack(ccList);

		fromMe = ContactsHelper.containsMe(account, fromAddresses);
		toMe = ContactsHelper.containsMe(account, toAddresses);
		ccMe = ContactsHelper.containsMe(account, ccAddresses);

		senderDisplay = messageHelper.toFriendly(fromAddresses);

		// Must run before the subject is set, because it refreshes encrypted, which decides the
		// logo and the padding.
		this.updateSecurityFlags();

		contactPhoto
				.loadContact(
						fromAddresses.length > 0 ? fromAddresses[0] : null,
						contactCache);
		senderNameView.setText(senderDisplay);
		receiverOnExpand.setText(senderDisplay);

		if (encrypted) {
			encryptLogo.setVisibility(View.VISIBLE);
			subjectView.setText("　　　  " + title);
		} else {
			encryptLogo.setVisibility(View.GONE);
			subjectView.setText(title);
		}

		sendDateView.setText(relativeDate);
		timeView.setText(relativeDate);

		String fromText = "";
		if (toAddresses.length > 0) {
			for (Address addr : toAddresses) {
				String name = addr.getPersonal();
				String email = addr.getAddress();
				if (name != null && !name.equals("") && !name.equals(email)
						&& (email == null || !email.contains(name))) {
					fromText += name + "，";
				} else {
					fromText += email + "，";
				}
			}
		}
		if (fromText.length() > 0) {
			if (fromText.contains("，")
					&& fromText.charAt(fromText.length() - 1) == '，') {
				fromText = fromText.substring(0, fromText.length() - 1);
			}
		}
		CharSequence senderName = senderDisplay;
		CharSequence receiverName = fromText;
		if (senderName.length() > 10) {
			senderName = senderName.subSequence(0, 10) + "...";
		}
		if (receiverName.length() > 10) {
			receiverName = receiverName.subSequence(0, 10) + "...";
		}
		emailFromAndTo.setText(senderName + " 发至 " + receiverName);

		renderRecipients();

		// Each rebind starts with the details table, the image bar, the download-all bar and the
		// progress bar hidden.
		receiverTimeLayout.setVisibility(View.GONE);
		showReceiverTimeView.setText("详情");
		downloadAllImageLayout.setVisibility(View.GONE);
		downloadAllLayout.setVisibility(View.GONE);
		downloadProgressLayout.setVisibility(View.GONE);

		setDetailsExpanded(expand);

	}

	/**
	 * The download-all-email bar is offered only for POP3 accounts, only while the message is not
	 * fully downloaded, and only when isFrist is false.
	 */
	public final void updateDownloadAllEmail(MailMessage msg, boolean isFrist) {
		AccountInfo account = AccountInfoLoader.parseStoreUri(this.account
				.getStoreUri());
		if (!msg.isSet(Flag.X_DOWNLOADED_FULL)
				&& ("POP3".equals(account.protocol)) && !isFrist) {
			downloadAllEmailLayout.setEnabled(true);
			downloadAllEmailLayout.setVisibility(View.VISIBLE);
		} else {
			downloadAllEmailLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * Reloads the HTML with network data allowed, so images are fetched, but only when reload is
	 * requested and HTML exists.
	 */
	@Override
	public final void onContentVisible(boolean reload) {
		if (reload && htmlBody != null) {
			messageWebView.blockNetworkData(false);
			messageWebView.loadHtml(htmlBody);
		}

	}

	/**
	 * Reads cursor column 8 when no message is cached, so showMessage() must have set the cursor.
	 * Expanding shows the body and the reply and flag buttons, refreshes the attachment section,
	 * scrolls the list to this position and binds the message on first expansion. Collapsing shows
	 * the unread tag, the preview, the attachment marker and the flag icon. Either way, the
	 * adapter is told last.
	 */
	public final void setDetailsExpanded(boolean expand) {
		seen = message == null ? cursor.getInt(8) == 1 : message
				.isSet(Flag.SEEN);
		if (expand) {
			timeView.setVisibility(View.VISIBLE);
			unreadTag.setVisibility(View.GONE);

			signEncryptFlag.setVisibility(View.GONE);

			fromToLayout.setVisibility(View.VISIBLE);
			senderNameLayout.setVisibility(View.GONE);

			itemContainer.setBackgroundResource(R.color.transparent);
			setBackgroundResource(R.color.white);

			subjectContainer.setVisibility(View.VISIBLE);
			messageContentLayout.setVisibility(View.VISIBLE);
			showReceiverTimeView.setVisibility(View.VISIBLE);

			replyButton.setVisibility(View.VISIBLE);
			sendDateView.setVisibility(View.GONE);
			flagView.setVisibility(View.GONE);
			attachmentView.setVisibility(View.GONE);
			summaryView.setVisibility(View.GONE);

			summaryView
					.setBackgroundResource(R.drawable.mail_address_item_bg);

			if (fromAddresses.length != 0 && fromAddresses[0].getAddress() != null) {
				summaryView.setText(fromAddresses[0].getAddress());
			} else {
				summaryView.setText("");
			}

			if (hasAttachments) {
				attachmentIcon.setVisibility(View.VISIBLE);
				attachmentDescribeLayout.setVisibility(View.VISIBLE);
				attachmentContainer.setVisibility(View.VISIBLE);

				// After 1000 ms, SingleMessageUpdateRunnable runs against this view on a Handler
				// created on the calling thread.
				new Handler().postDelayed(new SingleMessageUpdateRunnable(
						SingleMessageView.this), 1000);

				// Same replay of an unfinished decryption as in loadCachedMessage().
				String k = account.getUuid() + uid;
				MailMessage message = (MailMessage) Secmail.decryptingMessages.get(k);
				if (message != null
						&& !message
								.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS)
						&& !message
								.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_FAIL)
						&& messageReference.folderName.equals(message.getFolder()
								.getName())) {
					controllerListener.loadMessageForViewStarted(
							account, messageReference.folderName,
							messageReference.uid);
					controllerListener
							.loadMessageForViewBodyAvailable(
									account,
									messageReference.folderName,
									messageReference.uid, message);

					progressListener.reportProgress(progressTimestamp);
				}
			} else {
				((MessageListBySubject) context).updateAttachmentOverview(0, 0,
						null, -1);
				attachmentIcon.setVisibility(View.GONE);
				attachmentDescribeLayout.setVisibility(View.GONE);
				attachmentContainer.setVisibility(View.GONE);
			}
			((MessageListBySubject) context).scrollToPosition(position);

			if (flagged) {
				flagButton.setVisibility(View.VISIBLE);
				flagButton
						.setImageDrawable(getContext().getResources()
								.getDrawable(R.drawable.newui_ic_action_addstar));
			} else {
				flagButton.setVisibility(View.GONE);
				flagButton
						.setImageDrawable(getContext().getResources()
								.getDrawable(R.drawable.ic_messageview_head_removestar));
			}

			// The first expansion binds the cached message. Without one, it asks the controller
			// for the message and returns early, which also skips the adapter registration at the
			// end of this method.
			if (!rendered) {

				message = messageCache.getCachedMessage(uid);
				if (message == null) {
					requestFullMessage();
					return;
				}

				try {
					bindMessage(account, (LocalMessage) message,
							controller,
							null);
				} catch (Exception e) {
				}
			}

		} else {
			((MessageListBySubject) context).updateAttachmentOverview(0, 0, null,
					-1);
			timeView.setVisibility(View.GONE);
			if (seen) {
				unreadTag.setVisibility(View.GONE);
			} else {
				unreadTag.setVisibility(View.VISIBLE);
			}

			signEncryptFlag.setVisibility(View.VISIBLE);

			fromToLayout.setVisibility(View.GONE);
			senderNameLayout.setVisibility(View.VISIBLE);

			itemContainer
					.setBackgroundResource(R.drawable.mail_detaillist_item_bg);
			setBackgroundResource(R.color.transparent);

			subjectContainer.setVisibility(View.GONE);
			messageContentLayout.setVisibility(View.GONE);
			showReceiverTimeView.setVisibility(View.GONE);

			replyButton.setVisibility(View.GONE);
			flagButton.setVisibility(View.GONE);
			sendDateView.setVisibility(View.VISIBLE);

			summaryView.setVisibility(View.VISIBLE);
			summaryView.setBackgroundResource(R.color.transparent);

			attachmentIcon.setVisibility(View.GONE);

			// Shows the preview or the no-preview text. For encrypted mail whose preview contains
			// a fixed marker phrase, the download-all prompt is shown instead.
			if (!TextUtils.isEmpty(previewText)) {
				String msgContent = getContext().getString(
						R.string.ibc_download_all_content);

				summaryView.setText(previewText);
				if (encrypted
						&& previewText.contains("来自网易邮箱的超大附件")) {
					summaryView.setText(msgContent);
				}
			} else {
				summaryView.setText(getContext().getString(
						R.string.no_preview));
			}

			if (hasAttachments) {
				attachmentView.setVisibility(View.VISIBLE);
			} else {
				attachmentView.setVisibility(View.GONE);
			}

			if (flagged) {
				flagView.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.ic_message_detail_icon));
				flagView.setVisibility(View.VISIBLE);
			} else {
				flagView.setVisibility(View.GONE);
			}

		}

		// The adapter gets onMessageView() when this row expands and onStatusUpdate() when it
		// collapses; nothing is called while messageCache is null.
		if (expand) {
			// register this view only while the item is expanded
			if ((messageCache != null)) {
				messageCache.onMessageView(uid, this);
			}
		} else {
			if ((messageCache != null)) {
				messageCache.onStatusUpdate(uid);
			}
		}
	}

	@Override
	public final boolean isActivityFinishing() {
		return ((MessageListBySubject) context)
				.isFinishing();
	}

	/**
	 * The attachment downloads read this as their stop flag: it turns true once the user cancels
	 * the download of this message.
	 */
	@Override
	public final boolean isDownloading() {
		return downloadCancelled;
	}

	@Override
	public final void setDownloading(boolean value) {
		downloadCancelled = value;
	}

	/**
	 * Marks the row as the adapter's current message.
	 */
	public final void setHighlighted(boolean highlighted) {
		setSelected(highlighted);
	}

	/**
	 * Shows the body of an EAS message, which arrives as the attachment "osmail.html", in the web
	 * view once that attachment is stored.
	 */
	final void displayHtmlAttachment() {
		// Only the first attachment named osmail.html, ignoring case and surrounding spaces, is
		// used. Its stored copy is read as UTF-8 into htmlBody and loaded. On failure the error is
		// logged and the previous HTML stays; the stream is closed either way.
		if (attachmentViews == null)
			return;
		for (int i = 0; i < attachmentViews.size(); i++) {
			AttachmentView view = (AttachmentView) attachmentViews.get(i);
			if (view.fileName != null && "osmail.html".equalsIgnoreCase(view.fileName.trim())) {
				InputStream in = null;
				try {
					in = context.getContentResolver().openInputStream(AttachmentProvider
							.getAttachmentUri(account, view.part.getAttachmentId()));
					htmlBody = IOUtils.toString(in, "UTF-8");
					messageWebView.loadHtml(htmlBody);
				} catch (Exception e) {
					Logger.e("secmail", "Error showing osmail.html", e);
				} finally {
					IOUtils.closeQuietly(in);
				}
				return;
			}
		}
	}

	/**
	 * The content layout's visibility is the only record of the expand state.
	 */
	public final boolean isDetailsExpanded() {
		return messageContentLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Must be called once after inflation and before showMessage(). It registers
	 * controllerListener with the controller; onDetachedFromWindow() removes it and
	 * onAttachedToWindow() adds it back. It also
	 * creates messageReference, which showMessage() fills in but never allocates, so skipping this
	 * call leaves that field null.
	 */
	public final void findViews() {
		// The To and CC groups and the send-time label are looked up inside receiverTimeLayout,
		// not across the whole row.
		downloading = false;
		downloadProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar_encript);
		encryptHintView = (TextView) findViewById(R.id.encryptHint);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);

		downloadProgressLayout = (RelativeLayout) findViewById(R.id.rl_downloadProgressBar_encript);
		attachmentTag = (TextView) findViewById(R.id.tv_isattachment_shown_tag);
		timeView = (TextView) findViewById(R.id.tv_time);
		attachmentIcon = (ImageView) findViewById(R.id.attachmentView2);
		attachmentPart = (LinearLayout) findViewById(R.id.ll_attachment_part);
		unreadTag = (ImageView) findViewById(R.id.iv_unread_tag);
		receiverOnExpand = (TextView) findViewById(R.id.tv_receiver_on_expand);
		receiverOnExpand.setOnClickListener(this);
		receiverOnExpandLayout = (LinearLayout) findViewById(R.id.ll_receiver_on_expand);
		emailFromAndTo = (TextView) findViewById(R.id.tv_email_from_and_to);
		emailFromAndTo.setOnClickListener(null);
		fromToLayout = (RelativeLayout) findViewById(R.id.rl_email_from_and_to);
		senderNameLayout = (RelativeLayout) findViewById(R.id.rl_sender_name);
		itemContainer = (LinearLayout) findViewById(R.id.ll_item_container);
		subjectView = (TextView) findViewById(R.id.subjectView);
		subjectContainer = (FrameLayout) findViewById(R.id.fl_subjectView);

		encryptLogo = (TextView) findViewById(R.id.tv_jiamiyou_logo);

		contactPhoto = (ContactPhotoCommonView) findViewById(R.id.headIconView);
		senderNameView = (TextView) findViewById(R.id.senderNameView);

		sendDateView = (TextView) findViewById(R.id.sendDateView);
		flagView = (ImageView) findViewById(R.id.flagView);
		attachmentView = (ImageView) findViewById(R.id.attachmentView);
		summaryView = (TextView) findViewById(R.id.messageSummaryView);
		clickableLayout = (LinearLayout) findViewById(R.id.clickableLayout);
		replyButton = (ImageView) findViewById(R.id.replyBtnView);
		flagButton = (ImageView) findViewById(R.id.flagBtnView);
		signEncryptFlag = (LinearLayout) findViewById(R.id.sign_encrypt_flag);

		encryptedFlagView = (TextView) findViewById(R.id.flag_encrypted);

		receiverTimeLayout = (RelativeLayout) findViewById(R.id.receiverTimeView);

		downloadAllImageLayout = (RelativeLayout) findViewById(R.id.download_all_image);
		expandSenderLayout = (RelativeLayout) findViewById(R.id.Layout_expand_sender);
		showReceiverTimeView = (TextView) findViewById(R.id.showRevicerTimeView);
		showReceiverTimeTable = (LinearLayout) findViewById(R.id.showRevicerTimeTable);

		// The web view is configured once here and gets its chrome client here.
		messageWebView = (MessageWebView) findViewById(R.id.messageContentView);

		messageWebView.configure();

		messageWebView.setWebChromeClient(new SingleMessageWebChromeClient(
				SingleMessageView.this));
		downloadAllEmailLayout = (RelativeLayout) findViewById(R.id.download_all_email);
		downloadAllEmailLayout.setOnClickListener(this);
		downloadAllLayout = (RelativeLayout) findViewById(R.id.download_all);
		downloadAllLayout.setOnClickListener(this);

		attachmentContainer = (LinearLayout) findViewById(R.id.attachmentContainer);
		attachmentDescribeView = (TextView) findViewById(R.id.tv_attachment_describe);
		attachmentDescribeLayout = (LinearLayout) findViewById(R.id.ll_attachment_describe);
		toContainer = (AutoExtViewGroup) receiverTimeLayout
				.findViewById(R.id.alf_viewgroup);
		ccContainer = (AutoExtViewGroup) receiverTimeLayout
				.findViewById(R.id.alf_copyReceiver);

		sendTimeView = (TextView) receiverTimeLayout
				.findViewById(R.id.sendTime);
		copyToRow = findViewById(R.id.copyToReceiverRow);

		messageContentLayout = (LinearLayout) findViewById(R.id.message_content);

		replyButton.setOnClickListener(this);
		clickableLayout.setOnClickListener(this);
		showReceiverTimeView.setOnClickListener(this);
		showReceiverTimeTable.setOnClickListener(this);
		downloadAllImageLayout.setOnClickListener(this);
		expandSenderLayout.setOnClickListener(this);

		cancelButton.setOnClickListener(this);

		preferences = AccountManager.getInstance(getContext());
		messageHelper = ContactsHelper.getInstance(getContext());
		controller = MessagingController.getInstance(((MessageListBySubject) context)
				.getApplication());
		// Pairs with removeListener() in onDetachedFromWindow().
		controller.addListener(controllerListener);
		messageReference = new MessageReference();
	}

	/**
	 * Acts only when the cached message is fully downloaded. After the network and engine checks
	 * it reloads the decrypted view, passing true, or hands this view to the activity when the
	 * account has no key.
	 */
	public final void downloadEncryptedFull() {
		if (message != null
				&& message
						.isSet(Flag.X_DOWNLOADED_FULL)) {
			Context ctx = (MessageListBySubject) this.context;
			if (!NetworkHelper.isNetworkAvailable(ctx)) {
				ToastHelper.getInstance(
						((MessageListBySubject) this.context))
						.showShortResource(R.string.network_is_not_available);
				return;
			}
			int engine_msg = R.string.ibc_engine_error;
			IbcUtil ibcUtil = IbcUtil.getInstance();

			if (ibcUtil == null) {
				ToastHelper.getInstance(getContext()).showShortResource(
						engine_msg);
				return;
			}
			if (ibcUtil.hasKey(account.getEmail())) {
				controller
						.loadDecryptedMessageForView(account,
								messageReference.folderName,
								messageReference.uid, progressListener, true);
			} else {
				getListActivity().setSingleMessageView(this);

			}

		}
	}

	/**
	 * Disables the download-all bar and clears the stop flag, then picks a path. A fully
	 * downloaded cached message is reloaded decrypted. On EAS accounts, the first attachment view
	 * named osmail.html is started and displayHtmlAttachment() later shows it. Other protocols
	 * fetch the message remotely. If an EAS message has no attachment views, nothing starts.
	 */
	public final void downloadAttachments() {
		downloadAllLayout.setEnabled(false);
		downloadCancelled = false;
		if (message != null
				&& message
						.isSet(Flag.X_DOWNLOADED_FULL)) {

			controller
					.loadDecryptedMessageForView(account,
							messageReference.folderName,
							messageReference.uid, progressListener,
							downloading);
		} else {
			AccountInfo s = AccountInfoLoader
					.parseStoreUri(account.getStoreUri());
			if ("EAS".equals(s.protocol)) {
				if (attachmentViews == null || attachmentViews.isEmpty()) {
					return;
				}
				for (int i = 0; i < attachmentViews.size(); i++) {
					AttachmentView view = (AttachmentView) attachmentViews
							.get(i);
					if (view != null
							&& "osmail.html".equals(view.fileName)) {
						view.setDownloading(true, messageReference,
								progressListener);
						return;
					}
				}
			} else {
				controller
						.loadMessageForViewRemote(
								account,
								messageReference.folderName,
								messageReference.uid,
								progressListener);
			}

		}
	}

	public final void toggleFlag() {
		if (message != null) {
			// The new value is the negation of the cached message's flag, not of the flagged
			// field. Nothing happens when no message is cached.
			boolean isFlagged = !(message
					.isSet(Flag.FLAGGED));
			controller.setFlag(account,
					message.getFolder().getName(),
					new MailMessage[] { message },
					Flag.FLAGGED, isFlagged);
			flagged = isFlagged;
			flagButton.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.ic_messageview_head_star));
			if (flagged) {
				flagButton.setVisibility(View.VISIBLE);
			} else {
				flagButton.setVisibility(View.GONE);
			}
		}
	}

	public final void replyToMessage() {
		((MessageListBySubject) context).showReplyOptions(
				message, position);

	}

	/**
	 * Returns null while no message is cached, even though the uid field is already set from the
	 * cursor.
	 */
	public final String getUid() {
		return message != null ? message.getUid() : null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancelling sets the stop flag, greys out and disables the button and changes the hint.
		// On EAS it also calls setDownloading(true, ...) on the first osmail.html view.
		case R.id.btn_cancel:
			downloadCancelled = true;
			cancelButton.setEnabled(false);
			cancelButton
					.setBackgroundResource(R.drawable.icon_attach_download_cancel_gray);
			encryptHintView.setText(R.string.cancel_download_email);

			AccountInfo s = AccountInfoLoader.parseStoreUri(account
					.getStoreUri());
			if ("EAS".equals(s.protocol)) {
				if (attachmentViews == null || attachmentViews.isEmpty()) {
					return;
				}
				for (int i = 0; i < attachmentViews.size(); i++) {
					AttachmentView view = (AttachmentView) attachmentViews
							.get(i);
					if (view != null
							&& "osmail.html".equals(view.fileName)) {
						view.setDownloading(true, messageReference,
								progressListener);
						break;

					}
				}
			}
			break;

		// Re-enables cancel, shows the downloading hint, marks the download as user-requested,
		// then runs the checks in startFullDownload().
		case R.id.download_all:

			cancelButton.setEnabled(true);
			cancelButton.setBackgroundResource(R.drawable.icon_attach_download_cancel);

			encryptHintView.setText(R.string.downloading_encrypted_email);

			downloading = true;
			startFullDownload();
			break;
		// Allows network images, hides the bar, then calls toggleDownload() on every hidden
		// attachment view.
		case R.id.download_all_image:
			hideDownloadAll();
			if (hiddenAttachmentViews != null
					&& hiddenAttachmentViews.size() > 0) {
				for (int i = 0; i < hiddenAttachmentViews.size(); i++) {
					((AttachmentView) hiddenAttachmentViews.get(i))
							.toggleDownload();

				}

			}
			break;

		case R.id.download_all_email:

			cancelButton.setEnabled(true);
			cancelButton.setBackgroundResource(R.drawable.icon_attach_download_cancel);

			encryptHintView.setText(R.string.downloading_all_pop_email);

			// Nothing happens when no Message is bound yet.
			if (message != null && !message
					.isSet(Flag.X_DOWNLOADED_FULL)) {
				fullDownloadRequested = true;
				downloadCancelled = false;
				downloadAllEmailLayout.setEnabled(false);
				downloadAllEmailLayout.setVisibility(View.GONE);
				controller.loadMessageForViewRemote(account,
						messageReference.folderName,
						messageReference.uid, progressListener);
			}
			break;

		case R.id.clickableLayout:
			toggleDetails();

			break;

		// Opens the address dialog for a new Address built from the first sender's address and
		// personal name.
		case R.id.tv_receiver_on_expand:
			if (fromAddresses != null && fromAddresses.length > 0) {
				Address address = new Address(fromAddresses[0].getAddress(),
						fromAddresses[0].getPersonal());
				ViewEmailAddressDialogFragment dialogFragment = ViewEmailAddressDialogFragment
						.newInstance(getContext(), account, address);
				dialogFragment.show(
						((MessageListBySubject) context).getFragmentManager(),
						"ViewEmailAddressDialogFragment");
			}

			break;

		case R.id.showRevicerTimeView:
			toggleRecipientTime();
			break;

		case R.id.flagBtnView:
			toggleFlag();

			break;
		// A collapsed row expands; an expanded row toggles the recipient details instead.
		case R.id.Layout_expand_sender:
			if (messageContentLayout.getVisibility() == View.GONE) {
				toggleDetails();
			} else {
				toggleRecipientTime();
			}

			break;
		case R.id.replyBtnView:
			replyToMessage();
			break;
		default:

			break;
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		detached = true;
		// Fetches the controller if findViews() never ran, so removeListener() always has an
		// instance to call.
		if (controller == null) {
			controller = MessagingController
					.getInstance(((MessageListBySubject) context)
							.getApplication());
		}
		controller.removeListener(controllerListener);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On the first attach the controller can still be null; findViews() then does the
		// registration itself.
		if (controller != null) {
			controller.addListener(controllerListener);
		}
	}
}
