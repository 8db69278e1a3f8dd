/*
 * A sign pad exposed as an EFormComponent: the host requests a view at a given size, sends script
 * commands, and reads the drawn path back. Colors, text, border and pen thickness come from an
 * Options object, which gets defaults in the constructor and can be replaced through setOptions.
 * getInputComponentView rebuilds the whole view tree on every call: an inset frame, an optional
 * border frame, a transparent background, and an OZSignView tagged with ID_SIGN. Clearing and the
 * created check locate the sign view by that id. The size of the last build is kept so
 * getComponentData can fit the path to that frame.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import oz.main.OZStorage;

public class ICSignPadWndEform extends ICSignPadWnd implements EFormComponent{
	/**
	 * Fixed id used to find the sign view again inside mView.
	 */
	private static final int ID_SIGN = 0x0f589723;
	private FrameLayout mView;
	private Options mOptions;
	private int mLastWidth;
	private int mLastHeight;

	public ICSignPadWndEform(Context context) {
		super(context);
		// Defaults are in place before createEmptyComponent runs, so getOptions is non-null from
		// then on.
		initDefaultOption();
		createEmptyComponent();
		mView = new FrameLayout(getContext());
	}

	@Override
	public void dispose() {
		// Removes the current view tree first, then disposes the empty component.
		getInputComponentViewDispose();
		disposeEmptyComponent();
	}

	private void initDefaultOption(){
		mOptions = new Options();
		mOptions.text = "";
		mOptions.textColor = Color.BLACK;
		mOptions.textGravity = Gravity.CENTER;
		mOptions.borderColor = Color.GRAY;
		mOptions.backgroundColor = Color.WHITE;
		mOptions.penColor = Color.BLACK;
		mOptions.penThick = 1;
		mOptions.textSizeScale = 1;
		mOptions.showBorder = true;
	}

	@Override
	public int getComponentBackGroundAlpha() {
		return 0;
	}

	@Override
	public int getComponentBackGroundColor() {
		return getOptions().backgroundColor;
	}

	@Override
	public int getComponentGravity() {
		return getOptions().textGravity;
	}

	@Override
	public int getComponentTextColor() {
		return getOptions().textColor;
	}

	@Override
	public float getComponentTextScale() {
		return getOptions().textSizeScale;
	}

	@Override
	public float getPageViewZoomScale() {
		return 1;
	}

	@Override
	public int getSignModeType() {
		return 4;
	}

	@Override
	public int getSignDrawMode() {
		return SIGNDRAW_PATH;
	}

	@Override
	public int getSignPenColor() {
		return getOptions().penColor;
	}

	@Override
	public int getSignViewType() {
		return 2;
	}

	@Override
	public boolean isInputRender() {
		return true;
	}

	@Override
	public boolean isKeepRatioSign() {
		return true;
	}

	@Override
	public boolean isTracingOutLine() {
		return false;
	}

	@Override
	public void clearNativeBitmap() {
	}

	@Override
	public void flushInputControls() {
	}

	@Override
	public boolean isTextBold() {
		return false;
	}

	@Override
	public float getSignTextSize() {
		return 10;
	}

	public String getComponentData(){
		String result = null;
		if(hasSignPathData()){
			// mLastWidth and mLastHeight are 0 until getInputComponentView has run at least once.
			result = makeFitToFrameString(0, getImagePathData(), mLastWidth, mLastHeight);
		}
		return result;
	}

	@Override
	public View getComponentView(int width, int height) {
		updateLayout(width, height);
		return mView;
	}

	public void setOptions(Options options) {
		// A null argument is ignored and the current options stay in effect.
		if(options != null) {
			mOptions = options;
			// Only pen thickness is pushed right away. The text is applied on the next
			// getInputComponentView, and the color getters read mOptions whenever they are called.
			updateOptions();
		}
	}

	@Override
	public void setImageBitmap(Bitmap image,boolean newImage) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}

	@Override
	public void updateLayout(int width, int height) {
		this.getInputComponentView(width, height);
	}

	@Override
	public String script(String cmd) {
		// The commands "clear" and "getpath" match case-insensitively. An unknown command, a null
		// command, "clear", or a missing path all yield "".
		String result = null;
		if(cmd != null) {
			if("clear".equalsIgnoreCase(cmd)) {
				clearInputComponentView();
			}
			else if("getpath".equalsIgnoreCase(cmd)) {
				result = getComponentData();
			}
		}
		if(result == null) {
			result = "";
		}
		return result;
	}

	public void clearInputComponentView(){
		if(isInputComponentViewCreated()){
			((OZSignView)mView.findViewById(ID_SIGN)).clear();
		}
	}

	public boolean isInputComponentViewCreated(){
		return (mView.findViewById(ID_SIGN) != null);
	}

	public FrameLayout getInputComponentView(int width, int height){
		// Clears the old sign view while it is still findable by id, then removes it.
		clearInputComponentView();
		getInputComponentViewDispose();
		// Worked example at a density where 1dp equals 1px: for 300x200 with a border, the anchor
		// shrinks by 20 and then by 3 on each side, giving 254x154.
		int inSet = OZStorage.DpToPx(getContext(), 20, true);
		int borderSet = OZStorage.DpToPx(getContext(), 3, true);
		boolean showBorder = getOptions().showBorder;
		Rect anchor = new Rect(0, 0, width, height);
		anchor.inset(inSet, inSet);
		if(showBorder) {
			anchor.inset(borderSet, borderSet);
		}
		else {
			borderSet = 0;
		}
		// If the insets leave no area (for example, width 40 minus 2*20), the anchor falls back to
		// the full size with no inset. borderSet keeps its value in that case.
		if(anchor.isEmpty()){
			anchor.set(0, 0, width, height);
			inSet = 0;
		}

		setComponentText(getOptions().text);

		FrameLayout insetLayout = new FrameLayout(getContext());
		mLastWidth = width;
		mLastHeight = height;
		insetLayout.setPadding(inSet, inSet, inSet, inSet);
		insetLayout.setBackgroundColor(Color.TRANSPARENT);

		FrameLayout borderLayout = new FrameLayout(getContext());
		borderLayout.setPadding(borderSet, borderSet, borderSet, borderSet);
		borderLayout.setBackgroundColor((showBorder)? getOptions().borderColor: Color.TRANSPARENT);

		insetLayout.addView(borderLayout);

		FrameLayout signBackGround = new FrameLayout(getContext());
		signBackGround.setBackgroundColor(Color.TRANSPARENT);

		// The background holding the sign view gets exactly the anchor size inside the border
		// padding.
		borderLayout.addView(signBackGround, new FrameLayout.LayoutParams(anchor.width(), anchor.height()));

		// The anchor size serves as both the original and the display size, so the path keeps a
		// 1:1 scale in this view.
		OZSignView signView = new OZSignView(getContext(), this, anchor.width(), anchor.height(), anchor.width(), anchor.height());
		signView.setId(ID_SIGN);

		signBackGround.addView(signView);

		// The outer layout takes the full requested size; the padding produces the inset and the
		// border band.
		mView.addView(insetLayout, new FrameLayout.LayoutParams(width,height));
		return mView;
	}

	public void getInputComponentViewDispose(){
		mView.removeAllViews();
	}

	public static class Options {
		public String text;
		public int textGravity;
		public int textColor;
		public int borderColor;
		public int backgroundColor;
		public int penColor;
		public float penThick;
		public float textSizeScale;
		public boolean showBorder;
	}

	public Options getOptions() {
		return mOptions;
	}

	public void updateOptions() {
		getSignPenThick().setThickness(0, getOptions().penThick, false);
	}
}
