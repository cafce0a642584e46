// Stand-in for BasePopup 2.x (razerdp.widget.QuickPopup): the popup QuickPopupBuilder makes from a layout and a config.
package razerdp.widget;

import android.content.Context;
import android.view.View;
import razerdp.basepopup.BasePopupWindow;
import razerdp.basepopup.QuickPopupConfig;

public class QuickPopup extends BasePopupWindow {
    private static int pendingLayout;

    public QuickPopup(Context context, QuickPopupConfig config, int contentViewId) {
        super(withLayout(context, contentViewId));
        setPopupGravity(config.getGravity());
        for (int i = 0; i < config.getListenersHolderMap().size(); i++) {
            int id = config.getListenersHolderMap().keyAt(i);
            View.OnClickListener listener = config.getListenersHolderMap().valueAt(i);
            View view = findViewById(id);
            if (view == null) continue;
            view.setOnClickListener(v -> {
                if (listener != null) listener.onClick(v);
                if (config.isDismissWhenClick(id)) dismiss();
            });
        }
    }

    private static Context withLayout(Context context, int layoutId) {
        pendingLayout = layoutId;
        return context;
    }

    @Override
    public View onCreateContentView() { return createPopupById(pendingLayout); }
}
