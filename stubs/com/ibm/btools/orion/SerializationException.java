// Stand-in for the serializer's exception: a text that could not be turned into an object.
package com.ibm.btools.orion;

public class SerializationException extends Exception {
}
