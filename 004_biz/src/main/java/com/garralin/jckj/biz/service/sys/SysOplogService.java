/*
 * Declares the operation-log service over SysOplog, on top of the CRUD that IService supplies. It
 * adds lookups driven by a filter string, logging of a menu or function call from a servlet
 * request, and summaries of login logs over a given range or a fixed day. It also has login
 * statistics and an export that writes to the HTTP response.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.dto.excel.ExcelUserLoginSummary;
import com.garralin.jckj.biz.entity.SysOplog;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * 操作日志服务
 * </p>
 */
public interface SysOplogService extends IService<SysOplog> {

   /**
    * @Description:根据过滤项查询操作日志(保存到es中)
    */
   List<SysOplog> findByFilterParam(String filterParam) throws Exception;

   /**
    * Returns one page of logs that match the filter string, narrowed further by userIds; page and
    * size pick the page.
    */
   IPage<SysOplog> findPageByFilterParam(String filterParam, List<String> userIds, int page, int size);

   /**
    * Records an operation log for the system key, menu id and function id given, taking the
    * servlet request of the call.
    */
   void addMenuOpLog(HttpServletRequest request, String systemKey, String menuId, String functionId);

   /**
    * Summarises login logs created between startTime and endTime; the today and yesterday variants
    * take no arguments, so they choose their own range.
    */
   void summaryLoginLog(Date startTime, Date endTime);

   /**
    * 汇总今天登录日志
    */
   void summaryTodayLoginLog();

   /**
    * 汇总昨天登录日志
    */
   void summaryYesterdayLoginLog();

   /**
    * 统计用户登录日志
    */
   List<? extends ExcelUserLoginSummary> statisticLoginLog(String type, String keyword, Integer topNum, Date start,
                                                           Date end, List<String> ids) throws Exception;

   /**
    * 导出登录日志
    */
   void exportLoginLog(String type, String keyword, Integer topNum, Date start, Date end,
                       List<String> ids, HttpServletResponse httpServletResponse) throws Exception;
}
