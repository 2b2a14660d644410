package cn.beldaren.epay.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Download progress dialog of the version update.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
