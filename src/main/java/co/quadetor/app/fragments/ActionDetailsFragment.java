/*
 * Shows one event action in detail by making one of ten per-type layouts visible inside a scroll
 * view and filling it from the action stored in the local ORM database. onActivityCreated looks
 * the action up by mActionId. A stored action is drawn at once; otherwise getAction is requested
 * from the host's PackApi and mListenerApi draws the action when the response arrives. Shop
 * actions take one more getShopItem round trip, whose result fills the description, price and
 * image strip. A child SupportMapFragment is set up for every action; map actions also start a
 * background reverse geocode that places a marker, and most texts pass through getTextWithLinks to
 * turn custom link markup into clickable spans.
 */
package co.quadetor.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.quadetor.app.R;
import co.quadetor.app.activity.ActionDetailsActivity;
import co.quadetor.app.adapters.PreviewShopImagesAdapter;
import co.quadetor.app.adapters.wrappers.ShopImageWrapper;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.api.wrappers.ActionResponseWrapper;
import co.quadetor.app.api.wrappers.BaseResponseWrapper;
import co.quadetor.app.api.wrappers.ShopItemResponseWrapper;
import co.quadetor.app.structs.ActionStruct;
import co.quadetor.app.structs.ImageStruct;
import co.quadetor.app.structs.ShopItemStruct;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.TimeUtils;
import co.quadetor.app.utils.Tools;
import co.quadetor.app.views.AspectRatioImageView;
import co.quadetor.app.views.BezelImageView;
import co.quadetor.app.views.CustomImageView;
import co.quadetor.app.views.LinkifyTextView;
import co.quadetor.app.views.ZoomingCustomImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.lucasr.twowayview.TwoWayView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Must be hosted by ActionDetailsActivity: getParentActivity casts the host to it, and the PackApi
 * calls, the action bar title and every click listener go through that activity.
 */
public class ActionDetailsFragment extends Fragment {

    public static final String TAG = "ActionDetailsFragment";
    /**
     * One tag is used both to look up and to add the child map fragment, so setUpMap reuses the
     * existing map fragment and does not stack a second one.
     */
    private static final String MAP_FRAGMENT_TAG = "map";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String EVENT_ID = "event_id";
    private static final String ACTION_ID = "action_id";

