/*
 * Maintains a tree of regions, each holding a parent id, parent code, level and an id path, and
 * offers save, delete, tree and page queries, Excel import and export, and user binding for that
 * tree. The queries all pass through buildLambdaWrapper, which turns a filter string into a
 * wrapper and then narrows it by role: a biz admin sees the regions of their biz-manage record,
 * and any other user outside the super tenant sees the tenant's regions. Scope lists are expanded
 * through the mapper's getRegionListById. Saving and importing share exists, which rejects
 * duplicate codes or names among siblings before any write.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.poi.excel.ExcelReader;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.StringUtils;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.biz.config.SyncDataProperties;
import com.garralin.jckj.biz.entity.SysBizManage;
import com.garralin.jckj.biz.entity.SysBizManageRegion;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysUserRegion;
import com.garralin.jckj.biz.mapper.SysBizManageMapper;
import com.garralin.jckj.biz.mapper.SysBizManageRegionMapper;
import com.garralin.jckj.biz.mapper.SysRegionMapper;
import com.garralin.jckj.biz.service.ISaasEntityService;
import com.garralin.jckj.biz.service.sys.SysRegionService;
import com.garralin.jckj.biz.service.sys.SysUserRegionService;
import com.garralin.jckj.biz.util.BizManageUtil;
import com.garralin.jckj.biz.util.TenantUtil;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @className: SysRegionServiceImpl
 * @description: 地域服务实现类
 */
@Service
public class SysRegionServiceImpl extends MPJBaseServiceImpl<SysRegionMapper, SysRegion> implements SysRegionService, ISaasEntityService<SysRegion> {
   
    /**
     * Supplies the flag that decides whether a biz admin's regions are widened to their subtrees
     * in wrapperQueryMapper.
     */
    @Autowired
    private SyncDataProperties syncDataProperties;
    /**
     * Looks up the current user's biz-manage record so that a newly created region can be linked
     * to it.
     */
    @Autowired
    private SysBizManageMapper sysBizManageMapper;
    /**
     * Holds region-to-biz-manage links; saveOrUp inserts them and deleteTree removes them.
     */
    @Autowired
    private SysBizManageRegionMapper sysBizManageRegionMapper;

    /**
     * Owns the user-region links rewritten by bindUsers.
     */
    @Autowired
    private SysUserRegionService sysUserRegionService;
    
    /**
     * 验证是否存在
     * @param region
     * @return
     */
    private boolean exists(SysRegion region) {
        // Mutates the caller's object: a blank pid becomes "-1", so later steps in saveOrUp always
        // see a non-blank pid.
        if(StrUtil.isBlank(region.getPid())) {
            region.setPid("-1");
            region.setPcode("-1");
        }
        LambdaQueryWrapper<SysRegion> wrapper = Wrappers.lambdaQuery();
        // Both checks are scoped to siblings, so the same code under two different parents passes,
        // but two children of one parent cannot share a code or a name.
        wrapper.eq(SysRegion::getPid, region.getPid());
		// On an update the record's own row is excluded, so saving it with its current code and
		// name does not count as a clash.
		if(StrUtil.isNotBlank(region.getId())) {
			wrapper.ne(SysRegion::getId, region.getId());
	    }
		
		// The base wrapper is cloned for each check so the code condition does not leak into the
		// name query.
		LambdaQueryWrapper<SysRegion> codeWrapper = wrapper.clone().eq(SysRegion::getCode, region.getCode());
		int iCount = this.count(codeWrapper);
		if (iCount > 0) {
			throw new ServiceException("辖区编码已存在："+region.getCode());
		}
		LambdaQueryWrapper<SysRegion> nameWrapper = wrapper.clone().eq(SysRegion::getName, region.getName());
		iCount = this.count(nameWrapper);
		if (iCount > 0) {
			throw new ServiceException("辖区名称已存在:"+region.getName());
		}
        // Reached only when neither count matches, so this method never returns true and
        // duplicates surface only as the exceptions above.
        return false;
    }



