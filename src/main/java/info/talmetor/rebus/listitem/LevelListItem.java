/*
 * Holds one row of the level list: a position index, the level table id, a title, the rebus title
 * length the level covers, the total and solved rebus counts, and a status. Every field is fixed
 * at construction except allCount, which setAllCount can replace.
 */
package info.talmetor.rebus.listitem;

public class LevelListItem {

    private final int id;            // item id (not rebus id)
    private final int levelId;       // id of the level in the level table
    private final String title;
    private final int charCount;
    private int allCount;
    private final int doneCount;
    private final int status;

    @Override
    public String toString() {
        // Joins the fields as name:value pairs separated by '*', for example
        // id:0*levelId:1*title:..., and shows allCount at its current value.
        return "id:" + id +
                "*levelId:" + levelId +
                "*title:" + title +
                "*charCount:" + charCount +
                "*allCount:" + allCount +
                "*doneCount:" + doneCount +
                "*status:" + status;
    }

    public LevelListItem(int id, int levelId, String title, int charCount, int allCount, int doneCount, int status) {
        this.id = id;
        this.levelId = levelId;
        this.title = title;
        this.charCount = charCount;
        this.allCount = allCount;
        this.doneCount = doneCount;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public int getLevelId() {
        return levelId;
    }

    public String getTitle() {
        return title;
    }

    public int getCharCount() {
        return charCount;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public int getStatus() {
        return status;
    }
}
