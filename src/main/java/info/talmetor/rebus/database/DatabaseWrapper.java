/*
 * Builds two fixed in-memory catalogues when constructed: a list of fourteen levels and a
 * dictionary of word entries, each pairing an uppercase Ukrainian word with a lowercase Latin key.
 * Both lists are filled in the constructor from literals, so the only outside input is the Android
 * Context used to fetch the localized level label. Callers read them through the two getters,
 * which hand back the wrapper's own list objects. A set of public string constants is also exposed
 * for other code to compare against.
 */
package info.talmetor.rebus.database;

import android.content.Context;

import info.talmetor.rebus.R;

import java.util.ArrayList;
import java.util.List;

public class DatabaseWrapper {
    /**
     * Every METHOD_*_VALUE constant but METHOD_IND_VALUE is a short uppercase Cyrillic token;
     * METHOD_IND_VALUE is Latin, so text compared with it by equality must use Latin letters, not
     * look-alike Cyrillic ones.
     */
    public static final String METHOD_TO_VALUE = "ДО";
    public static final String METHOD_ON_VALUE = "НА";
    public static final String METHOD_FROM_VALUE = "ВІД";
    public static final String METHOD_INA_VALUE = "ВА";
    public static final String METHOD_INO_VALUE = "ВО";
    public static final String METHOD_INE_VALUE = "ВЕ";
    public static final String METHOD_NOT_VALUE = "НЕ";
    public static final String METHOD_IND_VALUE = "IND";
    /**
     * Created empty here and filled by the constructor in id order 1 to 14, so list index i holds
     * the level whose id is i + 1.
     */
    private final List<LevelDatabaseItem> levelList = new ArrayList<>();
    /**
     * Assigned once in the constructor; ArrayList keeps insertion order, so readers see entries in
     * exactly the order they are added below.
     */
    private final List<DicDatabaseItem> dicList;

