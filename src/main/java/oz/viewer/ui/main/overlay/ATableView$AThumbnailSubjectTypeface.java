package oz.viewer.ui.main.overlay;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * 썸네일 폰트 정보
 */

public class ATableView$AThumbnailSubjectTypeface {
	 private int mColor = Color.BLACK;
	 private Typeface mFont;
	 private float mSize = 0;
	 
	 public int getColor() {
		  return mColor;
	 }

	 public Typeface getFont() {
		  return mFont;
	 }

	 public float getSize() {
		  return mSize;
	 }

	 /**
	  * 색상 설정 (항상 불투명하게 지정)
	  * @param color 색상값
	  */
	 public void setColor(int color) {
		  mColor = (color | 0xff000000);
	 }

	 /**
	  * 폰트 설정
	  * @param font 폰트 정보
	  */
	 public void setFont(Typeface font) {
		  mFont = font;
	 }

	 /**
	  * 폰트 사이즈 설정
	  * @param size 사이즈값
	  */
	 public void setSize(float size) {
		  mSize = size;
	 }
}
