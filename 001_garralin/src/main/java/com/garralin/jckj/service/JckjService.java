/*
 * Implements the business lookups over tables prefixed sys_, reading rows through DbHelper and
 * turning them into App, User, Tenant, UserTenant and Menu beans. Table-based lookups pass a
 * column-to-property map so that columns such as f_tel land on properties such as phone;
 * hand-written SQL aliases its columns to property names instead. PhoneNumberUtil's encryption
 * switch decides both how insertUser stores a phone and which column findUserByPhone searches, so
 * both must run under the same setting. Passwords sit in a separate security table keyed by the
 * same id as the user row.
 */
package com.garralin.jckj.service;

import cn.hutool.core.util.StrUtil;
import cn.hutool.db.Entity;

import com.garralin.jckj.biz.util.PhoneNumberUtil;
import com.garralin.po.App;
import com.garralin.po.Menu;
import com.garralin.po.Tenant;
import com.garralin.po.User;
import com.garralin.po.UserTenant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * 默认的单点登录对接实现
 */
@Service
public class JckjService implements BusinessService {

    @Resource
    private DbHelper dbHelper;

    @Resource
    private PhoneNumberUtil phoneNumberUtil;

    // 存放用户相关业务数据的关系型数据库表
    public static final String userTable = "sys_user";
    public static final String userSecurityTable = "sys_user_security";
    public static final String tenantTable = "sys_tenant";
    public static final String userTenantTable = "sys_tenant_user";
    public static final String appTable = "sys_system";

    /**
     * Maps user table columns to User properties; columns not listed are copied under their own
     * names.
     */
    private static final Map<String, String> userFieldsMapping = new HashMap<String, String>() {
        {
            put("f_id", "id");
            put("f_name", "username");
            put("f_aname", "alias");
            put("f_tel", "phone");
            put("f_tel_encrypt", "phoneEncrypt");
        }
    };

    private static final Map<String, String> tenantFieldsMapping = new HashMap<String, String>() {
        {
            put("f_id", "id");
            put("f_name", "name");
        }
    };
    private static final Map<String, String> userTenantFieldsMapping = new HashMap<String, String>() {
        {
            put("f_userid", "userId");
            put("f_tenantid", "tenantId");
        }
    };

    /**
     * The app's f_id becomes appId and f_key becomes appSecret, the values
     * BusinessFactory.addClient registers.
     */
    private static final Map<String, String> appFieldsMapping = new HashMap<String, String>() {
        {
            put("f_id", "appId");
            put("f_key", "appSecret");
            put("f_backendurl", "backendUrl");
        }
    };

    @Override
    public List<App> listApp() {
        // An empty filter returns every row of the system table, limited to the three mapped
        // columns.
        return dbHelper.list(appTable, Collections.emptyMap(), App.class, appFieldsMapping, "f_id", "f_key", "f_backendurl");
    }

    @Override
    public User findByUsername(String username) {
        // Returns null when no user has this name.
        return dbHelper.find(userTable, Collections.singletonMap("f_name", username), User.class, userFieldsMapping);
    }

    @Override
    public User findUserById(String id) {
        return dbHelper.find(userTable, Collections.singletonMap("f_id", id), User.class, userFieldsMapping);
    }

    @Override
    public int insertUser(User user) {

        // 写入用户基本信息
        Entity entity = Entity.create(userTable);
        // The same id is written to the user row and to the security row below, which is how
        // isPwdValid and getPwd find the password.
        entity.set("f_id", user.getId());
        entity.set("f_name", user.getUsername());
        entity.set("f_aname", user.getAlias());
        String phone = user.getPhone();
        // With encryption on, the encrypted number goes to f_tel_encrypt for lookups and the
        // hidden form goes to f_tel; with it off, the plain number goes to f_tel and f_tel_encrypt
        // is left unset.
        if (phoneNumberUtil.isTelEncrypt()) {
            entity.set("f_tel_encrypt", phoneNumberUtil.getEncryptPhoneNumber(phone));
            entity.set("f_tel", phoneNumberUtil.getHidePhoneNumber(phone));
        } else {
            entity.set("f_tel", phone);
        }
        // The returned count covers only this user row, not the security row written next.
        int insert = dbHelper.insert(entity);
        // 写入用户密码信息
        Entity securityEntity = Entity.create(userSecurityTable);
        securityEntity.set("f_id", user.getId());
        securityEntity.set("f_password", user.getPassword());
        securityEntity.set("f_createtime", new Date());
        securityEntity.set("f_resetpassword", "123456");

        dbHelper.insert(securityEntity);

        return insert;
    }

    @Override
    public List<Tenant> findTenantByClient(String client) {
        // Joins tenants to the tenant-system link table and keeps those whose system id equals
        // client; the id and name aliases match Tenant properties.
        String sql = "select st.f_id as id, st.f_name as name from " + tenantTable + " st , " + "sys_tenant_system sts where st.f_id = sts.f_tenantid and sts.f_systemid = ?";

        return dbHelper.query(sql, Tenant.class, client);
    }

