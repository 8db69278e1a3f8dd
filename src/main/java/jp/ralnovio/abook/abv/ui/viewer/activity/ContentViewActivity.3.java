package jp.ralnovio.abook.abv.ui.viewer.activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.ArrayList;
import java.util.List;
import jp.ralnovio.abook.abv.bl.acms.client.json.content.ContentJSON;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.dto.ContentBookmarkDto;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.appinfo.options.Options;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.common.view.ABVPopupListWindow;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.FoxitPdfCore;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfImageProvider;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfThumbnailProvider;
import jp.ralnovio.abook.abv.ui.viewer.view.MarkingView;
import jp.ralnovio.abook.abv.ui.viewer.view.PageScrollView;
import org.json.adf.JSONException;
import org.json.adf.JSONObject;

public class ContentViewActivity extends ABVContentViewActivity {

    private ImageButton mHistoryBtn;
    private ImageButton mExitBtn;
    private ImageButton mLinkOriginalBackBtn;
    private ImageButton mBtnMeetingRoomSetting;

    private FoxitPdfCore mFoxitPdfCore = null;
    private PdfImageProvider mPdfImageProvider = null;

    private boolean isLandscapeView;

    private MmainLayout mMainLayout;
    private PageScrollView mPageScrollView;
    private View mToolBar;
    private ImageButton mBtnRemoteStart;
    private RelativeLayout mPageNumberLayout;
    private ToggleButton slide;
    private ToggleButton tbtnMarking;
    private List<MarkingView> mMarkingViewList;
    private ProgressBar m_progress;

    private ContentDto mContentDto;
    private ContentJSON mContentJSON;

    private boolean isEnquete = false;


