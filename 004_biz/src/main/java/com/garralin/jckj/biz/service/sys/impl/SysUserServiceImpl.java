/*
 * Implements the system user service, mostly by forwarding calls to a user backend. Calls without
 * a user-system key go to the injected local implementation, and calls with a key go to the
 * backend that UserSysFactory returns for it. The class's own logic covers SMS-verified password
 * reset, building a user view with roles, organisations and the first region, and
 * self-registration that attaches a default organisation and role, creating them when absent. It
 * also counts online users from Redis token records and masks or unmasks stored phone numbers in
 * bulk. Class-level @Transactional runs each public call in one transaction.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.enums.UserStatus;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.StringUtils;
import com.garralin.jckj.base.support.encryption.AESUtils;
import com.garralin.jckj.biz.dto.UserRegistDTO;
import com.garralin.jckj.biz.dto.UserRelParams;
import com.garralin.jckj.biz.entity.SysOplog;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserRegion;
import com.garralin.jckj.biz.mapper.SysOplogMapper;
import com.garralin.jckj.biz.mapper.SysRoleMapper;
import com.garralin.jckj.biz.mapper.SysUserMapper;
import com.garralin.jckj.biz.mapper.SysUserSecurityMapper;
import com.garralin.jckj.biz.service.dev.unity.IUnityOrganizationService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserOrganizationService;
import com.garralin.jckj.biz.service.dev.base.IUserService;
import com.garralin.jckj.biz.service.login.ISmsCaptchaService;
import com.garralin.jckj.biz.service.dev.impl.UserSysFactory;
import com.garralin.jckj.biz.service.login.ICaptchaService;
import com.garralin.jckj.biz.service.sys.SysImageService;
import com.garralin.jckj.biz.service.sys.SysMenuService;
import com.garralin.jckj.biz.service.sys.SysRegionService;
import com.garralin.jckj.biz.service.sys.SysRoleService;
import com.garralin.jckj.biz.service.sys.SysUserRegionService;
import com.garralin.jckj.biz.service.sys.SysUserRoleService;
import com.garralin.jckj.biz.service.sys.SysUserSecurityService;
import com.garralin.jckj.biz.service.sys.SysUserService;
import com.garralin.jckj.biz.util.PhoneNumberUtil;
import com.garralin.jckj.biz.vo.SysOrganizationVO;
import com.garralin.jckj.biz.vo.SysRoleVO;
import com.garralin.jckj.biz.vo.SysUserVO;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.server.common.AccessTokenContent;
import com.github.yulichang.base.MPJBaseServiceImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * The MPJBaseServiceImpl base supplies getOne and list over SysUserMapper; queryOneByTel uses
 * this.getOne directly instead of going through a backend.
 */
@Service
@Transactional
public class SysUserServiceImpl extends MPJBaseServiceImpl<SysUserMapper, SysUser> implements SysUserService {

	@Autowired
	private SysUserMapper sysUserMapper;

	// 用户注册默认的无机构的用户
	private static final String REGIST_DEFAULT_ORG_NAME = "无组织机构用户";
	// 用户注册默认的角色--父名称
	private static final String REGIST_DEFAULT_ROLE_PARENT = "注册用户默认角色";
	// 用户注册的默认角色
	private static final String REGIST_DEFAULT_ROLE_NAME = "注册用户";

	/**
	 * Backend for every overload that takes no userSys argument; getUserInfoByUserId and
	 * queryCount instead use the factory's no-argument getService().
	 */
	@Autowired
	@Qualifier("localUserServiceImpl")
	private IUserService userService;

	@Autowired
	SysUserRoleService sysUserRoleService;

	@Autowired
	IUnityUserOrganizationService sysUserOrganizationService;

	@Autowired
	SysUserRegionService sysUserRegionService;

	@Autowired
	private SysRoleService sysRoleService;
	
	@Autowired
	private IUnityOrganizationService sysOrganizationService;
	
	@Autowired
	SysRegionService sysRegionService;
	
	@Autowired
	SysUserSecurityService sysUserSecurityService;
	
