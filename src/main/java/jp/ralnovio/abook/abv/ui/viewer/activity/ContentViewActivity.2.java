package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.List;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ContentJSON;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVPopupListWindow;
import jp.ralnovio.abook.abv.ui.common.vo.Size;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.FoxitPdfCore;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfImageProvider;
import jp.ralnovio.abook.abv.ui.viewer.view.MarkingView;
import jp.ralnovio.abook.abv.ui.viewer.view.OperationTaskLayout;
import jp.ralnovio.abook.abv.ui.viewer.view.PageScrollView;
import jp.ralnovio.abook.abv.ui.viewer.view.ThumbnailSeekBarLayout;
import org.json.adf.JSONException;

public class ContentViewActivity extends ABVContentViewActivity {

	private RelativeLayout mContentWrapLayout;//mPageScrollViewの子
	private PageScrollView mPageScrollView;
	private ContentJSON mContentJSON;//コンテントの設定情報

	private MmainLayout mMainLayout;//ContentViewの親

	private ThumbnailSeekBarLayout mSeekBarLayout;//サムネイルリスト
	private float mMinDistance;//ページを切り替えるとみなす移動距離
	private int mLThumViewSize;		//Lサイズのサムネイルインジケーターサイズ

	private RelativeLayout mPageNumberLayout; //ページ番号表示レイアウト
	
	private View mToolBar;
	private ToggleButton slide;
	private View subscriberToolBar;
	private RelativeLayout overlapLayout;
	private ImageButton mBtnRemoteStart;
	private ImageButton mExitBtn;
	private ImageButton mHistoryBtn;
	private ImageButton mBtnMeetingRoomSetting;
	
	private OperationTaskLayout operationTaskLayout;

	private boolean hasMultiPages;

	private List<MarkingView> mMarkingViewList;

	private int mAllPageCount = 1;

	private boolean isMarking = false;
	private boolean isLandscapeView;
	private boolean isOpenedOperationTask=false;
	
	private boolean touchFlg=false; //ページ遷移中のタップを以後受け付けないためのフラグ
	private boolean addPageViewFinish;
	private boolean smoothScrollToFinish;

	private boolean pageBgmFlg = false;

	private SharedPreferences pref;
	
	// **********************************
	// Foxit
	// **********************************
	private FoxitPdfCore mFoxitPdfCore = null;

	// **********************************
	// PdfImageProvider
	// FoxitPdfCoreを使用するのでPdfの時に使用します。
	// **********************************
	private PdfImageProvider mPdfImageProvider = null;

