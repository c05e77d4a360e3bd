/*
 * Lists the actions stored locally for one event that have not been sent yet. The event id comes
 * from the arguments. onActivityCreated wires the scroll listener, the empty text and the adapter,
 * then starts an AsyncTask that reads the actions off the main thread and replaces the adapter's
 * rows. The same load runs again each time the host's PackApi reports that rpc id 8 has finished,
 * so the list follows what is stored. The scroll listener tells the adapter when the list is
 * moving and redraws the rows once it stops.
 */
package co.quadetor.app.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import co.quadetor.app.R;
import co.quadetor.app.activity.ListOfflineActionsActivity;
import co.quadetor.app.adapters.AdapterOfflineActions;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.api.wrappers.BaseResponseWrapper;
import co.quadetor.app.structs.ActionStruct;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;

import java.util.List;

public class ListOfflineActionsFragment extends ListFragment {

    public static final String TAG = "ListOfflineActionsFragment";

    /**
     * Argument key under which newInstance stores the event id.
     */
    private static final String EVENT_ID = "event_id";

    private ORMUtilDB mOrmDB;
    /**
     * Stays 0 when no id was given.
     */
    private int mEventId;

    private AdapterOfflineActions mAdapterOfflineActions;

    private boolean isFling;

    public static ListOfflineActionsFragment newInstance(int eventId) {
        ListOfflineActionsFragment fragment = new ListOfflineActionsFragment();
        Bundle data = new Bundle();
        data.putInt(EVENT_ID, eventId);
        fragment.setArguments(data);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mEventId = getArguments().getInt(EVENT_ID, 0);
        }
        mOrmDB = ORMUtilDB.getInstance();

        // Built in onCreate, when getActivity already returns the host, so the inflater comes from
        // that activity.
        mAdapterOfflineActions = new AdapterOfflineActions(getParentActivity(), Tools.getLayoutInflater(getParentActivity()));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView listView = getListView();
        listView.setOnScrollListener(mScrollListener);
        setEmptyText(getString(R.string.label_no_actions));
        setListAdapter(mAdapterOfflineActions);
        // The list stays hidden behind the progress view until the task's onPostExecute shows it.
        new GettingOfflineActions().execute();
    }

    private ListOfflineActionsActivity getParentActivity() {
        ListOfflineActionsActivity activity = null;
        if (getActivity() != null) {
            activity = (ListOfflineActionsActivity) getActivity();
        }
        return activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registered only when the host already has its PackApi.
        if (getApiHelper() != null) {
            getApiHelper().addListener(mListenerApi);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops rpc id 8 from starting a load for a detached fragment.
        if (getApiHelper() != null) {
            getApiHelper().removeListener(mListenerApi);
        }
    }

    private PackApi getApiHelper() {
        return getParentActivity().getPackApi();
    }

    /**
     * Only the database query runs in the background; onPreExecute and onPostExecute run on the
     * main thread, so they may change the list.
     */
    private class GettingOfflineActions extends AsyncTask<Object, Object, List<ActionStruct>> {

        @Override
        protected void onPreExecute() {
            setListShownNoAnimation(false);
        }

        @Override
        protected List<ActionStruct> doInBackground(Object... params) {
            return mOrmDB.getUnshippedActions(mEventId);
        }

        @Override
        protected void onPostExecute(List<ActionStruct> unshippedActions) {
            setListShownNoAnimation(true);
            // Clearing first means that a reload replaces the rows instead of adding them twice.
            mAdapterOfflineActions.clear();

            for (ActionStruct action : unshippedActions) {
                mAdapterOfflineActions.addItem(mAdapterOfflineActions.getActionWrapperItem(action));
            }

            mAdapterOfflineActions.notifyDataSetChanged();
        }
    }

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Every state except idle counts as moving; when the list goes idle the notify redraws
            // the visible rows with the flag off.
            isFling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            mAdapterOfflineActions.setFling(isFling);
            if (!isFling) {
                mAdapterOfflineActions.notifyDataSetChanged();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };


    private PackApi.ApiEvent mListenerApi = new PackApi.ApiEvent() {
        @Override
        public void onStart(int rpcId, String tag) {

        }

        @Override
        public void onFinish(int rpcId, BaseResponseWrapper baseResponseWrapper, String tag) {
            switch (rpcId) {
                case 8:
                    // The response contents are ignored; the list is read again from the database.
                    new GettingOfflineActions().execute();
                    break;
            }
        }
    };
}
