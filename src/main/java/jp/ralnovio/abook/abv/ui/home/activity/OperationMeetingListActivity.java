/*
 * Shows the list of video-distribution meeting rooms, an alternate form for creating a room, and
 * the enter, leave and delete actions on a room, all through the MeetingManager singleton. The
 * list is fetched on a background thread by loadMeetingList into the volatile mLoadedMeetingList,
 * then handed to the UI thread, which copies it into mMeetingDtoList and rebuilds the adapter in
 * refreshListView. That load always leaves a non-empty list: an empty or failed load becomes a
 * single placeholder entry, and the adapter relies on this. Whether the user is a connected owner
 * decides which buttons, title and entered-room panel appear. The public update method reacts to
 * connection messages and may reload the list or close the screen.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.exception.HttpUnauthorizedException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.exception.ServerException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.dto.MeetingDto;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.cl.util.AndroidStringUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.activity.ABVUIActivity;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.common.util.PatternStringUtil;
import jp.ralnovio.abook.abv.ui.home.helper.ActivityHandlingHelper;
import jp.ralnovio.adf.util.StringUtil;

/**
 * 映像配信時のミーティングルーム一覧画面クラス.
 */
public class OperationMeetingListActivity extends ABVUIActivity {
    private static final String TAG = "OperationMeetingListActivity";
    /** MeetingDtoインスタンスのList */
    private List<MeetingDto> mMeetingDtoList;
    /** バックグラウンドで取得したミーティング一覧(UIスレッドでmMeetingDtoListに反映) */
    private volatile List<MeetingDto> mLoadedMeetingList;
    /** ヘルパーに登録中のインスタンス */
    private static OperationMeetingListActivity sRegisteredInstance;
    /** meeting list画面のレイアウト */
    private LinearLayout mMeetingListLayout;
    /** meeting 追加画面のレイアウト */
    private LinearLayout mMeetingAddLayout;
    /** close button */
    private Button mCloseBtn;
    /** add button */
    private Button mAddBtn;
    /** leave button */
    private Button mLeaveBtn;
    /** pull-to-refresh対応のlistView */
    private PullToRefreshListView mListView;
    /** 「部屋を作る」画面でルーム名を入力するEditText */
    private EditText mMeetingRoomNameTxt;
    /** 「部屋を作る」画面でパスワードを入力するEditText */
    private EditText mMeetingRoomPasswordTxt;
    /** 表示制御用Inflater */
    private LayoutInflater mInflater;
    /** MeetingManagerのインスタンス */
    private MeetingManager mMeetingManager;
    /** セッションキー */
    private String mSkey;
    /** 画面状態の保存・画面状態の取得 */
    private ActivityHandlingHelper mActivityHandlingHelper;

