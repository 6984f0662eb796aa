/*
 * Detects device traits from platform services: vendor hints from substrings in the names of
 * system shared libraries, whether a screen lock is configured, total RAM, and the current user's
 * serial number fetched by reflection. The three vendor checks share one scheme: a static short
 * per check caches the answer, with 0 meaning not yet checked, 1 found and 2 not found. As a
 * result, the package manager is queried at most once per check while the class stays loaded. The
 * lock check combines a legacy secure setting with a keyguard query.
 */
package fenrelia.library.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PlatformUtils {

    protected static short mIsOppo = 0;

    protected static short mIsXiaomi = 0;

    protected static short mIsHuawei = 0;

    /*
    * Get serial number of the user via reflection.
    * */
    protected static String getUserSerial(Context context) {
        // Without the user service there is nothing to ask, so an empty string comes back early.
        // The same empty result is returned when a reflected call throws one of the caught
        // exceptions or the serial is null.
        final Object userManager = context.getSystemService(Context.USER_SERVICE);
        if (userManager == null) return "";
        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            // The method is looked up with the runtime class of the handle as its parameter type,
            // so that class must match the declared parameter exactly.
            Method getSerialNumberMethod = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long serial = (Long) getSerialNumberMethod.invoke(userManager, myUserHandle);
            if (serial != null) {
                return String.valueOf(serial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {

        }
        return "";
    }

    public static boolean isHuawei(Context c)
    {
        if (mIsHuawei == 0) {
            // The cache is marked "not found" before scanning, so a null list or a scan with no
            // match still settles it and later calls skip the query.
            mIsHuawei = 2;
            String[] libs = c.getPackageManager().getSystemSharedLibraryNames();
            if (libs != null) {
                for (String lib : libs) {
                    // A match anywhere inside a library name counts, and the first hit ends the
                    // scan.
                    if (lib.contains("com.huawei")) {
                        mIsHuawei = 1;
                        break;
                    }
                }
            }
        }

        return (mIsHuawei == 1);
    }

    public static boolean isOppo(Context c) {
        if (mIsOppo == 0) {
            mIsOppo = 2;
            String[] libs = c.getPackageManager().getSystemSharedLibraryNames();
            if (libs != null) {
                for (String lib : libs) {
                    if (lib.contains("com.coloros")
                            || lib.contains("vendor-oppo")) {
                        mIsOppo = 1;
                        break;
                    }
                }
            }
        }
        return (mIsOppo == 1);
    }

    public static boolean isXiaomi(Context c) {
        if (mIsXiaomi == 0) {
            mIsXiaomi = 2;
            String[] libs = c.getPackageManager().getSystemSharedLibraryNames();
            if (libs != null) {
                for (String lib : libs) {
                    if (lib.contains("miui-update")) {
                        mIsXiaomi = 1;
                        break;
                    }
                }
            }
        }
        return (mIsXiaomi == 1);
    }

    private static boolean isPassOrPinSet(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    public static boolean doesDeviceHaveSecuritySetup(Context context) {
        // The pattern setting is read first; the keyguard check runs only when that gives false.
        return isPatternSet(context) || isPassOrPinSet(context);
    }

    private static boolean isPatternSet(Context context) {
        ContentResolver cr = context.getContentResolver();
        // When tool.INSTANCE.atLeast(Build.VERSION_CODES.M) is true, the legacy setting is not
        // read and this check gives false, leaving the answer to isPassOrPinSet.
        if (tool.INSTANCE.atLeast(Build.VERSION_CODES.M))
            return false;

        try {
            int lockPatternEnable = Settings.Secure.getInt(cr, Settings.Secure.LOCK_PATTERN_ENABLED);
            return lockPatternEnable == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static float getRamSizeInGB(Context c) {
        ActivityManager actManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Bytes are divided by 1024*1024*1000 = 1,048,576,000, which still fits in an int; for
        // example, a totalMem of 3,145,728,000 gives 3.0.
        return memInfo.totalMem / (float)(1024*1024*1000);
    }
}
