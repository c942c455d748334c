-- Tables of the entities of com.garralin.jckj.biz.entity and com.garralin.jckj.biz.hn.entity.
-- Columns are f_ + the field name; every SaaS table has f_tenantid (default '0') and f_creatorid.

create table bim_org (
    f_id varchar(64) primary key,
    f_pid varchar(64),
    f_order int4
);

create table bim_user (
    f_id varchar(64) primary key
);

create table sys_app (
    f_id varchar(64) primary key,
    f_name varchar(255),
    f_key varchar(255),
    f_appid varchar(64),
    f_appsercet varchar(255),
    f_callback text,
    f_createtime timestamp
);

create table sys_app_build (
    f_id varchar(64) primary key
);

create table sys_bizmanage (
    f_pkid varchar(64) primary key,
    f_id varchar(64),
    f_userid varchar(64),
    f_createtime timestamp
);

create table sys_bizmanage_organization (
    f_id varchar(64) primary key,
    f_bizmanageid varchar(64),
    f_orgid varchar(64),
    f_readable int4,
    f_manageable int4,
    f_allocatable int4
);

create table sys_bizmanage_region (
    f_id varchar(64) primary key,
    f_bizmanageid varchar(64),
    f_regionid varchar(64),
    f_readable int4,
    f_manageable int4,
    f_allocatable int4
);

create table sys_bizmanage_role (
    f_id varchar(64) primary key,
    f_bizmanageid varchar(64),
    f_roleid varchar(64),
    f_readable int4,
    f_manageable int4,
    f_allocatable int4
);

create table sys_group (
    f_id varchar(64) primary key,
    f_name varchar(255),
    f_sort int4,
    f_tenantid varchar(64) default '0',
    f_creatorid varchar(64)
);

create table sys_image (
    f_id varchar(64) primary key,
    f_objectid varchar(64),
    f_type int4,
    f_image bytea
);

create table sys_logo (
    f_id varchar(64) primary key
);

create table sys_manager (
    f_id varchar(64) primary key,
    f_objectid varchar(64),
    f_type int4
);

create table sys_menu (
    f_id varchar(64) primary key,
    f_name varchar(255),
    f_key varchar(255),
    f_pid varchar(64),
    f_pathid varchar(64),
    f_sort int4,
    f_systemid varchar(64),
    f_group int4,
    f_menutype int4,
    f_relmenuid varchar(64),
    f_openmode int4,
    f_iscache int4,
    f_nologin int4,
    f_isdefault int4,
    f_icon text,
    f_activeicon text,
    f_tenantid varchar(64) default '0',
    f_creatorid varchar(64)
);

create table sys_menu_path (
    f_id varchar(64) primary key,
    f_pid varchar(64)
);

create table sys_oplog (
    f_id varchar(64) primary key,
    f_userid varchar(64),
    f_username varchar(255),
    f_name varchar(255),
    f_optype varchar(255),
    f_method varchar(255),
    f_param text,
    f_detail text,
    f_ip varchar(255),
    f_menuid varchar(64),
    f_functionid varchar(64),
    f_systemid varchar(64),
    f_appid varchar(64),
    f_createtime timestamp,
    f_complete_text text,
    f_tenantid varchar(64) default '0',
    f_creatorid varchar(64)
);

create table sys_organization (
    f_id varchar(64) primary key,
    f_name varchar(255),
    f_aname varchar(255),
    f_allname text,
    f_pid varchar(64),
    f_level int4,
    f_sort int4,
    f_bz text,
    f_id_path text,
    f_source varchar(255),
    f_tenantid varchar(64) default '0',
    f_creatorid varchar(64)
);

create table sys_region (
    f_id varchar(64) primary key,
    f_name varchar(255),
    f_code varchar(255),
    f_pcode varchar(255),
    f_pid varchar(64),
    f_level int4,
    f_idpath text,
    f_tenantid varchar(64) default '0',
    f_creatorid varchar(64)
);

