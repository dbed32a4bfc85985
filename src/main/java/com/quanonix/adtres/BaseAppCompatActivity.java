/*
 * Launch helpers for subclasses that set the intent's package to this app's own package before
 * starting it. The intent then resolves only to this app's components. The caller's Intent object
 * is changed in place.
 */
package com.quanonix.adtres;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class BaseAppCompatActivity extends AppCompatActivity {

    protected void startNonExportedActivity(Intent intent){
        intent.setPackage(getApplicationContext().getPackageName());
        startActivity(intent);
    }

    protected void startNonExportedActivityForResult(Intent intent, int requestCode){
        intent.setPackage(getApplicationContext().getPackageName());
        startActivityForResult(intent, requestCode);
    }
}
