package fenrelia.icongenerator.config;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Filter for the edit text in which gives a name to an IconGenerator Configuration.
 */

public class ConfigNameInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence toReturn = null;

        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i))) {
                toReturn = "";
                break;
            }
        }

        return toReturn;
    }
}
