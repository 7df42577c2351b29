/*
 * Shows one class (its title, start date, weekdays and status) and lets the user edit, assign
 * students to, or close it, then send text or photo messages to chosen students. onCreate binds
 * the views, takes the class from the intent and fetches fresh details through ApiManager. Based
 * on UserPreferences.getAuth() and class ownership, the screen either loads the student list or
 * hides the chat area. Each send saves one local row through MessageRepository and queues one
 * ChatMessage per selected student on the shared MessageQueue. A CursorLoader then reloads sent
 * rows for this login-and-class pair into the message list.
 */
package com.elsaza.leconnect.mobile.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.adapter.ChatStudentAdapter;
import com.elsaza.leconnect.mobile.adapter.MyMessageAdapter;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.api.MessageRepository;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ChatMessage;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.UserProfile;
import com.elsaza.leconnect.mobile.provider.MessageProvider;
import com.elsaza.leconnect.mobile.session.MyMessageDao;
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

public class ClassDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{
    private static final String TAG = "ClassDetailActivity";

    /**
     * Request codes for startActivityForResult; onActivityResult tells the four returning screens
     * apart by these values.
     */
    private static final int REQ_CAMERA_CAPTURE = 0;
    private static final int REQ_GALLERY_PICKER = 1;
    private static final int REQ_ASSIGN_STUDENT = 2;
    private static final int REQ_EDIT_CLASS = 3;

    /**
     * Starts as the "course" intent extra and is replaced by the server copy once loadCourse
     * succeeds. Most actions read its room id, and the camera and send paths check it for null
     * first.
     */
    private ChatRoomDetail course;
    private TextView classTimeView;
    private TextView classTitleView;
    private TextView startDateView;
    private TextView classDayView;
    private TextView assignText;
    private TextView editView;
    private TextView assignView;
    private TextView deleteView;
    private RelativeLayout openClassLayout;
    private TextView classMessage;
    private TextView chatMessage;
    private RelativeLayout chatLayout;
    private RelativeLayout studentLayout;
    private ImageView cameraView;
    private TextView sendView;
    private EditText inputText;
    private TextView selectAllView;
    private ApiManager api;
    /**
     * Shared Universal Image Loader instance used by loadImageUri to decode picked or captured
     * photos.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private RecyclerView messageList, studentGrid;
    private MyMessageAdapter messageAdapter;
    /**
     * students is the list given to ChatStudentAdapter, so it is updated in place rather than
     * reassigned. selectedStudents is rebuilt from the isSelected flags before every send.
     */
    private ArrayList<UserProfile> students, selectedStudents;
    private ChatStudentAdapter studentAdapter;
    private String loginId;
    private long userType;

    private  MessageQueue messageQueue;
    private MessageRepository messageStore;
    private LinearLayoutManager layoutManager;
    /**
     * Set to the login id followed by the room id, as plain string concatenation; for login "u1"
     * and room "25" it is "u125". The message loader filters by this value.
     */
    private String chatRoomUid;

    /**
     * Tracks the select-all toggle, so a second tap on select_all clears every selection instead
     * of setting it again.
     */
    private boolean allSelected = false;
    /**
     * Request code passed to requestPermissions for the storage permission prompt.
     */
    private static int STORAGE_PERMISSION_REQUEST_CODE = 0;

