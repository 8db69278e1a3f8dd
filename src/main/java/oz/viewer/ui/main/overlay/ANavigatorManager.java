/*
 * Builds the auto-hiding navigator overlay: a horizontal, rounded, translucent black bar holding
 * six image buttons. The constructor runs initButtonInfo and initView before addButtons, because
 * addButtons looks up each ANavigatorButtonInfo in mButtonsInfo and adds it to mView. The bar
 * starts invisible and disabled, and it is placed bottom-center in the layout with id 22000.
 * setButtonEnable requests a view update only when the enabled state actually changes.
 */
package oz.viewer.ui.main.overlay;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Hashtable;
import java.util.Map;

public class ANavigatorManager extends AutoHideAbleOZOverlayView {
   /**
    * Keyed by the Integer button index; Hashtable accepts neither null keys nor null values.
    */
   private Map mButtonsInfo;
   private LinearLayout mView;

   public ANavigatorManager(OverlayLayout layout) {
      super(layout, 3);
      this.initButtonInfo();
      this.initView();
      this.addButtons();
      this.setEnable(false);
   }

   private void addButton(int index) {
      // The lookup result is used without a check, so the index must have been registered by
      // putButtonInfo.
      mView.addView(((ANavigatorButtonInfo)this.mButtonsInfo.get(Integer.valueOf(index))).createButton(this.getContext()));
   }

   private void addButtons() {
      this.addButton(ANavigatorButtonInfo.LEFTMOST);
      this.addButton(ANavigatorButtonInfo.LEFT);
      this.addButton(ANavigatorButtonInfo.FITTOWIDTH);
      this.addButton(ANavigatorButtonInfo.FITTOFRAME);
      this.addButton(ANavigatorButtonInfo.RIGHT);
      this.addButton(ANavigatorButtonInfo.RIGHTMOST);
   }

   private void initButtonInfo() {
      this.mButtonsInfo = new Hashtable();
      this.putButtonInfo(ANavigatorButtonInfo.LEFTMOST, ANavigatorButtonInfo.ID_LEFTMOST);
      this.putButtonInfo(ANavigatorButtonInfo.LEFT, ANavigatorButtonInfo.ID_LEFT);
      this.putButtonInfo(ANavigatorButtonInfo.FITTOWIDTH, ANavigatorButtonInfo.ID_FITTOWIDTH);
      this.putButtonInfo(ANavigatorButtonInfo.FITTOFRAME, ANavigatorButtonInfo.ID_FITTOFRAME);
      this.putButtonInfo(ANavigatorButtonInfo.RIGHT, ANavigatorButtonInfo.ID_RIGHT);
      this.putButtonInfo(ANavigatorButtonInfo.RIGHTMOST, ANavigatorButtonInfo.ID_RIGHTMOST);
   }

   private void initView() {
      this.mView = new LinearLayout(this.getContext());
      // Orientation 0 is HORIZONTAL, so the buttons sit in one row in the order addButtons adds
      // them.
      this.mView.setOrientation(0);
      this.mView.setPadding(AOverlayUtil.DpToPx(30), 0, AOverlayUtil.DpToPx(30), 0);
      ShapeDrawable roundRectDrawable = AOverlayUtil.getRoundRectDrawable((float)AOverlayUtil.DpToPx(30));
      roundRectDrawable.getPaint().setAntiAlias(true);
      // Alpha 191 of 255 makes the black background about 75% opaque.
      roundRectDrawable.getPaint().setColor(Color.argb(191, 0, 0, 0));
      roundRectDrawable.getPaint().setStyle(Paint.Style.FILL);
      this.mView.setBackgroundDrawable(roundRectDrawable);
      this.mView.setOnTouchListener(new ANavigatorManager$1(this));
      // Visibility 4 is View.INVISIBLE, so the bar keeps its layout space while hidden.
      this.mView.setVisibility(4);
   }

   private void putButtonInfo(int index, int id) {
      // The index is autoboxed to Integer, matching the Integer.valueOf lookups elsewhere.
      this.mButtonsInfo.put(index, new ANavigatorButtonInfo(this, index, id));
   }

   protected void addToOverlayView(OverlayLayout layout, View view) {
	  // group is used without a null check, so a layout with id 22000 must exist.
	  ViewGroup group = layout.findLayout(22000);
	   //요요 위치 조정
	  FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 81);
		  params.bottomMargin = params.bottomMargin + AOverlayUtil.DpToPx(15);
           
	  group.addView(view, params);	   
   }

   protected View getView() {
      return this.mView;
   }

   public boolean isAutoHideEnable() {
      // Returns the icon toolbar's auto-hide setting rather than a value of its own.
      return this.getOZParent().getIconToolbar().isAutoHideEnable();
   }

   public void setButtonEnable(int index, boolean enabled) {
      ANavigatorButtonInfo info = (ANavigatorButtonInfo)this.mButtonsInfo.get(Integer.valueOf(index));
      // Unknown indices are ignored, and setting the same value again triggers no update.
      if(info != null && info.isEnabled() != enabled) {
         info.setEnabled(enabled);
         this.requestNeedUpdateView();
      }

   }
}
