// Stand-in for the report engine's DFEFormBotCtrl (plain stand-in: only the members the present code uses).
package oz.viewer.ui.df.ctrl;

public class DFEFormBotCtrl {
	public void eformRequestRecognition(String json, int objectAddress) { }
	public DFEFormBotCtrl() { }
	public static class FromSTTInfo {
		public FromSTTInfo() { }
	}
}