	@Autowired
	private SysMenuService sysMenuService;
	
	@Autowired
	SysImageService sysImageService;
	
	/**
	 * queryCount reads the list key "UserMonitor" holding tokens and the per-token value keys
	 * "SSO_" + token through this template, and prunes the list.
	 */
	@Autowired
	private RedisTemplate<String, String> redisTemplate;
	
	@Autowired
	private SysOplogMapper sysOplogMapper;
	
	@Autowired
    SysRoleMapper sysRoleMapper;
	
	@Autowired
	SysUserSecurityMapper sysUserSecurityMapper;
	
	@Autowired
	private ICaptchaService captchaService;
	
	/**
	 * Resolves a user backend from a user-system key; the userSys overloads below delegate through
	 * it.
	 */
	@Autowired
	private UserSysFactory userSysFactory;

	@Override
	public void saveOrUp(SysUser user, MultipartFile file, boolean deletePhoto) throws Exception {
		userService.saveOrUp(user, file, deletePhoto);

	}

	@Override
	public void batchSave(List<SysUser> users) throws Exception {
		userService.batchSave(users);
	}

	@Override
	public List<SysUser> queryList(String filterParam) throws Exception {
		return userService.queryList(filterParam);
	}
	
	/**
	 * Same filter string as the single-argument overload, but the backend is chosen by userSys
	 * instead of the local one.
	 */
	@Override
	public List<SysUser> queryList(String filterParam, String userSys) throws Exception {
		return userSysFactory.getService(userSys).queryList(filterParam);
	}

	@Override
	public List<SysUser> queryList(String filterParam, boolean withRoleOrg) {
		return userService.queryList(filterParam, withRoleOrg);
	}
	
	@Override
	public List<SysUser> queryList(String filterParam, boolean withRoleOrg,  String userSys) {
		return userSysFactory.getService(userSys).queryList(filterParam, withRoleOrg);
	}

	@Override
	public SysUser queryOne(String id) {
		return userService.query(id);
	}
	
	@Override
	public SysUser queryOne(String id, String userSys) {
		return userSysFactory.getService(userSys).query(id);
	}

	@Override
	public List<SysUser> queryByIds(List<String> ids) {
		return userService.query(ids);
	}

	@Override
	public IPage<SysUser> queryPage(String filterParam, int page, int size) throws Exception {
		return userService.queryPage(filterParam, page, size);
	}
	
	@Override
	public IPage<SysUser> queryPage(String filterParam, int page, int size, String userSys) throws Exception {
		return userSysFactory.getService(userSys).queryPage(filterParam, page, size);
	}
	
	@Override
	public void deleteOne(String id) throws Exception {
		userService.delete(id);
	}

	@Override
	public void batchDelete(String ids) throws Exception {
		userService.batchDelete(ids);
	}

	@Override
	public List<SysRole> queryRelRoles(String userId) {
		return sysRoleService.queryUserRoles(userId);
	}

	@Override
	public List<SysOrganization> queryRelOrgs(String userId) {
		return sysOrganizationService.queryUserOrgs(userId);
	}
	@Override
	public List<SysRegion> queryRelRegions(String userId) {
		return sysRegionService.queryUserRegions(userId);
	}
	
	@Override
	public void changeUserPassword(String userId, String password) {
		userService.changePassword(userId, password);
	}

	@Override
	public void resetUserPassword( String userId) {
		userService.resetPassword(userId);
	}
	