    /**
     * Target of the camera output. onActivityResult reads it after capture, and
     * onSaveInstanceState keeps it across recreation.
     */
    private Uri photoUri;
    // camera request waiting for the storage permission
    private int pendingRequestCode;
    /**
     * Routes taps on the edit, assign, delete, camera, send and select_all views, all of which
     * onCreate registers with this one listener.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit:
                    openEditClass();
                    break;
                case R.id.assign:
                    openAssignStudent();
                    break;
                case R.id.delete:
                    // Closing a class needs a yes/no confirmation; only the yes button, through
                    // deleteListener, calls the server.
                    DialogHelper.showConfirm(ClassDetailActivity.this, 3, getResources().getString(R.string.close_class_message), getResources().getString(R.string.yes), deleteListener, getResources().getString(R.string.no), cancelListener);

                    break;
                case R.id.camera:
                    // Selection is re-read from the student flags on each tap, so toggles made in
                    // the grid since the last send are picked up.
                    collectSelectedStudents();
                    if(selectedStudents.size() > 0) {
                        // Without a loaded class there is no room id to address the photo to, so
                        // the user gets an alert instead of the picker.
                        if(course != null) {
                            showPhotoSourceDialog();


                        } else {
                            DialogHelper.showAlert(ClassDetailActivity.this, 0, getResources().getString(R.string.chat_no_chatroom), okListener);
                        }
                    } else {
                        DialogHelper.showAlert(ClassDetailActivity.this, 0, getResources().getString(R.string.select_student_message), okListener);
                    }
                    break;
                case R.id.send:

                    collectSelectedStudents();
                    if(selectedStudents.size() > 0) {
                        // A send needs non-empty text and a class; if either is missing, the
                        // chat_no_message alert is shown.
                        if(!inputText.getText().toString().isEmpty() && (course != null)) {
                            String message = inputText.getText().toString();
                            DebugLog.info(TAG, "class id =" + course.getRoomId());
                            // The input is cleared before the save and queue calls, so a second
                            // tap finds empty text and cannot queue the same message again.
                            inputText.setText("");

                            //save sent message

                            Uri result = messageStore.saveSentMessage(new ChatMessage(message, course.getRoomId(), 1, UserPreferences.getLoginId()));
                            // parseId takes the numeric id at the end of the Uri returned for the
                            // saved row; every per-student message built here carries that same
                            // id.
                            messageQueue.addAll(buildTextMessages(ContentUris.parseId(result), message, course.getRoomId()));
                            messageQueue.sendNext();
                        } else {


                            DebugLog.info(TAG, "message is empty");

                            DialogHelper.showAlert(ClassDetailActivity.this, 0, getResources().getString(R.string.chat_no_message), okListener);
                        }
                    } else {
                        DialogHelper.showAlert(ClassDetailActivity.this, 0, getResources().getString(R.string.select_student_message), okListener);
                    }

                    break;
                case R.id.select_all:
                    if(!allSelected) {
                        // Only eligible students become selected (see setAllStudentsSelected), so
                        // "selected all" can be shown while some rows stay unselected.
                        setAllStudentsSelected(true);

                        selectAllView.setSelected(true);
                        selectAllView.setText(getResources().getString(R.string.selected_all));
                        allSelected = true;
                    } else {
                        setAllStudentsSelected(false);
                        allSelected = false;
                        selectAllView.setSelected(false);
                        selectAllView.setText(getResources().getString(R.string.select_all));
                    }
                    break;

            }
        }
    };

    /**
     * Runs on the confirmation's yes button and starts the server-side close for the current
     * class.
     */
    DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            DialogHelper.dismissAlert();
            DebugLog.info(TAG, "delete corse id =" + course.getRoomId());

