/*
 * Full-screen loading activity that installs MultiDex on a background thread, tells CBSApplication
 * the install has finished, then finishes and ends its process. The process exits whether or not
 * the install threw.
 */
package com.renvivex.application.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.renvivex.application.CBSApplication;
import com.renvivex.application.R;
import com.renvivex.log.L;

public class CBSLoadResActivity extends FragmentActivity {
    private static final String TAG = CBSLoadResActivity.class.getName();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Sets FULLSCREEN and clears FORCE_NOT_FULLSCREEN, because the mask covers both flags but
        // only the first one is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        overridePendingTransition(R.anim.cbs_application_loadres, R.anim.cbs_application_loadres);
        setContentView(R.layout.cbs_application_loadres);
        new LoadDexTask().execute();
    }


    private class LoadDexTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                MultiDex.install(getApplication());
                L.e(TAG, "install finish");
                ((CBSApplication) getApplication()).installFinish(getApplication());
            } catch (Exception e) {
                // Failures are only logged here; onPostExecute still runs and exits the process.
                L.e(TAG, "", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            L.e(TAG, "get install finish");
            CBSLoadResActivity.this.finish();
            System.exit(0);
        }
    }
}
