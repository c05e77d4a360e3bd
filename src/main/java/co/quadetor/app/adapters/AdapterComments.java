package co.quadetor.app.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.quadetor.app.R;
import co.quadetor.app.adapters.wrappers.CommentWrapper;
import co.quadetor.app.utils.Tools;
import co.quadetor.app.views.BezelImageView;
import co.quadetor.app.views.LinkifyTextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Comments of one action: avatar, name, text and time. Custom links (url|||[name]) in a comment
 * are shown as their name and open the url, like in AdapterActions.
 */
public class AdapterComments extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<CommentWrapper> mData;

    public AdapterComments(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;
        mData = new ArrayList<>();
    }

    /**
     * Does not notify; the caller notifies.
     */
    public void clear() {
        mData.clear();
    }

    /**
     * Does not notify; the caller notifies.
     */
    public void addItem(CommentWrapper item) {
        mData.add(item);
    }

    public int size() {
        return mData.size();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CommentWrapper getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_comment, parent, false);
            holder = new ViewHolder();
            holder.bivUserAvatar = (BezelImageView) convertView.findViewById(R.id.biv_user_avatar_comment);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name_comment);
            holder.tvComment = (LinkifyTextView) convertView.findViewById(R.id.tv_comment);
            // The movement method delivers taps to the link spans; plain urls become links too.
            holder.tvComment.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tvComment.setAutoLinkMask(Linkify.WEB_URLS);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommentWrapper item = mData.get(position);
        holder.tvUserName.setText(item.getUserName());
        // The spannable is built on the first bind and kept on the wrapper for later ones.
        if (item.getProcessedMessage() == null) {
            item.setProcessedMessage(processLinks(item.getComment() != null ? item.getComment() : ""));
        }
        holder.tvComment.setText(item.getProcessedMessage());
        holder.tvTime.setText(item.getUpdatedAtAsString());
        Picasso.with(mContext).load(item.getUserPhoto())
                .placeholder(R.drawable.person_image_empty)
                .error(R.drawable.person_image_empty)
                .into(holder.bivUserAvatar);
        return convertView;
    }

    /**
     * Replaces each url|||[name] with name, clickable to open url. ClickableSpan rather than
     * URLSpan, because auto-linking removes existing URLSpans.
     */
    private SpannableString processLinks(String message) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = Tools.PATTERN_CUSTOM_LINKS.matcher(message);
        int end = 0;
        while (matcher.find()) {
            final String link = matcher.group(1);
            builder.append(message, end, matcher.start());
            int start = builder.length();
            builder.append(matcher.group(2));
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Tools.openURI(widget.getContext(), link);
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            end = matcher.end();
        }
        builder.append(message, end, message.length());
        return new SpannableString(builder);
    }

    private static class ViewHolder {
        BezelImageView bivUserAvatar;
        TextView tvUserName;
        LinkifyTextView tvComment;
        TextView tvTime;
    }
}
