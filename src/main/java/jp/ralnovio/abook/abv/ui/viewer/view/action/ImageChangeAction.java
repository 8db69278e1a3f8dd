/*
 * Runs a tap-driven image slideshow on a page. addImageChangeTap builds a ViewFlipper with one
 * empty slot per image file and loads only the first image. goNext and goIndex later load the
 * target image into its slot and flip to it with slide animations. A two-entry history of recently
 * loaded image numbers lets removeFlipperImage clear the oldest image's slot when a third is
 * loaded. addImageChangeView is a separate path: it places one resized image directly on a layout
 * and returns that view.
 */
package jp.ralnovio.abook.abv.ui.viewer.view.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.util.DisplayUtil;
import jp.ralnovio.abook.abv.ui.viewer.view.ActionImageView;

/**
 * 画像切替アクションクラス
 * 
 */
public class ImageChangeAction {
	
	/**
	 * 画像切替開始表示用のビューフリッパー
	 */
	public ViewFlipper mViewFlipper;
	
	/**
	 * 現在の画像番号
	 */
	private int mIndex;
	
	/**
	 * コンテンツページ
	 */
	private int mPage;
	
	/**
	 * アクション画像の横幅
	 */
	private int mW;
	
	/**
	 * アクション画像の縦幅
	 */
	private int mH;
	
	/**
	 * アクション画像のファイル名の配列
	 */
	private String[] mFilelist;
	
	/**
	 * アクション画像のリソースIDの配列
	 */
	private long[] mResourceIds;
	
	/**
	 * 現在の画像ポジション番号
	 */
	private int mPosition;
	
	/**
	 * フリッパー内の各画像用レイアウトの配列
	 */
	private LinearLayout[] mFlipperLayout;
	
	/**
	 * 二つの画像を履歴として管理するための配列
	 */
	private int[] mHistoryImageIndex = new int[2];
	
