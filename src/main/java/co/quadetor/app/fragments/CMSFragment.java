/*
 * Browses a hierarchy of CMS menu items one level at a time, where a level is every item with a
 * given parent id, loaded off the UI thread by GettingCMSItems into AdapterCMSItems. Tapping a
 * folder pushes the current parent id and title onto a stack, switches to that folder and reloads.
 * The adapter's "Up to" callback pops the stack and reloads the level above. Other items open
 * CMSDetailsActivity. The stack is shared with the adapter and survives activity re-creation
 * because the fragment is retained.
 */
package co.quadetor.app.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import co.quadetor.app.R;
import co.quadetor.app.activity.CMSActivity;
import co.quadetor.app.activity.CMSDetailsActivity;
import co.quadetor.app.adapters.AdapterCMSItems;
import co.quadetor.app.adapters.wrappers.CMSItemWrapper;
import co.quadetor.app.structs.CMSMenuItem;
import co.quadetor.app.structs.StackCMSHierarchy;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;

import java.util.List;
import java.util.Stack;

public class CMSFragment extends ListFragment {


    public static final String TAG = "CMSFragment";

    /**
     * Argument keys, written by newInstance and read back in onCreate.
     */
    private static final String TITLE = "title";
    private static final String PARENT_ID = "parent_id";


    private ORMUtilDB mOrmDB;
    /**
     * Levels above the current one, one entry per folder entered, empty at the starting level; the
     * adapter receives this same instance.
     */
    private Stack<StackCMSHierarchy> mStackCMSHierarchy;
    private AdapterCMSItems mAdapterCMSItems;

    private String mTitle;
    /**
     * Parent id whose children are listed; 0 when no arguments were given.
     */
    private int mParentId;


    /**
     * Click for "Up to". When user clicked, we need reset current parent id and title.
     */
    private AdapterCMSItems.ListenerUpToParent mListenerUpToParent = new AdapterCMSItems.ListenerUpToParent() {
        @Override
        public void onUpToParent() {
            // pop on an empty stack throws EmptyStackException, so this may only fire after at
            // least one folder was entered.
            StackCMSHierarchy stackCMSHierarchy = mStackCMSHierarchy.pop();
            mParentId = stackCMSHierarchy.getParentId();
            mTitle = stackCMSHierarchy.getTitle();
            setTitleActionBar(mTitle);
            // An AsyncTask instance runs once, so every reload makes a new one.
            new GettingCMSItems().execute(mParentId);
        }
    };


    /**
     * The title is what the action bar shows for the starting level.
     */
    public static CMSFragment newInstance(final int parentId, final String title) {
        final CMSFragment fragment = new CMSFragment();

        // Passing values through arguments lets the framework restore them when it re-creates the
        // fragment.
        final Bundle data = new Bundle();
        data.putInt(PARENT_ID, parentId);
        data.putString(TITLE, title);
        fragment.setArguments(data);

        return fragment;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Register for onCreateOptionsMenu() callback */
        setHasOptionsMenu(true);

        // Without arguments mParentId stays 0 and mTitle stays null.
        if (getArguments() != null) {
            mParentId = getArguments().getInt(PARENT_ID, 0);
            mTitle = getArguments().getString(TITLE);
        }

        mOrmDB = ORMUtilDB.getInstance();

        // With the instance retained, onCreate is not repeated on configuration change, so this
        // stack and the current level persist.
        mStackCMSHierarchy = new Stack<StackCMSHierarchy>();
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);
        setEmptyText(getString(R.string.label_no_items));

        // The retained instance outlives its activity, so the adapter is made with the current one
        // each time; the task below fills it.
        mAdapterCMSItems = new AdapterCMSItems(
                getParentActivity(),
                Tools.getLayoutInflater(getParentActivity()),
                mStackCMSHierarchy);

        mAdapterCMSItems.setListenerUpToParent(mListenerUpToParent);

        setListAdapter(mAdapterCMSItems);

        // Runs on every activity creation, e.g. after rotation, so the new adapter is refilled for
        // the level held in mParentId.
        new GettingCMSItems().execute(mParentId);

    }


    private CMSActivity getParentActivity() {
        CMSActivity parentActivity = null;
        // getActivity is null while detached; the cast assumes the host is a CMSActivity.
        if (getActivity() != null) {
            parentActivity = (CMSActivity) getActivity();
        }
        return parentActivity;
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final CMSItemWrapper wrapper = mAdapterCMSItems.getItem(position);
        // Only the exact type "folder" navigates; every other type opens the details screen.
        if (wrapper.getType().equals("folder")) {
            /* Remember current parent id and title */
            mStackCMSHierarchy.push(new StackCMSHierarchy(mParentId, mTitle));

            /* Change parent id, and set the name of the folder in which we are now */
            mParentId = wrapper.getId();
            mTitle = wrapper.getTitle();

            setTitleActionBar(mTitle);

            /* Run the process of receiving a folder */
            new GettingCMSItems().execute(mParentId);

        } else {
            final Intent intent = new Intent(getParentActivity(), CMSDetailsActivity.class);
            intent.putExtra("cms_id", wrapper.getId());
            intent.putExtra("cms_title", wrapper.getTitle());
            getParentActivity().startActivity(intent);
        }
    }


    /**
     * ListFragment throws when its content view does not exist yet, so calls made before the view
     * is created or after it is destroyed are ignored.
     */
    public void setListShownNoAnimation(boolean shown) {
        if (getView() != null) {
            super.setListShownNoAnimation(shown);
        }
    }


    private void setTitleActionBar(final String title) {
        // Does nothing while detached.
        if(getParentActivity() != null) {
            getParentActivity().getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Getting cms items from database can be long, run process in async task and remove snippet
     * progress bar after getting all cms items.
     */
    private class GettingCMSItems extends AsyncTask<Integer, Object, List<CMSMenuItem>> {

        @Override
        protected void onPreExecute() {
            // Hides the list so ListFragment shows its progress indicator during loading.
            setListShownNoAnimation(false);
        }


        @Override
        protected List<CMSMenuItem> doInBackground(final Integer... params) {
            // Runs on a worker thread; params[0] is the parent id passed to execute.
            return mOrmDB.getCMSMenuItemsByParentId(params[0]);
        }


        @Override
        protected void onPostExecute(final List<CMSMenuItem> cmsMenuItemsList) {
            // Back on the UI thread here, so the adapter can be touched.
            setListShownNoAnimation(true);

            // Cleared first so no item from the previous level remains.
            mAdapterCMSItems.clear();

            for (final CMSMenuItem item : cmsMenuItemsList) {
                final CMSItemWrapper wrapper =
                        new CMSItemWrapper(
                                item.getId(),
                                item.getTitle(),
                                item.getAnnotation(),
                                item.getBody(),
                                item.getMiddleImage(),
                                item.getType()
                        );
                mAdapterCMSItems.addItem(wrapper);
            }

            /* Add "Up to" item */
            if (!mStackCMSHierarchy.isEmpty()) {
                mAdapterCMSItems.setTitleUpToParent("Up to " + mStackCMSHierarchy.peek().getTitle());
            }

            // One notification after all items are added, rather than one per item.
            mAdapterCMSItems.notifyDataSetChanged();
        }

    }

}
