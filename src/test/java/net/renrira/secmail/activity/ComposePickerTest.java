package net.renrira.secmail.activity;

import static net.renrira.secmail.TestUi.await;
import static net.renrira.secmail.TestUi.follow;
import static net.renrira.secmail.TestUi.settle;
import static net.renrira.secmail.TestUi.toast;
import static net.renrira.secmail.activity.Mailbox.BOB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import net.renrira.secmail.Account;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.misc.Attachment;
import net.renrira.secmail.fragment.AttachmentSizeWarningFragment;
import net.renrira.secmail.provider.ContactsProvider;
import net.renrira.secmail.store.Address;

/**
 * Compose's pickers: contacts from the contacts store, pictures and files from the mounted
 * external storage; what they hand back is sent to GreenMail.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ComposePickerTest {
    private Mailbox mailbox;
    private Application app;
    private Account account;
    private File storage;

    @Before
    public void setUp() throws Exception {
        mailbox = new Mailbox();
        app = mailbox.app;
        account = mailbox.namedAccount();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
    }

    @After
    public void tearDown() throws Exception {
        mailbox.stop();
    }

    private MessageCompose compose() throws Exception {
        Activity list = Robolectric.setupActivity(Activity.class);
        MessageCompose.compose(list, account);
        return follow(list, MessageCompose.class);
    }

    /** Clicks the compose control and builds the picker it starts for a result. */
    private static <T extends Activity> T open(MessageCompose compose, int control, Class<T> type) {
        compose.findViewById(control).performClick();
        IntentForResult started = shadowOf(compose).peekNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** The picker's "done" and its result handed to compose. */
    private static void done(MessageCompose compose, Activity picker) {
        shadowOf(picker).clickMenuItem(R.id.action_done);
        assertTrue(picker.isFinishing());
        IntentForResult started = shadowOf(compose).getNextStartedActivityForResult();
        shadowOf(compose).receiveResult(started.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    private static File write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    private static void picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void loaded(MessageCompose compose, int attachments) throws Exception {
        await(() -> compose.attachmentsLayout.getChildCount() == attachments && compose.pendingLoadCount == 0);
    }

    @Test
    public void pickedContactsPicturesAndFilesAreSent() throws Exception {
        for (String[] contact : new String[][] {{"Zhang San", "zhangsan@mail.example"}, {"Bob", BOB}}) {
            ContentValues values = new ContentValues();
            values.put("name", contact[0]);
            values.put("email", contact[1]);
            app.getContentResolver().insert(ContactsProvider.CONTENT_URI, values);
        }
        picture(new File(storage, "DCIM/Camera/p1.png"));
        write(new File(storage, "docs/a.txt"), "file text");
        write(new File(storage, "docs/b.txt"), "removed again");
        MessageCompose compose = compose();

        ContactListActivity contacts = open(compose, R.id.add_to, ContactListActivity.class);
        ListView contactRows = (ListView) contacts.findViewById(R.id.contact_list);
        assertEquals(2, contactRows.getAdapter().getCount());
        ((EditText) contacts.findViewById(R.id.search_edit)).setText("bob");
        assertEquals(1, contactRows.getAdapter().getCount());
        shadowOf(contactRows).populateItems();
        shadowOf(contactRows).performItemClick(0);
        done(compose, contacts);
        settle(20);
        assertEquals(Arrays.asList(new Address(BOB, "Bob")), compose.toView.getObjects());

        compose.findViewById(R.id.add_addAttachment).performClick();
        assertEquals(View.VISIBLE, compose.findViewById(R.id.newattachments).getVisibility());
        ImageBroswerActivityWithoutOOMWithCache images = open(compose, R.id.add_attachment_image_new,
                ImageBroswerActivityWithoutOOMWithCache.class);
        assertEquals(1, images.directoryImageViews.size());
        await(() -> images.directoryImageViews.get(0).hasOnClickListeners());
        images.directoryImageViews.get(0).performClick();
        ListView imageRows = (ListView) images.findViewById(R.id.image_broswer_list_view);
        shadowOf(imageRows).populateItems();
        View thumbnail = ((LinearLayout) images.imageRows.get(0)).getChildAt(0);
        await(() -> thumbnail.hasOnClickListeners());
        thumbnail.performClick();
        done(compose, images);

        FileBroswerActivity files = open(compose, R.id.add_attachment_file_new, FileBroswerActivity.class);
        shadowOf(files.getListView()).clickFirstItemContainingText("docs");
        shadowOf(files.getListView()).populateItems();
        // the rows: back, a.txt, b.txt
        assertEquals(3, files.getListView().getAdapter().getCount());
        shadowOf(files.getListView()).findItemContainingText("a.txt").performClick();
        shadowOf(files.getListView()).findItemContainingText("b.txt").performClick();
        done(compose, files);
        loaded(compose, 3);
        // a tile's delete takes its file out again
        compose.attachmentsLayout.getChildAt(2).findViewById(R.id.attachment_delete).performClick();
        assertEquals(2, compose.attachmentsLayout.getChildCount());

        shadowOf(compose).clickMenuItem(R.id.action_done);
        assertTrue(compose.isFinishing());
        jakarta.mail.internet.MimeMessage got = mailbox.receivedBy(BOB);
        assertEquals(new InternetAddress(BOB, "Bob"), got.getAllRecipients()[0]);
        MimeMultipart parts = (MimeMultipart) got.getContent();
        assertEquals(3, parts.getCount());
        assertEquals("p1.png", parts.getBodyPart(1).getFileName());
        assertTrue(parts.getBodyPart(1).isMimeType("image/png"));
        assertEquals("a.txt", parts.getBodyPart(2).getFileName());
        assertEquals("file text", parts.getBodyPart(2).getContent());
    }

    @Test
    public void attachmentsPastTheLimitWarnBeforeSending() throws Exception {
        File big = new File(storage, "big.zip");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(21L * 1024 * 1024);
        }
        MessageCompose compose = compose();
        compose.toView.addObject(new Address(BOB, null));
        Intent result = new Intent().putStringArrayListExtra(MessageCompose.EXTRA_FILE_PATHS,
                new ArrayList<String>(Arrays.asList(big.getPath())));
        compose.findViewById(R.id.add_attachment_file_new).performClick();
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, result);
        loaded(compose, 1);
        assertEquals(big.length(), ((Attachment) compose.attachmentsLayout.getChildAt(0).getTag()).size);

        shadowOf(compose).clickMenuItem(R.id.action_done);
        settle(20);
        AttachmentSizeWarningFragment warning = (AttachmentSizeWarningFragment) compose.getFragmentManager()
                .findFragmentByTag("attachmentSizeWarning");
        assertNotNull(warning);
        String text = ((TextView) warning.getDialog().findViewById(R.id.register_info)).getText().toString();
        assertTrue(text, text.contains("21"));
        warning.getDialog().findViewById(R.id.cancle).performClick();
        settle(20);
        assertNull(compose.getFragmentManager().findFragmentByTag("attachmentSizeWarning"));
        assertFalse(compose.isFinishing());
        assertEquals(0, account.getLocalStore().getFolder(account.getOutboxFolderName()).getMessages().size());
    }

    @Test
    public void pickersWithoutStorageCloseAtOnce() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        for (Class<? extends Activity> type : Arrays.asList(FileBroswerActivity.class,
                ImageBroswerActivityWithoutOOMWithCache.class)) {
            Activity picker = Robolectric.buildActivity(type).setup().get();
            assertTrue(picker.isFinishing());
            assertEquals(picker.getString(R.string.no_SDCard), toast());
        }
    }
}
