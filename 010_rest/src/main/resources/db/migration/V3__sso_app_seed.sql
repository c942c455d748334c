-- Seed: this application's own client at its SSO server (sso.app.id / sso.app.secret of application.yml),
-- its key (the app's administrator) the super administrator "1".
-- SsoLoginController's /login/islogin and OauthManagerController's /manager/Oauth exchange codes and
-- passwords for tokens under it, and ISsoAppService.validate checks it against sys_app.
insert into sys_app (f_id, f_name, f_key, f_appid, f_appsercet, f_createtime)
select 'ns-jckj2', 'ns-jckj2', '1', 'ns-jckj2', 'ns-jckj2-secret', now()
where not exists (select 1 from sys_app where f_id = 'ns-jckj2' or f_appid = 'ns-jckj2');
