package net.renrira.secmail.activity.setup;

/**
 * Result handler for fast registration; every outcome first calls access$4100.
 */
final class RegistCallback
implements com.qihoo360.accounts.a.a.a.b {
    final MailSecurityFastRegistActivity activity;

    RegistCallback(MailSecurityFastRegistActivity mailSecurityFastRegistActivity) {
        this.activity = mailSecurityFastRegistActivity;
    }

    @Override
    public final void c() {
        MailSecurityFastRegistActivity.access$4100(this.activity);
        this.activity.dismissLoading();
    }

    @Override
    public final void b() {
        MailSecurityFastRegistActivity.access$4100(this.activity);
        this.activity.dismissLoading();
        MailSecurityFastRegistActivity.access$4300(this.activity);
    }

    @Override
    public final void a() {
        MailSecurityFastRegistActivity.access$4100(this.activity);
        this.activity.dismissLoading();
        MailSecurityFastRegistActivity.access$4300(this.activity);
    }

    @Override
    public final void a(com.qihoo360.accounts.a.a.b.b userInfo) {
        MailSecurityFastRegistActivity.access$4100(this.activity);
        MailSecurityFastRegistActivity.access$3900(this.activity, userInfo);
    }

    @Override
    public final void d() {
        MailSecurityFastRegistActivity.access$4100(this.activity);
        this.activity.dismissLoading();
    }

    @Override
    public final void a(int errorType, int errorCode, String errorMessage) {
        MailSecurityFastRegistActivity.access$4100(this.activity);
        this.activity.dismissLoading();
        MailSecurityFastRegistActivity.access$3800(this.activity, errorType, errorCode, errorMessage);
    }
}