    /**
     * Inflates the list layout, wires pull-to-refresh, starts the first load and registers this
     * instance with ActivityHandlingHelper. Any previously registered instance is unloaded first,
     * so the helper tracks one list screen at a time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        mActivityHandlingHelper = ActivityHandlingHelper.getInstance();
        mMeetingManager = MeetingManager.getInstance();
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 「部屋一覧」画面を作成
        if (mInflater != null) {
            mMeetingListLayout = (LinearLayout) mInflater.inflate(R.layout.ac_operation_meeting_list, null);
        }

        mListView = mMeetingListLayout.findViewById(R.id.meeting_list_listView);
        // Pull-to-refresh stamps the label with the current date and time, then hops through
        // CommonExecutor and back to the UI thread via handler. The reload and onRefreshComplete
        // therefore run on the UI thread, where list views may be touched.
        mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                final String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                CommonExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        OperationMeetingListActivity.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                reloadMeetingList();
                                mListView.onRefreshComplete();
                            }
                        });
                    }
                });
            }
        });

        // Builds the list screen and starts the background load, so the list stays empty until the
        // posted result arrives.
        createMeetingListView();

        // The static sRegisteredInstance is set together with the helper registration so that
        // onDestroy can tell whether this instance is still the registered one.
        mActivityHandlingHelper.unloadOperationMeetingListActivity();
        mActivityHandlingHelper.setOperationMeetingListActivity(this);
        sRegisteredInstance = this;
    }

    /**
     * While the manager reports a subscribed state, the release of the back key is consumed so it
     * does not reach the default handling. The press, and every other key, still goes to
     * super.dispatchKeyEvent.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.v(TAG, "dispatchKeyEvent %s", event);

        if (mMeetingManager.isSubscribed()) {
            final int action = event.getAction();
            final int keyCode = event.getKeyCode();

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (action == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    break;
            }
        }

        return super.dispatchKeyEvent(event);

    }

    /**
     * Clears the helper registration only when this instance is still the registered one. A newer
     * instance that has already replaced it is therefore not unregistered when an older instance
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (sRegisteredInstance == this) {
            mActivityHandlingHelper.setOperationMeetingListActivity(null);
            sRegisteredInstance = null;
        }
        super.onDestroy();
    }

    /**
     * ミーティングルーム一覧画面作成
     */
    private void createMeetingListView() {
        // Fetches the list on a background thread and then posts the result to the UI thread.
        // Everything after this call, including the button setup and setContentView, runs at once
        // on the calling thread, before the fetch completes. Each call re-binds every listener and
        // sets the list layout again as content, so a reload also leaves the add-room form.
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadMeetingList();
                // Reads the volatile field into a local before posting, so the UI runnable applies
                // exactly the list produced by this load. A later load that overwrites the field
                // does not change what this runnable applies.
                final List<MeetingDto> loadedList = mLoadedMeetingList;
                // リスト一覧画面作成
                OperationMeetingListActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMeetingDtoList = loadedList;
                        refreshListView();
                    }
                });
            }
        });


        // 閉じるボタン押下処理
        mCloseBtn = mMeetingListLayout.findViewById(R.id.close);
        mCloseBtn.setOnClickListener(new OnClickListener() { // 閉じるボタン押下
            @Override
            public void onClick(View v) {
                Logger.v(TAG, "mCloseBtn.onClick");

                finish();

                if (isNormalSize()) {
                    overridePendingTransition(0, R.anim.view_down);
                }
            }
        });

        // add
        mAddBtn = mMeetingListLayout.findViewById(R.id.meeting_add);
        mAddBtn.setOnClickListener(new OnClickListener(){ // 追加ボタン押下
            @Override
            public void onClick(View v) {
                Logger.v(TAG, "mAddBtn.onClick");

                createMeetingAddView();
            }

        });

        // leave button
        mLeaveBtn = mMeetingListLayout.findViewById(R.id.meeting_leave);
        if (this.mMeetingManager.isEntered(mMeetingDtoList)) {
            this.mMeetingManager.isConnected();
        }

        // The leave button acts only when the manager is both connected and the owner; in any
        // other state the click does nothing. On confirmation it deletes the joined meeting,
        // closes the connection, clears the saved meeting info and finishes the screen.
        mLeaveBtn.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                Logger.i(TAG,"leaveBtn onclick!!!");

                if (OperationMeetingListActivity.this.mMeetingManager.isConnected() &&
                        OperationMeetingListActivity.this.mMeetingManager.isOwner()) {
                    // 確認ダイアログ表示処理
                    final ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(OperationMeetingListActivity.this, R.string.confirm);
                    dialog.setMessage(AndroidStringUtil.format(OperationMeetingListActivity.this,
                            PatternStringUtil.patternToInt(OperationMeetingListActivity.this.getApplicationContext(), R.string.msg_confirm_exit_meeting_room, (Integer) OperationMeetingListActivity.this.getUserPref("resourcePatternType", 0)),
                            new int[]{PatternStringUtil.patternToInt(OperationMeetingListActivity.this.getApplicationContext(), R.string.meeting_leave, (Integer) OperationMeetingListActivity.this.getUserPref("resourcePatternType", 0))}));

                    // ダイアログの倍走ボタンにリスナを設置
                    dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            try {
                                // Deletes by the manager's joined meeting, not by a list row, and
                                // uses the session key stored by the last loadMeetingList.
                                OperationMeetingListActivity.this.mMeetingManager.deleteMeeting(OperationMeetingListActivity.this.mMeetingManager.getJoinedMeetingDto().meetingId, OperationMeetingListActivity.this.mSkey);
                            } catch (ServerException e) {
                                Logger.e(TAG, "deleteMeeting failed", e);
                                showErrorMessage(e);
                            } catch (Exception e) {
                                Logger.e(TAG, "deleteMeeting failed", e);
                                // エラーメッセージ表示処理
                                handleErrorMessageToast(getString(R.string.E126));
                            }

                            // Runs whether or not the delete succeeded: a failure is only
                            // reported, and the connection is still closed and the screen
                            // finished.
                            closeMeetingRoom();

                            // Passing all nulls and false clears the meeting info saved through
                            // the helper, so a later visit does not treat the room as joined.
                            OperationMeetingListActivity.this.mActivityHandlingHelper.saveMeetingInfo(null, null, null, false);

                            finish();
                        }
                    });
                    dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            }
        });

        TextView titleTxt = mMeetingListLayout.findViewById(R.id.meeting_list_title);
        // Sets the initial title and button state on the UI thread before the list arrives.
        // Example: a connected owner sees the room-list title with Leave shown and Add hidden;
        // anyone else sees the remote-support title with Add shown and Leave hidden.
        // configureViewVisibility applies the same rule again after each load.
        if (this.mMeetingManager.isConnected() && this.mMeetingManager.isOwner()) {
            titleTxt.setText(PatternStringUtil.patternToInt(this.getApplicationContext(), R.string.room_list, (Integer) getUserPref("resourcePatternType", 0)));
            mAddBtn.setVisibility(View.GONE);
            mLeaveBtn.setVisibility(View.VISIBLE);
        } else {
            titleTxt.setText(PatternStringUtil.patternToString(this.getApplicationContext(), R.string.remote_support_list, (Integer) getUserPref("resourcePatternType", 0)));
            mAddBtn.setVisibility(View.VISIBLE);
            mLeaveBtn.setVisibility(View.GONE);
        }

        // 画面に設定
        setContentView(mMeetingListLayout);
    }

    /**
     * ListViewを最新化して表示
     */
    protected void refreshListView() {
        // ミーティングルーム一覧リストを再作成

        mListView.setAdapter(new BaseAdapter() {
            // Read once when the adapter is built. It indexes element 0 without a size check,
            // which holds only because loadMeetingList never leaves mMeetingDtoList empty. With
            // the placeholder list, getCount is 1 and that single row is the "no data" row.
            boolean isEmptyView = mMeetingDtoList.get(0).isEmptyView;
            public Object getItem(final int position) {
                return mMeetingDtoList == null ? null : mMeetingDtoList.get(position);
            }

            public long getItemId(final int position) {
                // Uses the meeting id as the row id; the placeholder is a new MeetingDto, so its
                // id is whatever that class defaults to.
                return mMeetingDtoList == null ? -1L : mMeetingDtoList.get(position).meetingId;
            }

            public View getView(final int position, View convertView, final ViewGroup parent) {
                if (convertView == null) {
                    // Placeholder rows use the platform's one-line TextView layout, and real rows
                    // use the meeting row layout. The flag is fixed for the adapter's lifetime, so
                    // a recycled view always has the matching type.
                    if (isEmptyView) {
                        convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
                    } else {
                        convertView = mInflater.inflate(R.layout.item_operation_meeting_list_render, parent, false);
                    }
                }

                if (isEmptyView) {
                    TextView emptyListTextView = (TextView) convertView;
                    // For a connected owner the placeholder text is hidden, because the owner's
                    // own room appears in the entered-room panel rather than in the list.
                    if (mMeetingManager.isConnected() && mMeetingManager.isOwner()) {
                        emptyListTextView.setVisibility(View.GONE);

                    }else{
                        emptyListTextView.setText(R.string.msg_no_data);
                        emptyListTextView.setBackgroundResource(R.drawable.rounded_edittext4search);
                        emptyListTextView.setGravity(Gravity.CENTER);
                        emptyListTextView.setTextColor(Color.GRAY);
                        emptyListTextView.setPadding(10, 50, 10, 50);
                        emptyListTextView.setTextSize(20);
                    }

                } else {
                    // ミーティング情報を画面に設定
                    createMeetingList(position, convertView);
                }
                return convertView;
            }

            public int getCount() {
                return mMeetingDtoList == null ? 0 : mMeetingDtoList.size();
            }
        });

        // configureViewVisibility runs first because the title branch below reads mAddBtn's
        // visibility, which that method has just set.
        configureViewVisibility();

        ProgressBar progressbarSmall = mMeetingListLayout.findViewById(R.id.progressbar_small);
        TextView titleTxt = mMeetingListLayout.findViewById(R.id.meeting_list_title);
        // While subscribed, a small spinner and the waiting title replace the normal title.
        // Otherwise the title follows the Add button: visible Add gives the remote-support title,
        // hidden Add gives the room-list title.
        if (mMeetingManager.isSubscribed()) {
            progressbarSmall.setVisibility(View.VISIBLE);
            titleTxt.setText(R.string.waiting);
        } else {
            progressbarSmall.setVisibility(View.GONE);
            if (mAddBtn.getVisibility() == View.VISIBLE) {
                titleTxt.setText(PatternStringUtil.patternToString(this.getApplicationContext(), R.string.remote_support_list, (Integer) getUserPref("resourcePatternType", 0)));
            } else {
                titleTxt.setText(PatternStringUtil.patternToInt(this.getApplicationContext(), R.string.room_list, (Integer) getUserPref("resourcePatternType", 0)));
            }
        }
    }

    /**
     * 映像配信のミーティング情報を画面に設定.
     *
     * @param position 表示させるindex
     * @param view     inflate
     */
    private void createMeetingList(final int position, View view) {
        // Fills one meeting row and binds its enter/leave button. isEntered does not depend on
        // this row: it checks the whole list and the connection. Every row therefore gets the same
        // enter or leave behaviour.
        MeetingDto meetingDto = mMeetingDtoList.get(position);
        Logger.i(TAG, "meetingDto " + meetingDto);

        boolean isEntered;
        // Entered means the manager finds a joined meeting within the current list and is
        // connected; being entered without a live connection counts as not entered.
        if (mMeetingManager.isEntered(mMeetingDtoList) && mMeetingManager.isConnected()) {
            isEntered = true;
        } else {
            isEntered = false;
        }
        if (meetingDto.isEmptyView) {
            view.setVisibility(View.INVISIBLE);
        } else {
            // idを文字列に設定
            TextView meetingIdTxt = view.findViewById(R.id.meeting_id);
            meetingIdTxt.setText("" + meetingDto.meetingId);
            TextView participantCountTxt = view.findViewById(R.id.participant_count);
            participantCountTxt.setText("" + meetingDto.attendees);

            // titleを文字列に設定
            TextView meetingTitleTxt = view.findViewById(R.id.meeting_room_name);
            meetingTitleTxt.setText(meetingDto.title);
            // 作成日時(表示はUTCからローカルに変換して表示)を文字列に設定
            TextView createDateTxt = view.findViewById(R.id.create_date);
            createDateTxt.setText(meetingDto.getCreateDateInLocalTime());
            TextView ownerTxt = view.findViewById(R.id.creator);
            ownerTxt.setText(meetingDto.ownerName);

            TextView passWordTxt = view.findViewById(R.id.password_set);
            // type 0 is the password-protected case: it shows "exist" here and prompts for a
            // password in joinMeeting. Every other type shows "not exist".
            if (meetingDto.type == 0) {
                passWordTxt.setText(PatternStringUtil.patternToString(this.getApplicationContext(), R.string.exist, (Integer) getUserPref("resourcePatternType", 0)));
            } else {
                passWordTxt.setText(PatternStringUtil.patternToString(this.getApplicationContext(), R.string.not_exist, (Integer) getUserPref("resourcePatternType", 0)));
            }

            if (isNormalSize()) { // small画面
                meetingIdTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                meetingTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                ownerTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                createDateTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                participantCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }

            // A final copy so the anonymous listener can capture the flag.
            final boolean isEntered2 = isEntered;
            // ルーム入室・退室ボタン
            Button enterLeaveBtn = (Button) view.findViewById(R.id.enter_leave);
            enterLeaveBtn.setOnClickListener(new OnClickListener() {
                public void onClick(final View v) {
                    Logger.v(TAG, "enterLeaveBtn onclick!!!");

                    // When entered, the button leaves. An owner confirms and then also deletes
                    // this row's meeting on the server; a non-owner only closes its own
                    // connection. Both paths clear the saved info and reload the list. When not
                    // entered, the button starts a join.
                    if (isEntered2) {
                        // ミーティングルーム退室処理
                        if (OperationMeetingListActivity.this.mMeetingManager.isOwner()) {
                            // 確認ダイアログ表示処理
                            final ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(OperationMeetingListActivity.this, R.string.confirm);
                            dialog.setMessage(AndroidStringUtil.format(OperationMeetingListActivity.this
                                    , R.string.msg_leave_all, new int[]{R.string.meeting_leave}));
                            // ダイアログの倍走ボタンにリスナを設置
                            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface arg0, final int arg1) {
                                    try {
                                        // Deletes the meeting shown in this row; failures are
                                        // reported but the close, clear and reload below still
                                        // run.
                                        OperationMeetingListActivity.this.mMeetingManager.deleteMeeting(meetingDto.meetingId, OperationMeetingListActivity.this.mSkey);
                                    } catch (ServerException e) {
                                        Logger.e(TAG, "deleteMeeting failed", e);
                                        showErrorMessage(e);
                                    } catch (Exception e) {
                                        Logger.e(TAG, "deleteMeeting failed", e);
                                        //エラーメッセージ表示処理
                                        handleErrorMessageToast(getString(R.string.E126));
                                    }
                                    // closeMeetingRoom blocks for half a second on the dialog's UI
                                    // thread before the saved info is cleared and the list
                                    // reloaded.
                                    closeMeetingRoom();
                                    OperationMeetingListActivity.this.mActivityHandlingHelper.saveMeetingInfo(null, null, null, false);
                                    // ミーティングルーム一覧リスト再表示処理
                                    reloadMeetingList();
                                }
                            });
                            dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.cancel();
                                }
                            });

                            dialog.show();

                        } else {
                            // 確認ダイアログ表示処理
                            final ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(OperationMeetingListActivity.this, R.string.confirm);
                            dialog.setMessage(R.string.msg_leave);
                            // ダイアログの倍走ボタンにリスナを設置
                            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                // A non-owner leaving only closes its own connection; the meeting
                                // stays on the server.
                                public void onClick(final DialogInterface dialog, final int which) {
                                    closeMeetingRoom();
                                    OperationMeetingListActivity.this.mActivityHandlingHelper.saveMeetingInfo(null, null, null, false);
                                    reloadMeetingList();
                                }
                            });
                            dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        // ミーティングルーム入室処理
                        if(meetingDto.appversion!=null && meetingDto.appversion.equals("1.5.2")){
                            // When the row's appversion equals the literal compared here, the join
                            // starts immediately. A null or different value first shows a version
                            // warning, and the join continues only when that dialog's OK is
                            // pressed.
                            joinMeeting(meetingDto);

                        }else{
                            final ABookAlertDialog alertDialog = AlertDialogUtil.createAlertDialog(OperationMeetingListActivity.this,getRString(R.string.meeting_room),getRString(R.string.msg_different_meeting_version));
                            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    joinMeeting(meetingDto);
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }
            });
            // ボタン表示設定
            enterLeaveBtn.setVisibility(View.VISIBLE);

            // Applied for every rendered row with the same value, so these screen-wide buttons end
            // up in one state. While entered, Add is unclickable and dimmed and Close is hidden,
            // so leaving goes through the row button.
            if (isEntered) {
                enterLeaveBtn.setText(getString(R.string.meeting_leave));
                mAddBtn.setClickable(false);
                mAddBtn.setTextColor(getResources().getColor(R.color.basic_white2));
                mCloseBtn.setVisibility(View.INVISIBLE);
            } else {
                enterLeaveBtn.setText(getString(R.string.meeting_enter));
                mAddBtn.setClickable(true);
                mAddBtn.setTextColor(getResources().getColor(R.color.basic_white1));
                mCloseBtn.setVisibility(View.VISIBLE);
            }

            // A connected owner gets no enter/leave button in rows; the owner leaves through the
            // separate Leave button instead.
            if (this.mMeetingManager.isConnected() && this.mMeetingManager.isOwner()) {
                enterLeaveBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Joins the meeting in a row. The user counts as owner when the current session key equals the
     * meeting's presenter key.
     */
    private void joinMeeting(MeetingDto meetingDto) {
        final boolean isOwner = mSkey.equals(meetingDto.presenterskey);
        // type 0 asks for a password in a dialog and joins only on confirm, with whatever text was
        // typed. type 2 joins with a null password. Any other type starts no join at all.
        if (meetingDto.type == 0) {
            final EditText passwordTxt = new EditText(OperationMeetingListActivity.this);
            passwordTxt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
            final ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(OperationMeetingListActivity.this, R.string.password);
            dialog.setView(passwordTxt);
            dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    joinMeeting(meetingDto.meetingId, mSkey, passwordTxt.getText().toString(), isOwner);
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } else if (meetingDto.type == 2) {
            joinMeeting(meetingDto.meetingId, mSkey, null, isOwner);
        }

        // Runs straight away, before a type 0 password dialog is confirmed, so at that point it
        // reflects the state before the join.
        configureViewVisibility();
    }


    /**
     * Close meeting room
     */
    private void closeMeetingRoom() {
        // Closes the manager's connection, then blocks the calling thread for 500 ms before the
        // caller's next steps. An interruption is only logged and the caller continues.
        this.mMeetingManager.close();
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * ミーティング参加
     */
    private void joinMeeting(int meetingId, String skey, String password, final boolean isOwner) {
        // Every failure, whatever its type, is logged and shown as the E125 error dialog; nothing
        // is rethrown to the caller.
        try {
            Logger.i("meetingId=" + meetingId + ",isOwner=" + isOwner);
            mMeetingManager.join(meetingId, skey, password, isOwner);
        } catch (Exception e) {
            Logger.e(TAG, "joinMeeting failed. ", e);
            // エラーメッセージダイアログ表示処理
            showAlertDialog(R.string.E125);
        }
    }

    /**
     * ミーティング一覧取得
     */
    private void loadMeetingList() {
        // Runs on the CommonExecutor thread. View changes are posted to handler, and the result is
        // published only through mLoadedMeetingList. On a failure that field is not overwritten,
        // so the previous successful list, if any, is shown again.
        try {
            // セッションキー取得(保存済みあり:保存されいてるセッションキーを設定、保存済みなし:取得後、設定)
            mSkey = this.getSessionKey();

            // ミーティング一覧取得
            List meetingList = this.getMeetingList(mSkey);
            // Found from the background thread but changed only inside the posted runnable; the
            // message is hidden once at least one meeting is returned.
            TextView noRoomLayout = mMeetingListLayout.findViewById(R.id.meeting_no_room_msg);
            MeetingDto entered_meetingDto = null;
            //Hide room list message if there are meetings
            if (meetingList != null && meetingList.size() > 0) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        noRoomLayout.setVisibility(View.GONE);
                    }
                });
                Logger.v(TAG, "meetingManager status=%s meetingId=%s isOwner=%s", mMeetingManager.getStatus(), mMeetingManager.getJoinedMeetingId(), mMeetingManager.isOwner());

                //get joining meeting(if isEntered)
                if (this.mMeetingManager.isConnected() == true) {
                    // Only while connected does it look for the joined meeting, matching on the
                    // manager's joined meeting id and stopping at the first hit.
                    for (Iterator iter = meetingList.iterator(); iter.hasNext(); ) {
                        MeetingDto meeting = (MeetingDto) iter.next();
                        if (meeting.meetingId == this.mMeetingManager.getJoinedMeetingId()) {
                            entered_meetingDto = meeting;
                            break;
                        }
                    }
                }
            }

            //Remove joining meeting from the list
            if (meetingList == null || entered_meetingDto == null) {
                // Either the list came back null, or the joined meeting was not among the
                // meetings. If still connected, the room is taken as deleted on the server. The
                // manager's status is set to 2, and the notice appears 1.5 seconds later through
                // handler.
                if (this.mMeetingManager.isConnected() == true) {
                    this.mMeetingManager.setStatus(2);
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAlertDialog(R.string.msg_meeting_room_deleted);
                        }
                    }, 1500L);
                }
            } else {
                //remove joining meeting from the list when the user is owner
                if (this.mMeetingManager.isConnected() == true && this.mMeetingManager.isOwner()
                        && this.mMeetingManager.getJoinedMeetingId() == entered_meetingDto.meetingId) {
                    // A connected owner's own room is dropped from the list because
                    // configureViewVisibility shows it in the entered-room panel. Example:
                    // meetings 5 and 7 with owner joined to 5 leaves [7]. If only 5 was listed,
                    // the list becomes empty and the finally block replaces it with the
                    // placeholder.
                    meetingList.remove(entered_meetingDto);
                }
            }

            // ミーティング一覧
            mLoadedMeetingList = meetingList;
        } catch (NetworkDisconnectedException e) {
            // ネットワークエラーメッセージ表示処理
            showAlertDialog(R.string.NETWORK);
        } catch (ServerException e) {
            Logger.e(TAG, "deleteMeeting failed", e);
            showErrorMessage(e);
        } catch (Exception e) {
            Logger.e(TAG, "loadMeetingList failed. ", e);
            // エラーメッセージダイアログ表示処理
            showAlertDialog(R.string.E127);
        } finally {
            // Runs on every path, even after a network or server error, so mLoadedMeetingList is
            // never null or empty on return. An empty or failed load becomes a one-element list
            // whose only entry has isEmptyView set, and the adapter depends on that placeholder.
            if (mLoadedMeetingList == null || mLoadedMeetingList.isEmpty()) {
                MeetingDto emptyDto = new MeetingDto();
                emptyDto.isEmptyView = true;
                List<MeetingDto> emptyList = new ArrayList<>();
                emptyList.add(emptyDto);
                mLoadedMeetingList = emptyList;
            }
        }
    }

    /**
     * Shows the shared error dialog with the given message, and does nothing while the activity is
     * finishing.
     */
    private void showAlertDialog(int error) {
        if (!isFinishing()) {
            showSimpleAlertDialog(R.string.error, error);
        }
    }

    /**
     * ミーティング一覧を取得する.HTTP Status：401（セッション切れ）の場合はセッションを再振り出しし、セッションキーを保存する.
     *
     * @return ミーティング一覧
     */
    private List<MeetingDto> getMeetingList(String skey) throws Exception {
        // Retries exactly once after a 401. A new session key is issued, stored in mSkey and saved
        // through the helper, and the list is fetched again with it. An error on the retry, or any
        // non-401 error, propagates to loadMeetingList.
        List<MeetingDto> meetingDtoList;
        try {
            meetingDtoList = this.mMeetingManager.getMeetingList(skey);
        } catch (HttpUnauthorizedException e) {
            // セッション情報を破棄した上でセッションを再振出
            mSkey = this.mMeetingManager.getSessionKey(true);
            mActivityHandlingHelper.saveMeetingInfo(mSkey, null, null, null);
            meetingDtoList = this.mMeetingManager.getMeetingList(mSkey);
        }

        return meetingDtoList;
    }


    /**
     * A saved "skey" preference is reused and pushed into the manager. Without one, a key is
     * requested with false and saved through the helper, so later loads reuse it until a 401
     * forces a new one.
     */
    private String getSessionKey() throws Exception {
        String skey = this.getUserPref("skey", null);
        if (skey != null) {
            this.mMeetingManager.setSkey(skey);
        } else {
            skey = this.mMeetingManager.getSessionKey(false);
            mActivityHandlingHelper.saveMeetingInfo(skey, null, null, null);
        }
        return skey;
    }


    /**
     * 映像配信時のミーティングルーム追加画面を作成.
     */
    private void createMeetingAddView() {
        // Replaces the content view with the create-room form. mCloseBtn is re-pointed at this
        // form's Close button, and configureViewVisibility points it back at the list's Close on
        // the next list render.
        mMeetingAddLayout = (LinearLayout) mInflater.inflate(R.layout.ac_projcet_meeting_add, null);

        // close
        mCloseBtn = (Button) mMeetingAddLayout.findViewById(R.id.close);
        mCloseBtn.setOnClickListener(new OnClickListener() { // 閉じるボタン押下
            public void onClick(final View v) {
                Logger.v(TAG, "mCloseBtn.onClick");

                finish();
                if (isNormalSize()) {
                    overridePendingTransition(0, R.anim.view_down);
                }
            }
        });

        // create
        mMeetingRoomNameTxt = (EditText) mMeetingAddLayout.findViewById(R.id.meeting_room_name);
        mMeetingRoomPasswordTxt = (EditText) mMeetingAddLayout.findViewById(R.id.meeting_room_password);
        Button createBtn = mMeetingAddLayout.findViewById(R.id.create);
        createBtn.setOnClickListener(new OnClickListener() { // ミーティングルーム作成処理
            public void onClick(final View v) {
                Logger.v(TAG, "createBtn.onClick");

                // バリデーションチェック
                String name = mMeetingRoomNameTxt.getText().toString();
                // The room name must not be blank or whitespace and may have at most 16
                // characters. A failed check marks the field, focuses it and returns without
                // creating anything.
                if (StringUtil.isNullOrWhiteSpace(name)) {
                    // ルーム名未入力エラー
                    mMeetingRoomNameTxt.setError(Html.fromHtml("<font color='black'>" + getString(R.string.E121) + "</font>"));
                    showIme(mMeetingRoomNameTxt);

                    return;
                } else if (name.length() > 16) {
                    // ルーム名の長さエラー
                    mMeetingRoomNameTxt.setError(Html.fromHtml("<font color='black'>" + getString(R.string.E122) + "</font>"));
                    showIme(mMeetingRoomNameTxt);

                    return;
                }

                String password = mMeetingRoomPasswordTxt.getText().toString();
                // The password is optional. A non-empty one must pass StringUtil.isHankaku with
                // both flags true and have 3 to 10 characters. Example: "ab" fails on length,
                // while "abc" passes the length test.
                if (!StringUtil.isNullOrEmpty(password)) {
                    // パスワードの形式もしくは長さエラー
                    if (!StringUtil.isHankaku(password, true, true) || password.length() < 3 || password.length() > 10) {
                        mMeetingRoomPasswordTxt.setError(Html.fromHtml("<font color='black'>" + getString(R.string.E123) + "</font>"));
                        showIme(mMeetingRoomPasswordTxt);
                        return;
                    }
                }

                // ソフトキーボードを隠す
                InputMethodManager iManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (iManager != null) {
                    iManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // 新ミーティングルーム作成
                Integer meetingId = createMeetingRoom(mMeetingRoomNameTxt.getText().toString(), mMeetingRoomPasswordTxt.getText().toString());
                // createMeetingRoom returns null on failure, after it has already reported the
                // error, so the form stays open for another try.
                if (meetingId != null) {
                    // 新ミーティングルームに入室
                    joinMeeting(meetingId, mSkey, mMeetingRoomPasswordTxt.getText().toString(), true);
                    try {
                        // Waits half a second on the UI thread after the join call before the
                        // screen finishes.
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        Logger.e(TAG, e);
                    }
                    finish();
                }
            }
        });

        setContentView(mMeetingAddLayout);
        // Focus goes to the password field and then to the name field, so the name field ends up
        // holding the focus.
        mMeetingRoomPasswordTxt.requestFocus();
        mMeetingRoomNameTxt.requestFocus();
    }

    /**
     * 新ミーティングルーム作成
     *
     * @param name     meeting name
     * @param password password
     * @return 作成したミーティングID、失敗時はnull
     */
    private Integer createMeetingRoom(String name, String password) {
        // Returns the new meeting id from the manager. A ServerException is mapped by
        // showErrorMessage and any other error shows E124; both then fall through to return null.
        try {
            return mMeetingManager.createMeeting(mSkey, name, password);
        } catch (ServerException e) {
            Logger.e(TAG, "deleteMeeting failed", e);
            showErrorMessage(e);
        } catch (Exception e) {
            Logger.e(TAG, "createMeetingRoom failed. " + name, e);
            // エラーメッセージダイアログ表示処理
            showAlertDialog(R.string.E124);
        }
        return null;
    }

    /**
     * Sets the title, Add, Leave and the entered-room panel from the same connected-owner test
     * used elsewhere, and re-points mCloseBtn at the list layout's Close button.
     */
    private void configureViewVisibility() {
        LinearLayout enteredLayout = mMeetingListLayout.findViewById(R.id.entered_meeting_room_layout);
        TextView titleTxt = mMeetingListLayout.findViewById(R.id.meeting_list_title);

        mCloseBtn = mMeetingListLayout.findViewById(R.id.close);
        if (mMeetingManager.isConnected() && mMeetingManager.isOwner()) {
            // AddメニューをOperator向けに変更
            titleTxt.setText(PatternStringUtil.patternToInt(this.getApplicationContext(), R.string.room_list, (Integer) getUserPref("resourcePatternType", 0)));

            enteredLayout.setVisibility(View.VISIBLE);
            // Fills the entered-room panel from the manager's joined meeting, read without a null
            // check. The panel uses the same type 0 password rule and small-screen 12sp sizes as
            // list rows, and here also sizes the password label.
            MeetingDto entered_meetingDto = mMeetingManager.getJoinedMeetingDto();
            Logger.v(TAG, "entered_meetingDto " + entered_meetingDto);
            // idを文字列に設定
            TextView meetingIdTxt = enteredLayout.findViewById(R.id.entered_room_meeting_id);
            meetingIdTxt.setText("" + entered_meetingDto.meetingId);
            TextView participantCountTxt = enteredLayout.findViewById(R.id.entered_room_participant_count);
            participantCountTxt.setText("" + entered_meetingDto.attendees);

            // titleを文字列に設定
            TextView meetingTitleTxt = enteredLayout.findViewById(R.id.entered_room_name);
            meetingTitleTxt.setText(entered_meetingDto.title);
            // 作成日時(表示はUTCからローカルに変換して表示)を文字列に設定
            TextView createDateTxt = enteredLayout.findViewById(R.id.entered_room_create_date);
            createDateTxt.setText(entered_meetingDto.getCreateDateInLocalTime());

            // ownerを文字列に設定
            TextView ownerTxt = enteredLayout.findViewById(R.id.entered_room_creator);
            ownerTxt.setText(entered_meetingDto.ownerName);

            TextView passwordTxt = enteredLayout.findViewById(R.id.entered_room_password_set);
            if (entered_meetingDto.type == 0) {
                passwordTxt.setText(PatternStringUtil.patternToString(this.getApplicationContext(), R.string.exist, (Integer) getUserPref("resourcePatternType", 0)));
            } else {
                passwordTxt.setText(PatternStringUtil.patternToString(this.getApplicationContext(), R.string.not_exist, (Integer) getUserPref("resourcePatternType", 0)));
            }

            if (isNormalSize()) { // small画面
                meetingIdTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                meetingTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                ownerTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                createDateTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                participantCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                passwordTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            }
            mAddBtn.setVisibility(View.GONE);
            mLeaveBtn.setVisibility(View.VISIBLE);
        } else {
            titleTxt.setText(PatternStringUtil.patternToString(this.getApplicationContext(), R.string.remote_support_list, (Integer) getUserPref("resourcePatternType", 0)));
            mAddBtn.setVisibility(View.VISIBLE);
            enteredLayout.setVisibility(View.GONE);
            mLeaveBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Focuses the field, then hides and re-shows the soft keyboard for it. The flag 1 equals
     * InputMethodManager.SHOW_IMPLICIT.
     */
    private void showIme(EditText editText) {
        InputMethodManager iManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        if (iManager != null) {
            iManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            iManager.showSoftInput(editText, 1);
        }
    }


    /**
     * Handles connection messages by substring, tested in this order, and does all UI work through
     * handler. "onClose:1000" is tested before the general "onClose:" because the general test
     * would also match it. Example: "onClose:1000" finishes the screen for a non-owner, while
     * "onClose:1006" only reloads the list.
     */
    public void update(String message) {
        Logger.v(TAG, "[update]:%s", message);
        // An owner's screen finishes. A non-owner triggers a reload, but that fetch runs in the
        // background, so the entered check right after it still uses the list shown before the
        // reload. If that list has no joined meeting or the connection is down, a disconnect toast
        // appears and the manager is closed.
        if (message.contains("onOpen:101")) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMeetingManager.isOwner()) {
                        finish();
                    } else {
                        reloadMeetingList();
                        if (!mMeetingManager.isEntered(mMeetingDtoList) || !mMeetingManager.isConnected()) {
                            handleErrorMessageToast(getString(R.string.msg_disconnected));
                            mMeetingManager.close();
                        }
                    }
                }
            });
        } else if (message.contains("onClose:-1")) {
            // On "onClose:-1" the E125 message is shown and Close and Add are made visible again,
            // since the entered state may have hidden them.
            this.handler.post(new Runnable() { // 切断通知あり
                @Override
                public void run() {
                    // エラーメッセージ表示処理
                    handleErrorMessageToast(getString(R.string.E125));
                    // ボタン表示設定
                    mCloseBtn.setVisibility(View.VISIBLE);
                    mAddBtn.setVisibility(View.VISIBLE);
                }
            });
        } else if (message.contains("onClose:1000")) {
            // A normal close finishes the screen only for a non-owner; an owner's screen stays
            // open.
            this.handler.post(new Runnable() { // オペレータから切断通知
                @Override
                public void run() {
                    // 画面終了
                    if (!mMeetingManager.isOwner()) {
                        finish();
                    }
                }
            });
        } else if (message.contains("onClose:")) {
            // Any other close code only refreshes the list.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    reloadMeetingList();
                }
            });
        }
    }

    /**
     * ミーティングルーム一覧を再表示
     */
    public void reloadMeetingList() {
        // A reload rebuilds the whole list screen, including listeners, title state and
        // setContentView, not just the adapter data.
        createMeetingListView();
    }

    /**
     * Maps the ServerException's code to a message: 500, 400, 403 and 404 each have their own
     * string, and any other code, for example 409, shows the generic S_E_ACMS_0001 message.
     */
    private void showErrorMessage(ServerException e) {
        int errorCode = e.getErrorCode();
        switch (errorCode) {
            case 500:
                showAlertDialog(R.string.S_E_ACMS_0500);
                break;
            case 400:
                showAlertDialog(R.string.S_E_ACMS_0400);
                break;
            case 403:
                showAlertDialog(R.string.S_E_ACMS_0403);
                break;
            case 404:
                showAlertDialog(R.string.S_E_ACMS_0404);
                break;
            default:
                showAlertDialog(R.string.S_E_ACMS_0001);
        }
    }
}
