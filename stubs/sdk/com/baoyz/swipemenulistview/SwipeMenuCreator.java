// Stand-in for the SwipeMenuListView library (outside code that can't be had): builds the menu of a row.
package com.baoyz.swipemenulistview;

/**
 * Called by {@link SwipeMenuListView} once for every row it binds, to fill that row's menu.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
