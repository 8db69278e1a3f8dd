/*
 * A button for one breadcrumb entry. The public constructor gives it the dark button style, the
 * breadcrumb background, black vertically centred text and fixed padding, and it stores the plain
 * name. The level field is left for callers to set.
 */
package jp.ralnovio.abook.abv.ui.home.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;

import jp.ralnovio.abook.abv.launcher.android.R;

public class BreadCrumbButton extends Button {
	/**
	 * Private, so code outside this class must go through the constructor that takes a name.
	 */
	private BreadCrumbButton(Context context) {
		super(context);
	}
	
	public BreadCrumbButton(Context context, String name) {
		super(context, null, R.style.ButtonABookDark);
		this.name = name;
		// The label is the name followed by three spaces, while the name field keeps the text
		// without them.
		setText(name + "   ");
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.btn_breadcrumbs);
		setPadding(10, 0, 40, 0);
	}
	
	public int level;
	public String name;
}
