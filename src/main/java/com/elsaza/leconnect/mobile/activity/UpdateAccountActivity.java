/*
 * Lets a user edit an account's name, email, online status, profile picture and password. onCreate
 * reads the account from the launching intent, and loadAccount fetches the full record, including
 * the stored password hash. The update button checks the typed old password against that hash with
 * BCrypt before anything is sent. A picture from the camera or gallery arrives through
 * onActivityResult into selectedBitmap; if one is present it is uploaded first, and the returned
 * path goes into updateAccount. A password change ends in logout and a return to login, while
 * other edits refresh the stored user and the email label.
 */
package com.elsaza.leconnect.mobile.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.AccountInfo;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.util.Utils;
import com.elsaza.leconnect.mobile.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.mindrot.jbcrypt.BCrypt;

public class UpdateAccountActivity extends AppCompatActivity
    {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private RoundedImageView profileImage;
    private ImageView editImageButton;
    private EditText newPasswordEdit;
    private EditText newPasswordConfirmEdit;
    private EditText newEmailEdit;
    private EditText oldPasswordEdit;
    private TextView accountTypeText;
    private TextView loginIdText;
    private TextView emailText;
    private TextView updateButton;
    private EditText nameEdit;
    private SwitchCompat onlineSwitch;
    /**
     * Account from the launching intent. loadAccount fills in its password hash, name, email, auth
     * and image, and the update path reads its loginId and hash.
     */
    private AccountInfo account;
    /**
     * Bitmap chosen from the camera or gallery. When it is non-null and non-empty, the update
     * button uploads it before saving the account.
     */
    private Bitmap selectedBitmap;
    /**
     * Target URI for the camera photo. onSaveInstanceState keeps it across activity recreation,
     * and onActivityResult reads it back for request code 0.
     */
    private Uri imageUri;

    /**
     * Request code handed to requestPermissions; onRequestPermissionsResult ignores it and uses
     * pendingRequestCode instead.
     */
    private static int permissionRequestCode = 0;
    /**
     * Camera request code remembered while the permission dialog is showing, so the camera can be
     * opened once access is granted.
     */
    private int pendingRequestCode;
    /**
     * Assigned by loadAccount and uploadImage. updateAccount and logout use it without fetching it
     * again, so one of those two must have run first.
     */
    private ApiManager accountService;

    private View.OnClickListener clickListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only the image button and the update button get this listener; any other id just
                // returns.
                switch (v.getId()) {
                    default:
                        return;
                    case R.id.edit_account_image:
                        UpdateAccountActivity.this.showImageSourceDialog();
                        return;
                    case R.id.update_account:

        // Checks run in order: old password present, email format valid, old password matching the
        // stored hash, then the new-password pair.
        if (UpdateAccountActivity.this.oldPasswordEdit.getText().toString().isEmpty()) {
            DialogHelper.showAlert(UpdateAccountActivity.this, 0, UpdateAccountActivity.this.getResources().getString(R.string.check_password), dismissListener);
            return;
        } else   if (!Utils.isValidEmail(UpdateAccountActivity.this.newEmailEdit.getText().toString()))
            DialogHelper.showAlert(UpdateAccountActivity.this, 0, UpdateAccountActivity.this.getResources().getString(R.string.email_format_error), dismissListener);
        else if (!oldPasswordEdit.getText().toString().isEmpty() && BCrypt.checkpw(UpdateAccountActivity.this.oldPasswordEdit.getText().toString(), account.getCurrentPassword())) {

            // Both new fields filled and equal means a password change. For example, "abc"/"abc"
            // goes here, while "abc"/"" or "abc"/"abd" falls through to the mismatch alert.
            if (!UpdateAccountActivity.this.newPasswordEdit.getText().toString().isEmpty() && !UpdateAccountActivity.this.newPasswordConfirmEdit.getText().toString().isEmpty() && UpdateAccountActivity.this.newPasswordEdit.getText().toString().equals(UpdateAccountActivity.this.newPasswordConfirmEdit.getText().toString())) {
                DebugLog.info("UpdateAccountFragment", "password is ok");
                if (selectedBitmap != null && selectedBitmap.getByteCount() > 0) {
                    uploadImage(selectedBitmap, true);
                } else {
                    AccountInfo info = new AccountInfo();
                    info.setLoginId(account.getLoginId());
                    info.setName(nameEdit.getText().toString());
                    info.setEmail(newEmailEdit.getText().toString());
                    info.setPassword(newPasswordEdit.getText().toString());
                    info.setCurrentPassword(oldPasswordEdit.getText().toString());
                    // A checked switch maps to status 0 and an unchecked one to status 1, the same
                    // mapping displayAccount reads back.
                    if (onlineSwitch.isChecked()) {
                        DebugLog.info("UpdateAccountFragment", "on line");
                        info.setStatus(0);
                    } else {
                        DebugLog.info("UpdateAccountFragment", "off line");
                        info.setStatus(1);
                    }
                    updateAccount(info, true);
                }
            } else if (UpdateAccountActivity.this.newPasswordEdit.getText().toString().isEmpty() && UpdateAccountActivity.this.newPasswordConfirmEdit.getText().toString().isEmpty() && UpdateAccountActivity.this.newPasswordEdit.getText().toString().equals(UpdateAccountActivity.this.newPasswordConfirmEdit.getText().toString())) {
                DebugLog.info("UpdateAccountFragment", "no input password is ok");

                if (selectedBitmap != null && selectedBitmap.getByteCount() > 0) {
                    uploadImage(selectedBitmap, false);
                } else {
                    AccountInfo info = new AccountInfo();
                    info.setLoginId(account.getLoginId());
                    info.setName(nameEdit.getText().toString());
                    info.setEmail(newEmailEdit.getText().toString());

                    if (onlineSwitch.isChecked()) {
                        DebugLog.info("UpdateAccountFragment", "on line");
                        info.setStatus(0);
                    } else {
                        DebugLog.info("UpdateAccountFragment", "off line");
                        info.setStatus(1);
                    }

                    updateAccount(info, false);
                }

            } else {
                // Reached when only one new field is filled or the two differ.
                DialogHelper.dismissProgress();
                DialogHelper.showAlert(UpdateAccountActivity.this, 1, UpdateAccountActivity.this.getResources().getString(R.string.nomatch_password), dismissListener);
            }
        } else {
            // Reached when the typed old password does not match the stored hash.
            DialogHelper.dismissProgress();
            DialogHelper.showAlert(UpdateAccountActivity.this, 1, UpdateAccountActivity.this.getResources().getString(R.string.incorrect_password), dismissListener);
        }
                           }
            }
        };

    /**
     * Creates a file in app-specific picture storage. For request code 0 it gives the camera a
     * FileProvider content URI for that file, so the photo lands at imageUri. If no app handles
     * the capture intent nothing starts, and if the file cannot be created an alert shows and the
     * camera is not opened.
     */
    private void openCamera(int requestCode)
        {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
            {
            File photoFile = null;
            try
                {
                photoFile = createImageFile();
                }
            catch (IOException ex)
                {
                DialogHelper.showAlert(this, 1, getResources().getString(R.string.image_download_error2) + ex.getMessage(), dismissListener);
                }

            if (photoFile != null)
                {
                   if (requestCode == 0) {
                    DebugLog.info("UpdateAccountFragment", "capture");
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws.
                    imageUri =   FileProvider.getUriForFile(this, "com.elsaza.leconnect.mobile.fileprovider", photoFile);
                    DebugLog.info("UpdateAccountFragment", "uri=" + imageUri);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    Utils.grantCameraOutput(takePictureIntent, imageUri);
                }
                startActivityForResult(takePictureIntent, requestCode);

                }
            }
            else {
                DebugLog.info("UpdateAccountFragment", "no intent");
            }

        }


    /**
     * Called only on API level 19. It writes the photo to a timestamped file in the external
     * storage root, addressed with a file URI, and always starts with request code 0 so
     * onActivityResult treats it as a camera result.
     */
    private void openCameraLegacy(int requestCode)
    {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(Environment.getExternalStorageDirectory(), "fname_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            imageUri = Uri.fromFile(file);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, 0);
            }

    }

    /**
     * Opens a chooser for any image content. The picked URI arrives in onActivityResult under the
     * given code, which is 1 from showImageSourceDialog.
     */
    private void openGallery(int requestCode)
        {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        }

    /**
     * Builds a new file in the app's external Pictures directory. The prefix is JPEG_ plus a
     * timestamp to the second and an underscore, and createTempFile adds characters so that two
     * shots in the same second still get distinct, not previously existing files.
     */
    public static File createImageFile()
            throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = LeConnectApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);


        DebugLog.info("UpdateAccountFragment", "path =" + image.getAbsolutePath());

        return image;
    }


    /**
     * Compresses the bitmap to JPEG at quality 100 and uploads it. On success the returned path
     * becomes the account image and the update request follows, carrying the password pair only
     * when needChangePassword is true. The progress dialog shown here stays up until an upload
     * error or updateAccount's callback dismisses it.
     */
    void uploadImage(final Bitmap uploadBitmap, final boolean needChangePassword) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        byte[] bytes = os.toByteArray();
        DialogHelper.showProgress(UpdateAccountActivity.this);
        accountService = ApiManager.getInstance();
        accountService.uploadImage("account_image", bytes, new ApiManager.UploadImageListener() {
            @Override
            public void onError(ErrorInfo error) {
                DialogHelper.dismissProgress();
                Utils.showError(error, UpdateAccountActivity.this);
            }

            @Override
            public void onSuccess(String path) {
                AccountInfo info = new AccountInfo();

                info.setLoginId(account.getLoginId());
                info.setName(nameEdit.getText().toString());

                info.setEmail(newEmailEdit.getText().toString());
                if (needChangePassword) {
                    info.setPassword(newPasswordEdit.getText().toString());
                    info.setCurrentPassword(oldPasswordEdit.getText().toString());
                }
                info.setImage(path);
                info.setStatus(onlineSwitch.isChecked() ? 0 : 1);
                updateAccount(info, needChangePassword);
            }
        });
    }


    /**
     * Fills the labels and editable fields from a loaded account. Auth values 2, 3 and 1 pick the
     * admin, super instructor and instructor labels; any other value leaves the type label as it
     * was. Status 1 turns the switch off and 0 turns it on; other values leave it untouched.
     */
    void displayAccount(AccountInfo account) {
        if (account.getAuth() == 2) {
            accountTypeText.setText(getResources().getString(R.string.account_type) + " " + getResources().getString(R.string.admin));
        } else if (account.getAuth() == 3) {
            accountTypeText.setText(getResources().getString(R.string.account_type) + " " + getResources().getString(R.string.super_instructor));
        } else if (account.getAuth() == 1) {
            accountTypeText.setText(getResources().getString(R.string.account_type) + " " + getResources().getString(R.string.instructor));
        }
        loginIdText.setText(getResources().getString(R.string.login_id_prefix) + " " + account.getLoginId());
        emailText.setText(getResources().getString(R.string.email_prefix) + " " + account.getEmail());

        newEmailEdit.setText(account.getEmail());
        nameEdit.setText(account.getName());

        // The placeholder drawable shows while loading, on failure and for an empty URI. The view
        // is reset first, so an earlier picture does not stay visible during the load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).showImageOnFail(R.drawable.no_picture)
                .showImageForEmptyUri(R.drawable.no_picture)
                .showImageOnLoading(R.drawable.no_picture).resetViewBeforeLoading(true).build();


        imageLoader.displayImage(account.getImage(), profileImage, options);

        if(account.getStatus() == 1)
        {
            onlineSwitch.setChecked(false);
        }			else if(account.getStatus() == 0)
        {
            onlineSwitch.setChecked(true);
        }

    }


    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog,
                            int which) {
            DialogHelper.dismissAlert();
        }

    };
    /**
     * Used after a password change: closing the alert logs out, so the user must sign in again.
     */
    DialogInterface.OnClickListener updateSuccessListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog,
                            int which) {
            DialogHelper.dismissAlert();

            logout();

        }

    };

    /**
     * Used after a save without a password change: closing the alert copies the new email into the
     * label and into account.
     */
    DialogInterface.OnClickListener saveSuccessListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog,
                            int which) {
            DialogHelper.dismissAlert();
            emailText.setText(getResources().getString(R.string.email_prefix) + " " + newEmailEdit.getText());
            account.setEmail(newEmailEdit.getText().toString());

        }

    };
    /**
     * Sends the update through accountService; an error shows its message and code. On success
     * with a password change, updateSuccessListener leads to logout. Otherwise the stored user
     * info is refreshed only when the returned loginId equals the stored one, so editing another
     * account leaves the session data alone.
     */
    void updateAccount(final AccountInfo accountInfo, final boolean needChangePwd) {

        accountService.updateAccount(accountInfo, new ApiManager.UpdateAccountListener() {
            @Override
            public void onError(ErrorInfo error) {
                DialogHelper.dismissProgress();
                DialogHelper.showAlert(UpdateAccountActivity.this, 1, error.getMessage() + ":" + error.getCode(), dismissListener);
            }

            @Override
            public void onSuccess(String loginId) {
                DialogHelper.dismissProgress();
                if (needChangePwd) {
                    DialogHelper.showAlert(UpdateAccountActivity.this, 3, UpdateAccountActivity.this.getResources().getString(R.string.update_success), updateSuccessListener);
                } else {
                    if (UserPreferences.getLoginId().equals(loginId)) {
                        UserPreferences.updateUserInfo(accountInfo);
                    }

                    DialogHelper.showAlert(UpdateAccountActivity.this, 0, UpdateAccountActivity.this.getResources().getString(R.string.save), saveSuccessListener);
                }

            }
        });
    }

    /**
     * Fetches the full account behind a progress dialog. The fetched values are copied into the
     * intent's account instead of replacing it, which keeps its loginId. The display uses the
     * fetched object, so the fetched status sets the switch.
     */
    void loadAccount(String loginId) {

        DialogHelper.showProgress(UpdateAccountActivity.this);
        accountService = ApiManager.getInstance();

        accountService.getAccount(loginId, new ApiManager.AccountListener() {
            @Override
            public void onSuccess(AccountInfo account) {
                DialogHelper.dismissProgress();

                // The update button's BCrypt check needs this stored password hash.
                UpdateAccountActivity.this.account.setCurrentPassword(account.getCurrentPassword());
                UpdateAccountActivity.this.account.setName(account.getName());
                UpdateAccountActivity.this.account.setEmail(account.getEmail());
                UpdateAccountActivity.this.account.setAuth(account.getAuth());
                UpdateAccountActivity.this.account.setImage(account.getImage());
                displayAccount(account);
            }

            @Override
            public void onError(ErrorInfo error) {
                DialogHelper.dismissProgress();
                DialogHelper.showAlert(UpdateAccountActivity.this, 1, error.getMessage() + ":" + error.getCode(), dismissListener);
            }
        });
    }

    /**
     * Opens the camera at once when write access to external storage is granted. Otherwise it asks
     * for write and read access and keeps requestCode in pendingRequestCode for
     * onRequestPermissionsResult.
     */
    void requestStoragePermission(int requestCode)
        {
        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
            DebugLog.info("UpdateAccountFragment", "permission : no granted" + permissionCheck);

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);

            pendingRequestCode = requestCode;
            }
            else {
                DebugLog.info("UpdateAccountFragment", "permission granted: " + permissionCheck);

                openCamera(requestCode);

            }

        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target URI if the activity was recreated while the camera was open.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        setContentView(R.layout.activity_update_account);
        // The account comes from the intent's "account" extra; without it nothing is loaded.
        account = (AccountInfo) getIntent().getParcelableExtra("account");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        // These views are found by resource name, after setCustomView has inflated the custom
        // action bar layout.
        TextView title = (TextView) findViewById(getResources().getIdentifier("actionbar_title", "id", getPackageName()));
        ImageView backButton = (ImageView)findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        backButton.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.account));
        getSupportActionBar().setElevation(0.0F);

        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });


        accountTypeText = (TextView) findViewById(R.id.update_type);
        loginIdText = (TextView) findViewById(R.id.login_id);
        updateButton = (TextView) findViewById(R.id.update_account);
        emailText = (TextView) findViewById(R.id.email);

        profileImage = (RoundedImageView) findViewById(R.id.account_image);
        editImageButton = (ImageView) findViewById(R.id.edit_account_image);
        newEmailEdit = (EditText) findViewById(R.id.new_email);
        oldPasswordEdit = (EditText) findViewById(R.id.old_password);
        newPasswordEdit = (EditText) findViewById(R.id.new_password);
        newPasswordConfirmEdit = (EditText) findViewById(R.id.new_password_confirm);
        nameEdit = (EditText) findViewById(R.id.name);
        onlineSwitch =  (SwitchCompat)  findViewById(R.id.offline_switch);
        editImageButton.setOnClickListener(this.clickListener);
        updateButton.setOnClickListener(this.clickListener);


        // loadAccount supplies both the hash the update check needs and the accountService that
        // later calls use.
        if (account != null) {
            loadAccount(account.getLoginId());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("UpdateAccountFragment", "onRequestPermissionsResult: " + requestCode);
        for (int i = 0; i < permissions.length; ++i) {
            DebugLog.info("UpdateAccountFragment", "permissions[ " + i + "]=" + permissions[i]);
        }

        for (int i = 0; i < grantResults.length; ++i) {
            DebugLog.info("UpdateAccountFragment", "grantResults[ " + i + "]=" + grantResults[i]);
        }
        // The result arrays are empty when the permission request was cancelled
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // Only the first result, the write permission, decides. The camera then opens with the
            // code saved by requestStoragePermission.
            DebugLog.info("UpdateAccountFragment", "request code = " + pendingRequestCode);
            openCamera(pendingRequestCode);
        }
    }

    /**
     * Signs out through accountService. Only a successful response clears the stored user and
     * returns to login; an error leaves the user on this screen.
     */
    void logout() {
        DialogHelper.showProgress(UpdateAccountActivity.this);

        accountService.logout(new ApiManager.LogoutListener() {
            @Override
            public void onSuccess() {
                DialogHelper.dismissProgress();
                navigateToLogin();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, UpdateAccountActivity.this);
            }
        });
    }

    /**
     * Clears the stored user, opens LoginActivity with CLEAR_TOP, which removes any activities
     * above an existing LoginActivity, then finishes this activity.
     */
    void navigateToLogin() {
        UserPreferences.clearUser();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, LoginActivity.class);

        startActivity(intent);
        finish();
    }

    /**
     * Offers take photo (index 0) or select photo (index 1). Taking a photo depends on the API
     * level: exactly 19 uses the file-URI camera, above 19 the FileProvider camera, and below 19
     * asks for storage permission before opening the FileProvider camera.
     */
    void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
        arrayAdapter.add(getString(R.string.take_photo));
        arrayAdapter.add(getString(R.string.select_photo));

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    int currentApiVersion = Build.VERSION.SDK_INT;
                    DebugLog.info("UpdateAccountFragment", "current Version =" + currentApiVersion);

                    if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
                        if (currentApiVersion == Build.VERSION_CODES.KITKAT) {
                            DebugLog.info("UpdateAccountFragment", "1");
                            UpdateAccountActivity.this.openCameraLegacy(0);
                        } else {
                            DebugLog.info("UpdateAccountFragment", "2");
                            UpdateAccountActivity.this.openCamera(0);
                        }
                    } else {
                        DebugLog.info("UpdateAccountFragment", "3");
                        UpdateAccountActivity.this.requestStoragePermission(0);
                    }
                } else if (which == 1) {
                    UpdateAccountActivity.this.openGallery(1);
                }
            }
        });
        builder.show();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this activity; its result still needs the photo's URI.
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For a camera result the photo is at imageUri, not in data. It is decoded asynchronously
        // with EXIF orientation applied and RGB_565 to halve pixel memory. selectedBitmap is set
        // only when loading completes, so pressing update before then saves without the picture.
        if ((requestCode == 0) && (resultCode == RESULT_OK)) {
            DebugLog.info("UpdateAccountFragment", "take image path =" + imageUri.toString());
            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();


            imageLoader.loadImage(imageUri.toString(), displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String s, View view) {
                    DebugLog.info("UpdateAccountFragment", "onLoadingCancelled");
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    DebugLog.info("UpdateAccountFragment", "onLoadingComplete");

                    selectedBitmap = bitmap;

                    profileImage.setImageBitmap(selectedBitmap);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    DebugLog.info("UpdateAccountFragment", "onLoadingFailed");
                }

                @Override
                public void onLoadingStarted(String s, View view) {
                    DebugLog.info("UpdateAccountFragment", "onLoadingStarted");

                }
            });

        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // A gallery result without a data URI is ignored.
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    DebugLog.info("UpdateAccountFragment", "pick image path =" + uri.toString());
                    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565).build();


                    imageLoader.loadImage(uri.toString(), displayOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            DebugLog.info("UpdateAccountFragment", "onLoadingCancelled");
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            DebugLog.info("UpdateAccountFragment", "onLoadingComplete");
                            selectedBitmap = bitmap;
                            profileImage.setImageBitmap(selectedBitmap);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            DebugLog.info("UpdateAccountFragment", "onLoadingFailed");
                        }

                        @Override
                        public void onLoadingStarted(String s, View view) {
                            DebugLog.info("UpdateAccountFragment", "onLoadingStarted");

                        }
                    });

                }
            }
        }
    }

    }
