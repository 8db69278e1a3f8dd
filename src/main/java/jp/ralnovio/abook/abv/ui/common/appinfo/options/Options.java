/*
 * Gives out one shared IOptions instance, which is an ABVFunctionOptions, and initialises the data
 * cache singleton on every lookup.
 */
package jp.ralnovio.abook.abv.ui.common.appinfo.options;

import android.content.Context;

import jp.ralnovio.abook.abv.bl.data.ABVDataCache;

public class Options {
	// For ABV
	private static IOptions options;

	public static IOptions getInstance(Context context) {
		// Initializing cache
		ABVDataCache.getInstance();
		// For ABV
		if (!(options instanceof ABVFunctionOptions)) {
			// A null field fails the instanceof test, so the first call creates the instance;
			// later calls reuse it and ignore their context.
			options = new ABVFunctionOptions(context);
		}
		return options;
	}
}
