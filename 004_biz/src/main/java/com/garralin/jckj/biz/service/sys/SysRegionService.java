/*
 * Declares administrative-region operations over SysRegion, beyond IService CRUD. These cover save
 * or update, tree, list, page and single-item queries driven by filter and sort strings, and
 * lookups of a region's parents by id or by code. They also cover batch delete, Excel import and
 * export, and binding users to a region.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysRegion;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * <p>
 * 系统行政区 服务类
 * </p>
 *
 */
public interface SysRegionService extends IService<SysRegion> {

   /**
    * Inserts or updates the region in one call and may throw any checked exception.
    */
   void saveOrUp(SysRegion systemRegion) throws Exception;

   List<SysRegion> queryTree(String filterParam, String sortParam) throws Exception;

   /**
    * 根据当前用户查询树
    */
   List<SysRegion> queryList(String filterParam, String sortParam) throws Exception;

   List<SysRegion> queryRegionListById(String regionId);

   List<SysRegion> queryAllParentRegionById(String regionId);

   /**
    * Same parent lookup as the one above, but keyed by region code rather than id.
    */
   List<SysRegion> queryAllParentRegion(String code);

   IPage<SysRegion> queryPage(String filterParam, int page, int size) throws Exception;

   /**
    * ids arrives as one String rather than a List.
    */
   void batchDelete(String ids);

   SysRegion findOne(String id, String filterParam) throws Exception;

   /**
    * Reads regions from an Excel stream; unlike excelOutput it declares no IOException.
    */
   void excelImport(InputStream inputStream);

   /**
    * Writes the region id and the regions below it to the output as an Excel workbook.
    */
   void excelOutput(OutputStream output, String id) throws IOException;

   /**
    * 获取某个用户对应的行政区
    * @param userId
    * @return
    */
   List<SysRegion> queryUserRegions(String userId);

   /**
    * userIds is one String, while queryUserRegions works from a single user id.
    */
   void bindUsers(String regionId, String userIds);
}
