/*
 * Shows the about screen: a custom action bar with a title and a back arrow that closes the
 * screen, and a label with the app version.
 */
package com.elsaza.leconnect.mobile.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaza.leconnect.mobile.R;

public class AboutActivity extends AppCompatActivity {

	private TextView versionCodeView;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        // The title and back views are in the custom action bar layout, so they are looked up by
        // resource name only after setCustomView has inflated it. If these lookups ran earlier,
        // the views would not exist yet.
        TextView title = (TextView) findViewById(getResources().getIdentifier("actionbar_title", "id", getPackageName()));
        ImageView back = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setVisibility(View.VISIBLE);
        getSupportActionBar().setElevation(0.0F);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setText(getResources().getString(R.string.le_connect));

        versionCodeView = (TextView)findViewById(R.id.version_code);
        // The version number is fixed text here, not read from the installed package, so it has to
        // be edited by hand when the version changes.
        versionCodeView.setText(getResources().getString(R.string.version) + " 1.0.8");
	}
	
}
