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
import com.elsaza.leconnect.mobile.adapter.ClassAdapter;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.util.Utils;

import java.util.ArrayList;

/**
 * Every class of the current login; a row opens the class detail (request 4).
 */
public class ClassListFragment extends Fragment {

    private ArrayList<ChatRoomDetail> classes = new ArrayList<>();
    private ClassAdapter adapter;
    private TextView messageView;

    void loadClassList() {
        DialogHelper.showProgress(getActivity());

        ApiManager.getInstance().getClassList(UserPreferences.getLoginId(), null, null, new ApiManager.ClassListListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, getActivity());
            }

            @Override
            public void onSuccess(ArrayList<ChatRoomDetail> loadedClasses) {
                DialogHelper.dismissProgress();
                // The adapter holds this same list, so it is refilled in place.
                classes.clear();
                classes.addAll(loadedClasses);
                adapter.notifyDataSetChanged();
                messageView.setVisibility(classes.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        ((LeConnectMainActivity) getActivity()).setToolbarTitle(getString(R.string.menu_classes));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ClassAdapter(recyclerView, getActivity(), classes);
        recyclerView.setAdapter(adapter);

        messageView = (TextView) view.findViewById(R.id.empty_message);
        messageView.setText(R.string.no_class);

        loadClassList();
        return view;
    }
}
