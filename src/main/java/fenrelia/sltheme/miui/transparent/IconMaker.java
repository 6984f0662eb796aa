/*
 * Subclass that adds nothing to the parent IconMaker and only passes the context through.
 */
package fenrelia.sltheme.miui.transparent;

import android.content.Context;

public class IconMaker extends fenrelia.sltheme.miui.IconMaker {

	public IconMaker(Context context) {
		super(context);
	}
}