            closeClass(course.getRoomId());
        }
    };

    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            DialogHelper.dismissAlert();
        }
    };

    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            DialogHelper.dismissAlert();
        }
    };

    /**
     * After a successful close, the screen switches to the same state loadCourse shows for a class
     * with status 2: the closed-class message is visible and the open-class controls are hidden.
     */
    DialogInterface.OnClickListener closeSuccessListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            DialogHelper.dismissAlert();
            classMessage.setVisibility(View.VISIBLE);
            openClassLayout.setVisibility(View.GONE);
        }
    };



    /**
     * Camera path used on KitKat only: the photo goes to a plain file Uri named "fname_" plus the
     * current milliseconds and ".jpg" in the external storage root. The activity is always started
     * with REQ_CAMERA_CAPTURE, whatever requestCode is passed in.
     */
    private void launchCameraWithFileUri(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        photoUri =  Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "fname_"
                + String.valueOf(System.currentTimeMillis()) + ".jpg"));

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // resolveActivity returns null when no installed app handles the capture intent, and then
        // nothing is launched.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQ_CAMERA_CAPTURE);
        }
    }

    /**
     * Camera path for versions above KitKat and, after the permission check, below it. The photo
     * file comes from Utils.createImageFile and is exposed as a FileProvider content Uri.
     */
    private void launchCameraCapture(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
            // If the file cannot be created, the user sees an alert and photoFile stays null, so
            // the camera is not started.
            photoFile = Utils.createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                DialogHelper.showAlert(this, 1, getResources().getString(R.string.image_download_error2) + ex.getMessage(), okListener);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // EXTRA_OUTPUT and the Uri grant are added only for REQ_CAMERA_CAPTURE. With any
                // other request code, the capture intent is started without an output location.
                if(requestCode == REQ_CAMERA_CAPTURE) {
                    // FileProvider.getUriForFile throws IllegalArgumentException if this authority
                    // has no matching provider configuration covering the file's directory.
                    photoUri = FileProvider.getUriForFile(this,
                            "com.elsaza.leconnect.mobile.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    Utils.grantCameraOutput(takePictureIntent, photoUri);
                }

                startActivityForResult(takePictureIntent, requestCode);
            }
        } else {
            DebugLog.info(TAG, "no intent");
        }
    }

    /**
     * Opens any app that returns an image through ACTION_GET_CONTENT, inside a chooser; the picked
     * item's Uri comes back as data.getData() under REQ_GALLERY_PICKER.
     */
    private void launchGalleryPicker(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
    }



    /**
     * Turns the duration bitmask into a space-separated list of day names from R.array.day_array,
     * which needs at least seven entries. For duration 5 (binary 101), bits 1 and 4 match at i = 1
     * and i = 3, giving dayArray[0] + " " + dayArray[2] + " ", with a trailing space.
     */
    void showClassDays(int duration) {
        String dayText = "";
        String[] dayArray;
        dayArray = getResources().getStringArray(R.array.day_array);
        Log.i(TAG, "duration =" + duration);
        // each bit of duration marks one day of the week
        for(int i =1;i < 8; i++) {
            int dayBit = 1;
            // This builds dayBit = 2^(i - 1) by doubling, giving 1, 2, 4 … 64 for i = 1 … 7.
            for(int j = 0; j < (i - 1); j++) {
                dayBit = 2 * dayBit;
            }
            Log.i(TAG, "num =" + dayBit);
            // The test is true only when that single bit is set in duration; higher bits beyond
            // the seventh are ignored.
            if((dayBit & duration) == dayBit) {
                Log.i(TAG, "index =" + i);
                dayText +=  dayArray[i - 1] + " ";
            }


        }

        Log.i(TAG, "showString =" + dayText);

        classDayView.setText(dayText);
    }

    /**
     * The two items are added in this order so which == 0 means take photo and which == 1 means
     * select photo.
     */
    void showPhotoSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);

        arrayAdapter.add(getString(R.string.take_photo));
        arrayAdapter.add(getString(R.string.select_photo));
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    int currentApiVersion = android.os.Build.VERSION.SDK_INT;
                    DebugLog.info(TAG, "current Version =" + currentApiVersion);
                    // Exactly KitKat uses the file Uri path, later versions go straight to the
                    // FileProvider path, and earlier versions first pass through the storage
                    // permission check.
                    if(currentApiVersion >= android.os.Build.VERSION_CODES.KITKAT){

                        if(currentApiVersion == android.os.Build.VERSION_CODES.KITKAT) {
                            launchCameraWithFileUri(REQ_CAMERA_CAPTURE);
                        } else {
                            launchCameraCapture(REQ_CAMERA_CAPTURE);
                        }
                    } else {
                        checkStoragePermission(REQ_CAMERA_CAPTURE);
                    }
                } else if (which == 1) {
                    launchGalleryPicker(REQ_GALLERY_PICKER);
                }
            }
        });
        builder.show();

    }

    /**
     * Opens CreateClassActivity with the current class and type 2. Whatever the result code,
     * onActivityResult reloads the class when that screen returns.
     */
    void openEditClass() {
        Intent intent = new Intent();
        intent.setClass(ClassDetailActivity.this, CreateClassActivity.class);
        intent.putExtra("course", course);
        intent.putExtra("type", 2);
        startActivityForResult(intent, REQ_EDIT_CLASS);
    }

    /**
     * Opens AddStudentActivity for the current class. Whatever the result code, onActivityResult
     * refetches the student list when that screen returns.
     */
    void openAssignStudent() {
        Intent intent = new Intent();
        intent.setClass(ClassDetailActivity.this, AddStudentActivity.class);
        intent.putExtra("course", course);
        startActivityForResult(intent, REQ_ASSIGN_STUDENT);
    }

    /**
     * Fetches the class's students and shows them in the grid. The permission test repeats the one
     * in loadCourse because this method also runs from onActivityResult after assigning students,
     * not only after a fresh class load.
     */
    void loadStudents() {
        api.getStudentList(course.getRoomId(), "2", null, null, null, new ApiManager.StudentListListener() {

            @Override
            public void onError(ErrorInfo error) {
                DialogHelper.dismissProgress();
                Utils.showError(error, ClassDetailActivity.this);
            }

            @Override
            public void onSuccess(ArrayList<UserProfile> result) {
                DialogHelper.dismissProgress();
                // The list is cleared and refilled rather than replaced, because
                // ChatStudentAdapter was built with this same list object.
                students.clear();
                students.addAll(result);
                studentAdapter.notifyDataSetChanged();

                // auth 2 has no chat access, auth 3 only for the classes it owns
                if((UserPreferences.getAuth() != 2) && ((UserPreferences.getAuth() != 3) || UserPreferences.getLoginId().equals(course.getLoginId()))) {
                    // An empty class hides the grid and the select-all control and prompts the
                    // user to assign students first.
                    if(students.size() > 0) {
                        selectAllView.setVisibility(View.VISIBLE);
                        studentGrid.setVisibility(View.VISIBLE);

                        assignText.setVisibility(View.GONE);
                        studentLayout.setVisibility(View.VISIBLE);
                    } else {
                        selectAllView.setVisibility(View.GONE);
                        studentGrid.setVisibility(View.GONE);

                        assignText.setVisibility(View.GONE);
                        studentLayout.setVisibility(View.GONE);
                        DialogHelper.showAlert(ClassDetailActivity.this, 0, getResources().getString(R.string.assign_student_message), okListener);
                    }
                } else {
                    DebugLog.info(TAG, "no auth ");
                    DialogHelper.dismissProgress();

                    chatLayout.setVisibility(View.GONE);
                    studentLayout.setVisibility(View.GONE);
                    chatMessage.setVisibility(View.VISIBLE);
                    chatMessage.setText(getResources().getString(R.string.no_auth));
                }
            }
        });
    }

    /**
     * Shows a progress dialog, fetches the class from the server and redraws the header. The
     * progress dialog is closed on error, in the no-access branch, or later by the loadStudents
     * callbacks.
     */
    void loadCourse(String classId) {
        DialogHelper.showProgress(this);
        api.getClassInfo(classId, new ApiManager.ClassInfoListener() {
            @Override
            public void onError(ErrorInfo error) {
                DialogHelper.dismissProgress();
                Utils.showError(error, ClassDetailActivity.this);
            }

            @Override
            public void onSuccess(ChatRoomDetail classDetail) {
                // From here on, the server copy replaces the intent copy, so later room-id reads
                // and ownership checks use fresh data.
                course = classDetail;
                for(int i = 0; i < course.getSchedules().size(); i++) {
                    DebugLog.info(TAG, "day =" + course.getSchedules().get(i).getDay());
                }

                startDateView.setText(Utils.formatDisplayDate(classDetail.getStartDate()));

                // Status 1 shows the open-class controls with days and buttons, and status 2 shows
                // the closed message; any other status leaves both views as they were.
                if(classDetail.getStatus() == 1) {
                    classMessage.setVisibility(View.GONE);
                    openClassLayout.setVisibility(View.VISIBLE);
                    showClassDays(classDetail.getDuration());
                    updateButtonVisibility(classDetail.getLoginId());
                } else if(classDetail.getStatus() == 2) {
                    classMessage.setVisibility(View.VISIBLE);
                    openClassLayout.setVisibility(View.GONE);
                }

                classTitleView.setText(course.getRoomName());


                //call API to get student list
                if((UserPreferences.getAuth() == 2) || ((UserPreferences.getAuth() == 3) && !UserPreferences.getLoginId().equals(classDetail.getLoginId()))) {
                    DebugLog.info(TAG, "no auth ");
                    DialogHelper.dismissProgress();
                    chatLayout.setVisibility(View.GONE);
                    studentLayout.setVisibility(View.GONE);
                    chatMessage.setVisibility(View.VISIBLE);
                    chatMessage.setText(getResources().getString(R.string.no_auth));
                } else {
                    loadStudents();
                }

            }
        });
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and uploads the bytes under "chat". On success,
     * the returned file name becomes the content of a type-2 message that is saved and queued, one
     * entry per selected student.
     */
    void uploadBitmap(Bitmap image) {
        api = ApiManager.getInstance();
        String loginId = UserPreferences.getLoginId();

        // A null or zero-byte bitmap is only logged; nothing is uploaded or queued.
        if (image != null && image.getByteCount() > 0) {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            api.uploadImage("chat", byteArray, new ApiManager.UploadImageListener() {
                @Override
                public void onError(ErrorInfo error) {
                    DebugLog.info(TAG, "fail");
                    DialogHelper.dismissProgress();
                    Utils.showError(error, ClassDetailActivity.this);
                }

                @Override
                public void onSuccess(String fileName) {
                    DebugLog.info(TAG, "success, url =" + fileName);
                    DialogHelper.dismissProgress();

                    // Type 2 here matches buildImageMessages, as type 1 is used for text in the
                    // send button path.
                    Uri result = messageStore.saveSentMessage(new ChatMessage(fileName, course.getRoomId(), 2, UserPreferences.getLoginId()));
                    messageQueue.addAll(buildImageMessages(ContentUris.parseId(result), fileName, course.getRoomId()));
                    messageQueue.sendNext();

                }
            });
        } else {
            DebugLog.info(TAG, "image i s null");
        }
    }

    /**
     * Decodes a captured or picked image Uri into a Bitmap and hands it to uploadBitmap. The
     * progress dialog shown here is closed by the cancel or fail callbacks, or by the upload
     * callbacks.
     */
    void loadImageUri(Uri uri) {

        // RGB_565 stores two bytes per pixel instead of four, halving memory for large photos;
        // considerExifParams applies the EXIF orientation when decoding.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        DialogHelper.showProgress(this);
        imageLoader.loadImage(uri.toString(), options, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                DebugLog.info(TAG, "onLoadingCancelled");
                DialogHelper.dismissProgress();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                DebugLog.info(TAG, "onLoadingFailed");
                DialogHelper.dismissProgress();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                DebugLog.info(TAG, "onLoadingComplete, uri =" + imageUri);

                uploadBitmap(bitmap);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                DebugLog.info(TAG, "onLoadingStarted");
            }
        });
    }

    /**
     * A student's selection lives in its isSelected flag. The list is cleared first so that
     * repeated calls do not add duplicates.
     */
    void collectSelectedStudents() {
        selectedStudents.clear();
        for(int i = 0; i < students.size(); i++) {
            if(students.get(i).isSelected()) {
                selectedStudents.add(students.get(i));
            }
        }
    }

    /**
     * Asks the server to close the class, then shows a success alert. The screen switches to the
     * closed state only when that alert's button runs closeSuccessListener.
     */
    void closeClass(String classId) {
        DialogHelper.showProgress(this);
        api.deleteClass(classId, new ApiManager.DeleteClassListener() {
            @Override
            public void onError(ErrorInfo error) {
                DialogHelper.dismissProgress();
                Utils.showError(error, ClassDetailActivity.this);
            }

            @Override
            public void onSuccess(int result) {
                DialogHelper.dismissProgress();

                DialogHelper.showAlert(ClassDetailActivity.this, 3, getResources().getString(R.string.close_class_success), closeSuccessListener);
            }
        });
    }

    /**
     * Sets the edit, assign and delete views by auth value: 1 hides edit, 2 hides delete, and 3
     * shows all three. Any other value leaves them as the layout defines.
     */
    void updateButtonVisibility(String loginId) {
        if(UserPreferences.getAuth() == 1) {
            editView.setVisibility(View.GONE);
            assignView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        } else if(UserPreferences.getAuth() == 2) {
            editView.setVisibility(View.VISIBLE);
            assignView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.GONE);
        } else if(UserPreferences.getAuth() == 3) {
            editView.setVisibility(View.VISIBLE);
            assignView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only students whose getAvailable() equals "1" and whose getOwner() is 1 follow
     * selected, as only those rows show a selection. All others are always left unselected,
     * even by "select all".
     */
    void setAllStudentsSelected(boolean selected) {
        // Ineligible rows are reset to false even when selected is true, clearing any flag they
        // held earlier.
        for(int i = 0; i < students.size();i++) {
            DebugLog.info(TAG, "avaible =" + students.get(i).getAvailable());
            if(students.get(i).getAvailable().equals("1") && Integer.valueOf(students.get(i).getOwner()) == 1) {
                students.get(i).setSelected(selected);
            } else {
                students.get(i).setSelected(false);
            }

        }
        // The flags live on the model objects, so the grid must be told to rebind before it shows
        // the new state.
        studentAdapter.notifyDataSetChanged();
    }

    /**
     * Used only for versions below KitKat. If write access is already granted, the camera opens at
     * once; otherwise both storage permissions are requested and requestCode is kept in
     * pendingRequestCode.
     */
    void checkStoragePermission(int requestCode) {
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(result != PackageManager.PERMISSION_GRANTED) {
            DebugLog.info(TAG, "permission : no granted" + result);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
            pendingRequestCode = requestCode;
        } else {
            DebugLog.info(TAG, "permission granted: " + result);
            launchCameraCapture(requestCode);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output Uri saved in onSaveInstanceState, so a capture result that
        // arrives after recreation can still find the photo.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }

        setContentView(R.layout.activity_class_detail);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        // The action bar views come from the custom layout set just above and are looked up by
        // resource name, so those ids must exist in custom_actionbar.
        final TextView actionbarTitle = (TextView) findViewById(getResources().getIdentifier("actionbar_title", "id", getPackageName()));
        ImageView actionbarBack = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        actionbarBack.setVisibility(View.VISIBLE);
        getSupportActionBar().setElevation(0f);   // no action bar shadow

        actionbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        course = (ChatRoomDetail) getIntent().getSerializableExtra("course");
        actionbarTitle.setText(getResources().getString(R.string.notification));

        classTimeView = (TextView) findViewById(R.id.class_time_content);
        classTitleView = (TextView) findViewById(R.id.class_title_content);
        startDateView = (TextView) findViewById(R.id.start_date_content);
        classDayView = (TextView) findViewById(R.id.class_day_content);
        assignText = (TextView) findViewById(R.id.class_assign_text);

        editView = (TextView) findViewById(R.id.edit);
        assignView = (TextView) findViewById(R.id.assign);
        deleteView = (TextView) findViewById(R.id.delete);
        editView.setOnClickListener(buttonListener);
        assignView.setOnClickListener(buttonListener);
        deleteView.setOnClickListener(buttonListener);


        openClassLayout = (RelativeLayout) findViewById(R.id.open_class);
        classMessage = (TextView) findViewById(R.id.class_message);
        chatMessage = (TextView) findViewById(R.id.class_chat_message);
        cameraView = (ImageView) findViewById(R.id.camera);
        sendView = (TextView) findViewById(R.id.send);
        inputText = (EditText) findViewById(R.id.input_text);
        selectAllView = (TextView) findViewById(R.id.select_all);


        chatLayout = (RelativeLayout) findViewById(R.id.chat_layout);
        studentLayout = (RelativeLayout) findViewById(R.id.student_layout);

        cameraView.setOnClickListener(buttonListener);
        sendView.setOnClickListener(buttonListener);
        selectAllView.setOnClickListener(buttonListener);

        loginId = UserPreferences.getLoginId();
        userType = UserPreferences.getAuth();
        // Hides the chat for auth 2 before any server reply. loadCourse later applies the full
        // rule, which also depends on class ownership.
        if(userType == 2) {
            chatLayout.setVisibility(View.GONE);
            studentLayout.setVisibility(View.GONE);
            chatMessage.setVisibility(View.VISIBLE);
            chatMessage.setText(getResources().getString(R.string.no_auth));
        } else {
            chatLayout.setVisibility(View.VISIBLE);
            studentLayout.setVisibility(View.VISIBLE);
            chatMessage.setVisibility(View.GONE);
        }

        api = ApiManager.getInstance();

        // loadCourse is started here, while students, studentAdapter and selectedStudents are
        // assigned further down in onCreate; its loadStudents step reads the first two.
        if(course != null) {
            classTimeView.setText(course.getTime());
            classTitleView.setText(course.getRoomName());
            loadCourse(course.getRoomId());
            DebugLog.info(TAG, "mCourse.getLoginId() = " + course.getLoginId());
        }




        messageList = (RecyclerView) findViewById(R.id.message_list);
        messageList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        // With reverse layout, adapter position 0 sits at the bottom of the list and stackFromEnd
        // keeps items anchored there.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);

        messageList.setLayoutManager(layoutManager);

        messageAdapter = new MyMessageAdapter(this);
        messageList.setAdapter(messageAdapter);

        studentGrid = (RecyclerView) findViewById(R.id.student_grid);
        studentGrid.setHasFixedSize(true);
        // A grid with span 1 lays the students out as a single column.
        studentGrid.setLayoutManager(new GridLayoutManager(this, 1));

        students = new ArrayList<>();

        studentAdapter = new ChatStudentAdapter(studentGrid, this, students);
        studentGrid.setAdapter(studentAdapter);

        selectedStudents = new ArrayList<>();

        // MessageQueue is a shared instance, so this activity becomes its context, and the queue
        // outlives the screen.
        messageQueue = MessageQueue.getInstance();
        messageQueue.setContext(this);

        if(course != null) {
            // Left null when there is no class. The loader selection then uses String.valueOf,
            // which turns null into the text "null".
            chatRoomUid = UserPreferences.getLoginId() + course.getRoomId();
        }

        DebugLog.info(TAG, "uid =" + chatRoomUid);

        messageStore = MessageRepository.getInstance();

        MyMessageDao messageDao  = new MyMessageDao(LeConnectApplication.getAppContext());
        ArrayList<ChatMessage> testResult = messageDao.getMessagesByChatRoom(UserPreferences.getLoginId() + "25");

        for(int i = 0; i < testResult.size(); i++) {
            DebugLog.info(TAG, "[" + (i + 1) +"]" + testResult.get(i).toString());
        }



    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this activity; its result still needs the photo's URI.
        outState.putParcelable("photoUri", photoUri);
    }

    /**
     * The camera branch uses photoUri rather than the returned intent, because the photo was
     * written to the Uri passed as EXTRA_OUTPUT. The gallery branch takes the Uri from
     * data.getData().
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.info(TAG, "requestCode =" + requestCode + ", resultCode=" + resultCode);
        if (requestCode == REQ_CAMERA_CAPTURE && (resultCode == RESULT_OK)) {
            DebugLog.info(TAG, "path =" + photoUri);
            loadImageUri(photoUri);
        } else if(requestCode == REQ_GALLERY_PICKER && (resultCode == RESULT_OK) && (data.getData() != null)) {
            Uri result = data.getData();
            DebugLog.info(TAG, "path =" + result.toString());
            loadImageUri(result);

        } else if(requestCode == REQ_ASSIGN_STUDENT) {
            loadStudents();
        } else if(requestCode == REQ_EDIT_CLASS) {
            loadCourse(course.getRoomId());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.info(TAG, "onResume");
        // restartLoader drops any existing loader 3 and runs a new query on every resume, so
        // messages queued while the screen was away are listed.
        getSupportLoaderManager().initLoader(3, null, this);
        getSupportLoaderManager().restartLoader(3, null, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        DebugLog.info(TAG, "onCreateLoader: " + chatRoomUid);
        // sqlEscapeString quotes the uid and escapes embedded quotes before it is joined into the
        // selection. Only rows with my_message_status 1 and this uid are loaded, with no sort
        // order given.
        String selection = "my_message_status = 1 AND chat_room_uid=" + DatabaseUtils.sqlEscapeString(String.valueOf(chatRoomUid));
        switch (i) {
            case 3: {
                // Returns a new CursorLoader
                return new CursorLoader(
                        this, MessageProvider.myMessageUri, MyMessageAdapter.COLUMNS, selection, null,
                        null
                );
            }
            default:
                // An invalid id was passed in
                throw new UnsupportedOperationException("Unknown loader id: " + i);
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        DebugLog.info(TAG, "onLoadFinished");
        switch (loader.getId()) {
            case 3: {
                // The new cursor replaces the old one, and the scroll goes to position 0, the
                // bottom row under reverse layout.
                messageAdapter.changeCursor(cursor);
                messageList.scrollToPosition(0);

                    break;
            }
            default:
                // An invalid id was passed in
                throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        DebugLog.info(TAG, "onLoaderReset");
        switch (loader.getId()) {
            case 3: {
                // The loader is about to close its cursor, so the adapter must stop reading from
                // it.
                messageAdapter.changeCursor(null);
                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                break;
            }
            default:
                // An invalid id was passed in
                throw new UnsupportedOperationException("Unknown loader id: " + loader.getId());
        }
    }

    /**
     * Builds one type-1 message per selected student, all sharing the local row id. With three
     * selected students, three messages are returned for the queue; with none, the list is empty.
     */
    ArrayList<ChatMessage> buildTextMessages(long id, String text, String classId) {
        ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
        messages.clear();

        for(int i = 0; i < selectedStudents.size(); i++) {
            ChatMessage message = new ChatMessage(id, text, classId, selectedStudents.get(i).getProfileId(), 1);
            messages.add(message);
        }
        return messages;
    }

    /**
     * Same as buildTextMessages, but with type 2 and the uploaded file name as content, one entry
     * per selected student.
     */
    ArrayList<ChatMessage> buildImageMessages(long id, String fileName, String classId) {
        ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
        messages.clear();

        for(int i = 0; i < selectedStudents.size(); i++) {
            ChatMessage message = new ChatMessage(id, fileName, classId, selectedStudents.get(i).getProfileId(), 2);
            messages.add(message);
        }
        return messages;
    }
}
