// Stand-in for the map SDK's map view (an OpenGL renderer), which no registry serves.
package Z0;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Map view that draws nothing of its own. It keeps the focus point (map coordinates of the view's
 * centre) and the zoom, and hands a long press to its listener as a long map click at the map
 * coordinates under the finger. At zoom z the width of the base projection spans 256 * 2^z
 * pixels.
 */
public class d_2 extends View {
  private final a_2 layers = new a_2();

  private c_2 listener;

  private G0.h_2 focus = new G0.h_2(0.0d, 0.0d);

  private float zoom = 2.0f;

  public d_2(Context context, AttributeSet attrs) {
    super(context, attrs);
    setLongClickable(true);
  }

  public a_2 getLayers() {
    return layers;
  }

  public void setMapListener(c_2 listener) {
    this.listener = listener;
  }

  /**
   * Moves the focus point to a position in map coordinates. Nothing is animated, so the duration
   * is not used.
   */
  public void c(G0.h_2 pos, int durationMs) {
    this.focus = pos;
    requestRender();
  }

  /**
   * Zooms in by the given number of levels (out when negative). Nothing is animated, so the
   * duration is not used.
   */
  public void f(float deltaZoom, int durationMs) {
    this.zoom += deltaZoom;
    requestRender();
  }

  public void requestRender() {
    invalidate();
  }

  @Override
  public boolean performLongClick(float x, float y) {
    if (listener != null) {
      G0.a_2 bounds = layers.c().b().f();
      double unitsPerPixel = bounds.a() / (256.0d * Math.pow(2.0d, zoom));
      listener.j(focus.a + (x - getWidth() / 2.0d) * unitsPerPixel,
          focus.b - (y - getHeight() / 2.0d) * unitsPerPixel, true);
      return true;
    }
    return super.performLongClick(x, y);
  }
}
