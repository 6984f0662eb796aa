/*
 * Draws the clock widgets as bitmaps and pushes them through AppWidgetManager, driven both by
 * dispatched jobs and by system broadcasts. onCreate picks a ClockRender and builds the provider
 * ComponentName. onStartJob then registers a receiver for minute ticks and related actions and,
 * when the job's action asks for it, updates the widgets named in its extras. Both the job path
 * and the receiver end in updateAppWidget, which sizes the bitmaps from the widget options and
 * screen orientation, renders time and date, attaches click broadcasts and hands the RemoteViews
 * to the manager. onDestroy unregisters the receiver.
 */
package fenrelia.slwidget.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import fenrelia.slwidget.weather.WeatherData;

import java.util.Date;

public class WidgetJobService extends JobService {
    /**
     * Value expected under EXTRA_ACTION for onStartJob to redraw widgets.
     */
    public static final String ACTION_UPDATE_WIDGETS = "fenrelia.slwidget.clock.UPDATE_WIDGETS";
    /**
     * Job extra naming a single widget id; when it is missing or -1, every widget of this provider
     * is redrawn.
     */
    public static final String EXTRA_APPWIDGET_ID = "fenrelia.slwidget.clock.extra.APPWIDGET_ID";
    public static final String EXTRA_ACTION = "action";
    private static final String ACTION_REFRESH_WEATHER = "fenrelia.slwidget.clock.refreshWeather";
    private static final boolean WEATHER_ENABLED = false;
    private final String TAG = "WidgetJobService";
    /**
     * Each tick or other listed broadcast redraws all widgets of this provider, not just the ones
     * a job named.
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAllTheWidgets();
        }
    };

    private long lastWeatherUpdate;
    /**
     * Consulted in updateAppWidget only when non-null and its conditionCode is not -1.
     */
    private WeatherData wd;

    private ClockRender clockRender;

    /**
     * Used to list every widget id, so it must be set in onCreate before any job or tick arrives.
     */
    private ComponentName widgetProvider;

    public WidgetJobService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate() called");

        initClockRender();

