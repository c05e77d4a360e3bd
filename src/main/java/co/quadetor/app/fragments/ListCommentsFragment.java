/*
 * Shows the comments of one action and lets the user post a new one from the keyboard's send key,
 * through the host activity's PackApi. The action id travels from newInstance through the
 * arguments into onCreate. onActivityCreated builds the adapter, registers the API listener and
 * asks for the list. The listener's onStart and onFinish then set the loading and posting flags,
 * swap the refresh icon and progress view, and fill the adapter. Each adapter notification reruns
 * the empty-list check through a DataSetObserver, and isPostingComment blocks a second send while
 * a post is in flight.
 */
package co.quadetor.app.fragments;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.quadetor.app.R;
import co.quadetor.app.activity.ActionDetailsActivity;
import co.quadetor.app.adapters.AdapterComments;
import co.quadetor.app.adapters.wrappers.CommentWrapper;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.api.wrappers.BaseResponseWrapper;
import co.quadetor.app.api.wrappers.CommentResponseWrapper;
import co.quadetor.app.api.wrappers.ListCommentsResponseWrapper;
import co.quadetor.app.structs.CommentStruct;
import co.quadetor.app.utils.Tools;

public class ListCommentsFragment extends Fragment {

    public static final String TAG = "ListCommentsFragment";

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String EVENT_ID = "event_id";
    private static final String ACTION_ID = "action_id";

    private int mEventId;
    private int mActionId;

    /**
     * Created in onActivityCreated; its size decides whether the empty label or the list is shown.
     */
    private AdapterComments mAdapterComments;

    /**
     * Kept from onCreateOptionsMenu so the refresh item can be swapped later; null until the menu
     * has been created.
     */
    private Menu mOptionsMenu;

    private LinearLayout llRoot;
    private ListView lvListComments;
    private TextView tvEmptyList;
    private FrameLayout flProgressLayout;

    private EditText etTextComment;

    /**
     * Both flags are set in onStart and cleared in onFinish; only isPostingComment is read
     * elsewhere, to gate the send action.
     */
    private boolean isLoadingComments;
    private boolean isPostingComment;

    /**
     * Ids go through the arguments Bundle rather than a constructor, so the fragment can be
     * rebuilt by the framework with the same values.
     */
    public static ListCommentsFragment newInstance(int eventId, int actionId) {
        ListCommentsFragment fragment = new ListCommentsFragment();
        Bundle args = new Bundle();
        args.putInt(EVENT_ID, eventId);
        args.putInt(ACTION_ID, actionId);
        fragment.setArguments(args);
        return fragment;
    }

