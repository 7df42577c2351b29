/*
 * Adds students to the class passed in as the "course" extra, using two flows on one screen. In
 * the first flow, mode 0 checks an email and name with getStudentInfo. On success it shows the
 * mobile, birthday and join date fields and switches to mode 1, where the button creates the
 * student. In the second flow, a status spinner fills the shared students list shown by
 * TransferStudentAdapter, and the marked rows are sent with a join date. Both flows end in the
 * same success dialog. resultState records which flow ran last, and updateVerifyScreen uses it to
 * decide whether to reset the form or reload the list.
 */
package com.elsaza.leconnect.mobile.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.adapter.TransferStudentAdapter;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.UserProfile;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.util.MessageQueue;
import com.elsaza.leconnect.mobile.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class AddStudentActivity extends AppCompatActivity {

	private EditText customerMailInput, studentNameInput,mobileInput, dobInput, joinDateInput,transferJoinDateInput;
	private TextView addButton,addTransferButton, addTitle;
	private ImageView cancelButton;
	/**
	 * 0 means only email and name are shown and the button verifies; 1 means the extra fields are
	 * visible and the button creates the student. Only a successful verify sets it to 1, and only
	 * updateVerifyScreen sets it back to 0.
	 */
	private int mode = 0;
	/**
	 * One calendar is shared by all three date pickers, so each picker opens at the calendar's
	 * current value. Only the birthday click changes it, seeding it from the verified student's
	 * birthday.
	 */
	private Calendar calendar = Calendar.getInstance();
	private ChatRoomDetail course;
	private RecyclerView transferStudentList;
	private TransferStudentAdapter studentAdapter;
	private Spinner statusSpinner;
	private ArrayAdapter<String> statusAdapter;
	private LinearLayout statusLayout;
	private LinearLayoutManager layoutManager;
	private MessageQueue messageQueue;
	private ApiManager studentService;
	/**
	 * The adapter holds this same list instance, so loadStudentsByStatus refills it in place.
	 * Assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<UserProfile> students;
	private UserProfile selectedStudent;
	/**
	 * resultState is 0 after a create attempt and 1 after a transfer attempt. statusCode is the
	 * status sent when loading the list; it starts at 1 and the spinner later sets it.
	 */
	private int resultState = 0, statusCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_student);
		customerMailInput = (EditText)findViewById(R.id.customer_mail);
		studentNameInput = (EditText)findViewById(R.id.student_name);
		mobileInput = (EditText)findViewById(R.id.customer_mobile);
		dobInput = (EditText)findViewById(R.id.customer_dob);
		joinDateInput = (EditText)findViewById(R.id.join_date);
		transferJoinDateInput = (EditText)findViewById(R.id.transfer_join_date);
		statusSpinner= (Spinner) findViewById(R.id.status_spinner);
		statusLayout = (LinearLayout)findViewById(R.id.status_spinner_layout);
        addTitle = (TextView) findViewById(R.id.add_title);
		statusAdapter = new ArrayAdapter<String>(AddStudentActivity.this,
                R.layout.spinner_item, getResources().getStringArray(R.array.add_student_status_array));
        statusAdapter.setDropDownViewResource(R.layout.dropdown_spinner_item);
        statusSpinner.setAdapter(statusAdapter);
        statusSpinner.setSelection(0);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DebugLog.info("AddStudentActivity", "mStatusList :onItemSelected ");
                // Spinner positions map to server statuses by adding 2: position 0 gives 2
                // (students filtered by this class) and position 1 gives 3 (inactive students). No
                // position gives 1, so that status is used only by the first load in onCreate.
                statusCode = position + 2;
                loadStudentsByStatus(statusCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                DebugLog.info("AddStudentActivity", "mStatusList :onNothingSelected ");
            }
        });
        addButton = (TextView)findViewById(R.id.add_student);
		addTransferButton = (TextView)findViewById(R.id.add_transfer_student);
		cancelButton = (ImageView)findViewById(R.id.cancel);
		transferStudentList = ((RecyclerView) findViewById(R.id.transfer_student_list));  
		transferStudentList.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getApplicationContext());
		transferStudentList.setLayoutManager(layoutManager);
		students= new ArrayList<>();
		studentAdapter = new TransferStudentAdapter(transferStudentList,getApplicationContext(), students);
		transferStudentList.setAdapter(studentAdapter);
		cancelButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		addTransferButton.setOnClickListener(clickListener);
		dobInput.setOnClickListener(clickListener);
		joinDateInput.setOnClickListener(clickListener);
		transferJoinDateInput.setOnClickListener(clickListener);
        studentService = ApiManager.getInstance();
		// The course must be present, because create, transfer and the status 2 list all read its
		// room id.
		course = (ChatRoomDetail) getIntent().getSerializableExtra("course");
		messageQueue = MessageQueue.getInstance();
		messageQueue.setContext(this);
		
		// The first load uses status 1, the transfer list with no class filter, and runs before
		// any spinner choice.
		loadStudentsByStatus(statusCode);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_student:
				//do verify or create new student
				if(mode==0){//verify student
					if(customerMailInput.getText().toString().isEmpty()||studentNameInput.getText().toString().isEmpty()){//missing data
						DialogHelper.showAlert(AddStudentActivity.this,0,
								getResources().getString(R.string.missing_filed),errorDialogListener);
					}else{//get student info and show create new user screen
						verifyStudent(customerMailInput.getText().toString(), studentNameInput.getText().toString());
					}					
				}else if(mode==1){//create student
					resultState = 0; //reset verify screen after success
					if(customerMailInput.getText().toString().isEmpty()||
							studentNameInput.getText().toString().isEmpty()||
							mobileInput.getText().toString().isEmpty()||
							dobInput.getText().toString().isEmpty()||
							joinDateInput.getText().toString().isEmpty()){//missing data							
						DebugLog.info("AddStudentActivity", "data not complete");
						DialogHelper.showAlert(AddStudentActivity.this,0,
								getResources().getString(R.string.missing_filed),errorDialogListener);
					}else{//start to create student
						// The date fields hold display-format text, so they are converted to
						// server format before they are sent.
						createStudent(course.getRoomId(),customerMailInput.getText().toString(), studentNameInput.getText().toString(),
								Utils.toServerDate(dobInput.getText().toString()),mobileInput.getText().toString(), Utils.toServerDate(joinDateInput.getText().toString()));
					}	
				}
				break;
			case R.id.add_transfer_student:
				// Null means no row is marked, and the check below treats that like an empty
				// field.
				String studentIds = getSelectedStudentIds();
				resultState = 1; //reset status to reload student list				
				if(transferJoinDateInput.getText().toString().isEmpty()||
						(studentIds==null)){//missing data							
					DebugLog.info("AddStudentActivity", "data not complete");
					DialogHelper.showAlert(AddStudentActivity.this,0,
							getResources().getString(R.string.missing_filed),errorDialogListener);
				}else{//start to transfer students
					DebugLog.info("AddStudentActivity", "id="+studentIds);
					transferStudent(course.getRoomId(),studentIds, Utils.toServerDate(transferJoinDateInput.getText().toString()));
				}	
				break;
			case R.id.join_date:
				DialogHelper.showDatePicker(AddStudentActivity.this, calendar,joinDateListener);
				break;
			case R.id.transfer_join_date:
				DialogHelper.showDatePicker(AddStudentActivity.this, calendar,transferDateListener);
				break;	
			case R.id.customer_dob:
				// Seeds the shared calendar from the verified student's birthday, which is
				// expected as year/month/day separated by "/". The month is 1-based in that text
				// but 0-based in Calendar, so 3 becomes MONTH 2. If parsing fails, only a log line
				// is written and the picker opens at the calendar's previous value.
				if(selectedStudent!=null){
					if(!selectedStudent.getDob().equals("")){
						try{							
							String[] date = selectedStudent.getDob().split("/");
							DebugLog.info("AddStudentActivity", "year"+Integer.parseInt(date[0]));
							DebugLog.info("AddStudentActivity", "month"+Integer.parseInt(date[1]));
							DebugLog.info("AddStudentActivity", "day"+Integer.parseInt(date[2]));
							calendar.set(Calendar.YEAR,Integer.parseInt(date[0]));
							calendar.set(Calendar.MONTH,Integer.parseInt(date[1])-1);
							calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
						}catch(Exception exception){
							DebugLog.info("AddStudentActivity", exception.getMessage());
						}
					}					
				}
				DialogHelper.showDatePicker(AddStudentActivity.this, calendar,dobDateListener);
				break;
			case R.id.cancel:					
				// Cancel and back report RESULT_OK, the same result as any other exit.
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	};

	DatePickerDialog.OnDateSetListener dobDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
			// DatePicker months are 0-based, so 1 is added before building the year/month/day
			// text. January arrives as 0 and is written as 1.
			dobInput.setText(Utils.formatDisplayDate(year+"/"+(monthOfYear+1)+"/"+dayOfMonth));
			DebugLog.info("AddStudentActivity", "date ="+dobInput.getText());
		}
	};
	
	DatePickerDialog.OnDateSetListener joinDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
			joinDateInput.setText(Utils.formatDisplayDate(year+"/"+(monthOfYear+1)+"/"+dayOfMonth));
			DebugLog.info("AddStudentActivity", "date ="+joinDateInput.getText());
		}
	};

	DatePickerDialog.OnDateSetListener transferDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
			transferJoinDateInput.setText(Utils.formatDisplayDate(year+"/"+(monthOfYear+1)+"/"+dayOfMonth));
			DebugLog.info("AddStudentActivity", "date ="+transferJoinDateInput.getText());
		}
	};

	DialogInterface.OnClickListener errorDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			DialogHelper.dismissAlert();
		}
	};

	/**
	 * Sends the name and email to the server. On error, mode stays 0, so the next click verifies
	 * again. On success, the fields are filled from the returned profile; the join date is left
	 * for the user.
	 */
	void verifyStudent(String mail,String name) {
		DialogHelper.showProgress(this);
		studentService.getStudentInfo(name, mail, new ApiManager.StudentInfoListener() {
			@Override
			public void onError(ErrorInfo errorInfo) {
				DialogHelper.dismissProgress();
				Utils.showError(errorInfo, AddStudentActivity.this);
			}

			@Override
			public void onSuccess(UserProfile userProfile) {
				DialogHelper.dismissProgress();
				mobileInput.setVisibility(View.VISIBLE);
				dobInput.setVisibility(View.VISIBLE);
				joinDateInput .setVisibility(View.VISIBLE);
				addButton.setText(getResources().getString(R.string.add));
				// Keeps the birthday field empty when the server has no birthday, so the user must
				// pick one before creating.
				if(userProfile.getDob()!=null && !userProfile.getDob().equals("")){
					dobInput.setText(Utils.formatDisplayDate(userProfile.getDob()));
				}
				mobileInput.setText(userProfile.getCustomerMobile());
				mode = 1;
				selectedStudent = userProfile;
			}
		});
	}
	
	/**
	 * Both create and transfer use this listener, so the action after success depends on
	 * resultState set by the click that started the request.
	 */
	DialogInterface.OnClickListener successDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			DialogHelper.dismissAlert();
			updateVerifyScreen();			
		}
	};
	
	/**
	 * The studentIds argument is the JSON array string built by getSelectedStudentIds.
	 */
	void transferStudent(String classId,String studentIds,String date) {
		DebugLog.info("AddStudentActivity","date ="+date);
		DialogHelper.showProgress(this);
		// The server returns the inserted ids, but only the success alert uses the response.
		studentService.insertStudentsToClass(classId, studentIds,date, new ApiManager.InsertStudentsListener() {
			@Override
			public void onError(ErrorInfo errorInfo) {
				DialogHelper.dismissProgress();
				Utils.showError(errorInfo, AddStudentActivity.this);
			}

			@Override
			public void onSuccess(ArrayList<String> profileIds) {
				DialogHelper.dismissProgress();
				DialogHelper.showAlert(AddStudentActivity.this,3,
						getResources().getString(R.string.student_assigned_success),successDialogListener);

			}
		});
	}

	/**
	 * Builds a new profile from the form, with dob and joinDate already converted to server
	 * format, and inserts it into the class given by classId.
	 */
	void createStudent(String classId,String mail,String name,String dob,String mobile,String joinDate){
		course.getRoomName();
		UserProfile profile = new UserProfile();	
		profile.setCustomerEmail(mail);
		profile.setProfileName(name);
		profile.setDob(dob);
		profile.setCustomerMobile(mobile);
		profile.setJoinDate(joinDate);		
		DebugLog.info("AddStudentActivity","birthday ="+dob);
		DialogHelper.showProgress(this);
		studentService.insertStudentToClass(classId, profile,new ApiManager.InsertStudentListener() {
			@Override
			public void onError(ErrorInfo errorInfo) {
				DialogHelper.dismissProgress();
				Utils.showError(errorInfo, AddStudentActivity.this);
			}

			@Override
			public void onSuccess(String userId) {
				DialogHelper.dismissProgress();
				DialogHelper.showAlert(AddStudentActivity.this,3,
						getResources().getString(R.string.student_assigned_success),successDialogListener);
			}
		});
	}

	/**
	 * Maps a status to the list query. 1 sends "1" with no class, and 3 sends "3" with no class. 2
	 * sends "2" with this course's id. Any value outside 1 to 3 sends no status but still filters
	 * by the course. A progress dialog stays up until either callback dismisses it.
	 */
	void loadStudentsByStatus(int status) {
		DialogHelper.showProgress(this);
		// The local statusCode is the string sent to the server and hides the field of the same
		// name inside this method.
		String classId = null, statusCode = null;
		DebugLog.info("AddStudentActivity", "loadStudentListByStatus, status ="+status);
		if(status<=3 && status >=1){
			statusCode = String.valueOf(status);
		}
		if (status==1) {//transfer list
			DebugLog.info("AddStudentActivity", "transfer student list");
		}else if (status==3) { //inactive list
			DebugLog.info("AddStudentActivity", "inactive student list");
		} else {//other statuses are filtered by class
			classId = course.getRoomId();
			DebugLog.info("AddStudentActivity", "active and inactive student list for add all chat room, class id ="+classId);
		}

		studentService.getStudentList(classId, statusCode, null, null, null, new ApiManager.StudentListListener() {
			@Override
			public void onError(ErrorInfo errorInfo) {
				DialogHelper.dismissProgress();
				Utils.showError(errorInfo, AddStudentActivity.this);
			}

			@Override
			public void onSuccess(ArrayList<UserProfile> list) {
				DialogHelper.dismissProgress();
				// The list is cleared before the new rows are added, so an empty response leaves
				// an empty list. On error the old rows and their marks stay.
				students.clear();
				students.addAll(list);
				studentAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Runs after the success dialog closes. After a create, it returns to the verify step with
	 * empty, hidden extra fields. After a transfer, it reloads the list for the current spinner
	 * status.
	 */
	void updateVerifyScreen(){
		DebugLog.info("AddStudentActivity", "updateVerifyScreen, status ="+resultState);
		if(resultState == 0){//create student or something else
			mode = 0;
			customerMailInput.setText("");
			studentNameInput.setText("");
			mobileInput.setText("");
			dobInput.setText("");
			joinDateInput.setText("");
			addButton.setText(getResources().getString(R.string.verify));
			mobileInput.setVisibility(View.GONE);
			dobInput .setVisibility(View.GONE);
			joinDateInput .setVisibility(View.GONE);
		}else if(resultState == 1){ //transfer student
			// This reads the field statusCode, which is the last status chosen in the spinner or 1
			// if none was chosen.
			loadStudentsByStatus(statusCode);
		}
	}

	/**
	 * Builds a JSON array string of the user ids of the profiles whose isSelected() is true. It
	 * returns null when the list is empty or nothing is marked.
	 */
	String getSelectedStudentIds(){
		int count =0;
		JSONArray ids = new JSONArray();
		String result = null;
		// Each marked profile's id is appended in list order, and count tracks how many were
		// added. Two marked rows give a two-element array string; zero marked rows give null, not
		// an empty array.
		if(students.size()>0){
			for(int i=0;i<students.size();i++){
				UserProfile profile = students.get(i);
				if(profile.isSelected()){
					count++;
					ids.put(profile.getId());
				}
			}
			DebugLog.info("AddStudentActivity", "select num ="+count);
			if(count >0){
				result=ids.toString();
			}else{
				result = null;
			}
		}		
		DebugLog.info("AddStudentActivity", "getStudents ="+result);
		return result;
	}

	/**
	 * Back does the same as the cancel icon, so the caller gets the same result whether or not a
	 * student was added.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	};
}
