/*
 * Stores and queries the platform's own user accounts. Saving a user writes the user row and an
 * optional avatar image, and for a new user a password security record. It then passes the role,
 * organization and region links parsed from a JSON string on the user to their services. The list,
 * count, page and export queries all go through buildLambdaWrapper, which cuts role,
 * organization-path and region-path filters out of the filter string. It rebuilds them as joins
 * plus OR conditions limited to the caller's business-manager or tenant scope. The password
 * methods read and write the security record whose id equals the user id.
 */
package com.garralin.jckj.biz.local.service;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.DateUtils;
import com.garralin.jckj.base.support.ExcelUtil;
import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.base.support.StringUtils;
import com.garralin.jckj.base.support.encryption.AESUtils;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.biz.config.PasswordConfig;
import com.garralin.jckj.biz.config.SsoConfig;
import com.garralin.jckj.biz.config.SyncDataProperties;
import com.garralin.jckj.biz.dto.UserRelParams;
import com.garralin.jckj.biz.entity.BaseEntity;
import com.garralin.jckj.biz.entity.SaasEntity;
import com.garralin.jckj.biz.entity.SysBizManage;
import com.garralin.jckj.biz.entity.SysImage;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysTenant;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserLimit;
import com.garralin.jckj.biz.entity.SysUserOrganization;
import com.garralin.jckj.biz.entity.SysUserRegion;
import com.garralin.jckj.biz.entity.SysUserRegister;
import com.garralin.jckj.biz.entity.SysUserRole;
import com.garralin.jckj.biz.entity.SysUserSecurity;
import com.garralin.jckj.biz.enums.TenantUserRangeEnum;
import com.garralin.jckj.biz.enums.UserSysEnum;
import com.garralin.jckj.biz.local.mapper.SysUserMapper;
import com.garralin.jckj.biz.mapper.SysRegionMapper;
import com.garralin.jckj.biz.mapper.SysRoleMapper;
import com.garralin.jckj.biz.mapper.SysUserLimitMapper;
import com.garralin.jckj.biz.mapper.SysUserRegisterMapper;
import com.garralin.jckj.biz.mapper.SysUserSecurityMapper;
import com.garralin.jckj.biz.service.ISaasEntityService;
import com.garralin.jckj.biz.service.dev.base.IUserService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserOrganizationService;
import com.garralin.jckj.biz.service.login.ICaptchaService;
import com.garralin.jckj.biz.service.login.ISmsCaptchaService;
import com.garralin.jckj.biz.service.sys.SysBizManageService;
import com.garralin.jckj.biz.service.sys.SysImageService;
import com.garralin.jckj.biz.service.sys.SysUserCatalogService;
import com.garralin.jckj.biz.service.sys.SysUserRegionService;
import com.garralin.jckj.biz.service.sys.SysUserRoleService;
import com.garralin.jckj.biz.service.sys.SysUserSecurityService;
import com.garralin.jckj.biz.util.BizManageUtil;
import com.garralin.jckj.biz.util.PasswordUtil;
import com.garralin.jckj.biz.util.PhoneNumberUtil;
import com.garralin.jckj.biz.util.SysUserUtil;
import com.garralin.jckj.biz.util.TenantUtil;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.HttpServletUtil;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Acts as the IUserService for the user system named by getUserSystem and as the tenant-aware
 * entity service for SysUser rows.
 */
@Service("localUserServiceImpl")
public class LocalUserServiceImpl extends MPJBaseServiceImpl<SysUserMapper, SysUser> implements ISaasEntityService<SysUser>, IUserService {

	private static final Logger log = LoggerFactory.getLogger(LocalUserServiceImpl.class);

	@Autowired
	private SysUserRoleService sysUserRoleService;

	@Autowired
	private IUnityUserOrganizationService unityUserOrganizationService;

	@Autowired
	private SysRegionMapper sysRegionMapper;

	@Autowired
	private SysUserRegionService sysUserRegionService;

	/**
	 * Security records carry the same id as the user they belong to, which every password method
	 * below relies on.
	 */
	@Autowired
	private SysUserSecurityService sysUserSecurityService;

	@Autowired
	private SysUserSecurityMapper sysUserSecurityMapper;

	/**
	 * Used directly for the user-row reads and writes, alongside inherited service methods such as
	 * getOne and saveOrUpdateBatch.
	 */
	@Autowired
	private SysUserMapper sysUserMapper;

	@Autowired
	private SysImageService sysImageService;

	@Autowired
	private SysUserRegisterMapper sysUserRegisterMapper;

	@Autowired
	SysUserLimitMapper sysUserLimitMapper;

	@Autowired
	ICaptchaService captchaService;

	@Autowired
	PasswordUtil passwordUtil;

	@Autowired
	SysRoleMapper sysRoleMapper;

	@Autowired
	PasswordConfig passwordConfig;

	/**
	 * Decides whether the tel column holds a masked number with a separate encrypted copy, and
	 * converts phone filters to match.
	 */
	@Autowired
	PhoneNumberUtil phoneNumberUtil;

	@Autowired
	SysUserCatalogService sysUserCatalogService;

	/**
	 * Its tenant user range setting decides whether scope conditions use organization paths,
	 * region paths or both.
	 */
	@Autowired
	SsoConfig ssoConfig;

	/**
	 * Supplies the switches read here: whether a phone number is mandatory, which users are hidden
	 * from paged lists, and whether business managers also see users by role.
	 */
	@Autowired
	SyncDataProperties syncDataProperties;

	@Autowired
	SysBizManageService sysBizManageService;

	@Override
	public String getUserSystem() {
		return UserSysEnum.JCKJ.value;
	}

