/*
 * Describes one launcher activity by package name, activity name and user id, and fills in its
 * label and icon on demand from the system. A caller builds an instance, then calls retriveLabel
 * and retriveIcon with a Context before reading getLabel and getIcon. Until those calls succeed,
 * the icon is null, and the label is either "" (two-argument constructor) or null (three-argument
 * constructor). toString joins the names and the user id with underscores.
 */
package fenrelia.icongenerator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;

import fenrelia.icongenerator.makers.tool;

/**
 * Class to deal with icons
 */

public class IconData {
    private final static String TAG ="IconData" ;

    private String packageName;
    private String activityName;
    private String label;
    private Drawable icon;
    /**
     * Stays -1 with the two-argument constructor; retriveIcon ignores this value and resolves
     * against the calling process's user handle.
     */
    private int userId;

    public IconData(String packageName, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.label = "";
        this.userId = -1;
    }

    /**
     * The label is not initialised here, so getLabel returns null until retriveLabel succeeds.
     */
    public IconData(String packageName, String activityName, int userId) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.userId = userId;
    }



    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * Both lookups throw NameNotFoundException for a missing package or activity; the label then
     * keeps its previous value and the failure is only logged.
     */
    public void retriveLabel(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            // checks that packageName exists
            pm.getApplicationInfo(packageName, 0);
            ComponentName cn = new ComponentName(packageName, activityName);
            ActivityInfo ainfo = pm.getActivityInfo(cn, 0);

            // Only reached once both lookups succeed, as a fallback for a null ActivityInfo.
            label = "Unknown";
            if (ainfo != null) {
                label = ainfo.loadLabel(pm).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Packagename " + packageName + " not found");
        }
    }


    public void retriveIcon(Context context) {
        // Converts the screen density factor to a dpi value, for example 2.0 * 160 = 320.
        int iconDpi = (int) (context.getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT);
        if (tool.Companion.atLeast(Build.VERSION_CODES.LOLLIPOP)) {
            //API 21+
            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            // A null result leaves the icon field unchanged.
            LauncherActivityInfo lai = launcherApps.resolveActivity(new Intent().setClassName(packageName, activityName), Process.myUserHandle());
            if (lai != null) {
                this.icon = lai.getIcon(iconDpi);
            }
        } else {
            PackageManager pm = context.getPackageManager();

            try {
                ActivityInfo aInfo = pm.getActivityInfo(new ComponentName(packageName, activityName), 0);
                // Loads the activity's icon resource from the owning app's resources at the
                // computed dpi; on failure the stack trace is printed and the icon keeps its
                // previous value.
                this.icon = context.getPackageManager().getResourcesForApplication(aInfo.packageName).getDrawableForDensity(aInfo.getIconResource(), iconDpi);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // For example "com.a_com.a.Main_-1" for an instance made with the two-argument
        // constructor.
        return packageName + "_" + activityName + "_" + userId;
    }

}
