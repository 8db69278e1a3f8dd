/*
 * Shows a questionnaire as an HTML page in a web view, with a toolbar along the bottom inflated
 * from a large or small layout. The toolbar has an opacity slider, font-size buttons, an exit
 * button and, in the small layout only, left/right buttons. Every control's touch handler calls
 * the listener's DisallowMovePage and TouchEvent, so touches on the panel tell the listener to
 * keep the page from turning. On the first page load, JavaScript hooks set up the form. Submitting
 * navigates to an "abook-api" URL, whose query is sent through EnqueteLogic, stored locally and
 * answered with an end or message screen. Opacity and font changes are also sent through
 * MeetingManager whenever it reports sendable.
 */
package jp.ralnovio.abook.abv.ui.viewer.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Timestamp;

import jp.ralnovio.abook.abv.bl.acms.client.json.content.ActionInfoJSON;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.dto.EnqueteDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.EnqueteLogic;
import jp.ralnovio.abook.abv.bl.websocket.MeetingManager;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.viewer.activity.ContentViewActivity;
import jp.ralnovio.adf.util.DateTimeUtil;

import org.json.adf.JSONObject;

public class EnqueteLayout extends RelativeLayout {
	
	protected static final String TAG = "EnqueteLayout";

	public static final int HALF_WIDTH = 340;

	/**
	 * Fraction of the seek bar's maximum used as the starting progress; 1.0 sets progress to
	 * getMax(), so the web view starts fully opaque.
	 */
	private static final float INIT_ALPHA = 1.0f;
	
	private int mPageNum;
	
	private OnWebViewListener webViewListener;
	
	private ActionInfoJSON actionInfoJSON;
	
	private EnqueteWebView mWebView = null;
	
	private View layoutView;
	private LinearLayout seekLinear;
	private LinearLayout alphaLinear;
	private RelativeLayout btnLinear;

	private ImageButton btnLeft;
	private ImageButton btnRight;
	private ImageButton btnAlpha;
	private ImageButton btnFontSmall;
	private ImageButton btnFontBig;
	private ImageButton btnExit;
	
