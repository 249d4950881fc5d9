// Stand-in for JourneyMap, not its code: see the class comment.
package journeymap.api.v2.client;

/** Stand-in for JourneyMap's client plugin interface. */
public interface IClientPlugin {
    void initialize(IClientAPI jmClientApi);

    String getModId();
}
