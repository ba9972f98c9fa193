// Stand-in for the app's server (see StubServer): members, their baby memos and photos, the name
// origins they post, their time capsules, purchases and button taps. All of it lives while the
// server runs.

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Members {

    static class User {
        int userId;
        String email;
        String hashedPassword;
        String nickname;
        String age;
        String sex;
        String job;
        String babyAge;
        String emailValidFlg = "0";
        final String[] birthdays = {"", "", "", "", "", ""};
        final List<String[]> memos = new ArrayList<>();
    }

    static class Post {
        int id;
        int userId;
        String nickname;
        String namae;
        String yurai;
        String image;
        long createdDate;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final List<Post> posts = new ArrayList<>();
    final List<String[]> capsules = new ArrayList<>();
    final List<String[]> orders = new ArrayList<>();
    final Map<String, Integer> taps = new LinkedHashMap<>();
    int nextUserId = 1001;
    int nextPostId = 1;

    Members(Naming naming) {
        naming.members = this;
        Map<String, java.util.function.Function<StubServer.Request, Object>> calls = StubServer.CALLS;
        calls.put("userRegist", this::regist);
        calls.put("userLogin", r -> user(r) == null ? "fail" : "success");
        calls.put("userMyPageJSON", this::myPage);
        calls.put("userMyPage", this::updateMyPage);
        calls.put("userUnregist", this::unregist);
        calls.put("userMyPageImage", this::myPageImage);
        calls.put("namaeMemoJSON", this::memoList);
        calls.put("addNamaeMemo", r -> memo(r, "add"));
        calls.put("deleteNamaeMemo", r -> memo(r, "delete"));
        calls.put("decideNamaeMemo", r -> memo(r, "decide"));
        calls.put("postYurai", this::postYurai);
        calls.put("yuraiListJSON", this::yuraiList);
        calls.put("deleteYurai", this::deleteYurai);
        calls.put("yuraiDelete", this::deleteYurai);
        calls.put("timeCapsule", this::timeCapsule);
        calls.put("purchaseGooglePlay", this::purchase);
        calls.put("buttonLinkAccessUpdate", this::tap);
    }

    /** The member whose email and hashedPassword the request carries, or null. */
    synchronized User user(StubServer.Request r) {
        User user = users.get(r.get("email"));
        return user != null && user.hashedPassword.equals(r.get("hashedPassword")) ? user : null;
    }

    synchronized String userId(StubServer.Request r) {
        User user = user(r);
        return user == null ? "" : Integer.toString(user.userId);
    }

    synchronized Object regist(StubServer.Request r) {
        if (r.get("email").isEmpty() || r.get("hashedPassword").isEmpty() || r.get("nickname").isEmpty()) {
            return "fail";
        }
        if (users.containsKey(r.get("email"))) {
            return "mailaddress-error";
        }
        User user = new User();
        user.userId = nextUserId++;
        user.email = r.get("email");
        user.hashedPassword = r.get("hashedPassword");
        profile(user, r);
        users.put(user.email, user);
        return "success";
    }

    static void profile(User user, StubServer.Request r) {
        user.nickname = r.get("nickname");
        user.age = r.get("age");
        user.sex = r.get("sex");
        user.job = r.get("job");
        user.babyAge = r.get("babyAge");
    }

    synchronized Object myPage(StubServer.Request r) {
        User u = user(r);
        if (u == null) {
            return "fail";
        }
        Map<String, Object> page = Naming.map("EMAIL", u.email, "NICKNAME", u.nickname, "AGE", u.age, "SEX", u.sex, "JOB", u.job,
                "BABYAGE", u.babyAge, "USERID", u.userId, "EMAILVALIDFLG", u.emailValidFlg);
        for (int i = 1; i <= 5; i++) {
            boolean hasImage;
            synchronized (StubServer.IMAGES) {
                hasImage = StubServer.IMAGES.containsKey(imagePath(u, i));
            }
            page.put("HASIMAGEFILE" + i, hasImage ? "1" : "0");
            page.put("BIRTHDAY" + i, u.birthdays[i]);
        }
        return page;
    }

    static String imagePath(User u, int page) {
        return "/profileImages/" + u.userId + "_" + page + ".jpg";
    }

    synchronized Object updateMyPage(StubServer.Request r) {
        User u = users.get(r.get("originEmail"));
        if (u == null || !u.hashedPassword.equals(r.get("originHashedPassword")) || !r.get("email").contains("@")) {
            return "fail";
        }
        if (!r.get("email").equals(u.email) && users.containsKey(r.get("email"))) {
            return "mailaddress-error";
        }
        users.remove(u.email);
        u.email = r.get("email");
        if (!r.get("hashedPassword").isEmpty()) {
            u.hashedPassword = r.get("hashedPassword");
        }
        profile(u, r);
        u.emailValidFlg = r.get("emailValidFlg");
        users.put(u.email, u);
        return "success";
    }

    synchronized Object unregist(StubServer.Request r) {
        User u = user(r);
        if (u == null) {
            return "fail";
        }
        users.remove(u.email);
        return "success";
    }

    /** A memo page's photo (an empty file with deleteImage 0 keeps it) and its birthday (y/M/d). */
    Object myPageImage(StubServer.Request r) {
        User u;
        synchronized (this) {
            u = users.values().stream().filter(x -> Integer.toString(x.userId).equals(r.get("userId"))).findFirst().orElse(null);
        }
        int page = r.get("page").matches("[1-5]") ? Integer.parseInt(r.get("page")) : 0;
        if (u == null || page == 0) {
            return "fail";
        }
        byte[] file = r.files.get("file");
        synchronized (StubServer.IMAGES) {
            if (r.get("deleteImage").equals("1")) {
                StubServer.IMAGES.remove(imagePath(u, page));
            } else if (file != null && file.length > 0) {
                StubServer.IMAGES.put(imagePath(u, page), file);
            }
        }
        try {
            u.birthdays[page] = r.get("birthday").isEmpty() ? "" : Long.toString(new SimpleDateFormat("yyyy/M/d").parse(r.get("birthday")).getTime());
        } catch (java.text.ParseException e) {
            return "fail";
        }
        return "success";
    }

    synchronized Object memoList(StubServer.Request r) {
        User u = user(r);
        if (u == null) {
            return "fail";
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] m : u.memos) {
            if (m[0].equals(r.get("page"))) {
                rows.add(Naming.map("MYOJIKANJI", m[1], "NAMAE", m[2], "SEX", m[3]));
            }
        }
        return Naming.list(rows);
    }

    /** Adds, deletes or decides the memo (page, surname, name, sex) of the member; the app keeps the decided name itself. */
    synchronized Object memo(StubServer.Request r, String what) {
        User u = user(r);
        String[] memo = {r.get("page"), r.get("myojiKanji"), r.get("namae"), r.get("sex")};
        if (u == null || !memo[0].matches("[1-5]") || memo[1].isEmpty() || memo[2].isEmpty()) {
            return "fail";
        }
        String[] found = u.memos.stream().filter(m -> m[0].equals(memo[0]) && m[1].equals(memo[1]) && m[2].equals(memo[2]) && m[3].equals(memo[3]))
                .findFirst().orElse(null);
        if (what.equals("add")) {
            if (found == null) {
                u.memos.add(memo);
            }
            return "success";
        }
        if (found == null) {
            return "fail";
        }
        if (what.equals("delete")) {
            u.memos.remove(found);
        }
        return "success";
    }

    synchronized Object postYurai(StubServer.Request r) {
        User u = user(r);
        if (u == null || r.get("namae").isEmpty() || r.get("yurai").trim().isEmpty()) {
            return "fail";
        }
        Post post = new Post();
        post.id = nextPostId++;
        post.userId = u.userId;
        post.nickname = u.nickname;
        post.namae = r.get("namae");
        post.yurai = r.get("yurai").replace("\n", "<br/>");
        post.createdDate = System.currentTimeMillis();
        post.image = "";
        byte[] image = r.files.get("image");
        if (image != null && image.length > 0) {
            post.image = post.id + ".jpg";
            synchronized (StubServer.IMAGES) {
                StubServer.IMAGES.put("/images/yurai/" + post.image, image);
            }
        }
        posts.add(0, post);
        return "success";
    }

    synchronized List<Map<String, Object>> yuraiOf(String namae) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Post p : posts) {
            if (p.namae.equals(namae)) {
                rows.add(Naming.map("YURAI", p.yurai, "CREATEDDATE", p.createdDate, "NICKNAME", p.nickname, "IMAGE", p.image,
                        "ID", p.id, "CREATEDUSERID", Integer.toString(p.userId)));
            }
        }
        return rows;
    }

    /** Every member's posts, newest first, 50 a page. */
    synchronized Object yuraiList(StubServer.Request r) {
        int page = r.get("page").matches("[1-9][0-9]*") ? Integer.parseInt(r.get("page")) : 1;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Post p : posts.subList(Math.min(posts.size(), (page - 1) * 50), Math.min(posts.size(), page * 50))) {
            rows.add(Naming.map("NAMAE", p.namae, "YURAI", p.yurai, "CREATEDDATE", p.createdDate, "NICKNAME", p.nickname, "IMAGE", p.image));
        }
        return Naming.list(rows);
    }

    synchronized Object deleteYurai(StubServer.Request r) {
        User u = user(r);
        boolean removed = u != null && posts.removeIf(p -> Integer.toString(p.id).equals(r.get("id")) && p.userId == u.userId);
        return removed ? "success" : "{\"result\":\"fail\"}";
    }

    /** The member's time capsules and a form that adds one (message, opening date, photo). */
    synchronized Object timeCapsule(StubServer.Request r) {
        User u = user(r);
        if (u == null) {
            return "<html><body><p>ログインしてください。</p></body></html>";
        }
        if (!r.get("message").isEmpty() && r.get("openDate").matches("\\d{4}-\\d{2}-\\d{2}")) {
            String image = "";
            byte[] photo = r.files.get("photo");
            if (photo != null && photo.length > 0) {
                image = "/images/capsule/" + (capsules.size() + 1) + ".jpg";
                synchronized (StubServer.IMAGES) {
                    StubServer.IMAGES.put(image, photo);
                }
            }
            capsules.add(new String[] {Integer.toString(u.userId), r.get("message"), r.get("openDate"), image});
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>タイムカプセル</title></head><body><h3>タイムカプセル</h3><ul>");
        for (String[] c : capsules) {
            if (c[0].equals(Integer.toString(u.userId))) {
                boolean open = c[2].compareTo(today) <= 0;
                html.append("<li>").append(c[2]).append(open ? "：" + escape(c[1]) : " に開けられます");
                if (open && !c[3].isEmpty()) {
                    html.append("<br><img src=\"").append(c[3]).append("\" width=\"120\">");
                }
                html.append("</li>");
            }
        }
        html.append("</ul><form method=\"post\" enctype=\"multipart/form-data\" action=\"timeCapsule.htm\">")
                .append("<input type=\"hidden\" name=\"email\" value=\"").append(escape(u.email)).append("\">")
                .append("<input type=\"hidden\" name=\"hashedPassword\" value=\"").append(u.hashedPassword).append("\">")
                .append("<p>メッセージ<br><textarea name=\"message\"></textarea></p>")
                .append("<p>開ける日<br><input type=\"date\" name=\"openDate\"></p>")
                .append("<p>写真<br><input type=\"file\" name=\"photo\" accept=\"image/*\"></p>")
                .append("<p><input type=\"submit\" value=\"タイムカプセルに入れる\"></p></form></body></html>");
        return html.toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    synchronized Object purchase(StubServer.Request r) {
        if (r.get("orderId").isEmpty() || r.get("productId").isEmpty()) {
            return Naming.map("result", "fail");
        }
        orders.add(new String[] {r.get("orderId"), r.get("productId"), r.get("purchaseTime"), userId(r)});
        System.out.println("order " + r.get("orderId") + " " + r.get("productId") + " by " + userId(r));
        return Naming.map("result", "success");
    }

    synchronized Object tap(StubServer.Request r) {
        if (r.get("buttonName").isEmpty() || r.get("accessDate").isEmpty()) {
            return "fail";
        }
        taps.merge(r.get("appName") + " " + r.get("buttonName") + " " + r.get("accessDate"), 1, Integer::sum);
        return "success";
    }
}
