/*
 * An input component that holds one voice recording as bytes, draws one of two text labels on the
 * page, and opens a modal recorder dialog to edit the recording. Recording data arrives from
 * native code as a Base64 or data-URI string through setComponentData and is decoded into m_data.
 * When the dialog is dismissed, m_data goes back to native code as a data URI. onClick builds the
 * dialog around an OZVoiceDialog. Every key and toolbar handler below dereferences voice_dialog,
 * so each one relies on that dialog being open. m_isClicked keeps a second dialog from opening
 * while one is showing.
 */
package oz.client.shape.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import oz.main.OZStorage;
import oz.util.OZTypeface;

public class ICVoiceRecorderWnd extends OZInputComponent {
    /**
     * Raw label texts: realDraw uses the m_text1 tokens while m_data is null and the m_text2
     * tokens once recording data exists.
     */
    String m_text1;
    String m_text2;

    /**
     * Tokenized forms of the two labels, rebuilt when the texts change or when a gravity change
     * flips the reversal flag; realDraw draws only these, never the raw strings.
     */
    private String[] m_text1_tokens;
    private String[] m_text2_tokens;

    /**
     * MIME type written into the data URI by Base64Encode; Base64Decode overwrites it with the
     * type found in an incoming data URI, so a decode followed by an encode keeps that type.
     */
    String m_mimeType = "audio/mp4a-latm";
    /**
     * Decoded recording bytes; null means no recording, which selects m_text1 for drawing and
     * makes Base64Encode return an empty string.
     */
    public byte[] m_data = null;
    Dialog m_dialog;
    FrameLayout m_dialog_content;
    OZVoiceDialog voice_dialog;
    /**
     * Set just before the dialog is built and cleared only by its dismiss listener; while it is
     * true, onClick does nothing.
     */
    boolean m_isClicked;
    /**
     * Refreshed from native code on every onClick; when true, a disabled component still opens the
     * dialog, and no prev/next buttons are added.
     */
    boolean isReadOnly = true;

    public ICVoiceRecorderWnd(Context context) {
        super(context, 58);

        realDraw_paint = createPaintGraphicType();

    }
    public native void nativeOnVoiceRecorderData(String data);


    /**
     * @param voiceData Base64文字列データ
     * @return デコードしたbyte列
     */
    public byte[] Base64Decode(String voiceData) {
        byte[] data = null;
        // Null or empty input returns null. Plain Base64 is decoded directly. A string starting
        // with "data:" without a ";base64," marker also returns null and leaves m_mimeType
        // unchanged. Example: "data:audio/wav;base64,<payload>" sets m_mimeType to "audio/wav" and
        // decodes only the payload. Malformed Base64 makes Base64.decode throw
        // IllegalArgumentException, which is not caught here.
        if(voiceData != null && !"".equals(voiceData)) {
            if(!voiceData.startsWith("data:")) {
                data = Base64.decode(voiceData, Base64.NO_WRAP);
            }else{
                String base64start = ";base64,";
                int startIdx = voiceData.indexOf(base64start);
                if(startIdx > 0) {
                    m_mimeType = voiceData.substring("data:".length(), startIdx);
                    data = Base64.decode(voiceData.substring(startIdx + base64start.length()), Base64.NO_WRAP);
                }
            }
        }
        return data;
    }

    /**
     * @param data 音声データのbyte列
     * @return Base64文字列データ
     */
    public String Base64Encode(byte[] data) {
        // A null array becomes an empty string rather than a data URI; the dismiss listener hands
        // exactly this to native code when nothing was recorded. NO_WRAP keeps the result on one
        // line.
        if(data == null) return "";
        return "data:" + m_mimeType + ";base64," + Base64.encodeToString(data, Base64.NO_WRAP);
    }


