package com.lanririo.guimi.ui;

import android.os.Bundle;

import com.lanririo.guimi.R;

/**
 * The red-packet sending screen of a group; its extra names and request code are shared with
 * ChainSendRedPacketActivity, which sends the coin packets.
 */
public class GiftPackSendActivity extends BaseActionBarActivity {
    /** Request code of the member picking (GiftPacktFilterActivity). */
    public static final int REQUEST_FILTER_MEMBERS = 1001;
    /** Extra: the group id (String). */
    public static final String EXTRA_GROUP_ID = "group_id";
    /** Extra: the group's member count (int). */
    public static final String EXTRA_GROUP_MEMBER_COUNT = "group_member_count";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().getTitleText().setText(R.string.gift_pack);
    }
}
