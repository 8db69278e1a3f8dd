/*
 * Builds a console panel for the dialog passed in: a white vertical layout with a dark title bar
 * whose close button dismisses that dialog, and, once init() runs, a tab host with four text tabs
 * for information, debug, error and combined output. Text arrives through setComponentText and is
 * kept in string buffers. The combined buffer is assembled from section headers according to the
 * level set by setDebugType. The tabs copy the buffers when their views are built, so the level
 * and the texts should be set before init().
 */
package oz.viewer.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import oz.main.OZStorage;
import oz.resource.OZAndroidResource;

public class OZConsoleUI extends RelativeLayout {
	LinearLayout consoleLayout;
	EditText infoText;
	EditText debugText;
	EditText errorText;
	EditText allText;
	/**
	 * Each tab's view copies its buffer only when that view is built, so later changes to these
	 * strings do not reach a tab that already exists.
	 */
	String infoString = "";
	String debugString = "";
	String errorString = "";
	String allString = "";
	Dialog m_console;
	Context m_context;
	
	/**
	 * Type codes accepted by setComponentText; they are also the case labels of its switch.
	 */
	private final int i_info	= 1;
	private final int i_debug 	= 2;
	private final int i_error 	= 3;
	private final int i_all 	= 4;
	/**
	 * Level parsed by setDebugType. At the default of 0, the info, debug and error cases merge
	 * nothing into allString.
	 */
	int m_type = 0;
	
