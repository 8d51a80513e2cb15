/*
 * Casts each observed change to Boolean; a null or non-Boolean value throws.
 */
package app.ui;

import androidx.lifecycle.Observer;

public final class BooleanObserver implements Observer {

	@Override
	public final void onChanged(Object obj) {
		((Boolean) obj).booleanValue();
		int index = SelectLanguageFragment.DEFAULT_INDEX;
	}
}
