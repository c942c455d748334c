/*
 * Defines user management: saving with an optional photo file, lookups by one id or a list of ids,
 * and filtered lists, counts and pages. It also covers single and batch deletion, password change
 * and reset, export to an HTTP response, and bulk import into an organization that returns a
 * String. Through BaseUserSysService each implementation also reports its system code, and isSync
 * exposes a Boolean flag whose meaning is left to the implementation.
 */
package com.garralin.jckj.biz.service.dev;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysUser;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

public interface IUserService extends BaseUserSysService {
    Boolean isSync();

    /**
     * AbstractUserServiceImpl.batchSave calls this for each user with a null file and delPhoto set
     * to false.
     */
    void saveOrUp(SysUser user, MultipartFile file, boolean delPhoto);

    void batchSave(List<SysUser> users);

    SysUser query(String id);

    List<SysUser> query(List<String> id);

    List<SysUser> queryList(String filterParam);


    List<SysUser> queryList(String filterParam, boolean checkLocked);

    int queryCount(String filterParam);

    IPage<SysUser> queryPage(String filterName, int page, int size);

    void delete(String id);

    void batchDelete(String ids);

    void changePassword(String username, String oldPassword, String newPassword);

    /**
     * 修改用户密码
     * @param username
     * @param password
     */
    void changePassword(String username, String password);

    /**
     * 密码重置
     * @param username
     */
    void resetPassword(String username);

    /**
     * 用户信息导出
     * @param id  组织机构id不带表示导出所有的
     * @param isTemplate  是否只导出用户模板
     * @param response
     */
    void exportUsers(String id, Boolean isTemplate, HttpServletResponse response);

    /**
     * 用户信息导入
     * @param userList  用户列表
     * @param isUpdateSupport  是否更新支持
     * @param id   组织机构id
     * @return
     */
    String importUsers(List<SysUser> userList, Boolean isUpdateSupport, String id);
}
