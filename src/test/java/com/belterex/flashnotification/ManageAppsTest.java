/*
 * Robolectric tests for the screen that picks which installed apps' notifications make the light
 * flash. install() registers fake launcher apps with the shadow package manager. The screen scans
 * them in the background, and the tests check the merged, sorted list, the selection saved through
 * prefs(), and the counter and status texts as rows are tapped. One test holds back the scan so a
 * row can be tapped while only part of the list is shown. Others cover row ordering, the way in
 * from the main screen, and the status row.
 */
package com.belterex.flashnotification;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.belterex.flashnotification.activities.GuideActivity;
import com.belterex.flashnotification.activities.MainActivity;
import com.belterex.flashnotification.activities.ManageAppActivity;
import com.belterex.flashnotification.datamodel.ApplicationInfo;
import com.belterex.flashnotification.datamodel.ApplicationInfoToShow;
import com.belterex.flashnotifications.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the apps whose notifications flash. */
public class ManageAppsTest extends TestBase {

    /**
     * Registers the package both as installed and as a MAIN/LAUNCHER resolve entry, so launcher
     * queries return it. The label goes in nonLocalizedLabel, so reading it needs no resources.
     * Both entries share one ApplicationInfo object.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        launcher.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /**
     * Positions follow the adapter's current order. The screen sorts that order with selected rows
     * first.
     */
    private static ApplicationInfoToShow row(ListView list, int position) {
        return (ApplicationInfoToShow) list.getAdapter().getItem(position);
    }

    @Test
    public void listsLauncherAppsAndTapsSelectAndDeselect() {
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");
        // The saved selection holds one package that was never installed and one that was, so the
        // scan has to prune the missing one.
        prefs().saveAppList(new ArrayList<>(Arrays.asList(
                new ApplicationInfo("Gone", "com.example.gone"), new ApplicationInfo("Mail", "com.example.mail"))));
        // This static flag is what the screen reads for its listener status, so the status text
        // reads ON in this test.
        NotificationService.isActive = true;

        ManageAppActivity screen = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.manage_app_listview);
        // The scan finishes off the main thread. The loop keeps draining the main looper until
        // both rows are in the adapter and the saved list has shrunk to one entry.
        waitFor(() -> {
            idle();
            return list.getAdapter().getCount() >= 2 && prefs().getAppList().size() == 1;
        });
        // The uninstalled package is dropped; the saved one is selected and sorted first.
        assertEquals(Collections.singletonList(new ApplicationInfo("Mail", "com.example.mail")), prefs().getAppList());
        assertEquals("Mail", row(list, 0).getName());
        assertTrue(row(list, 0).isSelected());
        assertEquals("ON", ((TextView) screen.findViewById(R.id.manage_app_active_text_status)).getText().toString());

        // Only the selected row's position is fixed by the sort, so Chat's position is looked up
        // rather than assumed.
        int chat = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Chat".equals(row(list, i).getName())) chat = i;
        }
        // Selecting Chat adds it beside Mail, so the saved list holds two and the counter shows 2.
        list.performItemClick(null, chat, 0);
        assertEquals("2", ((TextView) screen.findViewById(R.id.tvCount)).getText().toString());
        assertEquals(2, prefs().getAppList().size());

        // Tapping Chat again and then Mail at position 0 deselects both. With nothing saved, the
        // counter is blank rather than showing 0.
        list.performItemClick(null, chat, 0);
        list.performItemClick(null, 0, 0);
        assertEquals(0, prefs().getAppList().size());
        assertEquals("", ((TextView) screen.findViewById(R.id.tvCount)).getText().toString());
    }

    @Test
    public void aTapBeforeTheScanEndsKeepsSavedAppsNotShownYet() {
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");
        prefs().saveAppList(new ArrayList<>(Arrays.asList(
                new ApplicationInfo("Chat", "com.example.chat"), new ApplicationInfo("Mail", "com.example.mail"))));
        List<Runnable> scans = new ArrayList<>();
        // overrideExecutor collects the AsyncTask runnables instead of running them. That lets the
        // test decide when the scan runs and how many of its posted updates reach the main thread.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);

        ManageAppActivity screen = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        // Runs the scan's background work on the test thread. Its results are posted to the main
        // looper but not yet delivered.
        scans.get(0).run();
        // Only the first row is published when the user taps it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ListView list = screen.findViewById(R.id.manage_app_listview);
        assertEquals(1, list.getAdapter().getCount());
        // Both saved apps sort by name, so the one visible row is Chat. Deselecting it must leave
        // Mail saved even though Mail's row is not published yet.
        list.performItemClick(null, 0, 0);
        assertEquals(Collections.singletonList(new ApplicationInfo("Mail", "com.example.mail")), prefs().getAppList());
    }

    @Test
    public void settingsRowOpensTheScreenAfterTheInterstitialStep() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops whatever MainActivity started during setup, so the next recorded start comes from
        // the click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rlAppSetting).performClick();
        assertEquals(ManageAppActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectedAppsSortFirstThenByNameIgnoringCase() {
        ApplicationInfoToShow zoo = new ApplicationInfoToShow();
        zoo.setName("Zoo");
        zoo.setSelected(true);
        ApplicationInfoToShow bank = new ApplicationInfoToShow();
        bank.setName("bank");
        ApplicationInfoToShow atlas = new ApplicationInfoToShow();
        atlas.setName("Atlas");
        List<ApplicationInfoToShow> rows = new ArrayList<>(Arrays.asList(bank, atlas, zoo));
        // Traced: Zoo is selected and goes first. Atlas and bank are unselected and compare by
        // name ignoring case, giving Zoo, Atlas, bank.
        Collections.sort(rows);
        assertEquals(Arrays.asList(zoo, atlas, bank), rows);
    }

    @Test
    public void activeRowOpensListenerSettingsWithGuideOnTopAndUpFinishes() {
        ManageAppActivity screen = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        assertEquals("OFF", ((TextView) screen.findViewById(R.id.manage_app_active_text_status)).getText().toString());
        // Tapping the status row starts two activities. getNextStartedActivity hands back the
        // latest start first, so the guide comes out before the listener-settings intent.
        screen.findViewById(R.id.manage_app_active_container).performClick();
        // Started last, the guide is on top of the settings screen.
        Intent guide = shadowOf(screen).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // The guide is built from the exact intent the manage screen sent, so it sees the same
        // extras.
        GuideActivity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideScreen.findViewById(R.id.guide_bt_close).performClick();
        assertTrue(guideScreen.isFinishing());

        screen.findViewById(R.id.manage_app_title_container_up).performClick();
        assertTrue(screen.isFinishing());
    }
}
