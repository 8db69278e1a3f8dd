/*
 * Builds and runs a scrolling options panel for HTML export: a font size dropdown, spacing and
 * offset fields, a save-by-page checkbox, encoding and HTML-version radio pairs, a page title, and
 * two password fields. init() must run first to create the controls, showDialog() then places them
 * in a vertical layout and attaches listeners, and the get/set methods read or write a control
 * chosen by a small integer selector. Toggling either checkbox, or confirming an edit field with
 * Done or Enter, calls the native nativeOnOK(). All state is held in the control fields, which the
 * builder, the listeners and the selector methods share.
 */
package oz.viewer.ui.dlg;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import oz.resource.OZAndroidResource;

public class OZHTMLOptionView extends ScrollView
{
    /**
     * Control fields are null until init() runs, so every selector method and showDialog() throw
     * NullPointerException if called before it.
     */
    OZCheckBox m_ctrlAllFont;
    Spinner m_ctlComboFont;
    OZEditText m_pSpaceHorizontal;
    OZEditText m_pSpaceVertical;
    OZEditText m_nStartX;
    OZEditText m_nStartY;
    OZCheckBox m_ctrlSaveByPage;
    OZRadioButton m_ctlComboPageEncodingAnsi_Utf8;
    OZRadioButton m_ctlComboPageEncodingUnicode;
    OZEditText m_sPageTitle;
    OZRadioButton m_ctlComboHTMLVersionNull;
    OZRadioButton m_ctlComboHTMLVersion;
    OZEditText m_ctrlPassword1;
    OZEditText m_ctrlPassword2;
    
    /**
     * Selector constants for the public get/set methods; because they are private, outside callers
     * pass the raw numbers 1 to 14. They must stay final with literal initializers to remain legal
     * switch case labels.
     */
    private final int i_ctrlAllFont                        = 1;
    private final int i_ctlComboFont                        = 2;
    private final int i_pSpaceHorizontal                        = 3;
    private final int i_pSpaceVertical              = 4;
    private final int i_nStartX                     = 5;
    private final int i_nStartY                     = 6;
    private final int i_ctrlSaveByPage          = 7;
    private final int i_ctlComboPageEncodingAnsi_Utf8       = 8;
    private final int i_ctlComboPageEncodingUnicode = 9;
    private final int i_sPageTitle                   = 10;
    private final int i_ctlcomboHTMLVersionNull            = 11;
    private final int i_ctlcomboHTMLVersion         = 12;
    private final int i_ctrlPassword1                       = 13;
    private final int i_ctrlPassword2                       = 14;
    
    /**
     * Spinner entries in display order; a spinner position is used directly as an index here, so
     * position 2 maps to "12".
     */
    String[] fontSize = new String[]{"9", "10", "12", "14", "20"};
    
    Context m_context = null;
    /**
     * Sole direct child of this ScrollView (a ScrollView accepts only one), so every section of
     * the panel is stacked inside this vertical layout.
     */
    LinearLayout htmlLayout;
    
    /**
     * Only sets up the grey background and the empty container; controls are created later by
     * init() and placed by showDialog().
     */
    public OZHTMLOptionView(Context context)
    {
        super(context);
        m_context = context;
        this.setBackgroundColor(Color.rgb(222, 222, 222));
        htmlLayout = new LinearLayout(context);
        htmlLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(htmlLayout);
    }
    
    /**
     * Implemented in native code; every caller in this class ignores the returned boolean.
     */
    public native boolean nativeOnOK();
    
    public void UpdateData(boolean bSaveAndValidate)
    {
    }
    