	private TextView alphaText;
	private TextView alphaStart;
	private TextView alphaEnd;
	private SeekBar alphaSeekBar;
	/**
	 * True while the slider row is visible; btnAlpha flips it on each click.
	 */
	private boolean alphaFlag = false;
	/**
	 * Stays false until the first onPageFinished has run the setup scripts; later page finishes
	 * take the reply-recording branch instead.
	 */
	private boolean pageStart;
	private long abEnqueteId;
	private Activity context;
	/**
	 * Set by toolbar touches; when set together with btnLinearTouch or seekLinearTouch, the web
	 * view's touch listener consumes its next event and clears the other two flags but leaves this
	 * one set.
	 */
	private boolean webViewTouch = false;
	private boolean btnLinearTouch = false;
	private boolean seekLinearTouch = false;
	private MeetingManager meetingManager;
	/**
	 * The context is cast to Activity, so it must be one; actionInfoJSON and its question number
	 * must be non-null, because the question number is later compared with equals.
	 */
	public EnqueteLayout(Context context, EnqueteWebView webView, long contentId, int pageNum, ActionInfoJSON actionInfoJSON, String url, int questionNo, boolean isDisplayTow, OnWebViewListener webViewListener) {
		super(context);

		this.context = (Activity) context;
		this.mPageNum = pageNum;
		this.webViewListener = webViewListener;
		this.actionInfoJSON = actionInfoJSON;
		abEnqueteId = actionInfoJSON.getEnqueteId();
		final long abObjectId = actionInfoJSON.getObjectId();
		final String abQuestionNo = actionInfoJSON.getQuestionNo();

		meetingManager = MeetingManager.getInstance();
		
		// A web view passed in keeps its page, settings and touch handling; only the layout rules
		// and the WebViewClient below are applied to it.
		if(webView != null)
		{
			mWebView = webView;
		}
		else
		{
			
			this.mWebView = new EnqueteWebView(context);
			this.mWebView.getSettings().setJavaScriptEnabled(true);
			// These extra settings apply only on API 23 exactly, not on later versions.
			if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.M) {
				WebSettings ws = mWebView.getSettings();
		        ws.setSupportMultipleWindows(true);	
		        ws.setLoadsImagesAutomatically(true);
		        ws.setBuiltInZoomControls(true);
		        ws.setSupportZoom(true);
		        ws.setLoadWithOverviewMode(true);
		        ws.setUseWideViewPort(true);
				ws.setPluginState(WebSettings.PluginState.ON);
				ws.setDomStorageEnabled(true);
				ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			}
			this.mWebView.getSettings().setAllowFileAccess(true);
			if(Logger.isDebugEnabled()) {
				WebView.setWebContentsDebuggingEnabled(true);
			}

			this.mWebView.setHorizontalScrollBarEnabled(true);
			this.mWebView.setVerticalScrollBarEnabled(true);

			// This resolves to EnqueteWebView's int overload, so 255 means fully opaque.
			this.mWebView.setAlpha(255);

			// Down, move and up events always notify the listener. The event is consumed only when
			// a toolbar touch flag is pending; otherwise it returns false so the page still
			// receives it.
			this.mWebView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
								|| event.getAction() == MotionEvent.ACTION_UP) {
						if(webViewTouch && btnLinearTouch || webViewTouch && seekLinearTouch) {
							seekLinearTouch = false;
							btnLinearTouch = false;
							webViewListener.DisallowMovePage();
							webViewListener.TouchEvent();
							return true;
						}
						webViewListener.DisallowMovePage();
						webViewListener.TouchEvent();
					}
					return false;
				}
			});
			
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				this.mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			this.mWebView.loadUrl(url);
		}


		int widthPara = ViewGroup.LayoutParams.MATCH_PARENT;
		int heightPara = ViewGroup.LayoutParams.WRAP_CONTENT;

		int ResLayout;
		// isDisplayTow picks the large layout; the small layout also gets its left/right buttons
		// wired at the isDisplayTow check further down.
		if(isDisplayTow) {
			ResLayout = R.layout.enqute_webview_large;
		} else {
			ResLayout = R.layout.enqute_webview_small;
		}

		layoutView = ((Activity)context).getLayoutInflater().inflate(ResLayout, null);

		// The web view is added first, at full size with a 20-pixel bottom margin, and the toolbar
		// is added after it. RelativeLayout draws children in order, so the toolbar appears on top
		// of the page's lower edge.
		RelativeLayout.LayoutParams layoutParams = createParam(widthPara, ViewGroup.LayoutParams.MATCH_PARENT);

		layoutParams.addRule(RelativeLayout.ABOVE, R.layout.enqute_webview_large);

		layoutParams.bottomMargin = 20;

		this.addView(mWebView, layoutParams);

		RelativeLayout.LayoutParams layoutParam = createParam(widthPara, heightPara);
		layoutParam.addRule(ALIGN_PARENT_BOTTOM);
		this.addView(layoutView, layoutParam);

		// findViewById searches this layout's children, so these lookups work only because
		// layoutView was added above.
		seekLinear = (LinearLayout) findViewById(R.id.seek_linear);
		// Touches on the slider rows set seekLinearTouch and webViewTouch, so the web view's
		// listener swallows the following event.
		seekLinear.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE ||
						event.getAction() == MotionEvent.ACTION_UP) {
					webViewListener.DisallowMovePage();
					webViewListener.TouchEvent();
					seekLinearTouch = true;
					webViewTouch = true;
					return true;
				}
				return  false;
			}
		});

		alphaLinear = (LinearLayout) findViewById(R.id.alpha_linear);
		alphaLinear.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE ||
						event.getAction() == MotionEvent.ACTION_UP) {
					webViewListener.DisallowMovePage();
					webViewListener.TouchEvent();
					seekLinearTouch = true;
					webViewTouch = true;
					return true;
				}
				return  false;
			}
		});

		// The label and number views only block paging; they set no flags.
		alphaText = (TextView) findViewById(R.id.alpha_text);

		alphaText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE ||
						event.getAction() == MotionEvent.ACTION_UP) {
					webViewListener.DisallowMovePage();
					webViewListener.TouchEvent();
					return true;
				}
				return  false;
			}
		});

		alphaSeekBar = (SeekBar) findViewById(R.id.light_SeekBar);

		// Each progress value goes straight to the web view's 0–255 alpha. It is broadcast as a
		// fraction, e.g. progress 128 → 128/255 ≈ 0.502.
		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				webViewListener.DisallowMovePage();
				webViewListener.TouchEvent();
				mWebView.setAlpha(progress);
				if(meetingManager.isSendable()){
					JSONObject alpha = new JSONObject();
					alpha.put("alpha", (float)progress / 255.0f);
					meetingManager.sendWs("questionnaireAction", contentId, mPageNum, abObjectId, alpha);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				webViewListener.DisallowMovePage();
				webViewListener.TouchEvent();
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				webViewListener.DisallowMovePage();
				webViewListener.TouchEvent();
			}
		};
		alphaSeekBar.setOnSeekBarChangeListener(listener);

		// setProgress fires onProgressChanged when the value changes, so construction can already
		// apply and broadcast an alpha value.
		alphaSeekBar.setProgress((int)(alphaSeekBar.getMax() * INIT_ALPHA));

		alphaStart = (TextView) findViewById(R.id.number_start);

		alphaStart.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE ||
						event.getAction() == MotionEvent.ACTION_UP) {
					webViewListener.DisallowMovePage();
					webViewListener.TouchEvent();
					return true;
				}
				return  false;
			}
		});

		alphaEnd = (TextView) findViewById(R.id.number_end);

		alphaEnd.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE ||
						event.getAction() == MotionEvent.ACTION_UP) {
					webViewListener.DisallowMovePage();
					webViewListener.TouchEvent();;
					return true;
				}
				return  false;
			}
		});

		// The button row sets btnLinearTouch instead of seekLinearTouch, with the same effect on
		// the web view's listener.
		btnLinear = (RelativeLayout) findViewById(R.id.btn_linear);
		btnLinear.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE ||
						event.getAction() == MotionEvent.ACTION_UP) {
					webViewListener.DisallowMovePage();
					webViewListener.TouchEvent();
					btnLinearTouch = true;
					webViewTouch = true;
					return true;
				}
				return  false;
			}
		});


		if(!isDisplayTow) {
			configureLeftRightButton(webViewListener);
		}

		
		// Each click toggles the slider row, its two labels and the seek bar together between
		// VISIBLE and GONE.
		btnAlpha = (ImageButton) findViewById(R.id.light_btn);
		btnAlpha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!alphaFlag) {
					seekLinear.setVisibility(View.VISIBLE);
					alphaStart.setVisibility(View.VISIBLE);
					alphaEnd.setVisibility(View.VISIBLE);
					alphaSeekBar.setVisibility(View.VISIBLE);
					alphaFlag = true;
				} else {
					seekLinear.setVisibility(View.GONE);
					alphaStart.setVisibility(View.GONE);
					alphaEnd.setVisibility(View.GONE);
					alphaSeekBar.setVisibility(View.GONE);
					alphaFlag = false;
				}
			}
		});
		// The button touch listeners return false so the click listener still receives the tap
		// after paging is blocked.
		btnAlpha.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE ||
						event.getAction() == MotionEvent.ACTION_UP) {
					webViewListener.DisallowMovePage();
					webViewListener.TouchEvent();;
				}
				return  false;
			}
		});

		btnFontSmall = (ImageButton) findViewById(R.id.font_small);
		// The font change is applied locally first, then broadcast as isBigFontSize=false so other
		// meeting participants can follow.
		btnFontSmall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFontSmall();
				if(meetingManager.isSendable()){
					JSONObject obj = new JSONObject();
					obj.put("isBigFontSize", false);
					meetingManager.sendWs("questionnaireAction", contentId, mPageNum, abObjectId, obj);
				}
			}
		});
		btnFontSmall.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE ||
						event.getAction() == MotionEvent.ACTION_UP) {
					webViewListener.DisallowMovePage();
					webViewListener.TouchEvent();;
				}
				return  false;
			}
		});


		btnFontBig = (ImageButton) findViewById(R.id.font_big);
		btnFontBig.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFontBig();
				if(meetingManager.isSendable()){
					JSONObject obj = new JSONObject();
					obj.put("isBigFontSize", true);
					meetingManager.sendWs("questionnaireAction", contentId, mPageNum, abObjectId, obj);
				}
			}
		});
		btnFontBig.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE ||
						event.getAction() == MotionEvent.ACTION_UP) {
					webViewListener.DisallowMovePage();
					webViewListener.TouchEvent();;
				}
				return  false;
			}
		});


		btnExit = (ImageButton) findViewById(R.id.research_exit);
		// The cache is cleared before the listener closes the panel.
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// アンケート終了時webView.clearCache(true)を行う
				mWebView.clearCache(true);
				webViewListener.close();
			}
		});

		btnExit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE ||
						event.getAction() == MotionEvent.ACTION_UP) {
					webViewListener.DisallowMovePage();
					webViewListener.TouchEvent();;
				}
				return  false;
			}
		});


			// This client is installed on both new and reused web views, so every page load in
			// either one goes through it.
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {

					Logger.d(TAG, "abQuestionNo : " + abQuestionNo);
					// On any load after the first, action type 15 with replyLimit 1 stores a reply
					// with an empty param and replyFlg true, without contacting the server.
					if(pageStart) {
						if(getActionInfoJSON().getActionType() == 15 && getActionInfoJSON().getReplyLimit() == 1){
							final EnqueteDto dto = new EnqueteDto();
							dto.abObjectId = abObjectId;
							dto.abEnqueteId = abEnqueteId;
							dto.contentId = contentId;
							dto.param = "";
							dto.replyDateStr = DateTimeUtil.getCurrentTimestamp();
							dto.replyFlg = true;
							AbstractLogic.getLogic(EnqueteLogic.class).insertEnquete(dto);
						}
					}
					else
					{
						//送信結果を端末に保持しない場合のフラグ
						mWebView.loadUrl("javascript:setResultSendType(" + true + ")");
						if (Build.VERSION.SDK_INT == 15) {
							mWebView.loadUrl("javascript:setAndroid403(" + true + ")");
						}

						if(!abQuestionNo.equals("0")) {
							mWebView.loadUrl("javascript:initDisplay('" + abQuestionNo + "')");
						}
						pageStart = true;
					}
					// Runs after every page load; action type 14 with sendResult 0 also calls the
					// page's changeButton.
					callFixWidth();
					if(getActionInfoJSON().getActionType() == 14
							&& getActionInfoJSON().getSendResult() == 0) {
						callChangeButton();
					}


				}

				// Zooming rescales the inputs, so the fixed widths are applied again.
				public void onScaleChanged(WebView view, float oldScale, float newScale) {
					super.onScaleChanged(view, oldScale, newScale);
					callFixWidth();
				}

				// Builds one javascript: URL of three jQuery calls. They set text inputs and
				// textareas not marked notResize to 237px wide; textareas also get 16px text.
				protected void callFixWidth()
				{
					//回答画面の項目の幅を調整する
					int htmlInputWidth = 237;
					Logger.d(TAG,"htmlInputWidth : " + htmlInputWidth) ;

					StringBuffer buff = new StringBuffer();
					buff.append("javascript:jQuery(\":input:text\").not(\".notResize\").css(\"width\",\"" +  htmlInputWidth + "px\").css(\"vertical-align\",\"middle\");");
					buff.append("javascript:jQuery(\"textarea\").not(\".notResize\").css(\"width\",\"" +  htmlInputWidth + "px\").css(\"font-size\",\"16px\");");
					buff.append("javascript:jQuery(\":text\").not(\".notResize\").css(\"width\",\"" +  htmlInputWidth + "px\");");
					mWebView.loadUrl(buff.toString());
				}

				protected void callChangeButton() {
					Logger.d(TAG, "changeButton : ");
					mWebView.loadUrl("javascript:changeButton()");

				}

				/**
				 * クエリー部分を取得
				 */
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// 回答後に終了画面を表示するか
					boolean endlessFlag = !(getActionInfoJSON().getActionType() == 14
							&& getActionInfoJSON().getShowResult() == 0);

					// 送信結果を端末に保持する場合？(回答結果からパラメータを読み取ってそのまま送信)
					boolean resultTransferFlag = !(getActionInfoJSON().getActionType() == 14
							&& getActionInfoJSON().getSendResult() == 0);

					if (url.startsWith("abook-api")) {

						// The questionnaire id is removed from the activity's shared map as soon
						// as an answer is submitted.
						if (ContentViewActivity.enqueteMap.containsKey(abEnqueteId))
						{
							ContentViewActivity.enqueteMap.remove(abEnqueteId);
						}

						//リストや画像プルダウン等があるのでgetQuery()でクエリ情報を取得する
						String param = Uri.parse(url).getQuery();

						Timestamp replyDate = DateTimeUtil.getCurrentTimestamp();

						final EnqueteDto dto = new EnqueteDto();
						dto.abObjectId = abObjectId;
						dto.abEnqueteId = abEnqueteId;
						dto.contentId = contentId;
						dto.param = param;

						final EnqueteLogic logic = AbstractLogic.getLogic(EnqueteLogic.class);

						dto.replyDateStr = replyDate;
						if (resultTransferFlag) {
							//回答送信結果の設定
							try {
								// The server's success flag becomes replyFlg, so a false status is
								// stored as unsent.
								boolean status = logic.enqueteReply(dto.contentId, dto.abObjectId, replyDate, dto.param);
								dto.replyFlg = status;
							} catch (NetworkDisconnectedException nde) {
								dto.replyFlg = false;
								Logger.e(TAG, "enqueteReply error", nde);
								if (getActionInfoJSON().getActionType() == 14
										&& !ABVDataCache.getInstance().serviceOption.isTransmitExamAtOffline()) {
									//テスト機能
									ABVToastUtil.showMakeText(getContext(),
											getContext().getString(R.string.exam_message),
											Toast.LENGTH_LONG);
									return true;
								}
							} catch (Exception e) {
								dto.replyFlg = false;
								Logger.e(TAG, "enqueteReply error", e);
								ABVToastUtil.showMakeText(getContext(),
										getContext().getString(R.string.ERROR),
										Toast.LENGTH_LONG);
							}
						} else {
							dto.replyFlg = true;
						}

						// The answer is stored locally on every path that reaches here, whether or
						// not sending succeeded.
						logic.insertEnquete(dto);

						if (endlessFlag) {
							mWebView.loadUrl("javascript:showEnd()");
						} else {
							mWebView.loadUrl("javascript:showMsgs()");
						}
					}
					return true;
				}
			});


	}
	
	/**
	 * Called only for the small layout. Clicks forward to the listener's Left/Right, and touches
	 * block paging without consuming the event.
	 */
	private void configureLeftRightButton(OnWebViewListener webViewListener) {
		btnLeft = (ImageButton) findViewById(R.id.move_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webViewListener.Left();
			}
		});
		btnLeft.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE ||
						event.getAction() == MotionEvent.ACTION_UP) {
					webViewListener.DisallowMovePage();
					webViewListener.TouchEvent();;
				}
				return  false;
			}
		});
		
		btnRight = (ImageButton) findViewById(R.id.move_right);
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webViewListener.Right();
			}
		});
		btnRight.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE ||
						event.getAction() == MotionEvent.ACTION_UP) {
					webViewListener.DisallowMovePage();
					webViewListener.TouchEvent();;
				}
				return  false;
			}
		});
	}
	
	private RelativeLayout.LayoutParams createParam(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	/**
	 * Asks for confirmation. "No" only dismisses; "yes" removes the questionnaire id from the
	 * activity's map and closes the panel through the listener.
	 */
	public void showEnqueteDialog() {
		ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(context, R.string.enquete);

		dialog.setMessage(R.string.enquete_alert_message);

		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (ContentViewActivity.enqueteMap.containsKey(abEnqueteId)) {
					ContentViewActivity.enqueteMap.remove(abEnqueteId);
				}

				webViewListener.close();
			}
		});
		dialog.show();
	}

	/**
	 * Sets the web view's alpha, 0 to 255, without moving the seek bar or broadcasting.
	 */
	public void setAlpha(int alpha) {
		mWebView.setAlpha(alpha);
	}
	
	/**
	 * These forward to the listener, with no broadcast.
	 */
	public void right(){
		webViewListener.Right();
	}
	
	public void left(){
		webViewListener.Left();
	}
	
	public void close(){
		webViewListener.close();
	}
	/**
	 * Runs the page's font script and swaps the two button images. It does not broadcast, unlike
	 * the button click, so it can apply a change received from elsewhere.
	 */
	public void setFontSmall(){
		mWebView.loadUrl("javascript:defaultFontSize()");
		btnFontSmall.setBackgroundResource(R.drawable.btn_small_font_on);
		btnFontBig.setBackgroundResource(R.drawable.btn_big_font_off);
	}
	public void setFontBig(){
		mWebView.loadUrl("javascript:largeFontSize()");
		btnFontSmall.setBackgroundResource(R.drawable.btn_small_font_off);
		btnFontBig.setBackgroundResource(R.drawable.btn_big_font_on);

	}
	
	/**
	 * DisallowMovePage and TouchEvent are called together on touches throughout the panel; Right,
	 * Left and close come from buttons or the public methods.
	 */
	public interface OnWebViewListener {
		void Right();
		void Left();
		void close();
		void TouchEvent();
		void DisallowMovePage();
	}
	
	public ActionInfoJSON getActionInfoJSON(){
		return actionInfoJSON;
	}
	
	public EnqueteWebView getWebView(){
		return mWebView;
	}
}
