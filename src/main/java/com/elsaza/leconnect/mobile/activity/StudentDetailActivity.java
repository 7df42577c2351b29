/*
 * Displays one student's details from the serialized "student" extra and offers delete,
 * delete-transfer, transfer and chat actions according to the student's status, owner and
 * available flags and the stored auth level. onCreate fills the text views, hides every action
 * button, then reveals only the buttons that the status rules allow. The delete, delete-transfer
 * and transfer buttons open a yes/no confirmation whose yes listener sends one ApiManager request,
 * while chat finds or creates a local chat room and then launches ChatActivity. Each request shows
 * a progress dialog that both callbacks dismiss, and an error is reported through Utils.showError.
 * Every handler reads the student field, which onCreate sets once.
 */
package com.elsaza.leconnect.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.api.MessageRepository;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.UserProfile;
import com.elsaza.leconnect.mobile.session.ChatRoomInfoDao;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.util.Utils;

/**
 * Shows one student's details and the delete, transfer and chat actions from a UserProfile passed
 * in the "student" extra.
 */
public class StudentDetailActivity extends BaseActivity {

    public TextView studentName;
    public TextView dobText;
    public TextView emailText;
    public TextView mobileText;
    public TextView statusText;
    public ImageView chatButton;
    public ImageView editButton;
    public ImageView transferButton;
    public ImageView deleteInnerButton;
    public ImageView deleteButton;
    /**
     * Null when the extra is absent, in which case onCreate attaches no button listeners, so the
     * dialog listeners below, which dereference it, cannot be reached.
     */
    private UserProfile student;
    /**
     * Set in onCreate from ApiManager.getInstance() before any button can be tapped, and used by
     * the three request methods.
     */
    private ApiManager apiClient;

