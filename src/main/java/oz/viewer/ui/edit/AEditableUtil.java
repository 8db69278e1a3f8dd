/*
 * Static helpers for building the editing popups: button, spacer, divider, color-wrapper and
 * border-layout factories, padding shortcuts, asset image loading, color-order conversion and
 * index clamping. constInit fills the size fields of AEditableConst.Size from OZStorage density
 * values, using EDITABLE_GAP_1 equal to zero as the "not yet filled" test. The spacer, divider and
 * color-layout helpers read those fields. The three asset loaders catch their exceptions and
 * return null on failure instead of throwing.
 */
package oz.viewer.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import oz.main.OZStorage;

public class AEditableUtil {

    /**
     * buttonType 5 uses the plain constructor with no listener or type; every other type is built
     * with WRAP_CONTENT sizing and the listener.
     */
    static APopupImageButton createPopupImagebutton(Context context, AEditableBaseView listener, int buttonType ) {
        APopupImageButton popupbutton;
        if( buttonType == 5 ) {
            popupbutton = new APopupImageButton( context );
        } else {
            popupbutton = new APopupImageButton( context, buttonType, LinearLayout.LayoutParams.WRAP_CONTENT, listener );
        }
        return popupbutton;
    }
    
    /**
     * Empty TextViews serve as spacers: this one fixes the width at EDITABLE_GAP_10, while the
     * next two fix the height at EDITABLE_GAP_20 or EDITABLE_GAP_10.
     */
    static View createPopupColorDummy( Context context ){
        TextView textview = new TextView( context );
        textview.setWidth( AEditableConst.Size.EDITABLE_GAP_10 );
        return textview;
    }
    
    static View createPopupVerticalDummy( Context context ){
        TextView textview = new TextView( context );
        textview.setHeight( AEditableConst.Size.EDITABLE_GAP_20 );
        return textview;
    }
    
    static View createPopupVerticalHalfDummy( Context context ){
        TextView textview = new TextView( context );
        textview.setHeight( AEditableConst.Size.EDITABLE_GAP_10 );
        return textview;
    }
    
    static View createPopupImageButtonDummy( Context context ){
        return createPopupImageButtonDummy(context, Color.BLACK);
    }
    /**
     * Builds a divider one density unit wide that fills the parent's height. EDITABLE_GAP_1 is
     * truncated to int, so a density of 0.75 gives width 0.
     */
    static View createPopupImageButtonDummy( Context context, int color ){
        TextView textview = new TextView( context );
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams( (int)AEditableConst.Size.EDITABLE_GAP_1, LinearLayout.LayoutParams.MATCH_PARENT );
        textview.setLayoutParams( p );
        textview.setBackgroundColor( color );
        return textview;
    }
    
    static LinearLayout createColorLayout( Context context, AEditableBaseView listener, int value1, int value2, int value3 ){
        APopupColorButton customColorButton = new APopupColorButton( context, value1, value2, value3, listener );
        return createColorLayout(customColorButton);
    }
    
    static LinearLayout createCustomColorLayout( Context context, AEditableBaseView listener, int value1 ){
        APopupColorButton customColorButton = new APopupColorButton( context, "resource/popup_icon_color@2x.png", value1, 100000, listener );
        return createColorLayout(customColorButton);
    }
    
    /**
     * The id is set only when positive and the listener only when non-null, so 0 or null leaves
     * the button's own defaults.
     */
    static AEditableImageButton createImageButton( Context context, String path, int id, View.OnClickListener lis ){
        AEditableImageButton imageButton = new AEditableImageButton( context, path, LinearLayout.LayoutParams.WRAP_CONTENT );
        if( id > 0 ) imageButton.setId( id );
        if( lis != null ) imageButton.setOnClickListener( lis );
        return  imageButton;
    }
    
    /**
     * color button을 wrap content처리한다.
     * @param customColorButton
     * @return LinearLayout
     */
    private static LinearLayout createColorLayout( APopupColorButton customColorButton ){
        // Wraps the button in a new LinearLayout from the button's own context, padded by
        // EDITABLE_GAP_5 on all four sides.
        LinearLayout parent_colorLlineaLaout = new LinearLayout( customColorButton.getContext() );
        setViewPadding(parent_colorLlineaLaout, AEditableConst.Size.EDITABLE_GAP_5);
        parent_colorLlineaLaout.addView( customColorButton );
        return parent_colorLlineaLaout;
    }
    
    /**
     * Swaps the low and high bytes and drops anything above bit 23. Example: 0x123456 gives
     * Color.rgb(0x56, 0x34, 0x12), with alpha always 255.
     */
    static int RGBToBGR( int oz_rgb ) {
        return Color.rgb(oz_rgb &0xFF, (oz_rgb&0xFF00) >> 8 , (oz_rgb&0xFF0000) >> 16 );
    }

