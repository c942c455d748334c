/*
 * Registers login-log summary jobs with Hutool's CronUtil when the bean is initialised. One task
 * summarises the last interval minutes on every interval-minute tick, and another summarises
 * yesterday at midnight. Startup can also summarise today, depending on configuration. doDestroy
 * resets the static guard and stops the cron scheduler.
 */
package com.garralin.jckj.biz.handler;

import cn.hutool.core.date.DateUtil;
import cn.hutool.cron.CronUtil;
import cn.hutool.cron.task.Task;

import com.garralin.jckj.biz.config.SyncDataProperties;
import com.garralin.jckj.biz.service.sys.SysOplogService;

import java.util.Date;
import java.util.Timer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class UserLoginStatisticHandler {

    private static final Logger log = LoggerFactory.getLogger(UserLoginStatisticHandler.class);

    /**
     * Minutes between summaries, default 5. It sets both the cron step and the look-back window.
     */
    @Value("${jckj.user-login-summary-interval:5}")
    private Integer interval;
    @Resource
    private SysOplogService sysOplogService;

    @Resource
    private SyncDataProperties syncDataProperties;
    private static final Timer timer = new Timer();

    @PostConstruct
    public void doHander() {
        Task minuteTask = ()-> {
            // The summary runs only when the static counter is exactly 1, that is, after one
            // doHander call since class load or the last doDestroy.
            if (first == 1) {
                System.out.printf("触发统计任务，频次：%d分钟%n", interval);
                try {
                    // With interval 5 and a run at 10:05, the window is 10:00 to 10:05, so each
                    // run covers roughly the minutes since the previous one.
                    Date start = DateUtil.offsetMinute(new Date(), -interval);
                    sysOplogService.summaryLoginLog(start, new Date());
                } catch (Exception e) {
                    log.error("登录统计异常：", e);
                }
            }
        };
        Task dayTask = ()-> sysOplogService.summaryYesterdayLoginLog();
        // For interval 5, "0 0/5 * * * ?" fires at second 0 of minutes 0, 5, 10 and so on.
        CronUtil.schedule("UserLoginStatisticToday", String.format("0 0/%d * * * ?", interval), minuteTask);
        CronUtil.schedule("UserLoginStatistic", "0 0 0 * * ?", dayTask);
        if (syncDataProperties.isTodayLoginLogWhenUp()){
            sysOplogService.summaryTodayLoginLog();
        }
        // Raised only after the jobs are registered; the minute task checks it on every run.
        first++;
    }

    @PreDestroy
    public void doDestroy() {
        first = 0;
        timer.cancel();
        CronUtil.stop();
    }

    /**
     * Static, so the guard is shared by every instance of this class.
     */
    private static int first = 0;
}
