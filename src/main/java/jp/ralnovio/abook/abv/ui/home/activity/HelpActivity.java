/*
 * Help screen that picks one of two fixed tables of icon and text resources from the helpViewType
 * intent extra. Each text resource, and the toolbar title, is resolved through
 * PatternStringUtil.patternToString with the user's resourcePatternType preference, read with 0 as
 * the default. The resulting pairs become HelpDisplayInfoDto rows that HelpAdapter shows in the
 * list, and the close button finishes the activity.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.Constant;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.HelpDisplayInfoDto;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVUIActivity;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.home.adapter.HelpAdapter;

/**
 * ヘルプ画面。ヘルプ表示区分(helpViewType)ごとに、アイコンと説明の一覧を表示する。
 */
public class HelpActivity extends ABVUIActivity {
	private static final String TAG = "HelpActivity";

	// 作業一覧のヘルプ {アイコン, 説明}
	private static final int[][] OPERATION_LIST_HELP = {
			{R.drawable.ic_help_panel_view, R.string.msg_help_operation_list_panel_view},
			{R.drawable.ic_help_list_view, R.string.msg_help_operation_list_list_view},
			{R.drawable.ic_help_direction_list_sync, R.string.msg_help_operation_list_sync},
			{R.drawable.ic_help_360, R.string.msg_help_operation_list_pano},
			{R.drawable.ic_help_common_content_menu, R.string.msg_help_common_content_menu},
			{R.drawable.ic_help_commuication_menu, R.string.msg_help_communication_menu}};

	// 共通資料のヘルプ
	private static final int[][] COMMON_CONTENT_HELP = {
			{R.drawable.ic_help_common_save, R.string.msg_help_common_download},
			{R.drawable.ic_help_common_open, R.string.msg_help_common_open},
			{R.drawable.ic_help_common_update, R.string.msg_help_common_update},
			{R.drawable.ic_help_common_delete, R.string.msg_help_common_delete},
			{R.drawable.ic_help_common_all_save, R.string.msg_help_common_all_download}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_help);

		// A missing extra falls back to OperationListReporter.
		int helpViewType = getIntent().getIntExtra("helpViewType", Constant.HelpViewType.OperationListReporter);
		Logger.d(TAG, "helpViewType=%s", helpViewType);

		int patternType = getUserPref("resourcePatternType", 0);
		((TextView) findViewById(R.id.tv_toolbar_title)).setText(PatternStringUtil.patternToString(getApplicationContext(), R.string.title_help, patternType));

		// Only CommonContent selects the common content table; every other value, including the
		// default, gets the operation list table.
		int[][] helpItems = helpViewType == Constant.HelpViewType.CommonContent ? COMMON_CONTENT_HELP : OPERATION_LIST_HELP;
		List<HelpDisplayInfoDto> dtoList = new ArrayList<HelpDisplayInfoDto>();
		for (int[] item : helpItems) {
			HelpDisplayInfoDto dto = new HelpDisplayInfoDto();
			// Column 0 of each pair is the drawable id and column 1 the string id. For example,
			// the first operation list row pairs the panel view icon with the panel view text.
			dto.resourceId = item[0];
			dto.helpDescription = PatternStringUtil.patternToString(getApplicationContext(), item[1], patternType);
			dtoList.add(dto);
		}
		((ListView) findViewById(R.id.lv_help)).setAdapter(new HelpAdapter(this, dtoList));

		findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