	/**
	 * 新增保存用户
	 *
	 * @param user 系统用户
	 * @param file 用户头像图片文件
	 */
	@Override
	public void saveOrUp(SysUser user, MultipartFile file, boolean deletePhoto) {
		// Base info must be saved first, because for a new user the insert leaves the user's id on
		// the entity, and the relation links are keyed by that id.
		try {
			saveUserBaseInfo(user, file, deletePhoto);
			saveUserRelInfo(user);
		} catch (Exception exception) {
			// Any failure, including the validation messages raised below, is wrapped in a new
			// ServiceException.
			throw new ServiceException(exception);
		}
	}

	/**
	 * A blank otherParams leaves the user's roles, organizations and regions untouched. Otherwise
	 * each of the three lists from the JSON is handed to its service's update method, so a list
	 * missing from the JSON is passed on as null.
	 */
	protected void saveUserRelInfo(SysUser user) {
		String otherParams = user.getOtherParams();
		if (StringUtils.isNotBlank(otherParams)) {
			try {
				UserRelParams userParams = JSON.parseObject(otherParams, UserRelParams.class);
				//保存用户角色信息
				sysUserRoleService.updateUserRole(user.getId(), userParams.getRoles());
				//保存用户机构信息
				unityUserOrganizationService.getLocalService().updateUserOrg(user.getId(),
						userParams.getOrganizations());
				//保存用户所属区域信息
				sysUserRegionService.updateUserRegions(user.getId(), userParams.getRegions());

			} catch (Exception ex) {
				// The original message is kept behind a fixed prefix, so callers see which
				// relation step failed.
				throw new ServiceException("错误:" + ex.getMessage());
			}
		}
	}

	/**
	 * Validates the name and phone, checks for duplicate names, and then inserts or updates the
	 * row. It then stores the avatar, and for a new user creates the security record.
	 */
	protected void saveUserBaseInfo(SysUser user, MultipartFile file, boolean deletePhoto) {
		try {
			SysUser old = null;
			if (StrUtil.isNotBlank(user.getId())) {
				old = sysUserMapper.selectById(user.getId());
			}
			// A user counts as new when it has no id or its id matches no stored row, so a
			// caller-chosen id for a fresh user still inserts.
			boolean isAdd = old == null;

			//用户名非空校验
			if (StrUtil.isBlank(user.getName())) {
				throw new ServiceException("用户名不能为空");
			}

			//用户手机号校验
			String tel = user.getTel();
			// With the phone-required switch on, a phone must be present and exactly 11 characters
			// long. Only the length is checked, not the digits.
			if (syncDataProperties.isTelIsRequiredField()) {
				if (StrUtil.isBlank(tel)) {
					throw new ServiceException("手机号不能为空");
				}
				if (tel.length() != 11) {
					throw new ServiceException("手机号格式错误");
				}
			}
			// When masking is on, the tel field is overwritten with the masked form. The local tel
			// keeps the plain value, which is used below for the encrypted copy and the initial
			// password.
			if (ObjectUtil.isNotEmpty(tel)) {
				//是否为加密字段
				user.setTel(phoneNumberUtil.isTelEncrypt() ? phoneNumberUtil.getHidePhoneNumber(tel) : tel);
			}

			//重名校验
			LambdaQueryWrapper<SysUser> wrapper = Wrappers.lambdaQuery();
			// Names must be unique within one source. A new user is compared with rows of its own
			// source, and an edited user with rows of the stored user's source, excluding itself.
			wrapper.eq(SysUser::getName, user.getName());
			if (isAdd) {
				wrapper.eq(SysUser::getSource, user.getSource());
				if (ObjectUtil.isEmpty(user.getCreatetime())) {
					user.setCreatetime(new Date());
				}
				// The encrypted phone of a new user is derived from the unmasked tel unless the
				// caller already supplied one.
				if (StrUtil.isBlank(user.getTelEncrypt())) {
					user.setTelEncrypt(phoneNumberUtil.getEncryptPhoneNumber(tel));
				}
			} else {
				wrapper.ne(SysUser::getId, user.getId());
				wrapper.eq(SysUser::getSource, old.getSource());
				// On edit the creation time is always taken from the stored row, so callers cannot
				// change it.
				user.setCreatetime(old.getCreatetime());
				user.setUpdatetime(new Date());
				if (phoneNumberUtil.isTelEncrypt()) { // 加密
					// A tel containing an asterisk is the masked value sent back unchanged, so the
					// encrypted copy is kept. With phone required, it must equal the stored masked
					// value. Any other non-empty tel is a new number and is re-encrypted.
					if (tel != null && tel.contains("*")) { // 修改时，号码带有星号，跳过更新
						if (syncDataProperties.isTelIsRequiredField() && !tel.equals(old.getTel())) {
							throw new ServiceException("手机号格式错误");
						}
					} else if (ObjectUtil.isNotEmpty(tel)) { // 修改时，号码已重置
						user.setTelEncrypt(phoneNumberUtil.getEncryptPhoneNumber(tel));
					}
				}
			}
			int iCount = sysUserMapper.selectCount(wrapper);
			if (iCount > 0) {
				throw new ServiceException("账户:" + user.getName() + "  已存在！");
			}
			// The display name defaults to the login name.
			if (StrUtil.isBlank(user.getAname())) {
				user.setAname(user.getName());
			}
			// The old avatar is removed only on edit, and the emptied imgid is written by the
			// update that follows.
			if (!isAdd && deletePhoto) {
				sysImageService.removeById(user.getImgid());
				user.setImgid("");
			}
			if (isAdd) {
				wrapperEntity(user);
				sysUserMapper.insert(user);
			} else {
				sysUserMapper.updateById(user);
			}
			//保存用户头像信息
			if (file != null && !file.isEmpty()) {
				SysImage sysImage = sysImageService.getById(user.getImgid());
				if (sysImage == null) {
					sysImage = new SysImage();
					sysImage.setObjectid(user.getId());
					sysImage.setType(3);
				}
				sysImage.setImage(file.getBytes());
				sysImageService.saveOrUpdate(sysImage);

				LambdaUpdateWrapper<SysUser> updateWrapper = Wrappers.lambdaUpdate();
				updateWrapper.set(SysUser::getImgid, sysImage.getId());
				updateWrapper.eq(SysUser::getId, user.getId());
				sysUserMapper.update(null, updateWrapper);
			}

			// Only new users get a security record here. A caller-supplied password and salt are
			// stored as given, together with any caller-supplied reset password. Otherwise an
			// initial password is generated from the phone and also stored as the reset password,
			// which checkIsResetPassword reads later.
			if (isAdd) {
				String resetPassword = "";
				Pair<String, String> password;
				if (StrUtil.isNotBlank(user.getPassword())) {
					password = new Pair<>(user.getPassword(), user.getSalt());
					if (ObjectUtil.isNotEmpty(user.getResetPassword())) {
						resetPassword = user.getResetPassword();
					}
				} else {
					resetPassword = passwordUtil.getInitRealPassrowd(true, tel);

					password = passwordUtil.getDatabasePassword(resetPassword, user.getSalt(), passwordUtil.getDbEncryptMethod(null), false);
				}
				//保存用户安全信息

				setNewUserPassword(user.getId(), password, resetPassword);
			}
		} catch (Exception exception) {
			// Wraps the failure once more, so a validation message arrives inside a
			// ServiceException built from another ServiceException.
			throw new ServiceException(exception);
		}
	}


