// Stand-in for the report engine's AParameterManager.ParameterOnClickListener.1 (plain stand-in: only the members the present code uses).
package oz.viewer.ui.main.overlay;

class AParameterManager$ParameterOnClickListener$1 implements Runnable {
	public void run() { }
	public AParameterManager$ParameterOnClickListener$1(AParameterManager$ParameterOnClickListener listener) { }
}
