package net.renrira.secmail.store;

import android.content.Context;

import java.util.List;

import net.renrira.secmail.helper.model.ChangeKey;

/**
 * Interface for updating views with {@code Store}-dependent data.
 * 回调接口,定义所有的回调函数,通过其对象,可以将回调消息发送回Activity
 */
public interface StoreListener {
    /**
     * Called when the listing of available folders is updated by the {@code Store}.
     */
    void onFolder(Folder folder);
    /**
     * Folder callbacks pass one Folder plus a raw List, so implementers cast the list elements
     * themselves.
     */
    void onFolderUpdate(Folder oldFolder, List newFolders);
    void onFolderRemoved(Folder newFolder, List oldFolders);
    void onFolderAdded(Folder newFolder, List oldFolders);

    /**
     * 当远端消息的更改
     * @param id
     * @param newCount
     */
    public void onFlagChange(ChangeKey id, long newCount);

    /**
     * Get a String resource from given ID.
     *
     * @param id
     * @return The String
     */
    public String getString(String id);

    /**
     * Get current Context
     */
    public Context getContext();

    /**
     * Log an error.
     *
     * @param tag
     * @param e
     */
    public void logError(String tag, Exception e);

    /**
     * updata field in storage
     *
     * @param key
     * @param val
     */
    public void setBoolean(String key, boolean val);

}
