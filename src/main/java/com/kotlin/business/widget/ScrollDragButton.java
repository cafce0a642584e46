/*
 * Places a draggable floating button in a ViewGroup and switches its icon as a RecyclerView
 * scrolls. create() sets the click listener, the icons and the initial visibility on a new
 * instance before it calls placeButton(), because addButton() reads those fields when it builds
 * the DragButton. The caller must attach getScrollListener() to a RecyclerView for the fold and
 * unfold to happen. The static showButton() needs only the ViewGroup, not the instance.
 */
package com.kotlin.business.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kotlin.base.common.BaseApplication;
import com.kotlin.base.widgets.DragButton;
import com.kotlin.base.widgets.keyboard.DisplayUtils;
import com.kotlin.business.R;
import com.lcodecore.tkrefreshlayout.utils.DensityUtil;

public class ScrollDragButton {

    /**
     * Null until the first addButton() call. The scroll listener and setIconRes() both use it, and
     * create() always places the button before it returns an instance.
     */
    private DragButton dragButton;
    private RecyclerView.OnScrollListener scrollListener;
    private Context context;
    /**
     * The constructor overwrites this with DensityUtil.dp2px(context, 58), so the 100 is never used.
     */
    private int buttonSize = 100;//按钮的长宽
    private int iconRes = R.drawable.s_market_suspendbutton_scan;
    private int packupIconRes = R.drawable.s_market_suspendbutton_scan_packup;
    /**
     * Read only when addButton() first builds the button; later addButton() calls show the button
     * regardless of this flag.
     */
    private boolean visible = true;
    private View.OnClickListener clickListener;

    private ScrollDragButton(Context context) {
        this.context = context;
        // Converts 58 dp to pixels for the current screen, about 174 px at density 3. This size
        // feeds both the layout params and the start position.
        buttonSize = DensityUtil.dp2px(context, 58);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 停止滚动时展开，滚动时收起
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    dragButton.unfold(iconRes);
                } else {
                    dragButton.packUp(packupIconRes);
                }
            }
        };
    }

//显示或隐藏
    public static void showButton(ViewGroup viewGroup, boolean show) {
        if (viewGroup == null) return;
        // Only the last child is checked, and it is the button right after addView() appends it.
        // On an empty group getChildAt(-1) returns null, so nothing changes.
        View childAt = viewGroup.getChildAt(viewGroup.getChildCount() - 1);
        if (childAt instanceof DragButton) {
            childAt.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private ScrollDragButton setIcons(@DrawableRes int iconRes, @DrawableRes int packupIconRes) {
        this.iconRes = iconRes;
        this.packupIconRes = packupIconRes;
        return this;
    }


//把按钮放在某个viewgroup中
    private ScrollDragButton placeButton(ViewGroup viewGroup) {
        DisplayUtils displayUtils = DisplayUtils.INSTANCE;
        // Starts the button near the bottom-right corner. With buttonSize 174 on a 1080 x 2340
        // screen, X = 1080 - (int) 217.5 = 863 and Y = 2340 - 435.0 = 1905. X is truncated to an
        // int; Y is not.
        addButton(viewGroup
                , displayUtils.getScreenWidth(viewGroup.getContext()) - (int) (buttonSize * 1.25)
                , (float) (displayUtils.getScreenHeight(viewGroup.getContext()) - buttonSize * 2.5));
        return this;
    }

    private void addButton(ViewGroup viewGroup, float transX, float transY) {
        // Only the first call builds and adds the view. Later calls just make it visible and
        // ignore transX and transY, so the button is never added twice.
        if (dragButton == null) {
            dragButton = new DragButton(context);
            dragButton.setBackgroundDrawable(context.getResources().getDrawable(iconRes));
           // 设置限制区域的底部Y坐标
            dragButton.setMaxY(DisplayUtils.INSTANCE.getScreenHeight(viewGroup.getContext()) - DensityUtil.dp2px(BaseApplication.context, 80.0f));
            //设置限制区域的右侧X坐标
            dragButton.setMaxX(DisplayUtils.INSTANCE.getScreenWidth(viewGroup.getContext()));
            // Together with the bounds above, the limit area runs from 110 dp below the top to 80
            // dp above the bottom of the screen.
            dragButton.setMinY(DensityUtil.dp2px(BaseApplication.context, 110.0f));
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(buttonSize, buttonSize);
            dragButton.setLayoutParams(layoutParams);
            viewGroup.addView(dragButton);
            dragButton.setTranslationX(transX);
            dragButton.setTranslationY(transY);
            dragButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The wrapper reads clickListener at click time, so a null listener makes clicks do
            // nothing.
            dragButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
        } else {
            dragButton.setVisibility(View.VISIBLE);
        }
    }

//创建
    public static ScrollDragButton create(ViewGroup viewGroup,
                                          @DrawableRes int iconRes,
                                          @DrawableRes int packupIconRes,
                                          boolean visible, View.OnClickListener clickListener) {
        // Returns null for a null group, so callers must check the result before they use it.
        if (viewGroup == null)
            return null;
        return new ScrollDragButton(viewGroup.getContext()).setClickListener(clickListener).setIcons(iconRes, packupIconRes).setVisible(visible).placeButton(viewGroup);
    }

//设置展开状态的图标
    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
        // Also updates the field, so the next idle scroll state unfolds with this icon;
        // packupIconRes is left unchanged.
        dragButton.setBackgroundDrawable(context.getResources().getDrawable(iconRes));
    }

    private ScrollDragButton setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    //设置可见
    private ScrollDragButton setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }
}
