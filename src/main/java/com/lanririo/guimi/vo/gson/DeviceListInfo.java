package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.List;

/**
 * The toy catalogue (api/v2/chain/device/info_list). device_code_list holds the BLE name codes
 * (the part before "-", or the whole AIF name) of the toys of that kind.
 */
public class DeviceListInfo extends BaseInfoModel {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String name;
        private String normal_image;
        private String connected_image;
        private List<String> device_code_list;
        private String device_url;

        public String getName() { return name; }

        public String getNormal_image() { return normal_image; }

        public String getConnected_image() { return connected_image; }

        public List<String> getDevice_code_list() { return device_code_list; }

        public String getDevice_url() { return device_url; }
    }
}
