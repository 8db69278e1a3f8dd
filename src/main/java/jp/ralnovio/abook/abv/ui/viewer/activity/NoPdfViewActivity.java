/*
 * Base screen for non-PDF content: inflates the shared toolbar layout, wires its buttons and shows
 * them according to the viewing state. The buttons follow one of three patterns: a back-only bar
 * for linked content of the listed types, remote-control buttons while subscribed to a meeting
 * (paused or not), or the normal bar. configureRemote applies the meeting patterns and is run
 * again from the pause and start buttons. Subclasses place their view through addViewToMainFrame
 * and reach the toolbar through getToolbar, both after this onCreate has set the layout.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.ArrayList;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVContentViewActivity;
import jp.ralnovio.abook.abv.ui.common.view.ABVPopupListWindow;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.adf.util.StringUtil;

/**
 * PDF以外のコンテンツを表示するActivity
 */
public class NoPdfViewActivity extends ABVContentViewActivity {

    private static final String TAG = "NoPdfViewActivity";

    private ImageButton exitBtn;
    private ImageButton btnLinkOriginalBack;
    private ImageButton historyListBtn;
    private ImageButton promoteBtn;
    private ImageButton pauseBtn;
    private ImageButton mBtnRemoteStart;
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is added, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This layout supplies the toolbar, main_frame and every button looked up below; all
        // lookups depend on it.
        setContentView(R.layout.content_common_toolbar);