    /**
     * Returns false for any selector that is not a checkbox or radio button, for example 2 (the
     * font spinner) or an unknown number.
     */
    public boolean getComponentChecked(int layoutID)
    {
        boolean bOption = false;
        
        switch (layoutID)
        {
            case i_ctrlAllFont :
                bOption = m_ctrlAllFont.isChecked();
                break;
            case i_ctrlSaveByPage :
                bOption = m_ctrlSaveByPage.isChecked();
                break;
            case i_ctlComboPageEncodingAnsi_Utf8 :
                bOption = m_ctlComboPageEncodingAnsi_Utf8.isChecked();
                break;
            case i_ctlComboPageEncodingUnicode :
                bOption = m_ctlComboPageEncodingUnicode.isChecked();
                break;
            case i_ctlcomboHTMLVersionNull :
                bOption = m_ctlComboHTMLVersionNull.isChecked();
                break;
            case i_ctlcomboHTMLVersion :
            {
                bOption = m_ctlComboHTMLVersion.isChecked();
                break;
            }
        }
        
        return bOption;
    }
    
    /**
     * Returns "" for selectors with no text, such as the checkbox IDs 1 and 7 or unknown numbers.
     */
    public String getComponentText(int layoutID)
    {
        String bOption = "";
        
        switch (layoutID)
        {
            case i_ctlComboFont :
                // Requires the adapter attached by showDialog(); without one the position can be
                // Spinner's invalid position (-1), which is not a valid array index.
                bOption = fontSize[m_ctlComboFont.getSelectedItemPosition()];
                break;
            case i_pSpaceHorizontal :
                bOption = m_pSpaceHorizontal.getText().toString();
                break;
            case i_pSpaceVertical :
                bOption = m_pSpaceVertical.getText().toString();
                break;
            case i_nStartX :
                bOption = m_nStartX.getText().toString();
                break;
            case i_nStartY :
                bOption = m_nStartY.getText().toString();
                break;
            case i_sPageTitle :
                bOption = m_sPageTitle.getText().toString();
                break;
            case i_ctrlPassword1 :
            {
                bOption = m_ctrlPassword1.getText().toString();
                break;
            }
            case i_ctrlPassword2 :
            {
                bOption = m_ctrlPassword2.getText().toString();
                break;
            }
        }
        
        return bOption;
    }
    
    /**
     * Creates each control and sets its label from the resource table, without adding anything to
     * the layout; showDialog() does that. Calling it again replaces every control, dropping the
     * current values.
     */
    public void init() {
        m_ctrlAllFont = new OZCheckBox(m_context);
        m_ctrlAllFont.setText(OZAndroidResource.getResource("IDC_HTML_ALL_FONT"));
        
        m_ctlComboFont = new Spinner(m_context);
        
        m_pSpaceHorizontal = new OZEditText(m_context);
        m_pSpaceHorizontal.setTitleText(OZAndroidResource.getResource("IDC_RADIO_HORIZONTAL"));
        
        m_pSpaceVertical = new OZEditText(m_context);
        m_pSpaceVertical.setTitleText(OZAndroidResource.getResource("IDC_RADIO_VERTICAL"));
        
        m_nStartX = new OZEditText(m_context);
        m_nStartX.setTitleText(OZAndroidResource.getResource("html.option.dlg.offset.x"));
        
        m_nStartY = new OZEditText(m_context);
        m_nStartY.setTitleText(OZAndroidResource.getResource("html.option.dlg.offset.y"));
        
        m_ctrlSaveByPage = new OZCheckBox(m_context);
        m_ctrlSaveByPage.setText(OZAndroidResource.getResource("IDC_CHECH_SAVE_PAGE"));
        
        m_ctlComboPageEncodingAnsi_Utf8 = new OZRadioButton(m_context);
        m_ctlComboPageEncodingAnsi_Utf8.setText("UTF-8");
        
        m_ctlComboPageEncodingUnicode = new OZRadioButton(m_context);
        m_ctlComboPageEncodingUnicode.setText(OZAndroidResource.getResource(61182));
        
        m_sPageTitle = new OZEditText(m_context);
        m_sPageTitle.setTitleText(OZAndroidResource.getResource("html.option.dlg.label.pagetitle"));
        
        m_ctlComboHTMLVersionNull = new OZRadioButton(m_context);
        m_ctlComboHTMLVersionNull.setText(OZAndroidResource.getResource(1312));
        
        m_ctlComboHTMLVersion = new OZRadioButton(m_context);
        m_ctlComboHTMLVersion.setText("4.01");
        
        m_ctrlPassword1 = new OZEditText(m_context);
        m_ctrlPassword1.setTitleText(OZAndroidResource.getResource("html.option.dlg.user.password"));
        
        m_ctrlPassword2 = new OZEditText(m_context);
        m_ctrlPassword2.setTitleText(OZAndroidResource.getResource("html.option.dlg.user.password.confirm"));
    }
    
