package net.renrira.secmail.activity;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.FolderInfo;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.provider.EmailProvider;
import net.renrira.secmail.search.LocalSearch;
import net.renrira.secmail.search.SearchField;
import net.renrira.secmail.search.SearchOperator;
import net.renrira.secmail.search.SqlQueryBuilder;
import net.renrira.secmail.store.Folder;

/**
 * Hears the folder lists of the drawer's accounts (on the controller's thread) and hands the folders of the account
 * shown and the starred and unread counts to the activity's UiHandler.
 */
final class FolderObserver extends MessagingListener {
	final FolderListAdapter adapter;

	FolderObserver(FolderListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void listFolders(Account account, Folder[] folders) {
		if (!account.getUuid().equals(adapter.accountName)) {
			return;
		}
		List<FolderInfo> infos = new ArrayList<FolderInfo>();
		for (Folder folder : folders) {
			infos.add(new FolderInfo(adapter.context, folder, account));
		}
		adapter.activity.uiHandler.postMessages(infos);
	}

	@Override
	public void listFoldersFinished(Account account) {
		String uuid = adapter.accountName;
		boolean unified = ConversationListActivity.UNIFIED_ACCOUNT.equals(uuid);
		if (!unified && !account.getUuid().equals(uuid)) {
			return;
		}
		int unread = 0;
		int starred = 0;
		for (Account shown : AccountManager.getInstance(adapter.context).getAccounts()) {
			if (unified || shown.getUuid().equals(uuid)) {
				starred += countMessages(shown, SearchField.FLAGGED, "1", SearchOperator.EQUALS, !unified);
				unread += countMessages(shown, SearchField.READ, "1", SearchOperator.NOT_EQUALS, !unified);
			}
		}
		adapter.activity.uiHandler.postUnreadCounts(unread, starred);
	}

	/**
	 * Counts the account's messages of the starred or unread view, as FolderSearchTask searches them.
	 */
	private int countMessages(Account account, SearchField field, String value, SearchOperator operator,
			boolean folderFilter) {
		LocalSearch search = new LocalSearch();
		search.addAccountUuid(account.getUuid());
		if (folderFilter) {
			account.applyFolderFilter(search);
		}
		search.and(field, value, operator);
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<String>();
		SqlQueryBuilder.buildWhereClause(account, search.getConditions(), where, args);
		Cursor cursor = adapter.context.getContentResolver().query(
				Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + account.getUuid() + "/messages"),
				new String[] { "id" }, where.toString(), args.toArray(new String[args.size()]), null);
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
