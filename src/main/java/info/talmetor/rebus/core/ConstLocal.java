package info.talmetor.rebus.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants of the Ukrainian edition.
 */
public class ConstLocal {
    /**
     * Title length of a level to the number of rebuses in it. Each count equals the number of
     * titles of that length in R.array.dic.
     */
    public static final Map<Integer, Integer> mapRebusCount = new HashMap<>();

    static {
        mapRebusCount.put(3, 5);
        mapRebusCount.put(4, 5);
        mapRebusCount.put(5, 5);
        mapRebusCount.put(6, 5);
        mapRebusCount.put(7, 5);
        mapRebusCount.put(8, 5);
        mapRebusCount.put(9, 5);
        mapRebusCount.put(10, 5);
        mapRebusCount.put(11, 5);
        mapRebusCount.put(12, 5);
        mapRebusCount.put(13, 5);
        mapRebusCount.put(14, 5);
        mapRebusCount.put(15, 5);
        mapRebusCount.put(16, 5);
    }
}