	/**
	 * Reuses an existing security record with the same id, or creates one with the default
	 * encryption method. Password, salt and reset password are then overwritten, and the expiry is
	 * set to now plus the configured days, e.g. 90 days after creation when expireDays is 90.
	 */
	private void setNewUserPassword(String userId, Pair<String, String> password, String resetPassword) {
		SysUserSecurity sysUserSecurity = sysUserSecurityService.getById(userId);
		if (sysUserSecurity == null) {
			sysUserSecurity = new SysUserSecurity();
			sysUserSecurity.setId(userId);
			sysUserSecurity.setEncrypt(passwordUtil.getDbEncryptMethod(null));
		}
		sysUserSecurity.setPassword(password.getKey());
		sysUserSecurity.setSalt(password.getValue());
		sysUserSecurity.setResetPassword(resetPassword);
		sysUserSecurity.setExpiretime(DateUtils.addDays(new Date(), passwordConfig.getExpireDays()));
		sysUserSecurityService.saveOrUpdate(sysUserSecurity);
	}

	/**
	 * 用户批量保存
	 */
	@Override
	public void batchSave(List<SysUser> users) {
		// Saves the rows exactly as given, skipping the validation, duplicate-name check, relation
		// links and security records that saveOrUp applies.
		this.saveOrUpdateBatch(users);
	}


	/**
	 * 用户详情
	 */
	@Override
	public SysUser query(String userId) {
		// Uses the same enrichment as queryList with withRoleOrg set to true.
		SysUser sysUser = sysUserMapper.selectById(userId);
		SysUserUtil.wrapperUsers(Collections.singletonList(sysUser));
		return sysUser;
	}

	@Override
	public List<SysUser> query(List<String> userIds) {
		List<SysUser> users = new ArrayList<>();
		// An empty id list returns a new empty list without running a query.
		if (userIds.isEmpty()) {
			return users;
		}

		// Ids are fetched 10000 at a time, so 25000 ids become three selects of 10000, 10000 and
		// 5000. Only the lighter catalog enrichment is applied.
		List<List<String>> idGroups = Lists.partition(userIds, 10000);
		for (List<String> ids : idGroups) {
			users.addAll(sysUserMapper.selectBatchIds(ids));
		}

		SysUserUtil.wrapperUserCatalogs(users);
		return users;
	}

	/**
	 * 读取列表
	 */
	@Override
	public List<SysUser> queryList(String filterParam) {
		// Defaults to the fuller enrichment that includes roles and organizations.
		return queryList(filterParam, true);
	}

