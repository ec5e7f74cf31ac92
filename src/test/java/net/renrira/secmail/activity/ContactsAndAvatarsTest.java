package net.renrira.secmail.activity;

import static net.renrira.secmail.TestUi.follow;
import static net.renrira.secmail.TestUi.waitFor;
import static net.renrira.secmail.activity.Mailbox.ALICE;
import static net.renrira.secmail.activity.Mailbox.CAROL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import net.renrira.secmail.R;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.avatar.ContactAvatarLoader;
import net.renrira.secmail.fragment.ConversationListFragment;
import net.renrira.secmail.provider.ContactsProvider;

/**
 * The recipients of sent mail become contacts (ContactsProvider), which the contact picker
 * lists with their avatars; the list names a sender by the contact and the thread shows its avatar.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContactsAndAvatarsTest {
    private static final String DAVE = "dave@" + TestMailServer.DOMAIN;

    private Mailbox mailbox;
    private Application app;

    @Before
    public void setUp() throws Exception {
        mailbox = new Mailbox();
        mailbox.server.greenMail.setUser(CAROL, CAROL, Mailbox.PASSWORD);
        mailbox.server.greenMail.setUser(DAVE, DAVE, Mailbox.PASSWORD);
        app = mailbox.app;
        mailbox.namedAccount();
    }

    @After
    public void tearDown() throws Exception {
        mailbox.stop();
    }

    private List<String> contacts() {
        List<String> contacts = new ArrayList<String>();
        try (Cursor cursor = app.getContentResolver().query(ContactsProvider.CONTENT_URI,
                ContactsProvider.DEFAULT_PROJECTION, null, null, "_id")) {
            while (cursor.moveToNext()) {
                contacts.add(cursor.getString(1) + " <" + cursor.getString(2) + ">");
            }
        }
        return contacts;
    }

    private void send(ConversationListActivity list, String to, String cc) throws Exception {
        shadowOf(list).clickMenuItem(R.id.action_new_mail);
        MessageCompose compose = follow(list, MessageCompose.class);
        compose.toView.requestFocus();
        compose.toView.append(to);
        if (cc != null) {
            compose.ccView.requestFocus();
            compose.ccView.append(cc);
        }
        compose.findViewById(R.id.subject).requestFocus();
        ((EditText) compose.findViewById(R.id.subject)).setText("Hello");
        shadowOf(compose).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(compose.isFinishing());
    }

    private void assertAvatar(View view, String email) {
        Bitmap avatar = drawn(view);
        int colour = ContactAvatarLoader.COLORS[Math.abs(email.hashCode()) % ContactAvatarLoader.COLORS.length];
        assertEquals(colour, avatar.getPixel(1, 1));
        // the initial, drawn in white
        assertTrue(whitePixels(avatar) > 0);
    }

    /** The avatar a view draws, as a bitmap. */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int whitePixels(Bitmap bitmap) {
        int white = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == 0xFFFFFFFF) {
                    white++;
                }
            }
        }
        return white;
    }

    @Test
    public void recipientsOfSentMailBecomeContactsListedWithTheirAvatars() throws Exception {
        mailbox.deliverRaw("From: C. Chen <" + CAROL + ">\r\nTo: " + ALICE
                + "\r\nSubject: Lunch\r\n\r\nAt noon?\r\n");
        Intent start = new Intent(app, ConversationListActivity.class);
        start.putExtra(ConversationListActivity.STARTUP_EXTRA, true);
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class, start).setup().get();

        // GreenMail counts the delivered "Lunch" among the received mail
        send(list, CAROL, DAVE);
        waitFor(() -> mailbox.server.greenMail.getReceivedMessages().length == 3);
        waitFor(() -> contacts().size() == 2);
        // a typed address is named by its local part
        assertEquals(List.of("carol <" + CAROL + ">", "dave <" + DAVE + ">"), contacts());
        // a known recipient is not added again
        send(list, CAROL, null);
        waitFor(() -> mailbox.server.greenMail.getReceivedMessages().length == 4);
        assertEquals(2, contacts().size());

        // the contact picker of a new mail lists them, each with its avatar
        shadowOf(list).clickMenuItem(R.id.action_new_mail);
        MessageCompose compose = follow(list, MessageCompose.class);
        compose.findViewById(R.id.add_to).performClick();
        ContactListActivity picker = follow(compose, ContactListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) picker.findViewById(R.id.contact_list);
        assertEquals(2, rows.getChildCount());
        String[] emails = {CAROL, DAVE};
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            assertEquals(emails[i], ((TextView) row.findViewById(R.id.contact_email)).getText().toString());
            assertAvatar(row.findViewById(R.id.contact_image), emails[i]);
        }

        // Carol's mail (synced when the list opened) is shown under her contact name, and her
        // avatar heads it in the thread
        picker.finish();
        compose.finish();
        ConversationListFragment inbox = (ConversationListFragment) list.getFragmentManager()
                .findFragmentById(R.id.conversation_list_container);
        ListView conversations = inbox.listView;
        int first = conversations.getHeaderViewsCount();
        waitFor(() -> conversations.getChildCount() > first + 1 && "carol".equals(
                ((TextView) conversations.getChildAt(first).findViewById(R.id.from)).getText().toString()));
        conversations.performItemClick(conversations.getChildAt(first), first, 0);
        MessageListBySubject thread = follow(list, MessageListBySubject.class);
        waitFor(() -> thread.findViewById(R.id.headIconView) != null
                && thread.findViewById(R.id.headIconView).getWidth() > 0);
        assertAvatar(thread.findViewById(R.id.headIconView), CAROL);
    }
}