    static void constInit() {
        // Later calls see a non-zero EDITABLE_GAP_1 and skip the block, so the sizes are computed
        // once.
        if( AEditableConst.Size.EDITABLE_GAP_1 == 0 ) {
            AEditableConst.Size.EDITABLE_GAP_1 = OZStorage.getDensityDPI();
            // Gaps 5, 10 and 20 copy OZStorage padding values, while the rest scale the density
            // and the int ones are truncated. With density 2.0, GAP_15 is 30 and GAP_2_5 is 5.0.
            AEditableConst.Size.EDITABLE_GAP_5 = OZStorage.padding_5;
            AEditableConst.Size.EDITABLE_GAP_2_5 = OZStorage.getDensityDPI() *2.5f;
            AEditableConst.Size.EDITABLE_GAP_6 = OZStorage.getDensityDPI() *6;
            AEditableConst.Size.EDITABLE_GAP_10 = OZStorage.padding_10;
            AEditableConst.Size.EDITABLE_GAP_15 = (int) (OZStorage.getDensityDPI() *15);
            AEditableConst.Size.EDITABLE_GAP_20 = OZStorage.padding_20;
            AEditableConst.Size.EDITABLE_GAP_25 = (int) (OZStorage.getDensityDPI() *25);
            AEditableConst.Size.EDITABLE_GAP_30 = (int) (OZStorage.getDensityDPI() *30);
            AEditableConst.Size.EDITABLE_GAP_80 = (int) (OZStorage.getDensityDPI() *80);
            AEditableConst.Size.EDITABLE_GAP_100 = (int) (OZStorage.getDensityDPI() *100);
        }
    }
    
    /**
     * A null view is ignored; every overload below ends up here.
     */
    static void setViewPadding( View view, int left, int top, int right, int bottom ) {
        if( view == null ) return;
        view.setPadding( left, top, right, bottom  );
    }
    
    static void setViewPadding( View view, int padding ) {
        // One value pads all four sides by going through the width-height overload.
        setViewPadding(view, padding, padding);
    }
    
    /**
     * width pads left and right, and height pads top and bottom.
     */
    static void setViewPadding( View view, int width, int height ) {
        setViewPadding(view, width, height, width, height);
    }
    
    /**
     * The fraction is truncated, so 7.9 pads by 7.
     */
    static void setViewPadding( View view, float padding ) {
        setViewPadding(view, (int) padding);
    }

    static AEditableBorderLinearLayout createBorderLayout( Context context, AEditableBorderLinearLayout.OnFirstDrawListener listener ){
        AEditableBorderLinearLayout borderlayout = new AEditableBorderLinearLayout( context, listener );
        borderlayout.setBackgroundColor( Color.TRANSPARENT );
        return borderlayout;
    }
    
    /**
     * Returns null when the asset cannot be opened; BitmapFactory.decodeStream also gives null for
     * data it cannot decode.
     */
    static Bitmap getBitmapFromAssetPath( Context c, String path ){
        Bitmap bit = null;
        try {
            InputStream inputstream = c.getAssets().open( OZStorage.getImagePath(path) );
            bit = BitmapFactory.decodeStream( inputstream );
            inputstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bit;
    }
    
    /**
     * Formats each channel as lowercase hex, left-padded to two digits, and joins them blue,
     * green, red. Example: blue 10, green 255, red 0 gives "0aff00". A channel above 255 yields
     * three digits and a negative one a minus sign, so each must be 0 to 255 for a six-character
     * result.
     */
    static String getConvert10to16(int blue, int green, int red) {       
        
             String rr = Integer.toString(red, 16);
             String gg = Integer.toString(green, 16);
             String bb = Integer.toString(blue, 16);
    
             if( Integer.toString(red, 16).length() == 1 ) {
                 rr = "0" + Integer.toString(red, 16);
             }
    
             if( Integer.toString(green, 16).length() == 1) {
                 gg = "0" + Integer.toString(green, 16);
             }
    
             if( Integer.toString(blue, 16).length() == 1) {
                 bb = "0" + Integer.toString(blue, 16);
             }
    
             return bb+gg+rr;
    }  
    
    /**
     * Returns null on failure. The stream is not closed when decoding throws.
     */
    static Drawable getDrawableFromAssetPath( Context c, String path ){
        Drawable Img = null;
        try {
            InputStream inputstream = c.getAssets().open( OZStorage.getImagePath( path ) );
            Img = Drawable.createFromStream(inputstream,null);
            inputstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Img;
    }
    /**
     * A null path returns null before any loading; an exception from
     * OZStorage.getDrawableFromAssetsPath is printed and also gives null.
     */
    static Drawable getOZDrawableFromAssetPath( Context a_context, String a_path )
    {
        if (a_path == null ) return (null);
        try
        {
            return(OZStorage.getDrawableFromAssetsPath(a_context, a_path));

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return(null);
    }

    /**
     * Clamps the index into 0 to length-1: -3 gives 0, and 9 on a 4-element array gives 3. An
     * empty array gives -1, and a null array throws NullPointerException.
     */
    static int checkArrayIndex( int index, Object[] array ) {
        int array_length_minus_1 = array.length - 1;
        return Math.min( array_length_minus_1, Math.max(0, index) );
    }
}
