/*
 * Shows a theme package's welcome screen: a wallpaper, a preview image, and buttons to apply the
 * theme, rate it and go back. Tapping apply checks whether any package in HOSTS is installed. If
 * one is, it sends an intent with this package's name. If none is, a dialog offers to open a Play
 * Store page. Both images are found by name at runtime and decoded at quarter size if setting them
 * directly throws.
 */
package fenrelia.sltheme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import fenrelia.sltheme.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class WelcomeActivity extends Activity {

	static final int REQ_CODE_SETLOCKSCREEN = 9001;
	
	static final boolean	AUTOMATICALLY_SETON_STANDARDALONE = true;
	
	
	private static final String TAG = "WizardActivity";
	
	/**
	 * A public, mutable static list. isHostInstalled checks it in order and stops at the first
	 * installed entry.
	 */
	public static ArrayList<String> HOSTS = new ArrayList<String>(Arrays.asList("fenrelia.flowerpro","fenrelia.flowerfree")); 
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_sl);
		
		 
		Button getSl = findViewById(R.id.getSL);
		getSl.setText(getString(R.string.applyTheme).toUpperCase(Locale.getDefault()));
		getSl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The host check runs again on each click, so installing a host while this screen
				// is open changes what the button does.
				if (isHostInstalled()){
					applyTheme();
				} else {
					showPopup();
				}
			}
		});
		
		
		
		Button rateTheme = findViewById(R.id.rateTheme);
		// This visibility is decided only once, in onCreate, so it stays hidden until the activity
		// is created again.
		if (!isHostInstalled()){
			rateTheme.setVisibility(View.GONE);
		}
		rateTheme.setText(getString(R.string.rateUs).toUpperCase(Locale.getDefault()));
			
		this.findViewById(R.id.rateTheme).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rateThisApp();
			}
		});
		this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Load background
		ImageView wallpaperImage = findViewById(R.id.wallpaper);
		// getIdentifier returns 0 when this package has no drawable named wall0.
		int id = getResources().getIdentifier("wall0", "drawable", getPackageName());
		
		try {
			wallpaperImage.setImageResource(id);
		  } catch (Exception | OutOfMemoryError e) {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// A sample size of 4 keeps every fourth pixel in each dimension. A 2000x4000 image
				// decodes as 500x1000, a sixteenth of the memory.
				bitmapOptions.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory
				  .decodeResource(getResources(), id, bitmapOptions);
				wallpaperImage.setImageBitmap(bitmap);
			}
		 	
		
		
		// Load Preview
		ImageView previewImage = findViewById(R.id.preview);
		id = getResources().getIdentifier("preview", "drawable", getPackageName());
		 try {
			 previewImage.setImageResource(id); 
			 
			
		  } catch (Exception | OutOfMemoryError e) {
				BitmapFactory.Options myOptions = new BitmapFactory.Options();
				myOptions.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory
				  .decodeResource(getResources(), id, myOptions);
				previewImage.setImageBitmap(bitmap);
			}
		
		
		
		// Preview rotates with the activity
		LinearLayout rotatediv=findViewById(R.id.rotateWithActivity);
		// Portrait stacks the row's children vertically. Landscape or an undefined orientation
		// lays them side by side.
		if ( getResources().getConfiguration().orientation
			    == Configuration.ORIENTATION_PORTRAIT)
			rotatediv.setOrientation(LinearLayout.VERTICAL);
		else
			rotatediv.setOrientation(LinearLayout.HORIZONTAL);
		
	}
	
	
    private void applyTheme() {
    	
    	// The package extra tells the receiving activity which package's theme to apply.
    	Intent load = new Intent().setAction("fenrelia.smartlauncher.setGSLTHEME").putExtra("package", getPackageName());    	
    	startActivity(load);
    	// With the box ticked, the screen closes and its component is disabled. DONT_KILL_APP
    	// keeps the process alive, and the activity cannot be started again until it is
    	// re-enabled.
    	if(((CheckBox)findViewById(R.id.removeAfterApply)).isChecked()) {
    		finish();
    		ComponentName cn = new ComponentName(getPackageName(), WelcomeActivity.class.getName());
    		getPackageManager().setComponentEnabledSetting(cn,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
    	}
    	
	}


	protected void startPlayStore() {
		try {
    		startActivity(marketIntentBuilder());
    	} catch (ActivityNotFoundException anfe) {
    		Log.w(TAG, 
    				"Play Store not available");
    		Toast.makeText(getBaseContext(), "Play Store not available.", Toast.LENGTH_SHORT).show();
    	}
	}

	public Intent marketIntentBuilder() {
		String packageName = "fenrelia.flowerfree";
		// The referrer passes this package's name as utm_source, with "=" URL-encoded as %3D,
		// while the details page shown is always the fixed free package.
		String url = "market://details?id="+packageName+"&referrer=utm_source%3D"+getPackageName();
		return new Intent().setData(Uri.parse(url));
	}


	public static boolean isInstalled(Context context, String packagename) {
		try  {
			// Any failure, such as a name that is not found, is reported as not installed.
			context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		}  catch(Exception e) {
			return false;
		}
	}


	private void rateThisApp() {
	    Uri uri = Uri.parse("market://details?id=" + getPackageName());
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	    // Open the store page in its own task, kept out of the history
	    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | 
	            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	    try {
	        startActivity(goToMarket);
	    } catch (ActivityNotFoundException e) {
	        // If no app handles market: links, the same listing is opened as a web URL instead.
	        startActivity(new Intent(Intent.ACTION_VIEW, 
	                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
	    }
	}
	                
	public static boolean atLeast(int apiLevel)
	{
		// For example, atLeast(21) is true on API 21 and every later level.
		return Build.VERSION.SDK_INT >= apiLevel;
	}
	
	
	

	public void showPopup() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage(R.string.downloadSLFree);
		 builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               // User clicked OK button
		        	   startPlayStore();
		           }
		       });
		 builder.show();
	}
	
	/**
	 * Returns false when HOSTS is empty or when none of its packages is installed.
	 */
	private boolean isHostInstalled() {
		for (String packageName:HOSTS) {
			if(isInstalled(getBaseContext(), packageName))
				return true;
		}
		return false;
		
	}
	
}
