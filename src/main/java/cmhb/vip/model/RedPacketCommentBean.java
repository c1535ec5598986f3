/*
 * Holds one comment with its author, time, text and list of replies. Each reply is a ReplysBean
 * carrying ids, names and a time. All members are plain fields with getters and setters and no
 * logic.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

import java.util.List;

public class RedPacketCommentBean extends BaseModel {
    private String comment_id;
    private String user_id;
    private String user_name;
    private String head_icon;
    /**
     * created_time is a long here but a String in ReplysBean, so code that sorts or formats both
     * must convert one of them.
     */
    private long created_time;
    private String content;
    /**
     * replys holds the same List reference that was set and is null until then, so check for null
     * before iterating.
     */
    private List<ReplysBean> replys;

    public String getComment_id() {
        return comment_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getHead_icon() {
        return head_icon;
    }

    public long getCreated_time() {
        return created_time;
    }

    public String getContent() {
        return content;
    }

    public List<ReplysBean> getReplys() {
        return replys;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setHead_icon(String head_icon) {
        this.head_icon = head_icon;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReplys(List<ReplysBean> replys) {
        this.replys = replys;
    }

    /**
     * ReplysBean is static and does not extend BaseModel, unlike the outer class, and it has no
     * content field of its own.
     */
    public static class ReplysBean {
        private String reply_id;
        private String reply_to_user_id;
        private String reply_to_user_name;
        private String user_id;
        private String user_name;
        /**
         * created_time is a String here, so comparing two replies by time as text orders them
         * correctly only when both use the same fixed-width format.
         */
        private String created_time;

        public String getReply_id() {
            return reply_id;
        }

        public String getReply_to_user_id() {
            return reply_to_user_id;
        }

        public String getReply_to_user_name() {
            return reply_to_user_name;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getCreated_time() {
            return created_time;
        }

        public void setReply_id(String reply_id) {
            this.reply_id = reply_id;
        }

        public void setReply_to_user_id(String reply_to_user_id) {
            this.reply_to_user_id = reply_to_user_id;
        }

        public void setReply_to_user_name(String reply_to_user_name) {
            this.reply_to_user_name = reply_to_user_name;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }
    }
}
