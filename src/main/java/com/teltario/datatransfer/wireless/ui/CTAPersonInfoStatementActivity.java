package com.teltario.datatransfer.wireless.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;

/**
 * The personal-information statement page (China builds) that the launcher's license dialog opens.
 * A plain page: it does not bind the transfer service that the transfer screens' base starts.
 */
public class CTAPersonInfoStatementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cta_person_info_statement);
        setTitle(R.string.cta_person_info_statement_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView statement = findViewById(R.id.txt_statement);
        statement.setText(Util.fromHtml(getString(R.string.cta_person_info_statement_content,
                getString(R.string.app_name)), 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
