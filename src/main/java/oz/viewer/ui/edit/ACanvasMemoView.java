/*
 * Draws an editable memo box on the image editor: an optional filled rectangle, the caption
 * wrapped to the box width and aligned by the memo's paragraph settings, and a black frame. On its
 * first sized draw it derives an initial box, either from the controller's stored rectangle or
 * from a centred default, and passes it to the controller's setProperties. The constructor makes
 * the view the selected object and loads the tracker icons. While moving, or in change mode 2,
 * every drawing step uses getRealRect and mRealXYPos in place of getRect and mXYPos.
 */
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import oz.main.OZStorage;

public class ACanvasMemoView extends ACanvasObjectView
{
	private AMemoInfo mInfo;
	/**
	 * Baseline of the last caption line drawn against getRect(); mRealXYPos is the counterpart for
	 * getRealRect().
	 */
	private PointF mXYPos;
	private PointF mRealXYPos;

	/**
	 * Scratch objects reused by onDraw. mTempRectF serves first the initial-box calculation and
	 * then each clip and the frame, so its contents hold only within one step.
	 */
	private Rect mTempRect;
	private RectF mTempRectF;
	private Paint mTempPaint;
	private float mStrokeWidth;
	
	public final int TOP_1	= 3;
	public final int TOP_2	= 4;
	public final int TOP_3	= 5;
	public Bitmap m_bitmapSetting;

	/**
	 * Hex colour strings without a leading '#'. onDraw prepends it, and Color.parseColor throws on
	 * a malformed value.
	 */
	private String mFillColor;
	private String mFontColor;
	
	public ACanvasMemoView(Context context, AEditableBaseView editableView, AMemoInfo memoInfo, AControllerMemo controller)
	{	
		super(context, editableView, controller);
		
		setMemoInfo(memoInfo);
		
		mXYPos = new PointF();
		mRealXYPos = new PointF();
		
		mTempRect = new Rect();
		mTempRectF = new RectF();
		mTempPaint = new Paint();
		
		getBaseView().m_imageEditor_middle_Layout.setCanvasScale(1f);
		
		mGestureDetector = new GestureDetector(context, new OZGestureListener(), null, false);
		// A new memo takes the selection at once, and onTouchEvent checks m_selectedObject before
		// it consumes a press.
		AEditableBaseView.m_selectedObject = this;
		
		mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
		
		initBitmap();
		
		setWillNotDraw(false);
		invalidate();
	}
	
	private String getItemFillColor()
	{
		return mFillColor;
	}

	private String getItemFontColor()
	{
		return mFontColor;
	}

	private float getItemStrokeWidth()
	{
		return mStrokeWidth;
	}
	
	/**
	 * Wraps one paragraph by dropping characters from the end until the prefix, plus two
	 * EDITABLE_GAP_2_5 margins, is narrower than the box, or only one character is left. It then
	 * appends that prefix and a newline and recurses on the rest. If only "abcd" of "abcdef" fits,
	 * the result is "abcd\n" followed by the wrap of "ef". Breaks fall between characters, not
	 * words, and every emitted line ends in "\n".
	 */
	private StringBuilder getSplitedText(String text, Paint paint)
	{
		StringBuilder sb = new StringBuilder();
		
		Rect _rect = new Rect();
		String str = "";
		
		for(int i=0; i<text.length(); i++){
			str = text.substring(0, text.length()-i);
			paint.getTextBounds(str, 0, str.length(), _rect);
			
			if( isMoveMode() || getChangeMode() == 2 ){
				if( (_rect.width() + AEditableConst.Size.EDITABLE_GAP_2_5 * 2) < getRealRect().width() || i == (text.length()-1) ){
					sb.append(text.substring(0, text.length()-i));
					sb.append("\n");
					sb.append(getSplitedText(text.substring(text.length()-i, text.length()), paint).toString());
					break;
				}
				
			}else{
				if( (_rect.width() + AEditableConst.Size.EDITABLE_GAP_2_5 * 2) < getRect().width() || i == (text.length()-1) ){
					sb.append(text.substring(0, text.length()-i));
					sb.append("\n");
					sb.append(getSplitedText(text.substring(text.length()-i, text.length()), paint).toString());
					break;
				}
			}
		}
		
		return sb;
	}
	