    public ListCommentsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // A missing key yields 0 for either id.
            mEventId = getArguments().getInt(EVENT_ID, 0);
            mActionId = getArguments().getInt(ACTION_ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        llRoot = (LinearLayout) inflater.inflate(R.layout.fragment_list_comments, null);

        lvListComments = (ListView) llRoot.findViewById(R.id.lv_list_comments);
        // Items line up from the bottom and the list scrolls to the end whenever rows are added,
        // so the newest comment stays in view.
        lvListComments.setStackFromBottom(true);
        lvListComments.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        tvEmptyList = (TextView) llRoot.findViewById(R.id.tv_empty_list);
        flProgressLayout = (FrameLayout) llRoot.findViewById(R.id.loading_data);
        etTextComment = (EditText) llRoot.findViewById(R.id.et_text_comment);
        etTextComment.setOnEditorActionListener(mCommentEditorActionListener);

        return llRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance is retained across configuration changes, so the in-flight flags survive.
        // The view and the activity are new, so the adapter is made with this activity and set on
        // the new list here; the request below fills it.
        setRetainInstance(true);
        LayoutInflater layoutInflater = Tools.getLayoutInflater(getParentActivity());

        mAdapterComments = new AdapterComments(getParentActivity(), layoutInflater);
        // Registered before the adapter goes on the list, so every notifyDataSetChanged below
        // reruns setStateEmptyList.
        mAdapterComments.registerDataSetObserver(mDataSetObserver);
        lvListComments.setAdapter(mAdapterComments);
        // A retained instance is attached again before the new host has made its PackApi, so
        // onAttach could not register there; it is done here, once the host is created.
        getApiHelper().addListener(mListenerApi);
        getApiHelper().getListComments(mActionId, TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Guarded because the host's PackApi may not exist yet at attach time.
        if (getApiHelper() != null) {
            getApiHelper().addListener(mListenerApi);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the listener so a detached fragment no longer receives callbacks from this
        // host's PackApi.
        if (getApiHelper() != null) {
            getApiHelper().removeListener(mListenerApi);
        }
    }

    /**
     * Returns null when not attached; the cast assumes the host is always ActionDetailsActivity.
     */
    private ActionDetailsActivity getParentActivity() {
        ActionDetailsActivity activity = null;
        if (getActivity() != null) {
            activity = (ActionDetailsActivity) getActivity();
        }
        return activity;
    }

    /**
     * Checks for null because the field is only set once onCreateView has run.
     */
    public void getFocus() {
        if (etTextComment != null) {
            etTextComment.requestFocus();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mOptionsMenu = menu;
        inflater.inflate(R.menu.menu_list_comments, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ic_action_refresh:
                // Asks for the whole list again; onFinish clears and rebuilds the adapter, so a
                // refresh replaces rows instead of appending.
                getApiHelper().getListComments(mActionId, TAG);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    /**
     * Replaces the refresh icon with an indeterminate progress view while loading, and a null
     * action view brings the icon back. Does nothing if the menu has not been created yet or has
     * no refresh item.
     */
    private void setRefreshMenuItem(boolean refreshing) {
        if (mOptionsMenu != null) {
            final MenuItem refreshItem = mOptionsMenu.findItem(R.id.ic_action_refresh);
            if  (refreshItem != null) {
                if (refreshing) {
                    MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
                } else {
                    MenuItemCompat.setActionView(refreshItem, null);
                }
            }
        }
    }

    /**
     * Every request and listener registration goes through the host's PackApi.
     */
    private PackApi getApiHelper() {
        return getParentActivity().getPackApi();
    }

    /**
     * The empty label is hidden either way: true shows the list, false shows the progress layout
     * in its place.
     */
    private void setListShownNoAnimation(boolean shown) {
        tvEmptyList.setVisibility(View.GONE);
        if (shown) {
            lvListComments.setVisibility(View.VISIBLE);
            flProgressLayout.setVisibility(View.GONE);
        } else {
            lvListComments.setVisibility(View.GONE);
            flProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Run after each data change; for example, a refresh that returns no comments ends with the
     * label visible and the list gone.
     */
    private void setStateEmptyList() {
        flProgressLayout.setVisibility(View.GONE);
        if (mAdapterComments.size() == 0) {
            tvEmptyList.setVisibility(View.VISIBLE);
            lvListComments.setVisibility(View.GONE);
        } else {
            tvEmptyList.setVisibility(View.GONE);
            lvListComments.setVisibility(View.VISIBLE);
        }
    }

    private TextView.OnEditorActionListener mCommentEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            // Other editor actions return false, so the default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // While a post is in flight the send key is not consumed and nothing is sent.
                if (!isPostingComment) {
                    sendComment(v.getText().toString());
                    result = true;
                }
            }
            return result;
        }
    };

    private void sendComment(String textComment) {
        // TextUtils.isEmpty only checks for null or zero length, so text of three spaces passes
        // and is posted.
        if (TextUtils.isEmpty(textComment)) {
            Tools.showToast(getParentActivity(), getString(R.string.error_empty_comment), Toast.LENGTH_SHORT);
        } else {
            // The outcome comes back through mListenerApi.onFinish with the post code.
            getApiHelper().postComment(mActionId, textComment, TAG);
        }
    }

    public void clearTextComment() {
        etTextComment.setText("");
    }

    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            setStateEmptyList();
        }
    };

    private PackApi.ApiEvent mListenerApi = new PackApi.ApiEvent() {
        @Override
        public void onStart(int code, String tag) {
            // 6: list comments request, 7: post comment request
            if (6 == code) {
                isLoadingComments = true;
                setRefreshMenuItem(isLoadingComments);
                setListShownNoAnimation(false);
            } else if (7 == code) {
                isPostingComment = true;
            }
        }

        @Override
        public void onFinish(int code, BaseResponseWrapper struct, String tag) {
            // 6: list comments request, 7: post comment request
            if (6 == code) {
                ListCommentsResponseWrapper listCommentsResponseWrapper = (ListCommentsResponseWrapper) struct;

                // Cleared first so the response replaces the list instead of appending.
                mAdapterComments.clear();
                for (CommentStruct comment : listCommentsResponseWrapper.getListComments()) {
                    CommentWrapper commentWrapper = new CommentWrapper();
                    commentWrapper.setCreatedAt(comment.getCreatedAt());
                    commentWrapper.setUpdatedAt(comment.getUpdatedAt());
                    // The display string is made once here, not each time a row is drawn.
                    commentWrapper.setUpdatedAtAsString(Tools.formatDateTimelineOnlyTime(comment.getUpdatedAt()));
                    commentWrapper.setComment(comment.getComment());
                    commentWrapper.setUserName(comment.getUser().getName());
                    commentWrapper.setUserPhoto(comment.getUser().getPhoto());
                    mAdapterComments.addItem(commentWrapper);
                }

                isLoadingComments = false;
                setListShownNoAnimation(true);
                setRefreshMenuItem(isLoadingComments);
                // Notified last: setListShownNoAnimation(true) has just hidden the empty label,
                // and the observer's setStateEmptyList then shows it again if the response held
                // zero comments.
                mAdapterComments.notifyDataSetChanged();
            } else if (7 == code) {
                CommentResponseWrapper result = (CommentResponseWrapper) struct;

                // Any status other than 200 shows a toast instead.
                if (result.getStatus() == 200) {
                    // The field is cleared only once the comment is posted, so a failed post keeps
                    // the text to send again.
                    clearTextComment();
                    if (mAdapterComments != null) {
                        CommentWrapper commentWrapper = new CommentWrapper();
                        commentWrapper.setCreatedAt(result.getComment().getCreatedAt());
                        commentWrapper.setUpdatedAt(result.getComment().getUpdatedAt());
                        commentWrapper.setUpdatedAtAsString(Tools.formatDateTimelineOnlyTime(result.getComment().getUpdatedAt()));
                        commentWrapper.setComment(result.getComment().getComment());
                        commentWrapper.setUserName(result.getComment().getUser().getName());
                        commentWrapper.setUserPhoto(result.getComment().getUser().getPhoto());
                        // Appended at the end, where the transcript mode scrolls to it; the
                        // notification also hides the empty label if this is the first comment.
                        mAdapterComments.addItem(commentWrapper);
                        mAdapterComments.notifyDataSetChanged();
                    }
                } else {
                    Tools.showToast(getParentActivity(), getString(R.string.error_send_comment), Toast.LENGTH_SHORT);
                }

                // Reset after both success and failure, so the send key works again either way.
                isPostingComment = false;
            }
        }
    };
}
