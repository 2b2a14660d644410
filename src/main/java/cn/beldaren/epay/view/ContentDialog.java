package cn.beldaren.epay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Dialog whose content is a layout resource.
 */
public class ContentDialog extends Dialog {

    public ContentDialog(Context context) {
        super(context);
    }

    /**
     * Shows the dialog with the layout and returns it, so callers find the layout's views on it.
     */
    public ContentDialog showLayoutResource(int layoutResID) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
        show();
        return this;
    }
}
