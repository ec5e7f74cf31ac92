package net.renrira.secmail.fragment;

/**
 * Where the local search looks: sender, subject and body together, or one of them.
 */
enum ConversationListFragment$Search_Condition {
    ALL("全部"),
    SENDER("发件人"),
    SUBJECT("主题"),
    MESSAGE_CONTENT("正文");

    final String label;

    ConversationListFragment$Search_Condition(String label) {
        this.label = label;
    }
}
