// Stand-in for Banner 1.4 (com.youth.banner.Transformer): the page transformers by name.
package com.youth.banner;

import android.view.View;
import androidx.viewpager.widget.ViewPager;

public class Transformer {
    public static Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;
    /**
     * Only these two of Banner's transformers exist here.
     */
    public static Class<? extends ViewPager.PageTransformer> Accordion = AccordionTransformer.class;

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {}
    }

    /** Pages fold in and out like an accordion. */
    public static class AccordionTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setPivotX(position < 0 ? 0 : page.getWidth());
            page.setScaleX(position < 0 ? 1f + position : 1f - position);
        }
    }
}
