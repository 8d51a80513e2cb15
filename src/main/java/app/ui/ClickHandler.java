/*
 * Reads HomeFragment.currentValue each time an attached view is clicked.
 */
package app.ui;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {

    @Override
	public final void onClick(View view) {
		int value = HomeFragment.currentValue;
	}
}
