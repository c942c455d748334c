/*
 * Stores operation logs and builds login-activity statistics from them. Writes and some reads go
 * to Elasticsearch through SysOpLogEsServiceImpl when the configured URIs differ from the single
 * local default; otherwise they go to the relational table. Menu and function visits are logged by
 * walking each item's parent chain to build a readable path. Login statistics are computed per
 * user or per organization, then filled in from live sessions, latest login records or
 * organization data, optionally paged and cut to a top N, and exported to Excel. Daily jobs
 * rebuild the login summary table and archive yesterday's counts to history.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.servlet.ServletUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.biz.config.SyncDataProperties;
import com.garralin.jckj.biz.dto.EsLogDTO;
import com.garralin.jckj.biz.dto.OrganLoginSummaryDTO;
import com.garralin.jckj.biz.dto.UserLoginSummaryDTO;
import com.garralin.jckj.biz.dto.excel.ExcelUserLoginSummary;
import com.garralin.jckj.biz.entity.SaasEntity;
import com.garralin.jckj.biz.entity.SysMenu;
import com.garralin.jckj.biz.entity.SysOplog;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysSubFunction;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysUserLoginSummary;
import com.garralin.jckj.biz.entity.SysUserLoginSummaryHis;
import com.garralin.jckj.biz.mapper.SysMenuMapper;
import com.garralin.jckj.biz.mapper.SysOplogMapper;
import com.garralin.jckj.biz.mapper.SysSubFunctionMapper;
import com.garralin.jckj.biz.mapper.SysSystemMapper;
import com.garralin.jckj.biz.mapper.SysUserLoginSummaryHisMapper;
import com.garralin.jckj.biz.service.ISaasEntityService;
import com.garralin.jckj.biz.service.dev.unity.IUnityOrganizationService;
import com.garralin.jckj.biz.service.sys.SysOplogService;
import com.garralin.jckj.biz.service.sys.SysUserLoginSummaryService;
import com.garralin.jckj.biz.util.BizManageUtil;
import com.garralin.jckj.biz.util.TenantUtil;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.garralin.sso.client.util.HttpServletUtil;
import com.garralin.sso.server.session.AccessTokenManager;
import com.github.pagehelper.PageHelper;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.elasticsearch.ElasticsearchProperties;
import org.springframework.stereotype.Service;

@Service
public class SysOplogServiceImpl extends ServiceImpl<SysOplogMapper, SysOplog> implements SysOplogService, ISaasEntityService<SysOplog> {
    @Autowired
    ElasticsearchProperties elasticsearchProperties;

    @Autowired
    SysUserLoginSummaryHisMapper sysUserLoginSummaryHisMapper;

    @Autowired
    SysUserLoginSummaryService sysUserLoginSummaryService;
    @Autowired
    IUnityOrganizationService sysOrganizationService;

    @Autowired
    SysOpLogEsServiceImpl sysOpLogEsServiceImpl;

    @Autowired
    AccessTokenManager accessTokenManager;

    @Autowired
    SysSystemMapper sysSystemMapper;

    @Autowired
    SysMenuMapper sysMenuMapper;

    @Autowired
    SysSubFunctionMapper sysSubFunctionMapper;

    @Autowired
    private SyncDataProperties syncDataProperties;

    @Override
    public boolean save(SysOplog entity) {
        wrapperEntity(entity);
        if (ObjectUtil.notEqual(elasticsearchProperties.getUris(), Collections.singletonList("http://localhost:9200"))) {
            return sysOpLogEsServiceImpl.save(entity);
        }
        return super.save(entity);
    }

    @Override
    public List<SysOplog> findByFilterParam(String filterParam) throws Exception {
        MPJLambdaWrapper<SysOplog> queryWrapper = buildLambdaWrapper(filterParam, "");
        return list(queryWrapper);
    }

    @Override
    public MPJLambdaWrapper<SysOplog> buildLambdaWrapper(String filterParam, String sortParam) {
        try {
            if (filterParam == null) {
                filterParam = "";
            }

            if (sortParam == null) {
                sortParam = "";
            }

            MPJQueryMapperUtil<SysOplog> qmu = new MPJQueryMapperUtil<>();
            MPJLambdaWrapper<SysOplog> queryWrapper = qmu.queryMapper(filterParam, sortParam, getClassT());

            // 根据用户角色级别，构建筛选条件 queryWrapper
            RoleLevelEnum roleLevelEnum = getUserLevel();
            switch (roleLevelEnum) {
                case tenantAdmin:
                    queryWrapper.eq(SaasEntity::getTenantid, getTenantId());
                    break;
                default:
                    break;
            }
            return queryWrapper;
        } catch (Exception exception) {
            throw new ServiceException(exception);
        }

    }

    @Override
    public IPage<SysOplog> findPageByFilterParam(String filterParam, List<String> userIds, int page, int size) {
        MPJLambdaWrapper<SysOplog> queryWrapper = buildLambdaWrapper(filterParam, "");

        queryWrapper.in(ObjectUtil.isNotEmpty(userIds), SysOplog::getUserid, userIds);
        queryWrapper.orderByDesc("f_createtime");
        Page<SysOplog> pages = new Page<>(page, size);

        if (ObjectUtil.notEqual(elasticsearchProperties.getUris(), Collections.singletonList("http://localhost:9200"))) {
            // This path ignores the wrapper and Page built above and passes the raw filter and
            // user ids to the Elasticsearch service.
            return sysOpLogEsServiceImpl.findPageByFilterParam(filterParam, userIds, page, size);
        }


        return this.page(pages, queryWrapper);
    }

    /**
     * Returns the newest login record for the user, or null if there is none.
     */
    public SysOplog findLatestUserLogin(String userId) {
        if (ObjectUtil.notEqual(elasticsearchProperties.getUris(), Collections.singletonList("http://localhost:9200"))) {
            // The filter is the user key plus the id and the type key plus "login", joined by ";".
            // Page 1 of size 1 asks for only the newest hit.
            String filterParam = String.join(";", SysOpLogEsServiceImpl.USER_PARAM_KEY + userId, SysOpLogEsServiceImpl.TYPE_PARAM_KEY + OpTypeEnum.login.name());
            IPage<SysOplog> data = sysOpLogEsServiceImpl.findPageByFilterParam(filterParam, Collections.emptyList(), 1, 1);
            if (data != null && ObjectUtil.isNotEmpty(data.getRecords())) {
                return data.getRecords().get(0);
            }
        }
        // Also reached when Elasticsearch is configured but returns no records, so the database
        // acts as a fallback.
        LambdaQueryWrapper<SysOplog> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysOplog::getUserid, userId);
        wrapper.eq(SysOplog::getOptype, OpTypeEnum.login.name());
        wrapper.orderByDesc(SysOplog::getCreatetime);
        // The raw limit keeps selectOne from failing when the user has several login rows.
        wrapper.last(" limit 1 ");
        return baseMapper.selectOne(wrapper);
    }

    @Override
    public void addMenuOpLog(HttpServletRequest request, String systemKey, String menuId, String functionId) {
        SsoUser sysUser = CommonLoginUserUtil.getUser();
        if (sysUser == null) {
            return;
        }
        SysSystem systemItem = queryNsSystemByKey(systemKey);
        if (systemItem == null) {
            return;
        }
        List<SysMenu> menuTree = new ArrayList<>();
        // The tree is collected leaf first, from the menu up through its parents.
        buildMenuTree(menuId, menuTree);
        if (menuTree.isEmpty()) {
            return;
        }
        // 反转整个树
        CollectionUtil.reverse(menuTree);

        SysOplog sysOplog = new SysOplog();

        // After reversal the path runs root first, so a menu "Users" under "System" gives "System
        // ->Users".
        String opMenuName = menuTree.stream().map(SysMenu::getName).collect(Collectors.joining(" ->"));
        String ip = ServletUtil.getClientIP(request);
        String opName = String.format("%s: %s访问了系统菜单(%s)", systemItem.getName(), sysUser.getUserName(), opMenuName);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("systemId", systemItem.getId());
        jsonObject.put("systemName", systemItem.getName());
        jsonObject.put("menuId", menuId);
        jsonObject.put("menuName", opMenuName);
        // The raw request parameter is copied into the JSON as-is.
        jsonObject.put("paramDetail", request.getParameter("paramDetail"));
        if (ObjectUtil.isNotEmpty(functionId)) {
            List<SysSubFunction> funcTree = new ArrayList<>();
            buildFuncTree(functionId, funcTree);
            if (ObjectUtil.isNotEmpty(funcTree)) {
                CollectionUtil.reverse(funcTree);
                String opFuncName = funcTree.stream().map(SysSubFunction::getName).collect(Collectors.joining(" ->"));
                jsonObject.put("functionId", functionId);
                jsonObject.put("functionName", opFuncName);
                opName = String.format("%s: %s访问了系统菜单: (%s)的功能(%s)", systemItem.getName(), sysUser.getUserName(), opMenuName, opFuncName);
            } else {
                // An id that resolves to no function is stored as "-1", the same as when no id was
                // given.
                functionId = "-1";
            }
        } else {
            functionId = "-1";
        }

        sysOplog.setMenuid(menuId);
        sysOplog.setUserid(sysUser.getUserid());
        sysOplog.setUsername(sysUser.getUserName());
        sysOplog.setMethod("openMenu");
        sysOplog.setParam(jsonObject.toJSONString());
        sysOplog.setIp(ip);
        sysOplog.setName(opName);
        sysOplog.setDetail(opMenuName);
        sysOplog.setOptype("openMenu");
        sysOplog.setCreatetime(new Date());
        sysOplog.setFunctionid(functionId);
        sysOplog.setSystemid(systemItem.getId());
        sysOplog.setAppid(systemItem.getKey());
        // Going through this.save applies the Elasticsearch-or-database routing.
        this.save(sysOplog);
    }

    @Override
    public List<? extends ExcelUserLoginSummary> statisticLoginLog(String type, String keyword, Integer topNum, Date start, Date end, List<String> ids) throws Exception {
        EsLogDTO param = new EsLogDTO(type, keyword, start, end, ids);
        if (ObjectUtil.notEqual("user", type)) {
            param.setOrgIds(TenantUtil.getTenantOrgIds());
            if (CommonLoginUserUtil.isBizAdmin()) {
                param.setOrgIds(BizManageUtil.getBizManageOrgIds());
                if (ObjectUtil.isEmpty(param.getOrgIds())) {
                    return Collections.emptyList();
                }
            }
            //租户管理员如果已经有组织id, 那么无需继续判断；系统租户不限组织
            if (ObjectUtil.isEmpty(param.getOrgIds()) && TenantUtil.isTenantAdmin() && !TenantUtil.isSuperTenant()) {
                return Collections.emptyList();
            }
        }
        // Paging starts only here, after the scope lookups and early returns above.
        HttpServletRequest request = HttpServletUtil.getRequest();
        if (request != null && ObjectUtil.isNotEmpty(request)) {
            String page = request.getParameter("page");
            String size = request.getParameter("size");
            if (ObjectUtil.isAllNotEmpty(page, size)) {
                // PageHelper applies to the next query on this thread, which is why nothing else
                // runs between here and the count. Non-numeric page or size values throw
                // NumberFormatException.
                PageHelper.startPage(Integer.parseInt(page), Integer.parseInt(size));
            }
        }
        List<? extends ExcelUserLoginSummary> list = ObjectUtil.equal("user", type) ? sysUserLoginSummaryService.countUserLoginLog(param) : sysUserLoginSummaryService.countOrgLoginLog(param);
        if (ObjectUtil.equal("user", type)) {
            if (ObjectUtil.isNotEmpty(list)) {
                // The "user" count is treated as UserLoginSummaryDTO rows and filled in place.
                List<UserLoginSummaryDTO> datalist = (List<UserLoginSummaryDTO>) list;
                List<SsoUser> users = accessTokenManager.getOnlineUsers();
                Map<String, SsoUser> map = new HashMap<>();
                // Online sessions are indexed by user id, so each row costs a map lookup instead
                // of a query.
                users.forEach(u -> map.put(u.getId(), u));
                datalist.forEach(e -> {
                    // An online user takes name, login time and IP from the live session and is
                    // marked online. An offline user costs one findLatestUserLogin call.
                    if (map.containsKey(e.getId())) {
                        SsoUser user = map.get(e.getId());
                        e.setLoginName(user.getLoginName());
                        e.setLoginTime(user.getLoginTime());
                        e.setName(user.getUserName());
                        e.setIp(user.getIp());
                        e.setState(true);
                    } else {
                        SysOplog log = findLatestUserLogin(e.getId());
                        if (ObjectUtil.isNotEmpty(log)) {
                            // The row's current name is moved into loginName before name is
                            // replaced by the logged username.
                            e.setLoginName(e.getName());
                            e.setName(log.getUsername());
                            e.setLoginTime(DateUtil.formatDateTime(log.getCreatetime()));
                            e.setIp(log.getIp());
                        }
                    }
                });

            }
        } else {
            if (ObjectUtil.isNotEmpty(list)) {
                List<OrganLoginSummaryDTO> datalist = (List<OrganLoginSummaryDTO>) list;
                Set<String> org = new HashSet<>();
                // Each path holds organization ids separated by "->". The ids from all rows are
                // merged into one set, so each organization is counted and loaded once.
                list.stream().map(ExcelUserLoginSummary::getPath).filter(ObjectUtil::isNotEmpty).forEach(o -> org.addAll(Arrays.stream(o.split("->")).collect(Collectors.toSet())));
                List<OrganLoginSummaryDTO> count = sysUserLoginSummaryHisMapper.countOrganUser(org);
                // Builds an IN filter over every collected id for the organization query.
                String filterParam = "Q_id_S_IN=" + String.join(",", org);
                List<SysOrganization> organs = sysOrganizationService.queryList(filterParam);


                Map<String, SysOrganization> map = new HashMap<>();
                Map<String, Integer> cmap = new HashMap<>();
                count.forEach(o -> cmap.put(o.getId(), o.getUserNum()));
                organs.forEach(o -> map.put(o.getId(), o));
                datalist.forEach(o -> {
                    if (ObjectUtil.isNotEmpty(o.getPath())) {
                        // Relations joins, in path order, the names of the path ids that were
                        // found, separated by "/". For path "a->b" with names A and B, it becomes
                        // "A/B" when it starts empty. Unknown ids are skipped.
                        Arrays.stream(o.getPath().split("->")).forEach(p -> {
                            if (map.containsKey(p)) {
                                if (ObjectUtil.isEmpty(o.getRelations())) {
                                    o.setRelations(map.get(p).getName());
                                } else {
                                    o.setRelations(o.getRelations() + "/" + map.get(p).getName());
                                }
                            }
                        });
                    }
                    if (cmap.containsKey(o.getId())) {
                        // userNum is replaced only when the count query returned a row for this
                        // organization.
                        o.setUserNum(cmap.get(o.getId()));
                    }
                });
            }
        }

        // Cut only when there are at least topNum rows. With topNum 10, 25 rows give the first 10,
        // 5 rows are all returned, and topNum 0 gives an empty list.
        if (ObjectUtil.isNotEmpty(list) && ObjectUtil.isNotEmpty(topNum) && list.size() >= topNum) {
            return list.subList(0, topNum);
        }
        return list;
    }

    @Override
    public void summaryLoginLog(Date start, Date end) {
        List<SysUserLoginSummary> list = statisticTimeRangeLoginLog(start, end);
        if (ObjectUtil.isNotEmpty(list)) {
            Set<String> userIds = list.stream().map(SysUserLoginSummary::getUserid).collect(Collectors.toSet());
            // Summary rows are looked up by the user ids as keys. Users without a stored row keep
            // only the new count.
            List<SysUserLoginSummary> datalist = sysUserLoginSummaryService.listByIds(userIds);
            Map<String, SysUserLoginSummary> map = new HashMap<>();
            datalist.forEach(d -> map.put(d.getUserid(), d));
            list.forEach(d -> {
                if (map.containsKey(d.getUserid())) {
                    d.setNum(d.getNum() + map.get(d.getUserid()).getNum());
                }
            });

            sysUserLoginSummaryService.saveOrUpdateBatch(list);
        }
    }

    /**
     * Deletes every summary row with a non-null user id before counting, so callers get a fresh
     * total for that calendar day only. The range runs from 00:00:00 to 23:59:59 in the date's
     * local formatting.
     */
    public List<SysUserLoginSummary> getLoginLogByDay(Date day) {
        LambdaQueryWrapper<SysUserLoginSummary> wrapper = Wrappers.lambdaQuery();
        wrapper.isNotNull(SysUserLoginSummary::getUserid);
        sysUserLoginSummaryService.remove(wrapper);
        Date start = DateUtil.parseDateTime(DateUtil.formatDate(day) + " 00:00:00");
        Date end = DateUtil.parseDateTime(DateUtil.formatDate(day) + " 23:59:59");
        return statisticTimeRangeLoginLog(start, end);
    }

    @Override
    public void summaryTodayLoginLog() {
        try {
            List<SysUserLoginSummary> list = getLoginLogByDay(new Date());
            sysUserLoginSummaryService.saveBatch(list);
        } catch (Exception e) {
            log.error(e.getMessage());
        }

    }

    @Override
    public void summaryYesterdayLoginLog() {

        List<SysUserLoginSummary> list = getLoginLogByDay(DateUtil.yesterday());
        List<SysUserLoginSummaryHis> datalist = list.stream().map(SysUserLoginSummary::toHistory).collect(Collectors.toList());

        if (ObjectUtil.isNotEmpty(datalist)) {
            datalist.forEach(d -> {
                sysUserLoginSummaryHisMapper.insert(d);
            });
        }
    }

    @Override
    public void exportLoginLog(String type, String keyword, Integer topNum, Date start, Date end, List<String> ids, HttpServletResponse response) throws Exception {
        List<? extends ExcelUserLoginSummary> list = statisticLoginLog(type, keyword, topNum, start, end, ids);
        if (ObjectUtil.isNotEmpty(list)) {
            // The filename is "用户" or "部门" plus "活跃度统计列表" and a yyyyMMddHHmmss timestamp.
            response.setContentType("application/force-download");
            //设置响应中的值为UTF-8
            response.setCharacterEncoding(StandardCharsets.UTF_8.name());
            String name = (ObjectUtil.equal("user", type) ? "用户" : "部门") + "活跃度统计列表" + DateUtil.format(new Date(), "yyyyMMddHHmmss");
            ExportParams params = new ExportParams(null, name);
            // Column layout comes from the runtime class of the first row, which fits because all
            // rows in one result share a type.
            Workbook workbook = ExcelExportUtil.exportExcel(params, list.get(0).getClass(), list);

            // The workbook is fully written to memory before the header is set and the bytes are
            // copied to the response.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                workbook.write(os);
                //设置响应flag,指名下载的文件名
                response.setHeader("Content-Disposition", "attachment;Filename=" + URLEncoder.encode(name + ".xlsx", "UTF-8"));
                IoUtil.copy(new ByteArrayInputStream(os.toByteArray()), response.getOutputStream());
            } catch (IOException e) {
                log.error("下载登录日志统计异常", e);
                // The IOException is logged with its cause, but the RuntimeException thrown to the
                // caller carries only the message.
                throw new RuntimeException("下载登录日志统计异常");
            } finally {
                try {
                    // Closing in finally releases the workbook whether the copy succeeded or
                    // failed. A close error is only logged.
                    workbook.close();
                } catch (IOException e) {
                    log.error("", e);
                }
            }
        } else {
            // An empty or null result sends status 404 with no file.
            response.setStatus(404);
        }
    }


    /**
     * Counts login operations per user in the range without usernames, from Elasticsearch or the
     * database under the same URI rule as save.
     */
    public List<SysUserLoginSummary> statisticTimeRangeLoginLog(Date start, Date end) {
        EsLogDTO param = new EsLogDTO(OpTypeEnum.login.name(), start, end);
        param.setWithUsername(false);
        if (ObjectUtil.notEqual(elasticsearchProperties.getUris(), Collections.singletonList("http://localhost:9200"))) {
            return sysOpLogEsServiceImpl.countUserLog(param);
        }
        return baseMapper.countUserLog(param);
    }

    private SysSystem queryNsSystemByKey(String key) {
        LambdaQueryWrapper<SysSystem> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(SysSystem::getKey, key);
        // The limit means duplicate keys yield a single row instead of a selectOne error.
        queryWrapper.last(" limit 1");
        return sysSystemMapper.selectOne(queryWrapper);
    }

    /**
     * Recursion adds each menu, then follows pid while it is non-blank. The "-1" test adds
     * nothing, since "-1" is not blank, so a "-1" pid is itself looked up, and the walk stops when
     * a lookup finds no row.
     */
    private void buildMenuTree(String menuId, List<SysMenu> menuTree) {
        SysMenu sysMenu = sysMenuMapper.selectById(menuId);
        if (sysMenu == null) {
            return;
        }
        menuTree.add(sysMenu);
        if (StrUtil.isNotBlank(sysMenu.getPid()) || "-1".equals(sysMenu.getPid())) {
            buildMenuTree(sysMenu.getPid(), menuTree);
        }
    }

    /**
     * Follows the same parent walk as buildMenuTree, over sub-functions, leaf first.
     */
    private void buildFuncTree(String funId, List<SysSubFunction> funcTree) {
        SysSubFunction function = sysSubFunctionMapper.selectById(funId);
        if (function == null) {
            return;
        }
        funcTree.add(function);
        if (StrUtil.isNotBlank(function.getPid()) || "-1".equals(function.getPid())) {
            buildFuncTree(function.getPid(), funcTree);
        }
    }
}
