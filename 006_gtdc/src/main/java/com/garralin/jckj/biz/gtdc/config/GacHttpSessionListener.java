/*
 * Tracks the ids of live HTTP sessions in a static set, filled by the container's create and
 * destroy events, so forEach can visit them. Sessions live in Redis through Spring Session.
 * forEach therefore reloads each one from the SessionRepository and passes the consumer an
 * HttpSession proxy whose changes and invalidate go straight to the repository.
 */
package com.garralin.jckj.biz.gtdc.config;

import com.garralin.jckj.base.support.spring.SpringUtils;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.springframework.session.Session;
import org.springframework.session.SessionRepository;
import org.springframework.stereotype.Component;

/**
 * 记录在线会话id，供国土调查云被动登出时遍历会话；
 * 会话存于Redis，事件中的会话只是快照，遍历时通过 SessionRepository 取当前会话，注销即删除
 */
@Component
public class GacHttpSessionListener implements HttpSessionListener {

    /**
     * The set is static and concurrent so the listener and the static forEach share it, and ids
     * can be removed while forEach iterates over it.
     */
    private static final Set<String> SESSION_IDS = ConcurrentHashMap.newKeySet();

    @Override
    public void sessionCreated(HttpSessionEvent se) {
        SESSION_IDS.add(se.getSession().getId());
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        SESSION_IDS.remove(se.getSession().getId());
    }

    /**
     * 遍历在线会话
     * @param consumer (sessionId, session)
     */
    @SuppressWarnings("unchecked")
    public static void forEach(BiConsumer<String, HttpSession> consumer) {
        // The repository bean is looked up on each call.
        SessionRepository<Session> repository = SpringUtils.getBean(SessionRepository.class);
        for (String sessionId : SESSION_IDS) {
            Session session = repository.findById(sessionId);
            // A session the repository no longer has is dropped from the set, so later passes skip
            // it.
            if (session == null) {
                SESSION_IDS.remove(sessionId);
                continue;
            }
            // The proxy handles only getId, getAttribute, setAttribute, removeAttribute and
            // invalidate. Any other HttpSession method throws UnsupportedOperationException.
            consumer.accept(sessionId, (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
                    new Class[]{HttpSession.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "getId":
                                return session.getId();
                            case "getAttribute":
                                return session.getAttribute((String) args[0]);
                            case "setAttribute":
                                session.setAttribute((String) args[0], args[1]);
                                // Each change is saved at once, because no request commit persists
                                // a session loaded this way.
                                repository.save(session);
                                return null;
                            case "removeAttribute":
                                session.removeAttribute((String) args[0]);
                                repository.save(session);
                                return null;
                            case "invalidate":
                                // Deletes the stored session and untracks its id in the same step.
                                repository.deleteById(sessionId);
                                SESSION_IDS.remove(sessionId);
                                return null;
                            default:
                                throw new UnsupportedOperationException(method.getName());
                        }
                    }));
        }
    }
}
