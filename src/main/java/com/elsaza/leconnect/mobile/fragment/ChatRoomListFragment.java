package com.elsaza.leconnect.mobile.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.activity.LeConnectMainActivity;
import com.elsaza.leconnect.mobile.adapter.ChatRoomCursorAdapter;
import com.elsaza.leconnect.mobile.provider.MessageProvider;
import com.elsaza.leconnect.mobile.session.UserPreferences;

/**
 * The chat rooms of the current login, newest message first. The loader requeries whenever the
 * provider reports a change; a row opens the chat (request 5).
 */
public class ChatRoomListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ChatRoomCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_room_list, container, false);

        ((LeConnectMainActivity) getActivity()).setToolbarTitle(getString(R.string.menu_chats));

        ListView listView = (ListView) view.findViewById(R.id.chat_room_list);
        listView.setEmptyView(view.findViewById(R.id.empty_message));
        adapter = new ChatRoomCursorAdapter(getActivity(), getActivity(), null, null, null);
        listView.setAdapter(adapter);

        getLoaderManager().initLoader(0, null, this);
        return view;
    }

    // hides the add action
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_add).setVisible(false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MessageProvider.chatRoomUri, ChatRoomCursorAdapter.projection,
                "account_id=?", new String[]{UserPreferences.getLoginId()}, "new_message_timestamp DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