	private void onCreateUIProcess(boolean isBackground) {
		Logger.i("ContentViewActivity", "mCurrentPageNumber="+mCurrentPageNumber);
		configureSize();	//画像サイズ設定
		
		mMainLayout = new MmainLayout(getApplicationContext());
		
		// サイズ0*0のダミーView
		SurfaceView fakeView=new SurfaceView(this);
		// A zero-size SurfaceView is added first, before any content view.
		mMainLayout.addView(fakeView, new ViewGroup.LayoutParams(0, 0));
		
		mContentWrapLayout = new RelativeLayout(getApplicationContext());	//コンテント表示レイアウト
		mPageScrollView = new PageScrollView(getApplicationContext());
		mPageScrollView.setHorizontalScrollBarEnabled(false);
		
		//横にページ数分だけ連結
		mPageScrollView.addView(mContentWrapLayout, new ViewGroup.LayoutParams(
			mAllPageCount * this.mDisplaySize.width, 
			ViewGroup.LayoutParams.MATCH_PARENT));
		mPageScrollView.setBackgroundColor(Color.BLACK);

		RelativeLayout.LayoutParams layoutParam = createParam(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mMainLayout.addView(mPageScrollView, layoutParam);
	
		//ツールバー
		createToolBar();
	
		////////////////////////////
		// サムネイルリストビュー //
		////////////////////////////
		this.hasMultiPages = (mAllPageCount > 1);
		// Thumbnail list and page number header exist only for multi-page content; elsewhere
		// mSeekBarLayout and mPageNumberLayout stay null, hence the null checks.
		if (hasMultiPages) {
			
			// サムネイルリストヘッダ
			mPageNumberLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.page_number, null);
	
			// Footer height in dp, converted to pixels by screen density: 70 dp at density 2.0
			// gives 140 px.
			int footerSize = isNormalSize() ? 35 : 70;
			footerSize = (int) (footerSize * getResources().getDisplayMetrics().density);
						
			// The large thumbnail size scales with the footer at 200:70, so a 140 px footer gives
			// 400 px.
			mLThumViewSize = (int)(footerSize * 200.0f / 70.0f);
			mSeekBarLayout = new ThumbnailSeekBarLayout(this, mFoxitPdfCore,
					getContentId(),
					mAllPageCount,
					isLandscapeView,
					mDisplaySize.width, mDisplaySize.height,
					isNormalSize(), mPageNumberLayout);
			mSeekBarLayout.setId(R.id.seekbar_layout_id);
			mSeekBarLayout.setVisibility(View.INVISIBLE);
			
			RelativeLayout.LayoutParams seekBarLayoutParams = createParam(RelativeLayout.LayoutParams.MATCH_PARENT, footerSize);
			seekBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mMainLayout.addView(mSeekBarLayout, seekBarLayoutParams);
	
			mPageNumberLayout.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams pageNumberLayoutParams = createParam(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(int)(convertDensitySize(50) + 0.5f)
					);
			// The 10 px bottom margin leaves a gap above the thumbnail list that acts as a
			// pedestal.
			pageNumberLayoutParams.setMargins(0, 0, 0, 10);//marginで台座を表現
			pageNumberLayoutParams.addRule(RelativeLayout.ABOVE, mSeekBarLayout.getId());
			mMainLayout.addView(mPageNumberLayout, pageNumberLayoutParams);
			
		}
		
	    if (isOperationPdf()) {
			createScaleZoomBar();
		}
		setContentView(mMainLayout);		
		// Pages are added only after setContentView, because the posted scroll needs the scroll
		// view attached.
		addFirstPages(isBackground);
		
		// initRemoteLayout must run before configureRemote, since configureRemote uses
		// overlapLayout created there.
		initRemoteLayout();
		if (isCursorModeEnable()) {
			slide.setChecked(true);
		}
		configureRemote();
	
		// The flag is cleared first so showMarkingLayout can set it again for a marking layout
		// that was open before the rebuild.
		if (isMarking) {
			isMarking = false;
			showMarkingLayout();
		}
		
		try {
			// カレントページに音声があるか判定し、あれば再生
			moveCheckContentBGM();
		
		} catch (JSONException e) {
			Logger.e("ContentViewActivity", "moveCheckContentBGM error.", e);
			handleErrorMessageToast(String.format(
					getString(R.string.C_E_CONTENT_2001), "bgm"));				
		}
		if (pageBgmFlg) playPageBGMSound(mCurrentPageNumber);  

		// PDF画像の生成を許可する
		if(mPdfImageProvider != null) mPdfImageProvider.setPauseTask(false);
		
		if (isOperationPdf()) {
			createCheckToolbar();
			commonConfigureRemote();
			
			if (operationTaskLayout.getVisibility() == View.VISIBLE) {
				isOpenedOperationTask = true;
			} else {
				isOpenedOperationTask = false;
			}
			
			// フルサイズにした時にトレイが開いていたらトレイに合わせてツールバー表示を調整する。
			if (this.isNormalSize() && isOpenedOperationTask) {
				setToolbarVisableForTask(true);
			}
		}
		
		// ページ数と現在のページを非表示にする。
		if(this.isCollaboration) {
			if (mPageNumberLayout != null) mPageNumberLayout.setVisibility(View.GONE);
			if (mSeekBarLayout != null) mSeekBarLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * サイズの設定
	 */
	private void configureSize() {
		this.setDisplaySize();	//ディスプレイサイズ指定
		// A swipe longer than a third of the display width counts as a page change, e.g. 360 px on
		// a 1080-wide display; integer division drops the remainder.
		mMinDistance = this.mDisplaySize.width / 3;//初期値
	}

	private ContentDto mContentDto;

	private Bitmap createBackgroundForNoFile(Size aSize) {
		Bitmap targetBitmap = Bitmap.createBitmap(aSize.width, aSize.height, Bitmap.Config.ARGB_8888);
		Canvas imgCVS = new Canvas(targetBitmap);
		Paint imgPT = new Paint();
		// Only a six-digit RRGGBB hex string is used, with the alpha from the content settings;
		// anything else, including null, gives a white background. Non-hex digits would throw
		// NumberFormatException.
		if(mContentJSON.getBackgroundColor() != null && mContentJSON.getBackgroundColor().length() == 6) {
			int r = Integer.parseInt(mContentJSON.getBackgroundColor().substring(0, 2), 16);
			int g = Integer.parseInt(mContentJSON.getBackgroundColor().substring(2, 4), 16);
			int b = Integer.parseInt(mContentJSON.getBackgroundColor().substring(4, 6), 16);
			imgPT.setARGB(mContentJSON.getBackgroundAlpha(), r, g, b); 
		}
		else {
			imgPT.setColor(Color.WHITE);
		}
		imgCVS.drawRect(new RectF(0, 0, aSize.width, aSize.height), imgPT);
		return targetBitmap;
	}
	
	@Override
	public void configureRemote() {
		configureCursorMode();
		// While connected, a subscriber who is playing is locked to the presenter's view and the
		// scroll view is fixed; once paused, or when not subscribing, the viewer is free again.
		if (this.meetingManager.isConnected()) {
			if (this.meetingManager.isSubscribed()) { // 購読者
				if (this.meetingManager.isPaused()) {  // 停止ボタンを押した直後
					this.unlimitViewer();
					this.mPageScrollView.setFixFlag(false);
					this.mMainLayout.setRemoteDraw(false);
				} else {							   // 再生中
					this.limitViewer();
					this.slide.setVisibility(View.INVISIBLE);
					this.mPageScrollView.setFixFlag(true);
				}
	
				this.mBtnRemoteStart.setVisibility(View.VISIBLE);
				this.mExitBtn.setVisibility(View.INVISIBLE);
				this.mHistoryBtn.setVisibility(View.GONE);

			} else {
				this.unlimitViewer();
				if (isCursorModeEnable()) {
					this.slide.setChecked(true);
				}
				switchMeetingExitButton();
				this.mPageScrollView.setFixFlag(false);
			}
	
		} else {
			this.unlimitViewer();
		}
	}

	private void configureCursorMode() {
		if (isCursorModeEnable()) {
			slide.setVisibility(View.VISIBLE);
			// With cursor mode on, the scroll view is fixed whenever the slide toggle is off.
			mPageScrollView.setFixFlag(!slide.isChecked());
		} else {
			slide.setVisibility(View.GONE);
		}
	}

	private void limitViewer() {
		mToolBar.setVisibility(View.INVISIBLE);
		overlapLayout.setVisibility(View.VISIBLE);

		if (this.mSeekBarLayout != null) {
			this.mSeekBarLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void unlimitViewer() {
		overlapLayout.setVisibility(View.GONE);
		this.mBtnRemoteStart.setVisibility(View.GONE);
        // The meeting room setting button is hidden for both subscribers and senders.
        if(meetingManager.isSubscribed()||meetingManager.isSendable()){
        	this.mBtnMeetingRoomSetting.setVisibility(View.GONE);
        }
        
        // For operation PDFs the exit button is not brought back here.
        if(!isOperationPdf()) {
        	this.mExitBtn.setVisibility(View.VISIBLE);
        }
	}

	// 購読者のサブスクライバー情報
	private void initRemoteLayout() {
		overlapLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = createParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		subscriberToolBar = getLayoutInflater().inflate(R.layout.content_view_remote_toolbar, null);
		subscriberToolBar.setVisibility(View.GONE);
		overlapLayout.addView(subscriberToolBar, createParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		

		          final long DOUBLE_TAP_TIME_DELTA = 300; 

		overlapLayout.setOnTouchListener(new View.OnTouchListener() {
			private long prevTime;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.v("ContentViewActivity", "overlap onTouch");
				TranslateAnimation am;
		        // check if single tap event or double tap event
		      if(System.currentTimeMillis() - this.prevTime < DOUBLE_TAP_TIME_DELTA) {
		            return true;
		        }
		        this.prevTime = System.currentTimeMillis();
					if (subscriberToolBar.getVisibility() == View.GONE) {
						
						subscriberToolBar.setVisibility(View.VISIBLE);
						// The animation is created and given a duration but never started on a
						// view, so the toolbar appears and disappears without motion.
						am = new TranslateAnimation(0, 0, - subscriberToolBar.getHeight(), 0);
						Logger.d("ContentViewActivity", "[singleTapMotion]:[subscriberToolBar]:VISIBLE");
						
						// 購読者以外は再表示
						if (!meetingManager.isSubscribed() && hasMultiPages) {
							if (mPageNumberLayout != null) {
								mPageNumberLayout.setVisibility(View.VISIBLE);
							}
							// サムネイルリストビューは出さない
						}
					} else {
						subscriberToolBar.setVisibility(View.GONE);
						Logger.d("ContentViewActivity", "[singleTapMotion]:[subscriberToolBar]:GONE");
						am = new TranslateAnimation(0, 0, 0, - subscriberToolBar.getHeight());

						if (mSeekBarLayout != null) mSeekBarLayout.setVisibility(View.INVISIBLE);
						if (mPageNumberLayout != null) mPageNumberLayout.setVisibility(View.INVISIBLE);
					}
	                am.setDuration(500);
				return true;
			}
		});
		mMainLayout.addView(overlapLayout, params);

		// タイトル
		TextView txt_content_title = (TextView)subscriberToolBar.findViewById(R.id.txt_content_title);
		txt_content_title.setText(mContentDto.contentName);

		// 終了ボタン
		ImageButton btn_exit = (ImageButton) subscriberToolBar.findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.v("ContentViewActivity", "exit onClick");
				showMeetingExitDialog();
			}
		});

		// 会議室設定ボタン
		ImageButton btn_meetingroom_setting = (ImageButton) subscriberToolBar.findViewById(R.id.btn_meetingroom_setting);
		btn_meetingroom_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.v("ContentViewActivity", "meetingRoomSettingBtn onClick");
				mShowedPopupWindow = new ABVPopupListWindow(ContentViewActivity.this, R.layout.popup_meetingroom_setting);
				int popupWidth = ContentViewActivity.this.getRDimensionSize(R.dimen.popup_size_xlarge);
				mShowedPopupWindow.setWidth(popupWidth);
				
				//会議室設定ポップアップ
				TextView popTitle = (TextView) mShowedPopupWindow.findViewById(R.id.meetingroom_setting_title);
				popTitle.setText(PatternStringUtil.patternToInt(getApplicationContext(), R.string.meetingroom_setting, getUserPref("resourcePatternType", 0)));
				//マーキング共有設定ポップアップ
				TextView popTitleMarking = (TextView) mShowedPopupWindow.findViewById(R.id.marking_share_setting_title);
				popTitleMarking.setText(PatternStringUtil.patternToInt(getApplicationContext(), R.string.marking_share_setting, getUserPref("resourcePatternType", 0)));
				CheckedTextView markingShareCheck = (CheckedTextView)mShowedPopupWindow.findViewById(R.id.checkedMarkingShare);
				markingShareCheck.setVisibility(View.GONE);
				
				CheckedTextView autoSaveCheck = (CheckedTextView)mShowedPopupWindow.findViewById(R.id.checkedMarkingAutoSave);
				autoSaveCheck.setChecked(PreferenceUtil.get(ContentViewActivity.this, "meetingMarkingAutoSaveFlag", false));
				autoSaveCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// CheckedTextView does not toggle itself on click, so the state is flipped
						// by hand and saved at once.
						boolean flag = !((CheckedTextView) v).isChecked();
						((CheckedTextView) v).setChecked(flag);
						ContentViewActivity.this.put("meetingMarkingAutoSaveFlag", flag);
					}
				});
				mShowedPopupWindow.showAsDropDown(v);
			}
		});
		btn_meetingroom_setting.setVisibility(View.GONE);

		// 発言権プロモートボタン
		ImageButton btn_promote = (ImageButton) subscriberToolBar.findViewById(R.id.btn_promote);

		btn_promote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.v("ContentViewActivity", "promote onClick");
				sendPromoteRequest();
				subscriberToolBar.setVisibility(View.GONE);
			}
		});

		ImageButton btnRemoteOnOff = (ImageButton) subscriberToolBar.findViewById(R.id.btn_remote_pause);
		btnRemoteOnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.v("ContentViewActivity", "remoteOnOff onClick");

				// Pausing first makes configureRemote take the paused branch and free the viewer.
				meetingManager.setPaused(true);
				configureRemote(); // stop remote.
				
				if (isMarking) {
					closeMarkingLayout();
				} else {
					// Outside marking mode the marking views are reloaded after leaving the remote
					// session.
					for (MarkingView markingView : mMarkingViewList) {
						markingView.reLoad();
					}
				}
			}
		});

		// 購読終了ボタン
		exitMeetingBtn = (ImageButton) mToolBar.findViewById(R.id.btn_exitMeeting);
		exitMeetingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.v("ContentViewActivity", "exit onClick");
				showMeetingExitDialog();
			}
		});
		if(isCollaboration) {
			txt_content_title.setVisibility(View.GONE);
			btnRemoteOnOff.setVisibility(View.GONE);
			exitMeetingBtn.setVisibility(View.GONE);
			btn_exit.setVisibility(View.GONE);
			btn_promote.setVisibility(View.GONE);
		}

	}

	/**
	 * 最初のページと前後のページを追加する
	 * @param isBackground
	 */
	private void addFirstPages(boolean isBackground) {		
		// touchFlg stays true until both the delayed neighbour loading and the posted scroll have
		// run; whichever finishes second clears it, so taps are ignored while the first pages
		// settle.
		this.touchFlg = true;
		this.addPageViewFinish = false;
		this.smoothScrollToFinish = false;
		
		// 対象のページを開く。
		int jumpPage = this.getIntent().getIntExtra("page", -1);
		// Intentからページ番号の情報を削除する
		this.getIntent().removeExtra("page");
		
		// A page number already held (set before this rebuild) wins over the intent extra; only a
		// fresh open clamps the requested page into 0..mAllPageCount-1, so -1 (no extra) becomes
		// page 0 and an out-of-range page becomes the last one.
		if (mCurrentPageNumber != 0) {
			jumpPage = mCurrentPageNumber;
		} else {
			if (jumpPage >= mAllPageCount) {
				jumpPage = mAllPageCount - 1;
			} else if(jumpPage < 0) {
				jumpPage = 0;
			}
		}

		//{ Pdfの場合はここでPdfProviderを作成します。
		if (mContentJSON.isPdf() &&
			this.getResources().getBoolean(R.bool.pdf_image_output)) {
			
			if(mPdfImageProvider == null) {
				mPdfImageProvider = new PdfImageProvider(mFoxitPdfCore);
			} else {
				// On a rebuild the existing provider is reused and its pending work cancelled
				// before a new first image is requested.
				mPdfImageProvider.cancelAll(false);
			}
			if(this.hasMultiPages) mSeekBarLayout.setPdfImageProvider(mPdfImageProvider);
			// Image generation stays paused until onCreateUIProcess has finished building the UI
			// and re-enables it.
			mPdfImageProvider.setPauseTask(true);
			Size imageSize = mDisplaySize;
			mPdfImageProvider.createImage(this.contentId, jumpPage, imageSize);
		}
		
		Logger.d("ContentViewActivity", "jumpPage=" + jumpPage);
		mCurrentPageNumber = jumpPage;
		this.addPageView(mCurrentPageNumber, isBackground);

		//前後のページを500ms後にロード
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
        		// Neighbours are read from mCurrentPageNumber when the runnable fires, not from
        		// jumpPage, so they follow the page current at that moment; bounds keep it to
        		// 0..mAllPageCount-1.
        		if (mAllPageCount > ContentViewActivity.this.mCurrentPageNumber + 1)  {
        			ContentViewActivity.this.addPageView(ContentViewActivity.this.mCurrentPageNumber + 1);
        		}
    			if (ContentViewActivity.this.mCurrentPageNumber > 0) {
    				ContentViewActivity.this.addPageView(ContentViewActivity.this.mCurrentPageNumber - 1);
    			}
    			addPageViewFinish = true;
    			if(smoothScrollToFinish) touchFlg=false;
            }
        }, 500);
		mPageScrollView.post(new Runnable() {
			@Override
			public void run() {
				// Pages sit side by side at one display width each, so page 3 on a 1080-wide
				// display scrolls to x = 3240.
				mPageScrollView.smoothScrollTo(mCurrentPageNumber * mDisplaySize.width, 0);
				smoothScrollToFinish = true;
				if(addPageViewFinish) touchFlg=false;
				}
			});
	}

    /**
     * プリファレンスを保存する.<br>
     * 
     * @param key
     *            キー
     * @param value
     *            値
     */
	private void put(String key, boolean value) {
		SharedPreferences pref = this.pref;
		// commit() writes synchronously on the calling thread and returns once the value is
		// stored.
		pref.edit().putBoolean(key, value).commit();
	}

}
