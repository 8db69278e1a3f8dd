/*
 * Backs the table-of-contents list inside a PDFIndexDialog. Each row shows one entry's title and
 * an arrow image, and only parent entries show the arrow. Tapping the arrow closes the dialog
 * passed in, records the current level through pushRid, and opens a new dialog that lists the
 * entry's children.
 */
package jp.ralnovio.abook.abv.ui.viewer.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.launcher.android.R;

public class ABVPDFIndexAdapter extends BaseAdapter {

	private static final String TAG = "ABVPDFIndexAdapter";

	private LayoutInflater inflater;
	private List<ContentPDFIndexDto> listItem;
	private AlertDialog dialog;

	PDFIndexDialog pdfalert;

	public ABVPDFIndexAdapter(Context context, List<ContentPDFIndexDto> indexlist, AlertDialog dialog, PDFIndexDialog pdfALertDialog) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listItem = indexlist;
		this.dialog = dialog;
		this.pdfalert = pdfALertDialog;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public ContentPDFIndexDto getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		if (v == null) {
			v = inflater.inflate(R.layout.item_pdfindex_render, null);
		}
		final ContentPDFIndexDto dto = listItem.get(position);
		// 目次のタイトルを表示
		Logger.v(TAG, "getView:1");

		TextView pdfindex_title = (TextView)v.findViewById(R.id.pdfindex_text_page);
		pdfindex_title.setText(dto.getTitle());

		ImageView image = (ImageView) v.findViewById(R.id.pdfindex_img_move);
		// Keeping the arrow unfocusable lets the row itself still receive the ListView's item
		// clicks, which jump to the page.
		image.setFocusable(false);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// dto.getParentID() is the level listed right now, so the back control can later
				// pop it and reopen this level.
				pdfalert.pushRid(dto.getParentID());
				pdfalert.showDialog(dto.getId());
			}
		});

		// 画像は親の場合のみ表示
		if (!dto.isParent()) {
			image.setVisibility(View.INVISIBLE);
		} else {
			image.setVisibility(View.VISIBLE);
		}

		return v;
	}

}
