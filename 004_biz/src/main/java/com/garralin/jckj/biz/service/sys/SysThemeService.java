/*
 * Declares theme operations over SysTheme: save or update, lookup by key, delete by an ids string,
 * and filtered listing.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysTheme;

import java.util.List;

/**
 * <p>
 * 系统主题服务类
 * </p>
 *
 */
public interface SysThemeService extends IService<SysTheme> {

   void saveOrUp(SysTheme sysTheme) throws Exception;

   SysTheme findOne(String key);

   /**
    * ids is a single String, not a List.
    */
   void delete(String ids);

   /**
    * filterParam filters the returned themes.
    */
   List<SysTheme> queryList(String filterParam) throws Exception;
}
