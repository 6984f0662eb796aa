package fenrelia.sltheme.miui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import fenrelia.icongenerator.ExternalThemeIconProvider;
import fenrelia.icongenerator.GenericWallpaperPaletteProvider;
import fenrelia.icongenerator.IconMakerInterface;
import fenrelia.icongenerator.IconProcessor;
import fenrelia.icongenerator.config.AbstractConfig;
import fenrelia.icongenerator.config.AppIconizable;
import fenrelia.icongenerator.config.ElementConfig;
import fenrelia.icongenerator.config.IconPackConfig;
import fenrelia.icongenerator.config.ShortcutIconizable;
import fenrelia.icongenerator.config.TypedIconizable;

/**
 * The theme's icon maker: every icon is drawn by the engine with its default icon pack config,
 * the colours of the wallpaper, and the theme's own icons. Each call returns a new bitmap.
 */
public class IconMaker implements IconMakerInterface {
	/** Side of category icons, which the provider asks for without a size. */
	private static final int CATEGORY_ICON_SIZE = 192;

	private final IconProcessor iconProcessor;
	/**
	 * One default config serves every icon except category icons.
	 */
	private final IconPackConfig iconPackConfig = new IconPackConfig();
	/** The default config with the label as logo, for category icons. */
	private final IconPackConfig labelConfig = new IconPackConfig();

	public IconMaker(Context context) {
		// The theme's icons are looked up in this app's own package.
		iconProcessor = new IconProcessor(context,
				new ExternalThemeIconProvider(context, context.getPackageName()),
				null,
				GenericWallpaperPaletteProvider.Companion.getInstance(context));
		// Only the logo source differs from the default config.
		labelConfig.getLogo().getDesign().setSource(ElementConfig.LogoDesign.SOURCE_LABEL);
	}

	private Bitmap appIcon(String packageName, String activityName, int profile, int iconSize) {
		return iconProcessor.generateAppIcon(new AppIconizable(packageName, activityName, profile),
				iconSize, iconPackConfig, Typeface.DEFAULT, false);
	}

	@Override
	public Bitmap getHomeScreenAppIcon(int action, String packageName, String activityName, int profile, int iconSize, AbstractConfig annotation) {
		// Home screen and drawer give the same icon for a given app and size.
		return appIcon(packageName, activityName, profile, iconSize);
	}

	@Override
	public Bitmap getDrawerAppIcon(String packageName, String activityName, int profile, int iconSize) {
		return appIcon(packageName, activityName, profile, iconSize);
	}

	@Override
	public Bitmap getHomeScreenShortcutIcon(int action, String path, Bitmap source, int profile, int iconSize, AbstractConfig annotation) {
		// The shortcut icon is built from the source bitmap alone.
		return iconProcessor.generateShortcutIcon(source, iconSize, iconPackConfig, Typeface.DEFAULT);
	}

	@Override
	public Bitmap getDrawerShortcutIcon(String path, Bitmap source, int profile, int iconSize) {
		return iconProcessor.generateShortcutIcon(source, iconSize, iconPackConfig, Typeface.DEFAULT);
	}

	/** A folder shows its content when the launcher sends it, else the theme's folder icon. */
	@Override
	public Bitmap getFolderIcon(Bitmap source, int iconSize, AbstractConfig annotation) {
		if (source == null) {
			// Without content, the theme's own folder icon is drawn at the size asked for.
			return iconProcessor.generateAppIcon(new TypedIconizable(TypedIconizable.FOLDER),
					iconSize, iconPackConfig, Typeface.DEFAULT, false);
		}
		return iconProcessor.generateFolderIcon(source, iconSize, iconPackConfig, Typeface.DEFAULT);
	}

	/** A category icon shows the category's name. */
	@Override
	public Bitmap getCategoryIcon(String categoryName) {
		// The category name stands in as the label the logo is made from, at a fixed side of 192.
		return iconProcessor.generateAppIcon(new ShortcutIconizable(null, categoryName),
				CATEGORY_ICON_SIZE, labelConfig, Typeface.DEFAULT, false);
	}
}
