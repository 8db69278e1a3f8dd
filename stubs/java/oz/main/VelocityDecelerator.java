// Stand-in for the report engine's VelocityDecelerator (plain stand-in: only the members the present code uses).
package oz.main;

public class VelocityDecelerator {
	public void stop() { }
	public void start(float velocityX, float velocityY) { }
	public boolean isMoving() { return false; }
	public void calculateFreezeFrameData() { }
	public float getDeltaDistanceX() { return 0; }
	public int getDirectionX() { return 0; }
	public float getDeltaDistanceY() { return 0; }
	public int getDirectionY() { return 0; }
	public VelocityDecelerator(float velocityX, float velocityY) { }
}
