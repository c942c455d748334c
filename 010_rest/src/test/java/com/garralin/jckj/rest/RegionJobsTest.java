/*
 * Calls the region endpoints as the super admin and checks them against sys_region through
 * JdbcTemplate. Every code starts with a random prefix u, so the code filters and LIKE counts see
 * only this test's rows. The first test builds a three-level chain and walks through list, tree,
 * page, findOne, export and delete. The second imports spreadsheets built in memory and reads the
 * stored rows to show how parent links are resolved.
 */
package com.garralin.jckj.rest;

import static com.garralin.jckj.rest.AdminClient.form;
import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Regions through the running application, logged in as the super admin, and the import rule: a row is put under a
 * parent only when the parent's row comes earlier in the file.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@SuppressWarnings({"unchecked", "rawtypes"})
class RegionJobsTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;

    // Eight random digits after a fixed start; the names and codes of both tests derive from it.
    private final String u = "a2r" + RandomUtil.randomNumbers(8);

    @Test
    void regions() {
        AdminClient admin = AdminClient.login(rest, "admin");
        // Codes u1, u11 and u111 form a three-level chain, each saved with the previous one's id
        // as pid.
        assertThat(admin.post("/region/save", "name", u + "省", "code", u + "1")).containsEntry("code", 200);
        String p = id(u + "1");
        assertThat(admin.post("/region/save", "name", u + "市", "code", u + "11", "pid", p)).containsEntry("code", 200);
        String c = id(u + "11");
        assertThat(admin.post("/region/save", "name", u + "县", "code", u + "111", "pid", c)).containsEntry("code", 200);
        // A LIKE filter on code using the prefix, which matches all three rows.
        String filter = "?filterParam=Q_code_S_LK=" + u;
        for (String path : Arrays.asList("/region/queryTree", "/region/queryXzqTree")) {
            // tree renders nested codes, so the expected string is the chain u1, u11, u111, each
            // with a single child.
            assertThat(tree(data(admin.get(path + filter)))).isEqualTo("[" + u + "1[" + u + "11[" + u + "111]]]");
        }
        for (String path : Arrays.asList("/region/queryList", "/region/queryXzqList")) {
            // Levels follow depth: 1, 2, 3.
            assertThat((List<Map>) data(admin.get(path + filter))).extracting(r -> r.get("level")).containsExactly(1, 2, 3);
        }
        assertThat(((Map) data(admin.get("/region/queryPage" + filter + "&page=1&size=10"))).get("total")).isEqualTo(3);
        // level in 1,2 leaves the first two rows. Not between 2 and 3 leaves only level 1. A
        // non-numeric level value is refused with status 500.
        assertThat(((Map) data(admin.get("/region/queryPage" + filter + ";level_IN_1,2&page=1&size=10"))).get("total")).isEqualTo(2);
        assertThat(((Map) data(admin.get("/region/queryPage" + filter + ";level_NOTBTW_2,3&page=1&size=10"))).get("total")).isEqualTo(1);
        assertThat(admin.get("/region/queryPage" + filter + ";level_EQ_x&page=1&size=10")).containsEntry("status", 500);
        Map one = (Map) data(admin.get("/region/findOne?id=" + p));
        assertThat((List<Map>) one.get("children")).extracting(r -> r.get("id")).containsExactly(c);
        // Fetched as bytes with the plain TestRestTemplate. read(1) starts at row index 1, past
        // the header, and finds p and its two descendants.
        ResponseEntity<byte[]> xls = rest.getForEntity("/region/excelOutput?id={id}", byte[].class, p);
        assertThat(xls.getStatusCodeValue()).isEqualTo(200);
        assertThat(ExcelUtil.getReader(new java.io.ByteArrayInputStream(xls.getBody())).read(1)).hasSize(3);

        // Deleting the middle region also removes the one below it, leaving only the top row.
        assertThat(admin.post("/region/delete", "id", c)).containsEntry("code", 200);
        assertThat(jdbc.queryForObject("select count(*) from sys_region where f_code like ?", Integer.class, u + "%")).isEqualTo(1);
        assertThat(admin.post("/region/batchDelete", "ids", p)).containsEntry("code", 200);
        assertThat(jdbc.queryForObject("select count(*) from sys_region where f_code like ?", Integer.class, u + "%")).isZero();
    }

    @Test
    void importPutsRowsOnlyUnderEarlierParents() {
        AdminClient admin = AdminClient.login(rest, "admin");
        // Each pair of arguments is one row: code, then parent code.
        assertThat(importRegions(admin, "P1", "-1", "C1", "P1").getStatusCodeValue()).isEqualTo(200);
        // C1 follows P1 in the file, so it is linked to P1's id at level 2.
        assertThat(row("C1")).containsEntry("f_pid", row("P1").get("f_id")).containsEntry("f_level", 2);

        // the child row before its parent: it is not put under the parent but kept as a root
        assertThat(importRegions(admin, "C2", "P2", "P2", "-1").getStatusCodeValue()).isEqualTo(200);
        assertThat(row("C2")).containsEntry("f_pid", "-1").containsEntry("f_pcode", "-1").containsEntry("f_level", 1);

        // a root whose code is already a root refuses the whole file
        assertThat(importRegions(admin, "P3", "-1", "P1", "-1").getStatusCodeValue()).isEqualTo(500);
        assertThat(jdbc.queryForObject("select count(*) from sys_region where f_code = ?", Integer.class, u + "P3")).isZero();

        // a root row with its parent-code cell left empty
        assertThat(importRegions(admin, "P4", null).getStatusCodeValue()).isEqualTo(200);
        assertThat(row("P4")).containsEntry("f_pid", "-1").containsEntry("f_level", 1);
    }

    /** Rows of (code, parent code) with the columns name, code, parent code, as excelOutput writes them (null: no parent cell). */
    private ResponseEntity<Map> importRegions(AdminClient admin, String... rows) {
        ExcelWriter writer = ExcelUtil.getWriter();
        writer.writeRow(Arrays.asList("行政区名称", "行政区代码", "父级行政区代码"));
        // Steps through the arguments two at a time. A null parent drops the third cell, and "-1"
        // is written as is rather than prefixed.
        for (int i = 0; i < rows.length; i += 2) {
            writer.writeRow(rows[i + 1] == null ? Arrays.asList("名" + u + rows[i], u + rows[i])
                    : Arrays.asList("名" + u + rows[i], u + rows[i], "-1".equals(rows[i + 1]) ? "-1" : u + rows[i + 1]));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.flush(out, true);
        writer.close();
        // The anonymous subclass gives the upload part a file name, which a plain
        // ByteArrayResource does not have.
        return admin.entity("/region/excelImport", HttpMethod.POST, form("multipartFile", new ByteArrayResource(out.toByteArray()) {
            @Override
            public String getFilename() {
                return "regions.xls";
            }
        }), Map.class);
    }

    private Map<String, Object> row(String code) {
        // The code is prefixed with u, as importRegions wrote it.
        return jdbc.queryForMap("select f_id, f_pid, f_pcode, f_level from sys_region where f_code = ?", u + code);
    }

    private String id(String code) {
        return jdbc.queryForObject("select f_id from sys_region where f_code = ?", String.class, code);
    }

    private static String tree(Object nodes) {
        // Null or empty children yield an empty string, so a leaf prints as its code alone.
        // Siblings are joined with ", " inside brackets.
        if (nodes == null || ((List) nodes).isEmpty()) {
            return "";
        }
        return ((List<Map>) nodes).stream().map(n -> n.get("code") + tree(n.get("children"))).collect(Collectors.joining(", ", "[", "]"));
    }

    private static Object data(Map body) {
        return body.get("data");
    }
}
