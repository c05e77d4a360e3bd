/*
 * Shows locally stored actions as list rows of three kinds: text message, photo and video, plus an
 * unknown kind that renders as an empty row. getActionWrapperItem turns an ActionStruct into the
 * ActionWrapper that the rows display. Callers add wrappers with either addItem overload and then
 * refresh the list themselves. getItemViewType maps each wrapper's type string to a view type, and
 * getView inflates one layout with a block per kind and shows only the block for that type. The
 * fling flag, set by the caller while scrolling, decides whether a video row decodes a thumbnail
 * from the local file or gets a blank one from the shared ImagesGetter.
 */
package co.quadetor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quadetor.app.R;
import co.quadetor.app.adapters.wrappers.ActionWrapper;
import co.quadetor.app.structs.ActionStruct;
import co.quadetor.app.utils.ImagesGetter;
import co.quadetor.app.utils.Tools;
import co.quadetor.app.views.AspectRatioImageView;
import co.quadetor.app.views.BezelImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdapterOfflineActions extends BaseAdapter {

    public static final String TAG = "AdapterOfflineActions";
    /**
     * Actions in display order; each entry's type string decides its row kind.
     */
    private List<ActionWrapper> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * True while the list is flinging; it is read only when binding video rows.
     */
    private boolean isFling;
    /**
     * Shared ImagesGetter instance used for video thumbnails.
     */
    private ImagesGetter mImagesGetter;

    /**
     * Four view types, counting the unknown type, so recycling keeps each kind separate.
     */
    private final static int TYPE_MAX_COUNT = 4;
    private final static int TYPE_MESSAGE_ACTION = 0;
    private final static int TYPE_PHOTO_ACTION = 1;
    private final static int TYPE_VIDEO_ACTION = 2;
    private final static int TYPE_UNKNOWN_ACTION = 3;

    public AdapterOfflineActions(Context context, LayoutInflater layoutInflater) {
        mContext = context;
        mInflater = layoutInflater;
        mData = new ArrayList<>();
        mImagesGetter = ImagesGetter.getInstance();
    }

    /**
     * Appends without notifying; callers call notifyDataSetChanged afterwards.
     */
    public void addItem(ActionWrapper actionWrapper) {
        mData.add(actionWrapper);
    }

    /**
     * On an empty list the position is ignored and the item is appended, so inserting at any index
     * into an empty list does not throw; with data present the position must lie between 0 and the
     * size.
     */
    public void addItem(int position, ActionWrapper actionWrapper) {
        if (mData.size() > 0) {
            mData.add(position, actionWrapper);
        } else {
            mData.add(actionWrapper);
        }
    }

    /**
     * Changes only the flag; rows already on screen keep their thumbnail until they are bound
     * again.
     */
    public void setFling(boolean isFling) {
        this.isFling = isFling;
    }

    /**
     * Copies the fields the rows need from the struct, flattening the nested event and user into
     * ids, a name and a photo.
     */
    public ActionWrapper getActionWrapperItem(ActionStruct actionStruct) {
        ActionWrapper actionWrapper = new ActionWrapper();

        actionWrapper.setPrimaryId(actionStruct.getPrimaryId());
        actionWrapper.setCreatedAt(actionStruct.getCreatedAt());
        actionWrapper.setUpdatedAt(actionStruct.getUpdatedAt());
        // The time text is formatted once here, so getView only sets the stored string.
        actionWrapper.setUpdatedAtAsString(Tools.formatDateTimelineOnlyTime(actionStruct.getUpdatedAt()));
        actionWrapper.setType(actionStruct.getType());

        actionWrapper.setMessage(actionStruct.getMessage());

        // The struct must carry an event and a user, since their ids are read without a check.
        actionWrapper.setEventId(actionStruct.getEvent().getId());

        actionWrapper.setUserId(actionStruct.getUser().getId());
        actionWrapper.setUserName(actionStruct.getUser().getName());
        actionWrapper.setUserPhoto(actionStruct.getUser().getPhoto());

        // The original photo path becomes a File only when it is present; otherwise the wrapper's
        // photo stays unset.
        if (actionStruct.getOriginalPhotoUrl() != null) {
            actionWrapper.setPhoto(new File(actionStruct.getOriginalPhotoUrl()));
        }

        actionWrapper.setVideoLocalPath(actionStruct.getVideoLocalPath());

        return actionWrapper;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ActionWrapper getItem(int position) {

        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as unknown and is overwritten by whichever of the three exact, case-sensitive
        // names matches; for example "PhotoAction" gives 1, while "photoaction" stays 3.
        int retType = TYPE_UNKNOWN_ACTION;
        String type = mData.get(position).getType();
        if (type.equals("MessageAction")) {
            retType = TYPE_MESSAGE_ACTION;
        }
        if (type.equals("PhotoAction")) {
            retType = TYPE_PHOTO_ACTION;
        }
        if (type.equals("SproutVideoAction")) {
            retType = TYPE_VIDEO_ACTION;
        }
        return retType;
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int typeItem = getItemViewType(position);
        ViewHolder holder;
        // Read before inflation because each case below binds from it.
        final ActionWrapper item = mData.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // All kinds share one layout, so the holder of any recycled row has all three blocks.
            convertView = mInflater.inflate(R.layout.item_offline_action, null);

            holder.mHolderTextAction.llTextAction = (LinearLayout) convertView.findViewById(R.id.ll_text_action);
            holder.mHolderTextAction.bivUserAvatarTextAction = (BezelImageView) holder.mHolderTextAction.llTextAction.findViewById(R.id.biv_user_avatar_text_action);
            holder.mHolderTextAction.tvUserNameTextAction = (TextView) holder.mHolderTextAction.llTextAction.findViewById(R.id.tv_user_name_text_action);
            holder.mHolderTextAction.tvDescriptionTextAction = (TextView) holder.mHolderTextAction.llTextAction.findViewById(R.id.tv_description_text_action);
            holder.mHolderTextAction.tvTimeTextAction = (TextView) holder.mHolderTextAction.llTextAction.findViewById(R.id.tv_time_text_action);

            holder.mHolderPhotoAction.llPhotoAction = (LinearLayout) convertView.findViewById(R.id.ll_photo_action);
            holder.mHolderPhotoAction.bivUserAvatarPhotoAction = (BezelImageView) holder.mHolderPhotoAction.llPhotoAction.findViewById(R.id.biv_user_avatar_photo_action);
            holder.mHolderPhotoAction.tvUserNamePhotoAction = (TextView) holder.mHolderPhotoAction.llPhotoAction.findViewById(R.id.tv_user_name_photo_action);
            holder.mHolderPhotoAction.ivPhoto = (AspectRatioImageView) holder.mHolderPhotoAction.llPhotoAction.findViewById(R.id.iv_image_photo_action);
            holder.mHolderPhotoAction.tvDescriptionPhotoAction = (TextView) holder.mHolderPhotoAction.llPhotoAction.findViewById(R.id.tv_description_photo_action);
            holder.mHolderPhotoAction.tvTimePhotoAction = (TextView) holder.mHolderPhotoAction.llPhotoAction.findViewById(R.id.tv_time_photo_action);

            holder.mHolderVideoAction.llVideoAction = (LinearLayout) convertView.findViewById(R.id.ll_video_action);
            holder.mHolderVideoAction.bivUserAvatarVideoAction = (BezelImageView) holder.mHolderVideoAction.llVideoAction.findViewById(R.id.biv_user_avatar_video_action);
            holder.mHolderVideoAction.tvUserNameVideoAction = (TextView) holder.mHolderVideoAction.llVideoAction.findViewById(R.id.tv_user_name_video_action);
            holder.mHolderVideoAction.ivVideoFrame = (AspectRatioImageView) holder.mHolderVideoAction.llVideoAction.findViewById(R.id.iv_image_video_action);
            holder.mHolderVideoAction.tvDescriptionVideoAction = (TextView) holder.mHolderVideoAction.llVideoAction.findViewById(R.id.tv_description_video_action);
            holder.mHolderVideoAction.tvTimeVideoAction = (TextView) holder.mHolderVideoAction.llVideoAction.findViewById(R.id.tv_time_video_action);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (typeItem) {
            case TYPE_MESSAGE_ACTION:
                // Each case sets all three block visibilities because a recycled row may have
                // shown another kind.
                holder.mHolderTextAction.llTextAction.setVisibility(View.VISIBLE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);

                holder.mHolderTextAction.tvUserNameTextAction.setText(item.getUserName());
                holder.mHolderTextAction.tvDescriptionTextAction.setText(item.getMessage());
                holder.mHolderTextAction.tvTimeTextAction.setText(item.getUpdatedAtAsString());
                // The avatar falls back to the empty-person image while loading and when the load
                // fails.
                Picasso.with(mContext)
                        .load(item.getUserPhoto())
                        .placeholder(R.drawable.person_image_empty)
                        .error(R.drawable.person_image_empty)
                        .into(holder.mHolderTextAction.bivUserAvatarTextAction);
                break;
            case TYPE_PHOTO_ACTION:
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.VISIBLE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);

                holder.mHolderPhotoAction.tvUserNamePhotoAction.setText(item.getUserName());
                holder.mHolderPhotoAction.tvDescriptionPhotoAction.setText(item.getMessage());
                holder.mHolderPhotoAction.tvTimePhotoAction.setText(item.getUpdatedAtAsString());
                Picasso.with(mContext)
                        .load(item.getUserPhoto())
                        .placeholder(R.drawable.person_image_empty)
                        .error(R.drawable.person_image_empty)
                        .into(holder.mHolderPhotoAction.bivUserAvatarPhotoAction);
                // The photo loads from the File set in getActionWrapperItem, showing the stub
                // while loading or on error.
                Picasso.with(mContext)
                        .load(item.getPhoto())
                        .placeholder(R.drawable.stub_photo)
                        .error(R.drawable.stub_photo)
                        .into(holder.mHolderPhotoAction.ivPhoto);
                break;
            case TYPE_VIDEO_ACTION:
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.VISIBLE);

                holder.mHolderVideoAction.tvUserNameVideoAction.setText(item.getUserName());
                holder.mHolderVideoAction.tvDescriptionVideoAction.setText(item.getMessage());
                holder.mHolderVideoAction.tvTimeVideoAction.setText(item.getUpdatedAtAsString());
                Picasso.with(mContext)
                        .load(item.getUserPhoto())
                        .placeholder(R.drawable.person_image_empty)
                        .error(R.drawable.person_image_empty)
                        .into(holder.mHolderVideoAction.bivUserAvatarVideoAction);
                // skip decoding video thumbnails while the list is flinging
                if (!isFling) {
                    // Reads the wrapper's local video path to decode a frame into the image view,
                    // with the stub as fallback.
                    mImagesGetter.loadVideoThumbnail(mData.get(position).getVideoLocalPath(), holder.mHolderVideoAction.ivVideoFrame, R.drawable.stub_photo);
                } else {
                    // Puts the stub in place so the recycled view does not keep another row's
                    // frame.
                    mImagesGetter.loadBlankVideoThumbnail(holder.mHolderVideoAction.ivVideoFrame, R.drawable.stub_photo);
                }
                break;
            // Unknown types hide every block, leaving an empty row.
            default:
                holder.mHolderTextAction.llTextAction.setVisibility(View.GONE);
                holder.mHolderPhotoAction.llPhotoAction.setVisibility(View.GONE);
                holder.mHolderVideoAction.llVideoAction.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * Groups the views of the three blocks so one tag lookup serves every type.
     */
    public class ViewHolder {
        public HolderTextAction mHolderTextAction = new HolderTextAction();
        public HolderPhotoAction mHolderPhotoAction = new HolderPhotoAction();
        public HolderVideoAction mHolderVideoAction = new HolderVideoAction();

        public class HolderTextAction {
            public LinearLayout llTextAction;
            public BezelImageView bivUserAvatarTextAction;
            public TextView tvUserNameTextAction;
            public TextView tvDescriptionTextAction;
            public TextView tvTimeTextAction;
        }

        public class HolderVideoAction {
            public LinearLayout llVideoAction;
            public BezelImageView bivUserAvatarVideoAction;
            public TextView tvUserNameVideoAction;
            public TextView tvDescriptionVideoAction;
            public TextView tvTimeVideoAction;
            public AspectRatioImageView ivVideoFrame;
        }

        public class HolderPhotoAction {
            public LinearLayout llPhotoAction;
            public BezelImageView bivUserAvatarPhotoAction;
            public TextView tvUserNamePhotoAction;
            public TextView tvDescriptionPhotoAction;
            public TextView tvTimePhotoAction;
            public AspectRatioImageView ivPhoto;
        }
    }
}
