/*
 * Robolectric tests of WelcomeActivity: its images and orientation, the apply button with a host
 * installed, with none installed but a store, and with neither, the rate button's store and web
 * routes, and back. The helpers fake the device through the shadow package manager: install adds a
 * package by name, handle registers another app's activity for VIEW intents on a scheme, and next
 * takes the next intent the activity started. Once a test calls checkActivities(true),
 * startActivity fails when nothing resolves, so the activity's fallbacks can be seen. Without that
 * call, every intent is simply recorded as started.
 */
package fenrelia.sltheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fenrelia.sltheme.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new activity through create, start and resume. Packages and handlers set
     * up before the call are therefore in place from the activity's first state.
     */
    private WelcomeActivity open() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * A PackageInfo with only a name is enough for the shadow package manager to report the
     * package as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Registers an activity of another app that answers VIEW intents for the scheme. */
    private void handle(String scheme) {
        // Implicit intents passed to startActivity match only activities whose filter has
        // CATEGORY_DEFAULT, so the filter adds it.
        ComponentName store = new ComponentName("store." + scheme, "store.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call gets the one after.
     * It returns null when nothing was started.
     */
    private Intent next(WelcomeActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithImagesAndPortraitLayout() {
        WelcomeActivity activity = open();
        assertTrue(((ImageView) activity.findViewById(R.id.wallpaper)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) activity.findViewById(R.id.preview)).getDrawable() instanceof BitmapDrawable);
        assertEquals("APPLY THEME", ((Button) activity.findViewById(R.id.getSL)).getText().toString());
        // With no other packages installed, the rate button stays gone.
        assertEquals(View.GONE, activity.findViewById(R.id.rateTheme).getVisibility());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) activity.findViewById(R.id.rotateWithActivity)).getOrientation());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePlacesPanelsSideBySide() {
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) open().findViewById(R.id.rotateWithActivity)).getOrientation());
    }

    @Test
    public void applySendsThemeToHost() {
        install("fenrelia.flowerfree");
        WelcomeActivity activity = open();
        activity.findViewById(R.id.getSL).performClick();
        Intent sent = next(activity);
        assertEquals("fenrelia.smartlauncher.setGSLTHEME", sent.getAction());
        assertEquals(app.getPackageName(), sent.getStringExtra("package"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void applyWithRemoveAfterApplyFinishesAndHidesLauncherEntry() {
        install("fenrelia.flowerpro");
        WelcomeActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.removeAfterApply)).setChecked(true);
        activity.findViewById(R.id.getSL).performClick();
        assertEquals("fenrelia.smartlauncher.setGSLTHEME", next(activity).getAction());
        assertTrue(activity.isFinishing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, WelcomeActivity.class)));
    }

    @Test
    public void applyWithoutHostOffersTheFreeHostInTheStore() {
        // With no host installed, apply shows a dialog offering the free host. Its positive button
        // must start a store intent whose referrer names this package, with "=" URL-encoded as
        // %3D.
        WelcomeActivity activity = open();
        activity.findViewById(R.id.getSL).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.downloadSLFree), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog delivers button clicks through a handler message, so the looper must idle
        // before the intent exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=fenrelia.flowerfree&referrer=utm_source%3D" + app.getPackageName(),
                next(activity).getDataString());
    }

    @Test
    public void applyWithoutHostOrStoreShowsToast() {
        // Nothing resolves, so the store intent fails. The activity must catch that, start nothing
        // and show a toast instead.
        shadowOf(app).checkActivities(true);
        WelcomeActivity activity = open();
        activity.findViewById(R.id.getSL).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next(activity));
        assertEquals("Play Store not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensThisAppInTheStore() {
        install("fenrelia.flowerpro");
        // Only a market handler is registered and activities are checked, so the store intent must
        // be the one started. FLAG_ACTIVITY_NO_HISTORY keeps the store screen out of the back
        // stack once the user leaves it.
        handle("market");
        shadowOf(app).checkActivities(true);
        WelcomeActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rateTheme).getVisibility());
        activity.findViewById(R.id.rateTheme).performClick();
        Intent sent = next(activity);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), sent.getDataString());
        assertTrue((sent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    @Test
    public void rateFallsBackToTheWebPage() {
        install("fenrelia.flowerpro");
        // Only an http handler exists, so the market intent fails under checkActivities. The
        // activity must then start the web address for this package.
        handle("http");
        shadowOf(app).checkActivities(true);
        WelcomeActivity activity = open();
        activity.findViewById(R.id.rateTheme).performClick();
        Intent sent = next(activity);
        assertNotNull(sent);
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), sent.getDataString());
    }

    @Test
    public void backFinishes() {
        WelcomeActivity activity = open();
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
