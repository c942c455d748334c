/*
 * Defers work until the surrounding Spring transaction commits. When a transaction synchronization
 * is active, executeAfterCommit registers the task so it runs only after a commit and never after
 * a rollback. Otherwise it runs the task immediately.
 */
package com.garralin.jckj.biz.handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Component
public class SyncJckjDataHandler {
    private static final Logger log = LoggerFactory.getLogger(SyncJckjDataHandler.class);

    /**
     * Inside a transaction, exceptions the task throws after commit are logged and not rethrown.
     * Outside a transaction, they propagate to the caller.
     */
    public void executeAfterCommit(Runnable task) {
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(
                    new TransactionSynchronization() {
                        @Override
                        public void afterCommit() {
                            try {
                                log.debug("事务提交后执行任务...");
                                task.run();
                            } catch (Exception e) {
                                log.error("事务提交后执行任务失败", e);
                            }
                        }

                        @Override
                        public void afterCompletion(int status) {
                            if (status == TransactionSynchronization.STATUS_COMMITTED) {
                                log.debug("事务已提交");
                            } else if (status == TransactionSynchronization.STATUS_ROLLED_BACK) {
                                log.debug("事务已回滚");
                            }
                        }
                    });
        } else {
            // 没有活动的事务，直接执行
            log.debug("当前没有活动的事务，直接执行任务");
            // Runs synchronously on the caller's thread.
            task.run();
        }
    }

}
