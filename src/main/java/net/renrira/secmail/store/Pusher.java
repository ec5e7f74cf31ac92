package net.renrira.secmail.store;

import java.util.List;

/**
 * Implementer of this interface pushes changes in folders.
 * 实现该接口就可以推送变化到一个实例 StoreListener 来注册
 */
public interface Pusher {
    /**
     * Start this Pusher.
     */
    void start();
    /**
     * Stop the pusher.
     */
    void stop();
    /**
     * Register the folders to be pushed.
     * @param folderArrayList
     */
    void registerFolders(List folderArrayList);
    /**
     * Set the number of milliseconds to wait between folder syncs.
     * @param timeMs
     */
    void setInterval(long timeMs);
    /**
     * Get the time of the last folder sync.
     */
    long getLastSync();
    /**
     * Get the current state of the pusher.
     */
    int getState();
}
