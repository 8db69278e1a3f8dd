/*
 * Keeps two navigation directions in static fields, both starting at Right. setAfter first moves
 * the current AfterNavi into BeforeNavi and then stores the new value.
 */
package jp.ralnovio.abook.abv.ui.common.appinfo;

import jp.ralnovio.abook.abv.ui.common.constant.NaviConsts;

public class AppNaviType {
	// Navi情報
	public static NaviConsts AfterNavi = NaviConsts.Right;
	public static NaviConsts BeforeNavi = NaviConsts.Right;
	
	// Navi情報の設定
	public static void setBefore(NaviConsts navi) {
		BeforeNavi = navi;
	}
	
	public static NaviConsts getBefore() {
		return BeforeNavi;
	}
	
	public static void setAfter(NaviConsts navi) {
		setBefore(getAfter());
		AfterNavi = navi;
	}
	
	public static NaviConsts getAfter() {
		return AfterNavi;
	}
	
}