    /** ツールバーを作成 */
    private void createToolBar() {
        mToolBar = getLayoutInflater().inflate(R.layout.content_view_toolbar, null);
        // The toolbar is built hidden and is attached to the main layout at 381. Showing it is
        // left to other code.
        mToolBar.setVisibility(View.GONE);

        // 終了ボタン
        mExitBtn = (ImageButton) mToolBar.findViewById(R.id.btn_exit);
        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("ContentViewActivity", "[exit] click!!");
                exitActivity();
            }
        });


        // Operation PDFs hide nearly every control built below. Only the back button and title are
        // left untouched, and m_progress is looked up only in that mode (388).
        if (isOperationPdf()) {
            mExitBtn.setVisibility(View.GONE);
        }

        mLinkOriginalBackBtn = (ImageButton) mToolBar.findViewById(R.id.btn_link_original_back);
        mLinkOriginalBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("ContentViewActivity", "[btn_link_original_back] click!!");
                goToBack();
            }
        });


        // 履歴一覧ボタン
        mHistoryBtn = (ImageButton) mToolBar.findViewById(R.id.btn_history_list);
        mHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistoryList(v);
            }
        });
        mHistoryBtn.setVisibility(View.GONE);


        // 目次ボタン
        ImageButton indexListBtn = (ImageButton) mToolBar.findViewById(R.id.btn_index_list);
        if (!isOperationPdf()) {
            indexListBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mShowedPopupWindow = new ABVPopupListWindow(ContentViewActivity.this);
                    if (isNormalSize()) {
                        mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_normal));
                    } else {
                        mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_large));
                    }
                    final List<String> menuNameList = new ArrayList<String>();
                    menuNameList.add(getRString(R.string.bookmark));

                    //目次はpdfのみに表示する
                    if (mContentJSON.isPdf()) {
                        menuNameList.add(getRString(R.string.index));
                    }
                    mShowedPopupWindow.setRepresentNames(menuNameList);
                    mShowedPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Menu items are matched by their label text rather than by position,
                            // because the index entry is added only for PDF content and the
                            // positions shift.
                            if (menuNameList.get(position).equals(getRString(R.string.bookmark))) {
                                showBookmarkDialog();
                            } else if (menuNameList.get(position).equals(getRString(R.string.index))) {
                                try {
                                    showPDFIndexkDialog();
                                } catch (JSONException e) {
                                    Logger.e("ContentViewActivity", "PDFIndexDialog error.", e);
                                    // A failure to read the PDF outline is reported as a toast
                                    // with the "idx" argument rather than crashing the popup.
                                    String message = String.format(getString(R.string.C_E_CONTENT_2001), "idx");
                                    handleErrorMessageToast(message);
                                }
                            }
                            mShowedPopupWindow.dismiss();
                        }
                    });
                    mShowedPopupWindow.showAsDropDown(view);
                }
            });

        } else {
            indexListBtn.setVisibility(View.GONE);
        }

        //会議室設定ボタン
        mBtnMeetingRoomSetting = (ImageButton) mToolBar.findViewById(R.id.btn_meetingroom_setting);
        // The meeting room setting listener needs three conditions: an active meeting connection,
        // a marking menu option of exactly 1, and content that is not an operation PDF. Compare
        // the marking button at 210, which accepts any nonzero value.
        if (meetingManager.isConnected() && Options.getInstance(this).getViewerMenuMarking() == 1 && !isOperationPdf()) {
            mBtnMeetingRoomSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.v("ContentViewActivity", "mBtnMeetingRoomSetting onClick");
                    mShowedPopupWindow = new ABVPopupListWindow(ContentViewActivity.this, R.layout.popup_meetingroom_setting);
                    mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_xlarge));

                    CheckedTextView checkBox = (CheckedTextView) mShowedPopupWindow.findViewById(R.id.checkedMarkingShare);
                    // Both meeting options default to false when nothing has been stored yet.
                    checkBox.setChecked(PreferenceUtil.get(ContentViewActivity.this, "chairmanMarkingShareFlag", false));
                    checkBox.setText(PatternStringUtil.patternToInt(getApplicationContext(), R.string.chairman_marking_share, getUserPref("resourcePatternType", 0)));
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The checkbox state is toggled and saved by hand on each click. The
                            // stored value and the check mark are kept equal by setting both from
                            // the same `state`.
                            CheckedTextView checkbox = (CheckedTextView) view;
                            final boolean state = !checkbox.isChecked();
                            checkbox.setChecked(state);
                            put("chairmanMarkingShareFlag", state);
                        }
                    });

                    CheckedTextView checkAutoSave = (CheckedTextView) mShowedPopupWindow.findViewById(R.id.checkedMarkingAutoSave);
                    checkAutoSave.setChecked(PreferenceUtil.get(ContentViewActivity.this, "meetingMarkingAutoSaveFlag", false));
                    checkAutoSave.setText(PatternStringUtil.patternToInt(getApplicationContext(), R.string.marking_share_auto_save, getUserPref("resourcePatternType", 0)));
                    checkAutoSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CheckedTextView checkbox = (CheckedTextView) view;
                            final boolean state = !checkbox.isChecked();
                            checkbox.setChecked(state);
                            put("meetingMarkingAutoSaveFlag", state);
                        }
                    });
                    mShowedPopupWindow.showAsDropDown(view);
                }
            });
        }
        // The meeting room button always starts hidden here, whether or not its click listener was
        // attached above. If other code makes it visible when the conditions at 156 were false,
        // tapping it does nothing.
        mBtnMeetingRoomSetting.setVisibility(View.GONE);

        // 検索ボタン
        ImageButton searchBtn = (ImageButton) mToolBar.findViewById(R.id.btn_search);
        if (!isOperationPdf()) {
            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSearchListDialog(null);
                }
            });
        } else {
            searchBtn.setVisibility(View.GONE);
        }

        // マーキングボタン
        ImageButton markingBtn = (ImageButton) mToolBar.findViewById(R.id.btn_marking);
        if (Options.getInstance(this).getViewerMenuMarking() != 0 && !isOperationPdf()) {
            markingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For enquete content the marking layout is never opened; a message dialog is
                    // shown instead.
                    if (isEnquete) {
                        showEnqueteMessageDialog();
                    } else {
                        showMarkingLayout();
                    }
                }
            });
        } else {
            markingBtn.setVisibility(View.GONE);
        }


        TextView titleView = (TextView) mToolBar.findViewById(R.id.txt_content_title);
        titleView.setText(mContentDto.contentName);
        // The content id is read once here, and the bookmark insert and delete calls use this
        // captured value.
        final long bookContentId = getContentId();
        final ImageButton bookmarkBtn = (ImageButton) mToolBar.findViewById(R.id.btn_bookmark);
        if (!isOperationPdf()) {
            bookmarkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Logger.d("ContentViewActivity", "mCurrentPageNumber=" + mCurrentPageNumber);
                    // Unauthorized content never reaches the bookmark insert or delete; it only
                    // shows a warning.
                    if (mContentDto.isUnAuthorizedContent) {
                        showUnAuthorizedContentWarningDialog(getString(R.string.bookmark_unusabke));
                    } else {
                        // The button acts as a toggle for the current page. An existing bookmark
                        // is deleted, otherwise one is added, and the icon is switched to match.
                        if (isExistBookmark(mCurrentPageNumber)) {
                            Logger.d("ContentViewActivity", "ic_bookmark_off");
                            bookmarkLogic.deleteContentBookmark(bookContentId, mCurrentPageNumber);
                            bookmarkBtn.setBackgroundResource(R.drawable.ic_bookmark_off);
                        } else {
                            Logger.d("ContentViewActivity", "ic_bookmark_on");

                            // Landscape and portrait thumbnails for the bookmarked page are
                            // rendered on a background executor. The bitmaps are recycled straight
                            // away, so only the provider's side effects are kept. The bookmark row
                            // below is inserted without waiting for this work, so a thumbnail
                            // failure does not undo the bookmark.
                            CommonExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    PdfThumbnailProvider thumbnailProvider = new PdfThumbnailProvider(getApplicationContext(), mFoxitPdfCore, getContentId(), isNormalSize());
                                    thumbnailProvider.setPdfImageProvider(mPdfImageProvider);
                                    thumbnailProvider.setIsLandscape(isLandscapeView);
                                    try {
                                        Bitmap bmLandscape = thumbnailProvider.getThumbnail(mCurrentPageNumber, true);
                                        Bitmap bmPortrait = thumbnailProvider.getThumbnail(mCurrentPageNumber, false);
                                        bmLandscape.recycle();
                                        bmPortrait.recycle();
                                    } catch (Exception e) {
                                        Logger.e("ContentViewActivity", "PdfThumbnailProvider", e);
                                        // The error toast is posted through the handler because
                                        // this catch block runs on the executor thread, not the UI
                                        // thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ErrorMessage.showErrorMessageToast(getApplicationContext(), ErrorCode.E107);
                                            }
                                        });
                                    }
                                }
                            });

                            ContentBookmarkDto dto = new ContentBookmarkDto();
                            dto.contentId = bookContentId;
                            dto.pageNum = mCurrentPageNumber;
                            bookmarkLogic.insertContentBookmark(dto);
                            bookmarkBtn.setBackgroundResource(R.drawable.ic_bookmark_on);
                            //しおり追加時のアニメーション
                            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.content_view_down);
                            bookmarkBtn.startAnimation(anim);
                        }
                    }
                }
            });
        } else {
            bookmarkBtn.setVisibility(View.GONE);
        }

        subMenuBtn = (ImageButton) mToolBar.findViewById(R.id.btn_sub_menu);
        if (!isOperationPdf()) {
            if (mContentJSON.isPdf()) {
                subMenuBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShowedPopupWindow = new ABVPopupListWindow(ContentViewActivity.this);
                        if (isNormalSize()) {
                            mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_normal));
                        } else {
                            mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_large));
                        }
                        // The sub menu positions are worked out from which items are added. With
                        // text copy enabled, text copy is 0 and cursor is 1. Otherwise textCopy
                        // stays -1, so it never matches a clicked position, and cursor is 0.
                        int textCopyIndex = -1;
                        int cursorIndex = 0;

                        List<String> menuNameList = new ArrayList<String>();

                        if (Options.getInstance(ContentViewActivity.this).getViewerMenuTextcopy() == 1 && mContentJSON.isPdf()) {
                            textCopyIndex = cursorIndex;
                            cursorIndex += 1;
                            menuNameList.add(getRString(R.string.text_copy));
                        }
                        // The label names the action the tap will perform, not the current state.
                        // While cursor mode is enabled, the item reads "...OFF".
                        String cursorState = isCursorModeEnable() ? "OFF" : "ON";
                        menuNameList.add(getRString(R.string.cursor) + cursorState);


                        mShowedPopupWindow.setRepresentNames(menuNameList);
                        final int textCopy = textCopyIndex;
                        final int cursor = cursorIndex;
                        mShowedPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (position == textCopy) {
                                    showTextDialog(mCurrentPageNumber);
                                } else if (position == cursor) {
                                    // This flips the stored "cursorEnable" flag.
                                    // configureCursorMode() must run after the preference is
                                    // written, because it is called with no arguments and the new
                                    // value is only in the preference.
                                    boolean enable =
                                            PreferenceUtil.get(ContentViewActivity.this, "cursorEnable", false);
                                    PreferenceUtil.put(ContentViewActivity.this, "cursorEnable", !enable);
                                    //カーソルモードを解除する時はスライドをONにする
                                    if (enable) slide.setChecked(true);
                                    configureCursorMode();
                                }
                                mShowedPopupWindow.dismiss();
                            }
                        });
                        mShowedPopupWindow.showAsDropDown(subMenuBtn);
                    }
                });
            } else {
                // For non-PDF content the sub menu button keeps its visibility and no listener,
                // but its width is set to 0, so it takes no space. Operation PDFs use GONE
                // instead.
                subMenuBtn.getLayoutParams().width = 0;
            }
        } else {
            subMenuBtn.setVisibility(View.GONE);
        }

        slide = (ToggleButton) mToolBar.findViewById(R.id.tbtn_slide);
        tbtnMarking = (ToggleButton) mToolBar.findViewById(R.id.tbtn_marking);
        mBtnRemoteStart = (ImageButton) mToolBar.findViewById(R.id.btn_remote_start);
        if (isOperationPdf()) {
            slide.setVisibility(View.GONE);
            tbtnMarking.setVisibility(View.GONE);
            mBtnRemoteStart.setVisibility(View.GONE);
        } else {
            slide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Slide ON means the page scrolls freely. The scroll view's fix flag and the
                    // broadcast "isCursorMode" are both the inverse of isChecked.
                    mPageScrollView.setFixFlag(!isChecked);
                    if (meetingManager.isSendable()) {
                        JSONObject data = new JSONObject();
                        data.put("isCursorMode", !isChecked);
                        meetingManager.sendWs("cursorMode", getContentId(), mCurrentPageNumber, null, data);
                    }

                }
            });
            tbtnMarking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The marking display choice is stored before the views are changed, so the
                    // setting survives even if applying it fails partway.
                    PreferenceUtil.put(ContentViewActivity.this, "displayMarking", isChecked);
                    ContentViewActivity.this.setMarkingViewVisibility(isChecked);
                }
            });
            mBtnRemoteStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resuming remote mode clears the paused flag before configureRemote() and
                    // hides the page number. Every marking view is then reloaded, in list order.
                    meetingManager.setPaused(false);
                    mPageNumberLayout.setVisibility(View.INVISIBLE);
                    configureRemote();
                    for (MarkingView markingView : mMarkingViewList) {
                        markingView.reLoad();
                    }
                }
            });
        }

        RelativeLayout.LayoutParams params = createParam(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mMainLayout.addView(mToolBar, params);

        // This runs after the search listener is set, so non-PDF content hides search even though
        // the button was wired.
        if (!mContentJSON.isPdf()) {
            // 検索対象外の時は非表示にする
            searchBtn.setVisibility(View.GONE);
        }

        if (isOperationPdf()) {
            m_progress = (ProgressBar) mToolBar.findViewById(R.id.refresh_prog);
        }

        // リンクコンテンツの種類がpdf・none・otherの場合は、終了ボタン以外のボタンを非表示にする
        if (isLinkedContent) {
            // The linked content is loaded from the DAO by contentId. For pdf, none or other
            // types, every control except the exit button is hidden, and the exit button gets a
            // different background.
            ContentDao contentDao = AbstractDao.getDao(ContentDao.class);
            ContentDto linkedContent = contentDao.getContent(contentId);
            if ("pdf".equals(linkedContent.contentType)
                    || "none".equals(linkedContent.contentType)
                    || "other".equals(linkedContent.contentType)) {
                mExitBtn.setBackgroundResource(R.drawable.btn_first_back);
                mLinkOriginalBackBtn.setVisibility(View.GONE);
                mHistoryBtn.setVisibility(View.GONE);
                indexListBtn.setVisibility(View.GONE);
                mBtnMeetingRoomSetting.setVisibility(View.GONE);
                searchBtn.setVisibility(View.GONE);
                markingBtn.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                bookmarkBtn.setVisibility(View.GONE);
                subMenuBtn.setVisibility(View.GONE);
                tbtnMarking.setVisibility(View.GONE);
                mBtnRemoteStart.setVisibility(View.GONE);
            }
        }

        // This block runs last, so collaboration mode hides history, index, search, bookmark, sub
        // menu and title regardless of the earlier decisions. It also pins the marking button to
        // the right edge.
        if (isCollaboration) {
            // 共同編集時の場合はツールバーをアレンジする
            // 履歴一覧ボタンを非表示
            mHistoryBtn.setVisibility(View.GONE);
            // 目次ボタンを非表示
            indexListBtn.setVisibility(View.GONE);
            // 検索ボタンを非表示
            searchBtn.setVisibility(View.GONE);
            // マーキングボタンの位置を右端に変更
            RelativeLayout.LayoutParams chatMarkParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            chatMarkParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            chatMarkParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // The 10dp margin is converted to pixels, for example 20px at density 2.0. The cast
            // truncates any fraction.
            chatMarkParam.rightMargin = (int) (10 * getResources().getDisplayMetrics().density);
            markingBtn.setLayoutParams(chatMarkParam);
            // しおりボタンを非表示
            bookmarkBtn.setVisibility(View.GONE);
            // サブメニューボタンを非表示
            subMenuBtn.setVisibility(View.GONE);
            // タイトルを非表示
            titleView.setVisibility(View.GONE);

        }
    }


    /**
     * マーキングレイアウトを表示・非表示切り替え時、受信側送信処理
     *
     * @param isDisplay trueの時表示、falseの時非表示
     */
    private void setMarkingViewVisibility(boolean isDisplay) {
        // Hidden marking views use GONE locally, while peers are sent the action "INVISIBLE".
        for (MarkingView markingView : mMarkingViewList) {
            if (isDisplay)
                markingView.setVisibility(View.VISIBLE);
            else
                markingView.setVisibility(View.GONE);
        }
        // Peers are notified only when the meeting manager reports it can send. Otherwise the
        // change stays local.
        if (meetingManager.isSendable()) {
            JSONObject data = new JSONObject();
            data.put("action", isDisplay ? "VISIBLE" : "INVISIBLE");
            // The message carries the current page number, so receivers get the visibility change
            // together with the page it was made on.
            meetingManager.sendWs("marking", contentId, mCurrentPageNumber, null, data);
        }
    }

}
