/*
 * Declares the user service contract on top of MPJBaseService<SysUser>, which adds
 * MyBatis-Plus-Join's inherited CRUD and join queries to these methods. It covers saving with an
 * uploaded file, keyword searches in several overloads, paging, deletes, and role, organization
 * and region lookups. It also covers password changes, registration, and import and export through
 * the servlet response. Several lookups come in pairs, one taking an extra userSys string and one
 * without it.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.dto.UserRegistDTO;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.vo.SysUserVO;
import com.github.yulichang.base.MPJBaseService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * - 服务类
 * </p>
 *
 */
public interface SysUserService extends MPJBaseService<SysUser> {

    /**
     * One call takes the user, a multipart file and a deletePhoto flag, so persisting the user and
     * handling its photo happen together.
     */
    void saveOrUp(SysUser sysUser,MultipartFile file,boolean deletePhoto) throws Exception;

    void batchSave(List<SysUser> userList) throws Exception;

    /**
     * The four queryList overloads differ only in the withRoleOrg and userSys arguments; the two
     * boolean variants declare no checked exception.
     */
    List<SysUser> queryList(String keyword,String userSys) throws Exception;
    List<SysUser> queryList(String keyword) throws Exception;
    List<SysUser> queryList(String keyword,boolean withRoleOrg);
    List<SysUser> queryList(String keyword,boolean withRoleOrg,String userSys);

    SysUser queryOne(String id);
    SysUser queryOne(String id,String userSys);
    List<SysUser> queryByIds(List<String> ids);

    IPage<SysUser> queryPage(String keyword, int pageIndex, int pageSize,String userSys) throws Exception;
    IPage<SysUser> queryPage(String keyword, int pageIndex, int pageSize) throws Exception;

    void deleteOne(String id) throws Exception;

    /**
     * Unlike queryByIds, which takes a List, the ids here arrive packed in one String.
     */
    void batchDelete(String ids) throws Exception;

    List<SysRole> queryRelRoles(String userId);

    List<SysOrganization> queryRelOrgs(String userId);

    List<SysRegion> queryRelRegions(String userId);

    void changeUserPassword(String id, String newPassword);

    void resetUserPassword(String userId);

    Boolean modifyPassword(String phoneNum, String verifyCode, String verifyCodeUid, String password,String userSys) throws Exception;

    SysUserVO getUserInfoByUserId(String userId);

    Boolean userRegistrer(UserRegistDTO userRegistDTO) throws Exception;

    /**
     * Output goes to the given HttpServletResponse instead of being returned, so callers must pass
     * the live response.
     */
    void exportUsers(String keyword, Boolean isTemplate, HttpServletResponse response) throws Exception;

    /**
     * Reports its outcome as a String; isUpdateSupport and orgId are given once for the whole
     * list.
     */
    String importUsers(List<SysUser> userList, Boolean isUpdateSupport, String orgId) throws Exception;

    void updateRoles(SysUser sysUser);

    Map<String,Object> queryCount(String keyword) throws Exception;

    void changePasswordByUserId(String userId, String oldPwd, String newPwd) throws Exception;

    List<SysUser> queryRolerUsers(String roleId);

    List<SysUser> queryOrgUsers(String orgId);

    List<SysUser> queryAllNonOrgUsers();

    void encryptPhone(String phone);

    void decryptPhone(String encryptPhone);

    SysUser queryOneByTel(String tel);
}
