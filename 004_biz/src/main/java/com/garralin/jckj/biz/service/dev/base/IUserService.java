package com.garralin.jckj.biz.service.dev.base;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysUser;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 系统用户服务类
 */
public interface IUserService extends IUserType {
    /**
     * 是否同步的系统
     * @return
     */
    default Boolean isSync() {
        return false;
    }

    /**
     * 保存或更新用户，不存在则保存
     * @param user
     * @param photoFile
     * @param deletePhoto
     */
    void saveOrUp(SysUser user, MultipartFile photoFile, boolean deletePhoto);

    /**
     * 批量保存或更新用户
     * @param userList
     */
    void batchSave(List<SysUser> userList);

    /**
     * 获取用户信息
     * @param userId
     * @return
     */
    SysUser query(String userId);
    /**
     * 获取用户信息列表
     * @param userIds 用户id列表
     * @return
     */
    List<SysUser> query(List<String> userIds);


    /**
     * 根据列表查询人员信息
     * @param filterParam 过滤条件
     * @return
     */
    List<SysUser> queryList(String filterParam);

    /**
     * 根据列表查询人员信息
     * @param filterParam 过滤条件
     * @param withRoleOrg 是否加载人员的角色和机构
     * @return
     */
    List<SysUser> queryList(String filterParam, boolean withRoleOrg);

    /**
     * 查询人员信息数量
     * @param filterParam 过滤条件
     * @return
     */
    int queryCount(String filterParam);

    /**
     * 分页查询人员信息
     * @param filterParam 过滤条件
     * @param page 页号
     * @param size 页大小
     * @return
     */
    IPage<SysUser> queryPage(String filterParam, int page, int size);

    /**
     * 分页查询人员信息
     * @param filterParam 过滤条件
     * @param page 页号
     * @param size 页大小
     * @param containAdmin 是否包含超管
     * @return
     */
    IPage<SysUser> queryPage(String filterParam, int page, int size, boolean containAdmin);

    /**
     * 分页查询人员信息
     * @param containAdmin 是否包含超管
     * @param containBizAdmin 是否包含业务管理员
     * @param containTenantAdmin 是否包含租户管理员
     */
    default IPage<SysUser> queryPage(String filterParam, int page, int size, boolean containAdmin, boolean containBizAdmin,
                                     boolean containTenantAdmin) {
        throw new RuntimeException("暂不支持的操作");
    }

    /**
     * 分页查询人员信息
     * @param inUserIds 限定的用户id
     * @param notInUserIds 排除的用户id
     */
    default IPage<SysUser> queryPage(String filterParam, int page, int size, List<String> inUserIds, List<String> notInUserIds) {
        throw new RuntimeException("暂不支持的操作");
    }

    /**
     * 根据用户名查询用户
     */
    default SysUser queryByName(String name) {
        throw new RuntimeException("暂不支持的操作");
    }

    /**
     * 构建人员查询条件
     */
    default MPJLambdaWrapper<SysUser> buildLambdaWrapper(String filterParam, String sortParam) {
        throw new RuntimeException("暂不支持的操作");
    }


    /**
     * 删除用户
     * @param id
     */
    void delete(String id);

    /**
     * 批量删除用户
     * @param ids 用户id逗号分隔
     */
    void batchDelete(String ids);

    /**
     * 修改用户密码
     * @param userId
     * @param oldPwd
     * @param newPwd
     */
    void changePassword(String userId, String oldPwd, String newPwd);

    /**
     * 修改用户密码
     * @param userId
     * @param password
     */
    void changePassword(String userId, String password);

    /**
     * 重置用户密码
     * @param userId
     * @return
     */
    String resetPassword(String userId);

    /**
     * 检查用户是否重置过密码
     * @param userId
     * @return
     */
    boolean checkIsResetPassword(String userId);

    /**
     * 导出人员
     * @param filterParam
     * @param isTemplate
     * @param response
     */
    void exportUsers(String filterParam, Boolean isTemplate, HttpServletResponse response);

    /**
     * 导入用户
     * @param userList
     * @param updateSupport
     * @param orgId 导入时同时绑定组织机构
     * @return
     */
    String importUsers(List<SysUser> userList, Boolean updateSupport, String orgId);

    /**
     * Changes the password of the user with this phone, authorised by an SMS code and its
     * verifyCodeUid rather than by the old password. Unlike the other changePassword overloads, it
     * returns a Boolean and declares a checked exception.
     */
    Boolean changePassword(String phone, String smsCode, String verifyCodeUid, String newPwd) throws Exception;
}
