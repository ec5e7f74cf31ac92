package net.renrira.secmail.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.FolderInfo;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.setup.AccountSetupLogin;
import net.renrira.secmail.controller.MessagingController;

/**
 * The folder drawer: for one account its folders with the starred and unread views, for the unified account the
 * combined inbox with the starred and unread views of all accounts; then the other accounts and "add account".
 * A tap closes the drawer; the choice is applied when it is closed (handleSelection).
 */
final class FolderListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private static final int FOLDER = 0;
	private static final int STARRED = 1;
	private static final int UNREAD = 2;
	private static final int ACCOUNT = 3;
	private static final int ADD_ACCOUNT = 4;

	/**
	 * One drawer row: what it opens (an account uuid and a folder name) and how it is shown.
	 */
	static final class Entry {
		final int kind;
		final String account;
		final String folder;
		final String label;
		final int count;

		Entry(int kind, String account, String folder, String label, int count) {
			this.kind = kind;
			this.account = account;
			this.folder = folder;
			this.label = label;
			this.count = count;
		}
	}

	final Context context;
	final ConversationListActivity activity;
	Account[] accounts;
	String accountName;
	String currentFolder;
	final FolderObserver folderObserver;
	final List<FolderInfo> folderList = new ArrayList<FolderInfo>();
	int starredCount;
	int unreadCount;
	final List<Entry> entries = new ArrayList<Entry>();

	FolderListAdapter(ConversationListActivity context, ConversationListActivity activity) {
		this.context = context;
		this.activity = activity;
		folderObserver = new FolderObserver(this);
	}

	String getDefaultAccountName() {
		return AccountManager.getInstance(context).getDefaultAccountUuid();
	}

	ArrayList<FolderInfo> getFolderList() {
		return new ArrayList<FolderInfo>(folderList);
	}

	/**
	 * With reload the conversation list opens the current folder again; without, the account is read again and
	 * its folders and counts are listed anew.
	 */
	void refresh(boolean reload) {
		if (reload) {
			activity.executeFolderTask(accountName, currentFolder);
		} else {
			if (!ConversationListActivity.UNIFIED_ACCOUNT.equals(accountName)) {
				new FolderRefreshTask(this).execute(new String[] { accountName });
			}
			listFolders();
		}
		reloadFolders(this);
	}

	/**
	 * Lists the folders of the account shown (every account for the unified one) to the observer.
	 */
	private void listFolders() {
		MessagingController controller = MessagingController.getInstance(activity.getApplication());
		for (Account account : accounts) {
			if (ConversationListActivity.UNIFIED_ACCOUNT.equals(accountName) || account.getUuid().equals(accountName)) {
				controller.listFolders(account, false, folderObserver);
			}
		}
	}

	/**
	 * Builds the rows again from the folder list and the counts.
	 */
	static void reloadFolders(FolderListAdapter adapter) {
		List<Entry> rows = adapter.entries;
		rows.clear();
		Context context = adapter.context;
		String uuid = adapter.accountName;
		if (ConversationListActivity.UNIFIED_ACCOUNT.equals(uuid)) {
			rows.add(new Entry(FOLDER, uuid, ConversationListActivity.UNIFIED_INBOX,
					context.getString(R.string.conversation_list_combined_view_label), 0));
		} else {
			Account account = AccountManager.getInstance(context).getAccount(uuid);
			for (FolderInfo info : adapter.folderList) {
				// the inbox goes first
				if (account != null && info.name.equalsIgnoreCase(account.getInboxFolderName())) {
					rows.add(0, new Entry(FOLDER, uuid, info.name, info.displayName, info.count));
				} else {
					rows.add(new Entry(FOLDER, uuid, info.name, info.displayName, info.count));
				}
			}
			if (rows.isEmpty() && account != null) {
				rows.add(new Entry(FOLDER, uuid, account.getInboxFolderName(), FolderInfo.getDisplayName(context,
						account, account.getInboxFolderName()), 0));
			}
		}
		rows.add(new Entry(STARRED, uuid, ConversationListActivity.STAR_FOLDER,
				context.getString(R.string.conversation_list_starred_label), adapter.starredCount));
		rows.add(new Entry(UNREAD, uuid, ConversationListActivity.UNREAD_FOLDER,
				context.getString(R.string.conversation_list_unread_label), adapter.unreadCount));
		if (adapter.accounts.length > 1 && !ConversationListActivity.UNIFIED_ACCOUNT.equals(uuid)) {
			rows.add(new Entry(ACCOUNT, ConversationListActivity.UNIFIED_ACCOUNT,
					ConversationListActivity.UNIFIED_INBOX,
					context.getString(R.string.conversation_list_combined_view_label), 0));
		}
		for (Account account : adapter.accounts) {
			if (!account.getUuid().equals(uuid)) {
				rows.add(new Entry(ACCOUNT, account.getUuid(), account.getInboxFolderName(),
						account.getDescription(), 0));
			}
		}
		rows.add(new Entry(ADD_ACCOUNT, null, null, context.getString(R.string.conversation_list_add_account_label),
				0));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Opens what the row at position stands for: a folder or view of the account shown, another account's inbox,
	 * or the account setup.
	 */
	static void handleSelection(FolderListAdapter adapter, int position) {
		if (position < 0 || position >= adapter.entries.size()) {
			return;
		}
		Entry entry = adapter.entries.get(position);
		if (entry.kind == ADD_ACCOUNT) {
			AccountSetupLogin.launch(adapter.context);
			return;
		}
		boolean otherAccount = !entry.account.equals(adapter.accountName);
		adapter.accountName = entry.account;
		adapter.currentFolder = entry.folder;
		if (otherAccount) {
			adapter.folderList.clear();
			adapter.starredCount = 0;
			adapter.unreadCount = 0;
			adapter.listFolders();
		}
		adapter.activity.showTitleWithCount(entry.kind == ACCOUNT ? adapter.getLabel(entry) : entry.label,
				entry.count);
		adapter.activity.executeFolderTask(adapter.accountName, adapter.currentFolder);
		reloadFolders(adapter);
	}

	private String getLabel(Entry entry) {
		if (ConversationListActivity.UNIFIED_ACCOUNT.equals(entry.account)) {
			return entry.label;
		}
		Account account = AccountManager.getInstance(context).getAccount(entry.account);
		return FolderInfo.getDisplayName(context, account, entry.folder);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.drawerLayout != null && activity.drawerLayout.isDrawerOpen(activity.drawerContainer)) {
			activity.selectedFolderIndex = position;
			activity.drawerLayout.closeDrawer(activity.drawerContainer);
		} else {
			handleSelection(this, position);
		}
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : View.inflate(context, R.layout.newui_drawer_list_item, null);
		Entry entry = entries.get(position);
		boolean selected = entry.kind != ACCOUNT && entry.kind != ADD_ACCOUNT && entry.folder.equals(currentFolder);
		((ImageView) view.findViewById(R.id.icon)).setImageResource(getIcon(entry));
		((TextView) view.findViewById(R.id.text)).setText(entry.label);
		TextView num = (TextView) view.findViewById(R.id.num);
		num.setText(entry.count > 0 ? String.valueOf(entry.count) : "");
		TextView tag = (TextView) view.findViewById(R.id.tag_text);
		tag.setVisibility(entry.kind == ACCOUNT && !ConversationListActivity.UNIFIED_ACCOUNT.equals(entry.account)
				? View.VISIBLE : View.GONE);
		if (entry.kind == ACCOUNT && !ConversationListActivity.UNIFIED_ACCOUNT.equals(entry.account)) {
			tag.setText(AccountManager.getInstance(context).getAccount(entry.account).getEmail());
		}
		view.findViewById(R.id.arrow).setVisibility(entry.kind == ACCOUNT ? View.VISIBLE : View.GONE);
		// a line above the first row of the other accounts
		boolean firstAccount = entry.kind == ACCOUNT && (position == 0 || entries.get(position - 1).kind != ACCOUNT);
		view.findViewById(R.id.top_line).setVisibility(firstAccount ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
		view.setBackgroundResource(selected ? R.color.newui_conversation_list_selected_item_background_color : 0);
		return view;
	}

	private int getIcon(Entry entry) {
		switch (entry.kind) {
		case STARRED:
			return R.drawable.newui_ic_folder_star;
		case UNREAD:
			return R.drawable.newui_ic_folder_unread;
		case ACCOUNT:
		case ADD_ACCOUNT:
			return R.drawable.newui_ic_folder_default;
		default:
			break;
		}
		if (ConversationListActivity.UNIFIED_INBOX.equals(entry.folder)) {
			return R.drawable.newui_ic_folder_inbox;
		}
		Account account = AccountManager.getInstance(context).getAccount(entry.account);
		if (entry.folder.equalsIgnoreCase(account.getInboxFolderName())) {
			return R.drawable.newui_ic_folder_inbox;
		} else if (entry.folder.equals(account.getSentFolderName())) {
			return R.drawable.newui_ic_folder_sent;
		} else if (entry.folder.equals(account.getDraftsFolderName())) {
			return R.drawable.newui_ic_folder_drafts;
		} else if (entry.folder.equals(account.getOutboxFolderName())) {
			return R.drawable.newui_ic_folder_outbox;
		} else if (entry.folder.equals(account.getTrashFolderName())) {
			return R.drawable.newui_ic_folder_trash;
		}
		return R.drawable.newui_ic_folder_default;
	}
}
