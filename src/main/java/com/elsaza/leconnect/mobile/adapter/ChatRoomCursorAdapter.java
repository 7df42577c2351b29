/*
 * Binds rows of a chat-room cursor to chatroom_item views, showing each room's name, avatar,
 * latest message, relative time and unread badge. bindView looks up every column by name on each
 * bind. The adapter keeps one selected room as a profileId and classId pair, set in the
 * constructor and replaced on each tap; rows whose ids match get the selected icon and the
 * activated state. A tap also rebinds all rows, clears that room's unread count in
 * MessageRepository by its _id, and opens ChatActivity. formatTimeAgo turns a millisecond
 * timestamp into a single count-and-unit string for the time label.
 */
package com.elsaza.leconnect.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.activity.ChatActivity;
import com.elsaza.leconnect.mobile.api.MessageRepository;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class ChatRoomCursorAdapter extends CursorAdapter {

    /**
     * Lists the columns bindView reads; a cursor lacking one of them makes getColumnIndex return
     * -1 and that read fails.
     */
    public static final String[] projection = {
            "chatroominfo_table._id",
            "new_message_timestamp",
            "vendor_name",
            "profile_id",
            "class_id",
            "profile_name",
            "profile_image",
            "un_read_count",
            "new_message"
    };


    /**
     * Used for string resources and inflation; the activity field is kept separately to start
     * ChatActivity for a result.
     */
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private FragmentActivity activity;
    /**
     * Ids of the room currently shown as selected; bindView compares each row's ids against this
     * pair, and a tap overwrites both.
     */
    private String profileId;
    private String classId;



    // Constructor
    public ChatRoomCursorAdapter(FragmentActivity activity, Context context,Cursor c, String classId, String profileId) {
        super(context, c);
        this.context = context;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.classId = classId;
        this.profileId = profileId;

    }

    /**
     * Returning false for every position turns off the list's own item selection and clicks, so
     * taps reach a row only through the layout listener set in bindView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        DebugLog.info("ChatRoomCurseAdapter", "newView");
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the parent but not attached, so the row gets its layout params and is
        // returned for bindView to fill.
        View v = inflater.inflate(R.layout.chatroom_item, parent, false);
        return v;
    }

    /**
     * Returns only the largest nonzero unit, with singular or plural strings, and integer division
     * rounds every count down. Years count as 365 days and months as 30 days, and Math.abs makes a
     * future time read the same as a past one. Example: a difference of 5,400,000 ms gives 0
     * years, 0 months, 0 days and 1 hour, so the result is "1 " plus the hour string; 45 days
     * gives diffMonths 1 and the month string rather than 45 days.
     */
    String formatTimeAgo(long time){

        Date today = new Date();

        long diff = Math.abs(today.getTime() - time);

        long diffYears = diff / (365L * 24 * 60 * 60 * 1000);
        long diffMonths = diff / (30L * 24 * 60 * 60 * 1000);

        long diffDays = diff / (24L * 60 * 60 * 1000);
        long diffHours = diff / (60L * 60 * 1000);
        long diffMins = diff / (60L * 1000);
        long diffSec = diff / (1000L);

        // These parts split the remainder below one day into hours, minutes and seconds, and they
        // feed only the log line, not the returned text.
        long dayRemainder = diff % (24L * 60 * 60 * 1000);
        long hoursPart = dayRemainder / (60L * 60 * 1000);
        long hourRemainder = dayRemainder % (60L * 60 * 1000);
        long minutesPart = hourRemainder / (60L * 1000) ;
        long minuteRemainder = hourRemainder % (60L * 1000);
        long secondsPart = minuteRemainder / 1000;


        DebugLog.info("ChatRoomCurseAdapter", "d="+diffDays + ", h="+ hoursPart + ", min="+minutesPart +", s=" + secondsPart);
        DebugLog.info("ChatRoomCurseAdapter", "diff ="+minuteRemainder + ",y="+diffYears + ", m="+diffMonths +", d=" + diffDays + ", h=" + diffHours + ", min="
                + diffMins + ", s=" + diffSec);

        // Checked from the largest unit down and the first nonzero one wins, so 400 days gives
        // diffYears 1 and the singular year string.
        if(diffYears != 0)
        {
            if(diffYears == 1)
            {
                return diffYears+" " + context.getResources().getString(R.string.year);
            }else
            {
                return diffYears+" " + context.getResources().getString(R.string.years);
            }

        }else if(diffMonths != 0)
        {
            if(diffMonths == 1)
            {
                return diffMonths+" " + context.getResources().getString(R.string.month);
            }else
            {
                return diffMonths+" " + context.getResources().getString(R.string.months);
            }

        }else if(diffDays != 0)
        {
            if(diffDays == 1)
            {
                return diffDays+" " + context.getResources().getString(R.string.s_day);
            }else
            {
                return diffDays+" " + context.getResources().getString(R.string.days);
            }

        }else if(diffHours != 0)
        {
            if(diffHours == 1)
            {
                return diffHours+" " + context.getResources().getString(R.string.hour);
            }else
            {
                return diffHours+" " + context.getResources().getString(R.string.hours);
            }

        }else if(diffMins != 0)
        {
            if(diffMins == 1)
            {
                return diffMins+" " + context.getResources().getString(R.string.minute);
            }else
            {
                return diffMins+" " + context.getResources().getString(R.string.minutes);
            }

        }else if(diffSec != 0)
        {
            if(diffSec == 1)
            {
                return diffSec+" " + context.getResources().getString(R.string.second);
            }else
            {
                return diffSec+" " + context.getResources().getString(R.string.seconds);
            }

        }else
        {
            // Below one second diff is under 1000 and every count is 0, so the text is a literal 0
            // with the singular second string.
            return "0" + " " + context.getResources().getString(R.string.second);
        }

    }



    @Override
    public void bindView(View v, Context context, Cursor cursor) {

        DebugLog.info("ChatRoomCurseAdapter", "bindView");

        final RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.chatroom_layout);
        RoundedImageView profileIcon = (RoundedImageView) v.findViewById(R.id.profile_icon);
        TextView profileNameText = (TextView) v.findViewById(R.id.profile_name);
        TextView newMessageText = (TextView) v.findViewById(R.id.new_message);
        TextView chatTime = (TextView) v.findViewById(R.id.chat_time);
        TextView bubbleNumText = (TextView) v.findViewById(R.id.bubble_num);
        final ImageView selectIcon = (ImageView)v.findViewById(R.id.student_select_icon);

        // Captured now for the tap listener's log, because the cursor moves on to other rows after
        // bindView returns.
        final int position = cursor.getPosition();
        int count = cursor.getCount();

        // Every value is read while the cursor sits on this row; the final ones are captured by
        // the click listener so it acts on this row later.
        final int id  = cursor.getInt(cursor.getColumnIndex("_id"));
        final String profileId = cursor.getString(cursor.getColumnIndex("profile_id"));
        final String classId = cursor.getString(cursor.getColumnIndex("class_id"));
        final String imageURL = cursor.getString(cursor.getColumnIndex("profile_image"));
        String unReadCountStr = cursor.getString(cursor.getColumnIndex("un_read_count"));
        String timestamp = cursor.getString(cursor.getColumnIndex("new_message_timestamp"));
        String newMessage = cursor.getString(cursor.getColumnIndex("new_message"));
        final String profileName = cursor.getString(cursor.getColumnIndex("profile_name"));

        if (cursor != null) {
            profileNameText.setText(profileName);
            newMessageText.setText(newMessage);

            DebugLog.info("ChatRoomCurseAdapter", "timestamp =" +timestamp);
            if(timestamp != null)
            {
                // The stored value is parsed as milliseconds since the epoch to match
                // Date.getTime; a non-numeric string throws NumberFormatException.
                chatTime.setText(formatTimeAgo(Long.valueOf(timestamp)));
            }



            DebugLog.info("ChatRoomCurseAdapter", " id="
                    + cursor.getLong(cursor.getColumnIndex("_id")));
            DebugLog.info("ChatRoomCurseAdapter", " profile id=" + profileId);
            DebugLog.info("ChatRoomCurseAdapter", " profile name=" + profileName);
            DebugLog.info("ChatRoomCurseAdapter", " profile image=" + imageURL);
            DebugLog.info("ChatRoomCurseAdapter", " classId=" + classId);

            // A missing, empty or failed image URL shows no_picture, which also stands in while
            // loading; resetting first clears a recycled view's previous avatar.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).showImageOnFail(R.drawable.no_picture)
                    .showImageForEmptyUri(R.drawable.no_picture)
                    .showImageOnLoading(R.drawable.no_picture)
                    .resetViewBeforeLoading(true)
                    .build();

            this.imageLoader.displayImage(imageURL, profileIcon, options);

            // A null count means no badge; a non-numeric string throws NumberFormatException.
            int unReadCount = 0;
            if(unReadCountStr != null)
            {
                unReadCount = Integer.valueOf(unReadCountStr);
            }

            if(unReadCount > 0)
            {
                bubbleNumText.setVisibility(View.VISIBLE);
                // Counts above 99, such as 150, show the nine_nine_up string instead of the
                // number, while 42 shows "42" as stored.
                if(unReadCount > 99)
                {
                    bubbleNumText.setText(activity.getResources().getString(R.string.nine_nine_up));
                }else
                {
                    bubbleNumText.setText(unReadCountStr);
                }
            }else
            {
                bubbleNumText.setVisibility(View.GONE);
            }

            // A room with no message gets an empty time label even if a timestamp was set above.
            if(newMessage == null)
            {
                chatTime.setText("");
            }
        }

        if(count > 0)
        {
            DebugLog.info("ChatRoomCurseAdapter", " mClassId=" + this.classId);
            DebugLog.info("ChatRoomCurseAdapter", " mProfileId=" + profileId);
        }

        // Only the tapped room, whose ids the adapter keeps, shows as selected.
        boolean selected = profileId != null && profileId.equals(this.profileId) && classId != null && classId.equals(this.classId);
        // Both branches set the drawable and the activated state, so a recycled row drops the
        // previous room's look; the locals profileId and classId shadow the fields, which are
        // reached through this.
        selectIcon.setImageDrawable(activity.getResources().getDrawable(selected ? R.drawable.green_double_circle : R.drawable.select_off));
        layout.setActivated(selected);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.info("ChatRoomCurseAdapter", "position =" + position);

                // Updated at once so the tap shows before the rebind runs.
                selectIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.green_double_circle));
                layout.setActivated(true);

                // Storing the ids before notifyDataSetChanged lets the rebind move the selected
                // look onto this row and off the previously selected one.
                ChatRoomCursorAdapter.this.classId = classId;
                ChatRoomCursorAdapter.this.profileId = profileId;
                notifyDataSetChanged();

                // The row's _id is passed as a string key.
                MessageRepository.getInstance().clearUnreadCount(String.valueOf(id));

                openChatActivity(profileId, classId, profileName, imageURL);

            }
        });




    }

    /**
     * The intent is built with context but started from activity, so the result comes back to that
     * activity with request code 5; the room's ids, name and image URL travel under these four
     * keys.
     */
    void openChatActivity(String profileId, String classId, String profileName, String profileImage) {

        Intent intent = new Intent();
        intent.setClass(this.context, ChatActivity.class);
        intent.putExtra("profileId", profileId);
        intent.putExtra("classId", classId);
        intent.putExtra("profileName", profileName);
        intent.putExtra("profileImage", profileImage);
        activity.startActivityForResult(intent, 5);
    }
}
