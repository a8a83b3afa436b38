/*
 * Holds one rebus entry of a level's detail list: a position index, the rebus table id, its title
 * and its status. Status is the only field that can change after construction, through
 * setRebusStatus.
 */
package info.talmetor.rebus.listitem;

public class DetailListItem {

    private final int id;            // item id (not rebus id)
    private final int rebusId;       // id of the rebus in the rebus table
    private final String rebusTitle;
    private int rebusStatus;

    public DetailListItem(int id, int rebusId, String rebusTitle, int rebusStatus) {
        this.id = id;
        this.rebusId = rebusId;
        this.rebusTitle = rebusTitle;
        this.rebusStatus = rebusStatus;
    }

    public int getId() {
        return id;
    }

    public int getRebusId() {
        return rebusId;
    }

    public String getRebusTitle() {
        return rebusTitle;
    }

    public int getRebusStatus() {
        return rebusStatus;
    }

    public void setRebusStatus(int rebusStatus) {
        this.rebusStatus = rebusStatus;
    }
}