	/**
	 * The verification code must pass three checks in order: its UID was issued for this phone, a
	 * captcha JSON is still stored under the UID, and its "verifyCode" field equals the input. A
	 * null verifyCode throws NullPointerException at the equals call instead of the service
	 * exception.
	 */
	@Override
	public Boolean modifyPassword(String phoneNum, String verifyCode,String verifyCodeUid, String password, String userSys) throws Exception {
		// 验证码只能用于收到它的手机号
		String verifyStr = !ISmsCaptchaService.isIssuedFor(verifyCodeUid, phoneNum) ? null : captchaService.queryCaptcha(verifyCodeUid);
		if (StrUtil.isBlank(verifyStr)) {
			throw new ServiceException("无效的验证码");
		}
		// The stored captcha is a JSON object; only its "verifyCode" field is compared.
		JSONObject jsonObject = JSON.parseObject(verifyStr);
		if (!verifyCode.equals(jsonObject.getString("verifyCode"))) {
			throw new ServiceException("无效的验证码");
		}
		// The captcha is removed as soon as it matches, before the user lookup, so the code is
		// spent even when the phone turns out to be unregistered.
		captchaService.removeCaptcha(verifyCodeUid);
		// Users are found by the encrypted phone column, using the filter syntax field_OP_value.
		// The equality match needs encryption of the same number under PhoneNumberUtil.AES_KEY to
		// reproduce the stored telEncrypt value.
		List<SysUser> users = queryList("telEncrypt_EQ_" + AESUtils.encrypt(phoneNum, PhoneNumberUtil.AES_KEY),
				userSys);
		if (users == null || users.size() == 0) {
			throw new ServiceException("此手机号码未注册");
		}
		// The first match is used if several users share a number. The lookup honours userSys, but
		// the password change goes through the local backend.
		this.changeUserPassword(users.get(0).getId(), password);
		return true;
	}
	
	@Override
	public SysUserVO getUserInfoByUserId(String userId) {
		// Role views come straight from the mapper, organisations are copied down to id, name and
		// bz, and the region code comes from the user's region links sorted ascending. For
		// example, links 320100 and 110000 give 110000. With no links the region code stays unset.
		SysUser sysUser = userSysFactory.getService().query(userId);

		if (ObjectUtil.isNull(sysUser)) {
			throw new RuntimeException("用户信息不存在！");
		}

		SysUserVO sysUserVO = new SysUserVO();

		sysUserVO.setAddress(sysUser.getAddress());
		sysUserVO.setAlisName(sysUser.getAname());
		sysUserVO.setBh(sysUser.getBh());
		sysUserVO.setId(sysUser.getId());
		sysUserVO.setName(sysUser.getName());
		sysUserVO.setTel(sysUser.getTel());

		List<SysRoleVO> roleVOS = sysRoleMapper.getSysRoleVO(userId);
		sysUserVO.setRoleVOList(roleVOS);

		List<SysOrganization> orgs = sysOrganizationService.queryUserOrgs(userId);
		List<SysOrganizationVO> orgVOS = new ArrayList<>();

		for (SysOrganization org : orgs) {
			SysOrganizationVO orgVO = new SysOrganizationVO();
			orgVO.setId(org.getId());
			orgVO.setName(org.getName());
			orgVO.setBz(org.getBz());
			orgVOS.add(orgVO);
		}
		sysUserVO.setOrganizationVOList(orgVOS);
		List<SysUserRegion> sysUserRegionList = sysUserRegionService.list(
				new LambdaQueryWrapper<SysUserRegion>().eq(SysUserRegion::getUserid, userId).orderByAsc(SysUserRegion::getRegioncode));
		if (ObjectUtil.isNotEmpty(sysUserRegionList)) {
			sysUserVO.setRegionCode(sysUserRegionList.get(0).getRegioncode());
		}
		return sysUserVO;

	}

	@Override
	public Boolean userRegistrer(UserRegistDTO userDTO) throws Exception {
		// Registration runs in this order: convert the DTO, reject a taken account name, insert or
		// update the row, link organisations, link regions, link the default role, then set the
		// password. The later steps use sysUser.getId(), so they rely on insert having filled the
		// id.
		SysUser sysUser = userDto2SysUser(userDTO);
		// 账户已存在则抛出异常；无id则插入，否则更新
		isUserRepeat(sysUser);
		if (StrUtil.isBlank(sysUser.getId())) {
			sysUserMapper.insert(sysUser);
		}else {
			sysUserMapper.updateById(sysUser);
		}

		saveRegisterUserOrg(userDTO, sysUser);
		
		//绑定管辖区域
		if (StrUtil.isNotEmpty(userDTO.getRegionCodes()))
			sysUserRegionService.updateUserRegions(sysUser.getId(),
					Arrays.asList(userDTO.getRegionCodes().split(",")));

		saveRegisterUserRole(sysUser);

		 // The password is applied last, through the backend's changePassword, once the user row
		 // and its id exist.
		 changeUserPassword(sysUser.getId(), userDTO.getPassword());

		return true;
	}

