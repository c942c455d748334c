/*
 * Drives the operation log, login statistic and export, user monitor, user limit and log queue
 * endpoints over HTTP as the admin, seeding rows straight through JdbcTemplate so every check can
 * expect exact values. Each test seeds with the random prefix u and filters or searches on it, so
 * rows left by other runs or tests in the shared database don't change the counts. The login
 * statistics read summary data: one test builds it by calling summaryLoginLog for the private day,
 * the other inserts history rows directly. The counts and records helpers flatten the JSON replies
 * into values that can be compared directly.
 */
package com.garralin.jckj.rest;

import static com.garralin.jckj.rest.AdminClient.form;
import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.SecureUtil;

import com.garralin.jckj.biz.service.sys.SysOplogService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Operation logs, the login summary and statistics, the user monitor, the black list and the log queue monitor through
 * the running application, logged in as the super admin.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@SuppressWarnings({"unchecked", "rawtypes"})
class LogJobsTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private SysOplogService sysOplogService;

    // JUnit builds a new instance for each test method, so each test gets its own prefix and the
    // user, menu, org and system ids derived from it.
    private final String u = "a2l" + RandomUtil.randomNumbers(8);
    /** A day of its own in the past, so that only this run's logins fall in it. */
    private final Date day = DateUtil.offsetDay(DateUtil.parseDate("1990-01-01"), RandomUtil.randomInt(3000));

    @Test
    void operationLogs() {
        AdminClient admin = AdminClient.login(rest, "admin");
        // A system whose id and key are both u, so addMenuOplog can find it by systemKey.
        jdbc.update("insert into sys_system (f_id, f_name, f_key) values (?, ?, ?)", u, "sys " + u, u);
        // Two menus: m1 at the top under parent '-1' and m2 beneath it, which gives addMenuOplog a
        // parent chain to describe.
        jdbc.update("insert into sys_menu (f_id, f_name, f_pid, f_systemid, f_group) values (?, 'top', '-1', ?, 0), (?, 'leaf', ?, ?, 0)",
                u + "m1", u, u + "m2", u + "m1", u);
        // addOne takes a JSON body; the log is found again by its name, which is u.
        assertThat(admin.postJson("/syslog/addOne", "{\"name\":\"" + u + "\",\"optype\":\"add\"}")).containsEntry("code", 200);
        // addMenuOplog takes form fields naming the seeded system key and the leaf menu.
        assertThat(admin.post("/syslog/addMenuOplog", "systemKey", u, "menuId", u + "m2")).containsEntry("code", 200);

        // The filter has the form Q_<field>_S_EQ=<value>; exactly one log must match the unique
        // name.
        List<Map> added = records(admin.get("/syslog/queryPage?page=1&size=5&filterParam=Q_name_S_EQ=" + u));
        // The log carries the caller's user id, which for the logged-in admin is '1'.
        assertThat(added).singleElement().satisfies(l -> assertThat(l).containsEntry("userid", "1").containsEntry("optype", "add"));
        List<Map> opened = records(admin.get("/syslog/queryPage?page=1&size=5&filterParam=Q_menuid_S_EQ=" + u + "m2"));
        // The detail lists the menu names from the top down, joined by ' ->'.
        assertThat(opened).singleElement().satisfies(l -> assertThat(l).containsEntry("optype", "openMenu").containsEntry("detail", "top ->leaf"));
    }

    @Test
    void loginSummaryStatisticsAndExport() {
        AdminClient admin = AdminClient.login(rest, "admin");
        user(u + "a", null);
        user(u + "b", null);
        // Three raw login logs at 10:00 on the private day: two for a and one for b.
        for (String userId : Arrays.asList(u + "a", u + "a", u + "b")) {
            jdbc.update("insert into sys_oplog (f_id, f_userid, f_optype, f_createtime) values (?, ?, 'login', ?)",
                    RandomUtil.randomString(20), userId, DateUtil.offsetHour(day, 10));
        }
        // the scheduled task's work for the day
        sysOplogService.summaryLoginLog(day, DateUtil.endOfDay(day));

        // counts sorts the id=num pairs, so the expected string does not depend on the order the
        // endpoint returns them in; a=2 and b=1 show that logins were counted per user.
        assertThat(counts(admin.get("/syslog/statisticLoginLog/user?keyword=" + u))).isEqualTo("{" + u + "a=2, " + u + "b=1}");
        // page and size page the statistic
        assertThat(counts(admin.get("/syslog/statisticLoginLog/user?keyword=" + u + "&page=2&size=1"))).isEqualTo("{" + u + "b=1}");
        // The export comes back as an xlsx attachment.
        ResponseEntity<byte[]> excel = admin.entity("/syslog/exportLoginLog/user?keyword=" + u, HttpMethod.GET, null, byte[].class);
        assertThat(excel.getHeaders().getFirst("Content-Disposition")).contains(".xlsx");
        // An xlsx file is a ZIP package, so its bytes start with the ZIP signature 'PK'.
        assertThat(new String(excel.getBody(), 0, 2)).isEqualTo("PK");
        // A keyword that matches no user gives 404 rather than an empty workbook.
        assertThat(admin.entity("/syslog/exportLoginLog/user?keyword=none" + u, HttpMethod.GET, null, byte[].class)
                .getStatusCodeValue()).isEqualTo(404);
    }

    @Test
    void loginCountsPerUserAndOrganisationOverATimeRange() {
        AdminClient admin = AdminClient.login(rest, "admin");
        // Two orgs: o1 at the top and o2 under it, with the id path 'o1->o2' that links them.
        jdbc.update("insert into sys_organization (f_id, f_name, f_pid, f_id_path) values (?, ?, '-1', ?), (?, ?, ?, ?)",
                u + "o1", u + "o1", u + "o1", u + "o2", u + "o2", u + "o1", u + "o1->" + u + "o2");
        user(u + "a", u + "o1");
        user(u + "b", u + "o2");
        Date next = DateUtil.offsetDay(day, 1);
        // History rows bypass the summary step: a has 3 logins on day and 2 on the next day, and b
        // has 1 on day.
        history(u + "a", day, 3);
        history(u + "a", next, 2);
        history(u + "b", day, 1);
        // first covers only day and both covers day and next, each running from the start of its
        // first day to the end of its last.
        String first = range(day, day), both = range(day, next);

        // Within first only the day rows count: a=3 and b=1.
        assertThat(counts(admin.get("/syslog/statisticLoginLog/user?keyword=" + u + first))).isEqualTo("{" + u + "a=3, " + u + "b=1}");
        // Across both days a is 3 + 2 = 5, and b stays at 1.
        assertThat(counts(admin.get("/syslog/statisticLoginLog/user?keyword=" + u + both))).isEqualTo("{" + u + "a=5, " + u + "b=1}");
        List<Map> orgs = (List<Map>) admin.get("/syslog/statisticLoginLog/org?keyword=" + u + first).get("data");
        // Org totals include sub-orgs: o1 = a's 3 + b's 1 = 4, and o2 = b's 1.
        assertThat(counts(orgs)).isEqualTo("{" + u + "o1=4, " + u + "o2=1}");
        // userActiveNum counts users with logins: 2 for o1 (a and b) and 1 for o2, checked in the
        // order the endpoint returns them.
        assertThat(orgs).extracting(o -> o.get("userActiveNum")).containsExactly(2, 1);
        // With both days o1 is 3 + 2 + 1 = 6, while o2 stays at 1.
        assertThat(counts(admin.get("/syslog/statisticLoginLog/org?keyword=" + u + both))).isEqualTo("{" + u + "o1=6, " + u + "o2=1}");
    }

    @Test
    void userMonitor() {
        AdminClient admin = AdminClient.login(rest, "admin");
        // Each count endpoint only has to return some data; its value isn't checked.
        for (String path : Arrays.asList("/user/queryCount", "/system/queryCount", "/organization/queryCount", "/role/queryCount")) {
            assertThat(admin.get("/usermonitor" + path).get("data")).as(path).isNotNull();
        }
        // The monitor prefix repeats the syslog routes; here only the code and the 404 are
        // checked.
        assertThat(admin.get("/usermonitor/syslog/queryPage?page=1&size=1")).containsEntry("code", 200);
        assertThat(admin.get("/usermonitor/syslog/statisticLoginLog/user?topNum=1")).containsEntry("code", 200);
        assertThat(admin.entity("/usermonitor/syslog/exportLoginLog/user?keyword=none" + u, HttpMethod.GET, null, byte[].class)
                .getStatusCodeValue()).isEqualTo(404);
    }

    @Test
    void blackListedUserGetsNoToken() {
        AdminClient admin = AdminClient.login(rest, "admin");
        // The password stored here matches the md5 that token() sends.
        user(u, null);
        // With no limit in place the password grant succeeds.
        assertThat(token(u).getStatusCodeValue()).isEqualTo(200);
        // A limit of type 1 for app a2app makes the same token call fail with 500.
        assertThat(admin.post("/userlimit/save", "userid", u, "appid", "a2app", "limittype", "1")).containsEntry("code", 200);
        assertThat(token(u).getStatusCodeValue()).isEqualTo(500);
        // saveBatch takes a JSON array in a single form field; here it adds a second app for the
        // same user.
        assertThat(admin.post("/userlimit/saveBatch", "userlimitJson", "[{\"userid\":\"" + u + "\",\"appid\":\"other\",\"limittype\":1}]"))
                .containsEntry("code", 200);
        // The page is filtered by username, and both limits must be listed.
        List<Map> limits = records(admin.get("/userlimit/queryPage?page=1&size=10&username=" + u));
        assertThat(limits).extracting(l -> l.get("appid")).containsExactlyInAnyOrder("a2app", "other");
        // A limit for user '1', the admin, is refused with 500.
        assertThat(admin.entity("/userlimit/save", HttpMethod.POST, form("userid", "1", "appid", "a2app", "limittype", "1"), Map.class)
                .getStatusCodeValue()).isEqualTo(500);

        // Each limit is deleted by its id, after which the table holds none for u.
        limits.forEach(l -> assertThat(admin.post("/userlimit/delete", "id", (String) l.get("id"))).containsEntry("code", 200));
        assertThat(jdbc.queryForObject("select count(*) from sys_user_limit where f_userid = ?", Integer.class, u)).isZero();
    }

    @Test
    void logQueueStatus() {
        // Called through the plain template, without the admin login.
        Map status = rest.getForObject("/admin/monitor/log-queue-status", Map.class);
        assertThat(status).containsEntry("code", 200).containsKeys("queueSize", "queueCapacity", "totalProcessed");
    }

    // Inserts an active user (status 1) whose id, name and alias are all id, with an MD5 password,
    // plus an org membership that reuses the user id as its row id when orgId is given.
    private void user(String id, String orgId) {
        jdbc.update("insert into sys_user (f_id, f_name, f_aname, f_status) values (?, ?, ?, 1)", id, id, id);
        jdbc.update("insert into sys_user_security (f_id, f_password, f_encrypt) values (?, ?, 'MD5')", id, SecureUtil.md5("123456"));
        if (orgId != null) {
            jdbc.update("insert into sys_user_organization (f_id, f_userid, f_orgid) values (?, ?, ?)", id, id, orgId);
        }
    }

    // One summary history row saying userId logged in num times on loginDate, with a random row
    // id.
    private void history(String userId, Date loginDate, int num) {
        jdbc.update("insert into sys_user_login_summary_his (f_id, f_userid, f_num, f_logindate) values (?, ?, ?, ?)",
                RandomUtil.randomString(20), userId, num, loginDate);
    }

    // Formats the times as yyyy-MM-dd HH:mm:ss, starting at 00:00:00 on start and ending at
    // 23:59:59 on end.
    private static String range(Date start, Date end) {
        return "&startTime=" + DateUtil.formatDateTime(DateUtil.beginOfDay(start)) + "&endTime=" + DateUtil.formatDateTime(DateUtil.endOfDay(end));
    }

    /** "{id=num, ...}" sorted by id. */
    private static String counts(Object rows) {
        // Takes either a whole response, using its data list, or the list itself; rows
        // [{id:b,num:1},{id:a,num:2}] give '{a=2, b=1}'.
        List<Map> list = (List<Map>) (rows instanceof Map ? ((Map) rows).get("data") : rows);
        return list.stream().map(r -> r.get("id") + "=" + r.get("num")).sorted().collect(Collectors.joining(", ", "{", "}"));
    }

    /** The token API for the app a2app. */
    private ResponseEntity<Map> token(String name) {
        // Creates app a2app once; 'on conflict do nothing' lets later calls go through without
        // error.
        jdbc.update("insert into sys_app (f_id, f_name, f_key, f_appid, f_appsercet) values ('a2app', 'a2app', 'a2app', 'a2app', 'a2secret') on conflict do nothing");
        // A password grant for app a2app that sends the md5 of the password user() stored.
        return rest.postForEntity("/oauth2/access_token", form("grantType", "password", "appId", "a2app", "appSecret", "a2secret",
                "username", name, "password", SecureUtil.md5("123456")), Map.class);
    }

    private static List<Map> records(Map body) {
        // A null body gives an empty list; otherwise it returns the data.records list of a page
        // reply.
        return body == null ? Collections.emptyList() : (List<Map>) ((Map) body.get("data")).get("records");
    }
}
