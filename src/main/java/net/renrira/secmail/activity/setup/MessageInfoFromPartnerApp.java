package net.renrira.secmail.activity.setup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The mail a partner app asks to send (intent net.renrira.secmail.ADD_ACCOUNT_FROM_PARTNER_APP with
 * send_message): recipients, attachments, subject and body. The sender list only picks the account
 * and is not passed on.
 */
public class MessageInfoFromPartnerApp implements Parcelable {
    public static final Parcelable.Creator CREATOR = new MessageInfoFromPartnerAppCreator();

    private ArrayList toList;
    private ArrayList ccList;
    private ArrayList bccList;
    private ArrayList attachmentList;
    private ArrayList attachmentNameList;
    private String subject;
    private String body;

    public MessageInfoFromPartnerApp() {
    }

    public MessageInfoFromPartnerApp(ArrayList<String> to, ArrayList<String> cc, ArrayList<String> bcc,
            ArrayList<String> from, ArrayList<String> attachmentPaths, String subject, String content) {
        this.toList = to;
        this.ccList = cc;
        this.bccList = bcc;
        this.attachmentList = attachmentPaths;
        this.subject = subject;
        this.body = content;
    }

    public ArrayList getToList() {
        return toList;
    }

    public void setToList(ArrayList toList) {
        this.toList = toList;
    }

    public ArrayList getCcList() {
        return ccList;
    }

    public void setCcList(ArrayList ccList) {
        this.ccList = ccList;
    }

    public ArrayList getBccList() {
        return bccList;
    }

    public void setBccList(ArrayList bccList) {
        this.bccList = bccList;
    }

    public ArrayList getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(ArrayList attachmentList) {
        this.attachmentList = attachmentList;
    }

    public void setAttachmentNameList(ArrayList attachmentNameList) {
        this.attachmentNameList = attachmentNameList;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same order as MessageInfoFromPartnerAppCreator reads: to, cc, bcc, attachments, attachment
     * names, subject, body.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(toList);
        dest.writeList(ccList);
        dest.writeList(bccList);
        dest.writeList(attachmentList);
        dest.writeList(attachmentNameList);
        dest.writeString(subject);
        dest.writeString(body);
    }
}
