package fenrelia.icongenerator;

import android.graphics.Bitmap;

import fenrelia.icongenerator.config.AbstractConfig;

/**
 * IconMakerInterface is the interface used by IconGeneratorProvider.
 * It must be implemented by a class named IconMaker in the host package,
 * either exposing a getInstance method or a public constructor.
 */

public interface IconMakerInterface {

    /**
     * Returns the icon of an app placed on the home screen
     * @param iconSize the icon size to be used
     * @param annotation additional information about the app
     * @return the app icon Bitmap drawn with the requested settings
     */
    Bitmap getHomeScreenAppIcon(int action, String packageName, String activityName, int profile, int iconSize, AbstractConfig annotation);

    /**
     * Returns the icon of an app placed in the drawer
     * @param iconSize the icon size to be used
     * @return the app icon Bitmap drawn with the requested settings
     */
    Bitmap getDrawerAppIcon(String packageName, String activityName, int profile, int iconSize);

    /**
     * Returns the icon of a shortcut placed on the home screen
     * @param iconSize the icon size to be used
     * @param annotation additional information about the shortcut
     * @return the shortcut icon Bitmap drawn with the requested settings
     */
    Bitmap getHomeScreenShortcutIcon(int action, String path, Bitmap source, int profile, int iconSize, AbstractConfig annotation);

    /**
     * Returns the icon of a shortcut placed in the drawer
     * @param iconSize the icon size to be used
     * @return the shortcut icon Bitmap drawn with the requested settings
     */
    Bitmap getDrawerShortcutIcon(String path, Bitmap source, int profile, int iconSize);

    /**
     * Returns the icon of a folder placed on the home screen
     * @param source the folder input image, may be null
     * @param iconSize the icon size to be used
     * @param annotation additional information for the folder
     * @return the folder icon Bitmap drawn with the requested settings
     */
    Bitmap getFolderIcon(Bitmap source, int iconSize, AbstractConfig annotation);

    /**
     * Returns an icon representing a category
     * @param categoryName the name of the category
     * @return the category icon Bitmap drawn with the requested settings
     */
    Bitmap getCategoryIcon(String categoryName);
}
