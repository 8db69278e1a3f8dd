/*
 * Static factories that build an `OZReportViewerImpl` and attach it to a host `ViewGroup`,
 * optionally with a listener, then start a report. Every factory copies the system property
 * "UserOption.MemoryStreamExport" into the viewer's user options when it equals "true", ignoring
 * case, and does so before `NewReport` runs. `createViewer_NotStart` stops after this setup, so
 * the caller must start a report itself. `setRequestTimeout` stores a millisecond timeout as a
 * system property.
 */
package oz.api;

import android.view.ViewGroup;

public class OZReportAPI {	
	
	public static OZReportViewer createViewer(final ViewGroup stageView , final String urlString) {
		OZReportViewerImpl aViewer = new OZReportViewerImpl();
		aViewer.internalInit(stageView);
		// The property is read on each call. Any value other than "true", or no value at all,
		// leaves the option unset.
		String canMemEx = System.getProperty("UserOption.MemoryStreamExport");
		if(canMemEx != null && canMemEx.equalsIgnoreCase("true")) {
			aViewer.SetUserOption("UserOption.MemoryStreamExport", canMemEx);
		}
		// Without an options argument, "\n" is passed as the options string.
		aViewer.NewReport( urlString , "\n");
		return aViewer;
	}	
	public static OZReportViewer createViewer(final ViewGroup stageView , final String urlString , final String options) {
		OZReportViewerImpl aViewer = new OZReportViewerImpl();
		aViewer.internalInit(stageView);
		
		String canMemEx = System.getProperty("UserOption.MemoryStreamExport");
		if(canMemEx != null && canMemEx.equalsIgnoreCase("true")) {
			aViewer.SetUserOption("UserOption.MemoryStreamExport", canMemEx);
		}
		
		aViewer.NewReport( urlString , options);
		return aViewer;
	}	
	public static OZReportViewer createViewer(final ViewGroup stageView , OZReportCommandListener listener , final String urlString) {
		OZReportViewerImpl aViewer = new OZReportViewerImpl();
		aViewer.internalInit(stageView);
		// The listener is attached before `NewReport`, so it is already in place when the report
		// starts.
		aViewer.setListener(listener);
		
		String canMemEx = System.getProperty("UserOption.MemoryStreamExport");
		if(canMemEx != null && canMemEx.equalsIgnoreCase("true")) {
			aViewer.SetUserOption("UserOption.MemoryStreamExport", canMemEx);
		}

		aViewer.NewReport( urlString , "\n");
		return aViewer;
	}	
	public static OZReportViewer createViewer(final ViewGroup stageView , OZReportCommandListener listener , final String urlString , final String options) {
		OZReportViewerImpl aViewer = new OZReportViewerImpl();
		aViewer.internalInit(stageView);
		aViewer.setListener(listener);
		
		String canMemEx = System.getProperty("UserOption.MemoryStreamExport");
		if(canMemEx != null && canMemEx.equalsIgnoreCase("true")) {
			aViewer.SetUserOption("UserOption.MemoryStreamExport", canMemEx);
		}

		aViewer.NewReport( urlString , options);
		return aViewer;
	}	

	public static OZReportViewer createViewer_NotStart(final ViewGroup stageView) {
		OZReportViewerImpl aViewer = new OZReportViewerImpl();
		aViewer.internalInit(stageView);
		String canMemEx = System.getProperty("UserOption.MemoryStreamExport");
		if(canMemEx != null && canMemEx.equalsIgnoreCase("true")) {
			aViewer.SetUserOption("UserOption.MemoryStreamExport", canMemEx);
		}
		
		return aViewer;
	}	

	public static void setRequestTimeout(int timeout_sec) {
		// The seconds are converted to milliseconds as a decimal string, so 30 becomes "30000".
		System.setProperty("OZ_HTTP_REQUEST_TIMEOUT", ""+ (timeout_sec * 1000));
	}
}
