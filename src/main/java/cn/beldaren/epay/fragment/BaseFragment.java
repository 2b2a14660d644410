package cn.beldaren.epay.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.beldaren.epay.activity.BaseActivity;

/**
 * Base of the tabs. The loading methods drive the loading dialog of the host BaseActivity.
 */
public class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Finds and wires the views of the inflated layout. Subclasses override it.
     */
    public void initView(View view) {
    }

    public void showLoading(String text, boolean show) {
        ((BaseActivity) getActivity()).showLoadDialog(text, show);
    }

    public void setLoading(boolean show) {
        ((BaseActivity) getActivity()).showLoading(show);
    }
}
