/*
 * Base for IOptions implementations; holds the application context derived from the constructor's
 * argument.
 */
package jp.ralnovio.abook.abv.ui.common.appinfo.options;

import android.content.Context;

public abstract class AbstractOptions implements IOptions {
	protected Context context;
	
	public AbstractOptions(Context context) {
		this.context = context.getApplicationContext();
	}
}
