/*
 * Runs the custom mapper SQL directly against the database, on a small fixture inserted with
 * JdbcTemplate before each test. Because the class is @Transactional, Spring rolls back each
 * test's transaction, including the @BeforeEach inserts. That is why fixed ids such as 'tA' can be
 * inserted again for the next test. Each test calls one group of mappers and checks the ids, order
 * and counts that follow from the fixture. Where two mapper types share a name, both are called on
 * the same rows.
 */
package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import cn.hutool.core.date.DateUtil;

import com.garralin.jckj.biz.dto.EsLogDTO;
import com.garralin.jckj.biz.dto.OrganLoginSummaryDTO;
import com.garralin.jckj.biz.dto.SysRoleTplDTO;
import com.garralin.jckj.biz.dto.UserLoginSummaryDTO;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysUserLoginSummary;
import com.garralin.jckj.biz.mapper.SysManagerMapper;
import com.garralin.jckj.biz.mapper.SysMenuMapper;
import com.garralin.jckj.biz.mapper.SysOplogMapper;
import com.garralin.jckj.biz.mapper.SysOrganizationMapper;
import com.garralin.jckj.biz.mapper.SysRegionMapper;
import com.garralin.jckj.biz.mapper.SysRoleMapper;
import com.garralin.jckj.biz.mapper.SysSystemIntenalRoleMapper;
import com.garralin.jckj.biz.mapper.SysUserLockMapper;
import com.garralin.jckj.biz.mapper.SysUserLoginSummaryHisMapper;
import com.garralin.jckj.biz.mapper.SysUserLoginSummaryMapper;
import com.garralin.jckj.biz.vo.SysRoleVO;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * The SQL of the custom mapper methods (mapper/*.xml) on a small tree made here:
 * orgs A -> B -> C and A -> D, regions 43 -> 4301 -> 430102, roles G -> R1 and T (a template of R1's name).
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Transactional
class MapperSqlTest {

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private SysOrganizationMapper orgMapper;
    @Autowired
    private com.garralin.jckj.biz.local.mapper.SysOrganizationMapper localOrgMapper;
    @Autowired
    private SysRegionMapper regionMapper;
    @Autowired
    private SysRoleMapper roleMapper;
    @Autowired
    private SysMenuMapper menuMapper;
    @Autowired
    private SysManagerMapper managerMapper;
    @Autowired
    private SysSystemIntenalRoleMapper intenalRoleMapper;
    @Autowired
    private SysOplogMapper oplogMapper;
    @Autowired
    private SysUserLockMapper userLockMapper;
    @Autowired
    private SysUserLoginSummaryMapper summaryMapper;
    @Autowired
    private SysUserLoginSummaryHisMapper summaryHisMapper;

    /**
     * today is the current instant. yesterday is the start of the previous day, the date written
     * into the login history rows.
     */
    private final Date today = new Date();
    private final Date yesterday = DateUtil.beginOfDay(DateUtil.yesterday());

    @BeforeEach
    void tree() {
        // Ids, levels, sorts and id paths are given explicitly: tA is the root with pid '0', tB
        // and tD are its children with sorts 1 and 2, and tC sits under tB.
        jdbc.update("insert into sys_organization (f_id, f_name, f_pid, f_level, f_sort, f_id_path) values"
                + " ('tA','A','0',1,1,'tA'), ('tB','B','tA',2,1,'tA->tB'), ('tC','C','tB',3,1,'tA->tB->tC'), ('tD','D','tA',2,2,'tA->tD')");
        jdbc.update("insert into sys_user (f_id, f_name, f_aname) values ('tu1','tuser1','U1'), ('tu2','tuser2','U2')");
        // tu1 belongs to tC and tD, tu2 only to tD, so tD holds both users.
        jdbc.update("insert into sys_user_organization (f_id, f_userid, f_orgid) values ('t1','tu1','tC'), ('t2','tu2','tD'), ('t3','tu1','tD')");
        // Region codes nest by prefix. Each row names its parent both by f_pcode and by f_pid,
        // with '-1' for the root.
        jdbc.update("insert into sys_region (f_id, f_name, f_code, f_pcode, f_pid, f_level) values"
                + " ('tr1','湖南','43','-1','-1',1), ('tr2','长沙','4301','43','tr1',2), ('tr3','芙蓉','430102','4301','tr2',3)");
        jdbc.update("insert into sys_user_region (f_id, f_userid, f_regionid, f_regioncode) values ('t1','tu1','tr2','4301')");
        // tT is a root role that shares the name R1 with tR1, which sits under group tG.
        jdbc.update("insert into sys_role (f_id, f_name, f_pid, f_sort) values ('tG','G','0',1), ('tR1','R1','tG',1), ('tT','R1','0',2)");
        jdbc.update("insert into sys_user_role (f_id, f_userid, f_roleid) values ('t1','tu1','tR1')");
        // tm1 and tm2 are in group 1 of system ts with sorts 2 and 1, tm3 is in group 2, and tm4
        // belongs to system tx.
        jdbc.update("insert into sys_menu (f_id, f_name, f_systemid, f_group, f_sort) values ('tm1','M1','ts',1,2), ('tm2','M2','ts',1,1), ('tm3','M3','ts',2,1), ('tm4','M4','tx',1,1)");
        jdbc.update("insert into sys_role_menu (f_id, f_roleid, f_menuid) values ('t1','tR1','tm1'), ('t2','tR1','tm3'), ('t3','tT','tm2'), ('t4','tT','tm4')");
    }

    @Test
    void organizations() {
        // The children of tA have sorts 1 and 2, so the maximum is 2. tC has no children, which
        // gives null.
        assertThat(orgMapper.queryMaxOrderByPid("tA")).isEqualTo(2);
        assertThat(localOrgMapper.queryMaxOrderByPid("tC")).isNull();
        // The expected order puts the level 2 org tD before the level 3 org tC.
        assertThat(orgMapper.queryUserOrgs("tu1")).extracting(SysOrganization::getId).containsExactly("tD", "tC");
        assertThat(localOrgMapper.queryUserOrgs("tu2")).extracting(SysOrganization::getId).containsExactly("tD");
        // descendants (parents first) and ancestors (the org itself first)
        assertThat(orgMapper.getOrgListById("tB")).extracting(SysOrganization::getId).containsExactly("tB", "tC");
        // Worked order: level 1 tA, then the level 2 orgs tB (sort 1) and tD (sort 2), then level
        // 3 tC.
        assertThat(localOrgMapper.getOrgListById("tA")).extracting(SysOrganization::getId).containsExactly("tA", "tB", "tD", "tC");
        assertThat(orgMapper.getAllParentOrg("tC")).extracting(SysOrganization::getId, SysOrganization::getIdpath)
                .containsExactly(tuple("tC", "tA->tB->tC"), tuple("tB", "tA->tB"), tuple("tA", "tA"));
        assertThat(localOrgMapper.getAllParentOrg("tD")).extracting(SysOrganization::getId).containsExactly("tD", "tA");

        // All paths are cleared first, so the check shows resetIdPathFieldValue rebuilding each
        // path from the pid chain; for example, tC gets tA->tB->tC.
        jdbc.update("update sys_organization set f_id_path = null where f_id in ('tA', 'tB', 'tC', 'tD')");
        orgMapper.resetIdPathFieldValue();
        assertThat(orgMapper.selectBatchIds(Arrays.asList("tA", "tC", "tD"))).extracting(SysOrganization::getIdpath)
                .containsExactlyInAnyOrder("tA", "tA->tB->tC", "tA->tD");
        // Clearing only tD shows that the local mapper also rebuilds a single missing path.
        jdbc.update("update sys_organization set f_id_path = null where f_id = 'tD'");
        localOrgMapper.resetIdPathFieldValue();
        assertThat(orgMapper.selectById("tD").getIdpath()).isEqualTo("tA->tD");
    }

    @Test
    void regions() {
        // tu1 is linked to tr2 only, so one region, code 4301, comes back.
        assertThat(regionMapper.queryUserRegions("tu1")).extracting(SysRegion::getCode).containsExactly("4301");
        assertThat(regionMapper.getRegionListById("tr1")).extracting(SysRegion::getId).containsExactly("tr1", "tr2", "tr3");
        // By code, 4301 returns itself and its child 430102, but not the province above it.
        assertThat(regionMapper.getRegionListByCode("4301")).extracting(SysRegion::getId).containsExactly("tr2", "tr3");
        // Ancestors start with the region itself and walk up to the root.
        assertThat(regionMapper.getAllParentRegionById("tr3")).extracting(SysRegion::getId).containsExactly("tr3", "tr2", "tr1");
        assertThat(regionMapper.getAllParentRegion("430102")).extracting(SysRegion::getName).containsExactly("芙蓉", "长沙", "湖南");
    }

    @Test
    void rolesAndMenus() {
        assertThat(roleMapper.queryUserRoles("tu1")).extracting(SysRole::getId, SysRole::getName).containsExactly(tuple("tR1", "R1"));
        assertThat(roleMapper.getSysRoleVO("tu1")).extracting(SysRoleVO::getId, SysRoleVO::getName).containsExactly(tuple("tR1", "R1"));
        // Unlike org ancestors, role ancestors come back root first: tG, then tR1.
        assertThat(roleMapper.getAllParentRole("tR1")).extracting(SysRole::getId).containsExactly("tG", "tR1");

        // The update reports one affected row.
        assertThat(roleMapper.updateManagerid("tR1", "tu2")).isEqualTo(1);
        assertThat(jdbc.queryForObject("select f_managerid from sys_role where f_id = 'tR1'", String.class)).isEqualTo("tu2");

        // tu1 holds only tR1, which has tm1 in group 1 and tm3 in group 2 of ts. tm2 is also in
        // group 1 but belongs only to tT, so it is absent.
        assertThat(menuMapper.queryUserSystemMenuByRole("tu1", "ts", 1)).extracting(m -> m.getId()).containsExactly("tm1");
        assertThat(menuMapper.queryUserSystemMenuByRole("tu1", "ts", 2)).extracting(m -> m.getId()).containsExactly("tm3");

        // template tT's menus of system ts go to tR1, the role of the same name
        List<SysRoleTplDTO> tpl = intenalRoleMapper.selectRoleMenusFromTpRole("ts", Collections.singletonList("tT"), Collections.singletonList("tR1"));
        // tm4 is left out because it belongs to system tx, not ts.
        assertThat(tpl).extracting(SysRoleTplDTO::getIntenalRoleId, SysRoleTplDTO::getTplRoleId, SysRoleTplDTO::getMenuId)
                .containsExactly(tuple("tR1", "tT", "tm2"));
    }

    @Test
    void bizManageBindings() {
        // Three business-admin bindings with different permission flags. tb3 is not in the queried
        // list, so its tC binding must be ignored.
        jdbc.update("insert into sys_bizmanage_organization (f_id, f_bizmanageid, f_orgid, f_readable, f_manageable, f_allocatable) values ('t1','tb1','tB',1,1,0), ('t2','tb2','tD',1,0,0), ('t3','tb3','tC',1,0,0)");
        jdbc.update("insert into sys_bizmanage_region (f_id, f_bizmanageid, f_regionid, f_readable, f_manageable, f_allocatable) values ('t1','tb1','tr2',1,0,1)");
        jdbc.update("insert into sys_bizmanage_role (f_id, f_bizmanageid, f_roleid, f_readable, f_manageable, f_allocatable) values ('t1','tb1','tR1',0,1,0)");
        List<String> biz = Arrays.asList("tb1", "tb2");
        // The result is keyed by org id and holds only orgs bound to tb1 or tb2.
        assertThat(managerMapper.queryBindOrgsAuth(biz)).containsOnlyKeys("tB", "tD");
        assertThat(managerMapper.queryBindOrgsAuth(biz).get("tB").getManageable()).isEqualTo(1);
        assertThat(managerMapper.queryBindRegionsAuth(biz).get("tr2").getAllocatable()).isEqualTo(1);
        // The flags come from the binding row: this role binding is manageable though not
        // readable.
        assertThat(managerMapper.queryBindRolesAuth(biz).get("tR1").getManageable()).isEqualTo(1);
    }

    @Test
    void logsAndLoginStatistics() {
        // The database computes the times relative to now(): tu1 logs in 2 h and 1 h ago, while
        // tu2 logs in 3 h ago and opens a menu now.
        jdbc.update("insert into sys_oplog (f_id, f_userid, f_username, f_optype, f_ip, f_createtime) values"
                + " ('t1','tu1','U1','login','10.0.0.1', now() - interval '2 hour'), ('t2','tu1','U1','login','10.0.0.2', now() - interval '1 hour'),"
                + " ('t3','tu2','U2','login','10.0.0.3', now() - interval '3 hour'), ('t4','tu2','U2','openMenu','10.0.0.4', now())");
        List<String> users = Arrays.asList("tu1", "tu2");
        assertThat(oplogMapper.queryOnlineUserMsg(users)).extracting(l -> l.getUserid(), l -> l.getIp())
                .containsExactly(tuple("tu1", "10.0.0.2"), tuple("tu2", "10.0.0.3"));

        // The window runs from one day back to one minute ahead, so all four rows fall inside it.
        // Counting only login rows gives tu1 2 and tu2 1.
        EsLogDTO count = new EsLogDTO("login", "", DateUtil.offsetDay(today, -1), DateUtil.offsetMinute(today, 1), users);
        count.setWithUsername(true);
        assertThat(oplogMapper.countUserLog(count)).extracting(SysUserLoginSummary::getUserid, SysUserLoginSummary::getUsername, SysUserLoginSummary::getNum)
                .containsExactlyInAnyOrder(tuple("tu1", "U1", 2L), tuple("tu2", "U2", 1L));

        // yesterday's history plus today's running counts
        jdbc.update("insert into sys_user_login_summary_his (f_id, f_userid, f_username, f_num, f_logindate) values ('t1','tu1','U1',3,?), ('t2','tu2','U2',1,?)", yesterday, yesterday);
        jdbc.update("insert into sys_user_login_summary (f_userid, f_username, f_num) values ('tu2','U2',5)");
        EsLogDTO stat = new EsLogDTO(null, null, yesterday, DateUtil.endOfDay(today), users);
        stat.setWithToday(true);
        // With today included, tu2 sums 1 + 5 = 6 and tu1 stays at 3, and the higher count comes
        // first. The name is the sys_user name, not the summary's username.
        assertThat(summaryMapper.queryStatistic(stat)).extracting(UserLoginSummaryDTO::getId, UserLoginSummaryDTO::getName, UserLoginSummaryDTO::getNum)
                .containsExactly(tuple("tu2", "tuser2", 6L), tuple("tu1", "tuser1", 3L));
        stat.setWithToday(false);
        stat.setOrgIds(Collections.singletonList("tB"));
        // Without today and restricted to tB, tu1 counts through tC below tB, while tu2, which is
        // only in tD, drops out.
        assertThat(summaryMapper.queryStatistic(stat)).extracting(UserLoginSummaryDTO::getId).containsExactly("tu1");

        // per organisation, counting the users of its sub-organisations: tu1 (3) is in C and D, tu2 (6) in D
        stat.setWithToday(true);
        stat.setOrgIds(Collections.singletonList("tA"));
        List<OrganLoginSummaryDTO> orgs = summaryMapper.queryOrgStatistic(stat);
        assertThat(orgs).extracting(OrganLoginSummaryDTO::getId, OrganLoginSummaryDTO::getPath, OrganLoginSummaryDTO::getNum, OrganLoginSummaryDTO::getUserActiveNum)
                .containsExactly(tuple("tA", "tA", 9L, 2L), tuple("tD", "tA->tD", 9L, 2L), tuple("tB", "tA->tB", 3L, 1L), tuple("tC", "tA->tB->tC", 3L, 1L));
        stat.setOnlyTreeLeaf(true);
        // Only leaf orgs, those with no children, remain: tD and tC.
        assertThat(summaryMapper.queryOrgStatistic(stat)).extracting(OrganLoginSummaryDTO::getId).containsExactly("tD", "tC");

        // tA counts tu1 once even though it sits in two sub-orgs, which gives 2 together with tu2.
        assertThat(summaryHisMapper.countOrganUser(new HashSet<>(Arrays.asList("tA", "tB", "tC"))))
                .extracting(OrganLoginSummaryDTO::getId, OrganLoginSummaryDTO::getUserNum)
                .containsExactlyInAnyOrder(tuple("tA", 2), tuple("tB", 1), tuple("tC", 1));
    }

    @Test
    void unlockUser() {
        jdbc.update("insert into sys_user_lock (f_name, f_lock, f_failedtimes, f_unlocktime) values ('tuser1', 1, 5, now())");
        // Looks the row up by user name, resets lock and failed count to 0 and clears the unlock
        // time, affecting one row.
        assertThat(userLockMapper.updateLockInfoById("tuser1")).isEqualTo(1);
        assertThat(jdbc.queryForMap("select f_lock, f_failedtimes, f_unlocktime from sys_user_lock where f_name = 'tuser1'"))
                .containsEntry("f_lock", 0).containsEntry("f_failedtimes", 0).containsEntry("f_unlocktime", null);
    }
}