create table sys_role (
    f_id varchar(64) primary key,
    f_name varchar(255),
    f_key varchar(255),
    f_pid varchar(64),
    f_allname text,
    f_level int4,
    f_type int4,
    f_sort int4,
    f_bz text,
    f_createtime timestamp,
    f_tenantid varchar(64) default '0',
    f_creatorid varchar(64),
    f_managerid varchar(64)
);

create table sys_role_menu (
    f_id varchar(64) primary key,
    f_roleid varchar(64),
    f_menuid varchar(64)
);

create table sys_role_subfunction (
    f_id varchar(64) primary key,
    f_roleid varchar(64),
    f_menuid varchar(64),
    f_subfunctionid varchar(64)
);

create table sys_role_system (
    f_id varchar(64) primary key,
    f_roleid varchar(64),
    f_systemid varchar(64)
);

create table sys_subfunction (
    f_id varchar(64) primary key,
    f_name varchar(255),
    f_key varchar(255),
    f_pid varchar(64),
    f_menuid varchar(64),
    f_systemid varchar(64)
);

create table sys_system (
    f_id varchar(64) primary key,
    f_name varchar(255),
    f_key varchar(255),
    f_type int4,
    f_supportspace int4,
    f_backendurl text,
    f_state int4,
    f_groupid varchar(64),
    f_tenantid varchar(64) default '0',
    f_creatorid varchar(64)
);

create table sys_system_consult (
    f_id varchar(64) primary key,
    f_tel varchar(255),
    f_desc text
);

create table sys_system_intenal_role (
    f_id varchar(64) primary key,
    f_systemid varchar(64),
    f_roleid varchar(64),
    f_rolename varchar(255)
);

create table sys_tenant (
    f_id varchar(64) primary key,
    f_name varchar(255),
    f_key varchar(255),
    f_orgid varchar(64),
    f_defaultroleid varchar(64),
    f_createtime timestamp
);

create table sys_tenant_menu (
    f_id varchar(64) primary key,
    f_tenantid varchar(64),
    f_systemid varchar(64),
    f_menuid varchar(64),
    f_isolate int4
);

create table sys_tenant_organization (
    f_id varchar(64) primary key,
    f_tenantid varchar(64),
    f_orgid varchar(64)
);

create table sys_tenant_region (
    f_id varchar(64) primary key,
    f_tenantid varchar(64),
    f_regionid varchar(64)
);

create table sys_tenant_space (
    f_id varchar(64) primary key,
    f_tenantid varchar(64),
    f_systemid varchar(64),
    f_solate int4
);

create table sys_tenant_subfunction (
    f_id varchar(64) primary key,
    f_menuid varchar(64),
    f_tenantid varchar(64),
    f_subfunctionid varchar(64)
);

create table sys_tenant_system (
    f_id varchar(64) primary key,
    f_tenantid varchar(64),
    f_systemid varchar(64)
);

create table sys_tenant_user (
    f_id varchar(64) primary key,
    f_userid varchar(64),
    f_tenantid varchar(64),
    f_isadmin int4
);

create table sys_theme (
    f_id varchar(64) primary key,
    f_key varchar(255),
    f_name varchar(255)
);

create table sys_user (
    f_id varchar(64) primary key,
    f_aname varchar(255),
    f_name varchar(255),
    f_tel varchar(255),
    f_tel_encrypt varchar(255),
    f_worktel varchar(255),
    f_email varchar(255),
    f_bh varchar(255),
    f_zhiwu varchar(255),
    f_ganwei varchar(255),
    f_zhiji varchar(255),
    f_zhicheng varchar(255),
    f_sex int4,
    f_worktype varchar(255),
    f_address varchar(255),
    f_status int2,
    f_createtime timestamp,
    f_updatetime timestamp,
    f_params text,
    f_kind int4,
    f_source varchar(255),
    f_imgid varchar(64),
    f_certificate_code varchar(255),
    f_userlevel int4,
    f_wxopenid varchar(255),
    f_wxuser text,
    f_complete_text text,
    f_tenantid varchar(64) default '0',
    f_creatorid varchar(64)
);

