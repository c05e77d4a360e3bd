package co.quadetor.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quadetor.app.R;
import co.quadetor.app.adapters.wrappers.ActionWrapper;
import co.quadetor.app.adapters.wrappers.SponsorWrapper;
import co.quadetor.app.structs.ActionStruct;
import co.quadetor.app.structs.SponsorStruct;
import co.quadetor.app.utils.Tools;
import co.quadetor.app.views.AspectRatioImageView;
import co.quadetor.app.views.BezelImageView;
import co.quadetor.app.views.CustomImageView;
import co.quadetor.app.views.LinkifyTextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * No list stores the sponsor or footer rows; every callback recomputes them from mData.size(),
 * mSponsors.size(), mFrequencyAdv and the two flags, and ListView sees a change to any of these
 * only after notifyDataSetChanged.
 */
public class AdapterActions extends BaseAdapter {

    public static final String TAG = "AdapterActions";
    /**
     * View type ids returned by getItemViewType. ListView recycles views by these ids, so each
     * must lie between 0 and getViewTypeCount() - 1; they run from 0 to 12 with no gaps.
     */
    private static final int TYPE_MESSAGE_ACTION = 0;
    private static final int TYPE_PHOTO_ACTION = 1;
    private static final int TYPE_VIDEO_ACTION = 2;
    private static final int TYPE_MAP_ACTION = 3;
    private static final int TYPE_CHALLENGE_ACTION = 4;
    private static final int TYPE_RAW_IMAGE_ACTION = 5;
    private static final int TYPE_SHOP_ACTION = 6;
    /**
     * Chosen by row position alone; a sponsor row has no mData element behind it.
     */
    private static final int TYPE_SPONSOR = 7;
    private static final int TYPE_MULTI_ACTION = 8;
    private static final int TYPE_INSTAGRAM_ACTION = 9;
    private static final int TYPE_TWEET_ACTION = 10;
    /**
     * Returned for any action type string that getItemViewType does not list; getView's default
     * branch then hides every card, so such a row is drawn empty.
     */
    private static final int TYPE_UNKNOWN_ACTION = 11;
    /**
     * Returned for every row at or past getRealSize(), which in practice is the single footer row
     * that getCount adds.
     */
    private static final int TYPE_LOADING_MESSAGE = 12;
    /**
     * Equals 13, one past the largest id, and is what getViewTypeCount reports; a new type placed
     * after TYPE_LOADING_MESSAGE must move this bound.
     */
    private final static int TYPE_MAX_COUNT = TYPE_LOADING_MESSAGE + 1;
    /**
     * Used to start Picasso loads and to launch the ACTION_VIEW intents behind link spans.
     */
    private Context mContext;
    /**
     * Actions in display order. An index into this list, not a ListView row, is what getView
     * stores in click tags and what the listeners read back.
     */
    private List<ActionWrapper> mData;
    /**
     * Ids of sponsors whose rows have been bound. getView appends to it each time a sponsor row is
     * drawn, so the same id can appear many times until clearSponsorsIds empties it.
     */
    private List<Integer> mListSponsorsIds;
    /**
     * Sponsors shown in sponsor rows, reused in a cycle when there are fewer sponsors than sponsor
     * rows.
     */
    private List<SponsorWrapper> mSponsors;
    /**
     * Every row whose 1-based number is a multiple of this value is a sponsor row. The default 2
     * makes 0-based rows 1, 3, 5 and so on sponsors; setFrequencyAdv never lets it drop below 2.
     */
    private int mFrequencyAdv = 2;
    /**
     * One inflater serves both the row layout and the small MultiAction sub-layouts.
     */
    private LayoutInflater mInflater;
    /**
     * Receives taps from the three shared click listeners below.
     */
    private ListenerActionItem mListenerActionItem;
    /**
     * While true, sponsor rows are left out entirely: getCount does not add them and no row maps
     * to a sponsor, even when mSponsors is non-empty.
     */
    private boolean isLoadingSponsors;
    /**
     * Adds one footer row to getCount, but only while mData is non-empty, so an empty feed never
     * shows the footer on its own.
     */
    private boolean isVisibleFooter;
    /**
     * One listener instance serves the like container of every action card. It learns which action
     * was tapped only from the Integer tag that getView sets on that container on each bind.
     */
    private View.OnClickListener mClickOnLike = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag already holds an mData index, reduced for sponsor rows in getView, so it is
            // used directly without any row arithmetic.
            Integer position = (Integer) v.getTag();
            mListenerActionItem.onLike(mData.get(position));
        }
    };
    /**
     * Attached to the challenge card's button, which getView tags with the mData index of the
     * challenge it shows.
     */
    private View.OnClickListener mClickOnTakeChallenge = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            mListenerActionItem.onTakeChallenge(mData.get(position));
        }
    };
    /**
     * Attached only to the shop card's details button, which getView tags with the shop action's
     * mData index.
     */
    private View.OnClickListener mClickOnDetails = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            mListenerActionItem.showDetails(mData.get(position));
        }
    };

    /**
     * Starts with empty action, sponsor and sponsor-id lists; nothing is displayed until items are
     * added and the list is refreshed.
     */
    public AdapterActions(Context context, LayoutInflater inflater,
                          ListenerActionItem listenerActionItem) {
        mContext = context;
        mInflater = inflater;
        mListenerActionItem = listenerActionItem;
        mData = new ArrayList<>();
        mSponsors = new ArrayList<>();
        mListSponsorsIds = new ArrayList<>();
    }

    /**
     * Appends to the end of mData without notifying, so several items can be added before a single
     * notifyDataSetChanged call.
     */
    public void addItem(ActionWrapper item) {
        mData.add(item);
    }

    /**
     * Inserts at an mData index without notifying. The index counts actions only, not sponsor or
     * footer rows.
     */
    public void addItem(int position, ActionWrapper item) {
        // On an empty list the position is ignored and the item is appended, because
        // ArrayList.add(index, item) accepts only index 0 there and throws for anything larger.
        if (mData.size() > 0) {
            mData.add(position, item);
        } else {
            mData.add(item);
        }
    }

    /**
     * Appends without notifying; sponsor rows appear only once isLoadingSponsors is false and the
     * list is refreshed.
     */
    public void addSponsor(SponsorWrapper item) {
        mSponsors.add(item);
    }

    /**
     * Removes the first action with a matching id and stops there, so a second action with the
     * same id stays. The list is refreshed even when no id matched.
     */
    public void removeElementByActionId(int idAction) {
        Iterator<ActionWrapper> iterator = mData.iterator();
        while (iterator.hasNext()) {
            ActionWrapper item = iterator.next();
            if (item.getId() == idAction) {
                iterator.remove();
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clamps the spacing to at least 2, which keeps the divisor mFrequencyAdv - 1 used in
     * getCount, getRealSize and getView at 1 or more. An input of 0, 1 or a negative number
     * becomes 2; an input of 5 stays 5, giving a sponsor after every four actions. The list is not
     * refreshed here.
     */
    public void setFrequencyAdv(int frequencyAdv) {
        if (frequencyAdv < 2) {
            mFrequencyAdv = 2;
        } else {
            mFrequencyAdv = frequencyAdv;
        }
    }

    /**
     * Does not refresh the list, yet flipping this flag changes getCount and every row mapping, so
     * a notifyDataSetChanged call must follow before ListView asks for rows again.
     */
    public void setLoadingSponsors(boolean _isLoadingSponsors) {
        isLoadingSponsors = _isLoadingSponsors;
    }

    /**
     * Rows are the actions, plus one footer row when it is visible and actions exist, plus
     * mData.size() / (mFrequencyAdv - 1) sponsor rows when sponsors are shown. With 5 actions,
     * mFrequencyAdv 3, sponsors present and the footer on, the count is 5 + 1 + 5 / 2 = 8: actions
     * at 0, 1, 3, 4 and 6, sponsors at 2 and 5, footer at 7.
     */
    @Override
    public int getCount() {
        return mData.size() + (mData.size() != 0 && isVisibleFooter ? 1 : 0) +
                (!isLoadingSponsors && mSponsors.size() != 0 ? mData.size() / (mFrequencyAdv - 1) : 0);
    }

    /**
     * Returns a SponsorWrapper for a sponsor row and an ActionWrapper otherwise, so callers must
     * check the type before casting. Only rows below getRealSize() map to an element.
     */
    @Override
    public Object getItem(int position) {
        // A row is a sponsor row when sponsors are shown and its 1-based number is a multiple of
        // mFrequencyAdv. The first branch is empty so that every action row falls through to the
        // lookup below.
        if (isLoadingSponsors || mSponsors.size() == 0 || (position + 1) % mFrequencyAdv != 0) {
        } else {
            // A sponsor row's slot comes from the row less the sponsor rows above it, divided by
            // mFrequencyAdv - 1 and taken modulo the sponsor count so that sponsors repeat, as in
            // getView. With mFrequencyAdv 3 and three sponsors, rows 2, 5 and 8 reduce to 2, 4
            // and 6, which give 1, 2 and 3 % 3 = 0.
            int positionSponsor = ((position - position / mFrequencyAdv) / (mFrequencyAdv - 1))
                    % mSponsors.size();
            return mSponsors.get(positionSponsor);
        }
        if (!isLoadingSponsors && mSponsors.size() != 0) {
            // This turns a list row into an mData index by taking off the sponsor rows above it.
            // With mFrequencyAdv 3, row 4 gives 4 - 4/3 = 3. The offset is applied only while
            // sponsor rows are counted, as in getCount.
            position -= position / mFrequencyAdv;
        }
        return mData.get(position);
    }

    /**
     * Returns null for an empty feed; otherwise returns the action at the end of mData, wherever
     * the footer or sponsor rows sit.
     */
    public ActionWrapper getLastAction() {
        return mData.size() == 0 ? null : mData.get(mData.size() - 1);
    }

    /**
     * Uses the row number as the id, so ids shift when actions are inserted above a row or sponsor
     * rows come and go.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Decides the type from the raw row in three steps: first the footer range, then the sponsor
     * test, then the action's type string.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        // Rows at or past getRealSize() are the footer. With 4 actions, mFrequencyAdv 3 and
        // sponsors shown, the bound is 4 + 4 / 2 = 6, so row 6 is the footer.
        if (position >= mData.size() + (!isLoadingSponsors && mSponsors.size() != 0 ? mData.size()
                / (mFrequencyAdv - 1) : 0)) {
            return TYPE_LOADING_MESSAGE;
        }
        // Same test as in getItem: when sponsors are shown, rows 2, 5 and 8 are sponsor rows at
        // mFrequencyAdv 3, and every odd row is a sponsor row at mFrequencyAdv 2.
        if (isLoadingSponsors || mSponsors.size() == 0 || (position + 1) % mFrequencyAdv != 0) {
        } else {
            // This is returned only while sponsors are loaded and non-empty, which getView relies
            // on when it reads mSponsors.
            return TYPE_SPONSOR;
        }
        // This mirrors getItem: the row is turned into an mData index while sponsor rows are
        // counted.
        if (!isLoadingSponsors && mSponsors.size() != 0) {
            position -= position / mFrequencyAdv;
        }
        // The type string is matched exactly and case-sensitively; the video card answers to
        // SproutVideoAction and the raw image card to RawImage.
        String type_item = mData.get(position).getType();
        if (type_item.equals("MessageAction")) {
            type = TYPE_MESSAGE_ACTION;
        } else if (type_item.equals("PhotoAction")) {
            type = TYPE_PHOTO_ACTION;
        } else if (type_item.equals("SproutVideoAction")) {
            type = TYPE_VIDEO_ACTION;
        } else if (type_item.equals("MapAction")) {
            type = TYPE_MAP_ACTION;
        } else if (type_item.equals("ChallengeAction")) {
            type = TYPE_CHALLENGE_ACTION;
        } else if (type_item.equals("RawImage")) {
            type = TYPE_RAW_IMAGE_ACTION;
        } else if (type_item.equals("ShopAction")) {
            type = TYPE_SHOP_ACTION;
        } else if (type_item.equals("MultiAction")) {
            type = TYPE_MULTI_ACTION;
        } else if (type_item.equals("TweetAction")) {
            type = TYPE_TWEET_ACTION;
        } else if (type_item.equals("InstagramAction")) {
            type = TYPE_INSTAGRAM_ACTION;
        } else {
            type = TYPE_UNKNOWN_ACTION;
        }
        return type;
    }

    /**
     * Every type inflates the same item_action layout in getView, so any recycled view can serve
     * any row; the count must still cover every id that getItemViewType returns, up to
     * TYPE_LOADING_MESSAGE.
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        // The footer row only shows the spinner and has no item, so it takes no tap or long press.
        return getItemViewType(position) != TYPE_LOADING_MESSAGE;
    }

    /**
     * Counts the rows without the footer: actions plus the sponsor rows that getCount adds.
     * getItemViewType treats this value as the first footer row.
     */
    public int getRealSize() {
        return mData.size() + (!isLoadingSponsors && mSponsors.size() != 0 ? mData.size()
                / (mFrequencyAdv - 1) : 0);
    }

    /**
     * Empties only the actions; sponsors and collected sponsor ids remain. With no actions
     * getCount drops to 0, because the sponsor and footer terms both depend on mData.size().
     */
    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Empties the sponsors and refreshes. With mSponsors empty every row maps straight to mData,
     * and the sponsor ids collected so far stay until clearSponsorsIds is called.
     */
    public void clearSponsor() {
        mSponsors.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies an ActionStruct field by field into a new ActionWrapper for the adapter to bind from.
     * The display time and the price text are computed once here, so getView only sets strings.
     */
    public ActionWrapper getActionWrapperItem(ActionStruct action) {
        ActionWrapper actionWrapper = new ActionWrapper();
        actionWrapper.setPrimaryId(action.getPrimaryId());
        actionWrapper.setId(action.getId());
        actionWrapper.setCreatedAt(action.getCreatedAt());
        actionWrapper.setUpdatedAt(action.getUpdatedAt());
        // Tools formats the update time into the text the cards show; the creation time is copied
        // but not formatted.
        actionWrapper.setUpdatedAtAsString(Tools.formatDateTimelineOnlyTime(action.getUpdatedAt()));
        actionWrapper.setType(action.getType());
        actionWrapper.setParentId(action.getParentId());
        actionWrapper.setCommentsCount(action.getCommentsCount());
        actionWrapper.setLikesCount(action.getLikesCount());
        actionWrapper.setMessage(action.getMessage());
        actionWrapper.setAddress(action.getLocationAddress());
        actionWrapper.setLatitude(action.getLatitude());
        actionWrapper.setLongitude(action.getLongitude());
        // The struct must carry an event and a user object, because their fields are read directly
        // and a missing one would throw a NullPointerException.
        actionWrapper.setEventId(action.getEvent().getId());
        actionWrapper.setUserId(action.getUser().getId());
        actionWrapper.setUserName(action.getUser().getName());
        actionWrapper.setUserPhoto(action.getUser().getPhoto());
        actionWrapper.setLikeStatus(action.getLikeStatus());
        actionWrapper.setDeletionFlag(action.getDeletionFlag());
        // Only the small photo URL and its size are copied; the photo, raw image and shop cards
        // all load from this URL.
        actionWrapper.setPhotoUrl(action.getSmallPhotoUrl());
        actionWrapper.setSmallPhotoWidth(action.getSmallPhotoWidth());
        actionWrapper.setSmallPhotoHeight(action.getSmallPhotoHeight());
        // The price becomes display text here, so 3.5 turns into "$ 3.50". String.format uses the
        // default locale, so the decimal separator follows that locale.
        actionWrapper.setPrice(String.format("$ %.2f", action.getPrice()));
        actionWrapper.setShopItemId(action.getShopItemId());
        actionWrapper.setVideoDescription(action.getVideoDescription());
        actionWrapper.setVideoPosterFrameUrl(action.getVideoPosterFrameUrl());
        // The video's own width and height are stored as the poster frame size; the poster is
        // shown only when both are above 0.
        actionWrapper.setVideoPosterFrameWidth(action.getVideoWidth());
        actionWrapper.setVideoPosterFrameHeight(action.getVideoHeight());
        actionWrapper.setVideoSproutvideoId(action.getVideoSproutvideoId());
        actionWrapper.setVideoSecurityToken(action.getVideoSecurityToken());
        actionWrapper.setInstagramUserId(action.getInstagramUserId());
        actionWrapper.setInstagramUserName(action.getInstagramUserName());
        actionWrapper.setInstagramPhotoLink(action.getInstagramPhotoLink());
        actionWrapper.setInstagramUserAvatar(action.getInstagramUserAvatar());
        actionWrapper.setTwitterUserId(action.getTwitterUserId());
        actionWrapper.setTwitterUserName(action.getTwitterUserName());
        actionWrapper.setTwitterUserAvatar(action.getTwitterUserAvatar());
        actionWrapper.setTweetId(action.getTweetId());

        // Process inner actions of MultiAction
        List<ActionWrapper> listActions = new ArrayList<>();
        // Each inner action is converted by this same method, so MultiActions nested inside
        // MultiActions are converted to any depth. getListActions must return a list, even an
        // empty one, because it is iterated directly.
        for (ActionStruct innerAction : action.getListActions()) {
            listActions.add(getActionWrapperItem(innerAction));
        }
        // Every wrapper gets a list, empty for types other than MultiAction, which
        // bindMultiActionViewWithData later iterates.
        actionWrapper.setListActions(listActions);

        return actionWrapper;
    }

    /**
     * Copies the sponsor's fields. getView shows only the medium logo and records the id.
     */
    public SponsorWrapper getSponsorWrapperItem(SponsorStruct sponsor) {
        SponsorWrapper sponsorWrapper = new SponsorWrapper();
        sponsorWrapper.setId(sponsor.getId());
        sponsorWrapper.setTitle(sponsor.getTitle());
        sponsorWrapper.setUrl(sponsor.getUrl());
        sponsorWrapper.setLogoThumb(sponsor.getLogoThumb());
        sponsorWrapper.setLogoOriginal(sponsor.getLogoOriginal());
        sponsorWrapper.setLogoMedium(sponsor.getLogoMedium());
        return sponsorWrapper;
    }

    /**
     * Returns the adapter's own list rather than a copy, so the caller sees later appends from
     * getView, and clearing the returned list clears the adapter's.
     */
    public List<Integer> getSponsorsIds() {
        return mListSponsorsIds;
    }

    /**
     * Empties the collected ids without refreshing; ids start collecting again the next time
     * sponsor rows are bound.
     */
    public void clearSponsorsIds() {
        mListSponsorsIds.clear();
    }

    /**
     * Unlike the other setters, this one refreshes at once, because the footer row is added to or
     * removed from getCount.
     */
    public void setVisibleFooter(boolean isVisible) {
        isVisibleFooter = isVisible;
        notifyDataSetChanged();
    }

    /**
     * Binds one row. A fresh view gets a single holder covering every card; later binds reuse that
     * holder. Each bind shows the card for the row's type, hides the rest, fills the card from its
     * action or sponsor, and tags its controls with the mData index.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The type is taken from the raw row here, before position is reduced further down,
        // because getItemViewType applies its own reduction to the row it is given.
        int typeItem = getItemViewType(position);
        // Recycled views always carry the ViewHolder tag set below, so only fresh views inflate
        // the layout and look up their children.
        if (convertView == null) {
            holder = new ViewHolder();
            // item_action holds all twelve containers at once, one for each of the ten cards plus
            // sponsor and progress, so the same view can serve every type.
            convertView = mInflater.inflate(R.layout.item_action, null);
            {
                // Instantiate views for TextAction
                holder.mHolderTextAction.llTextAction = (LinearLayout) convertView.findViewById(
                        R.id.ll_text_action);
                holder.mHolderTextAction.bivUserAvatarTextAction = (BezelImageView) holder.mHolderTextAction.llTextAction
                        .findViewById(R.id.biv_user_avatar_text_action);
                holder.mHolderTextAction.tvUserNameTextAction = (TextView) holder.mHolderTextAction.llTextAction
                        .findViewById(R.id.tv_user_name_text_action);
                holder.mHolderTextAction.tvDescriptionTextAction = (LinkifyTextView) holder.mHolderTextAction.llTextAction
                        .findViewById(R.id.tv_description_text_action);
                // LinkMovementMethod lets the ClickableSpans that setTextWithLinks adds respond to
                // taps.
                holder.mHolderTextAction.tvDescriptionTextAction
                        .setMovementMethod(LinkMovementMethod.getInstance());
                holder.mHolderTextAction.tvDescriptionTextAction
                        .setAutoLinkMask(Linkify.WEB_URLS); // For links clicking
                holder.mHolderTextAction.tvTimeTextAction = (TextView) holder.mHolderTextAction.llTextAction
                        .findViewById(R.id.tv_time_text_action);
                holder.mHolderTextAction.tvLikeTextAction = (TextView) holder.mHolderTextAction.llTextAction
                        .findViewById(R.id.tv_like_text_action);
                holder.mHolderTextAction.tvCommentsTextAction = (TextView) holder.mHolderTextAction.llTextAction
                        .findViewById(R.id.tv_comments_text_action);
                holder.mHolderTextAction.llLikeTextAction = (LinearLayout) holder.mHolderTextAction.llTextAction
                        .findViewById(R.id.ll_like_text_action);
                // Listeners are attached once per inflated view; the action they act on changes
                // with the tag that each bind sets.
                holder.mHolderTextAction.llLikeTextAction.setOnClickListener(mClickOnLike);
                holder.mHolderTextAction.ivLikeTextAction = (ImageView) holder.mHolderTextAction.llTextAction
                        .findViewById(R.id.iv_like_text_action);
            }
            {
                // Instantiate views for Photo
                holder.mHolderPhotoAction.llPhotoAction = (LinearLayout) convertView.findViewById(
                        R.id.ll_photo_action);
                holder.mHolderPhotoAction.bivUserAvatarPhotoAction = (BezelImageView) holder.mHolderPhotoAction.llPhotoAction
                        .findViewById(R.id.biv_user_avatar_photo_action);
                holder.mHolderPhotoAction.tvUserNamePhotoAction = (TextView) holder.mHolderPhotoAction.llPhotoAction
                        .findViewById(R.id.tv_user_name_photo_action);
                // CustomImageView is given the photo's width and height on each bind, before its
                // image loads.
                holder.mHolderPhotoAction.ivPhoto = (CustomImageView) holder.mHolderPhotoAction.llPhotoAction
                        .findViewById(R.id.iv_image_photo_action);
                holder.mHolderPhotoAction.tvDescriptionPhotoAction = (LinkifyTextView) holder.mHolderPhotoAction.llPhotoAction
                        .findViewById(R.id.tv_description_photo_action);
                holder.mHolderPhotoAction.tvDescriptionPhotoAction
                        .setMovementMethod(LinkMovementMethod.getInstance());
                holder.mHolderPhotoAction.tvDescriptionPhotoAction
                        .setAutoLinkMask(Linkify.WEB_URLS); // For links clicking
                holder.mHolderPhotoAction.tvTimePhotoAction = (TextView) holder.mHolderPhotoAction.llPhotoAction
                        .findViewById(R.id.tv_time_photo_action);
                holder.mHolderPhotoAction.tvLikePhotoAction = (TextView) holder.mHolderPhotoAction.llPhotoAction
                        .findViewById(R.id.tv_like_photo_action);
                holder.mHolderPhotoAction.tvCommentsPhotoAction = (TextView) holder.mHolderPhotoAction.llPhotoAction
                        .findViewById(R.id.tv_comments_photo_action);
                holder.mHolderPhotoAction.llLikePhotoAction = (LinearLayout) holder.mHolderPhotoAction.llPhotoAction
                        .findViewById(R.id.ll_like_photo_action);
                holder.mHolderPhotoAction.llLikePhotoAction.setOnClickListener(mClickOnLike);
                holder.mHolderPhotoAction.ivLikePhotoAction = (ImageView) holder.mHolderPhotoAction.llPhotoAction
                        .findViewById(R.id.iv_like_photo_action);
            }
            {
                // Instantiate views for Video
                holder.mHolderVideoAction.llVideoAction = (LinearLayout) convertView.findViewById(
                        R.id.ll_video_action);
                holder.mHolderVideoAction.bivUserAvatarVideoAction = (BezelImageView) holder.mHolderVideoAction.llVideoAction
                        .findViewById(R.id.biv_user_avatar_video_action);
                holder.mHolderVideoAction.tvUserNameVideoAction = (TextView) holder.mHolderVideoAction.llVideoAction
                        .findViewById(R.id.tv_user_name_video_action);
                holder.mHolderVideoAction.ivVideoFrame = (CustomImageView) holder.mHolderVideoAction.llVideoAction
                        .findViewById(R.id.iv_image_video_action);
                holder.mHolderVideoAction.tvDescriptionVideoAction = (LinkifyTextView) holder.mHolderVideoAction.llVideoAction
                        .findViewById(R.id.tv_description_video_action);
                holder.mHolderVideoAction.tvDescriptionVideoAction.setMovementMethod(LinkMovementMethod
                        .getInstance());
                holder.mHolderVideoAction.tvDescriptionVideoAction.setAutoLinkMask(Linkify.WEB_URLS);
                holder.mHolderVideoAction.tvTimeVideoAction = (TextView) holder.mHolderVideoAction.llVideoAction
                        .findViewById(R.id.tv_time_video_action);
                holder.mHolderVideoAction.tvLikeVideoAction = (TextView) holder.mHolderVideoAction.llVideoAction
                        .findViewById(R.id.tv_like_video_action);
                holder.mHolderVideoAction.tvCommentsVideoAction = (TextView) holder.mHolderVideoAction.llVideoAction
                        .findViewById(R.id.tv_comments_video_action);
                holder.mHolderVideoAction.llLikeVideoAction = (LinearLayout) holder.mHolderVideoAction.llVideoAction
                        .findViewById(R.id.ll_like_video_action);
                holder.mHolderVideoAction.llLikeVideoAction.setOnClickListener(mClickOnLike);
                holder.mHolderVideoAction.ivLikeVideoAction = (ImageView) holder.mHolderVideoAction.llVideoAction
                        .findViewById(R.id.iv_like_video_action);
            }
            {
                // Instantiate views for Map
                holder.mHolderMapAction.llMapAction = (LinearLayout) convertView.findViewById(
                        R.id.ll_map_action);
                holder.mHolderMapAction.bivUserAvatarMapAction = (BezelImageView) holder.mHolderMapAction.llMapAction
                        .findViewById(R.id.biv_user_avatar_map_action);
                holder.mHolderMapAction.tvUserNameMapAction = (TextView) holder.mHolderMapAction.llMapAction
                        .findViewById(R.id.tv_user_name_map_action);
                holder.mHolderMapAction.tvLocationMapAction = (TextView) holder.mHolderMapAction.llMapAction
                        .findViewById(R.id.tv_location_map_action);
                holder.mHolderMapAction.tvTimeMapAction = (TextView) holder.mHolderMapAction.llMapAction
                        .findViewById(R.id.tv_time_map_action);
                holder.mHolderMapAction.tvLikeMapAction = (TextView) holder.mHolderMapAction.llMapAction
                        .findViewById(R.id.tv_like_map_action);
                holder.mHolderMapAction.tvCommentsMapAction = (TextView) holder.mHolderMapAction.llMapAction
                        .findViewById(R.id.tv_comments_map_action);
                holder.mHolderMapAction.llLikeMapAction = (LinearLayout) holder.mHolderMapAction.llMapAction
                        .findViewById(R.id.ll_like_map_action);
                holder.mHolderMapAction.llLikeMapAction.setOnClickListener(mClickOnLike);
                holder.mHolderMapAction.ivLikeMapAction = (ImageView) holder.mHolderMapAction.llMapAction
                        .findViewById(R.id.iv_like_map_action);
            }
            {
                // Instantiate views for Challenge
                holder.mHolderChallengeAction.llChallengeAction = (LinearLayout) convertView.findViewById(
                        R.id.ll_challenge_action);
                holder.mHolderChallengeAction.bivUserAvatarChallengeAction = (BezelImageView) holder.mHolderChallengeAction.llChallengeAction
                        .findViewById(R.id.biv_user_avatar_challenge_action);
                holder.mHolderChallengeAction.tvUserNameChallengeAction = (TextView) holder.mHolderChallengeAction.llChallengeAction
                        .findViewById(R.id.tv_user_name_challenge_action);
                // Unlike the other description views, the challenge description is a plain
                // TextView with no link handling, which matches the plain setText used when
                // binding it.
                holder.mHolderChallengeAction.tvDescriptionChallengeAction = (TextView) holder.mHolderChallengeAction.llChallengeAction
                        .findViewById(R.id.tv_description_challenge_action);
                holder.mHolderChallengeAction.btnTakeChallenge = (Button) holder.mHolderChallengeAction.llChallengeAction
                        .findViewById(R.id.btn_take_challenge);
                // The take challenge button shares one listener; the challenge branch below sets
                // its tag.
                holder.mHolderChallengeAction.btnTakeChallenge.setOnClickListener(mClickOnTakeChallenge);
                holder.mHolderChallengeAction.tvTimeChallengeAction = (TextView) holder.mHolderChallengeAction.llChallengeAction
                        .findViewById(R.id.tv_time_challenge_action);
                holder.mHolderChallengeAction.tvLikeChallengeAction = (TextView) holder.mHolderChallengeAction.llChallengeAction
                        .findViewById(R.id.tv_like_challenge_action);
                holder.mHolderChallengeAction.tvCommentsChallengeAction = (TextView) holder.mHolderChallengeAction.llChallengeAction
                        .findViewById(R.id.tv_comments_challenge_action);
                holder.mHolderChallengeAction.llLikeChallengeAction = (LinearLayout) holder.mHolderChallengeAction.llChallengeAction
                        .findViewById(R.id.ll_like_challenge_action);
                holder.mHolderChallengeAction.llLikeChallengeAction.setOnClickListener(mClickOnLike);
                holder.mHolderChallengeAction.ivLikeChallengeAction = (ImageView) holder.mHolderChallengeAction.llChallengeAction
                        .findViewById(R.id.iv_like_challenge_action);
            }
            {
                // Instantiate views for RawImage
                holder.mHolderRawImageAction.llRawImageAction = (LinearLayout) convertView.findViewById(
                        R.id.ll_raw_image_action);
                holder.mHolderRawImageAction.bivUserAvatarRawImageAction = (BezelImageView) holder.mHolderRawImageAction.llRawImageAction
                        .findViewById(R.id.biv_user_avatar_raw_image_action);
                holder.mHolderRawImageAction.tvUserNameRawImageAction = (TextView) holder.mHolderRawImageAction.llRawImageAction
                        .findViewById(R.id.tv_user_name_raw_image_action);
                holder.mHolderRawImageAction.ivRawImage = (CustomImageView) holder.mHolderRawImageAction.llRawImageAction
                        .findViewById(R.id.iv_image_raw_image_action);
                holder.mHolderRawImageAction.tvDescriptionRawImageAction = (LinkifyTextView) holder.mHolderRawImageAction.llRawImageAction
                        .findViewById(R.id.tv_description_raw_image_action);
                holder.mHolderRawImageAction.tvDescriptionRawImageAction.setMovementMethod(LinkMovementMethod
                        .getInstance());
                holder.mHolderRawImageAction.tvDescriptionRawImageAction.setAutoLinkMask(Linkify.WEB_URLS);
                holder.mHolderRawImageAction.tvTimeRawImageAction = (TextView) holder.mHolderRawImageAction.llRawImageAction
                        .findViewById(R.id.tv_time_raw_image_action);
                holder.mHolderRawImageAction.tvLikeRawImageAction = (TextView) holder.mHolderRawImageAction.llRawImageAction
                        .findViewById(R.id.tv_like_raw_image_action);
                holder.mHolderRawImageAction.tvCommentsRawImageAction = (TextView) holder.mHolderRawImageAction.llRawImageAction
                        .findViewById(R.id.tv_comments_raw_image_action);
                holder.mHolderRawImageAction.llLikeRawImageAction = (LinearLayout) holder.mHolderRawImageAction.llRawImageAction
                        .findViewById(R.id.ll_like_raw_image_action);
                holder.mHolderRawImageAction.llLikeRawImageAction.setOnClickListener(mClickOnLike);
                holder.mHolderRawImageAction.ivLikeRawImageAction = (ImageView) holder.mHolderRawImageAction.llRawImageAction
                        .findViewById(R.id.iv_like_raw_image_action);
            }
            {
                // Instantiate views for MultiAction
                holder.mHolderMultiAction.llMultiAction = (LinearLayout) convertView.findViewById(
                        R.id.ll_multi_action);
                holder.mHolderMultiAction.bivUserAvatarMultiAction = (BezelImageView) holder.mHolderMultiAction.llMultiAction
                        .findViewById(R.id.biv_user_avatar_multi_action);
                holder.mHolderMultiAction.tvUserNameMultiAction = (TextView) holder.mHolderMultiAction.llMultiAction
                        .findViewById(R.id.tv_user_name_multi_action);
                // An empty container that bindMultiActionViewWithData fills with one small view
                // per sub-action.
                holder.mHolderMultiAction.llActionsMultiAction = (LinearLayout) holder.mHolderMultiAction.llMultiAction
                        .findViewById(R.id.ll_actions_multi_action);
                holder.mHolderMultiAction.tvTimeMultiAction = (TextView) holder.mHolderMultiAction.llMultiAction
                        .findViewById(R.id.tv_time_multi_action);
                holder.mHolderMultiAction.tvLikeMultiAction = (TextView) holder.mHolderMultiAction.llMultiAction
                        .findViewById(R.id.tv_like_multi_action);
                holder.mHolderMultiAction.tvCommentsMultiAction = (TextView) holder.mHolderMultiAction.llMultiAction
                        .findViewById(R.id.tv_comments_multi_action);
                holder.mHolderMultiAction.llLikeMultiAction = (LinearLayout) holder.mHolderMultiAction.llMultiAction
                        .findViewById(R.id.ll_like_multi_action);
                holder.mHolderMultiAction.llLikeMultiAction.setOnClickListener(mClickOnLike);
                holder.mHolderMultiAction.ivLikeMultiAction = (ImageView) holder.mHolderMultiAction.llMultiAction
                        .findViewById(R.id.iv_like_multi_action);
            }
            {
                // Instantiate views for ShopAction
                holder.mHolderShopAction.llShopAction = (LinearLayout) convertView.findViewById(
                        R.id.ll_shop_action);
                holder.mHolderShopAction.bivUserAvatarShopAction = (BezelImageView) holder.mHolderShopAction.llShopAction
                        .findViewById(R.id.biv_user_avatar_shop_action);
                holder.mHolderShopAction.tvUserNameShopAction = (TextView) holder.mHolderShopAction.llShopAction
                        .findViewById(R.id.tv_user_name_shop_action);
                // The shop and Instagram images are AspectRatioImageViews and are loaded without
                // being passed a size.
                holder.mHolderShopAction.ivImageShopAction = (AspectRatioImageView)
                        holder.mHolderShopAction.llShopAction.findViewById(R.id.iv_image_shop_action);
                holder.mHolderShopAction.tvNameGoodShopAction = (TextView) holder.mHolderShopAction.llShopAction
                        .findViewById(R.id.tv_name_good_shop_action);
                holder.mHolderShopAction.tvPriceShopAction = (TextView) holder.mHolderShopAction.llShopAction
                        .findViewById(R.id.tv_price_shop_action);
                holder.mHolderShopAction.btnDetails = (Button) holder.mHolderShopAction.llShopAction
                        .findViewById(R.id.btn_details);
                // Only shop cards have a details button, and only that button triggers
                // showDetails.
                holder.mHolderShopAction.btnDetails.setOnClickListener(mClickOnDetails);
                holder.mHolderShopAction.llLikeShopAction = (LinearLayout) holder.mHolderShopAction.llShopAction
                        .findViewById(R.id.ll_like_shop_action);
                holder.mHolderShopAction.ivLikeShopAction = (ImageView) holder.mHolderShopAction.llShopAction
                        .findViewById(R.id.iv_like_shop_action);
                holder.mHolderShopAction.tvLikeShopAction = (TextView) holder.mHolderShopAction.llShopAction
                        .findViewById(R.id.tv_like_shop_action);
                holder.mHolderShopAction.llLikeShopAction.setOnClickListener(mClickOnLike);
                holder.mHolderShopAction.tvCommentsShopAction = (TextView) holder.mHolderShopAction.llShopAction
                        .findViewById(R.id.tv_comments_shop_action);
                holder.mHolderShopAction.tvTimeShopAction = (TextView) holder.mHolderShopAction.llShopAction
                        .findViewById(R.id.tv_time_shop_action);
            }
            {
                // Instantiate views for TweetAction
                holder.mHolderTweetAction.llTweetAction = (LinearLayout) convertView.findViewById(
                        R.id.ll_tweet_action);
                holder.mHolderTweetAction.bivUserAvatarTweetAction = (BezelImageView) holder.mHolderTweetAction.llTweetAction
                        .findViewById(R.id.biv_user_avatar_tweet_action);
                holder.mHolderTweetAction.tvUserNameTweetAction = (TextView) holder.mHolderTweetAction.llTweetAction
                        .findViewById(R.id.tv_user_name_tweet_action);
                holder.mHolderTweetAction.ivTweetPhoto = (CustomImageView) holder.mHolderTweetAction.llTweetAction
                        .findViewById(R.id.iv_image_tweet_action);
                holder.mHolderTweetAction.tvDescriptionTweetAction = (LinkifyTextView) holder.mHolderTweetAction.llTweetAction
                        .findViewById(R.id.tv_description_tweet_action);
                holder.mHolderTweetAction.tvDescriptionTweetAction.setMovementMethod(LinkMovementMethod
                        .getInstance());
                holder.mHolderTweetAction.tvDescriptionTweetAction.setAutoLinkMask(Linkify.WEB_URLS);
                holder.mHolderTweetAction.tvTimeTweetAction = (TextView) holder.mHolderTweetAction.llTweetAction
                        .findViewById(R.id.tv_time_tweet_action);
                holder.mHolderTweetAction.tvLikeTweetAction = (TextView) holder.mHolderTweetAction.llTweetAction
                        .findViewById(R.id.tv_like_tweet_action);
                holder.mHolderTweetAction.tvCommentsTweetAction = (TextView) holder.mHolderTweetAction.llTweetAction
                        .findViewById(R.id.tv_comments_tweet_action);
                holder.mHolderTweetAction.llLikeTweetAction = (LinearLayout) holder.mHolderTweetAction.llTweetAction
                        .findViewById(R.id.ll_like_tweet_action);
                holder.mHolderTweetAction.llLikeTweetAction.setOnClickListener(mClickOnLike);
                holder.mHolderTweetAction.ivLikeTweetAction = (ImageView) holder.mHolderTweetAction.llTweetAction
                        .findViewById(R.id.iv_like_tweet_action);
            }
            {
                // Instantiate views for InstagramAction
                holder.mHolderInstagramAction.llInstagramAction = (LinearLayout) convertView.findViewById(
                        R.id.ll_instagram_action);
                holder.mHolderInstagramAction.bivUserAvatarInstagramAction = (BezelImageView)
                        holder.mHolderInstagramAction.llInstagramAction
                                .findViewById(R.id.biv_user_avatar_instagram_action);
                holder.mHolderInstagramAction.tvUserNameInstagramAction = (TextView) holder.mHolderInstagramAction.llInstagramAction
                        .findViewById(R.id.tv_user_name_instagram_action);
                holder.mHolderInstagramAction.ivInstagramPhoto = (AspectRatioImageView) holder.mHolderInstagramAction.llInstagramAction
                        .findViewById(R.id.iv_image_instagram_action);
                // The Instagram description is looked up as a plain TextView, yet it gets the same
                // link handling as the other descriptions.
                holder.mHolderInstagramAction.tvDescriptionInstagramAction = (TextView)
                        holder.mHolderInstagramAction.llInstagramAction
                                .findViewById(R.id.tv_description_instagram_action);
                holder.mHolderInstagramAction.tvDescriptionInstagramAction
                        .setMovementMethod(LinkMovementMethod.getInstance());
                holder.mHolderInstagramAction.tvDescriptionInstagramAction.setAutoLinkMask(Linkify.WEB_URLS);
                holder.mHolderInstagramAction.tvTimeInstagramAction = (TextView) holder.mHolderInstagramAction.llInstagramAction
                        .findViewById(R.id.tv_time_instagram_action);
                holder.mHolderInstagramAction.tvLikeInstagramAction = (TextView) holder.mHolderInstagramAction.llInstagramAction
                        .findViewById(R.id.tv_like_instagram_action);
                holder.mHolderInstagramAction.tvCommentsInstagramAction = (TextView) holder.mHolderInstagramAction.llInstagramAction
                        .findViewById(R.id.tv_comments_instagram_action);
                holder.mHolderInstagramAction.llLikeInstagramAction = (LinearLayout) holder.mHolderInstagramAction.llInstagramAction
                        .findViewById(R.id.ll_like_instagram_action);
                holder.mHolderInstagramAction.llLikeInstagramAction.setOnClickListener(mClickOnLike);
                holder.mHolderInstagramAction.ivLikeInstagramAction = (ImageView) holder.mHolderInstagramAction.llInstagramAction
                        .findViewById(R.id.iv_like_instagram_action);
            }
            {
                // Instantiate views for Sponsor
                holder.mHolderSponsorAction.rlSponsorAction = (RelativeLayout) convertView.findViewById(
                        R.id.rl_sponsor_action);
                // The sponsor logo gets no click listener here, so a sponsor row itself only
                // displays the logo.
                holder.mHolderSponsorAction.ivLogoSponsor = (ImageView) holder.mHolderSponsorAction.rlSponsorAction
                        .findViewById(R.id.iv_logo_sponsor);
            }
            {
                // Instantiate views for Progress
                holder.mViewHolderProgress.rlProgress = (RelativeLayout) convertView.findViewById(
                        R.id.rl_progress);
            }
            // The holder is stored on the view so that a recycled view skips inflation and the
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset position because it may be greater than items number (There are sponsor cells)
        if (!isLoadingSponsors && mSponsors.size() != 0) {
            position -= position / mFrequencyAdv;
        }

        // Each branch sets the visibility of all twelve containers, because a recycled view still
        // shows whatever card its previous row left visible.
        switch (typeItem) {
            case AdapterActions.TYPE_SPONSOR:
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);
                holder.mHolderMapAction.llMapAction.setVisibility(View.GONE);
                holder.mHolderChallengeAction.llChallengeAction.setVisibility(View.GONE);
                holder.mHolderRawImageAction.llRawImageAction.setVisibility(View.GONE);
                holder.mHolderShopAction.llShopAction.setVisibility(View.GONE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.GONE);
                holder.mHolderSponsorAction.rlSponsorAction.setVisibility(View.VISIBLE);
                holder.mHolderMultiAction.llMultiAction.setVisibility(View.GONE);
                holder.mHolderTweetAction.llTweetAction.setVisibility(View.GONE);
                holder.mHolderInstagramAction.llInstagramAction.setVisibility(View.GONE);

                // This is computed from the already reduced position, as in getItem. With
                // mFrequencyAdv 3, rows 2, 5 and 8 reduce to 2, 4 and 6, which give
                // sponsor slots 1, 2 and 3 modulo the sponsor count. The non-sponsor fallback
                // applies only if mSponsors was emptied after the type was taken.
                int positionSponsor = mSponsors.size() != 0
                        ? (position / (mFrequencyAdv - 1)) % mSponsors.size() : position;

                // Takes the sponsor chosen just above; the modulo keeps the index below
                // mSponsors.size().
                SponsorWrapper sponsorWrapper = mSponsors.get(positionSponsor);
                // Picasso shows stub_photo while loading and on failure. Loading into the same
                // ImageView replaces any earlier request for it, so a recycled row does not keep
                // an earlier logo.
                Picasso.with(mContext).load(sponsorWrapper.getLogoMedium()).
                        placeholder(R.drawable.stub_photo).
                        error(R.drawable.stub_photo).
                        into(holder.mHolderSponsorAction.ivLogoSponsor);

                // Recorded on every bind of this row, including rebinds of a row already seen.
                mListSponsorsIds.add(sponsorWrapper.getId());

                break;
            case AdapterActions.TYPE_MESSAGE_ACTION:
                // position is an mData index here because of the reduction above.
                ActionWrapper actionMessageAction = mData.get(position);
                holder.mHolderTextAction.llTextAction.setVisibility(View.VISIBLE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);
                holder.mHolderMapAction.llMapAction.setVisibility(View.GONE);
                holder.mHolderChallengeAction.llChallengeAction.setVisibility(View.GONE);
                holder.mHolderRawImageAction.llRawImageAction.setVisibility(View.GONE);
                holder.mHolderShopAction.llShopAction.setVisibility(View.GONE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.GONE);
                holder.mHolderSponsorAction.rlSponsorAction.setVisibility(View.GONE);
                holder.mHolderMultiAction.llMultiAction.setVisibility(View.GONE);
                holder.mHolderTweetAction.llTweetAction.setVisibility(View.GONE);
                holder.mHolderInstagramAction.llInstagramAction.setVisibility(View.GONE);
                holder.mHolderTextAction.tvUserNameTextAction.setText(actionMessageAction.getUserName());
                // Custom link markup in the text becomes clickable names, and the result is cached
                // on the wrapper.
                setTextWithLinks(holder.mHolderTextAction.tvDescriptionTextAction, actionMessageAction);
                holder.mHolderTextAction.tvTimeTextAction.setText(actionMessageAction.getUpdatedAtAsString());
                holder.mHolderTextAction.tvLikeTextAction.setText(
                        String.valueOf(actionMessageAction.getLikesCount()));
                holder.mHolderTextAction.tvCommentsTextAction.setText(
                        String.valueOf(actionMessageAction.getCommentsCount()));
                Picasso.with(mContext).load(actionMessageAction.getUserPhoto()).
                        placeholder(R.drawable.person_image_empty).
                        error(R.drawable.person_image_empty).
                        into(holder.mHolderTextAction.bivUserAvatarTextAction);
                // The like icon follows getLikeStatus on every bind, so it changes only when the
                // wrapper changes and the row is bound again.
                holder.mHolderTextAction.ivLikeTextAction.setImageResource(
                        actionMessageAction.getLikeStatus() ? R.drawable.icon_like_active :
                                R.drawable.icon_like_inactive);
                // Tagging on every bind keeps the shared like listener pointed at this row's
                // action after recycling.
                holder.mHolderTextAction.llLikeTextAction.setTag(position);
                break;
            case AdapterActions.TYPE_PHOTO_ACTION:
                ActionWrapper actionPhotoAction = mData.get(position);
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.VISIBLE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);
                holder.mHolderMapAction.llMapAction.setVisibility(View.GONE);
                holder.mHolderChallengeAction.llChallengeAction.setVisibility(View.GONE);
                holder.mHolderRawImageAction.llRawImageAction.setVisibility(View.GONE);
                holder.mHolderShopAction.llShopAction.setVisibility(View.GONE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.GONE);
                holder.mHolderSponsorAction.rlSponsorAction.setVisibility(View.GONE);
                holder.mHolderMultiAction.llMultiAction.setVisibility(View.GONE);
                holder.mHolderTweetAction.llTweetAction.setVisibility(View.GONE);
                holder.mHolderInstagramAction.llInstagramAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.tvUserNamePhotoAction.setText(actionPhotoAction.getUserName());
                setTextWithLinks(holder.mHolderPhotoAction.tvDescriptionPhotoAction, actionPhotoAction);
                holder.mHolderPhotoAction.tvTimePhotoAction.setText(
                        actionPhotoAction.getUpdatedAtAsString());
                holder.mHolderPhotoAction.tvLikePhotoAction.setText(
                        String.valueOf(actionPhotoAction.getLikesCount()));
                holder.mHolderPhotoAction.tvCommentsPhotoAction.setText(
                        String.valueOf(actionPhotoAction.getCommentsCount()));
                Picasso.with(mContext).load(actionPhotoAction.getUserPhoto()).
                        placeholder(R.drawable.person_image_empty).
                        error(R.drawable.person_image_empty).
                        into(holder.mHolderPhotoAction.bivUserAvatarPhotoAction);
                // The photo is shown only when both dimensions are positive. Otherwise it is
                // hidden, which also clears a photo that the view's previous row left visible.
                if (actionPhotoAction.getSmallPhotoWidth() > 0 && actionPhotoAction.getSmallPhotoHeight() > 0) {
                    holder.mHolderPhotoAction.ivPhoto.setVisibility(View.VISIBLE);
                    // The dimensions reach the view before the load starts.
                    holder.mHolderPhotoAction.ivPhoto.setSize(actionPhotoAction.getSmallPhotoWidth(),
                            actionPhotoAction.getSmallPhotoHeight());
                    Picasso.with(mContext).load(actionPhotoAction.getPhotoUrl()).
                            placeholder(R.drawable.stub_photo).
                            error(R.drawable.stub_photo).
                            into(holder.mHolderPhotoAction.ivPhoto);
                }
                else {
                    holder.mHolderPhotoAction.ivPhoto.setVisibility(View.GONE);
                }
                holder.mHolderPhotoAction.ivLikePhotoAction.setImageResource(
                        actionPhotoAction.getLikeStatus() ? R.drawable.icon_like_active :
                                R.drawable.icon_like_inactive);
                holder.mHolderPhotoAction.llLikePhotoAction.setTag(position);
                break;
            case AdapterActions.TYPE_VIDEO_ACTION:
                ActionWrapper actionVideoAction = mData.get(position);
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.VISIBLE);
                holder.mHolderMapAction.llMapAction.setVisibility(View.GONE);
                holder.mHolderChallengeAction.llChallengeAction.setVisibility(View.GONE);
                holder.mHolderRawImageAction.llRawImageAction.setVisibility(View.GONE);
                holder.mHolderShopAction.llShopAction.setVisibility(View.GONE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.GONE);
                holder.mHolderSponsorAction.rlSponsorAction.setVisibility(View.GONE);
                holder.mHolderMultiAction.llMultiAction.setVisibility(View.GONE);
                holder.mHolderTweetAction.llTweetAction.setVisibility(View.GONE);
                holder.mHolderInstagramAction.llInstagramAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.tvUserNameVideoAction.setText(actionVideoAction.getUserName());
                // Inside setTextWithLinks, the text falls back to the video description when the
                // message is empty.
                setTextWithLinks(holder.mHolderVideoAction.tvDescriptionVideoAction, actionVideoAction);
                holder.mHolderVideoAction.tvTimeVideoAction.setText(
                        actionVideoAction.getUpdatedAtAsString());
                holder.mHolderVideoAction.tvLikeVideoAction.setText(
                        String.valueOf(actionVideoAction.getLikesCount()));
                holder.mHolderVideoAction.tvCommentsVideoAction.setText(
                        String.valueOf(actionVideoAction.getCommentsCount()));
                Picasso.with(mContext).load(actionVideoAction.getUserPhoto()).
                        placeholder(R.drawable.person_image_empty).
                        error(R.drawable.person_image_empty).
                        into(holder.mHolderVideoAction.bivUserAvatarVideoAction);
                // Same rule as for the photo: the poster frame appears only when its width and
                // height are both positive.
                if (actionVideoAction.getVideoPosterFrameWidth() > 0 && actionVideoAction.getVideoPosterFrameHeight() > 0) {
                    holder.mHolderVideoAction.ivVideoFrame.setVisibility(View.VISIBLE);
                    holder.mHolderVideoAction.ivVideoFrame.setSize(actionVideoAction.getVideoPosterFrameWidth(),
                            actionVideoAction.getVideoPosterFrameHeight());
                    Picasso.with(mContext).load(actionVideoAction.getVideoPosterFrameUrl()).
                            placeholder(R.drawable.stub_photo).
                            error(R.drawable.stub_photo).
                            into(holder.mHolderVideoAction.ivVideoFrame);
                }
                else {
                    holder.mHolderVideoAction.ivVideoFrame.setVisibility(View.GONE);
                }
                holder.mHolderVideoAction.ivLikeVideoAction.setImageResource(
                        actionVideoAction.getLikeStatus() ? R.drawable.icon_like_active :
                                R.drawable.icon_like_inactive);
                holder.mHolderVideoAction.llLikeVideoAction.setTag(position);
                break;
            case AdapterActions.TYPE_MAP_ACTION:
                ActionWrapper actionMapAction = mData.get(position);
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);
                holder.mHolderMapAction.llMapAction.setVisibility(View.VISIBLE);
                holder.mHolderChallengeAction.llChallengeAction.setVisibility(View.GONE);
                holder.mHolderRawImageAction.llRawImageAction.setVisibility(View.GONE);
                holder.mHolderShopAction.llShopAction.setVisibility(View.GONE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.GONE);
                holder.mHolderSponsorAction.rlSponsorAction.setVisibility(View.GONE);
                holder.mHolderMultiAction.llMultiAction.setVisibility(View.GONE);
                holder.mHolderTweetAction.llTweetAction.setVisibility(View.GONE);
                holder.mHolderInstagramAction.llInstagramAction.setVisibility(View.GONE);
                holder.mHolderMapAction.tvUserNameMapAction.setText(actionMapAction.getUserName());
                // The map card shows only the address text; the latitude and longitude copied into
                // the wrapper are not used in this row.
                holder.mHolderMapAction.tvLocationMapAction.setText(actionMapAction.getAddress());
                holder.mHolderMapAction.tvTimeMapAction.setText(actionMapAction.getUpdatedAtAsString());
                holder.mHolderMapAction.tvLikeMapAction.setText(
                        String.valueOf(actionMapAction.getLikesCount()));
                holder.mHolderMapAction.tvCommentsMapAction.setText(
                        String.valueOf(actionMapAction.getCommentsCount()));
                Picasso.with(mContext).load(actionMapAction.getUserPhoto()).
                        placeholder(R.drawable.person_image_empty).
                        error(R.drawable.person_image_empty).
                        into(holder.mHolderMapAction.bivUserAvatarMapAction);
                holder.mHolderMapAction.ivLikeMapAction.setImageResource(
                        actionMapAction.getLikeStatus() ? R.drawable.icon_like_active :
                                R.drawable.icon_like_inactive);
                holder.mHolderMapAction.llLikeMapAction.setTag(position);
                break;
            case AdapterActions.TYPE_CHALLENGE_ACTION:
                ActionWrapper actionChallengeAction = mData.get(position);
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);
                holder.mHolderMapAction.llMapAction.setVisibility(View.GONE);
                holder.mHolderChallengeAction.llChallengeAction.setVisibility(View.VISIBLE);
                holder.mHolderRawImageAction.llRawImageAction.setVisibility(View.GONE);
                holder.mHolderShopAction.llShopAction.setVisibility(View.GONE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.GONE);
                holder.mHolderSponsorAction.rlSponsorAction.setVisibility(View.GONE);
                holder.mHolderMultiAction.llMultiAction.setVisibility(View.GONE);
                holder.mHolderTweetAction.llTweetAction.setVisibility(View.GONE);
                holder.mHolderInstagramAction.llInstagramAction.setVisibility(View.GONE);
                holder.mHolderChallengeAction.tvUserNameChallengeAction.setText(
                        actionChallengeAction.getUserName());
                // The challenge text is set plainly, so custom link markup in the message appears
                // exactly as written.
                holder.mHolderChallengeAction.tvDescriptionChallengeAction.setText(
                        actionChallengeAction.getMessage());
                holder.mHolderChallengeAction.tvTimeChallengeAction.setText(
                        actionChallengeAction.getUpdatedAtAsString());
                holder.mHolderChallengeAction.tvLikeChallengeAction.setText(
                        String.valueOf(actionChallengeAction.getLikesCount()));
                holder.mHolderChallengeAction.tvCommentsChallengeAction.setText(
                        String.valueOf(actionChallengeAction.getCommentsCount()));
                Picasso.with(mContext).load(actionChallengeAction.getUserPhoto()).
                        placeholder(R.drawable.person_image_empty).
                        error(R.drawable.person_image_empty).
                        into(holder.mHolderChallengeAction.bivUserAvatarChallengeAction);
                holder.mHolderChallengeAction.ivLikeChallengeAction.setImageResource(
                        actionChallengeAction.getLikeStatus() ? R.drawable.icon_like_active :
                                R.drawable.icon_like_inactive);
                // The like container and the take challenge button carry the same mData index.
                holder.mHolderChallengeAction.llLikeChallengeAction.setTag(position);
                holder.mHolderChallengeAction.btnTakeChallenge.setTag(position);
                break;
            case AdapterActions.TYPE_RAW_IMAGE_ACTION:
                ActionWrapper actionImageAction = mData.get(position);
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);
                holder.mHolderMapAction.llMapAction.setVisibility(View.GONE);
                holder.mHolderChallengeAction.llChallengeAction.setVisibility(View.GONE);
                holder.mHolderRawImageAction.llRawImageAction.setVisibility(View.VISIBLE);
                holder.mHolderShopAction.llShopAction.setVisibility(View.GONE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.GONE);
                holder.mHolderSponsorAction.rlSponsorAction.setVisibility(View.GONE);
                holder.mHolderMultiAction.llMultiAction.setVisibility(View.GONE);
                holder.mHolderTweetAction.llTweetAction.setVisibility(View.GONE);
                holder.mHolderInstagramAction.llInstagramAction.setVisibility(View.GONE);
                holder.mHolderRawImageAction.tvUserNameRawImageAction.setText(
                        actionImageAction.getUserName());
                setTextWithLinks(holder.mHolderRawImageAction.tvDescriptionRawImageAction, actionImageAction);
                holder.mHolderRawImageAction.tvTimeRawImageAction.setText(
                        actionImageAction.getUpdatedAtAsString());
                holder.mHolderRawImageAction.tvLikeRawImageAction.setText(
                        String.valueOf(actionImageAction.getLikesCount()));
                holder.mHolderRawImageAction.tvCommentsRawImageAction.setText(
                        String.valueOf(actionImageAction.getCommentsCount()));
                Picasso.with(mContext).load(actionImageAction.getUserPhoto()).
                        placeholder(R.drawable.person_image_empty).
                        error(R.drawable.person_image_empty).
                        into(holder.mHolderRawImageAction.bivUserAvatarRawImageAction);
                // Raw images follow the photo rule and are shown only when both dimensions are
                // positive.
                if (actionImageAction.getSmallPhotoWidth() > 0 && actionImageAction.getSmallPhotoHeight() > 0) {
                    holder.mHolderRawImageAction.ivRawImage.setVisibility(View.VISIBLE);
                    holder.mHolderRawImageAction.ivRawImage.setSize(actionImageAction.getSmallPhotoWidth(),
                            actionImageAction.getSmallPhotoHeight());
                    Picasso.with(mContext).load(actionImageAction.getPhotoUrl()).
                            placeholder(R.drawable.stub_photo).
                            error(R.drawable.stub_photo).
                            into(holder.mHolderRawImageAction.ivRawImage);
                }
                else {
                    holder.mHolderRawImageAction.ivRawImage.setVisibility(View.GONE);
                }
                holder.mHolderRawImageAction.ivLikeRawImageAction.setImageResource(
                        actionImageAction.getLikeStatus() ? R.drawable.icon_like_active :
                                R.drawable.icon_like_inactive);
                holder.mHolderRawImageAction.llLikeRawImageAction.setTag(position);
                break;
            case AdapterActions.TYPE_SHOP_ACTION:
                ActionWrapper actionShopAction = mData.get(position);
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);
                holder.mHolderMapAction.llMapAction.setVisibility(View.GONE);
                holder.mHolderChallengeAction.llChallengeAction.setVisibility(View.GONE);
                holder.mHolderRawImageAction.llRawImageAction.setVisibility(View.GONE);
                holder.mHolderShopAction.llShopAction.setVisibility(View.VISIBLE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.GONE);
                holder.mHolderSponsorAction.rlSponsorAction.setVisibility(View.GONE);
                holder.mHolderMultiAction.llMultiAction.setVisibility(View.GONE);
                holder.mHolderTweetAction.llTweetAction.setVisibility(View.GONE);
                holder.mHolderInstagramAction.llInstagramAction.setVisibility(View.GONE);
                holder.mHolderShopAction.tvUserNameShopAction.setText(actionShopAction.getUserName());
                // The action's message serves as the item's name.
                holder.mHolderShopAction.tvNameGoodShopAction.setText(actionShopAction.getMessage());
                // getActionWrapperItem has already formatted the price as text.
                holder.mHolderShopAction.tvPriceShopAction.setText(actionShopAction.getPrice());
                holder.mHolderShopAction.tvTimeShopAction.setText(actionShopAction.getUpdatedAtAsString());
                holder.mHolderShopAction.tvLikeShopAction.setText(
                        String.valueOf(actionShopAction.getLikesCount()));
                holder.mHolderShopAction.tvCommentsShopAction.setText(
                        String.valueOf(actionShopAction.getCommentsCount()));
                Picasso.with(mContext).load(actionShopAction.getUserPhoto()).
                        placeholder(R.drawable.person_image_empty).
                        error(R.drawable.person_image_empty).
                        into(holder.mHolderShopAction.bivUserAvatarShopAction);
                // The shop picture has its own stub_photo_shop placeholder and is loaded with no
                // size check.
                Picasso.with(mContext).load(actionShopAction.getPhotoUrl()).
                        placeholder(R.drawable.stub_photo_shop).
                        error(R.drawable.stub_photo_shop).
                        into(holder.mHolderShopAction.ivImageShopAction);
                holder.mHolderShopAction.ivLikeShopAction.setImageResource(
                        actionShopAction.getLikeStatus() ? R.drawable.icon_like_active :
                                R.drawable.icon_like_inactive);
                // The details button and the like container carry the same index for their
                // listeners.
                holder.mHolderShopAction.btnDetails.setTag(position);
                holder.mHolderShopAction.llLikeShopAction.setTag(position);
                break;
            case AdapterActions.TYPE_MULTI_ACTION:
                ActionWrapper actionMultiAction = mData.get(position);
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);
                holder.mHolderMapAction.llMapAction.setVisibility(View.GONE);
                holder.mHolderChallengeAction.llChallengeAction.setVisibility(View.GONE);
                holder.mHolderRawImageAction.llRawImageAction.setVisibility(View.GONE);
                holder.mHolderShopAction.llShopAction.setVisibility(View.GONE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.GONE);
                holder.mHolderSponsorAction.rlSponsorAction.setVisibility(View.GONE);
                holder.mHolderMultiAction.llMultiAction.setVisibility(View.VISIBLE);
                holder.mHolderTweetAction.llTweetAction.setVisibility(View.GONE);
                holder.mHolderInstagramAction.llInstagramAction.setVisibility(View.GONE);
                holder.mHolderMultiAction.tvUserNameMultiAction.setText(actionMultiAction.getUserName());
                holder.mHolderMultiAction.tvTimeMultiAction.setText(actionMultiAction.getUpdatedAtAsString());
                holder.mHolderMultiAction.tvLikeMultiAction.setText(
                        String.valueOf(actionMultiAction.getLikesCount()));
                holder.mHolderMultiAction.tvCommentsMultiAction.setText(
                        String.valueOf(actionMultiAction.getCommentsCount()));
                Picasso.with(mContext).load(actionMultiAction.getUserPhoto()).
                        placeholder(R.drawable.person_image_empty).
                        error(R.drawable.person_image_empty).
                        into(holder.mHolderMultiAction.bivUserAvatarMultiAction);
                // The sub-actions are rebuilt inside this card's container on every bind.
                bindMultiActionViewWithData(holder.mHolderMultiAction.llActionsMultiAction, actionMultiAction);
                holder.mHolderMultiAction.ivLikeMultiAction.setImageResource(
                        actionMultiAction.getLikeStatus() ? R.drawable.icon_like_active :
                                R.drawable.icon_like_inactive);
                holder.mHolderMultiAction.llLikeMultiAction.setTag(position);
                break;
            case AdapterActions.TYPE_TWEET_ACTION:
                ActionWrapper actionTweetAction = mData.get(position);
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);
                holder.mHolderMapAction.llMapAction.setVisibility(View.GONE);
                holder.mHolderChallengeAction.llChallengeAction.setVisibility(View.GONE);
                holder.mHolderRawImageAction.llRawImageAction.setVisibility(View.GONE);
                holder.mHolderShopAction.llShopAction.setVisibility(View.GONE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.GONE);
                holder.mHolderSponsorAction.rlSponsorAction.setVisibility(View.GONE);
                holder.mHolderMultiAction.llMultiAction.setVisibility(View.GONE);
                holder.mHolderTweetAction.llTweetAction.setVisibility(View.VISIBLE);
                holder.mHolderInstagramAction.llInstagramAction.setVisibility(View.GONE);
                // Tweet cards show the Twitter user name and avatar instead of the feed user's.
                holder.mHolderTweetAction.tvUserNameTweetAction.setText(actionTweetAction.getTwitterUserName());
                setTextWithLinks(holder.mHolderTweetAction.tvDescriptionTweetAction, actionTweetAction);
                holder.mHolderTweetAction.tvTimeTweetAction.setText(
                        actionTweetAction.getUpdatedAtAsString());
                holder.mHolderTweetAction.tvLikeTweetAction.setText(
                        String.valueOf(actionTweetAction.getLikesCount()));
                holder.mHolderTweetAction.tvCommentsTweetAction.setText(
                        String.valueOf(actionTweetAction.getCommentsCount()));
                Picasso.with(mContext).load(actionTweetAction.getTwitterUserAvatar()).
                        placeholder(R.drawable.person_image_empty).
                        error(R.drawable.person_image_empty).
                        into(holder.mHolderTweetAction.bivUserAvatarTweetAction);
                // The tweet photo view is hidden on every bind, so tweets never show a picture.
                holder.mHolderTweetAction.ivTweetPhoto.setVisibility(View.GONE);
                holder.mHolderTweetAction.ivLikeTweetAction.setImageResource(
                        actionTweetAction.getLikeStatus() ? R.drawable.icon_like_active :
                                R.drawable.icon_like_inactive);
                holder.mHolderTweetAction.llLikeTweetAction.setTag(position);
                break;
            case AdapterActions.TYPE_INSTAGRAM_ACTION:
                ActionWrapper actionInstagram = mData.get(position);
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);
                holder.mHolderMapAction.llMapAction.setVisibility(View.GONE);
                holder.mHolderChallengeAction.llChallengeAction.setVisibility(View.GONE);
                holder.mHolderRawImageAction.llRawImageAction.setVisibility(View.GONE);
                holder.mHolderShopAction.llShopAction.setVisibility(View.GONE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.GONE);
                holder.mHolderSponsorAction.rlSponsorAction.setVisibility(View.GONE);
                holder.mHolderMultiAction.llMultiAction.setVisibility(View.GONE);
                holder.mHolderTweetAction.llTweetAction.setVisibility(View.GONE);
                holder.mHolderInstagramAction.llInstagramAction.setVisibility(View.VISIBLE);
                // Instagram cards likewise show the Instagram user name and avatar.
                holder.mHolderInstagramAction.tvUserNameInstagramAction.setText(actionInstagram.getInstagramUserName());
                setTextWithLinks(holder.mHolderInstagramAction.tvDescriptionInstagramAction, actionInstagram);
                holder.mHolderInstagramAction.tvTimeInstagramAction.setText(
                        actionInstagram.getUpdatedAtAsString());
                holder.mHolderInstagramAction.tvLikeInstagramAction.setText(
                        String.valueOf(actionInstagram.getLikesCount()));
                holder.mHolderInstagramAction.tvCommentsInstagramAction.setText(
                        String.valueOf(actionInstagram.getCommentsCount()));
                Picasso.with(mContext).load(actionInstagram.getInstagramUserAvatar()).
                        placeholder(R.drawable.person_image_empty).
                        error(R.drawable.person_image_empty).
                        into(holder.mHolderInstagramAction.bivUserAvatarInstagramAction);
                // The Instagram photo is loaded with no dimension check.
                Picasso.with(mContext).load(actionInstagram.getInstagramPhotoLink()).
                        placeholder(R.drawable.stub_photo).
                        error(R.drawable.stub_photo).
                        into(holder.mHolderInstagramAction.ivInstagramPhoto);
                holder.mHolderInstagramAction.ivLikeInstagramAction.setImageResource(
                        actionInstagram.getLikeStatus() ? R.drawable.icon_like_active :
                                R.drawable.icon_like_inactive);
                holder.mHolderInstagramAction.llLikeInstagramAction.setTag(position);
                break;
            // The footer reads no data, so position is not used in this branch.
            case AdapterActions.TYPE_LOADING_MESSAGE:
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);
                holder.mHolderMapAction.llMapAction.setVisibility(View.GONE);
                holder.mHolderChallengeAction.llChallengeAction.setVisibility(View.GONE);
                holder.mHolderRawImageAction.llRawImageAction.setVisibility(View.GONE);
                holder.mHolderShopAction.llShopAction.setVisibility(View.GONE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.VISIBLE);
                holder.mHolderSponsorAction.rlSponsorAction.setVisibility(View.GONE);
                holder.mHolderMultiAction.llMultiAction.setVisibility(View.GONE);
                holder.mHolderTweetAction.llTweetAction.setVisibility(View.GONE);
                holder.mHolderInstagramAction.llInstagramAction.setVisibility(View.GONE);
                break;
            // Reached for TYPE_UNKNOWN_ACTION: every container is hidden and no tag is set.
            default:
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);
                holder.mHolderMapAction.llMapAction.setVisibility(View.GONE);
                holder.mHolderChallengeAction.llChallengeAction.setVisibility(View.GONE);
                holder.mHolderRawImageAction.llRawImageAction.setVisibility(View.GONE);
                holder.mHolderShopAction.llShopAction.setVisibility(View.GONE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.GONE);
                holder.mHolderSponsorAction.rlSponsorAction.setVisibility(View.GONE);
                holder.mHolderMultiAction.llMultiAction.setVisibility(View.GONE);
                holder.mHolderTweetAction.llTweetAction.setVisibility(View.GONE);
                holder.mHolderInstagramAction.llInstagramAction.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * Fills a MultiAction card's container with one small view per text, photo or video
     * sub-action, in list order. Each sub-view is inflated once and cached on its sub-action's
     * wrapper, with a ViewHolderMultiAction as its tag, so later binds rebind the cached view
     * instead of inflating again.
     */
    private void bindMultiActionViewWithData(LinearLayout container, ActionWrapper actionWrapper) {
        // Clears the views left by the row's previous MultiAction before adding this one's.
        container.removeAllViews();
        // Iterating through sub actions of multiaction
        List<ActionWrapper> listActions = actionWrapper.getListActions();
        for (int i = 0; i < listActions.size(); i++) {
            ActionWrapper action = listActions.get(i);
            // Process action type
            int typeAction = TYPE_UNKNOWN_ACTION;
            // The sub-action type string decides which small layout is inflated. Only
            // MessageAction, PhotoAction and SproutVideoAction have a layout here; any other
            // sub-action is skipped, as on the details screen.
            if (action.getType().equals("MessageAction")) {
                // Text action
                typeAction = TYPE_MESSAGE_ACTION;
            } else if (action.getType().equals("PhotoAction")) {
                // Photo action
                typeAction = TYPE_PHOTO_ACTION;
            } else if (action.getType().equals("SproutVideoAction")) {
                // Video action
                typeAction = TYPE_VIDEO_ACTION;
            }
            // Checking if view for action is already exist
            View view = action.getView();
            ViewHolderMultiAction holder;
            // A first bind inflates the small layout for the type and looks up its children once.
            if (view == null) {
                holder = new ViewHolderMultiAction();
                switch (typeAction) {
                    case TYPE_MESSAGE_ACTION:
                        view = mInflater.inflate(R.layout.text_action_multiaction, null);
                        holder.mHolderTextAction.tvDescriptionTextAction = (TextView) view.findViewById(R.id.tv_description_text_action);
                        holder.mHolderTextAction.tvDescriptionTextAction.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.mHolderTextAction.tvDescriptionTextAction.setAutoLinkMask(Linkify.WEB_URLS); // For links clicking
                        // The holder is stored on the sub-view so later binds can recover its
                        // children.
                        view.setTag(holder);
                        // Cached on the wrapper, the view lives as long as that wrapper and
                        // follows its sub-action into whichever row shows it.
                        action.setView(view);
                        break;
                    case TYPE_PHOTO_ACTION:
                        view = mInflater.inflate(R.layout.photo_action_multiaction, null);
                        holder.mHolderPhotoAction.ivPhoto = (CustomImageView) view.findViewById(R.id.iv_image_photo_action);
                        holder.mHolderPhotoAction.tvDescriptionPhotoAction = (LinkifyTextView) view.findViewById(R.id.tv_description_photo_action);
                        holder.mHolderPhotoAction.tvDescriptionPhotoAction.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.mHolderPhotoAction.tvDescriptionPhotoAction.setAutoLinkMask(Linkify.WEB_URLS); // For links clicking
                        view.setTag(holder);
                        action.setView(view);
                        break;
                    case TYPE_VIDEO_ACTION:
                        view = mInflater.inflate(R.layout.video_action_multiaction, null);
                        holder.mHolderVideoAction.ivVideoFrame = (CustomImageView) view.findViewById(R.id.iv_image_video_action);
                        holder.mHolderVideoAction.tvDescriptionVideoAction = (LinkifyTextView) view.findViewById(R.id.tv_description_video_action);
                        holder.mHolderVideoAction.tvDescriptionVideoAction.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.mHolderVideoAction.tvDescriptionVideoAction.setAutoLinkMask(Linkify.WEB_URLS); // For links clicking
                        view.setTag(holder);
                        action.setView(view);
                        break;
                    default:
                        // This continue belongs to the for loop, not the switch. An unknown
                        // sub-action gets no view and nothing is cached for it, so the same test
                        // repeats on the next bind.
                        continue;
                }
            } else {
                // A cached view is built only for a known type, so its tag is a
                // ViewHolderMultiAction.
                holder = (ViewHolderMultiAction) view.getTag();
            }
            // Removing parent (it maybe) for this view
            ViewParent parent = view.getParent();
            // A cached view may still sit in another row's container from an earlier bind, and
            // Android refuses to add a view that already has a parent, so it is detached first.
            if (parent != null && parent instanceof LinearLayout) {
                ((LinearLayout) parent).removeView(view);
            }
            // Bind data to sub action view
            switch (typeAction) {
                case TYPE_MESSAGE_ACTION:
                    setTextWithLinks(holder.mHolderTextAction.tvDescriptionTextAction, action);
                    // Views are added in the order of getListActions.
                    container.addView(view);
                    break;
                case TYPE_PHOTO_ACTION:
                    setTextWithLinks(holder.mHolderPhotoAction.tvDescriptionPhotoAction, action);
                    // Photo sub-actions follow the same positive-size rule as the photo card.
                    if (action.getSmallPhotoWidth() > 0 && action.getSmallPhotoHeight() > 0) {
                        holder.mHolderPhotoAction.ivPhoto.setVisibility(View.VISIBLE);
                        holder.mHolderPhotoAction.ivPhoto.setSize(action.getSmallPhotoWidth(),
                                action.getSmallPhotoHeight());
                        Picasso.with(mContext).load(action.getPhotoUrl()).
                                placeholder(R.drawable.stub_photo).
                                error(R.drawable.stub_photo).
                                into(holder.mHolderPhotoAction.ivPhoto);
                    }
                    else {
                        holder.mHolderPhotoAction.ivPhoto.setVisibility(View.GONE);
                    }
                    container.addView(view);
                    break;
                case TYPE_VIDEO_ACTION:
                    // Video sub-action text is set plainly from the video description, with no
                    // custom link processing.
                    holder.mHolderVideoAction.tvDescriptionVideoAction.setText(action.getVideoDescription());
                    if (action.getVideoPosterFrameWidth() > 0 && action.getVideoPosterFrameHeight() > 0) {
                        holder.mHolderVideoAction.ivVideoFrame.setVisibility(View.VISIBLE);
                        holder.mHolderVideoAction.ivVideoFrame.setSize(action.getVideoPosterFrameWidth(),
                                action.getVideoPosterFrameHeight());
                        Picasso.with(mContext).load(action.getVideoPosterFrameUrl()).
                                placeholder(R.drawable.stub_photo).
                                error(R.drawable.stub_photo).
                                into(holder.mHolderVideoAction.ivVideoFrame);
                    }
                    else {
                        holder.mHolderVideoAction.ivVideoFrame.setVisibility(View.GONE);
                    }
                    container.addView(view);
                    break;
            }
        }
    }

    /**
     * Shows the action's text with custom link markup replaced by clickable names. The first call
     * builds a SpannableString and stores it on the wrapper; later calls reuse it unless it is
     * empty.
     */
    private void setTextWithLinks(TextView textView, ActionWrapper actionWrapper) {
        // A cached non-empty result skips all parsing.
        if (!TextUtils.isEmpty(actionWrapper.getProcessedMessage())) {
            textView.setText(actionWrapper.getProcessedMessage());
        } else {
            Map<Integer, String[]> links = new HashMap<>();
            // Process message with custom links
            String message = "";
            // The text comes from the message, else from the video description, else stays empty.
            if (!TextUtils.isEmpty(actionWrapper.getMessage())) {
                message = actionWrapper.getMessage();
            } else if (!TextUtils.isEmpty(actionWrapper.getVideoDescription())) {
                message = actionWrapper.getVideoDescription();
            }
            // The buffer is rewritten as links are replaced, while the matcher keeps scanning the
            // unchanged message.
            StringBuffer buffer = new StringBuffer(message);
            // Tools.PATTERN_CUSTOM_LINKS defines the markup; group 1 is used as the URL and group
            // 2 as the text shown.
            Matcher m = Tools.PATTERN_CUSTOM_LINKS.matcher(message);
            while (m.find()) {
                String fullLink = m.group(0);
                String link = m.group(1);
                String name = m.group(2);
                // The matcher's offsets refer to the original message, but earlier replacements
                // have shortened the buffer, so the markup is found again in the buffer. If the
                // first link markup is 30 characters and its name 4, the buffer is 26 characters
                // shorter, and a link at offset 50 in the message sits at 24 in the buffer.
                int startPos = buffer.indexOf(fullLink);
                int endPos = startPos + fullLink.length();
                // The whole link markup is replaced by its name alone.
                buffer.replace(startPos, endPos, name);
                // Links are keyed by where their display name now starts, so two links with the
                // same name each keep their own URL.
                links.put(startPos, new String[] {name, link});
            }
            // Set spannable in textview
            SpannableString result = new SpannableString(buffer);
            // The order of the entries does not matter, because each span gets its own range.
            for (Map.Entry<Integer, String[]> entry : links.entrySet()) {
                final String name = entry.getValue()[0];
                final String link = entry.getValue()[1];
                // Tapping a name opens its URL in whichever app handles ACTION_VIEW for it.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                };
                // The span covers the name where it replaced its link in the rewritten text.
                int startPos = entry.getKey();
                int endPos = startPos + name.length();
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
                result.setSpan(clickableSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The result is cached even when empty, but an empty result fails the isEmpty check
            // above, so an action with no text is processed again on every bind.
            actionWrapper.setProcessedMessage(result);
            textView.setText(actionWrapper.getProcessedMessage());
        }
    }

    /**
     * Callbacks for the row controls; each receives the ActionWrapper found through the tapped
     * view's tag.
     */
    public interface ListenerActionItem {
        /**
         * Called from the details button, which only shop cards have.
         */
        void showDetails(ActionWrapper item);

        /**
         * Called from the like container of any of the ten action cards.
         */
        void onLike(ActionWrapper item);

        /**
         * Called from the take challenge button of challenge cards.
         */
        void onTakeChallenge(ActionWrapper item);
    }

    /**
     * Holds the children of one inflated item_action view, grouped by card. It is stored as the
     * view's tag and lasts as long as ListView keeps recycling that view.
     */
    public class ViewHolder {

        public HolderTextAction mHolderTextAction;
        public HolderPhotoAction mHolderPhotoAction;
        public HolderVideoAction mHolderVideoAction;
        public HolderMapAction mHolderMapAction;
        public HolderChallengeAction mHolderChallengeAction;
        public HolderRawImageAction mHolderRawImageAction;
        public HolderMultiAction mHolderMultiAction;
        public HolderTweetAction mHolderTweetAction;
        public HolderInstagramAction mHolderInstagramAction;
        public ViewHolderProgress mViewHolderProgress;
        public HolderShopAction mHolderShopAction;
        public HolderSponsorAction mHolderSponsorAction;

        /**
         * All sub-holders are created up front so getView can fill every card's fields when a view
         * is first inflated.
         */
        public ViewHolder() {
            mHolderTextAction = new HolderTextAction();
            mHolderPhotoAction = new HolderPhotoAction();
            mHolderVideoAction = new HolderVideoAction();
            mHolderMapAction = new HolderMapAction();
            mHolderChallengeAction = new HolderChallengeAction();
            mHolderRawImageAction = new HolderRawImageAction();
            mHolderMultiAction = new HolderMultiAction();
            mHolderTweetAction = new HolderTweetAction();
            mHolderInstagramAction = new HolderInstagramAction();
            mViewHolderProgress = new ViewHolderProgress();
            mHolderShopAction = new HolderShopAction();
            mHolderSponsorAction = new HolderSponsorAction();
        }

        /**
         * Children of the text card; its like container carries the action index as its tag.
         */
        public class HolderTextAction {

            public BezelImageView bivUserAvatarTextAction;
            public TextView tvUserNameTextAction;
            public LinkifyTextView tvDescriptionTextAction;
            public TextView tvTimeTextAction;
            public TextView tvLikeTextAction;
            public TextView tvCommentsTextAction;
            public LinearLayout llTextAction;
            public LinearLayout llLikeTextAction;
            public ImageView ivLikeTextAction;
        }

        /**
         * Children of the photo card; ivPhoto is hidden when the photo has no size.
         */
        public class HolderPhotoAction {

            public BezelImageView bivUserAvatarPhotoAction;
            public TextView tvUserNamePhotoAction;
            public LinkifyTextView tvDescriptionPhotoAction;
            public CustomImageView ivPhoto;
            public TextView tvTimePhotoAction;
            public TextView tvLikePhotoAction;
            public TextView tvCommentsPhotoAction;
            public LinearLayout llPhotoAction;
            public LinearLayout llLikePhotoAction;
            public ImageView ivLikePhotoAction;
        }

        /**
         * Children of the video card; the poster frame view is sized on each bind.
         */
        public class HolderVideoAction {

            public BezelImageView bivUserAvatarVideoAction;
            public TextView tvUserNameVideoAction;
            public CustomImageView ivVideoFrame;
            public LinkifyTextView tvDescriptionVideoAction;
            public TextView tvTimeVideoAction;
            public TextView tvLikeVideoAction;
            public TextView tvCommentsVideoAction;
            public LinearLayout llVideoAction;
            public LinearLayout llLikeVideoAction;
            public ImageView ivLikeVideoAction;
        }

        /**
         * Children of the map card, which has no image besides the avatar.
         */
        public class HolderMapAction {

            public BezelImageView bivUserAvatarMapAction;
            public TextView tvUserNameMapAction;
            public TextView tvLocationMapAction;
            public TextView tvTimeMapAction;
            public TextView tvLikeMapAction;
            public TextView tvCommentsMapAction;
            public LinearLayout llMapAction;
            public LinearLayout llLikeMapAction;
            public ImageView ivLikeMapAction;
        }

        /**
         * Children of the challenge card, the only card with a take challenge button.
         */
        public class HolderChallengeAction {

            public BezelImageView bivUserAvatarChallengeAction;
            public TextView tvUserNameChallengeAction;
            public TextView tvDescriptionChallengeAction;
            public Button btnTakeChallenge;
            public TextView tvTimeChallengeAction;
            public TextView tvLikeChallengeAction;
            public TextView tvCommentsChallengeAction;
            public LinearLayout llChallengeAction;
            public LinearLayout llLikeChallengeAction;
            public ImageView ivLikeChallengeAction;
        }

        /**
         * Children of the raw image card, which is bound like the photo card.
         */
        public class HolderRawImageAction {

            public BezelImageView bivUserAvatarRawImageAction;
            public TextView tvUserNameRawImageAction;
            public CustomImageView ivRawImage;
            public LinkifyTextView tvDescriptionRawImageAction;
            public TextView tvTimeRawImageAction;
            public TextView tvLikeRawImageAction;
            public TextView tvCommentsRawImageAction;
            public LinearLayout llRawImageAction;
            public LinearLayout llLikeRawImageAction;
            public ImageView ivLikeRawImageAction;
        }

        /**
         * Children of the MultiAction card; llActionsMultiAction holds the sub-action views.
         */
        public class HolderMultiAction {

            public BezelImageView bivUserAvatarMultiAction;
            public TextView tvUserNameMultiAction;
            public LinearLayout llActionsMultiAction;
            public TextView tvTimeMultiAction;
            public TextView tvLikeMultiAction;
            public TextView tvCommentsMultiAction;
            public LinearLayout llMultiAction;
            public LinearLayout llLikeMultiAction;
            public ImageView ivLikeMultiAction;
        }

        /**
         * Children of the tweet card; ivTweetPhoto is hidden on every bind.
         */
        public class HolderTweetAction {

            public BezelImageView bivUserAvatarTweetAction;
            public TextView tvUserNameTweetAction;
            public CustomImageView ivTweetPhoto;
            public TextView tvDescriptionTweetAction;
            public TextView tvTimeTweetAction;
            public TextView tvLikeTweetAction;
            public TextView tvCommentsTweetAction;
            public LinearLayout llTweetAction;
            public LinearLayout llLikeTweetAction;
            public ImageView ivLikeTweetAction;
        }

        /**
         * Children of the Instagram card, with its photo and description.
         */
        public class HolderInstagramAction {

            public BezelImageView bivUserAvatarInstagramAction;
            public TextView tvUserNameInstagramAction;
            public AspectRatioImageView ivInstagramPhoto;
            public TextView tvDescriptionInstagramAction;
            public TextView tvTimeInstagramAction;
            public TextView tvLikeInstagramAction;
            public TextView tvCommentsInstagramAction;
            public LinearLayout llInstagramAction;
            public LinearLayout llLikeInstagramAction;
            public ImageView ivLikeInstagramAction;
        }

        /**
         * Container for the footer's progress content.
         */
        public class ViewHolderProgress {

            public RelativeLayout rlProgress;
        }

        /**
         * Children of the shop card, including the price text and the details button.
         */
        public class HolderShopAction {

            public BezelImageView bivUserAvatarShopAction;
            public TextView tvUserNameShopAction;
            public AspectRatioImageView ivImageShopAction;
            public TextView tvNameGoodShopAction;
            public TextView tvTimeShopAction;
            public TextView tvLikeShopAction;
            public TextView tvCommentsShopAction;
            public TextView tvPriceShopAction;
            public Button btnDetails;
            public LinearLayout llShopAction;
            public LinearLayout llLikeShopAction;
            public ImageView ivLikeShopAction;
        }

        /**
         * The sponsor row's container and its logo image.
         */
        public class HolderSponsorAction {

            public RelativeLayout rlSponsorAction;
            public ImageView ivLogoSponsor;
        }

    }

    /**
     * Holder for one MultiAction sub-view. Only the sub-holder matching the inflated type is
     * filled; the others keep null fields.
     */
    public class ViewHolderMultiAction {

        public HolderTextAction mHolderTextAction;
        public HolderPhotoMultiAction mHolderPhotoAction;
        public HolderVideoMultiAction mHolderVideoAction;

        /**
         * All three sub-holders exist so the inflate switch can fill whichever one applies.
         */
        public ViewHolderMultiAction() {
            mHolderTextAction = new HolderTextAction();
            mHolderPhotoAction = new HolderPhotoMultiAction();
            mHolderVideoAction = new HolderVideoMultiAction();
        }

        /**
         * The text sub-view has only a description.
         */
        public class HolderTextAction {

            public TextView tvDescriptionTextAction;
        }

        /**
         * The photo sub-view has an image sized per bind and a description.
         */
        public class HolderPhotoMultiAction {

            public CustomImageView ivPhoto;
            public LinkifyTextView tvDescriptionPhotoAction;
        }

        /**
         * The video sub-view has a poster frame and a description.
         */
        public class HolderVideoMultiAction {

            public CustomImageView ivVideoFrame;
            public LinkifyTextView tvDescriptionVideoAction;
        }
    }

}
