// Stand-in for BasePopup 2.x (razerdp.basepopup.QuickPopupConfig): gravity and click handlers of a QuickPopup.
package razerdp.basepopup;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

public class QuickPopupConfig {
    int gravity = Gravity.CENTER;
    final SparseArray<View.OnClickListener> clicks = new SparseArray<>();
    final SparseArray<Boolean> dismissOnClick = new SparseArray<>();

    public QuickPopupConfig gravity(int gravity) { this.gravity = gravity; return this; }

    /** The view's click runs the listener, then dismisses the popup. */
    public QuickPopupConfig withClick(int viewId, View.OnClickListener listener) { return withClick(viewId, listener, true); }

    public QuickPopupConfig withClick(int viewId, View.OnClickListener listener, boolean dismissWhenClick) {
        clicks.put(viewId, listener);
        dismissOnClick.put(viewId, dismissWhenClick);
        return this;
    }

    public int getGravity() { return gravity; }

    public SparseArray<View.OnClickListener> getListenersHolderMap() { return clicks; }

    public boolean isDismissWhenClick(int viewId) { return dismissOnClick.get(viewId, true); }
}
