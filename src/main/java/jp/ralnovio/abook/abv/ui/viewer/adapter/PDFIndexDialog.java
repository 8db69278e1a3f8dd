/*
 * Shows the PDF table of contents as a chain of dialogs, one per outline level. The JSON outline
 * is parsed once in the constructor into a flat list. Each showDialog call filters that list by
 * parent ID and shows the matching entries through an ABVPDFIndexAdapter. Going down a level runs
 * through the adapter, which pushes the current level onto rid; the back row pops it. Choosing an
 * entry jumps the activity to its page and closes the dialog.
 */
package jp.ralnovio.abook.abv.ui.viewer.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.viewer.activity.ContentViewActivity;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

public class PDFIndexDialog {

	private static final String TAG = "PDFIndexDialog";

	private List<ContentPDFIndexDto> dataList;
	/**
	 * Parent IDs of the levels already passed through, pushed via pushRid and popped by the back
	 * controls; the top is the level to return to.
	 */
	private Stack<Integer> rid;
	private ContentViewActivity activity;

	/**
	 * Entries whose parentID is 0 form the top level, which the no-argument showDialog lists.
	 */
	private final int ROOT_ID = 0;


	public PDFIndexDialog(ContentViewActivity activity, JSONArray jsonArray)  {
		this.activity = activity;
		this.makeDataList(jsonArray);
		rid = new Stack<Integer>();
	}

	private void makeDataList(JSONArray jsonArray) {
		dataList = new ArrayList<ContentPDFIndexDto>();

		if(jsonArray != null) {
			for(int i = 0; jsonArray.length() > i; i++) {
				JSONObject jsonObject =  jsonArray.getJSONObject(i);

				ContentPDFIndexDto dto = new ContentPDFIndexDto();
				dto.setId(jsonObject.getInt("ID"));
				dto.setDestPageNumber(jsonObject.getInt("destPageNumber"));
				dto.setParentID(jsonObject.getInt("parentID"));
				dto.setTitle(jsonObject.getString("title"));
				// Each entry's parent flag comes from a full rescan of the array, so building the
				// list takes time quadratic in the number of entries.
				dto.setParent(this.checkIsParent(dto.getId(), jsonArray)); // 親か子供かをチェック

				dataList.add(dto);
			}
		}
	}

	private boolean checkIsParent(int id, JSONArray jsonArray) {

		boolean isParent = false;

		if(jsonArray != null) {
			for(int i = 0; jsonArray.length() > i; i++) {
				JSONObject jsonObject =  jsonArray.getJSONObject(i);
				int parent = jsonObject.getInt("parentID");
				// An entry is a parent as soon as any entry names it as parentID, and the scan
				// stops at the first match.
				if(parent == id) {
					isParent = true;
					break;
				}
			}
		}

		return isParent;
	}


	public void showDialog() {
		this.showDialog(ROOT_ID);
	}

	public void showDialog(int parentId)  {
		final ABookAlertDialog alert = AlertDialogUtil.createAlertDialog(activity, R.string.index);
		View pdfIndexView = LayoutInflater.from(activity).inflate(
				R.layout.pdfindex_render, null);

		ImageButton returnBtn = (ImageButton) pdfIndexView.findViewById(R.id.pdfindex_btn_return);
		returnBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try{
						// The previous level is shown before this dialog closes; finally still
						// dismisses this dialog if the pop or the new dialog throws.
						PDFIndexDialog.this.showDialog(rid.pop());
					}finally{
						alert.dismiss();
					}

				}
		});

		LinearLayout returnLayout = (LinearLayout)pdfIndexView.findViewById(R.id.pdfindex_linear_return);
		returnLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

					try{
						PDFIndexDialog.this.showDialog(rid.pop());
					}finally{
						alert.dismiss();
					}

			}
		});
		
		//ルートIDの時は戻るを表示しない
		if(parentId == ROOT_ID){
			returnLayout.setVisibility(View.GONE);
		}


		final ListView listView = (ListView) pdfIndexView.findViewById(R.id.pdfindex_list);
		final ABVPDFIndexAdapter adapter = new ABVPDFIndexAdapter(
				activity, this.makeListItem(parentId), alert, PDFIndexDialog.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// destPageNumber is shifted down by one, so an entry for page 5 asks jumpToPage
				// for 4.
				activity.jumpToPage((adapter.getItem(position).getDestPageNumber()) - 1); // ページジャンプ

				alert.dismiss();

			}
		});

		TextView emptyView = (TextView) pdfIndexView.findViewById(R.id.txt_empty);
		// Exactly one of the list and the empty-message view stays visible.
		if (adapter.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
		}

		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.setView(pdfIndexView);
		alert.show();

	}

	/**
	 * リストの中身を作成
	 */
	private List<ContentPDFIndexDto> makeListItem(int parentId) {
		List<ContentPDFIndexDto> list = new ArrayList<ContentPDFIndexDto>();
		for(ContentPDFIndexDto dto : dataList) {
			if(dto.getParentID() == parentId) {
				list.add(dto);
			}
		}

		return list;
	}

	/**
	 * For example, from the root, opening entry 3 pushes 0 and lists entries with parentID 3. Back
	 * then pops 0 and shows the root again, with the back row hidden.
	 */
	public void pushRid(int parentID) {
		rid.push(parentID);
	}

}
