/*
 * Collects every value of a URI query parameter, matching the parameter name without regard to
 * case. On API 11 and above the names come from Uri.getQueryParameterNames. On older releases they
 * are parsed once from the raw query string and cached. Each matching name's values are then read
 * with its exact spelling.
 */
package net.renrira.secmail.activity;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class QueryParameters {

    private final Uri uri;

    /**
     * Filled only on pre-11 devices, the first time names are needed, then reused for this URI.
     */
    private Set cachedParams;

    public QueryParameters(Uri uri) {
        this.uri = uri;
    }

    @TargetApi(11)
    private Set queryParameterNames() {
        Set set;
        if (Build.VERSION.SDK_INT >= 11) {
            set = uri.getQueryParameterNames();
        } else {
            if (cachedParams == null) {
                set = cachedQueryNames();
            } else {
                set = cachedParams;
            }
        }
        return set;
    }

    private Set cachedQueryNames() {
        if (cachedParams == null) {
            String query = uri.getQuery();
            HashSet hashset = new HashSet();
            // The split drops each "=value" up to "&" or the end and each bare "&", leaving names:
            // "to=a&cc=b" gives "to" and "cc". The query must not be null here.
            Collections.addAll(hashset, query.split("(=[^&]*(&|$))|&"));
            cachedParams = hashset;
        }
        return cachedParams;
    }

    public final List getQueryParameters(String name) {
        List list = new ArrayList();
        Iterator iterator = queryParameterNames().iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            String s = (String) iterator.next();
            // Case-insensitive: a request for "TO" matches a parameter named "to" or "To".
            if (s.equalsIgnoreCase(name)) {
                // Values are read with the name's exact spelling, so "to" and "To" in one URI both
                // add their values.
                list.addAll(uri.getQueryParameters(s));
            }
        } while (true);
        return list;
    }
}
