/*
 * Shows students in a RecyclerView with name and avatar and lets the user select several of them.
 * bindStudent parses each student's owner value and checks availability; only rows with available
 * "1" and owner 1 get a tap listener, which flips that student's isSelected and rebinds every row.
 * Other rows show unselected and ignore taps. A tap never clears other students, so any number can
 * be selected at once.
 */
package com.elsaza.leconnect.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.model.UserProfile;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Selectable student list. Taps toggle isSelected on the UserProfile objects in the list passed
 * in.
 */
public class ChatStudentAdapter extends RecyclerView.Adapter{

    public Context context;
    private RecyclerView recyclerView;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Not copied; getItemCount reads its size on each call.
     */
    private ArrayList<UserProfile> students;

    public ChatStudentAdapter(RecyclerView recyclerView, Context context, ArrayList<UserProfile> students) {
        this.students = students;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return this.students.size();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createStudentViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindStudent((ChatStudentViewHolder) viewHolder, i);
    }

    public void bindStudent(final ChatStudentViewHolder holder, final int position) {
        final UserProfile student = this.students.get(position);
        // owner arrives as a string and is parsed on every bind; a null or non-numeric value
        // throws NumberFormatException before any view is set.
        int owner = Integer.valueOf(student.getOwner());

        holder.nameText.setText(student.getProfileName());


        // no_picture stands in when the URL is empty, while the image loads, or if it fails;
        // resetting first clears a recycled holder's previous avatar.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).showImageOnFail(R.drawable.no_picture)
                .showImageForEmptyUri(R.drawable.no_picture)
                .showImageOnLoading(R.drawable.no_picture)
                .resetViewBeforeLoading(true)
                .build();

        this.imageLoader.displayImage(student.getImageUrl(), holder.avatarImage, options);

        // Only available "1" rows with owner 1 get a click listener. getAvailable must not be null or
        // equals throws.
        if(student.getAvailable().equals("1") && owner == 1)
        {
            // Set in both branches so a recycled holder does not keep another student's selected
            // state.
            if(student.isSelected())
            {
                holder.selectIcon.setSelected(true);
            }else
            {
                holder.selectIcon.setSelected(false);
            }
            // A new listener replaces the old one on every bind, so the captured position and
            // student follow the row the holder currently shows.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.info("ChatStudentAdapter", "["+position+"]avaible ="+student.getAvailable()+ ", is select ="+student.isSelected());
                    // The tap reads the list at the captured position and flips isSelected, then
                    // rebinds everything.
                    if(!students.get(position).isSelected())
                    {
                        students.get(position).setSelected(true);
                    }else
                    {
                        students.get(position).setSelected(false);
                    }

                    // Rebinding every row redraws this icon from the new flag; other students'
                    // flags are untouched.
                    notifyDataSetChanged();
                }
            });
        }else
        {
            holder.selectIcon.setSelected(false);
            // A recycled holder must not keep the listener of the row it showed before.
            holder.layout.setOnClickListener(null);
            DebugLog.info("ChatStudentAdapter", "can not do anything");
        }

        // Students whose owner value is not 1 are shown unselected
        if(owner != 1)
        {
            // This runs after the available branch, so it also clears rows that are selected.
            holder.selectIcon.setSelected(false);
            DebugLog.info("ChatStudentAdapter", "can not do anything, show no enough auth dailog ");
        }

    }


    /**
     * i is the view type and is not used, so every row uses chat_student_item.
     */
    public ChatStudentViewHolder createStudentViewHolder(final ViewGroup parent, final int i) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_student_item, parent, false);
        return new ChatStudentViewHolder(v);

    }

    /**
     * The casts assume chat_student_item has these ids with these view types, including a
     * RoundedImageView for the avatar.
     */
    public static class ChatStudentViewHolder extends RecyclerView.ViewHolder  {
        public ImageView selectIcon;
        public TextView nameText;
        public RoundedImageView avatarImage;
        public RelativeLayout layout;

        public ChatStudentViewHolder(View v) {
            super(v);
            selectIcon = (ImageView)v.findViewById(R.id.select_icon);
            nameText = (TextView)v.findViewById(R.id.student_name);
            avatarImage = (RoundedImageView)v.findViewById(R.id.student_image);
            layout = (RelativeLayout)v.findViewById(R.id.chat_student_layout);
        }
    }

}
