package net.renrira.secmail.search;

import net.renrira.secmail.SearchableSource;

/**
 * A saved search offered beside the accounts.
 */
public class LocalSearchSource implements SearchableSource {
    private final String uuid;
    private final LocalSearch search;

    public LocalSearchSource(String uuid, LocalSearch search) {
        this.uuid = uuid;
        this.search = search;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getDescription() {
        return search.getName();
    }

    public LocalSearchSource getSearchSource() {
        return this;
    }

    public LocalSearch getSearch() {
        return search;
    }
}
