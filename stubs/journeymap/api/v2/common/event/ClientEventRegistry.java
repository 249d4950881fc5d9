// Stand-in for JourneyMap, not its code: see the class comment.
package journeymap.api.v2.common.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import journeymap.api.v2.client.event.MappingEvent;

/** Stand-in for JourneyMap's client event registry: each published event reaches every subscriber. */
public final class ClientEventRegistry {
    public static final Event<MappingEvent> MAPPING_EVENT = new Event<>();

    private ClientEventRegistry() {}

    public static final class Event<T> {
        private final List<Consumer<T>> subscribers = new CopyOnWriteArrayList<>();

        public void subscribe(String modId, Consumer<T> subscriber) {
            subscribers.add(subscriber);
        }

        public void publish(T event) {
            subscribers.forEach(s -> s.accept(event));
        }
    }
}
