/*
 * Screen that adds a class or edits an existing one, chosen by the intent's "type" extra, with an
 * optional "course" extra that fills the form in edit mode. The user types a name, picks a start
 * date and an instructor from accounts fetched through ApiManager, and taps weekdays to attach a
 * time to each. A day tap opens a time picker whose callback marks the day and appends an entry to
 * the schedules list, and a second tap clears it. Saving checks the fields, turns the schedules
 * into a seven-slot JSON array, and sends a ChatRoomDetail through createClass or updateClass.
 */
package com.elsaza.leconnect.mobile.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.AccountInfo;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.Participant;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class CreateClassActivity extends AppCompatActivity {
    private EditText nameInput;
    private TextView instructorView;
    private EditText dateInput;
    private TextView sunView;
    private TextView monView;
    private TextView tueView;
    private TextView wedView;
    private TextView thuView;
    private TextView friView;
    private TextView satView;
    private TextView titleView;

    private TextView sunTimeView;
    private TextView monTimeView;
    private TextView tueTimeView;
    private TextView wedTimeView;
    private TextView thuTimeView;
    private TextView friTimeView;
    private TextView satTimeView;


    private TextView createButton;
    private TextView messageView;
    private LinearLayout createClassLayout;

    private ApiManager classApi;
    private ArrayList<AccountInfo> instructors;

    /**
     * Read in onCreate with a default of 1; with any value other than 1 or 2 the save button does
     * nothing.
     */
    private int type = 0; // 1: add class; 2:edit class
    private ChatRoomDetail course;
    /**
     * Starting value for both pickers: the date branch sets year, month and day, and
     * setCalendarTime sets hour and minute, so a time picker for a day with no course entry opens
     * at the hour and minute set last, or at creation time.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Weekday entries that getSchedulesString serializes on save; filled by the time picker
     * callback and, in edit mode, copied from the course in onCreate.
     */
    private ArrayList<Participant> schedules = new ArrayList<>();
    /**
     * Day index 0 (Sunday) to 6 (Saturday), set before a time picker opens so timeSetListener
     * knows which day the chosen time belongs to.
     */
    private int selectedDay = 0;
    /**
     * Null until an account is chosen or defaulted; saving in either mode reports missing fields
     * while it is null.
     */
    private AccountInfo selectedInstructor;
    /**
     * Written only in loadInstructors; the chooser dialog sets selectedInstructor directly and
     * leaves this index alone.
     */
    private int instructorIndex = 0;

    /**
     * Both alert listeners only close the shared alert, so neither a missing-field alert nor a
     * success alert finishes the activity.
     */
    DialogInterface.OnClickListener missingDataListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismissAlert();
        }
    };

    DialogInterface.OnClickListener successListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismissAlert();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each weekday case follows one pattern: a selected day is cleared at once, while an
            // unselected day is marked only after a time is picked, so cancelling the picker
            // leaves it unselected with no schedule entry.
            switch (v.getId()) {
                case R.id.sun:
                    selectedDay = 0;
                    if (sunView.isSelected()) {
                        sunView.setSelected(false);
                        sunTimeView.setVisibility(View.INVISIBLE);
                        removeSchedule(0);
                    } else {
                        // In edit mode this loads the course's time for the day into calendar, so
                        // the picker opens on it.
                        setCalendarTime(0);
                        DialogHelper.showTimePicker(CreateClassActivity.this, calendar, timeSetListener);
                    }
                    break;
                case R.id.mon:
                    selectedDay = 1;
                    if (monView.isSelected()) {
                        monView.setSelected(false);
                        monTimeView.setVisibility(View.INVISIBLE);
                        removeSchedule(1);
                    } else {
                        setCalendarTime(1);
                        DialogHelper.showTimePicker(CreateClassActivity.this, calendar, timeSetListener);
                    }
                    break;
                case R.id.tue:
                    selectedDay = 2;
                    if (tueView.isSelected()) {
                        tueView.setSelected(false);
                        tueTimeView.setVisibility(View.INVISIBLE);
                        removeSchedule(2);
                    } else {
                        setCalendarTime(2);
                        DialogHelper.showTimePicker(CreateClassActivity.this, calendar, timeSetListener);
                    }
                    break;
                case R.id.wed:
                    selectedDay = 3;
                    if (wedView.isSelected()) {
                        wedView.setSelected(false);
                        wedTimeView.setVisibility(View.INVISIBLE);
                        removeSchedule(3);
                    } else {
                        setCalendarTime(3);
                        DialogHelper.showTimePicker(CreateClassActivity.this, calendar, timeSetListener);
                    }
                    break;
                case R.id.thu:
                    selectedDay = 4;
                    if (thuView.isSelected()) {
                        thuView.setSelected(false);
                        thuTimeView.setVisibility(View.INVISIBLE);
                        removeSchedule(4);
                    } else {
                        setCalendarTime(4);
                        DialogHelper.showTimePicker(CreateClassActivity.this, calendar, timeSetListener);
                    }
                    break;
                case R.id.fri:
                    selectedDay = 5;
                    if (friView.isSelected()) {
                        friView.setSelected(false);
                        friTimeView.setVisibility(View.INVISIBLE);
                        removeSchedule(5);
                    } else {
                        setCalendarTime(5);
                        DialogHelper.showTimePicker(CreateClassActivity.this, calendar, timeSetListener);
                    }
                    break;
                case R.id.sat:
                    selectedDay = 6;
                    if (satView.isSelected()) {
                        satView.setSelected(false);
                        satTimeView.setVisibility(View.INVISIBLE);
                        removeSchedule(6);
                    } else {
                        setCalendarTime(6);
                        DialogHelper.showTimePicker(CreateClassActivity.this, calendar, timeSetListener);

                    }
                    break;
                case R.id.create_class:
                    DebugLog.info("CreateClassActivity", "type =" + type);
                    // getSchedulesString returns null when no day has a time, so at least one day
                    // is required; the string is built again for the request.
                    if (type == 1) {
                        if (nameInput.getText().toString().isEmpty() || (selectedInstructor == null) || dateInput.getText().toString().isEmpty() || getSchedulesString() == null) {
                            DebugLog.info("CreateClassActivity", "input data not complete");
                            DialogHelper.showAlert(CreateClassActivity.this, 0, getResources().getString(R.string.missing_filed), missingDataListener);
                        } else {
                            // Utils.toServerDate turns the displayed date text back into the form
                            // sent with the request.
                            addClass(nameInput.getText().toString(), selectedInstructor.getLoginId(),
                                    Utils.toServerDate(dateInput.getText().toString()), getSchedulesString());
                        }
                    } else if (type == 2) {
                        // Edit also needs course, because its room id names the class to update.
                        if (nameInput.getText().toString().isEmpty() || selectedInstructor == null|| dateInput.getText().toString().isEmpty() || getSchedulesString() == null||course==null) {
                            DebugLog.info("CreateClassActivity", "input data not complete");
                            DialogHelper.showAlert(CreateClassActivity.this, 0, getResources().getString(R.string.missing_filed), missingDataListener);
                        } else {
                            updateClass(course.getRoomId(),nameInput.getText().toString(), selectedInstructor.getLoginId(),
                                    Utils.toServerDate(dateInput.getText().toString()), getSchedulesString());
                        }
                    }

                    break;
                case R.id.which_instructor:
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateClassActivity.this);
                    final ArrayAdapter<String> adapter = new ArrayAdapter<>(CreateClassActivity.this, android.R.layout.select_dialog_singlechoice);
                    // With no loaded accounts, such as while loading or after a failed load, the
                    // tap opens nothing.
                    if (instructors != null && instructors.size() > 0) {
                        for (int i = 0; i < instructors.size(); i++) {
                            // Names are added in list order, so the position passed to the item
                            // listener indexes instructors directly.
                            adapter.add(instructors.get(i).getName());
                        }
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                String instructorName = adapter.getItem(which);
                                selectedInstructor = instructors.get(which);
                                instructorView.setText(instructorName);
                            }
                        });
                        builder.show();
                    }
                    break;

                case R.id.date:
                    // Only edit mode seeds the picker from the course, and it does so on every
                    // tap, so a date picked earlier is not the picker's start; the text field
                    // still holds the picked date.
                    if(course!=null) {
                        try {

                            // In edit mode the start date is read from course.getStartDate() as
                            // "year/month/day" with a 1-based month. Calendar months are 0-based,
                            // so "2017/3/9" sets MONTH to 2. Any parse failure is logged and the
                            // picker opens on the calendar's current date.
                            String date[] = course.getStartDate().split("/");
                            DebugLog.info("CreateClassActivity", "year" + Integer.parseInt(date[0]));
                            DebugLog.info("CreateClassActivity", "month" + Integer.parseInt(date[1]));
                            DebugLog.info("CreateClassActivity", "day" + Integer.parseInt(date[2]));
                            calendar.set(Calendar.YEAR, Integer.parseInt(date[0]));
                            calendar.set(Calendar.MONTH, Integer.parseInt(date[1])-1);
                            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
                        }catch (Exception e){
                            DebugLog.info("CreateClassActivity",e.getMessage());
                        }
                    }
                    DialogHelper.showDatePicker(CreateClassActivity.this, calendar, dateSetListener);
                    break;
            }
        }
    };

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is 0-based, so month 0 becomes 1 in the "year/month/day" text handed to
            // Utils.formatDisplayDate, the same shape the edit branch splits.
            dateInput.setText(Utils.formatDisplayDate(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth));
            DebugLog.info("CreateClassActivity", "date =" + dateInput.getText());
        }
    };

    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String timestr="";
            // For values below 10 the division gives 0 and a leading zero is added: hour 9 and
            // minute 5 give "09:05", while hour 14 and minute 30 give "14:30".
            if(hourOfDay/10==0){
                timestr += "0"+hourOfDay+":";
            }
            else{
                timestr += hourOfDay+":";
            }
            if(minute/10==0) {
                timestr += "0" + minute;
            }else{
                timestr += minute;
            }
            // The view update and the list entry are separate steps; setDayTime alone would show a
            // time that is never sent.
            setDayTime(selectedDay,timestr);
            addSchedule(selectedDay,timestr);
        }
    };

    /**
     * Only marks the day view and shows its time text; a day outside 0 to 6 changes nothing, and
     * the schedules list is left to callers.
     */
    void setDayTime(int day,String time){
        switch (day){
            case 0:
                sunView.setSelected(true);
                sunTimeView.setVisibility(View.VISIBLE);
                sunTimeView.setText(time);
                break;
            case 1:
                monView.setSelected(true);
                monTimeView.setVisibility(View.VISIBLE);
                monTimeView.setText(time);
                break;
            case 2:
                tueView.setSelected(true);
                tueTimeView.setVisibility(View.VISIBLE);
                tueTimeView.setText(time);
                break;
            case 3:
                wedView.setSelected(true);
                wedTimeView.setVisibility(View.VISIBLE);
                wedTimeView.setText(time);
                break;
            case 4:
                thuView.setSelected(true);
                thuTimeView.setVisibility(View.VISIBLE);
                thuTimeView.setText(time);
                break;
            case 5:
                friView.setSelected(true);
                friTimeView.setVisibility(View.VISIBLE);
                friTimeView.setText(time);
                break;
            case 6:
                satView.setSelected(true);
                satTimeView.setVisibility(View.VISIBLE);
                satTimeView.setText(time);
                break;

        }
    }

    /**
     * Sends a new course built from the form. On error the progress dialog is dismissed and the
     * error is shown. On success an alert is shown whose button only dismisses it, so the screen
     * stays open.
     */
    void addClass(String name, String loginId, String startDate,String schedulesJson) {
        // This local course shadows the field, so the edit-mode course stays unchanged.
        ChatRoomDetail course = new ChatRoomDetail();
        course.setRoomName(name);
        course.setLoginId(loginId);
        course.setStartDate(startDate);
        course.setSchedulesJson(schedulesJson);
        DebugLog.info("CreateClassActivity", "name=" + name + ", loginId=" + loginId + ", startDate" + startDate);
        DialogHelper.showProgress(this);
        classApi.createClass(course, new ApiManager.CreateClassListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, CreateClassActivity.this);
            }

            @Override
            public void onSuccess(int classId) {
                DebugLog.info("CreateClassActivity", "new class id =" + classId);
                DialogHelper.dismissProgress();
                DialogHelper.showAlert(CreateClassActivity.this, 3, getResources().getString(R.string.add_success), successListener);
            }
        });
    }

    void updateClass(String roomId,String name, String loginId, String startDate,String schedulesJson) {
        ChatRoomDetail course = new ChatRoomDetail();
        // Unlike addClass, the room id is set so the request targets the existing class.
        course.setRoomId(roomId);
        course.setRoomName(name);
        course.setLoginId(loginId);
        course.setStartDate(startDate);
        course.setSchedulesJson(schedulesJson);
        DebugLog.info("CreateClassActivity", "name=" + name + ", loginId=" + loginId + ", startDate=" + startDate);
        DialogHelper.showProgress(this);
        classApi.updateClass(course, new ApiManager.UpdateClassListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, CreateClassActivity.this);
            }

            @Override
            public void onSuccess(int classId) {
                DebugLog.info("CreateClassActivity", "update class id =" + classId);
                DialogHelper.dismissProgress();
                DialogHelper.showAlert(CreateClassActivity.this, 3, getResources().getString(R.string.edit_success), successListener);
            }
        });
    }

    /**
     * Each schedule is stored as a Participant, with the day index 0 to 6 and the "HH:mm" time. In
     * edit mode the course schedules arrive in the same shape.
     */
    void addSchedule(int day,String time){
        DebugLog.info("CreateClassActivity","addSchedule ="+day +","+time);
        // Appends without checking for an entry with the same day; in getSchedulesString a later
        // entry overwrites an earlier one in that day's slot.
        Participant schedule = new Participant();
        schedule.setDay(day);
        schedule.setTime(time);
        schedules.add(schedule);
    }
    void setCalendarTime(int day){
        // Looks in course.getSchedules(), not in schedules, so a time picked during this session
        // is not used as the start; the first course entry for the day wins.
        if(course!=null){
            for(int i=0;i<course.getSchedules().size();i++){
                Participant schedule = course.getSchedules().get(i);
                if(schedule.getDay()==day){
                    // The time text is split as "HH:mm": "09:30" sets hour 9 and minute 30.
                    String timeParts []= schedule.getTime().split(":");
                    Log.i("CreateClassActivity","[setCalendarTime]hour ="+Integer.parseInt(timeParts[0]));
                    Log.i("CreateClassActivity","[setCalendarTime]minute ="+Integer.parseInt(timeParts[1]));
                    calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(timeParts[0]));
                    calendar.set(Calendar.MINUTE,Integer.parseInt(timeParts[1]));
                    break;
                }
            }
        }
    }
    void removeSchedule(int day){
        DebugLog.info("CreateClassActivity","removeSchedule ="+day);
        Participant schedule;
        // Removes entries matching the day from schedules, the list that is sent on save.
        for(int i=0;i<schedules.size();i++){
            schedule= schedules.get(i);
            if(schedule.getDay()==day){
                schedules.remove(schedule);
            }
        }
    }
    /**
     * Fetches the account list for the instructor chooser. In add mode the first account becomes
     * the default. In edit mode the account whose login id equals course.getLoginId() is
     * selected, and the label keeps the name set in onCreate. With no match or an empty list,
     * selectedInstructor stays null and saving reports missing fields.
     */
    void loadInstructors() {
        DialogHelper.showProgress(this);
        // On error only the progress dialog closes, so instructors stays empty and the instructor
        // chooser opens nothing.
        classApi.getAccounts("addClass", new ApiManager.AccountListListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
            }

            @Override
            public void onSuccess(ArrayList<AccountInfo> accountInfoList) {
                DialogHelper.dismissProgress();
                // Clearing first makes a repeated load replace the list instead of appending to
                // it.
                instructors.clear();
                instructors.addAll(accountInfoList);
                if (instructors.size() > 0) {
                    // In edit mode only the matching account is stored; the label set in onCreate
                    // is kept as is.
                    if (course != null) {
                        DebugLog.info("CreateClassActivity","loginId =" +course.getLoginId());
                        for(int i=0;i<instructors.size();i++){
                            if(course.getLoginId().equals(instructors.get(i).getLoginId())){
                                DebugLog.info("CreateClassActivity","index =" +instructorIndex);
                                instructorIndex = i;
                                selectedInstructor = instructors.get(instructorIndex);
                                break;
                            }
                        }
                    } else {
                        // In add mode the first account is chosen and shown, so saving does not
                        // need an explicit pick.
                        instructorIndex = 0;
                        selectedInstructor = instructors.get(instructorIndex);
                        instructorView.setText(instructors.get(instructorIndex).getName());
                    }
                }
            }
        });
    }

    String getSchedulesString(){
        JSONArray jsonArray = new JSONArray();
        DebugLog.info("CreateClassActivity","getSchedulesString size =" +schedules.size());
        // Stays null when there are no entries; the save handler treats null as a missing field.
        String schedulesString = null;
        if(schedules.size()>0) {
            // one slot per weekday, filled at the index of the day
            for(int i=0;i<7;i++){
                jsonArray.put("");
            }
            for (int i = 0; i < schedules.size(); i++) {
                Participant schedule = schedules.get(i);
                DebugLog.info("CreateClassActivity", "schedule =" + schedule.getDay() + "," + schedule.getTime());
                try {
                    // put with an index replaces that slot, so Monday at 09:30 and Wednesday at
                    // 14:00 give ["","09:30","","14:00","","",""].
                    jsonArray.put(schedule.getDay(), schedule.getTime());
                } catch (JSONException e) {
                    DebugLog.info("CreateClassActivity", "json error");
                }
            }
            schedulesString = jsonArray.toString();
        }
        DebugLog.info("CreateClassActivity", "getSchedulesString =" +schedulesString);
        return schedulesString;
    }
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_create_class);

        // A missing type means add mode; course is null unless the caller put a ChatRoomDetail
        // under "course".
        type = getIntent().getIntExtra("type", 1);
        course = (ChatRoomDetail) getIntent().getSerializableExtra("course");

        // DISPLAY_SHOW_CUSTOM makes the custom view below replace the default title.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        // These views belong to the custom action bar layout and are looked up by resource name at
        // runtime.
        final TextView myTitle = (TextView) findViewById(getResources().getIdentifier("actionbar_title", "id", getPackageName()));
        ImageView back = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setVisibility(View.VISIBLE);
        getSupportActionBar().setElevation(0.0F);
        if (type == 1) {
            myTitle.setText(getResources().getString(R.string.add_new_class_capital));
        } else if (type == 2) {
            myTitle.setText(getResources().getString(R.string.edit_class_capital));
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the screen without saving.
                CreateClassActivity.this.finish();
            }
        });
        nameInput = (EditText) findViewById(R.id.input_class_name);
        dateInput = (EditText) findViewById(R.id.date);
        sunView = (TextView) findViewById(R.id.sun);
        monView = (TextView) findViewById(R.id.mon);
        tueView = (TextView) findViewById(R.id.tue);
        wedView = (TextView) findViewById(R.id.wed);
        thuView = (TextView) findViewById(R.id.thu);
        friView = (TextView) findViewById(R.id.fri);
        satView = (TextView) findViewById(R.id.sat);

        sunTimeView = (TextView) findViewById(R.id.sun_time);
        monTimeView = (TextView) findViewById(R.id.mon_time);
        tueTimeView = (TextView) findViewById(R.id.tue_time);
        wedTimeView = (TextView) findViewById(R.id.wed_time);
        thuTimeView = (TextView) findViewById(R.id.thu_time);
        friTimeView = (TextView) findViewById(R.id.fri_time);
        satTimeView = (TextView) findViewById(R.id.sat_time);

        createButton = (TextView) findViewById(R.id.create_class);
        instructorView = (TextView) findViewById(R.id.which_instructor);
        createClassLayout = (LinearLayout) findViewById(R.id.create_class_layout);
        messageView = (TextView) findViewById(R.id.create_class_message);

        titleView = (TextView) findViewById(R.id.create_class_title);
        sunView.setOnClickListener(clickListener);
        monView.setOnClickListener(clickListener);
        tueView.setOnClickListener(clickListener);
        wedView.setOnClickListener(clickListener);
        thuView.setOnClickListener(clickListener);
        friView.setOnClickListener(clickListener);
        satView.setOnClickListener(clickListener);
        createButton.setOnClickListener(clickListener);
        dateInput.setOnClickListener(clickListener);
        instructorView.setOnClickListener(clickListener);


        // classApi and instructors must exist before loadInstructors runs below and before any tap
        // reaches the instructor case.
        classApi = ApiManager.getInstance();
        instructors = new ArrayList<>();
        // When the stored auth value equals 1, a message replaces the form and no accounts are
        // loaded.
        if (UserPreferences.getAuth() == 1L) {
            messageView.setVisibility(View.VISIBLE);
            createClassLayout.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.GONE);
            createClassLayout.setVisibility(View.VISIBLE);
            loadInstructors();
            if (type == 1) {
                // The in-form title repeats the mode shown in the action bar title.
                titleView.setText(getResources().getString(R.string.add_new_class_capital));
                schedules.clear();
            } else if (type == 2) {
                titleView.setText(getResources().getString(R.string.edit_class_capital));
                if (course != null) {
                    nameInput.setText(course.getRoomName());
                    // The instructor label is filled from course.getInstructorName() before the account
                    // list arrives. loadInstructors does not overwrite it in edit mode.
                    instructorView.setText(course.getInstructorName());
                    dateInput.setText(Utils.formatDisplayDate(course.getStartDate()));
                    schedules.clear();
                    // Copying the course schedules means days left unchanged are sent again on
                    // save, and a day tap can remove them.
                    schedules.addAll(course.getSchedules());
                    for(int i=0;i<course.getSchedules().size();i++ ){
                        DebugLog.info("CreateClassActivity","day =" +course.getSchedules().get(i).getDay()+"time ="+course.getSchedules().get(i).getTime());
                        // Marks each scheduled day and shows its time, so a tap on that day
                        // removes it instead of opening the picker.
                        setDayTime(course.getSchedules().get(i).getDay(),course.getSchedules().get(i).getTime());
                    }
                }
            }
        }
    }

}
