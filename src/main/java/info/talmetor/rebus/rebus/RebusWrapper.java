/*
 * Turns a command string into an ordered list of rebus items, using an SQLite database with a
 * "rebus" table of titles and a "dic" table of words that name drawable images. getRebusByString
 * keeps the unprocessed text in a ProcessContainer and replaces each handled stretch with a marker
 * "|n|". The n in each marker is the index of the matching item in the container's list, and
 * inserting an item renumbers every later marker so numbers and indices stay equal. Commands are
 * consumed first, then dictionary slices of up to four letters. Each slice is matched either by
 * deleting up to two edge letters from a dictionary word or by changing letters of a same-length
 * word, and any leftover text becomes plain string items. Random choices pick the matching style,
 * the word among equal candidates and the way letter changes are written, so one input can give
 * different rebuses.
 */
package info.talmetor.rebus.rebus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import info.talmetor.rebus.core.exception.Dbg;
import info.talmetor.rebus.listitem.RebusListItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class RebusWrapper {
    /**
     * Longest slice of unmarked text looked up in the dictionary; getRebusByString counts down
     * from it to 1, so longer matches are tried before shorter ones.
     */
    private static final int MAX_CHARS_IN_PART = 4;
    /**
     * Most extra letters a dictionary word may have on each side of the wanted part: it sets the
     * LIKE patterns (0 to 2 underscores per side, 9 patterns) and the limit above which
     * getLeftRightTextByDeleting looks for a later occurrence.
     */
    private static final int DELETE_CHARS_COUNT = 2;

    /**
     * May be null; the query methods then return "", 0 or an empty list instead of using it.
     */
    private final SQLiteDatabase db;
    /**
     * Used only to resolve dicImageTitle names into drawable resource ids.
     */
    private final Context context;

    public RebusWrapper(Context context, SQLiteDatabase db) {
        Dbg.add('+', null);
        this.context = context;
        this.db = db;

        Dbg.add('-', null);
    }

    /**
     * Returns the rebusTitle at the given cursor position, or at a random position when index is
     * -1; an out-of-range position or a null title gives "".
     */
    public String getRebusTitleByIndex(int index){
        Dbg.add('+', "id=" + index);

        if (db == null) {
            Dbg.add('-', null);

            return "";
        }

        // No ORDER BY is given, so positions follow whatever row order SQLite returns.
        Cursor cursor = db.query("rebus", new String[] { "rebusTitle" }, null, null, null, null, null);

        try {
            String result;

            // nextInt needs a positive bound, so the random pick relies on the table having at
            // least one row.
            if (index == -1)
                index = new Random().nextInt(cursor.getCount());

            if(cursor.moveToPosition(index))
                if ((result = cursor.getString(cursor.getColumnIndex("rebusTitle"))) != null) {
                    // Closed before returning; the finally block checks isClosed, so the cursor is
                    // not closed a second time.
                    if (!cursor.isClosed())
                        cursor.close();

                    Dbg.add('-', "result=" + result);

                    return result;
                }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        Dbg.add('-', "return=");

        return "";
    }

    /**
     * Просто считаем количество записей
     * @return количество ребусов в базе
     */
    public int getCount() {
        Dbg.add('+', null);

        if (db == null) {
            Dbg.add('-', "0");

            return 0;
        }

        Cursor cursor = db.query("rebus", null, null, null, null, null, null);

        if (cursor == null) {
            Dbg.add('-', "0");

            return 0;
        }

        int count = cursor.getCount();

        cursor.close();

        Dbg.add('+', "count=" + count);

        return count;
    }

    /**
     * Функция парсит строку row, вытаскивает команды и по ним генерирует ребус
     * Порядок обработки команд: ВО, ВА, ВЕ, НЕ, НА, ВІД, ДО
     * После этого оставшиеся части строки обрабатываются по словарю частями длиной от 4 до 1 символа,
     * а то, что осталось, выводится как есть
     * @param row строка - команды ребуса
     * @return список элементов ребуса
     */
    public List<RebusListItem> getRebusByString(String row) {
        Dbg.add('+', "str=" + row);

        // The container's str turns into markers as items are added to its list; every step below
        // reads and rewrites both.
        ProcessContainer pc = new ProcessContainer(row);

        // Each command swallows its neighbouring letters into a marker, so a command earlier in
        // this order takes letters that a later one can no longer use.
        if (isStringHaveMethod(pc.str, "ВО") != -1)
            pc = processStringMethod(pc, "ВО");
        if (isStringHaveMethod(pc.str, "ВА") != -1)
            pc = processStringMethod(pc, "ВА");
        if (isStringHaveMethod(pc.str, "ВЕ") != -1)
            pc = processStringMethod(pc, "ВЕ");
        if (isStringHaveMethod(pc.str, "НЕ") != -1)
            pc = processStringMethod(pc, "НЕ");
        if (isStringHaveMethod(pc.str, "НА") != -1)
            pc = processStringMethod(pc, "НА");
        if (isStringHaveMethod(pc.str, "ВІД") != -1)
            pc = processStringMethod(pc, "ВІД");
        if (isStringHaveMethod(pc.str, "ДО") != -1)
            pc = processStringMethod(pc, "ДО");

        // Text that a longer slice failed to match stays unmarked and is re-sliced into shorter
        // parts on the next pass.
        for (int i = MAX_CHARS_IN_PART; i > 0; i--)
            pc = processStringByDictionary(pc, i);

        // Whatever no dictionary word matched is kept as literal text items.
        pc = processStringJustPrint(pc);

        // Markers already equal list indices; this passes each item its index through setId.
        for (int i = 0; i < pc.list.size(); i++)
            pc.list.get(i).setId(i);

        Dbg.add('-', null);

        return pc.list;
    }

    /**
     * Функция возвращает индекс случайного слова из land, картинка которого еще не применена в ребусе,
     * а если таких нет - индекс случайного слова из land
     *
     * @param list список, в который проверяем
     * @param land найденные слова словаря
     * @return индекс выбранного слова в land
     */
    private int getOptimalDicItemId(List<RebusListItem> list, List<DicItem> land) {
        Dbg.add('+', null);

        // Indices into land whose image id is not used by any item already in list.
        List<Integer> availLand = new ArrayList<>();

        // With an empty list nothing is collected, and the fallback below picks from all of land,
        // which has the same effect.
        if (list.size() > 0 && land.size() > 0) {
            boolean skip = false;

            for (int l=0; l<land.size(); l++) {
                for (RebusListItem rebusListItem : list) {
                    if (land.get(l).getImgId() == rebusListItem.getRebusImage()) {
                        skip = true;

                        break;
                    }
                }

                // skip is reset here so the next candidate starts unflagged.
                if (skip)
                    skip = false;
                else
                    availLand.add(l);
            }
        }

        Random rand = new Random();

        if (availLand.size() > 0) {
            int index = rand.nextInt(availLand.size());

            int res = (availLand.get(index) == null) ? -1 : availLand.get(index);

            Dbg.add('-', "res=" + res);

            return res;
        }

        // Reached when every candidate's image is already used or list is empty; callers only get
        // here with a non-empty land, since nextInt needs a positive bound.
        int index = rand.nextInt(land.size());

        Dbg.add('-', "index=index");

        return index;
    }

    /**
     * Заменяет часть строки картинкой из словаря, слово которой содержит эту часть
     * и лишние буквы по краям, которые нужно удалить
     */
    private void processPartOfTheWordByDeleting(ProcessContainer pc, String partOfTheWord) {
        Dbg.add('+', "cahrs=" + partOfTheWord);

        // First occurrence in the current string; the marker and item are placed there.
        int partPos = pc.str.indexOf(partOfTheWord);
        // Forward and reversed titles are both searched; each DicItem records through isReverse
        // which column it matched.
        List<DicItem> land = getWordsByDeletingLetters(partOfTheWord, false);
        land.addAll(getWordsByDeletingLetters(partOfTheWord, true));

        if (land.size() > 0) {
            int optId = getOptimalDicItemId(pc.list, land);
            if (optId == -1) {
                Dbg.add('-', null);

                return;
            }

            // Order matters: the left neighbour's marker number is read first, later markers are
            // renumbered from partPos, then the part becomes id + 1, so the item lands right after
            // its neighbour. For |0|КОТ|1| with part КОТ at 3: id is 0, the string becomes
            // |0||1||2| and the item goes to index 1.
            int id = getPreviousElementIndexValue(pc.str, partPos);
            pc.str = getIncrementedValuesString(pc.str, partPos);
            pc.str = replacePartByNumber(pc.str, partOfTheWord, partPos, id + 1);

            // Removal marks are counted against the title that actually matched, the reversed one
            // when the match came from dicTitleReverse.
            String[] leftRight = (land.get(optId).isReverse())
                    ? getLeftRightTextByDeleting(land.get(optId).getTitleReverse(), partOfTheWord)
                    : getLeftRightTextByDeleting(land.get(optId).getTitle(), partOfTheWord);

            pc.list.add(id+1, new RebusListItem(RebusListItem.ITEM_TYPE_IMAGE, 0, land.get(optId).getImgId(), land.get(optId).isReverse(), leftRight[0], leftRight[1], "", ""));
        }

        Dbg.add('-', null);
    }

    /**
     * Считает, сколько букв слова нужно удалить слева и справа, чтобы осталась нужная часть
     *
     * @param actual    текущее слово в словаре, например: АНАНАС
     * @param expected  часть слова, которую нужно получить, например: НА
     * @return массив, где на 0 позиции стоят отметки удаляемых букв слева, а на 1 позиции - справа
     */
    public String[] getLeftRightTextByDeleting(String actual, String expected) {
        Dbg.add('+', "actual=" + actual + "|expected=" + expected);

        String left = "";
        String right = "";

        // Example: actual АНАНАС, expected НА: the match at 1 leaves 3 letters on the right, more
        // than DELETE_CHARS_COUNT, so the match at 3 is taken, giving 3 left marks and 1 right
        // mark.
        int leftCount = actual.indexOf(expected);
        int rightCount = actual.length() - leftCount - expected.length();

        if (rightCount > DELETE_CHARS_COUNT) {
            // Only one later occurrence is tried, and it is used even if it leaves more letters on
            // the left.
            int newLeftPos = actual.indexOf(expected, leftCount + 1);

            if (newLeftPos != -1) {
                leftCount = newLeftPos;
                rightCount = actual.length() - newLeftPos - expected.length();
            }
        }

        // Padding an empty string to width leftCount yields that many spaces, each turned into a
        // mark; the > 0 guards keep zero counts as empty strings.
        if (leftCount > 0)
            left = String.format("%1$" + leftCount + "s", "").replace(" ", "‚");

        if (rightCount > 0)
            right = String.format("%1$" + rightCount + "s", "").replace(" ", "‘");

        Dbg.add('-', null);

        return new String[]{left, right};
    }

    /**
     * Loads every dictionary row whose title, or reversed title when isReverse is set, equals str
     * with 0 to 2 extra letters on each side, wrapping each as a DicItem with its drawable id.
     */
    private List<DicItem> getWordsByDeletingLetters(String str, boolean isReverse) {
        Dbg.add('+', null);

        List<DicItem> result = new ArrayList<>();

        if (db == null) {
            Dbg.add('-', null);

            return result;
        }

        // One LIKE term per pattern, joined by OR; the ? placeholders bind the patterns as
        // arguments.
        String selection = (isReverse) ? "dicTitleReverse LIKE ? " : "dicTitle LIKE ? ";
        String[] selectionArgs = getSelectionArgsByDeletingLetters(str);

        if (selectionArgs.length == 0) {
            Dbg.add('-', null);

            return result;
        }

        for (int i=1; i<selectionArgs.length; i++) {
            if (isReverse)
                selection += " OR dicTitleReverse LIKE ? ";
            else
                selection += " OR dicTitle LIKE ? ";
        }

        Cursor cursor = db.query("dic", null, selection, selectionArgs, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                String img;

                do {
                    img = cursor.getString(cursor.getColumnIndex("dicImageTitle"));
                    // getIdentifier returns 0 when no drawable of that name exists, so such a row
                    // still becomes an item with image id 0.
                    result.add(new DicItem(
                            cursor.getInt(cursor.getColumnIndex("_id")),
                            isReverse,
                            cursor.getString(cursor.getColumnIndex("dicTitle")),
                            cursor.getString(cursor.getColumnIndex("dicTitleReverse")),
                            img,
                            context.getResources().getIdentifier(img, "drawable", context.getPackageName())));
                } while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        Dbg.add('-', null);

        return result;
    }

    /**
     * Builds 9 LIKE patterns: str with 0, 1 or 2 underscores before it and 0, 1 or 2 after, each
     * underscore matching exactly one character. For НА this gives НА, НА_, НА__, _НА and so on up
     * to __НА__.
     */
    private String[] getSelectionArgsByDeletingLetters(String str) {
        Dbg.add('+', null);

        List<String> lst = new ArrayList<>();
        String tmp;

        for (int start = 0; start <= DELETE_CHARS_COUNT; start++) {
            for (int end = 0; end <= DELETE_CHARS_COUNT; end++) {
                // Width str.length() + start right-aligns str; replacing spaces with '_' also
                // turns any space inside str into a wildcard.
                tmp = String.format("%1$" + (str.length() + start) + "s", str).replace(" ", "_");
                // The '-' flag pads on the right, adding end more characters.
                lst.add(String.format("%1$-" + (tmp.length() + end) + "s", tmp).replace(" ", "_"));
            }
        }

        String[] result = lst.toArray(new String[lst.size()]);

        Dbg.add('-', null);

        return result;
    }

    /**
     * Turns every unmarked run of text into a string item, placed and numbered with the same
     * marker bookkeeping as the dictionary steps.
     */
    private ProcessContainer processStringJustPrint(ProcessContainer pc) {
        Dbg.add('+', null);

        List<String> partsList = getPartsList(pc.str, false, 0);

        for (String part : partsList) {
            int partPos = pc.str.indexOf(part);
            int partId = getPreviousElementIndexValue(pc.str, partPos);

            pc.list.add(partId+1, new RebusListItem(RebusListItem.ITEM_TYPE_STRING, 0, -1, false, "", "", part, ""));
            pc.str = getIncrementedValuesString(pc.str, partPos);
            pc.str = replacePartByNumber(pc.str, part, partPos, partId + 1);
        }

        Dbg.add('-', null);

        return pc;
    }

    /**
     * Функция проверяет переданную строку str на наличие хотя бы одной команды method,
     * оставляя место под символы до и после команды, которые ей нужны
     *
     * @param str    строка, в которой идет поиск
     * @param method метод, который мы ищем на вход
     * @return позиция вхождения команды или -1
     */
    public int isStringHaveMethod(String str, String method) {
        Dbg.add('+', "str=" + str + "|method=" + method);

        if (str == null || "".equals(str)) {
            Dbg.add('-', null);

            return -1;
        }

        // НЕ needs no letter before it, every other command needs one, so the search starts at
        // index 1; ВО, ВА and ВЕ need no letter after, the rest need one.
        int checkStart = (!"НЕ".equals(method)) ? 1 : 0;
        int checkEnd = ("ВО".equals(method) || "ВА".equals(method) || "ВЕ".equals(method)) ? 0 : 1;
        int res;

        // Only the first occurrence is checked, since any later one sits even closer to the end.
        // Example: ДО in АДОМ is found at 1 and 1 <= 4 - (2 + 1), so 1 is returned; in АДО it is
        // rejected for lacking a letter after it.
        if ((res = str.indexOf(method, checkStart)) != -1 && res <= (str.length() - (method.length() + checkEnd))) {
            Dbg.add('-', "position=" + res);

            return res;
        }

        Dbg.add('-', "-1");

        return -1;
    }

    /**
     * Получаем часть слова, приведя его к виду слова с закрытыми_частями
     *
     * @param word  слово, часть которого мы собираемся вытащить
     * @param mask  маска, какие части закрыты
     * @return часть слова, приведенная к виду слова с закрытыми _частями
     */
    private String getWordByMask(String word, String mask) {
        Dbg.add('+', "word=" + word + "|mask=" + mask);

        if (word.length() != mask.length())
            return "";

        String result = "";

        // Example: word КОТ with mask 010 gives К_Т.
        for (int i = 0; i < word.length(); i++)
            result = (mask.charAt(i) == '1') ? result + "_" : result + word.charAt(i);

        Dbg.add('-', "result=" + result);

        return result;
    }

    /**
     * Returns LIKE patterns for word with lettersPlaceCount positions turned into '_', starting
     * from the one that hides the first letters; the set drops duplicates. With 0 the only pattern
     * is word itself, so only exact matches are found.
     */
    public String[] getSelectionArgsByChangingLetters(String word, int lettersPlaceCount) {
        Dbg.add('+', "word=" + word + "|changedCount=" + lettersPlaceCount);

        Set<String> lst = new HashSet<>();
        String newMask = "";
        String curMask = "";

        for (int i=0; i<word.length(); i++) {
            if (i < lettersPlaceCount) {
                curMask += "1";
                newMask += "_";
            }
            else {
                curMask += "0";
                newMask += word.charAt(i);
            }
        }

        lst.add(newMask);

        // Repeated passes swap adjacent differing mask characters and record the pattern after
        // every swap, moving the 1s through the mask. For КОТ with one hidden letter: 100 → 010 →
        // 001 → 010 → 100, giving _ОТ, К_Т and КО_.
        for (int i=0; i<curMask.length(); i++)
            for (int j=0; j<curMask.length()-1; j++)
                if (curMask.charAt(j) != curMask.charAt(j+1)) {
                    if (curMask.length() > (j + 2))
                        curMask = curMask.substring(0, j) + curMask.charAt(j + 1) + curMask.charAt(j) + curMask.substring(j + 2);
                    else
                        curMask = curMask.substring(0, j) + curMask.charAt(j + 1) + curMask.charAt(j);

                    lst.add(getWordByMask(word, curMask));
                }

        Dbg.add('-', null);

        return lst.toArray(new String[lst.size()]);
    }

    /**
     * Same query as getWordsByDeletingLetters, but with same-length patterns in which canChangePos
     * letters are wildcards; the pattern list always holds at least one entry.
     */
    private List<DicItem> getWordsByChangingLetters(String str, int canChangePos, boolean isReverse) {
        Dbg.add('+', "word=" + str + "|changedCount=" + canChangePos + "|reverse=" + isReverse);

        List<DicItem> result = new ArrayList<>();

        if (db == null) {
            Dbg.add('-', null);

            return result;
        }

        String selection = (isReverse) ? "dicTitleReverse LIKE ? " : "dicTitle LIKE ? ";
        String[] selectionArgs = getSelectionArgsByChangingLetters(str, canChangePos);

        for (int i=1; i<selectionArgs.length; i++) {
            if (isReverse)
                selection += " OR dicTitleReverse LIKE ? ";
            else
                selection += " OR dicTitle LIKE ? ";
        }

        Cursor cursor = db.query("dic", null, selection, selectionArgs, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                String img;

                do {
                    img = cursor.getString(cursor.getColumnIndex("dicImageTitle"));
                    result.add(new DicItem(
                            cursor.getInt(cursor.getColumnIndex("_id")),
                            isReverse,
                            cursor.getString(cursor.getColumnIndex("dicTitle")),
                            cursor.getString(cursor.getColumnIndex("dicTitleReverse")),
                            img,
                            context.getResources().getIdentifier(
                                    img,
                                    "drawable",
                                    context.getPackageName())));
                } while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        Dbg.add('-', null);

        return result;
    }

    /**
     * Заменяет часть строки картинкой из словаря, слово которой той же длины
     * и отличается от части не более чем двумя буквами
     */
    private void processPartOfTheWordByChanging(ProcessContainer pc, String partOfTheWord) {
        Dbg.add('+', "chars=" + partOfTheWord);

        int partPos = pc.str.indexOf(partOfTheWord);
        // Exact matches come first; one and then two wildcard letters are tried only while nothing
        // is found, so the closest level with any match wins.
        List<DicItem> land = getWordsByChangingLetters(partOfTheWord, 0, false);
        land.addAll(getWordsByChangingLetters(partOfTheWord, 0, true));

        if (land.size() == 0) {
            land.addAll(getWordsByChangingLetters(partOfTheWord, 1, false));
            land.addAll(getWordsByChangingLetters(partOfTheWord, 1, true));

            if (land.size() == 0) {
                land.addAll(getWordsByChangingLetters(partOfTheWord, 2, false));
                land.addAll(getWordsByChangingLetters(partOfTheWord, 2, true));
            }
        }

        if (land.size() > 0) {
            int optId = getOptimalDicItemId(pc.list, land);
            if (optId == -1)
                return;

            // Same marker bookkeeping as in processPartOfTheWordByDeleting.
            int id = getPreviousElementIndexValue(pc.str, partPos);
            pc.str = getIncrementedValuesString(pc.str, partPos);
            pc.str = replacePartByNumber(pc.str, partOfTheWord, partPos, id + 1);

            String[] topBottom = (land.get(optId).isReverse())
                    ? getTopBottomTextByChanging(land.get(optId).getTitleReverse(), partOfTheWord)
                    : getTopBottomTextByChanging(land.get(optId).getTitle(), partOfTheWord);

            pc.list.add(id+1, new RebusListItem(RebusListItem.ITEM_TYPE_IMAGE, 0, land.get(optId).getImgId(), land.get(optId).isReverse(), "", "", topBottom[0],topBottom[1]));
        }
    }

    /**
     * Функция принимает на вход слово из словаря и часть слова той же длины
     * и возвращает описание замен отличающихся букв
     * @param actual    текущее слово в словаре, например: АРБУЗ
     * @param expected  часть слова, которую нужно получить
     * @return массив, где на 0 позиции стоит верхняя, а на 1 позиции нижняя подстановка
     */
    private String[] getTopBottomTextByChanging(String actual, String expected) {
        Dbg.add('+', "actual=" + actual + "|expected=" + expected);

        String top = "";
        String bot = "";

        // An exact match needs no note; returning here also ensures at least one difference below,
        // so tmp is never empty when its trailing ", " is cut off.
        if (expected.length() != actual.length() || actual.equals(expected)) {
            Dbg.add('-', null);

            return new String[]{top, bot};
        }

        Random rnd = new Random();
        // Picks at random between notes below as "old → new" and notes above as "1-based position
        // → new".
        boolean from_bot = rnd.nextBoolean();
        String tmp = "";

        for (int i=0; i<expected.length(); i++) {
            if (expected.charAt(i) != actual.charAt(i) && from_bot)
                tmp = actual.charAt(i) + " → " + expected.charAt(i) + ", " + tmp;
            else if (expected.charAt(i) != actual.charAt(i) && !from_bot)
                tmp = (i+1) + " → " + expected.charAt(i) + ", " + tmp;
        }

        if (from_bot)
            bot = tmp.substring(0, tmp.length()-2);
        else
            top = tmp.substring(0, tmp.length()-2);

        Dbg.add('-', null);

        return new String[]{top, bot};
    }

    /**
     * Cuts replacePart.length() characters starting at partPos and puts "|itemId|" there; the text
     * at partPos is not compared with replacePart. Example: (АКОТБ, КОТ, 1, 2) gives А|2|Б.
     */
    public String replacePartByNumber(String source, String replacePart, int partPos, int itemId) {
        Dbg.add('+', "source=" + source + "|position=" + partPos + "|number=" + itemId);

        Dbg.add('-', null);

        return source.substring(0, partPos) + "|" + itemId + "|" + source.substring(partPos+replacePart.length());
    }

    /**
     * Процедура берет на вход строку и длину части, которая проверяется
     * Делит строку на части переданной длины, пропуская уже замененные номерами части
     * Части длиной 1 обрабатываются удалением букв, остальные - случайно заменой или удалением букв
     * @param pc    то, что будет обрабатываться
     * @param charsCount                            длина части для проверки
     */
    private ProcessContainer processStringByDictionary(ProcessContainer pc, int charsCount) {
        Dbg.add('+', "charCount=" + charsCount);

        // Each part has at most charsCount letters; a shorter run, such as the tail of a run,
        // still becomes a part.
        List<String> partsList = getPartsList(pc.str, true, charsCount);
        String curPart;

        for (int i=0; i<partsList.size(); i++) {
            // The process methods find the part again with indexOf in the current string, since
            // earlier parts may already be markers.
            curPart = partsList.get(i);

            // Single letters are only handled by deletion; for longer parts, adding a random 0–9
            // to i gives an even sum about half the time, which selects letter changing.
            if (charsCount == 1)
                processPartOfTheWordByDeleting(pc, curPart);
            else if ((i+new Random().nextInt(10))%2 == 0)
                processPartOfTheWordByChanging(pc, curPart);
            else
                processPartOfTheWordByDeleting(pc, curPart);
        }

        Dbg.add('-', null);

        return pc;
    }

    /**
     * Splits str into the runs of text lying outside markers; with forSlice set, each run is cut
     * further into pieces of at most maxCharCount characters. Example with maxCharCount 2:
     * АБВГД|0|Е gives АБ, ВГ, Д, Е.
     */
    private List<String> getPartsList(String str, boolean forSlice, int maxCharCount) {
        Dbg.add('+', "str=" + str + "|isFixedLength=" + forSlice + "|partLength=" + maxCharCount);

        List<String> result = new ArrayList<>();
        // ok is false while scanning between a marker's opening and closing '|'.
        boolean ok = true;
        String tmp = "";

        for (int i=0; i<str.length(); i++)
            if ((forSlice && ok && (tmp.length() < maxCharCount) && str.charAt(i) != '|')
                || (!forSlice && ok && str.charAt(i) != '|'))
                    tmp += str.charAt(i);
            else if ((forSlice && ok && (tmp.length() == maxCharCount || str.charAt(i) == '|'))
                    || (!forSlice && ok && str.charAt(i) == '|')) {
                if (!"".equals(tmp)) {
                    result.add(tmp);

                    // next part starts right away, still outside of a number
                    if (str.charAt(i) != '|') {
                        tmp = "" + str.charAt(i);
                        continue;
                    }

                    tmp = "";
                }

                // Reached on an opening '|'; characters up to the closing '|' are then skipped.
                ok = false;
            }
            else if (!ok && str.charAt(i) == '|')
                ok = true;

        // A trailing run with no marker after it is added here.
        if (!"".equals(tmp))
            result.add(tmp);

        Dbg.add('-', null);

        return result;
    }

    /**
     * Заменяет в строке все вхождения команды method вместе с соседними символами номером
     * и добавляет соответствующие элементы ребуса
     * @param pc        то, что будет обрабатываться
     * @param method    команда
     * @return          обработанный контейнер
     */
    private ProcessContainer processStringMethod(ProcessContainer pc, String method) {
        Dbg.add('+', "method=" + method);

        int mPos = isStringHaveMethod(pc.str, method);
        // Same neighbour rules as isStringHaveMethod: before holds checkStart letters, after holds
        // checkEnd letters.
        int checkStart = (!"НЕ".equals(method)) ? 1 : 0;
        int checkEnd = ("ВО".equals(method) || "ВА".equals(method) || "ВЕ".equals(method)) ? 0 : 1;
        String before, after;

        while (mPos != -1) {
            // If the letter before the command or the last character of the span to replace is a
            // marker's '|', the loop ends; since the search returns the first occurrence, later
            // occurrences of this command remain as text for the dictionary steps.
            if (pc.str.charAt(mPos - checkStart) == '|'
                    || pc.str.charAt(mPos + method.length() - (1 - checkEnd)) == '|')
                break;

            before = pc.str.substring(mPos - checkStart, mPos);
            after = pc.str.substring(mPos + method.length(), mPos + method.length() + checkEnd);
            int id = getPreviousElementIndexValue(pc.str, mPos);
            // Renumbering starts at mPos, not at the letter before it, which was checked above not
            // to be '|'.
            pc.str = getIncrementedValuesString(pc.str, mPos);
            // The command and its neighbour letters at mPos turn into a single marker. mPos is
            // then found again below, because the string has changed.
            pc.str = replacePartByNumber(pc.str, before + method + after, mPos - checkStart, id + 1);

            // Argument slots match other uses: ДО and ВІД put after and before in the left and
            // right mark slots, with ВІД also setting the fourth (reverse) argument. НА puts
            // before and after in the top and bottom note slots. НЕ becomes a string item with
            // after as its text and the fourth argument set. ВА, ВЕ and ВО keep before in the last
            // slot.
            switch (method) {
                case "ВА":
                    pc.list.add(id + 1, new RebusListItem(RebusListItem.ITEM_TYPE_IN_A, 0, -1, false, "", "", "", before));
                    break;
                case "ВЕ":
                    pc.list.add(id + 1, new RebusListItem(RebusListItem.ITEM_TYPE_IN_E, 0, -1, false, "", "", "", before));
                    break;
                case "ВО":
                    pc.list.add(id + 1, new RebusListItem(RebusListItem.ITEM_TYPE_IN_O, 0, -1, false, "", "", "", before));
                    break;
                case "ДО":
                    pc.list.add(id + 1, new RebusListItem(RebusListItem.ITEM_TYPE_FROMTO, 0, -1, false, after, before, "", ""));
                    break;
                case "НА":
                    pc.list.add(id + 1, new RebusListItem(RebusListItem.ITEM_TYPE_ON, 0, -1, false, "", "", before, after));
                    break;
                case "НЕ":
                    pc.list.add(id + 1, new RebusListItem(RebusListItem.ITEM_TYPE_STRING, 0, -1, true, "", "", after, ""));
                    break;
                case "IND":
                    pc.list.add(id + 1, new RebusListItem(RebusListItem.ITEM_TYPE_IN_D, 0, -1, false, "", "", "", before));
                    break;
                case "ВІД":
                    pc.list.add(id + 1, new RebusListItem(RebusListItem.ITEM_TYPE_FROMTO, 0, -1, true, after, before, "", ""));
                    break;
                default:
                    break;
            }

            mPos = isStringHaveMethod(pc.str, method);
        }

        Dbg.add('-', null);

        return pc;
    }

    /**
     * Working state for all processing steps: str is the remaining text with markers, and list
     * holds the items in the same order as the markers. The number in each marker is its item's
     * index in list.
     */
    private class ProcessContainer {
        String str;
        List<RebusListItem> list = new ArrayList<>();

        ProcessContainer(String str) {
            this.str = str;
        }
    }

    /**
     * Walks left from position past plain letters to the nearest marker and returns its number, or
     * -1 when there is none or position is outside the string. Example: in |0|КОТ|1| it returns 0
     * at position 3 and -1 at position 0.
     */
    public int getPreviousElementIndexValue(String str, int position) {
        Dbg.add('+', "str=" + str + "|position=" + position);

        if (position < 0 || position >= str.length()) {
            Dbg.add('-', null);

            return -1;
        }

        int k = position - 1;
        boolean ok = false;
        String tmp = "";

        while (k >= 0) {
            // The first '|' met is a marker's closing bar; digits are then collected until its
            // opening bar.
            if (!ok && str.charAt(k) == '|')
                ok = true;
            else if (ok && str.charAt(k) != '|')
                tmp = str.charAt(k) + tmp;
            else if (ok && str.charAt(k) == '|')
                break;

            k--;
        }

        if ("".equals(tmp)) {
            Dbg.add('-', null);

            return -1;
        }

        Dbg.add('-', null);

        return Integer.parseInt(tmp);
    }

    /**
     * Copies source unchanged up to position, then adds one to every marker number from there on.
     * Example: (|0|КОТ|1|, 3) gives |0|КОТ|2|. position must not fall inside a marker, because the
     * first '|' after it is taken as an opening bar.
     */
    public String getIncrementedValuesString(String source, int position) {
        Dbg.add('+', "str=" + source + "|position=" + position);

        if (position == -1)
            position = 0;

        int i = position;
        String result = source.substring(0, position);
        boolean part = false;
        String partVal = "";

        while (i < source.length()) {
            if (!part && source.charAt(i) == '|') {
                result += source.charAt(i);
                part = true;
            }
            else if (part && source.charAt(i) != '|')
                partVal = partVal + source.charAt(i);
            else if (part && source.charAt(i) == '|') {
                result += (Integer.parseInt(partVal) + 1) + "" + source.charAt(i);
                partVal = "";
                part = false;
            }
            else
                result += source.charAt(i);

            i++;
        }

        Dbg.add('-', null);

        return result;
    }
}
