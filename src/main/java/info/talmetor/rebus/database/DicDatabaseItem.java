package info.talmetor.rebus.database;

/**
 * Immutable record of one dictionary entry: the word and the name of its picture.
 */
public class DicDatabaseItem {
    private final String word;
    private final String picture;

    public DicDatabaseItem(String word, String picture) {
        this.word = word;
        this.picture = picture;
    }

    public String getWord() {
        return word;
    }

    public String getPicture() {
        return picture;
    }
}
