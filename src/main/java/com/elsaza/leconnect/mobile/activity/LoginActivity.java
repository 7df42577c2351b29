package com.elsaza.leconnect.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.elsaza.leconnect.mobile.R;
import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.AccountInfo;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.StringTriple;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.util.Utils;

/**
 * Launcher. Logs in with id and password, or goes straight to the main screen when a login is
 * already stored. Also opens sign up, forgot password and the tutorial.
 */
public class LoginActivity extends AppCompatActivity {

    // Sent with the login request; the same version AboutActivity shows.
    private static final String VERSION = "1.0.8";

    private EditText loginIdField;
    private EditText passwordField;

    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismissAlert();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String loginId = loginIdField.getText().toString().trim();
            switch (view.getId()) {
                case R.id.login:
                    String password = passwordField.getText().toString();
                    if (loginId.isEmpty() || password.isEmpty()) {
                        DialogHelper.showAlert(LoginActivity.this, 0, getString(R.string.missing_filed), dismissListener);
                    } else {
                        login(loginId, password);
                    }
                    break;
                case R.id.forgot_password:
                    if (loginId.isEmpty()) {
                        DialogHelper.showAlert(LoginActivity.this, 0, getString(R.string.missing_filed), dismissListener);
                    } else {
                        forgotPassword(loginId);
                    }
                    break;
                case R.id.sign_up:
                    startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
                    break;
                case R.id.tutorial:
                    startActivity(new Intent(LoginActivity.this, TutorialActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    void login(String loginId, String password) {
        DialogHelper.showProgress(this);
        ApiManager.getInstance().login(new StringTriple(loginId, password, VERSION), new ApiManager.LoginListener() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                DialogHelper.dismissProgress();
                UserPreferences.saveUser(accountInfo);
                openMain();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, LoginActivity.this);
            }
        });
    }

    void forgotPassword(String loginId) {
        DialogHelper.showProgress(this);
        ApiManager.getInstance().forgotPassword(loginId, new ApiManager.ForgotPasswordListener() {
            @Override
            public void onSuccess(String loginId) {
                DialogHelper.dismissProgress();
                DialogHelper.showAlert(LoginActivity.this, 3, getString(R.string.forgot_password_sent), dismissListener);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                DialogHelper.dismissProgress();
                Utils.showError(errorInfo, LoginActivity.this);
            }
        });
    }

    /**
     * CLEAR_TOP also removes a main screen left below this one by a logout.
     */
    void openMain() {
        Intent intent = new Intent(this, LeConnectMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored login id means the user is still logged in.
        if (UserPreferences.getLoginId() != null) {
            DebugLog.info("LoginActivity", "already logged in");
            openMain();
            return;
        }

        setContentView(R.layout.activity_login);

        loginIdField = (EditText) findViewById(R.id.login_id);
        passwordField = (EditText) findViewById(R.id.password);

        findViewById(R.id.login).setOnClickListener(clickListener);
        findViewById(R.id.forgot_password).setOnClickListener(clickListener);
        findViewById(R.id.sign_up).setOnClickListener(clickListener);
        findViewById(R.id.tutorial).setOnClickListener(clickListener);
    }
}
