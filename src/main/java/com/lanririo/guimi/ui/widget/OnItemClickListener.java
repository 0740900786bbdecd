package com.lanririo.guimi.ui.widget;

import com.lanririo.guimi.vo.Item;

/**
 * A tap on a BottomDialog entry.
 */
public interface OnItemClickListener {
    void click(Item item);
}