    /**
     * The context must be non-null, since getString is called on it once for each of the fourteen
     * levels before the dictionary is built.
     */
    public DatabaseWrapper(Context context) {
        // Each level's charCount is its id plus two, e.g. id 1 gives 3 and id 14 gives 16; the
        // name is the localized level label, a space, then the id, so level five is named label +
        // " 5".
        levelList.add(new LevelDatabaseItem(1, 3, context.getString(R.string.level) + " 1"));
        levelList.add(new LevelDatabaseItem(2, 4, context.getString(R.string.level) + " 2"));
        levelList.add(new LevelDatabaseItem(3, 5, context.getString(R.string.level) + " 3"));
        levelList.add(new LevelDatabaseItem(4, 6, context.getString(R.string.level) + " 4"));
        levelList.add(new LevelDatabaseItem(5, 7, context.getString(R.string.level) + " 5"));
        levelList.add(new LevelDatabaseItem(6, 8, context.getString(R.string.level) + " 6"));
        levelList.add(new LevelDatabaseItem(7, 9, context.getString(R.string.level) + " 7"));
        levelList.add(new LevelDatabaseItem(8, 10, context.getString(R.string.level) + " 8"));
        levelList.add(new LevelDatabaseItem(9, 11, context.getString(R.string.level) + " 9"));
        levelList.add(new LevelDatabaseItem(10, 12, context.getString(R.string.level) + " 10"));
        levelList.add(new LevelDatabaseItem(11, 13, context.getString(R.string.level) + " 11"));
        levelList.add(new LevelDatabaseItem(12, 14, context.getString(R.string.level) + " 12"));
        levelList.add(new LevelDatabaseItem(13, 15, context.getString(R.string.level) + " 13"));
        levelList.add(new LevelDatabaseItem(14, 16, context.getString(R.string.level) + " 14"));

        // Words are all uppercase Cyrillic, from two letters (ДО, РЕ, МІ, ПІ) up to six (such as
        // СОБАКА); keys are lowercase Latin and may hold an underscore or digit, as in do_,
        // tree_stump and radio2.
        dicList = new ArrayList<>();
        dicList.add(new DicDatabaseItem("КІНЬ", "horse"));
        dicList.add(new DicDatabaseItem("КІТ", "cat"));
        dicList.add(new DicDatabaseItem("СОБАКА", "dog"));
        // ПЕС reuses the key dog from the entry above, as ВІСЛЮК shares donkey with ОСЕЛ and ПТИЦЯ
        // shares bird with ПТАХ, so a search by key can match two words and a forward scan meets
        // the earlier one first.
        dicList.add(new DicDatabaseItem("ПЕС", "dog"));
        dicList.add(new DicDatabaseItem("РИБА", "fish"));
        dicList.add(new DicDatabaseItem("МОРЖ", "walrus"));
        // КИТ and КІТ differ only in И versus І, which are distinct Unicode characters, so the two
        // entries never match each other on word.
        dicList.add(new DicDatabaseItem("КИТ", "whale"));
        dicList.add(new DicDatabaseItem("ТИГР", "tiger"));
        dicList.add(new DicDatabaseItem("ПАВУК", "spider"));
        dicList.add(new DicDatabaseItem("ЇЖАК", "hedgehog"));
        dicList.add(new DicDatabaseItem("ОРЕЛ", "eagle"));
        dicList.add(new DicDatabaseItem("КАЧКА", "duck"));
        dicList.add(new DicDatabaseItem("ЗМІЯ", "snake"));
        dicList.add(new DicDatabaseItem("ЄНОТ", "raccoon"));
        dicList.add(new DicDatabaseItem("ЗАЄЦЬ", "bunny"));
        dicList.add(new DicDatabaseItem("ЛЕВ", "lion"));
        dicList.add(new DicDatabaseItem("БИК", "bull"));
        dicList.add(new DicDatabaseItem("СЛОН", "elephant"));
        dicList.add(new DicDatabaseItem("МИША", "mouse"));
        dicList.add(new DicDatabaseItem("ОСЕЛ", "donkey"));
        dicList.add(new DicDatabaseItem("ВІСЛЮК", "donkey"));
        dicList.add(new DicDatabaseItem("ГУСАК", "goose"));
        dicList.add(new DicDatabaseItem("ВОВК", "wolf"));
        dicList.add(new DicDatabaseItem("ЦИБУЛЯ", "onion"));
        dicList.add(new DicDatabaseItem("РОТ", "mouth"));
        dicList.add(new DicDatabaseItem("ЧАЙ", "tea"));
        dicList.add(new DicDatabaseItem("ДІД", "grandpa"));
        dicList.add(new DicDatabaseItem("ЗУБ", "tooth"));
        dicList.add(new DicDatabaseItem("НІС", "nose"));
        dicList.add(new DicDatabaseItem("ЛІС", "forest"));
        dicList.add(new DicDatabaseItem("ЩИТ", "shield"));
        dicList.add(new DicDatabaseItem("ДІМ", "home"));
        dicList.add(new DicDatabaseItem("БОЧКА", "barrel"));
        dicList.add(new DicDatabaseItem("КРІСЛО", "armchair"));
        dicList.add(new DicDatabaseItem("ДИВАН", "couch"));
        dicList.add(new DicDatabaseItem("КРАН", "faucet"));
        dicList.add(new DicDatabaseItem("СНІП", "sheaf"));
        dicList.add(new DicDatabaseItem("СТІЛ", "table"));
        dicList.add(new DicDatabaseItem("КОФЕ", "coffee"));
        dicList.add(new DicDatabaseItem("ВУХО", "ear"));
        dicList.add(new DicDatabaseItem("ОКО", "eye"));
        dicList.add(new DicDatabaseItem("МІСТ", "bridge"));
        dicList.add(new DicDatabaseItem("ВАЗА", "vase"));
        dicList.add(new DicDatabaseItem("ВОГОНЬ", "fire"));
        dicList.add(new DicDatabaseItem("ЦИРК", "circus"));
        dicList.add(new DicDatabaseItem("ГОРА", "mountain"));
        dicList.add(new DicDatabaseItem("СУМО", "sumo"));
        dicList.add(new DicDatabaseItem("ОВЕН", "aries"));
        // This word has the same text as METHOD_TO_VALUE, so a string equal to one of them is
        // equal to the other.
        dicList.add(new DicDatabaseItem("ДО", "do_"));
        dicList.add(new DicDatabaseItem("РЕ", "re"));
        dicList.add(new DicDatabaseItem("МІ", "mi"));
        dicList.add(new DicDatabaseItem("ЛІКАР", "doctor"));
        dicList.add(new DicDatabaseItem("ЙОГ", "yoga"));
        dicList.add(new DicDatabaseItem("АРКА", "arch"));
        dicList.add(new DicDatabaseItem("ВІДРО", "bucket"));
        dicList.add(new DicDatabaseItem("КАМІН", "fireplace"));
        dicList.add(new DicDatabaseItem("ГРИБ", "mushroom"));
        dicList.add(new DicDatabaseItem("ПЕНЬ", "tree_stump"));
        dicList.add(new DicDatabaseItem("МІСЯЦЬ", "moon"));
        dicList.add(new DicDatabaseItem("ХМАРА", "cloud"));
        dicList.add(new DicDatabaseItem("ДОЩ", "rain"));
        dicList.add(new DicDatabaseItem("СНІГ", "snow"));
        dicList.add(new DicDatabaseItem("СИР", "cheese"));
        dicList.add(new DicDatabaseItem("ЦІЛЬ", "target"));
        dicList.add(new DicDatabaseItem("ПІЧ", "stove"));
        dicList.add(new DicDatabaseItem("ЯЙЦЕ", "egg"));
        dicList.add(new DicDatabaseItem("ШАФА", "cupboard"));
        dicList.add(new DicDatabaseItem("МУХА", "fly"));
        dicList.add(new DicDatabaseItem("ЦАР", "king"));
        dicList.add(new DicDatabaseItem("КЛЮЧ", "clef"));
        dicList.add(new DicDatabaseItem("ТАНК", "tank"));
        dicList.add(new DicDatabaseItem("КУЩ", "bush"));
        dicList.add(new DicDatabaseItem("МОЗОК", "brain"));
        dicList.add(new DicDatabaseItem("ПОЛЕ", "field"));
        dicList.add(new DicDatabaseItem("ЯЩИК", "box"));
        dicList.add(new DicDatabaseItem("БАНК", "bank"));
        dicList.add(new DicDatabaseItem("ЗВУК", "sound"));
        dicList.add(new DicDatabaseItem("ХЛІБ", "bread"));
        dicList.add(new DicDatabaseItem("УДАР", "kick"));
        dicList.add(new DicDatabaseItem("ПАРА", "couple"));
        dicList.add(new DicDatabaseItem("УСТА", "lips"));
        dicList.add(new DicDatabaseItem("ЯЗИК", "tongue"));
        dicList.add(new DicDatabaseItem("ВІКНО", "window"));
        dicList.add(new DicDatabaseItem("НОГА", "leg"));
        dicList.add(new DicDatabaseItem("ЛИЦЕ", "face"));
        dicList.add(new DicDatabaseItem("НУЛЬ", "zero"));
        dicList.add(new DicDatabaseItem("СІМ", "seven"));
        dicList.add(new DicDatabaseItem("ОДИН", "one"));
        dicList.add(new DicDatabaseItem("САНИ", "sleigh"));
        dicList.add(new DicDatabaseItem("СЕЙФ", "strongbox"));
        dicList.add(new DicDatabaseItem("КОЗА", "goat"));
        dicList.add(new DicDatabaseItem("ВІВЦЯ", "sheep"));
        dicList.add(new DicDatabaseItem("ПРАПОР", "flag"));
        dicList.add(new DicDatabaseItem("ШОЛОМ", "helmet"));
        dicList.add(new DicDatabaseItem("ДИСК", "disk"));
        dicList.add(new DicDatabaseItem("РАК", "growfish"));
        dicList.add(new DicDatabaseItem("КРАБ", "crab"));
        dicList.add(new DicDatabaseItem("ПТАХ", "bird"));
        dicList.add(new DicDatabaseItem("ПТИЦЯ", "bird"));
        dicList.add(new DicDatabaseItem("ХВИЛЯ", "wave"));
        dicList.add(new DicDatabaseItem("МАСКА", "mask"));
        dicList.add(new DicDatabaseItem("ЧОВЕН", "boat"));
        dicList.add(new DicDatabaseItem("ЗАМОК", "lock"));
        dicList.add(new DicDatabaseItem("СУМКА", "bag"));
        dicList.add(new DicDatabaseItem("КРАПЛЯ", "drop"));
        dicList.add(new DicDatabaseItem("ШТАНИ", "pants"));
        dicList.add(new DicDatabaseItem("ПАРКАН", "fence"));
        dicList.add(new DicDatabaseItem("ШАПКА", "cap"));
        dicList.add(new DicDatabaseItem("ВИБУХ", "explosion"));
        dicList.add(new DicDatabaseItem("ВАГИ", "scales"));
        dicList.add(new DicDatabaseItem("ДВЕРІ", "door"));
        dicList.add(new DicDatabaseItem("ЗЕМЛЯ", "earth"));
        dicList.add(new DicDatabaseItem("КНИГА", "book"));
        dicList.add(new DicDatabaseItem("ШІСТЬ", "six"));
        dicList.add(new DicDatabaseItem("ДАХ", "roof"));
        dicList.add(new DicDatabaseItem("СОКИРА", "ax"));
        dicList.add(new DicDatabaseItem("СТОВП", "pole"));
        // РАЦІЯ and РАДІО get separate keys, radio2 and radio, so a lookup by either key finds
        // exactly one word.
        dicList.add(new DicDatabaseItem("РАЦІЯ", "radio2"));
        dicList.add(new DicDatabaseItem("РАДІО", "radio"));
        dicList.add(new DicDatabaseItem("ЛАМПА", "lamp"));
        dicList.add(new DicDatabaseItem("БАШТА", "tower"));
        dicList.add(new DicDatabaseItem("СУДДЯ", "judge"));
        dicList.add(new DicDatabaseItem("РИБАК", "fisherman"));
        dicList.add(new DicDatabaseItem("ОЛЕНЬ", "deer"));
        dicList.add(new DicDatabaseItem("СВІЧКА", "candle"));
        dicList.add(new DicDatabaseItem("ПІВЕНЬ", "cock"));
        dicList.add(new DicDatabaseItem("КУХАР", "cook"));
        dicList.add(new DicDatabaseItem("ГРУША", "pear"));
        dicList.add(new DicDatabaseItem("ДВА", "two"));
        dicList.add(new DicDatabaseItem("ПІ", "pi"));
        dicList.add(new DicDatabaseItem("ЖАБА", "frog"));
        dicList.add(new DicDatabaseItem("СОВА", "owl"));
        dicList.add(new DicDatabaseItem("КРІТ", "mole"));
        dicList.add(new DicDatabaseItem("ГИРЯ", "kettlebell"));
        dicList.add(new DicDatabaseItem("ЯКІР", "anchor"));
        dicList.add(new DicDatabaseItem("ЯХТА", "yacht"));
        dicList.add(new DicDatabaseItem("ДЖИН", "genie"));
        dicList.add(new DicDatabaseItem("ТОРТ", "cake"));
        dicList.add(new DicDatabaseItem("АРФА", "harp"));
    }

    /**
     * Returns the wrapper's own list, not a copy, so changes made by a caller persist and are seen
     * by every later call.
     */
    public List<DicDatabaseItem> getDicList() {
        return dicList;
    }

    /**
     * Same list object on every call; as filled by the constructor, index i holds level id i + 1.
     */
    public List<LevelDatabaseItem> getLevelList() {
        return levelList;
    }
}
