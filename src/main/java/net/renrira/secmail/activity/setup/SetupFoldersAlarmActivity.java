/*
 * Lists the account's folders on the alarm setup screen, which is opened through launch with the
 * account UUID as an intent extra. onCreate finds the account and reads the folders from its local
 * store. It builds folderNames and folderItems in display order: the inbox first, then every other
 * folder except trash, drafts, spam, sent and the internal outbox. The list view's adapter is then
 * attached. setupFolders repeats the whole build including the adapter, while loadFolderItems
 * rebuilds only the lists. finish saves the account back through the account manager.
 */
package net.renrira.secmail.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.FolderInfo;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.K9Activity;
import net.renrira.secmail.store.Folder;
import net.renrira.secmail.store.MessagingException;

public class SetupFoldersAlarmActivity extends K9Activity {
    public static final String EXTRA_UUID = "extra_uuid";
    /**
     * FolderInfo rows in display order. Entry i matches folderNames entry i, because both lists
     * are always appended together.
     */
    List folderItems;
    Account account;
    /**
     * Folders read from the local store. It becomes an empty list when the read throws, so the
     * screen still opens, just with no rows.
     */
    private List remoteFolders;
    /**
     * Names already listed. The second pass checks it to skip the inbox, which the first pass has
     * already added.
     */
    List folderNames;
    private ListView folderList;
    private FolderListAdapter folderAdapter;

    /**
     * Builds the same lists as onCreate, then attaches a new adapter that replaces any earlier one
     * on the list view.
     */
    private void setupFolders() {
        try {
            remoteFolders = account.getLocalStore().getPersonalNamespaces(false);
        } catch (MessagingException e) {
            e.printStackTrace();
            // On failure the error is only printed and the build goes on with no folders.
            remoteFolders = new ArrayList<>();
        }
        folderItems = new LinkedList<>();
        List preferredFolderNames = new LinkedList<>();
        List excludedFolderNames = new LinkedList<>();
        folderNames = new LinkedList<>();
        // The inbox is the only preferred name, so it is the only folder placed ahead of the rest.
        preferredFolderNames.add(account.getInboxFolderName());
        excludedFolderNames.add(account.getTrashFolderName());
        excludedFolderNames.add(account.getDraftsFolderName());
        excludedFolderNames.add(account.getSpamFolderName());
        excludedFolderNames.add(account.getSentFolderName());
        // The internal outbox name is excluded along with the special folders, so it never shows
        // as a row.
        excludedFolderNames.add("K9MAIL_INTERNAL_OUTBOX");
        // Preferred folders come first, then every folder that is not a special folder
        for (String name : (List<String>) preferredFolderNames) {
            for (Folder folder : (List<Folder>) this.remoteFolders) {
                if (folder.getName().equals(name)) {
                    this.folderNames.add(name);
                    FolderInfo folderInfo = new FolderInfo(this, folder, account, -1);
                    this.folderItems.add(folderInfo);
                }
            }
        }

        // Example: folders [Sent, Work, INBOX, Trash] with inbox "INBOX" give rows INBOX, then
        // Work. Sent and Trash are excluded, and INBOX is skipped here because folderNames already
        // holds it.
        for (Folder folder : (List<Folder>) this.remoteFolders) {
            if (!this.folderNames.contains(folder.getName()) && !excludedFolderNames.contains(folder.getName())) {
                this.folderNames.add(folder.getName());
                FolderInfo folderInfo = new FolderInfo(this, folder, account, -1);
                this.folderItems.add(folderInfo);
            }
        }
        this.folderList = (ListView) findViewById(R.id.folderList);
        this.folderAdapter = new FolderListAdapter(this, (byte) 0);
        this.folderList.setAdapter(this.folderAdapter);
    }

    /**
     * Opens nothing for a null UUID. The extra key written here is the same string as EXTRA_UUID.
     */
    public static void launch(Context context, String accountUuid) {
        if (accountUuid != null) {
            Intent intent = new Intent();
            intent.setClass(context, SetupFoldersAlarmActivity.class);
            intent.putExtra("extra_uuid", accountUuid);
            context.startActivity(intent);
        }
    }

