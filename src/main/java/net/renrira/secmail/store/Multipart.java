package net.renrira.secmail.store;

import java.util.ArrayList;

import net.renrira.secmail.store.mime.MessageConverter;
import net.renrira.secmail.store.mime.TextBody;

/**
 * Container class for the body of a message. This class will never be
 * instantiated directly. Subclasses will implement the actual structure of the
 * body.
 */
public abstract class Multipart implements CompositeBody {
    /**
     * Raw list; every element is added as a MultipartBodyPart and cast back to it on read.
     */
    protected ArrayList bodyParts = new ArrayList();
    protected String preamble;
    protected Part parent;

    /**
     * Returns the preamble of the Multipart. The preamble is located between
     * the containing message's headers and the first MIME boundary.
     */
    public String getPreamble() {
        return preamble;
    }

    public final void setParent(Part parent) {
        this.parent = parent;
    }


    public final Part getParent() {
        return parent;
    }


    /**
     * Inserts at index, shifting later parts right, and makes this Multipart the part's parent.
     */
    private void addBodyPart(MultipartBodyPart bodyPart, int index) {
        bodyParts.add(index, bodyPart);
        bodyPart.setParent(this);
    }

    /**
     * Remove a BodyPart from this Multipart instance.
     */
    private void removeBodyPart(int index) {
        ((MultipartBodyPart) bodyParts.get(index)).setParent(null);
        bodyParts.remove(index);
    }

    /**
     * Remove a BodyPart from this Multipart instance.
     */
    private boolean removeBodyPart(MultipartBodyPart bodyPart) {
        // The parent is cleared even when the part is not in the list; the return value tells
        // whether it was.
        bodyPart.setParent(null);
        return bodyParts.remove(bodyPart);
    }

    /**
     * Get a BodyPart from this Multipart instance.
     */
    public final MultipartBodyPart getBodyPart(int index) {
        return (MultipartBodyPart) bodyParts.get(index);
    }

    @Override
    public final void setEncoding(String encoding) throws MessagingException {
        // Only 7bit and 8bit pass, case-insensitively; the value is checked but never stored.
        if (!"7bit".equalsIgnoreCase(encoding) && !"8bit".equalsIgnoreCase(encoding)) {
            throw new MessagingException("Incompatible content-transfer-encoding applied to a CompositeBody");
        }
    }

    /**
     * Only the first part is touched, and only if its body is a TextBody; an empty Multipart is
     * left unchanged.
     */
    public final void setSubType(String subType) {
        MultipartBodyPart bp = null;
        if (!bodyParts.isEmpty()) {
            bp = (MultipartBodyPart) bodyParts.get(0);
            BodyPart body = bp.getBody();
            if (body instanceof TextBody) {
                MessageConverter.applySubType(subType, bp);
                ((TextBody) body).setSubType(subType);
            }
        }
    }

    public final int getBodyPartCount() {
        return bodyParts.size();
    }

    public final int getCount() {
        return bodyParts.size();
    }

    /**
     * 添加一个BodyPart到此集合末尾.
     */
    public final void addBodyPart(MultipartBodyPart part) {
        bodyParts.add(part);
        part.setParent(this);
    }

}
