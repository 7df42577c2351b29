/*
 * Adapts a RecyclerView to the rows of a Cursor by delegating counting, row lookup, inflation and
 * binding to an inner support CursorAdapter. Because CursorAdapter's newView and bindView carry no
 * view type or holder, subclasses hand them over through the viewType and holder fields via
 * setViewType and setHolder just before each call. Subclasses must call initAdapter in their
 * constructor, since the other methods all use cursorAdapter.
 */
package com.elsaza.leconnect.mobile.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elsaza.leconnect.mobile.log.DebugLog;

public abstract class CursorRecyclerAdapter<T extends CursorViewHolder> extends RecyclerView.Adapter<T> {


    /**
     * Type stored by setViewType and read by the next newView.
     */
    private int viewType;
    protected final Context context;
    /**
     * Holder whose bind runs on the next bindView; overwritten before each bind.
     */
    private T holder;
    protected CursorAdapter cursorAdapter;

    protected CursorRecyclerAdapter(Context context) {
        this.context = context;
    }

    private int getDirection(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("message_direction"));
    }

    @Override
    public int getItemCount() {
        // CursorAdapter reports 0 while it has no valid cursor, so a missing cursor gives an empty
        // list.
        return cursorAdapter.getCount();
    }

    @Override
    public int getItemViewType(int position) {

        DebugLog.info("RecyclerViewCursorAdapter", "item type getItemViewType");
        return getDirection((Cursor) cursorAdapter.getItem(position));

    }


    public void changeCursor(Cursor cursor) {
        // swapCursor hands back the previous cursor without closing it; notifyDataSetChanged then
        // rebinds every visible row.
        cursorAdapter.swapCursor(cursor);
        notifyDataSetChanged();
    }


    protected void initAdapter(Cursor cursor, int flags,final int firstLayout, final int secondLayout, final boolean attachToRoot) {
        cursorAdapter = new CursorAdapter(context, cursor, flags) {

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {

                // Returns null whenever the cursor is null, whatever the type.
                DebugLog.info("RecyclerViewCursorAdapter", "newView type ="+viewType);
                // view type 1 uses the second layout, every other type the first one
                return (cursor != null) ?(viewType ==1) ? LayoutInflater.from(context).inflate(secondLayout, parent, attachToRoot) : (viewType ==2) ? LayoutInflater.from(context).inflate(firstLayout,
                        parent, attachToRoot) : LayoutInflater.from(context).inflate(firstLayout,
                        parent, attachToRoot)
                        : null;

            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                DebugLog.info("RecyclerViewCursorAdapter", "bindView");
                holder.bind(cursor);
            }
        };
    }

    protected void setHolder(T holder) {
        this.holder = holder;
    }
    protected void setViewType(int type) {
        this.viewType = type;
    }
}
