package fenrelia.slwidget.clock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Date;

/**
 * The configuration screen for the {@link MyWidgetProvider MyWidgetProvider} AppWidget.
 */
public class NewAppWidgetConfigureActivity extends Activity {

	/**
	 * Titles for all widgets share one preferences file, keyed by prefix plus widget id.
	 */
	private static final String PREFS_NAME = "fenrelia.slwidget.clock.NewAppWidget";
	private static final String PREF_PREFIX_KEY = "appwidget_";
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	EditText mAppWidgetText;
	/**
	 * Saves the title, then returns the same widget id with RESULT_OK so the host keeps the placed
	 * widget.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Context context = NewAppWidgetConfigureActivity.this;

			// When the button is clicked, store the string locally
			String widgetText = mAppWidgetText.getText().toString();
			saveTitlePref(context, mAppWidgetId, widgetText);

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

	// Write the prefix to the SharedPreferences object for this widget
	static void saveTitlePref(Context context, int appWidgetId, String text) {
		// Mode 0 is private; apply writes asynchronously, so a read right after still sees the
		// in-memory value.
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
		prefs.apply();
	}

	// Read the prefix from the SharedPreferences object for this widget.
	// If there is no preference saved, get the default from a resource
	public static String loadTitlePref(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

		// A null default separates a missing key from an empty saved title, which is returned as
		// is.
		String title = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
		if (title != null) {
			return title;
		} else {
			return context.getString(R.string.appwidget_text);
		}
	}

	public static void deleteTitlePref(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.remove(PREF_PREFIX_KEY + appWidgetId);
		prefs.apply();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if the user presses the back button.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.new_app_widget_configure);
		mAppWidgetText = findViewById(R.id.appwidget_text);
		findViewById(R.id.add_button).setOnClickListener(mOnClickListener);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Without an app widget ID there is nothing more to set up.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			return;
		}
		mAppWidgetText.setText(loadTitlePref(this, mAppWidgetId));

		// Starts the job service directly so rendering begins while the screen is open.
		Intent expandIntent = new Intent(this, WidgetJobService.class);
		startService(expandIntent);
	}

	@Override
	public void onBackPressed() {
		createPreview();
		// Finishes with the RESULT_CANCELED set in onCreate, so the placement is cancelled.
		super.onBackPressed();
	}

	public void createPreview() {
		final ClockRender clockRender = new ClockRender(this);
		// Uses random instants across the whole positive long range, so the preview shows
		// arbitrary times and dates rather than the current ones.
		final Bitmap time = clockRender.createBitmapTime(tool.dpToPx(300), tool.dpToPx(150), new Date((long) (Long.MAX_VALUE * Math.random())));
		final Bitmap date = clockRender.createBitmapDate(tool.dpToPx(300), tool.dpToPx(150), this, new Date((long) (Long.MAX_VALUE * Math.random())));

		((ImageView) findViewById(R.id.time)).setImageBitmap(time);
		((ImageView) findViewById(R.id.date)).setImageBitmap(date);
		((ImageView) findViewById(R.id.weather)).setImageResource(R.drawable.ic_weather_foggy);
	}
}
