/*
 * Represents an editable memo (text box) object on the edit canvas and converts it to and from
 * JSON. A memo is built in one of two ways. One way starts from a ready AMemoInfo, which creates
 * its ACanvasMemoView at once. The other starts from a deserialized JSON object: parse copies its
 * fields into a fresh AMemoInfo and then creates the view. serialize writes the rectangle, text,
 * font, alignment and color settings back, with positions and font size multiplied by the base
 * view's m_canvasW.
 */
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class AControllerMemo extends AControllerObject {

	private AMemoInfo m_memoInfo;
	private ACanvasMemoView m_memoView;
	/**
	 * Font size in serialized units: the info's font size times m_canvasW when built from memo
	 * info, or the raw "fontsize" value when parsed from JSON.
	 */
	private float m_scaledFontsize;

	public AControllerMemo(Context context, AEditableBaseView parent, AMemoInfo memoInfo) {
		super(context, parent, 0);
		setMemoInfo(memoInfo);
		// Needs m_memoInfo assigned first, because the view is built from getMemoInfo().
		createMemoInfo();
		getBaseView().setDirty();
		// For example, an info font size of 0.02 with m_canvasW 800 gives a scaled size of 16.
		setScaledFontSize(getMemoInfo().getFontSize() * getBaseView().m_canvasW);
	}

	public AControllerMemo(Context context, JSONObject deserializedData, AEditableBaseView parent) {
		super(context, parent, 0);
		// Starts from an empty info object that parse fills; parse also creates the memo view, so
		// if parsing fails no view is created and getMemoView() returns null.
		setMemoInfo(new AMemoInfo());
		parse(deserializedData);
	}

	private void createMemoInfo() {
		createMemoView(getMemoInfo());
	}

	private void createMemoView(AMemoInfo memoInfo) {
		ACanvasMemoView memoview = new ACanvasMemoView(getContext(), getBaseView(), memoInfo, this);
		setMemoView(memoview);
	}

	private void setMemoInfo(AMemoInfo memoinfo) {
		m_memoInfo = memoinfo;
	}

	private void setMemoView(ACanvasMemoView memoview) {
		m_memoView = memoview;
	}

	public AMemoInfo getMemoInfo() {
		return m_memoInfo;
	}

	public ACanvasMemoView getMemoView() {
		return m_memoView;
	}

	public float getScaledFontSize() {
		return m_scaledFontsize;
	}

	@Override
	public void parse(JSONObject jsonObj) {
		try {
			if (jsonObj == null)
				throw new Exception("not MemoType");

			if (!jsonObj.getString("type").equalsIgnoreCase("memo"))
				throw new Exception("not MemoType");

			String str = jsonObj.getString("rect");

			// StringTokenizer skips empty pieces between commas, so "1,,2,3,4" still yields four
			// tokens.
			StringTokenizer tokenizer = new StringTokenizer(str, ",");
			int count = tokenizer.countTokens();
			String[] dataString = new String[count];
			int index = 0;
			while (tokenizer.hasMoreTokens()) {
				dataString[index++] = tokenizer.nextToken().toLowerCase().trim();
			}

			// Any other count aborts here, before the rectangle or any info field is touched.
			if (dataString.length != 4)
				throw new Exception();

			setRect(Float.parseFloat(dataString[0]), Float.parseFloat(dataString[1]), Float.parseFloat(dataString[2]), Float.parseFloat(dataString[3]));

			setScaledFontSize((float) jsonObj.getDouble("fontsize"));
			getMemoInfo().setLabelCaption(jsonObj.getString("text"));
			getMemoInfo().setFontStyle(jsonObj.getInt("fontstyle"));
			getMemoInfo().setParagraphVerticalAlign(jsonObj.getInt("valign"));
			getMemoInfo().setParagraphHorizontalAlign(jsonObj.getInt("halign"));
			int fontcolor = jsonObj.getInt("fontcolor");
			// The integer is read with its low byte as red, the next byte as green and the third
			// as blue; for example 0x0000FF yields red 255, green 0, blue 0 before conversion by
			// AEditableUtil.getConvert10to16.
			int red = fontcolor & 0xFF;
			int green = (fontcolor & 0xFF00) >> 8;
			int blue = (fontcolor & 0xFF0000) >> 16;
			getMemoInfo().setFontColor(AEditableUtil.getConvert10to16(red, green, blue));
			int fillColor = jsonObj.getInt("backcolor");
			int red2 = fillColor & 0xFF;
			int green2 = (fillColor & 0xFF00) >> 8;
			int blue2 = (fillColor & 0xFF0000) >> 16;
			getMemoInfo().setFillColor(AEditableUtil.getConvert10to16(red2, green2, blue2));
			getMemoInfo().setFillAhpha(jsonObj.getInt("backalpha"));
			getMemoInfo().setTransparent(jsonObj.getInt("transparent") != 0);
			// Reached only when every field above parsed; an exception is caught below and only
			// printed, so fields set before the failure stay set.
			createMemoInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject serialize() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("type", "memo");
			RectF rect = getRect();
			// Each edge is made relative to the base view's destination rectangle and scaled by
			// m_canvasW; for example, left 110 with destination left 10 and m_canvasW 2 gives 200.
			jsonObj.put("rect", String.format(Locale.ENGLISH, "%f,%f,%f,%f", (rect.left - getBaseView().getDstRect().left) * getBaseView().m_canvasW, (rect.top - getBaseView().getDstRect().top) * getBaseView().m_canvasW,
					(rect.right - getBaseView().getDstRect().left) * getBaseView().m_canvasW, (rect.bottom - getBaseView().getDstRect().top) * getBaseView().m_canvasW));
			jsonObj.put("text", getMemoInfo().getLabelCaption());
			jsonObj.put("fontsize", String.valueOf(getMemoInfo().getFontSize() * getBaseView().m_canvasW));
			jsonObj.put("fontstyle", String.valueOf(getMemoInfo().getFontStyle()));
			jsonObj.put("valign", String.valueOf(getMemoInfo().getParagraphVerticalAlign()));
			jsonObj.put("halign", String.valueOf(getMemoInfo().getParagraphHorizontalAlign()));
			// The stored hex color is parsed and its bytes regrouped the same way parse reads
			// them, then parsed again and written as an int.
			int fontcolor = Color.parseColor("#" + getMemoInfo().getFontColor());
			int red = fontcolor & 0xFF;
			int green = (fontcolor & 0xFF00) >> 8;
			int blue = (fontcolor & 0xFF0000) >> 16;
			jsonObj.put("fontcolor", Color.parseColor("#" + AEditableUtil.getConvert10to16(red, green, blue)));
			int fillcolor = Color.parseColor("#" + getMemoInfo().getFillColor());
			int red2 = fillcolor & 0xFF;
			int green2 = (fillcolor & 0xFF00) >> 8;
			int blue2 = (fillcolor & 0xFF0000) >> 16;
			jsonObj.put("backcolor", Color.parseColor("#" + AEditableUtil.getConvert10to16(red2, green2, blue2)));
			jsonObj.put("backalpha", String.valueOf(getMemoInfo().getFillAhpha()));
			jsonObj.put("transparent", String.valueOf(getMemoInfo().isTransparent() ? 1 : 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Replaces the rectangle and info object only; unlike parse, it does not create a new memo
	 * view.
	 */
	public void setProperties(RectF rect, AMemoInfo memoInfo) {
		setRect(rect);
		setMemoInfo(memoInfo);
	}

	void setScaledFontSize(float m_scaledFontsize) {
		this.m_scaledFontsize = m_scaledFontsize;
	}
}
