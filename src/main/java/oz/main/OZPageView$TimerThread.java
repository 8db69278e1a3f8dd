/*
 * Runs a background loop that sleeps m_interval ms between passes. On each pass with nonzero
 * velocity it posts a tick task to the page view's Handler. onTick moves the page view and decays
 * both velocities by friction. Once the decelerator stops or the velocity reaches zero, onTick
 * clears isFling and ends the scroll. setF adds fling impulses, beginBreak and endBreak switch
 * between stronger and normal friction, and setStop ends the loop and waits for it.
 */
package oz.main;

import android.os.Handler;

class OZPageView$TimerThread extends Thread
{

  public OZPageView$TimerThread(OZPageView pageView, long interval)
  {
    super();
    this.pageView = pageView;
    isRun = true;
    m_interval = 0L;
    velocityY = 0.0F;
    velocityX = 0.0F;
    friction = 0.846F;
    _token = new Object();
    m_interval = interval;
  }

  public void beginBreak()
  {
    friction = 0.67F;
  }

  public void endBreak()
  {
    friction = 0.846F;
  }

  public boolean isNeedTick()
  {
    boolean flag;
    if (Math.abs(velocityX) > 0.0F || Math.abs(velocityY) > 0.0F)
      flag = true;
    else
      flag = false;
    return flag;
  }

  public void onTick()
  {
    if (pageView.isIgnoreScrollEvent())
      return;
    if (!isNeedTick()) {
    	return;
    }    	
      pageView.updatePosition();
      // Example: velocity 100 with friction 0.846 becomes 84.6 and then about 71.6; beginBreak's
      // 0.67 would give 67 after one tick.
      velocityX = friction * velocityX;
      velocityY = friction * velocityY;
      if (!pageView.mVelocityDecelerator.isMoving())
      {
        velocityX = 0.0F;
        velocityY = 0.0F;
      }
      if (velocityX == 0.0F && (double)velocityY == 0.0D)
      {
        pageView.isFling = false;
        pageView.onEndScroll();
      }
      pageView.Animation();
        
 }

public void run() {
	while (isRun) {
		if (isNeedTick()) {

			Handler handler = pageView.getHandler();
			if (handler != null) {
				// Removing earlier posts tagged with _token keeps at most one tick pending. An
				// uptime of 0 is already past, so the tick runs as soon as the queue reaches it.
				handler.removeCallbacksAndMessages(_token);
				// runs onTick on the page view's handler
				handler.postAtTime(new OZPageView$TimerThread$1(this), _token, 0);
			}
		}
		try {
			Thread.sleep(m_interval);
		} catch (Exception e) {
		}
	}
}

	public void setF(float fx, float fy) {
		boolean flag = false;
		boolean negX;
		if (fx < 0.0F)
			negX = true;
		else
			negX = false;
		if (fy < 0.0F)
			flag = true;
		// Existing velocity is raised by 10% only when either component is positive. Each input
		// then adds its square with its own sign. Example: velocity 0 and fx -3 give velocityX -9.
		if (velocityX > 0.0F || velocityY > 0.0F) {
			velocityX *= 1.1000000000000001D;
			velocityY *= 1.1000000000000001D;
		}
		velocityX = velocityX + fx * fx * (float) (negX ? -1 : 1);
		velocityY = velocityY + fy * fy * (float) (flag ? -1 : 1);
	}

  public void setStop()
  {
    isRun = false;
    try {
      // Waits for the loop to notice isRun is false, which can take up to one m_interval sleep.
      join();
    } catch (Exception e) {  }
  }

  final OZPageView pageView;
  boolean isRun;
  long m_interval;
  float velocityX;
  float velocityY;
  float friction;
  final Object _token;
  
}
