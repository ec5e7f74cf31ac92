package net.renrira.secmail.config;

public final class AppConfig {
    public String os;
    public String secmailAddress;
    public String cryptoMode;
    public String channel;
}
