/*
 * Drives a RecyclerView of student rows: each UserProfile in the list is bound to a student_item
 * row whose text and action buttons depend on the parsed status, owner and available values and on
 * UserPreferences.getAuth(). The row body opens a detail screen, and the chat button looks up or
 * creates a chat room. Delete, transfer and cancel-transfer taps first store the row's student in
 * selectedStudent and then show a confirm dialog. The yes listener reads selectedStudent, calls
 * ApiManager while a progress dialog is up, and on success asks the fragment to reload its
 * students, so the confirm acts on whichever row was tapped last.
 */
package com.elsaza.leconnect.mobile.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.activity.ChatActivity;
import com.elsaza.leconnect.mobile.activity.StudentDetailActivity;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.api.MessageRepository;
import com.elsaza.leconnect.mobile.fragment.StudentListFragment;
import com.elsaza.leconnect.mobile.fragment.StudentListFragment.OnAddChatListener;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.UserProfile;
import com.elsaza.leconnect.mobile.session.ChatRoomInfoDao;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Binds each UserProfile to a student_item row with status-driven action buttons. The student's
 * own class id is sent with chat, delete and transfer.
 */
public class StudentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so the caller's list and this adapter see the same items;
     * getItemCount and binding read it directly.
     */
    private ArrayList<UserProfile> students;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public StudentListFragment fragment;
    private ApiManager apiService;
    private RecyclerView recyclerView;
    private String classId;
    /**
     * Set by a row tap and read later by the confirm listeners; it carries the chosen student
     * across the gap between showing a dialog and the user answering it.
     */
    private UserProfile selectedStudent;
    /**
     * Told about a chat once the room is found or newly created, with the student's profile id and
     * class id.
     */
    private OnAddChatListener listener;
    /**
     * Used as the launching context for detail and chat intents; openStudentDetail also starts its
     * activity through it, so that result returns to this activity rather than to the fragment.
     */
    public FragmentActivity activity;

    public StudentListAdapter(String classId,RecyclerView recyclerView, StudentListFragment fragment,
                              FragmentActivity activity, ArrayList<UserProfile> students, OnAddChatListener listener) {
        this.students = students;
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.classId= classId;
        apiService = ApiManager.getInstance();
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStudentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds StudentViewHolder instances.
        StudentViewHolder studentHolder = (StudentViewHolder) holder;
        bindStudent(studentHolder, position);
    }

    public void bindStudent(StudentViewHolder holder, int position) {
        final UserProfile student = students.get(position);
        // getStatus(), getOwner() and getAvailable() must hold integer strings. Null or non-numeric
        // text throws NumberFormatException and the bind fails.
        int studentStatus = Integer.valueOf(student.getStatus());
        final int studentOwner = Integer.valueOf(student.getOwner());
        final int studentAvailable = Integer.valueOf(student.getAvailable());

        holder.nameText.setText(student.getProfileName());
        // Both parts come from getDob(): the formatted date, then "/", then the age in years.
        holder.dobText.setText( Utils. formatDisplayDate(student.getDob()) + "/" +  Utils.yearsSince(student.getDob()));
        holder.emailText.setText(student.getCustomerEmail());
        holder.mobileText.setText(student.getCustomerMobile());
        // statusLabel maps 1, 2 and 3 to resource strings; any other status yields null text here.
        holder.statusText.setText(statusLabel(studentStatus));

        // Auth level 1 masks contact details by overwriting the email and mobile set just above
        // with the dash string, so these writes must stay after those.
        if(UserPreferences.getAuth() == 1) {
            holder.emailText.setText(fragment.getResources().getString(R.string.dash));
            holder.mobileText.setText(fragment.getResources().getString(R.string.dash));
        }


        DebugLog.info("StudentListAdapter", "status =" + studentStatus + " ,owner =" + studentOwner
                + " ,available =" + studentAvailable);

        // Rows are recycled, so every action button is reset to hidden before the status rules
        // run; otherwise a button shown for an earlier student would carry over into this row.
        holder.deleteInnerButton.setVisibility(View.INVISIBLE);
        holder.deleteButton.setVisibility(View.INVISIBLE);
        holder.transferButton.setVisibility(View.INVISIBLE);
        holder.chatButton.setVisibility(View.INVISIBLE);
        // Example: status 2, owner 1, available 0 shows delete and transfer but not chat; status 1
        // with auth 2 shows no buttons, and with any other auth only the inner delete. Statuses
        // outside 1 to 3 keep all four hidden.
        if(studentStatus == 1) {//transfer
            if(UserPreferences.getAuth() == 2)
                holder.deleteInnerButton.setVisibility(View.INVISIBLE);
            else
                holder.deleteInnerButton.setVisibility(View.VISIBLE);
        } else if(studentStatus == 2) {//active
            holder.deleteInnerButton.setVisibility(View.INVISIBLE);
            // Only owner 1 gets delete and transfer, and chat also needs available 1; a non-owner
            // sees no buttons for an active student.
            if(studentOwner == 1) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.transferButton.setVisibility(View.VISIBLE);
                if(studentAvailable == 1)
                    holder.chatButton.setVisibility(View.VISIBLE);
                else
                    holder.chatButton.setVisibility(View.INVISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.INVISIBLE);
                holder.transferButton.setVisibility(View.INVISIBLE);
            }
        } else if(studentStatus == 3) {//inactive
            holder.deleteInnerButton.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.transferButton.setVisibility(View.INVISIBLE);
            holder.chatButton.setVisibility(View.INVISIBLE);
        }

        // Hidden delete buttons go from INVISIBLE to GONE so they stop taking layout space, while
        // transfer and chat stay INVISIBLE and keep theirs. A visible button is left alone, so
        // this step has to run after the status rules.
        if((holder.deleteButton.getVisibility() != View.VISIBLE))
            holder.deleteButton.setVisibility(View.GONE);

        if((holder.deleteInnerButton.getVisibility() != View.VISIBLE))
            holder.deleteInnerButton.setVisibility(View.GONE);

        // Listeners are set again on each bind, replacing those from the row's previous student,
        // so each closure captures the student bound now.
        holder.deleteInnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the dialog opens because deleteTransferListener reads
                // selectedStudent, not this closure's student.
                selectedStudent = student;
                DialogHelper.showConfirm(fragment.getContext(), 3,"Are you sure to delete transfer "+ selectedStudent.getProfileName() +"?",
                        fragment.getResources().getString(R.string.yes),
                        deleteTransferListener,
                        fragment.getResources().getString(R.string.no),
                        cancelListener);
            }
        });


        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedStudent = student;
                DialogHelper.showConfirm(fragment.getContext(), 3,"Are you sure to delete "+ selectedStudent.getProfileName() +
                                " in " + selectedStudent.getClassName() + "?",
                        fragment.getResources().getString(R.string.yes),
                        deleteStudentListener,
                        fragment.getResources().getString(R.string.no),
                        cancelListener);
            }
        });

        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The room key is profile id, class id and login id joined with no separator. If the room
                // exists, the chat opens and the listener is told.
                ChatRoomInfoDao roomInfoDao = new ChatRoomInfoDao(LeConnectApplication.getInstance());
                if(roomInfoDao.getChatRoom(student.getProfileId()+student.getClassId()+ UserPreferences.getLoginId()) != null){
                    openChat(student);
                    listener.onAddChat(student.getProfileId() , student.getClassId());
                } else {
                    // No room exists yet, so one is created from the profile and class ids; a
                    // positive id counts as success and only then is the listener told, while zero
                    // or a negative id is just logged.
                    long roomId = MessageRepository.getInstance().createEmptyChatRoom(student.getProfileId(),
                            student.getClassId());

                    DebugLog.info("StudentListAdapter","create chat room "+ " id=" + roomId);
                    if(roomId > 0){
                        listener.onAddChat(student.getProfileId(),student.getClassId());
                    }else {
                        DebugLog.info("StudentListAdapter","create chat room fail");
                    }

                }

            }
        });

        holder.transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedStudent = student;
                DialogHelper.showConfirm(fragment.getContext(), 3,"Are you sure to transfer "+selectedStudent.getProfileName() +
                                " in " + selectedStudent.getClassName() + "?",
                        fragment.getResources().getString(R.string.yes),
                        transferStudentListener,
                        fragment.getResources().getString(R.string.no),
                        cancelListener);
            }
        });

        // A tap anywhere on the row body opens the detail screen; selectedStudent is updated too,
        // though openStudentDetail receives the student directly.
        holder.studentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedStudent = student;
                openStudentDetail(student);
            }
        });
    }

    /**
     * Passes the whole UserProfile as the "student" extra, so UserProfile must be a type an Intent
     * can carry (Serializable or Parcelable); request code 3 lets the activity's onActivityResult
     * recognise the reply.
     */
    void openStudentDetail(UserProfile student) {
        Intent intent = new Intent();
        intent.setClass(activity, StudentDetailActivity.class);
        intent.putExtra("student",student);
        activity.startActivityForResult(intent,3);
    }

    /**
     * Each confirm handler dismisses the alert first, then acts on selectedStudent. This one
     * passes only the student id, while delete and transfer also pass getClassId() as the class id
     * rather than the constructor's classId.
     */
    DialogInterface.OnClickListener deleteTransferListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismissAlert();
            DebugLog.info("StudentListAdapter", "class id =" + selectedStudent.getClassId() + ", student id ="
                    +selectedStudent.getId());
            deleteTransfer(selectedStudent.getId());
        }
    };

    /**
     * Removes selectedStudent from the class given by its own getClassId(); it relies on the
     * delete button tap having set selectedStudent first.
     */
    DialogInterface.OnClickListener deleteStudentListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismissAlert();
            DebugLog.info("StudentListAdapter", "class id =" + selectedStudent.getClassId() + ", student id ="
                    +selectedStudent.getId());
            deleteStudent(selectedStudent.getClassId(), selectedStudent.getId());
        }
    };

    /**
     * Sends selectedStudent's class id and student id to transferStudent once the alert is closed.
     */
    DialogInterface.OnClickListener transferStudentListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismissAlert();
            DebugLog.info("StudentListAdapter", "class id =" + selectedStudent.getClassId() + ", studenti d ="
                    +selectedStudent.getId());
            transferStudent(selectedStudent.getClassId(), selectedStudent.getId());
        }
    };

    /**
     * Answering no only closes the alert; selectedStudent keeps its value until the next row tap
     * overwrites it.
     */
    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismissAlert();
        }
    };

    /**
     * Same body as cancelListener: it only dismisses the alert.
     */
    DialogInterface.OnClickListener noopListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismissAlert();
        }
    };

    /**
     * Progress is shown before the request, and both callbacks dismiss it, so it cannot stay up.
     * On error the message goes through fragment.getActivity(); on success fragment.reloadStudents() runs. deleteStudent
     * and transferStudent follow the same pattern.
     */
    void deleteTransfer(String studentId) {
        DebugLog.info("StudentListAdapter", "delete transfer: studentId =" + studentId);

        DialogHelper.showProgress(fragment.getActivity());
        apiService.removeStudentFromTransfer (studentId,new ApiManager.RemoveFromTransferListener() {
            @Override
            public void onError(ErrorInfo error) {
                DialogHelper.dismissProgress();
                Utils.showError(error,fragment.getActivity());
            }

            @Override
            public void onSuccess(String id) {
                DialogHelper.dismissProgress();
                // The list is reloaded through the fragment instead of being edited locally, so
                // what shows after success is whatever reloadStudents supplies.
                fragment.reloadStudents();
            }
        });
    }

    /**
     * Public, unlike the other request methods; its classId parameter shadows the field of the
     * same name, and the classId and studentId handed to onSuccess are ignored.
     */
    public void deleteStudent(String classId, String studentId) {
        DebugLog.info("StudentListAdapter", "delete: classId=" + classId +",studentId =" + studentId);

        DialogHelper.showProgress(fragment.getActivity());
        apiService.removeStudentFromClass (classId,studentId,new ApiManager.RemoveFromClassListener() {
            @Override
            public void onError(ErrorInfo error) {
                DialogHelper.dismissProgress();
                Utils.showError(error,fragment.getActivity());
            }

            @Override
            public void onSuccess(String classId, String studentId) {
                DialogHelper.dismissProgress();
                fragment.reloadStudents();
            }
        });
    }

    /**
     * Sends profile id, class id, name and image URL as separate extras rather than the
     * UserProfile. It starts through the fragment with request code 5, so the result goes to the
     * fragment's onActivityResult, unlike openStudentDetail.
     */
    void openChat(UserProfile student) {
        Intent intent = new Intent();
        intent.setClass(activity, ChatActivity.class);
        intent.putExtra("profileId",student.getProfileId());
        intent.putExtra("classId",student.getClassId());
        intent.putExtra("profileName",student.getProfileName());
        intent.putExtra("profileImage",student.getImageUrl());
        fragment.startActivityForResult(intent, 5);
    }


    /**
     * Same flow as deleteStudent but through ApiManager.transferStudent; the single id given to
     * onSuccess is ignored before the reload.
     */
    void transferStudent(String classId, String studentId) {
        DebugLog.info("StudentListAdapter", "transfer: classId=" + classId +",studentId =" + studentId);

        DialogHelper.showProgress(fragment.getActivity());
        apiService.transferStudent(classId, studentId, new ApiManager.TransferStudentListener() {
            @Override
            public void onError(ErrorInfo error) {
                DialogHelper.dismissProgress();
                Utils.showError(error,fragment.getActivity());
            }

            @Override
            public void onSuccess(String id) {
                DialogHelper.dismissProgress();
                fragment.reloadStudents();
            }
        });
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; passing parent still
     * lets the row's layout params be built for it.
     */
    public StudentViewHolder createStudentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_item, parent, false);
        return new StudentViewHolder(view);
    }

    /**
     * Any status other than 1, 2 or 3 matches no case, so text stays null and null is returned.
     */
    String statusLabel(int status) {
        String text = null;
        switch (status) {
            case 1:
                text = fragment.getResources().getString(R.string.transfer);
                break;
            case 2:
                text = fragment.getResources().getString(R.string.active);
                break;
            case 3:
                text = fragment.getResources().getString(R.string.inactive);
                break;
        }
        return text;
    }


    /**
     * Looks up each row view once per inflated row so binding avoids repeated findViewById calls.
     * Each id must exist in student_item, or the field is null and binding throws.
     */
    public static class StudentViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView dobText;
        public TextView emailText;
        public TextView mobileText;
        public TextView statusText;
        public ImageView chatButton;
        public ImageView editButton;
        public ImageView transferButton;
        public ImageView deleteInnerButton;
        public ImageView deleteButton;
        public LinearLayout studentLayout;

        public StudentViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.student_name);
            dobText = (TextView) itemView.findViewById(R.id.student_dob);
            emailText = (TextView) itemView.findViewById(R.id.student_email);
            mobileText = (TextView) itemView.findViewById(R.id.student_mobile);
            statusText = (TextView) itemView.findViewById(R.id.student_status);
            chatButton = (ImageView) itemView.findViewById(R.id.chat);
            editButton = (ImageView) itemView.findViewById(R.id.edit);
            transferButton = (ImageView) itemView.findViewById(R.id.transfer);
            deleteInnerButton = (ImageView) itemView.findViewById(R.id.delete_inner);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            studentLayout = (LinearLayout) itemView.findViewById(R.id.student_layout);
        }
    }
}
