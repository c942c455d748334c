/*
 * Schedules a repeating job that pulls user information from one or more external user systems and
 * writes it into this application. syncUser does nothing unless sso.userSync.enable is true;
 * otherwise it registers a task with hutool's CronUtil and starts the scheduler. On each tick the
 * task calls getSyncServices, which reads the comma-separated login types from SsoConfigProp and
 * keeps only the IUserSyncService beans whose getUserSystem matches one of them, in configured
 * order. Each chosen service then runs getUserInfo followed by syncUserInfo on that result.
 */
package com.garralin.jckj.api.config;

import cn.hutool.core.util.StrUtil;
import cn.hutool.cron.CronUtil;
import cn.hutool.cron.task.Task;

import com.garralin.jckj.base.config.SsoConfigProp;
import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.jckj.biz.dto.UserSyncDTO;
import com.garralin.jckj.biz.enums.UserSysEnum;
import com.garralin.jckj.biz.service.dev.base.IUserSyncService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * @describe 同步用户信息配置
 */
@Component
public class UserSyncConfig {
    private static final Logger log = LoggerFactory.getLogger(UserSyncConfig.class);
    /**
     * Six-field expression whose first field is seconds, because matchSecond is switched on below;
     * the default fires at second 0 of every tenth minute, e.g. 00:00:00, 00:10:00, 00:20:00.
     */
    @Value("${sso.userSync.cron:0 0/10 * * * *}")
    private String cron;
    /**
     * Defaults to false, so nothing is scheduled unless the property is set explicitly.
     */
    @Value("${sso.userSync.enable:false}")
    private boolean enable;
    @Autowired
    private SsoConfigProp ssoConfigProp;

    /**
     * 同步用户信息
     * @title syncUser
     */
    @Bean
    public void syncUser(){
        if(!enable){
            return;
        }

        // The service list is rebuilt on every run, so the set of matching beans is looked up
        // again at each tick rather than once at startup.
        CronUtil.schedule(this.cron, new Task() {
            @Override
            public void execute() {
                List<IUserSyncService> syncServices = getSyncServices();
                // Services run one after another on the scheduler thread; an exception from one
                // service's getUserInfo or syncUserInfo ends that run, and later services in the
                // list wait for the next tick.
                for(IUserSyncService service:syncServices){
                    System.out.println("开始同步用户");
                    log.error("开始同步用户");
                    UserSyncDTO userSyncDTO = service.getUserInfo();
                    String msg = service.syncUserInfo(userSyncDTO);
                    log.error("同步用户结束:" + msg);
                    System.out.println("同步用户结束:" + msg);
                }
            }
        });

        // 支持秒级别定时任务
        CronUtil.setMatchSecond(true);
        // Both user syncs share hutool's one scheduler: the second start would throw.
        if (!CronUtil.getScheduler().isStarted()) {
            // The true argument starts the scheduler in daemon mode, so its threads do not keep
            // the JVM alive on shutdown.
            CronUtil.start(true);
        }
    }

    private List<IUserSyncService> getSyncServices() {
        List<String> loginTypes = new ArrayList<>();
        // With no login type configured, only the service for UserSysEnum.GTDJ is used.
        if(StrUtil.isBlank(ssoConfigProp.getLoginType())){
            loginTypes.add(UserSysEnum.GTDJ.value);
        }else{
            // Split on commas with no trimming, so "A,B" yields ["A","B"] while "A, B" yields
            // ["A"," B"], and " B" matches no service.
            loginTypes = Arrays.stream(ssoConfigProp.getLoginType().split(",")).collect(Collectors.toList());
        }

        // All IUserSyncService beans are fetched once and then filtered per login type below.
        List<IUserSyncService> wholeBeans = SpringUtils.getBeansOfType(IUserSyncService.class);
        List<IUserSyncService> result = new ArrayList<>();
        //按顺序构造登录service
        loginTypes.forEach(f -> {
            // Takes the first bean reporting this user system; a type with no matching bean is
            // skipped, and a type listed twice adds the same service twice, so it syncs twice per
            // run.
            IUserSyncService syncService = wholeBeans.stream().filter(g -> g.getUserSystem().equals(f)).findFirst().orElse(null);
            if (syncService != null) {
                result.add(syncService);
            }
        });
        return result;
    }
}
