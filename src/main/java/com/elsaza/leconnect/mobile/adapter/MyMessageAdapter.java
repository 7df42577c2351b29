/*
 * Renders chat message rows from a cursor in a RecyclerView, picking my_message_item for direction
 * 1 and message_item otherwise, and filling each row with its HH:mm time, an optional date header,
 * a sender icon and text or an image. Inflation and binding run through the inherited
 * CursorAdapter, which needs the view type stored before newView and the holder stored before
 * bindView. It matches ChatMessageAdapter except that direction 2 rows load no icon and its column
 * list lacks message_read_flag.
 */
package com.elsaza.leconnect.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.activity.ChatImageActivity;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MyMessageAdapter extends CursorRecyclerAdapter {


    /**
     * Column names a message query can select for this adapter.
     */
    public static final String[] COLUMNS = {"_id", "message", "message_direction", "message_date", "message_type", "first_message_date", "chat_room_uid", "account_id"};
    /**
     * Shared Universal Image Loader instance; displayImage needs it initialised with init first.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public MyMessageAdapter(Context context) {
        super(context);
        // No cursor yet, so the list is empty until changeCursor; the first layout serves every
        // view type except 1.
        initAdapter(null, 0, R.layout.message_item, R.layout.my_message_item, false);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {

        int currentMessageDirection;
        DebugLog.info("MyMessageCurseAdapter", "  getItemViewType");
        // getItem repositions the shared cursor and returns it, or null with no data, when the
        // type defaults to 1. The direction text is parsed, so "3" gives type 3 and message_item;
        // non-numeric text throws.
        Cursor cursorItem = (Cursor) cursorAdapter.getItem(position);

        if (cursorItem != null) {
            String direction = cursorItem.getString(cursorItem.getColumnIndex("message_direction"));
            DebugLog.info("MyMessageCurseAdapter", "  direction ="+direction);
            currentMessageDirection = Integer.valueOf(direction);


        } else {
            //make the default view type to be 1
            currentMessageDirection = 1;
        }
        return currentMessageDirection;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MyMessageViewHolder viewHolder = (MyMessageViewHolder) holder;
        bindItem(viewHolder,position);
    }

    public void bindItem(MyMessageViewHolder viewHolder, int position) {

        // Repositioned before binding, since getItemViewType may have left the cursor on another
        // row.
        cursorAdapter.getCursor().moveToPosition(position);
        // Order matters: bindView receives a null view here and forwards to the stored holder's
        // bind.
        setHolder(viewHolder);
        cursorAdapter.bindView(null, context, cursorAdapter.getCursor());
    }

    public MyMessageViewHolder createHolder(ViewGroup parent, int viewType) {
        DebugLog.info("MyMessageCurseAdapter", "viewType ="+viewType);
        // Stored first because newView gets no type argument and reads this stored one.
        setViewType(viewType);
        return new MyMessageViewHolder(cursorAdapter.newView(context, cursorAdapter.getCursor(), parent));
    }



    public class MyMessageViewHolder extends CursorViewHolder {

        private TextView timestampView, messageView,dateView,imageTimestampView;
        private ImageView chatImageView;
        private LinearLayout dateLayout,chatContent,imageFrame;
        private RoundedImageView userIconView;

        public MyMessageViewHolder(View v) {
            super(v);
            timestampView = (TextView) v.findViewById(R.id.timestamp);
            messageView = (TextView) v.findViewById(R.id.message);
            userIconView = (RoundedImageView) v.findViewById(R.id.user_icon);
            dateLayout = (LinearLayout) v.findViewById(R.id.date_view);
            dateView = (TextView) v.findViewById(R.id.date);
            chatImageView = (ImageView) v.findViewById(R.id.chat_image);
            imageFrame = (LinearLayout) v.findViewById(R.id.image_frame);
            chatContent = (LinearLayout) v.findViewById(R.id.chat_content);
            imageTimestampView = (TextView) v.findViewById(R.id.image_timestamp);

        }

        @Override
        public void bind(Cursor cursor) {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = calendar.getTimeZone();
            int offset = tz.getRawOffset();
            DebugLog.debug("MyMessageCurseAdapter", "position ="+cursor.getPosition());
            int messageType  = cursor.getInt(cursor.getColumnIndex("message_type"));
            final String time = cursor.getString(cursor.getColumnIndex("message_date"));
            final String message = cursor.getString(cursor.getColumnIndex("message"));
            // Epoch milliseconds stored as text; parseLong throws on null or non-digits. Example:
            // 90000 shows 00:01 in a UTC device zone.
            long messageTimeMillis = Long.parseLong(time);
            int direction = cursor.getInt(cursor.getColumnIndex("message_direction"));
            DebugLog.debug("MyMessageCurseAdapter", "Time zone ="+tz.getDisplayName() + ", ="+ tz.getID()+ ", offset="+offset);
            DebugLog.debug("MyMessageCurseAdapter", "message ="+message);
            String firstMessageDate = cursor.getString(cursor.getColumnIndex("first_message_date"));
            // Default-zone 24-hour time goes to both timestamp views; image rows hide only
            // timestampView.
            CharSequence timeText = DateFormat.format("HH:mm", new Date(messageTimeMillis));
            timestampView.setText(timeText.toString());
            imageTimestampView.setText(timeText.toString());
            DebugLog.debug("MyMessageCurseAdapter", "time =" + messageTimeMillis + "," + timeText.toString() + "last date =" + ",  cusor date=" + firstMessageDate);


            // A null or empty date hides the date header; otherwise the stored text is shown as
            // is.
            if (firstMessageDate != null && !firstMessageDate.isEmpty()) {
                dateLayout.setVisibility(View.VISIBLE);
                dateView.setText(firstMessageDate);
            } else {
                dateLayout.setVisibility(View.GONE);
            }
            // Rebuilt per bind: memory caching on, RGB_565 decoding halves bitmap memory against
            // ARGB_8888, and default_icon stands in while loading, on failure and for an empty
            // URI.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnFail(R.drawable.default_icon)
                    .showImageForEmptyUri(R.drawable.default_icon)
                    .showImageOnLoading(R.drawable.default_icon)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // 1 loads the current user's image URL and 3 the row's profile_image column; direction
            // 2 and other values make no loader call.
            if(direction == 1){

                imageLoader.displayImage(UserPreferences.getImageUrl(), userIconView, defaultOptions);

            }else if(direction == 2){

                // no icon is loaded for direction 2

            }else if(direction == 3){

                imageLoader.displayImage(cursor.getString(cursor.getColumnIndex("profile_image")), userIconView, defaultOptions);

            }

            // Type 2 treats the message column as an image URI, 1 shows it as text, others hide
            // chatContent.
            if(messageType == 2){
                DebugLog.info("MyMessageCurseAdapter", "image ="+message);
                chatContent.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                imageFrame.setVisibility(View.VISIBLE);
                timestampView.setVisibility(View.GONE);
                imageLoader.displayImage(message, chatImageView , defaultOptions);

            }else if(messageType ==1){
                chatContent.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);
                imageFrame.setVisibility(View.GONE);
                timestampView.setVisibility(View.VISIBLE);
                messageView.setText(message);

            }else{

                DebugLog.info("MyMessageCurseAdapter", "error type");
                chatContent.setVisibility(View.GONE);

            }
            // Recreated per bind so the click opens this row's message rather than one from an
            // earlier row in this holder.
            chatImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openImage(message);

                }
            });

        }

        /**
         * Opens the full image screen, passing the address under "image" and suppressing the
         * activity transition.
         */
        void openImage(String imageUrl) {

            Intent intent = new Intent();
            intent.setClass(context, ChatImageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("image", imageUrl);
            context.startActivity(intent);

        }
    }

}
