/*
 * Collects a registration form, submits it through ApiManager.register, and on success sends the
 * user to the login screen once they confirm the success alert. The country, city and category
 * fields are filled by tapping them, which opens single-choice list dialogs built from
 * string-array resources. The chosen country's position is kept in selectedCountryIndex, so the
 * city dialog can list that country's cities. The country array's first four positions are paired
 * in order with the Singapore, Taiwan, Indonesia and Malaysia city arrays. Apply checks the
 * required fields, then the login id, then the email, before building a SignUpRequest.
 */
package com.elsaza.leconnect.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.SignUpRequest;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpActivity extends AppCompatActivity {

    private ApiManager apiClient;

    private EditText country;
    private EditText city;
    private EditText name;
    private EditText contact;
    private EditText email;
    private EditText company;
    private EditText icNumber;
    private EditText category;
    private EditText loginId;
    private TextView applyButton;

    /**
     * Positions 0 to 3 are matched by index to the four city arrays below.
     */
    private String[] countryNames;
    private String[] singaporeCities;
    private String[] taiwanCities;
    private String[] indonesiaCities;
    private String[] malaysiaCities;
    /**
     * Starts at 0 to match the Singapore entries that onCreate fills in.
     */
    private int selectedCountryIndex = 0;

    /**
     * Shared by the apply button and the three tap-to-pick fields, and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.category:
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
                    // Uses the platform single-choice row layout; picking a row closes the dialog
                    // and copies that row's text into the field.
                    final ArrayAdapter<String> adapter = new ArrayAdapter<>(SignUpActivity.this, android.R.layout.select_dialog_singlechoice);
                    String[] items = getResources().getStringArray(R.array.category_array);
                    adapter.addAll(items);
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String strName = adapter.getItem(which);
                            category.setText(strName);
                        }
                    });
                    builder.show();
                    break;
                case R.id.apply:
                    // Seven fields are required: country, city, name, contact, company, login id
                    // and email. The IC number and category are optional and may be sent empty.
                    if (!country.getText().toString().isEmpty() && !city.getText().toString().isEmpty() && !name.getText().toString().isEmpty() && !contact.getText().toString().isEmpty() && !company.getText().toString().isEmpty() && !loginId.getText().toString().isEmpty() && !email.getText().toString().isEmpty()) {
                        // The pattern \s matches any single whitespace character, so even one
                        // space or tab anywhere in the login id rejects it.
                        Pattern pattern = Pattern.compile("\\s");
                        Matcher matcher = pattern.matcher(loginId.getText().toString());
                        boolean found = matcher.find();
                        if (found) {
                            DialogHelper.showAlert(SignUpActivity.this, 0, getResources().getString(R.string.login_id_can_not_have_whit_space), dialogListener);
                        } else {
                            // The email is checked only after the login id passes, so at most one
                            // alert is shown per tap.
                            if (!Utils.isValidEmail(email.getText().toString())) {
                                DialogHelper.showAlert(SignUpActivity.this, 0, getResources().getString(R.string.email_format_error), dialogListener);
                            } else {
                                SignUpRequest info = new SignUpRequest(country.getText().toString(), city.getText().toString(), name.getText().toString(), contact.getText().toString(), email.getText().toString(), company.getText().toString(), icNumber.getText().toString(), category.getText().toString(), loginId.getText().toString());
                                signUp(info);
                            }
                        }
                    } else {
                        DialogHelper.showAlert(SignUpActivity.this, 0, getResources().getString(R.string.missing_filed), dialogListener);
                    }
                    break;
                case R.id.country:
                    final AlertDialog.Builder countryBuilder = new AlertDialog.Builder(SignUpActivity.this);
                    final ArrayAdapter<String> countryArrayAdapter = new ArrayAdapter<>(SignUpActivity.this, android.R.layout.select_dialog_singlechoice);
                    countryArrayAdapter.addAll(countryNames);
                    countryBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    countryBuilder.setAdapter(countryArrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String strName = countryArrayAdapter.getItem(which);
                            // The position is stored for the city dialog. For positions 0 to 3,
                            // picking a country also resets the city to that country's first city,
                            // so a city left over from another country is replaced.
                            selectedCountryIndex = which;
                            country.setText(strName);
                            // A country position beyond 3 changes only the country text and leaves
                            // the city as it was.
                            if (which == 0) {
                                city.setText(singaporeCities[0]);
                            } else if (which == 1) {
                                city.setText(taiwanCities[0]);
                            } else if (which == 2) {
                                city.setText(indonesiaCities[0]);
                            } else if (which == 3) {
                                city.setText(malaysiaCities[0]);
                            }
                        }
                    });
                    countryBuilder.show();
                    break;
                case R.id.city:
                    final AlertDialog.Builder cityBuilder = new AlertDialog.Builder(SignUpActivity.this);
                    final ArrayAdapter<String> cityArrayAdapter = new ArrayAdapter<>(SignUpActivity.this, android.R.layout.select_dialog_singlechoice);
                    cityArrayAdapter.clear();
                    // The list shown depends only on selectedCountryIndex. For an index outside 0
                    // to 3, the dialog has no rows.
                    if (selectedCountryIndex == 0) {
                        cityArrayAdapter.addAll(singaporeCities);
                    } else if (selectedCountryIndex == 1) {
                        cityArrayAdapter.addAll(taiwanCities);
                    } else if (selectedCountryIndex == 2) {
                        cityArrayAdapter.addAll(indonesiaCities);
                    } else if (selectedCountryIndex == 3) {
                        cityArrayAdapter.addAll(malaysiaCities);
                    }

                    cityBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    cityBuilder.setAdapter(cityArrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String strName = cityArrayAdapter.getItem(which);
                            city.setText(strName);
                        }
                    });
                    cityBuilder.show();

                    break;
            }

        }
    };
    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismissAlert();
        }
    };
    /**
     * Used only for the success alert: closing it leads on to the login screen.
     */
    DialogInterface.OnClickListener loginDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismissAlert();
            goToLogin();
        }
    };

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back a LoginActivity that is already on the back stack and
     * clears the activities above it. finish() removes this screen as well.
     */
    private void goToLogin() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        apiClient = ApiManager.getInstance();
        country = (EditText) findViewById(R.id.country);
        city = (EditText) findViewById(R.id.city);
        name = (EditText) findViewById(R.id.name);
        contact = (EditText) findViewById(R.id.contact);
        email = (EditText) findViewById(R.id.email);
        company = (EditText) findViewById(R.id.company);
        icNumber = (EditText) findViewById(R.id.IC);
        category = (EditText) findViewById(R.id.category);
        loginId = (EditText) findViewById(R.id.login_id);
        applyButton = (TextView) findViewById(R.id.apply);

        applyButton.setOnClickListener(clickListener);
        category.setOnClickListener(clickListener);
        country.setOnClickListener(clickListener);
        city.setOnClickListener(clickListener);
        // The arrays must be loaded before the prefill below reads index 0 of the country array
        // and of the Singapore city array.
        countryNames = getResources().getStringArray(R.array.country_array);
        singaporeCities = getResources().getStringArray(R.array.singapore_city_array);
        taiwanCities = getResources().getStringArray(R.array.taiwan_city_array);
        indonesiaCities = getResources().getStringArray(R.array.indonesia_city_array);
        malaysiaCities = getResources().getStringArray(R.array.malaysia_city_array);
        country.setText(countryNames[0]);
        city.setText(singaporeCities[0]);
    }

    /**
     * Shows a progress dialog while registering. An error is shown as "code:message" in an alert
     * of type 1 and the form is kept. On success the alert is made non-cancelable, so back or an
     * outside tap cannot close it, and only its button, through loginDialogListener, leads to the
     * login screen.
     */
    void signUp(SignUpRequest request) {
        DialogHelper.showProgress(this);
        apiClient.register(request, new ApiManager.RegisterListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                DialogHelper.showAlert(SignUpActivity.this, 1, errorInfo.getCode() + ":" + errorInfo.getMessage(), dialogListener);
            }

            @Override
            public void onSuccess(String response) {
                DialogHelper.dismissProgress();
                DialogHelper.showAlert(SignUpActivity.this, 3, getResources().getString(R.string.sign_up_success), loginDialogListener).setCancelable(false);
            }
        });
    }

}
