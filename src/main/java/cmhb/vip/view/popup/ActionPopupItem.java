package cmhb.vip.view.popup;

/**
 * One entry of an ActionPopup: the id the listener switches on and the title shown.
 */
public class ActionPopupItem {
    private int id;
    private String title;

    /**
     * Ids need not be unique; the listener also gets the position.
     */
    public ActionPopupItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
