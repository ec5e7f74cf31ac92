package net.renrira.secmail.store;

/**
 * Multipart 中的一个部件.
 */
public abstract class MultipartBodyPart implements Part {
    protected Multipart parent;

    public Multipart getParent() {
        return parent;
    }

    public void setParent(Multipart parent) {
        this.parent = parent;
    }
}
