/*
 * Moves users' phone numbers between plain and encrypted storage and looks users up by phone,
 * WeChat open id or id. encrypt writes the encrypted number and replaces the visible one with a
 * masked form. decrypt restores the plain number and clears the encrypted column. Both act on the
 * users matching one phone number, or on every user when the phone is blank. The lookups fill the
 * matched users' catalogs and return the first match, or null when there is none.
 */
package com.garralin.jckj.biz.local.service;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.local.mapper.SysUserMapper;
import com.garralin.jckj.biz.service.dev.base.IUserTelService;
import com.garralin.jckj.biz.util.PhoneNumberUtil;
import com.garralin.jckj.biz.util.SysUserUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("localUserTelService")
public class LocalUserTelServiceImpl implements IUserTelService {
    @Autowired
    private SysUserMapper sysUserMapper;
    @Autowired
    private PhoneNumberUtil phoneNumberUtil;

    @Override
    public void encrypt(String phone) {
        try {
            LambdaQueryWrapper<SysUser> queryWrapper = Wrappers.lambdaQuery();
            // A blank phone leaves the wrapper empty, so every user is selected and processed.
            if (StrUtil.isNotBlank(phone)) {
                queryWrapper.eq(SysUser::getTel, phone);
                // or() joins the two equalities, so a match on either the personal or the work
                // number selects the user.
                queryWrapper.or();
                queryWrapper.eq(SysUser::getWorktel, phone);
            }
            List<SysUser> users = sysUserMapper.selectList(queryWrapper);
            for(SysUser user: users) {
                // A number containing "****" is treated as already masked and skipped, so running
                // the method again does not encrypt a masked value.
                if(user.getTel()!=null&&!user.getTel().contains("****")){
                    // Each user is updated in its own try, so a failure on one user does not stop
                    // the others.
                    try{
                        // The encrypted value must be computed from the plain number before that
                        // number is overwritten with its masked form.
                        user.setTelEncrypt(phoneNumberUtil.getEncryptPhoneNumber(user.getTel()));
                        user.setTel(phoneNumberUtil.getHidePhoneNumber(user.getTel()));
                        sysUserMapper.updateById(user);
                    }catch(Exception ex){
                        System.out.println(ex.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void decrypt(String phone) {
        try {
            LambdaQueryWrapper<SysUser> queryWrapper = Wrappers.lambdaQuery();
            if (StrUtil.isNotBlank(phone)) {
                if(phoneNumberUtil.isTelEncrypt()){
                    // The given number is encrypted so that it can be compared with the stored
                    // encrypted values.
                    queryWrapper.eq(SysUser::getTelEncrypt, phoneNumberUtil.getEncryptPhoneNumber(phone));
                    queryWrapper.or();
                    queryWrapper.eq(SysUser::getWorktel, phoneNumberUtil.getEncryptPhoneNumber(phone));
                }else{
                    queryWrapper.eq(SysUser::getTel, phone);
                    queryWrapper.or();
                    queryWrapper.eq(SysUser::getWorktel, phone);
                }
            }
            List<SysUser> users = sysUserMapper.selectList(queryWrapper);
            for(SysUser user: users) {
                // Users without an encrypted value have nothing to restore and are skipped.
                if(user.getTelEncrypt()!=null){
                    try{
                        String tel = phoneNumberUtil.getDecryptPhoneNumber(user.getTelEncrypt());
                        // The update wrapper writes the null explicitly; an entity-only update
                        // skips null fields under MyBatis-Plus's default field strategy.
                        LambdaUpdateWrapper<SysUser> wrapper=new LambdaUpdateWrapper<>();
                        wrapper.set(SysUser::getTelEncrypt,null);
                        wrapper.set(SysUser::getTel,tel);
                        wrapper.eq(SysUser::getId,user.getId());
                        sysUserMapper.update(user,wrapper);
                    }catch(Exception ex){
                    }
                }
            }
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public SysUser query(String phone){
        try {
            LambdaQueryWrapper<SysUser> queryWrapper = Wrappers.lambdaQuery();
            // With encryption on, the phone column holds only the masked form, which several numbers
            // share, so the encrypted column is compared.
            if(phoneNumberUtil.isTelEncrypt()){
                queryWrapper.eq(SysUser::getTelEncrypt, phoneNumberUtil.getEncryptPhoneNumber(phone));
                queryWrapper.or();
                queryWrapper.eq(SysUser::getWorktel, phoneNumberUtil.getEncryptPhoneNumber(phone));
            }else{
                queryWrapper.eq(SysUser::getTel, phone);
                queryWrapper.or();
                queryWrapper.eq(SysUser::getWorktel, phone);
            }
            List<SysUser> users = sysUserMapper.selectList(queryWrapper);
            // A null or empty result means no user has this number, so null is returned.
            if(users==null||users.size()==0){
                return null;
            }
            // Catalogs are filled for every matched user, but only the first row, in the order the
            // database returns, is given back.
            SysUserUtil.wrapperUserCatalogs(users);
            return users.get(0);
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public SysUser queryByWx(String openId) {
        LambdaQueryWrapper<SysUser> queryWrapper = Wrappers.lambdaQuery();
        // An exact match on the stored WeChat open id; a null list and an empty list both lead to
        // null.
        queryWrapper.eq(SysUser::getWxOpenId, openId);
        List<SysUser> users = sysUserMapper.selectList(queryWrapper);
        if(ObjectUtil.isNotEmpty(users)){
            SysUserUtil.wrapperUserCatalogs(users);
            return users.get(0);
        }
        return null;
    }

    @Override
    public SysUser queryById(String userid){
        LambdaQueryWrapper<SysUser> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(SysUser::getId, userid);
        List<SysUser> users = sysUserMapper.selectList(queryWrapper);
        if(ObjectUtil.isNotEmpty(users)){
            SysUserUtil.wrapperUserCatalogs(users);
            return users.get(0);
        }
        return null;
    }
}