create table sys_user_application (
    f_id varchar(64) primary key,
    f_userid varchar(64),
    f_appid varchar(64),
    f_type int4
);

create table sys_user_catalog (
    f_id varchar(64) primary key,
    f_userid varchar(64),
    f_usercatalog int4
);

create table sys_user_limit (
    f_id varchar(64) primary key,
    f_userid varchar(64),
    f_appid varchar(64),
    f_limittype int4,
    f_expiretime timestamp,
    f_createtime timestamp,
    f_tenantid varchar(64) default '0',
    f_creatorid varchar(64)
);

create table sys_user_lock (
    f_name varchar(255) primary key,
    f_lock int4,
    f_unlocktime timestamp,
    f_failedtimes int4,
    f_lastfailedtime timestamp,
    f_createtime timestamp,
    f_updatetime timestamp
);

create table sys_user_login_summary (
    f_userid varchar(64) primary key,
    f_username varchar(255),
    f_num int8
);

create table sys_user_login_summary_his (
    f_id varchar(64) primary key,
    f_userid varchar(64),
    f_username varchar(255),
    f_num int8,
    f_logindate timestamp
);

create table sys_user_manage_range (
    f_id varchar(64) primary key,
    f_userid varchar(64),
    f_manage_type int4,
    f_manage_value varchar(255)
);

create table sys_user_organization (
    f_id varchar(64) primary key,
    f_userid varchar(64),
    f_orgid varchar(64)
);

create table sys_user_region (
    f_id varchar(64) primary key,
    f_userid varchar(64),
    f_regionid varchar(64),
    f_regioncode varchar(255)
);

create table sys_user_register (
    f_id varchar(64) primary key,
    f_name varchar(255),
    f_aname varchar(255),
    f_tel varchar(255),
    f_sex int4,
    f_kind int4,
    f_source varchar(255),
    f_imgid varchar(64),
    f_wxopenid varchar(255),
    f_wxuser text,
    f_password varchar(255),
    f_salt varchar(255),
    f_systemkey varchar(255),
    f_status int4,
    f_createtime timestamp
);

create table sys_user_role (
    f_id varchar(64) primary key,
    f_userid varchar(64),
    f_roleid varchar(64)
);

create table sys_user_security (
    f_id varchar(64) primary key,
    f_password varchar(255),
    f_salt varchar(255),
    f_encrypt varchar(255),
    f_resetpassword varchar(255),
    f_expiretime timestamp,
    f_createtime timestamp
);

create table sys_xzq_region (
    f_id varchar(64) primary key
);

-- Seed: the system tenant "0" and its super administrator admin / 123456, of id "1" (the super
-- administrator that SignServiceImpl acts as in the system tenant).
-- The password is stored as PasswordUtil stores it with encrypt method MD5 and no salt:
-- md5('123456'), the form the login page submits.
insert into sys_tenant (f_id, f_name, f_key, f_createtime) values ('0', '系统租户', 'system', now());

insert into sys_user (f_id, f_name, f_aname, f_sex, f_status, f_kind, f_source, f_userlevel, f_createtime, f_tenantid, f_creatorid)
values ('1', 'admin', '超级管理员', 0, 1, 1, '10000', 1, now(), '0', '');

insert into sys_user_security (f_id, f_password, f_salt, f_encrypt, f_createtime)
values ('1', 'e10adc3949ba59abbe56e057f20f883e', null, 'MD5', now());

insert into sys_user_catalog (f_id, f_userid, f_usercatalog) values ('1', '1', 1);

insert into sys_tenant_user (f_id, f_userid, f_tenantid, f_isadmin) values ('1', '1', '0', 1);
