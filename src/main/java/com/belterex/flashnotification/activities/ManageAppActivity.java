/*
 * Lets the user pick which launchable apps are tracked, storing the choice as a JSON list under
 * "apps_list" in the "data1" preferences, and shows whether the notification listener service is
 * on. On create, a background task reads and prunes the saved list, then scans launcher activities
 * and hands each one to the UI thread, where it is marked selected if saved and merged into the
 * shown rows. A row tap flips that row's selection, rebuilds the saved list from the shown rows
 * and writes it straight back. arrAppList holds the saved choices and arrAppListToShow the rows;
 * the adapter reads the rows, so each change is followed by notifyDataSetChanged.
 */
package com.belterex.flashnotification.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.belterex.flashnotification.NotificationService;
import com.belterex.flashnotification.adapter.ApplicationAdapter;
import com.belterex.flashnotification.datamodel.ApplicationInfo;
import com.belterex.flashnotification.datamodel.ApplicationInfoToShow;
import com.belterex.flashnotification.utils.BannerUtils;
import com.belterex.flashnotifications.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManageAppActivity extends AppCompatActivity {

    private ListView lvApp;
    /**
     * Rows backing the adapter; filled through onProgressUpdate and re-sorted after each add.
     */
    private ArrayList<ApplicationInfoToShow> arrAppListToShow = new ArrayList<>();
    /**
     * Saved choices; replaced as a whole in the background task by the list parsed from
     * preferences.
     */
    private ArrayList<ApplicationInfo> arrAppList = new ArrayList<>();
    private TextView tvCount;
    private TextView tvTitle;
    private TextView tvStatus;

    private ApplicationAdapter applicationAdapter;
    private LoadApplications loadApplications;

    private SharedPreferences.Editor editor;
    private static SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_app);
        BannerUtils.loadAdsBanner(this);
        // Must be set before the task starts, since doInBackground reads this field.
        sharedPreferences = getSharedPreferences("data1", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        findViewById(R.id.manage_app_title_container_up).setOnClickListener(onClickListener);
        findViewById(R.id.manage_app_active_container).setOnClickListener(onClickListener);

        tvCount = findViewById(R.id.tvCount);
        tvTitle = findViewById(R.id.manage_app_active_text_title);
        tvStatus = findViewById(R.id.manage_app_active_text_status);

        lvApp = findViewById(R.id.manage_app_listview);
        // The adapter is given this same list object, so later changes to arrAppListToShow show up
        // once notifyDataSetChanged is called.
        applicationAdapter = new ApplicationAdapter(this, 0, arrAppListToShow);
        lvApp.setAdapter(applicationAdapter);

        loadApplications = new LoadApplications(this);
        loadApplications.execute();

        lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap toggles the row: a selected row is cleared, any other row is set.
                if (arrAppListToShow.get(position).isSelected()) {
                    arrAppListToShow.get(position).setSelected(false);
                } else {
                    for (ApplicationInfoToShow app : arrAppListToShow) {
                        if (app.isSelected()) {
                            continue;
                        }
                    }
                    arrAppListToShow.get(position).setSelected(true);
                }

                applicationAdapter.notifyDataSetChanged();

                // The stored list takes the state of every visible row on each tap; a saved
                // package whose row is not shown yet is kept.
                for (ApplicationInfoToShow appToShow : arrAppListToShow) {
                    // Removing first and re-adding only if selected keeps each package in the list
                    // at most once; matching relies on ApplicationInfo's equals. Example: saved
                    // [X], the user clears X's row, so X is removed and not re-added, leaving an
                    // empty list.
                    arrAppList.remove(appToShow.toApplicationInfo());
                    if (appToShow.isSelected()) {
                        arrAppList.add(appToShow.toApplicationInfo());
                    }
                }
                countApp();

                // An empty list is stored as null, which removes the key, so the task's null check
                // skips parsing on the next start.
                if (arrAppList.isEmpty()) {
                    editor.putString("apps_list", null);
                    editor.commit();
                } else {
                    editor.putString("apps_list", new Gson().toJson(arrAppList));
                    editor.commit();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Reads the service's static flag on every resume, so the status is refreshed after
        // returning from the settings screen.
        if (NotificationService.isActive) {
            tvTitle.setText(getString(R.string.tab_to_turn_off));
            tvTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.lollipop_seekbar_bg));
            tvStatus.setText("ON");
            tvStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.status_on));
        } else {
            tvTitle.setText(getString(R.string.tab_to_turn_on));
            tvTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.lollipop_seekbar_bg));
            tvStatus.setText("OFF");
            tvStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.status_off));
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The scan holds this screen, so it ends with it.
        loadApplications.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.manage_app_active_container:
                    openNotificationListenerSettings();
                    break;
                case R.id.manage_app_title_container_up:
                    finish();
                    break;
            }
        }
    };

    /**
     * Returns false both when the package is no longer installed (the lookup throws) and when it
     * is installed but disabled.
     */
    private boolean isPackageEnabled(String packageName) {
        try {
            return getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the notification listener settings, falling back to accessibility settings if building
     * that intent throws, and then also starts the guide screen.
     */
    private void openNotificationListenerSettings() {
        Intent intent;
        try {
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        } catch (Exception e) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
        startActivityForResult(intent, 0);
        startActivity(new Intent(this, GuideActivity.class));
    }

    /**
     * Scans off the main thread; each app is passed through publishProgress so that list and
     * adapter changes happen in onProgressUpdate on the main thread.
     */
    private class LoadApplications extends AsyncTask<Void, ApplicationInfoToShow, Void> {

        private LoadApplications(ManageAppActivity act) {
            manageAppActivity = act;
        }

        /**
         * Kept to reach the activity's lists, editor and adapter.
         */
        final ManageAppActivity manageAppActivity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String savedJson=sharedPreferences.getString("apps_list",null);
            if(savedJson!=null){
                // The TypeToken keeps the element type, so Gson rebuilds ApplicationInfo objects
                // rather than generic maps.
                manageAppActivity.arrAppList = new Gson().fromJson(savedJson, new TypeToken<ArrayList<ApplicationInfo>>(){}.getType());
                // Iterates a copy so removals from arrAppList do not disturb the loop.
                ArrayList<ApplicationInfo> list= new ArrayList<>();
                list.addAll(manageAppActivity.arrAppList);
                for (ApplicationInfo savedApp : list) {
                    if(!isPackageEnabled(savedApp.getPackageName())){
                        manageAppActivity.arrAppList.remove(savedApp);
                    }
                }
                // Writes the pruned list back, following the same empty-means-null rule as the tap
                // handler.
                if (manageAppActivity.arrAppList.isEmpty()) {
                    manageAppActivity.editor.putString("apps_list", null);
                    manageAppActivity.editor.commit();
                } else {
                    manageAppActivity.editor.putString("apps_list", new Gson().toJson(manageAppActivity.arrAppList));
                    manageAppActivity.editor.commit();
                }
            }
            final PackageManager packageManager = getApplicationContext().getPackageManager();

            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Only activities with a launcher entry are listed; a package with several such
            // activities yields one row per activity.
            List<ResolveInfo> appList = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);

            manageAppActivity.arrAppListToShow.clear();

            for (ResolveInfo ri : appList) {
                ApplicationInfoToShow app = new ApplicationInfoToShow();
                app.setName(ri.loadLabel(packageManager).toString());
                app.setIcon(ri.loadIcon(packageManager));
                app.setPackageName(ri.activityInfo.packageName);
                publishProgress(app);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ApplicationInfoToShow... values) {
            super.onProgressUpdate(values);

            // publishProgress is called with one app at a time, so values[0] is the only item.
            ApplicationInfoToShow app = values[0];
            countApp();
            if (manageAppActivity.arrAppList.contains(app.toApplicationInfo())) {
                app.setSelected(true);
                // Selected apps go before the first unselected entry
                if (!manageAppActivity.arrAppListToShow.isEmpty()) {
                    ArrayList<ApplicationInfoToShow> tempArray = new ArrayList<>();
                    tempArray.addAll(manageAppActivity.arrAppListToShow);
                    int index = 0;
                    // Scans a snapshot for the first unselected row. Example: rows [A selected, B
                    // unselected] and a new selected C: index 1 matches, giving [A, C, B]; if
                    // every row is selected, the loop ends with index equal to the size and C is
                    // appended.
                    for (index = 0; index < tempArray.size(); index++) {
                        if (!tempArray.get(index).isSelected()) {
                            manageAppActivity.arrAppListToShow.add(index, app);
                            break;
                        }
                    }
                    if (index == tempArray.size()) {
                        manageAppActivity.arrAppListToShow.add(app);
                    }
                } else {
                    manageAppActivity.arrAppListToShow.add(0, app);
                }
            } else {
                manageAppActivity.arrAppListToShow.add(app);
            }

            // The final order comes from ApplicationInfoToShow's natural ordering, applied after
            // every add.
            Collections.sort(manageAppActivity.arrAppListToShow);
            manageAppActivity.applicationAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Shows how many apps are saved, or blank when none: 3 saved gives "3", 0 gives "".
     */
    private void countApp() {
        if (tvCount != null && arrAppList != null) {
            tvCount.setText(arrAppList.size() > 0 ? "" + arrAppList.size() : "");
        }
    }
}