        exitBtn = (ImageButton) findViewById(R.id.btn_exit);
        exitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Logger.d(TAG, "[exit] click!!");
                // Closes this screen and the related content screens; see finishActivity below.
                finishActivity();
            }
        });

        btnLinkOriginalBack = (ImageButton) findViewById(R.id.btn_link_original_back);
        btnLinkOriginalBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "[btn_link_original_back] click!!");
                goToBack();
            }
        });

        historyListBtn = (ImageButton) findViewById(R.id.btn_history_list);
        historyListBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 履歴リストへ
                showHistoryList(v);
            }
        });
        // ボタンの非表示
        historyListBtn.setVisibility(View.INVISIBLE);

        // subMenuBtn, mShowedPopupWindow, exitMeetingBtn, meetingManager, isLinkedContent and
        // contentId are inherited, not declared in this class.
        subMenuBtn = (ImageButton) findViewById(R.id.btn_sub_menu);
        subMenuBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mShowedPopupWindow = new ABVPopupListWindow(NoPdfViewActivity.this);
                if (isNormalSize())
                {
                    mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_normal));
                }
                else
                {
                    mShowedPopupWindow.setWidth(getRDimensionSize(R.dimen.popup_size_large));
                }

                // The list is empty, so the popup shows no items and its click handler only
                // dismisses it. The button is hidden below, and configureRemote hides it in every
                // branch.
                ArrayList<String> listString = new ArrayList<String>();
                mShowedPopupWindow.setRepresentNames(listString);
                mShowedPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
                    {
                        mShowedPopupWindow.dismiss();
                    }
                });
                
                mShowedPopupWindow.showAsDropDown(view);
            }
        });
        // ボタンの非表示
        subMenuBtn.setVisibility(View.GONE);

        mBtnRemoteStart = (ImageButton) findViewById(R.id.btn_remote_start);
        mBtnRemoteStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Remote Controlを開始する
                meetingManager.setPaused(false);
                configureRemote();
            }
        });

        exitMeetingBtn = (ImageButton) findViewById(R.id.btn_exitMeeting);
        exitMeetingBtn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) {
            	Logger.v(TAG, "exit onClick");
                showMeetingExitDialog();
            }
        });

        promoteBtn = (ImageButton) findViewById(R.id.btn_promote);
        promoteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Logger.v(TAG, "promote onClick");
                sendPromoteRequest();
            }
        });

        pauseBtn = (ImageButton) findViewById(R.id.btn_remote_pause);
        pauseBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Logger.v(TAG, "remoteOnOff onClick");
                // Pausing first makes configureRemote show only the remote-start button.
                meetingManager.setPaused(true);
                configureRemote();
            }
        });

        // For linked content the contentType selects the back-only bar; for linked content of any
        // other type neither branch runs, so the buttons keep the states set above and in the
        // layout.
        if (isLinkedContent) {
            ContentDto contentDto = AbstractDao.getDao(ContentDao.class).getContent(contentId);

            if ("image".equals(contentDto.contentType)
                    || "movie".equals(contentDto.contentType)
                    || "panoImage".equals(contentDto.contentType)
                    || "panoMovie".equals(contentDto.contentType)
                    || "objectvr".equals(contentDto.contentType)
                    || "music".equals(contentDto.contentType)
                    || "none".equals(contentDto.contentType)
                    || "other".equals(contentDto.contentType)) {

                // The exit button gets the "first back" image, so it returns to the first content
                // of the link chain through finishActivity.
                exitBtn.setBackgroundResource(R.drawable.btn_first_back);
                btnLinkOriginalBack.setVisibility(View.VISIBLE);
                historyListBtn.setVisibility(View.GONE);
                subMenuBtn.setVisibility(View.GONE);
                mBtnRemoteStart.setVisibility(View.GONE);
                exitMeetingBtn.setVisibility(View.GONE);
                promoteBtn.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.GONE);
            }
        } else {
            configureRemote();
        }
    }

    @Override
    public void configureRemote() {
        // Subscribed and paused shows only remote-start; subscribed and active shows pause,
        // exit-meeting and promote; not subscribed shows exit and lets switchMeetingExitButton
        // decide the meeting exit button.
        if (meetingManager.isSubscribed()) {
            // RCモード
            exitBtn.setVisibility(View.INVISIBLE);
            historyListBtn.setVisibility(View.INVISIBLE);

            if (meetingManager.isPaused()) {
                // Remote Controlが一時停止されている
                subMenuBtn.setVisibility(View.GONE);
                mBtnRemoteStart.setVisibility(View.VISIBLE);
                pauseBtn.setVisibility(View.GONE);
                exitMeetingBtn.setVisibility(View.GONE);
                promoteBtn.setVisibility(View.GONE);
            } else {
                // Remote Controlに参加中
                subMenuBtn.setVisibility(View.GONE);
                mBtnRemoteStart.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.VISIBLE);
                exitMeetingBtn.setVisibility(View.VISIBLE);
                promoteBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // 通常モード
            exitBtn.setVisibility(View.VISIBLE);
            historyListBtn.setVisibility(View.VISIBLE);
            subMenuBtn.setVisibility(View.GONE);
            mBtnRemoteStart.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.GONE);
            switchMeetingExitButton();
            promoteBtn.setVisibility(View.GONE);
        }

        // 履歴リストボタンは無効
        historyListBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void finishActivity() {
        Logger.d(TAG, "finishActivity");
        // finish() runs first; the helper then closes the other screens: the link chain for linked
        // content, otherwise all content viewers.
        finish();

        if(isLinkedContent) {
            ActivityHandlingHelper.getInstance().finishAllLinkContentViewActivity();
        } else {
            ActivityHandlingHelper.getInstance().finishAllContentViewActivity();
        }
    }

    protected View getToolbar() {
        return findViewById(R.id.toolbar);
    }

    protected void addViewToMainFrame(View view) {
        // Requires setContentView to have run, so subclasses call it after super.onCreate. The
        // view is added on top of any earlier children of main_frame.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_frame);
        frameLayout.addView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // チャット画面からの戻り
            case 200:
            {
                // Leaves for the chat room only when the chat screen was cancelled and a base
                // activity name is known. That name and this class's name are passed to goChatRoom
                // after this screen is finished.
                if(resultCode == RESULT_CANCELED)
                {
                    if(!StringUtil.isNullOrEmpty(baseActivityName))
                    {
                        finishActivity();
                        goChatRoom(data, baseActivityName, getClass().getName());
                    }
                }
                break;
            }
        }
    }
}
