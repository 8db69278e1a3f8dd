/*
 * Builds and runs the on-screen frame of a camera image picker whose settings, buttons and layout
 * slots live in the parent ICImagePickerWnd. The constructor fits the preview size to the source
 * aspect ratio and has getDefaultImagePickerView build a full-screen tree. That tree holds top,
 * bottom and middle strips, optional tooltip and sign bands above and below the preview, and an
 * absolute layer placed on the parent's component rectangle. The constructor then adds an ID guide
 * overlay for the ID camera style and a blinking view that watches the screen power state. The
 * button setters share linearLayout1 to linearLayout4, so each one depends on rows made by setters
 * called before it. Clicks on the four action buttons come back through onClick and are dispatched
 * either by custom action code or by content description.
 */
package oz.client.shape.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import oz.main.OZStorage;
import oz.util.OZButton;

/**
 * Root FrameLayout of the picker window; it keeps only its own rows and views, while the buttons,
 * strips, positions and flags it reads and fills are public fields of the parent.
 */
public class OZImagePickerWnd extends FrameLayout implements View.OnClickListener{
	/**
	 * Sized to the parent's component rectangle grown by borderMargin on every side;
	 * getDefaultImagePickerView creates it and the constructor later adds the camera frame into
	 * it, so it is null until that method has run.
	 */
	RelativeLayout ImagePickerRelativeLayout = null;
	/**
	 * Full-window absolute layer that holds ImagePickerRelativeLayout at the component's screen
	 * coordinates; it is added to the root after every strip, so it draws above them.
	 */
	AbsoluteLayout ImagePickerOverLapAbsoluteLayout = null;
	/**
	 * Row made by setPrevButtonLayout; setNextButtonLayout and, for matching viewer positions, the
	 * shoot, choose and save setters append into it, so prev must be laid out first.
	 */
	LinearLayout linearLayout1;
	LinearLayout linearLayout2;
	/**
	 * Row holding close and/or shoot; setCloseButtonLayout creates it when isSameLayout is true,
	 * otherwise setShootButtonLayout does, and the later setters append into whichever instance is
	 * current.
	 */
	LinearLayout linearLayout3;
	/**
	 * Row created at the start of every setCloseButtonLayout call; it takes the close button in
	 * some left positions and the next button in the non-left fallback.
	 */
	LinearLayout linearLayout4;
	LinearLayout linearLayout5;
	LinearLayout linearLayout6;
	
	/**
	 * Single-line black label inside the white top tooltip bar; its text is the parent's second
	 * tooltip string.
	 */
	TextView _tooltipTextView_top;
	
	/**
	 * Pixel margin added on each side of the component rectangle, and once to the preview size for
	 * the blinking view; with a component 100..500 wide the relative layout is 412 wide starting
	 * at x 94.
	 */
	int borderMargin = 6;
	ICImagePickerWnd parent;
	Context m_context;
	OZImagePickerIDGuideView guideView;
	private ProgressBar mIDProgressBar;
	/**
	 * True while the screen was on at the last check; onDraw clears it when the screen is seen
	 * off, so the next draw with the screen on closes the window exactly once and sets it back.
	 */
	boolean isPowerFlag = true;
	