    /**
     * Once showDialog() has attached listeners, a setChecked that changes a checkbox's state fires
     * its listener, so setting selector 1 or 7 then also calls nativeOnOK().
     */
    public void setComponentChecked(int layoutID, boolean bOption)
    {           
        switch (layoutID)
        {
            case i_ctrlAllFont :
                m_ctrlAllFont.setChecked(bOption);
                break;
            case i_ctrlSaveByPage :
                m_ctrlSaveByPage.setChecked(bOption);
                break;
            case i_ctlComboPageEncodingAnsi_Utf8 :
                m_ctlComboPageEncodingAnsi_Utf8.setChecked(bOption);
                break;
            case i_ctlComboPageEncodingUnicode :
                m_ctlComboPageEncodingUnicode.setChecked(bOption);
                break;
            case i_ctlcomboHTMLVersionNull :
                m_ctlComboHTMLVersionNull.setChecked(bOption);
                break;
            case i_ctlcomboHTMLVersion :
            {
                m_ctlComboHTMLVersion.setChecked(bOption);
                break;
            }
        }
    }
    
    /**
     * Text selectors only; checkbox and radio selectors fall through with no effect. For the font
     * spinner the value must match a list entry exactly.
     */
    public void setComponentText(int layoutID, String sOption)
    {
        switch (layoutID)
        {
            case i_ctlComboFont :
            {
                // Linear match against the size list: "14" selects position 3 and returns at once,
                // and a value such as "11" matches nothing and leaves the selection unchanged.
                for (int i = 0; i < fontSize.length; i++)
                {
                    if (sOption.equals(fontSize[i]))
                    {
                        m_ctlComboFont.setSelection(i);
                        return;
                    }
                
                }
                
                
                break;
            }
            case i_sPageTitle : 
                m_sPageTitle.setText(sOption);
                break;
            case i_pSpaceHorizontal : 
                m_pSpaceHorizontal.setText(sOption);
                break;
            case i_pSpaceVertical : 
                m_pSpaceVertical.setText(sOption);
                break;
            case i_nStartX : 
                m_nStartX.setText(sOption);
                break;
            case i_nStartY : 
                m_nStartY.setText(sOption);
                break;
            case i_ctrlPassword1 : 
                m_ctrlPassword1.setText(sOption);
                break;
            case i_ctrlPassword2 : 
                m_ctrlPassword2.setText(sOption);
                break;
        }
    }
    
    /**
     * Covers selectors 1 to 12; the password selectors 13 and 14 match no case and have no effect
     * here.
     */
    public void setComponentEnable(int layoutID, boolean bEnable)
    {
        switch (layoutID)
        {
            case i_ctrlAllFont :
                m_ctrlAllFont.setEnabled(bEnable);
                break;
            case i_ctlComboFont :
                m_ctlComboFont.setEnabled(bEnable);
                break;
            case i_pSpaceHorizontal : 
                m_pSpaceHorizontal.setEnabled(bEnable);
                break;
            case i_pSpaceVertical : 
                m_pSpaceVertical.setEnabled(bEnable);
                break;
            case i_nStartX : 
                m_nStartX.setEnabled(bEnable);
                break;
            case i_nStartY : 
                m_nStartY.setEnabled(bEnable);
                break;
            case i_ctrlSaveByPage :
                m_ctrlSaveByPage.setEnabled(bEnable);
                break;
            case i_ctlComboPageEncodingAnsi_Utf8 :
                m_ctlComboPageEncodingAnsi_Utf8.setEnabled(bEnable);
                break;
            case i_ctlComboPageEncodingUnicode :
                m_ctlComboPageEncodingUnicode.setEnabled(bEnable);
                break;
            case i_sPageTitle :
                m_sPageTitle.setEnabled(bEnable);
                break;
            case i_ctlcomboHTMLVersionNull :
                m_ctlComboHTMLVersionNull.setEnabled(bEnable);
                break;
            case i_ctlcomboHTMLVersion :
                m_ctlComboHTMLVersion.setEnabled(bEnable);
                break;
        }
    } 
    
