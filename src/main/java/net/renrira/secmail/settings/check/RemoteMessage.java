package net.renrira.secmail.settings.check;

import net.renrira.secmail.store.Folder;
import net.renrira.secmail.store.mime.MimeMessage;

/**
 * A message as a remote folder lists it: its uid, flags, internal date and size on the server,
 * and after a fetch its headers and body.
 */
public class RemoteMessage extends MimeMessage {

    public RemoteMessage(String uid, Folder folder) {
        this.uid = uid;
        this.folder = folder;
    }

    void setSize(int size) {
        this.size = size;
    }
}
