// Stand-in for the app's server (see StubServer): the name calls. Stroke counts come from
// data/kanji.tsv, names from data/names.tsv, the luck of each total from data/luck.tsv and
// data/marks.tsv, rankings from data/rankings.tsv; each search is recorded for the access rankings.

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class Naming {

    static class Name {
        String namae;
        String sex;
        List<String> readings;
        Set<Integer> genres = new HashSet<>();
        long date;
    }

    static class Kind {
        String group;
        String id;
        String sex;
        String title;
        String comments;
        String rule;
    }

    static class Access {
        final String namae;
        final String sex;
        final LocalDate day = LocalDate.now();

        Access(String namae, String sex) {
            this.namae = namae;
            this.sex = sex;
        }
    }

    /** character → strokes, readings, radical, meaning */
    final Map<String, String[]> kanji = new HashMap<>();
    final List<Name> names = new ArrayList<>();
    final String[] marks = new String[82];
    final String[] comments = new String[82];
    final Map<String, String[]> meanings = new HashMap<>();
    final List<Kind> kinds = new ArrayList<>();
    final List<Access> accesses = new ArrayList<>();
    Members members;

    Naming(Path data) throws IOException {
        for (String[] f : rows(data.resolve("kanji.tsv"))) {
            kanji.put(f[0], f);
        }
        for (String[] f : rows(data.resolve("names.tsv"))) {
            Name name = new Name();
            name.namae = f[0];
            name.sex = f[1];
            name.readings = Arrays.asList(f[2].split(","));
            for (String g : f[3].split(",")) {
                name.genres.add(Integer.parseInt(g));
            }
            name.date = LocalDate.parse(f[5].compareTo(f[4]) > 0 ? f[5] : f[4]).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            names.add(name);
        }
        for (String[] f : rows(data.resolve("luck.tsv"))) {
            marks[Integer.parseInt(f[0])] = f[1];
            comments[Integer.parseInt(f[0])] = f[2];
        }
        for (String[] f : rows(data.resolve("marks.tsv"))) {
            meanings.put(f[0], f);
        }
        for (String[] f : rows(data.resolve("rankings.tsv"))) {
            Kind kind = new Kind();
            kind.group = f[0];
            kind.id = f[1];
            kind.sex = f[2];
            kind.title = f[3];
            kind.comments = f[4];
            kind.rule = f[5];
            kinds.add(kind);
        }

        StubServer.CALLS.put("searchResultJSON", this::searchResult);
        StubServer.CALLS.put("suitableNamaeJSON", this::suitableNamae);
        StubServer.CALLS.put("imageNamaeJSON", this::imageNamae);
        StubServer.CALLS.put("namaeRecentJSON", r -> list(names.stream().sorted(Comparator.comparingLong((Name n) -> -n.date)).limit(10)
                .map(n -> map("NAMAE", n.namae, "CREATEDDATE", n.date)).collect(Collectors.toList())));
        StubServer.CALLS.put("namaeAccessSexJSON", r -> accessRanking());
        StubServer.CALLS.put("rankingMasterJSON", r -> kindList("master", "KINDID", "RANKINGTITLE", "COMMENTS"));
        StubServer.CALLS.put("heiseiNamaeRankingJSON", r -> kindList("heisei", "kindId", "rankingTitle", "comments"));
        StubServer.CALLS.put("showaNamaeRankingJSON", r -> kindList("showa", "kindId", "rankingTitle", "comments"));
        StubServer.CALLS.put("oneYearKirakiraJSON", r -> kindList("kirakira", "ranking", "rankingName", "comments"));
        StubServer.CALLS.put("trendRankingBoysGirlsJSON", r -> kindList("trend30", "ranking", "rankingName", "comments"));
        StubServer.CALLS.put("trendRankingJSON", r -> kindList("trend100", "ID", "RANKINGNAME", null));
        StubServer.CALLS.put("rankingJSON", r -> ranking(r.get("kindId"), "master", "heisei", "showa"));
        StubServer.CALLS.put("oneYearKirakiraRankingJSON", r -> ranking(r.get("ranking"), "kirakira"));
        StubServer.CALLS.put("trendRankingBoysGirlsDataJSON", r -> ranking(r.get("ranking"), "trend30"));
        StubServer.CALLS.put("trendRankingDataJSON", r -> ranking(r.get("id"), "trend100"));
    }

    static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static Map<String, Object> list(List<?> rows) {
        return map("list", rows);
    }

    /** The stroke count of each character, or null when one is not in the table. */
    int[] strokes(String text) {
        int[] counts = text.codePoints().map(c -> {
            String[] row = kanji.get(new String(Character.toChars(c)));
            return row == null ? -1 : Integer.parseInt(row[1]);
        }).toArray();
        return Arrays.stream(counts).anyMatch(c -> c < 0) ? null : counts;
    }

    static int sum(int[] counts) {
        return Arrays.stream(counts).sum();
    }

    /** Totals above 81 count as the total less 80; below 1 there is no luck. */
    static int luck(int total) {
        return total < 1 ? 0 : (total - 1) % 80 + 1;
    }

    String mark(int total) {
        return total < 1 ? "" : marks[luck(total)];
    }

    static int rank(String mark) {
        return "×△○◎".indexOf(mark);
    }

    /** 天格, 人格, 地格, 総格 and 外格 of a surname and a given name. */
    static int[] kaku(int[] myoji, int[] namae) {
        int ten = sum(myoji);
        int chi = sum(namae);
        int jin = myoji[myoji.length - 1] + namae[0];
        return new int[] {ten, jin, chi, ten + chi, ten + chi - jin};
    }

    /** The five elements of 天格, 人格 and 地格 (by last digit) and how they get on. */
    static String balance(int ten, int jin, int chi) {
        String elements = "水木木火火土土金金水";
        char a = elements.charAt(ten % 10);
        char b = elements.charAt(jin % 10);
        char c = elements.charAt(chi % 10);
        int clashes = (clash(a, b) ? 1 : 0) + (clash(b, c) ? 1 : 0);
        String mark = clashes == 2 ? "×" : clashes == 1 ? "△" : (a == b && b == c) ? "○" : "◎";
        String note = clashes == 2 ? "ぶつかり合いが重なる、不安定な配置です"
                : clashes == 1 ? "ぶつかり合う所が一つあり、注意がいる配置です"
                : mark.equals("○") ? "同じ気がそろった、安定した配置です" : "互いに生かし合う、調和のとれた配置です";
        return mark + " 天格(" + a + ")・人格(" + b + ")・地格(" + c + ")：" + note;
    }

    /** 相剋: wood parts earth, earth dams water, water quenches fire, fire melts metal, metal cuts wood. */
    static boolean clash(char a, char b) {
        String overcomes = "木土水火金木";
        return overcomes.contains("" + a + b) || overcomes.contains("" + b + a);
    }

    List<Map<String, Object>> yomiList(Name name) {
        return name == null ? new ArrayList<>() : name.readings.stream().map(y -> map("NAMAEYOMI", y)).collect(Collectors.toList());
    }

    Name find(String namae, String sex) {
        return names.stream().filter(n -> n.namae.equals(namae) && (sex.isEmpty() || n.sex.equals(sex))).findFirst().orElse(null);
    }

    Object searchResult(StubServer.Request r) {
        String myoji = r.get("myoji");
        String namae = r.get("namae");
        String sex = r.get("sex");
        int[] namaeStrokes = strokes(namae);
        int[] myojiStrokes = strokes(myoji);
        if (namae.isEmpty() || namaeStrokes == null || myojiStrokes == null) {
            return "fail";
        }
        synchronized (accesses) {
            accesses.add(new Access(namae, sex));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        List<Map<String, Object>> myojiList = new ArrayList<>();
        List<Map<String, Object>> namaeList = new ArrayList<>();
        int[] chars = myoji.codePoints().toArray();
        for (int i = 0; i < chars.length; i++) {
            myojiList.add(map("kakusu", myojiStrokes[i], "kanji", new String(Character.toChars(chars[i]))));
        }
        chars = namae.codePoints().toArray();
        for (int i = 0; i < chars.length; i++) {
            String[] row = kanji.get(new String(Character.toChars(chars[i])));
            namaeList.add(map("kakusu", namaeStrokes[i], "kanji", row[0], "yomi", row[2], "bushu", row[3], "igi", row[4]));
        }
        result.put("myojiList", myojiList);
        result.put("namaeList", namaeList);
        if (!myoji.isEmpty()) {
            int[] k = kaku(myojiStrokes, namaeStrokes);
            String mark = mark(k[3]);
            String[] meaning = meanings.get(mark);
            String[] jinMeaning = meanings.get(mark(k[1]));
            result.put("comment", mark + " " + comments[luck(k[3])]);
            result.put("comment2", meaning[1]);
            result.put("commentMen", meaning[2]);
            result.put("commentWomen", meaning[3]);
            result.put("mark", mark);
            result.put("totalKakusu", k[3]);
            result.put("jinkakuResult", map("KAKUSU", k[1], "WORKRESULT", jinMeaning[4], "LOVERESULT", jinMeaning[5]));
            result.put("jinkaku", k[1]);
            result.put("tenkaku", k[0]);
            result.put("chikaku", k[2]);
            result.put("inyoMap", map("markAndNotes", balance(k[0], k[1], k[2])));
            result.put("jinkakuMark", mark(k[1]));
            result.put("chikakuMark", mark(k[2]));
            result.put("gaikaku", k[4]);
            result.put("gaikakuMark", mark(k[4]));
        }
        result.put("namaeYomi", yomiList(find(namae, sex)));
        result.put("yurai", members.yuraiOf(namae));
        result.put("userId", members.userId(r));
        return result;
    }

    /** Names of the sex that pass the form's filters, in popularity order. */
    List<Name> matching(StubServer.Request r) {
        String yomi = hiragana(r.get("yomi"));
        return names.stream().filter(n -> n.sex.equals(r.get("sex"))
                && (r.get("genre").isEmpty() || n.genres.contains(Integer.parseInt(r.get("genre"))))
                && (r.get("wordCount").isEmpty() || n.namae.codePointCount(0, n.namae.length()) == Integer.parseInt(r.get("wordCount")))
                && n.namae.contains(r.get("character"))
                && n.readings.stream().anyMatch(y -> y.startsWith(yomi))
                && strokes(n.namae) != null).collect(Collectors.toList());
    }

    static String hiragana(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(c >= 'ァ' && c <= 'ヶ' ? (char) (c - 0x60) : c);
        }
        return sb.toString();
    }

    /** Names whose totals with the surname are not unlucky, best first, 50 a page. */
    Object suitableNamae(StubServer.Request r) {
        int[] myoji = strokes(r.get("myoji"));
        if (r.get("myoji").isEmpty() || myoji == null) {
            return "fail";
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Name name : matching(r)) {
            int[] k = kaku(myoji, strokes(name.namae));
            if (rank(mark(k[3])) < 1) {
                continue;
            }
            Map<String, Object> row = map("NAMAE", name.namae, "soukaku", k[3], "mark", mark(k[3]), "tenkaku", k[0], "jinkaku", k[1],
                    "chikaku", k[2], "markAndNotes", balance(k[0], k[1], k[2]), "yomiList", yomiList(name));
            row.put("score", rank(mark(k[3])) * 100 + rank(mark(k[1])) * 10 + rank(mark(k[2])));
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt(row -> -(Integer) row.get("score")));
        rows.forEach(row -> row.remove("score"));
        int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
        List<Map<String, Object>> shown = rows.subList(Math.min(rows.size(), (page - 1) * 50), Math.min(rows.size(), page * 50));
        return shown.isEmpty() ? "fail" : list(new ArrayList<>(shown));
    }

    Object imageNamae(StubServer.Request r) {
        return list(matching(r).stream().map(n -> map("chikaku", sum(strokes(n.namae)), "NAMAE", n.namae, "yomiList", yomiList(n)))
                .collect(Collectors.toList()));
    }

    /** Names looked up today and this month, by sex, most looked up first. */
    Object accessRanking() {
        LocalDate today = LocalDate.now();
        List<List<String>> columns = new ArrayList<>();
        synchronized (accesses) {
            for (boolean daily : new boolean[] {true, false}) {
                for (String sex : new String[] {"0", "1"}) {
                    Map<String, Integer> counts = new LinkedHashMap<>();
                    for (int i = accesses.size() - 1; i >= 0; i--) {
                        Access a = accesses.get(i);
                        if (a.sex.equals(sex) && (daily ? a.day.equals(today) : a.day.withDayOfMonth(1).equals(today.withDayOfMonth(1)))) {
                            counts.merge(a.namae, 1, Integer::sum);
                        }
                    }
                    columns.add(counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                            .map(Map.Entry::getKey).collect(Collectors.toList()));
                }
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        int n = columns.stream().mapToInt(List::size).max().orElse(0);
        for (int i = 0; i < n; i++) {
            rows.add(map("rank", i + 1, "namaeDailyBoy", at(columns.get(0), i), "namaeDailyGirl", at(columns.get(1), i),
                    "namaeMonthlyBoy", at(columns.get(2), i), "namaeMonthlyGirl", at(columns.get(3), i)));
        }
        return list(rows);
    }

    static String at(List<String> column, int i) {
        return i < column.size() ? column.get(i) : "";
    }

    Object kindList(String group, String idKey, String titleKey, String commentsKey) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Kind kind : kinds) {
            if (kind.group.equals(group)) {
                Map<String, Object> row = map(idKey, kind.id, titleKey, kind.title);
                if (commentsKey != null) {
                    row.put(commentsKey, kind.comments);
                }
                rows.add(row);
            }
        }
        return list(rows);
    }

    /** The names of one ranking kind, found by its id among the groups given. */
    Object ranking(String id, String... groups) {
        Kind kind = kinds.stream().filter(k -> k.id.equals(id) && Arrays.asList(groups).contains(k.group)).findFirst().orElse(null);
        if (kind == null) {
            return "fail";
        }
        List<Name> chosen = new ArrayList<>();
        Map<String, String> rule = new HashMap<>();
        for (String part : kind.rule.split(";")) {
            rule.put(part.replaceFirst("=.*", ""), part.replaceFirst("^[^=]*=?", ""));
        }
        if (rule.containsKey("list")) {
            for (String namae : rule.get("list").split(",")) {
                chosen.add(find(namae, kind.sex));
            }
        } else {
            List<Name> boys = names.stream().filter(n -> n.sex.equals("0")).collect(Collectors.toList());
            List<Name> girls = names.stream().filter(n -> n.sex.equals("1")).collect(Collectors.toList());
            for (int i = 0; i < Math.max(boys.size(), girls.size()); i++) {
                for (List<Name> side : List.of(boys, girls)) {
                    if (i < side.size() && (kind.sex.equals("-") || kind.sex.equals(side.get(i).sex))) {
                        chosen.add(side.get(i));
                    }
                }
            }
            chosen.removeIf(n -> rule.containsKey("chars") && n.namae.codePointCount(0, n.namae.length()) != Integer.parseInt(rule.get("chars"))
                    || rule.containsKey("kana") && !n.namae.chars().allMatch(c -> c >= 'ぁ' && c <= 'ヶ')
                    || rule.containsKey("genre") && Arrays.stream(rule.get("genre").split(",")).noneMatch(g -> n.genres.contains(Integer.parseInt(g))));
            if (rule.containsKey("access")) {
                Map<Name, Long> looked = new HashMap<>();
                synchronized (accesses) {
                    for (Name n : chosen) {
                        looked.put(n, accesses.stream().filter(a -> a.namae.equals(n.namae) && a.sex.equals(n.sex)).count());
                    }
                }
                chosen.sort(Comparator.comparingLong(n -> -looked.get(n)));
            }
            if (rule.containsKey("limit")) {
                chosen = chosen.subList(0, Math.min(chosen.size(), Integer.parseInt(rule.get("limit"))));
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Name n : chosen) {
            Map<String, Object> row = map("RANK", rows.size() + 1, "NAMAE", n.namae);
            if (!kind.group.equals("trend100")) {
                row.put("YOMI", n.readings.get(0));
            }
            rows.add(row);
        }
        return list(rows);
    }
}
