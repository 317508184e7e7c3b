/*
 * Supplies a fixed in-memory table of Composer entries grouped under the letters A to Z. It serves
 * the table three ways: as all 26 lettered sections, as one flat list of the first four sections,
 * or as five-row pages cut from that flat list. Every public method goes back to getOneSection,
 * which rebuilds the whole table on each call. No state is shared between calls, and each result
 * holds new Composer objects.
 */
package com.fm1031.app.widget.carbrand;

import android.os.SystemClock;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FactoryData {
    public final static String TAG = FactoryData.class.getSimpleName();


    /**
     * Returns one pair per letter in alphabetical order, and sections E, I, U and V come back with
     * empty lists rather than being left out. The table is rebuilt 26 times, once per section.
     */
    public static List<Pair<String, List<Composer>>> getAllData() {
        List<Pair<String, List<Composer>>> list = new ArrayList<>();
        for (int i = 0; i < 26; i++) {
            list.add(getOneSection(i));
        }
        return list;
    }

    /**
     * Only sections A to D are joined, giving 3 + 14 + 3 + 6 = 26 entries in letter order, in a
     * list the caller may change.
     */
    public static List<Composer> getFlattenedData() {
        List<Composer> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            list.addAll(getOneSection(i).second);
        }
        return list;
    }


    /**
     * Returns a flag telling whether more rows follow, plus the rows of a 1-based page of five cut
     * from the 26 flattened entries.
     */
    public static Pair<Boolean, List<Composer>> getRows(int page) {
        List<Composer> flatten = getFlattenedData();

        List<Composer> rows;
        Pair<Boolean, List<Composer>> rv;
        boolean hasR = true;
        int pagesize = 5;

        // The first page skips the delay and always reports more rows, which holds because 26
        // entries exceed one page.
        if (page == 1) {
            rows = flatten.subList(0, pagesize);
            rv = new Pair<>(hasR, rows);
        } else {
            // Blocks the calling thread for two seconds on every page after the first.
            android.os.SystemClock.sleep(2000);

            // The flag turns false once this page reaches or passes the end: page 5 gives 25 < 26,
            // so it stays true, while page 6 gives 30 >= 26, so it becomes false.
            if (page * pagesize >= flatten.size()) {
                hasR = false;
            }

            // Math.min clips the last page, so page 6 yields subList(25, 26), a single entry.
            // Pages run from 1 to 6, since a start index past 26 or below 0 is rejected by
            // subList. The rows are a view of the list built for this call.
            rows = flatten.subList((page - 1) * pagesize, Math.min(page * pagesize, flatten.size()));
            rv = new Pair<>(hasR, rows);
        }

        return rv;

    }

    /**
     * index must lie in 0 to 25, and it picks both the letter and the matching row of the table,
     * so the two arrays must keep the same length and order.
     */
    public static Pair<String, List<Composer>> getOneSection(int index) {
        String[] index_arr = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        // Each row holds one letter's entries, each made from a display name and a three-digit
        // code string. Empty arrays keep the places of letters that have no entries, so the
        // indexes still line up.
        Composer[][] composers = new Composer[][]{
                new Composer[]{new Composer("阿尔法?罗密欧", "078"), new Composer("奥迪", "001"), new Composer("阿斯顿马丁", "056")
                },
                new Composer[]{new Composer("巴博斯", "118"), new Composer("宝马", "002"), new Composer("保时捷", "052"),
                        new Composer("北汽集团", "088"), new Composer("北汽制造", "123"), new Composer("奔驰", "003"), new Composer("奔腾", "105"),
                        new Composer("本田", "017"), new Composer("标致", "005"), new Composer("宝骏", "109"),
                        new Composer("别克", "013"), new Composer("宾利", "057"), new Composer("比亚迪", "027"), new Composer("布加迪", "058")
                },
                new Composer[]{new Composer("长安", "029"), new Composer("长城", "030"), new Composer("昌河", "028")},
                new Composer[]{new Composer("道奇", "011"), new Composer("大众", "004"), new Composer("东风", "033"), new Composer("东风风神", "090"),
                        new Composer("东南", "034"), new Composer("DS", "124")
                },
                new Composer[0],
                new Composer[]{new Composer("法拉利", "059"), new Composer("菲亚特", "006"), new Composer("丰田", "018"),
                        new Composer("福迪", "116"), new Composer("福特", "010"), new Composer("福田", "076")
                },
                new Composer[]{new Composer("GMC", "104"), new Composer("光冈", "111"), new Composer("广汽", "103"),
                        new Composer("广汽长丰", "031"), new Composer("广汽吉奥", "092"), new Composer("观致", "119")
                },
                new Composer[]{new Composer("哈飞", "037"), new Composer("海马", "038"), new Composer("悍马", "068"),
                        new Composer("红旗", "106"), new Composer("黄海", "091"), new Composer("华普", "042"), new Composer("华泰", "080")
                },
                new Composer[0],
                new Composer[]{new Composer("Jeep", "077"), new Composer("江淮", "044"), new Composer("江铃", "079"),
                        new Composer("捷豹", "060"), new Composer("吉利帝豪", "095"), new Composer("吉利全球鹰", "096"),
                        new Composer("吉利英伦", "094"), new Composer("金杯", "039")
                },
                new Composer[]{new Composer("凯迪拉克", "069"), new Composer("克莱斯勒", "012"), new Composer("柯尼塞格", "121")},
                new Composer[]{new Composer("兰博基尼", "061"), new Composer("劳斯莱斯", "062"), new Composer("雷克萨斯", "071"),
                        new Composer("雷诺", "063"), new Composer("莲花汽车", "108"), new Composer("力帆", "040"),
                        new Composer("铃木", "019"), new Composer("理念", "112"), new Composer("林肯", "070"), new Composer("陆风", "045"),
                        new Composer("路虎", "065"), new Composer("路特斯", "024")
                },
                new Composer[]{new Composer("迈巴赫", "053"), new Composer("迈凯轮", "126"), new Composer("玛莎拉蒂", "066"),
                        new Composer("马自达", "014"), new Composer("MG", "015"), new Composer("MINI", "054")
                },
                new Composer[]{new Composer("纳智捷", "113")},
                new Composer[]{new Composer("欧宝", "055"), new Composer("讴歌", "072"), new Composer("欧朗", "117")},
                new Composer[]{new Composer("帕加尼", "084")},
                new Composer[]{new Composer("启辰", "114"), new Composer("奇瑞", "025"), new Composer("起亚", "022")},
                new Composer[]{new Composer("日产", "020"), new Composer("荣威", "046"), new Composer("瑞麒", "097")},
                new Composer[]{new Composer("萨博", "067"), new Composer("三菱", "021"), new Composer("世爵", "087"),
                        new Composer("双环", "047"), new Composer("双龙", "075"), new Composer("斯巴鲁", "073"),
                        new Composer("四川汽车", "115"), new Composer("斯柯达", "007"), new Composer("思铭", "120"), new Composer("smart", "083"),
                        new Composer("SPIRRA", "110")
                },
                new Composer[]{new Composer("腾势", "122")},
                new Composer[0],
                new Composer[0],
                new Composer[]{new Composer("威麟", "098"), new Composer("沃尔沃", "009"), new Composer("五菱", "082")},
                new Composer[]{new Composer("夏利", "107"), new Composer("现代", "023"), new Composer("西雅特", "086"),
                        new Composer("雪佛兰", "016"), new Composer("雪铁龙", "008")
                },
                new Composer[]{new Composer("英菲尼迪", "074"), new Composer("一汽", "050"), new Composer("永源", "035")},
                new Composer[]{new Composer("中华", "041"), new Composer("众泰", "051"), new Composer("中兴汽车", "093")},

        };
        // Arrays.asList wraps the row in a fixed-size list, so entries cannot be added to or
        // removed from a returned section.
        return new Pair<>(index_arr[index], Arrays.asList(composers[index]));
    }
}
