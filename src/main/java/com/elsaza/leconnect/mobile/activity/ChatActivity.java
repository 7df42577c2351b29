/*
 * Shows the messages of one chat room and lets the user send text or an image into it. A
 * CursorLoader with id 0 queries MessageProvider for rows whose chat_room_uid equals a key built
 * from the intent's profileId and classId and the login id, and hands the cursor to
 * ChatMessageAdapter inside a reversed RecyclerView. Text is added to the shared MessageQueue as a
 * type-1 ChatMessage. An image is captured or picked, decoded into a Bitmap, compressed to JPEG
 * and uploaded, and the returned URL is queued as a type-2 message. cameraImageUri holds the
 * capture target across the camera round trip and through saved instance state.
 */
package com.elsaza.leconnect.mobile.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.adapter.ChatMessageAdapter;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.api.MessageRepository;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ChatMessage;
import com.elsaza.leconnect.mobile.model.ChatRoomInfo;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.provider.MessageProvider;
import com.elsaza.leconnect.mobile.session.ChatRoomInfoDao;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.util.MessageQueue;
import com.elsaza.leconnect.mobile.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Request code passed to requestPermissions in checkPermissionAndCapture; nothing in this
     * class changes it from 0.
     */
    private static int permissionRequestCode = 0;
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private RecyclerView messageList;
    private EditText inputText;
    private TextView sendButton;
    private ChatMessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private MessageRepository messageRepository;
    private ImageView cameraButton;
    private String classId, profileId, profileName, profileImage;
    private int counter=1;
    private MessageQueue messageQueue;
    /**
     * Replaced in onCreate by the real room key before onResume starts the loader, so the loader's
     * query never runs with this default.
     */
    private String chatRoomUid="noselect";
    private ImageLoader imageLoader= ImageLoader.getInstance();
    /**
     * Set by the camera launch methods before the camera starts and read in onActivityResult for
     * request code 0, because the camera writes to this URI rather than returning the image in the
     * result intent.
     */
    private Uri cameraImageUri;
    /**
     * Holds the request code that was asked for when storage permission was missing at capture
     * time.
     */
    private int pendingRequestCode;

    private View.OnClickListener buttonListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.send:
                    DebugLog.info("ChatActivity", "send");
                    // The intent extras must supply both ids and the text must be non-empty; in
                    // every other case only an alert is shown, and it uses the no-message string
                    // even when an id is missing.
                    if(classId==null || profileId==null ||
                            inputText.getText().toString().isEmpty()){
                        DebugLog.info("ChatActivity", "message is empty");
                        DialogHelper.showAlert(ChatActivity.this, 0,
                                getResources().getString(R.string.chat_no_message),
                                errorDialogListener);
                    }
                    else {
                        String message = inputText.getText().toString();
                        DebugLog.info("ChatActivity", "class id =" + classId);

                        // The text has already been copied into message, so the field is cleared
                        // for the next entry before the message is queued.
                        inputText.setText("");
                        // Message type 1 marks plain text; uploadBitmap queues image URLs as type
                        // 2.
                        ChatMessage chatMessage = new ChatMessage(message, classId, profileId, 1);
                        messageQueue.add(chatMessage);
                        // The queue is a shared singleton, so sendNext may send earlier pending
                        // messages before this one.
                        messageQueue.sendNext();
                    }
                    break;
                case R.id.input_text:
                    DebugLog.info("ChatActivity", "input");
                    // Makes the field focusable in touch mode and requests focus when it is
                    // tapped.
                    inputText.setFocusable(true);
                    inputText.setFocusableInTouchMode(true);
                    inputText.requestFocus();
                    break;
                case R.id.camera:
                    // An image message is addressed with the same classId and profileId, so both
                    // must be present before a source is offered.
                    if(classId==null || profileId==null){
                        DialogHelper.showAlert(ChatActivity.this, 0,
                                getResources().getString(R.string.chat_no_chatroom),
                                errorDialogListener);
                    }
                    else{
                        showImageSourceDialog();
                    }
                    break;

            }
        }
    };
    /**
     * Shared by every alert in this activity; it only dismisses the alert.
     */
    DialogInterface.OnClickListener errorDialogListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogHelper.dismissAlert();
                }
            };

    void showImageSourceDialog() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        final ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
        arrayAdapter.add(getString(R.string.take_photo));
        arrayAdapter.add(getString(R.string.select_photo));
        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position in arrayAdapter, so 0 and 1 follow the add order
                        // above.
                        if(which==0) {
                            // pick image from camera
                            int currentApiVersion = Build.VERSION.SDK_INT;
                            DebugLog.info("ChatActivity", "current Version ="+currentApiVersion);

                            if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {

                                if (currentApiVersion==Build.VERSION_CODES.KITKAT){
                                    launchCameraWithFile(0);
                                }
                                else{
                                    launchCameraCapture(0);
                                }

                            } else{
                                // phones running an SDK before KitKat
                                checkPermissionAndCapture(0);
                            }
                        }
                        else if(which==1){
                            // pick image from gallery
                            launchGalleryPicker(1);
                        }

                    }
                });
        builderSingle.show();
    }
    /**
     * launch camera with a file:// output URI
     */
    private void launchCameraWithFile(int code){
        // The result always comes back under request code 0, which onActivityResult treats as a
        // camera capture.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String fmt="fname_";

        // The photo path is the external storage root plus "fname_", the current time in
        // milliseconds and ".jpg". It is stored in cameraImageUri before launch so the result
        // handler can find the file.
        cameraImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                fmt +
                        String.valueOf(System.currentTimeMillis()) + ".jpg"));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        // Verify that the intent will resolve to an activity
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // If no activity can handle the capture intent, nothing is started and no message is
            // shown.
            startActivityForResult(cameraIntent, 0);
        }
    }

    /**
     * launch camera with content provider's output URi
     * @param code request code
     */
    private void launchCameraCapture(int code){
        // Creates the output file first and starts the camera only if a camera activity exists and
        // the file was created; a failed file creation shows an alert and stops.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = null;
        // Verify that the intent will resolve to an activity
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go

            try {
                // On IOException the alert text ends with the exception message, and imageFile
                // stays null, so the camera is not launched.
                imageFile = Utils.createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                DialogHelper.showAlert(this, 1, getResources().getString(R.string.image_download_error2) + ex.getMessage(), errorDialogListener);
            }
            // Continue only if the File was successfully created
            if (imageFile != null) {
                // Only code 0 sets an output URI. With any other code the camera starts without
                // EXTRA_OUTPUT and cameraImageUri keeps its old value. Every call shown passes 0.
                if(code==0) {
                    /**
                     * Use file provider
                     */
                    cameraImageUri = FileProvider.getUriForFile(this,
                            "com.elsaza.leconnect.mobile.fileprovider", imageFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    Utils.grantCameraOutput(cameraIntent, cameraImageUri);
                }
                startActivityForResult(cameraIntent, code);
            }
        }
        else{
            DebugLog.info("ChatActivity", "no intent");
        }
    }

    /**
     *  launch gallery picker to get image
     * @param code request code
     */
    private void launchGalleryPicker(int code){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), code);
    }

    /**
     * sqlEscapeString quotes the key and doubles any single quotes, so a key like ab'c becomes
     * message_table.chat_room_uid='ab''c'. Only loader id 0 is supported; any other id throws.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        DebugLog.info("ChatActivity", "onCreateLoader");
        // only the messages of the current chat room
        String selection = "message_table.chat_room_uid=" +
                DatabaseUtils.sqlEscapeString(chatRoomUid);

        switch (id) {
            case 0:
                return new CursorLoader(this,
                        MessageProvider.messageUri, ChatMessageAdapter.COLUMNS,
                        selection,
                        null,
                        null);

        }
        throw new UnsupportedOperationException("Unknown loader id: " + id);
    }

    /**
     * upload the bitmap to API with multipart post
     * @param bitmap
     */
    void uploadBitmap(Bitmap bitmap){
        // Compresses the bitmap to JPEG at quality 100 and uploads the bytes under the "chat"
        // category. On success the returned URL is queued as a type-2 message. The progress dialog
        // shown before this call is dismissed on success, on error, and when the bitmap is empty.
        ApiManager api = ApiManager.getInstance();
        String user_id = UserPreferences.getLoginId();

        // A null bitmap or one with zero bytes is not uploaded; the method only closes the
        // progress dialog.
        if (bitmap != null && bitmap.getByteCount() >0 ){
            /**
             * convert to byte array to be uploaded
             */
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] byteArray = bos.toByteArray();

            api.uploadImage("chat", byteArray,
                    new ApiManager.UploadImageListener() {
                        @Override
                        public void onError(ErrorInfo error) {
                            DebugLog.info("ChatActivity", "fail");
                            // The progress dialog is closed before the error is shown, so the
                            // error is not hidden behind it.
                            DialogHelper.dismissProgress();
                            Utils.showError(error, ChatActivity.this);
                        }

                        @Override
                        public void onSuccess(String url) {

                            DebugLog.info("ChatActivity", "success, url =" +url);
                            DialogHelper.dismissProgress();

                            // classId and profileId are read when the upload finishes, not when it
                            // started.
                            ChatMessage chatMessage = new ChatMessage(url, classId,
                                    profileId, 2);
                            messageQueue.add(chatMessage);
                            messageQueue.sendNext();
                        }
                    }
            );
        }
        else{
            DebugLog.info("ChatActivity", "image i s null");
            DialogHelper.dismissProgress();
        }
    }
    /**
     * Decodes the image at uri into a Bitmap asynchronously with Universal Image Loader and passes
     * it to uploadBitmap. EXIF orientation is applied, so rotated camera photos come out upright.
     * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves memory for large
     * photos. If loading fails or is cancelled, the progress dialog opened by onActivityResult is
     * closed.
     */
    void loadImageAndUpload(Uri uri){

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        /**
         * load image to bitmap
         */
        imageLoader.loadImage(uri.toString(), options, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                DebugLog.info("ChatActivity", "onLoadingCancelled");
                DialogHelper.dismissProgress();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                DebugLog.info("ChatActivity", "onLoadingComplete, uri =" + imageUri);
                // The progress dialog covers the upload as well; uploadBitmap closes it in every
                // outcome.
                DialogHelper.showProgress(ChatActivity.this);
                uploadBitmap(bitmap);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                DebugLog.info("ChatActivity", "onLoadingFailed");
                DialogHelper.dismissProgress();
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                DebugLog.info("ChatActivity", "onLoadingStarted");
            }
        });
    }
    /**
     * Drops the adapter's reference to the cursor the loader is about to close, so the list never
     * reads a closed cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        DebugLog.info("ChatActivity", "onLoaderReset");
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        switch (loader.getId()){
            case 0:
                adapter.changeCursor(null);
                break;
            default:
                throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        DebugLog.info("ChatActivity", "onLoadFinished");
        // Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)
        switch (loader.getId()){
            case 0:
                // changeCursor lets the adapter release the previous cursor.
                adapter.changeCursor(data);
                // With reverseLayout set in onCreate, position 0 is drawn at the bottom edge, so
                // this jumps the list to the bottom.
                messageList.scrollToPosition(0);//move to first position
                break;
            default:
                throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
        }
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is missing, this asks for both storage permissions and saves code
     * in pendingRequestCode; the camera is not started in that case. If the permission is already
     * granted, the camera starts at once through the FileProvider path.
     */
    void checkPermissionAndCapture(int code){

        int result = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            DebugLog.info("ChatActivity", "permission : no granted" +result);

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, permissionRequestCode);
            pendingRequestCode = code;
        }
        else{
            /**
             * already have permission
             */
                DebugLog.info("ChatActivity", "permission granted: " +result);
                launchCameraCapture(code);
        }
    }
    /**
     * The key "cameraImageUri" must match the one onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this activity; its result still needs the photo's URI.
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    /**
     * Cancelled or failed results are ignored. Request 0 reads the image from cameraImageUri,
     * because the camera wrote to that URI. Request 1 needs a non-null data intent carrying the
     * picked URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // If the activity was recreated while the camera was open, cameraImageUri was restored
        // from saved state in onCreate.
        if (requestCode == 0 && resultCode == RESULT_OK) {

            /**
             * load image from file uri
             */
            DebugLog.info("ChatActivity", "path =" +cameraImageUri);
            DialogHelper.showProgress(this);
            loadImageAndUpload(cameraImageUri);

        }
        else if ((requestCode == 1) && (resultCode == RESULT_OK) && data.getData() != null) {
            Uri selectedImageUri = data.getData();
            DebugLog.info("ChatActivity", "path =" + selectedImageUri.toString());

            DialogHelper.showProgress(this);

            loadImageAndUpload(selectedImageUri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restoring this first keeps a camera result usable after the activity is recreated.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        setContentView(R.layout.activity_chat);


        // Any of these extras may be null. The room key built below joins profileId, classId and
        // the login id with no separator; for example "12", "7" and "u3" give "127u3". A missing
        // extra contributes the text "null".
        profileImage = getIntent().getStringExtra("profileImage");
        classId = getIntent().getStringExtra("classId");
        profileId = getIntent().getStringExtra("profileId");
        profileName = getIntent().getStringExtra("profileName");

        /**
         * create chat room ID for chat message use
         */

         chatRoomUid = profileId+classId+UserPreferences.getLoginId();



        /**
         * To set custom layout for action bar
         */

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        // The views in the custom action bar are looked up by resource name through getIdentifier,
        // not by a compiled R.id.
        final TextView actionbarTitle = (TextView) findViewById(
                getResources().getIdentifier("actionbar_title", "id", getPackageName()));
        ImageView backButton =  (ImageView) findViewById(
                getResources().getIdentifier("back", "id", getPackageName()));

        backButton.setVisibility(View.VISIBLE);
        getSupportActionBar().setElevation(0.0F);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.finish();
            }
        });

        // The title keeps its layout default unless a non-empty name was passed, and is shown in
        // upper case.
        if (profileName != null && !profileName.isEmpty()) {
            actionbarTitle.setText(profileName.toUpperCase());
        }
        // With no image in the intent, the stored ChatRoomInfo for the same room key supplies it.
        // If no room is found, profileImage stays null and the adapter receives null.
        if (profileImage == null) {
            ChatRoomInfoDao chatRoomDao = new ChatRoomInfoDao(LeConnectApplication.getContext());
            ChatRoomInfo chatRoom = chatRoomDao.getChatRoom(chatRoomUid);
            if (chatRoom != null) {
                profileImage = chatRoom.getProfileImage();
                DebugLog.info("ChatActivity", "image =" + profileImage);
            }
            else{
                DebugLog.info("ChatActivity", " no find chat room");

            }
        }


        DebugLog.info("ChatActivity", "chat room id =" + chatRoomUid);
        messageList = (RecyclerView) findViewById(R.id.message_list);
        messageList.setHasFixedSize(true);
        // With both stack-from-end and reverse layout set, adapter position 0 is laid out at the
        // bottom and later positions stack upward.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        messageList.setLayoutManager(layoutManager);

        inputText = (EditText) findViewById(R.id.input_text);
        sendButton = (TextView) findViewById(R.id.send);
        cameraButton = (ImageView) findViewById(R.id.camera);
        /**
         * add click listeners for send button, camera button and input text
         */
        sendButton.setOnClickListener(buttonListener);
        cameraButton.setOnClickListener(buttonListener);

        inputText.setOnClickListener(buttonListener);
        // profileImage must be resolved before this point, because the adapter takes it only at
        // construction.
        adapter = new ChatMessageAdapter(this, profileImage);
        messageList.setAdapter(adapter);

        messageRepository = MessageRepository.getInstance();
        // The queue is a singleton, so each new ChatActivity replaces the context it holds.
        messageQueue = MessageQueue.getInstance();
        messageQueue.setContext(this);

        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener()

        {
            public void onFocusChange(View v, boolean hasFocus) {

                DebugLog.info("ChatActivity", "hasFocus = " + hasFocus);
            }

        } );

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        DebugLog.info("ChatActivity", "onDestroy");
        // Clears the current-room record that onResume saves.
        UserPreferences.deleteChatRoom();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.info("ChatActivity", "onResume");



        // initLoader creates the loader on first use, and restartLoader then discards any existing
        // one and reruns the query. As a result the list is reloaded on every resume.
        getSupportLoaderManager().initLoader(0, null, this);
        getSupportLoaderManager().restartLoader(0, null, this);

        /**
         * update user preference with current chat room
         */
        if(classId!=null && profileId!=null) {
            // Records this room as the current one only when both ids are known; onDestroy clears
            // it.
            UserPreferences.saveChatRoom(profileId, classId);
        }
    }

}
