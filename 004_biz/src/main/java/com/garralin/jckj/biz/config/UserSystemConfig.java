/*
 * Binds a list of user systems from the sso prefix and, after binding, falls back to one built-in
 * entry when none were configured.
 */
package com.garralin.jckj.biz.config;

import com.garralin.jckj.biz.entity.UserSync;
import com.garralin.jckj.biz.entity.UserSystem;
import com.garralin.jckj.biz.enums.UserSyncModeEnum;
import com.garralin.jckj.biz.enums.UserSysEnum;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 用户组织，同步配置
 */
@Component
@ConfigurationProperties(prefix = "sso")
@Data
public class UserSystemConfig {


    private List<UserSystem> userSystem;

    @PostConstruct
    protected void init() {
        // A configured non-empty list is kept untouched, while a null or empty one is replaced, so
        // the list is non-null once init has run.
        if (userSystem != null && userSystem.size() > 0) {
            return;
        }
        userSystem = new ArrayList<>();
        //默认情况下，初始化内置本系统配置。
        UserSystem localSystem = new UserSystem();
        localSystem.setCode(UserSysEnum.JCKJ.value);
        localSystem.setName(UserSysEnum.JCKJ.name);
        localSystem.setSync(new UserSync());
        // The default entry is enabled but uses the no-sync mode.
        localSystem.getSync().setMode(UserSyncModeEnum.NO_SYNC.getValue());
        localSystem.getSync().setEnable(true);
        userSystem.add(localSystem);

    }
}
