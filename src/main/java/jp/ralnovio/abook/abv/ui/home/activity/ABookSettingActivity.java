/*
 * Shows the settings screen and handles leaving it. On creation it locks normal-size phones to
 * portrait and inflates the settings layout. It also clears the cached guide PDF for content id 0
 * and copies the bundled asset back into that cache path. Leaving by the app icon or the back key
 * opens the screen recorded as preceding settings by ActivityHandlingHelper, or falls back to
 * OperationListActivity, and then finishes this activity.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.IOException;
import java.io.InputStream;

import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.download.ContentFileExtractor;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVUIActivity;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.abook.abv.ui.viewer.activity.ParentWebViewActivity;
import jp.ralnovio.adf.util.FileUtil;

public class ABookSettingActivity extends PreferenceActivity {

	private static final String TAG = "ABookSettingActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only screens whose size class is exactly normal are forced to portrait, so large and
		// xlarge tablets keep the orientation the system chooses.
		if (isNormalSize()) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
	    	}
		
		setContentView(R.layout.ac_setting_main);
		
		findViewById(R.id.app_icon).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				backToHome();
				
			}
			
		});

		// An IOException from opening the asset or copying it is only logged, and the settings
		// screen still opens.
		try {
			// 가이드 PDF 캐시를 삭제하고 assets에서 다시 복사
			ContentFileExtractor.getInstance().removeContentCash(0L);
			String guidePDFFolderPath = ContentFileExtractor.getInstance().getGuidePDFFilePath(0L);
			String filePath = guidePDFFolderPath;
			InputStream htmlInput = this.getAssets().open("ABookCheckManual.pdf");
			FileUtil.copyGuidePDFFile(htmlInput, filePath);
		} catch (IOException e) {
			Logger.e(TAG, "copyGuidePDFFile Exception = " + e);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back is handled on key release. The event is still passed to the superclass after
		// backToHome has already started the next screen and finished this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.d(TAG, "onKeyUp.Back");
			
			backToHome();
		}
		return super.onKeyUp(keyCode, event);
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	
	/**
	 * Picks the return target in order: the recorded previous ABVUIActivity, then the recorded
	 * chat ParentWebViewActivity, and otherwise OperationListActivity.
	 */
	private void backToHome(){

		Intent intent = null;
		ABVUIActivity prevActivity = ActivityHandlingHelper.getInstance().getPreviousOfSettingActivity();
		ParentWebViewActivity prevActivityForChat = null;
		if(prevActivity == null) {
			prevActivityForChat =ActivityHandlingHelper.getInstance().getPreviousForChatOfSettingActivity();
			intent = new Intent(this  , prevActivityForChat != null ? prevActivityForChat.getClass() : OperationListActivity.class);
			if(prevActivityForChat != null) {
				// The chat URL is built as acmsAddress + urlPath + "/chatapi/chat/". For example,
				// "A" and "/p" give "A/p/chatapi/chat/". The session id, login id and url path (as
				// shopName) go in the extras as well.
				intent.putExtra("chatWebviewUrl", ABVEnvironment.getInstance().acmsAddress + ABVDataCache.getInstance().getUrlPath()+ "/chatapi/chat/");
				intent.putExtra("sid", ABVDataCache.getInstance().getMemberInfo().sid);
				String loginId = ABVDataCache.getInstance().getMemberInfo().loginId;
				String shopName = ABVDataCache.getInstance().getUrlPath();
				intent.putExtra("loginId", loginId);
				intent.putExtra("shopName", shopName);
			}
		}

		// This runs when no chat activity was used, either because prevActivity was set or because
		// neither was recorded. It replaces the intent with one for prevActivity or
		// OperationListActivity.
		if(prevActivityForChat == null){
			intent = new Intent(this , prevActivity != null ? prevActivity.getClass() : OperationListActivity.class);
		}
		
		
		// SINGLE_TOP reuses the target instance if it is already on top of the task instead of
		// creating another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		
		finish();
		
	}
	
	private boolean isNormalSize() {
		// Masks out the size bits of screenLayout, so small, large and xlarge all return false.
		return ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL);
	}

	/**
	 * The settings fragment calls this before logging out. It stops refreshing on the previous
	 * ABVUIActivity, or on the chat activity when no ABVUIActivity is recorded.
	 */
	public void stopContentRefresher() {
		// 이전 액티비티의 콘텐츠 갱신을 중지한다.
		ABVUIActivity prevActivity = ActivityHandlingHelper.getInstance().getPreviousOfSettingActivity();
		if(prevActivity == null) {
			ActivityHandlingHelper.getInstance().getPreviousForChatOfSettingActivity().stopContentRefresher();
		}
		else
			prevActivity.stopContentRefresher();
	}
}
