/*
 * Builds a scrollable panel of TIFF save options: three exclusive encoding radio buttons, a
 * save-to-one-file checkbox, and three size modes (ratio, pixel width/height, DPI), each with its
 * own edit boxes. init() must run before showDialog() or any accessor, because every control field
 * stays null until init() creates it. Outside code reads and writes controls through the integer
 * i_ IDs in the get/set methods. Click listeners on the three size checkboxes enable and disable
 * one another and their edit boxes. Pressing Done in a touched edit box calls the native
 * nativeOnOK().
 */
package oz.viewer.ui.dlg;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import oz.main.OZStorage;
import oz.resource.OZAndroidResource;

/**
 * A ScrollView holds only one direct child, so every control is added to tiffLayout rather than to
 * the view itself.
 */
public class OZTIFFOptionView extends ScrollView {

	/**
	 * These IDs are only keys for the switch statements in the get/set methods; they are not
	 * always the view IDs given to the controls (the radio buttons get 21 to 23).
	 */
	private final int i_ctrlG3 				= 1;
	private final int i_ctrlG4 				= 2;
	private final int i_ctrlSaveMultiPage 	= 3;
	private final int i_ctrlSizeZoom 		= 4;
	private final int i_editPrintRatio 		= 5;
	private final int i_ctrlSizePixel 		= 6;
	private final int i_ctrlSizeWidth 		= 7;
	private final int i_ctrlSizeHeight 		= 8;
	private final int i_ctrlSizeDpi 		= 9;
	private final int i_nDpi 				= 10;
	private final int i_ctrlJPG 			= 11;
	OZRadioButton m_ctrlG3 					= null;
	OZRadioButton m_ctrlG4 					= null;
	OZRadioButton m_ctrlJPG 				= null;
	OZCheckBox m_ctrlSaveMultiPage 			= null;
	OZCheckBox m_ctrlSizeZoom 				= null;
	OZEditText m_editPrintRatio 			= null;
	OZCheckBox m_ctrlSizePixel 				= null;
	OZEditText m_ctrlSizeWidth 				= null;
	OZEditText m_ctrlSizeHeight 			= null;
	OZCheckBox m_ctrlSizeDpi 				= null;
	OZEditText m_nDpi 						= null;
	/**
	 * A single flag shared by every edit box wired through event(): touching any of them sets it,
	 * and the Done handler reads and clears it.
	 */
	boolean flag 							= false;
	/**
	 * The vertical column that showDialog() fills from top to bottom.
	 */
	LinearLayout tiffLayout;
	Context m_context;

	public OZTIFFOptionView(Context context) {
		super(context);
		
		m_context = context;		
		super.setBackgroundColor(Color.rgb(222, 223, 222));

		tiffLayout = new LinearLayout(context);
		tiffLayout.setOrientation(LinearLayout.VERTICAL);
		super.addView(tiffLayout);
	}

