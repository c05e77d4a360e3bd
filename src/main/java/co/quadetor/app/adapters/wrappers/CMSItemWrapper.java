/*
 * Holds one content entry as a title, annotation, body, image reference and type string, all
 * filled at construction and changeable through setters. Only getImage alters what it returns: a
 * null or empty image gives a fixed fallback URL.
 */
package co.quadetor.app.adapters.wrappers;

import android.text.TextUtils;

public class CMSItemWrapper
{
    private int mId;

    private String mTitle;
    private String mAnnotation;
    private String mBody;

    private String mImage;
    private String mType;

    /**
     * Copies the arguments straight into the fields without checks, so any of the strings may be
     * null.
     */
    public CMSItemWrapper(
            int id,

            final String title,
            final String annotation,
            final String body,

            final String image,
            final String type
    )
    {
        mId = id;

        mTitle = title;
        mAnnotation = annotation;
        mBody = body;

        mImage = image;
        mType = type;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public int getId()
    {
        return mId;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setAnnotation(String annotation)
    {
        mAnnotation = annotation;
    }

    public String getAnnotation()
    {
        return mAnnotation;
    }

    public void setBody(String body)
    {
        mBody = body;
    }

    public String getBody()
    {
        return mBody;
    }

    public void setImage(String image)
    {
        mImage = image;
    }

    public String getImage()
    {
        // TextUtils.isEmpty treats null and "" alike, so both return the fallback. Other getters
        // return null unchanged.
        return TextUtils.isEmpty(mImage) ? "http://localhost/blank.png" : mImage;
    }

    public void setType(String type)
    {
        mType = type;
    }

    public String getType()
    {
        return mType;
    }
}
