/*
 * Immutable dictionary entry holding an id, a reverse flag, a title together with its reverse
 * form, and an image title with its image id. All six values are set once by the constructor and
 * afterwards only read through getters.
 */
package info.talmetor.rebus.rebus;

public class DicItem {
    private final int id;
    private final boolean reverse;
    private final String title;
    private final String titleReverse;
    private final String imgTitle;
    private final int imgId;

    public DicItem(int id, boolean reverse, String title, String titleReverse, String imgTitle, int imgId) {
        this.id = id;
        this.reverse = reverse;
        this.title = title;
        this.titleReverse = titleReverse;
        this.imgTitle = imgTitle;
        this.imgId = imgId;
    }

    public int getId() {
        return id;
    }

    public boolean isReverse() {
        return reverse;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleReverse() {
        return titleReverse;
    }

    public String getImgTitle() {
        return imgTitle;
    }

    public int getImgId() {
        return imgId;
    }
}
