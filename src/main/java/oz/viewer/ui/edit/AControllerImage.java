/*
 * Manages one image item on the editable canvas as a bitmap plus its ACanvasImageView. It is built
 * either from a bitmap, which marks the base view dirty and makes a plain view, or from JSON,
 * which parse() turns into a view with a stored matrix and bounds. serialize() writes type, rect,
 * realrect, four matrix entries and the bitmap as Base64 PNG. Coordinates are taken relative to
 * the base view's destination rect and multiplied by m_canvasW. parse() reads the matrix entries
 * back in the same order.
 */
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class AControllerImage extends AControllerObject {
	private Bitmap m_bitmap;
	private ACanvasImageView m_imageView;

	/**
	 * Marks the base view dirty and builds a view with no matrix or real bounds.
	 */
	public AControllerImage(Context context, Bitmap bitmap, AEditableBaseView baseView) {
		super(context, baseView, 0);
		getBaseView().setDirty();
		setBitmap(bitmap);
		createImageView();
	}

	/**
	 * Does not mark the base view dirty. If parse fails or finds no bitmap, the image view stays
	 * null.
	 */
	public AControllerImage(Context context, JSONObject json, AEditableBaseView baseView) {
		super(context, baseView, 0);
		parse(json);
	}

	// ImageView 생성
	private void createImageView() {
		createImageView(getBitmap());
	}
	private void createImageView(Bitmap bitmap) {
		setImageView(new ACanvasImageView(getContext(), bitmap, getBaseView(), this));
	}
	private void createImageView(Bitmap bitmap, Matrix matrix, RectF realrect) {		
		setImageView(new ACanvasImageView(getContext(), bitmap, getBaseView(), this, matrix, realrect));
	}
	private void createImageView(Matrix matrix, RectF realrect) {
		createImageView(getBitmap(), matrix, realrect);
	}

	// 변수 변경
	private void setBitmap(Bitmap bitmap) {
		m_bitmap = bitmap;
	}
	private void setImageView(ACanvasImageView imageView) {
		m_imageView = imageView;
	}

	// 변수 전달
	public Bitmap getBitmap() {
		return m_bitmap;
	}	
	public ACanvasImageView getImageView() {
		return m_imageView;
	}

	// json -> controller
	@Override
	public void parse(JSONObject json) {
		// A null json leaves the bitmap and view unset.
		if (json == null) return;

		// Any failure is caught and printed: a missing key, a type other than "image", a wrong
		// token count or a bad number. Whatever was set before the failure stays, e.g. setRect has
		// already run when realrect is bad.
		try {
			// 지금은 그림만 있으니 image 말고 다른건 없다.
			String type = json.getString("type");
			if (!type.equalsIgnoreCase("image")) {
				throw new Exception("not ImageType");
			}

			// rect
			String rectString = json.getString("rect");
			// StringTokenizer skips empty tokens, so "1,,2,3" yields three tokens and fails the
			// length check. " 10.5, 20 ,110,220" yields four trimmed tokens.
			StringTokenizer tokenizer = new StringTokenizer(rectString, ",");
			String[] rectArray = new String[tokenizer.countTokens()];

			for (int i = 0; tokenizer.hasMoreTokens(); ++i) {
				rectArray[i] = tokenizer.nextToken().toLowerCase().trim();
			}
			if (rectArray.length != 4) {
				throw new Exception();
			}
			// The four values go to setRect in the order left, top, right, bottom.
			setRect( Float.parseFloat(rectArray[0]), Float.parseFloat(rectArray[1]), Float.parseFloat(rectArray[2]), Float.parseFloat(rectArray[3]) );

			// realrect
			String realrectString = json.getString("realrect");
			StringTokenizer tokenizerRealRect = new StringTokenizer(realrectString, ",");
			String[] realrectArray = new String[tokenizerRealRect.countTokens()];

			for (int i = 0; tokenizerRealRect.hasMoreTokens(); ++i) {
				realrectArray[i] = tokenizerRealRect.nextToken().toLowerCase().trim();
			}

			if (realrectArray.length != 4) {
				throw new Exception();
			}
			RectF realrect = new RectF( Float.parseFloat(realrectArray[0]), Float.parseFloat(realrectArray[1]), Float.parseFloat(realrectArray[2]), Float.parseFloat(realrectArray[3]) );

			// get matrix
			String matrixString = json.getString("matrix");
			StringTokenizer matrixTokenizer = new StringTokenizer(matrixString, ",");
			String[] matrixArray = new String[matrixTokenizer.countTokens()];

			for (int i = 0; matrixTokenizer.hasMoreTokens(); ++i) {
				matrixArray[i] = matrixTokenizer.nextToken().toLowerCase().trim();
			}
			if (matrixArray.length != 4) {
				throw new Exception();
			}

			// Index constants from Matrix place the four JSON values at scale x, scale y, skew x
			// and skew y. Translation and the first two perspective slots are zero, and the last
			// is 1. For example, "2,2,0,0" gives a uniform scale of 2 with no translation.
			float m[] = new float[9];	//[ ox.x ox.y 0
			
			// imagematrix
			m[Matrix.MSCALE_X] = Float.parseFloat(matrixArray[0]);                 //ox.x
			m[Matrix.MSCALE_Y] = Float.parseFloat(matrixArray[1]);                 //ox.y
			m[Matrix.MSKEW_X] = Float.parseFloat(matrixArray[2]);				   //oy.x
			m[Matrix.MSKEW_Y] = Float.parseFloat(matrixArray[3]);				   //oy.y
			m[Matrix.MTRANS_X] = 0;				   //not used
			m[Matrix.MTRANS_Y] = 0;				   //not used
			m[Matrix.MPERSP_0] = 0;				   //not used
			m[Matrix.MPERSP_1] = 0;				   //not used
			m[Matrix.MPERSP_2] = 1;				   //1 always...
			/*
			 * use matrix tokens
				[ m[0] m[1] m[2]
				  m[3] m[4] m[5]
				  m[6] m[7] m[8] ]
			 */
			Matrix matrix = new Matrix();
			// setValues overwrites all nine entries, so the reset has no effect on the result.
			matrix.reset();
			matrix.setValues(m);

			// value
			String value = json.getString("value");
			// Without inline image data, the bitmap from the image picker is used, and an image
			// view is created from it.
			if (value.isEmpty() == false) {

				// byte 배열로 변경
				byte[] decodedString = Base64.decode(value.getBytes(), Base64.DEFAULT);
				// 포맷 이미지로 변경
				setBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
				// 전달된 데이터 값으로 수행
				createImageView(matrix, realrect);
			} else {
				// 수신한 이미지 데이타가 없으면 윈도에서 선택한 이미지 데이타 임시저장변수를 참조한다.
				if(getBaseView().getICImagePickerWnd().bitmap != null){
					// Takes the picker's bitmap by reference, not a copy. If the picker holds no
					// bitmap, no view is created.
					Bitmap bmp = getBaseView().getICImagePickerWnd().bitmap;
					setBitmap(bmp);
					createImageView(matrix, realrect);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// controller -> json
	@Override
	public JSONObject serialize() {
		// Only JSONException is caught. The rect uses the controller's own rect, while realrect
		// uses the current bounds of the view.
		JSONObject json = new JSONObject();
		try {
			// 즉 속성의 이름이 "type", 값이 "image"인 데이터를 json 객체 형식으로 만들기
			json.put("type", "image");

			// 좌표는 dstRect 기준으로 옮긴 뒤 canvas 폭을 곱해 저장한다.
			json.put(
					"rect",
					String.format(Locale.ENGLISH, "%f,%f,%f,%f", (getRect().left - getBaseView().getDstRect().left) * getBaseView().m_canvasW,
							(getRect().top - getBaseView().getDstRect().top)* getBaseView().m_canvasW, (getRect().right - getBaseView().getDstRect().left)* getBaseView().m_canvasW,
							(getRect().bottom - getBaseView().getDstRect().top)* getBaseView().m_canvasW));

			
			// 현재 ACanvasImageView 
			json.put(
					"realrect",
					String.format(Locale.ENGLISH, "%f,%f,%f,%f", (getImageView().getView().getLeft() - getBaseView().getDstRect().left) * getBaseView().m_canvasW,
									(getImageView().getView().getTop() - getBaseView().getDstRect().top) * getBaseView().m_canvasW, 
									(getImageView().getView().getRight() - getBaseView().getDstRect().left) * getBaseView().m_canvasW,
									(getImageView().getView().getBottom() - getBaseView().getDstRect().top) * getBaseView().m_canvasW));


			// Only scale and skew are written, in the order parse reads them; the translation
			// entries are dropped.
			Matrix matrix = getImageView().getView().getImageMatrix();
			
			float m[] = new float[9];	//[ ox.x ox.y 0
			matrix.getValues(m);
			
			json.put("matrix", String.format(Locale.ENGLISH, "%f,%f,%f,%f", m[Matrix.MSCALE_X],
					m[Matrix.MSCALE_Y], /* x, y */
					m[Matrix.MSKEW_X], m[Matrix.MSKEW_Y])); /* x, y */

			// 이미지 데이타
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 does not change the output.
			getBitmap().compress(Bitmap.CompressFormat.PNG, 100, bao);  //안드로이드 이미지 포맷에 맞게 png 선택
			byte[] ba = bao.toByteArray();
			// Base64.DEFAULT wraps lines; parse decodes with DEFAULT too, which accepts the line
			// breaks.
			json.put("value",  Base64.encodeToString(ba, Base64.DEFAULT));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// After a JSONException the object holds only the keys put before the failure.
		return json;
	}

	/**
	 * Updates rect, rotation and bitmap but leaves m_imageView as it is; no new view is created
	 * here.
	 */
	public void setProperties(RectF rect, double angle, Bitmap bmp){
		setRect(rect);
		setItemRotation(angle);
		setBitmap(bmp);
	}
}
