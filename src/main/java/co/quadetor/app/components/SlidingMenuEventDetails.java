/*
 * Drives a sliding drawer that holds a grid menu of event-detail items plus a loading overlay.
 * setRootView must run first: it wires the open and close listeners, finds the handle, the loading
 * layout and the grid, and hands the grid to the GridMenuWrapper. Every other method delegates to
 * that wrapper. Items are built from CommonMenuItem with a starting value of 0, and populate runs
 * after additions and value changes so the grid shows them.
 */
package co.quadetor.app.components;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SlidingDrawer;

import co.quadetor.app.R;
import co.quadetor.app.adapters.wrappers.MenuItemEventDetails;
import co.quadetor.app.structs.CommonMenuItem;
import co.quadetor.app.utils.GridMenuWrapper;
import co.quadetor.app.views.CustomSlidingDrawer;
import co.quadetor.app.views.GridMenu;

import java.util.List;

public class SlidingMenuEventDetails {
    private CustomSlidingDrawer mSlidingDrawer;
    private FrameLayout flProgressLayout;
    private GridMenuWrapper mGridMenuWrapper;
    private ImageButton ivHandle;
    private GridMenu mGridMenu;

    /**
     * Swaps the handle image to the close arrow when the drawer opens. ivHandle is assigned in
     * setRootView, the same method that registers this listener.
     */
    private SlidingDrawer.OnDrawerOpenListener mOnDrawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
        @Override
        public void onDrawerOpened() {
            ivHandle.setImageResource(R.drawable.close_arrow);
        }
    };

    /**
     * Restores the open arrow on the handle once the drawer has closed.
     */
    private SlidingDrawer.OnDrawerCloseListener mOnDrawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
        @Override
        public void onDrawerClosed() {
            ivHandle.setImageResource(R.drawable.open_arrow);
        }
    };

    /**
     * Only the GridMenuWrapper is created here. The views stay null until setRootView, so
     * closeMenu and showLoadingAnimation need it to have run first.
     */
    public SlidingMenuEventDetails(Context context) {
        mGridMenuWrapper = new GridMenuWrapper(context);
    }


    public void setRootView(CustomSlidingDrawer slidingDrawer) {
        mSlidingDrawer = slidingDrawer;
        mSlidingDrawer.setOnDrawerOpenListener(mOnDrawerOpenListener);
        mSlidingDrawer.setOnDrawerCloseListener(mOnDrawerCloseListener);
        // The handle view is cast to ImageButton because both listeners change its image resource.
        ivHandle = ((ImageButton) mSlidingDrawer.getHandle());
        // The loading layout is looked up on the whole drawer, while the grid is looked up inside
        // the drawer's content view.
        flProgressLayout = (FrameLayout) mSlidingDrawer.findViewById(R.id.loading_data);
        mGridMenu = (GridMenu) mSlidingDrawer.getContent().findViewById(R.id.grid_menu);
        mGridMenuWrapper.setGridMenu(mGridMenu);
    }

    public void setListenerClickOnItem(GridMenuWrapper.OnItemClickListener onItemClickListener) {
        mGridMenuWrapper.setOnItemClickListener(onItemClickListener);
    }

    public void closeMenu() {
        mSlidingDrawer.close();
    }

    public MenuItemEventDetails getMenuItem(int position) {
        return mGridMenuWrapper.getItem(position);
    }

    public int getCountMenuItems() {
        return mGridMenuWrapper.getCountItems();
    }

    /**
     * Sets the count on the menu item whose custom type is "timeline", if one was added. populate
     * still runs when that item is missing, so setAmountActions(3) with no such item only redraws
     * the grid.
     */
    public void setAmountActions(int amountActions) {
        MenuItemEventDetails item = mGridMenuWrapper.getMenuItemByCustomType("timeline");

        if (item != null) {
            item.setValue(amountActions);
        }

        mGridMenuWrapper.populate();
    }

    /**
     * Adds every item with value 0 and calls populate once after the loop, rather than once per
     * item as addMenuItem does.
     */
    public void addMenuItems(List<CommonMenuItem> listCommonMenuItems) {
        for (CommonMenuItem item : listCommonMenuItems) {
            mGridMenuWrapper.addItem(
                    new MenuItemEventDetails(
                            item.getId(),
                            item.getSourceId(),
                            item.getTitle(),
                            item.getCustomType(),
                            0,
                            item.getImageUrl()));
        }
        mGridMenuWrapper.populate();
    }

    /**
     * Converts one item with value 0 and repopulates the grid straight away.
     */
    public void addMenuItem(CommonMenuItem commonMenuItem) {
        mGridMenuWrapper.addItem(
                new MenuItemEventDetails(
                        commonMenuItem.getId(),
                        commonMenuItem.getSourceId(),
                        commonMenuItem.getTitle(),
                        commonMenuItem.getCustomType(),
                        0,
                        commonMenuItem.getImageUrl()));
        mGridMenuWrapper.populate();
    }

    /**
     * Delegates to the wrapper without calling populate.
     */
    public void clear() {
        mGridMenuWrapper.clear();
    }

    /**
     * Passing true shows the loading layout and hides the grid. Passing false sets the layout to
     * GONE, so it takes no space, and shows the grid again.
     */
    public void showLoadingAnimation(boolean show) {
        if (show) {
            flProgressLayout.setVisibility(View.VISIBLE);
            mGridMenuWrapper.hide();
        } else {
            flProgressLayout.setVisibility(View.GONE);
            mGridMenuWrapper.show();
        }
    }
}
