/*
 * Stand-in for ultra pull-to-refresh's PtrFrameLayout (load-more fork): a layout around one
 * content child. A pull down starts a refresh, a pull up (with a PtrDefaultHandler2) a load-more,
 * each when the handler allows it; at most one per gesture and none until refreshComplete().
 * Touches still reach the content. No header or footer views are drawn.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {

    private final int touchSlop;
    private PtrHandler ptrHandler;
    private float downY;
    private boolean startedInGesture;
    private boolean running;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void refreshComplete() {
        running = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            startedInGesture = false;
        } else if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
                && ptrHandler != null && !startedInGesture && !running) {
            float dy = ev.getY() - downY;
            View content = getChildAt(0);
            if (dy > touchSlop && ptrHandler.checkCanDoRefresh(this, content, null)) {
                startedInGesture = running = true;
                ptrHandler.onRefreshBegin(this);
            } else if (dy < -touchSlop && ptrHandler instanceof PtrDefaultHandler2
                    && ((PtrDefaultHandler2) ptrHandler).checkCanDoLoadMore(this, content, null)) {
                startedInGesture = running = true;
                ((PtrDefaultHandler2) ptrHandler).onLoadMoreBegin(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
