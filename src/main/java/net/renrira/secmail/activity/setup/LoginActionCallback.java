package net.renrira.secmail.activity.setup;

/**
 * Callback for a follow-up login action; both outcomes first call access$4600.
 */
final class LoginActionCallback
implements com.qihoo360.accounts.a.a.a.a {
    final MailSecurityActivity activity;

    LoginActionCallback(MailSecurityActivity mailSecurityActivity) {
        this.activity = mailSecurityActivity;
    }

    @Override
    public final void b() {
        MailSecurityActivity.access$4600(this.activity);
        MailSecurityActivity.access$4700(this.activity);
    }

    @Override
    public final void a() {
        MailSecurityActivity.access$4600(this.activity);
        MailSecurityActivity.access$4200();
    }
}
