/*
 * Serves an admin GET endpoint that reads one status object from the asynchronous log processor
 * and copies its queue, retry, loss, throughput and batch-timing figures into an ok response,
 * adding a derived queue usage percentage.
 */
package com.garralin.jckj.biz.controller;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.async.AsyncLogProcessor;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 日志系统监控（管理端）
 */
@ApiIgnore
@Api(tags = "系统监控")
@RestController
@RequestMapping("/admin/monitor")
public class LogMonitorController {

    @Autowired
    private AsyncLogProcessor asyncLogProcessor;

    @ApiOperation("获取日志队列状态")
    @GetMapping("/log-queue-status")
    public ResponseDataBase getLogQueueStatus() {
        AsyncLogProcessor.LogQueueStatus status = asyncLogProcessor.getStatus();

        ResponseDataBase response = ResponseDataBase.ok();
        response.put("queueSize", status.getQueueSize());
        response.put("queueCapacity", status.getQueueCapacity());
        response.put("retrySize", status.getRetrySize());
        response.put("lostCount", status.getLostCount());
        response.put("totalProcessed", status.getTotalProcessed());
        response.put("totalFailed", status.getTotalFailed());
        response.put("avgBatchTimeMs", status.getAvgBatchTimeMs());
        // Queue size is cast to double before dividing so the ratio keeps its fraction; for
        // example, 250 queued of 1000 capacity gives 25.0, which is formatted with two decimals
        // and a literal percent sign as "25.00%".
        response.put("usagePercent", String.format("%.2f%%",
                (double) status.getQueueSize() / status.getQueueCapacity() * 100));

        return response;
    }
}
