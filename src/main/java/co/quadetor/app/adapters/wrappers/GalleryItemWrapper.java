/*
 * Pairs an image file with a checked flag that starts false, and exposes the file and its absolute
 * path.
 */
package co.quadetor.app.adapters.wrappers;

import java.io.File;

public class GalleryItemWrapper
{
    private File mImage;
    private boolean isChecked;

    public GalleryItemWrapper(File image)
    {
        mImage = image;
    }

    public void setChecked(boolean _isChecked)
    {
        isChecked = _isChecked;
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    public void setImage(File image)
    {
        mImage = image;
    }

    public File getImage()
    {
        return mImage;
    }

    public String getPath()
    {
        // Calls getAbsolutePath on the stored file, so it throws NullPointerException if the file
        // was constructed or set as null.
        return mImage.getAbsolutePath();
    }
}