    /**
     * Rebuilds remoteFolders, folderNames and folderItems without touching the list view or its
     * adapter.
     */
    private void loadFolderItems() {
        try {
            remoteFolders = account.getLocalStore().getPersonalNamespaces(false);
        } catch (MessagingException e) {
            e.printStackTrace();
            remoteFolders = new ArrayList<>();
        }
        folderItems = new LinkedList<>();
        List preferredFolderNames = new LinkedList<>();
        List excludedFolderNames = new LinkedList<>();
        folderNames = new LinkedList<>();
        preferredFolderNames.add(account.getInboxFolderName());
        excludedFolderNames.add(account.getTrashFolderName());
        excludedFolderNames.add(account.getDraftsFolderName());
        excludedFolderNames.add(account.getSpamFolderName());
        excludedFolderNames.add(account.getSentFolderName());
        excludedFolderNames.add("K9MAIL_INTERNAL_OUTBOX");
        for (String name : (List<String>) preferredFolderNames) {
            for (Folder folder : (List<Folder>) remoteFolders) {
                if (folder.getName().equals(name)) {
                    folderNames.add(name);
                    FolderInfo folderInfo = new FolderInfo(this, folder, account, -1);
                    folderItems.add(folderInfo);
                }
            }
        }

        for (Folder folder : (List<Folder>) remoteFolders) {
            if (!folderNames.contains(folder.getName()) && !excludedFolderNames.contains(folder.getName())) {
                folderNames.add(folder.getName());
                FolderInfo folderInfo = new FolderInfo(this, folder, account, -1);
                folderItems.add(folderInfo);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The account is saved after super.finish returns, on the thread that called finish.
        this.account.save(AccountManager.getInstance(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setup_folders_alarm);
        String accountUuid = this.getIntent().getStringExtra("extra_uuid");
        // The extra must name a stored account, because the next line reads its description with
        // no null check.
        account = AccountManager.getInstance(this).getAccount(accountUuid);
        setActionBarTitle(account.getDescription());
        try {
            // A failed read leaves an empty folder list, so the screen opens with no rows.
            remoteFolders = this.account.getLocalStore().getPersonalNamespaces(false);
        } catch (MessagingException e) {
            e.printStackTrace();
            remoteFolders = new ArrayList<>();
        }
        folderItems = new LinkedList<>();
        List preferredFolderNames = new LinkedList<>();
        List excludedFolderNames = new LinkedList<>();
        folderNames = new LinkedList<>();
        preferredFolderNames.add(this.account.getInboxFolderName());
        excludedFolderNames.add(this.account.getTrashFolderName());
        excludedFolderNames.add(this.account.getDraftsFolderName());
        excludedFolderNames.add(this.account.getSpamFolderName());
        excludedFolderNames.add(this.account.getSentFolderName());
        excludedFolderNames.add("K9MAIL_INTERNAL_OUTBOX");
        // First pass: each folder whose name equals the inbox name is added, so the inbox always
        // leads the list.
        for (String name : (List<String>) preferredFolderNames) {
            for (Folder folder : (List<Folder>) this.remoteFolders) {
                if (folder.getName().equals(name)) {
                    this.folderNames.add(name);
                    FolderInfo folderInfo = new FolderInfo(this, folder, account, -1);
                    this.folderItems.add(folderInfo);
                }
            }
        }

        // Second pass keeps the store's order for the rest, skipping names already added or
        // excluded.
        for (Folder folder : (List<Folder>) this.remoteFolders) {
            if (!this.folderNames.contains(folder.getName()) && !excludedFolderNames.contains(folder.getName())) {
                this.folderNames.add(folder.getName());
                FolderInfo folderInfo = new FolderInfo(this, folder, account, -1);
                this.folderItems.add(folderInfo);
            }
        }
        // The adapter is attached only after both lists are complete.
        this.folderList = (ListView) findViewById(R.id.folderList);
        this.folderAdapter = new FolderListAdapter(this, (byte) 0);
        this.folderList.setAdapter(this.folderAdapter);
    }
}
