package net.renrira.secmail.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A search over the local store: the accounts it covers (none = all) and a tree of conditions.
 * and() narrows the search, addCondition() adds an alternative.
 */
public class LocalSearch implements SearchSpecification {
    public static final String ALL_ACCOUNTS = "allAccounts";

    private String name;
    private final Set<String> accountUuids = new LinkedHashSet<String>();
    private ConditionsTreeNode conditions;

    public LocalSearch() {
    }

    public LocalSearch(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * "allAccounts" makes the search cover every account.
     */
    public void addAccountUuid(String uuid) {
        if (ALL_ACCOUNTS.equals(uuid)) {
            accountUuids.clear();
        } else {
            accountUuids.add(uuid);
        }
    }

    public boolean isAllAccounts() {
        return accountUuids.isEmpty();
    }

    /**
     * The accounts searched; { "allAccounts" } for all of them.
     */
    public String[] getAccountUuids() {
        if (accountUuids.isEmpty()) {
            return new String[] {ALL_ACCOUNTS};
        }
        return accountUuids.toArray(new String[accountUuids.size()]);
    }

    public void addAllowedFolder(String folderName) {
        and(SearchField.FOLDER, folderName, SearchOperator.EQUALS);
    }

    public List<String> getFolderNames() {
        List<String> names = new ArrayList<String>();
        for (ConditionsTreeNode leaf : getLeafSet()) {
            if (leaf.condition.field == SearchField.FOLDER && leaf.condition.operator == SearchOperator.EQUALS) {
                names.add(leaf.condition.value);
            }
        }
        return names;
    }

    /**
     * The one folder the search is limited to, or null.
     */
    public String getFolderName() {
        List<String> names = getFolderNames();
        return names.size() == 1 ? names.get(0) : null;
    }

    public void and(SearchField field, String value, SearchOperator operator) {
        ConditionsTreeNode leaf = new ConditionsTreeNode(new SearchCondition(field, operator, value));
        conditions = conditions == null ? leaf : new ConditionsTreeNode(ConditionsTreeNode.Operator.AND, conditions, leaf);
    }

    public void addCondition(SearchCondition condition) {
        ConditionsTreeNode leaf = new ConditionsTreeNode(condition);
        conditions = conditions == null ? leaf : new ConditionsTreeNode(ConditionsTreeNode.Operator.OR, conditions, leaf);
    }

    /**
     * The root of the conditions; null when the search has none.
     */
    public ConditionsTreeNode getConditions() {
        return conditions;
    }

    public Set<ConditionsTreeNode> getLeafSet() {
        return conditions == null ? Collections.<ConditionsTreeNode>emptySet() : conditions.getLeafSet();
    }

    /**
     * Drops every condition.
     */
    public void reset() {
        conditions = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeStringList(new ArrayList<String>(accountUuids));
        writeNode(dest, conditions);
    }

    private static void writeNode(Parcel dest, ConditionsTreeNode node) {
        if (node == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(node.operator.ordinal());
        if (node.operator == ConditionsTreeNode.Operator.CONDITION) {
            dest.writeInt(node.condition.field.ordinal());
            dest.writeInt(node.condition.operator.ordinal());
            dest.writeString(node.condition.value);
        } else {
            writeNode(dest, node.left);
            writeNode(dest, node.right);
        }
    }

    private static ConditionsTreeNode readNode(Parcel in) {
        int operator = in.readInt();
        if (operator == -1) {
            return null;
        }
        if (operator == ConditionsTreeNode.Operator.CONDITION.ordinal()) {
            SearchField field = SearchField.values()[in.readInt()];
            SearchOperator op = SearchOperator.values()[in.readInt()];
            return new ConditionsTreeNode(new SearchCondition(field, op, in.readString()));
        }
        ConditionsTreeNode left = readNode(in);
        return new ConditionsTreeNode(ConditionsTreeNode.Operator.values()[operator], left, readNode(in));
    }

    public static final Parcelable.Creator<LocalSearch> CREATOR = new Parcelable.Creator<LocalSearch>() {
        @Override
        public LocalSearch createFromParcel(Parcel in) {
            LocalSearch search = new LocalSearch(in.readString());
            List<String> uuids = new ArrayList<String>();
            in.readStringList(uuids);
            search.accountUuids.addAll(uuids);
            search.conditions = readNode(in);
            return search;
        }

        @Override
        public LocalSearch[] newArray(int size) {
            return new LocalSearch[size];
        }
    };
}
