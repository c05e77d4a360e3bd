/*
 * Shows one CMS item, read from ORMUtilDB by the id given to newInstance, in whichever of five
 * panels matches its type string: article, image, video, url or pdf; any other type hides all
 * five. Article, url and pdf content goes into a single WebView that getWebView creates on demand
 * and adds to that panel's frame. Page loads drive the refresh action through isRefreshing,
 * setRefreshMenuItem and showRefreshMenuItem, which do nothing until onCreateOptionsMenu has
 * stored mOptionsMenu. The instance is retained, so the item and load state outlive the views,
 * which are rebuilt each time with a new WebView.
 */
package co.quadetor.app.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quadetor.app.R;
import co.quadetor.app.activity.CMSDetailsActivity;
import co.quadetor.app.structs.CMSMenuItem;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;
import co.quadetor.app.views.AspectRatioImageView;
import co.quadetor.app.views.ZoomingAspectRatioImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CMSDetailsFragment extends Fragment {
    public static final String TAG = "CMSDetailsFragment";
    /**
     * The argument key under which newInstance stores the id that updateCmsItem looks up.
     */
    private static final String CMS_ID = "parent_id";

    /**
     * Stays 0 when there are no arguments, and getInt also falls back to 0 when the key is absent.
     */
    private int mCmsId;
    private CMSMenuItem mCMSMenuItem;
    private ORMUtilDB mOrmDB;

    private FrameLayout flRoot;

    private LinearLayout llCmsArticle;
    private LinearLayout llHeaderCmsArticle;
    private TextView tvTitleCmsArticle;
    private AspectRatioImageView ivImageCmsArticle;
    private TextView tvAnnotationCmsArticle;
    private FrameLayout flTextCmsArticle;

    private LinearLayout llCmsImage;
    private AspectRatioImageView ivImageCmsImage;
    private TextView tvTitleCmsImage;
    private TextView tvAnnotationCmsImage;
    private ZoomingAspectRatioImageView ivPhotoCmsImage;

    private LinearLayout llCmsVideo;
    private AspectRatioImageView ivImageCmsVideo;
    private TextView tvTitleCmsVideo;
    private TextView tvAnnotationCmsVideo;
    private AspectRatioImageView ivVideoFrameCmsVideo;

    private LinearLayout llCmsUrl;
    private FrameLayout flUrlCms;

    private LinearLayout llCmsPdf;
    private FrameLayout flPdfCms;

    private WebView mWebView;
    /**
     * Edge length in pixels of the square thumbnails. getDimension returns a float and the cast
     * truncates it, so 95.6 becomes 95.
     */
    private int mSizeImagePreview;

    /**
     * Null until onCreateOptionsMenu runs. The menu helpers check it, so page callbacks that come
     * before the menu exists change nothing.
     */
    private Menu mOptionsMenu;
    /**
     * True from onPageStarted to onPageFinished, so a menu rebuilt in the middle of a load shows
     * the spinner again.
     */
    private boolean isRefreshing;

    public static CMSDetailsFragment newInstance(int cmsMenuItemId) {
        CMSDetailsFragment fragment = new CMSDetailsFragment();
        Bundle data = new Bundle();
        data.putInt(CMS_ID, cmsMenuItemId);
        fragment.setArguments(data);
        return fragment;
    }

    public CMSDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, so mOptionsMenu and the refresh item
        // would not exist.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mCmsId = getArguments().getInt(CMS_ID, 0);
        }
        mOrmDB = ORMUtilDB.getInstance();
        mSizeImagePreview = (int) getResources().getDimension(R.dimen.image_preview);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All five panels are in this one layout; updateCmsItem later decides which one is
        // visible.
        flRoot = (FrameLayout) inflater.inflate(R.layout.fragment_cms_item_details, null);

        llCmsArticle = (LinearLayout) flRoot.findViewById(R.id.ll_cms_article);
        llHeaderCmsArticle = (LinearLayout) llCmsArticle.findViewById(R.id.ll_header_cms_article);
        // The article header is made visible here whatever the layout sets.
        llHeaderCmsArticle.setVisibility(View.VISIBLE);
        ivImageCmsArticle = (AspectRatioImageView) llCmsArticle.findViewById(R.id.iv_image_cms_article);
        tvTitleCmsArticle = (TextView) llCmsArticle.findViewById(R.id.tv_title_cms_article);
        tvAnnotationCmsArticle = (TextView) llCmsArticle.findViewById(R.id.tv_annotation_cms_article);
        flTextCmsArticle = (FrameLayout) llCmsArticle.findViewById(R.id.fl_text_cms_article);

        llCmsImage = (LinearLayout) flRoot.findViewById(R.id.ll_cms_image);
        ivImageCmsImage = (AspectRatioImageView) llCmsImage.findViewById(R.id.iv_image_cms_image);
        tvTitleCmsImage = (TextView) llCmsImage.findViewById(R.id.tv_title_cms_image);
        tvAnnotationCmsImage = (TextView) llCmsImage.findViewById(R.id.tv_annotation_cms_image);
        ivPhotoCmsImage = (ZoomingAspectRatioImageView) llCmsImage.findViewById(R.id.iv_photo_cms_image);

        llCmsVideo = (LinearLayout) flRoot.findViewById(R.id.ll_cms_video);
        ivImageCmsVideo = (AspectRatioImageView) llCmsVideo.findViewById(R.id.iv_image_cms_video);
        tvTitleCmsVideo = (TextView) llCmsVideo.findViewById(R.id.tv_title_cms_video);
        tvAnnotationCmsVideo = (TextView) llCmsVideo.findViewById(R.id.tv_annotation_cms_video);
        ivVideoFrameCmsVideo = (AspectRatioImageView) llCmsVideo.findViewById(R.id.iv_video_frame_cms_video);
        // The listener reads mCMSMenuItem only on a click, and updateCmsItem has set it by the
        // time the video panel is visible.
        ivVideoFrameCmsVideo.setOnClickListener(mClickOnVideo);

        llCmsUrl = (LinearLayout) flRoot.findViewById(R.id.ll_cms_url);
        flUrlCms = (FrameLayout) llCmsUrl.findViewById(R.id.fl_url_cms);

        llCmsPdf = (LinearLayout) flRoot.findViewById(R.id.ll_cms_pdf);
        flPdfCms = (FrameLayout) llCmsPdf.findViewById(R.id.fl_pdf_cms);

        return flRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance keeps its fields, such as mCMSMenuItem, across configuration changes
        // while the views are inflated anew. updateCmsItem then runs again for each new view
        // hierarchy, with a new WebView (onDestroyView releases the last one).
        setRetainInstance(true);
        updateCmsItem();
    }

    /**
     * The WebView belongs to the layout and the activity being destroyed: it leaves its container
     * and is destroyed, and updateCmsItem makes a new one for the next layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mOptionsMenu = menu;
        inflater.inflate(R.menu.menu_cms_details, menu);
        // The menu may be built before or after updateCmsItem. If before, mCMSMenuItem is still
        // null here and updateCmsItem shows the refresh item itself; if after, this branch does it.
        // isRefreshing brings back the spinner when the menu is rebuilt in the middle of a load.
        if (mCMSMenuItem != null) {
            setRefreshMenuItem(isRefreshing);
            // Only url and pdf items show the refresh action; for other types it keeps the
            // visibility given in menu_cms_details.
            if (mCMSMenuItem.getType().equals("url") || mCMSMenuItem.getType().equals("pdf")) {
                showRefreshMenuItem(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.ic_action_refresh:
                // Reloads the shared WebView. The client's onPageStarted and onPageFinished then
                // start and stop the spinner.
                getWebView().reload();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Returns null while detached. The result is the context for Picasso, the WebView and
     * Tools.openVideo.
     */
    private CMSDetailsActivity getParentActivity() {
        CMSDetailsActivity activity = null;
        if (getActivity() != null) {
            activity = (CMSDetailsActivity) getActivity();
        }
        return activity;
    }

    /**
     * Reads the item again from the database on each call, so a retained instance gets fresh data
     * when its views are rebuilt. Each branch makes exactly one panel VISIBLE and the other four
     * GONE.
     */
    private void updateCmsItem() {
        mCMSMenuItem = mOrmDB.getCMSMenuItemById(mCmsId);

        if (mCMSMenuItem.getType().equals("article")) {
            // article
            llCmsArticle.setVisibility(View.VISIBLE);
            llCmsImage.setVisibility(View.GONE);
            llCmsVideo.setVisibility(View.GONE);
            llCmsUrl.setVisibility(View.GONE);
            llCmsPdf.setVisibility(View.GONE);

            // Thumbnail: resized to a square of mSizeImagePreview and centre-cropped, with
            // stub_photo shown while loading and after a failure.
            Picasso.with(getParentActivity())
                    .load(mCMSMenuItem.getLargeImage())
                    .resize(mSizeImagePreview, mSizeImagePreview)
                    .centerCrop()
                    .placeholder(R.drawable.stub_photo)
                    .error(R.drawable.stub_photo)
                    .into(ivImageCmsArticle);
            tvTitleCmsArticle.setText(mCMSMenuItem.getTitle());
            tvAnnotationCmsArticle.setVisibility(TextUtils.isEmpty(mCMSMenuItem.getAnnotation()) ? View.GONE : View.VISIBLE);
            tvAnnotationCmsArticle.setText(mCMSMenuItem.getAnnotation());

            // onDestroyView has detached and dropped the previous WebView, so the one added here
            // belongs to this view hierarchy only.
            flTextCmsArticle.addView(getWebView());
            // The body is wrapped in a minimal html document and passed as it is, so a % or # in it
            // stays text, and the charset in the MIME type tells the WebView how to decode the text.
            getWebView().loadDataWithBaseURL(null, String.format("<html><body>%s</body></html>", mCMSMenuItem.getBody()),
                    "text/html; charset=utf-8", "UTF-8", null);
        } else if (mCMSMenuItem.getType().equals("image")) {
            // image
            llCmsArticle.setVisibility(View.GONE);
            llCmsImage.setVisibility(View.VISIBLE);
            llCmsVideo.setVisibility(View.GONE);
            llCmsUrl.setVisibility(View.GONE);
            llCmsPdf.setVisibility(View.GONE);

            // The attacher wraps the thumbnail view. Zooming is turned on only after Picasso
            // delivers the bitmap, with update refreshing the attacher for the new drawable; on
            // error zooming stays off.
            final PhotoViewAttacher attacher = new PhotoViewAttacher(ivImageCmsImage);

            Picasso.with(getParentActivity())
                    .load(mCMSMenuItem.getLargeImage())
                    .resize(mSizeImagePreview, mSizeImagePreview)
                    .centerCrop()
                    .placeholder(R.drawable.stub_photo)
                    .error(R.drawable.stub_photo)
                    .into(ivImageCmsImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            attacher.setZoomable(true);
                            attacher.update();
                        }

                        @Override
                        public void onError() {
                            attacher.setZoomable(false);
                        }

                    });

            tvTitleCmsImage.setText(mCMSMenuItem.getTitle());
            tvAnnotationCmsImage.setVisibility(TextUtils.isEmpty(mCMSMenuItem.getAnnotation()) ? View.GONE : View.VISIBLE);
            tvAnnotationCmsImage.setText(mCMSMenuItem.getAnnotation());

            // The same image again, without resize or crop, for the zooming photo view.
            Picasso.with(getParentActivity())
                    .load(mCMSMenuItem.getLargeImage())
                    .placeholder(R.drawable.stub_photo)
                    .error(R.drawable.stub_photo)
                    .into(ivPhotoCmsImage);
        } else if (mCMSMenuItem.getType().equals("video")) {
            // video
            llCmsArticle.setVisibility(View.GONE);
            llCmsImage.setVisibility(View.GONE);
            llCmsVideo.setVisibility(View.VISIBLE);
            llCmsUrl.setVisibility(View.GONE);
            llCmsPdf.setVisibility(View.GONE);

            Picasso.with(getParentActivity())
                    .load(mCMSMenuItem.getLargeImage())
                    .resize(mSizeImagePreview, mSizeImagePreview)
                    .centerCrop()
                    .placeholder(R.drawable.stub_photo)
                    .error(R.drawable.stub_photo)
                    .into(ivImageCmsVideo);
            tvTitleCmsVideo.setText(mCMSMenuItem.getTitle());
            tvAnnotationCmsVideo.setVisibility(TextUtils.isEmpty(mCMSMenuItem.getAnnotation()) ? View.GONE : View.VISIBLE);
            tvAnnotationCmsVideo.setText(mCMSMenuItem.getAnnotation());

            // The uncropped image serves as the video frame; tapping it runs mClickOnVideo.
            Picasso.with(getParentActivity())
                    .load(mCMSMenuItem.getLargeImage())
                    .placeholder(R.drawable.stub_photo)
                    .error(R.drawable.stub_photo)
                    .into(ivVideoFrameCmsVideo);
        } else if (mCMSMenuItem.getType().equals("url")) {
            // url
            llCmsArticle.setVisibility(View.GONE);
            llCmsImage.setVisibility(View.GONE);
            llCmsVideo.setVisibility(View.GONE);
            llCmsUrl.setVisibility(View.VISIBLE);
            llCmsPdf.setVisibility(View.GONE);
            showRefreshMenuItem(true);

            flUrlCms.addView(getWebView());
            // The stored URL is loaded as it is; the client hides the WebView and starts the
            // spinner when the page starts loading.
            getWebView().loadUrl(mCMSMenuItem.getUrl());
        } else if (mCMSMenuItem.getType().equals("pdf")) {
            // pdf
            llCmsArticle.setVisibility(View.GONE);
            llCmsImage.setVisibility(View.GONE);
            llCmsVideo.setVisibility(View.GONE);
            llCmsUrl.setVisibility(View.GONE);
            llCmsPdf.setVisibility(View.VISIBLE);
            showRefreshMenuItem(true);

            flPdfCms.addView(getWebView());
            // The PDF is shown through a web viewer page that takes the file's address as its url
            // query parameter, appended as it is.
            getWebView().loadUrl("https://docs.google.com/gview?embedded=true&url="
                    + mCMSMenuItem.getFile());
        } else {
            // Any other type leaves every panel hidden, so only the empty root frame shows.
            llCmsArticle.setVisibility(View.GONE);
            llCmsImage.setVisibility(View.GONE);
            llCmsVideo.setVisibility(View.GONE);
            llCmsUrl.setVisibility(View.GONE);
            llCmsPdf.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mClickOnVideo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the SD video URL with the item's width and height through Tools.openVideo,
            // using the host activity.
            Tools.openVideo(getParentActivity(), mCMSMenuItem.getSdVideoUrl(),
                    mCMSMenuItem.getVideoWidth(), mCMSMenuItem.getVideoHeight());
        }
    };

    /**
     * Created once for each view hierarchy and reused, so refresh and back navigation always act on
     * the page already loaded. The activity used as context is cast to CMSDetailsActivity, so the
     * host must be one.
     */
    private WebView getWebView() {
        if (mWebView == null) {
            // Uses the host activity as context; MATCH_PARENT makes it fill whichever panel frame
            // it is added to.
            mWebView = new WebView(getParentActivity());
            mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            // With LOAD_NO_CACHE, every load and every refresh fetch the page from the network
            // instead of the cache.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // During a load the WebView is INVISIBLE rather than GONE, so it keeps its
                    // place in the frame while the spinner replaces the refresh icon.
                    isRefreshing = true;
                    setRefreshMenuItem(true);
                    mWebView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    isRefreshing = false;
                    setRefreshMenuItem(false);
                    mWebView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Tools.logD(TAG, "Error " + errorCode + ": " + description);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
        }
        return mWebView;
    }

    /**
     * While loading, the refresh item's action view becomes the indeterminate progress layout;
     * afterwards it is cleared and the icon returns. This does nothing until both the menu and the
     * item exist.
     */
    private void setRefreshMenuItem(boolean isRefreshing) {
        if (mOptionsMenu != null) {
            MenuItem refreshItem = mOptionsMenu.findItem(R.id.ic_action_refresh);
            if (refreshItem != null) {
                if (isRefreshing) {
                    MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
                } else {
                    MenuItemCompat.setActionView(refreshItem, null);
                }
            }
        }
    }

    /**
     * Shows or hides the refresh action, and does nothing if the menu or the item does not exist
     * yet.
     */
    private void showRefreshMenuItem(boolean visible) {
        if (mOptionsMenu != null) {
            MenuItem refreshItem = mOptionsMenu.findItem(R.id.ic_action_refresh);
            if (refreshItem != null) {
                refreshItem.setVisible(visible);
            }
        }
    }

    /**
     * Both go through getWebView, so they create a WebView if none exists; a new one has no
     * history, so canGoBack returns false.
     */
    public boolean canGoBack() {
        return getWebView().canGoBack();
    }

    public void goBack() {
        getWebView().goBack();
    }
}
