package PrineVel.CachingServices;

import java.util.Hashtable;

/** The cache of one class of Cacheable objects: each object under its key. */
public class ObjectCache extends Hashtable {
}
