package instanceapi;

/**
 * Read access to the push configuration of one package, by slash-separated path.
 */
public interface InstanceApi {
    String getString(String path);
}
