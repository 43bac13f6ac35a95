package com.garvilix.santamaria.server;

import com.garvilix.santamaria.data.AppData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's outside services, on the JDK's HTTP server at 127.0.0.1: the XML backend
 * (AppData.HOST, POST /SantamariaWcfService/&lt;request&gt;), the SGIS address API
 * (AppData.SGIS_API_URL, GET /OpenAPI3/...) and the institution image store (AppData.IMAGE_URL,
 * GET /Storage/InstitutionImage/&lt;name&gt;.png, drawn placeholders). The data lives in memory,
 * seeded at start from BackendData.tsv beside this file (invented sample data).
 */
public class BackendServer {
    private static final String SERVICE = "/SantamariaWcfService/";
    private static final String IMAGES = "/Storage/InstitutionImage/";
    private static final String SGIS = "/OpenAPI3/";
    private static final int PAGE = 20;
    /** Radius of GetSearchSubWayList around the station, in km. */
    private static final double NEAR_KM = 3;
    private static final Pattern FIELD = Pattern.compile("<(\\w+)\\s*/>|<(\\w+)>([^<]*)</\\2>");
    private static final Pattern IMAGE = Pattern.compile("inst(\\d+)_(\\d+)\\.png");
    private static final Map<String, CoordinateTransform> TRANSFORMS = new ConcurrentHashMap<>();
    private static final String AUTH_ERROR = "{\"errMsg\":\"인증 정보가 존재하지 않습니다\",\"errCd\":-401}";

    private final HttpServer server;
    /** Table name (a data file section) to rows; a row maps column names to text. */
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private BackendServer(int port) throws IOException {
        load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // No executor: one thread serves the requests in turn, so the tables need no locks.
        server.createContext("/", this::handle);
        server.start();
    }

