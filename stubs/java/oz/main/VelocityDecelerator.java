// Stand-in for the report engine's VelocityDecelerator (plain stand-in: only the members the present code uses).
package oz.main;

public class VelocityDecelerator {
	public void stop() { }
	public void start(float a0, float a1) { }
	public boolean isMoving() { return false; }
	public void calculateFreezeFrameData() { }
	public float getDeltaDistanceX() { return 0; }
	public int getDirectionX() { return 0; }
	public float getDeltaDistanceY() { return 0; }
	public int getDirectionY() { return 0; }
	public VelocityDecelerator(float a0, float a1) { }
}