    @Override
    public void saveOrUp(SysRegion region) throws Exception {

        if(this.exists(region)) {
            throw new ServiceException("辖区已存在："+region.getName());
        }

        boolean flag = false;
        String manageid = null;
        // After exists, pid is never blank, so the new-region link depends on the user being a biz
        // admin with a biz-manage record.
        if(StrUtil.isNotBlank(region.getPid()) && CommonLoginUserUtil.isBizAdmin()){
            List<SysBizManage> bizManages =  sysBizManageMapper.selectByMap(MapUtil.of("f_userid", CommonLoginUserUtil.getUserId()));
            if(ObjectUtil.isNotEmpty(bizManages)) {
                flag = true;
                manageid = bizManages.get(0).getId();
            }
        }

        // A pid of "-1" matches no row, so a root gets pRegion null, level 1 and pcode "-1".
        LambdaQueryWrapper<SysRegion> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysRegion::getId, region.getPid());
        wrapper.last(" limit 1 ");
        SysRegion pRegion = this.getOne(wrapper);


        // Level and parent code are recomputed from the parent on every save, e.g. a parent at
        // level 2 with code "3301" gives level 3 and pcode "3301".
        region.setLevel(pRegion == null ? 1 : pRegion.getLevel() + 1);
        region.setPcode(pRegion == null ? "-1" : pRegion.getCode());

        if (StrUtil.isNotBlank(region.getId())) {
        	// Editing an existing region never creates a biz-manage link; only new regions do.
        	flag = false;
            SysRegion old = this.getById(region.getId());
            // A code change is pushed down to the direct children's pcode, because children and
            // findOne match parents by code as well as by pid.
            if(!region.getCode().equals(old.getCode())){
                LambdaUpdateWrapper<SysRegion> lambdaUpdateWrapper = new LambdaUpdateWrapper<>();
                lambdaUpdateWrapper.eq(SysRegion::getPid, old.getId())
                        .set(SysRegion::getPcode, region.getCode());
                this.update(null, lambdaUpdateWrapper);
            }
        } else {
            Long id = IdWorker.getId();
            region.setId(id.toString());
            // The id path extends the parent's path, e.g. parent path "A->B" and new id "C" give
            // "A->B->C"; a root's path is its own id.
            region.setIdpath( pRegion == null ? region.getId() :  pRegion.getIdpath() + "->" + region.getId());
            this.wrapperEntity(region);
        }

        this.saveOrUpdate(region);
        
