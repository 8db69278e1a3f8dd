/*
 * Static helpers for the overlay views. They convert dp to pixels, return fixed paddings read from
 * OZStorage, and load asset icons into drawables, optionally rescaled to a target width. They also
 * build image buttons, enabled/disabled state lists and rounded rectangles, and check whether the
 * caller is on the UI thread. Asset loading failures are printed and returned as null;
 * setDrawableAlpha and the width-scaling getAssetIcon pass a null icon through unchanged.
 */
package oz.viewer.ui.main.overlay;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import oz.main.OZStorage;

public class AOverlayUtil {
   public static int DpToPx(int dp) {
      return OZStorage.getPaddingInt(dp);
   }

   public static float DpToPxF(int dp) {
      return OZStorage.getPadding(dp);
   }

   /**
    * An id of 0 keeps the view's default id. The background is cleared so only the icon shows, and
    * alpha 255 skips setDrawableAlpha.
    */
   public static ImageButton createImageButton(Context context, int id, String path, int alpha, View.OnClickListener listener) {
      ImageButton button = new ImageButton(context);
      if(id != 0) {
         button.setId(id);
      }

      button.setBackgroundDrawable((Drawable)null);
      Drawable icon = getAssetIcon(context, path);
      if(alpha != 255) {
         setDrawableAlpha(icon, alpha);
      }

      button.setImageDrawable(icon);
      button.setPadding(0, 0, 0, 0);
      button.setAdjustViewBounds(true);
      button.setOnClickListener(listener);
      return button;
   }

   public static Drawable getAssetIcon(Context context, String path) {
      // Any Throwable while opening or decoding the asset is printed and null is returned, so
      // callers get null for a missing icon.
      try {
         Drawable drawable = OZStorage.getDrawable(context.getResources().getAssets().open(OZStorage.getImagePath(path)));
         return drawable;
      } catch (Throwable e) {
         e.printStackTrace();
         return null;
      }
   }

   // scales the icon so its intrinsic width matches the given width
   public static Drawable getAssetIcon(Context context, String path, float width) {
      // The cast requires the asset to decode to a BitmapDrawable.
      BitmapDrawable icon = (BitmapDrawable)getAssetIcon(context, path);
      int density = -1;
      int targetDensity = -1;
      if(icon != null) {
         if(width > 0.0F) {
            // The width is applied through the densities. Intrinsic width 200 and width 100 give
            // ratio 2, so bitmap density 200 and target density 100. Width 400 gives ratio 0.5, so
            // density 100 and target density 200. A ratio of exactly 1, or a width of 0 or less,
            // leaves both at -1 and nothing is changed.
            float ratio = (float)icon.getIntrinsicWidth() / width;
            if(ratio > 1.0F) {
               density = (int)(ratio * 100.0F);
               targetDensity = 100;
            } else if(ratio < 1.0F) {
               density = 100;
               targetDensity = (int)(100.0F / ratio);
            }
         }

         if(density > -1) {
            icon.getBitmap().setDensity(density);
         }

         if(targetDensity > -1) {
            icon.setTargetDensity(targetDensity);
         }
      }

      return icon;
   }

   /**
    * Same as the single-path getAssetIcon, but decodes through OZStorage.getDrawable_Toolbar.
    */
   public static Drawable getAssetIcon_Toolbar(Context context, String path) {
      try {
         Drawable drawable = OZStorage.getDrawable_Toolbar(context.getResources().getAssets().open(OZStorage.getImagePath(path)));
         return drawable;
      } catch (Throwable e) {
         e.printStackTrace();
         return null;
      }
   }

   public static float getDP() {
      return OZStorage.padding_1;
   }

   public static int getDP10() {
      return OZStorage.padding_10;
   }

   public static int getDP20() {
      return OZStorage.padding_20;
   }

   public static int getDP5() {
      return OZStorage.padding_5;
   }

   public static StateListDrawable getListViewStateListDrawable(Drawable enabledDrawable, Drawable disabledDrawable) {
      StateListDrawable stateList = new StateListDrawable();
      // 16842910 is android.R.attr.state_enabled, and its negation matches the disabled state. The
      // enabled entry goes first because StateListDrawable picks the first state that matches.
      int[] enabledState = new int[]{16842910};
      stateList.addState(enabledState, enabledDrawable);
      int[] disabledState = new int[]{-16842910};
      stateList.addState(disabledState, disabledDrawable);
      return stateList;
   }

   /**
    * Both icons are scaled to the same width before being combined.
    */
   public static StateListDrawable getListViewStateListDrawableFromAsset(Context context, String enabledPath, String disabledPath, int width) {
      return getListViewStateListDrawable(getAssetIcon(context, enabledPath, (float)width), getAssetIcon(context, disabledPath, (float)width));
   }

   public static ShapeDrawable getRoundRectDrawable(float radius) {
      // All eight radii are equal, so every corner is rounded alike, and there is no inner cutout.
      RoundRectShape shape = new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
      return new ShapeDrawable(shape);
   }

   public static boolean isUIThread() {
      boolean isUIThread;
      // The current thread is compared with the main looper's thread.
      if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
         isUIThread = true;
      } else {
         isUIThread = false;
      }

      return isUIThread;
   }

   public static Drawable setDrawableAlpha(Drawable drawable, int alpha) {
      if(drawable != null) {
         drawable.setAlpha(alpha);
      }

      return drawable;
   }

   /**
    * Height is also taken from the intrinsic width, which makes the button square. Nothing changes
    * if the button has no drawable or no layout params.
    */
   public static ImageButton setImageButtonSize(ImageButton button, float scale) {
      if(button.getDrawable() != null && button.getLayoutParams() != null) {
         button.getLayoutParams().width = (int)((float)button.getDrawable().getIntrinsicWidth() * scale);
         button.getLayoutParams().height = (int)((float)button.getDrawable().getIntrinsicWidth() * scale);
      }

      return button;
   }
}
