/*
 * Base holder for cursor-backed rows; bind fills it from the cursor's current row.
 */
package com.elsaza.leconnect.mobile.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class CursorViewHolder extends RecyclerView.ViewHolder {



    public CursorViewHolder(View itemView) {

        super(itemView);

    }

    public abstract void bind(Cursor cursor);

}
