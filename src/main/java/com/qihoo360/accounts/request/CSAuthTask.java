/*
 * Turns the response to a CSAuth request into an AuthListResult and hands the outcome back to the
 * owning CSAuth. onSuccess logs the body when CSAuth.DEBUG is set and parses it as JSON into
 * errno, errmsg and a list of FlagItem objects. It then branches on a null body, a non-zero errno
 * (with -1 kept apart from other codes) or errno 0 with the list. onError and every branch read
 * the listener field of the CSAuth passed in the constructor.
 */
package com.qihoo360.accounts.request;

import android.util.Log;

import com.qihoo360.accounts.account.response.AuthListResult;
import com.qihoo360.accounts.account.response.FlagItem;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.net.request.RequestTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class CSAuthTask extends RequestTask {
	final CSAuth auth;
	
	public CSAuthTask(CSAuth auth, ParamsUriRequest wrapper) {
		super(wrapper);
		this.auth = auth;
	}
	
    /**
     * Returns null only for a null object; otherwise it returns a list, which is empty when no
     * value is an object. Each key's value is read with optJSONObject, so non-object values are
     * skipped. For example, {"a":{...},"b":5} gives one FlagItem. The item order follows the key
     * iterator.
     */
    private static List parseFlagItems(final JSONObject json) {
        List list = null;
        if (json != null) {
            list = new ArrayList();
            final Iterator<?> keys = json.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    final JSONObject value = json.optJSONObject(keys.next().toString());
                    if (value != null) {
                        final FlagItem item = new FlagItem();
                        item.parseJson(value);
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Always returns a result object, even for bad JSON, because JSONException is caught and the
     * fields set so far are kept. errno and errmsg are read before data, so a malformed "data"
     * value still leaves both of them filled in.
     */
    private static AuthListResult parseResult(final String body) {
    	AuthListResult result = new AuthListResult();
        try {
            final JSONObject json = new JSONObject(body);
            // 1.errno
            if (json.has("errno")) {
                final Object errnoObj = json.get("errno");
                // A string errno goes through Integer.decode, so "-1" gives -1 and "0x10" gives
                // 16. A non-numeric string only logs. A numeric errno is read only when org.json
                // holds it as an Integer, so a Long or Double value leaves errno unchanged.
                if (errnoObj instanceof String) {
                    try {
                        result.errno = Integer.decode((String) errnoObj).intValue();
                    } catch (final NumberFormatException e) {
                        if (CSAuth.DEBUG) {
                            Log.e("ACCOUNT.CSAuth",
                                    "[parserData]Parser Json data 'errno' error:" + e.toString());
                        }
                    }
                } else if (errnoObj instanceof Integer) {
                    result.errno = ((Integer) errnoObj).intValue();
                }
            }
            // 2.errmsg
            if (json.has("errmsg")) {
            	result.errmsg = json.getString("errmsg");
            }
            // 3.data
            if (json.has("data")) {
                // getJSONObject throws when "data" is not an object, which ends parsing through
                // the outer catch and leaves list at its default.
                result.list = parseFlagItems(json.getJSONObject("data"));
            }
        } catch (final JSONException e) {
            if (CSAuth.DEBUG) {
                Log.e("ACCOUNT.CSAuth",
                        "[parserData]Parser Json data error:" + e.toString());
            }
        }
        return result;
    }

	@Override
	protected final void onSuccess(String body) {
		if (CSAuth.DEBUG) {
			Log.d("ACCOUNT.CSAuth", "[RequestCSWrapper|dataArrival]data:"
					+ body);
		}
        if (body == null) {
            if (auth.listener != null) {
            	StatusListener listener = auth.listener;
            }
        } else {
        	AuthListResult ret = parseResult(body);
        	// The outcome is chosen from the parsed errno: -1, any other non-zero value together
        	// with errmsg, or 0 together with the parsed list.
        	if (ret.errno != 0) {
        		if (auth.listener != null) {
        			if (ret.errno == -1) {
        				StatusListener listener = auth.listener;
        			} else {
        				StatusListener listener = auth.listener;
        				int errno = ret.errno;
        				String errmsg = ret.errmsg;
        			}
        		}
        	} else {
	            // URS OK
	            if (auth.listener != null) {
	                StatusListener listener = auth.listener;
	                List list = ret.list;
	            }
        	}
        }
	}

	@Override
	public final void onError(int what) {
        if (auth.listener != null) {
        	StatusListener listener = auth.listener;
        }
	}

}