        // The link grants read and manage rights but not allocation, so the creating admin can
        // keep working with the new region.
        if(flag && ObjectUtil.isNotEmpty(manageid) && CommonLoginUserUtil.isBizAdmin()) {
        	 SysBizManageRegion manageRegion = new SysBizManageRegion();
             manageRegion.setRegionid(region.getId());
             manageRegion.setBizManageId(manageid);
             manageRegion.setReadable(1);
             manageRegion.setManageable(1);
             manageRegion.setAllocatable(0);
        	sysBizManageRegionMapper.insert(manageRegion);
        }
    }


    @Override
    public List<SysRegion> queryTree(String filterParam, String sortParam) throws Exception {
        // Filtering and role scoping happen in queryList; the flat result is then nested by
        // constructTree.
        List<SysRegion> regions = this.queryList(filterParam, sortParam);
        return this.constructTree(regions);
    }



    @Override
    public List<SysRegion> queryList(String filterParam, String sortParam) throws Exception {
        return this.list(buildLambdaWrapper(filterParam, sortParam));
    }


    @Override
    public List<SysRegion> queryRegionListById(String regionId) {
        // The mapper's order is reversed before returning; queryAllParentRegionById and
        // queryAllParentRegion below do the same.
        List<SysRegion> children = baseMapper.getRegionListById(regionId);
        Collections.reverse(children);
        return children;
    }



    @Override
    public List<SysRegion> queryAllParentRegionById(String regionId) {
        List<SysRegion>  result = baseMapper.getAllParentRegionById(regionId);
        Collections.reverse(result);
        return result;
    }

    @Override
    public List<SysRegion> queryAllParentRegion(String code) {
        List<SysRegion> result = baseMapper.getAllParentRegion(code);
        Collections.reverse(result);
        return result;
    }

    @Override
    public IPage<SysRegion> queryPage(String filterParam, int page, int size) throws Exception {

        // No sort parameter is passed, so the page is ordered only by the filter string and the
        // paging plugin.
        MPJLambdaWrapper<SysRegion> queryWrapper = buildLambdaWrapper(filterParam, null);

        Page<SysRegion> pages = new Page<>(page, size);
        return this.page(pages, queryWrapper);
    }


    @Override
    public void batchDelete(String ids) {
        if (StrUtil.isBlank(ids)) {
            return;
        }
        // A blank string returns early; otherwise each comma-separated id is removed along with
        // its subtree and links.
        List<String> idList = Arrays.asList(ids.split(","));
        for (String id : idList) {
        	deleteTree(id);
        }
    }

    @Override
    public SysRegion findOne(String id, String filterParam) throws Exception {

        SysRegion region = this.getById(id);

        if ( filterParam== null) filterParam ="";
        // Children are selected by parent code on top of the caller's filter, joined with ";", and
        // the whole list is role-scoped by queryList.
        filterParam += ";pcode_EQ_"+region.getCode();

        List<SysRegion> childrens = this.queryList(filterParam, "SORT_code_ASC");
        region.setChildren(childrens);
        return region;
    }


    @Override
    public void excelOutput(OutputStream outputStream, String id) throws IOException {

        ExcelWriter excelWriter = null;
        try {
            // Rows are sorted by code as strings, so "110100" comes before "12".
            List<SysRegion> list = baseMapper.getRegionListById(id);

            list = list.stream().sorted(Comparator.comparing(f -> f.getCode())).collect(Collectors.toList());

            List<Map<String, Object>> excelObjects = new ArrayList<>();
            for (SysRegion sysXzqRegion:list) {
                // A LinkedHashMap keeps the three keys in insertion order, and the writer uses
                // them as the header row.
                Map<String, Object> excelObject = new LinkedHashMap<>();
                excelObject.put("行政区名称", sysXzqRegion.getName());
                excelObject.put("行政区代码", sysXzqRegion.getCode());
                excelObject.put("父级行政区代码", sysXzqRegion.getPcode());
                excelObjects.add(excelObject);
            }

            // 通过工具类创建writer，默认创建xls格式
            excelWriter = ExcelUtil.getWriter();
            //一次性写出内容，使用默认样式，强制输出标题
            excelWriter.write(excelObjects);
            //outputStream为需要写出到的目标流
            excelWriter.flush(outputStream, true);
        }catch (Exception ex) {
            // Errors are logged and not rethrown, so a failed export returns normally to the
            // caller.
            log.error(DateUtil.now()+" 辖区导出，Excel异常："+ex.getMessage());
        }finally {
            if (excelWriter!=null) {
                excelWriter.close();
            }
            if (outputStream!=null) {
                // The caller's output stream is closed here in every case, so it cannot be written
                // to afterwards.
                outputStream.close();
            }
        }
    }

    @Override
    public List<SysRegion> queryUserRegions(String userId) {
        List<SysRegion> regions = baseMapper.queryUserRegions(userId);
        // A super tenant gets every region bound to the user; other tenants keep only ids in the
        // tenant's region list.
        if(TenantUtil.isSuperTenant())
            return regions;

        List<String> tenantRegions = TenantUtil.getTenantRegionIds();

        return regions.stream().filter((f)-> tenantRegions.contains(f.getId())).collect(Collectors.toList());
    }

    @Override
    public void bindUsers(String regionId, String userIds) {

        if (StrUtil.isBlank(userIds)) {
            return;
        }
        String[] userIdArr = userIds.split(",");
        List<SysUserRegion> userRegions = new ArrayList<>();
        List<String> userIdList = Arrays.asList(userIdArr);
        for (String userId : userIdList) {
            SysUserRegion userRegion = new SysUserRegion();
            userRegion.setRegionid(regionId);
            userRegion.setUserid(userId);
            userRegions.add(userRegion);
        }

        // Old links for these users in this region are removed first, so binding the same users
        // twice leaves one row each rather than two.
        sysUserRegionService.removeByRegionUserIds(regionId,userIdList);
        sysUserRegionService.saveBatch(userRegions);
    }

    @Override
    public void excelImport(InputStream stream) {
        ExcelReader excelReader = null;
        try {

            // Reads the first sheet; read(1) skips the title row.
            excelReader = ExcelUtil.getReader(stream, 0);
            //获取sheet第二行以后，第一行为标题行
            List<List<Object>> excelList = excelReader.read(1);

            List<SysRegion> sysRegionList = new ArrayList<>();
            for (List<Object> excelObject : excelList) {
                SysRegion sysRegion = new SysRegion();
                String name = excelObject.get(0).toString();
                String code = excelObject.get(1).toString();
                // A root row may leave its parent-code cell empty, so the row is shorter or the cell null.
                String pCode = Convert.toStr(CollUtil.get(excelObject, 2), "");

                sysRegion.setName(name);
                sysRegion.setCode(code);
                // Imported ids are random UUIDs, unlike the numeric ids from IdWorker in saveOrUp,
                // and no id path is set.
                sysRegion.setId(UUID.randomUUID().toString());
                sysRegion.setPcode(StrUtil.isBlank(pCode) ? "-1" : pCode);
                
                // A parent is looked up only among rows already read, so a parent row must appear
                // above its children or the child is imported as a root.
                SysRegion parRegion = sysRegionList.stream().filter(f -> f.getCode().equals(pCode)).findAny().orElse(null);

                if (parRegion == null) {
                    sysRegion.setLevel(1);
                    sysRegion.setPid("-1");
                    sysRegion.setPcode("-1");
                    // Only rows treated as roots are checked against the database; child rows are
                    // inserted without a duplicate check.
                    if(this.exists(sysRegion)) {
                        throw new ServiceException("辖区已存在："+sysRegion.getName());
                    }

                }else{
                    sysRegion.setLevel(parRegion.getLevel() + 1);
                    sysRegion.setPid(parRegion.getId());
                    sysRegion.setPcode(parRegion.getCode());
                }
                sysRegionList.add(sysRegion);
            }
            // Rows are written in one batch after all of them are built, so an exception on any
            // row means none are saved; it is rewrapped as a ServiceException.
            this.saveBatch(sysRegionList);

        }catch (Exception ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }finally {
            if (excelReader!=null) {
                excelReader.close();
            }
        }
    }

    private void deleteTree(String id) {
    	// The rows returned for this id are removed by id, and their biz-manage links are removed
    	// one region at a time, including the link on the given id itself.
    	List<SysRegion> children = baseMapper.getRegionListById(id);
    	this.removeByIds(children.stream().map(SysRegion::getId).collect(Collectors.toList()));
    	sysBizManageRegionMapper.deleteByMap(MapUtil.of("f_regionid",id));
    	children.forEach(e->{
    		sysBizManageRegionMapper.deleteByMap(MapUtil.of("f_regionid",e.getId()));
    	});
    }

