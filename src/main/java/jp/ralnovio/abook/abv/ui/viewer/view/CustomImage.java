/*
 * Holds an image URI together with an integer orientation in public fields.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.net.Uri;

public class CustomImage {
	
	public Uri mUri;
	public int mOrientation;
	
	public CustomImage(Uri uri, int orientation){
		mUri = uri;
		mOrientation = orientation;
	}

}
