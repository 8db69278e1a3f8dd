/*
 * Draws a blue frame around a rectangle and places up to three icon buttons just outside its
 * corners, then reports which icon a point falls in. Callers set the edges with setDrawPosition
 * and the icon flags with setMemoLabelOpt. onDraw then lays out and paints each enabled icon's
 * bounds. getHitInButtonType tests a point against those bounds, so hit testing follows the layout
 * of the most recent draw.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.IOException;

import oz.main.OZStorage;

public class OZMemoLabelView extends View {
    /**
     * Flags set by setMemoLabelOpt, each turning on one corner icon in onDraw; either _isEditable
     * or _isChangeable is enough to show the setting icon.
     */
    public boolean _isMovable = false, _isEditable = false;
    public boolean _isChangeable = false, _isMemoLabel = false;
    public Drawable _btnSize = null, _btnDelete = null, _btnSetting = null;
    /**
     * Codes returned by getHitInButtonType, which returns -1 for no hit and never returns
     * BUTTON_TYPE_MEMO.
     */
    public static int BUTTON_TYPE_SIZE = 0; // size button
    public static int BUTTON_TYPE_DELETE = 1; // delete
    public static int BUTTON_TYPE_SETTING = 2; // setting
    public static int BUTTON_TYPE_MEMO = 3; // memo
    public float m_scrollY = 0; // 스크롤 y
    public float m_scrollX = 0;
    public float m_posY = 0;
    public float m_posX = 0;
    /**
     * Edges of the framed area in canvas pixels, filled by setDrawPosition and read by onDraw to
     * place both the lines and the icons.
     */
    public float m_left, m_right, m_top, m_bottom;// 선을 그릴 위치
    public float m_scale;

    /**
     * Each icon is opened from the app's assets, so an asset that cannot be opened makes the
     * constructor throw IOException.
     */
    public OZMemoLabelView(Context context) throws IOException {
        super(context);
        _btnSize = OZStorage.getDrawable(getContext().getResources()
                .getAssets().open(OZStorage.getImagePath("resource/memo_icon_size@2x.png")));
        _btnDelete = OZStorage.getDrawable(getContext().getResources()
                .getAssets().open(OZStorage.getImagePath("resource/memo_icon_delete@2x.png")));
        _btnSetting = OZStorage.getDrawable(getContext().getResources()
                .getAssets().open(OZStorage.getImagePath("resource/memo_icon_setting@2x.png")));
    }

    /**
     * Delete is tested before size and setting, so delete wins where bounds overlap. The bounds
     * are those assigned in the last onDraw; a Drawable that was never laid out keeps empty bounds
     * and matches no point.
     */
    public int getHitInButtonType(int x, int y) {
        if (_btnDelete.getBounds().contains(x, y)) {// delete 버튼
            return BUTTON_TYPE_DELETE;
        }

        if (_btnSize.getBounds().contains(x, y)) {// 크기조정버튼
            return BUTTON_TYPE_SIZE;
        }

        if (_btnSetting.getBounds().contains(x, y)) {// 셋팅버튼
            return BUTTON_TYPE_SETTING;
        }
        return -1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        canvas.save();
        {
            paint.reset();
            paint.setAntiAlias(false);
            {
                // Sizes scale with density. With a density of 2, the stroke is 12 px, the
                // horizontal lines overhang each side by 6 px, and each icon is 80 px square.
                double density = OZStorage.getDensityDPI();
                paint.reset();
                paint.setAntiAlias(true);
                paint.setColor(Color.BLUE);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth((float) (6 * density));

                // The vertical lines end exactly at m_top and m_bottom, which would leave the
                // outer corners notched; stretching the horizontal lines by half the stroke width
                // fills those corners.
                float inset = (float) (3 * density);
                canvas.drawLine(m_left - inset, m_top, m_right + inset, m_top,
                        paint);
                canvas.drawLine(m_left, m_top, m_left, m_bottom, paint);
                canvas.drawLine(m_right, m_top, m_right, m_bottom, paint);
                canvas.drawLine(m_left - inset, m_bottom, m_right + inset,
                        m_bottom, paint);
                int btn_size = (int) (40 * density);
                // The delete icon sits outside the top-left corner, with its bottom-right corner
                // touching (m_left, m_top).
                if (_isMemoLabel) {
                    // delete button
                    _btnDelete.setBounds((int) m_left - btn_size, (int) m_top
                            - btn_size, (int) m_left, (int) m_top);
                    _btnDelete.draw(canvas);
                }
                // The setting icon hangs below the bottom-left corner.
                if (_isEditable || _isChangeable) {
                    _btnSetting.setBounds((int) m_left - btn_size,
                            (int) m_bottom, (int) m_left, (int) m_bottom
                                    + btn_size);
                    _btnSetting.draw(canvas);
                }
                // The size icon hangs below and to the right of the bottom-right corner.
                if (_isMovable) {
                    _btnSize.setBounds((int) m_right, (int) m_bottom,
                            (int) m_right + btn_size, (int) m_bottom
                                    + btn_size);
                    _btnSize.draw(canvas);
                }
            }
        }
        canvas.restore();
    }

    /**
     * The third and fourth arguments are stored directly as the right and bottom edges, not added
     * to posX and posY. The scale is only stored; onDraw does not read it.
     */
    void setDrawPosition(float posX, float posY, float width, float height,
                         float scale) {
        this.m_left = posX;
        this.m_top = posY;
        this.m_right = width;
        this.m_bottom = height;
        this.m_scale = scale;

    }

    /**
     * 메모라벨 옵션 설정
     *
     * @param isMovable    :크기조정 버튼 사용여부
     * @param isEditable   :셋팅버튼 사용여부
     * @param isChangeable :셋팅버튼 사용여부
     * @param isMemoLabel  delete 버튼 사용여부
     */
    public void setMemoLabelOpt(boolean isMovable, boolean isEditable,
                                boolean isChangeable, boolean isMemoLabel) {
        // The new flags only take effect on the next onDraw; this method does not request a redraw
        // itself.
        this._isMovable = isMovable;
        this._isEditable = isEditable;
        this._isChangeable = isChangeable;
        this._isMemoLabel = isMemoLabel;
    }

    /**
     * 스크롤 위치
     */
    void setScrollPos(float posX, float posY) {
        // The offsets are only stored; onDraw does not read them.
        m_scrollX = posX;
        m_scrollY = posY;
    }
}
