/*
 * Immutable record of one game level: numeric id, required character count and display name, all
 * set once by the constructor and read only through getters.
 */
package info.talmetor.rebus.database;

public class LevelDatabaseItem {
    private final int id;
    private final int charCount;
    private final String levelName;

    public LevelDatabaseItem(int id, int charCount, String levelName) {
        this.id = id;
        this.charCount = charCount;
        this.levelName = levelName;
    }

    public int getId() {
        return id;
    }

    public int getCharCount() {
        return charCount;
    }

    public String getLevelName() {
        return levelName;
    }
}
