/*
 * Builds a table-of-contents row from the platform simple_list_item_1 layout. getView styles its
 * text1 view, and updateView sets the entry string from contents.
 */
package oz.viewer.ui.main.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * 목차에서의 내용 표시 설정 내용
 */
class ATableView$ATreeData extends ATableView$ATableData {
	final ATableView tableView;
	public ATableView$ATreeData(ATableView tableView, String obj) {
	  super(tableView, 1);
	  this.tableView = tableView;
	  contents = obj;
	 }

	 @Override
	 public View getView() {
		  LayoutInflater factory = (LayoutInflater) tableView.getContext().getSystemService(
		    Context.LAYOUT_INFLATER_SERVICE);
		  View view = factory.inflate(android.R.layout.simple_list_item_1,
		    null);

		  TextView txt = (TextView) view.findViewById(android.R.id.text1);
		  
		  txt.setSingleLine();
		  txt.setTextColor(Color.DKGRAY);
		  txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableView.getTreeTextSize());
		  // Every entry is at least 50 dp tall, whatever its text size.
		  txt.setMinHeight(AOverlayUtil.DpToPx(50));
		  return view;
	 }

	 @Override
	 public void updateView(View view) {
		  TextView txt = (TextView) view.findViewById(android.R.id.text1);
		  if (txt != null)
			   txt.setText((String) contents);
	 }
}
