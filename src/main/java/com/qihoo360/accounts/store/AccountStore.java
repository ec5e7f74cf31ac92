package com.qihoo360.accounts.store;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

public interface AccountStore {

    void save(Context context, QihooAccount account);

    QihooAccount[] loadAll(Context context);

    void remove(Context context, QihooAccount account);

    boolean contains(Context context, QihooAccount account);
}
