/*
 * Lets a user write a renewal notice for one course, send it to chosen students, and keep subject
 * and message pairs as reusable templates. onCreate reads the course and a type flag from the
 * intent and wires the views to one shared click listener. When a course is present and the auth
 * level is not 2, it loads the template list and the student list through ApiManager; otherwise it
 * shows only an explanatory message. The templates and students lists are shared with their
 * adapters, the spinner listener, selectAll and getSelectedStudents, so they are cleared and
 * refilled in place rather than replaced. Each network call shows a progress dialog that its error
 * or success callback dismisses.
 */
package com.elsaza.leconnect.mobile.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.adapter.RenewalStudentAdapter;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.RenewalInfo;
import com.elsaza.leconnect.mobile.model.RenewalTemplate;
import com.elsaza.leconnect.mobile.model.UserProfile;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class RenewalActivity extends AppCompatActivity {

    private ApiManager apiClient;

    private Spinner templateSpinner;
    private ImageView selectAllView;
    private TextView className;
    private TextView sendRenewalButton;
    private TextView saveTemplateButton;
    private TextView noTemplateMessage;
    private TextView noStudentMessage;
    private TextView message;
    private RecyclerView studentList;
    private RelativeLayout renewalContent;
    private RelativeLayout studentContent;

    private EditText subjectInput;
    private EditText messageInput;
    private EditText priceInput;
    private EditText dateInput;
    private ChatRoomDetail course;

    /**
     * Filled together with templateNames by loadTemplates, so a spinner position i indexes the
     * same template in both lists.
     */
    private ArrayList<RenewalTemplate> templates;
    /**
     * Backing list of templateAdapter; each entry is a template's subject, used as its spinner
     * label.
     */
    private ArrayList<String> templateNames;
    private ArrayAdapter<String> templateAdapter;

    /**
     * Backing list handed to RenewalStudentAdapter. Each UserProfile carries its own selected
     * flag, which selectAll writes and getSelectedStudents reads.
     */
    private ArrayList<UserProfile> students;
    private RenewalStudentAdapter studentAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Passed to DialogHelper.showDatePicker each time the date field is tapped.
     */
    private Calendar calendar = Calendar.getInstance();
    // The spinner reports a selection once on setup; that first call is ignored.
    private boolean skipFirstSelection = true;

    /**
     * Only chooses which text is shown when no course arrives in the intent. TYPE_CLASS (1) shows
     * renewal_message and TYPE_RENEWAL (0) shows select_class_message. When the intent has no
     * "type" extra, onCreate replaces this initial value with TYPE_RENEWAL.
     */
    private int type = TYPE_CLASS;
    private final static int TYPE_CLASS = 1;
    private final static int TYPE_RENEWAL = 0;

    /**
     * Shared by the send button, the save button, the select-all icon and the date field, and
     * dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.send_renewal:
                    // Logs the displayed date next to its server form, so a failed conversion
                    // shows up in the log.
                    DebugLog.info("RenewalActivity", "send" + ", date=" + dateInput.getText().toString() + ", format =" + Utils.toServerDate(dateInput.getText().toString()));
                    // Null when no student is selected; otherwise the JSON array text of the
                    // selected ids.
                    String studentIds = getSelectedStudents();
                    // Accounts with auth level 2 cannot send renewals
                    if (UserPreferences.getAuth() != 2L) {
                        // A send needs at least one selected student and all four text fields. A
                        // null studentIds means nothing is selected, so the student alert takes
                        // priority over the missing-field alert.
                        if (studentIds != null && !subjectInput.getText().toString().isEmpty() && !messageInput.getText().toString().isEmpty() && !dateInput.getText().toString().isEmpty() && !priceInput.getText().toString().isEmpty()) {
                            // The date goes through Utils.toServerDate because the field holds the
                            // display form written by dateSetListener. The student ids travel as
                            // the JSON array text from getSelectedStudents, not as a list.
                            RenewalInfo info = new RenewalInfo(course.getRoomId(), subjectInput.getText().toString(), messageInput.getText().toString(), Utils.toServerDate(dateInput.getText().toString()), studentIds, priceInput.getText().toString());
                            sendRenewal(info);
                        } else {
                            if (studentIds == null) {
                                DialogHelper.showAlert(RenewalActivity.this, 0, getResources().getString(R.string.select_student_message), dialogListener);
                            } else {
                                DialogHelper.showAlert(RenewalActivity.this, 0, getResources().getString(R.string.missing_filed), dialogListener);
                            }
                        }
                    }
                    break;
                case R.id.save_template:
                    DebugLog.info("RenewalActivity", "save");
                    // A template needs only subject and message; the price and date fields are
                    // neither checked nor saved here.
                    if (!subjectInput.getText().toString().isEmpty() && !messageInput.getText().toString().isEmpty()) {
                        saveTemplate(subjectInput.getText().toString(), messageInput.getText().toString());
                    } else {
                        DialogHelper.showAlert(RenewalActivity.this, 0, getResources().getString(R.string.missing_filed), dialogListener);
                    }
                    break;
                case R.id.select_all:
                    // The icon's selected state is the toggle. Each tap flips it and pushes the
                    // new value to every student, so a tap on a partly selected list first selects
                    // or clears all of them, depending on the icon's current state.
                    if (selectAllView.isSelected()) {
                        selectAllView.setSelected(false);
                        selectAll(false);
                    } else {
                        selectAllView.setSelected(true);
                        selectAll(true);
                    }
                    break;
                case R.id.class_date:
                    // The picked date comes back through dateSetListener.
                    DialogHelper.showDatePicker(RenewalActivity.this, calendar, dateSetListener);
                    break;
            }
        }
    };

    /**
     * Shared by every alert on this screen; any button simply closes the alert.
     */
    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            DialogHelper.dismissAlert();
        }
    };

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, so picker month 0 becomes 1 here. Parts are joined
            // with "/" without zero padding before Utils.formatDisplayDate turns them into the
            // display form.
            String date = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
            dateInput.setText(Utils.formatDisplayDate(date));
            DebugLog.info("RenewalActivity", "date =" + dateInput.getText());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renewal);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_actionbar);

        // The title and back views belong to the custom action bar layout and are found by
        // resource name through getIdentifier.
        TextView textTitle = (TextView) findViewById(getResources().getIdentifier("actionbar_title", "id", getPackageName()));
        ImageView backButton = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        backButton.setVisibility(View.VISIBLE);
        textTitle.setText(getResources().getString(R.string.renewal_alert));
        actionBar.setElevation(0.0F);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Null when the caller passes no course. That case leads to the message-only screen, and
        // nothing is loaded.
        course = (ChatRoomDetail) getIntent().getSerializableExtra("course");
        // The default of TYPE_RENEWAL applies when the extra is missing.
        type = getIntent().getIntExtra("type", TYPE_RENEWAL);

        message = (TextView) findViewById(R.id.message);
        renewalContent = (RelativeLayout) findViewById(R.id.renewal_content);
        studentContent = (RelativeLayout) findViewById(R.id.student_content);

        saveTemplateButton = (TextView) findViewById(R.id.save_template);
        sendRenewalButton = (TextView) findViewById(R.id.send_renewal);
        subjectInput = (EditText) findViewById(R.id.subject);
        messageInput = (EditText) findViewById(R.id.renewal_message);
        priceInput = (EditText) findViewById(R.id.class_price);
        dateInput = (EditText) findViewById(R.id.class_date);
        templateSpinner = (Spinner) findViewById(R.id.template_spinner);
        selectAllView = (ImageView) findViewById(R.id.select_all);
        className = (TextView) findViewById(R.id.class_name);
        noTemplateMessage = (TextView) findViewById(R.id.no_template);
        noStudentMessage = (TextView) findViewById(R.id.no_student_message);

        saveTemplateButton.setOnClickListener(clickListener);
        selectAllView.setOnClickListener(clickListener);

        templates = new ArrayList<>();
        templateNames = new ArrayList<>();
        templateAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, templateNames);
        templateAdapter.setDropDownViewResource(R.layout.dropdown_spinner_item);
        templateSpinner.setAdapter(templateAdapter);

        sendRenewalButton.setOnClickListener(clickListener);
        dateInput.setOnClickListener(clickListener);

        studentList = (RecyclerView) findViewById(R.id.renewal_student_list);
        studentList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        studentList.setLayoutManager(layoutManager);
        students = new ArrayList<>();
        // The adapter is also given selectAllView, so the select-all icon can be reached from the
        // list rows.
        studentAdapter = new RenewalStudentAdapter(studentList, this, students, selectAllView);
        studentList.setAdapter(studentAdapter);

        apiClient = ApiManager.getInstance();
        // Both loads start at once, each opening its own progress dialog. loadStudentList relies
        // on this check, because it reads course.getRoomId().
        if (course != null && UserPreferences.getAuth() != 2L) {
            message.setVisibility(View.GONE);
            renewalContent.setVisibility(View.VISIBLE);
            className.setText(course.getRoomName());

            loadTemplates();
            loadStudentList();
        } else {
            message.setVisibility(View.VISIBLE);
            renewalContent.setVisibility(View.GONE);
            // A type other than 0 or 1 sets no text, leaving whatever the layout gives the message
            // view.
            if (course == null) {
                if (type == TYPE_CLASS) {
                    message.setText(getResources().getString(R.string.renewal_message));
                } else if (type == TYPE_RENEWAL) {
                    message.setText(getResources().getString(R.string.select_class_message));
                }
            } else if (UserPreferences.getAuth() == 2L) {
                message.setText(getResources().getString(R.string.no_auth));
            }
        }

        // Attached after the adapter is set. The first selection callback, which comes when the
        // templates load, is swallowed by skipFirstSelection when something is already typed, so
        // the inputs are not overwritten on setup; empty inputs get the first template, which the
        // spinner shows as chosen and which choosing again would not apply.
        templateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DebugLog.info("RenewalActivity", "onItemSelected");
                // Counts as typed if either the subject or the message field holds any text.
                boolean typed = subjectInput.length() > 0 || messageInput.length() > 0;
                if (skipFirstSelection && typed) {
                    skipFirstSelection = false;
                } else {
                    skipFirstSelection = false;
                    // The position is used directly against templates, which relies on templates
                    // and templateNames being filled in the same order.
                    subjectInput.setText(templates.get(i).getSubject());
                    messageInput.setText(templates.get(i).getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                DebugLog.info("RenewalActivity", "onNothingSelected");
            }
        });
    }

    /**
     * Posts one renewal under the logged-in id. On success it clears the four inputs so the next
     * notice starts blank. The student selection is left as it is. On error the fields are kept,
     * so the user can retry.
     */
    void sendRenewal(final RenewalInfo renewalInfo) {
        DialogHelper.showProgress(this);
        apiClient.createRenewal(UserPreferences.getLoginId(), renewalInfo, new ApiManager.CreateRenewalListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, RenewalActivity.this);
            }

            @Override
            public void onSuccess(String response) {
                DialogHelper.dismissProgress();
                DialogHelper.showAlert(RenewalActivity.this, 3, getResources().getString(R.string.send_success), dialogListener);
                // Cleared only after the server accepts the notice; a failed send keeps the typed
                // text.
                dateInput.setText("");
                priceInput.setText("");
                messageInput.setText("");
                subjectInput.setText("");
            }
        });
    }

    /**
     * Saves a subject and message pair as a template under the logged-in id. On success it clears
     * all four inputs, including price and date, then reloads the template list so the new
     * template appears in the spinner.
     */
    void saveTemplate(String subject, String message) {
        DialogHelper.showProgress(this);
        apiClient.createRenewalTemplate(UserPreferences.getLoginId(), subject, message, new ApiManager.RenewalTemplateListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, RenewalActivity.this);
            }

            @Override
            public void onSuccess(String response) {
                DialogHelper.dismissProgress();
                DialogHelper.showAlert(RenewalActivity.this, 3, getResources().getString(R.string.save_success), dialogListener);
                dateInput.setText("");
                priceInput.setText("");
                messageInput.setText("");
                subjectInput.setText("");
                // Reloading refills templates in place, so spinner positions stay aligned with the
                // lists.
                loadTemplates();
            }
        });
    }

    /**
     * Sets the same flag on every loaded student, then refreshes the whole list with a single
     * notifyDataSetChanged.
     */
    void selectAll(boolean select) {
        for (int i = 0; i < students.size(); i++) {
            UserProfile profileInfo = students.get(i);
            profileInfo.setSelected(select);
        }
        studentAdapter.notifyDataSetChanged();
    }

    /**
     * Walks students in list order and collects the id of each selected one into a JSONArray.
     * Returns null when the list is empty or nothing is selected, and the send handler uses that
     * null to show the select-student alert. For example, with three students of which the second
     * and third are selected, selectCount ends at 2 and the result is the JSON text of those two
     * ids.
     */
    String getSelectedStudents() {
        JSONArray selectedIds = new JSONArray();
        String result = null;
        int selectCount = 0;
        if (students.size() > 0) {
            for (int i = 0; i < students.size(); i++) {
                UserProfile profileInfo = students.get(i);
                if (profileInfo.isSelected()) {
                    selectCount++;
                    selectedIds.put(profileInfo.getId());
                }
            }
            DebugLog.info("RenewalActivity", "selectnum =" + selectCount);
            if (selectCount > 0) {
                result = selectedIds.toString();
            }
        }
        DebugLog.info("RenewalActivity", "getStudents =" + result);
        return result;
    }

    /**
     * Fetches the students of the current course by room id; the other arguments are passed as
     * three nulls and "1". onCreate calls it only after checking that course is not null.
     */
    void loadStudentList() {
        DebugLog.info("RenewalActivity", "loadStudentList");
        DialogHelper.showProgress(this);
        apiClient.getStudentList(course.getRoomId(), null, null, null, "1", new ApiManager.StudentListListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, RenewalActivity.this);
            }

            @Override
            public void onSuccess(ArrayList<UserProfile> result) {
                DialogHelper.dismissProgress();
                // Cleared before refilling, so a repeated load replaces the list instead of
                // appending to it.
                students.clear();
                if (result.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        students.add(result.get(i));
                    }
                    studentAdapter.notifyDataSetChanged();
                    noStudentMessage.setVisibility(View.GONE);
                    studentContent.setVisibility(View.VISIBLE);
                } else {
                    // An empty result hides the student area and shows the no-student message
                    // instead.
                    noStudentMessage.setVisibility(View.VISIBLE);
                    studentContent.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fetches the logged-in user's templates and rebuilds templates and templateNames side by
     * side. An empty result shows the no-template message.
     */
    void loadTemplates() {
        DialogHelper.showProgress(this);
        apiClient.getRenewalTemplates(UserPreferences.getLoginId(), new ApiManager.RenewalTemplateListListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, RenewalActivity.this);
            }

            @Override
            public void onSuccess(ArrayList<RenewalTemplate> result) {
                DialogHelper.dismissProgress();
                // Both lists are cleared together so their positions stay paired.
                templates.clear();
                templateNames.clear();
                if (result.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        templates.add(result.get(i));
                        templateNames.add(result.get(i).getSubject());
                    }
                    // Notifying the adapter gives the spinner its items, and that is what leads to
                    // the selection callback handled in onCreate.
                    templateAdapter.notifyDataSetChanged();
                    noTemplateMessage.setVisibility(View.GONE);
                } else {
                    noTemplateMessage.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