    /**
     * Both ids come from the arguments and stay 0 when an argument is missing; mActionId is the
     * key for every database read below.
     */
    private int mEventId;
    private int mActionId;
    private FrameLayout flRoot;
    private ScrollView svContent;
    private FrameLayout flProgress;
    private LinkifyTextView tvDescriptionTextAction;
    private LinkifyTextView tvDescriptionPhotoAction;
    private LinkifyTextView tvDescriptionRawImageAction;
    private ZoomingCustomImageView ivImagePhotoAction;
    private ZoomingCustomImageView ivImageInstagramAction;
    private LinkifyTextView tvDescriptionTweetAction;
    private LinkifyTextView tvDescriptionInstagramAction;
    private LayoutInflater mInflater;
    private LinkifyTextView tvDescriptionVideoAction;
    private ZoomingCustomImageView ivImageTweetAction;
    private CustomImageView ivVideoFrame;
    private TextView tvAddressMapAction;
    private SupportMapFragment mMapFragment;
    private FrameLayout flMapContainer;
    /**
     * Null until setUpOptionMap gets a map from mMapFragment; a non-null value means the marker
     * has already been placed, and setUpMap resets it for each new view.
     */
    private GoogleMap mMap;
    private ZoomingCustomImageView ivImageRawImageAction;
    private TextView tvDescriptionShopAction;
    private AspectRatioImageView ivImageShopAction;
    private TextView tvPriceShopAction;
    private TextView tvDescriptionChallengeAction;
    /**
     * Replaced on every database read, so the like, share and video listeners always act on the
     * copy that was drawn last.
     */
    private ActionStruct mAction;
    private ORMUtilDB mOrmDB;
    /**
     * Made again for each activity in onActivityCreated; case 12 of mListenerApi refills it and
     * the thumbnail listener reads from it.
     */
    private PreviewShopImagesAdapter mPreviewShopImagesAdapter;
    private TwoWayView twvPreviewItemsShopAction;
    private LinearLayout llActionsMultiAction;
    /**
     * Every type layout shares this one listener, because only one layout is visible at a time and
     * the listener reads the current mAction.
     */
    private View.OnClickListener mClickOnLike = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows hint_unlike while the action is liked and hint_like otherwise, then passes
            // like() the status as it stands before the tap. The like icon is not changed here; it
            // is redrawn only when updateAction runs again.
            Tools.showToast(getParentActivity(), (mAction.getLikeStatus() ? getString(R.string.hint_unlike) : getString(R.string.hint_like)), Toast.LENGTH_SHORT);
            getApiHelper().like(mAction.getEvent().getId(), mAction.getId(), mAction.getLikeStatus(), TAG);
        }
    };
    private View.OnClickListener mClickOnShare = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Decides what to share from the action type: the message for message and challenge
            // actions, the original photo URL, the SD video URL, or the location address. For any
            // other type a tap does nothing.
            String typeAction = mAction.getType();

            if (typeAction.equals("MessageAction") || typeAction.equals("ChallengeAction")) {
                Tools.shareText(getParentActivity(), mAction.getMessage());
            } else if (typeAction.equals("PhotoAction")) {
                Tools.shareText(getParentActivity(), mAction.getOriginalPhotoUrl());
            } else if (typeAction.equals("SproutVideoAction")) {
                Tools.shareText(getParentActivity(), mAction.getSdVideoUrl());
            } else if (typeAction.equals("MapAction")) {
                Tools.shareText(getParentActivity(), mAction.getLocationAddress());
            }
        }
    };
    /**
     * Opens the SD video of mAction with its stored width and height; only the single video
     * layout's frame uses this listener.
     */
    private View.OnClickListener mClickOnVideo = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Tools.openVideo(getParentActivity(), mAction.getSdVideoUrl(), mAction.getVideoWidth(), mAction.getVideoHeight());
        }
    };
    /**
     * The position TwoWayView reports is used as an index into the adapter.
     */
    private AdapterView.OnItemClickListener mClickOnImage = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ShopImageWrapper image = mPreviewShopImagesAdapter.getItem(position);
            // Marks the tapped thumbnail as selected in the adapter, then loads its big image into
            // the main shop image, with the stub photo shown while loading and on error.
            mPreviewShopImagesAdapter.selectItem(position);
            Picasso.with(getParentActivity())
                    .load(image.getBig())
                    .placeholder(R.drawable.stub_photo)
                    .error(R.drawable.stub_photo)
                    .into(ivImageShopAction);
        }
    };
    private TextView tvUserNameInstagramAction;
    private TextView tvUserNameTweetAction;
    private TextView tvUserNameVideoAction;
    private TextView tvUserNameRawImageAction;
    private TextView tvUserNameChallengeAction;
    private TextView tvUserNameMapAction;
    private TextView tvUserNamePhotoAction;
    private TextView tvUserNameTextAction;
    private TextView tvUserNameMultiAction;
    private TextView tvTimeSpanInstagramAction;
    private TextView tvTimeSpanTweetAction;
    private TextView tvTimeSpanVideoAction;
    private TextView tvTimeSpanChallengeAction;
    private TextView tvTimeSpanMapAction;
    private TextView tvTimeSpanPhotoAction;
    private TextView tvTimeSpanRawImageAction;
    private TextView tvTimeSpanShopAction;
    private TextView tvTimeSpanTextAction;
    private TextView tvTimeInstagramAction;
    private TextView tvTimeTweetAction;
    private TextView tvTimeVideoAction;
    private TextView tvTimeChallengeAction;
    private TextView tvTimeMapAction;
    private TextView tvTimePhotoAction;
    private TextView tvTimeRawImageAction;
    private TextView tvTimeTextAction;
    private TextView tvTimeMultiAction;
    private BezelImageView bivUserAvatarTextAction;
    private BezelImageView bivUserAvatarInstagramAction;
    private BezelImageView bivUserAvatarPhotoAction;
    private BezelImageView bivUserAvatarRawImageAction;
    private BezelImageView bivUserAvatarVideoAction;
    private BezelImageView bivUserAvatarMultiAction;
    private BezelImageView bivUserAvatarChallengeAction;
    private BezelImageView bivUserAvatarTweetAction;
    private BezelImageView bivUserAvatarMapAction;
    private LinearLayout llInstagramAction;
    private LinearLayout llTextAction;
    private LinearLayout llTweetAction;
    private LinearLayout llVideoAction;
    private LinearLayout llMapAction;
    private LinearLayout llChallengeAction;
    private LinearLayout llPhotoAction;
    private LinearLayout llRawImageAction;
    private LinearLayout llShopAction;
    private LinearLayout llMultiAction;
    private LinearLayout llLikeTextAction;
    private LinearLayout llLikePhotoAction;
    private LinearLayout llLikeMapAction;
    private LinearLayout llLikeChallengeAction;
    private LinearLayout llLikeInstagramAction;
    private LinearLayout llLikeVideoAction;
    private LinearLayout llLikeRawImageAction;
    private LinearLayout llLikeShopAction;
    private LinearLayout llLikeTweetAction;
    private LinearLayout llLikeMultiAction;
    private LinearLayout llShareTextAction;
    private LinearLayout llSharePhotoAction;
    private LinearLayout llShareMapAction;
    private LinearLayout llShareChallengeAction;
    private LinearLayout llShareInstagramAction;
    private LinearLayout llShareVideoAction;
    private LinearLayout llShareRawImageAction;
    private LinearLayout llShareShopAction;
    private LinearLayout llShareTweetAction;
    private LinearLayout llShareMultiAction;
    private ImageView ivLikeTextAction;
    private ImageView ivLikePhotoAction;
    private ImageView ivLikeMapAction;
    private ImageView ivLikeChallengeAction;
    private ImageView ivLikeInstagramAction;
    private ImageView ivLikeVideoAction;
    private ImageView ivLikeRawImageAction;
    private ImageView ivLikeShopAction;
    private ImageView ivLikeTweetAction;
    private ImageView ivLikeMultiAction;

    /**
     * Puts the ids in the argument bundle, which the framework keeps with the fragment, so
     * onCreate can read them again after recreation.
     */
    public static ActionDetailsFragment newInstance(int eventId, int actionId) {
        ActionDetailsFragment self = new ActionDetailsFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(EVENT_ID, eventId);
        bundle.putInt(ACTION_ID, actionId);
        self.setArguments(bundle);

        return self;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No options menu is shown; the two menu callbacks below only call the base class.
        setHasOptionsMenu(false);

        // When no arguments are set, both ids stay 0. The lookup in onActivityCreated then finds
        // no stored action and requests getAction(0, 0).
        if (getArguments() != null) {
            mEventId = getArguments().getInt(EVENT_ID, 0);
            mActionId = getArguments().getInt(ACTION_ID, 0);
        }

        // Because the instance is retained, this is built once and reused by every recreated view.
        // The inflater and the adapter are made with each new activity in onActivityCreated.
        mOrmDB = ORMUtilDB.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned root to the
        // container. The lookups below run once per view, so they run again on every view rebuild.
        flRoot = (FrameLayout) inflater.inflate(R.layout.fragment_action_details, null);
        svContent = (ScrollView) flRoot.findViewById(R.id.sv_content);
        flProgress = (FrameLayout) flRoot.findViewById(R.id.loading_data);

        llTextAction = (LinearLayout) svContent.findViewById(R.id.ll_text_action);
        tvTimeSpanTextAction = (TextView)  llTextAction.findViewById(R.id.tv_time_span_text_action);
        bivUserAvatarTextAction = (BezelImageView) llTextAction.findViewById(R.id.biv_user_avatar_text_action);
        tvUserNameTextAction = (TextView) llTextAction.findViewById(R.id.tv_user_name_text_action);
        tvDescriptionTextAction = (LinkifyTextView) llTextAction.findViewById(R.id.tv_description_text_action);
        // LinkMovementMethod makes the ClickableSpans from getTextWithLinks respond to taps, and
        // the mask also turns plain web URLs into links.
        tvDescriptionTextAction.setMovementMethod(LinkMovementMethod.getInstance());
        tvDescriptionTextAction.setAutoLinkMask(Linkify.WEB_URLS);
        tvTimeTextAction = (TextView) llTextAction.findViewById(R.id.tv_time_text_action);
        llLikeTextAction = (LinearLayout) llTextAction.findViewById(R.id.ll_like_text_action);
        llLikeTextAction.setOnClickListener(mClickOnLike);
        ivLikeTextAction = (ImageView) llTextAction.findViewById(R.id.iv_like_text_action);
        llShareTextAction = (LinearLayout) llTextAction.findViewById(R.id.ll_share_text_action);
        llShareTextAction.setOnClickListener(mClickOnShare);

        llPhotoAction = (LinearLayout) svContent.findViewById(R.id.ll_photo_action);
        tvTimeSpanPhotoAction = (TextView)  llPhotoAction.findViewById(R.id.tv_time_span_photo_action);
        bivUserAvatarPhotoAction = (BezelImageView) llPhotoAction.findViewById(R.id.biv_user_avatar_photo_action);
        tvUserNamePhotoAction = (TextView) llPhotoAction.findViewById(R.id.tv_user_name_photo_action);
        tvTimePhotoAction = (TextView) llPhotoAction.findViewById(R.id.tv_time_photo_action);
        ivImagePhotoAction = (ZoomingCustomImageView) llPhotoAction.findViewById(R.id.iv_image_photo_action);
        tvDescriptionPhotoAction = (LinkifyTextView) llPhotoAction.findViewById(R.id.tv_description_photo_action);
        tvDescriptionPhotoAction.setMovementMethod(LinkMovementMethod.getInstance());
        tvDescriptionPhotoAction.setAutoLinkMask(Linkify.WEB_URLS);
        llLikePhotoAction = (LinearLayout) llPhotoAction.findViewById(R.id.ll_like_photo_action);
        llLikePhotoAction.setOnClickListener(mClickOnLike);
        ivLikePhotoAction = (ImageView) llPhotoAction.findViewById(R.id.iv_like_photo_action);
        llSharePhotoAction = (LinearLayout) llPhotoAction.findViewById(R.id.ll_share_photo_action);
        llSharePhotoAction.setOnClickListener(mClickOnShare);

        llVideoAction = (LinearLayout) svContent.findViewById(R.id.ll_video_action);
        tvTimeSpanVideoAction = (TextView)  llVideoAction.findViewById(R.id.tv_time_span_video_action);
        bivUserAvatarVideoAction = (BezelImageView) llVideoAction.findViewById(R.id.biv_user_avatar_video_action);
        tvUserNameVideoAction = (TextView) llVideoAction.findViewById(R.id.tv_user_name_video_action);
        ivVideoFrame = (CustomImageView) llVideoAction.findViewById(R.id.iv_image_video_action);
        // Only this frame opens the video; the multi-action children get listeners of their own in
        // bindMultiActionViewWithData.
        ivVideoFrame.setOnClickListener(mClickOnVideo);
        tvDescriptionVideoAction = (LinkifyTextView) llVideoAction.findViewById(R.id.tv_description_video_action);
        tvDescriptionVideoAction.setMovementMethod(LinkMovementMethod.getInstance());
        tvDescriptionVideoAction.setAutoLinkMask(Linkify.WEB_URLS);
        tvTimeVideoAction = (TextView) llVideoAction.findViewById(R.id.tv_time_video_action);
        llLikeVideoAction = (LinearLayout) llVideoAction.findViewById(R.id.ll_like_video_action);
        llLikeVideoAction.setOnClickListener(mClickOnLike);
        ivLikeVideoAction = (ImageView) llVideoAction.findViewById(R.id.iv_like_video_action);
        llShareVideoAction = (LinearLayout) llVideoAction.findViewById(R.id.ll_share_video_action);
        llShareVideoAction.setOnClickListener(mClickOnShare);

        llMapAction = (LinearLayout) svContent.findViewById(R.id.ll_map_action);
        tvTimeSpanMapAction = (TextView)  llMapAction.findViewById(R.id.tv_time_span_map_action);
        bivUserAvatarMapAction = (BezelImageView) llMapAction.findViewById(R.id.biv_user_avatar_map_action);
        tvUserNameMapAction = (TextView) llMapAction.findViewById(R.id.tv_user_name_map_action);
        tvAddressMapAction = (TextView) llMapAction.findViewById(R.id.tv_address_map_action);
        // setUpMap adds the map fragment into this container, or hides the container when OpenGL
        // ES 2 is not available.
        flMapContainer = (FrameLayout) llMapAction.findViewById(R.id.fl_map_container);
        tvTimeMapAction = (TextView) llMapAction.findViewById(R.id.tv_time_map_action);
       llLikeMapAction = (LinearLayout) llMapAction.findViewById(R.id.ll_like_map_action);
        llLikeMapAction.setOnClickListener(mClickOnLike);
        ivLikeMapAction = (ImageView) llMapAction.findViewById(R.id.iv_like_map_action);
        llShareMapAction = (LinearLayout) llMapAction.findViewById(R.id.ll_share_map_action);
        llShareMapAction.setOnClickListener(mClickOnShare);

        llChallengeAction = (LinearLayout) svContent.findViewById(R.id.ll_challenge_action);
        tvTimeSpanChallengeAction = (TextView)  llChallengeAction.findViewById(R.id.tv_time_span_challenge_action);
        bivUserAvatarChallengeAction = (BezelImageView) llChallengeAction.findViewById(R.id.biv_user_avatar_challenge_action);
        tvUserNameChallengeAction = (TextView) llChallengeAction.findViewById(R.id.tv_user_name_challenge_action);
        tvDescriptionChallengeAction = (TextView) llChallengeAction.findViewById(R.id.tv_description_challenge_action);
        tvTimeChallengeAction = (TextView) llChallengeAction.findViewById(R.id.tv_time_challenge_action);
        llLikeChallengeAction = (LinearLayout) llChallengeAction.findViewById(R.id.ll_like_challenge_action);
        llLikeChallengeAction.setOnClickListener(mClickOnLike);
        ivLikeChallengeAction = (ImageView) llChallengeAction.findViewById(R.id.iv_like_challenge_action);
        llShareChallengeAction = (LinearLayout) llChallengeAction.findViewById(R.id.ll_share_challenge_action);
        llShareChallengeAction.setOnClickListener(mClickOnShare);

        llRawImageAction = (LinearLayout) svContent.findViewById(R.id.ll_raw_image_action);
        tvTimeSpanRawImageAction = (TextView)  llRawImageAction.findViewById(R.id.tv_time_span_raw_image_action);
        bivUserAvatarRawImageAction = (BezelImageView) llRawImageAction.findViewById(R.id.biv_user_avatar_raw_image_action);
        tvUserNameRawImageAction = (TextView) llRawImageAction.findViewById(R.id.tv_user_name_raw_image_action);
        tvTimeRawImageAction = (TextView) llRawImageAction.findViewById(R.id.tv_time_raw_image_action);
        ivImageRawImageAction = (ZoomingCustomImageView) llRawImageAction.findViewById(R.id.iv_image_raw_image_action);
        tvDescriptionRawImageAction = (LinkifyTextView) llRawImageAction.findViewById(R.id.tv_description_raw_image_action);
        tvDescriptionRawImageAction.setMovementMethod(LinkMovementMethod.getInstance());
        tvDescriptionRawImageAction.setAutoLinkMask(Linkify.WEB_URLS);
        llLikeRawImageAction = (LinearLayout) llRawImageAction.findViewById(R.id.ll_like_raw_image_action);
        llLikeRawImageAction.setOnClickListener(mClickOnLike);
        ivLikeRawImageAction = (ImageView) llRawImageAction.findViewById(R.id.iv_like_raw_image_action);
        llShareRawImageAction = (LinearLayout) llRawImageAction.findViewById(R.id.ll_share_raw_image_action);
        llShareRawImageAction.setOnClickListener(mClickOnShare);

        llShopAction = (LinearLayout) svContent.findViewById(R.id.ll_shop_action);
        tvTimeSpanShopAction = (TextView)  llShopAction.findViewById(R.id.tv_time_span_shop_action);
        ivImageShopAction = (AspectRatioImageView) llShopAction.findViewById(R.id.iv_image_shop_action);
        twvPreviewItemsShopAction = (TwoWayView) llShopAction.findViewById(R.id.twv_preview_items_shop_action);
        // A thumbnail tap swaps the main shop image through mClickOnImage.
        twvPreviewItemsShopAction.setOnItemClickListener(mClickOnImage);
        tvDescriptionShopAction = (TextView) llShopAction.findViewById(R.id.tv_description_shop_action);
        tvPriceShopAction = (TextView) llShopAction.findViewById(R.id.tv_price_shop_action);
        llLikeShopAction = (LinearLayout) llShopAction.findViewById(R.id.ll_like_shop_action);
        llLikeShopAction.setOnClickListener(mClickOnLike);
        ivLikeShopAction = (ImageView) llShopAction.findViewById(R.id.iv_like_shop_action);
        llShareShopAction = (LinearLayout) llShopAction.findViewById(R.id.ll_share_shop_action);
        llShareShopAction.setOnClickListener(mClickOnShare);

        llMultiAction = (LinearLayout) svContent.findViewById(R.id.ll_multi_action);
        bivUserAvatarMultiAction = (BezelImageView) llMultiAction.findViewById(R.id.biv_user_avatar_multi_action);
        tvUserNameMultiAction = (TextView) llMultiAction.findViewById(R.id.tv_user_name_multi_action);
        // Holds the child action views that bindMultiActionViewWithData inflates.
        llActionsMultiAction = (LinearLayout) llMultiAction.findViewById(R.id.ll_actions_multi_action);
        tvTimeMultiAction = (TextView) llMultiAction.findViewById(R.id.tv_time_multi_action);
        llLikeMultiAction = (LinearLayout) llMultiAction.findViewById(R.id.ll_like_multi_action);
        llLikeMultiAction.setOnClickListener(mClickOnLike);
        ivLikeMultiAction = (ImageView) llMultiAction.findViewById(R.id.iv_like_multi_action);
        llShareMultiAction = (LinearLayout) llMultiAction.findViewById(R.id.ll_share_multi_action);
        // A multi action has no share button, and mClickOnShare has no branch for that type
        // either.
        llShareMultiAction.setVisibility(View.GONE);

        llShareShopAction.setOnClickListener(mClickOnShare);

        llTweetAction = (LinearLayout) svContent.findViewById(R.id.ll_tweet_action);
        tvTimeSpanTweetAction = (TextView)  llTweetAction.findViewById(R.id.tv_time_span_tweet_action);
        bivUserAvatarTweetAction = (BezelImageView) llTweetAction.findViewById(R.id.biv_user_avatar_tweet_action);
        tvUserNameTweetAction = (TextView) llTweetAction.findViewById(R.id.tv_user_name_tweet_action);
        tvTimeTweetAction = (TextView) llTweetAction.findViewById(R.id.tv_time_tweet_action);
        ivImageTweetAction = (ZoomingCustomImageView) llTweetAction.findViewById(R.id.iv_image_tweet_action);
        tvDescriptionTweetAction = (LinkifyTextView) llTweetAction.findViewById(R.id.tv_description_tweet_action);
        tvDescriptionTweetAction.setMovementMethod(LinkMovementMethod.getInstance());
        tvDescriptionTweetAction.setAutoLinkMask(Linkify.WEB_URLS);
        llLikeTweetAction = (LinearLayout) llTweetAction.findViewById(R.id.ll_like_tweet_action);
        llLikeTweetAction.setOnClickListener(mClickOnLike);
        ivLikeTweetAction = (ImageView) llTweetAction.findViewById(R.id.iv_like_tweet_action);
        llShareTweetAction = (LinearLayout) llTweetAction.findViewById(R.id.ll_share_tweet_action);
        llShareTweetAction.setOnClickListener(mClickOnShare);

        llInstagramAction = (LinearLayout) svContent.findViewById(R.id.ll_instagram_action);
        tvTimeSpanInstagramAction = (TextView)  llInstagramAction.findViewById(R.id.tv_time_span_instagram_action);
        bivUserAvatarInstagramAction = (BezelImageView) llInstagramAction.findViewById(R.id.biv_user_avatar_instagram_action);
        tvUserNameInstagramAction = (TextView) llInstagramAction.findViewById(R.id.tv_user_name_instagram_action);
        tvTimeInstagramAction = (TextView) llInstagramAction.findViewById(R.id.tv_time_instagram_action);
        ivImageInstagramAction = (ZoomingCustomImageView) llInstagramAction.findViewById(R.id.iv_image_instagram_action);
        tvDescriptionInstagramAction = (LinkifyTextView) llInstagramAction.findViewById(R.id.tv_description_instagram_action);
        tvDescriptionInstagramAction.setMovementMethod(LinkMovementMethod.getInstance());
        tvDescriptionInstagramAction.setAutoLinkMask(Linkify.WEB_URLS);
        llLikeInstagramAction = (LinearLayout) llInstagramAction.findViewById(R.id.ll_like_instagram_action);
        llLikeInstagramAction.setOnClickListener(mClickOnLike);
        ivLikeInstagramAction = (ImageView) llInstagramAction.findViewById(R.id.iv_like_instagram_action);
        llShareInstagramAction = (LinearLayout) llInstagramAction.findViewById(R.id.ll_share_instagram_action);
        llShareInstagramAction.setOnClickListener(mClickOnShare);



        return flRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this instance, including mAction, across configuration changes. Only the views
        // are rebuilt.
        setRetainInstance(true);

        // The retained instance outlives its activity, so the inflater and the adapter are made
        // with the current one each time the view is rebuilt, and the adapter is bound to the new
        // strip. The shop item request below fills it again.
        mInflater = Tools.getLayoutInflater(getParentActivity());
        // The adapter is bound to the new strip right away but stays empty until case 12 of
        // mListenerApi adds the shop images.
        mPreviewShopImagesAdapter = new PreviewShopImagesAdapter(getParentActivity(), Tools.getLayoutInflater(getParentActivity()));
        twvPreviewItemsShopAction.setAdapter(mPreviewShopImagesAdapter);

        // A retained instance is attached again before the new host has made its PackApi, so
        // onAttach could not register there; it is done here, once the host is created.
        getApiHelper().addListener(mListenerApi);

        // Runs before any updateAction call in this method, so mMap is reset and the map fragment
        // exists before a geocode result can reach setUpOptionMap.
        setUpMap();

        // The code treats an id of 0 or less as an action not yet stored in the database.
        mAction = mOrmDB.getActionById(mActionId, false);

        if (mAction.getId() > 0) {
            // The overlay is hidden here, and updateAction draws without touching it, so the
            // stored data shows at once.
            showProgressAnimation(false);

            // A stored shop action is still not drawn here; its layout needs the description,
            // price and images, which arrive only with the shop item in case 12.
            if (mAction.getType().equals("ShopAction")) {
               getApiHelper().getShopItem(mAction.getEvent().getId(), mAction.getShopItemId(), TAG);
            } else {
                updateAction();
            }
        } else {
            // The action is drawn from case 17 of mListenerApi once the response arrives.
            getApiHelper().getAction(mEventId, mActionId, TAG);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null while the fragment is not attached. setTitle and GeocoderTask check for that;
     * getApiHelper does not.
     */
    private ActionDetailsActivity getParentActivity() {
        ActionDetailsActivity parentActivity = null;

        if (getActivity() != null) {
            parentActivity = ((ActionDetailsActivity) getActivity());
        }

        return parentActivity;
    }

    /**
     * The API listener is registered per attachment and removed on detach. With the instance
     * retained, the new activity has no PackApi yet when this runs on recreation, so
     * onActivityCreated registers the listener with it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getApiHelper() != null) {
            getApiHelper().addListener(mListenerApi);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (getApiHelper() != null) {
            getApiHelper().removeListener(mListenerApi);
        }
    }

    /**
     * Runs on every view rebuild from onActivityCreated, for every action type, not only for map
     * actions.
     */
    private void setUpMap() {
        // No map fragment is created on this path, so mMapFragment can still be null;
        // setUpOptionMap repeats this check before using it.
        if (! Tools.hasOpenGL2Version(getParentActivity())) {
            flMapContainer.setVisibility(View.GONE);
            return;
        }

        // Finds the map fragment the child fragment manager kept from an earlier view, so
        // recreation reuses it instead of adding another.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        // The map of the last view went with it; setUpOptionMap fetches the new view's map.
        mMap = null;

        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fl_map_container, mMapFragment, MAP_FRAGMENT_TAG);
            // commit is asynchronous, so the map is not ready straight after this; setUpOptionMap
            // handles that with its null check on getMap.
            fragmentTransaction.commit();
        }
    }

    /**
     * Places a single marker and moves the camera. Both steps happen only on the call that first
     * gets a non-null map; later calls do nothing while mMap is set.
     */
    private void setUpOptionMap(double lat, double lng, String address) {
        if (! Tools.hasOpenGL2Version(getParentActivity())) {
            return;
        }

        // When getMap returns null, nothing is drawn and mMap stays null, so a later geocode
        // result tries again.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = mMapFragment.getMap();

            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                LatLng latLng = new LatLng(lat, lng);
                MarkerOptions marker = new MarkerOptions();
                marker.position(latLng);

                if (address != null) {
                    marker.title(address);
                }
                mMap.addMarker(marker);
                // Zoom level 8 is used, centred on the same coordinates as the marker.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 8));
            }
        }
    }

    /**
     * Switches between the content and the loading overlay, so exactly one of the two is visible.
     */
    private void showProgressAnimation(boolean isShow) {
        if (isShow) {
            svContent.setVisibility(View.GONE);
            flProgress.setVisibility(View.VISIBLE);
        } else {
            svContent.setVisibility(View.VISIBLE);
            flProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the action back from the database by mActionId instead of using any response object,
     * so the data must already be stored when this runs. It shows exactly one type layout and
     * fills it. Unknown types fall through to showContent.
     */
    private void updateAction() {
        // The fresh database copy replaces mAction, and the click listeners read that copy from
        // then on.
        mAction = mOrmDB.getActionById(mActionId, false);

        String typeAction = mAction.getType();

        // Every branch sets all ten type containers, leaving exactly one visible. A new type needs
        // its container added to every branch.
        if (typeAction.equals("MessageAction")) {
            llTextAction.setVisibility(View.VISIBLE);
            llPhotoAction.setVisibility(View.GONE);
            llVideoAction.setVisibility(View.GONE);
            llMapAction.setVisibility(View.GONE);
            llChallengeAction.setVisibility(View.GONE);
            llRawImageAction.setVisibility(View.GONE);
            llShopAction.setVisibility(View.GONE);
            llMultiAction.setVisibility(View.GONE);
            llTweetAction.setVisibility(View.GONE);
            llInstagramAction.setVisibility(View.GONE);

            // The relative time comes from the creation date, while the clock time below comes
            // from the update date, so the two can describe different moments.
            tvTimeSpanTextAction.setText(TimeUtils.getTimeAgo(mAction.getCreatedAt().getTime()));
            tvUserNameTextAction.setText(mAction.getUser().getName());
            tvDescriptionTextAction.setText(getTextWithLinks(mAction.getMessage()));
            tvTimeTextAction.setText(Tools.formatDateTimelineOnlyTime(mAction.getUpdatedAt()));

            Picasso.with(getActivity())
                    .load(mAction.getUser().getPhoto())
                    .placeholder(R.drawable.person_image_empty)
                    .error(R.drawable.person_image_empty)
                    .into(bivUserAvatarTextAction);

            // The inactive icon is shown when the action is not liked and the active icon when it
            // is; every branch uses the same rule.
            ivLikeTextAction.setImageResource(! mAction.getLikeStatus() ? R.drawable.icon_like_inactive : R.drawable.icon_like_active);

        } else if (typeAction.equals("PhotoAction")) {
            llTextAction.setVisibility(View.GONE);
            llPhotoAction.setVisibility(View.VISIBLE);
            llVideoAction.setVisibility(View.GONE);
            llMapAction.setVisibility(View.GONE);
            llChallengeAction.setVisibility(View.GONE);
            llRawImageAction.setVisibility(View.GONE);
            llShopAction.setVisibility(View.GONE);
            llMultiAction.setVisibility(View.GONE);
            llTweetAction.setVisibility(View.GONE);
            llInstagramAction.setVisibility(View.GONE);

            tvTimeSpanPhotoAction.setText(TimeUtils.getTimeAgo(mAction.getCreatedAt().getTime()));
            tvUserNamePhotoAction.setText(mAction.getUser().getName());
            tvDescriptionPhotoAction.setText(getTextWithLinks(mAction.getMessage()));
            tvTimePhotoAction.setText(Tools.formatDateTimelineOnlyTime(mAction.getUpdatedAt()));

            Picasso.with(getParentActivity())
                    .load(mAction.getUser().getPhoto())
                    .placeholder(R.drawable.person_image_empty)
                    .error(R.drawable.person_image_empty)
                    .into(bivUserAvatarPhotoAction);
            // Both stored dimensions must be positive. For example, a width of 640 with a height
            // of 0 hides the image and loads nothing.
            if (mAction.getSmallPhotoWidth() > 0 && mAction.getSmallPhotoHeight() > 0){
                ivImagePhotoAction.setVisibility(View.VISIBLE);
                ivImagePhotoAction.setSize(mAction.getSmallPhotoWidth(), mAction.getSmallPhotoHeight());
                // A new attacher is made on each updateAction call. Zoom is enabled only after the
                // photo has loaded and update() has picked up the new drawable, so the stub image
                // can never be zoomed.
                final PhotoViewAttacher attacher = new PhotoViewAttacher(ivImagePhotoAction);
                Picasso.with(getParentActivity())
                        .load(mAction.getSmallPhotoUrl())
                        .placeholder(R.drawable.stub_photo)
                        .error(R.drawable.stub_photo)
                        .into(ivImagePhotoAction, new Callback() {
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
            } else {
                ivImagePhotoAction.setVisibility(View.GONE);
            }

            ivLikePhotoAction.setImageResource(!mAction.getLikeStatus() ? R.drawable.icon_like_inactive : R.drawable.icon_like_active);

        } else if (typeAction.equals("SproutVideoAction")) {
            llTextAction.setVisibility(View.GONE);
            llPhotoAction.setVisibility(View.GONE);
            llVideoAction.setVisibility(View.VISIBLE);
            llMapAction.setVisibility(View.GONE);
            llChallengeAction.setVisibility(View.GONE);
            llRawImageAction.setVisibility(View.GONE);
            llShopAction.setVisibility(View.GONE);
            llMultiAction.setVisibility(View.GONE);
            llTweetAction.setVisibility(View.GONE);
            llInstagramAction.setVisibility(View.GONE);

            tvTimeSpanVideoAction.setText(TimeUtils.getTimeAgo(mAction.getCreatedAt().getTime()));
            tvUserNameVideoAction.setText(mAction.getUser().getName());
            tvDescriptionVideoAction.setText(getTextWithLinks(mAction.getVideoDescription()));
            tvTimeVideoAction.setText(Tools.formatDateTimelineOnlyTime(mAction.getUpdatedAt()));

            Picasso.with(getParentActivity())
                    .load(mAction.getUser().getPhoto())
                    .placeholder(R.drawable.person_image_empty)
                    .error(R.drawable.person_image_empty)
                    .into(bivUserAvatarVideoAction);
            // With no positive video size the frame is hidden and the poster is not loaded, so the
            // video cannot be opened from this layout.
            if (mAction.getVideoWidth() > 0 && mAction.getVideoHeight() > 0){
                ivVideoFrame.setVisibility(View.VISIBLE);
                ivVideoFrame.setSize(mAction.getVideoWidth(), mAction.getVideoHeight());
                Picasso.with(getParentActivity())
                        .load(mAction.getVideoPosterFrameUrl())
                        .placeholder(R.drawable.stub_photo)
                        .error(R.drawable.stub_photo)
                        .into(ivVideoFrame);
            } else {
                ivVideoFrame.setVisibility(View.GONE);
            }

            ivLikeVideoAction.setImageResource(! mAction.getLikeStatus() ? R.drawable.icon_like_inactive : R.drawable.icon_like_active);

        } else if (typeAction.equals("MapAction")) {
            llTextAction.setVisibility(View.GONE);
            llPhotoAction.setVisibility(View.GONE);
            llVideoAction.setVisibility(View.GONE);
            llMapAction.setVisibility(View.VISIBLE);
            llChallengeAction.setVisibility(View.GONE);
            llRawImageAction.setVisibility(View.GONE);
            llShopAction.setVisibility(View.GONE);
            llMultiAction.setVisibility(View.GONE);
            llTweetAction.setVisibility(View.GONE);
            llInstagramAction.setVisibility(View.GONE);

            tvTimeSpanMapAction.setText(TimeUtils.getTimeAgo(mAction.getCreatedAt().getTime()));
            tvUserNameMapAction.setText(mAction.getUser().getName());
            // The address text is shown at once, while the map marker waits for the reverse
            // geocode started below.
            tvAddressMapAction.setText(mAction.getLocationAddress());
            tvTimeMapAction.setText(Tools.formatDateTimelineOnlyTime(mAction.getUpdatedAt()));
            Picasso.with(getParentActivity())
                    .load(mAction.getUser().getPhoto())
                    .placeholder(R.drawable.person_image_empty)
                    .error(R.drawable.person_image_empty)
                    .into(bivUserAvatarMapAction);

            ivLikeMapAction.setImageResource(!mAction.getLikeStatus() ? R.drawable.icon_like_inactive : R.drawable.icon_like_active);
            // A new task starts on every updateAction call for a map action, but only the first
            // result that finds a map adds a marker, because setUpOptionMap stops once mMap is
            // set.
            new GeocoderTask().execute(mAction.getLocationAddress());
        } else if (typeAction.equals("ChallengeAction")) {
            llTextAction.setVisibility(View.GONE);
            llPhotoAction.setVisibility(View.GONE);
            llVideoAction.setVisibility(View.GONE);
            llMapAction.setVisibility(View.GONE);
            llChallengeAction.setVisibility(View.VISIBLE);
            llRawImageAction.setVisibility(View.GONE);
            llShopAction.setVisibility(View.GONE);
            llMultiAction.setVisibility(View.GONE);
            llTweetAction.setVisibility(View.GONE);
            llInstagramAction.setVisibility(View.GONE);

            tvTimeSpanChallengeAction.setText(TimeUtils.getTimeAgo(mAction.getCreatedAt().getTime()));
            tvUserNameChallengeAction.setText(mAction.getUser().getName());
            // The challenge text is set as plain text, without getTextWithLinks, so custom link
            // markup is not converted in this layout.
            tvDescriptionChallengeAction.setText(mAction.getMessage());
            tvTimeChallengeAction.setText(Tools.formatDateTimelineOnlyTime(mAction.getUpdatedAt()));

            Picasso.with(getParentActivity())
                    .load(mAction.getUser().getPhoto())
                    .placeholder(R.drawable.person_image_empty)
                    .error(R.drawable.person_image_empty)
                    .into(bivUserAvatarChallengeAction);

            ivLikeChallengeAction.setImageResource(!mAction.getLikeStatus() ? R.drawable.icon_like_inactive : R.drawable.icon_like_active);

        } else if (typeAction.equals("RawImage")) {
            llTextAction.setVisibility(View.GONE);
            llPhotoAction.setVisibility(View.GONE);
            llVideoAction.setVisibility(View.GONE);
            llMapAction.setVisibility(View.GONE);
            llChallengeAction.setVisibility(View.GONE);
            llRawImageAction.setVisibility(View.VISIBLE);
            llShopAction.setVisibility(View.GONE);
            llMultiAction.setVisibility(View.GONE);
            llTweetAction.setVisibility(View.GONE);
            llInstagramAction.setVisibility(View.GONE);

            tvTimeSpanRawImageAction.setText(TimeUtils.getTimeAgo(mAction.getCreatedAt().getTime()));
            tvUserNameRawImageAction.setText(mAction.getUser().getName());
            tvDescriptionRawImageAction.setText(getTextWithLinks(mAction.getMessage()));
            tvTimeRawImageAction.setText(Tools.formatDateTimelineOnlyTime(mAction.getUpdatedAt()));
            Picasso.with(getParentActivity())
                    .load(mAction.getUser().getPhoto())
                    .placeholder(R.drawable.person_image_empty)
                    .error(R.drawable.person_image_empty)
                    .into(bivUserAvatarRawImageAction);

            if (mAction.getSmallPhotoWidth() > 0 && mAction.getSmallPhotoHeight() > 0){
                ivImageRawImageAction.setVisibility(View.VISIBLE);
                final PhotoViewAttacher attacher = new PhotoViewAttacher(ivImageRawImageAction);
                ivImageRawImageAction.setSize(mAction.getSmallPhotoWidth(), mAction.getSmallPhotoHeight());
                Picasso.with(getParentActivity())
                        .load(mAction.getSmallPhotoUrl())
                        .placeholder(R.drawable.stub_photo)
                        .error(R.drawable.stub_photo)
                        .into(ivImageRawImageAction, new Callback() {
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
            } else {
                ivImageRawImageAction.setVisibility(View.GONE);
            }

            ivLikeRawImageAction.setImageResource(! mAction.getLikeStatus() ? R.drawable.icon_like_inactive : R.drawable.icon_like_active);

        } else if (typeAction.equals("ShopAction")) {
            llTextAction.setVisibility(View.GONE);
            llPhotoAction.setVisibility(View.GONE);
            llVideoAction.setVisibility(View.GONE);
            llMapAction.setVisibility(View.GONE);
            llChallengeAction.setVisibility(View.GONE);
            llRawImageAction.setVisibility(View.GONE);
            llShopAction.setVisibility(View.VISIBLE);
            llMultiAction.setVisibility(View.GONE);
            llTweetAction.setVisibility(View.GONE);
            llInstagramAction.setVisibility(View.GONE);

            // Only the time span and the like icon are set here. Case 12 of mListenerApi fills the
            // title, description, price and images right after calling this method.
            tvTimeSpanShopAction.setText(TimeUtils.getTimeAgo(mAction.getCreatedAt().getTime()));

            ivLikeShopAction.setImageResource(!mAction.getLikeStatus() ? R.drawable.icon_like_inactive : R.drawable.icon_like_active);
        } else if (typeAction.equals("MultiAction")) {
            llTextAction.setVisibility(View.GONE);
            llPhotoAction.setVisibility(View.GONE);
            llVideoAction.setVisibility(View.GONE);
            llMapAction.setVisibility(View.GONE);
            llChallengeAction.setVisibility(View.GONE);
            llRawImageAction.setVisibility(View.GONE);
            llShopAction.setVisibility(View.GONE);
            llMultiAction.setVisibility(View.VISIBLE);
            llTweetAction.setVisibility(View.GONE);
            llInstagramAction.setVisibility(View.GONE);
            
            tvUserNameMultiAction.setText(mAction.getUser().getName());
            tvTimeMultiAction.setText(Tools.formatDateTimelineOnlyTime(mAction.getUpdatedAt()));

            Picasso.with(getParentActivity())
                    .load(mAction.getUser().getPhoto())
                    .placeholder(R.drawable.person_image_empty)
                    .error(R.drawable.person_image_empty)
                    .into(bivUserAvatarMultiAction);

            // Builds the child views only while the container is empty, so repeated updateAction
            // calls on the same view do not add duplicate children.
            bindMultiActionViewWithData(llActionsMultiAction, mActionId);

            ivLikeMultiAction.setImageResource(!mAction.getLikeStatus() ? R.drawable.icon_like_inactive : R.drawable.icon_like_active);

        } else if (typeAction.equals("TweetAction")) {
            llTextAction.setVisibility(View.GONE);
            llPhotoAction.setVisibility(View.GONE);
            llVideoAction.setVisibility(View.GONE);
            llMapAction.setVisibility(View.GONE);
            llChallengeAction.setVisibility(View.GONE);
            llRawImageAction.setVisibility(View.GONE);
            llShopAction.setVisibility(View.GONE);
            llMultiAction.setVisibility(View.GONE);
            llTweetAction.setVisibility(View.VISIBLE);
            llInstagramAction.setVisibility(View.GONE);

            tvTimeSpanTweetAction.setText(TimeUtils.getTimeAgo(mAction.getCreatedAt().getTime()));
            // Tweet and Instagram actions show the external account's name and avatar, not the app
            // user's.
            tvUserNameTweetAction.setText(mAction.getTwitterUserName());
            tvDescriptionTweetAction.setText(getTextWithLinks(mAction.getMessage()));
            tvTimeTweetAction.setText(Tools.formatDateTimelineOnlyTime(mAction.getUpdatedAt()));

            Picasso.with(getParentActivity())
                    .load(mAction.getTwitterUserAvatar())
                    .placeholder(R.drawable.person_image_empty)
                    .error(R.drawable.person_image_empty)
                    .into(bivUserAvatarTweetAction);

            // The tweet image view is always hidden; no image is loaded for tweets.
            ivImageTweetAction.setVisibility(View.GONE);

            ivLikeTweetAction.setImageResource(!mAction.getLikeStatus() ? R.drawable.icon_like_inactive : R.drawable.icon_like_active);


        } else if (typeAction.equals("InstagramAction")) {
            llTextAction.setVisibility(View.GONE);
            llPhotoAction.setVisibility(View.GONE);
            llVideoAction.setVisibility(View.GONE);
            llMapAction.setVisibility(View.GONE);
            llChallengeAction.setVisibility(View.GONE);
            llRawImageAction.setVisibility(View.GONE);
            llShopAction.setVisibility(View.GONE);
            llMultiAction.setVisibility(View.GONE);
            llTweetAction.setVisibility(View.GONE);
            llInstagramAction.setVisibility(View.VISIBLE);

            tvTimeSpanInstagramAction.setText(TimeUtils.getTimeAgo(mAction.getCreatedAt().getTime()));
            tvUserNameInstagramAction.setText(mAction.getInstagramUserName());
            tvDescriptionInstagramAction.setText(getTextWithLinks(mAction.getMessage()));
            tvTimeInstagramAction.setText(Tools.formatDateTimelineOnlyTime(mAction.getUpdatedAt()));

            Picasso.with(getParentActivity())
                    .load(mAction.getInstagramUserAvatar())
                    .placeholder(R.drawable.person_image_empty)
                    .error(R.drawable.person_image_empty)
                    .into(bivUserAvatarInstagramAction);

            // Unlike photo actions, the Instagram image is loaded without a size check and without
            // setSize, and zoom is enabled only after a successful load.
            final PhotoViewAttacher attacher = new PhotoViewAttacher(ivImageInstagramAction);
            Picasso.with(getParentActivity())
                    .load(mAction.getInstagramPhotoLink())
                    .placeholder(R.drawable.stub_photo)
                    .error(R.drawable.stub_photo)
                    .into(ivImageInstagramAction, new Callback() {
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

            ivLikeInstagramAction.setImageResource(!mAction.getLikeStatus() ? R.drawable.icon_like_inactive : R.drawable.icon_like_active);

        } else {
            showContent();
        }
    }

    /**
     * Same effect as showProgressAnimation(false); the error paths and the unknown-type case use
     * it.
     */
    private void showContent() {
        svContent.setVisibility(View.VISIBLE);
        flProgress.setVisibility(View.GONE);
    }

    /**
     * Requires the fragment to be attached, since getParentActivity returns null otherwise and the
     * call would throw.
     */
    private PackApi getApiHelper() {
        return getParentActivity().getPackApi();
    }

    /**
     * Does nothing while the fragment is detached.
     */
    private void setTitle(String title) {
        if (getParentActivity() != null) {
            getParentActivity().getSupportActionBar().setTitle(title);
        }
    }

    /**
     * A single instance is kept so that removeListener in onDetach removes the same object that
     * was added.
     */
    private PackApi.ApiEvent mListenerApi = new PackApi.ApiEvent() {
        @Override
        public void onStart(int type, String tag) {
            // Only types 15 and 22 show the overlay. Events are matched by type alone; the tag
            // sent with each request is not compared anywhere in this listener.
            switch (type) {
                case 15:
                case 22:
                    showProgressAnimation(true);
                    break;

            }
        }

        @Override
        public void onFinish(int type, BaseResponseWrapper response, String tag) {
            switch (type) {
                // action loaded
                case 17:
                    // The cast assumes type 17 always delivers an ActionResponseWrapper; any other
                    // wrapper would throw a ClassCastException.
                    ActionResponseWrapper actionResponse = (ActionResponseWrapper) response;

                    // Only exactly 200 counts as success; any other status, other 2xx codes
                    // included, takes the error branch.
                    if (actionResponse.getStatus() == 200) {
                        ActionStruct action = actionResponse.getAction();

                        // For a shop action, the overlay stays as it is until the shop item
                        // arrives in case 12, which then draws everything.
                        if (actionResponse.getAction().getType().equals("ShopAction")) {
                            getApiHelper().getShopItem(action.getEvent().getId(), action.getShopItemId(), TAG);
                        } else {
                            showProgressAnimation(false);
                            // The action is redrawn from the database, not from this response,
                            // after the overlay is hidden.
                            updateAction();
                        }

                    } else {
                        showContent();
                        Tools.showToast(getParentActivity(), getString(R.string.error_network_connection), Toast.LENGTH_LONG);
                    }

                    break;

                case 5:
                    // Redraws from the database without changing the overlay and without reading
                    // the response.
                    updateAction();
                    break;

                // shop item loaded
                case 12:
                    ShopItemResponseWrapper itemResponseWrapper = (ShopItemResponseWrapper) response;

                    if (itemResponseWrapper.getStatus() == 200) {
                        showProgressAnimation(false);
                        // This is called first so that mAction is refreshed and the shop layout
                        // becomes visible; the shop fields below are then filled over it.
                        updateAction();

                        ShopItemStruct shopItem = itemResponseWrapper.getShopItem();
                        List<ImageStruct> listImages = shopItem.getImages();

                        setTitle(shopItem.getTitle());
                        tvDescriptionShopAction.setText(shopItem.getDescription());
                        // String.format uses the default locale. For example, a price of 12.5
                        // becomes "$ 12.50", or "$ 12,50" where the decimal separator is a comma.
                        tvPriceShopAction.setText(String.format("$ %.2f", shopItem.getPrice()));

                        // Cleared before refilling, so a repeated response does not append the
                        // same thumbnails twice.
                        mPreviewShopImagesAdapter.clear();

                        for (ImageStruct image : listImages) {
                            mPreviewShopImagesAdapter.addItem(new ShopImageWrapper(image.getBig(), image.getSmall()));
                        }

                        mPreviewShopImagesAdapter.notifyDataSetChanged();

                        // With an empty image list, the main image keeps its previous content and
                        // no thumbnail is selected.
                        if (listImages.size() > 0) {
                            Picasso.with(getParentActivity())
                                    .load(listImages.get(0).getBig())
                                    .placeholder(R.drawable.stub_photo)
                                    .error(R.drawable.stub_photo)
                                    .into(ivImageShopAction);
                            // Selects the first thumbnail so the highlighted entry matches the
                            // image just loaded into the main view.
                            mPreviewShopImagesAdapter.selectItem(0);
                        }
                    } else {
                       showContent();
                        Tools.showToast(getParentActivity(), getString(R.string.error_network_connection), Toast.LENGTH_LONG);
                    }

                    break;

            }
        }
    };

    /**
     * Reverse-geocodes the current action's coordinates off the main thread, then places the map
     * marker on the main thread.
     */
    private class GeocoderTask extends AsyncTask<String, Void, List<Address>> {

        /**
         * The address string given to execute is used only as the marker title; it plays no part
         * in the lookup.
         */
        private String mLocationName;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Address> doInBackground(String... locationName) {
            mLocationName = locationName[0];

            Geocoder geocoder = new Geocoder(getParentActivity());
            List<Address> addresses = null;

            try {
                // Asks for at most one result for mAction's latitude and longitude, reading
                // mAction as it stands when the background work runs.
                addresses = geocoder.getFromLocation(mAction.getLatitude(), mAction.getLongitude(), 1);
            } catch (IOException e) {
                // On an IOException the stack trace is printed and null is returned, which
                // onPostExecute reports as location not found.
                e.printStackTrace();
            }

            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // A result that arrives after detach is dropped without a toast or marker.
            if (getParentActivity() != null) {
                if (addresses == null || addresses.size() == 0) {
                    Tools.showToast(getParentActivity(), getString(R.string.error_location_not_found), Toast.LENGTH_SHORT);
                } else {
                    Address address = addresses.get(0);
                    // The marker goes at the geocoded address's coordinates, not the stored ones.
                    // When the map is hidden, setUpOptionMap returns before using them.
                    setUpOptionMap(address.getLatitude(), address.getLongitude(), mLocationName);
                }
            }
        }
    }

    /**
     * Inflates one view per child action of the given parent and adds them to the container in the
     * order the database helper returns them.
     */
    private void bindMultiActionViewWithData(LinearLayout container, int actionId) {
        if (container.getChildCount() <= 0) {

            // Only message, photo and video children get a view; children of any other type are
            // skipped without a placeholder.
            List<ActionStruct> listActions = mOrmDB.getActionsByParentId(actionId);

            for(int i = 0; i < listActions.size(); i++) {
                final ActionStruct action = listActions.get(i);

                if (action.getType().equals("MessageAction")) {
                    // Each child uses mInflater, which onActivityCreated sets, so this must not
                    // run before onActivityCreated.
                    View view = mInflater.inflate(R.layout.text_action_multiaction, null);
                    LinkifyTextView tvDescriptionTextAction = (LinkifyTextView) view.findViewById(R.id.tv_description_text_action);
                    tvDescriptionTextAction.setMovementMethod(LinkMovementMethod.getInstance());
                    tvDescriptionTextAction.setAutoLinkMask(Linkify.WEB_URLS);
                    tvDescriptionTextAction.setText(getTextWithLinks(action.getMessage()));
                    container.addView(view);
                } else if (action.getType().equals("PhotoAction")) {
                    View view = mInflater.inflate(R.layout.photo_action_multiaction, null);
                    CustomImageView ivPhoto = (CustomImageView) view.findViewById(R.id.iv_image_photo_action);
                    LinkifyTextView tvDescriptionPhotoAction = (LinkifyTextView) view.findViewById(R.id.tv_description_photo_action);
                    tvDescriptionPhotoAction.setMovementMethod(LinkMovementMethod.getInstance());
                    tvDescriptionPhotoAction.setAutoLinkMask(Linkify.WEB_URLS);
                    tvDescriptionPhotoAction.setText(getTextWithLinks(action.getMessage()));

                    // Same rule as the single photo layout: both dimensions must be positive, or
                    // the image is hidden and nothing is loaded.
                    if (action.getSmallPhotoWidth() > 0 && action.getSmallPhotoHeight() > 0) {
                        ivPhoto.setVisibility(View.VISIBLE);
                        ivPhoto.setSize(action.getSmallPhotoWidth(), action.getSmallPhotoHeight());
                        Picasso.with(getParentActivity())
                                .load(action.getSmallPhotoUrl())
                                .placeholder(R.drawable.stub_photo)
                                .error(R.drawable.stub_photo)
                                .into(ivPhoto);
                    } else {
                        ivPhoto.setVisibility(View.GONE);
                    }
                    container.addView(view);
                } else if (action.getType().equals("SproutVideoAction")) {
                    View view = mInflater.inflate(R.layout.video_action_multiaction, null);
                    CustomImageView ivVideoFrame = (CustomImageView) view.findViewById(R.id.iv_image_video_action);

                    if (action.getVideoWidth() > 0 && action.getVideoHeight() > 0){
                        ivVideoFrame.setVisibility(View.VISIBLE);
                        ivVideoFrame.setSize(action.getVideoWidth(), action.getVideoHeight());
                        // Each listener captures the final action of its own loop pass, so a tap
                        // opens that child's video, not mAction's.
                        ivVideoFrame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Tools.openVideo(getParentActivity(), action.getSdVideoUrl(), action.getVideoWidth(), action.getVideoHeight());
                            }
                        });

                        Picasso.with(getParentActivity())
                                .load(action.getVideoPosterFrameUrl())
                                .placeholder(R.drawable.stub_photo)
                                .error(R.drawable.stub_photo)
                                .into(ivVideoFrame);
                    } else {
                        ivVideoFrame.setVisibility(View.GONE);
                    }

                    // The video description is set as plain text, so custom link markup is not
                    // converted for video children.
                    TextView tvDescriptionVideoAction = (TextView) view.findViewById(R.id.tv_description_video_action);
                    tvDescriptionVideoAction.setText(action.getVideoDescription());
                    container.addView(view);
                }
            }
        }
    }

    // Replaces custom link markup with its name and makes the name clickable
    private SpannableString getTextWithLinks(String text) {
        // A null text becomes empty, and an empty SpannableString with no spans is returned.
        if (text == null) {
            text = "";
        }

        // Maps where each alias now starts to the alias and its target, so a repeated alias keeps
        // a span and a target of its own.
        Map<Integer, String[]> links = new HashMap<Integer, String[]>();
        // The buffer is edited while the matcher keeps scanning the original, unchanged text, so
        // match offsets from the matcher do not apply to the buffer.
        StringBuffer newText = new StringBuffer(text);

        // From the way the groups are used: group 0 is the whole markup, group 1 the target opened
        // on tap, and group 2 the alias shown in its place.
        Matcher m = Tools.PATTERN_CUSTOM_LINKS.matcher(text);

        while (m.find()) {
            String oldLink = m.group(0);
            String pattern = m.group(1);
            String alias = m.group(2);

             // indexOf finds the first copy of the markup still left in the buffer. For example,
             // the same 20-char markup at 0 and 30 with a 4-char alias becomes the alias at 0; the
             // second copy moves to 14, and the next pass finds it there.
             int startPos = newText.indexOf(oldLink);
             int endPos = startPos + oldLink.length();
             newText.replace(startPos, endPos, alias);
             // The key is the alias start in the buffer after the replacement; that offset is also
             // valid in the final text.
             links.put(startPos, new String[] {alias, pattern});
        }

        // Built from the rewritten buffer, so the stored start offsets match this text.
        SpannableString spannableString = new SpannableString(newText);

        // HashMap order is arbitrary, but each span is set on its own, so the order does not
        // matter.
        for (Map.Entry<Integer, String[]> entry : links.entrySet()) {
            String key = entry.getValue()[0];
            final String value = entry.getValue()[1];

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    // Opens the target with ACTION_VIEW. If no activity can handle the parsed URI,
                    // startActivity throws ActivityNotFoundException.
                    getParentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value)));
                }
            };

            // The span covers the alias where it replaced its link in the final text.
            int startPos = entry.getKey();
            int endPos = startPos + key.length();
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at either
            // edge of the alias.
            spannableString.setSpan(clickableSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }
}
