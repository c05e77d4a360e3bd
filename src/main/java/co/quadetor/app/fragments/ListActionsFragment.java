/*
 * Shows an event's actions as a paged, filterable list with sponsor entries mixed in, driven by
 * asynchronous PackApi calls whose start and finish callbacks reach mListenerApi and are accepted
 * only when their tag matches mTagForApi. The first load and each refresh request actions relative
 * to the current time. Each successful page moves mPointDate to the creation time of its last
 * action, and scrolling to the bottom requests the next page from there. isFirstDownloading and
 * isLoadingActions are shared by the scroll listener and the callbacks; they decide whether a
 * response replaces or extends the list and whether the whole list or only its footer shows
 * progress. Item clicks open details or a sponsor link, long clicks can remove a post, and new
 * posts returned through onActivityResult are uploaded by TaskPostingActions.
 */
package co.quadetor.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import co.quadetor.app.R;
import co.quadetor.app.activity.ActionDetailsActivity;
import co.quadetor.app.activity.CreatePostActivity;
import co.quadetor.app.activity.LoginActivity;
import co.quadetor.app.activity.TimelineActivity;
import co.quadetor.app.adapters.AdapterActions;
import co.quadetor.app.adapters.wrappers.ActionWrapper;
import co.quadetor.app.adapters.wrappers.SponsorWrapper;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.api.wrappers.BaseResponseWrapper;
import co.quadetor.app.api.wrappers.LikeResponseWrapper;
import co.quadetor.app.api.wrappers.ListActionsResponseWrapper;
import co.quadetor.app.api.wrappers.RemoveActionResponseWrapper;
import co.quadetor.app.structs.ActionStruct;
import co.quadetor.app.structs.SponsorStruct;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListActionsFragment extends ListFragment {

	public static final String TAG = "ListActionsFragment";
	/**
	 * Bundle keys written by newInstance and read back in onCreate; the event id and filter type
	 * fall back to 0 when absent.
	 */
	private static final String EVENT_ID = "event_id";
	private static final String EVENT_NAME = "event_name";
	private static final String TYPE_FILTER_ACTIONS = "type_filter_actions";
	private static final int REQUEST_CODE_CREATING_NEW_POST = 1;
	/**
	 * Once the adapter has collected this many sponsor ids, the scroll listener sends them at once
	 * instead of waiting for onStop.
	 */
	private static final int MAX_COUNT_SPONSORS = 20;

	private ORMUtilDB mOrmDB;
	private Menu mOptionsMenu;
	private AdapterActions mAdapterActions;
	private ProgressDialog mProgressDialog;
	private String mEventName;
	private int mEventId;
	/**
	 * Time bound, as a UTC string, for the next list request: set to now on creation and refresh,
	 * then moved to the last loaded action's creation time after each page with status 200.
	 */
	private String mPointDate;
	/**
	 * True between the start and finish of a list request; while set, paging, sponsor batching and
	 * updateAction do nothing.
	 */
	private boolean isLoadingActions;
	/**
	 * While true, a list response replaces the adapter contents and the whole list is hidden
	 * during loading. It is cleared only by a status 200 response, so after a failed first load
	 * the next request still replaces the list.
	 */
	private boolean isFirstDownloading = true;
	/**
	 * 0 is the unfiltered list, the only one that keeps the add-post menu item and reloads itself
	 * in the code 8 callback.
	 */
	private int mTypeActions = 0;
	private String mTagForApi = TAG;

	/**
	 * Arguments travel in a Bundle so the system can re-create the fragment with the same event
	 * and filter.
	 */
	public static ListActionsFragment newInstance(int eventId, String eventName, int typeFilterActions) {
		ListActionsFragment fragment = new ListActionsFragment();
		Bundle args = new Bundle();
		args.putInt(EVENT_ID, eventId);
		args.putString(EVENT_NAME, eventName);
		args.putInt(TYPE_FILTER_ACTIONS, typeFilterActions);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		if (getArguments() != null) {
			mEventId = getArguments().getInt(EVENT_ID, 0);
			mEventName = getArguments().getString(EVENT_NAME);
			mTypeActions = getArguments().getInt(TYPE_FILTER_ACTIONS, 0);
		}

		// Each filter type gets its own API tag so callbacks reach only this list
		switch (mTypeActions) {
			case 1:
				mTagForApi += "_" + 1;
				break;
			case 2:
				mTagForApi += "_" + 2;
				break;
			default:
				mTagForApi += "_" + 0;
		}

		mOrmDB = ORMUtilDB.getInstance();
		// The first page is requested relative to the moment the fragment is created.
		mPointDate = Tools.convertTimeToUTCString(new Date());
		LayoutInflater layoutInflater = Tools.getLayoutInflater(getParentActivity());
		mAdapterActions = new AdapterActions(getParentActivity(), layoutInflater, mListenerActionItem);
		mAdapterActions.setFrequencyAdv(5);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The retained instance keeps the adapter and paging state across activity re-creation, so
		// the isFirstDownloading check below skips refetching after a successful first load.
		setRetainInstance(true);

		ListView listView = getListView();
		listView.setOnScrollListener(mScrollListener);
		listView.setOnItemLongClickListener(mLongClickOnItem);

		switch (mTypeActions) {
			case 1:
				setEmptyText(getString(R.string.label_no_items));
				break;
			case 2:
				setEmptyText(getString(R.string.label_no_items));
				break;
			default:
				setEmptyText(getString(R.string.label_no_items));
		}
		setListAdapter(mAdapterActions);

		if (isFirstDownloading) {
			getApiHelper().getListActions(mEventId, mPointDate, mTypeActions, mTagForApi);
			// Sponsors are requested together with the first page; they arrive through the code 16
			// and 13 callbacks.
			getApiHelper().getSponsors(mEventId, mTagForApi);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Registration here is paired with removal in onDetach, so only an attached fragment
		// receives API callbacks.
		super.onAttach(activity);
		if (getApiHelper() != null)
			getApiHelper().addListener(mListenerApi);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The ids are copied before the adapter's set is cleared, so the list handed to
		// sendSponsors keeps them; ids seen since the last batch are sent when the fragment stops.
		ArrayList<Integer> listSponsorsIds = new ArrayList<>(mAdapterActions.getSponsorsIds());
		mAdapterActions.clearSponsorsIds();
		getApiHelper().sendSponsors(mEventId, listSponsorsIds, mTagForApi);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (getApiHelper() != null)
			getApiHelper().removeListener(mListenerApi);
	}

	/**
	 * Returns null while detached; getApiHelper and createAction dereference it without a check.
	 */
	private TimelineActivity getParentActivity() {
		TimelineActivity activity = null;
		if (getActivity() != null) {
			activity = (TimelineActivity) getActivity();
		}
		return activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		mOptionsMenu = menu;
		inflater.inflate(R.menu.menu_list_actions, menu);
		// Filtered lists (type 1 or 2) hide the add-post action; the menu is stored first because
		// hideAddPostMenuItem reads mOptionsMenu.
		if (mTypeActions != 0) {
			hideAddPostMenuItem();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
			case R.id.ic_action_refresh:
				refreshListActions();
				break;
			case R.id.ic_action_add:
				createAction(mEventName, mEventId, 0);
				break;
			default:
				consumed = super.onOptionsItemSelected(item);
				break;
		}
		return consumed;
	}

	private void refreshListActions() {
		// Moving the time bound back to now and setting isFirstDownloading makes the response
		// replace the list instead of extending it.
		mPointDate = Tools.convertTimeToUTCString(new Date());
		isFirstDownloading = true;
		getApiHelper().getListActions(mEventId, mPointDate, mTypeActions, mTagForApi);
	}

	private void createAction(String eventName, int eventId, int challengeId) {
		Intent intent = new Intent(getParentActivity(), CreatePostActivity.class);
		intent.putExtra("event_name", eventName);
		intent.putExtra("event_id", eventId);
		intent.putExtra("challenge_id", challengeId);
		// Started through the parent activity with REQUEST_CODE_CREATING_NEW_POST, the code
		// onActivityResult checks; challengeId is 0 from the menu or the action's id from
		// onTakeChallenge.
		getParentActivity().startActivityForResult(intent, REQUEST_CODE_CREATING_NEW_POST);
	}

	/**
	 * Swaps the refresh icon for an indeterminate progress view while loading and restores it by
	 * clearing the action view.
	 */
	private void setRefreshMenuItem(boolean refreshing) {
		if (mOptionsMenu != null) {
			MenuItem refreshItem = mOptionsMenu.findItem(R.id.ic_action_refresh);

			if (refreshItem != null) {
				if (refreshing) {
					MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
				} else {
					MenuItemCompat.setActionView(refreshItem, null);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_CREATING_NEW_POST:
				if (resultCode == Activity.RESULT_OK) {
					// A successful result must carry the ids of the created actions under
					// "list_id_actions"; they are uploaded off the UI thread.
					List<Integer> listActionIds = data.getIntegerArrayListExtra("list_id_actions");
					new TaskPostingActions(listActionIds).execute();
				}
				break;
		}
	}

	private void hideAddPostMenuItem() {
		if (mOptionsMenu != null) {
			MenuItem addPostItem = mOptionsMenu.findItem(R.id.ic_action_add);
			if (addPostItem != null)
				addPostItem.setVisible(false);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Any item that is not an ActionWrapper is cast to SponsorWrapper.
		if (mAdapterActions.getItem(position) instanceof ActionWrapper) {
			ActionWrapper item = (ActionWrapper) mAdapterActions.getItem(position);
			showDetailsAction(item);
		} else {
			SponsorWrapper item = (SponsorWrapper) mAdapterActions.getItem(position);
			Tools.logD(TAG, item.getTitle());
			// The sponsor click is reported to the API before the sponsor's URL is opened.
			getApiHelper().clickOnSponsor(mEventId, item.getId(), mTagForApi);
			Tools.openURI(getParentActivity(), item.getUrl());
		}
	}

	/**
	 * Callbacks can finish while no view exists, and ListFragment needs its content view to toggle
	 * the list, so the call is skipped then.
	 */
	@Override
	public void setListShownNoAnimation(boolean shown) {
		if (getView() != null) {
			super.setListShownNoAnimation(shown);
		}
	}

	public void setVisibleListFooter(boolean isVisible) {
		mAdapterActions.setVisibleFooter(isVisible);
	}

	/**
	 * Reloads one action from the local database and copies every field into each matching adapter
	 * entry, so a like or other change shows without refetching the page.
	 */
	public void updateAction(int actionId) {
		ActionStruct action = mOrmDB.getActionById(actionId, false);
		// An id of 0 is taken as no stored action; updates are skipped during a list load, since
		// the adapter may be cleared or extended meanwhile.
		if (action.getId() != 0 && !isLoadingActions) {
			for (int i = 0; i < mAdapterActions.getRealSize(); i++) {
				if (mAdapterActions.getItem(i) instanceof ActionWrapper) {
					ActionWrapper actionWrapper = (ActionWrapper) mAdapterActions.getItem(i);
					if (action.getId() == actionWrapper.getId()) {
						actionWrapper.setPrimaryId(action.getPrimaryId());
						actionWrapper.setId(action.getId());
						actionWrapper.setCreatedAt(action.getCreatedAt());
						actionWrapper.setUpdatedAt(action.getUpdatedAt());
						actionWrapper.setUpdatedAtAsString(Tools.formatDateTimelineOnlyTime(action.getUpdatedAt()));
						actionWrapper.setType(action.getType());
						actionWrapper.setCommentsCount(action.getCommentsCount());
						actionWrapper.setParentId(action.getParentId());
						actionWrapper.setLikesCount(action.getLikesCount());
						actionWrapper.setMessage(action.getMessage());
						actionWrapper.setAddress(action.getLocationAddress());
						actionWrapper.setLatitude(action.getLatitude());
						actionWrapper.setLongitude(action.getLongitude());
						actionWrapper.setEventId(action.getEvent().getId());
						actionWrapper.setUserId(action.getUser().getId());
						actionWrapper.setUserName(action.getUser().getName());
						actionWrapper.setUserPhoto(action.getUser().getPhoto());
						actionWrapper.setLikeStatus(action.getLikeStatus());
						actionWrapper.setDeletionFlag(action.getDeletionFlag());
						actionWrapper.setPhotoUrl(action.getSmallPhotoUrl());
						actionWrapper.setSmallPhotoWidth(action.getSmallPhotoWidth());
						actionWrapper.setSmallPhotoHeight(action.getSmallPhotoHeight());
						actionWrapper.setVideoDescription(action.getVideoDescription());
						actionWrapper.setVideoPosterFrameUrl(action.getVideoPosterFrameUrl());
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
						// Notified inside the loop, once for every entry whose id matches.
						mAdapterActions.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Opens the details screen with the ids from item.getListActions(), so it receives that whole
	 * set of actions along with the chosen one; items with id 0 are ignored.
	 */
	private void showDetailsAction(ActionWrapper item) {
		if (item.getId() != 0) {
			ArrayList<Integer> listActionsIds = new ArrayList<>();
			for (ActionWrapper actionWrapper : item.getListActions()) {
				listActionsIds.add(actionWrapper.getId());
			}
			Intent intent = new Intent(getParentActivity(), ActionDetailsActivity.class)
					.putExtra("event_id", mEventId)
					.putExtra("action_id", item.getId())
					.putExtra("event_name", mEventName)
					.putIntegerArrayListExtra("action_ids", listActionsIds);
			getParentActivity().startActivity(intent);
		}
	}

	private void showOfflineIcon(boolean show) {
		if (getParentActivity() != null)
			getParentActivity().showOfflineIcon(show);
	}

	private PackApi getApiHelper() {
		return getParentActivity().getPackApi();
	}

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Runs on every scroll state change, not only when the list comes to rest.
			int lastPosition = getListView().getLastVisiblePosition();

			if (!isLoadingActions) {
				// Asks for the next page when the last visible position reaches the last adapter
				// position: with 20 adapter items, position 19 triggers a load from mPointDate.
				if (lastPosition >= mAdapterActions.getCount() - 1) {
					Tools.logD(TAG, "Loading a new batch of actions...");
					getApiHelper().getListActions(mEventId, mPointDate, mTypeActions, mTagForApi);
				}
				// Sponsor impressions are flushed in batches once MAX_COUNT_SPONSORS or more ids
				// are collected, again copying before clearing.
				if (mAdapterActions.getSponsorsIds().size() >= MAX_COUNT_SPONSORS) {
					ArrayList<Integer> listSponsorsIds = new ArrayList<>(mAdapterActions.getSponsorsIds());
					mAdapterActions.clearSponsorsIds();
					getApiHelper().sendSponsors(mEventId, listSponsorsIds, mTagForApi);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	private AdapterActions.ListenerActionItem mListenerActionItem = new AdapterActions.ListenerActionItem() {
		@Override
		public void onLike(ActionWrapper actionWrapper) {
			// The hint reflects the state being toggled away from: a liked action shows the unlike
			// hint.
			if (actionWrapper.getId() != 0) {
				Tools.showToast(getParentActivity(),
						actionWrapper.getLikeStatus() ? getString(R.string.hint_unlike) : getString(R.string.hint_like),
						Toast.LENGTH_SHORT);
				// The current like status is sent so the API can toggle it; the response arrives
				// as code 5 and refreshes the entry through updateAction.
				getApiHelper().like(actionWrapper.getEventId(), actionWrapper.getId(), actionWrapper.getLikeStatus(),
						mTagForApi);
			}
		}

		@Override
		public void onTakeChallenge(ActionWrapper actionWrapper) {
			// Creating a post for a challenge passes the tapped action's id as the challenge id.
			if (actionWrapper.getId() != 0)
				createAction(mEventName, mEventId, actionWrapper.getId());
		}

		@Override
		public void showDetails(ActionWrapper actionWrapper) {
			if (actionWrapper.getId() != 0)
				showDetailsAction(actionWrapper);
		}
	};

	private AdapterView.OnItemLongClickListener mLongClickOnItem = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
			boolean consumed = false;

			// Only action entries consume the long click, even when no dialog is shown; sponsor
			// entries return false.
			if (mAdapterActions.getItem(position) instanceof ActionWrapper) {
				consumed = true;
				final ActionWrapper actionWrapper = (ActionWrapper) mAdapterActions.getItem(position);

				// Removal is offered only for stored actions (positive id) that carry the deletion
				// flag, and the request is sent only when the user confirms.
				if (actionWrapper.getId() > 0 && actionWrapper.isDeletionFlag()) {
					Tools.showOkAndNoDialog(getParentActivity(), getString(R.string.confirm_remove_action),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE)
								getApiHelper().removePost(mEventId, actionWrapper.getId(), mTagForApi);
						}
					});
				}
			}
			return consumed;
		}
	};

	private PackApi.ApiEvent mListenerApi = new PackApi.ApiEvent() {
		@Override
		public void onStart(int code, String apiCallTag) {
			// Callbacks for other tags, such as the other filter lists sharing the same PackApi,
			// are ignored.
			if (apiCallTag.equals(mTagForApi)) {
				switch (code) {
					// loading the list of actions
					case 3:
						isLoadingActions = true;
						setRefreshMenuItem(isLoadingActions);
						if (isFirstDownloading) {
							// A first load or refresh hides the whole list; later pages only show
							// the adapter's footer.
							setListShownNoAnimation(false);
						} else {
							setVisibleListFooter(isLoadingActions);
						}
						break;
					// loading sponsors
					case 16:
						// Existing sponsors are cleared here and refilled from the database when
						// code 13 finishes.
						mAdapterActions.setLoadingSponsors(true);
						mAdapterActions.clearSponsor();
						break;
					case 20:
						showOfflineIcon(true);
						break;
					case 26:
						// The dialog is created at most once here and dismissed and cleared in the
						// code 20 finish branch.
						if (mProgressDialog == null)
							mProgressDialog = Tools.getIndeterminateProgressDialog(getParentActivity());
						break;
				}
			}
		}

		@Override
		public void onFinish(int code, BaseResponseWrapper data, String apiCallTag) {
			if (apiCallTag.equals(mTagForApi)) {
				switch (code) {
					// list of actions loaded
					case 3:
						ListActionsResponseWrapper listActionsResponseWrapper = (ListActionsResponseWrapper) data;
						// Status 401 sends the user to LoginActivity and leaves the list and
						// loading flag unchanged.
						if (listActionsResponseWrapper.getStatus() == 401) {
							Intent intent = new Intent(getParentActivity(), LoginActivity.class);
							Tools.navigateUpTo(getParentActivity(), intent);
						} else {
							if (isFirstDownloading) {
								mAdapterActions.clear();
							}
							// Captured once before the loop, so every incoming action is compared
							// with the last entry from before this batch.
							ActionWrapper lastAction = mAdapterActions.getLastAction();

							for (ActionStruct action : listActionsResponseWrapper.getActionList()) {
								if (lastAction != null) {
									long lastCreatedAt = lastAction.getCreatedAt().getTime();
									long createdAt = action.getCreatedAt().getTime();

									// An incoming action with the same creation time in
									// milliseconds as that last entry, for example 1000 and 1000,
									// is treated as already shown and skipped.
									if (lastCreatedAt == createdAt) {
										continue;
									}
								}
								mAdapterActions.addItem(mAdapterActions.getActionWrapperItem(action));
							}
							mAdapterActions.notifyDataSetChanged();
							isLoadingActions = false;
							if (isFirstDownloading) {
								setListShownNoAnimation(true);
							} else {
								setVisibleListFooter(isLoadingActions);
							}
							// Only status 200 advances paging; other statuses keep the items but
							// leave mPointDate and isFirstDownloading unchanged.
							if (listActionsResponseWrapper.getStatus() == 200) {
								if (isFirstDownloading)
									isFirstDownloading = false;
								int listSize = listActionsResponseWrapper.getActionList().size();
								if (listSize > 0) {
									// With three actions in the page, the third action's creation
									// time becomes the bound for the next request.
									mPointDate = Tools.convertTimeToUTCString(listActionsResponseWrapper.getActionList().get(listSize - 1).getCreatedAt());
								}
							}
							setRefreshMenuItem(isLoadingActions);
						}
						break;

					// like toggled
					case 5:
						LikeResponseWrapper likeResponseWrapper = (LikeResponseWrapper) data;
						updateAction(likeResponseWrapper.getId());
						break;
					case 8:
						// Only the unfiltered list reloads; every list then shows the offline icon
						// while the event still has unshipped actions in the database.
						if (mTypeActions == 0)
							refreshListActions();
						showOfflineIcon(mOrmDB.getUnshippedActions(mEventId).size() != 0);
						break;
					// sponsors loaded
					case 13:
						// Sponsors are read from the local database rather than from the response
						// data.
						List<SponsorStruct> listSponsors = mOrmDB.getSponsors();
						for (SponsorStruct sponsor : listSponsors) {
							Tools.logD(TAG, "Sponsor's title: " + sponsor.getTitle());
							mAdapterActions.addSponsor(mAdapterActions.getSponsorWrapperItem(sponsor));
						}
						mAdapterActions.setLoadingSponsors(false);
						mAdapterActions.notifyDataSetChanged();
						break;
					case 20:
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						// Only a status 200 removal drops the entry from the adapter, by action
						// id.
						RemoveActionResponseWrapper result = (RemoveActionResponseWrapper) data;
						if (result.getStatus() == 200) {
							mAdapterActions.removeElementByActionId(result.getActionId());
						}
						break;
				}
			}
		}
	};

	/**
	 * Reads each created action from the database on a background thread and publishes it to the
	 * UI thread, where it is posted through PackApi with this list's tag.
	 */
	private class TaskPostingActions extends AsyncTask<Object, ActionStruct, Object> {

		private ProgressDialog mProgressDialog;
		private List<Integer> mListActionIds;

		public TaskPostingActions(List<Integer> listActionIds) {
			mListActionIds = listActionIds;
		}

		@Override
		protected void onPreExecute() {
			if (mProgressDialog == null) {
				mProgressDialog = Tools.getIndeterminateProgressDialog(getParentActivity());
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// One progress update per id, so each update carries a single action.
			for (Integer actionId : mListActionIds) {
				publishProgress(mOrmDB.getActionById(actionId, true));
			}
			return null;
		}

		@Override
		public void onProgressUpdate(ActionStruct... values) {
			ActionStruct action = values[0];
			// The type string selects the upload call; actions of any other type are not posted.
			if (action.getType().equals("MessageAction")) {
				Tools.logD(TAG, String.format("Text action: %s", action.getMessage()));
				getApiHelper().postMessageAction(action, mTagForApi);
			} else if (action.getType().equals("PhotoAction")) {
				getApiHelper().postPhotoAction(action, mTagForApi);
			} else if (action.getType().equals("SproutVideoAction")) {
				getApiHelper().postVideoAction(action, mTagForApi);
			}
		}

		@Override
		protected void onPostExecute(Object o) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}
}
