/*
 * Collects a new account's login ID, email, password, name, online status and optional photo,
 * checks them and sends them to the server through ApiManager. A photo comes from a camera capture
 * (request code 0) or a gallery pick (request code 1), and onActivityResult loads it into
 * selectedBitmap and the round preview. On submit, if a bitmap is held it is uploaded first, and
 * the returned URL goes into the account before createAccount runs; otherwise createAccount runs
 * at once. The camera's output URI lives in imageUri across the round trip and is kept in the
 * saved instance state. Below KitKat a storage permission request parks the request code in
 * pendingRequestCode so onRequestPermissionsResult can resume the capture.
 */
package com.elsaza.leconnect.mobile.activity;

import android.Manifest;
import android.app.Activity;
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
import java.util.regex.Pattern;

public class CreateAccountActivity extends AppCompatActivity {

    private final static String TAG = "CreateAccountActivity";
    /**
     * Read from the launching intent's "type" extra in onCreate and set to -1 when the extra is
     * absent; it goes to AccountInfo.setAuth unchanged.
     */
    private int accountType = 0; // 1: instructor, 2: admin
    private TextView accountTypeView;
    private RoundedImageView accountImageView;
    private ImageView editImageView;
    private EditText loginIdField, emailField, passwordField, passwordConfirmField, nameField;
    private TextView createButton;
    private ApiManager accountApi;
    /**
     * One shared loader serves both camera and gallery results.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set only by a successful image load in onActivityResult and cleared by clearForm; while it
     * holds pixels, submitting uploads it before the account is created.
     */
    private Bitmap selectedBitmap;
    private SwitchCompat onlineSwitch;
    /**
     * Where the camera writes its photo; set just before the camera starts and read when request
     * code 0 comes back, so it is saved and restored across activity recreation.
     */
    private Uri imageUri;
    /**
     * Always 0 and used only as the permission request code; the result handler does not compare
     * against it and reads pendingRequestCode instead.
     */
    private static int permissionRequestCode = 0;
    /**
     * Camera request code held while the permission prompt is showing, so the capture can resume
     * from onRequestPermissionsResult.
     */
    private int pendingRequestCode;
    /**
     * Handles both the photo edit icon and the create button, told apart by view id.
     */
    private View.OnClickListener formClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {


                case R.id.edit_account_image:
                    showImagePickerDialog();
                    break;
                case R.id.create_account:

                    // Checks run in a fixed order: empty fields, whitespace in the login ID, email
                    // format, then password match; the first failure shows one alert and breaks,
                    // so no account is sent.
                    if (loginIdField.getText().toString().isEmpty()
                            || emailField.getText().toString().isEmpty()
                            || passwordField.getText().toString().isEmpty()
                            || passwordConfirmField.getText().toString().isEmpty()
                            || nameField.getText().toString().isEmpty()) {
                        DialogHelper.showAlert(CreateAccountActivity.this, 0, getResources().getString(R.string.missing_filed), dialogClickListener);
                        break;

                    } else {

                       // \s finds a whitespace character anywhere in the string, so "john doe" is
                       // rejected and "john_doe" passes.
                       if(Pattern.compile("\\s").matcher(loginIdField.getText().toString()).find()) {
                           DialogHelper.showAlert(CreateAccountActivity.this, 0, getResources().getString(R.string.login_id_can_not_have_whit_space), dialogClickListener);
                           break;
                       } else if(!Utils.isValidEmail(emailField.getText().toString())){
                           DialogHelper.showAlert(CreateAccountActivity.this, 0, getResources().getString(R.string.email_format_error), dialogClickListener);
                           break;

                       } else {

                           if (!passwordField.getText().toString().equals(passwordConfirmField.getText().toString())) {
                               DialogHelper.showAlert(CreateAccountActivity.this, 1, getResources().getString(R.string.nomatch_password), dialogClickListener);
                               break;
                           } else {

                               // With a photo, the account is built later in the upload's success
                               // callback instead of here, so any field added below must also be
                               // set in uploadAccountImage.
                               if (selectedBitmap != null && selectedBitmap.getByteCount() > 0) {

                                   uploadAccountImage(selectedBitmap);

                                   break;
                               }

                               AccountInfo accountInfo = new AccountInfo();
                               accountInfo.setAuth(accountType);
                               accountInfo.setLoginId(loginIdField.getText().toString());
                               accountInfo.setName(nameField.getText().toString());
                               accountInfo.setEmail(emailField.getText().toString());
                               accountInfo.setPassword(passwordField.getText().toString());


                               // A checked switch gives status 0 and an unchecked one gives status
                               // 1; the upload path maps them the same way.
                               if (onlineSwitch.isChecked()) {
                                   DebugLog.info(TAG, "on line");
                                   accountInfo.setStatus(0);

                               } else {
                                   DebugLog.info(TAG, "off line");
                                   accountInfo.setStatus(1);

                               }

                               // This path shows no progress dialog before the call; the
                               // dismissProgress in createAccount's callbacks matters for the
                               // upload path.
                               createAccount(accountInfo);
                               break;


                           }
                       }

                    }

                default:
                    break;
            }
        }
    };

    /**
     * Shared by every alert in this activity; any button just closes the current alert.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismissAlert();
        }
    };

    /**
     * Used only on KitKat. It builds a file URI at the root of external storage, named like
     * fname_1700000000000.jpg from the current millis. It always starts the camera with code 0, so
     * the result is read as a capture. If no camera app resolves, nothing starts, but imageUri
     * still holds the new URI.
     */
    private void launchCameraWithUri(int requestCode) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "fname_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Used above KitKat, and below it after the storage permission is granted. It hands the camera
     * a content URI from FileProvider. The authority string must match the provider declared for
     * the app. Only request code 0 attaches an output URI.
     */
    private void launchCameraWithProvider(int requestCode) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;
            // If the file cannot be created, the camera is not started and an alert says why.
            try {
                photoFile = Utils.createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                DialogHelper.showAlert(this, 1, getResources().getString(R.string.image_download_error2) + ex.getMessage(), dialogClickListener);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                if (requestCode == 0) {
                    imageUri = FileProvider.getUriForFile(this,
                            "com.elsaza.leconnect.mobile.fileprovider",
                            photoFile);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    Utils.grantCameraOutput(intent, imageUri);

                }

                // This runs for any request code, but without EXTRA_OUTPUT when the code is not 0.
                startActivityForResult(intent, requestCode);


            }

        } else {

            DebugLog.info(TAG, "no intent");
        }
    }

    /**
     * The chooser returns the picked image as the result's data URI under the caller's request
     * code, which is 1 from the picker dialog.
     */
    private void pickImageFromGallery(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
    }

    /**
     * Compresses the bitmap to JPEG in memory and uploads it under the name "account_image". The
     * progress dialog stays up until a callback. On error it is dismissed here; on success it
     * stays up through createAccount, whose callbacks dismiss it.
     */
    void uploadAccountImage(Bitmap selectedBitmap) {


        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, so the upload is as large as JPEG makes it.
        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] imageData = stream.toByteArray();

        DialogHelper.showProgress(this);

        accountApi.uploadImage("account_image", imageData, new ApiManager.UploadImageListener() {
            @Override
            public void onError(ErrorInfo error) {


                DialogHelper.dismissProgress();
                Utils.showError(error, CreateAccountActivity.this);

            }

            @Override
            public void onSuccess(String url) {

                // This mirrors the form-to-AccountInfo mapping in the click listener and adds the
                // uploaded image URL.
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setAuth(accountType);
                accountInfo.setLoginId(loginIdField.getText().toString());
                accountInfo.setName(nameField.getText().toString());
                accountInfo.setEmail(emailField.getText().toString());
                accountInfo.setPassword(passwordField.getText().toString());
                accountInfo.setImage(url);

                if (onlineSwitch.isChecked()) {
                    DebugLog.info(TAG, "on line");
                    accountInfo.setStatus(0);

                } else {
                    DebugLog.info(TAG, "off line");
                    accountInfo.setStatus(1);

                }

                createAccount(accountInfo);

            }
        });
    }

    /**
     * Both callbacks dismiss the progress dialog. Success shows a confirmation and empties the
     * form; failure reports the server's ErrorInfo and leaves the form filled, so the user can
     * retry.
     */
    void createAccount(final AccountInfo accountInfo) {

        accountApi.createAccount(accountInfo, new ApiManager.CreateAccountListener() {
            @Override
            public void onSuccess(AccountInfo account) {

                DialogHelper.dismissProgress();

                DialogHelper.showAlert(CreateAccountActivity.this, 3, getResources().getString(R.string.add_success), dialogClickListener);

                // Clearing also drops selectedBitmap, so the next submit does not upload the
                // previous photo again.
                clearForm();


            }

            @Override
            public void onError(ErrorInfo error) {

                DialogHelper.dismissProgress();

                Utils.showError(error, CreateAccountActivity.this);
            }
        });

    }

    /**
     * Reached only below KitKat. Only the write permission is checked, but both write and read are
     * requested together.
     */
    void checkStoragePermission(int requestCode) {

        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            DebugLog.info(TAG, "permission : no granted" + String.valueOf(permissionCheck));


            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    permissionRequestCode);

            // The permission result arrives later through a callback, so this value is set before
            // it is needed there.
            pendingRequestCode = requestCode;


        } else {

            DebugLog.info(TAG, "permission granted: " + String.valueOf(permissionCheck));

            // Already granted, so the capture starts at once without a prompt.
            launchCameraWithProvider(requestCode);
        }

    }

    /**
     * Only the photo and text fields are reset; the account type and the online switch keep their
     * values for the next entry.
     */
    void clearForm() {

        // The next account gets no photo unless one is picked for it.
        selectedBitmap = null;
        accountImageView.setImageDrawable(getResources().getDrawable(R.drawable.no_picture));
        loginIdField.setText("");
        emailField.setText("");
        passwordField.setText("");
        passwordConfirmField.setText("");
        nameField.setText("");

    }

    /**
     * Row 0 takes a photo and row 1 picks one. On SDK 19 the file-URI camera path runs, on 21 the
     * FileProvider path runs, and on 18 the storage permission is checked first, then the
     * FileProvider path.
     */
    void showImagePickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(CreateAccountActivity.this, android.R.layout.select_dialog_item);
        arrayAdapter.add(getString(R.string.take_photo));
        arrayAdapter.add(getString(R.string.select_photo));

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                if (position == 0) {

                    int currentApiVersion = Build.VERSION.SDK_INT;

                    DebugLog.info(TAG, "current Version =" + currentApiVersion);
                    if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {

                        if (currentApiVersion == Build.VERSION_CODES.KITKAT) {

                            launchCameraWithUri(0);

                        } else {

                            launchCameraWithProvider(0);
                        }

                    } else {

                        checkStoragePermission(0);
                    }

                } else if (position == 1) {

                    pickImageFromGallery(1);

                }


            }
        });
        builder.show();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The super call saves the view state; the photo URI is added beside it.
        super.onSaveInstanceState(outState);
        // The camera may outlive this activity; its result still needs the photo's URI.
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * Results other than an OK camera or gallery result, such as a cancel, are ignored. Both
     * branches load with the same options: memory and disk cache, EXIF orientation applied, and
     * RGB_565, which takes 2 bytes per pixel against 4 for ARGB_8888.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

            // This relies on imageUri having been set before the camera started, or restored in
            // onCreate after recreation.
            DebugLog.info(TAG, "take image path =" + imageUri.toString());

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();


            imageLoader.loadImage(imageUri.toString(), options, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String s, View view) {
                    DebugLog.info(TAG, "onLoadingCancelled");

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    DebugLog.info(TAG, "onLoadingComplete");
                    // Only a completed load replaces selectedBitmap; failed or cancelled loads
                    // only log, so an earlier photo stays selected.
                    selectedBitmap = bitmap;
                    accountImageView.setImageBitmap(selectedBitmap);


                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    DebugLog.info(TAG, "onLoadingFailed");
                }

                @Override
                public void onLoadingStarted(String s, View view) {
                    DebugLog.info(TAG, "onLoadingStarted");
                }
            });


        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.getData() != null) {

            // A gallery result counts only when it carries a data URI; that URI is passed to the
            // loader as a string.
            Uri uri = data.getData();

            DebugLog.info(TAG, "pick image path =" + uri.toString());

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();


            imageLoader.loadImage(uri.toString(), options, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String s, View view) {
                    DebugLog.info(TAG, "onLoadingCancelled");

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    DebugLog.info(TAG, "onLoadingComplete");
                    // The gallery path shares the same rule: a finished load replaces the selected
                    // photo and the preview.
                    selectedBitmap = bitmap;
                    accountImageView.setImageBitmap(selectedBitmap);

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    DebugLog.info(TAG, "onLoadingFailed");
                }

                @Override
                public void onLoadingStarted(String s, View view) {
                    DebugLog.info(TAG, "onLoadingStarted");
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URI is restored before anything else, so a camera result delivered after recreation
        // can still find its file.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        setContentView(R.layout.activity_create_account);

        Intent intent = getIntent();
        // Any value other than 1 or 2 leaves the type label as the layout sets it.
        accountType = intent.getIntExtra("type", -1);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        // These views live in the custom action bar layout, so they are looked up by resource
        // name.
        TextView title = (TextView) findViewById(getResources().getIdentifier("actionbar_title", "id", CreateAccountActivity.this.getPackageName()));
        ImageView backButton = (ImageView) findViewById(getResources().getIdentifier("back", "id", CreateAccountActivity.this.getPackageName()));
        backButton.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.account));
        getSupportActionBar().setElevation(0.0F);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });


        accountTypeView = (TextView) findViewById(R.id.create_type);
        accountImageView = (RoundedImageView) findViewById(R.id.account_image);
        editImageView = (ImageView) findViewById(R.id.edit_account_image);

        loginIdField = (EditText) findViewById(R.id.create_login_id);
        emailField = (EditText) findViewById(R.id.create_email);
        passwordField = (EditText) findViewById(R.id.create_password);
        passwordConfirmField = (EditText) findViewById(R.id.create_password_confirm);
        nameField = (EditText) findViewById(R.id.name);
        createButton = (TextView) findViewById(R.id.create_account);
        // The online status on submit is read from this switch.
        onlineSwitch = (SwitchCompat) findViewById(R.id.offline_switch);

        editImageView.setOnClickListener(formClickListener);
        // Only these two views use the shared listener; any other id falls to the default branch.
        createButton.setOnClickListener(formClickListener);

        DebugLog.info(TAG, "mAccountType =" + accountType);

        if (accountType == 1) {

            accountTypeView.setText(getResources().getString(R.string.account_type) + " " + getResources().getString(R.string.instructor));
        } else if (accountType == 2) {

            accountTypeView.setText(getResources().getString(R.string.account_type) + " " + getResources().getString(R.string.admin));

        }


        // Set here, before any click can reach the upload or create calls that use it.
        accountApi = ApiManager.getInstance();

        DebugLog.info(TAG, "token set =" + (UserPreferences.getToken() != null));


    }

    /**
     * Both arrays are logged, but only the first grant result, the write permission, decides. On
     * denial nothing starts and the user must choose again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: " + requestCode);

        for (int i = 0; i < permissions.length; i++) {

            DebugLog.info(TAG, "permissions[ " + i + "]=" + permissions[i]);

        }

        for (int j = 0; j < grantResults.length; j++) {

            DebugLog.info(TAG, "grantResults[ " + j + "]=" + grantResults[j]);

        }

        // an interrupted request delivers empty results
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            DebugLog.info(TAG, "request code = " + pendingRequestCode);

            // Resumes the capture with the request code saved when the prompt was raised.
            launchCameraWithProvider(pendingRequestCode);
        }


    }
}// end of class
