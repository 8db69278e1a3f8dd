/*
 * Lists the pages of one content item that match a search string, fetched once through
 * ContentLogic.getContentPage in the constructor. Each row shows the page's thumbnail, its number
 * and the matching text excerpt. The thumbnail provider comes from the caller and is shared rather
 * than created here.
 */
package jp.ralnovio.abook.abv.ui.viewer.adapter;

import android.content.Context;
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
import jp.ralnovio.abook.abv.bl.dto.ContentPageDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentLogic;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorCode;
import jp.ralnovio.abook.abv.ui.common.constant.ErrorMessage;
import jp.ralnovio.abook.abv.ui.viewer.foxitPdf.PdfThumbnailProvider;

public class ContentSearchPageAdapter extends BaseAdapter {

	private static final String TAG = "ContentSearchPageAdapter";

	LayoutInflater inflater;
	List<ContentPageDto> listItem;
	Context context;

	private PdfThumbnailProvider pdfThumbnailProvider;

	/**
	 * Declares IOException, so callers must handle the page lookup failing before any adapter
	 * exists.
	 */
	public ContentSearchPageAdapter(Context c, long contentId, String search, PdfThumbnailProvider pdfThumbnailProvider)
			throws IOException {
		context = c;
		this.pdfThumbnailProvider = pdfThumbnailProvider;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listItem = new ArrayList<ContentPageDto>();

		listItem = AbstractLogic.getLogic(ContentLogic.class).getContentPage(contentId, search);

		Logger.v("ABVSearchPageAdapter", "search:listItem=%s", listItem);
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

		// pageNum is used as displayed. The label shows it unchanged while the thumbnail request
		// subtracts one, so page 3 is labelled 3 and rendered from index 2.
		ContentPageDto dto = listItem.get(position);

		ImageView imageView = (ImageView) v.findViewById(R.id.img_main);

		Logger.d("ABVSearchPageAdapter", "getView:1");

		try {
			// 表示インデックスと内部インデックスのズレ
			imageView.setImageBitmap(pdfThumbnailProvider.getThumbnail(dto.pageNum - 1,false));
		} catch (Exception e) {
			Logger.e(TAG, "PdfThumbnailProvider", e);
			// A render failure is logged and shown as an E107 toast. Unlike the bookmark list, the
			// styling below still runs, so the row keeps its frame.
			ErrorMessage.showErrorMessageToast(context.getApplicationContext(), ErrorCode.E107);
		}

		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// One pixel of right and bottom padding lets the gradient background show as a thin edge
		// along those two sides.
		imageView.setPadding(0, 0, 1, 1);

		// The gradient runs from top-left to bottom-right, from white to the app background
		// colour.
		imageView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] { Color.WHITE, Color.WHITE,
				context.getResources().getColor(R.color.background) }));

		((TextView) v.findViewById(R.id.num_page)).setText("Page：" + dto.pageNum);
		((TextView) v.findViewById(R.id.txt_page)).setText("..." + dto.searchResult + "...");

		return v;
	}

	@Override
	public ContentPageDto getItem(int position) {
		return listItem.get(position);
	}
}
