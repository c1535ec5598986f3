/*
 * Holds one page of messages: a page number plus a list of MsgBean entries. Each MsgBean gives a
 * sender name, id and head icon, an image, a creation time and text content. Both levels are plain
 * fields with getters and setters and no logic.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

import java.util.List;

public class Msg extends BaseModel {

    private int page;
    private List<MsgBean> list;

    public int getPage() {
        return page;
    }

    public List<MsgBean> getList() {
        return list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setList(List<MsgBean> list) {
        this.list = list;
    }

    /**
     * MsgBean is static, so it can be created without a Msg instance, and unlike the outer class
     * it does not extend BaseModel.
     */
    public static class MsgBean {

        private String send_user_name;
        private String first_img;
        private String send_head_icon;
        /**
         * created_time is a long that reads 0 when unset, while every other field in MsgBean reads
         * null.
         */
        private long created_time;
        private String send_user_id;
        private String content;

        public String getContent() {
            return content;
        }

        public long getCreated_time() {
            return created_time;
        }

        public String getSend_head_icon() {
            return send_head_icon;
        }

        public String getSend_user_id() {
            return send_user_id;
        }

        public String getSend_user_name() {
            return send_user_name;
        }

        public String getFirst_img() {
            return first_img;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreated_time(long created_time) {
            this.created_time = created_time;
        }

        public void setSend_head_icon(String send_head_icon) {
            this.send_head_icon = send_head_icon;
        }

        public void setSend_user_id(String send_user_id) {
            this.send_user_id = send_user_id;
        }

        public void setFirst_img(String first_img) {
            this.first_img = first_img;
        }

        public void setSend_user_name(String send_user_name) {
            this.send_user_name = send_user_name;
        }

    }
}