    @Override
    public List<Tenant> findTenantByOrgIds(List<String> orgIds) {
        // Builds one placeholder per id, so three ids give "?,?,?", and the array supplies the
        // values in the same order.
        String placeholders = orgIds.stream().map(s -> "?").collect(Collectors.joining(","));
        String sql = "select st.f_id as id, st.f_name as name from " + tenantTable + " st , " + "sys_tenant_organization sto where st.f_id = sto.f_tenantid and sto.f_orgid in (" + placeholders + ")";

        return dbHelper.query(sql, Tenant.class, orgIds.toArray());
    }

    @Override
    public List<UserTenant> findUserTenantByUserId(String userId) {
        return dbHelper.list(userTenantTable, Collections.singletonMap("f_userid", userId), UserTenant.class, userTenantFieldsMapping);
    }

    @Override
    public boolean isPwdValid(User user, String pwd) {
        // Looks up the security row by user id; a missing row means there is no password to match,
        // so the check fails.
        Entity entity = dbHelper.find(userSecurityTable, Collections.singletonMap("f_id", user.getId()));
        if (entity == null) {
            return false;
        }
        // Compares the stored value with the given one as exact strings.
        return StrUtil.equals(entity.getStr("f_password"), pwd);
    }

    @Override
    public String getPwd(User user) {
        Entity entity = dbHelper.find(userSecurityTable, Collections.singletonMap("f_id", user.getId()));
        // Unlike isPwdValid, a missing security row here throws IllegalArgumentException with the
        // message 用户不存在.
        Assert.notNull(entity, "用户不存在");
        return entity.getStr("f_password");
    }

    @Override
    public User findUserByPhone(String phone) {

        // Encrypts the input and matches it against f_tel_encrypt, so a number must encrypt to the
        // same value it had when it was stored.
        if (phoneNumberUtil.isTelEncrypt()) {
            return dbHelper.find(userTable, Collections.singletonMap("f_tel_encrypt", phoneNumberUtil.getEncryptPhoneNumber(phone)),
                    User.class, userFieldsMapping);
        }

        return dbHelper.find(userTable, Collections.singletonMap("f_tel", phone),
                User.class, userFieldsMapping);
    }

    @Override
    public List<Menu> listMenus(String client, String loginId, String tenantId) {

        // Selects menus reachable from the user's roles that belong to the given system id.
        String sql = "select distinct sm.f_id   as id,\n" +
                "                        sm.f_name as name,\n" +
                "                        sm.f_key  as \"key\"\n" +
                "        from sys_role_menu srm\n" +
                "                 left join sys_menu sm on\n" +
                "            srm.f_menuid = sm.f_id\n" +
                "                 left join sys_user_role sur on\n" +
                "            srm.f_roleid = sur.f_roleid\n" +
                "        where sur.f_userid = ?" +
                "          and sm.f_systemid = ?";
        List<Menu> menus = dbHelper.query(sql, Menu.class, loginId, client);
        // When a tenant is given, menus from the user's roles in that tenant are added; the
        // not-null test drops role-menu rows that have no matching menu.
        if (tenantId != null) {
            String tenantMenuSql = "select\n" +
                    "\tdistinct sm.f_id as \"id\",\n" +
                    "\tsm.f_name as \"name\",\n" +
                    "\tsm.f_key as \"key\"\n" +
                    "from\n" +
                    "\tsys_user_role sur\n" +
                    "left join sys_role sr on\n" +
                    "\tsur.f_roleid = sr.f_id\n" +
                    "left join sys_role_menu srm on\n" +
                    "\tsur.f_roleid = srm.f_roleid\n" +
                    "left join sys_menu sm on\n" +
                    "\tsrm.f_menuid = sm.f_id\n" +
                    "where\n" +
                    "\tsur.f_userid = ?\n" +
                    "\tand sr.f_tenantid = ?\n" +
                    "\tand sm.f_id is not null";
            menus.addAll(dbHelper.query(tenantMenuSql, Menu.class, loginId, tenantId));

        }
        // Removes duplicates from the two queries through a HashSet, which depends on Menu's
        // equals and hashCode and leaves the order unspecified.
        return new ArrayList<>(new HashSet<>(menus));
    }

    @Override
    public List<String> getOrgIdPath(String userId) {
        // Returns one f_id_path per organization linked to the user.
        String sql = "select\n" +
                "\tso.f_id_path\n" +
                "from\n" +
                "\tsys_user_organization suo\n" +
                "left join sys_organization so on\n" +
                "\tsuo.f_orgid = so.f_id\n" +
                "where\n" +
                "\tsuo.f_userid = ?";

        return dbHelper.query(sql, String.class, userId);
    }


}