	/**
	 * Counts users whose name equals the account name and throws on any match, so it never returns
	 * false. The query does not exclude the user's own id, so an update keeping an existing name
	 * is also rejected.
	 */
	private boolean isUserRepeat(SysUser user) throws Exception {
		LambdaQueryWrapper<SysUser> wrapper = Wrappers.lambdaQuery();
		wrapper.eq(SysUser::getName, user.getName());
		int iCount = sysUserMapper.selectCount(wrapper);
		if (iCount > 0) {
			throw new Exception("账户:" + user.getName() + "  已存在！");
		}
		return true;
	}

	private SysUser userDto2SysUser(UserRegistDTO userDTO) {
		SysUser sysUser = new SysUser();
		// Copies the properties whose names match in the DTO. The account then becomes the login
		// name, source is fixed to "2", and status depends on organisations. A user who picked
		// organisations starts DISABLE, while one who picked none starts OK.
		BeanUtils.copyProperties(userDTO, sysUser);
		sysUser.setName(userDTO.getAccount());
		sysUser.setAname(userDTO.getAname());
		sysUser.setSource("2");// 用户来源：2 注册
		sysUser.setStatus(StrUtil.isNotEmpty(userDTO.getOrgIds()) ? UserStatus.DISABLE.getCode() : UserStatus.OK.getCode());
		return sysUser;
	}

	/**
	 * Chosen organisation ids are comma split and linked, for example "a,b" links two. Without a
	 * choice the user is linked to the default organisation, which is found by name or created at
	 * level 1 under pid "0" with sort 999. The link uses defaultOrg.getId(), so saveOrUp must fill
	 * the id.
	 */
	private boolean saveRegisterUserOrg(UserRegistDTO userDTO, SysUser sysUser) throws Exception {
		if (StrUtil.isNotEmpty(userDTO.getOrgIds())) {
			sysUserOrganizationService.updateUserOrg(sysUser.getId(), Arrays.asList(userDTO.getOrgIds().split(",")));
		} else {
			// 查询无组织机构用户
			String filterParam = "";
			SysOrganization defaultOrg = sysOrganizationService.findOneByName(REGIST_DEFAULT_ORG_NAME, filterParam);
			if (ObjectUtil.isNull(defaultOrg)) {
				defaultOrg = new SysOrganization();
				defaultOrg.setName(REGIST_DEFAULT_ORG_NAME);
				defaultOrg.setAllname(REGIST_DEFAULT_ORG_NAME);
				defaultOrg.setBz("注册时没选择机构的用户会在这下面显示");
				defaultOrg.setLevel(1);
				defaultOrg.setPid("0");
				defaultOrg.setSort(999);
				sysOrganizationService.saveOrUp(defaultOrg);
			}
			sysUserOrganizationService.updateUserOrg(sysUser.getId(), Arrays.asList(defaultOrg.getId()));
		}
		return true;
	}

