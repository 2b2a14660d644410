/*
 * Stand-in for ultra pull-to-refresh's PtrHandler (load-more fork): what PtrFrameLayout asks
 * before a pull down and calls when a refresh starts.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
