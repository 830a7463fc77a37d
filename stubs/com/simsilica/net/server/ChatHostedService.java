// Stand-in for the networked chat service ChatHostedService (written from this project's callers; not the maker's library).
package com.simsilica.net.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import com.simsilica.es.EntityId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Plain chat: postMessage() logs the line and hands it to the listeners.
 */
public class ChatHostedService {

    static Logger log = LoggerFactory.getLogger(ChatHostedService.class);

    private final List<BiConsumer<EntityId, String>> listeners = new CopyOnWriteArrayList<>();

    public ChatHostedService() {
    }

    public void postMessage( EntityId from, String message ) {
        log.info("chat " + from + ": " + message);
        for( BiConsumer<EntityId, String> l : listeners ) {
            l.accept(from, message);
        }
    }

    public void addMessageListener( BiConsumer<EntityId, String> listener ) {
        listeners.add(listener);
    }

    public void removeMessageListener( BiConsumer<EntityId, String> listener ) {
        listeners.remove(listener);
    }
}
