package oz.viewer.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import oz.resource.OZAndroidResource;

public class OZPageSetupView extends ScrollView {
	/**
	 * Holds every row of the dialog, including the title row; the title's toggle shows or hides
	 * this whole layout.
	 */
	LinearLayout pageSetupLayout;
	/**
	 * The close button dismisses this, so setDialog() must run before that button is clicked.
	 */
	Dialog m_dialog;

	/**
	 * A unit's index here is the spinner position and the value passed to
	 * nativeOnSelchangeComboUnit, so the order must match the native side: 0 is pt, 1 is inch and
	 * 2 is cm.
	 */
	private final static String UNITS[] = {"pt", "inch", "cm"};
	/**
	 * Decimal number input without a sign; ALLOW_NEGATIVE adds the signed flag so a minus can be
	 * typed.
	 */
	private final static int DISALLOW_NEGATIVE = InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL;
	private final static int ALLOW_NEGATIVE = DISALLOW_NEGATIVE|InputType.TYPE_NUMBER_FLAG_SIGNED;
	private final int i_editLeftMargin = 1;
	private final int i_editTopMargin = 2;
	private final int i_editRightMargin = 3;
	private final int i_editBottomMargin = 4;
	private final int i_comboUnits = 5;
	private final int i_checkUseDefault = 6;
	private final int i_checkAutoAdjust = 7;

	OZEditText m_editLeftMargin;
	OZEditText m_editTopMargin;
	OZEditText m_editRightMargin;
	OZEditText m_editBottomMargin;
	private OZSpinner m_comboUnits;
	private OZCheckBox m_checkUseDefault;
	private OZCheckBox m_checkAutoAdjust;

	public boolean m_isCanceled;

	public OZPageSetupView(Context context) {
		super(context);
		
		this.setBackgroundColor(Color.rgb(222, 223, 222));
		pageSetupLayout = new LinearLayout(context);
		pageSetupLayout.setOrientation(LinearLayout.VERTICAL);
		addView(pageSetupLayout);
	}
	
