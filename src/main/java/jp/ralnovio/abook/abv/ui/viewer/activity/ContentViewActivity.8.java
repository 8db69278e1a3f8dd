package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ActionInfoJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ContentJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.LocationJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.PageObjectJSON;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.abook.abv.cl.util.ContentLogUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.appinfo.AppColor;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.viewer.view.ABVMediaPlayer;
import jp.ralnovio.abook.abv.ui.viewer.view.Action3DImageView;
import jp.ralnovio.abook.abv.ui.viewer.view.MarkingView;
import jp.ralnovio.abook.abv.ui.viewer.view.PageScrollView;
import jp.ralnovio.abook.abv.ui.viewer.view.ZoomRelativeLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.action.PageActionList;
import jp.ralnovio.abook.abv.ui.viewer.view.action.RichTextHtmlAction;
import jp.ralnovio.abook.abv.ui.viewer.view.action.TapMediaPlayer;
import jp.ralnovio.abook.abv.ui.viewer.view.action.VideoMountAction;

import org.json.adf.JSONArray;
import org.json.adf.JSONException;

/**
 * Viewer activity that lays out page objects (video, 3D, rich text, music, marking) on
 * ZoomRelativeLayout pages and coordinates playback of tap sounds, page BGM and content BGM.
 */
public class ContentViewActivity extends ABVContentViewActivity {

	/** コンテンツ定義JSON */
	private ContentJSON mContentJSON;
	/** 線引きViewのリスト */
	private List<MarkingView> mMarkingViewList;
	/** ページ毎のアクションリスト */
	private ArrayList<PageActionList> mPageActionList;
	/** ページスクロールView */
	private PageScrollView mPageScrollView;
	/** 線引き表示切替ボタン */
	private ToggleButton tbtnMarking;
	/** オブジェクトIDとボタンViewの対応 */
	private ConcurrentHashMap<Long, View> objectIdButtonMap = new ConcurrentHashMap<>();

    //Video関連----------
	/**ビデオ拡大表示中フラグ   */
	private boolean isVideoMax = false;


	//Audio関連-----------
	/** ページBGM格納用配列 */
	private SparseArray<String> pageBGMPathList; // <ページNo,BGMファイルパス>
	/** ページBGM(Audio)用MediaPlayer */
	private ABVMediaPlayer pageBGMPlayer;
	/** コンテンツBGM(Audio)用MediaPlayer */
	private ABVMediaPlayer contentBGMPlayer;
	/** タップ音声用MediaPlayer */
	private TapMediaPlayer tapPlayer;
	/** ページBGMフラグ */
	private boolean pageBgmFlg = false;
	/** ページBGMがあるため再生を保留したコンテンツBGMのフラグ */
	private boolean contentsBgmFlg = false;
	/** コンテンツBGMファイルパス */
	private String contentsBgmFilePath = null;

