/*
 * Runs a role check before any method whose method or class carries RequireAuth, but only when the
 * SSO server flag expression creates this bean. Both advices hand the join point to excute. It
 * takes the annotation from the method first and then from the declaring class, and skips the
 * check for level None. It then requires a logged-in SSO user and lets calls through when
 * validateApp accepts them. Otherwise it compares the user's catalog with the required role, with
 * extra tenant checks. Any failed check throws, so the target method never runs. markLoginResponse
 * builds a not-logged-in JSON reply.
 */
package com.garralin.jckj.biz.aspect;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.jckj.base.constants.CommonConstants;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.jckj.biz.constants.TenantConstants;
import com.garralin.jckj.biz.entity.SysTenant;
import com.garralin.jckj.biz.service.login.ISsoAppService;
import com.garralin.jckj.biz.util.TenantUtil;
import com.garralin.sso.client.annotation.RequireAuth;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.garralin.sso.client.util.HttpServletUtil;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;

/**
 * 切面拦截
 *
 */
@Aspect
@Service
@ConditionalOnExpression("#{T(com.garralin.sso.client.constant.SystemConstant).IS_SERVER}")
public class RequireAuthAspect {
    private static final Logger log = LoggerFactory.getLogger(RequireAuthAspect.class);

    /**
     * Matches every method in a type annotated with RequireAuth, so one class-level annotation
     * covers all its methods.
     */
    @Pointcut("@within(com.garralin.sso.client.annotation.RequireAuth)")
    public void authClassPointCut() {
    }

    @Before(value = "authClassPointCut()")
    public void beforeClassExec(JoinPoint joinPoint) {
        excute(joinPoint);
    }

    /**
     * Matches methods annotated directly. A method annotated inside an annotated class matches
     * both pointcuts, so excute runs once for each advice.
     */
    @Pointcut("@annotation(com.garralin.sso.client.annotation.RequireAuth)")
    public void authMethodPointCut() {
    }

    @Before(value = "authMethodPointCut()")
    public void beforeMethodExec(JoinPoint joinPoint) {
        excute(joinPoint);
    }


    /**
     * Returning normally lets the intercepted call proceed, and throwing any exception aborts it.
     */
    private void excute(JoinPoint joinPoint) {
        // 获取权限注解
        RequireAuth serviceAuth = getAnnotationAuth(joinPoint);
        if (serviceAuth == null) {
            return;
        }
        // With level None no user is needed at all, so anonymous callers pass.
        if (serviceAuth.roleLevel() == RoleLevelEnum.None) {
            return;
        }

        // 对当前登陆用户校验权限
        SsoUser sysUser = CommonLoginUserUtil.getUser();
        if (sysUser == null) {
            throw new ServiceException("用户无权限访问");
        }
        // The app check comes after the user check, so a service call still needs a logged-in user
        // before it skips the role rules.
        if (validateApp()){
            return;
        }

        // A user passes a level rule when their catalog's getLevel number is not greater than the
        // required role's number, so smaller numbers mean more privilege.
        switch (serviceAuth.roleLevel()) {
            case commonUser:
                if (RoleLevelEnum.getEnumByValue(sysUser.getUserCatalog()).getLevel() > RoleLevelEnum.commonUser.getLevel()) {
                    throw new RuntimeException("游客无访问权限");
                }
                return;
            case bizAdmin:
                if (RoleLevelEnum.getEnumByValue(sysUser.getUserCatalog()).getLevel() > RoleLevelEnum.bizAdmin.getLevel())
                    throw new RuntimeException("用户无权限访问,需二级管理员权限");

                // A user whose catalog equals the tenantAdmin value also needs
                // TenantUtil.isTenantAdmin() to return true.
                if (sysUser.getUserCatalog().equals(RoleLevelEnum.tenantAdmin.getValue()) && !TenantUtil.isTenantAdmin())
                    throw new RuntimeException("用户无权限访问,需二级管理员权限");
                return;
            case tenantAdmin:
                if (RoleLevelEnum.getEnumByValue(sysUser.getUserCatalog()).getLevel() > RoleLevelEnum.tenantAdmin.getLevel())
                    throw new ServiceException("用户无权限访问,需租户管理员权限");

                //系统租户
                SysTenant sysTenant = TenantUtil.getTenant();
                // In the admin tenant only the superAdmin catalog value passes. In any other
                // tenant the user's id must appear in that tenant's user list.
                if (sysTenant.getId().equals(TenantConstants.AdminTenantId)) {
                    if (!sysUser.getUserCatalog().equals(RoleLevelEnum.superAdmin.getValue()))
                        throw new ServiceException("用户无权限访问,需租户管理员权限");
                } else {
                    boolean isTenantAdmin = sysTenant.getUsers().stream().anyMatch(f->f.getId().equals(sysUser.getUserid()));
                    if (!isTenantAdmin)
                        throw new ServiceException("用户无权限访问,需租户管理员权限");
                }

                // 租户管理员同样需满足二级管理员的校验
                if (RoleLevelEnum.getEnumByValue(sysUser.getUserCatalog()).getLevel() > RoleLevelEnum.bizAdmin.getLevel())
                    throw new RuntimeException("用户无权限访问,需二级管理员权限");

                // After the tenant checks, the same two rules as the bizAdmin case apply again.
                if (sysUser.getUserCatalog().equals(RoleLevelEnum.tenantAdmin.getValue()) && !TenantUtil.isTenantAdmin())
                    throw new RuntimeException("用户无权限访问,需二级管理员权限");
                return ;
            case superAdmin:
                // Compares the catalog value exactly instead of by level, so no other catalog can
                // reach superAdmin access.
                if (sysUser.getUserCatalog().equals(RoleLevelEnum.superAdmin.getValue()))
                    return;
                throw new ServiceException("用户无权限访问,需系统管理员权限");
            // Any other role level gets no check and is allowed.
            default:
                return;
        }
    }


