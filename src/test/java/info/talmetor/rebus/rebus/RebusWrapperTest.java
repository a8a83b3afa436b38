/*
 * Tests how RebusWrapper turns a word into rebus list items, using the app's database. items()
 * writes each item as one string with its type, reverse flag, four texts and any picture name, so
 * a whole sequence can be checked with one assertEquals. The tests cover single commands with
 * their neighbouring letters, repeated commands, a dictionary word that becomes a picture, and a
 * mixed word whose parts must keep their order.
 */
package info.talmetor.rebus.rebus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import info.talmetor.rebus.AppTestCase;
import info.talmetor.rebus.database.DBHelper;
import info.talmetor.rebus.listitem.RebusListItem;

import java.util.ArrayList;
import java.util.List;

public class RebusWrapperTest extends AppTestCase {

    /** Each item as "type reverse left right top bottom", with the picture's name for a picture. */
    private List<String> items(String word) {
        RebusWrapper wrapper = new RebusWrapper(context, DBHelper.newInstance(context).getReadableDatabase());
        List<String> result = new ArrayList<>();
        for (RebusListItem item : wrapper.getRebusByString(word)) {
            // An image id of 0 or less means there is no picture. Otherwise the resource entry
            // name is added, such as "cat".
            String picture = item.getRebusImage() > 0 ? " " + context.getResources().getResourceEntryName(item.getRebusImage()) : "";
            result.add(item.getItemType() + " " + item.isReverse() + " " + item.getLeftText() + "|" + item.getRightText()
                    + "|" + item.getTopText() + "|" + item.getBottomText() + picture);
        }
        return result;
    }

    @Test
    public void eachCommandTakesItsNeighbourLetters() {
        assertEquals(List.of("4 false |||С"), items("СВО"));
        assertEquals(List.of("5 false |||Т"), items("ТВА"));
        assertEquals(List.of("6 false |||Л"), items("ЛВЕ"));
        assertEquals(List.of("3 true ||К|"), items("НЕК"));
        assertEquals(List.of("2 false ||Ж|Р"), items("ЖНАР"));
        assertEquals(List.of("0 true К|Ж||"), items("ЖВІДК"));
        assertEquals(List.of("0 false К|Ж||"), items("ЖДОК"));
        // A repeated command gives one item for each time it appears.
        assertEquals(List.of("4 false |||С", "4 false |||С"), items("СВОСВО"));
    }

    @Test
    public void dictionaryWordBecomesItsPictureAndTheRestStaysTextInOrder() {
        assertEquals(List.of("1 false ||| cat"), items("КІТ"));
        // Each part of the word becomes its own item, in the same order as in the word.
        assertEquals(List.of("3 false ||Ґ|", "4 false |||С", "3 false ||Ґ|", "3 true ||К|"), items("ҐСВОҐНЕК"));
        // This method needs no database, so null is passed for it. It returns two strings, checked
        // here against the exact expected values.
        assertArrayEquals(new String[] {"‚‚‚", "‘"}, new RebusWrapper(context, null).getLeftRightTextByDeleting("АНАНАС", "НА"));
    }
}
