/*
 * Plain data for one device detail reply: a result object holding an int id, a name, four boolean
 * flags, a String device_id and two lists of mode entries. Each mode entry pairs an int id with
 * two image strings, one for the unselected state and one for the selected state. Nothing here
 * computes anything; callers reach every value through getResult() and the nested getters.
 */
package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.List;

public class BlueDeviceDetailInfo extends BaseInfoModel {

    /**
     * Null until something sets it, so getResult() can return null; check it before reading any
     * field.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * A field that is never filled in keeps its Java default: false for the four flags, 0 for id,
     * and null for the strings and both lists. Callers must not assume either list is present or
     * non-empty.
     */
    public static class ResultBean {
        private int id;
        private String name;
        private boolean is_music;
        private boolean is_sensor;
        private boolean is_vibrate;
        private boolean is_support_default_mode;
        /**
         * The device carries two identifiers, an int id and this separate String; they are
         * independent fields and nothing here keeps them consistent.
         */
        private String device_id;
        private List<SingleModeBean> single_mode;//本地模式
        private List<OnlineModeBean> online_mode;//在线模式

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isIs_music() {
            return is_music;
        }

        public void setIs_music(boolean is_music) {
            this.is_music = is_music;
        }

        public boolean isIs_sensor() {
            return is_sensor;
        }

        public void setIs_sensor(boolean is_sensor) {
            this.is_sensor = is_sensor;
        }

        public boolean isIs_vibrate() {
            return is_vibrate;
        }

        public void setIs_vibrate(boolean is_vibrate) {
            this.is_vibrate = is_vibrate;
        }

        public boolean isIs_support_default_mode() {
            return is_support_default_mode;
        }

        public void setIs_support_default_mode(boolean is_support_default_mode) {
            this.is_support_default_mode = is_support_default_mode;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public List<SingleModeBean> getSingle_mode() {
            return single_mode;
        }

        public void setSingle_mode(List<SingleModeBean> single_mode) {
            this.single_mode = single_mode;
        }

        public List<OnlineModeBean> getOnline_mode() {
            return online_mode;
        }

        public void setOnline_mode(List<OnlineModeBean> online_mode) {
            this.online_mode = online_mode;
        }

        /**
         * Has the same three fields as OnlineModeBean but is a separate type. A
         * List<SingleModeBean> cannot be passed where online modes are expected, so code that
         * treats both lists alike has to copy the values across.
         */
        public static class SingleModeBean {

            private int id;
            private String un_selected_image;
            private String selected_image;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getUn_selected_image() {
                return un_selected_image;
            }

            public void setUn_selected_image(String un_selected_image) {
                this.un_selected_image = un_selected_image;
            }

            public String getSelected_image() {
                return selected_image;
            }

            public void setSelected_image(String selected_image) {
                this.selected_image = selected_image;
            }
        }

        /**
         * Items of online_mode. Each image string is returned exactly as stored, and is null when
         * it was never set.
         */
        public static class OnlineModeBean {

            private int id;//模式id
            private String un_selected_image;//未选中的时候显示的图片
            private String selected_image;//选中之后显示的图片

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getUn_selected_image() {
                return un_selected_image;
            }

            public void setUn_selected_image(String un_selected_image) {
                this.un_selected_image = un_selected_image;
            }

            public String getSelected_image() {
                return selected_image;
            }

            public void setSelected_image(String selected_image) {
                this.selected_image = selected_image;
            }
        }
    }
}