    @Override
    protected void Open() {
        super.Open();

        // With the soft keyboard showing, the keyboard is removed and scroll events are ignored
        // before the delayed onClick; otherwise the dialog opens at once.
        if (this.isOpenKeyboard()) {
            removeKeyboardByDummy();

            this.beginIgnoreScrollEvent();

            //キーボードを閉じるモーションを待つためPostDelayedで放り投げる。
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    ICVoiceRecorderWnd.this.onClick();
                }
            }, 200);
        } else {
            this.onClick();
        }
    }

    /**
     * Replaces the recording and repaints the page so realDraw switches labels; with no page view
     * attached, only the field changes.
     */
    public void setVoiceData(byte[] data){
        this.m_data = data;

        //ページビューの再描画イベント
        View pageView = getPageView();
        if (pageView != null) {
            pageView.invalidate();
        }
    }


    public void onClick() {
        isReadOnly = nativeIsReadOnly();
        // Nothing happens outside e-form mode, while this component's dialog is already open, or
        // when the component is disabled and not read-only.
        if (!this.isEform() || this.m_isClicked == true || (!this.getComponentEnabled() && !isReadOnly)) {
            ;
        } else if (!this.ableOpenInputComponentDialog() && !isReadOnly) {
            if (this.isInputRender()) {
                if (this.getOpenDialogComponent() != this) {
                    onCloseInputComponent(false);
                }
            }
        } else {
            // 再生中の動画コンポーネントを閉じる
            this.getPageView().closeVideoPlayingComponent();

            // Registers this component as the dialog owner before the native click and focus
            // notifications.
            this.openInputComponentDialog(this);

            // Reports the toggled click state: true when STATUS_CLICK is not currently set.
            this.nativeOnClick(!this.isStatus(STATUS_CLICK));
            this.nativeOnFocus(true);

            if(isStatus(new int[] {STATUS_DISABLE, STATUS_INVISIBLE}) && !isReadOnly) {
                // この状態ではフォーカスを外してダイアログを閉じる
                nativeOnFocus(false);

                closeInputComponentDialog();

                // Returns before m_isClicked is set, so a later click can try again.
                return;
            }
            m_isClicked = true;

            // A new OZVoiceDialog is built for every opening and set to null on dismiss, so
            // recorder state does not carry over between openings.
            voice_dialog = new OZVoiceDialog(getContext(), null, this, isReadOnly);
            voice_dialog.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
            voice_dialog.setMinimumHeight(OZStorage.DpToPx(
                    getContext(), (float) 350, false));

            initProp();

            List<OZInputComponent.ToolbarButtonInfo> buttonInfos = new ArrayList();

            OZInputComponentDialogBuilder builder = new OZInputComponentDialogBuilder(this, getContext());

            // DialogTitle設定
            String dialogTitle = this.getTooltip_2();
            builder.setTitle(dialogTitle);

            // カスタムViewを利用することを設定する
            builder.setUseCustomView(true);

            // ダイアログ最小幅設定
            builder.setMinWidth(OZStorage.DpToPx(getContext(),
                    (float) 550, true, true, true));

            // コンテンツView設定
            builder.addView(voice_dialog, 12000);

            // 前をクリック・次をクリックボタン
            if(this.isEnablePrevNext() && !isReadOnly){
                // 前後のコンポーネントを探す
                this.nativeFindPrevNextComponent();
                // Each of the two listeners checks that its direction exists. It then makes the
                // pressed view unclickable so a double tap cannot navigate twice, saves a
                // recording still in progress, moves to the neighbouring component and closes this
                // dialog.
                if (this.isShowPrevNextBtn()) {
                    View.OnClickListener clickListener1 = new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (!ICVoiceRecorderWnd.this.isShowPrevBtn()) return;

                            if(arg0.isClickable() == false)
                                return;

                            arg0.setClickable(false);

                            // saveし忘れ
                            if(voice_dialog.isStart){
                                voice_dialog.saveVoice();
                            }

                            String prevCompId = ICVoiceRecorderWnd.this.getPrevCompId();
                            ICVoiceRecorderWnd.this.showPrevNextComp(prevCompId, true);

                            ICVoiceRecorderWnd.this.closeInputComponentDialog();
                        }
                    };

                    View.OnClickListener clickListener2 = new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (!ICVoiceRecorderWnd.this.isShowNextBtn()) return;

                            if(arg0.isClickable() == false)
                                return;

                            arg0.setClickable(false);

                            // saveし忘れ
                            if(voice_dialog.isStart){
                                voice_dialog.saveVoice();
                            }

                            String nextCompId = ICVoiceRecorderWnd.this.getNextCompId();
                            ICVoiceRecorderWnd.this.showPrevNextComp(nextCompId, false);

                            ICVoiceRecorderWnd.this.closeInputComponentDialog();
                        }
                    };
                    // Prev and next are tagged with ids that match the left and right default
                    // toolbar orders defined below.
                    buttonInfos.add(new ToolbarButtonInfo(this, this.getPrevButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV, clickListener1));
                    buttonInfos.add(new ToolbarButtonInfo(this, this.getNextButton(), INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT, clickListener2));
                }
            } else {
                // 戻る・次へボタンが無い場合のダイアログタイトル領域
                if (this.hasTooltip()) {
                    // コンポーネントにTooltipがあればダイアログにタイトル表示領域を設ける
                    builder.setUseCustomTitle(240);
                } else {
                    builder.setUseCustomTitle(0);
                }
            }

            // 表示スクリーンサイズ
            Point size = OZStorage.getScreenSize(getContext());
            // 短い寸法の「dp」単位に変換
            float minDp = Math.min(
                    OZStorage.PxToDp(getContext(), size.x, true), OZStorage.PxToDp(
                            getContext(), size.y, false));

            // 短い寸法の「dp」が550以下の場合、短辺から余白を引いた幅をダイアログ最小幅とする
            if(minDp <= 550)
            {
                // Example: on a 720x1280 px screen whose short side is at most 550 dp,
                // nearlyCompleteWidth is 720; if 20 dp converts to 40 px, the minimum width
                // becomes 680 px, replacing the 550 dp width set earlier.
                int nearlyCompleteWidth;
                if (size.x <= size.y) {
                    nearlyCompleteWidth = size.x;
                } else {
                    nearlyCompleteWidth = size.y;
                }
                int marginBorder = OZStorage.DpToPx(getContext(), (float)20, true);
                builder.setMinWidth(nearlyCompleteWidth - marginBorder);
            }

            //ツールバーボタン追加
            this.addToolbarButtons(builder, buttonInfos);

            // voice_dialog gets the same dialog reference, so the key handlers below can dismiss
            // it through voice_dialog.m_dialog.
            m_dialog = builder.create();
            voice_dialog.m_dialog = m_dialog;

            // Every way of closing ends here: the voice view is stopped, its temp file cleared and
            // the view dropped, m_data goes to native code (an empty string if null), focus is
            // released and the dialog slot is freed.
            m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    m_isClicked = false;

                    voice_dialog.stopVoice();
                    voice_dialog.clearTempFile();
                    voice_dialog = null;

                    // 録音データをネイティブ側へ渡す
                    nativeOnVoiceRecorderData(Base64Encode(m_data));

                    ICVoiceRecorderWnd.this.nativeOnFocus(false);

                    closeInputComponentDialog();
                }
            });

            // Made focusable so the requestFocus call after show can give it focus.
            voice_dialog.setFocusable(true);
            voice_dialog.setFocusableInTouchMode(true);

            m_dialog.show();
            voice_dialog.requestFocus();
            onDialogChangeOrientation(m_dialog);
        }

        // m_dialog is never reset to null, so this fires only while no dialog has ever been
        // created for this component.
        if (m_dialog == null) {
            setStatus(STATUS_NONE);
        }
    }

    /**
     * Read from native code on every call; nothing is cached.
     */
    public int getRecordTimeLimit(){
        return nativeGetRecordTimeLimit();
    }

    // ダイアログのサイズを更新
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        // Only a dialog that is currently showing is resized; the superclass is notified in either
        // case.
        if (m_dialog != null && m_dialog.isShowing()) {
            onDialogChangeOrientation(m_dialog);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected boolean OnNextClick(Object tag) {

        voice_dialog.m_dialog.dismiss();
        this.showPrevNextComp(this.getNextCompId(), false);

        return true;
    }

    @Override
    protected boolean OnEnterKeyPress(KeyEvent keyEvent) {
        // The stored-data check comes first, so Enter plays an existing recording rather than
        // starting a new one.
        if(voice_dialog.existRecordData()){ // 録音データがあれば再生
            voice_dialog.performPlayBtnClick();
        } else if(!voice_dialog.isRecording()) {
            voice_dialog.performRecordBtnClick();
        } else { // 録音中なら保存
            voice_dialog.saveVoice();
        }

        return true;
    }

    @Override
    protected boolean OnConfirmClick(Object tag) {
        // Confirm only closes the dialog; the dismiss listener delivers m_data to native code.
        voice_dialog.m_dialog.dismiss();

        return true;
    }

    @Override
    protected boolean OnESCKeyPress(KeyEvent keyEvent) {
        // 録音中ならば停止ボタンを押下
        if(voice_dialog.isRecording()){
            voice_dialog.performRecordStopBtnClick();
        } else{ // Close
            voice_dialog.performCancelBtnClick();
        }
        return true;
    }

    @Override
    protected boolean OnTabKeyPress(KeyEvent keyEvent) {
        // Shift selects the previous component and also serves as the direction flag for
        // showPrevNextComp, matching the true/false passed by the prev/next buttons.
        boolean keyShift = keyEvent.isShiftPressed();

        // saveし忘れ
        if(voice_dialog.isStart){
            voice_dialog.saveVoice();
        }

        // 前または次のコンポーネントへ移動
        String nextCompId = keyShift ? ICVoiceRecorderWnd.this.getPrevCompId() :ICVoiceRecorderWnd.this.getNextCompId();
        ICVoiceRecorderWnd.this.showPrevNextComp(nextCompId, keyShift);

        ICVoiceRecorderWnd.this.closeInputComponentDialog();
        return true;
    }

    @Override
    protected boolean OnDelKeyPress(KeyEvent keyEvent) {
        // 録音中でなければ未入力ボタンを押下
        if(!voice_dialog.isRecording()){
            voice_dialog.performDontInputBtnClick();
        }
        // The key is consumed even when it is ignored during recording.
        return true;
    }


    /**
     * 最大録音時間を取得する。
     */
    private native int nativeGetRecordTimeLimit();
    // isReadOnlyを取得
    private native boolean nativeIsReadOnly();

    // ツールバー左端に配置するボタンを返す
    @Override
    public ArrayList leftToolbarButtonsDefaultOrder() {
        // Only the prev button is placed on the left, and only the next button on the right.
        ArrayList buttonOrder = new ArrayList();
        buttonOrder.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_PREV);
        return buttonOrder;
    }

    // ツールバー右端に配置するボタンを返す
    @Override
    public ArrayList rightToolbarButtonsDefaultOrder() {
        ArrayList buttonOrder = new ArrayList();
        buttonOrder.add(INTPUTCOMPONENT_TOOLBAR_BUTTON_NEXT);
        return buttonOrder;
    }

    // コンポーネントの描画
    @Override
    protected void realDraw(Canvas canvas, float left, float top, float right, float bottom, float scale, int fontSize, Typeface typeface) {
        OZTypeface ozTypeface = new OZTypeface(canvas, typeface);

        setComponentBounds(left, top, right, bottom, scale);

        // Clipping is bracketed by save/restore so it does not affect later drawing on the same
        // canvas.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);

        // The background is drawn without anti-aliasing and is skipped only for a transparent
        // e-form component.
        realDraw_paint.setAntiAlias(false);
        if (!isEform() || isEform() && !isComponentTransparent()) {
            realDraw_paint.setColor(getComponentBackGroundColor());
            canvas.drawRect(left, top, right, bottom, realDraw_paint);
        }

        // Example: fontSize 12 at scale 1.5 gives 18; abs keeps the size positive if either factor
        // is negative.
        float textSize = Math.abs(fontSize * scale);
        realDraw_paint.setAntiAlias(true);
        realDraw_paint.setColor(getComponentTextColor());
        ozTypeface.setTypefaceToPaint(realDraw_paint);
        realDraw_paint.setTextSize(textSize);
        realDraw_paint.setFakeBoldText(isTextBold());

        // 録音データがあればtext2を表示
        String[] tokens = m_data != null ? m_text2_tokens : m_text1_tokens;
        drawTextSelf(canvas, realDraw_paint, tokens, left, top, right, bottom, textSize, getComponentGravity());

        canvas.restore();
    }


    protected void setComponentData(String data){
        // Empty or unparsable input leaves m_data null, so the no-recording label is drawn; a data
        // URI also updates m_mimeType. Unlike setVoiceData, this does not invalidate the page.
        this.m_data = Base64Decode(data);
    }

    protected void setComponentText(String text1, String text2) {
        m_text1 = text1;
        m_text2 = text2;

        // Both texts are tokenized in the same direction, taken from the current gravity.
        boolean reverse = isReverseTextToken(getComponentGravity());

        m_text1_tokens = getTextToken(m_text1, reverse);
        m_text2_tokens = getTextToken(m_text2, reverse);
    }

    protected void setComponentGravity(int gravity, boolean isEform) {
        // The reversal flag is read before and after the gravity is set, and the tokens are
        // rebuilt only if the flag changed; a switch between two gravities with the same flag
        // keeps the tokens.
        boolean need_reverse_lastOnce = isReverseTextToken(getComponentGravity());

        setComponentTextGravity(gravity);

        boolean need_reverse = isReverseTextToken(getComponentGravity());

        if (need_reverse_lastOnce != need_reverse) {
            m_text1_tokens = getTextToken(m_text1, need_reverse);
            m_text2_tokens = getTextToken(m_text2, need_reverse);
        }

        setIsEform(isEform);
    }

    @Override
    protected void setComponentFocus(boolean focus) {
        super.setComponentFocus(focus);
        // Repaints 300 ms later, and only if a page view is attached at that moment.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getPageView() != null) {
                    getPageView().invalidate();
                }
            }


        }, 300);

    }

}
