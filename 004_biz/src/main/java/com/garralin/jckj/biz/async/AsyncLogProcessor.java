/*
 * Buffers operation-log entities in memory and writes them to the database in batches through
 * SysOplogService, off the caller's thread. Callers hand entries to submit; init starts
 * consumeLoop tasks on the consumer pool and schedules processRetry on a single retry thread. A
 * failed batch moves its items into retryMap, where the retry thread saves the ones that are due
 * with growing delays until a retry cap is passed. On shutdown the loops drain the queue, then
 * flushRemainingLogs saves whatever is left in the queue and the retry map. The atomic counters
 * are shared by all these threads and exposed through getStatus.
 */
package com.garralin.jckj.biz.async;

import com.garralin.jckj.biz.entity.SysOplog;
import com.garralin.jckj.biz.service.sys.SysOplogService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AsyncLogProcessor {

    private static final Logger log = LoggerFactory.getLogger(AsyncLogProcessor.class);

    private final SysOplogService sysOplogService;

    /**
     * A soft limit checked only in submit; the queue itself is created without a bound.
     */
    @Value("${async.log.queue-capacity:10000}")
    private int queueCapacity;

    @Value("${async.log.batch-size:100}")
    private int batchSize;

    /**
     * An entry is dropped once its count goes past this value, so with 3 it is dropped when the
     * count reaches 4.
     */
    @Value("${async.log.retry-times:3}")
    private int maxRetryTimes;

    /**
     * Number of consumeLoop tasks started in init; each one holds a pool thread until shutdown.
     */
    @Value("${async.log.consumer-threads:5}")
    private int consumerThreads;

    private final BlockingQueue<SysOplog> logQueue;

    private final ExecutorService consumerExecutor;

    private final ScheduledExecutorService retryExecutor;

    /**
     * Items waiting to be saved again, keyed by generateKey; written by consumer threads and by
     * the retry thread.
     */
    private final ConcurrentHashMap<String, RetryEntry> retryMap;

    /**
     * Counts entries rejected in submit, dropped after too many retries, or lost in the final
     * flush.
     */
    private final AtomicLong lostLogCount = new AtomicLong(0);

    private final AtomicLong totalProcessed = new AtomicLong(0);

    private final AtomicLong totalFailed = new AtomicLong(0);

    private final AtomicLong totalBatchTimeMs = new AtomicLong(0);

    private final AtomicLong batchCount = new AtomicLong(0);

    /**
     * Volatile so that consumer threads see the shutdown flag set by the destroy callback.
     */
    private volatile boolean running = true;

    public AsyncLogProcessor(SysOplogService sysOplogService) {
        this.sysOplogService = sysOplogService;
        
        this.logQueue = new LinkedBlockingQueue<>();
        
        this.retryMap = new ConcurrentHashMap<>();
        
        // Five core threads, twenty at most, and a 100-slot work queue. Tasks beyond the five core
        // threads wait in that queue until a thread is free, and when both the pool and the queue
        // are full the submitting thread runs the task itself.
        this.consumerExecutor = new ThreadPoolExecutor(
            5, 20, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(100),
            r -> {
                Thread t = new Thread(r, "async-log-consumer-" + r.hashCode());
                // Daemon threads do not keep the JVM alive on exit.
                t.setDaemon(true);
                return t;
            },
            new ThreadPoolExecutor.CallerRunsPolicy()
        );
        
        this.retryExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "async-log-retry");
            t.setDaemon(true);
            return t;
        });
    }

    @PostConstruct
    public void init() {
        for (int i = 0; i < consumerThreads; i++) {
            consumerExecutor.submit(this::consumeLoop);
        }

        // First run after 1 s, then 2 s after each run ends; one thread means processRetry never
        // overlaps itself.
        retryExecutor.scheduleWithFixedDelay(this::processRetry, 1, 2, TimeUnit.SECONDS);

        log.info("AsyncLogProcessor initialized: queueCapacity={}, batchSize={}, maxRetryTimes={}, consumerThreads={}",
            queueCapacity, batchSize, maxRetryTimes, consumerThreads);
    }

    @PreDestroy
    public void shutdown() {
        // Makes submit reject new entries, and lets each consume loop end once the queue is empty.
        running = false;
        consumerExecutor.shutdown();
        retryExecutor.shutdown();
        try {
            // Gives the loops up to 10 s to drain, then interrupts them.
            if (!consumerExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
                consumerExecutor.shutdownNow();
            }
            flushRemainingLogs();
            log.info("AsyncLogProcessor shutdown. lost={}, processed={}, failed={}, avgBatchTime={}ms",
                lostLogCount.get(), totalProcessed.get(), totalFailed.get(), getAvgBatchTimeMs());
        } catch (InterruptedException e) {
            consumerExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    public boolean submit(SysOplog sysOplog) {
        if (!running) {
            lostLogCount.incrementAndGet();
            return false;
        }

        // For example, with a capacity of 10000 and 10000 entries queued, the entry is counted as
        // lost and false is returned.
        if (logQueue.size() >= queueCapacity) {
            lostLogCount.incrementAndGet();
            log.warn("Log queue is full, log lost. Queue size: {}", logQueue.size());
            return false;
        }

        if (!logQueue.offer(sysOplog)) {
            lostLogCount.incrementAndGet();
            log.warn("Log offer failed, log lost");
            return false;
        }

        return true;
    }

    private void consumeLoop() {
        List<SysOplog> batch = new ArrayList<>(batchSize);
        long lastProcessTime = System.currentTimeMillis();

        // Keeps running after shutdown starts until the queue is empty.
        while (running || !logQueue.isEmpty()) {
            try {
                // The 1 s timeout lets an idle loop recheck the flag and flush a partial batch.
                SysOplog item = logQueue.poll(1, TimeUnit.SECONDS);
                
                if (item != null) {
                    batch.add(item);
                    
                    // The 500 ms age is checked only when an item arrives; for example, with
                    // batchSize 100 and 30 items arriving over 600 ms, the item that arrives after
                    // 500 ms triggers a save of all 30.
                    boolean timeout = System.currentTimeMillis() - lastProcessTime >= 500;
                    if (batch.size() >= batchSize || (timeout && !batch.isEmpty())) {
                        lastProcessTime = System.currentTimeMillis();
                        processBatch(batch);
                        batch = new ArrayList<>(batchSize);
                    }
                } else {
                    if (!batch.isEmpty()) {
                        lastProcessTime = System.currentTimeMillis();
                        processBatch(batch);
                        batch = new ArrayList<>(batchSize);
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and leaves the loop; the partial batch is still
                // saved below.
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                log.error("Error in consume loop", e);
            }
        }

        if (!batch.isEmpty()) {
            processBatch(batch);
        }
    }

    private void processBatch(List<SysOplog> batch) {
        if (batch.isEmpty()) {
            return;
        }

        long startTime = System.currentTimeMillis();
        // Used only in log lines, for example batch-<start millis>-100.
        String batchId = "batch-" + startTime + "-" + batch.size();
        
        try {
            sysOplogService.saveBatch(batch);
            long cost = System.currentTimeMillis() - startTime;
            
            totalProcessed.addAndGet(batch.size());
            totalBatchTimeMs.addAndGet(cost);
            batchCount.incrementAndGet();
            
            log.debug("Batch {} saved, size={}, cost={}ms", batchId, batch.size(), cost);
            
        } catch (Exception e) {
            log.error("Batch {} save failed, size={}", batchId, batch.size(), e);
            
            // Counts every item of the failed batch, and each item then enters retryMap.
            totalFailed.addAndGet(batch.size());
            
            for (SysOplog item : batch) {
                addToRetry(item);
            }
        }
    }

    /**
     * The first failure stores count 1 with nextRetryTime set to now, so the item is due on the
     * next retry run. Later failures raise the count and push the time back; for example, a second
     * failure gives count 2 and a 2000 ms delay.
     */
    private void addToRetry(SysOplog item) {
        String key = generateKey(item);
        
        RetryEntry entry = retryMap.get(key);
        if (entry == null) {
            retryMap.put(key, new RetryEntry(item, 1, System.currentTimeMillis()));
        } else {
            entry.setRetryCount(entry.getRetryCount() + 1);
            entry.setNextRetryTime(System.currentTimeMillis() + getRetryDelay(entry.getRetryCount()));
            retryMap.put(key, entry);
        }
    }

    private String generateKey(SysOplog item) {
        // Built from user id, creation time in milliseconds and hashCode, so createtime must be
        // non-null; items giving the same key share one entry.
        return item.getUserid() + "-" + item.getCreatetime().getTime() + "-" + item.hashCode();
    }

    /**
     * Delay is 2^(n-1) seconds capped at 30 s: n=1 gives 1000, n=3 gives 4000, and n=6 gives
     * 32000, which is capped to 30000.
     */
    private long getRetryDelay(int retryCount) {
        return Math.min((long) (Math.pow(2, retryCount - 1) * 1000), 30000);
    }

    private void processRetry() {
        if (retryMap.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        List<String> keysToRemove = new ArrayList<>();
        List<SysOplog> retryBatch = new ArrayList<>();

        for (Map.Entry<String, RetryEntry> entry : retryMap.entrySet()) {
            RetryEntry retryEntry = entry.getValue();
            
            // Entries over the cap are counted as lost and failed and removed without another
            // attempt.
            if (retryEntry.getRetryCount() > maxRetryTimes) {
                lostLogCount.incrementAndGet();
                totalFailed.incrementAndGet();
                keysToRemove.add(entry.getKey());
                log.warn("Log retry exceeded max times, dropped. key={}, retryCount={}", 
                    entry.getKey(), retryEntry.getRetryCount());
                continue;
            }

            if (now >= retryEntry.getNextRetryTime()) {
                retryBatch.add(retryEntry.getLog());
                
                // Limits each retry saveBatch call to 50 items.
                if (retryBatch.size() >= 50) {
                    executeRetry(retryBatch, keysToRemove);
                    retryBatch = new ArrayList<>();
                }
            }
        }

        if (!retryBatch.isEmpty()) {
            executeRetry(retryBatch, keysToRemove);
        }

        // Removal waits until the loop ends rather than changing the map while iterating over it.
        keysToRemove.forEach(retryMap::remove);
    }

    private void executeRetry(List<SysOplog> retryBatch, List<String> keysToRemove) {
        try {
            sysOplogService.saveBatch(retryBatch);
            // Keys are recomputed from the items, so they must come out the same as when the items
            // were added.
            retryBatch.forEach(item -> keysToRemove.add(generateKey(item)));
            log.info("Retry batch saved, size={}", retryBatch.size());
            totalProcessed.addAndGet(retryBatch.size());
        } catch (Exception e) {
            log.error("Retry batch save failed, size={}", retryBatch.size(), e);
            // count the failed attempt so the entry is eventually dropped
            retryBatch.forEach(this::addToRetry);
        }
    }

    private void flushRemainingLogs() {
        List<SysOplog> remaining = new ArrayList<>();
        logQueue.drainTo(remaining);
        if (!remaining.isEmpty()) {
            log.info("Flushing remaining {} logs", remaining.size());
            try {
                // Every item's id is set to null before this save.
                remaining.forEach(item -> item.setId(null));
                sysOplogService.saveBatch(remaining);
                totalProcessed.addAndGet(remaining.size());
            } catch (Exception e) {
                log.error("Failed to flush remaining logs", e);
                lostLogCount.addAndGet(remaining.size());
                totalFailed.addAndGet(remaining.size());
            }
        }

        List<SysOplog> retryRemaining = new ArrayList<>();
        // Every retry entry is saved here, whatever its count or due time, using
        // saveOrUpdateBatch.
        retryMap.forEach((key, entry) -> retryRemaining.add(entry.getLog()));
        if (!retryRemaining.isEmpty()) {
            log.info("Flushing retry queue {} logs", retryRemaining.size());
            try {
                sysOplogService.saveOrUpdateBatch(retryRemaining);
                totalProcessed.addAndGet(retryRemaining.size());
            } catch (Exception e) {
                log.error("Failed to flush retry logs", e);
                lostLogCount.addAndGet(retryRemaining.size());
                totalFailed.addAndGet(retryRemaining.size());
            }
            // Cleared whether the save worked or not; on failure the entries are already counted
            // as lost.
            retryMap.clear();
        }
    }

    /**
     * Each value is read separately, so the snapshot is not taken atomically across all counters.
     */
    public LogQueueStatus getStatus() {
        return new LogQueueStatus(
            logQueue.size(),
            queueCapacity,
            retryMap.size(),
            lostLogCount.get(),
            totalProcessed.get(),
            totalFailed.get(),
            getAvgBatchTimeMs()
        );
    }

    private long getAvgBatchTimeMs() {
        long count = batchCount.get();
        // Integer average over consumer batches only, since retries do not update these counters;
        // for example, 250 ms over 3 batches gives 83, and no batches gives 0.
        return count > 0 ? totalBatchTimeMs.get() / count : 0;
    }

    /**
     * Mutable holder for a retry item; Lombok generates the getters and setters used above.
     */
    @Data
    private static class RetryEntry {
        private SysOplog log;
        private int retryCount;
        private long nextRetryTime;

        public RetryEntry(SysOplog log, int retryCount, long nextRetryTime) {
            this.log = log;
            this.retryCount = retryCount;
            this.nextRetryTime = nextRetryTime;
        }
    }

    /**
     * Read-only snapshot of counters returned by getStatus.
     */
    @Data
    public static class LogQueueStatus {
        private int queueSize;
        private int queueCapacity;
        private int retrySize;
        private long lostCount;
        private long totalProcessed;
        private long totalFailed;
        private long avgBatchTimeMs;

        public LogQueueStatus(int queueSize, int queueCapacity, int retrySize, long lostCount, 
                              long totalProcessed, long totalFailed, long avgBatchTimeMs) {
            this.queueSize = queueSize;
            this.queueCapacity = queueCapacity;
            this.retrySize = retrySize;
            this.lostCount = lostCount;
            this.totalProcessed = totalProcessed;
            this.totalFailed = totalFailed;
            this.avgBatchTimeMs = avgBatchTimeMs;
        }
    }
}