	/**
	 * Wraps each newline-separated paragraph and concatenates the results. StringTokenizer skips
	 * empty tokens, so blank caption lines vanish. Null, empty or newline-only input returns null.
	 */
	private StringBuilder getTextToken(String source, Paint paint)
	{
		if( source == null || "".equals(source) )return null;

		StringTokenizer st = new StringTokenizer(source, "\n");
		int tokenCount = st.countTokens();

		if( tokenCount > 0 ){
			String[] array = new String[tokenCount];
			StringBuilder sb = new StringBuilder();
			
			String str = "";
			for(int i=0; i<tokenCount; i++){
				if( st.hasMoreTokens() ){
					array[i] = st.nextToken();
					str = getSplitedText(array[i], paint).toString();
				}else{
					str = "";
				}
				sb.append(str);
			}

			return sb;
		}

		return null;
	}
	
	/**
	 * Applied to the wrapped text, this gives one array entry per display line, under the same
	 * null and blank-line rules.
	 */
	private String[] getTextToken(String source)
	{
		if( source == null || "".equals(source) )return null;

		StringTokenizer st = new StringTokenizer(source, "\n");
		int tokenCount = st.countTokens();

		if( tokenCount > 0 ){
			String[] array = new String[tokenCount];

			for(int i=0; i<tokenCount; i++)if( st.hasMoreTokens() )array[i] = st.nextToken();
				else array[i] = "";

			return array;
		}

		return null;
	}
	
	/**
	 * Every icon is sized from the intrinsic height of the rotate tracker: the settings and size
	 * icons at full size, and the foreground, background and delete icons at three quarters. If an
	 * IOException occurs, the fields not yet assigned, including the icon-size fields, keep their
	 * earlier values.
	 */
	private void initBitmap(){
		try {
			
			Drawable  d = OZStorage.getDrawable(getResources().getAssets().open(OZStorage.getImagePath("resource/tracker_rotate@2x.png")));
			int dSize = d.getIntrinsicHeight();
			
			int imageSize = dSize;
			
			InputStream is = getContext().getAssets().open("resource/memo_icon_setting@2x.png");
		    m_bitmapSetting = BitmapFactory.decodeStream(is);
		    m_bitmapSetting = Bitmap.createScaledBitmap(m_bitmapSetting, imageSize, imageSize, true);
		    
		    is = getContext().getAssets().open("resource/memo_icon_size@2x.png");
			m_bitmapSize = BitmapFactory.decodeStream(is);
			m_bitmapSize = Bitmap.createScaledBitmap(m_bitmapSize, imageSize, imageSize, true);
			
			is = getContext().getAssets().open("resource/tracker_foreground@2x.png");
			m_bitmapForeground = BitmapFactory.decodeStream(is);
			m_bitmapForeground = Bitmap.createScaledBitmap(m_bitmapForeground, imageSize*3/4, imageSize*3/4, true);
			
			is = getContext().getAssets().open("resource/tracker_background@2x.png");
			m_bitmapBackground = BitmapFactory.decodeStream(is);
			m_bitmapBackground = Bitmap.createScaledBitmap(m_bitmapBackground, imageSize*3/4, imageSize*3/4, true);
		    
		    is = getContext().getAssets().open("resource/tracker_garbage@2x.png");
		    m_bitmapDeleteImamge = BitmapFactory.decodeStream(is);
		    m_bitmapDeleteImamge = Bitmap.createScaledBitmap(m_bitmapDeleteImamge, imageSize*3/4, imageSize*3/4, true);
			
			m_icon_size = m_bitmapSize.getHeight();
			m_icon_size3_4 = m_bitmapForeground.getHeight(); 
			
		} catch (IOException e) { e.printStackTrace(); }
	}
	
