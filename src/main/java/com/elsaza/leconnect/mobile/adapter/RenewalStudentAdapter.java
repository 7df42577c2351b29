/*
 * Lists students in a RecyclerView with per-student selection toggles and keeps an external
 * select-all icon in step with them. Each bind fills a row from a UserProfile, masks contact
 * details when UserPreferences.getAuth() is 1, and recounts the selected students to set the
 * select-all icon. A toggle writes the student's flag into the shared list and calls
 * notifyDataSetChanged, so all visible rows are rebound and the select-all icon is recomputed.
 */
package com.elsaza.leconnect.mobile.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.UserProfile;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RenewalStudentAdapter extends RecyclerView.Adapter {

    /**
     * Caller's list held by reference; setStudentSelected changes flags in place.
     */
    private ArrayList<UserProfile> students;
    private RecyclerView recyclerView;
    /**
     * Icon outside the list whose selected state means every student is selected; only bindItem
     * updates it, so an empty list never touches it.
     */
    private ImageView selectAllIcon;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    public FragmentActivity activity;


    public RenewalStudentAdapter(RecyclerView recyclerView, FragmentActivity activity, ArrayList<UserProfile> dataSet, ImageView selectAll) {
        this.students = dataSet;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.selectAllIcon = selectAll;
    }


    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    void setStudentSelected(int position, boolean isSelected) {
        DebugLog.debug("RenewalStudentAdapter", "profiling  question  index=" + position);
        // position must be a valid index; ArrayList.get throws for -1 or anything past the end.
        students.get(position).setSelected(isSelected);
        DebugLog.debug("RenewalStudentAdapter", "profiling  question   is_selected=" + students.get(position).isSelected());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RenewalStudentViewHolder) holder, position);
    }


    public void bindItem(final RenewalStudentViewHolder holder, int position) {
        final UserProfile student = students.get(position);
        holder.studentNameView.setText(student.getProfileName());
        holder.contactPersonView.setText(student.getCustomerName());
        holder.studentEmailView.setText(student.getCustomerEmail());
        holder.studentMobileView.setText(student.getCustomerMobile());
        // Join date is converted for display by Utils.formatDisplayDate.
        String joinDate = Utils.formatDisplayDate(student.getJoinDate());
        holder.joinDateView.setText(joinDate);

        // With auth 1 the contact person, email and mobile set above are overwritten with the dash
        // string, so only a dash shows.
        if(UserPreferences.getAuth() == 1){
            holder.contactPersonView.setText(activity.getResources().getString(R.string.dash));
            holder.studentEmailView.setText(activity.getResources().getString(R.string.dash));
            holder.studentMobileView.setText(activity.getResources().getString(R.string.dash));

        }
        // Recounted on every bind, so each bind costs O(n) for n students. Example: 5 students
        // with 5 selected sets the select-all icon; with 4 selected it is cleared.
        int countSelected = 0;
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).isSelected()) {
                countSelected++;
            }

        }
        DebugLog.info("RenewalStudentAdapter", "count=" + countSelected);
        if(countSelected == students.size()){

            selectAllIcon.setSelected(true);

        }else{
            selectAllIcon.setSelected(false);

        }
        // Set in both branches since a recycled holder keeps the state of the last row it showed.
        if (student.isSelected()) {
            holder.selectIcon.setSelected(true);
        } else {
            holder.selectIcon.setSelected(false);
        }
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DebugLog.debug("RenewalStudentAdapter", "profiling  question  click is_selected=" + student.isSelected());
                // The toggle reads the student captured at bind time and writes through
                // holder.getAdapterPosition().
                if (student.isSelected()) {
                    // The icon switches at once and the flag is written at the holder's current
                    // position; the rebind that follows redraws this icon from the flag and
                    // refreshes the select-all icon.
                    holder.selectIcon.setSelected(false);
                    setStudentSelected(holder.getAdapterPosition(), false);
                } else {
                    holder.selectIcon.setSelected(true);
                    setStudentSelected(holder.getAdapterPosition(), true);
                }
                notifyDataSetChanged();
            }
        });


    }

    public RenewalStudentViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.renewal_student_item, parent, false);
        return new RenewalStudentViewHolder(view);
    }

    public static class RenewalStudentViewHolder extends RecyclerView.ViewHolder {
        public TextView studentNameView;
        public TextView contactPersonView;
        public TextView studentEmailView;
        public TextView studentMobileView;
        public TextView joinDateView;
        public ImageView selectIcon;


        public RenewalStudentViewHolder(View v) {
            super(v);
            selectIcon = (ImageView) v.findViewById(R.id.select_icon);
            studentNameView = (TextView) v.findViewById(R.id.student_name);
            contactPersonView = (TextView) v.findViewById(R.id.contact_person);
            studentEmailView = (TextView) v.findViewById(R.id.student_email);
            studentMobileView = (TextView) v.findViewById(R.id.student_mobile);
            joinDateView = (TextView) v.findViewById(R.id.join_date);
        }
    }

}
