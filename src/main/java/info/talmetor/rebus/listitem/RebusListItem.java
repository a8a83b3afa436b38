/*
 * Describes one rebus picture: an item type chosen from the ITEM_TYPE constants, an image id, a
 * reverse flag and four texts named for the left, right, top and bottom sides. All of these are
 * fixed at construction; only the id can be reassigned later through setId.
 */
package info.talmetor.rebus.listitem;

import java.util.Locale;

public class RebusListItem {

    // @formatter:off
    public static final int ITEM_TYPE_FROMTO    = 0;
    public static final int ITEM_TYPE_IMAGE     = 1;
    public static final int ITEM_TYPE_ON        = 2;
    public static final int ITEM_TYPE_STRING    = 3;
    public static final int ITEM_TYPE_IN_O      = 4;
    public static final int ITEM_TYPE_IN_A      = 5;
    public static final int ITEM_TYPE_IN_E      = 6;
    public static final int ITEM_TYPE_IN_D      = 7;
    /**
     * Equals the number of type values above, 0 through 7, rather than naming a type of its own.
     */
    public static final int ITEM_TYPE_COUNT     = 8;

    // @formatter:on

    private int id;

    private final int itemType;
    private final int rebusImage;
    private final boolean reverse;
    private final String leftText;
    private final String rightText;
    private final String topText;
    private final String bottomText;

    @Override
    public String toString() {
        // Formats with the default locale and leaves out id, so two items that differ only in id
        // print the same.
        return String.format(Locale.getDefault(), "itemType=%d|rebusImage=%d|reverse=%b|leftText=%s|rightText=%s|topText=%s|bottomText=%s", itemType, rebusImage, reverse, leftText, rightText, topText, bottomText);
    }

    /**
     * itemType comes before id in the parameter list; both are plain ints, so swapping them still
     * compiles.
     */
    public RebusListItem(int itemType, int id, int rebusImage, boolean reverse, String leftText, String rightText, String topText, String bottomText) {
        this.itemType = itemType;
        this.id = id;
        this.rebusImage = rebusImage;
        this.reverse = reverse;
        this.leftText = leftText;
        this.rightText = rightText;
        this.topText = topText;
        this.bottomText = bottomText;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getItemType() {
        return itemType;
    }

    public int getRebusImage() {
        return rebusImage;
    }

    public boolean isReverse() {
        return reverse;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public String getTopText() {
        return topText;
    }

    public String getBottomText() {
        return bottomText;
    }
}
