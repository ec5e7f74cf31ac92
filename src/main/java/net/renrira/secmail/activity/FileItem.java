/*
 * Holds a file together with its position index; the image browser decodes thumbnails by that
 * position.
 */
package net.renrira.secmail.activity;

import java.io.File;

public final class FileItem
{
    /**
     * Index passed to the activity's decode methods to pick the image to decode.
     */
    private int position;

    private File file;

    /**
     * Starts false in the constructor; only this class's private members read or write it.
     */
    private boolean selected;
    
    public FileItem(final File file, final int position)
    {
        this.file = file;
        this.position = position;
        this.selected = false;
    }

    private void setPosition(final int position)
    {
        this.position = position;
    }

    private void setFile(final File file)
    {        
        this.file = file;
    }

    private void setSelected(final boolean selected)
    {
        this.selected = selected;
    }

    private boolean isSelected()
    {
        return this.selected;
    }

    public final File getFile()
    {        
        return file;
    }

    public final int getPosition()
    {
        return position;
    }
}
