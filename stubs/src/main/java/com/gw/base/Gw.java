package com.gw.base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the gw base library's Gw: its shared log, written through SLF4J.
 */
public class Gw {

    public static final Log log = new Log();

    public static class Log {

        private static final Logger LOGGER = LoggerFactory.getLogger(Gw.class);

        public void info(String format, Object... args) {
            LOGGER.info(format, args);
        }

        public void error(Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }
}
