/*
 * Shows a full-screen, untitled loading screen while MultiDex is installed for the application on
 * a background thread. After the install it tells CBSApplication it finished, closes itself and
 * ends the process. onCreate sets up the window, plays the loading animation and sets the layout
 * before starting LoadDexTask. The task's onPostExecute runs on the main thread after
 * doInBackground returns, even when installing threw.
 */
package com.renvivex.android.component.application.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.renvivex.android.component.application.CBSApplication;
import com.renvivex.android.component.application.R;
import com.renvivex.android.component.log.L;

public class CBSLoadResActivity extends FragmentActivity {

    private static final String TAG = CBSLoadResActivity.class.getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, hence this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The mask also covers FLAG_FORCE_NOT_FULLSCREEN while the value leaves it unset, so that
        // flag is cleared as FLAG_FULLSCREEN is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        overridePendingTransition(R.anim.cbs_application_loadres, R.anim.cbs_application_loadres);

        setContentView(R.layout.cbs_application_loadres);
        new LoadDexTask().execute();
    }


    private class LoadDexTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                MultiDex.install(CBSLoadResActivity.this.getApplication());
                L.e(TAG, "install finish");
                ((CBSApplication) CBSLoadResActivity.this.getApplication()).installFinish(CBSLoadResActivity.this.getApplication());
            } catch (Exception e) {
                L.e(TAG, "", e);
            }

            return null;
        }


        @Override
        protected void onPostExecute(Object aVoid) {
            L.e(TAG, "get install finish");
            CBSLoadResActivity.this.finish();
            System.exit(0);
        }
    }
}
