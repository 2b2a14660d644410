/*
 * Income detail screen with no behaviour of its own: onCreateView returns whatever
 * BaseFragment.onCreateView builds.
 */
package cn.beldaren.epay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 收入明细界面
 */
public class IncomeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