	/**
	 * The first listener reads the state that OZUtilView keeps in the clicked view's tag.
	 * OZ_TITLE_DOWN shows the content and OZ_TITLE_UP hides it with GONE, which also frees its
	 * layout space.
	 */
	private void addTitleView(ViewGroup parent, String titleText) {
		OZUtilView.addTitleView(parent,
								titleText,
								new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										int state = (Integer)v.getTag();
										switch(state) {
											case OZUtilView.OZ_TITLE_DOWN:
												pageSetupLayout.setVisibility(View.VISIBLE);
												break;
											case OZUtilView.OZ_TITLE_UP:
												pageSetupLayout.setVisibility(View.GONE);
												break;
										}
										OZPageSetupView.this.invalidate();
									}
								},
								new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										m_dialog.dismiss();										
									}
								});
	}

	public void init() {
		m_editLeftMargin = new OZEditText(this.getContext());
		// The view id is what lets OZPageSetupFocusChangeListener tell which margin lost focus.
		m_editLeftMargin.setId(i_editLeftMargin);
		m_editLeftMargin.setFocusableInTouchMode(true);
		m_editLeftMargin.setTitleText(OZAndroidResource.getResource("left.direction.text"));

		m_editTopMargin = new OZEditText(this.getContext());
		m_editTopMargin.setId(i_editTopMargin);
		m_editTopMargin.setFocusableInTouchMode(true);
		m_editTopMargin.setTitleText(OZAndroidResource.getResource("top.direction.text"));

		m_editRightMargin = new OZEditText(this.getContext());
		m_editRightMargin.setId(i_editRightMargin);
		m_editRightMargin.setFocusableInTouchMode(true);
		m_editRightMargin.setTitleText(OZAndroidResource.getResource("right.direction.text"));

		m_editBottomMargin = new OZEditText(this.getContext());
		m_editBottomMargin.setId(i_editBottomMargin);
		m_editBottomMargin.setFocusableInTouchMode(true);
		m_editBottomMargin.setTitleText(OZAndroidResource.getResource("bottom.direction.text"));
		
		ArrayAdapter<String> adapter = OZUtilView.getArrayAdapterDefaultSetting(this.getContext(), UNITS);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_comboUnits = new OZSpinner(this.getContext());
		m_comboUnits.setAdapter(adapter);
		m_comboUnits.setTitleText(OZAndroidResource.getResource("unit.text"));
		m_comboUnits.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Sends the index into UNITS, e.g. choosing "cm" passes 2.
				nativeOnSelchangeComboUnit(m_comboUnits.getSelectedItemPosition());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		m_checkUseDefault = new OZCheckBox(this.getContext());
		m_checkUseDefault.setText(OZAndroidResource.getResource("IDC_CHECK_USEDEFAULT"));
		m_checkUseDefault.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				nativeOnCheckUseDefault();				
			}
		});
		
		m_checkAutoAdjust = new OZCheckBox(this.getContext());
		m_checkAutoAdjust.setText(OZAndroidResource.getResource("IDC_CHECK_AUTOPROCESS"));
		m_checkAutoAdjust.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				nativeOnCheckAutoAdjust();				
			}
		});
	}
	
	/**
	 * Implemented in native code. The listeners in this class call the check box, unit and
	 * kill-focus handlers.
	 */
	public native boolean nativeOnOK();
	public native void nativeOnCheckUseDefault();
	public native void nativeOnCheckAutoAdjust();
	public native void nativeOnDeltaposSpinLeftMargin(boolean isUp);
	public native void nativeOnDeltaposSpinTopMargin(boolean isUp);
	public native void nativeOnDeltaposSpinRightMargin(boolean isUp);
	public native void nativeOnDeltaposSpinBottomMargin(boolean isUp);
	public native void nativeOnEnKillfocusMarginLeft();
	public native void nativeOnEnKillfocusMarginTop();
	public native void nativeOnEnKillfocusMarginRight();
	public native void nativeOnEnKillfocusMarginBottom();
	public native void nativeOnSelchangeComboUnit(int sel);
	
	/**
	 * Wires one margin box: all four get the kill-focus listener and the pass-through touch
	 * listener, but only left and top get the text watcher.
	 */
	private void event(final EditText editView) {
		editView.setFocusable(true);
		if (editView == m_editLeftMargin || editView == m_editTopMargin) {
			editView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Left and top margins decide whether auto adjust can be used
					checkAutoAdjust(checkMargin(false));
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}				
			});
		}

		editView.setOnFocusChangeListener(new OZPageSetupFocusChangeListener(this));
		editView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the EditText's own focus and
				// cursor handling still runs.
				return false;
			}						
		});
	}

	/**
	 * Only ids 6 and 7 are check boxes; any other id returns false.
	 */
	public boolean getComponentChecked(int id) {
		switch(id) {
			case i_checkUseDefault:
				return m_checkUseDefault.isChecked();
			case i_checkAutoAdjust:
				return m_checkAutoAdjust.isChecked();
			default:
				return false;
		}
	}

	public boolean getComponentEnable(int id) {
		switch(id) {
			case i_editLeftMargin:
				return m_editLeftMargin.isEnabled();
			case i_editTopMargin:
				return m_editTopMargin.isEnabled();
			case i_editRightMargin:
				return m_editRightMargin.isEnabled();
			case i_editBottomMargin:
				return m_editBottomMargin.isEnabled();
			case i_comboUnits:
				return m_comboUnits.isEnabled();
			case i_checkUseDefault:
				return m_checkUseDefault.isEnabled();
			case i_checkAutoAdjust:
				return m_checkAutoAdjust.isEnabled();
			default:
				return false;
		}
	}
	
	/**
	 * Margin text is returned raw, so it may be empty or not a number; the native side parses it.
	 * Unknown ids give an empty string.
	 */
	public String getComponentText(int id) {
		switch(id) {
			case i_editLeftMargin:
				return m_editLeftMargin.getText().toString();
			case i_editTopMargin:
				return m_editTopMargin.getText().toString();
			case i_editRightMargin:
				return m_editRightMargin.getText().toString();
			case i_editBottomMargin:
				return m_editBottomMargin.getText().toString();
			case i_comboUnits:
				// The position indexes UNITS directly, so the spinner must hold a selection in
				// 0..2.
				return UNITS[m_comboUnits.getSelectedItemPosition()];
			default:
				return "";
		}
	}

	public void setComponentChecked(int id, boolean checked) {
		switch(id) {
			case i_checkUseDefault:
				m_checkUseDefault.setChecked(checked);
				break;
			case i_checkAutoAdjust:
				m_checkAutoAdjust.setChecked(checked);
				break;
		}
	}

	public void setComponentEnable(int id, boolean enable) {
		switch(id) {
			case i_editLeftMargin:
				m_editLeftMargin.setEnabled(enable);
				break;
			case i_editTopMargin:
				m_editTopMargin.setEnabled(enable);
				break;
			case i_editRightMargin:
				m_editRightMargin.setEnabled(enable);
				break;
			case i_editBottomMargin:
				m_editBottomMargin.setEnabled(enable);
				break;
			case i_comboUnits:
				m_comboUnits.setEnabled(enable);
				break;
			case i_checkUseDefault:
				m_checkUseDefault.setEnabled(enable);
				break;
			case i_checkAutoAdjust:
				m_checkAutoAdjust.setEnabled(enable);
				break;
		}
	}

	/**
	 * Left and top values are clamped when auto adjust is checked. For example, "-5" becomes "0"
	 * if the box is checked and stays "-5" if not. Once the watchers are attached, a negative
	 * value then disables auto adjust.
	 */
	public void setComponentText(int id, String text) {
		switch(id) {
			case i_editLeftMargin:
			case i_editTopMargin:
				try {
					// Text that does not parse, such as "" or "abc", throws here; the exception is
					// swallowed and the text is set unchanged.
					double value = Double.valueOf(text);
					if (value < 0 && getComponentChecked(i_checkAutoAdjust)) {
						text = "0";
					}
				} catch (Exception e) {}
				if (id == i_editLeftMargin) {
					m_editLeftMargin.setText(text);
				} else if (id == i_editTopMargin) {
					m_editTopMargin.setText(text);
				}
				break;
			case i_editRightMargin:
				m_editRightMargin.setText(text);
				break;
			case i_editBottomMargin:
				m_editBottomMargin.setText(text);
				break;
			case i_comboUnits:
				// The match is exact and case-sensitive; text not in UNITS leaves the current
				// selection as it is.
				for (int i = 0; i < UNITS.length; i++) {
					if (text.equals(UNITS[i])) {
						m_comboUnits.setSelection(i);
						break;
					}
				}
				break;
		}
	}
	
	public void setDialog(Dialog dialog) {
		m_dialog = dialog;
	}
	
	/**
	 * Only two transitions change anything: enabled with a negative margin, and disabled with
	 * none. Re-enabling does not restore the check mark, so the user must tick it again.
	 * Unchecking a checked box fires its listener and so calls nativeOnCheckAutoAdjust.
	 */
	final void checkAutoAdjust(boolean hasNegative) {
		if (m_checkAutoAdjust.isEnabled() && hasNegative) {
			m_checkAutoAdjust.setChecked(false);
			m_checkAutoAdjust.setClickable(false);
			m_checkAutoAdjust.setEnabled(false);
		} else if (!m_checkAutoAdjust.isEnabled() && !hasNegative) {
			m_checkAutoAdjust.setClickable(true);
			m_checkAutoAdjust.setEnabled(true);
		}
	}
	
	/**
	 * Only left and top are checked. Unparsable text counts as 0 and so is not negative. Example:
	 * left "-1.5" and top "abc" return true, and with remove set the left box becomes "0".
	 */
	final boolean checkMargin(boolean remove) {
		String[] value = new String[2];
		EditText[] editText = new EditText[2];
		value[0] = getComponentText(i_editLeftMargin);
		value[1] = getComponentText(i_editTopMargin);
		editText[0] = m_editLeftMargin;
		editText[1] = m_editTopMargin;
		boolean hasNegative = false;

		for (int i = 0; i < value.length;i++) {
			double retValue = 0;
			try {
				retValue = Double.valueOf(value[i]);
			} catch (Exception e) {}
			if (retValue < 0) {
				if (remove) {
					// Once event() has attached the watcher, this setText fires it again.
					editText[i].setText("0");
				}
				hasNegative = true;
			}
		}
		return hasNegative;
	}
	

	/**
	 * Call once, after init(). Each call appends another full set of rows to pageSetupLayout.
	 */
	public void showDialog() {
		addTitleView(pageSetupLayout, OZAndroidResource.getResource("page.label"));
		OZTextView textView = new OZTextView(this.getContext());
		textView.setText(OZAndroidResource.getResource("margin.text"));
		pageSetupLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		OZLinearLayout component = new OZLinearLayout(this.getContext(), true);
		pageSetupLayout.addView(component, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	
		// The result is ignored here because the sync runs at the end. This pass only zeroes
		// negatives when auto adjust is checked, and it runs before event() so those writes fire
		// no watcher.
		checkMargin(getComponentChecked(i_checkAutoAdjust));
		component.addView(OZUtilView.getEditBox(this.getContext(), m_editLeftMargin), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		event(m_editLeftMargin);
		OZUtilView.addComponentSeperaterView(this.getContext(), component);
		component.addView(OZUtilView.getEditBox(this.getContext(), m_editTopMargin), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		event(m_editTopMargin);
		OZUtilView.addComponentSeperaterView(this.getContext(), component);
		component.addView(OZUtilView.getEditBox(this.getContext(), m_editRightMargin), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		event(m_editRightMargin);
		OZUtilView.addComponentSeperaterView(this.getContext(), component);
		component.addView(OZUtilView.getEditBox(this.getContext(), m_editBottomMargin), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		event(m_editBottomMargin);
		// A separate row that carries only the separator line between the margin and unit
		// sections.
		component = new OZLinearLayout(this.getContext(), false);
		pageSetupLayout.addView(component, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		OZUtilView.addSeperaterView(this.getContext(), component);

		textView = new OZTextView(this.getContext());
		textView.setText(OZAndroidResource.getResource("use.unit.text"));
		pageSetupLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		component = new OZLinearLayout(this.getContext(), true);
		pageSetupLayout.addView(component, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		component.addView(OZUtilView.getSpinner(this.getContext(), m_comboUnits), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// A separator row again, this time between the unit and option sections.
		component = new OZLinearLayout(this.getContext(), false);
		pageSetupLayout.addView(component, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		OZUtilView.addSeperaterView(this.getContext(), component);
		textView = new OZTextView(this.getContext());
		textView.setText(OZAndroidResource.getResource("margin.option.text"));
		pageSetupLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		component = new OZLinearLayout(this.getContext(), true);
		pageSetupLayout.addView(component, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		component.addView(OZUtilView.getCheckBox(this.getContext(), m_checkUseDefault), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		OZUtilView.addComponentSeperaterView(this.getContext(), component);
		// The auto adjust box is added enabled; the final sync below may still disable it.
		component.addView(OZUtilView.getCheckBox(this.getContext(), m_checkAutoAdjust), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		component = new OZLinearLayout(this.getContext(), false);
		pageSetupLayout.addView(component, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));		
		textView = new OZTextView(this.getContext());
		textView.setText("");
		pageSetupLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Runs one sync against values loaded before layout. If auto adjust is already checked,
		// negative left/top margins were zeroed before the listeners were attached and the box
		// stays enabled. Otherwise a negative margin disables it.
		checkAutoAdjust(checkMargin(false));
	}
}