    // 如果是服务间调用，校验调用方是否允许
    public boolean validateApp() {
        // Returns false when there is no current request or no ISsoAppService bean, and the role
        // checks then apply as usual.
        HttpServletRequest request = HttpServletUtil.getRequest();
        ISsoAppService ssoAppService = SpringUtils.getBean(ISsoAppService.class);
        if (ssoAppService!=null&& ObjectUtil.isNotEmpty(request)){
            return ssoAppService.validate(request);
        }
        return false;
    }

    /**
     * 取得当前被切面注解的对象
     */
    private RequireAuth getAnnotationAuth(JoinPoint joinPoint) {
        // 切面注解在方法上
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        // The method-level annotation is checked first, so it takes precedence over one on the
        // class.
        Method method = methodSignature.getMethod();

        RequireAuth requireAuth = null;
        if (method != null) {
            requireAuth = method.getAnnotation(RequireAuth.class);
        }
        if (requireAuth != null) {
            return requireAuth;
        }

        // 切面注解在方法上没有找到，则找上一层，在类上找
        Class<?> declaringType = methodSignature.getDeclaringType();
        // Only the declaring type is searched. When neither place has the annotation, null is
        // returned and excute skips all checks.
        if (declaringType != null) {
            requireAuth = declaringType.getAnnotation(RequireAuth.class);
        }

        return requireAuth;
    }

    /**
     * 如果未登录，直接返回标识未登录的JSON响应
     */
    @SuppressWarnings("unused")
    private void markLoginResponse(String msg) {
        try {
            HttpServletResponse response = HttpServletUtil.getResponse();
            // The status is 200 even for this failure. The not-logged-in state is carried in the
            // body's code 2100 and its status field.
            response.setStatus(org.springframework.http.HttpStatus.OK.value()); // 设置状态
            response.setContentType("application/json");
            response.setCharacterEncoding("UTF-8");
            response.setHeader("Cache-Control", "no-cache, must-revalidate");
            JSONObject baseResponse = new JSONObject();
            baseResponse.put(CommonConstants.CODE, 2100);
            baseResponse.put(CommonConstants.STAUTS, CommonConstants.RESPONSE_STATUS_LOGINOUT);
            baseResponse.put(CommonConstants.MESSAGE, "无效token或token已过期");
            // The default expired-token message is replaced only when msg is non-null and
            // non-empty.
            if (StrUtil.isNotEmpty(msg)) {
                baseResponse.put(CommonConstants.MESSAGE, msg);
            }
            String jsonResult = JSON.toJSONString(baseResponse, SerializerFeature.WriteNullStringAsEmpty);
            response.getOutputStream().write(jsonResult.getBytes());
        } catch (Exception exception) {
            // Wraps any failure, such as an output-stream error, in a ServiceException.
            throw new ServiceException(exception);
        }
    }



}
