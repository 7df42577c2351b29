/*
 * Lists the logged-in user's classes under the renewal alert title. onCreateView builds the
 * RecyclerView, its adapter and the list the adapter reads. It then either shows the no-auth text
 * (auth level 2) or calls loadClassList. loadClassList asks ApiManager for classes and copies the
 * result into that list. The message view serves both as the no-auth notice and as the empty-list
 * notice. onCreate turns on the options menu so onPrepareOptionsMenu can hide the add action.
 */
package com.elsaza.leconnect.mobile.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.activity.LeConnectMainActivity;
import com.elsaza.leconnect.mobile.adapter.RenewalClassAdapter;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.util.Utils;

import java.util.ArrayList;

public class RenewalAlertFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RenewalClassAdapter adapter;
    /**
     * The same list object is given to the adapter in onCreateView, so loadClassList refills it in
     * place and then calls notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<ChatRoomDetail> classes;
    private ApiManager service;
    private TextView messageView;

    /**
     * Dialog button handler that closes the current alert through DialogHelper.
     */
    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            DialogHelper.dismissAlert();
        }
    };

    /**
     * Sends the login id and "1" to getClassList with a progress dialog up. Each callback
     * dismisses the dialog before doing anything else. Errors go to Utils.showError. Success fills
     * the shared list.
     */
    void loadClassList() {
        DebugLog.info("RenewalAlertFragment", "loadClassList");

        DialogHelper.showProgress(getActivity());

        service.getClassList(UserPreferences.getLoginId(), "1", null, new ApiManager.ClassListListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                
                Utils.showError(errorInfo, getActivity());
            }

            @Override
            public void onSuccess(final ArrayList<ChatRoomDetail> loadedClasses) {
                DialogHelper.dismissProgress();

                // Clearing before copying keeps a repeated load from stacking the new classes
                // after the old ones.
                classes.clear();
                // With zero classes nothing is added and the message view is shown with the text
                // it already holds.
                if (loadedClasses.size() > 0) {

                    for (int i = 0; i < loadedClasses.size(); i++) {
                        classes.add(loadedClasses.get(i));
                    }
                    adapter.notifyDataSetChanged();

                    messageView.setVisibility(View.GONE);
                } else {
                    messageView.setVisibility(View.VISIBLE);
                }

            }

        });
    }

    // Inflates the layout and sets up the class list
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {


        final View view = inflater.inflate(R.layout.fragment_renewal_alert, container, false);

        ((LeConnectMainActivity) getActivity()).setToolbarTitle(getActivity().getString(R.string.renewal_alert));

        recyclerView = (RecyclerView) view.findViewById(R.id.renewal_class_list);
        messageView = (TextView) view.findViewById(R.id.message);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        classes = new ArrayList<>();
        adapter = new RenewalClassAdapter(recyclerView, getActivity(), classes);
        recyclerView.setAdapter(adapter);

        // Must be set before loadClassList below, which calls through it.
        service = ApiManager.getInstance();

        // Auth level 2 gets the no_auth text and no request is made. Every other level hides the
        // message and loads the list.
        if (UserPreferences.getAuth() == 2L) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getActivity().getString(R.string.no_auth));
        } else {
            messageView.setVisibility(View.GONE);
            loadClassList();
        }

        return view;
    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        DebugLog.info("RenewalAlertFragment", "onAttach");


    }

    // hides the add action
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        menu.findItem(R.id.action_add).setVisible(false);
    }

    /**
     * Without setHasOptionsMenu(true), onPrepareOptionsMenu is not called for this fragment, so
     * the add action would stay visible.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        DebugLog.info("RenewalAlertFragment", "onDetach");
    }
}
