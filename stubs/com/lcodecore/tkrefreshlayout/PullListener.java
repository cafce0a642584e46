// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout.PullListener): what the layout reports while pulled.
package com.lcodecore.tkrefreshlayout;

public interface PullListener {
    void onPullingDown(TwinklingRefreshLayout refreshLayout, float fraction);
    void onPullingUp(TwinklingRefreshLayout refreshLayout, float fraction);
    void onPullDownReleasing(TwinklingRefreshLayout refreshLayout, float fraction);
    void onPullUpReleasing(TwinklingRefreshLayout refreshLayout, float fraction);
    void onRefresh(TwinklingRefreshLayout refreshLayout);
    void onLoadMore(TwinklingRefreshLayout refreshLayout);
    void onFinishRefresh();
    void onFinishLoadMore();
}
