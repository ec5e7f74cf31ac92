package net.renrira.secmail.search;

import java.util.LinkedHashSet;
import java.util.Set;

import net.renrira.secmail.search.SearchSpecification.SearchCondition;

/**
 * A node of the conditions tree: a leaf holds one condition, an inner node joins two subtrees
 * with AND or OR.
 */
public class ConditionsTreeNode {
    public enum Operator {
        AND, OR, CONDITION
    }

    public final Operator operator;
    public final SearchCondition condition;
    public final ConditionsTreeNode left;
    public final ConditionsTreeNode right;

    public ConditionsTreeNode(SearchCondition condition) {
        this(Operator.CONDITION, condition, null, null);
    }

    ConditionsTreeNode(Operator operator, ConditionsTreeNode left, ConditionsTreeNode right) {
        this(operator, null, left, right);
    }

    private ConditionsTreeNode(Operator operator, SearchCondition condition, ConditionsTreeNode left,
            ConditionsTreeNode right) {
        this.operator = operator;
        this.condition = condition;
        this.left = left;
        this.right = right;
    }

    /**
     * The leaves, left to right.
     */
    public Set<ConditionsTreeNode> getLeafSet() {
        Set<ConditionsTreeNode> leaves = new LinkedHashSet<ConditionsTreeNode>();
        collectLeaves(leaves);
        return leaves;
    }

    private void collectLeaves(Set<ConditionsTreeNode> leaves) {
        if (operator == Operator.CONDITION) {
            leaves.add(this);
        } else {
            left.collectLeaves(leaves);
            right.collectLeaves(leaves);
        }
    }
}