	/**
	 * w and h are the available preview size and pw and ph the size whose proportions must be
	 * kept; the parent must already hold its component rectangle, button settings and position
	 * codes, since the layout is built from them here.
	 */
	public OZImagePickerWnd(Context context, ICImagePickerWnd parent, float w, float h, float pw, float ph) {
		super(context);

		this.parent = parent;
		m_context = context;
		// The picker starts in the shutter-clicked state only when the parent already holds a
		// bitmap.
		if(this.parent.isNullBitmap()) this.parent.isShutterClicking = false;
		else this.parent.isShutterClicking = true;
		
		// keep the aspect ratio of the preview
		float wR = w / pw;
		float hR = h / ph;
		// One side shrinks so w:h equals pw:ph while still fitting the given box. Example w=600,
		// h=600, pw=400, ph=300: wR=1.5, hR=2, so wR<hR and h becomes 300*600/400=450, giving
		// 600x450. Equal ratios leave both values untouched.
		if(wR != hR)
		{
			if(wR > hR)
				w = pw * h / ph;
			else 
				h = ph * w / pw;
		}
		
		// Must run before anything below: it creates ImagePickerRelativeLayout and the four
		// OZButtons that the later lines use.
		View root = getDefaultImagePickerView(context, w, h);
		addView(root, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// For the ID camera style the guide view gets the component rectangle and is stored on the
		// parent; the large progress bar starts hidden and is added last, so it is drawn centered
		// above the guide.
		if(parent.getCameraType() == ICImagePickerWnd.CAMERA_STYLE_ID){
			
			mIDProgressBar = new ProgressBar(this.parent.getContext(), null, android.R.attr.progressBarStyleLarge);
			mIDProgressBar.setVisibility(View.GONE);
		    guideView = new OZImagePickerIDGuideView(getContext(), parent, mIDProgressBar);
		    guideView.setComponentPos(parent.m_cLeft, parent.m_cTop, parent.m_cRight, parent.m_cBottom);
		    addView(guideView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			this.parent.guideView = guideView;
		    FrameLayout.LayoutParams IDLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		    addView(mIDProgressBar, IDLayoutParams);
		}
		
		// camView centers the blinking view pv inside the relative layout; it is the frame sized
		// to the fitted preview plus one borderMargin.
		FrameLayout camView = new FrameLayout(context);
		
		// Captured as final so the anonymous view below can read the screen state on each draw.
		final PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
		// closes the window once the screen is switched back on
		View pv = new View(context){
			@Override
			public void onDraw(Canvas canvas) {
				// The screen state is sampled only when this view draws; the invalidate in the
				// animation end listener requests such a draw, and only an off-then-on sequence
				// reaches the close branch.
				boolean result = powerManager.isScreenOn();
				if(result && !isPowerFlag){
					// Closing here skips the flush animation and asks the parent to redraw; the
					// flag is then reset so later draws with the screen on do nothing.
					parent.isFlushAnimation = false;
					parent.closeWindow(false);
					parent.postInvalidate();
					isPowerFlag = true;
				}
				else if(!result){
					isPowerFlag = false;
				}
			}
		};
		
		// Two-second pulse: fade in over the first 1000 ms, then fade out from 1000 to 2000 ms via
		// the start offset; the set is built with a shared interpolator.
		AlphaAnimation a01 = new AlphaAnimation(0, 1);
		a01.setDuration(1000);
		AlphaAnimation a10 = new AlphaAnimation(1, 0);
		a10.setDuration(1000);
		a10.setStartOffset(1000);

		AnimationSet as = new AnimationSet(true);
		as.addAnimation(a01);
		as.addAnimation(a10);
		pv.startAnimation(as);
		as.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Requests one more draw after the pulse ends so onDraw can check the screen state
				// again.
				pv.invalidate();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		// pv is centered in camView at preview size plus borderMargin; camView fills the relative
		// layout and is centered vertically in it.
		camView.addView(pv, new FrameLayout.LayoutParams((int)w+borderMargin, (int)h+borderMargin, Gravity.CENTER));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ImagePickerRelativeLayout.addView(camView, layoutParams);
		
		// The four buttons exist only after getDefaultImagePickerView, so registering this window
		// as their listener must come after the tree is built.
		parent.setOZButtonOnClickListener(parent.OZButton1, this);
		parent.setOZButtonOnClickListener(parent.OZButton2, this);
		parent.setOZButtonOnClickListener(parent.OZButton3, this);
		parent.setOZButtonOnClickListener(parent.OZButton4, this);
	}

	/**
	 * Routes a button click. When shoot or close has a custom action code, or choose or save is
	 * shown with a custom code, it dispatches on the button's action code. Otherwise it dispatches
	 * on the content description string. With the default mapping, a button described "choose"
	 * calls showGallery.
	 */
	private void setReShootDescript(View v){
		CharSequence Descript = v.getContentDescription();
		// getCustomAction(id) returns id when an action is not remapped, so each inequality means
		// that button was customised; choose and save count only when one of them is shown.
		if(parent.getCustomAction(ICImagePickerWnd.OZBTN_ID_SHOOT) != ICImagePickerWnd.OZBTN_ID_SHOOT || ((parent.m_isShowChooseButton || parent.m_isShowSaveButton) && (parent.getCustomAction(ICImagePickerWnd.OZBTN_ID_CHOOSE) != ICImagePickerWnd.OZBTN_ID_CHOOSE || parent.getCustomAction(ICImagePickerWnd.OZBTN_ID_SAVE) != ICImagePickerWnd.OZBTN_ID_SAVE)) || parent.getCustomAction(ICImagePickerWnd.OZBTN_ID_CLOSE) != ICImagePickerWnd.OZBTN_ID_CLOSE) { 
			
			// v must be an OZButton here; any action code other than shoot, choose or save is
			// handled as close.
			switch(((OZButton) v).getAction()) {
			case ICImagePickerWnd.OZBTN_ID_SHOOT:
				// The pressed view goes first; when it is OZButton1 the others passed are 2, 3 and
				// 4, for any other view 1, 3 and 4 are passed.
				if(v == parent.OZButton1) {
					parent.shutterAction(v, parent.OZButton2, parent.OZButton3, parent.OZButton4);
				} else {
					parent.shutterAction(v, parent.OZButton1, parent.OZButton3, parent.OZButton4);
				}  
				break;
			case ICImagePickerWnd.OZBTN_ID_CHOOSE:
				parent.showGallery();
				break;
			case ICImagePickerWnd.OZBTN_ID_SAVE : 
				// Saving needs a bitmap and a clickable button; clickability is cleared while
				// showSave runs, so a click that reaches this check during the call is ignored.
				if(!parent.isNullBitmap(false) && v.isClickable()) {
					v.setClickable(false);
					parent.showSave();
					v.setClickable(true);
				}
				break;
			default: 
				// Close also ends the parent's scroll-ignoring state that the picker set up.
				parent.closeAction();
				parent.endIgnoreScrollEvent();
				break;
			}
		} else {
			// String.equals only matches a String with the same text, so a description that is
			// some other CharSequence type, or null, falls through to the last branch.
			if("shutter".equals(Descript) || "reshutter".equals(Descript)){
				if(v == parent.OZButton1) {
					parent.shutterAction(v, parent.OZButton2, parent.OZButton3, parent.OZButton4);
				} else {
					parent.shutterAction(v, parent.OZButton1, parent.OZButton3, parent.OZButton4);
				}
			}else if ("choose".equals(Descript)){
				// Choose opens the gallery in both dispatch modes.
				parent.showGallery();
			}else if ("save".equals(Descript)){
				if(!parent.isNullBitmap(false) && v.isClickable()) {
					parent.showSave();
				}
			}else{
				// Any other description, including null, goes to the confirm action in the image
				// picker window mode rather than straight to close.
				parent.chooseConfirmAction(ICImagePickerWnd.CONFIRM_MODE_OZIMAGEPICKERWND);
			}
		}
	}
	
	/**
	 * The condition reduces to isMiddle and not US language. In middle mode the button is added
	 * directly for either language, and outside middle mode it is wrapped in its own LinearLayout
	 * first. The text size is set after adding, in both cases.
	 */
	public void addViewbutton(LinearLayout ll, OZButton OzB) {
		if(parent.isMiddle() && !(parent.isLanguage_US() && parent.isMiddle())) {
			ll.addView(OzB);
		} else {
			LinearLayout llS = new LinearLayout(getContext());
			if(!parent.isMiddle()) {
				llS.addView(OzB);
				ll.addView(llS);
			} else {
				ll.addView(OzB);
			}
		}
		
		OzB.setTextSize(parent.getOZInputComponentButtonTextSize());
		
	}
	
	/**
	 * Builds the picker tree in drawing order: top strip, bottom strip, tooltip and sign band
	 * above the preview, sign band below it, middle strip, then the absolute layer on top. It then
	 * creates the four action buttons and places all buttons in an order the shared rows require.
	 * The returned FrameLayout fills its parent.
	 */
	public View getDefaultImagePickerView(Context context, float w, float h){
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	
		ImagePickerOverLapAbsoluteLayout = new AbsoluteLayout(context);
		ImagePickerRelativeLayout = new RelativeLayout(context);
		// Example with m_cLeft 100, m_cTop 200, m_cRight 500, m_cBottom 500 and margin 6: the
		// layout is 412x312 placed at (94, 194).
		ImagePickerRelativeLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
		(int)(parent.m_cRight-parent.m_cLeft+borderMargin*2), (int)(parent.m_cBottom - parent.m_cTop+borderMargin*2), (int)(parent.m_cLeft-borderMargin), (int)(parent.m_cTop-borderMargin)));
		
		// Gives the view the same bounds at once; the next layout pass recomputes them from the
		// layout params above.
		ImagePickerRelativeLayout.layout((int)(parent.m_cLeft-borderMargin), 
		(int)(parent.m_cTop-borderMargin), (int)(parent.m_cRight+borderMargin), (int)(parent.m_cBottom+borderMargin));
		
		ImagePickerOverLapAbsoluteLayout.addView(ImagePickerRelativeLayout);
		/* Top view */ 
		
		parent.linearLayoutViewerTopAndFlash = new LinearLayout(context);
		// Always created, because the flash/facing row and the viewer-top row are nested inside
		// it; it sits at the top of the window with 10px vertical padding.
		parent.linearLayoutViewerTopAndFlash.setOrientation(LinearLayout.VERTICAL);
		parent.linearLayoutViewerTopAndFlash.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		parent.linearLayoutViewerTopAndFlash.setPadding(OZStorage.padding_5, OZStorage.padding_10, OZStorage.padding_5, OZStorage.padding_10);
		layout.addView(parent.linearLayoutViewerTopAndFlash, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		
		// The flash/facing row appears only with the toolbar shown, at least one of the two
		// buttons enabled, and a camera style other than seal; the rows are left empty here and
		// the parent's setFlashButtonLayout and setFacingButtonLayout run after the buttons exist.
		if(parent.m_showToolbar && (parent.m_showFlashBtn || parent.m_showFacingBtn) && parent.getCameraType() != ICImagePickerWnd.CAMERA_STYLE_SEAL){
			parent.linearLayoutFlashAndFacing = new LinearLayout(context);
			parent.linearLayoutFlashAndFacing.setOrientation(LinearLayout.HORIZONTAL);
			parent.linearLayoutFlashAndFacing.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			
			parent.linearLayoutViewerTopAndFlash.addView(parent.linearLayoutFlashAndFacing);
			
			if(parent.m_showFlashBtn){				
				parent.linearLayoutFlashButton = new LinearLayout(context);
				parent.linearLayoutFlashButton.setOrientation(LinearLayout.HORIZONTAL);
				parent.linearLayoutFlashButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				parent.linearLayoutFlashButton.setPadding(OZStorage.padding_5, 0, OZStorage.padding_5, OZStorage.padding_10);
				parent.linearLayoutFlashAndFacing.addView(parent.linearLayoutFlashButton);
			}
			
			if(parent.m_showFacingBtn){				
				parent.linearLayoutFacingButton = new LinearLayout(context);
				parent.linearLayoutFacingButton.setOrientation(LinearLayout.HORIZONTAL);
				parent.linearLayoutFacingButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				parent.linearLayoutFacingButton.setPadding(OZStorage.padding_5, 0, OZStorage.padding_5, OZStorage.padding_10);
				parent.linearLayoutFlashAndFacing.addView(parent.linearLayoutFacingButton);
			}
		}
		
		// The viewer-top row exists when the icon group or the prev/next group is placed at viewer
		// top, including its left variant; the placement code later fills it through the parent.
		if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERTOP|| 
		   parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP || parent.m_prevNextIconPosition ==ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP_LEFT) {
			parent.linearLayoutViewerTop = new LinearLayout(context);
			parent.linearLayoutViewerTop.setOrientation(LinearLayout.HORIZONTAL);
			parent.linearLayoutViewerTop.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			parent.linearLayoutViewerTopAndFlash.addView(parent.linearLayoutViewerTop);
		}
	
		/* Bottom view */ 
		if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERBOTTOM ||
				parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERBOTTOM || parent.m_prevNextIconPosition ==ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERBOTTOM_LEFT) {
			// Bottom strip anchored with Gravity.BOTTOM; created when either group is at viewer
			// bottom or its left variant.
			parent.linearLayoutViewerBottom = new LinearLayout(context);
			parent.linearLayoutViewerBottom.setOrientation(LinearLayout.HORIZONTAL);
			parent.linearLayoutViewerBottom.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			parent.linearLayoutViewerBottom.setPadding(OZStorage.padding_5, OZStorage.padding_10, OZStorage.padding_5, OZStorage.padding_10);
			layout.addView(parent.linearLayoutViewerBottom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}

		/* Tooltip layout setting */
		if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP || 
		   parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP || parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT || (parent.getTooltip_2() != null && !"".equalsIgnoreCase(parent.getTooltip_2()))) {
			// This band exists when either group sits at camera top or a non-empty second tooltip
			// is set. Its height wraps content when a camera-top position caused it, and otherwise
			// equals the tooltip height.
			parent.linearLayoutSignTop = new LinearLayout(context);
			parent.linearLayoutSignTop.setOrientation(LinearLayout.HORIZONTAL);
			int h2 = parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP || parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP || parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT? FrameLayout.LayoutParams.WRAP_CONTENT : parent.getTooltipHeight();
			parent.linearLayoutSignTop.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h2));
			parent.linearLayoutSignTop.setGravity(Gravity.BOTTOM); 

			// Created only in this block; the prev/next placement below adds it into
			// linearLayoutSignTop with weight 17 when the parent reports a tooltip.
			parent.OZTooltipTextLayout = new LinearLayout(m_context);	
			parent.OZTooltipTextLayout.setGravity(Gravity.CENTER);
			parent.OZTooltipTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			// White bar of tooltip height with 10/5 padding that shows the label; it is stacked
			// above the sign row in tcontent.
			parent.OZTooltipTextLayout_Top = new LinearLayout(m_context);
			parent.OZTooltipTextLayout_Top.setGravity(Gravity.CENTER);

			parent.OZTooltipTextLayout_Top.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, parent.getTooltipHeight()));		
			parent.OZTooltipTextLayout_Top.setVisibility(View.VISIBLE);
			parent.OZTooltipTextLayout_Top.setPadding(OZStorage.padding_10, OZStorage.padding_5, OZStorage.padding_10, OZStorage.padding_5);				
			parent.OZTooltipTextLayout_Top.setBackgroundColor(Color.WHITE);
		
			_tooltipTextView_top = new TextView(m_context);
			_tooltipTextView_top.setText(parent.getTooltip_2());
			_tooltipTextView_top.setSingleLine();
			_tooltipTextView_top.setGravity(parent.getOZInputComponentTitleTextAlign());
			_tooltipTextView_top.setPadding(0, 0, 0, 0);
			_tooltipTextView_top.setTextColor(Color.BLACK);
			_tooltipTextView_top.setTextSize(TypedValue.COMPLEX_UNIT_DIP, parent.getOZInputComponentTitleTextSize());
			parent.OZTooltipTextLayout_Top.addView(_tooltipTextView_top,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));	
			
			AbsoluteLayout ab = new AbsoluteLayout(context);
			// x and y start as the icon layer margin and are widened for prev/next icons only when
			// the parent shows them.
			Point iconLayerSize = OZStorage.m_ImagePickericonMargin;
			int x = iconLayerSize.x;
			int y = iconLayerSize.y;
			if(parent.isShowPrevNextBtn()){
				// Both groups at camera top: x adds the prev/next margin and y takes the larger
				// height. Icons in viewer middle: x is replaced by the prev/next width. Other
				// prev/next camera-top cases: only y takes the larger height.
				if(	(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP && parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP) ||
						(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP && parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT)){
					x += OZStorage.m_ImagePickerPrevNexticonMargin.x;
					y = y < OZStorage.m_ImagePickerPrevNexticonMargin.y ? OZStorage.m_ImagePickerPrevNexticonMargin.y : y;
				}else if((parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERMIDDLE && parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP) ||
						(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERMIDDLE && parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT)){
					x = OZStorage.m_ImagePickerPrevNexticonMargin.x;
				}
				else if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP || parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT){
					y = y < OZStorage.m_ImagePickerPrevNexticonMargin.y ? OZStorage.m_ImagePickerPrevNexticonMargin.y : y;
				}	
			}
			
			RelativeLayout rl = new RelativeLayout(context);
			// The band is max(x, w) wide, centered on the component, and its bottom meets the
			// preview top. Example: cTop 200, cBottom 600, h 300, y 60, tooltip 40 gives height
			// 100, top 400-150-100=150, bottom 250, which is the preview top.
			float wp = x > w ? x : w;
			// The band width is kept on the parent for its own later layout.
			parent.m_buttonLayerWidth = wp;
			AbsoluteLayout.LayoutParams alp = new AbsoluteLayout.LayoutParams((int)wp, y + parent.getTooltipHeight(), (int)((parent.m_cLeft+parent.m_cRight)/2.0f-wp/2.0f), (int)((parent.m_cTop+parent.m_cBottom)/2.0f-h/2.0f-(y +parent.getTooltipHeight())));
			rl.setLayoutParams(alp);
			
			// Vertical stack: a 5px spacer, the tooltip bar, then the sign row.
			LinearLayout tcontent = new LinearLayout(m_context);
			tcontent.setOrientation(LinearLayout.VERTICAL);
			TextView empty = new TextView(getContext());
			tcontent.addView(empty,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, OZStorage.padding_5));
			tcontent.addView(parent.OZTooltipTextLayout_Top, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, parent.getTooltipHeight()));
			tcontent.addView(parent.linearLayoutSignTop);
			
			// The sign row gets a white background only when there is tooltip text, so it blends
			// with the bar above it.
			if(parent.getTooltip_2() != null && !"".equalsIgnoreCase(parent.getTooltip_2()))
				parent.linearLayoutSignTop.setBackgroundColor(Color.WHITE);
			
			ab.addView(rl);
			rl.addView(tcontent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			rl.setGravity(Gravity.BOTTOM);
			
			layout.addView(ab);

		} 
	
		// The sign band below the preview starts at the preview bottom, which is the component
		// center plus h/2, and is y2 tall.
		if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERABOTTOM ||
		   parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM || parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM_LEFT){
			parent.linearLayoutSignBottom = new LinearLayout(context);
			parent.linearLayoutSignBottom.setOrientation(LinearLayout.HORIZONTAL);
			parent.linearLayoutSignBottom.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			
			AbsoluteLayout ab = new AbsoluteLayout(context);
			Point iconLayerSize = OZStorage.m_ImagePickericonMargin;
			int x2 = iconLayerSize.x;
			int y2 = iconLayerSize.y;
			if(parent.isEnablePrevNext()){
				if(	(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERABOTTOM && parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM) ||
						(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERABOTTOM && parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM_LEFT)){
					// Width grows by the prev/next margin when both groups are at camera bottom,
					// and is replaced by it when the icons are in viewer middle; the height never
					// changes.
					x2 += OZStorage.m_ImagePickerPrevNexticonMargin.x;
				}else if((parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERMIDDLE && parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM) ||
						(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERMIDDLE && parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM_LEFT)){
					x2 = OZStorage.m_ImagePickerPrevNexticonMargin.x;
				}
			}
			
			RelativeLayout rl = new RelativeLayout(context);
			float wp2 = x2 > w ? x2 : w;
			AbsoluteLayout.LayoutParams alp2 = new AbsoluteLayout.LayoutParams((int)wp2, y2, (int)((parent.m_cLeft+parent.m_cRight)/2.0f-wp2/2.0f), (int)((parent.m_cTop+parent.m_cBottom)/2.0f+h/2.0f));
			rl.setLayoutParams(alp2);
			ab.addView(rl);
			rl.addView(parent.linearLayoutSignBottom);
			rl.setGravity(Gravity.TOP);
			
			rl.setGravity(Gravity.TOP);
			layout.addView(ab);

		}

		// The middle strip is centered vertically; the non-horizontal shoot and close placements
		// add into it, and it is created only here.
		if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERMIDDLE){ 
			parent.linearLayoutViewerMiddle = new LinearLayout(context);
			parent.linearLayoutViewerMiddle.setOrientation(LinearLayout.HORIZONTAL);
			parent.linearLayoutViewerMiddle.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			parent.linearLayoutViewerMiddle.setPadding(OZStorage.padding_10, 0, OZStorage.padding_10, 0);
			layout.addView(parent.linearLayoutViewerMiddle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));	
		}	
		
		// Added last so the component layer draws over every strip.
		layout.addView(ImagePickerOverLapAbsoluteLayout);

		// Default row for shoot, choose and save; setShootButtonLayout may replace it with a new
		// instance before choose and save append to it.
		linearLayout2 = new LinearLayout(context);
		
		if(parent.isHorizontal()){
			linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		
		// Each button takes its action from getCustomAction with its own index: OZButton1 uses 1,
		// OZButton2 uses 0, OZButton3 uses 2, OZButton4 uses 3. The setters below treat them as
		// shoot, close, choose and save.
		parent.OZButton1 = new OZButton(context, parent);
		parent.OZButton1.setAction(parent.getCustomAction(1));
		parent.OZButton1.setPadding(OZStorage.padding_5, 0, OZStorage.padding_5, 0);
		parent.OZButton2 = new OZButton(context, parent);
		parent.OZButton2.setAction(parent.getCustomAction(0));
		parent.OZButton2.setPadding(OZStorage.padding_5, 0, OZStorage.padding_5, 0);
		parent.OZButton3 = new OZButton(context, parent);
		parent.OZButton3.setAction(parent.getCustomAction(2));
		parent.OZButton3.setPadding(OZStorage.padding_5, 0, OZStorage.padding_5, 0);
		parent.OZButton4 = new OZButton(context, parent);
		parent.OZButton4.setAction(parent.getCustomAction(3));
		parent.OZButton4.setPadding(OZStorage.padding_5, 0, OZStorage.padding_5, 0);
		
		// The flash mode is read from the native side before the flash and facing buttons are laid
		// out, so they show the current mode.
		parent.m_flashMode = parent.nativeGetFlashMode();
		parent.supportedFlsahmode();
		parent.setFlashButtonLayout();
		parent.setFacingButtonLayout();
		
		
		// b2 already includes b1, so this branch runs only when prev/next is enabled and in a left
		// position. Prev and next then share linearLayout1 and the other buttons follow. Otherwise
		// prev comes first and next last, with the action buttons between them.
		boolean b1 = parent.isEnablePrevNext();
		boolean b2 = b1 && prevNextBtnLeftPos();
		if(b1 && b2) {
			setPrevButtonLayout();
			setNextButtonLayout();
			// Runs for every icon position except camera top, and for camera top only with
			// prev/next at camera-top-left; it relies on linearLayoutSignTop and
			// OZTooltipTextLayout from the tooltip block above.
			if(parent.m_ImagePickerIconPos != ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP || parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP && parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT) {
				if (parent.hasTooltip()) {
					int h2 = parent.isShowPrevNextBtn()? LayoutParams.MATCH_PARENT : parent.getTooltipHeight();
					parent.linearLayoutSignTop.addView(parent.OZTooltipTextLayout, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , h2, 17.0f));
				}
			}
			
			// Order matters: with isSameLayout, close creates linearLayout3 and shoot reuses it,
			// so close comes first in that row; otherwise shoot creates linearLayout3 and close
			// follows in its own row.
			if(isSameLayout()) {
				setCloseButtonLayout();
				setShootButtonLayout();
				if(parent.m_isShowChooseButton)
					setChooseButtonLayout();
				if(parent.m_isShowSaveButton)
					setSaveButtonLayout();
			} else {
				setShootButtonLayout();
				if(parent.m_isShowChooseButton)
					setChooseButtonLayout();
				if(parent.m_isShowSaveButton)
					setSaveButtonLayout();
				setCloseButtonLayout();
			}
		} else {
			// Prev must be placed before shoot, choose, save and close because some of them append
			// to linearLayout1; close must run before next, because next may use linearLayout4.
			setPrevButtonLayout();
			if(parent.m_ImagePickerIconPos != ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP){
				if (parent.hasTooltip()) {
					int h2 = parent.isShowPrevNextBtn()? LayoutParams.MATCH_PARENT : parent.getTooltipHeight();
					parent.linearLayoutSignTop.addView(parent.OZTooltipTextLayout, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT , h2, 17.0f));
				}
			}
			setShootButtonLayout();
			if(parent.m_isShowChooseButton)
				setChooseButtonLayout();
			if(parent.m_isShowSaveButton)
				setSaveButtonLayout();
			setCloseButtonLayout();
			setNextButtonLayout();
		}
		// The tooltip layout is finished by the parent only after every button is placed.
		if(parent.hasTooltip()) parent.setTooltipTextLayout();
		
		return layout;
	}
	
	/**
	 * True for the four left variants: viewer top, viewer bottom, camera top and camera bottom.
	 */
	boolean prevNextBtnLeftPos() {
		if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP_LEFT ||
		   parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERBOTTOM_LEFT ||
		   parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT  ||
		   parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM_LEFT) return true;
		else return false;
	}
	
	/**
	 * True when the prev/next left variant is in the same area as the icon group, for example
	 * camera-top-left with camera-top icons; the shoot and close setters then share one
	 * linearLayout3.
	 */
	boolean isSameLayout() {
		if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP_LEFT && 
				parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERTOP)
			return true;
		else if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERBOTTOM_LEFT && 
				parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERBOTTOM)
			return true;
		else if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT && 
				parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP)
			return true;
		else if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM_LEFT && 
				parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERABOTTOM)
			return true;
		else return false;
	}
	
	/**
	 * Every click on the four action buttons goes through the shared dispatcher.
	 */
	@Override
	public void onClick(View v) {
		setReShootDescript(v);
	}
	
	/**
	 * Builds linearLayout1 around the prev button, with 5px spacers on both sides and weight 0.5,
	 * and hands the row to the parent for placement; later setters append to this row.
	 */
	void setPrevButtonLayout() {
		linearLayout1 = null;
		
		// The flag passed to the parent is true when the prev button is not to be shown.
		OZButton prevOzb = parent.getPrevButton(!parent.isShowPrevBtn());

		parent.OZImagePickerPrevButton = prevOzb;
		
		// The slide listener is set only when prev/next buttons are shown.
		if(parent.isShowPrevNextBtn()) {
			parent.setPrevButtonOnClickListener(prevOzb, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cast requires this view's context to be an Activity.
					parent.setSlideAnimation((Activity) getContext(), ApplicationContext.LEFT_SLIDE);
				}
			});
		}
		
		TextView tv1 = new TextView(m_context);
		TextView tv2 = new TextView(m_context);
		
		// Disabled prev/next removes the button. Enabled but hidden removes it together with the
		// leading spacer at camera-top-left, and elsewhere makes it INVISIBLE, which keeps its
		// space so the other buttons do not shift.
		if(!parent.isEnablePrevNext()) {
			prevOzb.setVisibility(View.GONE);
		} else if(!parent.isShowPrevNextBtn()) {
			if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT) {
				prevOzb.setVisibility(View.GONE);
				tv1.setVisibility(View.GONE);
			} else {
				prevOzb.setVisibility(View.INVISIBLE);
			} 
		}
		
		// Top gravity for viewer top or camera bottom, bottom gravity for every other position.
		linearLayout1 = new LinearLayout(m_context);
			if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP 
				|| parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM) 
				linearLayout1.setGravity(Gravity.TOP|Gravity.LEFT);
			else 
				linearLayout1.setGravity(Gravity.BOTTOM|Gravity.LEFT);
			
			linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.WRAP_CONTENT, 0.5f));
			linearLayout1.addView(tv1, new FrameLayout.LayoutParams(OZStorage.padding_5 , FrameLayout.LayoutParams.WRAP_CONTENT));
			addViewbutton(linearLayout1, prevOzb);
			linearLayout1.addView(tv2, new FrameLayout.LayoutParams(OZStorage.padding_5 , FrameLayout.LayoutParams.WRAP_CONTENT));
			parent.linearLayoutPreNextSetting(linearLayout1);
	}
	
	/**
	 * Places the close button. It uses OZButton2 through getIconButton and always begins a new
	 * linearLayout4. The row it fills depends on whether prev/next sits in a left position,
	 * whether the layout is horizontal, and where the icon group sits.
	 */
	void setCloseButtonLayout() {
		OZButton closeOzb = parent.getIconButton(parent.OZButton2, ICImagePickerWnd.OZBTN_ID_CLOSE, true);
		
		linearLayout4 = new LinearLayout(m_context);
		if(parent.isEnablePrevNext() && prevNextBtnLeftPos()) {
			if(parent.isHorizontal()) {
				// With isSameLayout a new linearLayout3 is started here, and setShootButtonLayout,
				// called next, reuses it instead of making its own.
				if(isSameLayout()) 
					linearLayout3 = new LinearLayout(m_context);
				
				// Same-area viewer positions put close into the shared linearLayout3 and return
				// early; linearLayout4 then stays empty and is never attached.
				if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP_LEFT 
						&& parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERTOP) {
					TextView t1 = new TextView(m_context);
					linearLayout3.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
					addViewbutton(linearLayout3, closeOzb);
					TextView t2 = new TextView(m_context);
					linearLayout3.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
					return;
				} else if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERBOTTOM_LEFT
						&& parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERBOTTOM) {
					TextView t1 = new TextView(m_context);
					linearLayout3.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
					addViewbutton(linearLayout3, closeOzb);
					TextView t2 = new TextView(m_context);
					linearLayout3.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
					return;
				} else if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT || 
						parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM_LEFT) {
					// Camera-top-left aligns close to the bottom, right unless the icons are at
					// camera bottom; with camera-top icons linearLayout4 is nested inside the
					// shared linearLayout3.
					if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT) {
						if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERABOTTOM) {
							linearLayout4.setGravity(Gravity.BOTTOM|Gravity.LEFT); 
						} else {
							linearLayout4.setGravity(Gravity.BOTTOM|Gravity.RIGHT); 
							if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP) {
								linearLayout3.addView(linearLayout4);
							}
						} 
					} else {
						// The camera-bottom-left case mirrors this with top alignment, nesting
						// into linearLayout3 when the icons are at camera bottom.
						if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP) {
							linearLayout4.setGravity(Gravity.TOP|Gravity.LEFT); 
						} else { 
							linearLayout4.setGravity(Gravity.TOP|Gravity.RIGHT); 
							if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERABOTTOM) {
								linearLayout3.addView(linearLayout4);
							}
						}
					}
				} else if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP_LEFT) {
					// Reached when prev/next is viewer-top-left but the icons are not at viewer
					// top; camera icon positions align close left, others right.
					if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP || 
							parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERABOTTOM) {
						linearLayout4.setGravity(Gravity.TOP|Gravity.LEFT);
					} else {
						linearLayout4.setGravity(Gravity.TOP|Gravity.RIGHT);
					}
				} else {
					// Reached when prev/next is viewer-bottom-left but the icons are not at viewer
					// bottom; same left/right rule, with bottom alignment.
					if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP || 
						parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERABOTTOM) {
						linearLayout4.setGravity(Gravity.BOTTOM|Gravity.LEFT);
					} else {
						linearLayout4.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
					}
				}
				
				TextView t1 = new TextView(m_context);
				linearLayout4.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				addViewbutton(linearLayout4, closeOzb);
				
				TextView t2 = new TextView(m_context);
				linearLayout4.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				
				// A linearLayout4 nested in linearLayout3 gets no weight and is not passed to the
				// parent, because the parent places linearLayout3; otherwise it gets weight 0.5
				// and is placed on its own.
				if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT 
						&& parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP
						|| parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM_LEFT
							&& parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERABOTTOM) {
					linearLayout4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT));
				} else {
					linearLayout4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT, 0.5f));
					parent.linearLayoutSetting(linearLayout4);
				}
			} else {
				// Outside horizontal mode, close sits in its own column in the middle strip,
				// centered vertically against the right edge.
				LinearLayout closeLayout = new LinearLayout(m_context);
				closeLayout.setGravity(Gravity.CENTER|Gravity.RIGHT); 
				closeLayout.addView(new TextView(m_context), new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				addViewbutton(closeLayout, closeOzb);
				closeLayout.addView(new TextView(m_context), new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				closeLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.MATCH_PARENT, 0.5f));
				parent.linearLayoutViewerMiddle.addView(closeLayout);
			}
		} else {
			// The non-left horizontal case gives close a fresh linearLayout3: bottom-left for
			// camera top, top-left for camera bottom, top-right for viewer top, bottom-right
			// otherwise; setNextButtonLayout may append next to it.
			if(parent.isHorizontal()) {
				linearLayout3 = new LinearLayout(m_context);
				if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP || parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERABOTTOM) {
					if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP) {
						linearLayout3.setGravity(Gravity.BOTTOM|Gravity.LEFT); 
					} else {
						linearLayout3.setGravity(Gravity.TOP|Gravity.LEFT); 
					}
				} else {
					if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERTOP) {
						linearLayout3.setGravity(Gravity.TOP|Gravity.RIGHT); 
					} else {
						linearLayout3.setGravity(Gravity.BOTTOM|Gravity.RIGHT); 
					}
				}
				linearLayout3.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.WRAP_CONTENT, 0.5f));
				
				TextView t1 = new TextView(m_context);
				linearLayout3.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				addViewbutton(linearLayout3, closeOzb);
				TextView t2 = new TextView(m_context);
				linearLayout3.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				parent.linearLayoutSetting(linearLayout3);
			} else {
				LinearLayout closeLayout = new LinearLayout(m_context);
				closeLayout.setGravity(Gravity.CENTER|Gravity.RIGHT); 
				closeLayout.addView(new TextView(m_context), new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				addViewbutton(closeLayout, closeOzb);
				closeLayout.addView(new TextView(m_context), new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				closeLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.MATCH_PARENT, 0.5f));
				parent.linearLayoutViewerMiddle.addView(closeLayout); 
			}
		}
	} 
	
	/**
	 * Places the shutter, which is OZButton1 through getIconButton. In horizontal mode it fills
	 * linearLayout3 or linearLayout2. Otherwise it builds a left-side column in the middle strip
	 * that also holds choose and save.
	 */
	void setShootButtonLayout() {
		OZButton shutterOzb = parent.getIconButton(parent.OZButton1, ICImagePickerWnd.OZBTN_ID_SHOOT, true);
		
		if(parent.isEnablePrevNext() && prevNextBtnLeftPos()) {
			if(parent.isHorizontal()) {
				// A new row is made only when close did not already create the shared one.
				if(!isSameLayout()) {
					linearLayout3 = new LinearLayout(m_context);
				}
				// Camera positions align right, bottom for camera top and top for camera bottom;
				// for viewer positions the alignment is right when prev/next is in the same left
				// area, left otherwise.
				if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP || parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERABOTTOM) {
					if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP) {
						linearLayout3.setGravity(Gravity.BOTTOM|Gravity.RIGHT); 
					} else {
						linearLayout3.setGravity(Gravity.TOP|Gravity.RIGHT); 
					}
				} else {
					if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERTOP) {
						if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP_LEFT) {
							linearLayout3.setGravity(Gravity.TOP|Gravity.RIGHT); 
						} else {
							linearLayout3.setGravity(Gravity.TOP|Gravity.LEFT); 
						}
					} else {
						if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERBOTTOM_LEFT) {
							linearLayout3.setGravity(Gravity.BOTTOM|Gravity.RIGHT); 
						} else {
							linearLayout3.setGravity(Gravity.BOTTOM|Gravity.LEFT); 
						}
					}
				}
			
				// The row is handed to the parent before choose and save are appended; they join
				// the same instance afterwards.
				linearLayout3.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.WRAP_CONTENT, 0.5f));

				TextView t1 = new TextView(m_context);
				linearLayout3.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				addViewbutton(linearLayout3, shutterOzb);
				TextView t2 = new TextView(m_context);
				linearLayout3.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				parent.linearLayoutSetting(linearLayout3);
			} else { 
				// Vertical column: shutter, then choose (OZButton3) and/or save (OZButton4), each
				// separated by a 5x5 spacer; setChooseButtonLayout and setSaveButtonLayout add
				// nothing outside horizontal mode, so these buttons appear only here.
				LinearLayout shootLayout = new LinearLayout(m_context);
				shootLayout.setGravity(Gravity.CENTER|Gravity.LEFT); 
				shootLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.MATCH_PARENT, 0.5f));
				shootLayout.addView(new TextView(m_context), new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				LinearLayout shootAndSaveLinearLayout;
				if(parent.m_isShowChooseButton) {
					shootAndSaveLinearLayout = new LinearLayout(m_context);
					shootAndSaveLinearLayout.setOrientation(LinearLayout.VERTICAL);
					shootAndSaveLinearLayout.setGravity(Gravity.CENTER);
					shootAndSaveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					addViewbutton(shootAndSaveLinearLayout, shutterOzb);
					shootAndSaveLinearLayout.addView(new TextView(m_context), new FrameLayout.LayoutParams(OZStorage.padding_5, OZStorage.padding_5));
					addViewbutton(shootAndSaveLinearLayout, parent.OZButton3);
					if(parent.m_isShowSaveButton) {
						shootAndSaveLinearLayout.addView(new TextView(m_context), new FrameLayout.LayoutParams(OZStorage.padding_5, OZStorage.padding_5));
						addViewbutton(shootAndSaveLinearLayout, parent.OZButton4);
					}
					shootLayout.addView(shootAndSaveLinearLayout);
				} else {
					if(parent.m_isShowSaveButton) {
						shootAndSaveLinearLayout = new LinearLayout(m_context);
						shootAndSaveLinearLayout.setOrientation(LinearLayout.VERTICAL);
						shootAndSaveLinearLayout.setGravity(Gravity.CENTER);
						shootAndSaveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						addViewbutton(shootAndSaveLinearLayout, shutterOzb);
						shootAndSaveLinearLayout.addView(new TextView(m_context), new FrameLayout.LayoutParams(OZStorage.padding_5, OZStorage.padding_5));
						addViewbutton(shootAndSaveLinearLayout, parent.OZButton4);
						shootLayout.addView(shootAndSaveLinearLayout);
					} else {
						addViewbutton(shootLayout, shutterOzb);
					}
				}
				shootLayout.addView(new TextView(m_context), new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				parent.linearLayoutViewerMiddle.addView(shootLayout); 
				parent.linearLayoutSetting(linearLayout3);
			}
		} else {
			// In the same-area viewer cases the shutter is appended to linearLayout1 after prev.
			// In every other horizontal case a fresh linearLayout2 replaces the default one, so
			// choose and save, called after this, append to the new row.
			if(parent.isHorizontal()) {
				if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP && 
						parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERTOP) {
					TextView t1 = new TextView(m_context);
					linearLayout1.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
					addViewbutton(linearLayout1, shutterOzb);
					TextView t2 = new TextView(m_context);
					linearLayout1.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				} else if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERBOTTOM 
						&& parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERBOTTOM) {
					TextView t1 = new TextView(m_context);
					linearLayout1.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
					addViewbutton(linearLayout1, shutterOzb);
					TextView t2 = new TextView(m_context);
					linearLayout1.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				} else {
					linearLayout2 = new LinearLayout(m_context);
					// Camera positions align right, bottom for camera top and top for camera
					// bottom; viewer top aligns top-left and the rest bottom-left.
					if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP || parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERABOTTOM) {
						if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_CAMERATOP) {
							linearLayout2.setGravity(Gravity.BOTTOM|Gravity.RIGHT); 
						} else {
							linearLayout2.setGravity(Gravity.TOP|Gravity.RIGHT); 
						}
					} else {
						if(parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERTOP) {
							linearLayout2.setGravity(Gravity.TOP|Gravity.LEFT); 
						} else {
							linearLayout2.setGravity(Gravity.BOTTOM|Gravity.LEFT); 
						}
					}
					linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.WRAP_CONTENT, 0.5f));
					TextView t1 = new TextView(m_context);
					linearLayout2.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
					addViewbutton(linearLayout2, shutterOzb);
					TextView t2 = new TextView(m_context);
					linearLayout2.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
					parent.linearLayoutSetting(linearLayout2);
				}
			} else { 
				// Same vertical column as in the left-position branch: shutter, then choose and/or
				// save when shown.
				LinearLayout shootLayout = new LinearLayout(m_context);
				shootLayout.setGravity(Gravity.CENTER|Gravity.LEFT); 
				shootLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.MATCH_PARENT, 0.5f));
				shootLayout.addView(new TextView(m_context), new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				LinearLayout shootAndChooseLinearLayout;
				if(parent.m_isShowChooseButton) {
					shootAndChooseLinearLayout = new LinearLayout(m_context);
					shootAndChooseLinearLayout.setOrientation(LinearLayout.VERTICAL);
					shootAndChooseLinearLayout.setGravity(Gravity.CENTER);
					shootAndChooseLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					addViewbutton(shootAndChooseLinearLayout, shutterOzb);
					shootAndChooseLinearLayout.addView(new TextView(m_context), new FrameLayout.LayoutParams(OZStorage.padding_5, OZStorage.padding_5));
					addViewbutton(shootAndChooseLinearLayout, parent.OZButton3);
					if(parent.m_isShowSaveButton) {
						shootAndChooseLinearLayout.addView(new TextView(m_context), new FrameLayout.LayoutParams(OZStorage.padding_5, OZStorage.padding_5));
						addViewbutton(shootAndChooseLinearLayout, parent.OZButton4);
					}
					shootLayout.addView(shootAndChooseLinearLayout);
				} else {
					if(parent.m_isShowSaveButton){
						shootAndChooseLinearLayout = new LinearLayout(m_context);
						shootAndChooseLinearLayout.setOrientation(LinearLayout.VERTICAL);
						shootAndChooseLinearLayout.setGravity(Gravity.CENTER);
						shootAndChooseLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						addViewbutton(shootAndChooseLinearLayout, shutterOzb);
						shootAndChooseLinearLayout.addView(new TextView(m_context), new FrameLayout.LayoutParams(OZStorage.padding_5, OZStorage.padding_5));
						addViewbutton(shootAndChooseLinearLayout, parent.OZButton4);
						shootLayout.addView(shootAndChooseLinearLayout);
					}else{
						addViewbutton(shootLayout, shutterOzb);
					}
				}
				shootLayout.addView(new TextView(m_context), new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				parent.linearLayoutViewerMiddle.addView(shootLayout); 
			}
		} 
		
	}
	
	/**
	 * Mirrors setPrevButtonLayout for the next button. In left positions it is appended to
	 * linearLayout1 right after prev. In the same-area viewer cases it goes after close in
	 * linearLayout3. Otherwise it uses linearLayout4, which setCloseButtonLayout created earlier.
	 */
	void setNextButtonLayout() {
		// The flag passed to the parent is true when the next button is not to be shown.
		OZButton nextOzb =parent.getNextButton(!parent.isShowNextBtn())	;
									
		parent.OZImagePickerNextButton = nextOzb;
		
		if(parent.isShowPrevNextBtn()) {
			parent.setNextButtonOnClickListener(nextOzb, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parent.setSlideAnimation((Activity) getContext(), ApplicationContext.RIGHT_SLIDE);
				}
			});
		}
		
		TextView tv1 = new TextView(m_context);
		TextView tv2 = new TextView(m_context);
		
		// Same visibility rule as prev, except that at camera-top-left both spacers are removed
		// with the button.
		if(!parent.isEnablePrevNext()) {
			nextOzb.setVisibility(View.GONE);
		} else if(!parent.isShowPrevNextBtn()) {
			if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERATOP_LEFT) {
				nextOzb.setVisibility(View.GONE);
				tv1.setVisibility(View.GONE);
				tv2.setVisibility(View.GONE);
			} else {
				nextOzb.setVisibility(View.INVISIBLE);
			} 
		}
		
		if(parent.isEnablePrevNext() && prevNextBtnLeftPos()) {
			linearLayout1.addView(tv1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
			addViewbutton(linearLayout1, nextOzb);
			linearLayout1.addView(tv2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
		}else{
			if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP && 
					parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERTOP) {
				linearLayout3.addView(tv1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				addViewbutton(linearLayout3, nextOzb);
				linearLayout3.addView(tv2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
			} else if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERBOTTOM && 
					parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERBOTTOM) {
				linearLayout3.addView(tv1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				addViewbutton(linearLayout3, nextOzb);
				linearLayout3.addView(tv2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				
			} else {
				// The fallback aligns next right, at the top for viewer top or camera bottom and
				// at the bottom otherwise, and gives linearLayout4 weight 0.5 before handing it to
				// the parent.
				if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP ||
						parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_CAMERABOTTOM) {
					linearLayout4.setGravity(Gravity.TOP|Gravity.RIGHT);
				} else {
					linearLayout4.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
				}
				linearLayout4.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT , FrameLayout.LayoutParams.WRAP_CONTENT, 0.5f));
				linearLayout4.addView(tv1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				addViewbutton(linearLayout4, nextOzb);
				linearLayout4.addView(tv2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				parent.linearLayoutPreNextSetting(linearLayout4);
			}
		}
	}
	
	/**
	 * Adds the choose button, OZButton3 through getIconButton, between 5px spacers into the row
	 * that shoot left current: linearLayout3 in left positions, linearLayout1 in the same-area
	 * viewer cases, linearLayout2 otherwise; non-horizontal mode adds nothing here.
	 */
	void setChooseButtonLayout() {
		OZButton chooseOzb = parent.getIconButton(parent.OZButton3, ICImagePickerWnd.OZBTN_ID_CHOOSE, true);
		
		if(parent.isEnablePrevNext() && prevNextBtnLeftPos()) {
			if(parent.isHorizontal()) {
				TextView t1 = new TextView(m_context);
				linearLayout3.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				addViewbutton(linearLayout3, chooseOzb);
				TextView t2 = new TextView(m_context);
				linearLayout3.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
			}
		} else {
			if(parent.isHorizontal()) {
				if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP && 
						parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERTOP) {
					TextView t1 = new TextView(m_context);
					linearLayout1.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
					addViewbutton(linearLayout1, chooseOzb);
					TextView t2 = new TextView(m_context);
					linearLayout1.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				} else if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERBOTTOM && 
						parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERBOTTOM) {
					TextView t1 = new TextView(m_context);
					linearLayout1.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
					addViewbutton(linearLayout1, chooseOzb);
					TextView t2 = new TextView(m_context);
					linearLayout1.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				} else {
					TextView t1 = new TextView(m_context);
					linearLayout2.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
					addViewbutton(linearLayout2, chooseOzb);
					TextView t2 = new TextView(m_context);
					linearLayout2.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				}
			} 
		}
	}
	
	/**
	 * Same placement rule as choose, using OZButton4 as the save button; it runs after choose, so
	 * save ends up to the right of choose in the shared row.
	 */
	void setSaveButtonLayout() {
		OZButton saveOzb = parent.getIconButton(parent.OZButton4, ICImagePickerWnd.OZBTN_ID_SAVE, true);
		
		if(parent.isEnablePrevNext() && prevNextBtnLeftPos()) {
			if(parent.isHorizontal()) {
				TextView t1 = new TextView(m_context);
				linearLayout3.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				addViewbutton(linearLayout3, saveOzb);
				TextView t2 = new TextView(m_context);
				linearLayout3.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
			}
		} else {
			if(parent.isHorizontal()) {
				if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERTOP && 
						parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERTOP) {
					TextView t1 = new TextView(m_context);
					linearLayout1.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
					addViewbutton(linearLayout1, saveOzb);
					TextView t2 = new TextView(m_context);
					linearLayout1.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				} else if(parent.m_prevNextIconPosition == ICImagePickerWnd.IMAGEPICKERPREVNEXTICONPOS_VIEWERBOTTOM &&
						parent.m_ImagePickerIconPos == ICImagePickerWnd.IMAGEPICKERICONPOS_VIEWERBOTTOM) {
					TextView t1 = new TextView(m_context);
					linearLayout1.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
					addViewbutton(linearLayout1, saveOzb);
					TextView t2 = new TextView(m_context);
					linearLayout1.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				} else {
					TextView t1 = new TextView(m_context);
					linearLayout2.addView(t1, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
					addViewbutton(linearLayout2, saveOzb);
					TextView t2 = new TextView(m_context);
					linearLayout2.addView(t2, new FrameLayout.LayoutParams(OZStorage.padding_5, FrameLayout.LayoutParams.WRAP_CONTENT));
				}
			} 
		}
	}
	
	/**
	 * Finds the first of the four buttons, in order 1 to 4, whose description is "reshutter",
	 * clears the reshoot flag and dispatches it as if it were clicked; setReShootDescript reads
	 * its argument's description, so one button must carry that value.
	 */
	public void setReShoot() {
		 OZButton ozB = null;
		if("reshutter".equals(parent.OZButton1.getContentDescription())) {
			ozB = parent.OZButton1;
		} else if("reshutter".equals(parent.OZButton2.getContentDescription())) {
			ozB = parent.OZButton2;
		} else if("reshutter".equals(parent.OZButton3.getContentDescription())) {
			ozB = parent.OZButton3;
		} else if("reshutter".equals(parent.OZButton4.getContentDescription())) {
			ozB = parent.OZButton4;
		}
		
		parent.m_isReShootClicked = false;
		setReShootDescript(ozB);
	}
}
