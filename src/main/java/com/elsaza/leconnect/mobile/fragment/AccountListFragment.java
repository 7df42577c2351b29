package com.elsaza.leconnect.mobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.activity.LeConnectMainActivity;
import com.elsaza.leconnect.mobile.adapter.AccountAdapter;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.model.AccountInfo;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.util.Utils;

import java.util.ArrayList;

/**
 * Every account; a row opens UpdateAccountActivity (request 1), a delete puts a new instance of
 * this fragment in R.id.mainFragments.
 */
public class AccountListFragment extends Fragment {

    private ArrayList<AccountInfo> accounts = new ArrayList<>();
    private AccountAdapter adapter;
    private TextView messageView;

    void loadAccounts() {
        DialogHelper.showProgress(getActivity());

        ApiManager.getInstance().getAccounts(null, new ApiManager.AccountListListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, getActivity());
            }

            @Override
            public void onSuccess(ArrayList<AccountInfo> loadedAccounts) {
                DialogHelper.dismissProgress();
                // The adapter holds this same list, so it is refilled in place.
                accounts.clear();
                accounts.addAll(loadedAccounts);
                adapter.notifyDataSetChanged();
                messageView.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        ((LeConnectMainActivity) getActivity()).setToolbarTitle(getString(R.string.account));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AccountAdapter(recyclerView, getActivity(), accounts);
        recyclerView.setAdapter(adapter);

        messageView = (TextView) view.findViewById(R.id.empty_message);
        messageView.setText(R.string.no_account);

        loadAccounts();
        return view;
    }
}
