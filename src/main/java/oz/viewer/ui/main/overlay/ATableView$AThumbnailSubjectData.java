/*
 * Builds the title row shown above a document's thumbnails: a gradient-backed horizontal layout
 * with a single-line label and a drawn X close button. getView creates the views; updateView fills
 * the label from contents and shows or hides the button, registering this object as its click
 * listener. A click forwards the stored document index to the native controller's close handler.
 */
package oz.viewer.ui.main.overlay;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 썸네일 제목 영역 (문서 이름과 닫기 버튼)
 */
class ATableView$AThumbnailSubjectData extends ATableView$ATableData implements
View.OnClickListener {
	final ATableView tableView;
	private int mDocIndex;
	 private boolean mHasCloseBtn;
	 
	 /**
	  * Mode 3 marks subject rows. AThumbnailData pads itself when a neighbour has this mode, and
	  * TableListView.setSelection counts such a title row above a selected page.
	  */
	 public ATableView$AThumbnailSubjectData(ATableView tableView, String contents, int docIndex, boolean addCloseBtn) {
	  super(tableView, 3);
	  this.tableView = tableView;
	  this.contents = contents;
	  mDocIndex = docIndex;
	  mHasCloseBtn = addCloseBtn;
	 }

	 @Override
	 public View getView() {
		  LinearLayout layout = new LinearLayout(tableView.getContext());
		  layout.setOrientation(LinearLayout.HORIZONTAL);
		  layout.setGravity(Gravity.CENTER);
		  layout.setBackgroundDrawable(new GradientDrawable(
		    GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
		    Color.rgb(0xf1, 0xf1, 0xf1),
		    Color.rgb(0xb1, 0xb1, 0xb1) }));

		  TextView txt = new TextView(tableView.getContext());
		  txt.setId(android.R.id.text1);
		  int pad = AOverlayUtil.DpToPx(5);
		  int height = AOverlayUtil.DpToPx(30);
		  txt.setBackgroundColor(Color.TRANSPARENT);
		  txt.setPadding(pad, pad, pad, pad);
		  txt.setSingleLine();
		  txt.setTextColor(tableView.getThumbnailTypeface().getColor());
		  // The size is in pixels: the typeface setting, or the tree text size when that setting
		  // is 0 or less.
		  txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableView.getThumbnailTextSize());
		  if (tableView.getThumbnailTypeface().getFont() != null)
			   txt.setTypeface(tableView.getThumbnailTypeface().getFont());

		  txt.setMinHeight(height);
		  // Width 0 with weight 1 lets the label take all the space the fixed-size button leaves.
		  // Long names are therefore cut to one line rather than pushing the button out.
		  layout.addView(txt, new LinearLayout.LayoutParams(0,
		    LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		  Button closeBtn = new Button(tableView.getContext());
		  closeBtn.setId(android.R.id.closeButton);
		  int btnSize = AOverlayUtil.DpToPx(12);
		  int btnSize2 = AOverlayUtil.DpToPx(6);
		  int btnSize3 = AOverlayUtil.DpToPx(2);
		  // The button is two 12 dp margins plus a 6 dp cross, 30 dp square in all. Both diagonals
		  // run between 12 and 18 dp, which centres the X.
		  int fullBtnSize = btnSize * 2 + btnSize2;
		  closeBtn.setMinHeight(fullBtnSize);
		  // 버튼
		  Path path = new Path();
		  // 첫번째 선
		  path.moveTo(btnSize, btnSize);
		  path.lineTo(btnSize + btnSize2, btnSize + btnSize2);
		  // 두번째 선
		  path.moveTo(btnSize + btnSize2, btnSize);
		  path.lineTo(btnSize, btnSize + btnSize2);

		  path.moveTo(btnSize, btnSize);

		  // The shape's standard size equals the button size, so the path is drawn unscaled when
		  // the button is laid out at 30 dp.
		  ShapeDrawable shapeDrawable = new ShapeDrawable(new PathShape(
		    path, fullBtnSize, fullBtnSize));
		  shapeDrawable.getPaint().setAntiAlias(true);
		  shapeDrawable.getPaint().setColor(Color.rgb(0x25, 0x75, 0xfa));
		  shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
		  // The stroke style draws the open lines as a 2 dp X with round caps; a fill style would
		  // draw nothing for lines that enclose no area.
		  shapeDrawable.getPaint().setStrokeWidth(btnSize3);
		  shapeDrawable.getPaint().setStrokeJoin(Paint.Join.ROUND);
		  shapeDrawable.getPaint().setStrokeCap(Paint.Cap.ROUND);
		  closeBtn.setBackgroundDrawable(shapeDrawable);

		  layout.addView(closeBtn, new LinearLayout.LayoutParams(fullBtnSize,
		    fullBtnSize));

		  return layout;
	 }

	 @Override
	 public void onClick(View view) {
		 tableView.getManager().getNativeController().thumbnailOnCloseBtnClick(mDocIndex);
	 }

	 @Override
	 public void updateView(View view) {
		  TextView txt = (TextView) view.findViewById(android.R.id.text1);
		  if (txt != null)
			   txt.setText((String) contents);

		  Button btn = (Button)view.findViewById(android.R.id.closeButton);
		  if (btn != null) {
			   // GONE rather than INVISIBLE lets the label take over the button's width when the
			   // document has no close button.
			   btn.setVisibility(mHasCloseBtn ? View.VISIBLE : View.GONE);
			   if (mHasCloseBtn)
				    btn.setOnClickListener(this);
		  }
	 }
}