	private void addVideo(ZoomRelativeLayout rl, final PageObjectJSON pageObject) {
		LocationJSON location = pageObject.getLocation();
		ZoomRelativeLayout.ViewMargin pageMargin = rl.getContentPageMargin();
		int x  = rl.getResizedForDisplayScale(location.getX())+pageMargin.left;
		int y  = rl.getResizedForDisplayScale(location.getY())+pageMargin.top;
		int w  = rl.getResizedForDisplayScale(location.getWidth());
		int h  = rl.getResizedForDisplayScale(location.getHeight());
		// Page numbers are mapped to an index into mPageActionList. Every list lookup below
		// depends on this mapping, not on the raw page number.
		final int pagecontentarrayindex = getPageContentArrayIndex(pageObject.getPageNumber());
		// The icon scale is stored as a percentage. For example, 50 becomes 0.5, which gives a
		// 98x98 play icon from the 196 base size.
		final float iconScale = pageObject.getMediaInfo().getIconInfo().getScale()/100f;
		final String iconPotision = pageObject.getMediaInfo().getIconInfo().getPosition();

		Logger.d("ContentViewActivity", "pageObject.getActionInfo().getEmbedType() : "+pageObject.getActionInfo().getEmbedType());
		if (pageObject.getActionInfo().getEmbedType() == 1) {
			String filename = pageObject.getActionInfo().getVideoFileName();
			String videoUri = mContentDir+"/"+filename;
			//ビデオへマウントする場合
			VideoMountAction videoMountAction =new VideoMountAction(this,getContentId(), pageObject, rl, readingLogId);
			// The index is the position this action will take in arrayVideoMount, because it is
			// added to the end of that list further down. Setting it before the add keeps
			// stopCurrentPageMountVideo's exclusion index pointing at the right element.
			videoMountAction.setIndex(mPageActionList.get(pagecontentarrayindex).arrayVideoMount.size());
			videoMountAction.configureVideoView(x, y, w, h, 1.0f, videoUri);
			videoMountAction.addVideoIcon(iconScale,iconPotision);
			videoMountAction.setActionListener(new VideoMountAction.VideoMountActionListener() {

				@Override
				public void changeStatus(int idx, String uri,int status) {
					Logger.d("ContentViewActivity", "changeStatus "+status);
					// Only status 1006 counts as maximized; any other status leaves maximized mode
					// and makes the surfaces visible again.
					isVideoMax = (status == 1006);
					mPageScrollView.setVideoMaxFlag(isVideoMax);
					if(isVideoMax) {
						// While one mount video is maximized, every other mount video on the
						// current page and all change videos on it are stopped and their surfaces
						// hidden, so they cannot draw over the enlarged one.
						stopCurrentPageMountVideo(idx, true);
						stopCurrentPageChangeVideo(null, true);
						setToolbarVisable(false);
					}else {
						setSurfaceViewVisible(true,idx);
					}
				}
			});
			videoMountAction.setSeekBarListener(new VideoMountAction.SeekBarTouchListener() {

				@Override
				public void onStopTrackingTouch() {
					// Releasing the seek bar lets the page scroll view move again. Without this,
					// page swiping would stay locked after a seek.
					mPageScrollView.setFixFlag(false);
				}

				@Override
				public void onStartTrackingTouch() {
					// Holds the page scroll view still while the seek bar is dragged, so the drag
					// does not also swipe the page.
					mPageScrollView.setFixFlag(true);
				}
			});

			mPageActionList.get(pagecontentarrayindex).arrayVideoMount.add(videoMountAction);

		}else {
			//再生専用ビデオ型である場合
			RelativeLayout videoLayout = new RelativeLayout(this);
			videoLayout.setBackgroundDrawable(getRDrawable(R.drawable.border));
			videoLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					videoOnClick(pageObject, pagecontentarrayindex);

				}
			});

			// Registers the tappable layout under its object ID so other code can find the button
			// for this object.
			objectIdButtonMap.put(pageObject.getActionInfo().getObjectId(), videoLayout);

			RelativeLayout.LayoutParams paramsClick = new RelativeLayout.LayoutParams(w,h);
			paramsClick.setMargins(x, y, 0, 0);
			rl.addView(videoLayout,paramsClick);
			//再生専用ビデオ型の場合は再生ボタンを設置する
			int iconWidth  = (int)(196 * iconScale);
			int iconHeight = (int)(196 * iconScale);

			Bitmap imageBitmap = BitmapUtil.getResizedBitmapResource(getResources(), jp.ralnovio.abook.abv.launcher.android.R.drawable.play, iconWidth, iconHeight, Bitmap.Config.RGB_565, false);
			ImageButton imgb = new ImageButton(this);
			imgb.setBackgroundColor(Color.TRANSPARENT);
			imgb.setImageDrawable(new BitmapDrawable(getResources(),imageBitmap));
			imgb.setScaleType(ImageView.ScaleType.MATRIX);
			imgb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					videoOnClick(pageObject, pagecontentarrayindex);

				}
			});
			// The position must be a numeric string such as "21". Integer.parseInt throws
			// NumberFormatException for non-numeric text or null.
			int position = Integer.parseInt(iconPotision);
			videoLayout.addView(imgb, createIconPosition(position));


		}
	}

	private void videoOnClick(PageObjectJSON pageObject, int index) {
		// While collaboration is connected, taps on the video do nothing.
		if(isCollaborationConnected()) {
 			return;
 		}

		// Taps during a pinch zoom are ignored so that a zoom gesture does not start playback.
		if(mPageScrollView.isZooming()) {
			return;
		}

		if(meetingManager.isSendable()){
			meetingManager.sendWs("action",(long) getContentId(),pageObject.getPageNumber(), pageObject.getActionInfo().getObjectId(), null);
		}

		// ビデオ再生＞ログ書き込み
		int logid = ContentLogUtil.getInstance().insertContentObjectLog(contentId, readingLogId, pageObject);

		//再生中のオーディオを止める
		stopSound();
		// All audio and every mount and change video on all pages are stopped before the
		// full-screen video opens, so only one media source plays at a time.
		stopVideo();
		try {
			showVideoView(mContentDir+"/"+pageObject.getActionInfo().getVideoFileName(), pageObject.getPageNumber(), pageObject.getActionInfo().getObjectId(), logid);
		} catch (JSONException e) {
			Logger.e("ContentViewActivity", "videoOnClick error. pageNumber="+pageObject.getPageNumber(), e);
			handleErrorMessageToast(String.format(getString(R.string.C_E_CONTENT_2001), pageObject.getPageNumber()));
		}
	}


	private void addView3D(ZoomRelativeLayout rl, PageObjectJSON pageObject) {
		//3D
		LocationJSON location = pageObject.getLocation();
		ZoomRelativeLayout.ViewMargin pageMargin = rl.getContentPageMargin();
		int x  = rl.getResizedForDisplayScale(location.getX())+pageMargin.left;
		int y  = rl.getResizedForDisplayScale(location.getY())+pageMargin.top;
		int w  = rl.getResizedForDisplayScale(location.getWidth());
		int h  = rl.getResizedForDisplayScale(location.getHeight());

		ImageView v3dIconImageView = new ImageView(this);
		v3dIconImageView.setImageResource(R.drawable.icon_3d);//アイコン画像設定

		//配列インデックス取得
		int pagecontentarrayindex = getPageContentArrayIndex(pageObject.getPageNumber());
		//現在の3D作成数を取得
		int size = mPageActionList.get(pagecontentarrayindex).array3DImage.size();

		// size is read before the add, so it is both the new view's index and, afterward, the
		// position used to fetch that view back out for addView.
		mPageActionList.get(pagecontentarrayindex).array3DImage.add( new Action3DImageView(this,w, h, v3dIconImageView, size, getContentId(), readingLogId,pageObject,mContentDir));
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(w, h);
		params2.setMargins(x, y, 0, 0);
		rl.addView(mPageActionList.get(pagecontentarrayindex).array3DImage.get(size),params2);

		//可視化アイコン
		int wrapContent = RelativeLayout.LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams iconPararms = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		// The 3D icon sits inside the bottom-right corner of the object's area. The fixed 43 and
		// 46 pixel offsets are not scaled for display size, so the icon placement ignores zoom.
		int iconX = x + w - 43;
		int iconY = y + h - 46;
		iconPararms.setMargins(iconX, iconY, 0, 0);
		rl.addView(v3dIconImageView, iconPararms);
	}

	/**
	 * 画面サイズいっぱいの指定ページの線引きViewを追加.
	 */
	private void addMarkingView(ZoomRelativeLayout rl, int pageNumber){
		MarkingView markingView = new MarkingView(this, getContentId(), pageNumber);
		ZoomRelativeLayout.ViewMargin pageMargin = rl.getContentPageMargin();
		// The marking view fills the display minus the page margins. For example, on a 1080-wide
		// display with 40-pixel left and right margins it is 1000 pixels wide.
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(mDisplaySize.width-pageMargin.left-pageMargin.right, mDisplaySize.height-pageMargin.top-pageMargin.bottom);
		listParams.setMargins(pageMargin.left, pageMargin.top, pageMargin.right, pageMargin.bottom);
		rl.addView(markingView, listParams);
		mMarkingViewList.add(markingView);
		// ボタンがOFFであれば非表示
		if(!tbtnMarking.isChecked()){
			markingView.setVisibility(View.GONE);
		}
	}




	/**
	 * 動画再生場所を止める
	 */
	public void stopVideo() {
	//マウント再生を全部止める。
		for (int i = 0; i < mPageActionList.size(); i++) {
			stopMountVideo(mPageActionList.get(i).arrayVideoMount, null, false);
			stopChangeVideo(mPageActionList.get(i).arrayVideoChange, null, false);
		}
	}

	/**
	 * 現在のページの動画再生場所を止める
	 * @param index ここで止めない動画の番号
	 */
	public void stopCurrentPageMountVideo(Integer index, boolean surfaceOver) {
		int currentToContentOffset = getPageContentArrayIndex(mCurrentPageNumber);
		stopMountVideo(mPageActionList.get(currentToContentOffset).arrayVideoMount, index, surfaceOver);
	}

	private void stopMountVideo(ArrayList<VideoMountAction> actions, Integer index, boolean surfaceOver) {
		for (int i = 0; i < actions.size(); i++) {
			// A null index stops every video in the list. Otherwise the video at that index keeps
			// playing.
			if(index == null || i != index.intValue()) {
				actions.get(i).stopVideo();
				// With surfaceOver set, the stopped videos' surfaces are hidden as well, so a
				// maximized video is not overdrawn by other SurfaceViews.
				if(surfaceOver) {
					actions.get(i).setSurfaceVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 現在のページの動画再生場所を止める
	 * @param index ここで止めない動画の番号
	 */
	public void stopCurrentPageChangeVideo( Integer index, boolean surfaceOver) {
		int currentToContentOffset = getPageContentArrayIndex(mCurrentPageNumber);
		stopChangeVideo(mPageActionList.get(currentToContentOffset).arrayVideoChange, index, surfaceOver);
	}

	private void stopChangeVideo(ArrayList<VideoMountAction> actions, Integer index, boolean surfaceOver) {
		for (int i = 0; i < actions.size(); i++) {
			if(index == null || i != index.intValue()) {
				actions.get(i).stopVideo();
				if(surfaceOver) {
					actions.get(i).setSurfaceVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * SurfaceViewを可視にする.<br>
	 * ただし、現在ページのindex番目の要素は、isVideoMaxがtrueならVideoMount、falseならVideoChangeを除く．
	 * @param isVideoMax 除外対象の切替
	 * @param index videoMountの番号
	 */
	public void setSurfaceViewVisible(boolean isVideoMax, int index) {
		int currentToContentOffset = getPageContentArrayIndex(mCurrentPageNumber);
		for (int j = 0; j < mPageActionList.size(); j++) {
			for (int k = 0; k < mPageActionList.get(j).arrayVideoMount.size(); k++) {
				// Surfaces are restored on every page. The one element skipped is on the current
				// page only: the mount video at index when isVideoMax is true, or the change video
				// at index when it is false.
				if(!(j==currentToContentOffset && k==index && isVideoMax)) {
					mPageActionList.get(j).arrayVideoMount.get(k).setSurfaceVisibility(View.VISIBLE);
				}
			}
			for (int k = 0; k < mPageActionList.get(j).arrayVideoChange.size(); k++) {
				if(!(j== currentToContentOffset && k==index && !isVideoMax)) {
					mPageActionList.get(j).arrayVideoChange.get(k).setSurfaceVisibility(View.VISIBLE);
				}
			}
		}
	}


	/**
	 * リッチテキスト追加
	 * @param rl ZoomRelativeLayout
	 * @param pageObject JSONでコンテンツ定義から取得したJSONArrayからparceしたpageObject
	 */
	private void addRichText(ZoomRelativeLayout rl, PageObjectJSON pageObject){
		LocationJSON location = pageObject.getLocation();
    	ZoomRelativeLayout.ViewMargin pageMargin = rl.getContentPageMargin();
		int x  = rl.getResizedForDisplayScale(location.getX())+pageMargin.left;
		int y  = rl.getResizedForDisplayScale(location.getY())+pageMargin.top;
		int w  = rl.getResizedForDisplayScale(location.getWidth());
		int h  = rl.getResizedForDisplayScale(location.getHeight());
		String contentHTML = pageObject.getMediaInfo().getContentHTML();
		RichTextHtmlAction richtextHtmlAction = new RichTextHtmlAction();
		richtextHtmlAction.addRichTextHtml(getApplicationContext(), x, y, w, h, rl.getAuthoringScale(), contentHTML, rl);
	}

	private void addMusic(ZoomRelativeLayout rl, final PageObjectJSON pageObject)
	{
		ActionInfoJSON actionInfo = pageObject.getActionInfo();
		ZoomRelativeLayout.ViewMargin pageMargin = rl.getContentPageMargin();
		//このコンテンツが、タップ音声かどうか判断して分岐する。
		if(actionInfo.getPlayType() == 0){
			Logger.v("ContentViewActivity", "[addMusic]:MediaPlayer Tap Sound");
			// ボタンViewの追加
			rl.addView(makeActionButton(pageObject, pageMargin, false, rl));

			final String soundFilePath = mContentDir + "/" + pageObject.getMediaInfo().getFileName();
			//音楽ファイル読み込み時の座標指定
    		LocationJSON location = pageObject.getLocation();
        	int x  = rl.getResizedForDisplayScale(location.getX())+rl.getContentPageMargin().left;
        	int y  = rl.getResizedForDisplayScale(location.getY())+rl.getContentPageMargin().top;
        	int w  = rl.getResizedForDisplayScale(location.getWidth());
        	int h  = rl.getResizedForDisplayScale(location.getHeight());
        	//クリックイベント対象のレイアウト作成
        	RelativeLayout musicLayout = new RelativeLayout(this);
			musicLayout.setOnClickListener(new View.OnClickListener() { //onClickListenerを設定
				@Override
				public void onClick(View v) {
					/* 連携接続中は何もしない */
					if (isCollaborationConnected()) {
						return;
					}

					if(meetingManager.isSendable()){
						meetingManager.sendWs("action", (long) contentId,pageObject.getPageNumber(), pageObject.getActionInfo().getObjectId(), null);
					}

					/* タップサウンドを再生する */
					playTapSound(soundFilePath, pageObject);
				}
			});

			objectIdButtonMap.put(pageObject.getActionInfo().getObjectId(), musicLayout);

			RelativeLayout.LayoutParams audioParams =new  RelativeLayout.LayoutParams(w,h);
			audioParams.setMargins(x, y, 0, 0);
			rl.addView(musicLayout,audioParams);

			//音楽付きボタンを付ける
			int iconScale  = (int)(128 * (pageObject.getMediaInfo().getIconInfo().getScale()/100f));

			ImageButton audiobt = new ImageButton(this);
			// If the scaled icon size is 0 or less, the button is left with no image, so a zero
			// scale gives an invisible but still tappable area.
			if(iconScale > 0){
				Bitmap audioBitmap  = BitmapUtil.getResizedBitmapResource(getResources(), jp.ralnovio.abook.abv.launcher.android.R.drawable.musicplay , iconScale, iconScale, Bitmap.Config.RGB_565);
				audiobt.setImageDrawable(new BitmapDrawable(getResources(),audioBitmap));
			}

			audiobt.setBackgroundColor(getRColor(AppColor.getTransparent()));
			audiobt.setScaleType(ImageView.ScaleType.MATRIX);
			audiobt.setOnClickListener(new View.OnClickListener() {//onClickListenerを設定

				@Override
				public void onClick(View v) {
					/* 連携接続中は何もしない */
					if (isCollaborationConnected()) {
						return;
					}

						if(meetingManager.isSendable()) {
						meetingManager.sendWs("action", (long) contentId,pageObject.getPageNumber(), pageObject.getActionInfo().getObjectId(), null);
					}

					/* タップサウンドを再生する */
					playTapSound(soundFilePath, pageObject);
				}
			});

			int position = Integer.parseInt(pageObject.getMediaInfo().getIconInfo().getPosition());
			musicLayout.addView(audiobt, createIconPosition(position));

		} else {

			String musicFilePath = mContentDir + "/" + pageObject.getActionInfo().getMusicFileName();

			if(actionInfo.getPlayType() == 1) {
				//(背景)コンテンツBGM

				if(null != contentBGMPlayer){
					return;
				}

				// The check happens before the player is created, so during collaboration
				// contentBGMPlayer stays null and a later call can still create it.
				if (isCollaboration) {
					/* 連携中はコンテンツBGMを再生しない */
					return;
				}

				//ループ再生指定で再生
				contentBGMPlayer = new ABVMediaPlayer(true);

				try {
					Logger.v("ContentViewActivity", "[addMusic]:MediaPlayer Content BGM");
					contentBGMPlayer.setDataSource(musicFilePath);
					contentBGMPlayer.prepare();
					contentBGMPlayer.start();

				} catch (IOException e) {
					// If setDataSource or prepare fails, contentBGMPlayer remains non-null but is
					// not playing. The null check above then blocks any further attempt to start
					// content BGM.
					Logger.e("ContentViewActivity", "Can't play content BGM", e);
					ABVToastUtil.showMakeText(this.getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
					return;
				}
			} else {
				//ページBGM
				Logger.v("ContentViewActivity", "[addMusic]:pageBGMPathList add page %s",pageObject.getPageNumber());
				// Each page keeps one BGM path. A second page-BGM object on the same page replaces
				// the first one's path.
				pageBGMPathList.put(pageObject.getPageNumber(),musicFilePath);
			}
		}
	}

	/**
	 * アイコンの配置ポジションを返す
	 *
	 * @param position 配置ポジション(1/2/3)+1：左, 2：中央, 3：右　+10:上、20：中央、　30:下
	 * @return アイコンの配置ポジション
	 */
	public RelativeLayout.LayoutParams createIconPosition(int position) {

		int w = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int h  = RelativeLayout.LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(w,h);

		// The ones digit picks the horizontal alignment and the tens digit picks the vertical one.
		// For example, 32 means bottom and centered horizontally. Digits outside 1 to 3 add no
		// rule, so that axis falls back to the default top-left.
		switch(position % 10) {
		case 1: layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); break;
		case 2: layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL); break;
		case 3: layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); break;
		}

		switch(position / 10) {
		case 1: layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); break;
		case 2: layoutParams.addRule(RelativeLayout.CENTER_VERTICAL); break;
		case 3: layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); break;
		}
		return layoutParams;
	}

	/**
	 * 現在ページのページBGMを登録し、コンテンツBGMを再生する
	 */
	private void moveCheckContentBGM() {
		//ページBGM
		JSONArray arrPageObject = mContentJSON.getPageObject(mCurrentPageNumber);
		if(arrPageObject != null){
			for (int i = 0; i < arrPageObject.length(); i++) {
				PageObjectJSON pageObject = new PageObjectJSON(arrPageObject.getJSONObject(i));
				int mediaType = pageObject.getMediaType();
				if (mediaType == 3){
					ActionInfoJSON actionInfo = pageObject.getActionInfo();
					if(actionInfo.getPlayType() == 2){
						//ページBGM
						String musicFilePath = mContentDir + "/" + actionInfo.getMusicFileName();
						Logger.d("ContentViewActivity", "[addMusic]:pageBGMPageObject add page "+ mCurrentPageNumber);
						pageBGMPathList.put(mCurrentPageNumber,musicFilePath);
						pageBgmFlg = true;
						// Only the first page-BGM object on the current page is registered. Once
						// it is found, the page is marked as having page BGM.
						break;
					}
				}
			}
		}

		//コンテンツBGM
		arrPageObject = mContentJSON.getPageObject(0);
		if(arrPageObject != null){
			for (int i = 0; i < arrPageObject.length(); i++) {
				PageObjectJSON pageObject = new PageObjectJSON(arrPageObject.getJSONObject(i));
				int type = pageObject.getMediaType();
				if(type == 3){
					ActionInfoJSON actionInfo = pageObject.getActionInfo();
					String musicFilePath = mContentDir + "/" + actionInfo.getMusicFileName();
					if (actionInfo.getPlayType() == 1) {
						//(背景)コンテンツBGM

						if(null != contentBGMPlayer){
							// Once a content BGM player exists, the scan stops, so the BGM is not
							// restarted when the page changes.
							return;
						}

						/* 連携中はコンテンツBGMを再生しない */
						if (!isCollaboration) {
							//ループ再生指定で再生
							contentBGMPlayer = new ABVMediaPlayer(true);
							try {
								//ページBGMも持っていたら再生しない。
								if(pageBgmFlg){
									contentsBgmFlg = true;
									contentsBgmFilePath =musicFilePath;
									return;
								}
								Logger.d("ContentViewActivity", "[addMusic]:MediaPlayer Content BGM");
								contentBGMPlayer.setDataSource(musicFilePath);
								contentBGMPlayer.prepare();
								contentBGMPlayer.start();
								// Returns after the first content-BGM object that plays. If
								// playback fails, the loop goes on to any later objects, but the
								// non-null player makes the next call return early.
								return;
							} catch (IOException e) {
								Logger.e("ContentViewActivity", "Can't play content BGM", e);
								ABVToastUtil.showMakeText(this.getApplicationContext(), R.string.ERROR, Toast.LENGTH_SHORT);
							}
						}
					}
				}
			}
		}
	}





	/**
	 * タップ音声,ページBGM音声,コンテンツBGM音声を停止
	 */
	public void stopSound() {
		// This stops only the first player it finds playing, in the order tap, page BGM, content
		// BGM. If more than one is playing, the others continue.
		if(tapPlayer != null && tapPlayer.isPlaying()){
			// The tap player is both paused and stopped, while the BGM players are only paused and
			// so can resume from the same point.
			tapPlayer.pause();
			tapPlayer.stop();
			Logger.v("ContentViewActivity", "[stopSound]:tapPlayer");
		} else if(pageBGMPlayer != null && pageBGMPlayer.isPlaying()){
			pageBGMPlayer.pause();
			Logger.v("ContentViewActivity", "[stopSound]:pageBGMPlayer");
		} else if(contentBGMPlayer != null && contentBGMPlayer.isPlaying()){
			contentBGMPlayer.pause();
			Logger.v("ContentViewActivity", "[stopSound]:contentBGMPlayer");
		}
	}
}
