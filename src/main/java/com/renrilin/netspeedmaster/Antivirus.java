/*
 * Shows a scan screen that lists every installed non-system package granted READ_CONTACTS, reports
 * them as threats and lets the user open the system uninstall dialog for any one of them. onCreate
 * fills two parallel lists before binding the list view, so the threat count is known before any
 * scan runs. scan() starts three timed parts on the main thread: a background thread steps a
 * progress bar for about 16 seconds, a bug icon alternates show and hide phases each second, and
 * ScanCompleteTask then reveals the result controls, stores the date and stops the blinking.
 * Navigation starts other activities by class name with no transition animation.
 */
package com.renrilin.netspeedmaster;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.LogCatBroadcaster;

public class Antivirus extends Activity {
    /**
     * Shows the "Last scanned" text loaded from preferences. savePreferences overwrites it with
     * the current date, and ScanCompleteTask reads its text back to store it.
     */
    TextView dateView;
    View ScanAnimate;
    private ProgressBar progressBar;
    /**
     * Counts from 0 to 100. ScanProgressTask's thread writes it and ProgressUiUpdate reads it on
     * the main thread.
     */
    private int progressStatus = 0;
    private TextView progressText;
    /**
     * handler and runnable are replaced by every scheduling call, so they always name the most
     * recently posted task. ScanCompleteTask relies on this to cancel the pending blink phase.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

    View threatsListLayout;
    TextView scanresult;

    /**
     * results and packageNames are appended together, index for index. The adapter shows results
     * while the click listener looks up packageNames by the same position, so any change to one
     * list must be made to the other.
     */
    ArrayList<String> results = new ArrayList<String>();
    ArrayList<String> packageNames = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antivirus);
        ScanAnimate = findViewById(R.id.buganim);
        dateView = (TextView) findViewById(R.id.dateview);
        // Needs dateView, so it must come after the findViewById above.
        loadSavedPreferences();


        // The return value is ignored. The call matters for filling results and packageNames,
        // which must happen before the adapter is built over results.
        getInstalledApps(Antivirus.this);

        ThreatListAdapter adapter = new ThreatListAdapter(this, R.layout.activity_listview, results);


        ListView viewThreats = (ListView) findViewById(R.id.threats_list);
        viewThreats.setAdapter(adapter);

        // The count is taken right after binding, so three matching apps give "3 malicious threats
        // found!" before any scan. tvresult itself is only made visible by ScanCompleteTask.
        int numberOfItems = viewThreats.getAdapter().getCount();
        scanresult = (TextView) findViewById(R.id.tvresult);
        scanresult.setText(numberOfItems + " malicious threats found!");

        viewThreats.setOnItemClickListener(new UninstallOnItemClickListener());

    }

    /**
     * Walks every installed package. System-flagged packages are only logged, and each other
     * package holding a granted READ_CONTACTS adds its label to results and its package name to
     * packageNames. It returns the results field itself, so a second call appends the same entries
     * again.
     */
    private ArrayList<String> getInstalledApps(Context context) {
        PackageManager pack = context.getPackageManager();
        List<PackageInfo> packages = pack.getInstalledPackages(0);

        for (PackageInfo pi : packages) {

            // FLAG_SYSTEM is a single bit in flags, so the mask is non-zero only for packages
            // marked as system.
            boolean systemPackage = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // Two packages with the same label show as identical rows but keep separate entries in
            // packageNames.
            String appName = String.valueOf(pi.applicationInfo.loadLabel(pack));
            if (systemPackage) {

                Log.v("system app using internet = ", appName);
            } else {
                int res = pack.checkPermission(Manifest.permission.READ_CONTACTS, pi.packageName);
                if (res == PackageManager.PERMISSION_GRANTED) {
                    results.add(appName);
                    packageNames.add(pi.packageName);
                }
            }
        }
        Log.v("app using internet = ", results.toString());
        return results;
    }

    /**
     * Builds the stock ArrayAdapter row from activity_listview and adds a bug drawable at the
     * start of each row.
     */
    class ThreatListAdapter extends ArrayAdapter<String> {

        private final Antivirus activity;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast requires activity_listview's root to be a TextView. ArrayAdapter given only
            // a resource id already fails for any other root.
            TextView packageName = (TextView) super.getView(position, convertView, parent);


            packageName.setCompoundDrawablesWithIntrinsicBounds(
                    activity.getResources().getDrawable(R.drawable.ic_bug_small), null, null, null);
            return packageName;
        }


        ThreatListAdapter(Context context, int textViewResourceId, List<String> packages) {
            super(context, textViewResourceId, packages);
            this.activity = Antivirus.this;
        }
    }

    /**
     * Reads storedDate1, falling back to "never" when nothing has been stored yet.
     */
    private void loadSavedPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        String dateTimeKey = "storedDate1";

        String datetime = sharedPreferences.getString(dateTimeKey, "never");


        dateView.setText("Last scanned: " + datetime);


    }

    /**
     * First shows today's date as yyyy-MM-dd in dateView, then stores the datetime argument (not
     * that new date) under the key. commit writes synchronously.
     */
    private void savePreferences(String dateTimeKey, String datetime) {


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sdf.format(new Date());
        dateView.setText(currentDate);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = sharedPreferences.edit();


        editor.putString(dateTimeKey, datetime);

        editor.commit();
    }


    public void scan(View view) {

        findViewById(R.id.btnscan).setVisibility(View.GONE);
        findViewById(R.id.dateview).setVisibility(View.GONE);
        findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
        findViewById(R.id.btnscanning).setVisibility(View.VISIBLE);

        handler = new Handler();
        runnable = new ScanCompleteTask();
        // 16000 ms matches the progress run: 100 steps of 160 ms each.
        handler.postDelayed(runnable, 16000);


        // These must be assigned before the thread starts, because ProgressUiUpdate reads both
        // fields.
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressText = (TextView) findViewById(R.id.textView1);

        new Thread(new ScanProgressTask()).start();

        // the bug icon fades in and out every second while scanning
        scheduleShowPhase();


    }

    /**
     * Posts one show phase 1000 ms later on a fresh Handler and records both the handler and the
     * task in the fields.
     */
    private void scheduleShowPhase() {
        handler = new Handler();
        runnable = new ShowPhaseTask();
        handler.postDelayed(runnable, 1000);
    }

    private void scheduleHidePhase() {
        handler = new Handler();
        runnable = new HidePhaseTask();
        handler.postDelayed(runnable, 1000);
    }

    private void hideBugIcon() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        ScanAnimate.startAnimation(fadeOut);
        ScanAnimate.setVisibility(View.GONE);
    }

    private void showBugIcon() {
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        ScanAnimate.startAnimation(fadeIn);
        ScanAnimate.setVisibility(View.VISIBLE);
    }

    /**
     * Only reveals the threat list. Uninstalling happens one row at a time through
     * UninstallOnItemClickListener.
     */
    public void remove(View view) {

        findViewById(R.id.threats_list_layout).setVisibility(View.VISIBLE);


    }

    /**
     * Starts a new Antivirus instance with no transition. This instance is not finished, so it
     * stays underneath.
     */
    public void done(View view) {

        Class c = null;
        try {
            c = Class.forName("com.renrilin.netspeedmaster.Antivirus");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

        Intent i = new Intent(this, c);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(i, 0);
        overridePendingTransition(0, 0);

    }

    public void ignore(View view) {
        Class c = null;
        try {
            c = Class.forName("com.renrilin.netspeedmaster.Antivirus");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

        Intent i = new Intent(this, c);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(i, 0);
        overridePendingTransition(0, 0);

    }

    /**
     * Runs on the main thread 16 s after scan() posts it.
     */
    class ScanCompleteTask implements Runnable {

        private final Antivirus activity;

        @Override
        public void run() {
            activity.findViewById(R.id.progressBar1).setVisibility(View.GONE);
            activity.findViewById(R.id.tvresult).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.btnignore).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.btnremove).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.btnscan).setVisibility(View.GONE);
            activity.findViewById(R.id.btnscanning).setVisibility(View.GONE);
            // Each argument is read before savePreferences replaces dateView's text. The first
            // call stores the old "Last scanned: ..." text; the second stores the yyyy-MM-dd date
            // the first call put in dateView.
            activity.savePreferences("storedDate1", activity.dateView.getText().toString());
            activity.savePreferences("storedDate1", activity.dateView.getText().toString());

            // By now handler and runnable name the pending show or hide phase, so this cancels it
            // and ends the blink loop.
            activity.handler.removeCallbacks(activity.runnable);
        }

        ScanCompleteTask() {
            activity = Antivirus.this;
        }
    }

    /**
     * Runs on its own thread so that its sleeps do not block the UI.
     */
    class ScanProgressTask implements Runnable {

        private final Antivirus activity;


        @Override
        public void run() {
            // Starting from 0 this makes 100 passes, about 16 s in all. An interrupt only prints a
            // trace and the loop goes on.
            while (activity.progressStatus < 100) {
                activity.progressStatus++;


                // Views may only be touched on the main thread, so each step posts the update
                // through the Handler.
                activity.handler.post(new ProgressUiUpdate());
                try {
                    Thread.sleep(160);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        class ProgressUiUpdate implements Runnable {

            @Override
            public void run() {
                progressBar.setProgress(activity.progressStatus);
                // Shows the step against the bar's maximum, e.g. "37/100" when the maximum is 100.
                progressText.setText((new StringBuffer())
                        .append(activity.progressStatus).append("/")
                        .append(activity.progressBar.getMax()).toString());
            }

            ProgressUiUpdate() {
            }
        }

        ScanProgressTask() {
            activity = Antivirus.this;
        }
    }


    class ShowPhaseTask implements Runnable {

        private final Antivirus activity;

        @Override
        public void run() {


            // Scheduling before showing leaves handler and runnable pointing at the pending hide
            // task, which is what ScanCompleteTask cancels.
            activity.scheduleHidePhase();
            activity.showBugIcon();
        }

        ShowPhaseTask() {
            activity = Antivirus.this;
        }
    }

    class HidePhaseTask implements Runnable {

        private final Antivirus activity;

        @Override
        public void run() {
            // Same order as ShowPhaseTask, so the fields always hold the next pending phase.
            activity.scheduleShowPhase();
            activity.hideBugIcon();
        }

        HidePhaseTask() {
            activity = Antivirus.this;
        }
    }


    class UninstallOnItemClickListener implements AdapterView.OnItemClickListener {

        private final Antivirus activity;

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // The position maps to packageNames.get(position) because the two lists were filled
            // in the same order.
            String packageName = packageNames.get(position);

            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);

            // NEW_TASK lets the uninstall dialog start as a separate task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The "package:" URI names the app the system uninstall dialog asks about.
            intent.setData(Uri.parse("package:" + packageName));

            activity.startActivity(intent);
        }

        UninstallOnItemClickListener() {
            activity = Antivirus.this;
        }

    }

    /**
     * Sends this app's store-listing text through a chooser to any app accepting plain text.
     */
    public void shareapp(View view) {


        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");

        StringBuffer shareText = new StringBuffer().append("http://play.google.com/store/apps/details?id=").append("com.renrilin.netspeedmaster");
        i.putExtra(android.content.Intent.EXTRA_TEXT, shareText.toString());
        startActivity(Intent.createChooser(i, "Share with?"));
    }

    /**
     * The first back press closes an open threat list; only when it is hidden does back leave for
     * Boost.
     */
    @Override
    public void onBackPressed() {
        threatsListLayout = findViewById(R.id.threats_list_layout);
        if (threatsListLayout.getVisibility() == View.VISIBLE) {
            findViewById(R.id.threats_list_layout).setVisibility(View.GONE);
        } else {
            goBack();
        }
    }

    public void actionreturn(View view) {
        goBack();
    }

    /**
     * Class.forName failures are rethrown as an unchecked NoClassDefFoundError, so a missing Boost
     * class crashes the activity instead of being ignored.
     */
    private void goBack() {
        Class c = null;
        try {
            c = Class.forName("com.renrilin.netspeedmaster.Boost");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

        Intent i = new Intent(this, c);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(i, 0);
        overridePendingTransition(0, 0);
    }
}