	public float getItemMemoRealXPos()
	{
		return getItemMemoRealXYPos().x;
	}
	
	public PointF getItemMemoRealXYPos()
	{
		return mRealXYPos;
	}
	
	public float getItemMemoRealYPos()
	{
		return getItemMemoRealXYPos().y;
	}
	
	public float getItemMemoXPos()
	{
		return getItemMemoXYPos().x;
	}
	
	public PointF getItemMemoXYPos()
	{
		return mXYPos;
	}
	
	public float getItemMemoYPos()
	{
		return getItemMemoXYPos().y;
	}
	
	
	AControllerMemo getMemoController()
	{
		return (AControllerMemo)getController();
	}
	
	
	AMemoInfo getMemoInfo()
	{
		return mInfo;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if( getWidth() != 0 && getHeight() != 0 && getMemoInfo() != null ){
			
			// k divides both the controller's coordinates and its scaled font size to give view
			// pixels.
			float k = getBaseView().m_canvasW;
			
			// An empty rect at the origin marks a memo that has not been placed, so this block
			// runs until setRect stores a real box.
			if( getRect().left == 0f && getRect().top == 0f && getRect().isEmpty() == true ){
				float entireWidth = getBaseView().getDstRect().width();
				float entireHeight = getBaseView().getDstRect().height();
				float minWidth = 250f * OZStorage.getDensityDPI();
				float minHeight = 80f * OZStorage.getDensityDPI();
				
				// A zero font size is derived from the controller, for example round(24 / 1.5) =
				// 16.
				if( getMemoInfo().getFontSize() == 0 )getMemoInfo().setFontSize(Math.round(getMemoController().getScaledFontSize() / getBaseView().m_canvasW));
				
				mTempRectF.set(0, 0, entireWidth, entireHeight);
				
				// The temp rect starts as the whole dst rect and gets one side set to its minimum.
				// The cross-multiplied test asks whether dst is narrower than 250:80. With a
				// density factor of 2 (minimum 500 x 160), a 400 x 300 dst gives 400*160 <
				// 300*500, so the box is 400 x 160.
				if( entireWidth < minWidth || entireHeight < minHeight || getMemoController().getRect().isEmpty() != true){
					
					if( entireWidth * minHeight < entireHeight * minWidth ){
						mTempRectF.top = 0;
						mTempRectF.bottom = minHeight;
					}else{
						mTempRectF.left = 0;
						mTempRectF.right = minWidth;
					}
					
					// Without a usable stored rect, that box is centred in the middle layout.
					// Otherwise the stored rect is divided by k and shifted by the dst origin.
					if( getMemoController().getRect().width() == 0 || getMemoController().getRect().height() == 0 ){
						int _width = getBaseView().m_imageEditor_middle_Layout.getWidth();
						int _height = getBaseView().m_imageEditor_middle_Layout.getHeight();
						
						float left = ((float)_width / 2f) - (mTempRectF.width() / 2);
						float top = ((float)_height / 2f) - (mTempRectF.height() / 2);
						float right = left + mTempRectF.width();
						float bottom = top + mTempRectF.height();
						setRect(left, top, right, bottom);
					}

					else{
						float left = getMemoController().getRect().left / k + getBaseView().getDstRect().left;
						float top = getMemoController().getRect().top / k + getBaseView().getDstRect().top;
						float right = getMemoController().getRect().right / k + getBaseView().getDstRect().left;
						float bottom = getMemoController().getRect().bottom / k + getBaseView().getDstRect().top;
						setRect(left, top, right, bottom);
					}
				}else{
					// The casts truncate the half sizes and the full sizes to whole pixels before
					// the 250 x 80 dp box is centred.
					float left = ((getBaseView().getEditableViewWidth() / 2f) - (int)(minWidth / 2f));
					float top = ((float)getBaseView().getEditableViewHeight() / 2f) - (int)(minHeight / 2f);
					float right = left + (int)(250f * OZStorage.getDensityDPI());
					float bottom = top + (int)(80f * OZStorage.getDensityDPI());

					setRect(left, top, right, bottom);
				}

				
				getMemoController().setProperties(getRect(), getMemoInfo());
			}
			
			mTempPaint.reset();
			
			// The memo's fill alpha replaces the alpha of the parsed colour.
			if( !getMemoInfo().isTransparent() ){
				mTempPaint.setStyle(Paint.Style.FILL);
				mTempPaint.setColor(Color.parseColor("#" + getItemFillColor()));
				mTempPaint.setAlpha(getMemoInfo().getFillAhpha());
				canvas.drawRect( isMoveMode() || getChangeMode() == 2 ? getRealRect() : getRect(), mTempPaint);
			}
			
			mTempPaint.setColor(Color.parseColor("#" + getItemFontColor()));
			mTempPaint.setTextSize(getMemoController().getScaledFontSize() / k);
			mTempPaint.setTypeface(Typeface.create(mTempPaint.getTypeface(), getMemoInfo().getFontStyle()));
			
			// h is the bounds height of the whole caption and is used for every line. The line
			// pitch is 1.3h, so textH = 1.3 * h * lineCount.
			mTempPaint.getTextBounds(getMemoInfo().getLabelCaption(), 0, getMemoInfo().getLabelCaption().length(), mTempRect);;
			float h = mTempRect.height();

			StringBuilder sb = null;
			// The caption is wrapped and then split again, so text holds exactly the lines to
			// draw. A null wrap yields no lines.
			sb = getTextToken(getMemoInfo().getLabelCaption(), mTempPaint);
			
			String item_text_string = sb == null ? "" : getTextToken(getMemoInfo().getLabelCaption(), mTempPaint).toString();
			String[] text = getTextToken(item_text_string);

			int cLength = text == null ? 0 : text.length;
			float textH = (h * cLength) + (h * 0.3f) * cLength;
			// line spacing added to each line's height
			float ch = h * 0.3f;
			
			for(int i=0; i<cLength; i++){
				RectF rect = isMoveMode() || getChangeMode() == 2 ? getRealRect() : getRect();
				PointF xy = isMoveMode() || getChangeMode() == 2 ? mRealXYPos : mXYPos;
				float x = 0f;
				
				// The truncated x is stored in the chosen position field, which ends up holding
				// the last line's position.
				switch (getMemoInfo().getParagraphHorizontalAlign()) {
					case 0 : // center
						x = rect.left + (rect.width() / 2.0f) - (mTempPaint.measureText(text[i]) / 2.0f);
						xy.x = (int)x;
						break;
						
					case 1 : // left
						x = rect.left + AEditableConst.Size.EDITABLE_GAP_2_5;
						xy.x = (int)x;
						break;
						
					case 2 : // right
						x = (rect.right) - (mTempPaint.measureText(text[i])) - AEditableConst.Size.EDITABLE_GAP_2_5;
						xy.x = (int)x;
						break;
				}
				
				float y = 0f;
				
				// y is a baseline. With h = 10 and two lines (textH = 26), centre alignment puts
				// them at mid - 1.5 and mid + 11.5, and top alignment puts the first at top + 13.
				// Bottom alignment puts the last at bottom - 3.
				switch( getMemoInfo().getParagraphVerticalAlign() ){
					case 0: // center
						y = rect.top + rect.height() / 2f + textH / 2f - (((cLength - (i + 1)) * (h + ch))) - (h * 0.3f) / 2f;
						xy.y = (int)y;
						break;
						
					case 1: // top
						y = rect.top + h + (h + ch) * (float)i + (h * 0.3f);
						xy.y = (int)y;
						break;
						
					case 2: // bottom
						y = rect.bottom - textH + h + (h + ch) * (float)i;
						xy.y = (int)y;
						
						break;
				}

				// The clip is set for each line and restored once that line is drawn, so it does
				// not reach the selection border or super.onDraw.
				float clip = AEditableConst.Size.EDITABLE_GAP_1 / 2f;

				// Growing the box by half EDITABLE_GAP_1 lets glyphs reach the frame line but not
				// pass it.
				mTempRectF.set(rect);
				mTempRectF.inset(-clip,  -clip);
				canvas.save();
				canvas.clipRect(mTempRectF);

				canvas.drawText(text[i], xy.x, xy.y, mTempPaint);
				canvas.restore();
			}
			
			float selectionLineInset = AEditableConst.Size.EDITABLE_GAP_1 / 2f;

			mTempRectF.set(isMoveMode() || getChangeMode() == 2 ? getRealRect() : getRect());
			mTempRectF.inset(-selectionLineInset, -selectionLineInset);

			// The reset clears the text size and typeface before the frame is stroked at 1 dp.
			mTempPaint.reset();
			mTempPaint.setStyle(Paint.Style.STROKE);
			mTempPaint.setColor(Color.BLACK);
			mTempPaint.setStrokeWidth(getItemStrokeWidth());

			canvas.drawRect(mTempRectF, mTempPaint);
		}
		
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The gesture detector sees every event first. Coordinates are then mapped through the
		// middle layout's scale before they are tested against getRect().
		mGestureDetector.onTouchEvent(event);
		
		float curr_X = event.getX();
		float curr_Y = event.getY();
		
		Point pt = getBaseView().m_imageEditor_middle_Layout.getScaledTouch(curr_X, curr_Y);
		curr_X = pt.x;
		curr_Y = pt.y;
		
		if(AEditableBaseView.m_selectedObject == null)((ViewGroup)getParent()).onTouchEvent(event);

		// Only a press inside the box while this view is not the selected object returns true. A
		// false return from ACTION_DOWN stops Android from delivering the rest of that gesture to
		// this view.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				if(getRect().contains(curr_X, curr_Y) == true){
					if(AEditableBaseView.m_selectedObject != ACanvasMemoView.this)return true; 
				}else{
					if(AEditableBaseView.m_selectedObject != ACanvasMemoView.this){
						return false;
					}
				}
				