	/**
	 * Finds the default role by name. MyBatis-Plus getOne raises an exception if more than one
	 * role has that name. When no role is found, it creates a level 1 parent of type 0. It then
	 * creates the child role at level 2, type 1, with pid set to the parent's id and allname
	 * "parent/child". The user's roles are then set to that single role.
	 */
	private boolean saveRegisterUserRole(SysUser sysUser) throws Exception {

		LambdaQueryWrapper<SysRole> wrapper = Wrappers.lambdaQuery();
		wrapper.eq(SysRole::getName, REGIST_DEFAULT_ROLE_NAME);

		SysRole defaultRole = sysRoleService.getOne(wrapper);
		if (ObjectUtil.isNull(defaultRole)) {
			SysRole parenDefault = new SysRole();
			parenDefault.setName(REGIST_DEFAULT_ROLE_PARENT);
			parenDefault.setAllname(REGIST_DEFAULT_ROLE_PARENT);
			parenDefault.setLevel(1);
			parenDefault.setType(0);
			parenDefault.setBz("注册用户默认角色，初次用户注册时系统会自动创建");
			sysRoleService.saveOrUp(parenDefault);
			defaultRole = new SysRole();
			defaultRole.setName(REGIST_DEFAULT_ROLE_NAME);
			defaultRole.setAllname(parenDefault.getName() + "/" + REGIST_DEFAULT_ROLE_NAME);
			defaultRole.setLevel(2);
			defaultRole.setType(1);
			defaultRole.setPid(parenDefault.getId());
			defaultRole.setBz("注册用户会默认挂接到此角色下面，系统会自动创建");
			sysRoleService.saveOrUp(defaultRole);
		}
		sysUserRoleService.updateUserRole(sysUser.getId(), Arrays.asList(defaultRole.getId()));

		return true;
	}
	
	@Override
	public void exportUsers(String filterParam,Boolean isTemplate,HttpServletResponse response) throws Exception {
		userService.exportUsers(filterParam, isTemplate, response);
	}
	
	@Override
	public String importUsers(List<SysUser> userList, Boolean isUpdateSupport, String orgId) {
		return userService.importUsers(userList, isUpdateSupport, orgId);
	}
	
	/**
	 * otherParams is JSON parsed into UserRelParams, and its roles replace the user's roles. Blank
	 * otherParams leaves roles unchanged. A parse or update failure is rethrown as
	 * ServiceException carrying the original message.
	 */
	@Override
    public void updateRoles(SysUser user){
		String otherParams=user.getOtherParams();
		if(StringUtils.isNotBlank(otherParams)){
			try {
				UserRelParams userParams=JSON.parseObject(otherParams,UserRelParams.class);
				sysUserRoleService.updateUserRole(user.getId(),userParams.getRoles());
			}catch (Exception ex){
				throw new ServiceException("错误:"+ex.getMessage());
			}
		}
    }
	
	@Override
	public Map<String, Object> queryCount(String filterParam) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		int all = 0;
		int online = 0;
		int offline = 0;
		
		// The total comes from the factory's default backend with the caller's filter. The online
		// figure ignores that filter.
		all = userSysFactory.getService().queryCount(filterParam);
		// 根据Redis监控的token查询在线用户
		List<String> list = redisTemplate.opsForList().range("UserMonitor", 0, -1);
		if (list != null && list.size() > 0) {
			List<String> clearTokens = new ArrayList<String>();
			List<String> userIds = new ArrayList<String>();
			List<SsoUser> users = new ArrayList<SsoUser>();
 			// A token whose "SSO_" value is missing or empty is queued for removal. Users are
 			// de-duplicated by user id, so one user holding two live tokens counts once.
 			list.forEach(token -> {
				String userId = null;
				SsoUser user = null;
				Object atcStr = redisTemplate.opsForValue().get("SSO_" + token);
				if (atcStr == null || StringUtils.isEmpty(atcStr.toString())) {
					clearTokens.add(token);
				} else {
					AccessTokenContent atc = JSONObject.parseObject(atcStr.toString(), AccessTokenContent.class);
					user = atc.getUser();
					if (user != null) {
						userId = user.getUserid();
						if (!userIds.contains(userId)) {
							userIds.add(userId);
							users.add(user);
						}
					}
				}
			});
			
 			// 移除过期的token
			if (clearTokens.size() > 0) {
				clearTokens.forEach(token -> {
					// A count of 0 makes Redis LREM remove every occurrence of the token from the
					// list, not just the first.
					redisTemplate.opsForList().remove("UserMonitor", 0, token);
				});
			}
			
			if (users.size() > 0) {
				//查询所有在线用户的最近一条有效日志
				List<SysOplog> logs = sysOplogMapper.queryOnlineUserMsg(userIds);
				
				//返回在线用户信息
				users.forEach(user -> {
					String userId = user.getUserid();
					for (int i=0; i< logs.size(); i++) {
						SysOplog oplog = logs.get(i);
						
						if (oplog.getUserid().equals(userId)) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							user.setIp(oplog.getIp());
							user.setLoginTime(sdf.format(oplog.getCreatetime()));
							break;
						}
					}
				});
			}
			
