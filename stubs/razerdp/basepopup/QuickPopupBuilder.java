// Stand-in for BasePopup 2.x (razerdp.basepopup.QuickPopupBuilder): builds and shows a QuickPopup from a layout.
package razerdp.basepopup;

import android.content.Context;
import android.view.View;
import razerdp.widget.QuickPopup;

public class QuickPopupBuilder {
    private final Context context;
    private int contentViewId;
    private QuickPopupConfig config = new QuickPopupConfig();

    private QuickPopupBuilder(Context context) { this.context = context; }

    public static QuickPopupBuilder with(Context context) { return new QuickPopupBuilder(context); }

    public QuickPopupBuilder contentView(int resId) { this.contentViewId = resId; return this; }

    public QuickPopupBuilder config(QuickPopupConfig config) { this.config = config; return this; }

    public QuickPopup build() { return new QuickPopup(context, config, contentViewId); }

    public QuickPopup show() { return show(null); }

    public QuickPopup show(View anchorView) {
        QuickPopup popup = build();
        popup.showPopupWindow(anchorView);
        return popup;
    }
}
