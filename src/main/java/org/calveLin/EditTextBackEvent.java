package org.calveLin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that offers the Back key to a listener before the input method sees it.
 */
public class EditTextBackEvent extends EditText {
	public EditTextBackEvent(Context context) {
		super(context);
	}
	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnBackPressedListener mOnBackPressedListener;

	/**
	 * Only the release (ACTION_UP) of Back reaches the listener; the press is never offered.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
	    // Return true if you have consumed the
	    // event, false if you haven't.
	    // The default implementation may send the event
	    // to the view's parent when false is returned.
	    if (keyCode == KeyEvent.KEYCODE_BACK
	    		&& event.getAction() == KeyEvent.ACTION_UP) {
	        // With no listener, or when the listener returns false, the event goes on to the input
	        // method as usual.
	        if (mOnBackPressedListener != null &&
	        		mOnBackPressedListener.onBackPressed(this)) {
	            return true;
	        }
	    }
	    return false;
	}

	public interface OnBackPressedListener {
	    public boolean onBackPressed(EditTextBackEvent editText);
	}

	public void setOnBackPressedListener(OnBackPressedListener listener) {
		mOnBackPressedListener = listener;
	}

}