/**
 * @methodName:  buildLambdaWrapper
 * @description: 通过参数返回构建好的查询条件
 * @param filterParam
 * @param sortParam
 * @return
 */
    @Override
    public MPJLambdaWrapper<SysRegion> buildLambdaWrapper (String filterParam, String sortParam) {

        try {
            MPJQueryMapperUtil<SysRegion> qmu = new MPJQueryMapperUtil<SysRegion>();
            MPJLambdaWrapper<SysRegion> queryWrapper = qmu.queryMapper(filterParam, sortParam, SysRegion.class);
            // Biz admins are scoped by their biz-manage record; every other level is scoped by
            // tenant unless the tenant is the super tenant, which gets no added condition.
            RoleLevelEnum roleLevelEnum = getUserLevel();
            switch (roleLevelEnum) {              
                case bizAdmin: {
                    SysBizManage sysBizManage = BizManageUtil.getBizManage();
                    // A biz admin without a biz-manage record gets an empty list, which
                    // wrapperQueryMapper turns into a query that matches nothing.
                    wrapperQueryMapper(queryWrapper, ObjectUtil.isEmpty(sysBizManage)? Collections.emptyList() : sysBizManage.getRegions());
                    break;
                }    
                default:{
                    if(TenantUtil.isSuperTenant()) {
                        break;
                    }
                    wrapperQueryMapper(queryWrapper, getTenant().getRegions());
                    break;
                }
             }
            return queryWrapper;
        } catch (Exception exception) {
            throw new ServiceException(exception);
        }

    }


    private void wrapperQueryMapper(MPJLambdaWrapper<SysRegion> queryWrapper, List<SysRegion> regions){
    	List<SysRegion> sysRegions = new ArrayList<>();
    	// Without range extension a biz admin sees only the exact regions assigned, re-read by id;
    	// otherwise each region is expanded via getRegionListById.
    	if(CommonLoginUserUtil.isBizAdmin() &&  !syncDataProperties.isBizManageRangeExtend()) {
    		if(ObjectUtil.isNotEmpty(regions)) {
    			LambdaQueryWrapper<SysRegion> wrapper = Wrappers.lambdaQuery();
    			wrapper.in(SysRegion::getId, regions.stream().map(SysRegion::getId).collect(Collectors.toSet()));
        		sysRegions.addAll(this.getBaseMapper().selectList(wrapper));
    		}

    	}else {
    		 for (SysRegion region : regions) {
    			 sysRegions.addAll(this.getBaseMapper().getRegionListById(region.getId()));
             }
    	}
    	
    	if (sysRegions.size() > 0) {
            queryWrapper.in(SysRegion::getId, sysRegions.stream().map(f -> f.getId()).collect(Collectors.toList()));
        } else {
            // An empty scope adds a level of -100, which saveOrUp and excelImport never assign
            // since they start at 1, so the query returns no rows instead of being unrestricted.
            queryWrapper.eq(SysRegion::getLevel, -100);
        }
    }

    /**
     * @methodName:  constructTree
     * @description: 将辖区list集合按照pid和id构建成tree
     * @param list
     * @return
     */
    private List<SysRegion> constructTree(List<SysRegion> list) {
        // Starts at 9, so roots are found only when some region has level 9 or lower; regions at
        // the lowest level present become the roots, e.g. levels 2, 3 and 4 give level-2 roots.
        int minLevel = 9;
        Map<String, List<SysRegion>> mapParam = new HashMap<>();
        for (SysRegion region : list) {
            String key = region.getPid();
            // Roots with pid "-1" are not grouped as anyone's child; every other region is grouped
            // under its parent id.
            if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(region);
                } else {
                    List<SysRegion> childList = new ArrayList<>();
                    childList.add(region);
                    mapParam.put(key, childList);
                }
            }
            if (region.getLevel() < minLevel) {
                minLevel = region.getLevel();
            }
        }
        List<SysRegion> results = new ArrayList<>();
        for (SysRegion region : list) {
            String key = region.getId();
            // Children are attached by reference, so a region appears both in its parent's list
            // and, if it is at the lowest level, in the results.
            if (StringUtils.isNotBlank(key) && mapParam.containsKey(key)) {
                region.setChildren(mapParam.get(key));
            }
            if (region.getLevel() == minLevel) {
                results.add(region);
            }
        }
        return results;
    }
}