    /** The data alone, with no HTTP server: where ShadowGeocoder finds its regions. */
    BackendServer() throws IOException {
        load();
        server = null;
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** Points the app's service addresses at this server. */
    public void pointAppData() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppData.HOST = base + SERVICE;
        AppData.IMAGE_URL = base + IMAGES;
        AppData.SGIS_API_URL = base + SGIS;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8750;
        start(port);
        System.out.println("BackendServer listening on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    // ---- data ----

    private void load() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("BackendData.tsv"), StandardCharsets.UTF_8))) {
            List<Map<String, String>> table = null;
            String[] columns = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[")) {
                    table = rows(line.substring(1, line.length() - 1));
                    columns = null;
                } else if (columns == null) {
                    columns = line.split("\t");
                } else {
                    String[] cells = line.split("\t", -1);
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 0; i < columns.length; i++) row.put(columns[i], i < cells.length ? cells[i] : "");
                    table.add(row);
                }
            }
        }
        for (Map<String, String> region : rows("Region")) {
            double[] xy = transform(4166, 5179, num(region.get("Longitude")), num(region.get("Latitude")));
            region.put("x_coor", String.format(Locale.ROOT, "%.0f", xy[0]));
            region.put("y_coor", String.format(Locale.ROOT, "%.0f", xy[1]));
            String cd = region.get("cd");
            region.put("full_addr", cd.length() == 2 ? region.get("addr_name")
                    : find("Region", "cd", cd.substring(0, cd.length() == 5 ? 2 : 5)).get("full_addr") + " " + region.get("addr_name"));
        }
        for (Map<String, String> institution : rows("Institution")) {
            String code = institution.get("ADongCode");
            institution.put("SidoName", find("Region", "cd", code.substring(0, 2)).get("addr_name"));
            institution.put("SigunguName", find("Region", "cd", code.substring(0, 5)).get("addr_name"));
            institution.put("DongName", find("Region", "cd", code.substring(0, 7)).get("addr_name"));
            institution.put("Address", institution.get("SidoName") + " " + institution.get("SigunguName") + " " + institution.get("Road"));
            List<String> names = new ArrayList<>();
            for (int i = 1; i <= Integer.parseInt(institution.get("Images")); i++) names.add("inst" + institution.get("InstitutionSeq") + "_" + i + ".png");
            institution.put("RepresentImageUrl", names.isEmpty() ? "" : names.get(0));
            institution.put("ImageUrlList", String.join(",", names));
        }
    }

    List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, name -> new ArrayList<>());
    }

    /** The first row of the table whose column holds the value, or null. */
    Map<String, String> find(String table, String column, String value) {
        for (Map<String, String> row : rows(table)) if (row.get(column).equals(value)) return row;
        return null;
    }

    /** The dong (a 7-digit region) whose centre is nearest to the point. */
    Map<String, String> nearestDong(double latitude, double longitude) {
        double[] from = {latitude, longitude};
        return select("Region", r -> r.get("cd").length() == 7).stream().min(Comparator.comparingDouble(r -> km(from, r))).get();
    }

    private List<Map<String, String>> select(String table, Predicate<Map<String, String>> test) {
        return rows(table).stream().filter(test).collect(Collectors.toList());
    }

    private String nextSeq(String table, String column) {
        int max = 0;
        for (Map<String, String> row : rows(table)) max = Math.max(max, Integer.parseInt(row.get(column)));
        return String.valueOf(max + 1);
    }

    private Map<String, String> add(String table, String... columnsAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        rows(table).add(row);
        return row;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static <T> List<T> page(List<T> all, String pageNumber) {
        int from = (Math.max(1, parseInt(pageNumber, 1)) - 1) * PAGE;
        return from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String type = "application/xml; charset=utf-8";
        byte[] reply;
        try {
            if (path.startsWith(SERVICE)) {
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                String name = path.substring(SERVICE.length());
                reply = (contentType != null && contentType.startsWith("multipart/")
                        ? upload(multipart(body, contentType))
                        : service(name, fields(new String(body, StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(SGIS)) {
                type = "application/json; charset=utf-8";
                reply = sgis(path.substring(SGIS.length()), query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(IMAGES) && (reply = image(path.substring(IMAGES.length()))) != null) {
                type = "image/png";
            } else {
                status = 404;
                type = "text/plain; charset=utf-8";
                reply = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The child elements of a VPREQ document; an empty body or "null" gives none. */
    private static Map<String, String> fields(String body) {
        Map<String, String> fields = new HashMap<>();
        Matcher matcher = FIELD.matcher(body);
        while (matcher.find()) {
            if (matcher.group(1) != null) fields.put(matcher.group(1), "");
            else fields.put(matcher.group(2), matcher.group(3).replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"));
        }
        return fields;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** Form parts by name: {file name or null, content as ISO-8859-1 text}. */
    private static Map<String, String[]> multipart(byte[] body, String contentType) {
        Map<String, String[]> parts = new HashMap<>();
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            parts.put(name.group(1), new String[]{file.find() ? file.group(1) : null, part.substring(head + 4, part.length() - 2)});
        }
        return parts;
    }

    private static String text(String[] part) {
        return part == null ? "" : new String(part[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    // ---- XML replies ----

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Compact list of model elements, each with the given fields in order; IsResult is "true" unless set. */
    private static String list(String model, List<Map<String, String>> rows, String... fields) {
        StringBuilder xml = new StringBuilder("<ArrayOf" + model + ">");
        for (Map<String, String> row : rows) {
            xml.append('<').append(model).append('>');
            for (String field : fields) {
                String value = row.getOrDefault(field, field.equals("IsResult") ? "true" : "");
                xml.append('<').append(field).append('>');
                if (field.equals("ImageUrlList")) {
                    for (String url : value.split(",")) if (!url.isEmpty()) xml.append("<string>").append(escape(url)).append("</string>");
                } else {
                    xml.append(escape(value));
                }
                xml.append("</").append(field).append('>');
            }
            xml.append("</").append(model).append('>');
        }
        return xml.append("</ArrayOf").append(model).append('>').toString();
    }

    /** One model element with IsResult false: what every list parser's caller reads as no data or failure. */
    private static String fail(String model, String failText) {
        Map<String, String> row = new HashMap<>();
        row.put("IsResult", "false");
        row.put("FailText", failText);
        return list(model, Collections.singletonList(row), "IsResult", "FailText");
    }

    private static String result(boolean isResult, String failText, String objectData) {
        return "<ResultModel><FailText>" + escape(failText) + "</FailText><IsResult>" + isResult
                + "</IsResult><ObjectData>" + escape(objectData) + "</ObjectData></ResultModel>";
    }

    private String service(String name, Map<String, String> q) {
        switch (name) {
            case "InstitutionCheck": return institutionCheck(q.getOrDefault("UpdateDate", ""));
            case "GetSubWayList": return rows("SubWay").isEmpty() ? fail("SubWayModel", "0300/지하철역 정보가 없습니다.")
                    : list("SubWayModel", rows("SubWay"), "Latitude", "Longitude", "SubWayLine", "SubWayName", "SubWayType", "IsResult", "FailText");
            case "GetCategoryInfo": return list("CategoryInfoModel", rows("Category"), "CategoryCode", "CategoryName", "Description", "IsResult", "FailText");
            case "GetServiceCode": return list("ServiceModel", rows("Service"), "CategoryCode", "ServiceCode", "ServiceName", "Description", "IsResult", "FailText");
            case "UserCheck": return userCheck(q);
            case "UserInsert": return userInsert(q);
            case "UserTypeCheck":
            case "GetUserTypeCheck": return userTypeCheck(q.get("UserSeq"));
            case "GetRecentSearchList": return recentSearchList(q.get("UserSeq"));
            case "GetNoticeList": return noticeList(q.get("PageNumber"), q.get("NoticeType"));
            case "GetNoticeInfo": return noticeInfo(q.get("NoticeSeq"));
            case "GetInstitutionSearchList": return institutionSearchList(q);
            case "GetInstitutionDetailInfo": return institutionDetailInfo(q.get("UserSeq"), q.get("InstitutionSeq"));
            case "GetInstitutionDetail": return institutionDetail(q);
            case "GetIsPushInstitutionList": return institutions(select("Institution", i -> listed(i) && i.get("IsPush").equals("1"))
                    .stream().limit(3).collect(Collectors.toList()));
            case "GetSearchSubWayList": return searchSubWayList(q);
            case "GetReviewInfo": return reviewInfo(q.get("InstitutionSeq"), q.get("PageNumber"));
            case "InsertReview": return insertReview(q);
            case "SetCallHistory": return setCallHistory(q);
            case "GetSurveyCount": return surveyCount(q.get("UserSeq"));
            case "GetSurveyList": return surveyList(q.get("UserSeq"), q.get("PageNumber"));
            case "UpdateSurveyStatus": return updateSurveyStatus(q.get("UserSeq"), q.get("SurveySeq"), q.get("Status"));
            case "InsertSurvey": return insertSurvey(q);
            case "GetLicenseList": return licenseList(q.get("UserSeq"));
            case "DeleteLicenseImage": return rows("License").removeIf(l -> l.get("UserSeq").equals(q.get("UserSeq")) && l.get("LicenseType").equals(q.get("LicenseType")))
                    ? result(true, "", q.get("UserSeq")) : result(false, "9900/삭제할 자격증이 없습니다.", "-1");
            default: return result(false, "9999/알 수 없는 요청입니다: " + name, "-1");
        }
    }

    // ---- start: institutions, users ----

    private String institutionCheck(String updateDate) {
        boolean all = updateDate.isEmpty() || updateDate.equals("-1") || updateDate.equals("null");
        List<Map<String, String>> changed = select("Institution", i -> all || i.get("UpdateDate").compareTo(updateDate) > 0);
        return changed.isEmpty() ? fail("InstitutionModel", "0000/새로 바뀐 기관이 없습니다.")
                : list("InstitutionModel", changed, "DongName", "InstitutionName", "InstitutionSeq", "Latitude", "Longitude", "SidoName",
                "SigunguName", "ServiceCode", "RepresentImageUrl", "CategoryCode", "ADongCode", "UpdateDate", "IsCertification", "IsUsed", "IsResult", "FailText");
    }

    /** Decrypts a field that the app wrote with util.AEScrypt; "" stays "", undecryptable text is kept. */
    static String decrypt(String text) {
        if (text == null || text.isEmpty()) return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("garvilixSantaMar".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("santamariaGarvil".getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return text;
        }
    }

    /** "+82 10-1234-5678" and "010-1234-5678" both give "01012345678". */
    private static String phone(String encrypted) {
        String plain = decrypt(encrypted).trim();
        String digits = plain.replaceAll("\\D", "");
        return plain.startsWith("+82") ? "0" + digits.substring(2) : digits;
    }

    private String userCheck(Map<String, String> q) {
        Map<String, String> user = find("User", "Phone", phone(q.get("Phone")));
        if (user == null) return result(false, "0100/가입되지 않은 전화번호입니다.", "-1");
        if (!q.getOrDefault("PushKey", "").isEmpty()) user.put("PushKey", q.get("PushKey"));
        return result(true, "", user.get("UserSeq"));
    }

    private String userInsert(Map<String, String> q) {
        String phone = phone(q.get("Phone"));
        if (phone.isEmpty()) return result(false, "0201/전화번호가 없습니다.", "-1");
        if (find("User", "Phone", phone) != null) return result(false, "0202/중복된 전화번호입니다.", "-1");
        Map<String, String> user = add("User", "UserSeq", nextSeq("User", "UserSeq"), "Phone", phone, "PushKey", q.getOrDefault("PushKey", ""),
                "UserName", q.getOrDefault("UserName", ""), "UserType", "1", "IsCertification", "false", "RegisteredDate", now());
        return result(true, "", user.get("UserSeq"));
    }

    private String userTypeCheck(String userSeq) {
        Map<String, String> user = find("User", "UserSeq", String.valueOf(userSeq));
        return user == null ? result(false, "9900/사용자 정보가 없습니다.", "-1")
                : result(Boolean.parseBoolean(user.get("IsCertification")), "", user.get("UserType"));
    }

    // ---- institutions ----

    /** Certified and in use: the institutions that lists and searches show. */
    private static boolean listed(Map<String, String> institution) {
        return institution.get("IsCertification").equals("1") && institution.get("IsUsed").equals("1");
    }

    /** Degrees, decrypted from two fields; null when either is missing or not a number. */
    private static double[] point(String latitude, String longitude) {
        try {
            return new double[]{num(decrypt(latitude)), num(decrypt(longitude))};
        } catch (Exception e) {
            return null;
        }
    }

    private static double km(double[] from, Map<String, String> institution) {
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(num(institution.get("Latitude")));
        double dLat = lat2 - lat1, dLng = Math.toRadians(num(institution.get("Longitude")) - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A copy of the institution with Distance (km from the point, if any), ReviewCount and AverageStar. */
    private Map<String, String> withFigures(Map<String, String> institution, double[] from) {
        Map<String, String> copy = new HashMap<>(institution);
        if (from != null) copy.put("Distance", String.format(Locale.ROOT, "%.1f", km(from, institution)));
        List<Map<String, String>> reviews = select("Review", r -> r.get("InstitutionSeq").equals(institution.get("InstitutionSeq")));
        double sum = 0;
        for (Map<String, String> review : reviews) sum += num(review.get("StarScore"));
        copy.put("ReviewCount", String.valueOf(reviews.size()));
        copy.put("AverageStar", String.valueOf(reviews.isEmpty() ? 0 : sum / reviews.size()));
        return copy;
    }

    private static void sortByDistance(List<Map<String, String>> institutions, double[] from) {
        if (from != null) institutions.sort(Comparator.comparingDouble(i -> km(from, i)));
    }

    /** Whether the institution lies under one of the area codes (a 2, 5 or 7 digit prefix); no codes match all. */
    private static boolean inAreas(Map<String, String> institution, List<String> codes) {
        return codes.isEmpty() || codes.stream().anyMatch(code -> institution.get("ADongCode").startsWith(code));
    }

    private static List<String> codes(String... texts) {
        List<String> codes = new ArrayList<>();
        for (String text : texts) if (text != null) for (String code : text.split(",")) if (!code.trim().isEmpty()) codes.add(code.trim());
        return codes;
    }

    /**
     * Whether the institution offers what a survey asks for: RequestService (1 facility, 2 home,
     * 3 dementia) and Optional (its menu codes) map to CategoryCode and ServiceCode through the
     * SurveyService table. No RequestService matches all; one with no mapping (0, products) none.
     */
    private boolean offers(Map<String, String> institution, String requestService, String optional) {
        if (requestService == null || requestService.isEmpty()) return true;
        for (String option : codes(optional).isEmpty() ? Collections.singletonList("*") : codes(optional)) {
            Map<String, String> wanted = null;
            for (Map<String, String> row : rows("SurveyService")) {
                if (row.get("RequestService").equals(requestService) && (row.get("Optional").equals(option) || (wanted == null && row.get("Optional").equals("*")))) wanted = row;
            }
            if (wanted != null && wanted.get("CategoryCode").equals(institution.get("CategoryCode"))
                    && (wanted.get("ServiceCode").equals("*") || codes(institution.get("ServiceCode")).contains(wanted.get("ServiceCode")))) return true;
        }
        return false;
    }

    private String institutionSearchList(Map<String, String> q) {
        double[] gps = point(q.get("GpsLatitude"), q.get("GpsLongitude"));
        List<Map<String, String>> found;
        String searchType = q.getOrDefault("SearchType", "");
        if (searchType.equals("0")) {
            Map<String, String> survey = find("Survey", "SurveySeq", q.getOrDefault("SurveySeq", ""));
            if (survey == null) return fail("InstitutionDetailModel", "0701/추천 요청을 찾을 수 없습니다.");
            List<String> areas = codes(survey.get("PreferenceArea"));
            found = select("Institution", i -> listed(i) && inAreas(i, areas) && offers(i, survey.get("RequestService"), survey.get("Optional")));
        } else if (searchType.equals("1") || searchType.equals("2")) {
            double[] top = point(q.get("TopLatitude"), q.get("TopLongitude"));
            double[] bottom = point(q.get("BottomLatitude"), q.get("BottomLongitude"));
            if (top == null || bottom == null) return fail("InstitutionDetailModel", "0701/지도 범위가 없습니다.");
            String category = searchType.equals("2") ? q.getOrDefault("CategoryCode", "") : "";
            found = select("Institution", i -> listed(i) && (category.isEmpty() || i.get("CategoryCode").equals(category))
                    && num(i.get("Latitude")) >= bottom[0] && num(i.get("Latitude")) <= top[0]
                    && num(i.get("Longitude")) >= bottom[1] && num(i.get("Longitude")) <= top[1]);
        } else if (searchType.equals("3")) {
            List<String> areas = codes(q.get("ADongCode1"), q.get("ADongCode2"), q.get("ADongCode3"));
            found = select("Institution", i -> listed(i) && inAreas(i, areas) && offers(i, q.get("CategoryCode"), q.get("ServiceCode")));
        } else {
            return fail("InstitutionDetailModel", "0701/알 수 없는 검색 방식입니다.");
        }
        sortByDistance(found, gps);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> institution : page(found, q.get("PageNumber"))) {
            Map<String, String> row = withFigures(institution, gps);
            row.put("TotalCount", String.valueOf(found.size()));
            rows.add(row);
        }
        return rows.isEmpty() ? fail("InstitutionDetailModel", "0700/더 이상 기관이 없습니다.")
                : list("InstitutionDetailModel", rows, "InstitutionSeq", "InstitutionName", "Address", "AddressDetail", "Latitude", "Longitude",
                "CategoryCode", "ServiceCode", "RepresentImageUrl", "Tel", "Distance", "ReviewCount", "AverageStar", "IsResult", "FailText", "TotalCount");
    }

    /** Keeps the institution as the user's most recent view (the list runs oldest to newest). */
    private void recordView(String userSeq, String institutionSeq) {
        if (find("User", "UserSeq", String.valueOf(userSeq)) == null) return;
        rows("Recent").removeIf(r -> r.get("UserSeq").equals(userSeq) && r.get("InstitutionSeq").equals(institutionSeq));
        add("Recent", "UserSeq", userSeq, "InstitutionSeq", institutionSeq, "RegisteredDate", now());
    }

    private String institutionDetailInfo(String userSeq, String institutionSeq) {
        Map<String, String> institution = find("Institution", "InstitutionSeq", String.valueOf(institutionSeq));
        if (institution == null) return fail("InstitutionDetailModel", "0800/기관 정보가 없습니다.");
        recordView(userSeq, institutionSeq);
        return list("InstitutionDetailModel", Collections.singletonList(withFigures(institution, null)), "InstitutionName", "Address", "AddressDetail",
                "CategoryCode", "ServiceCode", "Distance", "ReviewCount", "AverageStar", "Latitude", "Longitude", "ImageUrlList", "Tel", "Since",
                "Capacity", "Resident", "Remaining", "Waiting", "IsResult", "FailText", "Cook", "Doctor", "Physical", "Dietitian", "SocialWorker",
                "Nurse", "CareWorker", "Rating", "HomePage", "Blog", "CompanyProfile", "CompanyRep");
    }

    private String institutionDetail(Map<String, String> q) {
        Map<String, String> institution = find("Institution", "InstitutionSeq", q.getOrDefault("InstitutionSeq", ""));
        if (institution == null) return "<ArrayOfInstitutionDetailModel/>";
        recordView(q.get("UserSeq"), q.get("InstitutionSeq"));
        return list("InstitutionDetailModel", Collections.singletonList(withFigures(institution, point(q.get("GpsLatitude"), q.get("GpsLongitude")))),
                "Address", "AddressDetail", "CategoryCode", "Distance", "ImageUrlList", "InstitutionName", "InstitutionSeq", "Premium", "Latitude", "Longitude", "Tel");
    }

    /** InstitutionModel rows as the lists of CenterList and CenterDetatil read them; none gives an empty list. */
    private String institutions(List<Map<String, String>> rows) {
        return list("InstitutionModel", rows, "DongName", "InstitutionName", "InstitutionSeq", "Latitude", "Longitude", "SidoName", "SigunguName",
                "Distance", "Premium", "RepresentImageUrl", "CategoryCode", "ADongCode", "IsResult", "FailText");
    }

    private String searchSubWayList(Map<String, String> q) {
        double[] station = point(q.get("GpsLatitude"), q.get("GpsLongitude"));
        if (station == null) return institutions(Collections.emptyList());
        String category = q.getOrDefault("CategoryCode", "");
        boolean anyCategory = category.isEmpty() || category.equals("null");
        List<Map<String, String>> near = select("Institution", i -> listed(i) && (anyCategory || i.get("CategoryCode").equals(category)) && km(station, i) <= NEAR_KM);
        sortByDistance(near, station);
        return institutions(near.stream().map(i -> withFigures(i, station)).collect(Collectors.toList()));
    }

    private String recentSearchList(String userSeq) {
        List<Map<String, String>> recent = new ArrayList<>();
        for (Map<String, String> view : select("Recent", r -> r.get("UserSeq").equals(userSeq))) {
            recent.add(0, find("Institution", "InstitutionSeq", view.get("InstitutionSeq")));
        }
        return list("RecentSearchModel", recent, "DongName", "InstitutionName", "InstitutionSeq", "SigunguName");
    }

    // ---- reviews, calls ----

    private String reviewInfo(String institutionSeq, String pageNumber) {
        List<Map<String, String>> reviews = select("Review", r -> r.get("InstitutionSeq").equals(institutionSeq));
        Collections.reverse(reviews);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> review : page(reviews, pageNumber)) {
            Map<String, String> row = new HashMap<>(review);
            Map<String, String> user = find("User", "UserSeq", review.get("UserSeq"));
            row.put("Phone", user == null ? "" : user.get("Phone"));
            row.put("TotalReviewCount", String.valueOf(reviews.size()));
            rows.add(row);
        }
        return rows.isEmpty() ? fail("ReviewModel", "0900/등록된 후기가 없습니다.")
                : list("ReviewModel", rows, "ReviewSeq", "Phone", "StarScore", "Content", "RegisteredDate", "TotalReviewCount", "IsResult", "FailText");
    }

    private String insertReview(Map<String, String> q) {
        int star = parseInt(q.getOrDefault("StarScore", ""), -1);
        if (find("User", "UserSeq", q.getOrDefault("UserSeq", "")) == null) return result(false, "1201/사용자 정보가 없습니다.", "-1");
        if (find("Institution", "InstitutionSeq", q.getOrDefault("InstitutionSeq", "")) == null) return result(false, "1202/기관 정보가 없습니다.", "-1");
        if (star < 0 || star > 5) return result(false, "1203/별점은 0에서 5 사이입니다.", "-1");
        Map<String, String> review = add("Review", "ReviewSeq", nextSeq("Review", "ReviewSeq"), "UserSeq", q.get("UserSeq"), "InstitutionSeq",
                q.get("InstitutionSeq"), "StarScore", String.valueOf(star), "Content", q.getOrDefault("Content", ""), "RegisteredDate", now());
        return result(true, "", review.get("ReviewSeq"));
    }

    private String setCallHistory(Map<String, String> q) {
        if (find("Institution", "InstitutionSeq", q.getOrDefault("InstitutionSeq", "")) == null) return result(false, "0401/기관 정보가 없습니다.", "-1");
        add("CallHistory", "UserSeq", q.getOrDefault("UserSeq", ""), "InstitutionSeq", q.get("InstitutionSeq"), "CallDuration", decrypt(q.get("CallDuration")),
                "Destcription", decrypt(q.get("Destcription")), "RegisteredDate", q.getOrDefault("RegisteredDate", now()));
        return result(true, "", q.get("InstitutionSeq"));
    }

    // ---- notices ----

    private String noticeList(String pageNumber, String noticeType) {
        List<Map<String, String>> notices = select("Notice", n -> n.get("NoticeType").equals(noticeType));
        notices.sort(Comparator.comparing((Map<String, String> n) -> n.get("RegistDate"))
                .thenComparingInt(n -> Integer.parseInt(n.get("NoticeSeq"))).reversed());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> notice : page(notices, pageNumber)) {
            Map<String, String> row = new HashMap<>(notice);
            row.put("TotalCount", String.valueOf(notices.size()));
            rows.add(row);
        }
        return rows.isEmpty() ? fail("NoticeModel", "0500/공지사항이 없습니다.") : notices(rows);
    }

    private String noticeInfo(String noticeSeq) {
        Map<String, String> notice = find("Notice", "NoticeSeq", String.valueOf(noticeSeq));
        return notice == null ? fail("NoticeModel", "0600/공지사항을 찾을 수 없습니다.") : notices(Collections.singletonList(notice));
    }

    private static String notices(List<Map<String, String>> rows) {
        return list("NoticeModel", rows, "NoticeSeq", "NoticeType", "RegistDate", "Title", "TotalCount", "Contents", "IsResult", "FailText");
    }

    // ---- surveys ----

    private List<Map<String, String>> surveys(String userSeq, String... statuses) {
        List<String> wanted = Arrays.asList(statuses);
        return select("Survey", s -> s.get("UserSeq").equals(userSeq) && wanted.contains(s.get("Status")));
    }

    private String surveyCount(String userSeq) {
        if (find("User", "UserSeq", String.valueOf(userSeq)) == null) return result(false, "1101/사용자 정보가 없습니다.", "-1");
        int unread = surveys(userSeq, "0").size();
        return unread == 0 ? result(false, "1100/새 추천이 없습니다.", "0") : result(true, "", String.valueOf(unread));
    }

    private String surveyList(String userSeq, String pageNumber) {
        List<Map<String, String>> surveys = surveys(userSeq, "0", "1");
        Collections.reverse(surveys);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> survey : page(surveys, pageNumber)) {
            Map<String, String> row = new HashMap<>(survey);
            row.put("SurveyCount", String.valueOf(surveys.size()));
            rows.add(row);
        }
        return rows.isEmpty() ? fail("SurveyModel", "1000/추천 내역이 없습니다.")
                : list("SurveyModel", rows, "SurveySeq", "RequestService", "Optional", "RecommendDate", "InstitutionSeq", "Status", "SurveyCount", "IsResult", "FailText");
    }

    /** Status "1" marks one survey read; "3" deletes the user's read surveys, "4" all of them. */
    private String updateSurveyStatus(String userSeq, String surveySeq, String status) {
        List<Map<String, String>> changed;
        if ("1".equals(status)) changed = select("Survey", s -> s.get("SurveySeq").equals(surveySeq) && s.get("UserSeq").equals(userSeq) && !s.get("Status").matches("[34]"));
        else if ("3".equals(status)) changed = surveys(userSeq, "1");
        else if ("4".equals(status)) changed = surveys(userSeq, "0", "1");
        else return result(false, "1401/알 수 없는 상태값입니다.", "-1");
        if (status.equals("1") && changed.isEmpty()) return result(false, "1400/추천 내역이 없습니다.", "-1");
        for (Map<String, String> survey : changed) survey.put("Status", status);
        return result(true, "", String.valueOf(changed.size()));
    }

    /** Stores the survey unread, with the best listed institution of its areas and service as the recommendation. */
    private String insertSurvey(Map<String, String> q) {
        if (find("User", "UserSeq", q.getOrDefault("UserSeq", "")) == null) return result(false, "1301/사용자 정보가 없습니다.", "-1");
        List<String> areas = codes(q.get("PreferenceArea"));
        String recommended = select("Institution", i -> listed(i) && inAreas(i, areas) && offers(i, q.get("RequestService"), q.get("Optional"))).stream()
                .map(i -> withFigures(i, null))
                .max(Comparator.comparing((Map<String, String> i) -> !i.get("Premium").equals("0"))
                        .thenComparingInt(i -> Integer.parseInt(i.get("ReviewCount")))
                        .thenComparingInt(i -> -Integer.parseInt(i.get("InstitutionSeq"))))
                .map(i -> i.get("InstitutionSeq")).orElse("0");
        String date = now();
        Map<String, String> survey = add("Survey", "SurveySeq", nextSeq("Survey", "SurveySeq"), "UserSeq", q.get("UserSeq"), "Birthday", q.getOrDefault("Birthday", ""),
                "IsLongtermCare", q.getOrDefault("IsLongtermCare", ""), "PreferenceArea", q.getOrDefault("PreferenceArea", ""),
                "RequestService", q.getOrDefault("RequestService", ""), "Optional", q.getOrDefault("Optional", ""),
                "InstitutionSeq", recommended, "RecommendDate", date, "Status", "0", "RegisteredDate", date);
        return result(true, "", survey.get("SurveySeq"));
    }

    // ---- licenses ----

    private String licenseList(String userSeq) {
        List<Map<String, String>> licenses = select("License", l -> l.get("UserSeq").equals(userSeq));
        licenses.sort(Comparator.comparingInt(l -> Integer.parseInt(l.get("LicenseType"))));
        return list("UserLicenseModel", licenses, "UserSeq", "LicenseType", "Attachment", "AttachmentName", "AttachmentType", "Success");
    }

    /** UploadLicenseImage: keeps one image per user and license type. */
    private String upload(Map<String, String[]> parts) {
        String userSeq = text(parts.get("UserSeq")).trim(), licenseType = text(parts.get("LicenseType")).trim();
        String[] image = parts.get("UploadImage");
        if (find("User", "UserSeq", userSeq) == null || parseInt(licenseType, 0) < 1 || image == null) {
            return result(false, "9901/자격증 정보가 없습니다.", "-1");
        }
        rows("License").removeIf(l -> l.get("UserSeq").equals(userSeq) && l.get("LicenseType").equals(licenseType));
        String name = image[0] == null ? "" : image[0].substring(image[0].lastIndexOf('/') + 1);
        add("License", "UserSeq", userSeq, "LicenseType", licenseType,
                "Attachment", Base64.getEncoder().encodeToString(image[1].getBytes(StandardCharsets.ISO_8859_1)),
                "AttachmentName", name, "AttachmentType", text(parts.get("AttachmentType")), "Success", "true");
        return result(true, "", userSeq);
    }

    // ---- SGIS address API ----

    private String sgis(String path, Map<String, String> q) {
        if (path.equals("auth/authentication.json")) {
            // Any non-empty key and secret pass here, while SGIS accepts only registered service
            // keys.
            if (q.getOrDefault("consumer_key", "").isEmpty() || q.getOrDefault("consumer_secret", "").isEmpty()) return AUTH_ERROR;
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return "{\"result\":{\"accessToken\":\"" + token + "\",\"accessTimeout\":\"" + (System.currentTimeMillis() + 4 * 3600_000L)
                    + "\"},\"errMsg\":\"Success\",\"errCd\":0}";
        }
        // A token issued here stays valid for the life of the process, and its accessTimeout is
        // never checked, while SGIS refuses a token once it has timed out.
        if (!tokens.contains(q.getOrDefault("accessToken", ""))) return AUTH_ERROR;
        if (path.equals("addr/stage.json")) {
            String cd = q.getOrDefault("cd", "");
            int length = cd.isEmpty() ? 2 : cd.length() + (cd.length() == 2 ? 3 : 2);
            List<String> rows = new ArrayList<>();
            for (Map<String, String> region : select("Region", r -> r.get("cd").length() == length && r.get("cd").startsWith(cd))) {
                rows.add(String.format("{\"addr_name\":\"%s\",\"cd\":\"%s\",\"x_coor\":\"%s\",\"y_coor\":\"%s\",\"full_addr\":\"%s\"}", region.get("addr_name"),
                        region.get("cd"), region.get("x_coor"), region.get("y_coor"), region.get("full_addr")));
            }
            return rows.isEmpty() ? "{\"errMsg\":\"검색결과가 존재하지 않습니다\",\"errCd\":-100}"
                    : "{\"result\":[" + String.join(",", rows) + "],\"errMsg\":\"Success\",\"errCd\":0}";
        }
        if (path.equals("transformation/transcoord.json")) {
            try {
                double[] to = transform(Integer.parseInt(q.get("src")), Integer.parseInt(q.get("dst")), num(q.get("posX")), num(q.get("posY")));
                return String.format(Locale.ROOT, "{\"result\":{\"posX\":%.7f,\"posY\":%.7f},\"errMsg\":\"Success\",\"errCd\":0}", to[0], to[1]);
            } catch (Exception e) {
                return "{\"errMsg\":\"좌표 변환에 실패했습니다\",\"errCd\":-100}";
            }
        }
        return "{\"errMsg\":\"지원하지 않는 서비스입니다\",\"errCd\":-100}";
    }

    /** x/y (longitude/latitude for geographic systems) from one EPSG system to another. */
    private static double[] transform(int src, int dst, double x, double y) {
        CRSFactory factory = new CRSFactory();
        ProjCoordinate to = new ProjCoordinate();
        TRANSFORMS.computeIfAbsent(src + ">" + dst, key -> new CoordinateTransformFactory()
                .createTransform(factory.createFromName("EPSG:" + src), factory.createFromName("EPSG:" + dst))).transform(new ProjCoordinate(x, y), to);
        return new double[]{to.x, to.y};
    }

    // ---- images ----

    /** The PNG of an institution's picture, drawn once: a disc in the institution's colour, darker for later pictures. */
    private byte[] image(String name) throws IOException {
        Matcher matcher = IMAGE.matcher(name);
        Map<String, String> institution = matcher.matches() ? find("Institution", "InstitutionSeq", matcher.group(1)) : null;
        if (institution == null || !codes(institution.get("ImageUrlList")).contains(name)) return null;
        if (!images.containsKey(name)) {
            int seq = Integer.parseInt(matcher.group(1)), index = Integer.parseInt(matcher.group(2));
            BufferedImage picture = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = picture.createGraphics();
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, 160, 120);
            graphics.setColor(Color.getHSBColor((seq * 0.618034f) % 1, 0.65f, 0.95f - 0.2f * (index - 1)));
            graphics.fillOval(30, 10, 100, 100);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            images.put(name, png.toByteArray());
        }
        return images.get(name);
    }
}
