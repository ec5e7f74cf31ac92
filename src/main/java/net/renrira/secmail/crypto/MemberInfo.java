package net.renrira.secmail.crypto;

import java.io.Serializable;

public final class MemberInfo implements Serializable {
    private static final long serialVersionUID = -8601398867857502495L;
    private String memberId;
    private String domain;
    private int version;

    public MemberInfo(String memberID, String domain, int version) {
        this.memberId = memberID;
        this.domain = domain;
        this.version = version;
    }

    private void setVersion(int version) {
        this.version = version;
    }

    private void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    private void setDomain(String domain) {
        this.domain = domain;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getDomain() {
        return domain;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "Decryptor [memberID=" + memberId + ", domain=" + domain
                + ", version=" + version + "]";
    }
}
