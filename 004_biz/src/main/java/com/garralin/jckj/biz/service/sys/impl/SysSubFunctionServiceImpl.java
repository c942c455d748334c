/*
 * Manages a tree of sub-functions stored per menu, with MyBatis-Plus queries to save, merge, look
 * up and delete them. Batch saving merges an incoming tree into the stored one: getChildren builds
 * the stored tree and picks the level under a parent, compare walks both trees and matches nodes
 * by key or name, and getAllSysSubFunctions flattens each unmatched subtree, with fresh ids, into
 * one list that is saved at once. The query methods load a set of rows, add their missing
 * ancestors through queryParentList and queryAllPidsNoContains, and then build a tree rooted at
 * pid "0" with treeNodeConfig.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.support.BaseTreeUtil;
import com.garralin.jckj.base.support.MybatisIdGenerator;
import com.garralin.jckj.base.support.StringUtils;
import com.garralin.jckj.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.jckj.biz.entity.SysMenu;
import com.garralin.jckj.biz.entity.SysSubFunction;
import com.garralin.jckj.biz.entity.SysTenantSubFunction;
import com.garralin.jckj.biz.mapper.SysSubFunctionMapper;
import com.garralin.jckj.biz.service.sys.SysMenuService;
import com.garralin.jckj.biz.service.sys.SysSubFunctionService;
import com.garralin.jckj.biz.util.TenantUtil;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysSubFunctionServiceImpl extends MPJBaseServiceImpl<SysSubFunctionMapper, SysSubFunction> implements SysSubFunctionService {

    /**
     * Parent id that marks a top-level sub-function; blank pids are turned into this value before
     * saving.
     */
    final String rootPid = "0";

    /**
     * Tells BaseTreeUtil to link nodes through their "pid" and "id" properties.
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig()
            .setParentIdKey("pid")
            .setIdKey("id");

    @Autowired
    MybatisIdGenerator mybatisIdGenerator;



    /**
     * Flattens a subtree depth-first into result, parent before children. Each child gets a new id
     * and its parent's id as pid, so the parent's own id must already be set, which compare does
     * for the top level.
     */
    private void getAllSysSubFunctions(List<SysSubFunction> sysSubFunctions,List<SysSubFunction> result){
        for (SysSubFunction sysSubFunction:sysSubFunctions) {
            if (StrUtil.isBlank(sysSubFunction.getPid())){
                sysSubFunction.setPid(rootPid);
            }
            result.add(sysSubFunction);
            sysSubFunction.getChildren().forEach(c -> {
                c.setId(mybatisIdGenerator.nextUUID(c));
                c.setPid(sysSubFunction.getId());
            });
            getAllSysSubFunctions(sysSubFunction.getChildren(),result);
        }
    }

    /**
     * Merges srcSubFunctions, as children of pid, into the stored tree of menuId and inserts only
     * the nodes that don't exist yet.
     */
    @Override
    public void batchSave(String systemId, String menuId,String pid,List<SysSubFunction> srcSubFunctions) {

        // An empty list returns at once, before any query.
        if (srcSubFunctions.size() == 0)
            return;

        srcSubFunctions.forEach(f -> {
            if (StrUtil.isBlank(pid)){
                f.setPid(rootPid);
            }
            else {
                f.setPid(pid);
            }
        });

        // Stored nodes directly under pid in this menu, each with its stored subtree; a blank or
        // "0" pid gives the menu's root nodes.
        List<SysSubFunction> tarSubFunctions = getChildren(menuId,pid);

        List<SysSubFunction> insertFunctions = new ArrayList<>();

        compare(tarSubFunctions,srcSubFunctions,insertFunctions);

        // Only the new rows get the menu and system; matched rows are never written.
        insertFunctions.stream().forEach(f -> f.setMenuId(menuId));
        insertFunctions.stream().forEach(f -> f.setSystemId(systemId));

        saveBatch(insertFunctions);
    }

    /**
     * A source node counts as existing when a target at the same level has the same key or the
     * same name, ignoring case. New nodes and their whole subtrees go into result. For existing
     * nodes, only their children are compared, one level down. For example, source [A{x}, B]
     * against stored [a{}] inserts B and x, with x under the stored a.
     */
    private void compare(List<SysSubFunction> tarSubFunctions,List<SysSubFunction> srcSubFunctions,List<SysSubFunction> result){
        if (srcSubFunctions == null || srcSubFunctions.size() == 0)
            return;

        List<SysSubFunction> inserts = null;


        /**
         *  筛选不重复的记录
         */
        if (tarSubFunctions != null && tarSubFunctions.size() != 0){
            inserts = srcSubFunctions.stream().filter(
                    src -> !tarSubFunctions.stream().anyMatch(
                            tar -> tar.getKey().equalsIgnoreCase(src.getKey()) || tar.getName().equalsIgnoreCase(src.getName()))
            ).collect(Collectors.toList());
        } else {
            //新增全部
            inserts = srcSubFunctions;

        }

        // Top-level inserts need ids before flattening, because getAllSysSubFunctions copies each
        // parent's id into its children's pid.
        inserts.stream().forEach(f -> f.setId(mybatisIdGenerator.nextUUID(f)));
        getAllSysSubFunctions(inserts,result);

        /**
         * forEach 查找相同吗或功能点名称的菜单 , 并递归
         */
        for (SysSubFunction srcSubFunction:srcSubFunctions){

            SysSubFunction tarSubFunction = tarSubFunctions.stream().filter(
                    tar -> tar.getKey().equalsIgnoreCase(srcSubFunction.getKey()) || tar.getName().equalsIgnoreCase(srcSubFunction.getName())
            ).findAny().orElse(null);

            if (tarSubFunction == null)
                continue;

            // Hangs the source children under the stored node's id, so that any of them that are
            // new are inserted beneath the existing row.
            srcSubFunction.getChildren().forEach(c -> c.setPid(tarSubFunction.getId()));
            compare(tarSubFunction.getChildren(),srcSubFunction.getChildren(),result);
        }
    }

    /**
     * Builds the tree of all sub-functions in the menu from the root "0", then looks up the
     * children of id; a blank id is the root.
     */
    private List<SysSubFunction> getChildren(String menuId,String id){

        LambdaQueryWrapper<SysSubFunction> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysSubFunction::getMenuId,menuId);

        List<SysSubFunction> list = this.list(wrapper);

        List<SysSubFunction> trees = BaseTreeUtil.listToTree(list,treeNodeConfig,rootPid);

        return StrUtil.isBlank(id) || rootPid.equals(id) ? trees : getChildren(trees,id);
    }



    /**
     * Depth-first search for the node with this id, ignoring case. A match returns its children,
     * even if that list is empty. A subtree that has no match returns empty, and the search moves
     * on to the next sibling.
     */
    private List<SysSubFunction> getChildren(List<SysSubFunction> trees,String id){

        for (SysSubFunction sysSubFunction:trees) {
            if (sysSubFunction.getId().equalsIgnoreCase(id)){
                return sysSubFunction.getChildren();
            }
            List<SysSubFunction> children = getChildren(sysSubFunction.getChildren(),id);
            if (!children.isEmpty())
                return children;
        }

        // Returned when no node in the given list has that id or children.
        return new ArrayList<>();
    }

    /**
     * Rejects a name that already exists in the same system and menu, and under the same parent
     * when pid is set. The row's own id is left out of the check, so an update can keep its name.
     */
    @Override
    public void saveOrUp(SysSubFunction subFunction) throws Exception {
        LambdaQueryWrapper<SysSubFunction> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysSubFunction::getName, subFunction.getName());
        wrapper.eq(SysSubFunction::getSystemId, subFunction.getSystemId());
        wrapper.eq(SysSubFunction::getMenuId, subFunction.getMenuId());
        if (StrUtil.isNotBlank(subFunction.getPid()))
            wrapper.eq(SysSubFunction::getPid, subFunction.getPid());

        if (StrUtil.isNotBlank(subFunction.getId()))
            wrapper.ne(SysSubFunction::getId, subFunction.getId());


        int iCount = this.count(wrapper);

        if (iCount > 0) {
            throw new Exception("功能点: "+ subFunction.getName()+"  已存在！");
        }

        saveOrUpdate(subFunction);
    }

    /**
     * Builds a tree from the given rows plus every stored ancestor they lack, so that each row can
     * be reached from the root.
     */
    @Override
    public List<SysSubFunction> queryTree(List<SysSubFunction> functions) {

        List<SysSubFunction> result = new ArrayList<>();

        result.addAll(functions);

        if (result.size() > 0){
            List<SysSubFunction> parentList = queryParentList(result);
            result.addAll(parentList);
        }

        return BaseTreeUtil.listToTree(result,treeNodeConfig,rootPid);
    }

    /**
     * Lists rows matching the filter text. Ancestors are added only when a filter is given, since
     * an unfiltered query already returns every row.
     */
    @Override
    public List<SysSubFunction> queryTree(String filterParam) throws Exception {

        MyBatisQueryMapperUtils<SysSubFunction> qmu = new MyBatisQueryMapperUtils<>();

        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysSubFunction.class);

        List<SysSubFunction> list = this.list(queryWrapper);

        if (StrUtil.isNotBlank(filterParam) && list.size() > 0){
            List<SysSubFunction> parentList = queryParentList(list);
            list.addAll(parentList);
        }

        return BaseTreeUtil.listToTree(list,treeNodeConfig,rootPid);
    }

    /**
     * Loads the ancestors of menus that are not already in menus, found by walking pids up to the
     * root.
     */
    private List<SysSubFunction> queryParentList(List<SysSubFunction> menus){

        List<SysSubFunction> parentMenus = new ArrayList<>();

        List<String> allPids = new ArrayList<>();

        queryAllPidsNoContains(menus,allPids);

        List<String> allIds = menus.stream().map(menuItem -> menuItem.getId()).collect(Collectors.toList());

        // Drops pids that belong to rows the caller already has, so the same row is not loaded
        // twice.
        List<String> filterPids = allPids.stream().filter(pid -> !allIds.contains(pid)).collect(Collectors.toList());

        if (filterPids.size() > 0){
            //查询所有父节点
            List<SysSubFunction> pMenus = this.listByIds(filterPids);
            parentMenus.addAll(pMenus);
        }

        return parentMenus;
    }

    /**
     * Collects pids one level at a time: it takes the new, non-root pids of this level, loads
     * those parents, and recurses on them until a level adds none. For example, C(pid B), B(pid
     * A), A(pid 0) gives [B], then [A], then stops.
     */
    private void queryAllPidsNoContains(List<SysSubFunction> menus,List<String> pids){
        List<String> newPids = new ArrayList<>();

        for (SysSubFunction menu:menus) {
            boolean exists = (StrUtil.isNotBlank(menu.getPid()) && (!menu.getPid().equals(rootPid)));
            // Pids collected in earlier rounds are skipped, which ends the loop even if pids point
            // back to nodes already visited.
            if (exists && !pids.contains(menu.getPid())){
                newPids.add(menu.getPid());
            }
        }

        pids.addAll(newPids);

        if (newPids.size() > 0){
            List<SysSubFunction> pMenus = this.listByIds(newPids);
            queryAllPidsNoContains(pMenus,pids);
        }
    }

    /**
     * Returns the sub-function tree of the menu's registered menu. The service is fetched from the
     * Spring context on each call, not injected.
     */
    @Override
    public List<SysSubFunction> queryByMenuId(String menuId) {

        SysMenuService sysMenuService = SpringUtils.getBean(SysMenuService.class);


        SysMenu registerMenu = sysMenuService.queryRegisterMenu(menuId);
        // No registered menu means no sub-functions, so an empty list is returned.
        if (registerMenu == null)
            return new ArrayList<>();

        String curTenantId = TenantUtil.getTenantId();

        MPJLambdaWrapper<SysSubFunction> wrapper = MPJWrappers.lambdaJoin();

        wrapper.eq(SysSubFunction::getMenuId,registerMenu.getId());

        //应用租户，且当前租户与注册租户不一致
        if (StringUtils.isNotEmpty(curTenantId) && !registerMenu.getTenantid().equals(curTenantId)){

            //筛选当前租户下,应用到的功能
            wrapper.leftJoin(SysTenantSubFunction.class,SysTenantSubFunction::getSubfunctionid,SysSubFunction::getId);
            // The equality filters on the joined table keep only sub-functions that have a grant
            // row for this menu and tenant. distinct removes repeats caused by several matching
            // grant rows.
            wrapper.eq(SysTenantSubFunction::getMenuid,menuId);
            wrapper.eq(SysTenantSubFunction::getTenantid,curTenantId);
            wrapper.distinct();
        }

        List<SysSubFunction> list = this.list(wrapper);

        if (list.size() > 0){
            List<SysSubFunction> parentList = queryParentList(list);
            list.addAll(parentList);
        }

        return BaseTreeUtil.listToTree(list,treeNodeConfig,rootPid);
    }

    @Override
    public void batchDelete(String ids) throws Exception{

        List<String> idList = Arrays.asList(ids.split(","));

        for (String id:idList) {

            LambdaQueryWrapper<SysSubFunction> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysSubFunction::getPid, id);

            int iCount = this.count(wrapper);
            if (iCount > 0) {
                SysSubFunction sysSubFunction = this.getById(id);
                // The error message uses the stored name of the parent that still has children.
                throw new Exception("功能点: " + sysSubFunction.getName() + "  存在子功能点，无法删除！");
            }
        }

        this.removeByIds(idList);

    }

}
