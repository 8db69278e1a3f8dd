/*
 * Lists the bookmarks saved for one content item, loaded once from BookmarkLogic in the
 * constructor. Each row shows its page number, its page text and, for PDF content only, a page
 * thumbnail. Thumbnails come from a cached large image file when one exists; otherwise a
 * PdfThumbnailProvider built for that content renders them. For non-PDF content the image area is
 * removed from the row.
 */
package jp.ralnovio.abook.abv.ui.viewer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.ContentFileUtil;
import jp.ralnovio.abook.abv.bl.dto.ContentBookmarkDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.BookmarkLogic;
import jp.ralnovio.abook.abv.cl.util.BitmapUtil;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.appinfo.AppColor;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.viewer.activity.ContentViewActivity;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfThumbnailProvider;
import jp.ralnovio.adf.util.FileUtil;
import jp.ralnovio.adf.util.StringUtil;

public class ContentBookmarkAdapter extends BaseAdapter {
	
	private static final String TAG = "ContentBookmarkAdapter";

    LayoutInflater inflater;
    List<ContentBookmarkDto> listItem;
	Context context;

	/**
	 * Decides whether rows show thumbnails, and also whether pdfThumbnailProvider is created; when
	 * false the provider stays null.
	 */
	private boolean isPdf;	
	private PdfThumbnailProvider pdfThumbnailProvider;
	
	public ContentBookmarkAdapter(Context c, long contentId, boolean isPdf) throws IOException {
		context = c;
		this.isPdf = isPdf;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listItem = new ArrayList<ContentBookmarkDto>();

		listItem = AbstractLogic.getLogic(BookmarkLogic.class).getContentBookmark(contentId);
		Logger.v("ABVBookmarkAdapter", "btn_bookmarks:listItem=%s", listItem);
		if (isPdf) {
			// The context must be a ContentViewActivity whenever isPdf is true, or this cast
			// throws ClassCastException; its isNormalSize() value is passed to the provider.
			pdfThumbnailProvider = new PdfThumbnailProvider(context, contentId, ((ContentViewActivity) context).isNormalSize());
		}
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public long getItemId(int position) {
		return listItem.get(position).contentId;
	}	

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = inflater.inflate(R.layout.bookmark_render, null);
		}

        // pageNum is zero-based here: the page label adds one, so pageNum 0 shows as page 1.
        ContentBookmarkDto dto = listItem.get(position);
		
		if(isPdf){
            ImageView imageView = (ImageView) v.findViewById(R.id.img_main);

        	Logger.d("ABVBookmarkAdapter", "getView:1");
        	// A thumbnail is drawn only for bookmarks that carry a pageThumbnailPath, though the
        	// file actually read is located from contentId and pageNum.
        	if(!StringUtil.isNullOrEmpty(dto.pageThumbnailPath)){
        		Logger.d("ABVBookmarkAdapter", "getView:2");
        		String pdfThumbnailPath = ContentFileUtil.getPdfThumbnailPath(dto.contentId, dto.pageNum, "l");
        		try {
					if(FileUtil.exists(pdfThumbnailPath)){
						// RGB_565 drops alpha and uses half the memory per pixel of ARGB_8888.
						imageView.setImageBitmap(BitmapUtil.getBitmap(pdfThumbnailPath, Bitmap.Config.RGB_565));
					} else {
	                    imageView.setImageBitmap(pdfThumbnailProvider.getThumbnail(dto.pageNum,false));
					}
	                // These styling calls sit inside the try, so a failed thumbnail also skips
	                // them.
	                imageView.setAdjustViewBounds(true);
	                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	                imageView.setPadding(0, 0, 1, 1);
        	        imageView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] { Color.WHITE, Color.WHITE, AppColor.getBackground() }));
				} catch (Exception e) {
					Logger.e(TAG, "PdfThumbnailProvider", e);
					// Any failure is logged and shown as an E107 toast, and the row is still
					// returned with its text filled in.
					ErrorMessage.showErrorMessageToast(context.getApplicationContext(), ErrorCode.E107);
				}
        	}
		} else {
			View mainView = v.findViewById(R.id.layout_main);
			// GONE rather than INVISIBLE, so the unused image area takes no space.
			mainView.setVisibility(View.GONE);
		}

		((TextView) v.findViewById(R.id.num_page)).setText(context.getResources().getString(R.string.page) + " " + (dto.pageNum + 1));
		((TextView) v.findViewById(R.id.txt_page)).setText(dto.pageText);

		return v;
	}

	@Override
	public ContentBookmarkDto getItem(int position) {
		return listItem.get(position);
	}
}