	/**
	 * Wires one edit box so that Done submits only after the user has touched an edit box since
	 * the last submit; otherwise Done just drops focus.
	 */
	private void event(final EditText control) {
		control.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				flag = true;
				// Returning false leaves the touch to the EditText itself, so focus and the
				// keyboard still work.
				return false;
			}
		});

		control.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Example: the user taps the DPI box, types, and presses Done, so nativeOnOK runs
				// and the flag resets; a second Done without a new touch only clears focus.
				if (actionId == EditorInfo.IME_ACTION_DONE && flag == true) {
					nativeOnOK();					
					flag = false;
				} else if (actionId == EditorInfo.IME_ACTION_DONE && flag == false) {
					control.clearFocus();
				}
				// Returning false lets the default Done handling of the editor run as well.
				return false;
			}
		});
	}

	/**
	 * Unknown IDs and text-only IDs such as i_nDpi return false; before init() any listed ID
	 * throws a NullPointerException because the field is still null.
	 */
	public boolean getComponentChecked(int nID) {
		switch (nID) {
			case i_ctrlG3:
				return m_ctrlG3.isChecked();
			case i_ctrlG4:
				return m_ctrlG4.isChecked();
			case i_ctrlSaveMultiPage:
				return m_ctrlSaveMultiPage.isChecked();
			case i_ctrlSizeZoom:
				return m_ctrlSizeZoom.isChecked();
			case i_ctrlSizePixel:
				return m_ctrlSizePixel.isChecked();
			case i_ctrlSizeDpi:
				return m_ctrlSizeDpi.isChecked();
			case i_ctrlJPG:
				return m_ctrlJPG.isChecked();
		}
		return false;
	}

	/**
	 * Only the four edit-box IDs return text; any other ID returns an empty string.
	 */
	public String getComponentText(int nID) {
		switch (nID) {
			case i_editPrintRatio:
				return m_editPrintRatio.getText().toString();
			case i_ctrlSizeWidth:
				return m_ctrlSizeWidth.getText().toString();
			case i_ctrlSizeHeight:
				return m_ctrlSizeHeight.getText().toString();
			case i_nDpi:
				return m_nDpi.getText().toString();
		}
		return "";
	}

	/**
	 * Creates every control with its default state: G3 encoding selected, ratio mode checked with
	 * 100, pixel and DPI modes unchecked, and resolution 72. Width and height start with no text.
	 */
	public void init() {
		m_ctrlG3 = new OZRadioButton(m_context);
		m_ctrlG3.setTextColor(Color.BLACK);
		// The radio buttons need distinct view IDs because RadioGroup tracks the checked button by
		// ID; G3 is checked before it joins the group, so the group adopts it as the current
		// choice.
		m_ctrlG3.setId(21);
		m_ctrlG3.setChecked(true);
		m_ctrlG3.layout(10, 0, 0, 0);
		m_ctrlG3.setText(OZAndroidResource.getResource("tiff.save.option.encoding.G3"));

		m_ctrlG4 = new OZRadioButton(m_context);
		m_ctrlG4.setTextColor(Color.BLACK);
		m_ctrlG4.setId(22);
		m_ctrlG4.setText(OZAndroidResource.getResource("tiff.save.option.encoding.G4"));
		m_ctrlG4.setChecked(false);

		m_ctrlJPG = new OZRadioButton(m_context);
		m_ctrlJPG.setTextColor(Color.BLACK);
		m_ctrlJPG.setId(23);
		m_ctrlJPG.setText(OZAndroidResource.getResource("tiff.save.option.encoding.jpg"));
		m_ctrlJPG.setChecked(false);

		m_ctrlSaveMultiPage = new OZCheckBox(m_context);
		m_ctrlSaveMultiPage.setText(OZAndroidResource.getResource("tiff.save.option.save.one.file"));

		m_ctrlSizeZoom = new OZCheckBox(m_context);
		m_ctrlSizeZoom.setId(i_ctrlSizeZoom);
		m_ctrlSizeZoom.setChecked(true);
		// The two leading spaces pad the label away from the box, as on the other size checkboxes.
		m_ctrlSizeZoom.setText("  " + OZAndroidResource.getResource("chart.format.change.bar.ratio.label"));

		m_editPrintRatio = new OZEditText(m_context);
		m_editPrintRatio.setTitleText(OZAndroidResource.getResource("jpg.option.dlg.ratio.label"));
		m_editPrintRatio.setText("100");
		
		m_ctrlSizePixel = new OZCheckBox(m_context);
		m_ctrlSizePixel.setId(i_ctrlSizePixel);
		m_ctrlSizePixel.setChecked(false);
		m_ctrlSizePixel.setText("  " + OZAndroidResource.getResource("chart.format.change.bar.size.label"));
		
		m_ctrlSizeWidth = new OZEditText(m_context);
		m_ctrlSizeWidth.setTitleText(OZAndroidResource.getResource("excel.option.dlg.label23-1"));

		m_ctrlSizeHeight = new OZEditText(m_context);
		m_ctrlSizeHeight.setTitleText(OZAndroidResource.getResource("excel.option.dlg.label24-1"));

		m_ctrlSizeDpi = new OZCheckBox(m_context);
		m_ctrlSizeDpi.setId(i_ctrlSizeDpi);
		m_ctrlSizeDpi.setChecked(false);
		m_ctrlSizeDpi.setText("  " + OZAndroidResource.getResource("IDC_TIFF_SIZE_DPI"));

		m_nDpi = new OZEditText(m_context);
		m_nDpi.setTitleText(OZAndroidResource.getResource("tiff.save.option.save.resolution"));
		m_nDpi.setText("72");
	}

	/**
	 * Implemented in native code and called only from the Done handler in event(); its result is
	 * ignored.
	 */
	public native boolean nativeOnOK();

	/***** control setting *****/

	public void setComponentChecked(int nID, boolean bCheck) {
		// IDs with no checkable control are ignored. A programmatic setChecked does not fire the
		// click listeners in showDialog(), so the caller must update dependent enablement itself
		// with setComponentEnable.
		switch (nID) {
		case i_ctrlG3: {
			m_ctrlG3.setChecked(bCheck);
			break;
		}

		case i_ctrlG4: {
			m_ctrlG4.setChecked(bCheck);
			break;
		}

		case i_ctrlSaveMultiPage: {
			m_ctrlSaveMultiPage.setChecked(bCheck);
			break;
		}

		case i_ctrlSizeZoom: {
			m_ctrlSizeZoom.setChecked(bCheck);
			break;
		}	


		case i_ctrlSizePixel: {
			m_ctrlSizePixel.setChecked(bCheck);
			break;
		}

		case i_ctrlSizeDpi: {
			m_ctrlSizeDpi.setChecked(bCheck);
			break;
		}

		case i_ctrlJPG: {
			m_ctrlJPG.setChecked(bCheck);
			break;
		}
		}
	}

	/**
	 * Accepts all eleven IDs, including the edit boxes; unknown IDs are ignored.
	 */
	public void setComponentEnable(int nID, boolean bOnOff) {
		switch (nID) {
		case i_ctrlG3: {
			m_ctrlG3.setEnabled(bOnOff);
			break;
		}

		case i_ctrlG4: {
			m_ctrlG4.setEnabled(bOnOff);
			break;
		}

		case i_ctrlSaveMultiPage: {
			m_ctrlSaveMultiPage.setEnabled(bOnOff);
			break;
		}

		case i_ctrlSizeZoom: {
			m_ctrlSizeZoom.setEnabled(bOnOff);
			break;
		}

		case i_editPrintRatio: {
			m_editPrintRatio.setEnabled(bOnOff);
			break;
		}

		case i_ctrlSizePixel: {
			m_ctrlSizePixel.setEnabled(bOnOff);
			break;
		}

		case i_ctrlSizeWidth: {
			m_ctrlSizeWidth.setEnabled(bOnOff);;
			break;
		}

		case i_ctrlSizeHeight: {
			m_ctrlSizeHeight.setEnabled(bOnOff);
			break;
		}

		case i_ctrlSizeDpi: {
			m_ctrlSizeDpi.setEnabled(bOnOff);
			break;
		}

		case i_nDpi: {
			m_nDpi.setEnabled(bOnOff);
			break;
		}

		case i_ctrlJPG: {
			m_ctrlJPG.setEnabled(bOnOff);
			break;
		}
		}
	}

	/**
	 * Only the four edit-box IDs are handled; others are ignored.
	 */
	public void setComponentText(int nID, String sText) {
		switch (nID) {
		case i_editPrintRatio: {
			m_editPrintRatio.setText(sText);
			break;
		}

		case i_ctrlSizeWidth: {
			m_ctrlSizeWidth.setText(sText);
			break;
		}

		case i_ctrlSizeHeight: {
			m_ctrlSizeHeight.setText(sText);
			break;
		}

		case i_nDpi: {
			m_nDpi.setText(sText);
			break;
		}
		}

	}

	/**
	 * Adds the prepared controls to tiffLayout in display order and attaches the size-mode
	 * listeners. Run it once after init(): a second call would add controls that already have a
	 * parent, and ViewGroup throws IllegalStateException for that.
	 */
	public void showDialog() {
		OZTextView textView1 = new OZTextView(m_context);
		textView1.setText(OZAndroidResource.getResource("tiff.save.option.encoding.type"));
		tiffLayout.addView(textView1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		OZLinearLayout layout1 = new OZLinearLayout(m_context, true);
		tiffLayout.addView(layout1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// The RadioGroup makes G3, G4 and JPG mutually exclusive; the separator views between them
		// are plain children that the group ignores for checking.
		RadioGroup group = new RadioGroup(m_context);
		group.addView(m_ctrlG3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		OZUtilView.addComponentSeperaterView(m_context, group);
		group.addView(m_ctrlG4, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		OZUtilView.addComponentSeperaterView(m_context, group);
		group.addView(m_ctrlJPG, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		layout1.addView(group, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		OZLinearLayout layout2 = new OZLinearLayout(m_context, false);
		tiffLayout.addView(layout2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		OZUtilView.addSeperaterView(m_context, layout2);
		
		OZTextView textView2 = new OZTextView(m_context);
		textView2.setText(OZAndroidResource.getResource("tiff.save.option.save.type.title"));
		tiffLayout.addView(textView2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		OZLinearLayout layout3 = new OZLinearLayout(m_context, true);
		tiffLayout.addView(layout3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout3.addView(OZUtilView.getCheckBox(m_context, m_ctrlSaveMultiPage), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		
		OZLinearLayout layout4 = new OZLinearLayout(m_context, false);
		tiffLayout.addView(layout4, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		OZUtilView.addSeperaterView(m_context, layout4);
		
		// Example: checking ratio enables the ratio box, disables pixel mode and both size boxes,
		// and unchecks the DPI and pixel boxes. Unchecking it with pixel unchecked disables the
		// ratio box and re-enables pixel mode, but width and height stay disabled until pixel is
		// checked.
		m_ctrlSizeZoom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setComponentEnable(i_editPrintRatio, m_ctrlSizeZoom.isChecked());
				setComponentEnable(i_ctrlSizePixel, !m_ctrlSizeZoom.isChecked());
				setComponentEnable(i_ctrlSizeWidth, !m_ctrlSizeZoom.isChecked() && m_ctrlSizePixel.isChecked());
				setComponentEnable(i_ctrlSizeHeight, !m_ctrlSizeZoom.isChecked() && m_ctrlSizePixel.isChecked());
				if( m_ctrlSizeZoom.isChecked() ) {
					m_ctrlSizeDpi.setChecked(false);
					m_ctrlSizePixel.setChecked(false);
				}
					
			}
		});	
		// The fixed 45-unit row height is scaled by the density value from OZStorage so the row
		// keeps a similar size across screens.
		tiffLayout.addView(OZUtilView.getCheckBox(m_context, m_ctrlSizeZoom), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (45*OZStorage.getDensityDPI())));
		
		OZLinearLayout layout5 = new OZLinearLayout(m_context, true);
		tiffLayout.addView(layout5, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ViewGroup viewRatio = OZUtilView.getEditBox(m_context, m_editPrintRatio);
		// Wiring after getEditBox keeps Done handling on the same EditText that the wrapper holds.
		event(m_editPrintRatio);
		layout5.addView(viewRatio, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		OZLinearLayout layout6 = new OZLinearLayout(m_context, false);
		tiffLayout.addView(layout6, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		OZUtilView.addSeperaterView(m_context, layout6);
		
		// Example: with ratio unchecked, checking pixel disables ratio mode and its box and
		// enables width and height; unchecking pixel re-enables ratio mode and disables both size
		// boxes again.
		m_ctrlSizePixel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setComponentEnable(i_ctrlSizePixel, !m_ctrlSizeZoom.isChecked());
				setComponentEnable(i_ctrlSizeZoom, !m_ctrlSizePixel.isChecked());
				setComponentEnable(i_editPrintRatio, m_ctrlSizeZoom.isChecked());
				setComponentEnable(i_ctrlSizeWidth, !m_ctrlSizeZoom.isChecked() && m_ctrlSizePixel.isChecked());
				setComponentEnable(i_ctrlSizeHeight, !m_ctrlSizeZoom.isChecked() && m_ctrlSizePixel.isChecked());
				if( m_ctrlSizeZoom.isChecked() )
					m_ctrlSizeDpi.setChecked(false);
			}
		});	
		tiffLayout.addView(OZUtilView.getCheckBox(m_context, m_ctrlSizePixel), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (45*OZStorage.getDensityDPI())));
		
		OZLinearLayout layout7 = new OZLinearLayout(m_context, true);
		tiffLayout.addView(layout7, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ViewGroup viewWidth = OZUtilView.getEditBox(m_context, m_ctrlSizeWidth);
		event(m_ctrlSizeWidth);
		layout7.addView(viewWidth, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// A separator between width and height, which share one row.
		OZUtilView.addComponentSeperaterView(m_context, layout7);
		
		ViewGroup viewHeight = OZUtilView.getEditBox(m_context, m_ctrlSizeHeight);
		event(m_ctrlSizeHeight);
		layout7.addView(viewHeight, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		OZLinearLayout layout8 = new OZLinearLayout(m_context, false);
		tiffLayout.addView(layout8, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		OZUtilView.addSeperaterView(m_context, layout8);
		
		// Example: checking DPI enables the resolution box, disables ratio and pixel modes with
		// all their boxes, and unchecks both. Unchecking DPI re-enables the two mode checkboxes,
		// but their boxes stay disabled because both modes were just unchecked.
		m_ctrlSizeDpi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setComponentEnable(i_nDpi, m_ctrlSizeDpi.isChecked());
				setComponentEnable(i_ctrlSizeZoom, !m_ctrlSizeDpi.isChecked());
				setComponentEnable(i_ctrlSizePixel, !m_ctrlSizeDpi.isChecked());
				// The enable states here are computed from the mode checkboxes before the lines
				// below clear them, which gives the same result because DPI being checked already
				// forces false.
				setComponentEnable(i_editPrintRatio, !m_ctrlSizeDpi.isChecked() && m_ctrlSizeZoom.isChecked());
				setComponentEnable(i_ctrlSizeWidth, !m_ctrlSizeDpi.isChecked() && m_ctrlSizePixel.isChecked());
				setComponentEnable(i_ctrlSizeHeight, !m_ctrlSizeDpi.isChecked() && m_ctrlSizePixel.isChecked());
				if( m_ctrlSizeDpi.isChecked() ) {
					m_ctrlSizeZoom.setChecked(false);
					m_ctrlSizePixel.setChecked(false);
				}
			}
		});	
		// Uses the same density-scaled row height as the other size-mode checkboxes.
		tiffLayout.addView(OZUtilView.getCheckBox(m_context, m_ctrlSizeDpi), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (45*OZStorage.getDensityDPI())));
		
		OZLinearLayout layout9 = new OZLinearLayout(m_context, true);
		tiffLayout.addView(layout9, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ViewGroup viewResolution = OZUtilView.getEditBox(m_context, m_nDpi);
		// The resolution box joins the shared Done handling, like the ratio, width and height
		// boxes.
		event(m_nDpi);
		layout9.addView(viewResolution, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