	/**
	 * 画像向きフラグ false=フルスクリーン true=画像の縦横比を変えずに最大の位置に配置されます。
	 */
	boolean mImageAspectTypeFlag = false;
	
	
	// 画像切替アクションを追加
	public void addImageChangeTap(Context context, int x, int y, int w, int h,
			float transScale, String[] filelist,long[] resourceids, RelativeLayout layout, int index, int page, boolean imageAspectTypeFlag) {
		mIndex = index;
		mPage = page;
		mW = w;
		mH = h;
		mFilelist = filelist;
		mResourceIds = resourceids;
		// mPosition changes only when setFlipperImage loads an image.
		mPosition = 0;

		
		mViewFlipper = new ViewFlipper(context);

		// filelist must hold at least one path, because slot 0 is filled below. Each slot gets the
		// unscaled w by h size.
		mFlipperLayout = new LinearLayout[mFilelist.length];
		mImageAspectTypeFlag = imageAspectTypeFlag;
		for (int i = 0; i < filelist.length; i++) {
			mFlipperLayout[i] = new LinearLayout(context);
			LinearLayout.LayoutParams LLP = new LinearLayout.LayoutParams(w, h);
			mViewFlipper.addView(mFlipperLayout[i], LLP);
		}

		ImageView img = new ImageView(context);

		img.setPadding(0, 0, 0, 0);
		img.setScaleType(ImageView.ScaleType.FIT_XY);

 		if(mImageAspectTypeFlag){
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}else{
			img.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		Bitmap bitmap = BitmapFactory.decodeFile(mFilelist[0]);
		img.setImageBitmap(bitmap);

		LinearLayout.LayoutParams LLP = new LinearLayout.LayoutParams(w, h);
		mFlipperLayout[0].removeAllViews();
		mFlipperLayout[0].addView(img, LLP);

		// 履歴画像管理
		mHistoryImageIndex[0] = 1;

		// Only the flipper's outer size and offset are scaled by transScale. For example, w=400
		// with transScale 0.5 gives a 200-pixel-wide frame, while the inner slot params stay at
		// 400.
		RelativeLayout.LayoutParams RLP = new RelativeLayout.LayoutParams((int) (w * transScale), (int) (h * transScale));
		RLP.setMargins((int) (x * transScale), (int) (y * transScale), 0, 0);
		layout.addView(mViewFlipper, RLP);
	}
	
	
	// 画像を表示
	public void showImageTap(Context context, int index) {
		Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.inslide_left);
		Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.outslide_right);
		mViewFlipper.setInAnimation(inAnimation);
		mViewFlipper.setOutAnimation(outAnimation);
		// Flips to the child without loading its image or updating mPosition. The slot shows
		// whatever it last held, and goNext still counts from the last loaded image.
		mViewFlipper.setDisplayedChild(index);
	}

	public ActionImageView addImageChangeView(Context context, int x, int y,int w, int h, float transScale, String filelist,RelativeLayout layout, boolean imageAspectTypeFlag) {

		RelativeLayout.LayoutParams RLP = new RelativeLayout.LayoutParams(w, h);
		RLP.setMargins(x, y, 0, 0);
		Logger.d("mPageActionList  ","   arrayChangeImageTap  w "+w+ "h"+h);
		ActionImageView img = new ActionImageView(context);
		img.setPadding(0, 0, 0, 0);

		if(imageAspectTypeFlag){
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}else{
			img.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		img.setBackgroundDrawable(null);

		Bitmap bitmap = null;
		bitmap =  BitmapFactory.decodeFile(filelist);
 		Point ptDisplay = DisplayUtil.getDisplaySize(context);
 		// The view shows the bitmap that was read again by path and resized to the display size in
 		// pixels.
 		bitmap = BitmapUtil.getResizedBitmap(filelist, ptDisplay.x, ptDisplay.y);

		img.setImageBitmap(bitmap);
		layout.addView(img, RLP);
		return img;
	}
	
	public void setPage(int page) {
		mPage = page;
	}

	public int getPage() {
		return mPage;
	}
	
	public void setIndex(int index) {
		mIndex = index;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setFlipperImage(Context context, int index)
	{
		ImageView img = new ImageView(context);
		img.setPadding(0, 0, 0, 0);
		img.setScaleType(ImageView.ScaleType.FIT_XY);

		Logger.d("setFlipperImage  ","   setFlipperImage    w"+mW+"          h"+mH);

		if(mImageAspectTypeFlag){
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}else{
			img.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		Bitmap bitmap = BitmapFactory.decodeFile(mFilelist[index]);
		img.setImageBitmap(bitmap);

		LinearLayout.LayoutParams LLP = new LinearLayout.LayoutParams(mW, mH);
		// Replaces whatever the slot held, so loading the same index twice does not stack image
		// views.
		mFlipperLayout[index].removeAllViews();
		mFlipperLayout[index].addView(img, LLP);

		mPosition = index;

		// 履歴画像管理（履歴から外れた画像を削除する）
		removeFlipperImage(index + 1);
	}


	// 履歴に残されてる二つ前のイメージを削除
	private void removeFlipperImage(int img_no) {
		// 履歴に空きがなければtrueのまま
		boolean exist = true;
		// There are three outcomes. If the number is already in the history, its position is kept
		// in index and it is moved to the newest end. If an empty entry comes first, the number is
		// stored there. If the history is full without it, the oldest image's slot is cleared and
		// the number is appended.
		int index = -1;		
		for (int i = 0; i < mHistoryImageIndex.length; i++) {
			if (mHistoryImageIndex[i] == img_no) {
				index = i;
				exist = true;
				break;
			} else if (mHistoryImageIndex[i] == 0) {
				mHistoryImageIndex[i] = img_no;
				index = -1;
				exist = false;
				break;
			}
		}
		// Moves the found number to the last entry. For example, history [3,4] revisiting 3
		// becomes [4,3], and nothing is cleared.
		if (index > -1) {
			for (int i = index; i < mHistoryImageIndex.length; i++) {
				if (i + 1 < mHistoryImageIndex.length) {
					if (mHistoryImageIndex[i + 1] == 0) {
						mHistoryImageIndex[i] = img_no;
						break;
					} else {
						mHistoryImageIndex[i] = mHistoryImageIndex[i + 1];
					}
				} else {
					mHistoryImageIndex[i] = img_no;
				}
			}
		} else if (exist == true) {
			// Subtracting one turns the stored image number into a slot index. For example, [1,3]
			// followed by loading image 4 clears slot 0 and leaves [3,4].
			mFlipperLayout[mHistoryImageIndex[0] - 1].removeAllViews();
			for (int i = 0; i < mHistoryImageIndex.length; i++) {
				if (i + 1 < mHistoryImageIndex.length) {
					mHistoryImageIndex[i] = mHistoryImageIndex[i + 1];
				} else {
					mHistoryImageIndex[i] = img_no;
				}
			}
		}

	}

	public void goIndex(Context context, int position)
	{
		Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.inslide_left);
		Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.outslide_right);
		mViewFlipper.setInAnimation(inAnimation);
		mViewFlipper.setOutAnimation(outAnimation);

		// The image is loaded before the flip, so the animation brings in a filled slot.
		setFlipperImage(context, position);

		mViewFlipper.setDisplayedChild(position);
	}

	public long goNext(Context context){

		int cur = mPosition;

		// Wraps to the first image after the last one; with 3 files, position 2 goes to 0.
		if(cur < mFilelist.length-1){
			cur++;
		}else{
			cur = 0;
		}

		Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.inslide_left);
		Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.outslide_right);
		mViewFlipper.setInAnimation(inAnimation);
		mViewFlipper.setOutAnimation(outAnimation);

		setFlipperImage(context, cur);

		mViewFlipper.setDisplayedChild(cur);

		// mResourceIds must be at least as long as the file list, because it is indexed with the
		// same position.
		return mResourceIds[cur];
	}
	
	
	public int getPosition() {
		return mPosition;
	}
}
