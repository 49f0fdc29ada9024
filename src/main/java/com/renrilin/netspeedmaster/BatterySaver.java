/*
 * Lets the user pick one of four power-saver modes, highlights the chosen button and switches
 * between three mode services. The mode string is kept under PowerSaverMode in the default
 * SharedPreferences. onCreate reads it to restore the highlight, and each mode handler rewrites
 * it, then stops the other services and starts its own. Disabling stops all three. Services are
 * addressed by action name limited to this package. Back and the return button both open Boost.
 */
package com.renrilin.netspeedmaster;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import unnamed.LogCatBroadcaster;

public class BatterySaver extends Activity{

    /**
     * Buttons map to stored values: disable to "disable", lite to "light", ultra to "ultra",
     * insane to "insane".
     */
    Button disableButton,liteButton,ultraButton,insaneButton;
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With nothing stored the default "" matches no branch below, so all four buttons keep
        // their layout backgrounds.
        String value = sharedPref.getString("PowerSaverMode", "");

        disableButton = (Button)findViewById(R.id.btn_disable);
        liteButton = (Button)findViewById(R.id.btn_lite);
        ultraButton = (Button)findViewById(R.id.btn_ultra);
        insaneButton = (Button)findViewById(R.id.btn_insane);

        // Each branch gives one button battery_saver_theme and sets the other three to
        // shadow_btn_theme.
        if(value.equals("disable")){
            disableButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.battery_saver_theme));
            liteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
            ultraButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
            insaneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
        }
        else if(value.equals("light")){
            liteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.battery_saver_theme));
            disableButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
            ultraButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
            insaneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
        }
        else if(value.equals("ultra")){
            ultraButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.battery_saver_theme));
            disableButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
            liteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
            insaneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
        }
        else if(value.equals("insane")){
            insaneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.battery_saver_theme));
            ultraButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
            disableButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
            liteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
        }


    }

    @SuppressWarnings("deprecation")
    public void enablelight(View view){
        Intent intent;


        // Repeats the lookups already done in onCreate, so these fields are refreshed before use.
        disableButton = (Button)findViewById(R.id.btn_disable);
        liteButton = (Button)findViewById(R.id.btn_lite);
        ultraButton = (Button)findViewById(R.id.btn_ultra);
        insaneButton = (Button)findViewById(R.id.btn_insane);
        liteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.battery_saver_theme));
        disableButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
        ultraButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
        insaneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // commit writes the mode synchronously before any service is stopped or started.
        editor.putString("PowerSaverMode", "light");
        editor.commit();

        // Stops the two other mode services first. stopService on a service that is not running
        // just returns false.
        intent = new Intent();
        intent.setAction("com.renrilin.netspeedmaster.BatterySaverServiceUltra");
        // setPackage confines the action-based intent to this app. Android 5.0 and later reject
        // startService with an implicit intent that names neither a package nor a component.
        intent.setPackage(getPackageName());
        stopService(intent);

        intent = new Intent();
        intent.setAction("com.renrilin.netspeedmaster.BatterySaverServiceInsane");
        intent.setPackage(getPackageName());
        stopService(intent);

        // Started only after the other two are stopped, so lite is the one mode service left
        // running.
        intent = new Intent();
        intent.setAction("com.renrilin.netspeedmaster.BatterySaverServiceLite");
        intent.setPackage(getPackageName());
        startService(intent);
    }

    @SuppressWarnings("deprecation")
    public void enableultra(View view){
        Intent intent;

        disableButton = (Button)findViewById(R.id.btn_disable);
        liteButton = (Button)findViewById(R.id.btn_lite);
        ultraButton = (Button)findViewById(R.id.btn_ultra);
        insaneButton = (Button)findViewById(R.id.btn_insane);
        ultraButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.battery_saver_theme));
        liteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
        disableButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
        insaneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("PowerSaverMode", "ultra");
        editor.commit();

        intent = new Intent();
        intent.setAction("com.renrilin.netspeedmaster.BatterySaverServiceLite");
        intent.setPackage(getPackageName());
        stopService(intent);

        intent = new Intent();
        intent.setAction("com.renrilin.netspeedmaster.BatterySaverServiceInsane");
        intent.setPackage(getPackageName());
        stopService(intent);

        intent = new Intent();
        intent.setAction("com.renrilin.netspeedmaster.BatterySaverServiceUltra");
        intent.setPackage(getPackageName());
        startService(intent);
    }

    @SuppressWarnings("deprecation")
    public void enableinsane(View view){
        Intent intent;

        disableButton = (Button)findViewById(R.id.btn_disable);
        liteButton = (Button)findViewById(R.id.btn_lite);
        ultraButton = (Button)findViewById(R.id.btn_ultra);
        insaneButton = (Button)findViewById(R.id.btn_insane);
        insaneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.battery_saver_theme));
        disableButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
        liteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
        ultraButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("PowerSaverMode", "insane");
        editor.commit();

        intent = new Intent();
        intent.setAction("com.renrilin.netspeedmaster.BatterySaverServiceLite");
        intent.setPackage(getPackageName());
        stopService(intent);

        intent = new Intent();
        intent.setAction("com.renrilin.netspeedmaster.BatterySaverServiceUltra");
        intent.setPackage(getPackageName());
        stopService(intent);

        intent = new Intent();
        intent.setAction("com.renrilin.netspeedmaster.BatterySaverServiceInsane");
        intent.setPackage(getPackageName());
        startService(intent);
    }

    @SuppressWarnings("deprecation")
    public void disable(View view){
        Intent intent;

        disableButton = (Button)findViewById(R.id.btn_disable);
        liteButton = (Button)findViewById(R.id.btn_lite);
        ultraButton = (Button)findViewById(R.id.btn_ultra);
        insaneButton = (Button)findViewById(R.id.btn_insane);
        disableButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.battery_saver_theme));
        liteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
        ultraButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));
        insaneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_btn_theme));

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("PowerSaverMode", "disable");
        editor.commit();

        intent = new Intent();
        intent.setAction("com.renrilin.netspeedmaster.BatterySaverServiceUltra");
        intent.setPackage(getPackageName());
        stopService(intent);

        intent = new Intent();
        intent.setAction("com.renrilin.netspeedmaster.BatterySaverServiceInsane");
        intent.setPackage(getPackageName());
        stopService(intent);

        intent = new Intent();
        intent.setAction("com.renrilin.netspeedmaster.BatterySaverServiceLite");
        intent.setPackage(getPackageName());
        stopService(intent);
    }

    /**
     * Sends this app's store-listing text through a chooser to any app accepting plain text.
     */
    public void shareapp(View view){

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        StringBuffer shareText = new StringBuffer().append("http://play.google.com/store/apps/details?id=").append("com.renrilin.netspeedmaster");
        i.putExtra(android.content.Intent.EXTRA_TEXT, shareText.toString());
        startActivity(Intent.createChooser(i, "Share with?"));
    }

    /**
     * Opens Boost without a transition animation. A missing class is rethrown as
     * NoClassDefFoundError.
     */
    public void actionreturn(View view){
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

    /**
     * Back goes to a new Boost instance rather than finishing this activity.
     */
    @Override
    public void onBackPressed() {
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
