/*
 * Holds the app's current colour choices as resource ids in static fields, which start at R.color
 * defaults and can be replaced at runtime through paired setters and getters. The state is shared
 * by the whole process: a setter call changes what every later getter call returns, wherever it is
 * made. Nothing here resolves an id into an actual colour value.
 */
package jp.ralnovio.abook.abv.ui.common.appinfo;

import jp.ralnovio.abook.abv.launcher.android.R;

public class AppColor {
	/**
	 * Each field stores an R.color resource id, not an ARGB value, so a setter argument should be
	 * a resource id as well.
	 */
	private static int actionbar = R.color.actionbar_background;
	private static int progress = R.color.progress;
	private static int txtColor = R.color.text_color;
	private static int txtSelect = R.color.text_select;
	private static int txtFolderSelect = R.color.text_folder_select;
	private static int txtFolder = R.color.text_folder;
	private static int txtMenu = R.color.text_menu;
	private static int txtDisable = R.color.text_disable;
	private static int txtPossible = R.color.text_possible;
	private static int txtInfo = R.color.text_info;
	private static int txtError = R.color.text_error;
	private static int transparent = R.color.transparent;
	private static int background = R.color.background;
	private static int txtDialog = R.color.text_dialog;
	private static int listBackground = R.color.list_background;
	private static int seek = R.color.seek;
	private static int seekView = R.color.seek_view;
	private static int line = R.color.line;

	/**
	 * A setter affects only getter calls made after it; views that already read the old id keep
	 * it.
	 */
	public static void setActionbar(int actionbar) {
		AppColor.actionbar = actionbar;
	}

	public static int getActionbar() {
		return actionbar;
	}

	public static void setProgress(int progress) {
		AppColor.progress = progress;
	}

	public static int getProgress() {
		return progress;
	}

	/**
	 * Replaces the id returned by getTxtColor.
	 */
	public static void seTxtColor(int txtColor) {
		AppColor.txtColor = txtColor;
	}

	public static int getTxtColor() {
		return txtColor;
	}

	public static void setTxtFolderSelect(int txtFolderSelect) {
		AppColor.txtFolderSelect = txtFolderSelect;
	}

	public static int getTxtFolderSelect() {
		return txtFolderSelect;
	}
	
	public static void setTxtFolder(int txtFolder) {
		AppColor.txtFolder = txtFolder;
	}

	public static int getTxtFolder() {
		return txtFolder;
	}

	public static void setTxtSelect(int txtSelect) {
		AppColor.txtSelect = txtSelect;
	}

	public static int getTxtSelect() {
		return txtSelect;
	}

	public static void setTxtMenu(int txtMenu) {
		AppColor.txtMenu = txtMenu;
	}

	public static int getTxtMenu() {
		return txtMenu;
	}

	public static void setTxtDisable(int txtDisable) {
		AppColor.txtDisable = txtDisable;
	}

	public static int getTxtDisable() {
		return txtDisable;
	}

	public static void setTxtInfo(int txtInfo) {
		AppColor.txtInfo = txtInfo;
	}

	public static int getTxtInfo() {
		return txtInfo;
	}

	public static void setTxtError(int txtError) {
		AppColor.txtError = txtError;
	}

	public static int getTxtError() {
		return txtError;
	}

	public static void setTxtPossible(int txtPossible) {
		AppColor.txtPossible = txtPossible;
	}

	public static int getTxtPossible() {
		return txtPossible;
	}

	/**
	 * The transparent, background and listBackground entries follow the same id-only rule as the
	 * text colours.
	 */
	public static void setTransparent(int transparent) {
		AppColor.transparent = transparent;
	}

	public static int getTransparent() {
		return transparent;
	}

	public static void setBackground(int background) {
		AppColor.background = background;
	}

	public static int getBackground() {
		return background;
	}

	public static void setTxtDialog(int txtDialog) {
		AppColor.txtDialog = txtDialog;
	}

	public static int getTxtDialog() {
		return txtDialog;
	}

	public static void setListBackground(int listBackground) {
		AppColor.listBackground = listBackground;
	}

	public static int getListBackground() {
		return listBackground;
	}

	public static void setSeek(int seek) {
		AppColor.seek = seek;
	}

	public static int getSeek() {
		return seek;
	}

	public static void setSeekView(int seekView) {
		AppColor.seekView = seekView;
	}

	public static int getSeekView() {
		return seekView;
	}

	/**
	 * The line colour is the last of the pairs; each field has exactly one setter and one getter.
	 */
	public static void setLine(int line) {
		AppColor.line = line;
	}

	public static int getLine() {
		return line;
	}
}
