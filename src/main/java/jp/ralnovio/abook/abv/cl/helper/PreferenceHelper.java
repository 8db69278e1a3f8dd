/*
 * Provides one lazily created, process-wide instance that wraps preference access for the PDF
 * image size, the signage display size and an app-update flag. init must store a Context before
 * any accessor is used, because every accessor passes that context to PreferenceUtil; hasContext
 * lets callers check whether this has happened.
 */
package jp.ralnovio.abook.abv.cl.helper;

import android.content.Context;

import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.ui.common.vo.Size;
import jp.ralnovio.adf.util.NumericUtil;

public class PreferenceHelper{
    private static final String TAG = PreferenceHelper.class.getSimpleName();
    private static PreferenceHelper instance = null;
    private Context mContext;

    /**
     * Creates the instance on the first call, under the class lock; later calls return the same
     * object.
     */
    public static PreferenceHelper getInstance() {
        if (instance == null){
            synchronized(PreferenceHelper.class) {
                if (instance == null)
                    instance = new PreferenceHelper();
            }
        }
        return instance;
    }

    private PreferenceHelper(){
    }

    public void init(Context context){
        // Each call replaces the previously stored context.
        mContext = context;
    }

    public boolean hasContext(){
        return mContext != null;
    }

    /**
     * Parses the "WxH" user preference; for example, "800x600" gives width 800 and height 600. If
     * the key is absent or the value has no "x", the delivery size is returned unchanged.
     */
    public Size getPdfImageSize(Size deliverySize){
        // PDFの圧縮サイズ
        if(PreferenceUtil.userPrefContains(mContext, "pdfImageSize")) {
            String imageSizeStr = PreferenceUtil.getUserPref(mContext, "pdfImageSize", "");
            if (imageSizeStr.contains("x")) {
                int pdfWidth = NumericUtil.parseInt(imageSizeStr.substring(0, imageSizeStr.indexOf("x")));
                int pdfHeight = NumericUtil.parseInt(imageSizeStr.substring(imageSizeStr.indexOf("x") + 1));
                return new Size(pdfWidth, pdfHeight);
            }
        }
        return deliverySize;
    }

    public void setDisplaySizeForSignage(Size displaySize){
        PreferenceUtil.put(mContext, "sh", displaySize.height);
        PreferenceUtil.put(mContext, "sw", displaySize.width);
    }

    public Size getDisplaySizeForSignage(Size deviceSize){
        // ARG画像表示に必要な（デバイスの）サイズの往復保存
        int displayHeightFromPref = PreferenceUtil.get(mContext, "sh", deviceSize.height);
        int displayWidthFromPref = PreferenceUtil.get(mContext, "sw", deviceSize.width);
        Size returnSize;
        // Returns the stored size turned to match the device's orientation. For example, with a
        // 1080x1920 device and stored w=1920, h=1080, neither condition holds, so the values are
        // swapped to 1080x1920. A square device size always takes the swap branch.
        if( (deviceSize.width > deviceSize.height && displayWidthFromPref > displayHeightFromPref ) ||
                (deviceSize.width < deviceSize.height && displayWidthFromPref < displayHeightFromPref ) ){
            returnSize = new Size(displayWidthFromPref, displayHeightFromPref);
        } else {
            returnSize = new Size(displayHeightFromPref, displayWidthFromPref);
        }
        return returnSize;
    }

    /**
     * 戻り値としてこのメソッドを実行した時のフラグを返す
     * trueは処理中である
     * falseは処理中ではない
     * @return boolean
     */
    public boolean isAppVersionUpProcessing(){
        // Returns false when the flag has never been stored.
        return PreferenceUtil.get(mContext, "appVersionProcessingFlag", false);
    }
}