    /**
     * Adds each section in turn: a heading text, a row holding the controls, then a separator row.
     * The controls themselves are added to new parents, and Android throws if a view that already
     * has a parent is added again, so a second call needs a fresh init() first.
     */
    public void showDialog()
    {
        // font size
        OZTextView textView = new OZTextView(m_context);
        textView.setText("");
        htmlLayout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        OZLinearLayout radioGroup = new OZLinearLayout(m_context, true);
        htmlLayout.addView(radioGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        ViewGroup viewCheck = OZUtilView.getCheckBox(m_context, m_ctrlAllFont);
        // Gives the checkbox a view ID taken from the listener class's constants; the change
        // handler set below is an anonymous one, not that class.
        m_ctrlAllFont.setId(OZOnCheckedChangeListener.HTML_CHECK1);
        m_ctrlAllFont.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs for checking and unchecking alike, so the native side sees every toggle.
                nativeOnOK();
            }
        });
        radioGroup.addView(viewCheck, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        OZLinearLayout comboGroup = new OZLinearLayout(m_context, false);
        htmlLayout.addView(comboGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        ArrayAdapter size_adapter = OZUtilView.getArrayAdapterDefaultSetting(m_context, fontSize);
        size_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // Read the current position before setAdapter and restore it afterwards, so a size chosen
        // earlier through setComponentText survives the adapter being attached. If no adapter was
        // attached yet, the position read here may be Spinner's invalid position, and then the
        // adapter's default selection is kept.
        int nSelectFontSize = m_ctlComboFont.getSelectedItemPosition();
        m_ctlComboFont.setAdapter(size_adapter);
        if (nSelectFontSize >= 0)
            m_ctlComboFont.setSelection(nSelectFontSize);
        // The spinner is added directly rather than wrapped by a helper, unlike the checkboxes and
        // edit boxes.
        comboGroup.addView(m_ctlComboFont, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        comboGroup = new OZLinearLayout(m_context, false);
        htmlLayout.addView(comboGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        OZUtilView.addSeperaterView(m_context, comboGroup);
        
        // space
        textView = new OZTextView(m_context);
        String pbuf = OZAndroidResource.getResource("txt.dlg.sep.margin.label") + " "
                + OZAndroidResource.getResource("html.option.dlg.line.count");
        textView.setText(pbuf);
        htmlLayout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        OZLinearLayout comboGroup2 = new OZLinearLayout(m_context, true);
        htmlLayout.addView(comboGroup2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        ViewGroup editGroup = OZUtilView.getEditBox(m_context, m_pSpaceHorizontal);
        // false lets a touch matching the resource's enter action call nativeOnOK(); the page
        // title below passes true to suppress that.
        event(m_pSpaceHorizontal, false);
        comboGroup2.addView(editGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        OZUtilView.addComponentSeperaterView(m_context, comboGroup2);
        
        editGroup = OZUtilView.getEditBox(m_context, m_pSpaceVertical);
        event(m_pSpaceVertical, false);
        comboGroup2.addView(editGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        comboGroup = new OZLinearLayout(m_context, false);
        htmlLayout.addView(comboGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        OZUtilView.addSeperaterView(m_context, comboGroup);
        
        //offset
        textView = new OZTextView(m_context);
        pbuf = OZAndroidResource.getResource("html.option.dlg.offset.msg") + "\n"
                + OZAndroidResource.getResource("html.option.dlg.offset.detail.msg");
        textView.setText(pbuf);
        htmlLayout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        comboGroup2 = new OZLinearLayout(m_context, true);
        htmlLayout.addView(comboGroup2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        editGroup = OZUtilView.getEditBox(m_context, m_nStartX);
        event(m_nStartX, false);
        comboGroup2.addView(editGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        OZUtilView.addComponentSeperaterView(m_context, comboGroup2);
        
        editGroup = OZUtilView.getEditBox(m_context, m_nStartY);
        event(m_nStartY, false);
        comboGroup2.addView(editGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        comboGroup = new OZLinearLayout(m_context, false);
        htmlLayout.addView(comboGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        OZUtilView.addSeperaterView(m_context, comboGroup);
        
        //save further
        textView = new OZTextView(m_context);
        pbuf = OZAndroidResource.getResource("base.option.dlg.label1");
        textView.setText(pbuf);
        htmlLayout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        OZLinearLayout radioGroup2 = new OZLinearLayout(m_context, true);
        htmlLayout.addView(radioGroup2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        viewCheck = OZUtilView.getCheckBox(m_context, m_ctrlSaveByPage);
        m_ctrlSaveByPage.setId(OZOnCheckedChangeListener.HTML_CHECK2);
        m_ctrlSaveByPage.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nativeOnOK();
            }
        });
        radioGroup2.addView(viewCheck, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        comboGroup = new OZLinearLayout(m_context, false);
        htmlLayout.addView(comboGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        OZUtilView.addSeperaterView(m_context, comboGroup);
        
        //encoding
        textView = new OZTextView(m_context);
        pbuf = OZAndroidResource.getResource("encoding.label.text");
        textView.setText(pbuf);
        htmlLayout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        OZLinearLayout radioGroup3 = new OZLinearLayout(m_context, true);
        htmlLayout.addView(radioGroup3, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        RadioGroup radioView = new RadioGroup(m_context);
        
        m_ctlComboPageEncodingAnsi_Utf8.setTextColor(Color.BLACK);
        // View IDs 11 and 12 only need to differ within this RadioGroup; the listener below tells
        // the two buttons apart by comparing against them.
        m_ctlComboPageEncodingAnsi_Utf8.setId(11);
        m_ctlComboPageEncodingAnsi_Utf8.layout(10, 0, 0, 0);
        
        m_ctlComboPageEncodingUnicode.setTextColor(Color.BLACK);
        m_ctlComboPageEncodingUnicode.setId(12);
        // Mirrors the group's choice onto both buttons explicitly. Any checkedId other than the
        // UTF-8 button's ID, including the -1 a RadioGroup reports when cleared, checks the other
        // button.
        radioView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if(m_ctlComboPageEncodingAnsi_Utf8.getId() == checkedId) {
                    m_ctlComboPageEncodingAnsi_Utf8.setChecked(true);
                    m_ctlComboPageEncodingUnicode.setChecked(false);
                } else {
                    m_ctlComboPageEncodingAnsi_Utf8.setChecked(false);
                    m_ctlComboPageEncodingUnicode.setChecked(true);
                }
            }
            
        }); 
        // Unicode is added before UTF-8, so it appears first in the row.
        radioView.addView(m_ctlComboPageEncodingUnicode, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        OZUtilView.addComponentSeperaterView(m_context, radioView);
        
        radioView.addView(m_ctlComboPageEncodingAnsi_Utf8, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        radioGroup3.addView(radioView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        comboGroup = new OZLinearLayout(m_context, false);
        htmlLayout.addView(comboGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        OZUtilView.addSeperaterView(m_context, comboGroup);
        
        //page title
        textView = new OZTextView(m_context);
        pbuf = OZAndroidResource.getResource("html.option.dlg.group.page");
        textView.setText(pbuf);
        htmlLayout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        OZLinearLayout comboGroup3 = new OZLinearLayout(m_context, true);
        htmlLayout.addView(comboGroup3, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        viewCheck = OZUtilView.getEditBox(m_context, m_sPageTitle);
        // true means touching the title field never calls nativeOnOK(); Done or Enter in the field
        // still does, through the editor action listener.
        event(m_sPageTitle, true);
        comboGroup3.addView(viewCheck, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        comboGroup = new OZLinearLayout(m_context, false);
        htmlLayout.addView(comboGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        OZUtilView.addSeperaterView(m_context, comboGroup);
        
        //html version
        textView = new OZTextView(m_context);
        pbuf = OZAndroidResource.getResource("html.option.dlg.label.version");
        textView.setText(pbuf);
        htmlLayout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        OZLinearLayout radioGroup4 = new OZLinearLayout(m_context, true);
        htmlLayout.addView(radioGroup4, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        radioView = new RadioGroup(m_context);
        
        m_ctlComboHTMLVersionNull.setTextColor(Color.BLACK);
        // These view IDs reuse the numeric values of the password selectors (13 and 14) and only
        // need to be distinct inside this RadioGroup.
        m_ctlComboHTMLVersionNull.setId(i_ctrlPassword1);
        m_ctlComboHTMLVersionNull.layout(10, 0, 0, 0);
        
        m_ctlComboHTMLVersion.setTextColor(Color.BLACK);
        m_ctlComboHTMLVersion.setId(i_ctrlPassword2);
        radioView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Same mirroring rule as the encoding pair: any ID except the "null version"
                // button's, including -1 when cleared, checks the 4.01 button.
                if(m_ctlComboHTMLVersionNull.getId() == checkedId) {
                    m_ctlComboHTMLVersionNull.setChecked(true);
                    m_ctlComboHTMLVersion.setChecked(false);
                } else {
                	m_ctlComboHTMLVersionNull.setChecked(false);
                	m_ctlComboHTMLVersion.setChecked(true);
                }
            }
            
        }); 
        radioView.addView(m_ctlComboHTMLVersionNull, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        OZUtilView.addComponentSeperaterView(m_context, radioView);
        radioView.addView(m_ctlComboHTMLVersion, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        radioGroup4.addView(radioView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        comboGroup = new OZLinearLayout(m_context, false);
        htmlLayout.addView(comboGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        OZUtilView.addSeperaterView(m_context, htmlLayout);
        
        //password
        textView = new OZTextView(m_context);
        pbuf = OZAndroidResource.getResource("html.option.dlg.security");
        textView.setText(pbuf);
        htmlLayout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        OZLinearLayout editGroup2 = new OZLinearLayout(m_context, true);
        htmlLayout.addView(editGroup2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        // Private IME options string passed to the keyboard as-is; it has no effect on the field's
        // own text handling.
        m_ctrlPassword1.setPrivateImeOptions("defaultInputmode=english");
        editGroup = OZUtilView.getEditBox(m_context, m_ctrlPassword1);
        
        // The password fields are wired through the shared helper in OZUtilView instead of this
        // class's private event().
        OZUtilView.event(m_ctrlPassword1, true, m_context);
        editGroup2.addView(editGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        OZUtilView.addComponentSeperaterView(m_context, editGroup2);
        
        m_ctrlPassword2.setPrivateImeOptions("defaultInputmode=english");
        editGroup = OZUtilView.getEditBox(m_context, m_ctrlPassword2);
        
        OZUtilView.event(m_ctrlPassword2, true, m_context);
        editGroup2.addView(editGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * Wires an edit field so confirming it reports to the native side. bCheckValue only gates the
     * touch path; the editor action path calls nativeOnOK() either way.
     */
    private void event(final EditText editText, final boolean bCheckValue) {
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The action is compared with an ID supplied by the resource class, not with a
                // MotionEvent constant defined here.
                int action = event.getAction();
                int aresid = OZAndroidResource.getEditActionEnterId();
                
                if (aresid == action && !bCheckValue) {
                    nativeOnOK();
                }
                
                // Never consumes the touch, so the EditText still gains focus and places the
                // cursor.
                return false;
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          
          @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

              // Fires for the keyboard's Done action, or for a hardware Enter key on its down
              // event only, so one key press is not reported twice for down and up.
              if ((actionId == EditorInfo.IME_ACTION_DONE) || 
                          ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {

                    // A non-null event means the Enter-key path; the field's IME action is then
                    // set to Done for later input.
                    if (!(event == null)) {
                        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    }
                    nativeOnOK();
                  // Consumes the confirmed action so no default editor handling follows.
                  return true;
                }
              // Other actions, such as Next, or the Enter key's up event, go back to the default
              // editor handling.
              return false;
          }
      }); 
    }
}
