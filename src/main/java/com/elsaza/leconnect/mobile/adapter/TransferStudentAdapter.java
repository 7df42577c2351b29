/*
 * Shows students in a transfer list where tapping a row toggles its selection. Every row gets the
 * fixed transferring label, and contact details are masked at auth level 1. The selection flag
 * lives on each UserProfile in the shared list, so whoever holds that list can read which students
 * are chosen. A tap flips the flag and notifyDataSetChanged rebinds all rows, so each icon matches
 * its flag.
 */
package com.elsaza.leconnect.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.model.UserProfile;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists students being transferred. isSelected() serves as each row's selection flag.
 */
public class TransferStudentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    public Context context;
    /**
     * Held by reference; the toggle below writes setSelected on these same objects.
     */
    private ArrayList<UserProfile> students;
    private RecyclerView recyclerView;


    public TransferStudentAdapter(RecyclerView recyclerView, Context context,
                                  ArrayList<UserProfile> students) {
        this.students = students;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTransferViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TransferViewHolder instances.
        TransferViewHolder studentHolder = (TransferViewHolder) holder;
        bindStudent(studentHolder, position);
    }

    public void bindStudent(TransferViewHolder holder, final int position) {
        final UserProfile student = students.get(position);

        holder.statusText.setText(context.getResources().getString(R.string.transferring));
        holder.mobileText.setText(student.getCustomerMobile());
        holder.emailText.setText(student.getCustomerEmail());
        holder.nameText.setText(student.getProfileName());
        // Only the formatted date is shown here, with no age appended.
        holder.dobText.setText( Utils.formatDisplayDate(student.getDob()));

        if(UserPreferences.getAuth() == 1) {
            holder.mobileText.setText(context.getResources().getString(R.string.dash));
            holder.emailText.setText(context.getResources().getString(R.string.dash));
        }

        // Set on every bind in both directions, because a recycled holder may still show the
        // previous student's selected state.
        if(student.isSelected()) {
            holder.selectIcon.setSelected(true);
        } else {
            holder.selectIcon.setSelected(false);
        }

        holder.transferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time; that entry's flag is inverted, e.g.
                // false becomes true, and the icon turns selected after the rebind.
                if(!students.get(position).isSelected()){
                    students.get(position).setSelected(true);
                }
                else{
                    students.get(position).setSelected(false);
                }
                // Rebinds every row rather than just this one; that rebind is what refreshes
                // selectIcon from the new flag.
                notifyDataSetChanged();
            }
        });
    }

    public TransferViewHolder createTransferViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transfer_student_item, parent, false);
        return new TransferViewHolder(view);
    }

    /**
     * Looks up the row's views once; statusText uses R.id.status, not the student_status id of the
     * other student row.
     */
    public static class TransferViewHolder extends RecyclerView.ViewHolder {
        public ImageView selectIcon;
        public TextView nameText;
        public TextView dobText;
        public TextView emailText;
        public TextView mobileText;
        public TextView statusText;
        public LinearLayout transferLayout;


        public TransferViewHolder(View itemView) {
            super(itemView);
            selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
            nameText = (TextView) itemView.findViewById(R.id.student_name);
            dobText = (TextView) itemView.findViewById(R.id.student_dob);
            emailText = (TextView) itemView.findViewById(R.id.student_email);
            mobileText = (TextView) itemView.findViewById(R.id.student_mobile);
            statusText = (TextView) itemView.findViewById(R.id.status);
            transferLayout = (LinearLayout) itemView.findViewById(R.id.transfer_layout);


        }
    }
}
