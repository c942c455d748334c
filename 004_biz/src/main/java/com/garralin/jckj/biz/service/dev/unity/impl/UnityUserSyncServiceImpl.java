/*
 * Sets up scheduled user synchronization. It reads the configured user systems and keeps those
 * whose sync settings are enabled, in SYNC mode and with a cron expression. For each one it
 * registers a hutool cron task that pulls user data through that system's IUserSyncService, writes
 * it locally, and then rebuilds the organization id paths. Each call registers a fresh set of
 * tasks, then starts the shared scheduler only if it is not already running.
 */
package com.garralin.jckj.biz.service.dev.unity.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.cron.CronUtil;
import cn.hutool.cron.task.Task;

import com.garralin.jckj.biz.config.UserSystemConfig;
import com.garralin.jckj.biz.dto.UserSyncDTO;
import com.garralin.jckj.biz.entity.UserSystem;
import com.garralin.jckj.biz.enums.UserSyncModeEnum;
import com.garralin.jckj.biz.service.dev.base.IUserSyncService;
import com.garralin.jckj.biz.service.dev.unity.IUnityOrganizationService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserSyncService;
import com.garralin.jckj.biz.service.dev.unity.UnityUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户同步服务
 *
 */
@Service
public class UnityUserSyncServiceImpl extends UnityBaseImpl<IUserSyncService> implements IUnityUserSyncService {

    private static final Logger log = LoggerFactory.getLogger(UnityUserSyncServiceImpl.class);


    @Autowired
    private IUnityOrganizationService unityOrganizationService;

    @Autowired
    private UserSystemConfig userSystemConfig;



    @Override
    public void syncUserInfo()
    {
        List<UserSystem> userSystems = userSystemConfig.getUserSystem();
        // A system qualifies only if all four checks hold; for example, one that is enabled with
        // mode SYNC but has a blank cron is dropped.
        userSystems = userSystems.stream().filter(f -> f.getSync() != null
                && f.getSync().getEnable()
                && UserSyncModeEnum.SYNC.getValue().equals(f.getSync().getMode())
                && StrUtil.isNotBlank(f.getSync().getCron())
        ).collect(Collectors.toList());
        if (userSystems.size() == 0) {
            log.info("-------无需同步用户------");
        }
        for (UserSystem userSystem : userSystems) {
            // The sync implementation is looked up by the system's code; a system with no
            // registered implementation is logged and skipped, so the others still get scheduled.
            IUserSyncService userSyncService = UnityUtil.getService(IUserSyncService.class, userSystem.getCode());
            if (userSyncService == null) {
                log.warn(String.format("未找到用户体系【%s】的用户同步接口，请核查", userSystem.getName()));
                continue;
            }
            CronUtil.schedule(userSystem.getSync().getCron(), new Task() {
                @Override
                public void execute() {
                    // Catching every exception keeps one failed run from reaching the scheduler,
                    // and the next cron firing tries again.
                    try {
                        log.info(String.format("用户体系【%s】开始同步用户", userSystem.getName()));
                        UserSyncDTO userSyncDTO = userSyncService.getUserInfo();
                        String msg = userSyncService.syncUserInfo(userSyncDTO);
                        // Runs after the sync so the rebuilt id paths reflect the organizations
                        // just written; it is skipped whenever the sync throws.
                        unityOrganizationService.getLocalService().resetIdPathFieldValue();
                        log.info(String.format("用户体系【%s】,同步用户结束:%s", userSystem.getName(), msg));
                    } catch (Exception e) {
                        log.error(String.format("用户体系【%s】同步用户异常", userSystem.getName()), e);
                    }
                }
            });
        }
        // Makes hutool read cron expressions that carry a leading seconds field.
        CronUtil.setMatchSecond(true);
        // Starts the scheduler as a daemon thread, so it does not keep the JVM alive.
        // Both user syncs share hutool's one scheduler: the second start would throw.
        if (!CronUtil.getScheduler().isStarted()) {
            CronUtil.start(true);
        }
    }
}
