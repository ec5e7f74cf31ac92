package net.renrira.secmail.activity.setup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the setup screens pass on to each other (intent extra "mSetupData"): the account being set
 * up and the domain of its address.
 */
public class SetupData implements Parcelable {
    public static final Parcelable.Creator CREATOR = new SetupDataCreator();

    private String accountUuid;
    private String domain;

    public SetupData() {
    }

    public SetupData(Parcel parcel) {
        accountUuid = parcel.readString();
        domain = parcel.readString();
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountUuid);
        dest.writeString(domain);
    }
}
