/*
 * Callback for a click on a picture's cover, given the view and path.
 */
package com.telbefen.app.image;

import android.view.View;

public interface OnCoverClick {

	public void onclick(View view, String path);

}
