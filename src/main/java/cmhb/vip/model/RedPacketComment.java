/*
 * Holds one page of comments for a packet: its id, a total count, a page number and the
 * RedPacketCommentBean entries on this page.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

import java.util.List;

public class RedPacketComment extends BaseModel {

    private String packet_id;
    /**
     * total_amount is set on its own, and nothing here ties it to the size of list.
     */
    private int total_amount;
    private int page;
    private List<RedPacketCommentBean> list;

    public String getPacket_id() {
        return packet_id;
    }

    public int getTotal_amount() {
        return total_amount;
    }

    public int getPage() {
        return page;
    }

    public List<RedPacketCommentBean> getList() {
        return list;
    }

    public void setPacket_id(String packet_id) {
        this.packet_id = packet_id;
    }

    public void setTotal_amount(int total_amount) {
        this.total_amount = total_amount;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setList(List<RedPacketCommentBean> list) {
        this.list = list;
    }
}
