// Stand-in for TreeRecyclerView (com.baozi.treerecyclerview.base.ViewHolder): a holder with view lookups and setters.
package com.baozi.treerecyclerview.base;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) { super(itemView); }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) { return (T) itemView.findViewById(viewId); }

    public ViewHolder setText(int viewId, CharSequence text) { ((TextView) getView(viewId)).setText(text); return this; }

    public ViewHolder setTextColor(int viewId, int textColor) { ((TextView) getView(viewId)).setTextColor(textColor); return this; }
}