			// For example, all = 50 with 3 distinct live users gives online 3 and offline 47. If
			// the monitor list is empty, both stay 0 and the "users" key is absent.
			online = users.size();
			offline = all - online;
			result.put("users", users);
		}

		result.put("all", all);
		result.put("online", online);
		result.put("offline", offline);
		return result;
	}
	
	@Override
	public void changePasswordByUserId(String userId, String oldPwd, String newPwd) throws Exception {
		userService.changePassword(userId, oldPwd, newPwd);
	}
	
	@Override
	public List<SysUser> queryRolerUsers(String roleId) {
		return null;
	}
	
	@Override
	public List<SysUser> queryOrgUsers(String orgId) {
		return null;
	}
	
	@Override
	public List<SysUser> queryAllNonOrgUsers() {
		return null;
	}
	
	/**
	 * A blank phone processes all users, otherwise only rows whose tel equals it. Pages hold 100
	 * rows, and pages = count / 100 + 1, so 250 rows give 3 pages and 200 rows also give 3 pages,
	 * the last one empty.
	 */
	@Override
	public void encryptPhone(String phone){
		String filterParam = "";
		if (StrUtil.isNotBlank(phone)){
			filterParam = "tel_EQ_" + phone;
		}
		int count = userService.queryCount(filterParam);
		int pages = (count / 100) + 1;
		for (int i = 1; i <= pages; i++) {
			IPage<SysUser> records = userService.queryPage(filterParam, i, 100);
			for (SysUser user : records.getRecords()) {
				// Values already containing "****" count as masked and are skipped. The number is
				// encrypted into telEncrypt, and tel keeps characters 0 to 2 and 7 to 10, for
				// example 13812345678 becomes 138****5678. A failure for one user is printed and
				// the loop continues.
				if(StrUtil.isNotBlank(user.getTel()) && !user.getTel().contains("****")){
					try {
						user.setTelEncrypt(AESUtils.encrypt(user.getTel(),PhoneNumberUtil.AES_KEY));
						user.setTel(user.getTel().substring(0,3)+"****"+user.getTel().substring(7,11));
						sysUserMapper.updateById(user);
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * Reverses encryptPhone with the same paging, optionally limited to one encrypted value. Each
	 * row with telEncrypt set gets the decrypted number back in tel and telEncrypt set to null. A
	 * failure for a row is ignored and the loop moves on.
	 */
	@Override
	public void decryptPhone(String encryptPhone){
		String filterParam = "";
		if (StrUtil.isNotBlank(encryptPhone)){
			filterParam = "telEncrypt_EQ_" + encryptPhone;
		}
		int count = userService.queryCount(filterParam);
		int pages = (count / 100) + 1;
		for (int i = 1; i <= pages; i++) {
			IPage<SysUser> records = userService.queryPage(filterParam, i, 100);
			for (SysUser user : records.getRecords()) {
				if(user.getTelEncrypt()!=null){
					try{
						String tel = AESUtils.decrypt(user.getTelEncrypt(),PhoneNumberUtil.AES_KEY);
						user.setTelEncrypt(null);
						user.setTel(tel);
						sysUserMapper.updateById(user);
					}catch (Exception e){

					}
				}

			}
		}
	}

	/**
	 * Matches the raw tel column and appends " limit 1" so getOne never sees several rows. Users
	 * processed by encryptPhone hold the masked form in tel, so a full number matches only
	 * unmasked rows.
	 */
	@Override
	public SysUser queryOneByTel(String tel) {
		LambdaQueryWrapper<SysUser> queryWrapper = Wrappers.lambdaQuery();
		queryWrapper.eq(SysUser::getTel, tel);
		queryWrapper.last(" limit 1");
		return this.getOne(queryWrapper);
	}
}
