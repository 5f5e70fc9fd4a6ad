package uk.co.lanravex;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Class which listens for double taps and single taps and performs the necessary action.
 */
public class ZoomTapListener implements GestureDetector.OnDoubleTapListener{
  private ImageAttacher attacher;

  /**
   * Constructor for the Zoom Tap Listener.
   * 
   * @param attacher The image attacher.
   */
  public ZoomTapListener(ImageAttacher attacher) {
    super();
    setAttacher(attacher);
  }

  /**
   * Setter for the image attacher.
   * 
   * @param attacher The image attacher object.
   */
  public void setAttacher(ImageAttacher attacher) {
    this.attacher = attacher;
  }



  /**
   * Implementation of a single tap. This will be executed when a confirmed single tap is made.
   */
  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    // Only a tap inside the displayed image counts as handled.
    boolean onTap = false;
        
    if (attacher != null) {
      ImageView imageView = attacher.getImageView();
      
      if (null != attacher.getPhotoTapListener()) {
        final RectF displayRect = attacher.getDisplayRect();
        
        if (null != displayRect) {
          final float x = e.getX(), y = e.getY();                      
          
          // Check to see if the user tapped on the photo
          if (displayRect.contains(x, y)) {
            
            // Tap position as a fraction of the displayed image. With left 100 and width 200, a
            // tap at x 150 gives 0.25.
            float xResult = (x - displayRect.left)/ displayRect.width();
            float yResult = (y - displayRect.top) / displayRect.height();
            attacher.getPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
            onTap = true;
          }
        }               
      }
      
      // The view listener gets raw view coordinates, and only when no photo tap was delivered.
      if (!onTap && null != attacher.getViewTapListener()) {
        attacher.getViewTapListener().onViewTap(imageView, e.getX(), e.getY());
      }
    }
    
    return onTap;
  }

  /**
   * Implementation of a double tap. This is the action that will be performed when a double tap is confirmed. It steps the
   * scale from minimum to medium to maximum zoom, and from maximum back to minimum.
   */
  @Override
  public boolean onDoubleTap(MotionEvent e) {
    boolean dealtWithEvent = true;
    
    if (attacher == null) {
      dealtWithEvent = false;
    }
    else {
      try {
        float scale = attacher.getScale();
        float x = e.getX();
        float y = e.getY();
        
        // Below min goes to min, and from min up to mid goes to mid. From mid up to max goes to max,
        // and at or above max returns to min, zooming around the tap point.
        if (scale < attacher.getMinScale()) {
          attacher.setScale(attacher.getMinScale(), x, y, true);
        } 
        else if (scale >= attacher.getMinScale() && scale < attacher.getMidScale()) {
          attacher.setScale(attacher.getMidScale(), x, y, true);
        } 
        else if (scale < attacher.getMaxScale()) {
          attacher.setScale(attacher.getMaxScale(), x, y, true);
        }
        else {
          attacher.setScale(attacher.getMinScale(), x, y, true);
        }
      } catch (ArrayIndexOutOfBoundsException ignoreException) {
      }
    }
   
    return dealtWithEvent;
  }

  /**
   * Not implemented at the moment.
   */
  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {
    // Returning false leaves the intermediate double-tap events unconsumed.
    return false;
  }
  
}
