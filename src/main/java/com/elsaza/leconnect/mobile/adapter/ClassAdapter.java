/*
 * Lists courses as rows with a name and a time, and lets the user open one. bindCourse fills each
 * class_item row from the ChatRoomDetail at that index and sets a tap listener. A tap makes that
 * course the only selected one, rebinds every row, and starts ClassDetailActivity for a result
 * with the course attached.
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
import com.elsaza.leconnect.mobile.activity.ClassDetailActivity;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Course list backed by the ChatRoomDetail list passed in. A click sets isSelected on those same
 * objects.
 */
public class ClassAdapter extends RecyclerView.Adapter  {


    /**
     * Starts ClassDetailActivity and receives its result with request code 4.
     */
    public FragmentActivity activity;
    private RecyclerView recyclerView;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ArrayList<ChatRoomDetail> courses;

    public ClassAdapter(RecyclerView recyclerView, FragmentActivity activity, ArrayList<ChatRoomDetail> courses) {
        this.courses = courses;
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on each call, so the row count follows that list after a
        // notify.
        return this.courses.size();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createClassViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindCourse((ClassViewHolder) viewHolder, i);
    }

    /**
     * Both branches set the selected state because recycled holders keep their old state. The date
     * field shows getTime.
     */
    public void bindCourse(final ClassViewHolder holder, int i) {
        // Captured for the listener, which opens this object even though selection is decided by
        // the adapter position at tap time.
        final ChatRoomDetail course = this.courses.get(i);

        holder.nameText.setText(course.getRoomName());
        holder.dateText.setText(course.getTime());

        if(course.isSelected())
        {
            holder.selectIcon.setSelected(true);
            holder.layout.setSelected(true);
        }else
        {
            holder.selectIcon.setSelected(false);
            holder.layout.setSelected(false);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // After this loop isSelected is true only for the row at holder.getAdapterPosition(), so at most one
                // row is shown selected.
                for (int i = 0; i < courses.size(); i++) {
                    // If getAdapterPosition returns RecyclerView.NO_POSITION (-1), no index
                    // matches and every course is cleared, but the captured course still opens.
                    if (i == holder.getAdapterPosition()) {
                        courses.get(i).setSelected(true);
                    } else {
                        courses.get(i).setSelected(false);
                    }
                }
                // Notify any registered observers that the data set has changed.
                notifyDataSetChanged();
                openClassDetail(course);
            }
        });

    }

    void openClassDetail(ChatRoomDetail course) {
        Intent intent = new Intent();
        intent.setClass(this.activity, ClassDetailActivity.class);
        // The ChatRoomDetail goes in under the key "course", which compiles only because it is
        // Serializable or Parcelable.
        intent.putExtra("course", course);
        activity.startActivityForResult(intent, 4);
    }

    /**
     * i is the view type and is not used, so every row inflates class_item without attaching it to
     * the parent.
     */
    public ClassViewHolder createClassViewHolder(final ViewGroup parent, final int i) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_item, parent, false);
        final ClassViewHolder classViewHolder = new ClassViewHolder(v);
        return classViewHolder;

    }

    /**
     * The casts assume class_item has these ids with these view types; class_layout must be a
     * LinearLayout here.
     */
    public static class ClassViewHolder extends RecyclerView.ViewHolder  {
        public ImageView selectIcon;
        public TextView nameText;
        public TextView dateText;
        public LinearLayout layout;

        public ClassViewHolder(View v) {
            super(v);
            selectIcon = (ImageView)v.findViewById(R.id.select_class);
            nameText = (TextView)v.findViewById(R.id.class_name);
            dateText = (TextView)v.findViewById(R.id.class_date);
            layout = (LinearLayout)v.findViewById(R.id.class_layout);
        }
    }

}