	@Override
	public List<SysUser> queryList(String filterParam, boolean withRoleOrg) {
		try {
			MPJLambdaWrapper<SysUser> queryWrapper = buildLambdaWrapper(filterParam, "");
			addOrderByWrapper(queryWrapper);
			List<SysUser> users = sysUserMapper.selectList(queryWrapper);
			if (withRoleOrg) {
				SysUserUtil.wrapperUsers(users);
			} else {
				SysUserUtil.wrapperUserCatalogs(users);
			}
			return users;
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * 统计数量
	 */
	@Override
	public int queryCount(String filterParam) {
		try {
			MPJLambdaWrapper<SysUser> queryWrapper = buildLambdaWrapper(filterParam, "");
			// A one-row page is requested only to read its total, which the pagination query
			// computes with a count. The single record is discarded.
			return (int) sysUserMapper.selectPage(new Page<>(1, 1), queryWrapper).getTotal();
		} catch (Exception exception) {
			throw new ServiceException(exception);
		}
	}

	@Override
	public IPage<SysUser> queryPage(String filterParam, int page, int size, List<String> inUserIds,
									List<String> notInUserIds) {
		try {
			MPJLambdaWrapper<SysUser> queryWrapper = buildLambdaWrapper(filterParam, "");
			// Duplicate ids are removed before the IN and NOT IN lists are built, and null or
			// empty lists add no condition.
			if (inUserIds != null && !inUserIds.isEmpty()) {
				inUserIds = inUserIds.stream().distinct().collect(Collectors.toList());
				queryWrapper.in(SysUser::getId, inUserIds);
			}
			if (notInUserIds != null && !notInUserIds.isEmpty()) {
				notInUserIds = notInUserIds.stream().distinct().collect(Collectors.toList());
				queryWrapper.notIn(SysUser::getId, notInUserIds);
			}
			addOrderByWrapper(queryWrapper);
			long start = System.currentTimeMillis();
			IPage<SysUser> pageUsers = sysUserMapper.selectPage(new Page<>(page, size), queryWrapper);
			List<SysUser> users = pageUsers.getRecords();
			// Both timings are written to standard output, not to the logger.
			System.out.println("分页查询耗时：" + (System.currentTimeMillis() - start));
			start = System.currentTimeMillis();
			SysUserUtil.wrapperUsers(users);
			// Reset passwords are copied from the security records onto this page's users only.
			wrapperResetPassword(users);
			System.out.println("wrapperUsers耗时：" + (System.currentTimeMillis() - start));
			return pageUsers;
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public IPage<SysUser> queryPage(String filterParam, int page, int size, boolean containAdmin, boolean containBizAdmin,
									boolean containTenantAdmin) {
		try {
			// Collects the ids to exclude: the configured excluded users, plus every user in each
			// administrator catalog the caller chose not to include. Duplicates are allowed
			// because the delegated queryPage removes them.
			List<String> notInIds = new ArrayList<>();
			if (ObjectUtil.isNotEmpty(syncDataProperties.getExcludedUserPage())) {
				notInIds.addAll(syncDataProperties.getExcludedUserPage());
			}
			if (!containAdmin) {
				notInIds.addAll(sysUserCatalogService.getUserIdByCatalog(RoleLevelEnum.superAdmin));
			}
			if (!containBizAdmin) {
				notInIds.addAll(sysUserCatalogService.getUserIdByCatalog(RoleLevelEnum.bizAdmin));
			}
			if (!containTenantAdmin) {
				notInIds.addAll(sysUserCatalogService.getUserIdByCatalog(RoleLevelEnum.tenantAdmin));
			}
			return queryPage(filterParam, page, size, null, notInIds);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public IPage<SysUser> queryPage(String filterParam, int page, int size, boolean containAdmin) {
		// Business and tenant administrators are always included on this path.
		return queryPage(filterParam, page, size, containAdmin, true, true);
	}

	/**
	 * 分页查询
	 */
	@Override
	public IPage<SysUser> queryPage(String filterParam, int page, int size) {
		// The shortest form includes all administrator kinds.
		return queryPage(filterParam, page, size, true);
	}


	/**
	 * Runs one batch select for all users, then a linear search per user. Users without a security
	 * record keep whatever resetPassword they already had.
	 */
	private void wrapperResetPassword(List<SysUser> users) {
		if (users == null || users.isEmpty()) {
			return;
		}
		List<SysUserSecurity> sysUserSecurities = sysUserSecurityMapper.selectBatchIds(users.stream().map(u -> u.getId()).collect(Collectors.toList()));
		for (SysUser user : users) {
			SysUserSecurity sysUserSecurity = sysUserSecurities.stream().filter(g -> g.getId().equals(user.getId())).findAny().orElse(null);
			if (sysUserSecurity != null) {
				user.setResetPassword(sysUserSecurity.getResetPassword());
			}
		}
	}

	@Override
	public MPJLambdaWrapper<SysUser> buildLambdaWrapper(String filterParam, String sortParam) {
		try {
			// Phone filters are rewritten first when numbers are encrypted. The three id filters
			// are then cut out of the string into lists, so the generic mapper never sees them and
			// they are applied below as scoped conditions.
			filterParam = convertTelParam(filterParam);
			List<String> paramRoleIds = new ArrayList<>();
			List<String> paramOrgIdPaths = new ArrayList<>();
			List<String> paramRegionIdPaths = new ArrayList<>();
			filterParam = convertIdPathParam(filterParam, "Q_rid_S_IN=", paramRoleIds);
			filterParam = convertIdPathParam(filterParam, "Q_oidpath_S_IN=", paramOrgIdPaths);
			filterParam = convertIdPathParam(filterParam, "Q_ridpath_S_IN=", paramRegionIdPaths);
			MPJQueryMapperUtil<SysUser> mpjQueryMapperUtil = new MPJQueryMapperUtil<>();
			MPJLambdaWrapper<SysUser> queryWrapper = mpjQueryMapperUtil.queryMapper(filterParam, sortParam,
					SysUser.class);
			HttpServletRequest request = HttpServletUtil.getRequest();
			// The regionId and regionCode request parameters are read from the current HTTP
			// request, so without a request these filters do not apply.
			boolean hasRegionParam = request != null && (ObjectUtil.isNotEmpty(request.getParameter("regionId"))
					|| ObjectUtil.isNotEmpty(request.getParameter("regionCode")));
			RoleLevelEnum roleLevelEnum = getUserLevel();
			switch (roleLevelEnum) {
				// A business manager sees users in the organizations, regions and (when enabled)
				// roles of the business it manages, plus users it created. With no business found,
				// all three lists are empty and only its own created users match.
				case bizAdmin:
					SsoUser ssoUser = getUser();
					SysBizManage sysBizManage = BizManageUtil.getBizManage();
					List<String> orgIdPaths = ObjectUtil.isEmpty(sysBizManage) ?
							Collections.emptyList() : sysBizManage.getOrganizations().stream().map(t -> t.getIdpath()).collect(Collectors.toList());
					List<String> roleIds = Collections.emptyList();
					if (syncDataProperties.isBizManageUserWithRole() && ObjectUtil.isNotEmpty(sysBizManage)) {
						roleIds = sysBizManage.getSysRoles().stream().map(SysRole::getId).collect(Collectors.toList());
					}
					List<String> regionIdPaths = ObjectUtil.isEmpty(sysBizManage) ?
							Collections.emptyList() : sysBizManage.getRegions().stream().map(t -> t.getIdpath()).collect(Collectors.toList());

					// regionId keeps only the managed paths whose '->' separated parts contain it.
					// For example, with paths a->b->c and a->d, regionId b keeps the first.
					// regionCode is not used here.
					if (hasRegionParam) {
						String regionId = request.getParameter("regionId");
						if (ObjectUtil.isNotEmpty(regionId)) {
							regionIdPaths = regionIdPaths.stream().filter(e -> ObjectUtil.contains(StrUtil.split(e, "->", true, true), regionId)).collect(Collectors.toList());
						}
					}
					// 参数只在本人管理范围内缩小查询
					if (!ObjectUtil.isAllEmpty(paramRegionIdPaths, paramOrgIdPaths, paramRoleIds)) {
						// A requested path survives only if it starts with a permitted path, so
						// permitted a->b keeps a->b->c and drops a->d. Role ids must match
						// exactly, and any list not requested becomes empty.
						List<String> permitRegionIdPaths = regionIdPaths, permitOrgIdPaths = orgIdPaths, permitRoleIds = roleIds;
						regionIdPaths = paramRegionIdPaths.stream().filter(p -> permitRegionIdPaths.stream().anyMatch(p::startsWith)).collect(Collectors.toList());
						orgIdPaths = paramOrgIdPaths.stream().filter(p -> permitOrgIdPaths.stream().anyMatch(p::startsWith)).collect(Collectors.toList());
						roleIds = paramRoleIds.stream().filter(permitRoleIds::contains).collect(Collectors.toList());
					}

					// Each join is added only for a non-empty list, matching the checks in
					// wrapperQueryMapper. The OR chain sits inside one and() so it cannot widen
					// the other filters.
					wrapperLeftJoinMapper(queryWrapper, orgIdPaths, regionIdPaths, roleIds);
					List<String> finalRegionIdPaths = regionIdPaths;
					List<String> finalOrgIdPaths = orgIdPaths;
					List<String> finalRoleIds = roleIds;
					queryWrapper.and(wrapper -> {
						wrapperQueryMapper(wrapper, finalOrgIdPaths, finalRegionIdPaths, finalRoleIds);
						wrapper.or().eq(BaseEntity::getCreatorid, ssoUser.getId());
					});
					// selectAll on SysUser plus distinct gives one row per user, even when a user
					// joins to several organizations, regions or roles.
					queryWrapper.selectAll(SysUser.class);
					queryWrapper.distinct();
					break;
				case superAdmin:
				case tenantAdmin:
				case commonUser:
				case guest:
				case None:
					//超级租户 不受租户权限限制
					if (!TenantUtil.isSuperTenant() || !ObjectUtil.isAllEmpty(paramOrgIdPaths, paramRegionIdPaths, paramRoleIds)) {
						SysTenant tenant = getTenant();

						// 机构权限->使用机构树形筛选
						List<String> tenantOrgIdPaths = new ArrayList<>();
						if (ObjectUtil.isNotEmpty(tenant.getOrganizations())) {
							tenantOrgIdPaths = tenant.getOrganizations().stream().map(t -> t.getIdpath()).collect(Collectors.toList());
						}

						// 区域权限 使用区域树形筛选
						List<String> tenantRegionIdPaths = new ArrayList<>();
						if (ObjectUtil.isNotEmpty(tenant.getRegions())) {
							tenantRegionIdPaths = tenant.getRegions().stream().map(t -> t.getIdpath()).collect(Collectors.toList());
						}

						//查询参数
						if (hasRegionParam) {
							String regionId = request.getParameter("regionId");
							if (ObjectUtil.isNotEmpty(regionId)) {
								tenantRegionIdPaths = tenantRegionIdPaths.stream().filter(e -> ObjectUtil.contains(StrUtil.split(e, "->", true, true), regionId)).collect(Collectors.toList());
								SysRegion qRegion = sysRegionMapper.selectById(regionId);
								if (ObjectUtil.isNotEmpty(qRegion)) {
									tenantRegionIdPaths.add(qRegion.getIdpath());
								} else {
									tenantRegionIdPaths.add(regionId);
								}

							} else {
								String regionCode = request.getParameter("regionCode");
								if (ObjectUtil.isNotEmpty(regionCode)) {
									LambdaQueryWrapper<SysRegion> rWrapper = Wrappers.lambdaQuery();
									rWrapper.eq(SysRegion::getCode, regionCode);
									rWrapper.last(" limit 1");
									SysRegion qRegion = sysRegionMapper.selectOne(rWrapper);
									if (ObjectUtil.isNotEmpty(qRegion)) {
										tenantRegionIdPaths.add(qRegion.getIdpath());
									} else {
										tenantRegionIdPaths.add(regionCode);
									}
								}
							}
						}

						//参数依旧需要加入条件筛选中；普通租户的条件是"或"，参数会超出租户范围，不加入
						List<String> tenantRoleIds = TenantUtil.isSuperTenant() ? paramRoleIds : Collections.emptyList();
						// Only the super tenant merges the requested paths into its conditions. An
						// ordinary tenant ignores them here, because its branches are OR-ed and
						// would widen its scope.
						if (TenantUtil.isSuperTenant() && ObjectUtil.isNotEmpty(paramRegionIdPaths)) {
							tenantRegionIdPaths.addAll(paramRegionIdPaths);
						}
						if (TenantUtil.isSuperTenant() && ObjectUtil.isNotEmpty(paramOrgIdPaths)) {
							tenantOrgIdPaths.addAll(paramOrgIdPaths);
						}

						// 最终查询条件为机构路径和区域路径组合
						wrapperLeftJoinMapper(queryWrapper, tenantOrgIdPaths, tenantRegionIdPaths, tenantRoleIds);
						List<String> finalTenantRegionIdPaths = tenantRegionIdPaths;
						List<String> finalTenantOrgIdPaths = tenantOrgIdPaths;
						queryWrapper.and(wrapper -> {
							wrapperQueryMapper(wrapper, finalTenantOrgIdPaths, finalTenantRegionIdPaths, tenantRoleIds);
							// For an ordinary tenant, users stamped with the tenant's id, or
							// listed among the tenant's users, also match.
							if (!TenantUtil.isSuperTenant()) {
								wrapper.or().eq(SaasEntity::getTenantid, tenant.getId());
								if (tenant.getUsers() != null && !tenant.getUsers().isEmpty()) {
									wrapper.or().in(SysUser::getId, tenant.getUsers().stream().map(SysUser::getId).collect(Collectors.toList()));
								}
							}
						});
						if (hasRegionParam) {
							String regionId = request.getParameter("regionId");
							String regionCode = request.getParameter("regionCode");
							// 用户范围不含行政区时上面未关联行政区表，按行政区筛选前关联
							if (!queryWrapper.checkJoinTable(SysRegion.class)) {
								queryWrapper.leftJoin(SysUserRegion.class, SysUserRegion::getUserid, SysUser::getId);
								queryWrapper.leftJoin(SysRegion.class, SysRegion::getId, SysUserRegion::getRegionid);
							}
							// The region parameter is then AND-ed as an exact match on region id,
							// or on region code when no id was given.
							if (ObjectUtil.isNotEmpty(regionId)) {
								queryWrapper.and(wrapper -> wrapper.eq(SysRegion::getId, regionId));
							} else {
								queryWrapper.and(wrapper -> wrapper.eq(SysRegion::getCode, regionCode));
							}
						}
						queryWrapper.selectAll(SysUser.class);
						queryWrapper.distinct();
					}
					break;
				// A level not listed above keeps only the generic filters.
				default:
					break;
			}
			return queryWrapper;
		} catch (Exception e) {
			log.error("", e);
			throw new ServiceException(e);
		}
	}

	/**
	 * Must use the same conditions as wrapperQueryMapper, since each condition there refers to a
	 * table joined here. With range ORG region paths are ignored, with REGION organization paths
	 * are ignored, and roles are always considered.
	 */
	private void wrapperLeftJoinMapper(MPJLambdaWrapper<SysUser> wrapper, List<String> orgIdPaths,
									   List<String> regionIdPaths, List<String> roleIds) {

		TenantUserRangeEnum userRangeEnum = TenantUserRangeEnum.getEnumByValue(ssoConfig.getTenantUserRange());
		if ((userRangeEnum == TenantUserRangeEnum.ORG || userRangeEnum == TenantUserRangeEnum.REGION_ORG)
				&& !orgIdPaths.isEmpty()) {
			wrapper.leftJoin(SysUserOrganization.class, SysUserOrganization::getUserid, SysUser::getId);
			wrapper.leftJoin(SysOrganization.class, SysOrganization::getId, SysUserOrganization::getOrgid);
		}
		if ((userRangeEnum == TenantUserRangeEnum.REGION || userRangeEnum == TenantUserRangeEnum.REGION_ORG)
				&& !regionIdPaths.isEmpty()) {
			wrapper.leftJoin(SysUserRegion.class, SysUserRegion::getUserid, SysUser::getId);
			wrapper.leftJoin(SysRegion.class, SysRegion::getId, SysUserRegion::getRegionid);
		}
		if (!roleIds.isEmpty()) {
			wrapper.leftJoin(SysUserRole.class, SysUserRole::getUserid, SysUser::getId);
			wrapper.leftJoin(SysRole.class, SysRole::getId, SysUserRole::getRoleid);
		}
	}

	/**
	 * Adds one OR branch per entry. likeRight is a prefix match, so path a->b also matches
	 * a->b->c, while role ids must match exactly.
	 */
	private void wrapperQueryMapper(MPJLambdaWrapper<SysUser> wrapper,
									List<String> orgIdPaths,
									List<String> regionIdPaths,
									List<String> roleIds) {

		TenantUserRangeEnum userRangeEnum = TenantUserRangeEnum.getEnumByValue(ssoConfig.getTenantUserRange());
		if ((userRangeEnum == TenantUserRangeEnum.ORG || userRangeEnum == TenantUserRangeEnum.REGION_ORG)
				&& !orgIdPaths.isEmpty()) {
			for (String orgIdPath : orgIdPaths) {
				wrapper.or().likeRight(SysOrganization::getIdpath, orgIdPath);
			}
		}
		if ((userRangeEnum == TenantUserRangeEnum.REGION || userRangeEnum == TenantUserRangeEnum.REGION_ORG)
				&& !regionIdPaths.isEmpty()) {
			for (String regionIdPath : regionIdPaths) {
				wrapper.or().likeRight(SysRegion::getIdpath, regionIdPath);
			}
		}
		if (!roleIds.isEmpty()) {
			for (String roleId : roleIds) {
				wrapper.or().eq(SysRole::getId, roleId);
			}
		}
	}

	private void addOrderByWrapper(MPJLambdaWrapper<SysUser> queryWrapper) {
		// Newest users come first, by the raw creation-time column name.
		queryWrapper.orderByDesc("f_createtime");
	}

	/**
	 * Blank filters, or filters used while masking is off, are returned unchanged.
	 */
	private String convertTelParam(String filterParam) throws Exception {
		if (StrUtil.isBlank(filterParam)) {
			return filterParam;
		}
		if (!phoneNumberUtil.isTelEncrypt()) { // 不加密，直接返回
			return filterParam;
		}
		return phoneNumberUtil.convertPhoneNumberFilterParam(filterParam);
	}

	/**
	 * Reads the comma list after the first occurrence of filter up to the next ';' and removes
	 * that entry from the string. For example, 'Q_x=1;Q_rid_S_IN=r1,r2' gives r1 and r2 in idPaths
	 * and leaves 'Q_x=1;;'.
	 */
	private String convertIdPathParam(String filterParam, String filter, List<String> idPaths) throws Exception {
		if (StrUtil.isBlank(filterParam)) {
			return filterParam;
		}
		if (!filterParam.contains(filter)) {
			return filterParam;
		}
		if (!filterParam.endsWith(";")) {
			filterParam = filterParam + ";";
		}
		int start = filterParam.indexOf(filter);
		int end = filterParam.indexOf(";", start);
		String value = filterParam.substring(start + filter.length(), end);
		filterParam = filterParam.replace(filterParam.substring(start, end), "");
		if (ObjectUtil.isNotEmpty(value)) {
			idPaths.addAll(Arrays.asList(value.split(",")));
		}
		return filterParam;
	}

	/**
	 * 删除
	 */
	@Override
	public void delete(String id) {
		// Role, organization and region links, the user row and the security record are removed by
		// id even when no user row exists. The image, registration records (matched by name) and
		// limit records are removed only when the user was found.
		if (StringUtils.isEmpty(id)) {
			throw new ServiceException("传递的【id】为空！");
		}
		SysUser sysUser = sysUserMapper.selectById(id);

		//remove role
		LambdaQueryWrapper<SysUserRole> userRoleWrapper = Wrappers.lambdaQuery();
		userRoleWrapper.eq(SysUserRole::getUserid, id);
		sysUserRoleService.remove(userRoleWrapper);

		//机构
		unityUserOrganizationService.getLocalService().removeByOrgUserId("", id);

		//区域
		LambdaQueryWrapper<SysUserRegion> userRegionWrapper = Wrappers.lambdaQuery();
		userRegionWrapper.eq(SysUserRegion::getUserid, id);
		sysUserRegionService.remove(userRegionWrapper);

		sysUserMapper.deleteById(id);
		sysUserSecurityService.removeById(id);
		if (ObjectUtil.isEmpty(sysUser)) {
			return;
		}
		if (StrUtil.isNotBlank(sysUser.getImgid())) {
			sysImageService.removeById(sysUser.getImgid());
		}
		sysUserRegisterMapper.delete(
				Wrappers.lambdaQuery(SysUserRegister.class).eq(SysUserRegister::getName, sysUser.getName()));
		LambdaQueryWrapper<SysUserLimit> userLimitWrapper = Wrappers.lambdaQuery();
		userLimitWrapper.eq(SysUserLimit::getUserid, id);
		sysUserLimitMapper.delete(userLimitWrapper);
	}

	/**
	 * 批量删除
	 */
	@Override
	public void batchDelete(String ids) {
		if (StrUtil.isBlank(ids)) {
			return;
		}
		// Ids are deleted one at a time, so an exception for one id stops the remaining ones.
		List<String> idList = Arrays.asList(ids.split(","));
		for (String id : idList) {
			delete(id);
		}
	}

	/**
	 * 导出用户信息
	 */
	@Override
	public void exportUsers(String filterParam, Boolean isTemplate, HttpServletResponse response) {
		try {
			// With isTemplate set, the wrapper is still built but an empty list is exported,
			// giving a sheet with headers only.
			MPJLambdaWrapper<SysUser> queryWrapper = buildLambdaWrapper(filterParam, "");
			addOrderByWrapper(queryWrapper);
			List<SysUser> users = new ArrayList<>();
			if (!isTemplate) {
				users = sysUserMapper.selectList(queryWrapper);
				SysUserUtil.wrapperUserCatalogs(users);
			}
			ExcelUtil.exportExcel(users, null, "用户列表", SysUser.class, "导出用户信息", true, response);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * 导入用户信息
	 */
	@Override
	public String importUsers(List<SysUser> userList, Boolean isUpdateSupport, String orgId) {
		// Each row is looked up by name alone, whatever its source. New names are saved, and
		// existing names are updated only when isUpdateSupport is set; otherwise they count as
		// failures. If any row failed, the call throws with the whole failure list instead of
		// returning.
		try {
			if (StringUtils.isNull(userList) || userList.size() == 0) {
				throw new ServiceException("导入用户数据不能为空！");
			}
			int successNum = 0;
			int failureNum = 0;
			StringBuilder successMsg = new StringBuilder();
			StringBuilder failureMsg = new StringBuilder();
			for (SysUser user : userList) {
				try {
					// 验证是否存在这个用户
					LambdaQueryWrapper<SysUser> wrapper = Wrappers.lambdaQuery();
					wrapper.eq(SysUser::getName, user.getName());
					SysUser oldUser = sysUserMapper.selectOne(wrapper);
					if (ObjectUtil.isNull(oldUser)) {
						saveExcelUser(user);
						successNum++;
						successMsg.append("<br/>" + successNum + "、账号 " + user.getName() + " 导入成功");
					} else if (isUpdateSupport) {
						user.setId(oldUser.getId());
						saveExcelUser(user);
						successNum++;
						successMsg.append("<br/>" + successNum + "、账号 " + user.getName() + " 更新成功");
					} else {
						failureNum++;
						failureMsg.append("<br/>" + failureNum + "、账号 " + user.getName() + " 已存在");
						continue;
					}


					// saveOrUp leaves the id on the user, so each saved row can then be linked to
					// orgId when one is given.
					if (StrUtil.isNotBlank(orgId) && StrUtil.isNotBlank(user.getId())) {
						SysUserOrganization sysUserOrganization = new SysUserOrganization();
						sysUserOrganization.setUserid(user.getId());
						sysUserOrganization.setOrgid(orgId);
						unityUserOrganizationService.getLocalService().saveOne(sysUserOrganization);
					}

				} catch (Exception ex) {
					failureNum++;
					// Each failure line carries its running number and the exception message for
					// that row.
					String msg = "<br/>" + failureNum + "、账号 " + user.getName() + " 导入失败：";
					failureMsg.append(msg + ex.getMessage());
					log.error(msg, ex);
				}
			}
			if (failureNum > 0) {
				failureMsg.insert(0, "很抱歉，导入失败！共 " + failureNum + " 条数据格式不正确，错误如下：");
				throw new ServiceException(failureMsg.toString());
			} else {
				successMsg.insert(0, "恭喜您，数据已全部导入成功！共 " + successNum + " 条，数据如下：");
			}
			return successMsg.toString();
		} catch (Exception exception) {
			throw new ServiceException(exception);
		}
	}

	@Override
	public Boolean changePassword(String phoneNum, String verifyCode, String verifyCodeUid, String password) throws Exception {
		// The captcha stored under verifyCodeUid is JSON with a verifyCode field. The code must
		// match and must have been issued to this phone number. Users are found by the
		// AES-encrypted phone, and the first match gets the new password.
		String verifyStr = captchaService.queryCaptcha(verifyCodeUid);
		if (StrUtil.isBlank(verifyStr)) {
			throw new ServiceException("无效的验证码");
		}
		JSONObject jsonObject = JSON.parseObject(verifyStr);
		// 验证码只对收到它的手机号有效
		if (!verifyCode.equals(jsonObject.getString("verifyCode")) || !ISmsCaptchaService.isIssuedFor(verifyCodeUid, phoneNum)) {
			throw new ServiceException("无效的验证码");
		}
		String telEncrypt = AESUtils.encrypt(phoneNum, PhoneNumberUtil.AES_KEY);
		List<SysUser> users = queryList("telEncrypt_EQ_" + telEncrypt);
		HttpServletRequest request = HttpServletUtil.getRequest();
		// 通过邮箱判断，只限此手机号的用户
		if (request != null && ObjectUtil.isNotEmpty(request.getParameter("email"))) {
			users = queryList("email_EQ_" + request.getParameter("email"));
			users.removeIf(u -> !telEncrypt.equals(u.getTelEncrypt()));
		}
		if (users == null || users.isEmpty()) {
			throw new ServiceException("此手机号码/邮箱未注册");
		}
		changePassword(users.get(0).getId(), password);
		return true;
	}

	@Override
	public SysUser queryByName(String name) {
		// getOne is matched on name alone, across every source.
		return getOne(Wrappers.lambdaQuery(SysUser.class)
				.eq(SysUser::getName, name)
		);
	}

	@Override
	public void changePassword(String userId, String oldPwd, String newPwd) {
		//查询记录
		SysUserSecurity userSecurity = sysUserSecurityMapper.selectById(userId);
		if (userSecurity == null) {
			throw new ServiceException("未查询到用户安全信息");
		}
		if (passwordUtil.notEqualPassword(userSecurity, oldPwd)) {
			throw new ServiceException("用户原密码错误，请输入正确的原密码");
		}
		if (ObjectUtil.equals(oldPwd, newPwd)) {
			throw new ServiceException("新密码和原密码不能相同");
		}
		//更新
		Pair<String, String> pwd = passwordUtil.getDatabasePassword(newPwd, userSecurity.getSalt(), passwordUtil.getDbEncryptMethod(userSecurity.getEncrypt()), true);
		userSecurity.setResetPassword("");
		userSecurity.setPassword(pwd.getKey());
		userSecurity.setSalt(pwd.getValue());
		//更新过期时间
		userSecurity.setExpiretime(DateUtils.addDays(new Date(), passwordConfig.getExpireDays()));
		sysUserSecurityMapper.updateById(userSecurity);
	}

	@Override
	public void changePassword(String userId, String password) {
		// Unlike the variant above, no old password is needed, and a missing security record is
		// created.
		SysUserSecurity sysUserSecurity = sysUserSecurityService.getById(userId);
		if (sysUserSecurity == null) {
			sysUserSecurity = new SysUserSecurity();
			sysUserSecurity.setId(userId);
		}
		//更新
		Pair<String, String> pwd = passwordUtil.getDatabasePassword(password, sysUserSecurity.getSalt(), passwordUtil.getDbEncryptMethod(sysUserSecurity.getEncrypt()), true);
		sysUserSecurity.setPassword(pwd.getKey());
		sysUserSecurity.setSalt(pwd.getValue());
		//更新过期时间
		sysUserSecurity.setExpiretime(DateUtils.addDays(new Date(), passwordConfig.getExpireDays()));
		sysUserSecurity.setResetPassword("");
		sysUserSecurityService.saveOrUpdate(sysUserSecurity);
	}

	@Override
	public String resetPassword(String userId) {
		// Only users with a security record can be reset. The generated password is returned and
		// also kept in resetPassword, and the expiry is pushed 100 years ahead.
		SysUserSecurity sysUserSecurity = sysUserSecurityService.getById(userId);
		if (sysUserSecurity == null) {
			throw new ServiceException("该用户不支持密码重置");
		}
		SysUser user = sysUserMapper.selectById(userId);
		String tel = ObjectUtil.isNotNull(user) ? user.getTel() : "";
		String resetPassword = passwordUtil.getInitRealPassrowd(true, tel);
		Pair<String, String> password = passwordUtil.getDatabasePassword(resetPassword, sysUserSecurity.getSalt(),
				passwordUtil.getDbEncryptMethod(sysUserSecurity.getEncrypt()), false);
		sysUserSecurity.setResetPassword(resetPassword);
		sysUserSecurity.setSalt(password.getValue());
		sysUserSecurity.setPassword(password.getKey());
		sysUserSecurity.setExpiretime(DateUtils.addYears(new Date(), 100));
		sysUserSecurityService.saveOrUpdate(sysUserSecurity);
		return resetPassword;
	}

	@Override
	public boolean checkIsResetPassword(String userId) {
		//查询记录
		SysUserSecurity sysUserSecurity = sysUserSecurityMapper.selectById(userId);
		if (sysUserSecurity == null) {
			return false;
		}
		// 开启强制修改初始化密码时，此处需判断用户是否已修改密码
		if (passwordConfig.getForceChangeInitPWD() && StrUtil.isNotBlank(sysUserSecurity.getResetPassword())) {
			return true;
		}
		return false;
	}

	private void saveExcelUser(SysUser sysUser) {
		try {
			// The importer records the message of this wrapping exception for the failed row.
			saveOrUp(sysUser, null, false);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
