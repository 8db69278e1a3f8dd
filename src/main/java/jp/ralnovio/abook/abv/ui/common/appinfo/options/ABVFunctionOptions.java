/*
 * Overrides two viewer menu settings from AbstractOptions so that marking and text copy each
 * return 1, the value meaning shown.
 */
package jp.ralnovio.abook.abv.ui.common.appinfo.options;

import android.content.Context;

/**
 * ABV versionのビューア機能設定
 * 0: 非表示, 1: 表示
 */
public class ABVFunctionOptions extends AbstractOptions {

	public ABVFunctionOptions(Context context) {
		super(context);
	}

	/**
	 * マーキング機能：表示
	 */
	@Override
	public int getViewerMenuMarking() {
		return 1;
	}

	/**
	 * テキストコピー機能：表示
	 */
	@Override
	public int getViewerMenuTextcopy() {
		return 1;
	}
}
