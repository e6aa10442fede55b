package PrineVel;

import java.util.HashMap;

/** The system's hash map. */
public class CxHashMap extends HashMap {
}
