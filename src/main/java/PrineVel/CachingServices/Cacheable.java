package PrineVel.CachingServices;

/**
 * An object that the engine keeps in an ObjectCache. The objects of one class share one cache,
 * which the engine's findCache gives for any of them.
 */
public interface Cacheable {
}
