// Stand-in for the maker's mall library (com.xaa.csmall): its SmartRefreshLayout header, a text line.
package com.xaa.csmall.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class XaaSmartRefreshHeader extends TextView implements RefreshHeader {
    public XaaSmartRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setText("正在刷新...");
    }

    @Override
    public View getView() {
        return this;
    }
}
