package net.renrira.secmail.search;

import android.os.Parcelable;

/**
 * A search over the local messages; it travels in intents.
 */
public interface SearchSpecification extends Parcelable {

    /**
     * One comparison: field, operator, value.
     */
    class SearchCondition {
        public final SearchField field;
        public final SearchOperator operator;
        public final String value;

        public SearchCondition(SearchField field, SearchOperator operator, String value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }
    }
}
