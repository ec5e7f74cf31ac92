package net.renrira.secmail.search;

import java.util.List;

import net.renrira.secmail.Account;
import net.renrira.secmail.search.SearchSpecification.SearchCondition;

/**
 * Turns a conditions tree into an SQL selection over the message columns of EmailProvider.
 */
public final class SqlQueryBuilder {

    private SqlQueryBuilder() {
    }

    /**
     * Appends the selection for the account's messages to query and its values to selectionArgs;
     * appends nothing for a null tree.
     */
    public static void buildWhereClause(Account account, ConditionsTreeNode node, StringBuilder query,
            List<String> selectionArgs) {
        if (node == null) {
            return;
        }
        if (node.operator != ConditionsTreeNode.Operator.CONDITION) {
            query.append('(');
            buildWhereClause(account, node.left, query, selectionArgs);
            query.append(node.operator == ConditionsTreeNode.Operator.AND ? ") AND (" : ") OR (");
            buildWhereClause(account, node.right, query, selectionArgs);
            query.append(')');
            return;
        }
        SearchCondition condition = node.condition;
        String value = condition.value;
        query.append(getColumn(condition.field));
        if (condition.field == SearchField.INTEGRATE) {
            value = account.getInboxFolderName();
        }
        switch (condition.operator) {
            case CONTAINS:
                query.append(" LIKE ?");
                value = "%" + value + "%";
                break;
            case NOT_EQUALS:
                query.append(" != ?");
                break;
            case EQUALS:
            default:
                query.append(" = ?");
                break;
        }
        selectionArgs.add(value);
    }

    private static String getColumn(SearchField field) {
        switch (field) {
            case READ:
                return "read";
            case FLAGGED:
                return "flagged";
            case THREAD_ID:
                return "thread_root";
            case UID:
                return "uid";
            case SENDER:
                return "sender_list";
            case SUBJECT:
                return "subject";
            case MESSAGE_CONTENTS:
                return "text_content";
            case INTEGRATE:
            case FOLDER:
            default:
                return "name";
        }
    }
}
