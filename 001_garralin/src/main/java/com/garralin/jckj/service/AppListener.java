/*
 * Every 15 seconds, diffs the business factory's current apps against the previous run's list,
 * removing clients for vanished apps and adding clients for new ones.
 */
package com.garralin.jckj.service;

import com.garralin.po.App;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class AppListener {

    @Resource
    private BusinessFactory businessFactory;

    private List<App> apps=new ArrayList<>();

    @Scheduled(cron = "0/15 * * * * ?")
    private void checkApp(){
        //取当前的app
        List<App> nowApps = businessFactory.listApp();
        // Relies on App equality; on the first run the remembered list is empty, so nothing is
        // removed.
        HashSet<App> removedApps = new HashSet<>(apps);
        removedApps.removeAll(new HashSet<>(nowApps));
        removedApps.forEach(app->{
            //删除
            businessFactory.removeClient(app);
        });
        HashSet<App> addedApps = new HashSet<>(nowApps);
        addedApps.removeAll(new HashSet<>(apps));
        addedApps.forEach(app->{
            //添加
            businessFactory.addClient(app);
        });
        // Saved after both passes so the next run diffs against this snapshot.
        apps=nowApps;
    }


}
