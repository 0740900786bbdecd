package com.lanririo.guimi.vo;

import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One kind of order the user may take (a row of the DIDI settings): mode 1 follow notice, 2 voice,
 * 3 video, 4 约跳 (the order_type values). Serializable: it goes to DIDIOrderDetailSetting.
 */
public class DIDIOrderGuideInfo implements Serializable {
    public int mode;
    /**
     * 1 on, 0 off.
     */
    public int switchStatus;
    /**
     * The average star.
     */
    public float length;
    /**
     * The number of comments.
     */
    public int times;
    public List<DIDICommnentInfo> commnentInfoList = new ArrayList<>();
    public String description;

    public DIDIOrderGuideInfo(int mode) {
        this.mode = mode;
        this.description = GuimiApplication.getInstance().getResources().getStringArray(R.array.didi_setting_modes)[mode - 1];
    }

    public void switchStatus() {
        switchStatus = switchStatus == 1 ? 0 : 1;
    }
}
