/*
 * Package signature record that reads sig, pkg and ver into signature, packageName and version.
 * permit comes from the key "permit1", and missing keys become empty strings.
 */
package com.qihoo360.accounts.account.response;

import org.json.JSONObject;

public final class PackageSignature extends Jsonable {

    public String signature;
    public String packageName;
    public String version;
    public String permit;

    @Override
    public final void parseJson(final JSONObject jObj) {
        if (jObj != null) {
            signature = jObj.optString("sig");
            packageName = jObj.optString("pkg");
            version = jObj.optString("ver");
            permit = jObj.optString("permit1");
        }
    }
}