    /**
     * Yes listener for the delete-transfer confirmation. It closes the alert first and passes only
     * the student id, because removeStudentFromTransfer takes no class id.
     */
    DialogInterface.OnClickListener onDeleteTransferConfirm =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    DialogHelper.dismissAlert();
                    DebugLog.info("StudentDetailActivity", "class id =" + student.getClassId() + ", student id =" + student.getId());
                    deleteTransfer(student.getId());

                }
            };

    /**
     * Yes listener for the delete confirmation; unlike the delete-transfer path, the request
     * carries both the class id and the student id.
     */
    DialogInterface.OnClickListener onDeleteConfirm =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    DialogHelper.dismissAlert();
                    DebugLog.info("StudentDetailActivity", "class id =" + student.getClassId() + ", student id =" + student.getId());
                    deleteStudent(student.getClassId(), student.getId());

                }
            };

    /**
     * Yes listener for the transfer confirmation; it closes the alert before the request shows its
     * own progress dialog.
     */
    DialogInterface.OnClickListener onTransferConfirm =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    DialogHelper.dismissAlert();
                    DebugLog.info("StudentDetailActivity", "class id =" + student.getClassId() + ", studenti d =" + student.getId());

                    transferStudent(student.getClassId(), student.getId());


                }
            };

    /**
     * Shared "no" listener for all three confirmations; it only closes the alert, so nothing is
     * sent.
     */
    DialogInterface.OnClickListener onCancel =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    DialogHelper.dismissAlert();

                }
            };

    DialogInterface.OnClickListener noopListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    DialogHelper.dismissAlert();

                }
            };

    /**
     * The extra keys must match what ChatActivity reads.
     */
    void openChat(UserProfile profile) {
        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        intent.putExtra("profileId", profile.getProfileId());
        intent.putExtra("classId", profile.getClassId());
        intent.putExtra("profileName", profile.getProfileName());
        intent.putExtra("profileImage", profile.getImageUrl());
        this.startActivity(intent);

    }

    /**
     * Removes the student from the transfer state by id alone. On success the callback only
     * dismisses the progress dialog, and the screen keeps its current contents.
     */
    void deleteTransfer(String studentId) {

        DebugLog.info("StudentDetailActivity", "delete transfer: studentId =" + studentId);
        // The progress dialog is shown before the asynchronous call, and both callbacks dismiss
        // it, so it cannot stay up after either outcome.
        DialogHelper.showProgress(this);
        apiClient.removeStudentFromTransfer(studentId, new ApiManager.RemoveFromTransferListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, StudentDetailActivity.this);
            }

            @Override
            public void onSuccess(String studentId) {
                DialogHelper.dismissProgress();
            }
        });

    }

    /**
     * Same progress and error handling as deleteTransfer, but this request removes the student
     * from the given class.
     */
    public void deleteStudent(String classId, String studentId) {
        DebugLog.info("StudentDetailActivity", "delete: classId=" + classId + ",studentId =" + studentId);
        DialogHelper.showProgress(this);
        apiClient.removeStudentFromClass(classId, studentId, new ApiManager.RemoveFromClassListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, StudentDetailActivity.this);
            }

            @Override
            public void onSuccess(String classId, String studentId) {
                DialogHelper.dismissProgress();
            }
        });

    }

    /**
     * Requests a transfer of the student out of the given class, with the same progress and error
     * handling as the two delete requests.
     */
    void transferStudent(String classId, String studentId) {
        DebugLog.info("StudentDetailActivity", "transfer: classId=" + classId + ",studentId =" + studentId);
        DialogHelper.showProgress(this);
        apiClient.transferStudent(classId, studentId, new ApiManager.TransferStudentListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, StudentDetailActivity.this);
            }

            @Override
            public void onSuccess(String studentId) {
                DialogHelper.dismissProgress();

            }
        });

    }

    /**
     * Maps 1 to the transfer label, 2 to active and 3 to inactive. Any other value returns null,
     * which onCreate passes straight to statusText, so the status shows no label.
     */
    String getStatusLabel(int status) {
        String result = null;

        switch (status) {
            case 1:
                result = getResources().getString(R.string.transfer);
                break;
            case 2:
                result = getResources().getString(R.string.active);
                break;
            case 3:
                result = getResources().getString(R.string.inactive);
                break;
            default:
        }

        return result;
    }

    /**
     * Hands profileId and classId back as a RESULT_OK result to any caller waiting on this
     * activity, then closes it.
     */
    void finishWithChat() {
        DebugLog.info("StudentDetailActivity", "goChatScreen");
        Intent intent = new Intent();

        intent.putExtra("profileId", student.getProfileId());
        intent.putExtra("classId", student.getClassId());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_detail);

        // getSerializableExtra returns null when the key is missing; all of the setup below,
        // including the click listeners, sits inside the null check.
        student = (UserProfile) getIntent().getSerializableExtra("student");
        studentName = (TextView) findViewById(R.id.student_name);
        dobText = (TextView) findViewById(R.id.student_dob);
        emailText = (TextView) findViewById(R.id.student_email);
        mobileText = (TextView) findViewById(R.id.student_mobile);
        statusText = (TextView) findViewById(R.id.student_status);
        chatButton = (ImageView) findViewById(R.id.chat);
        editButton = (ImageView) findViewById(R.id.edit);
        transferButton = (ImageView) findViewById(R.id.transfer);
        deleteInnerButton = (ImageView) findViewById(R.id.delete_inner);
        deleteButton = (ImageView) findViewById(R.id.delete);

        apiClient = ApiManager.getInstance();

        if (student != null) {
            // The flags arrive as strings; Integer.valueOf throws NumberFormatException on a null
            // or non-numeric value, which would end onCreate here.
            int status = Integer.valueOf(student.getStatus());
            int isOwner = Integer.valueOf(student.getOwner());
            int isAvailable = Integer.valueOf(student.getAvailable());

            studentName.setText(student.getProfileName());
            // Shows the formatted birth date, a slash, then the years elapsed since it; a date
            // formatted as D with 12 years elapsed shows "D/12".
            dobText.setText(Utils.formatDisplayDate(student.getDob()) + "/" + Utils.yearsSince(student.getDob()));
            emailText.setText(student.getCustomerEmail());
            mobileText.setText(student.getCustomerMobile());
            statusText.setText(getStatusLabel(status));

            // At auth level 1 the email and mobile set just above are overwritten with the dash
            // string, so this check must stay after those setText calls.
            if (UserPreferences.getAuth() == 1L) {
                emailText.setText(getResources().getString(R.string.dash));
                mobileText.setText(getResources().getString(R.string.dash));
            }

            DebugLog.info("StudentDetailActivity", "status =" + status + " ,owner =" + isOwner + " ,available =" + isAvailable);

            // Every action button starts invisible, so only the status branches below can reveal
            // one.
            deleteInnerButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            transferButton.setVisibility(View.INVISIBLE);
            chatButton.setVisibility(View.INVISIBLE);

            // Transfer status: the delete-transfer button appears for every auth level except 2.
            if (status == 1) {
                //transfer
                if (UserPreferences.getAuth() == 2L) {
                    deleteInnerButton.setVisibility(View.INVISIBLE);

                } else {
                    deleteInnerButton.setVisibility(View.VISIBLE);
                }
            } else if (status == 2) { //active
                // Active status: delete and transfer appear only when isOwner is 1, and chat needs
                // isAvailable to be 1 as well. A non-owner sees none of them.
                deleteInnerButton.setVisibility(View.INVISIBLE);
                if (isOwner == 1) { //owner
                    deleteButton.setVisibility(View.VISIBLE);
                    transferButton.setVisibility(View.VISIBLE);
                    if (isAvailable == 1)
                        chatButton.setVisibility(View.VISIBLE);
                    else
                        chatButton.setVisibility(View.INVISIBLE);
                } else {
                    deleteButton.setVisibility(View.INVISIBLE);
                    transferButton.setVisibility(View.INVISIBLE);
                }
            } else if (status == 3) { //inactive
                // Inactive status repeats the all-hidden starting state. A status outside 1 to 3
                // matches no branch and also leaves every button hidden.
                deleteInnerButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
                transferButton.setVisibility(View.INVISIBLE);
                chatButton.setVisibility(View.INVISIBLE);
            }

            // Hidden delete buttons become GONE so they take no layout space, while transfer and
            // chat stay INVISIBLE and keep theirs. For example, an active non-owner ends with both
            // delete buttons GONE and transfer and chat INVISIBLE.
            if (deleteButton.getVisibility() != View.VISIBLE) {
                deleteButton.setVisibility(View.GONE);
            }

            if (deleteInnerButton.getVisibility() != View.VISIBLE) {
                deleteInnerButton.setVisibility(View.GONE);
            }


            // Listeners are attached even to hidden buttons; hidden views receive no taps, so each
            // listener only fires when its status branch made the button visible.
            deleteInnerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogHelper.showConfirm(StudentDetailActivity.this, 3, "Are you sure to delete transfer " + student.getProfileName() + "?",
                            getResources().getString(R.string.yes), onDeleteTransferConfirm,
                            getResources().getString(R.string.no), onCancel);


                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogHelper.showConfirm(StudentDetailActivity.this, 3, "Are you sure to delete " + student.getProfileName() + " in " + student.getClassName() + "?",
                            getResources().getString(R.string.yes), onDeleteConfirm,
                            getResources().getString(R.string.no), onCancel);

                }
            });

            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The lookup runs on the application context, and the room key must be built
                    // the same way as when rooms are stored.
                    ChatRoomInfoDao dao = new ChatRoomInfoDao(LeConnectApplication.getAppContext());
                    // The room key is the profile id, class id and login id joined with no separator.
                    Object result = dao.getChatRoom(student.getProfileId() + student.getClassId() + UserPreferences.getLoginId());
                    // In both paths ChatActivity is started first, then finishWithChat returns the
                    // ids and closes this screen.
                    if (result != null) {
                        openChat(student);
                        finishWithChat();

                    } else {

                        long chatId = MessageRepository.getInstance().createEmptyChatRoomWithProfile(student.getProfileId(), student.getClassId(), student.getProfileName(), student.getImageUrl());

                        DebugLog.info("StudentDetailActivity", "create chat room  id=" + chatId);
                        // Only a positive id counts as a created room. Zero or a negative id is
                        // logged, no chat opens, and the user sees no message.
                        if (chatId > 0) {
                            openChat(student);
                            finishWithChat();
                        } else {
                            DebugLog.info("StudentDetailActivity", "create chat room fail");
                        }

                    }

                }
            });

            transferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogHelper.showConfirm(StudentDetailActivity.this, 3, "Are you sure to transfer " + student.getProfileName() + " in " + student.getClassName() + "?",
                            getResources().getString(R.string.yes), onTransferConfirm,
                            getResources().getString(R.string.no), onCancel);

                }
            });

        }


    }

}
