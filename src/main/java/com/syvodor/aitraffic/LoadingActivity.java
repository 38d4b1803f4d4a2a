/*
 * Shows a loading screen while MultiDex is installed for the application on a background thread,
 * then tells AtApplication the install is finished and ends the process. Back is swallowed so the
 * user cannot leave the screen partway through.
 */
package com.syvodor.aitraffic;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.KeyEvent;

import com.syvodor.aitraffic.util.Log;

public class LoadingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        new LoadDexTask().execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class LoadDexTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Runs off the main thread; a failure here or in installFinish is only logged, and
                // onPostExecute still runs.
                MultiDex.install(LoadingActivity.this.getApplication());
                Log.d("loadDex", "install finish");
                ((AtApplication) LoadingActivity.this.getApplication()).installFinish(LoadingActivity.this.getApplication());
            } catch (Exception e) {
                Log.e("LoadingActivity", "loadDex", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            Log.d("loadDex", "get install finish");
            LoadingActivity.this.finish();
            // Ends the whole process after finishing the activity, whether the install succeeded
            // or failed.
            System.exit(0);
        }
    }
}
