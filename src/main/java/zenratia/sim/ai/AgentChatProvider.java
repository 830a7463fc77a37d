package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.net.server.ChatHostedService;

/**
 *  Posts an agent's lines to the players' chat.
 */
public class AgentChatProvider {

    private final EntityId entityId;
    private final ChatHostedService chatService;

    public AgentChatProvider( EntityId entityId, ChatHostedService chatService ) {
        this.entityId = entityId;
        this.chatService = chatService;
    }

    /**
     * Posts the text to the chat as this agent.
     */
    public void say( String text ) {
        // The message goes out under the agent's entity id, not a player's.
        chatService.postMessage(entityId, text);
    }
}
