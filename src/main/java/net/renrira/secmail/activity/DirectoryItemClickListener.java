/*
 * Click handler for a directory cover that, while the activity is listing directories, opens that
 * directory's image list, and in every case then notifies the activity.
 */
package net.renrira.secmail.activity;

import android.view.View;

import java.util.ArrayList;

final class DirectoryItemClickListener implements View.OnClickListener
{
    final DirectoryThumbnailTask task;

    /**
     * The values published by DirectoryThumbnailTask: the cover drawable, the directory File, and
     * at index 2 its FileItem list.
     */
    private final Object[] values;

    DirectoryItemClickListener(final DirectoryThumbnailTask task, final Object[] values)
    {
        this.task = task;
        this.values = values;
    }

    public final void onClick(final View v)
    {
        if (this.task.activity.showingDirectories)
        {
            this.task.activity.goToDirectory((ArrayList) this.values[2]);
            this.task.activity.currentImages = (ArrayList) this.values[2];
        }

        this.task.activity.onDirectoryClicked();
    }
}
