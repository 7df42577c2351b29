/*
 * Shows a filterable student list with class, status and origin spinners, a search box, and a
 * bottom bar that exports the list as a file and shares it. Pressing search turns spinner
 * positions into filter strings, stores them with setFilters, and reloads through reloadStudents.
 * The stored filters are also what the share export sends. loadClassSpinner fills the class
 * spinner and appends an "all classes" entry. Picking a class and picking a status each move the
 * other spinner. The share path runs checkSelfPermission, then exportStudentList for a file code,
 * then shareFile to download it and open a share chooser.
 */
package com.elsaza.leconnect.mobile.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.activity.LeConnectMainActivity;
import com.elsaza.leconnect.mobile.adapter.StudentListAdapter;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.UserProfile;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class StudentListFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StudentListAdapter adapter;
    private ArrayList<UserProfile> students;

    private ApiManager service;

    /**
     * Filters committed by the last search. reloadStudents and the share export replay them. All
     * start null, so the first load is unfiltered.
     */
    private String filterClassId;
    private String filterStatus;
    private String filterComeFrom;
    private String filterSearchText = null;
    private String filterKeyword;
    private LinearLayout shareButton;
    private LinearLayout printButton;
    private RelativeLayout studentLayout;
    private RelativeLayout bottomBar;
    private TextView noStudentMessage;
    private EditText searchInput;
    private Spinner classSpinner;
    private Spinner statusSpinner;
    private Spinner comeFromSpinner;
    private TextView searchButton;
    private ArrayList<ChatRoomDetail> classes;
    private ArrayList<String> classNames;
    private ChatRoomDetail selectedClass;
    private ArrayAdapter<String> classAdapter;
    private ArrayAdapter<String> statusAdapter;
    private ArrayAdapter<String> comeFromAdapter;
    private TextView classEmptyText;
    /**
     * Scratch values rebuilt on each search press before being handed to setFilters.
     */
    private String statusFilter = null;

    /**
     * One-based status spinner position (position + 1). 4 means no status filter. Holds 2 until
     * the spinner reports a selection.
     */
    private int statusIndex = 2;

    /**
     * One-based come-from spinner position. 3 means no origin filter.
     */
    private int comeFromIndex = 2;

    private String comeFromFilter = null;

    private String classIdFilter = null;

    private LinearLayout studentHeader;

    /**
     * Request code passed with the storage permission request.
     */
    private static int PERMISSION_REQUEST_CODE = 0;

    /**
     * Reloads with whatever setFilters last stored, not with the spinners' current state.
     */
    public void reloadStudents() {
        loadStudentList(filterClassId, filterStatus, filterComeFrom, filterSearchText);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share:
                    /**
                     * This is the native way to check for
                     * runtime permissions and request them if not granted
                     */
                    int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Without the permission, both write and read storage access are requested,
                    // and this click does not export.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                        DebugLog.info("StudentListFragment", "permission : no granted" + permissionCheck);

                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                }, PERMISSION_REQUEST_CODE
                        );
                    } else {
                        DebugLog.info("StudentListFragment", "permission granted: " + permissionCheck);
                        exportStudentList(filterClassId, filterStatus, filterComeFrom, filterSearchText, null);
                    }
                    break;
                case R.id.student_search:

                    DebugLog.info("StudentListFragment", "search: " + statusIndex);

                    if (selectedClass != null) {
                        classIdFilter = selectedClass.getRoomId();
                    } else {
                        classIdFilter = null;
                    }

                    // Example: status spinner position 3 gives statusIndex 4 and a null status.
                    // Position 0 gives "1" and also drops the class id, so status "1" is never
                    // sent together with a class.
                    if (statusIndex == 4) {
                        statusFilter = null;
                    } else {
                        statusFilter = String.valueOf(statusIndex);
                        if (statusIndex == 1) {
                            classIdFilter = null;
                        }
                    }

                    // Example: position 2 gives index 3 and no origin filter. Position 0 or 1 is
                    // sent as "1" or "2".
                    if (comeFromIndex == 3) {
                        comeFromFilter = null;
                    } else {
                        comeFromFilter = String.valueOf(comeFromIndex);
                    }

                    // The filters and the search text are stored, and the keyword is cleared.
                    setFilters(classIdFilter, statusFilter, comeFromFilter, searchInput.getText().toString(), null);
                    // Runs after setFilters so the reload reads the values just stored.
                    reloadStudents();

                    break;
                default:
                    break;

            }
        }
    };

    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            DialogHelper.dismissAlert();
        }
    };

    /**
     * Requests classes for the login id with null for both other arguments. It rebuilds both the
     * class objects and their names, and keeps the two lists index-aligned for the spinner
     * listener.
     */
    void loadClassSpinner() {

        DialogHelper.showProgress(getActivity());

        service.getClassList(UserPreferences.getLoginId(), null, null, new ApiManager.ClassListListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, getActivity());
            }

            @Override
            public void onSuccess(final ArrayList<ChatRoomDetail> loadedClasses) {
                DialogHelper.dismissProgress();

                classes.clear();
                classNames.clear();
                if (loadedClasses.size() > 0) {
                    classes.addAll(loadedClasses);

                    for (int i = 0; i < loadedClasses.size(); i++) {
                        classNames.add(loadedClasses.get(i).getRoomName());
                    }

                    // isAdded() is checked because getActivity() is null once detached. The "all
                    // classes" name goes last, so its index equals classes.size(). With 3 classes,
                    // indices 0 to 2 are rooms and 3 is "all classes", which becomes selected.
                    if (isAdded()) {
                        classNames.add(getActivity().getResources().getString(R.string.all_classes));
                        classSpinner.setSelection(classNames.size() - 1);
                        classAdapter.notifyDataSetChanged();
                    }
                    classEmptyText.setVisibility(View.GONE);
                } else {
                    // An empty result shows classEmptyText and leaves the spinner with no entries.
                    classEmptyText.setVisibility(View.VISIBLE);
                }

            }

        });
    }

    // Inflates the layout, sets up the student list and the filter spinners
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {


        final View view = inflater.inflate(R.layout.fragment_student_list, container, false);

        ((LeConnectMainActivity) getActivity()).setToolbarTitle(getActivity().getString(R.string.student_card));

        // Created only when null, so the student list outlives a recreated view and the new
        // adapter receives the same list.
        if (students == null) {
            students = new ArrayList<>();
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.student_list);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        printButton = (LinearLayout) view.findViewById(R.id.print);
        shareButton = (LinearLayout) view.findViewById(R.id.share);

        studentLayout = (RelativeLayout) view.findViewById(R.id.student_layout);
        noStudentMessage = (TextView) view.findViewById(R.id.no_student_message);
        bottomBar = (RelativeLayout) view.findViewById(R.id.student_bottom);

        studentHeader = (LinearLayout) view.findViewById(R.id.student_header);

        printButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        // chatListener was set in onAttach(Activity), which the fragment lifecycle runs before
        // onCreateView.
        adapter = new StudentListAdapter(filterClassId, recyclerView, this, getActivity(), students, chatListener);
        recyclerView.setAdapter(adapter);

        service = ApiManager.getInstance();

        // The success callback uses studentLayout, noStudentMessage, studentHeader and bottomBar,
        // which are all looked up above this call.
        loadStudentList(filterClassId, filterStatus, filterComeFrom, filterSearchText);

        // Auth level 1 never sees the export bar. The load callback repeats this check when
        // results arrive.
        if (UserPreferences.getAuth() == 1L) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }


        //filter
        searchInput = (EditText) view.findViewById(R.id.student_card_searchview);
        classSpinner = (Spinner) view.findViewById(R.id.class_spinner);
        statusSpinner = (Spinner) view.findViewById(R.id.status_spinner);
        comeFromSpinner = (Spinner) view.findViewById(R.id.app_spinner);
        searchButton = (TextView) view.findViewById(R.id.student_search);
        classEmptyText = (TextView) view.findViewById(R.id.class_text);

        searchButton.setOnClickListener(clickListener);

        service = ApiManager.getInstance();

        classes = new ArrayList<>();
        classNames = new ArrayList<>();
        // Wraps classNames by reference, so loadClassSpinner can change that list and then call
        // notifyDataSetChanged.
        classAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, classNames);
        classAdapter.setDropDownViewResource(R.layout.dropdown_spinner_item);

        String[] statusArray = getActivity().getResources().getStringArray(R.array.status_array);
        statusAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, statusArray);
        statusAdapter.setDropDownViewResource(R.layout.dropdown_spinner_item);

        String[] comeFromArray = getActivity().getResources().getStringArray(R.array.come_from_array);
        comeFromAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, comeFromArray);
        comeFromAdapter.setDropDownViewResource(R.layout.dropdown_spinner_item);

        classSpinner.setAdapter(classAdapter);
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

                DebugLog.info("StudentListFragment", "mClassList :onItemSelected ");
                // The index one past the last class is the appended "all classes" entry, which
                // clears the class choice.
                if (position == classes.size()) { /* All Classes */
                    selectedClass = null;
                } else {
                    selectedClass = classes.get(position);

                    // Picking a specific class forces status position 1, which makes statusIndex
                    // 2.
                    statusSpinner.setSelection(1);
                }

            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                DebugLog.info("StudentListFragment", "mClassList :onNothingSelected ");
            }
        });

        statusSpinner.setAdapter(statusAdapter);
        // Position 3 gives statusIndex 4, so the default search sends no status.
        statusSpinner.setSelection(3);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                DebugLog.info("StudentListFragment", "mStatusList :onItemSelected ");

                statusIndex = position + 1;

                // Status 1, 3 or 4 move the class spinner to its last entry. After loading, that
                // entry is "all classes", which sets selectedClass to null through the class
                // listener.
                if (statusIndex == 1 ||
                        statusIndex == 3 ||
                        statusIndex == 4) {
                    classSpinner.setSelection(classNames.size() - 1);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                DebugLog.info("StudentListFragment", "mStatusList :onNothingSelected ");
            }
        });

        comeFromSpinner.setAdapter(comeFromAdapter);
        // Position 2 gives comeFromIndex 3, so by default no origin filter is sent.
        comeFromSpinner.setSelection(2);

        comeFromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                DebugLog.info("StudentListFragment", "mComefromList :onItemSelected ");
                comeFromIndex = position + 1;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                DebugLog.info("StudentListFragment", "mComefromList :onNothingSelected ");
            }
        });

        // Called last because its callback sets the classSpinner selection and notifies
        // classAdapter, and both must already exist.
        loadClassSpinner();


        return view;
    }



    /**
     * Must be implemented by the host activity. The listener is handed to StudentListAdapter.
     */
    public interface OnAddChatListener {
        void onAddChat(String profileId, String classId);
    }

    private OnAddChatListener chatListener;

    /**
     * Casts the host to OnAddChatListener. If the cast fails, a new ClassCastException naming the
     * activity is thrown, so attaching to any other activity fails at once.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            chatListener = (OnAddChatListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement mOnAddChatListener");
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        DebugLog.info("StudentListFragment", "onAttach");


    }

    // hides the add action
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        menu.findItem(R.id.action_add).setVisible(false);
    }


    /**
     * Only the parameters are sent, not the stored filters.
     */
    void loadStudentList(String classId, String status, String comeFrom, String searchText) {
        // Sends only its arguments, passing null for the fifth. The progress dialog stays up until
        // one of the callbacks dismisses it.
        DebugLog.info("StudentListFragment", "loadStudentList");

        DialogHelper.showProgress(getActivity());

        service.getStudentList(classId, status, comeFrom, searchText, null, new ApiManager.StudentListListener() {

            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();

                Utils.showError(errorInfo, getActivity());
            }

            @Override
            public void onSuccess(final ArrayList<UserProfile> loadedStudents) {
                DialogHelper.dismissProgress();
                // Refills the adapter's list in place, as the adapter holds this same object.
                students.clear();
                students.addAll(loadedStudents);
                adapter.notifyDataSetChanged();


                // With results, the header and list show. The bottom bar follows the same auth
                // level 1 rule as onCreateView.
                if (students.size() > 0) {
                    studentLayout.setVisibility(View.VISIBLE);
                    noStudentMessage.setVisibility(View.GONE);
                    studentHeader.setVisibility(View.VISIBLE);

                    if (UserPreferences.getAuth() == 1L) {
                        bottomBar.setVisibility(View.GONE);
                    } else {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    studentLayout.setVisibility(View.VISIBLE);
                    studentHeader.setVisibility(View.GONE);
                    noStudentMessage.setVisibility(View.VISIBLE);
                    // INVISIBLE hides the export bar but keeps its layout space, unlike the GONE
                    // used for auth level 1.
                    bottomBar.setVisibility(View.INVISIBLE);
                    // Also shows an alert for an empty search, closed by dismissListener.
                    DialogHelper.showAlert(getActivity(),
                            0,
                            getActivity().getResources().getString(R.string.no_student_from_search),
                            dismissListener);
                }


            }

        });
    }

    /**
     * Only stores values. Nothing reloads until reloadStudents is called.
     */
    void setFilters(String classId, String status, String comeFrom, String searchText, String keyword) {
        filterClassId = classId;
        filterStatus = status;
        filterComeFrom = comeFrom;
        filterSearchText = searchText;
        filterKeyword = keyword;
    }

    /**
     * Opens no progress dialog of its own. It dismisses the one exportStudentList opened, which
     * stays up for the whole export and download.
     */
    void shareFile(String fileCode) {

        service.downloadStudentFile(fileCode, new ApiManager.DownloadFileListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, getActivity());
            }

            @Override
            public void onSuccess(final String filepath) {
                DebugLog.info("StudentListFragment", "filepath =" + filepath);

                DialogHelper.dismissProgress();

                // create the share intent
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                // If the downloaded path does not exist, the dialog is still dismissed and no
                // chooser appears.
                File file = new File(filepath);

                if (file.exists()) {
                    shareIntent.setType("application/x-excel");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filepath));
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Student list file");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Student list file");

                    StudentListFragment.this.startActivity(Intent.createChooser(shareIntent, "Student list file"));
                }
            }
        });
    }

    /**
     * Asks the server for a file code for the given filters, then hands that code to shareFile.
     * The share click passes the stored search text as keyword and null for available.
     */
    void exportStudentList(String classId, String status, String comeFrom, String keyword, String available) {
        DialogHelper.showProgress(getActivity());

        service.getStudentFile(classId, status, comeFrom, keyword, available, new ApiManager.StudentFileListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, getActivity());
            }

            @Override
            public void onSuccess(final String fileCode) {
                // The progress dialog is not dismissed here, so it stays up through the download
                // in shareFile.
                shareFile(fileCode);
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        DebugLog.info("StudentListFragment", "onDetach");
    }
}
