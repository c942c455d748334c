/*
 * Exposes tenant administration over HTTP under /tenant: saving, deleting and paging tenants,
 * adding and removing tenant members, and binding systems and menus to a tenant. Each handler
 * passes its request parameters unchanged to one of three injected services and wraps the outcome
 * in a ResponseDataBase, putting any query result under the "data" key. Any exception a service
 * throws is caught and turned into ResponseDataBase.error with the exception message, so failures
 * reach the caller as response content and do not propagate out of the controller. The deprecated
 * handlers work per user through UserManageRangeService instead of per tenant.
 */
package com.garralin.jckj.api.controller;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.annotation.OpLog;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTenant;
import com.garralin.jckj.biz.entity.SysTenantMenu;
import com.garralin.jckj.biz.service.SysTenantService;
import com.garralin.jckj.biz.service.SysUserTenantService;
import com.garralin.jckj.biz.service.sys.UserManageRangeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "租户管理")
@RestController
@RequestMapping("/tenant")
public class TenantController {
    /**
     * Only the deprecated per-user handlers use this service: updateManage, queryManage,
     * queryOrgTree and querySystem.
     */
    @Autowired
    private UserManageRangeService userManageRangeService;
    @Autowired
    private SysTenantService sysTenantService;

    /**
     * Despite its name, this service handles both tenant membership and the tenant's system and
     * menu bindings.
     */
    @Autowired
    private SysUserTenantService sysUserTenantService;

    @ApiOperation("保存租户")
    @OpLog(name = "保存租户", opType = OpLog.OpType.add)
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")

    public ResponseDataBase save(
            SysTenant sysTenant) {
        // On success the response is returned empty, with no "data" entry.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            sysTenantService.saveOrUp(sysTenant);
        } catch (Exception e) {
            // The error text is whatever the service exception carries, so a message-less
            // exception yields an error response without a useful text.
            return ResponseDataBase.error(e.getMessage());
        }

        return responseDataBase;
    }

    /**
     * The tenant is identified by its id alone; what happens to its members and bindings is
     * decided inside SysTenantService.delete.
     */
    @ApiOperation("删除租户")
    @OpLog(name = "删除租户", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delete(
            @RequestParam String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            sysTenantService.delete(id);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }

        return responseDataBase;
    }

    /**
     * filterParam may be absent and then reaches the service as null, while page and size are
     * required and a request without them is rejected before this method runs. Paging semantics
     * such as the first page number belong to the service.
     */
    @ApiOperation("分页查询租户(包括管理的项)")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPage(
            @RequestParam(value = "filterParam", required = false) String filterParam,
            @RequestParam("page") Integer page,
            @RequestParam("size") Integer size) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", sysTenantService.queryPage(filterParam, page, size));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }


    /**
     * userIds arrives as a single string and is handed over unsplit, so its separator format is
     * defined by addTenantUsers. isAdmin applies the same value to every user in the batch.
     */
    @ApiOperation("新增租户人员")
    @OpLog(name = "新增业务人员", opType = OpLog.OpType.update)
    @RequestMapping(value = "/addTenantUsers", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase addTenantUsers(
            @RequestParam String userIds,
            @RequestParam String tenantId,
            @RequestParam Integer isAdmin) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            sysUserTenantService.addTenantUsers(userIds, tenantId, isAdmin);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }


    /**
     * The service takes tenantId first and userIds second, the reverse of addTenantUsers, so keep
     * the argument order when editing either call.
     */
    @ApiOperation("删除租户人员")
    @OpLog(name = "删除业务人员", opType = OpLog.OpType.del)
    @RequestMapping(value = "/deleteTenantUsers", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteTenantUsers(
            @RequestParam String tenantId,
            @RequestParam String userIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            sysUserTenantService.deleteTenantUsers(tenantId, userIds);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }


    /**
     * Works on one user rather than a tenant; type selects which kind of managed item is replaced
     * and values carries the new items as one string.
     */
    @Deprecated
    @ApiOperation("更新管理的项")
    @OpLog(name = "更新管理的项", opType = OpLog.OpType.update)
    @RequestMapping(value = "/updateManage", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase updateManage(
            @RequestParam String userid,
            @RequestParam Integer type,
            @RequestParam String values) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            userManageRangeService.updateManage(userid, type, values);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @Deprecated
    @ApiOperation("查询管理的项")
    @RequestMapping(value = "/queryManage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryManage(
            @RequestParam String userid,
            @RequestParam Integer type) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", userManageRangeService.queryManage(userid, type));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * systemIds is passed as one string; removeBindSystems below takes the same two parameters to
     * undo these bindings.
     */
    @ApiOperation("关联系统")
    @OpLog(name = "关联系统", opType = OpLog.OpType.update)
    @RequestMapping(value = "/bindSystems", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase bindSystem(
            @RequestParam String tenantId,
            @RequestParam String systemIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            sysUserTenantService.bindSystems(tenantId, systemIds);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * 关联菜单
     */
    @ApiOperation("关联系统")
    @OpLog(name = "关联系统", opType = OpLog.OpType.update)
    @RequestMapping(value = "/bindMenus", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase bindMenu(
            @RequestParam String tenantId,
            @RequestParam String systemId,
            @RequestBody List<SysTenantMenu> menus) {
        // The only handler that reads a request body: tenantId and systemId come from query
        // parameters while the menu list is read from a JSON array body, so the request must carry
        // both.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            sysUserTenantService.bindMenus(tenantId, systemId, menus);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("移除关联系统")
    @OpLog(name = "移除关联系统", opType = OpLog.OpType.update)
    @RequestMapping(value = "/removeBindSystems", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase removeBindSystems(
            @RequestParam String tenantId,
            @RequestParam String systemIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            sysUserTenantService.removeBindSystems(tenantId, systemIds);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * Mapped to POST only, so a GET to /tenant/systems does not reach this read-only handler.
     */
    @ApiOperation("查询管理的系统")
    @OpLog(name = "查询管理的系统", opType = OpLog.OpType.update)
    @RequestMapping(value = "/systems", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryBindSystems(
            @RequestParam String tenantId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysSystem> systems = sysUserTenantService.queryBindSystems(tenantId);
            responseDataBase.put("data", systems);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * Also POST only; the result is limited to menus bound for the given tenant within one system.
     */
    @ApiOperation("查询管理的菜单")
    @OpLog(name = "查询管理的菜单", opType = OpLog.OpType.update)
    @RequestMapping(value = "/menus", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryBindMenus(
            @RequestParam String tenantId,
            @RequestParam String systemId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysTenantMenu> menus = sysUserTenantService.queryBindMenus(tenantId, systemId);
            responseDataBase.put("data", menus);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * Takes a user id, not a tenant id, and returns whatever tree queryOrgTree builds for that
     * user.
     */
    @Deprecated
    @ApiOperation("查询管理的组织树")
    @RequestMapping(value = "/queryOrgTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryOrgTree(
            @RequestParam(value = "userid") String userid) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", userManageRangeService.queryOrgTree(userid));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * Returns the systems linked to one user through the per-user range service.
     */
    @Deprecated
    @ApiOperation("查询关联的应用")
    @RequestMapping(value = "/querySystem", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase querySystem(
            @RequestParam("userid") String userid) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", userManageRangeService.querySystem(userid));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

}
