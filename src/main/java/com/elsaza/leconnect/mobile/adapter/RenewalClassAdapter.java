/*
 * Lists chat rooms by name in a RecyclerView, highlighting rows from each ChatRoomDetail's
 * selected flag. A row tap rewrites every flag in the caller's list, rebinds all rows, then starts
 * RenewalActivity for that room through startActivityForResult on the hosting activity. The list
 * is held by reference, so flag changes are visible to its owner.
 */
package com.elsaza.leconnect.mobile.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.activity.RenewalActivity;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * List of classes in which the selected flag marks the single selected row. Selecting a room opens
 * the renewal screen for it.
 */
public class RenewalClassAdapter extends RecyclerView.Adapter {

    /**
     * Caller's list, not copied; bindItem reads it and the click handler changes its flags.
     */
    private ArrayList<ChatRoomDetail> courses;
    private RecyclerView recyclerView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Starts RenewalActivity, whose result returns to this activity under request code 2.
     */
    public FragmentActivity activity;


    public RenewalClassAdapter(RecyclerView recyclerView, FragmentActivity activity, ArrayList<ChatRoomDetail> dataSet) {
        this.courses = dataSet;
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RenewalClassViewHolder) holder, position);
    }


    public void bindItem(final RenewalClassViewHolder holder, int position) {
        final ChatRoomDetail course = courses.get(position);
        holder.classNameView.setText(course.getRoomName());
            // Set in both branches because a reused holder may still carry the previous row's
            // state.
            if(course.isSelected()) {
                holder.selectIcon.setSelected(true);
                holder.classLayout.setSelected(true);
            }else{
                holder.selectIcon.setSelected(false);
                holder.classLayout.setSelected(false);
            }
        holder.classLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the row whose index equals holder.getAdapterPosition() ends up selected and all others are
                // cleared, so at most one row shows as selected.
                for (int i = 0; i < courses.size(); i++) {
                    if (i == holder.getAdapterPosition()) {
                        courses.get(i).setSelected(true);
                    } else {
                        courses.get(i).setSelected(false);
                    }

                }
                // Rebinds every row so the previously selected one loses its highlight. Example:
                // with three rooms and row 1 tapped, flags become false, true, false. If the
                // holder has no adapter position (-1), every flag is cleared.
                notifyDataSetChanged();
                // Opens renewal type 3 for the course captured at bind time.
                openRenewal(course,3);
            }
        });



    }

    void openRenewal(ChatRoomDetail course, int renewType) {

        Intent intent = new Intent();
        intent.setClass(activity, RenewalActivity.class);
        // This putExtra overload compiles only because ChatRoomDetail is Parcelable or
        // Serializable.
        intent.putExtra("course", course);
        intent.putExtra("type", renewType);
        activity.startActivityForResult(intent, 2);

    }

    public RenewalClassViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached; RecyclerView adds the
        // view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.renewal_alert_item, parent, false);
        return new RenewalClassViewHolder(view);
    }

    public static class RenewalClassViewHolder extends RecyclerView.ViewHolder {
        public ImageView selectIcon;
        public TextView classNameView;
        public LinearLayout classLayout;


        public RenewalClassViewHolder(View v) {
            super(v);
            selectIcon = (ImageView) v.findViewById(R.id.select_renewal_class);
            classNameView = (TextView) v.findViewById(R.id.renewal_class_name);
            classLayout = (LinearLayout) v.findViewById(R.id.renewal_class_layout);
        }
    }

}
