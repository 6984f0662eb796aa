/*
 * Turns widget host callbacks into one-off WidgetJobService jobs. Option changes and updates
 * schedule an immediate job whose extras carry the update action and the widget id. Disabling the
 * provider, or deleting the last widget, cancels the job by its tag. Deleting widgets also removes
 * the stored title preference of each deleted widget.
 */
package fenrelia.slwidget.clock;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Trigger;

public class MyWidgetProvider extends AppWidgetProvider {
	String TAG = "NewAppWidget";
	static int[] lastUpdatedAppWidgetIds;

    public static final String ACTION_CLICK_TIME = "fenrelia.smartlauncher.clickOnClock";
    public static final String ACTION_CLICK_DATE = "fenrelia.smartlauncher.clickOnDate";
    public static final String ACTION_AUTO_UPDATE = "fenrelia.autoupdate";

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int id, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, id, newOptions);
        Log.d(TAG, "onAppWidgetOptionsChanged for appWidgetId: " + id);
        Bundle extras = new Bundle();
        extras.putString(WidgetJobService.EXTRA_ACTION, WidgetJobService.ACTION_UPDATE_WIDGETS);
        extras.putInt(WidgetJobService.EXTRA_APPWIDGET_ID, id);
        startJob(extras);
    }

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		MyWidgetProvider.lastUpdatedAppWidgetIds = appWidgetIds;
		// Schedules one job per id, each with its own extras bundle.
		for (int appWidgetId : appWidgetIds) {
            Bundle extras = new Bundle();
            extras.putString(WidgetJobService.EXTRA_ACTION, WidgetJobService.ACTION_UPDATE_WIDGETS);
            extras.putInt(WidgetJobService.EXTRA_APPWIDGET_ID, appWidgetId);
            startJob(extras);
		}
	}

	/**
	 * Every job uses the tag from WidgetJobService.getJobId(), and setReplaceCurrent(true) makes a
	 * new schedule replace a pending job with the same tag.
	 */
	private void startJob(Bundle bundle) {
        FirebaseJobDispatcher dispatcher = App.get().getFirebaseJobDispatcher();
        // mustSchedule throws an exception instead of returning a result code when scheduling
        // fails.
        dispatcher.mustSchedule(dispatcher.newJobBuilder()
                .setService(WidgetJobService.class)
                .setTag(WidgetJobService.getJobId())
                .setRecurring(false)
                .setLifetime(1)
                .setTrigger(Trigger.NOW)
                .setReplaceCurrent(true)
                .setExtras(bundle)
                .build());
    }
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
        App.get().getFirebaseJobDispatcher().cancel(WidgetJobService.getJobId());
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context, MyWidgetProvider.class);

		// This is queried after super.onDeleted. A null or empty array both count as no widgets
		// left.
		final int[] remainingWidgets = mgr.getAppWidgetIds(cn);
		if (remainingWidgets == null || remainingWidgets.length == 0) {
			// No widgets remaining; cancel the pending job.
			Log.d(TAG, "Widget deleted, none remaining; stopping DashClockService.");
            App.get().getFirebaseJobDispatcher().cancel(WidgetJobService.getJobId());
		} else {
			Log.d(TAG, "Widget deleted, " + remainingWidgets.length + " remaining.");
		}
		// The preferences are removed even when other widgets remain, because they are keyed by
		// each widget's id.
		for (int appWidgetId : appWidgetIds) {
			// When the widget is deleted, delete the title preference for that widget.
			NewAppWidgetConfigureActivity.deleteTitlePref(context, appWidgetId);
		}
	}
}
