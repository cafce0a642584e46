// Stand-in for MagicIndicator (…commonnavigator.titles.SimplePagerTitleView): a text title in its normal or selected colour.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TextView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class SimplePagerTitleView extends TextView implements IMeasurablePagerTitleView {
    protected int mSelectedColor;
    protected int mNormalColor;

    public SimplePagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    @Override
    public void onSelected(int index, int totalCount) { setTextColor(mSelectedColor); }

    @Override
    public void onDeselected(int index, int totalCount) { setTextColor(mNormalColor); }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {}

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {}

    private int textWidth() {
        Rect bound = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);
        return bound.width();
    }

    /**
     * In this stub, the content left and right are counted from the title's own left edge, unlike
     * MagicIndicator's SimplePagerTitleView, which adds getLeft() to place them in the parent.
     */
    @Override
    public int getContentLeft() { return getWidth() / 2 - textWidth() / 2; }

    @Override
    public int getContentTop() { return getTop(); }

    @Override
    public int getContentRight() { return getWidth() / 2 + textWidth() / 2; }

    @Override
    public int getContentBottom() { return getBottom(); }

    public int getSelectedColor() { return mSelectedColor; }

    public void setSelectedColor(int selectedColor) { mSelectedColor = selectedColor; }

    public int getNormalColor() { return mNormalColor; }

    public void setNormalColor(int normalColor) { mNormalColor = normalColor; }
}