				break;
		}
		return false;
	}
	
	/**
	 * The setters change the shared PointF objects in place, so references taken from the getters
	 * see the new values. onDraw overwrites them on each draw.
	 */
	public void setItemMemoRealXPos(float dstOriginRealXPos)
	{
		getItemMemoRealXYPos().x = dstOriginRealXPos;
	}
	
	public void setItemMemoRealXYPos(float dstOriginRealXPos, float dstOriginRealYPos)
	{
		getItemMemoRealXYPos().set(dstOriginRealXPos, dstOriginRealYPos);
	}
	
	public void setItemMemoRealXYPos(PointF dstXYOriginRealPos)
	{
		getItemMemoRealXYPos().set(dstXYOriginRealPos);
	}
	
	public void setItemMemoRealYPos(float dstOriginRealYPos)
	{
		getItemMemoRealXYPos().y = dstOriginRealYPos;
	}
	
	public void setItemMemoXPos(float dstOriginXPos)
	{
		getItemMemoXYPos().x = dstOriginXPos;
	}
	
	public void setItemMemoXYPos(float dstOriginXPos, float dstOriginYPos)
	{
		getItemMemoXYPos().set(dstOriginXPos, dstOriginYPos);
	}
	
	public void setItemMemoYPos(float dstOriginYPos)
	{
		getItemMemoXYPos().y = dstOriginYPos;
	}

	/**
	 * The colours are copied here, and memoInfo must be non-null. Colour changes inside the same
	 * AMemoInfo are not drawn until this method is called again.
	 */
	public void setMemoInfo(AMemoInfo memoInfo)
	{
		mInfo = memoInfo;
		
		mFontColor = memoInfo.getFontColor();
		mFillColor = memoInfo.getFillColor();
	}
}