	public OZConsoleUI(Context context, Dialog console) {
		super(context);
		m_context = context;
		m_console = console;
		
		consoleLayout = new LinearLayout(m_context);
		consoleLayout.setBackgroundColor(Color.WHITE);
		consoleLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(consoleLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addTitleView(context, consoleLayout);
	}
	
	/**
	 * Adds the 80-pixel title bar to the given group: a left spacer, the stretching label, the
	 * close button and a right spacer, followed by a separator line.
	 */
	private void addTitleView(Context context, ViewGroup viewgroup) {
		LinearLayout linearlayout = new LinearLayout(context);
		linearlayout.setOrientation(LinearLayout.HORIZONTAL);
		linearlayout.setBackgroundColor(Color.rgb(90,90,90));
		linearlayout.setGravity(Gravity.CENTER_VERTICAL);
		viewgroup.addView(linearlayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 80));
		{
			{
				TextView textview = new TextView(context);
				linearlayout.addView(textview, new LinearLayout.LayoutParams(80, LayoutParams.WRAP_CONTENT));
			}
			TextView textview1 = new TextView(context);
				textview1.setText(OZAndroidResource.getResource("output.dlg.console.label") );
				textview1.setTextSize(24);
				textview1.setTextColor(Color.rgb(245,245,245));
				textview1.setGravity(Gravity.CENTER);
				// With weight 0.5 the label takes the width the spacers and button leave free, so
				// the button sits at the right end.
				linearlayout.addView(textview1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0.5f));
			
			Button button = new Button(context);
				button.setText(" " + OZAndroidResource.getResource("close.label") + " " );
				button.setPadding(button.getLeft(), button.getTop(), button.getRight(), button.getBottom());
				linearlayout.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			TextView textview2 = new TextView(context);
				linearlayout.addView(textview2, new LinearLayout.LayoutParams(20, LayoutParams.WRAP_CONTENT));
			
			// If the image asset can't be opened, the exception is swallowed and the button keeps
			// its default background.
			try {
				button.setBackgroundDrawable(OZStorage.getDrawable(getResources().getAssets().open(
						(OZStorage.getImagePath("resource/confirm@1.5.png")))));
			} catch (Exception e) {
				
			}
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					m_console.dismiss();
				}
			});
			TextView textview3 = new TextView(context);
				textview3.setBackgroundColor(Color.WHITE);
				// The 1-pixel white line is added to the outer group, below the bar, not inside
				// the bar.
				viewgroup.addView(textview3, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		}
	}
	
	/**
	 * Builds the tab host with its content frame on top and the tab bar beneath it, and wraps it
	 * in a white vertical layout.
	 */
	private ViewGroup tab() {
		LinearLayout linearlayout = new LinearLayout(m_context);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.setBackgroundColor(Color.WHITE);
		
		TabHost tabhost = new TabHost(m_context, null);
		tabhost.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final TabWidget tabs = new TabWidget(m_context);
			// setup() finds the tab bar and the content frame through these framework ids, so both
			// must be set before it is called.
			tabs.setId(android.R.id.tabs);
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			tabs.setLayoutParams(layoutParams1);
		final FrameLayout tabcontent = new FrameLayout(m_context); 
			tabcontent.setId(android.R.id.tabcontent);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tabcontent.setLayoutParams(layoutParams2);
			
			// tab content above, tab bar at the bottom
			LinearLayout vlayout = new LinearLayout(m_context);
			vlayout.setOrientation(LinearLayout.VERTICAL);
			// Weight 1 gives the content frame all the height the tab bar does not take.
			vlayout.addView(tabcontent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
			vlayout.addView(tabs, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			tabhost.addView(vlayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
		// This must run after the ids are assigned and before the first addTab.
		tabhost.setup();
		{
			String info = OZAndroidResource.getResource(61063);
			TabHost.TabSpec tabspec = tabhost.newTabSpec(info);
			tabspec.setIndicator(info);
			tabspec.setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String s1) {
					// The info buffer is read here, when the view is first built. The view is then
					// reused, so later updates to the buffer are not shown.
					OZEditText text = new OZEditText(m_context, true);
					text.setText(infoString);
					return text;
				}				
			});
			tabhost.addTab(tabspec);
		}
		{
			String debug = OZAndroidResource.getResource(61064);
			TabHost.TabSpec tabspec1 = tabhost.newTabSpec(debug);
			tabspec1.setIndicator(debug);
			tabspec1.setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String s1) {
					OZEditText text = new OZEditText(m_context, true);
					text.setText(debugString);
					return text;
				}				
			});
			tabhost.addTab(tabspec1);
		}
		{
			String error = OZAndroidResource.getResource(61065);
			TabHost.TabSpec tabspec2 = tabhost.newTabSpec(error);
			tabspec2.setIndicator(error);
			tabspec2.setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String s2) {
					OZEditText text = new OZEditText(m_context, true);
					text.setText(errorString);
					return text;
				}
			});
			tabhost.addTab(tabspec2);
		}
		{
			String error = OZAndroidResource.getResource(61066);
			TabHost.TabSpec tabspec2 = tabhost.newTabSpec(error);
			tabspec2.setIndicator(error);
			tabspec2.setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String s2) {
					OZEditText text = new OZEditText(m_context, true);
					text.setText(allString);
					return text;
				}
			});
			tabhost.addTab(tabspec2);
		}

		// Indicator views exist only after addTab, so their height is forced to 60 pixels here,
		// once all four tabs have been added.
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			tabhost.getTabWidget().getChildAt(i).getLayoutParams().height = 60;
		}

		linearlayout.addView(tabhost,  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return linearlayout;
	}
	
    
    public void setDebugType(String type) {
    	try {
    		// Text that is not a number throws and is ignored, so the previous level stays in
    		// place.
    		m_type = Integer.parseInt(type);
    	} catch(Exception e) {
    		
    	}
    }
    
	/**
	 * Each call adds another tab panel, so call this once, after the level and texts are set.
	 */
	public void init() {
		consoleLayout.addView(tab(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Stores the text in its buffer and, depending on m_type, merges it into the combined buffer.
	 * Example at level 3, called in the order info "a", debug "b", error "c": the combined buffer
	 * becomes info header + "a" + debug header + "b" + error header + "c". At level 2 only the
	 * error header and "c" are appended. Unknown types do nothing.
	 */
	public void setComponentText(int type, String text) {
		switch(type) {
		case i_info :
			infoString = text;
			// The info case assigns allString rather than appending, so at levels 1 and 3 it
			// replaces whatever was merged before.
			if(m_type == 1 || m_type == 3) {	
				allString = "\n-------------------INFORMATION-------------------\n";
				allString += infoString;
			}
			
			break;
		case i_debug :
			debugString = text;
			if(m_type == 3) {
				allString += "\n-------------------DEBUG-------------------------\n";
				allString += debugString;
			}
			break;
		case i_error :
			errorString = text;
			// Errors are merged at every level from 1 to 3, while debug text is merged only at
			// level 3.
			if(m_type == 1 || m_type == 2 || m_type == 3) {	
				allString += "\n-------------------ERROR-------------------------\n";
				allString += errorString;
			}
			break;
		case i_all :
			// Type 4 replaces the combined buffer with the given text.
			allString = text;
			break;
		}			
	}
}
