-- Who audited a self-registration and why (SysUserRegisterService.audit), and when a product consult was saved
-- (SystemService.exportSystemConsult exports the consults of a time window).
alter table sys_user_register add column f_audituserid varchar(64);
alter table sys_user_register add column f_auditopinion text;
alter table sys_system_consult add column f_createtime timestamp;
