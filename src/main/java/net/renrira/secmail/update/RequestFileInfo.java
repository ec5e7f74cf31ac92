/*
 * Parses the update server's JSON into public fields, checks them, turns the forceupdate text into
 * numeric version ranges and picks a local path for the downloaded package. isUpdateForced then
 * matches the running version against those ranges. writeToParcel writes valid, the URL and paths,
 * the descriptive fields and the forceupdate text, but not message or versionRanges.
 */
package net.renrira.secmail.update;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update package information parsed from the update server's response.
 */
public class RequestFileInfo implements Parcelable {
	/**
	 * Appended to the chosen storage directory to form localFilePath.
	 */
	private static final String APK_PATH_SUFFIX = "/360jiamiyou/secmail.apk";
    public boolean valid;
    public String message;
    public String url;
    public String localFilePath;
    public String storageDir;
    public String description;
    public String checksum;
    public int versionCode;
    public String versionName;
    public String size;
    public String forceUpdate;
    public float[] versionRanges;

    /**
     * When valid is false, message is stored as given and nothing is parsed. When true, message
     * must be a JSON object holding every key read below; a missing key or non-JSON text goes to
     * the catch, which clears valid and replaces message with a fixed error text.
     */
    public RequestFileInfo(final boolean valid, final String message) {
        if(valid){
            try {
                JSONObject ob = new JSONObject(message);
                this.valid = valid;
                this.message = message;
                url = ob.getString("url");
                description = ob.getString("description");
                checksum = ob.getString("checksum");
                versionCode = ob.getInt("versionCode");
                versionName = ob.getString("versionName");
                size = ob.getString("size");
                forceUpdate = ob.getString("forceupdate");            
                // A non-positive versionCode or an empty versionName, checksum or url marks the
                // result invalid with a different fixed message, but parsing goes on, so ranges
                // and paths are still set.
                if (versionCode <= 0 || versionName == null || versionName.equals("") || checksum == null || checksum.equals("")
                    || url == null || url.equals("")){
                    this.valid = false;
                    this.message = "更新信息有误，请重试";
                }
                //不用管是否强制更新，这里都解析，版本号间得;分隔
                parseVersionRanges();
                initStoragePaths();             
            } catch (JSONException e) {
                e.printStackTrace();
                this.valid = false;
                this.message = "数据解析错误，请重新检查更新";
            }
        }else{
            this.valid = valid;
            this.message = message;
        }
    }

	public RequestFileInfo(){    	
    }
	
    /**
     * Splits forceUpdate on ';' into entries and each entry on '-' into a min and a max, stored as
     * consecutive pairs. For "1.2;2.0-2.3" the array becomes [1.2, 1.2, 2.0, 2.3]. An entry with
     * more than two parts reuses the pair before it, or 0 and 0 for the first entry.
     */
    final void parseVersionRanges()
    {
        if (forceUpdate == null || forceUpdate.equals(""))
            return;
        String[] vrs = forceUpdate.split(";");
        versionRanges = new float[vrs.length * 2];
        float vrmin = 0.0f, vrmax = 0.0f;
        for(int i = 0; i < vrs.length; ++i)
        {
            String[] vr = vrs[i].split("-");
            if (vr.length == 1)
                vrmin = vrmax = Float.parseFloat(vr[0]);
            if (vr.length == 2) {
                vrmin = Float.parseFloat(vr[0]);
                vrmax = Float.parseFloat(vr[1]);
            }
            versionRanges[2 * i] = vrmin;
            versionRanges[2 * i + 1] = vrmax;
        }
    }

    /**
     * Uses the public Downloads directory when external storage is mounted, otherwise the device
     * data directory.
     */
    private void initStoragePaths(){
        String storage;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storage = Environment.getDataDirectory().getAbsolutePath();
        } else {
            File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            storage = f.getAbsolutePath();
        }
        storageDir = storage;
        localFilePath = storage + APK_PATH_SUFFIX;
    }
    
    /**
     * True when version, parsed as a float, lies inside any stored [min, max] pair, bounds
     * included; with pairs [2.0, 2.3], "2.1" matches. With no ranges the result is false.
     */
    public final boolean isUpdateForced(final String version) {
        boolean res = false;
        if (versionRanges != null) {
            float v = Float.parseFloat(version);
            for (int i = 0; i < versionRanges.length; i += 2) {
                if (v >= versionRanges[i] && v <= versionRanges[i + 1]) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }
	    
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the order in which the creator must read the fields back.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeString(url);        
        dest.writeString(storageDir);
        dest.writeString(localFilePath);
        dest.writeString(description);
        dest.writeString(checksum);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(size);
        dest.writeString(forceUpdate);
    }

    public static final Parcelable.Creator CREATOR;

    static {
        CREATOR = new RequestFileInfoCreator();
    }
}
