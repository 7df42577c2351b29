/*
 * Shows chat message rows from a database cursor in a RecyclerView, choosing one of two item
 * layouts by the row's message_direction and filling each row with a time, an optional date
 * header, a sender icon and either text or an image. Views and holders pass through the inherited
 * CursorAdapter: createHolder stores the view type before inflating, and bindItem positions the
 * shared cursor and stores the holder before bindView forwards to ChatMessageViewHolder.bind.
 * Tapping the image view opens ChatImageActivity with the row's message as the image address.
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

public class ChatMessageAdapter extends CursorRecyclerAdapter {


    /**
     * Column names of a chat message row, public for callers that build the query; it is
     * MyMessageAdapter's list plus message_read_flag.
     */
    public static final String[] COLUMNS = {"_id", "message", "message_direction", "message_date", "message_type","message_read_flag", "first_message_date", "chat_room_uid", "account_id"};
    /**
     * Universal Image Loader's process-wide singleton; it has to be configured with init before
     * displayImage is used.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Image address used as the sender icon for rows whose direction is 2.
     */
    private String counterpartIcon;

    public ChatMessageAdapter(Context context,String counterpartIcon) {
        super(context);
        // Starts with no cursor and flags 0, so getItemCount is 0 until changeCursor supplies
        // data. message_item is the first layout and my_message_item the second, so view type 1
        // inflates my_message_item.
        initAdapter(null, 0,R.layout.message_item, R.layout.my_message_item, false);
        this.counterpartIcon = counterpartIcon;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {

        int currentMessageDirection;
        DebugLog.info("MessageCurseAdapter", "  getItemViewType");
        // CursorAdapter.getItem moves the shared cursor to position and returns it, or null
        // without valid data. The direction is read as text and parsed, so "2" gives view type 2
        // and the message_item layout; non-numeric text makes Integer.valueOf throw.
        Cursor cursorItem = (Cursor) cursorAdapter.getItem(position);
        if (cursorItem != null) {
            String direction = cursorItem.getString(cursorItem.getColumnIndex("message_direction"));
            DebugLog.info("MessageCurseAdapter", "  direction ="+direction);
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

        ChatMessageViewHolder viewHolder = (ChatMessageViewHolder) holder;
        bindItem(viewHolder,position);
    }

    public void bindItem(ChatMessageViewHolder viewHolder, int position) {

        // The cursor is moved here because getItemViewType and other calls also move this same
        // cursor, and bind reads whatever row it is on.
        cursorAdapter.getCursor().moveToPosition(position);
        // The holder must be stored first: the inner bindView ignores its view argument, which is
        // null here, and calls bind on the stored holder.
        setHolder(viewHolder);
        cursorAdapter.bindView(null, context, cursorAdapter.getCursor());
    }

    public ChatMessageViewHolder createHolder(ViewGroup parent, int viewType) {
        DebugLog.info("MessageCurseAdapter", "viewType ="+viewType);
        // CursorAdapter.newView takes no view type, so the type is stored first and read inside
        // newView to pick the layout; with no cursor newView returns null.
        setViewType(viewType);
        return new ChatMessageViewHolder(cursorAdapter.newView(context, cursorAdapter.getCursor(), parent));
    }



    /**
     * Holder for one message row; its child views are looked up once in the constructor and
     * refilled by bind for each row it shows.
     */
    public class ChatMessageViewHolder extends CursorViewHolder {

        private TextView timestampView, messageView, dateView,imageTimestampView;
        private ImageView chatImageView;
        private LinearLayout dateLayout,chatContent,imageFrame;
        private RoundedImageView userIconView;

        public ChatMessageViewHolder(View v) {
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
            // The calendar, zone and raw offset only feed the debug log; the shown time uses the
            // device's default zone through DateFormat.
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = calendar.getTimeZone();
            int offset = tz.getRawOffset();
            DebugLog.debug("MessageCurseAdapter", "position ="+cursor.getPosition());
            int messageType  = cursor.getInt(cursor.getColumnIndex("message_type"));
            final String time = cursor.getString(cursor.getColumnIndex("message_date"));
            final String message = cursor.getString(cursor.getColumnIndex("message"));
            // message_date holds epoch milliseconds as text; a null or non-numeric value makes
            // parseLong throw. Example: 3600000 formats as 01:00 in a UTC device zone.
            long messageTimeMillis = Long.parseLong(time);
            int direction = cursor.getInt(cursor.getColumnIndex("message_direction"));
            DebugLog.debug("MessageCurseAdapter", "Time zone ="+tz.getDisplayName() + ", ="+ tz.getID()+ ", offset="+offset);
            String firstMessageDate = cursor.getString(cursor.getColumnIndex("first_message_date"));
            // The same 24-hour time fills both timestamp views; image rows hide timestampView and
            // leave imageTimestampView.
            CharSequence timeText = DateFormat.format("HH:mm", new Date(messageTimeMillis));
            timestampView.setText(timeText.toString());
            imageTimestampView.setText(timeText.toString());
            DebugLog.debug("MessageCurseAdapter", "time =" + messageTimeMillis + "," + timeText.toString() + "last date =" + ",  cusor date=" + firstMessageDate);


            // A non-empty first_message_date shows the date header with that text unchanged; null
            // or empty hides it with GONE, so it takes no space.
            if (firstMessageDate != null && !firstMessageDate.isEmpty()) {
                dateLayout.setVisibility(View.VISIBLE);
                dateView.setText(firstMessageDate);
            } else {
                dateLayout.setVisibility(View.GONE);
            }
            // Built on every bind: keeps bitmaps in the memory cache, decodes as RGB_565 (2 bytes
            // per pixel instead of 4) and shows default_icon while loading, on failure and for an
            // empty URI.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnFail(R.drawable.default_icon)
                    .showImageForEmptyUri(R.drawable.default_icon)
                    .showImageOnLoading(R.drawable.default_icon)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Direction 1 uses the signed-in user's image URL from UserPreferences, 2 the
            // counterpart icon given to the constructor, 3 this row's profile_image column; other
            // values load no icon.
            if(direction == 1){

                imageLoader.displayImage(UserPreferences.getImageUrl(), userIconView, defaultOptions);

            }else if(direction == 2){

                imageLoader.displayImage(counterpartIcon, userIconView, defaultOptions);

            }else if(direction == 3){

                imageLoader.displayImage(cursor.getString(cursor.getColumnIndex("profile_image")), userIconView, defaultOptions);

            }

            // Type 2 treats the message column as an image URI, type 1 shows it as text, and any
            // other type hides the whole content block.
            if(messageType == 2){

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
                 DebugLog.info("MessageCurseAdapter", "error type");
                chatContent.setVisibility(View.GONE);

            }
            // Set again on each bind so the click opens this row's message, not that of an earlier
            // row bound to the same holder.
            chatImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(message);
                }
            });

        }



        /**
         * Starts ChatImageActivity from the adapter's context with the address under the "image"
         * extra and no transition animation.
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
