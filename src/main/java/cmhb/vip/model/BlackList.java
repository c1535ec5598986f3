/*
 * Pairs a page number with the UserInfo entries on that page; both are read and written directly,
 * and list stays null until set.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

import java.util.List;

public class BlackList extends BaseModel {

    private List<UserInfo> list;
    private int page;

    public List<UserInfo> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public void setList(List<UserInfo> list) {
        this.list = list;
    }

    public void setPage(int page) {
        this.page = page;
    }


}
