/*
 * Edit text that intercepts the back key before the input method handles it. It posts an optional
 * callback and, unless that is turned off, consumes the key release so the keyboard is not
 * dismissed.
 */
package fenrelia.library.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Captures the back event.
 */
public class EditTextBackEvent extends AppCompatEditText {
    private Runnable mOnImeBack;
    private boolean mDontDismissKeyboard = true;
    private static final boolean DONT_DISMISS_KEYBOARD = true;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Normal key dispatch runs first for every key, and its result is returned except for a
        // consumed back release.
        boolean handled = super.dispatchKeyEvent(event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {

            if (mOnImeBack != null) {
                // The callback is posted rather than run inline, so it runs after key handling
                // returns; only the release triggers it, not the press.
                post(mOnImeBack);
            }

            if (mDontDismissKeyboard)
                return true;
        }

        return handled;
    }

    public void setOnEditTextImeBackListener(Runnable action) {
        mOnImeBack = action;
    }

    public void setDontDismissKeyboard(boolean value) {
        mDontDismissKeyboard = value;
    }
}
