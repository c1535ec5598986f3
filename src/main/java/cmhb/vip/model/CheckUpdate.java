/*
 * Carries a single update_url String, which stays null until setUpdate_url is called.
 */
package cmhb.vip.model;

import cmhb.vip.base.BaseModel;

public class CheckUpdate extends BaseModel {
    private String update_url;

    public String getUpdate_url() {
        return update_url;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }
}