        widgetProvider = new ComponentName(getApplicationContext(), MyWidgetProvider.class);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Bundle extras = jobParameters.getExtras();
        // Registration comes before the extras are read, so ticks keep arriving even when a job
        // carries no extras.
        registerBroadcastReceiver();
        if (extras != null) {
            final String action = extras.getString(EXTRA_ACTION, null);

            if (ACTION_UPDATE_WIDGETS.equals(action)) {
                handleUpdateWidgets(extras);
            }

            if (ACTION_REFRESH_WEATHER.equals(action)) {
                Log.i("Refresh Weather", "onStartCommand");
            }
        }
        // Returning true reports the job as still running rather than finished.
        return true;
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction("fenrelia.clickclock");
        // ACTION_NEXT_ALARM_CLOCK_CHANGED exists from API 21, so older devices get just the tick
        // and "fenrelia.clickclock".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);
        }
        getApplicationContext().registerReceiver(timeTickReceiver, filter);
    }

    private void handleUpdateWidgets(Bundle extras) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int appWidgetId = extras.getInt(EXTRA_APPWIDGET_ID, -1);

        int[] appWidgetIds;
        // Example: extras holding id 42 give {42}; without the extra, every id from
        // getAppWidgetIds is used.
        if (appWidgetId != -1) {
            //inizializza specifici widget
            appWidgetIds = new int[]{extras.getInt(EXTRA_APPWIDGET_ID, appWidgetId)};
        } else {
            //inizializza tutti i widget nella home
            appWidgetIds = appWidgetManager.getAppWidgetIds(widgetProvider);
        }
        StringBuilder widgetsLog = new StringBuilder();
        for (int id : appWidgetIds) widgetsLog.append(id).append(" ");

        Log.d(TAG, "Rendering widgets with appWidgetId(s): " + widgetsLog);
        for (int widgetId : appWidgetIds) {
            Log.i("onReceive", "UPDATED " + widgetId);
            updateAppWidget(getApplicationContext(), appWidgetManager, widgetId);
        }
    }

    private void refreshAllTheWidgets() {
        int[] appWidgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(widgetProvider);
        if (appWidgetIds != null) {
            //sull'id appWidgetId, fai update
            for (int appWidgetId : appWidgetIds) {
                updateAppWidget(WidgetJobService.this, AppWidgetManager.getInstance(WidgetJobService.this), appWidgetId);
            }
        }
    }

    /**
     * Synchronized and null-checked so a second call keeps the renderer already chosen. With
     * package "a.b" the class looked up is "a.b.CustomClockRender", which needs a public
     * constructor taking a Context; any failure, such as a missing class, a wrong type or a
     * throwing constructor, is logged and leaves the default below.
     */
    private synchronized void initClockRender() {
        Log.d(TAG, "getClockRender() called");
        if (clockRender == null) {
            try {
                String clockRenderClassName = (getPackageName() + ".CustomClockRender");
                clockRender = (ClockRender) Class
                        .forName(clockRenderClassName)
                        .getConstructor(Context.class)
                        .newInstance(getApplicationContext());
                Log.d(TAG, "getClockRender: " + clockRenderClassName + " initialized");
            } catch (Exception e) {
                Log.e(TAG, "getClockRender: ", e);
            }
        }

        if (clockRender == null) {
            clockRender = new ClockRender(this);
            Log.w(TAG, "initClockRender: fallback to default clock render");
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the dispatcher to reschedule the stopped job.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when no
            // job started, so the error is only logged.
            getApplicationContext().unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ", e);
        }
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock);
        Bundle opts = appWidgetManager.getAppWidgetOptions(appWidgetId);

        int width;
        int height;
        // Sizes are in dp; Bundle.getInt yields 0 for a missing option, which the fallbacks below
        // catch.
        int minWidth = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int minHeight = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        Log.i(context.getPackageName(), "id: " + appWidgetId + " maxwidth: " + maxWidth + " minheight: " + minHeight);


        // Portrait pairs minimum width with maximum height, landscape pairs maximum width with
        // minimum height.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            width = tool.dpToPx(minWidth);
            height = tool.dpToPx(maxHeight);
        } else {
            width = tool.dpToPx(maxWidth);
            height = tool.dpToPx(minHeight);
        }

        // Missing sizes fall back to 300 by 150 dp.
        if (width == 0)
            width = tool.dpToPx(300);
        if (height == 0)
            height = tool.dpToPx(150);


        // Rough size at 32 bits per pixel in decimal megabytes, using integer division: 1000x500
        // gives 16,000,000 / 8,000,000 = 2.
        Log.i(context.getPackageName(), "BitmapDimension: " + width + "x" + height + " MB " + width * height * 32 / 8000000);

        // Inflated here only to test whether the layout contains a debug_info view.
        View layout = View.inflate(this, R.layout.clock, null);
        // Time and date bitmaps get the same width and height, each drawn from its own new Date.
        views.setImageViewBitmap(R.id.time, clockRender.createBitmapTime(width, height, new Date()));

        // Both click intents share request code 5 and flags 0, but their actions differ, so the
        // system keeps them as separate PendingIntents.
        PendingIntent clickTimeIntent = PendingIntent.getBroadcast(context, 5, new Intent(MyWidgetProvider.ACTION_CLICK_TIME), 0);
        views.setOnClickPendingIntent(R.id.time, clickTimeIntent);

        views.setImageViewBitmap(R.id.date, clockRender.createBitmapDate(width, height, context, new Date()));

        PendingIntent clickDateIntent = PendingIntent.getBroadcast(context, 5, new Intent(MyWidgetProvider.ACTION_CLICK_DATE), 0);

        views.setOnClickPendingIntent(R.id.date, clickDateIntent);

        // These views are hidden on every redraw; the weather icon is set only when the layout has
        // debug_info and weather data has a condition code.
        views.setViewVisibility(R.id.weather, View.GONE);
        views.setViewVisibility(R.id.temperature, View.GONE);
        views.setViewVisibility(R.id.debug_info, View.GONE);
        if (layout.findViewById(R.id.debug_info) != null) {
            if (wd != null && wd.conditionCode != -1) {
                int conditionIconId = WeatherData.getConditionIconId(wd.conditionCode, false);
                views.setImageViewResource(R.id.weather, conditionIconId);
            }
        }

        // Replaces the widget's whole view set with this RemoteViews.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public static String getJobId() {
        // With package "a.b" this gives "JOB_ID_a.b_WIDGET_JOB", so each package gets its own job
        // tag.
        return "JOB_ID_" + App.get().getPackageName() + "_WIDGET_JOB";
    }
}
